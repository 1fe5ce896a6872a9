/*
 * Runs msjService once, with saved user 17, one pending audit row and a GPS fix. It then checks
 * what was uploaded and downloaded. The test treats a single posted notification as the point
 * where the service's work is done. After that, the audit row must be on the server with the local
 * AUDITORIA table empty, the fix's latitude must be stored for user 17, and the catalog tables
 * must hold the counts given.
 */
package com.soltaria.pack;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class msjServiceTest {

    @Test
    public void subeAuditoriaYUbicacionYDescargaElCatalogo() {
        Servicio.iniciar();
        Application app = RuntimeEnvironment.getApplication();
        sqlite sql = new sqlite(app);
        sql.registro_usuario("17");
        // The criterio value "PRUEBA-SERVICIO" is what the server query at 675 uses to find this
        // row after upload.
        sql.registro_auditoria(new ArrayList<String>(Arrays.asList("17", "2026/12/18 10:30:00", "CATALOGO", "PRUEBA-SERVICIO", "10",
                "1500", "-0.18", "-78.47", "HERRAMIENTAS", "MANUALES", "1001", "1")));
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The GPS provider is enabled and a fix is simulated, so the service can read latitude
        // -0.2. This differs from the -0.18 inside the audit row, so 677 shows which value was
        // sent.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(-0.2);
        fix.setLongitude(-78.5);
        shadowOf(lm).simulateLocation(fix);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // Starts the service with flags 0 and startId 1.
        Robolectric.buildService(msjService.class).create().startCommand(0, 1);
        Servicio.esperar(() -> shadowOf(nm).size() == 1);

        assertEquals("1", Servicio.valor("select count(*) from tb_historial_det where criterio = 'PRUEBA-SERVICIO' and subcat_dest = 'S'"));
        assertEquals(0, sql.getReadableDatabase().query("AUDITORIA", null, null, null, null, null, null).getCount());
        assertEquals("-0.2", Servicio.valor("select ubicacion_latitud from tb_usuarios where cod_usuario = 17"));
        // The product lists are flat, with 13 entries per product, so the counts are sizes divided
        // by 13.
        assertEquals(25, sql.leer_producto_inicio().size() / 13);
        assertEquals(8, sql.leer_producto().size() / 13);
        assertEquals(2, sql.getReadableDatabase().query("CATEGORIAS", null, null, null, null, null, null).getCount());
        assertEquals(4, sql.getReadableDatabase().query("CATEGORIA_SUB", null, null, null, null, null, null).getCount());
    }
}
