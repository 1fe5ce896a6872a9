/*
 * Collects a customer record from a form and posts it to a remote service. onCreate reads user,
 * account, store and indicator values from the launching intent, wires three spinners that copy
 * codes into fields, and on button press copies every text field into instance fields before
 * starting the background task. The task shows a blocking progress dialog, calls EnviarDatos off
 * the UI thread, and turns its status string into a toast, closing the activity on success.
 * EnviarDatos reads the instance fields, so they must be filled before the task runs.
 * onCreateDialog builds titled messages chosen by numeric id.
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

public class Datos  extends Activity{
/**
 * Hold the codes picked in the city and identification spinners; they stay empty until the
 * matching listener runs, and are posted under the keys ciudad and tipo.
 */
String Ciudad="",identificacion="";
Spinner sp,sp1;
  /**
   * Static, so every instance of this activity shares the last user value read in onCreate.
   */
  static String usr;
  /**
   * Shared between the UI thread and the background task: most are set from the text fields in
   * onClick, lyt, barra and CUENTA from the intent, and tipoCuenta from the account spinner, then
   * EnviarDatos reads them while building the post.
   */
  String nombre,cedula,pais,direccion,t_fijo,t_movil,correo,barra,banco,CUENTA,lyt,cod_cliente,representante,num_cuenta,tipoCuenta,validacion;
  
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 setContentView(R.layout.datos_a);
		  // The extras keys user, cuenta, tienda and indicador supply usr, CUENTA, barra and lyt.
		  Bundle bun = getIntent().getExtras();
		  usr = bun.getString("user");
		  CUENTA = bun.getString("cuenta");
		  barra=bun.getString("tienda");
		  lyt=bun.getString("indicador");
		
		 
		 // Declared final so the click listener below can read the typed values when the button is
		 // pressed.
		 final EditText e_d_nom=(EditText)findViewById(R.id.e_d_nom);
		 final EditText e_d_ci=(EditText)findViewById(R.id.e_d_ci);
		 final EditText e_d_pais=(EditText)findViewById(R.id.e_d_pais);
		 final EditText e_d_direccion=(EditText)findViewById(R.id.e_d_direccion);
		 final EditText e_d_t_fijo=(EditText)findViewById(R.id.e_d_t_fijo);
		 final EditText e_d_t_movil=(EditText)findViewById(R.id.e_d_t_movil);
		 final EditText correo_t=(EditText)findViewById(R.id.correo);
		 final EditText banco_t=(EditText)findViewById(R.id.banco);
		 final EditText num_cuenta_t=(EditText)findViewById(R.id.num_cuenta);
		 final EditText cod_cliente_t=(EditText)findViewById(R.id.cod_cliente);
		 final EditText representante_t=(EditText)findViewById(R.id.representante);
		 
		
		
		//////////spinner ciudades
			 Spinner sp = (Spinner) findViewById(R.id.spinner1);
		 	// The spinner shows the Ciudades labels, while adapter2 is never attached to a view
		 	// and only maps a position to its code, so Ciudades and Codigo must keep the same
		 	// length and order; picking position 2 stores the Codigo entry at index 2.
		 	ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(this,
			        R.array.Ciudades, android.R.layout.simple_spinner_item);
			 final ArrayAdapter adapter2 = ArrayAdapter.createFromResource(this,
				        R.array.Codigo, android.R.layout.simple_spinner_item);
			 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 sp.setAdapter(adapter);
			 
			 /////////////////////Spinner tipo de cuenta
			 
			 Spinner sp2 = (Spinner) findViewById(R.id.spinner_cuenta);
			 	// This adapter both fills the spinner and is read by its listener, so tipoCuenta
			 	// holds the displayed label text itself rather than a separate code.
			 	final ArrayAdapter adapter3 = ArrayAdapter.createFromResource(this,
				        R.array.tipoCuenta, android.R.layout.simple_spinner_item);
				 
				 adapter3.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				 sp2.setAdapter(adapter3);
				 
				 
		 
		 sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
						int position, long id) {
					// the city code is taken from the parallel Codigo array
                    	 Ciudad=adapter2.getItem(position).toString();
				}
                               
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		 sp2.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
						int position, long id) {
                 tipoCuenta=adapter3.getItem(position).toString();
				}
                               
				public void onNothingSelected(AdapterView<?> parentView) {
				}
			});
		 
		 /////////// finaliza spinner de ciudades
		 sp1 = (Spinner) findViewById(R.id.identificacion);
		 	// Same parallel-array scheme as the city spinner: labels from identificacion are
		 	// shown, and the code at the same index in identificacion_id is stored.
		 	ArrayAdapter<CharSequence> adapter1 = ArrayAdapter.createFromResource(this,
			        R.array.identificacion, android.R.layout.simple_spinner_item);
			 final ArrayAdapter adapter12 = ArrayAdapter.createFromResource(this,
				        R.array.identificacion_id, android.R.layout.simple_spinner_item);
			 adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			 sp1.setAdapter(adapter1);
			 sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					public void onItemSelected(AdapterView<?> parentView, View selectedItemView,
							int position, long id) {
						// the id type code is taken from the parallel identificacion_id array
	                    	 identificacion=adapter12.getItem(position).toString();
					}
	                               
					public void onNothingSelected(AdapterView<?> parentView) {
					}
				});
			
	
	Button add_dato=(Button)findViewById(R.id.b_agregar_dire);
	
	add_dato.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					 	// Values are captured at click time, so editing a field after pressing has
					 	// no effect on the request already started; pressing again re-reads
					 	// everything and starts another task.
					 	nombre=e_d_nom.getText().toString();
					 	cedula=e_d_ci.getText().toString();
					 	pais=e_d_pais.getText().toString();
					 	direccion=e_d_direccion.getText().toString();
					 	t_fijo=e_d_t_fijo.getText().toString();
					 	t_movil=e_d_t_movil.getText().toString();
					 	cod_cliente=cod_cliente_t.getText().toString();
					 	banco=banco_t.getText().toString();
					 	num_cuenta=num_cuenta_t.getText().toString();
					 	representante=representante_t.getText().toString();
					 	correo=correo_t.getText().toString();
			
				        
				        // An AsyncTask instance can be executed only once, so each click creates a
				        // fresh one.
				        CargaImagenes nuevaTarea=new CargaImagenes();
				        nuevaTarea.execute();
			 
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.datos, menu);
		return true;
	}
	
//muestra el progress dialog mientras se conecta a la direccion
private class CargaImagenes extends AsyncTask<String, String, String>{
		
		ProgressDialog pDialog;	 
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
            // Not cancelable, so the user cannot interact with the form until onPostExecute
            // dismisses it.
            pDialog = new ProgressDialog(Datos.this);
            pDialog.setMessage("Cargando...");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();		
        
	    }    
		
		
		@Override
	    protected String doInBackground(String... params) {
			Log.i("doInBackground","Entra en doInBackground");
			// Runs on a worker thread because the HTTP call must not block the UI thread.
			String recibe_dato=EnviarDatos();
		
				return  recibe_dato; 
	    }
		
		
		@Override
	    protected void onPostExecute(String dialog) {
	        super.onPostExecute(dialog);
	        // Only a result equal to "ok", ignoring case, counts as success; the error codes from
	        // EnviarDatos all fall into the generic error toast, and every branch dismisses the
	        // progress dialog first.
	        if(dialog!=null){
	        if (dialog.equalsIgnoreCase("ok")) {
	        	// Ingreso bien la direccion
	        	 pDialog.dismiss();
	        	Toast.makeText(getApplicationContext(), ".:La informacion se ingreso correctamente:.", Toast.LENGTH_LONG).show();
         	// The form closes only on success; on failure the activity stays open with the fields
         	// still filled so the user can retry.
         	Datos.this.finish();
	        }else{
	        	 pDialog.dismiss();
	        	Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
	        }
	        	
	        } else{
	        	 pDialog.dismiss();
	        	Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
	        	
	        }
	        
	       
	    }
	}

/**
 * Posts the form fields and reduces the reply to a status: "ok" when the last NUM in the resultado
 * array is not "0", "error0" when it is "0" or the reply has no entity or an empty array, "error1"
 * when the JSON cannot be read, and "error2" on an IOException. For example
 * {"resultado":[{"NUM":"5"}]} gives "ok", while {"resultado":[]} leaves num at "0" and gives
 * "error0".
 */
private String EnviarDatos() {
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");		
	 String json = "error2" ;
 	
	 try{
		
	            HttpParams httpParameters = new BasicHttpParams();
	            // HttpConnectionParams takes both limits in milliseconds.
	            HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
	            HttpConnectionParams.setSoTimeout(httpParameters, 10);
	            
	            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
	            
	                //se definen los parametros que se enviaran por medio del post
	                List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	                postValues.add(new BasicNameValuePair("tag", "set_new_dato"));//acciones que debe realizar
	                postValues.add(new BasicNameValuePair("cod_usuario", usr));
	                postValues.add(new BasicNameValuePair("indicador", lyt));
	                postValues.add(new BasicNameValuePair("nombre", nombre));
	                postValues.add(new BasicNameValuePair("cod_cliente",cod_cliente));
	                postValues.add(new BasicNameValuePair("correo", correo));
	                postValues.add(new BasicNameValuePair("representante",representante));
	                postValues.add(new BasicNameValuePair("banco", banco));
	                postValues.add(new BasicNameValuePair("num_cuenta", num_cuenta));
	                postValues.add(new BasicNameValuePair("tipo", identificacion));
	                postValues.add(new BasicNameValuePair("cedula", cedula));
	                // The country is always sent as the fixed value "1"; the typed pais field is
	                // not posted.
	                postValues.add(new BasicNameValuePair("pais","1"));
	                postValues.add(new BasicNameValuePair("ciudad",Ciudad));
	                postValues.add(new BasicNameValuePair("direccion", direccion));
	                postValues.add(new BasicNameValuePair("t_fijo",t_fijo));
	                postValues.add(new BasicNameValuePair("t_movil", t_movil));
	                postValues.add(new BasicNameValuePair("tipo_cuenta", tipoCuenta));
	                // UrlEncodedFormEntity can throw UnsupportedEncodingException, a subclass of
	                // IOException, which the outer catch turns into "error2".
	                httppost.setEntity(new UrlEncodedFormEntity(postValues));
	            
	            HttpResponse r= httpclient.execute(httppost);
	   //manejamos la respuesta
       		String text = "";
       		String num = "0";
       		HttpEntity entity =r.getEntity();
            
                try 
                {
               	 
                if (entity != null) 
                    {
                   	 
                        text = EntityUtils.toString(entity);
                        JSONObject jsono;
        				
        			jsono = new JSONObject(text);
        			JSONArray jArray = jsono.getJSONArray("resultado");
        			
        			// Each pass overwrites num, so only the NUM of the last array element decides
        			// the result.
        			for(int i = 0; i < jArray.length(); i++) {
        				JSONObject ja = jArray.getJSONObject(i);
        				num = ja.getString("NUM");
			}
	   
           
     }
                	}
                  catch (JSONException e) 
                  {
                      // Besides malformed text, a missing resultado key or a missing NUM field
                      // also raises JSONException and ends here.
                      e.printStackTrace();
                      return json = "error1";//cuando obtiene un dato incorrecto
                  } 
                
                httpclient.close();
              // The check is a string comparison, so "00" or " 0" would count as success.
              return json = num.equals("0") ? "error0" : "ok";
            
           
        } catch (IOException ex) {
        	// connection failure keeps the "error2" result
        }
	return json;
       
}
/**
 * Maps ids 0 to 4 to fixed validation messages built by crearMensaje; any other id yields null,
 * which Activity treats as no dialog to show.
 */
@Override
protected Dialog onCreateDialog(int id) {
    Dialog alerta;
    switch (id) {
    case 0:
        alerta = crearMensaje("Error", "Debe llenar todos los campos");
        break;
    case 1:
        alerta = crearMensaje("Error", "Verifique el campo Identificación");
        break;
    case 2:
        alerta = crearMensaje("Error", "Verifique el campo Telefono Movil");
        break;
    case 3:
        alerta = crearMensaje("Error", "Verifique el campo Telefono Fijo");
        break; 
    case 4:
        alerta = crearMensaje("Información", "Detalle mas la Dirección");
        break;  
    default:
        alerta = null;
    }

    return alerta;
}
/**
 * Builds a simple alert with one button; a null listener still closes the dialog when the button
 * is pressed, since AlertDialog buttons dismiss it by default.
 */
private AlertDialog crearMensaje(String titulo, String mensaje) {
	 
 return new AlertDialog.Builder(this).setTitle(titulo)
                     .setMessage(mensaje)
                    .setPositiveButton("Ok", null)
                     .create();
}//fin del mensaje de error general



	}
