/*
 * Robolectric tests of the login screen against the web service that Servicio starts in setup. A
 * correct login opens MenuPrincipal, saves user "17" in the local sqlite and starts msjService. A
 * wrong password only shows a toast and saves nothing, and empty fields show alert dialogs. A user
 * who is already saved skips the form, and a guest who logs in from a product goes back to it and
 * can add to the cart.
 */
package com.soltaria.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Before
    public void servicio() {
        Servicio.iniciar();
    }

    /**
     * setup() runs the activity up to resumed, so its views are ready. The method returns right
     * after the click, so callers wait with Servicio.esperar for what the login posts back to the
     * main looper.
     */
    private Login ingresar(String usuario, String clave) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.t_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.t_clave)).setText(clave);
        login.findViewById(R.id.b_login).performClick();
        return login;
    }

    @Test
    public void ingresoConUsuarioDeLaTiendaAbreElMenuYGuardaElUsuario() {
        // These credentials belong to user 17, the id the test then expects in the local user
        // table.
        Login login = ingresar("vendedor", "clave17");
        Servicio.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MenuPrincipal.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("17", new sqlite(login).leer_usuario()[0]);
        // The login must also start msjService, read from the shadow's queue of started services.
        assertEquals(msjService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void claveIncorrectaAvisaYNoGuardaUsuario() {
        Login login = ingresar("vendedor", "otra");
        Servicio.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // num() must be 0, which shows that no user row was written locally.
        assertEquals(0, new sqlite(login).num());
    }

    @Test
    public void camposVaciosMuestranSuError() {
        // The checks for empty fields show their alert at once, without waiting for the looper, so
        // they run before any request is made.
        ingresar("", "x");
        assertEquals("Debe llenar el campo usuario", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ingresar("vendedor", "");
        assertEquals("Debe llenar el campo contraseña", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void usuarioGuardadoEntraSinPedirDatosYArrancaElServicio() {
        Application app = RuntimeEnvironment.getApplication();
        new sqlite(app).registro_usuario("17");
        // Only create() is run. With user 17 already saved, onCreate alone must start the menu and
        // the service.
        Login login = Robolectric.buildActivity(Login.class).create().get();
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuPrincipal.class.getName(), menu.getComponent().getClassName());
        assertEquals(msjService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void invitadoVeElCatalogoYAlIniciarSesionVuelveAlProductoYLoAgrega() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // The guest menu item closes the login, opens the menu, and saves "offline" as the local
        // user, as the assert at 382 checks.
        shadowOf(login).clickMenuItem(R.id.item2);
        assertTrue(login.isFinishing());
        Activity menu = CatalogoTest.abrirIntent(shadowOf(login).getNextStartedActivity());
        menu.findViewById(R.id.button1).performClick();
        Activity catalogo = CatalogoTest.abrirIntent(shadowOf(menu).getNextStartedActivity());
        CatalogoTest.lista(catalogo, R.id.listView, 10);
        catalogo.findViewById(R.id.btn_carrito).performClick();
        AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("¿Debe iniciar sesión para poder acceder Mi Carrito?", shadowOf(prompt).getMessage());
        // Declining the login prompt from the cart button shows the cancel toast and starts no
        // screen.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Servicio.esperar(() -> "Inicio de sesión cancelada".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(catalogo).getNextStartedActivity());
        assertEquals("offline", new sqlite(login).leer_usuario()[0]);

        Activity producto = CatalogoTest.abrirIntent(PantallasTest.tocar(catalogo, R.id.listView, 0));
        ((EditText) producto.findViewById(R.id.E_T_Cantidad)).setText("4");
        producto.findViewById(R.id.Add).performClick();
        // Accepting the dialog builds the Login intent. The login it opens is created from that
        // intent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Login otra = Robolectric.buildActivity(Login.class, CatalogoTest.siguiente(producto)).setup().get();
        ((EditText) otra.findViewById(R.id.t_usuario)).setText("vendedor");
        ((EditText) otra.findViewById(R.id.t_clave)).setText("clave17");
        otra.findViewById(R.id.b_login).performClick();
        // A login started from a product screen finishes without opening the menu. "offline" is
        // replaced, so exactly one user row remains, and it is 17.
        Servicio.esperar(otra::isFinishing);
        assertNull(shadowOf(otra).getNextStartedActivity());
        assertEquals(1, new sqlite(otra).num());
        assertEquals("17", new sqlite(otra).leer_usuario()[0]);
        // The same product screen, now logged in, sends the line. The cart detail for user 17,
        // account 5, open cart 'A', article 1001 must hold quantity 4.
        producto.findViewById(R.id.Add).performClick();
        Servicio.esperar(() -> "Enviado correctamente...".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("4", Servicio.valor("select d.cantidad from tb_carrito_det d join tb_carritos c on c.cod_carrito = d.cod_carrito"
                + " where c.cod_usuario = 17 and c.cod_cuenta = 5 and c.estado = 'A' and d.cod_articulo = 1001"));
    }
}
