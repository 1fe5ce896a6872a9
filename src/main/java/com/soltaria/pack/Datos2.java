/*
 * Shows a form prefilled from the launching Intent's extras and posts the edited values to a web
 * service as a URL-encoded form. onCreate copies the extras into fields and views, and the spinner
 * listeners keep Ciudad, tipoCuenta and identificacion current. The add button copies every view
 * into the String fields and, when at least two business-type checkboxes are ticked, starts
 * CargaImagenes. That task shows a modal progress dialog, runs EnviarDatos off the UI thread,
 * reports the result by toast and closes the activity on success. The fields are the state shared
 * between the click handler, which writes them before execute, and the background request, which
 * reads them.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Datos2 extends Activity {
    String Ciudad = "";
    String tipoCuenta;
    String identificacion = "";
    /**
     * Filled from the views on each click of the add button and then read by EnviarDatos on the
     * worker thread.
     */
    String nombre, cedula, pais, direccion, t_fijo, t_movil, cod_cliente, banco, num_cuenta, representante, correo;
    /**
     * Values as received in the Intent extras; onCreate uses them to prefill the views.
     */
    String nombre1, cedula1, direccion1, t_fijo1, t_movil1, tipo1, cod_cliente1, email1, representante1, banco1, num_cuenta1;
    /**
     * Static, so one value is shared by every Datos2 instance and each onCreate overwrites it with
     * its own "user" extra.
     */
    static String usr;
    String CUENTA, barra, lyt;
    String cod_dato;
    /**
     * Each holds "S" or "N" after a click; before that it holds whatever the extra of the same
     * name carried.
     */
    String FERRETERIA_LIVIANA,FERRETERIA_INDUSTRIAL,PLASTICOS,CASA_HOGAR,ACEITES_LUBRIANTES,RESPUESTOS_AUTOMOTRICES,MATERIALES_DE_CONSTRUCCION,INSUMOS_AGRICOLAS,PEZCA;
    Spinner sp,sp1;
    String validacion;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.datos_a);
        // The Intent must carry extras; getExtras returns null otherwise and the next line throws.
        // The nine flag extras and "tipo" must also be present, because equals is called on them
        // below.
        Bundle bun = getIntent().getExtras();
        usr = bun.getString("user");
        CUENTA = bun.getString("cuenta");
        barra = bun.getString("tienda");
        lyt = bun.getString("indicador");
        nombre1 = bun.getString("nombre");
        cedula1 = bun.getString("cedula");
        direccion1 = bun.getString("direccion");
        t_fijo1 = bun.getString("fijo");
        t_movil1 = bun.getString("movil");
        tipo1 = bun.getString("tipo");
        cod_cliente1 = bun.getString("cod_cliente");
        email1 = bun.getString("email");
        representante1 = bun.getString("representante");
        banco1 = bun.getString("banco");
        num_cuenta1 = bun.getString("num_cuenta");
        cod_dato = bun.getString("cod_dato");
        FERRETERIA_LIVIANA = bun.getString("FERRETERIA_LIVIANA");
        FERRETERIA_INDUSTRIAL = bun.getString("FERRETERIA_INDUSTRIAL");
        PLASTICOS = bun.getString("PLASTICOS");
        CASA_HOGAR = bun.getString("CASA_HOGAR");
        ACEITES_LUBRIANTES = bun.getString("ACEITES_LUBRIANTES");
        RESPUESTOS_AUTOMOTRICES = bun.getString("RESPUESTOS_AUTOMOTRICES");
        MATERIALES_DE_CONSTRUCCION = bun.getString("MATERIALES_DE_CONSTRUCCION");
        INSUMOS_AGRICOLAS = bun.getString("INSUMOS_AGRICOLAS");
        PEZCA = bun.getString("PEZCA");

        final CheckBox che1 = (CheckBox)findViewById(R.id.checkBox1);
        final CheckBox che2 = (CheckBox)findViewById(R.id.checkBox2);
        final CheckBox che3 = (CheckBox)findViewById(R.id.checkBox3);
        final CheckBox che4 = (CheckBox)findViewById(R.id.checkBox4);
        final CheckBox che5 = (CheckBox)findViewById(R.id.checkBox5);
        final CheckBox che6 = (CheckBox)findViewById(R.id.checkBox6);
        final CheckBox che7 = (CheckBox)findViewById(R.id.checkBox7);
        final CheckBox che8 = (CheckBox)findViewById(R.id.checkBox8);
        final CheckBox che9 = (CheckBox)findViewById(R.id.checkBox9);
        final EditText e_d_nom = (EditText) findViewById(R.id.e_d_nom);
        final EditText e_d_ci = (EditText) findViewById(R.id.e_d_ci);
        final EditText e_d_pais = (EditText) findViewById(R.id.e_d_pais);
        final EditText e_d_direccion = (EditText) findViewById(R.id.e_d_direccion);
        final EditText e_d_t_fijo = (EditText) findViewById(R.id.e_d_t_fijo);
        final EditText e_d_t_movil = (EditText) findViewById(R.id.e_d_t_movil);
        final EditText correo_t = (EditText) findViewById(R.id.correo);
        final EditText banco_t = (EditText) findViewById(R.id.banco);
        final EditText num_cuenta_t = (EditText) findViewById(R.id.num_cuenta);
        final EditText cod_cliente_t = (EditText) findViewById(R.id.cod_cliente);
        final EditText representante_t = (EditText) findViewById(R.id.representante);

        e_d_nom.setText(nombre1);
        e_d_ci.setText(cedula1);
        e_d_direccion.setText(direccion1);
        e_d_t_fijo.setText(t_fijo1);
        e_d_t_movil.setText(t_movil1);
        correo_t.setText(email1);
        banco_t.setText(banco1);
        num_cuenta_t.setText(num_cuenta1);
        cod_cliente_t.setText(cod_cliente1);
        representante_t.setText(representante1);

        // Only the exact string "S" ticks a box; "s", "" or any other value leaves it clear, and a
        // missing extra throws NullPointerException here.
        if(FERRETERIA_LIVIANA.equals("S"))che1.setChecked(true);
        else che1.setChecked(false);
        if(FERRETERIA_INDUSTRIAL.equals("S"))che2.setChecked(true);
        else che2.setChecked(false);
        if(PLASTICOS.equals("S"))che3.setChecked(true);
        else che3.setChecked(false);
        if(CASA_HOGAR.equals("S"))che4.setChecked(true);
        else che4.setChecked(false);
        if(ACEITES_LUBRIANTES.equals("S"))che5.setChecked(true);
        else che5.setChecked(false);
        if(RESPUESTOS_AUTOMOTRICES.equals("S"))che6.setChecked(true);
        else che6.setChecked(false);
        if(MATERIALES_DE_CONSTRUCCION.equals("S"))che7.setChecked(true);
        else che7.setChecked(false);
        if(INSUMOS_AGRICOLAS.equals("S"))che8.setChecked(true);
        else che8.setChecked(false);
        if(PEZCA.equals("S"))che9.setChecked(true);
        else che9.setChecked(false);

        Spinner sp = (Spinner) findViewById(R.id.spinner1);
        ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,R.array.Ciudades, android.R.layout.simple_spinner_item);
        // codes matching the displayed city names by position
        final ArrayAdapter adapter2 = ArrayAdapter.createFromResource(this,R.array.Codigo, android.R.layout.simple_spinner_item);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(adapter);
        sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parentView,
                                       View selectedItemView, int position, long id) {

                // The label list and the code list are parallel arrays, so picking the third city
                // (position 2) stores the third entry of R.array.Codigo. Codigo needs at least as
                // many entries as Ciudades, or getItem throws for the later positions.
                Ciudad = adapter2.getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        Spinner sp2 = (Spinner) findViewById(R.id.spinner_cuenta);
        // Unlike the other two spinners, this one has no parallel code array, so tipoCuenta gets
        // the displayed text itself.
        final ArrayAdapter adapter3 = ArrayAdapter.createFromResource(this,R.array.tipoCuenta, android.R.layout.simple_spinner_item);
        adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp2.setAdapter(adapter3);
        sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parentView,
                                       View selectedItemView, int position, long id) {

                // Android normally reports the initial selection once the spinner is laid out, so
                // tipoCuenta gets the first entry even if the user never touches this spinner.
                tipoCuenta = adapter3.getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
            }
        });

        sp1 = (Spinner) findViewById(R.id.identificacion);
        ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,R.array.identificacion, android.R.layout.simple_spinner_item);
        // ids matching the displayed identification types by position
        final ArrayAdapter adapter12 = ArrayAdapter.createFromResource(this,R.array.identificacion_id, android.R.layout.simple_spinner_item);
        adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp1.setAdapter(adapter1);
        // tipo1 "1" selects position 1, "2" selects position 0 and anything else selects position
        // 2, so R.array.identificacion needs at least three entries. The selection is set before
        // the listener is attached. The listener then gets that position when the spinner lays
        // out; for tipo1 "2", identificacion becomes the first entry of identificacion_id.
        if (tipo1.equals("1")) sp1.setSelection(1);
        else if (tipo1.equals("2")) sp1.setSelection(0);
        else sp1.setSelection(2);
        sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView parentView1,
                                       View selectedItemView, int position, long id) {

                // This stores the id from identificacion_id, not the visible label, and
                // EnviarDatos sends it as "tipo".
                identificacion = adapter12.getItem(position).toString();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView1) {
            }
        });

        Button add_dato = (Button) findViewById(R.id.b_agregar_dire);
        add_dato.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The views are read here on the UI thread because doInBackground must not touch
                // views; the fields carry the snapshot to the worker.
                nombre = e_d_nom.getText().toString();
                cedula = e_d_ci.getText().toString();
                pais = e_d_pais.getText().toString();
                direccion = e_d_direccion.getText().toString();
                t_fijo = e_d_t_fijo.getText().toString();
                t_movil = e_d_t_movil.getText().toString();
                cod_cliente = cod_cliente_t.getText().toString();
                banco = banco_t.getText().toString();
                num_cuenta = num_cuenta_t.getText().toString();
                representante = representante_t.getText().toString();
                correo = correo_t.getText().toString();
                // counts tallies the ticked boxes. With three ticked it reaches 3 and the request
                // is sent; with one ticked the toast is shown and nothing is sent. Each flag is
                // rewritten either way, so the fields always match the current boxes.
                int counts = 0;
                if(che1.isChecked()){FERRETERIA_LIVIANA = "S"; counts++;}
                else FERRETERIA_LIVIANA = "N";
                if(che2.isChecked()){FERRETERIA_INDUSTRIAL = "S";counts++;}
                else FERRETERIA_INDUSTRIAL = "N";
                if(che3.isChecked()){PLASTICOS = "S";counts++;}
                else PLASTICOS = "N";
                if(che4.isChecked()){CASA_HOGAR = "S";counts++;}
                else CASA_HOGAR = "N";
                if(che5.isChecked()){ACEITES_LUBRIANTES = "S";counts++;}
                else ACEITES_LUBRIANTES = "N";
                if(che6.isChecked()){RESPUESTOS_AUTOMOTRICES = "S";counts++;}
                else RESPUESTOS_AUTOMOTRICES = "N";
                if(che7.isChecked()){MATERIALES_DE_CONSTRUCCION = "S";counts++;}
                else MATERIALES_DE_CONSTRUCCION = "N";
                if(che8.isChecked()){INSUMOS_AGRICOLAS = "S";counts++;}
                else INSUMOS_AGRICOLAS = "N";
                if(che9.isChecked()){PEZCA = "S";counts++;}
                else PEZCA = "N";

                if(counts >= 2){
                    // A new task is made on each click because an AsyncTask instance can be
                    // executed only once; a second execute on the same object throws
                    // IllegalStateException.
                    CargaImagenes nuevaTarea = new CargaImagenes();
                    nuevaTarea.execute();
                }else{
                    Toast.makeText(getApplicationContext(), ".:Seleccione por lo menos 2 tipos de negocios:.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.datos, menu);
        return true;
    }
    /**
     * Runs on the background thread and blocks on the network. It returns "ok", "error1" or
     * "error2". "error2" stays when an IOException occurs, because that catch leaves resultado
     * unchanged. "error1" means the body was not a JSON object with a "resultado" array whose
     * entries all carry "NUM". "ok" covers a valid body and also a response with no entity.
     */
    private String EnviarDatos(){
        final String tag_submitDato = "set_new_dato2";
        String resultado ="error2";
        AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
        try {
            int connectionTimeout = 10; // En milisegundos
            int socketTimeout = 10; // en milisegundos
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, connectionTimeout);
            HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);
            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");

            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            // The "tag" field goes first, followed by the user code and the "indicador" extra,
            // ahead of the form data.
            postValues.add(new BasicNameValuePair("tag", tag_submitDato));
            postValues.add(new BasicNameValuePair("cod_usuario", usr));
            postValues.add(new BasicNameValuePair("indicador", lyt));

            postValues.add(new BasicNameValuePair("nombre", nombre));
            postValues.add(new BasicNameValuePair("cod_cliente", cod_cliente));
            postValues.add(new BasicNameValuePair("correo", correo));
            postValues.add(new BasicNameValuePair("representante", representante));
            postValues.add(new BasicNameValuePair("banco", banco));
            postValues.add(new BasicNameValuePair("num_cuenta", num_cuenta));

            // "tipo" carries the identification id chosen through adapter12, not the "tipo" extra
            // received in onCreate.
            postValues.add(new BasicNameValuePair("tipo", identificacion));
            postValues.add(new BasicNameValuePair("cedula", cedula));
            postValues.add(new BasicNameValuePair("direccion", direccion));
            postValues.add(new BasicNameValuePair("t_fijo", t_fijo));
            postValues.add(new BasicNameValuePair("t_movil", t_movil));
            // cod_dato is passed through unchanged from the Intent extra; the form never edits it.
            postValues.add(new BasicNameValuePair("cod_dato", cod_dato));
            // tipo_cuenta is the visible text of the account-type spinner.
            postValues.add(new BasicNameValuePair("tipo_cuenta", tipoCuenta));

            // The nine flags go out as "S" or "N", as set by the click handler just before the
            // task started.
            postValues.add(new BasicNameValuePair("ferreteria_liviana", FERRETERIA_LIVIANA));
            postValues.add(new BasicNameValuePair("ferreteria_industrial", FERRETERIA_INDUSTRIAL));
            postValues.add(new BasicNameValuePair("plasticos", PLASTICOS));
            postValues.add(new BasicNameValuePair("casa_hogar", CASA_HOGAR));
            postValues.add(new BasicNameValuePair("aceites_lubriantes", ACEITES_LUBRIANTES));
            postValues.add(new BasicNameValuePair("respuestos_automotrices", RESPUESTOS_AUTOMOTRICES));
            postValues.add(new BasicNameValuePair("materiales_de_construccion", MATERIALES_DE_CONSTRUCCION));
            postValues.add(new BasicNameValuePair("insumos_agricolas", INSUMOS_AGRICOLAS));
            postValues.add(new BasicNameValuePair("pezca", PEZCA));

            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            HttpEntity entity = respuesta.getEntity();
            try {
                if (entity != null) {
                    // Reads the whole response body into one string before parsing.
                    String retSrc = EntityUtils.toString(entity);
                    JSONObject json = new JSONObject(retSrc);
                    JSONArray tokenList = null;
                    // getJSONArray throws JSONException when "resultado" is missing or is not an
                    // array, which gives "error1".
                    tokenList = json.getJSONArray("resultado");
                    JSONObject user;
                    // An empty "resultado" array skips the loop and still yields "ok".
                    for (int i = 0; i < tokenList.length(); i++) {
                        // each entry must carry a "NUM" field, otherwise the response is rejected
                        user = tokenList.getJSONObject(i);
                        // The value is discarded; the call is made only so a missing "NUM" throws.
                        user.getString("NUM");
                    }
                }
                httpclient.close();
                // This is also reached when entity is null, so an empty response counts as
                // success.
                resultado ="ok";
            }catch (JSONException e) {
                e.printStackTrace();
                // Malformed JSON, a missing array or a missing "NUM" all end here.
                resultado ="error1";
            }
        }catch(IOException e){
        }
        // Example: a body of {"resultado":[{"NUM":"5"}]} returns "ok"; a body of
        // {"resultado":[{}]} returns "error1"; a refused connection returns "error2".
        return resultado;
    }
    /**
     * The Ok button has a null listener, so pressing it only dismisses the dialog.
     */
    private AlertDialog crearMensaje(String title,String msg) {
        return new AlertDialog.Builder(this)
                .setTitle(title)
                .setMessage(msg)
                .setPositiveButton("Ok", null)
                .create();
    }
    /**
     * Managed-dialog hook for the Activity: ids 0 to 4 map to fixed error or information messages,
     * and any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(int id)
    {
        AlertDialog dialog;
        switch (id) {
            case 0:
                dialog = crearMensaje("Error", "Debe llenar todos los campos");
                break;
            case 1:
                dialog = crearMensaje("Error", "Verifique el campo Identificación");
                break;
            case 2:
                dialog = crearMensaje("Error", "Verifique el campo Telefono Movil");
                break;
            case 3:
                dialog = crearMensaje("Error", "Verifique el campo Telefono Fijo");
                break;
            case 4:
                dialog = crearMensaje("Información", "Detalle mas la Dirección");
                break;
            default:
                dialog = null;
        }
        return dialog;
    }

    /**
     * An inner, non-static class, so it holds its Datos2 and can call EnviarDatos and finish. The
     * String parameters are not used. onPreExecute and onPostExecute run on the UI thread and
     * doInBackground runs on a worker.
     */
    private  class CargaImagenes extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(Datos2.this);
            pDialog.setMessage("Cargando...");
            // Not cancelable, so Back cannot dismiss it while the request runs, and the dialog
            // keeps the user from starting a second request.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground","Entra en doInBackground");
            return EnviarDatos();
        }
        @Override
        protected void onPostExecute(String result){
            super.onPostExecute(result);
            if(result != null){
                // The comparison ignores case. "error1" and "error2" both lead to the same generic
                // error toast, and the dialog is dismissed in every branch before its toast.
                if(result.equalsIgnoreCase("ok")){
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), ".:La informacion se ingreso correctamente:." , Toast.LENGTH_LONG).show();
                    // The activity closes only on success; on error it stays open with the user's
                    // edits so they can try again.
                    finish();
                }else {pDialog.dismiss();Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();}
            }else {pDialog.dismiss();Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();}
        }
    }

}
