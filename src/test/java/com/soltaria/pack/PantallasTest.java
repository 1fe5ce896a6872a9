/*
 * Robolectric tests that open single screens as saved user 17, with the web service from Servicio
 * running. They check the intent each tap starts, the extras it carries and what the screen stores
 * or shows. abrir, controlar and tocar are shared helpers, and the client tests import them too.
 * Each test finishes by building the next screen from that intent, to show that it comes up.
 */
package com.soltaria.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The screens that issue 3 brings in: allied stores, carts, purchases and the product screen. */
@RunWith(RobolectricTestRunner.class)
public class PantallasTest {

    @Before
    public void usuario() {
        Servicio.iniciar();
        new sqlite(RuntimeEnvironment.getApplication()).registro_usuario("17");
    }

    static <T extends Activity> T abrir(Class<T> clase, String... extras) {
        return controlar(clase, extras).get();
    }

    /** Starts the screen and keeps its controller, so that a test can recreate it as the system does. */
    static <T extends Activity> ActivityController<T> controlar(Class<T> clase, String... extras) {
        // The extras alternate between key and value, and every value is a String. An odd count
        // throws on extras[k + 1].
        Intent i = new Intent(RuntimeEnvironment.getApplication(), clase);
        for (int k = 0; k < extras.length; k = k + 2) {
            i.putExtra(extras[k], extras[k + 1]);
        }
        return Robolectric.buildActivity(clase, i).setup();
    }

    /** Loads the list, taps a row and answers the screen that the tap started. */
    static Intent tocar(Activity pantalla, int lista, int fila) {
        // Waits until the adapter has more than fila rows. It then peeks until the tap has started
        // a screen, and finally takes that intent off the queue, so a later call sees only newer
        // ones.
        ListView lv = (ListView) pantalla.findViewById(lista);
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > fila);
        lv.performItemClick(null, fila, fila);
        Servicio.esperar(() -> shadowOf(pantalla).peekNextStartedActivity() != null);
        return shadowOf(pantalla).getNextStartedActivity();
    }

    @Test
    public void tiendaElegidaGuardaSuCatalogoYMuestraSusCategorias() {
        Tiendas tiendas = abrir(Tiendas.class, "user", "17", "cont", "1");
        // The store list opens with an alert whose message starts with "Queremos brindarte".
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Queremos brindarte"));
        Intent i = tocar(tiendas, R.id.listView, 1);
        assertEquals(Buscar_Cliente_Imp.class.getName(), i.getComponent().getClassName());
        assertEquals("7", i.getStringExtra("cuenta"));
        // The local catalog is read as a flat list of 13 entries per product, so dividing its size
        // by 13 gives 6 products for the chosen store.
        assertEquals(6, new sqlite(tiendas).leer_producto_inicio_imp().size() / 13);
        Buscar_Cliente_Imp categorias = Robolectric.buildActivity(Buscar_Cliente_Imp.class, i).setup().get();
        ListView lv = (ListView) categorias.findViewById(R.id.item_busqueda);
        // Waits for exactly one category row before it reads its code.
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 1);
        assertEquals("PINTURAS", ((item_categoria) lv.getAdapter().getItem(0)).getcod());
    }

    @Test
    public void carritosListaLosCarritosAbiertosYAbreUnoEnCarrito3() {
        Intent i = tocar(abrir(Carritos.class, "user", "17"), R.id.listView, 0);
        assertEquals(Carrito3.class.getName(), i.getComponent().getClassName());
        assertEquals("401", i.getStringExtra("cod_carrito"));
        assertEquals("7", i.getStringExtra("cuenta"));
        // setup() alone checks that the cart screen opens from this intent without throwing.
        Robolectric.buildActivity(Carrito3.class, i).setup();
    }

    @Test
    public void comprasListaLasComprasYAbreSusArticulos() {
        Compras compras = abrir(Compras.class, "user", "17");
        Intent i = tocar(compras, R.id.listView, 0);
        // The first purchase's row text must end with its total line.
        assertTrue(((item_categoria) compras.listView.getAdapter().getItem(0)).descripcion.endsWith("Total: $ 110.15\n"));
        assertEquals(Producto_Compras.class.getName(), i.getComponent().getClassName());
        assertEquals("402", i.getStringExtra("cod_compra"));
        Robolectric.buildActivity(Producto_Compras.class, i).setup();
    }

    @Test
    public void productoMuestraSuDescripcionLoAgregaAlCarritoYAbreSuImagen() {
        Productod p = abrir(Productod.class, "url", "a1004.jpg", "title", "LLAVE INGLESA 10 PULG", "var", "Codigo:MQ-1004",
                "precio", "Precio sin IVA: $  20.50", "codigo_articulo", "1004", "COD_CUENTA", "5", "tienda", "MAQSUM");
        TextView descripcion = (TextView) p.findViewById(R.id.t_Descripcion);
        Servicio.esperar(() -> descripcion.getText().toString().startsWith("DETALLE"));
        assertEquals("DETALLE\nLlave inglesa 10 pulg de uso profesional.", descripcion.getText().toString());

        EditText cantidad = (EditText) p.findViewById(R.id.E_T_Cantidad);
        // A quantity of 0 is rejected at once with a toast, without waiting, so the check runs
        // before any request.
        cantidad.setText("0");
        p.findViewById(R.id.Add).performClick();
        assertEquals(".:Ingrese una Cantidad:.", ShadowToast.getTextOfLatestToast());
        // Decimal quantities are accepted, and 2.5 is stored as the text "2.5".
        cantidad.setText("2.5");
        p.findViewById(R.id.Add).performClick();
        Servicio.esperar(() -> "Enviado correctamente...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2.5", Servicio.valor("select d.cantidad from tb_carrito_det d join tb_carritos c on c.cod_carrito = d.cod_carrito"
                + " where c.cod_usuario = 17 and c.cod_cuenta = 5 and c.estado = 'A' and d.cod_articulo = 1004"));

        // Tapping the image opens Gallery_image and passes the same image name it received as
        // "url".
        p.findViewById(R.id.imagen_producto).performClick();
        Intent galeria = shadowOf(p).getNextStartedActivity();
        assertEquals(Gallery_image.class.getName(), galeria.getComponent().getClassName());
        assertEquals("a1004.jpg", galeria.getStringExtra("url"));
        Robolectric.buildActivity(Gallery_image.class, galeria).setup();
    }
}
