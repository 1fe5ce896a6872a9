/*
 * Reads a last known position once, in the constructor. GPS is tried first, then the network
 * provider, stopping at the first enabled provider that has a cached fix. Callers check
 * canGetLocation() and then read the coordinates, or call showSettingsAlert() to send the user to
 * the location settings. No updates are requested, so the values never change after construction.
 */
package com.soltaria.pack;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;

/*Obtiene la ultima ubicacion conocida del GPS o de la red al crearse*/
public class GPSTracker {
    private final Context mContext;
    /**
     * Becomes true as soon as any provider is enabled, even if none had a cached location. In that
     * case latitude and longitude stay 0.0.
     */
    boolean canGetLocation = false;
    double latitude;
    double longitude;

    public GPSTracker(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Order matters: a GPS fix wins over a network fix when both exist.
        for (String proveedor : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            try {
                // Without location permission these provider calls can throw SecurityException. It
                // is caught per provider, so the loop moves on to the next one.
                if (locationManager.isProviderEnabled(proveedor)) {
                    canGetLocation = true;
                    Location location = locationManager.getLastKnownLocation(proveedor);
                    if (location != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        // Stops at the first fix. If GPS is enabled but has no cached fix, the
                        // network provider is still tried.
                        break;
                    }
                }
            } catch (SecurityException e) {
                e.printStackTrace();
            }
        }
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    /*Pide activar la ubicacion en la configuracion del equipo*/
    public void showSettingsAlert() {
        // The dialog needs a Context that can show windows, such as an Activity.
        new AlertDialog.Builder(mContext)
                .setTitle("Configuración del GPS")
                .setMessage("El GPS no está activado. ¿Desea ir a la configuración?")
                .setPositiveButton("Configuración", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system screen for choosing location sources.
                        mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton("Cancelar", null)
                .show();
    }
}
