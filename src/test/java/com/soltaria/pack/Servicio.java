package com.soltaria.pack;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import glbwsrv.Glbwsrv;

import java.sql.ResultSet;
import java.util.function.BooleanSupplier;

/** Test helper: the web service stand-in, started once per JVM, and waiting for the app's worker threads. */
final class Servicio {
    private Servicio() {
    }

    static Glbwsrv iniciar() {
        try {
            return Glbwsrv.iniciar();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (the app's AsyncTasks and threads post to it). */
    static void esperar(BooleanSupplier condicion) {
        long fin = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condicion.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > fin) {
                throw new AssertionError("la condición no se cumplió a tiempo");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Runs the steps with the service out of reach, as a device without network. */
    static void sinRed(Runnable pasos) {
        String puerto = System.getProperty("http.proxyPort");
        System.setProperty("http.proxyPort", "1");
        try {
            pasos.run();
        } finally {
            System.setProperty("http.proxyPort", puerto);
        }
    }

    /** The first column of the first row of a query on the stand-in's database. */
    static String valor(String sql, Object... parametros) {
        try (java.sql.PreparedStatement ps = iniciar().db().prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            try (ResultSet rs = ps.executeQuery()) {
                return rs.next() ? rs.getString(1) : null;
            }
        } catch (java.sql.SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
