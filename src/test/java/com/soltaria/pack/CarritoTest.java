/*
 * Robolectric tests of cart, order, invoice and purchase screens. Each cart is built through
 * Add_carrito and msjService.consultar, and results are read back from tb_carritos and
 * tb_carrito_det with Servicio.valor. Most tests follow the same path: carrito makes user 18's
 * open cart in account 5, abrirCarrito or controlar opens the screen, comprar waits for its line
 * and presses buy, and then a dialog, toast or started intent is checked. ejecutar changes the
 * database in the middle of a flow to force the error paths. The invoice and purchase tests use
 * user 17's data instead, and several tests recreate screens or rotate them to check that lists
 * and totals survive.
 */
package com.soltaria.pack;

import static com.soltaria.pack.CatalogoTest.abrirIntent;
import static com.soltaria.pack.CatalogoTest.lista;
import static com.soltaria.pack.CatalogoTest.siguiente;
import static com.soltaria.pack.PantallasTest.abrir;
import static com.soltaria.pack.PantallasTest.controlar;
import static com.soltaria.pack.PantallasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.widget.EditText;
import android.widget.Spinner;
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

/** Carts, orders and purchases of user 18, each test making the cart it needs through the app's own calls. */
@RunWith(RobolectricTestRunner.class)
public class CarritoTest {

    @Before
    public void usuario() {
        // Registers user 18 in the local store so the screens act for the same user that carrito
        // writes to.
        Servicio.iniciar();
        new sqlite(RuntimeEnvironment.getApplication()).registro_usuario("18");
        // Cleared so the toast checks see nothing from an earlier test.
        ShadowToast.reset();
    }

    /** User 18's open cart in store 5 with 2 × article 1002 and the given client. */
    static void carrito(String cliente) {
        // Adds quantity "2" of article 1002 for user "18" in account "5", the line that every
        // query in abierto looks for.
        new Add_carrito().Add_car("1002", "2", "18", "5", 0, 0);
        // Sets the given client code for user 18 through the set_dato_factura call. Client "801"
        // leads to a sendable order; "802" leads to the pending-request path.
        msjService.consultar("resultado", "tag", "set_dato_factura", "cod_dato", cliente, "cod_usuario", "18");
    }

    /**
     * Splices the column expression into the SQL. The result is null when the open cart has no
     * line for 1002, which the removal test relies on.
     */
    static String abierto(String columna) {
        return Servicio.valor("select " + columna + " from tb_carrito_det d join tb_carritos c on c.cod_carrito = d.cod_carrito"
                + " where c.cod_usuario = 18 and c.cod_cuenta = 5 and c.estado = 'A' and d.cod_articulo = 1002");
    }

    static Carrito abrirCarrito(String usuario) {
        return abrir(Carrito.class, "user", usuario, "cuenta", "5", "tienda", "MAQSUM");
    }

    @Test
    public void carritoMuestraLineasTotalYClienteYElDescuentoRecalcula() {
        carrito("801");
        ActivityController<Carrito> pantalla = controlar(Carrito.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM");
        Carrito c = pantalla.get();
        lista(c, R.id.list_cart, 1);
        assertTrue(((TextView) c.findViewById(R.id.t_d_factura)).getText().toString().startsWith("FERRETERIA EL PERNO\nRUC/CI: 1790012345001"));
        // Expected total is quantity × price × 1.12, rounded to 2 places; e.g. 2 × 10.00 gives
        // 22.40.
        String total = Servicio.valor("select round(cantidad * precio * 1.12, 2) from tb_carrito_det d join tb_carritos c on c.cod_carrito = d.cod_carrito"
                + " where c.cod_usuario = 18 and c.cod_cuenta = 5 and c.estado = 'A'");
        TextView t = (TextView) c.findViewById(R.id.t_v_total);
        // The regex drops everything up to "$ ", across line breaks because of (?s), and a decimal
        // comma becomes a point before comparing with the %.2f form.
        assertEquals(String.format("%.2f", Double.parseDouble(total)), t.getText().toString().replaceAll("(?s).*\\$ ", "").replace(',', '.'));
        ((Spinner) c.findViewById(R.id.spinner1)).setSelection(2);
        // Waits on an always-true condition to give the spinner change a pass before the total is
        // read again.
        Servicio.esperar(() -> true);
        // Spinner position 2 is expected to take 10% off, e.g. 22.40 becomes 20.16.
        assertEquals(String.format("%.2f", Double.parseDouble(total) * 0.9), t.getText().toString().replaceAll("(?s).*\\$ ", "").replace(',', '.'));

        TextView recreado = (TextView) pantalla.recreate().get().findViewById(R.id.t_v_total);
        // The recreated screen must come to show the same discounted total.
        Servicio.esperar(() -> t.getText().toString().equals(recreado.getText().toString()));
        Carrito otraTienda = abrir(Carrito.class, "user", "17", "cuenta", "7", "tienda", "PINTURAS DEL VALLE");
        assertEquals("1026", ((Item_carrito) lista(otraTienda, R.id.list_cart, 1).getAdapter().getItem(0)).getCOD());
    }

    @Test
    public void carritoVacioLoAvisa() {
        abrirCarrito("999");
        // User "999" has no cart, so only the empty-cart toast is expected.
        Servicio.esperar(() -> ".:NO TIENE ITEMS AGREGADOS:.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void cambiarYQuitarUnaLineaDesdeElProducto() throws Exception {
        carrito("801");
        Carrito c = abrirCarrito("18");
        Intent i = tocar(c, R.id.list_cart, 0);
        ActivityController<Producto_carrito> pantalla = Robolectric.buildActivity(Producto_carrito.class, i).setup();
        TextView descripcion = (TextView) pantalla.get().findViewById(R.id.t_Descripcion);
        // Waits for the loaded description before recreating, so the check after recreate tests
        // that the loaded text is kept.
        Servicio.esperar(() -> descripcion.getText().toString().startsWith("DETALLE"));
        Producto_carrito p = pantalla.recreate().get();
        assertEquals(descripcion.getText().toString(), ((TextView) p.findViewById(R.id.t_Descripcion)).getText().toString());
        EditText cantidad = (EditText) p.findViewById(R.id.E_T_Cantidad);
        cantidad.setText("0");
        p.findViewById(R.id.bActualizar).performClick();
        // A quantity of 0 is refused with a toast, and nothing is saved.
        assertEquals(".:Ingrese una Cantidad:.", ShadowToast.getTextOfLatestToast());
        cantidad.setText("7.5");
        ((Spinner) p.findViewById(R.id.spinner1)).setSelection(1);
        Servicio.esperar(() -> true);
        // Quantity 7.5 with spinner position 1 must be stored as "7.5 5", a discount of 5, and
        // then the screen returns to Carrito.
        p.findViewById(R.id.bActualizar).performClick();
        assertEquals(Carrito.class.getName(), siguiente(p).getComponent().getClassName());
        assertEquals("7.5 5", abierto("d.cantidad || ' ' || d.descuento"));

        // Reopens the line with the same intent to delete it.
        p = (Producto_carrito) abrirIntent(i);
        p.findViewById(R.id.bEliminar).performClick();
        assertEquals(Carrito.class.getName(), siguiente(p).getComponent().getClassName());
        // null because no line for article 1002 is left in the open cart.
        assertEquals(null, abierto("d.cantidad"));
    }

    /**
     * Runs raw SQL on the connection from Servicio.iniciar().db(). SQLException is wrapped in
     * IllegalStateException so callers need no throws clause.
     */
    static void ejecutar(String sql) {
        try {
            Servicio.iniciar().db().createStatement().execute(sql);
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void comprar(Carrito c) {
        // Waits for the single line so the buy button acts on a loaded cart.
        lista(c, R.id.list_cart, 1);
        c.findViewById(R.id.b_compra).performClick();
    }

    @Test
    public void pedidoConClienteConvierteElCarritoEnPedido() {
        carrito("801");
        Carrito c = abrirCarrito("18");
        // Read before ordering, since the cart leaves estado 'A' once sent.
        String codigo = Servicio.valor("select cod_carrito from tb_carritos where cod_usuario = 18 and cod_cuenta = 5 and estado = 'A'");
        comprar(c);
        // Waits for a dialog that has editText1, so an earlier dialog without the form is not
        // picked up.
        Servicio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1) != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) prompt.findViewById(R.id.editText1)).setText("Entregar en bodega");
        ((EditText) prompt.findViewById(R.id.editText3)).setText("1790012345001");
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servicio.esperar(() -> "Tu pedido fue enviado exitosamente.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The sent cart must become estado 'P', with the comment and RUC stored, e.g. "P Entregar
        // en bodega 1790012345001".
        assertEquals("P Entregar en bodega 1790012345001", Servicio.valor("select estado || ' ' || comentario || ' ' || ruc from tb_carritos where cod_carrito = ?", codigo));
    }

    @Test
    public void pedidoQueElServicioNoRegistraAvisaElErrorYNoLoDaPorEnviado() throws Exception {
        // Empties the lines of every open cart of user 18, whatever the account.
        String vaciar = "delete from tb_carrito_det where cod_carrito in (select cod_carrito from tb_carritos where cod_usuario = 18 and estado = 'A')";
        carrito("801");
        comprar(abrirCarrito("18"));
        Servicio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.editText1) != null);
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        // Lines are removed after the prompt opened but before it is confirmed, so the order sent
        // has nothing in it and the screen must show ".: error :.".
        ejecutar(vaciar);
        prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Servicio.esperar(() -> ".: error :.".equals(ShadowToast.getTextOfLatestToast()));

        // Reset so the second check cannot match the first error toast.
        ShadowToast.reset();
        carrito("801");
        // Repeats the same failure through the cart opened from the Carritos list.
        Activity c3 = abrirIntent(tocar(abrir(Carritos.class, "user", "18"), R.id.listView, 0));
        lista(c3, R.id.list_cart, 1);
        ejecutar(vaciar);
        c3.findViewById(R.id.b_compra).performClick();
        Servicio.esperar(() -> ".: error :.".equals(ShadowToast.getTextOfLatestToast()));
        // No activity started, so the failed order is not treated as sent.
        assertTrue(shadowOf(c3).peekNextStartedActivity() == null);
    }

    @Test
    public void pedidoSinClienteOClientePendienteNoSeEnvia() {
        carrito("802");
        Carrito c = abrirCarrito("18");
        comprar(c);
        Servicio.esperar(() -> "No ha ingresado la solicitud del Cliente".equals(ShadowToast.getTextOfLatestToast()));
        // Client 802 is pending, so the screen starts a view intent whose data carries usr=18 for
        // the request form.
        assertTrue(shadowOf(c).getNextStartedActivity().getDataString().startsWith("http://203.0.113.10/solicitud.php?usr=18"));
        // With cod_dato cleared the cart has no client, and buying gives "No ha elegido un
        // cliente".
        ejecutar("update tb_carritos set cod_dato = null where cod_usuario = 18 and estado = 'A'");
        comprar(abrirCarrito("18"));
        Servicio.esperar(() -> "No ha elegido un cliente".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void misCarritosPedidoDesdeCarrito3ApareceEnFacturas() throws Exception {
        carrito("801");
        Carritos lista = abrir(Carritos.class, "user", "18");
        ActivityController<? extends Activity> carrito3 = CatalogoTest.controlarIntent(tocar(lista, R.id.listView, 0));
        lista(carrito3.get(), R.id.list_cart, 1);
        // Recreated after the first load to check that the cart still lists its one line.
        Activity c3 = carrito3.recreate().get();
        lista(c3, R.id.list_cart, 1);
        c3.findViewById(R.id.b_compra).performClick();
        Servicio.esperar(() -> "Tu pedido fue enviado exitosamente.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // Confirming the success dialog starts the invoice screen that siguiente picks up.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityController<Facturas_pedido2> pantalla = Robolectric.buildActivity(Facturas_pedido2.class, siguiente(c3)).setup();
        Servicio.esperar(() -> ((android.widget.ListView) pantalla.get().findViewById(R.id.listView)).getCount() > 0);
        Activity facturas = pantalla.recreate().get();
        // Newest pending order of user 18, expected as the first invoice row and as the
        // cod_carrito extra of its tap.
        String ultimo = Servicio.valor("select max(cod_carrito) from tb_carritos where cod_usuario = 18 and estado = 'P'");
        assertEquals(ultimo, ((Item) ((android.widget.ListView) facturas.findViewById(R.id.listView)).getAdapter().getItem(0)).getCOD());
        assertEquals(ultimo, tocar(facturas, R.id.listView, 0).getStringExtra("cod_carrito"));
    }

    @Test
    public void historialDeFacturasMuestraElPedidoYLoPaga() throws Exception {
        ActivityController<Facturas_pedido3> pantalla = controlar(Facturas_pedido3.class, "user", "17");
        lista(pantalla.get(), R.id.listView, 1);
        Activity facturas = pantalla.recreate().get();
        ActivityController<Carrito2> carrito = Robolectric.buildActivity(Carrito2.class, tocar(facturas, R.id.listView, 0)).setup();
        // Copies the current configuration and sets landscape, so the rotated screen must still
        // list 2 lines.
        Configuration giro = new Configuration(carrito.get().getResources().getConfiguration());
        giro.orientation = Configuration.ORIENTATION_LANDSCAPE;
        Activity c2 = carrito.configurationChange(giro).get();
        lista(c2, R.id.list_cart, 2);
        c2.findViewById(R.id.b_compra).performClick();
        Intent pago = shadowOf(c2).getNextStartedActivity();
        assertEquals(Informacion_pago.class.getName(), pago.getComponent().getClassName());
        String factura = ((Item) ((android.widget.ListView) facturas.findViewById(R.id.listView)).getAdapter().getItem(0)).getPRECIO();
        // Fixed total of user 17's first invoice. The payment intent's "valor" must equal the
        // number after "$ Total: ".
        assertEquals("$ Total: 110.15", factura);
        assertEquals(factura, "$ Total: " + pago.getStringExtra("valor"));
        assertEquals(Producto_carrito.class.getName(), tocar(c2, R.id.list_cart, 0).getComponent().getClassName());
    }

    @Test
    public void comprasMuestraLosArticulosDeLaCompra() throws Exception {
        ActivityController<Producto_Compras> pantalla = Robolectric.buildActivity(Producto_Compras.class, tocar(abrir(Compras.class, "user", "17"), R.id.listView, 0)).setup();
        lista(pantalla.get(), R.id.listView, 2);
        // The static items list is emptied before recreate, so the 2 rows must be loaded again
        // rather than reused.
        Producto_Compras.items.clear();
        lista(pantalla.recreate().get(), R.id.listView, 2);
    }
}
