/*
 * Opens the home screen as saved user 17 and taps each Button that shares a parent with button1.
 * Each tap must start an activity, and that activity is then built and run until its loading
 * settles. The test expects exactly 13 such buttons.
 */
package com.soltaria.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MenuPrincipalTest {

    /** Every button of the home screen opens its screen, which comes up and loads without crashing. */
    @Test
    public void cadaBotonAbreSuPantalla() throws Exception {
        Servicio.iniciar();
        new sqlite(RuntimeEnvironment.getApplication()).registro_usuario("17");
        MenuPrincipal menu = Robolectric.buildActivity(MenuPrincipal.class).setup().get();
        // Only Button children of button1's parent are counted. Buttons elsewhere in the layout
        // are not.
        ViewGroup botones = (ViewGroup) menu.findViewById(R.id.button1).getParent();
        int abiertas = 0;
        for (int i = 0; i < botones.getChildCount(); i++) {
            View v = botones.getChildAt(i);
            if (v instanceof Button) {
                v.performClick();
                Intent siguiente = shadowOf(menu).getNextStartedActivity();
                // The assert message is the button's text, so a failure names the button that
                // started nothing.
                assertNotNull(((Button) v).getText().toString(), siguiente);
                Activity pantalla = Robolectric.buildActivity(Class.forName(siguiente.getComponent().getClassName()).asSubclass(Activity.class), siguiente).setup().get();
                // The looper is drained, then the thread sleeps 300 ms so that worker threads can
                // post, then the looper is drained again.
                Servicio.esperar(() -> true);
                Thread.sleep(300);
                Servicio.esperar(() -> true);
                assertNotNull(pantalla.getWindow().getDecorView());
                abiertas++;
            }
        }
        assertEquals(13, abiertas);
    }
}
