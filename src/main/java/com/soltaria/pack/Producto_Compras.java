/*
 * Loads and lists the line items of one purchase. onCreate takes "user" and "cod_compra" from the
 * launching intent and stores them in static fields. It then starts CargaImagenes, whose
 * background step EnviarDatos posts those values to a web service, parses the "productos" array
 * into the shared static items list and downloads each product image along the way. When the task
 * reports "ok", the list is bound to the ListView through ItemAdapter_car; "vacio" or any failure
 * shows a toast instead. Because items is static, it outlives a single activity instance, which
 * onCreate uses to skip reloading after recreation.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Producto_Compras extends Activity  { 

	private ListView listView;
	ProgressDialog pDialog;
	String arre_url = "";
	static String cod_compra;
	static String usr;
	/**
	 * Shared by every instance of this activity, so rows persist across recreation until something
	 * calls clear().
	 */
	static List<Item_carrito> items = new ArrayList<Item_carrito>();
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	String CUENTA,barra;
	/**
	 * Overwritten for each parsed row, so after the loop it holds the TOTAL_TODO of the last row.
	 */
	String total_todo = ""; 
	/**
	 * Product code of the most recently parsed row; the loop also uses it to detect an empty
	 * purchase.
	 */
	String var=null,COD,cant;

	@Override
	protected void onCreate(Bundle savedInstanceState) { 
		super.onCreate(savedInstanceState);
		 this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compra_list);
		
		Bundle bun = this.getIntent().getExtras();
        usr = bun.getString("user");
        cod_compra= bun.getString("cod_compra");
		
		// Reuses the existing rows only when the activity is rebuilt from saved state and the list
		// is non-empty. Otherwise the list is cleared before loading, so a new purchase never
		// shows rows from an earlier one appended to its own.
		if (savedInstanceState != null && !items.isEmpty()) {

			listView = (ListView) findViewById(R.id.listView);
			listView.setAdapter(new ItemAdapter_car(this, items));
		}
		else {
			items.clear();
			CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();
		}
		
	}
	
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compras, menu);
		return true;
	}
	 public boolean onOptionsItemSelected (MenuItem item) {
	        // Handle action bar item clicks here.
	        switch (item.getItemId()) {  
	        // Clears the shared list before leaving so the next visit loads fresh data, then opens
	        // Tiendas with "cont" set to "3".
	        case R.id.item1:
	        	items.clear();	
	            finish();
	            Intent e = new Intent(this, Tiendas.class); 
				e.putExtra("cont", "3");
				startActivity(e);
	            break; 
	        }
	       return true;

	    }
	
	
	
	///mensaje
	private AlertDialog crearMensaje(String titulo, String mensaje) {
		return new AlertDialog.Builder(this)
			.setTitle(titulo)
			.setMessage(mensaje)
			.setPositiveButton("Ok", null)
			.create();		
	}
	@Override
	protected Dialog onCreateDialog(int id) {		
		AlertDialog dialog = null;
		
		switch (id) {
		// Dialog id 0 builds the success message; for any other id the method returns null.
		case 0:
			dialog = this.crearMensaje(".:Felicidades:.","Tus productos han sido registrados exitosamente en tu carrito de compras \nPor favor ingresa a \nwww.tienda.example \npara finalizar la transacción \ningresando datos de facturación, forma de pago y medio de envío.");

			break;
		}
		return dialog;
	}
	
	
	/**
	 * Uses its own client rather than the activity's httpclient, so it can be called while the
	 * shared client is in use. It returns null on a non-200 status, on a missing entity, or on any
	 * exception, logging the failure and aborting the request. The inner finally closes the stream
	 * and consumes the entity, and the outer finally closes the client, whatever the outcome.
	 */
	static Bitmap downloadBitmap(String url) {

        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
        HttpGet getRequest = new HttpGet(url);

        try {
            HttpResponse response = client.execute(getRequest);
            final int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                return null;
            }

            final HttpEntity entity = response.getEntity();
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    inputStream = entity.getContent();
                    return BitmapFactory.decodeStream(inputStream);

                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {
            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {
            if (client != null) {
                client.close();
            }
        }
        return null;
    }
	
	
	
	/**
	 * Called from doInBackground, so it runs off the UI thread and fills items directly. It
	 * returns "ok" after all rows are parsed and "vacio" as soon as a row's COD_ARTICULO is
	 * "null". It returns null on a non-200 status, a JSON error or an IOException.
	 */
	private String EnviarDatos(){
        try {
            /**
             * creacion de timeout para el envio de datos
             */
        	HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // The default value is zero, that means the timeout is not used.  
            int timeoutConnection = 10;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            int timeoutSocket = 10;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

            /**
             * conexion HTTPPOST
             */
        	HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			/**
			 * Ingresando parametros
			 */
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			// The service is chosen by the "tag" field, and this request is keyed by user and
			// purchase code.
			postValues.add(new BasicNameValuePair("tag", "get_compras_det"));
			postValues.add(new BasicNameValuePair("cod_usuario",usr)); 
			postValues.add(new BasicNameValuePair("cod_compra",cod_compra));	
			
			/**
			 * realizando consulta
			 */
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			
			HttpResponse respuesta = httpclient.execute(httppost);
			/**
			 * verificando disponibilidad del servidor
			 */
			final int statusCode = respuesta.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("conexion", "Error " + statusCode +" while retrieving ");
                return null;
            }
			
			HttpEntity entity = respuesta.getEntity();
			
			try {
				if(entity != null) {
					
					String retSrc = EntityUtils.toString(entity);
					
					
					
					JSONObject result = new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("productos");					
					
					for (int i = 0; i < tokenList.length(); i++) {
						
						JSONObject oj  = tokenList.getJSONObject(i);
						
						COD = oj.getString("COD_ARTICULO");

						// With org.json, a JSON null read through getString comes back as the text
						// "null", so this is how a purchase with no articles is detected.
						if (COD .equals("null"))
							return "vacio";
						String token = oj.getString("URL");
						String title = oj.getString("DESCRIPCION");						
						String cantidad = oj.getString("CANTIDAD");
						String total = oj.getString("TOTAL");
						String precio = oj.getString("PRECIO");
						String detalle_total = oj.getString("DETALLE_TOTAL");
						total_todo= oj.getString("TOTAL_TODO");
												
						 // A "null" URL gives a row with no bitmap and no url. Otherwise the image
						 // is fetched synchronously inside the loop, so each row with an image
						 // adds one blocking request. For example, cantidad "2" and precio "10"
						 // produce the subtitle "Cantidad: 2\nPrecio: $ 10".
						 if (token.equals("null")){
							 items.add(new Item_carrito(null, title,"Cantidad: "+cantidad+"\nPrecio: $ "+precio, "Precio + IVA: $  "+total,"Cantidad: "+cantidad+"\nPrecio: "+precio+"\n"+detalle_total,cantidad,null,COD));
						 } 
						 else{
							 // The image URL is built by appending the server-supplied file name
							 // to the fixed images path; the same string is stored on the item for
							 // later screens.
							 String url = "http://203.0.113.10/images/gr/" +token;
							  items.add(new Item_carrito(downloadBitmap(url), title,"Cantidad: "+cantidad+"\nPrecio: $ "+precio, "Precio + IVA: $  "+total,"Cantidad: "+cantidad+"\nPrecio: "+precio+"\n"+detalle_total,cantidad,url,COD));
						 }
						}
				}
				httpclient.close();
				return "ok";				
			}
			catch(JSONException e) {
				e.printStackTrace();
			}
			finally {
					httpclient.close();
			}
        } catch (IOException e) {
        }
        return null;
    }
	
	
	 /**
	  * Must be called after listView has been assigned. It passes the clicked item's URL, title,
	  * var, price, code and quantity, along with usr, CUENTA and barra, to Producto_carrito.
	  */
	 public void clicklist(){
		
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener() { 
			public void onItemClick(AdapterView<?> adapter,View view, int position, long arg) {
			Item_carrito item = (Item_carrito) listView.getAdapter().getItem(position);
				
				Intent i = new Intent (Producto_Compras.this, Producto_carrito.class);

				i.putExtra("url", item.geturl());
				i.putExtra("title", item.getTitle());
				i.putExtra("var", item.getvar());
				i.putExtra("precio", item.getPRECIO());
				i.putExtra("codigo_articulo", item.getCOD());
				i.putExtra("user", usr);
				i.putExtra("cuenta", CUENTA); 
				i.putExtra("tienda", barra);
				i.putExtra("cantidad", item.getcantidad());
				startActivity(i);	
				
        }
		 
		 }); 
	 }
	

	
	/**
	 * Wraps EnviarDatos so the network work runs in the background while a spinner shows, and
	 * touches views only in onPostExecute.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {

		/**
		 * This dialog belongs to the task and is separate from the activity's pDialog field.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Producto_Compras.this);
			pDialog.setMessage("Cargando...");
			// Cancelable, so the user can dismiss the spinner; that does not stop the background
			// load.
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

			// The dialog is dismissed on every outcome. "ok" binds the list, "vacio" reports an
			// empty cart, and null, from any error or non-200 status, is shown as a network
			// message.
			if ("ok".equals(result)) {
				pDialog.dismiss();
				listView = (ListView) findViewById(R.id.listView);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setAdapter(new ItemAdapter_car(Producto_Compras.this, items));
			} else {
				pDialog.dismiss();
				if ("vacio".equals(result)){
					Toast.makeText(getApplicationContext(),".:NO TIENE ITEMS AGREGADOS:.", Toast.LENGTH_LONG).show();
				}
				else {
				Toast.makeText(getApplicationContext(),"NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show();
				}
			}
		}
	}
}
