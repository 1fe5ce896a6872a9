/*
 * Loads one stored payment, identified by the "cod_pago" extra, into an edit form and sends the
 * edited values back to the same server endpoint. onCreate reads the extras and starts
 * CargaImagenes, whose background step EnviarDatos posts tag "get_pago"; its onPostExecute then
 * copies the parsed fields into the EditTexts and the invoice-data label. The save button's
 * handler calls set_dato, which copies the EditTexts back into the same String fields and runs
 * EDatos ("set_pago_m2") on a plain thread. It also builds the dialog that is shown when that call
 * reports "ok". The String fields are the state shared between these network methods and the UI.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class Informacion_pago_edit extends Activity{
	String url_img;
	/**
	 * Payment values shared by the load and save paths: EnviarDatos fills them from the server
	 * reply, set_dato refills them from the form, and EDatos posts them.
	 */
	String subtotal, iva, base0, base12, total,d_envios, forma_pago,d_factura;
	String porc_desc, descuento; 
	String num, fecha, banco, num_cuenta, valor; 
	String documento, cod_pago, desde, hasta, f_pago;

	static Bitmap img_logo;
	/**
	 * mssg carries the save result from the worker thread to the UI runnable that reports it.
	 */
	static String usr, mssg;
	/**
	 * Read from the "cuenta" and "tienda" extras and forwarded unchanged to Detalle_datos and
	 * Catalogo.
	 */
	String CUENTA, barra;
	ImageView logo;
	EditText etbanco;
	EditText etfecha;
	EditText etdocumento;
	EditText etnumcuenta;
	EditText etvalor;
	ArrayAdapter adapter;
	Spinner asd;
	/**
	 * Assigned in the save-button handler and shown only after EDatos returns "ok".
	 */
	AlertDialog.Builder grabado;
    /**
     * Used by EnviarDatos, which closes it after the load; EDatos builds its own client instead.
     */
    AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	
@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_pago2);
		// The activity must be started with an extras bundle; getExtras returns null otherwise,
		// and the next line would throw.
		Bundle bun = this.getIntent().getExtras();
		usr = bun.getString("user");
		
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");
		cod_pago = bun.getString("cod_pago");
		logo = (ImageView) findViewById(R.id.imageView1);
		// Starting the load before the EditTexts are looked up below still works, because
		// onPostExecute runs on the UI thread only after onCreate has returned.
		CargaImagenes nuevaTarea = new CargaImagenes();
		nuevaTarea.execute();
		
		etbanco = (EditText) findViewById(R.id.etbanco);
		etnumcuenta = (EditText) findViewById(R.id.etnumcuenta);
		etvalor = (EditText) findViewById(R.id.etvalor);
		etfecha = (EditText) findViewById(R.id.etfecha);
		etdocumento= (EditText) findViewById(R.id.etdocumento);
		
		ImageButton c = (ImageButton) findViewById(R.id.imageButton1);
		c.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent ibc = new Intent(Informacion_pago_edit.this, Facturas_pedido3.class);
				ibc.putExtra("user", usr);
				startActivity(ibc);
			}
		});
		
		FrameLayout df= (FrameLayout) findViewById(R.id.d_factura);
		df.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent ibc = new Intent(Informacion_pago_edit.this, Detalle_datos.class);
				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("user", usr);
				ibc.putExtra("tienda",barra);
				ibc.putExtra("url_img", url_img);
				ibc.putExtra("indicador", "carrito");
				startActivity(ibc);
			}
		});
		
		asd=(Spinner) findViewById(R.id.spinner1);
	    // Choices come from the formaPago string-array resource.
	    adapter = ArrayAdapter.createFromResource(this, R.array.formaPago, android.R.layout.simple_spinner_item);
	    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    asd.setAdapter(adapter);
	    asd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

	     @Override

	        public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
	    	// The spinner's first layout selects position 0 and fires this callback too. So
	    	// forma_pago holds the first entry's text unless the user picks another entry.
	    	forma_pago=adapter.getItem(position).toString();
	        }

	        @Override
	        public void onNothingSelected(AdapterView<?> parentView) {
	        }

	    });
	    // Wires the save button; nothing is sent until it is pressed.
	    clickdato();
	}
@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.informacion_pago, menu);
		return true;
	}
//**************************************************************************************
	 private String EDatos() {
		 AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		 // Result codes: "error2" remains if an IOException occurs, "error1" marks a reply that
		 // isn't the expected JSON, and "ok" otherwise.
		 String s="error2";
			try {
				
				// Parametros de Conexion
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
				HttpConnectionParams.setSoTimeout(httpParameters, 10);
				// Pagina que se va a Conectar
				HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
				// Empezamos a Enviar Datos al Servidor
	 
				// Nombre de Etiquetas y el Objeto que va a Contener cada Uno
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				// Tag "set_pago_m2" selects the update on the server. cod_pago names the record,
				// and the remaining values are the ones set_dato just read from the form.
				postValues.add(new BasicNameValuePair("tag", "set_pago_m2"));
				postValues.add(new BasicNameValuePair("cod_pago", cod_pago));
				postValues.add(new BasicNameValuePair("forma_pago", forma_pago));
				postValues.add(new BasicNameValuePair("banco", banco));
				postValues.add(new BasicNameValuePair("cuenta", num_cuenta));
				postValues.add(new BasicNameValuePair("valor",valor));
				postValues.add(new BasicNameValuePair("fecha", fecha));			
				postValues.add(new BasicNameValuePair("documento", documento));
				
				// Encode the data 
				httppost.setEntity( new UrlEncodedFormEntity(postValues) );
				// Empezamos a Ejecutar y va a Obtener el Valor Devuelto
				HttpResponse respuesta = httpclient.execute(httppost);

				// Ahora pasamos lo que recibimos a un Entity de HTTP
				HttpEntity entity = respuesta.getEntity();
				try {
					// Obtenemos lo que este en el Entity y se lo Pasamos a un
					// String
					if (entity != null) {
						//Variable que Recibira todo lo que leyo desde el servidor
						String retSrc = EntityUtils.toString(entity);
						// The reply must be a JSON object holding a "resultado" array. num keeps
						// the NUM of the last element; with an empty array it keeps its previous
						// value.
						JSONObject intentos = new JSONObject(retSrc);		    
					    JSONArray tokenList = intentos.getJSONArray("resultado");
						for(int i=0; i<tokenList.length(); i++){
							JSONObject oj = tokenList.getJSONObject(i);
							num = oj.getString("NUM");
						}
						
					}
					// Salir del Cliente HTTP
					httpclient.close();
					 // Reached whenever the JSON parse succeeds, and also when the response has no
					 // entity.
					 s="ok";
				} catch (JSONException e) {
					e.printStackTrace();
					 s="error1";
				}

			} catch (IOException e) {
			}
			return s;
		}
	 
/**
 * Must run on the UI thread, since it reads the EditTexts and shows a dialog.
 */
public void set_dato() {
		banco = etbanco.getText().toString();
		num_cuenta = etnumcuenta.getText().toString();
		valor = etvalor.getText().toString();
		fecha = etfecha.getText().toString();
		documento = etdocumento.getText().toString();
		// Indeterminate and modal; the worker's UI runnable dismisses it.
		final ProgressDialog progress = ProgressDialog.show(Informacion_pago_edit.this, "..Espere..","Cargando...", true);		
		
		new Thread(new Runnable() {
            @Override
            public void run() {
            	// The network call runs off the main thread because Android rejects network I/O on
            	// it.
            	mssg = EDatos();
                // Toast, dialog and finish must run back on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run(){
                    	progress.dismiss();
                		Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
                		// Only "ok" shows the dialog and closes the activity. For example,
                		// "error1" leaves the form open with that text as the only feedback.
                		if(mssg.equals("ok")){
                			grabado.show();
                			finish();
                		}
                    }
                });
            }
        }).start();	
	}

public void clickdato() {
	 Button Buscar = (Button) findViewById(R.id.b_c_pago); 
	 Buscar.setOnClickListener(new View.OnClickListener() 
	 { 
	 public void onClick(View view) 
	 { 
		 set_dato();
		 // A new builder is made on each click, after set_dato has started the worker. It is
		 // stored in grabado so the worker's UI callback can show it.
		 AlertDialog.Builder alertDialog = new AlertDialog.Builder(Informacion_pago_edit.this); 
		    // Setting Dialog Message 				
		    alertDialog.setMessage("Actualizado con exito."); 
		    // Setting Dialog Title 
		    alertDialog.setTitle("Estimado Cliente,"); 
		    // Setting Icon to Dialog 
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert); 
		// Not cancelable, so the user has to choose one of the two buttons.
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Ir a la pagina WEB!", new DialogInterface.OnClickListener() { 
	    public void onClick(DialogInterface dialog, int which) { 
	    	// Opened in whatever app handles ACTION_VIEW for this http address.
	    	String url_tienda="http://www.tienda.example/";
	    	Intent i = new Intent(Intent.ACTION_VIEW);
	    	  i.setData(Uri.parse(url_tienda));
	    	  startActivity(i);
	    } 
	    });
		
		alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() { 
		    public void onClick(DialogInterface dialog, int which) { 
		    	// Closes this screen and opens Catalogo with the account and store extras.
		    	finish();
		    	Intent e = new Intent(Informacion_pago_edit.this, Catalogo.class);
		    	e.putExtra("COD_CUENTA", CUENTA);	
		    	e.putExtra("tienda", barra);	
		    	startActivity(e); 
		    } 
		    });
	    // Shown once the update is saved
	    grabado = alertDialog;
	}
	});
}

 /** 
* Nombre del Metodo: EnviarDatos 
* Descripcion:: Pide al servidor los datos del pago
* @return Devuelve "ok" o null si hubo un error
*/
	private String EnviarDatos() {
		try {
			
			// Parametros de Conexion
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			// Pagina que se va a Conectar
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			// Empezamos a Enviar Datos al Servidor
			/////Usar este panel para pedir los datos de los registros
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				// Tag "get_pago" asks for the stored record named by cod_pago.
				postValues.add(new BasicNameValuePair("tag","get_pago"));						
				postValues.add(new BasicNameValuePair("cod_pago", cod_pago));

			// Encode the data
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			// Empezamos a Ejecutar y va a Obtener el Valor Devuelto
			HttpResponse respuesta = httpclient.execute(httppost);

			// El if captura la respuesta del servidor si es OK,NO ENCONTRADO,ERROR en conexion con el servidor
			
			
			int statusCode = respuesta.getStatusLine().getStatusCode();
			// Any status other than 200 counts as a failure and returns null, as the IO and JSON
			// errors do.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			}
			// Ahora pasamos lo que recibimos a un Entity de HTTP
			HttpEntity entity = respuesta.getEntity();
			try {
				// Obtenemos lo que este en el Entity y se lo Pasamos a un String
				if (entity != null) {
					//Variable que Recibira todo lo que leyo desde el servidor
					String retSrc = EntityUtils.toString(entity);
					JSONObject intentos = new JSONObject(retSrc);		    
				    JSONArray tokenList = intentos.getJSONArray("resultado");
					// Each element overwrites the same fields, so with several records the last
					// one wins. An empty array leaves the fields unchanged and still returns "ok".
					for(int i=0; i<tokenList.length(); i++){
						JSONObject oj = tokenList.getJSONObject(i);
						forma_pago = oj.getString("FORMA_PAGO");
						banco = oj.getString("BANCO");
						num_cuenta = oj.getString("NUM_CUENTA");
						valor = oj.getString("VALOR");
						fecha = oj.getString("FECHA");
						documento = oj.getString("DOCUMENTO");				
						
						// This key is lowercase, unlike the other keys of the record.
						d_factura = oj.getString("d_factura");
						
					}
					
				}
				// Salir del Cliente HTTP
				httpclient.close();
				return "ok";
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Also closes the client when JSON parsing fails, a path that skips the close
				// above.
				if (httpclient != null) {
					httpclient.close();
				}
			}
		} catch (IOException e) {
			return null;
		}
	}
	/** 
    * Nombre del Clase: CargaImagenes 
    * Descripcion:: Clase para buscar informacion en la BDD
    */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		/**
		 * Shown in onPreExecute and dismissed in both branches of onPostExecute.
		 */
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Informacion_pago_edit.this);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}				 

		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground", "Entra en doInBackground");
			 // Returns "ok" or null; both are handled in onPostExecute.
			 return EnviarDatos();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// Comparing from the literal side also handles a null result.
			if ("ok".equals(result)) {
				
				pDialog.dismiss();
				// A missing or empty d_factura shows a prompt instead of the invoice data.
				if(d_factura == null || d_factura.equals("")){
				TextView fact = (TextView) findViewById(R.id.t_d_factura);
                fact.setText("Ingrese los datos\n");
				}else{
				TextView fact = (TextView) findViewById(R.id.t_d_factura);
	            fact.setText(d_factura);	
				}
				
				// Fills the editable fields from the loaded record. The spinner is not moved to
				// the loaded forma_pago.
				etbanco.setText(banco);
				etnumcuenta.setText(num_cuenta);
				etdocumento.setText(documento);
				etfecha.setText(fecha);
				etvalor.setText(valor);
			}else {
				pDialog.dismiss();
				// Non-200 status, I/O and parse failures all end here with the same message.
				Toast.makeText(getApplicationContext(),"No se encontraron coincidencias", Toast.LENGTH_LONG).show();
			}
		}   	 
}
}
