/*
 * Loads a list of records for the current user, lets the user search it and opens one record's
 * details. onCreate reads the user, account, store and indicator extras, then the CargaImagenes
 * task POSTs the "get_datos_factura" tag and fills the shared static itemss list, which is bound
 * to the ListView. The search button POSTs "get_datos_factura_2" with the typed text on a plain
 * thread instead. Tapping a row stores its code in cod_dato, and set_dato POSTs
 * "get_datos_factura_3", copies the returned fields into instance fields and forwards them to
 * Datos2, while the add frame opens Datos. Each network method runs off the UI thread and returns
 * "ok", "error1" (JSON problem) or "error2" (I/O failure).
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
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

public class Detalle_datos2 extends Activity {
	/**
	 * Static, so it outlives this activity instance; every fetch appends to it and the adapter
	 * wraps it directly, which is why each load clears it first.
	 */
	static List<item_categoria> itemss = new ArrayList<item_categoria>();	
	static int c;
	private ListView listView;
	/**
	 * EDatos fills the detail fields and set_dato forwards them as extras. cod_dato also keeps the
	 * last code parsed by a list fetch until a row tap replaces it.
	 */
	String cod_dato,nombre1,cedula1,direccion1,t_fijo1,t_movil1,tipo1,cod_cliente1,email1,representante1,banco1,num_cuenta1,FERRETERIA_LIVIANA,FERRETERIA_INDUSTRIAL,PLASTICOS,CASA_HOGAR,ACEITES_LUBRIANTES,RESPUESTOS_AUTOMOTRICES,MATERIALES_DE_CONSTRUCCION,INSUMOS_AGRICOLAS,PEZCA;
	String CUENTA,barra;
	/**
	 * usr is sent as cod_usuario in every POST this class makes.
	 */
	static String usr,regresa;
	/**
	 * Written by the worker thread in set_dato and read back inside runOnUiThread.
	 */
	static String mssg;
	/**
	 * Search text captured on the UI thread and read by EnviarDatos_param on the worker thread.
	 */
	static String param;
	String var_result;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_datos);
		// getExtras returns null when the intent has no extras, so the caller must always supply
		// them or the getString calls below throw.
		Bundle bun = getIntent().getExtras();
        usr = bun.getString("user");
        CUENTA = bun.getString("cuenta");
        barra= bun.getString("tienda");
        regresa= bun.getString("indicador");
        listView = (ListView)findViewById(R.id.listView);		
  		// Because itemss is static, rows left by a previous instance would otherwise be shown
  		// again alongside the new ones.
  		itemss.clear();
  		CargaImagenes nuevaTarea = new CargaImagenes();
		nuevaTarea.execute();
		
		ImageButton Buscar = (ImageButton) findViewById(R.id.b_add);
		Buscar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				TextView tv= (TextView) findViewById(R.id.t_busqueda);
				// Concatenating with "" turns the CharSequence into a String.
				param=""+tv.getText();
				// The adapter is detached before the shared list is emptied and refilled, so new
				// results never append to the old ones.
				listView.setAdapter(null);
				itemss.clear();

				// Needs at least four characters: "abcd" starts a search, "abc" only shows the
				// hint toast.
				if(tv.length()>3){
					c=0;
					final ProgressDialog progress;
					progress=ProgressDialog.show(Detalle_datos2.this, "..Espere..", "Cargando Clientes", false);
						    new Thread(new Runnable() {
								@SuppressWarnings("deprecation")
								@Override
						        public void run() {
									
				                	// EnviarDatos_param blocks on the network, so it runs here and
				                	// hands its code back through var_result.
				                	var_result=EnviarDatos_param();				            

						            //Cerramos el dialog
						            runOnUiThread(new Runnable() {
						                public void run() {
						                	progress.dismiss();
				                			// An empty "ok" result still binds an empty list. Any
				                			// other code shows ".: error :." unless cod_dato is
				                			// the text "null".
				                			if (var_result !=null){
				                				if(var_result.equalsIgnoreCase("ok")){
				                					listView.setAdapter(new ItemAdapter_categoria(Detalle_datos2.this, itemss));
				                					clicklist_dato();
				                				}else{
					                				// Android's org.json getString returns the text
					                				// "null" for a JSON null, so that value suppresses
					                				// the error toast.
					                				if (!"null".equals(cod_dato)){
					                					Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
					            	    			}	
				                				}
				        	    			}else{
				        	    				Toast.makeText(getApplicationContext(),"NO SE ENCONTRARON COINCIDENCIAS" , Toast.LENGTH_LONG).show();

				        	    			}
						                }
						            });

						        }
						    }).start();

				}else
					Toast.makeText(getApplicationContext(), "Ingrese mas informacion para la busqueda ", Toast.LENGTH_LONG).show();
				
			}
		});
		// This local c hides the static field c for the rest of onCreate.
		FrameLayout c = (FrameLayout) findViewById(R.id.Agregar_datos);
	    c.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_LONG).show();
				// finish only schedules this activity to close, so the intent below is still built
				// and started from it.
				finish();
				Intent ibc = new Intent(Detalle_datos2.this,Datos.class);
				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("user", usr);
				ibc.putExtra("tienda", barra);
				ibc.putExtra("indicador", "datos");
				startActivity(ibc);
				
			}
		});
	    
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle_datos, menu);
		return true;
	}
	
	/**
	 * POSTs the tapped cod_dato with the user and copies each returned row into the instance
	 * fields. The loop overwrites them, so with two rows only the second row's values survive. An
	 * empty array leaves earlier values (null on the first call) and still returns "ok".
	 */
	private String EDatos() {
		// Stays "error2" when an IOException is thrown, because that catch block is empty.
		String Resultado = "error2";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);  
			HttpConnectionParams.setSoTimeout(httpParameters, 10); 
			
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			// Añadimos nuestros parametros al POST
						List<NameValuePair> postValues = new ArrayList<NameValuePair>();	
						postValues.add(new BasicNameValuePair("tag", "get_datos_factura_3"));	
						postValues.add(new BasicNameValuePair("cod_dato", cod_dato));
						postValues.add(new BasicNameValuePair("cod_usuario", usr));
						httppost.setEntity(new UrlEncodedFormEntity(postValues));
			
			// execute blocks until the server answers, which is why both callers run this on a
			// worker thread.
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();
			
			try {
				if (entity != null)	{
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);
					

					// A missing "resultado" key, or any missing field in a row, throws
					// JSONException and yields "error1".
					JSONArray tokenList = result.getJSONArray("resultado");
					for (int i = 0; i < tokenList.length(); i++) {
						
						JSONObject oj = tokenList.getJSONObject(i);

						nombre1 = oj.getString("NOMBRE");
						cedula1 = oj.getString("NUM_IDENT");
						direccion1 = oj.getString("DIRECCION");
						t_fijo1 = oj.getString("TELEFONO_1");//telf fijo
						t_movil1 = oj.getString("TELEFONO_2");//telf mobil
						tipo1 = oj.getString("TIPO_IDENT");//tipo de identificacion
						cod_cliente1 = oj.getString("COD_CLIENTE");//cod cliente
						email1 = oj.getString("EMAIL");//correo
						
						representante1 = oj.getString("REPRESENTANTE");//representante
						banco1 = oj.getString("BANCO");//banco
						num_cuenta1 = oj.getString("NUM_CUENTA");//num_cuenta
					
						FERRETERIA_LIVIANA= oj.getString("FERRETERIA_LIVIANA");
						FERRETERIA_INDUSTRIAL = oj.getString("FERRETERIA_INDUSTRIAL");
						PLASTICOS = oj.getString("PLASTICOS");
						CASA_HOGAR = oj.getString("CASA_HOGAR");
						ACEITES_LUBRIANTES = oj.getString("ACEITES_LUBRIANTES");
						RESPUESTOS_AUTOMOTRICES = oj.getString("RESPUESTOS_AUTOMOTRICES");
						MATERIALES_DE_CONSTRUCCION = oj.getString("MATERIALES_DE_CONSTRUCCION");
						INSUMOS_AGRICOLAS = oj.getString("INSUMOS_AGRICOLAS");
						PEZCA = oj.getString("PEZCA");
					
						
					}
				 }
				httpclient.close();
				// Also reached when the entity is null or the array is empty, so "ok" does not
				// mean a row was read.
				Resultado = "ok";
				
			} catch (final JSONException e) {
				e.printStackTrace();
				
				Resultado = "error1";
			}
				
		} catch (final IOException e) {}
		return Resultado;
	}
	
	/**
	 * Clears the list, shows a spinner, runs EDatos on a worker thread, then on the UI thread
	 * shows the result code and, only on "ok", closes this screen and opens Datos2 with the
	 * fetched details.
	 */
	public void set_dato(){
		listView.setAdapter(null);
		itemss.clear();
		final ProgressDialog progress;
		progress=ProgressDialog.show(Detalle_datos2.this, "..Espere..", "Cargando...", true);
	    new Thread(new Runnable() {
	    	@SuppressWarnings("deprecation")
			@Override
	        public void run() {

	        	mssg=EDatos();
	        	            
	            //Cerramos el dialog
	            runOnUiThread(new Runnable() {
	                public void run() {
						
	                	progress.dismiss();
	                	// The toast shows the raw code, for example "ok" or "error2".
	                	Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
	                	// On any code other than "ok" the user stays on this screen, which now
	                	// shows an empty list.
	                	if (!mssg.equals("ok")) return;
	                	finish();
	    				Intent ibc = new Intent(Detalle_datos2.this,Datos2.class);
	    				ibc.putExtra("cuenta", CUENTA);
	    				ibc.putExtra("user", usr);
	    				ibc.putExtra("tienda", barra);
	    				ibc.putExtra("indicador", "datos");
	    				ibc.putExtra("nombre", nombre1);
	    				ibc.putExtra("cedula", cedula1);
	    				ibc.putExtra("direccion", direccion1);
	    				ibc.putExtra("fijo", t_fijo1);
	    				ibc.putExtra("movil", t_movil1);
	    				ibc.putExtra("tipo", tipo1);
	    				ibc.putExtra("cod_cliente", cod_cliente1);
	    				ibc.putExtra("email", email1);
	    				
	    				ibc.putExtra("representante", representante1);
	    				ibc.putExtra("banco", banco1);
	    				ibc.putExtra("num_cuenta", num_cuenta1);
	    				// This is the code of the tapped row, set in clicklist_dato before
	    				// set_dato runs.
	    				ibc.putExtra("cod_dato", cod_dato);
	    				

	    				ibc.putExtra("FERRETERIA_LIVIANA", FERRETERIA_LIVIANA);			
	    				ibc.putExtra("FERRETERIA_INDUSTRIAL", FERRETERIA_INDUSTRIAL);		
	    				ibc.putExtra("PLASTICOS", PLASTICOS);			
	    				ibc.putExtra("CASA_HOGAR", CASA_HOGAR);			
	    				ibc.putExtra("ACEITES_LUBRIANTES", ACEITES_LUBRIANTES);			
	    				ibc.putExtra("RESPUESTOS_AUTOMOTRICES", RESPUESTOS_AUTOMOTRICES);			
	    				ibc.putExtra("MATERIALES_DE_CONSTRUCCION", MATERIALES_DE_CONSTRUCCION);			
	    				ibc.putExtra("INSUMOS_AGRICOLAS", INSUMOS_AGRICOLAS);			
	    				ibc.putExtra("PEZCA", PEZCA);
	    				
	    				
	    				startActivity(ibc);
						
	                }
	            });

	        }
	    }).start();
		
	}
	
	/**
	 * Called after each adapter bind; setting the listener again replaces the previous one.
	 */
	public void clicklist_dato(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		    @Override
		    public void onItemClick(AdapterView<?> adapterView, View view, int position, long arg) {
		    	
		    	// Reads from the adapter currently attached, so the position matches the rows on
		    	// screen.
		    	item_categoria item= (item_categoria) listView.getAdapter().getItem(position);
		    	cod_dato=item.getcod();
		    	set_dato();
		    	
    			}
			});
	}
	
	
	/**
	 * Search request: sends user and param, then appends one item per returned row to itemss.
	 * cod_dato ends up holding the last row's code, for example "9" if rows coded "7" then "9" are
	 * returned.
	 */
	private String EnviarDatos_param() {
		
		String Resultado = "error2";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);  
			HttpConnectionParams.setSoTimeout(httpParameters, 10); 
			
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			// Añadimos nuestros parametros al POST
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();	
			postValues.add(new BasicNameValuePair("tag", "get_datos_factura_2"));	    
			postValues.add(new BasicNameValuePair("cod_usuario", usr));
			postValues.add(new BasicNameValuePair("parametro", param));
			
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();
			
			try {
				if (entity != null)	{
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);

					JSONArray tokenList = result.getJSONArray("resultado");
					for (int i = 0; i < tokenList.length(); i++) {
						
						JSONObject oj = tokenList.getJSONObject(i);

						cod_dato = oj.getString("cod_dato");
						String descripcion = oj.getString("descripcion");
						String estado = oj.getString("estado");
						
						// Each list entry is built from description, code, state and a null fourth
						// argument.
						itemss.add(new item_categoria(descripcion,cod_dato,estado,null));
						
					}
				 }
				httpclient.close();
				Resultado = "ok";
				
			} catch (final JSONException e) {
				e.printStackTrace();
				
				Resultado = "error1";
			}
				
		} catch (final IOException e) {}
		return Resultado;
	}
	
	/**
	 * Initial load: same request and parsing as EnviarDatos_param but without a parametro value.
	 */
	private String EnviarDatos() {
		
		String Resultado = "error2";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);  
			HttpConnectionParams.setSoTimeout(httpParameters, 10); 
			
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			// Añadimos nuestros parametros al POST
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();	
			postValues.add(new BasicNameValuePair("tag", "get_datos_factura"));	    
			postValues.add(new BasicNameValuePair("cod_usuario", usr));	
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();
			
			try {
				if (entity != null)	{
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);

					JSONArray tokenList = result.getJSONArray("resultado");
					for (int i = 0; i < tokenList.length(); i++) {
						
						JSONObject oj = tokenList.getJSONObject(i);

						cod_dato = oj.getString("cod_dato");
						String descripcion = oj.getString("descripcion");
						String estado = oj.getString("estado");
						
						itemss.add(new item_categoria(descripcion,cod_dato,estado,null));
						
					}
				 }
				httpclient.close();
				Resultado = "ok";
				
			} catch (final JSONException e) {
				e.printStackTrace();
				
				Resultado = "error1";
			}
				
		} catch (final IOException e) {}
		return Resultado;
	}
	
	/**
	 * Runs EnviarDatos for the first list load: onPreExecute shows the spinner on the UI thread,
	 * doInBackground does the POST, and onPostExecute binds the list or reports the code.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		@Override
    protected void onPreExecute() {
		super.onPreExecute();
        pDialog = new ProgressDialog(Detalle_datos2.this);
		pDialog.setMessage("Cargando...");	
		// Back can dismiss the spinner, but the task keeps running and still binds the list.
		pDialog.setCancelable(true);
		pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pDialog.show();
    }
	
		@Override
		protected String doInBackground(String... urls) {
			
			Log.i("doInBackground", "Entra en doInBackground");
			
			// The urls arguments are ignored; execute() is called with none.
			String Resultado = EnviarDatos();

			return Resultado;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			// Mirrors the search handler, except the "null" code case here only dismisses the
			// dialog with no toast.
			if (result !=null){
				if(result.equalsIgnoreCase("ok")){
					pDialog.dismiss();
					listView.setAdapter(new ItemAdapter_categoria(Detalle_datos2.this, itemss));
					clicklist_dato();
				}else{
    				// The text "null" means the last parsed row had a JSON-null cod_dato, so the
    				// failure is dismissed quietly.
    				if ("null".equals(cod_dato)){
        	    		pDialog.dismiss();
        	    	}else{
        	    		pDialog.dismiss();
        	    		Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
        	    	}
    			}
    			
			}else{
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(),"NO SE ENCONTRARON COINCIDENCIAS" , Toast.LENGTH_LONG).show();
			}
    		

		}
		
	}

}
