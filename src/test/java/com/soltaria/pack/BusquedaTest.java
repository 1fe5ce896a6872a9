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
    sqlite sql;

    @Before
    public void usuario() {
        Servicio.iniciar();
        sql = new sqlite(RuntimeEnvironment.getApplication());
        sql.registro_usuario("17");
    }

    static void buscar(Activity pantalla, String texto) {
        ShadowToast.reset();
        ((EditText) pantalla.findViewById(R.id.t_busqueda)).setText(texto);
        pantalla.findViewById(R.id.b_add).performClick();
    }

    static void avisa(String mensaje) {
        Servicio.esperar(() -> mensaje.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Scrolls to the end of the list and waits until the pages that this asked for have loaded. */
    static void paginar(ListView lv) {
        alFinal(lv);
        Servicio.esperar(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buscarEnTodasLasTiendasMuestraLaTiendaYAbreElProductoConElla() {
        Buscar b = Robolectric.buildActivity(Buscar.class).setup().get();
        buscar(b, "esmalte");
        ListView lv = lista(b, R.id.item_busqueda, 6);
        paginar(lv);
        assertEquals(".:Tope de lista:.", ShadowToast.getTextOfLatestToast());
        Intent p = tocar(b, R.id.item_busqueda, 2);
        assertEquals(Productod.class.getName(), p.getComponent().getClassName());
        assertEquals("7", p.getStringExtra("cuenta"));
        assertEquals("PINTURAS DEL VALLE", p.getStringExtra("tienda"));
        buscar(b, "MQ-10");
        lista(b, R.id.item_busqueda, 10);
        paginar(lv);
        assertTrue(lv.getCount() > 10);
        buscar(b, "esm");
        avisa("Ingrese mas informacion para la busqueda ");
        buscar(b, "xyzxyz");
        avisa("NO SE ENCONTRARON COINCIDENCIAS");
    }

    @Test
    public void buscarEnElCatalogoGuardadoYAgregarAlCarritoDeEsaTienda() throws Exception {
        sql.registro_producto_inicio(msjService.descargar("get_productos_inicio", "5"));
        ActivityController<Buscar_Cliente> control = Robolectric.buildActivity(Buscar_Cliente.class,
                new Intent(RuntimeEnvironment.getApplication(), Buscar_Cliente.class).putExtra("cuenta", "5").putExtra("tienda", "MAQSUM")).setup();
        Buscar_Cliente bc = control.get();
        lista(bc, R.id.item_busqueda, 2);
        buscar(bc, "cab");
        avisa("Ingrese mas informacion para la busqueda ");
        buscar(bc, "zzzzzz");
        avisa("NO SE ENCONTRARON COINCIDENCIAS");
        buscar(bc, "cable");
        Servicio.esperar(() -> ((android.widget.ListView) bc.findViewById(R.id.item_busqueda)).getAdapter().getItem(0) instanceof Item);
        Productod p = (Productod) abrirIntent(tocar(bc, R.id.item_busqueda, 0));
        control.pause();
        assertEquals("CABLE", sqliteCriterio("2"));
        ((EditText) p.findViewById(R.id.E_T_Cantidad)).setText("3");
        p.findViewById(R.id.Add).performClick();
        avisa("Enviado correctamente...");
        assertEquals("3", Servicio.valor("select d.cantidad from tb_carrito_det d join tb_carritos c on c.cod_carrito = d.cod_carrito"
                + " where c.cod_usuario = 17 and c.cod_cuenta = 5 and c.estado = 'A' and d.cod_articulo = ?", Integer.parseInt(p.COD)));
    }

    private String sqliteCriterio(String tipo) {
        android.database.Cursor c = sql.getReadableDatabase().query("AUDITORIA", new String[] {"CRITERIO"}, "TIPO=?", new String[] {tipo}, null, null, null);
        return c.moveToLast() ? c.getString(0).toUpperCase() : null;
    }

    @Test
    public void tiendaAliadaHastaElProductoQueAgregaConDescripcionYAuditoriaSubida() throws Exception {
        sql.registro_producto_inicio_imp(msjService.descargar("get_productos_inicio", "7"));
        Activity categorias = abrir(Buscar_Cliente_Imp.class, "cuenta", "7", "tienda", "PINTURAS DEL VALLE");
        Activity sub = abrirIntent(tocar(categorias, R.id.item_busqueda, 0));
        Activity paginas = abrirIntent(tocar(sub, R.id.item_busqueda, 0));
        Activity productos = abrirIntent(tocar(paginas, R.id.item_busqueda, 0));
        Intent i = tocar(productos, R.id.listView, 1);
        ActivityController<ProductodImp> control = Robolectric.buildActivity(ProductodImp.class, i).setup();
        ProductodImp p = control.get();
        ((EditText) p.findViewById(R.id.E_T_Cantidad)).setText("1.5");
        ((EditText) p.findViewById(R.id.etlabeldescimp)).setText("color mate");
        p.findViewById(R.id.Add).performClick();
        Servicio.esperar(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Enviado correctamente..."));
        assertEquals("1.5 color mate", Servicio.valor("select d.cantidad || ' ' || d.descripcion from tb_carrito_det d join tb_carritos c"
                + " on c.cod_carrito = d.cod_carrito where c.cod_usuario = 17 and c.cod_cuenta = 7 and c.estado = 'A' and d.cod_articulo = ?",
                Integer.parseInt(i.getStringExtra("codigo_articulo"))));

        control.pause();
        assertEquals("ok", sql.upLoadAuditoria());
        assertTrue(Integer.parseInt(Servicio.valor("select count(*) from tb_historial_det where tipo = '3' and cod_articulo = ?",
                i.getStringExtra("codigo_articulo"))) > 0);
    }

    @Test
    public void productoDeLaTiendaAliadaDesdeSuBusquedaConservaLaTienda() throws Exception {
        sql.registro_producto_inicio_imp(msjService.descargar("get_productos_inicio", "7"));
        Activity tienda = abrir(Buscar_Cliente_Imp.class, "cuenta", "7", "tienda", "PINTURAS DEL VALLE");
        lista(tienda, R.id.item_busqueda, 1);
        buscar(tienda, "rodillo");
        Servicio.esperar(() -> ((android.widget.ListView) tienda.findViewById(R.id.item_busqueda)).getAdapter().getItem(0) instanceof Item);
        ProductodImp p = (ProductodImp) abrirIntent(tocar(tienda, R.id.item_busqueda, 0));
        p.findViewById(R.id.b_lupa).performClick();
        assertEquals("7", org.robolectric.Shadows.shadowOf(p).getNextStartedActivity().getStringExtra("cuenta"));
    }
}
