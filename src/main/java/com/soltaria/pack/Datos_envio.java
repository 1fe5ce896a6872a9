/*
 * Collects a person's billing or shipping details in a form, checks them locally, posts them to a
 * web service and, once the server answers, opens Informacion_pago. Tapping a frame instead
 * fetches the user's saved details from the same service on a worker thread and copies them into
 * the form. The form click handler, both network methods and the UI callbacks all read and write
 * the same instance fields (nombre, cedula, Ciudad, identificacion and others), so whichever step
 * ran last decides what is shown or sent. onCreate must run first, because it reads the Intent
 * extras and wires the spinners and buttons.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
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
import android.widget.FrameLayout;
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

public class Datos_envio extends Activity {

	/**
	 * barra, CUENTA and url_img are taken from the launching Intent and only passed on to
	 * Informacion_pago; lyt is sent to the server as "indicador".
	 */
	String barra, CUENTA, url_img;
	/**
	 * usr is static, so every instance shares the last user read; mssg carries the result of
	 * EDatos from the worker thread to the UI-thread toast.
	 */
	static String usr, mssg;
	/**
	 * These hold either the typed form values or the values loaded by EDatos, whichever wrote
	 * last; EnviarDatos sends whatever they hold at that moment.
	 */
	String lyt, nombre, cedula, pais, ciudad, direccion, t_fijo, t_movil,validacion ;
	/**
	 * Ciudad and identificacion hold codes from the parallel code arrays, not the labels shown;
	 * they stay empty until a spinner listener fires or EDatos fills them.
	 */
	String Ciudad = "", identificacion = "";
	Spinner sp, sp1; 
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.datos_en);

		// The launching Intent must carry these extras; a missing key leaves the matching field
		// null.
		Bundle bun = getIntent().getExtras();
		usr = bun.getString("user");
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");
		lyt = bun.getString("indicador");
		url_img = bun.getString("url_img");
		
		final EditText e_d_nom = (EditText) findViewById(R.id.e_d_nom);
		final EditText e_d_ci = (EditText) findViewById(R.id.e_d_ci);
		final EditText e_d_pais = (EditText) findViewById(R.id.e_d_pais);
		final EditText e_d_direccion = (EditText) findViewById(R.id.e_d_direccion);
		final EditText e_d_t_fijo = (EditText) findViewById(R.id.e_d_t_fijo);
		final EditText e_d_t_movil = (EditText) findViewById(R.id.e_d_t_movil);
		
		sp = (Spinner) findViewById(R.id.spinner1);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter
				.createFromResource(this, R.array.Ciudades,
						android.R.layout.simple_spinner_item);
		// Codigo holds the code for each entry of Ciudades, by position
		final ArrayAdapter adapter2 = ArrayAdapter.createFromResource(this,
				R.array.Codigo, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp.setAdapter(adapter);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				// The lookup is by position only, so Codigo must be at least as long as Ciudades;
				// a selection past its end makes getItem throw.
				Ciudad = adapter2.getItem(position).toString();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		
		sp1 = (Spinner) findViewById(R.id.identificacion);
		ArrayAdapter<CharSequence> adapter1 = ArrayAdapter
				.createFromResource(this, R.array.identificacion,
						android.R.layout.simple_spinner_item);
		// identificacion_id is the code array matched by position to the identificacion labels;
		// the checks in the click handler compare these codes with "1" and "2".
		final ArrayAdapter adapter12 = ArrayAdapter.createFromResource(this,R.array.identificacion_id, android.R.layout.simple_spinner_item);
		adapter1.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		sp1.setAdapter(adapter1);
		sp1.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {
				identificacion = adapter12.getItem(position).toString();
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
		
		Button add_dato = (Button) findViewById(R.id.b_agregar_dire) ;
		add_dato.setOnClickListener(new View.OnClickListener()  {
			@Override
			public void onClick(View v) {
				nombre = e_d_nom.getText().toString();
				cedula = e_d_ci.getText().toString();
				pais = e_d_pais.getText().toString();
				direccion = e_d_direccion.getText().toString();
				t_fijo = e_d_t_fijo.getText().toString();
				t_movil = e_d_t_movil.getText().toString();
				
				

				// The checks run in order and only the first failure shows a dialog; the spinners
				// themselves are not checked.
				if (nombre.equals("") || cedula.equals("") || pais.equals("") || direccion.equals("") || t_fijo.equals("") || t_movil.equals("") ) {
					showDialog(0);
				}
				else if ( (identificacion.equals("2") && cedula.length()<10 ) || (identificacion.equals("2")&& cedula.length()>10 ) ) {
					showDialog(1);
				}
				else if ( (identificacion.equals("1") && cedula.length()<13) || (identificacion.equals("1")&& cedula.length()>13 ))  {
					showDialog(1);
				}
				else if (t_fijo.length() >9 || t_fijo.length() <7 ) {
					showDialog(3);
				}
				else if (t_movil.length() <10 || t_movil.length() >10 ) {
					showDialog(2);
				}
				else if (direccion.length() <25 ) {
					showDialog(4);
				}
				else {
					// Sending runs in CargaImagenes so that EnviarDatos does its network work off
					// the UI thread.
					CargaImagenes nuevaTarea= new CargaImagenes();
                    nuevaTarea.execute();
					}
			}
		});
		
		clickdato();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.datos, menu);
		return true;
	}
	
		/**
		 * Posts tag get_datos_factura2 with usr and copies each element of "resultado" into the
		 * shared fields, so with several elements the last one wins. An empty array or a null
		 * entity leaves the fields unchanged and still returns "ok". Returns "error1" on a JSON
		 * error and "error2" on an IOException; it blocks, so it must run off the UI thread, as
		 * set_dato does.
		 */
		private String EDatos(){
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
				HttpConnectionParams.setSoTimeout(httpParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			List<NameValuePair> postValues = new ArrayList<NameValuePair> ();	
			postValues.add(new BasicNameValuePair("tag","get_datos_factura2"));
			postValues.add(new BasicNameValuePair("cod_usuario",usr));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
          
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();
				try {
					if (entity!= null){

						String retSrc = EntityUtils.toString(entity);
						
						// parsing the string to JSON object
						
						JSONObject json_data = new JSONObject(retSrc);
						// getting the JSON array on the basics of required
						// key
						JSONArray tokenList = json_data.getJSONArray("resultado");

						// looping for retreiving all the values one by one
						for (int i = 0; i < tokenList.length(); i++) {
							JSONObject oj = tokenList.getJSONObject(i);

							nombre = oj.getString("nombre");
							cedula = oj.getString("cedula");
							// Lowercase ciudad holds the value that set_dato uses as a spinner
							// position, while Ciudad below holds the city code that EnviarDatos
							// sends.
							ciudad = oj.getString("ciudad");
							direccion = oj.getString("direccion");
							t_fijo = oj.getString("t_fijo");
							t_movil = oj.getString("t_movil");
							identificacion = oj.getString("tipo");
							Ciudad = oj.getString("COD_CIUDAD");
						}
					}

	
				httpclient.close();
				 
				 return "ok";
	 
					} catch (JSONException e) {
						e.printStackTrace();
						return ("error1");
					}
			 
				} catch (IOException e) {
					return ("error2");
				}
		}

	    /**
	     * Shows an indeterminate progress dialog, runs EDatos on a new thread, then dismisses the
	     * dialog on the UI thread, shows the result string as a toast and copies the loaded fields
	     * into the form; the country field is not filled.
	     */
	    public void set_dato() {
	    	
	    	final EditText e_d_nom = (EditText) findViewById(R.id.e_d_nom);
			final EditText e_d_ci = (EditText) findViewById(R.id.e_d_ci);
			final EditText e_d_pais = (EditText) findViewById(R.id.e_d_pais);
			final EditText e_d_direccion = (EditText) findViewById(R.id.e_d_direccion);
			final EditText e_d_t_fijo = (EditText) findViewById(R.id.e_d_t_fijo);
			final EditText e_d_t_movil = (EditText) findViewById(R.id.e_d_t_movil);
	    	
	    	final ProgressDialog progress;
	    	progress = ProgressDialog.show(this, "..Espere..", "Cargando...", true);
	    	new Thread(new Runnable() {
				
				@Override
				public void run() {
					// Writing mssg before posting the UI runnable ensures the toast shows this
					// call's result.
					mssg = EDatos();
					
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							progress.dismiss();
							Toast.makeText(getApplicationContext(), mssg,
									Toast.LENGTH_LONG).show();

							e_d_nom.setText(nombre);
			    			e_d_ci.setText(cedula);
			    			e_d_direccion.setText(direccion);
			    			e_d_t_fijo.setText(t_fijo);
			    			e_d_t_movil.setText(t_movil);
			    			
			    			// ciudad is used as a position in Ciudades only when it is all digits,
			    			// so "3" selects the fourth city; when the position changes, the city
			    			// listener then replaces Ciudad with the Codigo entry at that
			    			// position.
			    			if (ciudad != null && ciudad.matches("\\d+")) sp.setSelection(Integer.parseInt(ciudad));
			    			
			    			// Maps type code "1" to position 1, "2" to position 0 and anything
			    			// else to position 2; through the listener, identificacion then
			    			// becomes the identificacion_id entry at that position.
			    			if (identificacion.equals("1")) sp1.setSelection(1);
			    			else if (identificacion.equals("2")) sp1.setSelection(0);
			    			else sp1.setSelection(2);

			    			
							
						}
					});
					
				}
			}).start();

		}
	    
	    /**
	     * Each tap on the frame starts a new progress dialog and worker thread via set_dato.
	     */
	    public void clickdato() {
			final FrameLayout d_fact = (FrameLayout) findViewById(R.id.l_e_d_f);
			d_fact.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					set_dato();


				}
			});
	    
	    }
	    

	    /**
	     * Posts tag set_new_dato with the current field values and stores the "NUM" of the last
	     * element of "resultado" in validacion. It returns the same "ok", "error1" and "error2"
	     * codes as EDatos.
	     */
	    private String EnviarDatos(){
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
			try {
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
				HttpConnectionParams.setSoTimeout(httpParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			List<NameValuePair> postValues = new ArrayList<NameValuePair> ();	
			postValues.add(new BasicNameValuePair("tag","set_new_dato"));
			postValues.add(new BasicNameValuePair("cod_usuario",usr));
			postValues.add(new BasicNameValuePair("indicador",lyt)); 
			postValues.add(new BasicNameValuePair("nombre",nombre));
			postValues.add(new BasicNameValuePair("tipo",identificacion));
			postValues.add(new BasicNameValuePair("cedula",cedula));
			// The country sent is always "1"; the typed country is only checked for being
			// non-empty.
			postValues.add(new BasicNameValuePair("pais","1")); 
			postValues.add(new BasicNameValuePair("ciudad",Ciudad));
			postValues.add(new BasicNameValuePair("direccion",direccion));
			postValues.add(new BasicNameValuePair("t_fijo",t_fijo)); 
			postValues.add(new BasicNameValuePair("t_movil",t_movil));

			
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
          
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();
				try {
					if (entity!= null){

						String retSrc = EntityUtils.toString(entity);
						
						// parsing the string to JSON object
						
						JSONObject json_data = new JSONObject(retSrc);
						// getting the JSON array on the basics of required
						// key
						
						
						JSONArray tokenList = json_data.getJSONArray("resultado");

						// looping for retreiving all the values one by one
						for (int i = 0; i < tokenList.length(); i++) {
							JSONObject oj = tokenList.getJSONObject(i);

							validacion = oj.getString("NUM");
						}

					}
	
				httpclient.close();
				 
				 return "ok";
	 
					} catch (JSONException e) {
						e.printStackTrace();
						return ("error1");
					}
			 
				} catch (IOException e) {
					return ("error2");
				}
		
	    }
	    
	    /**
	     * AsyncTask that shows a spinner on the UI thread, runs EnviarDatos in the background and
	     * handles its result back on the UI thread.
	     */
	    private class CargaImagenes extends AsyncTask<String, String, String> {
	        ProgressDialog pDialog;
	        

	        @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pDialog = new ProgressDialog(Datos_envio.this);
	            pDialog.setMessage("Cargando...");
	            // Cancelling only closes the dialog; the background request keeps running and
	            // onPostExecute still runs.
	            pDialog.setCancelable(true);
	            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            pDialog.show();
	        }
	 
	        @Override
	        protected String doInBackground(String... params) {

	            Log.i("doInBackground", "Entra en doInBackground");

				return EnviarDatos();
	           }

	 
	        @Override
	        protected void onPostExecute(String result) {
	            super.onPostExecute(result);
	            if (result!= null){
	                pDialog.dismiss();
	                if(result.equalsIgnoreCase("ok")){
	                	// A "NUM" of "0" shows a warning and any other value a success message,
	                	// but both cases go on to Informacion_pago.
	                	if (validacion.equalsIgnoreCase("0")) {
							Toast.makeText(getApplicationContext(),".:Verifique los datos :.",
									Toast.LENGTH_LONG).show();
						}
	                	else {
							Toast.makeText(getApplicationContext(),
									".:Ingreso correcto:.", Toast.LENGTH_LONG).show();
						}
	                	// The account, user, store and image values are passed on to the next
	                	// screen; indicador is not.
	                	Intent i = new Intent(Datos_envio.this,
								Informacion_pago.class);
						i.putExtra("cuenta", CUENTA);
						i.putExtra("user", usr);
						i.putExtra("tienda", barra);
						i.putExtra("url_img", url_img);
						// Finishing this activity removes it from the back stack, so Back from
						// Informacion_pago does not return to the form.
						finish();
						startActivity(i);
	                }
	                else {
	                	// "error1" and "error2" show the same message and keep the form and its
	                	// typed values on screen.
	                	Toast.makeText(getApplicationContext(),".: error :.", Toast.LENGTH_LONG).show();
					}
	                
	                
	            }else {
	            	pDialog.dismiss();
	            	Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
				}
	        }
	    }

		/**
		 * Passing null as the button listener means Ok only closes the dialog.
		 */
		private AlertDialog crearMensaje(String titulo, String mensaje) {
			return new AlertDialog.Builder(this).setTitle(titulo)
					.setMessage(mensaje).setPositiveButton("Ok", null).create();
		}

		/**
		 * showDialog calls this once for each id and the activity then reuses the dialog it built.
		 * Ids 0 to 4 match the validation failures in onCreate, and any other id gets null.
		 */
		@Override
		protected Dialog onCreateDialog(int id) {
			Dialog dialog;
			switch (id) {
			case 0:
				dialog = crearMensaje("Error","Debe llenar todos los campos");
				break;
			case 1:
				dialog = crearMensaje("Error","Verifique el campo Identificación");
				break;
			case 2:
				dialog = crearMensaje("Error","Verifique el campo Telefono Movil");
				break;
			case 3:
				dialog = crearMensaje("Error","Verifique el campo Telefono Fijo");
				break;
			case 4:
				dialog = crearMensaje("Información","Detalle mas la Dirección");
				break;
			default:
				dialog = null;
			}
			return dialog;
		}

}
