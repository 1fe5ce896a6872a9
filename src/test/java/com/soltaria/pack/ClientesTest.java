/*
 * Robolectric tests that drive the client, shipping, payment and visit screens as user 18, against
 * the web service that Servicio starts, and check each result against rows read back from that
 * service's database with Servicio.valor. Every test starts from the same setup: the service is
 * running, user 18 is saved in the app's local sqlite, and toasts are cleared. The static helpers
 * type into fields, wait for a toast, search the client list and tap a row with the network cut.
 * The other test classes import some of these helpers. compra() seeds a pending purchase with
 * client 801 for the tests that need one.
 */
package com.soltaria.pack;

import static com.soltaria.pack.CatalogoTest.abrirIntent;
import static com.soltaria.pack.CatalogoTest.lista;
import static com.soltaria.pack.CatalogoTest.siguiente;
import static com.soltaria.pack.PantallasTest.abrir;
import static com.soltaria.pack.PantallasTest.tocar;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Client (billing) data, shipping data, payments and visits of user 18. */
@RunWith(RobolectricTestRunner.class)
public class ClientesTest {

    /**
     * Runs before each test. It starts the service, saves user 18 locally so that each screen
     * opens logged in, and resets the toast shadow so that avisa only ever sees toasts raised by
     * the current test.
     */
    @Before
    public void usuario() {
        Servicio.iniciar();
        new sqlite(RuntimeEnvironment.getApplication()).registro_usuario("18");
        ShadowToast.reset();
    }

    /**
     * The id must name an EditText in the activity's layout, or the cast throws.
     */
    static void texto(Activity a, int id, String valor) {
        ((EditText) a.findViewById(id)).setText(valor);
    }

    /**
     * Polls through Servicio.esperar, which gives up after about 15 s, until the latest toast
     * equals mensaje. Only the most recent toast is compared, so a matching toast that a later one
     * has replaced is missed. A null toast text never matches, because equals is called on
     * mensaje.
     */
    static void avisa(String mensaje) {
        Servicio.esperar(() -> mensaje.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Lays the list out again at a new size, as a frame does while the app's worker is changing its rows. */
    static void redibujar(View lista) {
        // The height grows by one pixel on every call, so the bounds always change and the list is
        // laid out again, even when it is called many times in a row.
        lista.layout(0, 0, lista.getWidth(), lista.getHeight() + 1);
    }

    /** Searches the list as the user does, and lays the list out while the search runs. */
    static void buscar(Activity pantalla, String texto) {
        texto(pantalla, R.id.t_busqueda, texto);
        pantalla.findViewById(R.id.b_add).performClick();
        redibujar(pantalla.findViewById(R.id.listView));
        lista(pantalla, R.id.listView, Integer.parseInt(Servicio.valor("select count(*) from tb_datos where cod_usuario = 18 and indicador = 'datos'"
                + " and upper(nombre) like ?", "%" + texto.toUpperCase() + "%")));
    }

    /** Taps the row while the service is out of reach: the screen says so and stays, its list still drawn. */
    static void tocarSinRed(Activity pantalla, int fila) {
        // Waits until the adapter holds more than fila rows, so the click lands on a real row and
        // not past the end.
        ListView lv = (ListView) pantalla.findViewById(R.id.listView);
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > fila);
        // The toast check has to run inside sinRed. Once the block ends, the proxy port is
        // restored and the screen could reach the service again.
        Servicio.sinRed(() -> {
            lv.performItemClick(null, fila, fila);
            avisa("error2");
        });
        // After the failed tap, the list is laid out again. The asserts then show that no screen
        // was started and the activity was not closed.
        redibujar(lv);
        assertNull(shadowOf(pantalla).peekNextStartedActivity());
        assertFalse(pantalla.isFinishing());
    }

    /** An order of user 18 (its current purchase) with client 801, made through the app's own calls. */
    static void compra() {
        // The order of the calls matters. The cart line has to exist before
        // set_new_compra_carrito_c runs, and set_dato_factura then attaches client 801 to user
        // 18's purchase. Later tests find that purchase as the newest cart with estado 'P'.
        CarritoTest.carrito("801");
        msjService.consultar("resultado", "tag", "set_new_compra_carrito_c", "cod_usuario", "18", "descuento", "0");
        msjService.consultar("resultado", "tag", "set_dato_factura", "cod_dato", "801", "cod_usuario", "18");
    }

    @Test
    public void elegirElClienteDelCarritoLoMuestraEnSuResumen() throws Exception {
        // A second cart line is added after the purchase. The assert then shows that the newest
        // pending cart still carries client 801.
        compra();
        CarritoTest.carrito("802");
        assertEquals("801", Servicio.valor("select cod_dato from tb_carritos where cod_usuario = 18 and estado = 'P' order by cod_carrito desc"));
        Carrito c = abrir(Carrito.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM");
        lista(c, R.id.list_cart, 1);
        c.findViewById(R.id.d_factura).performClick();
        // Opening the client picker from the cart's billing field must first show all of user 18's
        // 'datos' rows, before any search.
        Activity clientes = abrirIntent(siguiente(c));
        lista(clientes, R.id.listView, Integer.parseInt(Servicio.valor("select count(*) from tb_datos where cod_usuario = 18 and indicador = 'datos'")));
        buscar(clientes, "pern");
        // The offline tap must leave the picker open. The search is then run again, so the real
        // tap hits the first filtered row.
        tocarSinRed(clientes, 0);
        buscar(clientes, "pern");
        Intent carrito = tocar(clientes, R.id.listView, 0);
        // Picking a client returns to Carrito. The reopened cart is expected to show that client's
        // name at the start of its billing summary.
        assertEquals(Carrito.class.getName(), carrito.getComponent().getClassName());
        Activity otra = abrirIntent(carrito);
        TextView resumen = (TextView) otra.findViewById(R.id.t_d_factura);
        Servicio.esperar(() -> resumen.getText().toString().startsWith("FERRETERIA EL PERNO"));
    }

    @Test
    public void agregarUnClienteLoDejaEnLaLista() throws Exception {
        // The indicador "carrito_c" opens the same client screen that the cart uses.
        Activity clientes = abrir(Detalle_datos.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM", "indicador", "carrito_c");
        clientes.findViewById(R.id.Agregar_datos).performClick();
        Activity datos = abrirIntent(siguiente(clientes));
        // Saving with every field empty must be refused with the error toast and must leave the
        // form open.
        datos.findViewById(R.id.b_agregar_dire).performClick();
        avisa(".: error :.");
        assertFalse(datos.isFinishing());
        texto(datos, R.id.e_d_nom, "COMERCIAL LOS ANDES");
        texto(datos, R.id.e_d_ci, "1790099999001");
        texto(datos, R.id.e_d_direccion, "AV. 6 DE DICIEMBRE N24-55 Y WILSON");
        texto(datos, R.id.e_d_t_fijo, "022555666");
        texto(datos, R.id.e_d_t_movil, "0998887777");
        datos.findViewById(R.id.b_agregar_dire).performClick();
        avisa(".:La informacion se ingreso correctamente:.");
        // The service fills in the tipo and ciudad columns of the new row, and the test checks the
        // exact pair it receives.
        assertEquals("2 1", Servicio.valor("select tipo || ' ' || ciudad from tb_datos where cod_usuario = 18 and nombre = 'COMERCIAL LOS ANDES'"));
        Activity otra = abrir(Detalle_datos.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM", "indicador", "carrito_c");
        // The client list is reopened, and the new client is expected as its last row.
        ListView lv = lista(otra, R.id.listView, Integer.parseInt(Servicio.valor("select count(*) from tb_datos where cod_usuario = 18 and indicador = 'datos'")));
        assertTrue(((item_categoria) lv.getAdapter().getItem(lv.getCount() - 1)).descripcion.startsWith("COMERCIAL LOS ANDES"));
    }

    @Test
    public void editarUnClientePideDosNegociosYGuardaLosCambios() throws Exception {
        // Detalle_datos2 opened with indicador "menu" is the client editor reached from the home
        // screen. It goes through the same search and offline tap as the cart picker.
        Activity clientes = abrir(Detalle_datos2.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM", "indicador", "menu");
        buscar(clientes, "pern");
        tocarSinRed(clientes, 0);
        buscar(clientes, "pern");
        Activity datos = abrirIntent(tocar(clientes, R.id.listView, 0));
        assertEquals("FERRETERIA EL PERNO", ((EditText) datos.findViewById(R.id.e_d_nom)).getText().toString());
        CheckBox plasticos = (CheckBox) datos.findViewById(R.id.checkBox3);
        assertTrue(plasticos.isChecked() && ((CheckBox) datos.findViewById(R.id.checkBox1)).isChecked());
        // Unchecking checkBox3 leaves a single business type checked, so saving is refused with
        // the two-type rule. Checking checkBox9 brings the count back to two.
        plasticos.setChecked(false);
        datos.findViewById(R.id.b_agregar_dire).performClick();
        avisa(".:Seleccione por lo menos 2 tipos de negocios:.");
        ((CheckBox) datos.findViewById(R.id.checkBox9)).setChecked(true);
        texto(datos, R.id.e_d_direccion, "AV. AMAZONAS N34-120 Y NACIONES UNIDAS, OFICINA 2");
        datos.findViewById(R.id.b_agregar_dire).performClick();
        avisa(".:La informacion se ingreso correctamente:.");
        // The columns read back show the edit: plasticos is now 'N' after checkBox3 was cleared,
        // pezca is 'S' after checkBox9 was set, and the new address is stored.
        assertEquals("N S AV. AMAZONAS N34-120 Y NACIONES UNIDAS, OFICINA 2 1 1",
                Servicio.valor("select plasticos || ' ' || pezca || ' ' || direccion || ' ' || ciudad || ' ' || tipo from tb_datos where cod_dato = 801"));
    }

    @Test
    public void datosDeEnvioSeCopianDeLaFacturaSeValidanYSeEligen() throws Exception {
        compra();
        Activity envios = abrir(Detalle_envio.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM", "url_img", "");
        envios.findViewById(R.id.Agregar_datos).performClick();
        Activity datos = abrirIntent(siguiente(envios));
        // The copy-from-billing button needs the service, so with the network cut it only raises
        // the error toast.
        Servicio.sinRed(() -> {
            datos.findViewById(R.id.l_e_d_f).performClick();
            avisa("error2");
        });
        datos.findViewById(R.id.l_e_d_f).performClick();
        EditText nombre = (EditText) datos.findViewById(R.id.e_d_nom);
        // With the network back, the same button fills the form from the billing client.
        Servicio.esperar(() -> nombre.getText().toString().equals("FERRETERIA EL PERNO"));
        // A three-digit mobile number is rejected through an alert dialog, not a toast, so its
        // message is read from the latest alert.
        texto(datos, R.id.e_d_t_movil, "099");
        datos.findViewById(R.id.b_agregar_dire).performClick();
        assertEquals("Verifique el campo Telefono Movil", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        texto(datos, R.id.e_d_t_movil, "0991112222");
        texto(datos, R.id.e_d_nom, "BODEGA NORTE");
        datos.findViewById(R.id.b_agregar_dire).performClick();
        assertEquals(Informacion_pago.class.getName(), siguiente(datos).getComponent().getClassName());
        // The cedula was never typed. Its stored value therefore comes from the billing copy, and
        // it is saved under indicador 'envio'.
        assertEquals("1790012345001 1", Servicio.valor("select cedula || ' ' || tipo from tb_datos where cod_usuario = 18 and indicador = 'envio' and nombre = 'BODEGA NORTE'"));

        Activity otra = abrir(Detalle_envio.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM", "url_img", "");
        ListView lv = (ListView) otra.findViewById(R.id.listView);
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getCount() > 0);
        // The row index is taken from this screen and then reused on the freshly opened screen.
        // This relies on both lists showing the same rows.
        int fila = lv.getCount() - 1;
        tocarSinRed(otra, fila);
        // After the offline tap, a new screen is opened and the real tap is made there.
        otra = abrir(Detalle_envio.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM", "url_img", "");
        assertEquals(Informacion_pago.class.getName(), tocar(otra, R.id.listView, fila).getComponent().getClassName());
        // Choosing the shipping row sets cod_dato_envio on the newest pending cart, and the join
        // checks that it points at the new row.
        assertEquals("BODEGA NORTE", Servicio.valor("select f.nombre from tb_carritos c join tb_datos f on f.cod_dato = c.cod_dato_envio"
                + " where c.cod_carrito = (select max(cod_carrito) from tb_carritos where cod_usuario = 18 and estado = 'P')"));
    }

    @Test
    public void pagarRegistraElPagoYMuestraElCupon() throws Exception {
        compra();
        Activity pago = abrir(Informacion_pago.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM");
        TextView resumen = (TextView) pago.findViewById(R.id.t_d_factura);
        Servicio.esperar(() -> resumen.getText().toString().startsWith("FERRETERIA EL PERNO"));
        texto(pago, R.id.etbanco, "PICHINCHA");
        texto(pago, R.id.etvalor, "36.40");
        texto(pago, R.id.etdocumento, "DEP-7788");
        // With the network cut, the payment button must only raise the error toast. The screen
        // stays open and no success alert appears. String.valueOf keeps a null message comparable.
        Servicio.sinRed(() -> {
            pago.findViewById(R.id.b_c_pago).performClick();
            Servicio.esperar(() -> "error2".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(pago.isFinishing());
        assertFalse("Grabado con exito.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        pago.findViewById(R.id.b_c_pago).performClick();
        // A payment that succeeds opens the coupon screen. Its code must be the highest cod_pago
        // stored for document DEP-7788.
        Activity cupon = abrirIntent(siguiente(pago));
        String codigo = Servicio.valor("select max(cod_pago) from tb_pagos where cod_usuario = 18 and documento = 'DEP-7788'");
        assertEquals(codigo, ((TextView) cupon.findViewById(R.id.cod_pago)).getText().toString());
        // The expected amount is computed from the payment's cart lines with the same query
        // arithmetic and rounded to two places. The screen must show it after "$ ".
        String total = Servicio.valor("select round(sum(d.cantidad * d.precio * (1 - d.descuento / 100)) * 1.12, 2) from tb_carrito_det d"
                + " where d.cod_carrito = (select cod_carrito from tb_pagos where cod_pago = ?)", Integer.parseInt(codigo));
        TextView valor = (TextView) cupon.findViewById(R.id.v_pagar);
        Servicio.esperar(() -> valor.getText().toString().equals("$ " + total));
    }

    @Test
    public void pagosSeListanYSeCorrigen() throws Exception {
        compra();
        // Seeds a cheque payment of 10 with document CH-1 through the app's own call, so that it
        // is the last row of the payment list.
        msjService.consultar("resultado", "tag", "set_pago_m", "usr", "18", "forma_pago", "Cheque", "banco", "GUAYAQUIL", "cuenta", "1",
                "valor", "10", "fecha", "2026/12/01", "documento", "CH-1");
        Activity pagos = abrir(Detalle_datos_pagos.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM");
        ListView lv = (ListView) pagos.findViewById(R.id.listView);
        Servicio.esperar(() -> lv.getAdapter() != null && lv.getCount() > 0);
        Activity edicion = abrirIntent(tocar(pagos, R.id.listView, lv.getCount() - 1));
        EditText banco = (EditText) edicion.findViewById(R.id.etbanco);
        Servicio.esperar(() -> banco.getText().toString().equals("GUAYAQUIL"));
        texto(edicion, R.id.etvalor, "12.50");
        // An offline update must not close the editor or show the update success alert.
        Servicio.sinRed(() -> {
            edicion.findViewById(R.id.b_c_pago).performClick();
            Servicio.esperar(() -> "error2".equals(ShadowToast.getTextOfLatestToast()));
        });
        assertFalse(edicion.isFinishing());
        assertFalse("Actualizado con exito.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        edicion.findViewById(R.id.b_c_pago).performClick();
        // An update that succeeds closes the editor, and the stored valor must equal the typed
        // text "12.50".
        Servicio.esperar(() -> edicion.isFinishing());
        assertEquals("12.50", Servicio.valor("select valor from tb_pagos where documento = 'CH-1' and cod_usuario = 18"));
    }

    @Test
    public void visitaSeGrabaConSuPosicionYReiniciaElPermiso() {
        compra();
        // Sets the local visit flag to "true" before the screen opens. The last assert checks that
        // saving the visit sets the flag back to "false".
        new sqlite(RuntimeEnvironment.getApplication()).registro_visitas("true");
        Activity visita = abrir(Registro_Visita.class, "user", "18", "cuenta", "5", "tienda", "MAQSUM");
        texto(visita, R.id.editTextCliente, "FERRETERIA EL PERNO");
        visita.findViewById(R.id.b_c_pago).performClick();
        Servicio.esperar(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Grabado con exito.".equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        // The visit is stored with tipo "Venta" and linked to client 801, the client of the
        // purchase made by compra().
        assertEquals("Venta 801", Servicio.valor("select tipo || ' ' || cod_dato from tb_visitas where cod_usuario = 18 and nombre = 'FERRETERIA EL PERNO'"));
        assertEquals("false", new sqlite(RuntimeEnvironment.getApplication()).leervisitas());
    }
}
