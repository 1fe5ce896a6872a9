/*
 * Lists a user's saved shipping entries from a web service and lets the user add one or pick one.
 * onCreate reads the user, account, store and image URL extras, clears the shared static item list
 * and starts CargaImagenes. That task fills the list through EnviarDatos and, only on an "ok"
 * result, binds the adapter and installs the row click handler. A tapped row's code goes to
 * set_dato, which empties the list and runs EDatos on a plain thread to submit that code. Back on
 * the UI thread it shows the status text and, only when it is "ok", replaces this screen with
 * Informacion_pago.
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
import android.widget.ListView;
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

public class Detalle_envio extends Activity {
	String CUENTA,url_img,barra; 
	/**
	 * Static and shared by all instances; cleared in onCreate before loading and again in set_dato
	 * before submitting.
	 */
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	private  ListView listView;
	/**
	 * Ends loading as the last row's code, then is set to the tapped row's code before EDatos
	 * sends it.
	 */
	String cod_dato; 
	static String usr;
	/**
	 * Written by the worker thread in set_dato and read by its UI-thread runnable.
	 */
	static String mssg;
	
	
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_datos);
		
		Bundle bun = getIntent().getExtras();
		usr = bun.getString("user");
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");
		url_img = bun.getString("url_img");

		
		listView = (ListView) findViewById(R.id.listView);		
		
		itemss.clear();
		
        CargaImagenes nuevaTarea = new CargaImagenes();
        nuevaTarea.execute();
        
        
        // The add control replaces this screen with Datos_envio, passing indicador "envio" and the
        // image URL along with the account, user and store.
        FrameLayout c=(FrameLayout)findViewById(R.id.Agregar_datos);
		c.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v)
			{
				finish();
				Intent ibc=new Intent(Detalle_envio.this, Datos_envio.class);
				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("user", usr);
				ibc.putExtra("tienda", barra);
				ibc.putExtra("indicador", "envio");
				ibc.putExtra("url_img", url_img);
				startActivity(ibc);
			}
		});

		
	}
		
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle_datos, menu);
		return true;
	}
	
	/**
	 * Shows a spinner, runs EnviarDatos off the UI thread, and binds the list only when the result
	 * is "ok".
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {

        private ProgressDialog pDialog;


        @Override
        protected void onPreExecute() {
                super.onPreExecute();
                pDialog = new ProgressDialog(Detalle_envio.this);
                pDialog.setMessage("Cargando...");
                pDialog.setCancelable(true);
                pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                pDialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

                Log.i("doInBackground","Entra en doInBackground");
                
                return EnviarDatos();
                
        }

        @Override
        protected void onPostExecute(String result) {
                super.onPostExecute(result);

                
                if (result != null) {

                        
                            if (result.equalsIgnoreCase("ok")) {

                               
                                    pDialog.dismiss();      
                                    
                                  	listView.setAdapter(new ItemAdapter_categoria(Detalle_envio.this, itemss));
                                    
                                    clicklist_dato(); 
                                   
                            }

                            else
                            {
                            	// The spinner closes silently only when the last parsed row's code
                            	// was the text "null"; otherwise, including when no row was read,
                            	// an error toast appears.
                            	if ("null".equals(cod_dato))
                            	{
                                
                                    pDialog.dismiss();      

                            	}
                            	else
                            	{                             
	                                pDialog.dismiss();
	                                Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
                            	}
                            }

                } else {

                        pDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
                        
                }

        }

}
	
	 
	  
	 /**
	  * Fetches the shipping entries with tag get_datos_envio and appends one item for each
	  * "resultado" row, keyed by cod_dato_envio. It returns "ok", "error1" on a JSON problem, or
	  * "error2" on an I/O error.
	  */
	 private String EnviarDatos() {

			
			
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
			
			
			String Retorno = "error2";
			
			try
			{ 				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
				HttpConnectionParams.setSoTimeout(httpParameters, 10);	
	
				HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
	
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("tag", "get_datos_envio"));
				nameValuePairs.add(new BasicNameValuePair("cod_usuario", usr));
		    	
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				
				HttpResponse respuesta = httpclient.execute(httppost);
	
				HttpEntity entity = respuesta.getEntity();
	
				
				try
				{
	
					if (entity != null) {
						
	
						String retSrc = EntityUtils.toString(entity);
	
						//  creating new JSON Object
						
						JSONObject jsonObject = new JSONObject(retSrc);
						
	
						// creating new JSONArray
						
						JSONArray tokenList=jsonObject.getJSONArray("resultado");
	
						for(int i=0;i<tokenList.length();i++)
						{ 
							JSONObject oj = tokenList.getJSONObject(i); 
							
							
							cod_dato=oj.getString("cod_dato_envio");
							
							
							String descripcion=oj.getString("descripcion");
							
							String estado=oj.getString("estado"); 
						    
							itemss.add(new item_categoria(descripcion,cod_dato,estado, null)); 
						
						}
	
					}
					// Close the connection.
					httpclient.close();					

					// Also reached with a null entity, so an empty response still counts as
					// success with no rows.
					Retorno = "ok";
	
				} catch (JSONException e) {
	
					e.printStackTrace();
	
					Retorno = "error1";
	
				}
			}catch (IOException e) {
				
			}


			return Retorno;
		}
	 
	 
	 /**
	  * Submits the chosen cod_dato with tag set_dato_envio; each response row is only checked for
	  * a NUM key, so a reply without it returns "error1".
	  */
	 private String EDatos() {

			
			
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
			
			
			String Retorno = "error2";
			
			try
			{ 				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
				HttpConnectionParams.setSoTimeout(httpParameters, 10);	
	
				HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
	
				
				
				
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("tag", "set_dato_envio"));
				nameValuePairs.add(new BasicNameValuePair("cod_dato", cod_dato));
				nameValuePairs.add(new BasicNameValuePair("cod_usuario", usr));
	
				
				
				
				httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
	
				
				HttpResponse respuesta = httpclient.execute(httppost);
	
				HttpEntity entity = respuesta.getEntity();
	
				
				try
				{
	
					if (entity != null) {
	
						String retSrc = EntityUtils.toString(entity);
	
						//  creating new JSON Object
						
						JSONObject jsonObject = new JSONObject(retSrc);
						
	
						// creating new JSONArray
						
						JSONArray tokenList=jsonObject.getJSONArray("resultado");
	
						for(int i=0;i<tokenList.length();i++)
						{ 
							JSONObject oj = tokenList.getJSONObject(i); 
	
							// value is read only to validate the response
							oj.getString("NUM");	
						    
						}
	
					}
					// Close the connection.
					httpclient.close();					

					Retorno = "ok";
	
				} catch (JSONException e) {
	
					e.printStackTrace();
	
					Retorno = "error1";
	
				}
			}catch (IOException e) {
				
			}


			return Retorno;
		}
	 
	 
	 public void set_dato()
	 {
	 // The adapter is detached and the shared list emptied before the request, so the screen shows
	 // an empty list while waiting and stays empty if EDatos does not return "ok".
	 listView.setAdapter(null);
	 itemss.clear();
	 // Indeterminate dialog; the UI-thread runnable dismisses it whatever the result.
	 final ProgressDialog progress=ProgressDialog.show(this, "..Espere..", "Cargando...", true);
		new Thread(new Runnable() {
			
			public void run() {
				// The network call runs on this plain thread; the dialog and toast are touched
				// only through runOnUiThread.
				mssg = EDatos();
				runOnUiThread(new Runnable() {
					
					public void run() {
						progress.dismiss();
						// The raw status text, such as "ok" or "error2", is what the user sees.
						Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
						// Any result other than "ok" leaves the user on this screen.
						if (!mssg.equals("ok")) return;
						finish();
						Intent i=new Intent(Detalle_envio.this, Informacion_pago.class);
						i.putExtra("cuenta", CUENTA);
						i.putExtra("user", usr);
						i.putExtra("tienda", barra);
						i.putExtra("url_img", url_img);
						startActivity(i);
					}
				});
				
			}
		}).start();
	 }
	 
	 /**
	  * Reads the tapped item back through the adapter, so it must be installed after setAdapter,
	  * as onPostExecute does.
	  */
	 public void clicklist_dato()
	   { 
	   	listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {

				   public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
					 item_categoria item = ((item_categoria)listView.getAdapter().getItem(position));
		            cod_dato = item.getcod();
		            set_dato();
				 }      
			});                
	   }
	
	
}
