/*
 * Robolectric tests of registration, login menu, catalogue paging, offers and browsing a stored
 * catalogue by category down to a product. They also hold static helpers that BusquedaTest and
 * CarritoTest share: lista waits for a row count, alFinal fakes a scroll to the end, siguiente
 * waits for a started intent, and abrirIntent and controlarIntent start whatever screen an intent
 * names. Each test starts with user 17 registered, apart from the registration test, which deletes
 * that user first.
 */
package com.soltaria.pack;

import static com.soltaria.pack.PantallasTest.abrir;
import static com.soltaria.pack.PantallasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** Catalogue, search, product and registration jobs, from the screens against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CatalogoTest {
    sqlite sql;

    @Before
    public void usuario() {
        Servicio.iniciar();
        sql = new sqlite(RuntimeEnvironment.getApplication());
        sql.registro_usuario("17");
    }

    /**
     * Waits for exactly filas rows and returns the list. With filas 0 it waits for an adapter with
     * no rows.
     */
    static ListView lista(Activity pantalla, int id, int filas) {
        ListView lv = (ListView) pantalla.findViewById(id);
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == filas);
        return lv;
    }

    /** Scrolls to the end of the list, as a user does, so that the screen asks for its next page. */
    static void alFinal(ListView lv) {
        // Selects the last row and lays the list out at a fixed 480×400 so child views exist. It
        // then calls the screen's scroll listener with the same arguments a real scroll passes, so
        // a scroll listener must already be set.
        lv.setSelection(lv.getCount() - 1);
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 400);
        shadowOf(lv).getOnScrollListener().onScroll(lv, lv.getFirstVisiblePosition(), lv.getChildCount(), lv.getCount());
    }

    static Intent siguiente(Activity pantalla) {
        // Peek leaves the intent queued until getNextStartedActivity takes it.
        Servicio.esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        return shadowOf(pantalla).getNextStartedActivity();
    }

    static Activity abrirIntent(Intent i) throws Exception {
        return controlarIntent(i).get();
    }

    static ActivityController<? extends Activity> controlarIntent(Intent i) throws Exception {
        // Resolves the activity class from the intent's component name, so a test can start
        // whatever screen a tap produced, with the full setup lifecycle.
        return Robolectric.buildActivity(Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class), i).setup();
    }

    /**
     * Fills the four registration fields and presses the button. If no activity started at once,
     * it waits for a toast or a started activity. The result is the short class name plus the
     * "cont" extra, or else the toast text.
     */
    private String registrar(String nombre, String email, String clave, String verificacion) {
        ShadowToast.reset();
        Registro r = Robolectric.buildActivity(Registro.class).setup().get();
        ((EditText) r.findViewById(R.id.E__R_nombre)).setText(nombre);
        ((EditText) r.findViewById(R.id.E_R_email)).setText(email);
        ((EditText) r.findViewById(R.id.E_R_contrasena)).setText(clave);
        ((EditText) r.findViewById(R.id.E_R_verifiacion)).setText(verificacion);
        r.findViewById(R.id.B_registrate).performClick();
        if (shadowOf(r).peekNextStartedActivity() == null) {
            Servicio.esperar(() -> ShadowToast.getTextOfLatestToast() != null || shadowOf(r).peekNextStartedActivity() != null);
        }
        Intent i = shadowOf(r).getNextStartedActivity();
        return i != null ? i.getComponent().getShortClassName() + " " + i.getStringExtra("cont") : ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registroCreaElUsuarioYAbreLasTiendasConLaBienvenida() {
        // Removes user 17 locally so the registration creates and stores a new user.
        sql.delete("17");
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        shadowOf(login).clickMenuItem(R.id.item1);
        assertTrue(login.isFinishing());
        assertEquals(Registro.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // ".Tiendas 1" is the short class name, with its leading dot, plus "cont" = "1".
        assertEquals(".Tiendas 1", registrar("Ana Pérez", "ana@correo.ec", "secreta", "secreta"));
        // The code stored locally must be the server's cod_usuario for the new user.
        String codigo = sql.leer_usuario()[0];
        assertEquals("ana@correo.ec", Servicio.valor("select email from tb_usuarios where cod_usuario = ?", Integer.parseInt(codigo)));
        assertEquals(codigo, Servicio.valor("select cod_usuario from tb_usuarios where usuario = 'Ana Pérez' and clave = 'secreta'"));
    }

    @Test
    public void registroRechazaCamposVaciosClavesDistintasYUsuarioExistente() {
        assertEquals(".:Ingrese todos los campos:.", registrar("", "x@y.ec", "a", "a"));
        assertEquals(" Contraseñas no coinciden", registrar("Luis", "luis@y.ec", "a", "b"));
        // "vendedor" already exists on the server, so this registration is refused.
        assertEquals("Este Usuario ya existe \nPor favor ingrese nuevamente los datos ", registrar("vendedor", "otro@y.ec", "a", "a"));
    }

    @Test
    public void cerrarSesionDesdeElCatalogoBorraElUsuarioYMuestraLogin() {
        Catalogo c = Robolectric.buildActivity(Catalogo.class).setup().get();
        lista(c, R.id.listView, 10);
        // item1 logs out: afterwards no user is stored and Login is started.
        c.onOptionsItemSelected(new RoboMenuItem(R.id.item1));
        assertNull(sql.leer_usuario()[0]);
        assertEquals(Login.class.getName(), shadowOf(c).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void catalogoPaginaDeDiezHastaElTopeYAbreElProducto() throws Exception {
        ActivityController<Catalogo> pantalla = Robolectric.buildActivity(Catalogo.class).setup();
        lista(pantalla.get(), R.id.listView, 10);
        Catalogo c = pantalla.recreate().get();
        ListView lv = lista(c, R.id.listView, 10);
        // After recreate, one more page must bring the list from 10 to 20 rows.
        BusquedaTest.paginarRedibujando(lv, Catalogo.items);
        assertEquals(20, lv.getCount());
        // Keeps scrolling until the top-of-list toast, ending at 25 rows, i.e. pages of 10, 10 and
        // 5.
        Servicio.esperar(() -> {
            alFinal(lv);
            return ".:Tope de lista:.".equals(ShadowToast.getTextOfLatestToast());
        });
        assertEquals(25, lv.getCount());
        // Row 10 opens the second page, article 1011.
        assertEquals("1011", ((Item) lv.getAdapter().getItem(10)).getCOD());
        // Tapping the last row, position 24, must open article 1025 of account "5".
        lv.performItemClick(null, 24, 24);
        Intent p = shadowOf(c).getNextStartedActivity();
        assertEquals(Productod.class.getName(), p.getComponent().getClassName());
        assertEquals("1025", p.getStringExtra("codigo_articulo"));
        assertEquals("5", p.getStringExtra("COD_CUENTA"));
    }

    @Test
    public void ofertasMuestranLosProductosDeRemateGuardados() {
        sql.registro_producto(msjService.descargar("get_productos_remate", "5"));
        ActivityController<Catalogo2> pantalla = Robolectric.buildActivity(Catalogo2.class).setup();
        lista(pantalla.get(), R.id.listView, 8);
        // Clears the static items list before recreate, so the 8 offers must be read again from
        // the stored data.
        Catalogo2.items.clear();
        lista(pantalla.recreate().get(), R.id.listView, 8);
    }

    @Test
    public void categoriaSubcategoriaPaginaYProductoDesdeElCatalogoGuardado() throws Exception {
        sql.registro_producto_inicio(msjService.descargar("get_productos_inicio", "5"));
        Activity categorias = abrir(Buscar_Cliente.class, "cuenta", "5", "tienda", "MAQSUM");
        ListView lv = lista(categorias, R.id.item_busqueda, 2);
        // "led" has only three letters: the screen shows the "more information" toast and keeps
        // its category adapter.
        BusquedaTest.buscar(categorias, "led");
        BusquedaTest.avisa("Ingrese mas informacion para la busqueda ");
        assertTrue(lv.getAdapter() instanceof ItemAdapter_categoria);
        ActivityController<? extends Activity> sub = controlarIntent(tocar(categorias, R.id.item_busqueda, 1));
        lista(sub.get(), R.id.item_busqueda, 2);
        ActivityController<? extends Activity> paginas = controlarIntent(tocar(sub.get(), R.id.item_busqueda, 1));
        lista(paginas.get(), R.id.item_busqueda, 1);
        Intent pagina = tocar(paginas.get(), R.id.item_busqueda, 0);
        Activity productos = abrirIntent(pagina);
        lista(productos, R.id.listView, 7);
        Intent producto = tocar(productos, R.id.listView, 0);
        assertEquals(Productod.class.getName(), producto.getComponent().getClassName());
        assertEquals("FOCO LED 9 W", producto.getStringExtra("title"));
        assertEquals("5", producto.getStringExtra("COD_CUENTA"));
        // Page "2" has no rows, and the toast ends with the account and the page asked for, "5 -
        // 2".
        lista(abrirIntent(pagina.putExtra("numero", "2")), R.id.listView, 0);
        BusquedaTest.avisa(".:Tope de lista:.5 - 2");
        // Searches from the subcategory and page screens, each checked against its own audit row.
        BusquedaTest.buscarDosVeces(sub, "foco");
        BusquedaTest.buscarDosVeces(paginas, "foco");
    }
}
