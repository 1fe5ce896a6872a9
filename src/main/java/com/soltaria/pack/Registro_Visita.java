/*
 * Records a client visit. On creation the activity reads the user, account and store from the
 * intent extras and takes a GPS fix. It then runs CargaImagenes, which posts a
 * "get_compra_carrito" request and shows the returned billing text. Pressing the b_c_pago button
 * runs set_dato, which posts a "set_visita" request on a worker thread, then updates the local
 * sqlite store on the UI thread and either shows a success dialog or moves on to MenuPrincipal.
 * The network methods pass results back only through instance fields and the static usr and mssg,
 * which the UI code reads afterwards.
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
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class Registro_Visita extends Activity {

	/**
	 * Built during field initialization with this activity as its argument, before onCreate runs.
	 */
	final sqlite sql = new sqlite(this);

	/**
	 * Static, so these values are shared by every instance of this activity and outlive any one of
	 * them.
	 */
	static String usr,mssg;
	static Bitmap img_logo;
	/**
	 * Most of these hold the strings that EnviarDatos copies from the "totalescompra" response;
	 * CUENTA and barra come from the intent instead.
	 */
	String base0,base12,iva,total,f_pago,d_factura,num,url_img,d_envios,CUENTA,barra,subtotal,descuento,porc_desc,desde,hasta;

	Spinner TipoVisita;
	EditText editTextCliente;

	ImageView logo;
	/**
	 * Used only by EnviarDatos; EDatos creates and closes its own client.
	 */
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_visita);


		// The launching intent must carry extras with the keys user, cuenta and tienda.
		Bundle bun = getIntent().getExtras();

		usr = bun.getString("user");
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");

		logo = (ImageView)findViewById(R.id.imageView1);

		// Runs before any click can occur, so latitude and longitude are set (or left at zero)
		// before set_dato can send them.
		getgps();
		CargaImagenes nuevaTarea = new CargaImagenes();
		nuevaTarea.execute();
		
		TipoVisita = (Spinner)findViewById(R.id.spinnerTipoVisita);
		editTextCliente = (EditText)findViewById(R.id.editTextCliente);

		FrameLayout df = (FrameLayout)findViewById(R.id.d_factura);
		// Tapping the billing frame opens Detalle_datos with the same account, user and store,
		// plus indicador "visitas".
		df.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) {
				Intent ibc = new Intent(Registro_Visita.this, Detalle_datos.class);

				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("user", usr);
				ibc.putExtra("tienda", barra);
				ibc.putExtra("url_img", url_img);				
				ibc.putExtra("indicador", "visitas");
				startActivity(ibc);

			}
		});
		clickdato();

	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.informacion_pago, menu);
		return true;
	}

	/**
	 * Copies the tracker's coordinates only when canGetLocation is true; otherwise it shows the
	 * settings alert and the fields keep their previous values.
	 */
	private void getgps(){
		GPSTracker gps = new GPSTracker(Registro_Visita.this);
		// check if GPS enabled     
		if(gps.canGetLocation()){   	 
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		}else
		{
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
	}

	/**
	 * Java default 0.0, so a visit sent without a location fix carries latitud and longitud "0.0".
	 */
	double longitude;
	double latitude;

	/**
	 * Posts the visit and returns a status code: "ok" when the body parsed (or there was no body),
	 * "error1" when the JSON lacks "resultado" or is malformed, and "error2" when an IOException
	 * left the initial value in place.
	 */
	private String EDatos() {
		String devuelve = "error2";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");

		try {
			HttpParams httpParameters = new BasicHttpParams();
			//Número de milisegundos que usará el socket al usar el protocolo TCP
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);  
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag","set_visita"));
			postValues.add(new BasicNameValuePair("usr", usr));
			postValues.add(new BasicNameValuePair("latitud", latitude+""));
			postValues.add(new BasicNameValuePair("longitud", longitude+""));
			// Concatenating with "" turns a null selection into the text "null" rather than
			// throwing.
			postValues.add(new BasicNameValuePair("tipo", TipoVisita.getSelectedItem()+""));
			postValues.add(new BasicNameValuePair("nombre", editTextCliente.getText()+""));

			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			//Creamos un objeto de respuesta
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();

			try {

				if (entity != null) {	      		
					String retSrc = EntityUtils.toString(entity); 					
					JSONObject result = new JSONObject(retSrc);      
					JSONArray tokenList = result.getJSONArray("resultado");
					// Each element overwrites num, so only the last entry's NUM is kept; an empty
					// array leaves num unchanged.
					for (int i = 0; i < tokenList.length(); i++) {
						JSONObject oj = tokenList.getJSONObject(i);
						num = oj.getString("NUM");
					}
				}
				httpclient.close();

				devuelve = "ok";	

			} catch (JSONException e) {
				e.printStackTrace();
				devuelve = "error1";
			}   				

		}catch (IOException e) 
		{
		}

		return devuelve;   

	}

	/**
	 * Shows a blocking progress dialog, sends the visit on a plain thread, then returns to the UI
	 * thread to react to the result stored in mssg.
	 */
	public void set_dato(){	

		final ProgressDialog progress = ProgressDialog.show(this, "..Espere..", "Cargando..." , true);
		new Thread(){
			@Override
			public void run(){

				// The network call must stay off the main thread, where Android throws
				// NetworkOnMainThreadException.
				mssg = EDatos();

				// Dialogs, toasts and activity changes must run on the UI thread, so the result is
				// handled here.
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						progress.dismiss();
						// This local store sequence runs whatever the status is, before the
						// success check.
						sql.abrir();
						sql.deletevisitas();
						sql.registro_visitas("false");

						sql.cerrar();


						int duration = Toast.LENGTH_LONG;
						// The toast shows the raw status code, for example "ok" or "error2".
						Toast toast = Toast.makeText(getApplicationContext(), mssg, duration);
						toast.show();

						// Success keeps the activity open behind a non-cancelable dialog; the
						// negative button finishes it, and the positive one opens the store page
						// in a browser.
						if(mssg.equals("ok")){

							AlertDialog.Builder alertDialog = new AlertDialog.Builder(Registro_Visita.this); 
							alertDialog.setMessage("Grabado con exito.");
							alertDialog.setTitle("Estimado Cliente,");
							alertDialog.setIcon(android.R.drawable.ic_dialog_alert); 
							alertDialog.setCancelable(false);

							alertDialog.setPositiveButton("Ir a la pagina WEB!", new DialogInterface.OnClickListener(){

								public void onClick(DialogInterface dialog, int which) {
									String url_tienda = "http://www.tienda.example/";
									Intent i = new Intent(Intent.ACTION_VIEW);
									i.setData(Uri.parse(url_tienda));
									startActivity(i);

								}       
							});
							alertDialog.setNegativeButton("Cancelar." ,new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog, int which) {
									Registro_Visita.this.finish();
								} });

							alertDialog.show();
						}
						else
						{
							// On any failure code the activity closes and MenuPrincipal opens; num
							// and f_pago are null here unless an earlier request set them.
							Registro_Visita.this.finish();
							Intent i; 
							i = new Intent(Registro_Visita.this, MenuPrincipal.class);						   	
							i.putExtra("cod_compra", num);
							i.putExtra("indicador", f_pago);
							i.putExtra("cuenta", CUENTA);
							i.putExtra("user", usr);
							i.putExtra("tienda", barra);
							startActivity(i); 
						}


					}
				});
			}
		}.start();

	}


	/**
	 * Wires the b_c_pago button to set_dato; it is called once from onCreate, after the layout is
	 * set.
	 */
	public void clickdato(){
		Button Buscar = (Button)findViewById(R.id.b_c_pago);
		Buscar.setOnClickListener(new View.OnClickListener() 
		{				
			@Override
			public void onClick(View v) {
				set_dato();	
			}
		});

	}

	/**
	 * Fetches the cart totals and returns "ok" after parsing, or null for a non-200 status, an
	 * IOException or a JSON error; callers must compare with "ok" rather than dereference the
	 * result.
	 */
	private String EnviarDatos() {
		String devuelve = null;

		try {
			HttpParams httpParameters = new BasicHttpParams();
			//Número de milisegundos que usará el socket al usar el protocolo TCP
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);  
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag","get_compra_carrito"));
			postValues.add(new BasicNameValuePair("cod_usuario", usr));
			postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			//Creamos un objeto de respuesta
			HttpResponse respuesta = httpclient.execute(httppost);
			final int statusCode = respuesta.getStatusLine().getStatusCode();
			// For example, a 404 logs "Error 404 while retrieving" and returns null without
			// reading the body.
			if (statusCode != HttpStatus.SC_OK) { 
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			}
			HttpEntity entity = respuesta.getEntity();

			try {

				if (entity != null) {
					String retSrc = EntityUtils.toString(entity); 					
					JSONObject result = new JSONObject(retSrc);      
					JSONArray tokenList = result.getJSONArray("totalescompra");

					// As in EDatos, every element overwrites the same fields, so the last
					// element's values win.
					for (int i = 0; i < tokenList.length(); i++) {
						JSONObject oj = tokenList.getJSONObject(i);

						base0 = oj.getString("base_0");
						base12 = oj.getString("base_12");
						iva = oj.getString("valor_iva");
						total = oj.getString("total");
						f_pago = oj.getString("f_pago");
						d_factura = oj.getString("d_factura");
						d_envios = oj.getString("d_envios");

						subtotal = oj.getString("subtotal");
						descuento = oj.getString("descuento");
						porc_desc = oj.getString("porc_desc");

					}

				}
				httpclient.close();

				devuelve = "ok";	

			} catch (JSONException e) {
				e.printStackTrace();
			} finally {
				if (httpclient != null){
					httpclient.close();
				}
			}  				

		}catch (IOException e) 
		{
		}

		return devuelve;   

	}

	/**
	 * Runs EnviarDatos in the background behind a spinner that cannot be cancelled, then fills the
	 * billing text view on the UI thread.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		@Override 
		protected void onPreExecute() { 
			super.onPreExecute(); 
			pDialog= new ProgressDialog(Registro_Visita.this);
			pDialog.setMessage("Cargando..."); 
			pDialog.setCancelable(false); 
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER); 
			pDialog.show(); 
		} 
		@Override 
		protected String doInBackground(String... args){

			Log.i("doInBackground", "Entra en doInBackground");
			// The varargs are ignored; onCreate calls execute() with no arguments.
			return EnviarDatos();
		} 
		@Override 
		protected void onPostExecute(String result){
			super.onPostExecute(result); 

			if("ok".equals(result))
			{								
				pDialog.dismiss();
				// A missing or empty d_factura shows a prompt asking the user to enter the data
				// instead of a blank view.
				if(d_factura == null || d_factura.equals(""))
				{					
					TextView fact = (TextView)findViewById(R.id.t_d_factura);
					fact.setText("Ingrese los datos\n");
				}
				else
				{					
					TextView fact = (TextView)findViewById(R.id.t_d_factura);
					fact.setText(d_factura);
				}

			}
			else
			{	
				// The dialog is dismissed on both branches, so a failed fetch does not leave the
				// spinner blocking the screen.
				pDialog.dismiss();
				int duration = Toast.LENGTH_LONG;
				Toast toast = Toast.makeText(getApplicationContext(), "No se encontraron coincidencias", duration);
				toast.show();					

			}

		} 
	}

}
