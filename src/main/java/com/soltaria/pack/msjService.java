/*
 * Service whose start command runs sincronizar on a worker thread and stops itself when done.
 * sincronizar uploads the local audit records and sends the user's location when a provider is
 * enabled. It then downloads the start and clearance product lists for CUENTA into sqlite, closes
 * the store and posts a notification. Activities also call the static helpers directly: consultar
 * posts form fields and extracts one JSON array, descargar pages through product lists ten at a
 * time, and num reads a status code from a result array.
 */
package com.soltaria.pack;

import android.app.Service;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.IBinder;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Trabajo en segundo plano: sube la auditoria, actualiza la ubicacion del usuario y descarga el catalogo*/
public class msjService extends Service {
    /**
     * Account whose catalog the service downloads; MenuPrincipal sends the same value as "cuenta".
     */
    static final String CUENTA = "5";
    /**
     * Each product adds these thirteen strings to descargar's flat list in this order, so product
     * k starts at index 13*k. For example, the third product's PRECIO is at 26 + 7 = 33.
     */
    static final String[] CAMPOS = {"URL", "DESCRIPCION", "NUM_PARTE", "PESO", "STOCK_ACTUAL", "CATEGORIA", "SUBCATEGORIA",
            "PRECIO", "COD_ARTICULO", "DESTACADO", "OFERTA", "PRECIO_OFERTA", "DESCUENTO"};

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        new Thread(new Runnable() {
            public void run() {
                sincronizar();
                // Stops the service once the sync finishes. START_NOT_STICKY keeps the system from
                // restarting it if the process is killed.
                stopSelf();
            }
        }).start();
        return START_NOT_STICKY;
    }

    void sincronizar() {
        sqlite sql = new sqlite(this);
        String usr = sql.leer_usuario()[0];
        sql.upLoadAuditoria();
        GPSTracker gps = new GPSTracker(this);
        if (gps.canGetLocation()) {
            // Location upload errors are caught and printed, so the catalog download still runs.
            try {
                Access ac = new Access();
                ac.inicio();
                ac.actualizar_ubicacion(usr, gps.getLatitude() + "", gps.getLongitude() + "");
                ac.close();
            } catch (Exception ex) {
                System.out.println("error " + ex.getMessage());
            }
        }
        ArrayList<String> inicio = descargar("get_productos_inicio", CUENTA);
        // A null result leaves the local tables untouched; only a complete download is stored.
        if (inicio != null) {
            sql.registro_producto_inicio(inicio);
        }
        ArrayList<String> remate = descargar("get_productos_remate", CUENTA);
        if (remate != null) {
            sql.registro_producto(remate);
        }
        // Closed only after both catalog writes.
        sql.cerrar();
        new NotifyManager().playNotification(this, MenuPrincipal.class, "Catálogo actualizado", "MAQSUM", R.drawable.ic_launcher);
    }

    /*Descarga todas las paginas de productos de una cuenta: 13 campos por producto, en el orden de sqlite*/
    static ArrayList<String> descargar(String tag, String cuenta) {
        ArrayList<String> result = new ArrayList<String>();
        try {
            // The page offset grows by 10 per request (0, 10, 20, and so on) with no upper bound;
            // the loop ends only through a return.
            for (int c = 0; ; c = c + 10) {
                JSONArray tokenList = consultar("productos", "tag", tag, "cod_cuenta", cuenta, "contador", Integer.toString(c));
                // Any failed page discards everything gathered so far.
                if (tokenList == null) {
                    return null;
                }
                // An empty page, or a first row whose COD_ARTICULO is the text "null", marks the
                // end of the list.
                if (tokenList.length() == 0 || tokenList.getJSONObject(0).getString("COD_ARTICULO").equalsIgnoreCase("null")) {
                    return result;
                }
                for (int i = 0; i < tokenList.length(); i++) {
                    JSONObject oj = tokenList.getJSONObject(i);
                    for (String campo : CAMPOS) {
                        // getString throws if a field is missing, which turns the whole download
                        // into null.
                        result.add(oj.getString(campo));
                    }
                }
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /*Envia al web service los pares nombre, valor y devuelve el arreglo "clave" de la respuesta, o null si falla*/
    static JSONArray consultar(String clave, String... campos) {
        // A new client is made on each call and closed in finally, whether the request succeeds,
        // fails or returns early.
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
        try {
            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            // campos alternates name and value, so ("tag", "get_tiendas") becomes the form field
            // tag=get_tiendas. An odd count throws ArrayIndexOutOfBoundsException, which is not
            // caught here.
            for (int i = 0; i < campos.length; i = i + 2) {
                postValues.add(new BasicNameValuePair(campos[i], campos[i + 1]));
            }
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            // Any status other than 200 yields null, the same as network and parse errors.
            if (respuesta.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
                return null;
            }
            // The response body must be a JSON object that holds an array under clave.
            return new JSONObject(EntityUtils.toString(respuesta.getEntity())).getJSONArray(clave);
        } catch (IOException e) {
            return null;
        } catch (JSONException e) {
            return null;
        } finally {
            httpclient.close();
        }
    }

    /*El NUM del primer resultado ("1" = hecho), o "0" si no hubo respuesta*/
    static String num(JSONArray resultado) {
        try {
            // A null array, an empty array and a missing NUM all throw here, so the fallback
            // covers all three.
            return resultado.getJSONObject(0).getString("NUM");
        } catch (Exception e) {
            return "0";
        }
    }
}
