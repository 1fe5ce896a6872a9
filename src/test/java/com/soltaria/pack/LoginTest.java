package com.soltaria.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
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

    private Login ingresar(String usuario, String clave) {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((EditText) login.findViewById(R.id.t_usuario)).setText(usuario);
        ((EditText) login.findViewById(R.id.t_clave)).setText(clave);
        login.findViewById(R.id.b_login).performClick();
        return login;
    }

    @Test
    public void ingresoConUsuarioDeLaTiendaAbreElMenuYGuardaElUsuario() {
        Login login = ingresar("vendedor", "clave17");
        Servicio.esperar(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MenuPrincipal.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertEquals("17", new sqlite(login).leer_usuario()[0]);
        assertEquals(msjService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void claveIncorrectaAvisaYNoGuardaUsuario() {
        Login login = ingresar("vendedor", "otra");
        Servicio.esperar(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Usuario o contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals(0, new sqlite(login).num());
    }

    @Test
    public void camposVaciosMuestranSuError() {
        ingresar("", "x");
        assertEquals("Debe llenar el campo usuario", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        ingresar("vendedor", "");
        assertEquals("Debe llenar el campo contraseña", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
    }

    @Test
    public void usuarioGuardadoEntraSinPedirDatosYArrancaElServicio() {
        Application app = RuntimeEnvironment.getApplication();
        new sqlite(app).registro_usuario("17");
        Login login = Robolectric.buildActivity(Login.class).create().get();
        Intent menu = shadowOf(login).getNextStartedActivity();
        assertEquals(MenuPrincipal.class.getName(), menu.getComponent().getClassName());
        assertEquals(msjService.class.getName(), shadowOf(login).getNextStartedService().getComponent().getClassName());
    }
}
