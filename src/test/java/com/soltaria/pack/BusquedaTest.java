/*
 * Robolectric tests that drive the search screens (Buscar, Buscar_Cliente, Buscar_Cliente_Imp) and
 * the product screens they open. They check list rows, toasts, started intents, cart lines in the
 * backing database and rows written to the AUDITORIA table. Before each test, usuario calls
 * Servicio.iniciar and registers user "17", so the cart queries here filter on cod_usuario = 17.
 * The static helpers are package-visible and CatalogoTest reuses them; they in turn use
 * CatalogoTest's lista, alFinal and abrirIntent and PantallasTest's abrir and tocar. The toast
 * checks only work because buscar resets ShadowToast before each query.
 */
package com.soltaria.pack;

import static com.soltaria.pack.CatalogoTest.abrirIntent;
import static com.soltaria.pack.CatalogoTest.alFinal;
import static com.soltaria.pack.CatalogoTest.lista;
import static com.soltaria.pack.PantallasTest.abrir;
import static com.soltaria.pack.PantallasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Searches (all stores, the stored catalogue), the allied store's product screen and the audit of these screens. */
@RunWith(RobolectricTestRunner.class)
public class BusquedaTest {
    /**
     * Per-test local sqlite helper, set in usuario and used to store downloaded catalogues before
     * a screen opens.
     */
    sqlite sql;

    @Before
    public void usuario() {
        // Servicio.iniciar runs before the helper is built, and registro_usuario("17") then stores
        // the user whose carts the assertions read back.
        Servicio.iniciar();
        sql = new sqlite(RuntimeEnvironment.getApplication());
        sql.registro_usuario("17");
    }

    /**
     * Types the query into t_busqueda and presses b_add. ShadowToast is reset first so that avisa
     * and the tests see only toasts raised by this search, not one left over from an earlier step.
     */
    static void buscar(Activity pantalla, String texto) {
        ShadowToast.reset();
        ((EditText) pantalla.findViewById(R.id.t_busqueda)).setText(texto);
        pantalla.findViewById(R.id.b_add).performClick();
    }

    /**
     * Waits through Servicio.esperar until the latest toast equals the message exactly, including
     * any trailing space, as in "Ingrese mas informacion para la busqueda ".
     */
    static void avisa(String mensaje) {
        Servicio.esperar(() -> mensaje.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls to the end of the list and waits until the pages that this asked for have loaded. */
    static void paginar(ListView lv) {
        alFinal(lv);
        // Calls isShowing on ShadowDialog.getLatestDialog directly, so the screen must already
        // have shown its page-loading dialog when this runs.
        Servicio.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Scrolls to the end twice, as scroll events keep coming, and lays the list out while the next page is read. */
    static void paginarRedibujando(ListView lv, List<?> items) throws InterruptedException {
        // Row count before scrolling; the loop below stops once the shared items list grows past
        // it, or after 15000 ms.
        int filas = items.size();
        alFinal(lv);
        alFinal(lv);
        // Polls the static items list rather than the adapter, because the ListView only reflects
        // new rows after the redraw below. If no page arrives in time, the loop just ends and the
        // caller's count assertion fails.
        for (long fin = System.currentTimeMillis() + 15000; items.size() == filas && System.currentTimeMillis() < fin; ) {
            Thread.sleep(2);
        }
        // Lays the list out again so that lv.getCount picks up the rows the next page added.
        ClientesTest.redibujar(lv);
        Servicio.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    /** Waits for a search's results. */
    static ListView resultados(Activity pantalla) {
        ListView lv = (ListView) pantalla.findViewById(R.id.item_busqueda);
        // Needs a non-empty adapter whose first row is an Item, so a list still showing another
        // row type is not taken as results.
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0 && lv.getAdapter().getItem(0) instanceof Item);
        return lv;
    }

    /** Searches, lays the list out after a too short query, searches again and pauses: the audit row counts the last search alone. */
    static ListView buscarDosVeces(ActivityController<? extends Activity> control, String texto) {
        Activity pantalla = control.get();
        buscar(pantalla, texto);
        ListView lv = resultados(pantalla);
        // First three characters, e.g. "cable" becomes "cab", a query the screen answers with the
        // "more information" toast instead of new results.
        buscar(pantalla, texto.substring(0, 3));
        ClientesTest.redibujar(lv);
        avisa("Ingrese mas informacion para la busqueda ");
        buscar(pantalla, texto);
        resultados(pantalla);
        // Pausing the screen is the point at which the audit row is expected to exist. Its ITEMS
        // column must equal the rows shown, e.g. "12" for a 12-row list.
        control.pause();
        assertEquals(String.valueOf(lv.getCount()), auditoria("ITEMS"));
        return lv;
    }

    /** A column of the latest search audit row. */
    static String auditoria(String columna) {
        // Uses a fresh helper and reads only rows with TIPO "2". moveToLast takes the last row of
        // the unordered query, and null comes back when there is none.
        android.database.Cursor c = new sqlite(RuntimeEnvironment.getApplication()).getReadableDatabase()
                .query("AUDITORIA", new String[] {columna}, "TIPO=?", new String[] {"2"}, null, null, null);
        return c.moveToLast() ? c.getString(0) : null;
    }

    @Test
    public void buscarEnTodasLasTiendasMuestraLaTiendaYAbreElProductoConElla() throws Exception {
        // setup runs create, start and resume, so views can be found and clicked at once.
        Buscar b = Robolectric.buildActivity(Buscar.class).setup().get();
        buscar(b, "esmalte");
        // "esmalte" gives 6 rows, all on one page, so scrolling to the end raises the top-of-list
        // toast instead of loading more.
        ListView lv = lista(b, R.id.item_busqueda, 6);
        paginar(lv);
        assertEquals(".:Tope de lista:.", ShadowToast.getTextOfLatestToast());
        // Row 2's intent carries that row's own account "7" and store name, so the product opens
        // in the store that listed it.
        Intent p = tocar(b, R.id.item_busqueda, 2);
        assertEquals(Productod.class.getName(), p.getComponent().getClassName());
        assertEquals("7", p.getStringExtra("cuenta"));
        assertEquals("PINTURAS DEL VALLE", p.getStringExtra("tienda"));
        buscar(b, "MQ-10");
        lista(b, R.id.item_busqueda, 10);
        // "MQ-10" fills a first page of 10, and one more page must arrive to reach 20 rows.
        paginarRedibujando(lv, Buscar.items);
        assertEquals(20, lv.getCount());
        // A three-letter query brings the "more information" toast once the list is redrawn.
        buscar(b, "esm");
        ClientesTest.redibujar(lv);
        avisa("Ingrese mas informacion para la busqueda ");
        buscar(b, "xyzxyz");
        avisa("NO SE ENCONTRARON COINCIDENCIAS");
    }

    @Test
    public void buscarEnElCatalogoGuardadoYAgregarAlCarritoDeEsaTienda() throws Exception {
        // Stores store 5's start catalogue locally, since Buscar_Cliente lists from the stored
        // data; before any search it shows 2 rows.
        sql.registro_producto_inicio(msjService.descargar("get_productos_inicio", "5"));
        ActivityController<Buscar_Cliente> control = Robolectric.buildActivity(Buscar_Cliente.class,
                new Intent(RuntimeEnvironment.getApplication(), Buscar_Cliente.class).putExtra("cuenta", "5").putExtra("tienda", "MAQSUM")).setup();
        Buscar_Cliente bc = control.get();
        lista(bc, R.id.item_busqueda, 2);
        buscar(bc, "zzzzzz");
        avisa("NO SE ENCONTRARON COINCIDENCIAS");
        buscarDosVeces(control, "cable");
        Productod p = (Productod) abrirIntent(tocar(bc, R.id.item_busqueda, 0));
        // After buscarDosVeces paused the screen, the last audit row holds the query text itself.
        assertEquals("cable", auditoria("CRITERIO"));
        ((EditText) p.findViewById(R.id.E_T_Cantidad)).setText("3");
        p.findViewById(R.id.Add).performClick();
        avisa("Enviado correctamente...");
        // The open cart (estado 'A') of user 17 in account 5 must hold quantity 3 for the
        // product's COD.
        assertEquals("3", Servicio.valor("select d.cantidad from tb_carrito_det d join tb_carritos c on c.cod_carrito = d.cod_carrito"
                + " where c.cod_usuario = 17 and c.cod_cuenta = 5 and c.estado = 'A' and d.cod_articulo = ?", Integer.parseInt(p.COD)));
    }

    @Test
    public void tiendaAliadaHastaElProductoQueAgregaConDescripcionYAuditoriaSubida() throws Exception {
        // Loads account 7 with the _imp loader, which Buscar_Cliente_Imp reads from.
        sql.registro_producto_inicio_imp(msjService.descargar("get_productos_inicio", "7"));
        Activity categorias = abrir(Buscar_Cliente_Imp.class, "cuenta", "7", "tienda", "PINTURAS DEL VALLE");
        // Walks categories, then subcategories, then pages, then products, each time tapping row 0
        // and starting the intent that the tap produced.
        ActivityController<? extends Activity> sub = CatalogoTest.controlarIntent(tocar(categorias, R.id.item_busqueda, 0));
        ActivityController<? extends Activity> paginas = CatalogoTest.controlarIntent(tocar(sub.get(), R.id.item_busqueda, 0));
        Intent pagina = tocar(paginas.get(), R.id.item_busqueda, 0);
        Activity productos = abrirIntent(pagina);
        Intent i = tocar(productos, R.id.listView, 1);
        ActivityController<ProductodImp> control = Robolectric.buildActivity(ProductodImp.class, i).setup();
        ProductodImp p = control.get();
        ((EditText) p.findViewById(R.id.E_T_Cantidad)).setText("1.5");
        ((EditText) p.findViewById(R.id.etlabeldescimp)).setText("color mate");
        // Decimal quantity 1.5 and the free-text description are expected to be stored together,
        // read back as "1.5 color mate".
        p.findViewById(R.id.Add).performClick();
        // startsWith, because the sent toast may carry more text after "Enviado correctamente...".
        Servicio.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Enviado correctamente..."));
        assertEquals("1.5 color mate", Servicio.valor("select d.cantidad || ' ' || d.descripcion from tb_carrito_det d join tb_carritos c"
                + " on c.cod_carrito = d.cod_carrito where c.cod_usuario = 17 and c.cod_cuenta = 7 and c.estado = 'A' and d.cod_articulo = ?",
                Integer.parseInt(i.getStringExtra("codigo_articulo"))));

        control.pause();
        // putExtra changes the same Intent, so page "9" opens with no rows and the toast ".:Tope
        // de lista:.7 - 9", which ends with the account and the page asked for.
        lista(abrirIntent(pagina.putExtra("numero", "9")), R.id.listView, 0);
        avisa(".:Tope de lista:.7 - 9");
        // Searches both the subcategory and the page screens, and each call checks its own audit
        // row.
        buscarDosVeces(sub, "rodillo");
        buscarDosVeces(paginas, "rodillo");
        // Sending the audit must answer "ok". After that, the history table must hold a type '3'
        // row for the product added above.
        assertEquals("ok", sql.upLoadAuditoria());
        assertTrue(Integer.parseInt(Servicio.valor("select count(*) from tb_historial_det where tipo = '3' and cod_articulo = ?",
                i.getStringExtra("codigo_articulo"))) > 0);
    }

    @Test
    public void productoDeLaTiendaAliadaDesdeSuBusquedaConservaLaTienda() throws Exception {
        sql.registro_producto_inicio_imp(msjService.descargar("get_productos_inicio", "7"));
        ActivityController<Buscar_Cliente_Imp> control = PantallasTest.controlar(Buscar_Cliente_Imp.class, "cuenta", "7", "tienda", "PINTURAS DEL VALLE");
        Activity tienda = control.get();
        lista(tienda, R.id.item_busqueda, 1);
        buscarDosVeces(control, "rodillo");
        ProductodImp p = (ProductodImp) abrirIntent(tocar(tienda, R.id.item_busqueda, 0));
        // The search button on the allied product screen must hand account "7" on, rather than
        // drop back to a default store.
        p.findViewById(R.id.b_lupa).performClick();
        assertEquals("7", org.robolectric.Shadows.shadowOf(p).getNextStartedActivity().getStringExtra("cuenta"));
    }
}
