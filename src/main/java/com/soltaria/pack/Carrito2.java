/*
 * Shows one user's shopping cart and hands off to detail, search, payment and catalogue screens.
 * onCreate reads the launching extras, then either rebuilds the list from the static items kept by
 * an earlier instance or clears them and starts CargaImagenes, whose background step EnviarDatos
 * posts a form request and turns the "productos" JSON rows into Item_carrito entries with
 * downscaled images from external storage. onPostExecute binds the list, total and invoice text
 * and then calls clicklist, which wires the list rows and both buttons. pedido runs EEDatos on a
 * worker thread, posts a purchase request and shows the Validar dialog only when the reply reads
 * "ok".
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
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

public class Carrito2 extends Activity {

	/**
	 * Applied to the logo view only when restoring from a saved state, and only when it is
	 * non-null.
	 */
	static Bitmap img_logo;
	private ListView listView;
	ImageView logo;
	/**
	 * Static, so each onCreate overwrites it for every instance; it is sent as cod_usuario in both
	 * requests and passed on to the next screens.
	 */
	static String usr;
	
	/**
	 * Only total_todo starts as ""; the others start null. COD ends up holding the article code of
	 * the last parsed row.
	 */
	String  barra,COD,cant,tot_desct,total_todo="";
	/**
	 * Static and shared by all instances of this screen. EnviarDatos appends to it on the
	 * background thread and the adapter reads it on the UI thread.
	 */
	static List<Item_carrito> items= new ArrayList<Item_carrito>();
	static String mssg="";
	
	
	/**
	 * d_factura keeps the value from the last parsed row and stays null when the reply has no
	 * rows.
	 */
	String cod_carrito,CUENTA,d_factura,fecha,num_pedido;
	ProgressDialog pDialog;
	String var = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carrito2);
		
		// The extras are dereferenced without a null check, so the launching Intent must carry
		// them.
		Bundle bun=getIntent().getExtras();
		usr=bun.getString("user");
		CUENTA=bun.getString("cuenta");
		barra=bun.getString("tienda");
		cod_carrito=bun.getString("cod_carrito");
		fecha=bun.getString("fecha");
		num_pedido=bun.getString("num_pedido");
		
		
		// Must be found before CargaImagenes runs, because onPostExecute writes the total into it.
		t_v_total=(TextView)findViewById(R.id.t_v_total);
		logo=(ImageView)findViewById(R.id.imageView1);
		
		// items and img_logo are static, so they outlive a recreated instance within the same
		// process. On restore the list is rebuilt from them without another request. A fresh start,
		// or a restore in a new process where the list is empty, clears the list and reloads it.
		if(savedInstanceState!=null && !items.isEmpty()){
			if(img_logo!=null){
				logo.setImageBitmap(img_logo);
			}
			listView = (ListView)findViewById(R.id.list_cart);
			listView.setAdapter(new ItemAdapter_car(this,items)); 
			clicklist();
			
		}
		else{
				// Clearing before the load keeps a restarted fetch from appending the same
				// products again after the previous rows.
				items.clear();
				CargaImagenes nuevaTarea= new CargaImagenes();
				nuevaTarea.execute();
				}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.carrito, menu);

		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {

		// Emptying the static list here means the next start of this screen reloads from the
		// server. The method returns true for every item, including ones it does not handle.
		case R.id.item1:
			items.clear();
			Intent  e=new Intent(Carrito2.this,MenuPrincipal.class);
			startActivity(e);
			
			break;


		}
		return true;
	}
	
	//------------------- CREACION DE MENSAJE-------------------------//
	private AlertDialog crearMensaje(String titulo, String mensaje) {
		return new AlertDialog.Builder(this)
		.setTitle(titulo)
		.setMessage(mensaje)
		.setPositiveButton("Ok", null)
		.create();
	}
	/**
	 * Id 0 yields the success message; any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		
		AlertDialog dialog = null;
		switch (id) {
		
		case 0:
			dialog = crearMensaje(".:Felicidades:.", "Tu pedido fue enviado exitosamente.");
			break;
		
		
		}
		
		return dialog;
	}
	/**
	 * Not cancelable, so the user can leave only through the button, which opens Catalogo without
	 * finishing this activity.
	 */
	void Validar(){
	    AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
	    // Setting Dialog Message
	    alertDialog.setMessage("Tu pedido fue enviado exitosamente.");
	    // Setting Dialog Title
	    alertDialog.setTitle(".:Felicidades:.");
	    // Setting alert dialog icon
	    alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	    alertDialog.setCancelable(false); 
	    // Setting OK Button
	    alertDialog.setPositiveButton("ok!",
	      new DialogInterface.OnClickListener() {
	       @Override
		public void onClick(DialogInterface dialog, int which) {
	        
	        
	        Intent  e=new Intent(Carrito2.this,Catalogo.class);
			startActivity(e);
		    
	       }
	      });
	   
	    // Showing Alert Message
	    alertDialog.show();
	}
	//----------------------------------------------------------//
	//-------------------GENERACION DE PEDIDO--------------------//
	public void pedido(){
		// Must be called on the UI thread. EEDatos runs on a new thread because it blocks on the
		// network, and its result comes back through runOnUiThread to dismiss the progress dialog
		// and show either Validar or an error toast.
		final ProgressDialog progress = ProgressDialog.show(this, "..Espere..","Cargando pedido", false);
		new Thread(new Runnable() {
			   public void run() {
			    //time consuming action
				   final String enviado = EEDatos();
				
			    runOnUiThread(new Runnable() {
			     @Override
			     public void run() {
			      progress.dismiss();
			      if("ok".equals(enviado)){
			       Validar();
			      }
			      else{
			       Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
			      }
			     }
			    });
			   }
			  }).start();
	}
	/**
	 * Uses its own client rather than the shared field. It returns "ok" only when the last NUM in
	 * "resultado" is "1". Other values, an empty array or a null entity give "error0", a JSON
	 * error gives "error1", and an IOException leaves "error2".
	 */
	private String EEDatos() {
		
		final AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		
		String s = "error2";

		try {
			String codmessg = null;
			HttpParams httpParameters = new BasicHttpParams();
			// Set the timeout in milliseconds until a connection is established.
			// The default value is zero, that means the timeout is not used.
			int timeoutConnection = 10;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
			// Set the default socket timeout (SO_TIMEOUT)
			// in milliseconds which is the timeout for waiting for data.
			int timeoutSocket = 10;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			// Creating HTTP Post
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");

			
			
			// Building post parameters
			// key and value pair
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			
			

			// The tag selects the server operation, and only the user code goes with it.
			postValues.add(new BasicNameValuePair("tag", "set_new_compra_carrito_c"));
			
			postValues.add(new BasicNameValuePair("cod_usuario", usr));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));

			// Making HTTP request
			HttpResponse respuesta = httpclient.execute(httppost);
			
				HttpEntity entity = respuesta.getEntity();
				try{
					// Read the contents of an entity and return it as a String.
					if (entity != null) {
						// Getting entity details
						// Read the contents of an entity and return it as a String.

						String retSrc = EntityUtils.toString(entity);

						JSONObject result = new JSONObject(retSrc);


						JSONArray tokenList = result.getJSONArray("resultado");

						// Only the last row's NUM survives the loop. For example,
						// [{"NUM":"0"},{"NUM":"1"}] leaves "1" and yields "ok".
						for (int i = 0; i < tokenList.length(); i++){

							JSONObject oj = tokenList.getJSONObject(i);
						
							codmessg = oj.getString("NUM");
								
						}
					
					}
					
					httpclient.close();
					// Calling equals on the literal tolerates a null codmessg, so a reply with no
					// rows falls to "error0".
					if("1".equals(codmessg)){
						s = "ok";
					}
					else{
						s = "error0";
					}
				}catch(JSONException e){
					e.printStackTrace();
					s = "error1";
				}

			
		} catch (IOException e) {
		}
		
		return s;
	}
	//----------------------------------------------------------//
	
	//-------------------LLENAR LISTA CON DATOS DEL PHP-------//
	private String EnviarDatos() {

		
		        // Runs on the CargaImagenes background thread and uses the shared httpclient
		        // field. It returns "ok" after every row is appended and "vacio" when a row's code
		        // is the text "null". It returns null on a non-200 status, a JSONException or an
		        // IOException.
		        try {

		            HttpParams httpParameters = new BasicHttpParams();
		            // Set the timeout in milliseconds until a connection is established.
		            // The default value is zero, that means the timeout is not used.
		            int timeoutConnection = 10;
		            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		            // Set the default socket timeout (SO_TIMEOUT)
		            // in milliseconds which is the timeout for waiting for data.
		            int timeoutSocket = 10;
		            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		            // Creating HTTP Post
		            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");

		            
		            
		            // Building post parameters
		            // key and value pair
		            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
		            

		            postValues.add(new BasicNameValuePair("tag", "get_carrito2"));
		            postValues.add(new BasicNameValuePair("cod_usuario", usr));
		            
		            postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
		            
		            postValues.add(new BasicNameValuePair("cod_carrito", cod_carrito));

		            httppost.setEntity(new UrlEncodedFormEntity(postValues));

		            // Making HTTP request
		            HttpResponse respuesta = httpclient.execute(httppost);

		            //Verificamos si se genera respuesta o error de conexión a la pagina
		    	    int statusCode = respuesta.getStatusLine().getStatusCode();
		    	    
		    	    // A null return makes onPostExecute show the no-coverage toast.
		    	    if (statusCode != HttpStatus.SC_OK) {
		    	        Log.w("conexion", "Error " + statusCode + " while retrieving ");
		    	        return null;
		    	    }
		    	    HttpEntity entity = respuesta.getEntity();
		    	    	try{
		    	    		// Read the contents of an entity and return it as a String.
			    	    	if (entity != null) {
			    				// Getting entity details
			    				// Read the contents of an entity and return it as a String.

			    				String retSrc = EntityUtils.toString(entity);

			    				JSONObject result = new JSONObject(retSrc);


			    				JSONArray tokenList = result.getJSONArray("productos");

			    				// Each row adds one item, while d_factura and total_todo are
			    				// overwritten each time. With two rows whose TOTAL_TODO are
			    				// "10.00" and "12.50", the screen shows "12.50".
			    				for (int i = 0; i < tokenList.length(); i++){

			    					JSONObject oj = tokenList.getJSONObject(i);
			    				
			    					COD = oj.getString("COD_ARTICULO");
			    					
			    					// org.json's getString turns a JSON null into the text "null",
			    					// so a null article code marks an empty cart. Rows already
			    					// added stay in items, and the return still runs the finally
			    					// block that closes the client.
			    					if(COD.equals("null")){
			    						return "vacio";
			    					}
			    					String token = oj.getString("URL");
			    					String title = oj.getString("DESCRIPCION");
			    					String cantidad = oj.getString("CANTIDAD");
			    					String total=oj.getString("TOTAL");
			    					String precio=oj.getString("PRECIO");
			    					String detalle_total=oj.getString("DETALLE_TOTAL");
			    					String descuento=oj.getString("DESCUENTO");
			    					 d_factura=oj.getString("d_factura");
			    					 total_todo=oj.getString("TOTAL_TODO");
			    					

			    					// A row without an image gets a null bitmap and a null url in
			    					// its item.
			    					if(token.equals("null")){
			    						items.add(new Item_carrito(null, title, 
			    								"Cantidad: "+cantidad+
												"\nPrecio: $ "+ precio +
												"\nDescuento: "+ descuento +"%",
												"Precio + IVA: $  "+ total ,
												"Cantidad: "+cantidad+
												"\nPrecio: "+ precio +
												"\n"+ detalle_total, cantidad, null,COD));	
			    					}
			    					else{
			    						  String s="http://203.0.113.10/images/pe/"+token;
			    						
			    						// La imagen se lee desde el almacenamiento externo
			    						Bitmap bmp=ShrinkBitmap(Environment.getExternalStorageDirectory()+"/imagenesmaqsum/pe/"+token, 300,300);
			    						
										// The arguments are the title, a summary with quantity,
										// price and discount, the price with tax, a detail text,
										// the quantity, the image token and the article code.
										items.add(new Item_carrito(bmp, title, 
												"Cantidad: "+cantidad+
												"\nPrecio: $ "+ precio +
												"\nDescuento: "+ descuento +"%",
												"Precio + IVA: $  "+ total ,
												"Cantidad: "+cantidad+
												"\nPrecio: "+ precio +
												"\n"+ detalle_total, cantidad,token,COD));
										
									}
								}

			    		
			    			}
			    	    	
			    			// The finally block below closes the client again after this.
			    			httpclient.close();
			    			return "ok";
			    			
		    	    	}catch(JSONException e){
		    	 			e.printStackTrace();
		    			} finally{
		    				  // When HttpClient instance is no longer needed,
		    			      // shut down the connection manager to ensure
		    			      // immediate deallocation of all system resources
		    			      if (httpclient != null) {
		    			    	  httpclient.close();
		    			          
		    			        }
		    			}
					
		        } catch (IOException e) {

				}
				return null;
	}
	/**
	 * Decodes in two passes. The first reads only the dimensions, and the second decodes with a
	 * sample size taken from the larger of the two ratios. For example, 1200x900 against 300x300
	 * gives ratios 4 and 3, so the sample size is 4 and the result is about 300x225. When both
	 * ratios are 1 or less, the file decodes at full size.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height){

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

		if (heightRatio > 1 || widthRatio > 1)
		{
			if (heightRatio > widthRatio)
			{
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio; 
			}
		}

		bmpFactoryOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, bmpFactoryOptions);
	}
	//----------------------------------------------------------//
	//--CLASE CARGAIMAGENES QUE CARGA LOS DATOS DEL CARRITO.--//
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	String  arre_url="";
	TextView t_v_total;
	
	
	/**
	 * onPreExecute shows a non-cancelable spinner, doInBackground calls EnviarDatos off the UI
	 * thread, and onPostExecute dismisses the spinner and updates the views on the UI thread.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String>{
		ProgressDialog pDialog;
		protected void onPreExecute(){
			super.onPreExecute();
			pDialog = new ProgressDialog(Carrito2.this);
            pDialog.setMessage("Cargando...");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
           
		}
		protected String doInBackground(String... params){
			Log.i("doInBackground", "Entra en doInBackground");
			return EnviarDatos();
			
		}
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// A reply of "ok" with zero rows still lands here, with an empty list and an empty
			// total text.
			if("ok".equals(result)){
				pDialog.dismiss();
				listView = (ListView)findViewById(R.id.list_cart);
				listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
				listView.setAdapter(new ItemAdapter_car(Carrito2.this,items)); 
				t_v_total.setText(" TOTAL \n"+" \t$ "+total_todo);
				
				// A missing invoice description shows a prompt to enter the data instead.
				if(d_factura == null || d_factura.equals("")){
					TextView fact=(TextView) findViewById(R.id.t_d_factura);
		    		fact.setText("Ingrese los datos"+"\n");
				}
				else{
					TextView fact=(TextView) findViewById(R.id.t_d_factura);
		    		fact.setText(d_factura);
				}
				
				
				// The list is assigned just above, which clicklist needs. Because clicklist is
				// called only after a successful load or a restore, the search and purchase
				// buttons have no listeners on the failure paths.
				clicklist();
				
			}
			else{
				pDialog.dismiss();
				// "vacio" shows an empty-cart toast and a zero total. Any other result, including
				// null, is reported as a network problem.
				if("vacio".equals(result)){
		    		Toast.makeText(getApplicationContext(), ".:NO TIENE ITEMS AGREGADOS:.", Toast.LENGTH_LONG).show();
		    		
		    		t_v_total.setText(" TOTAL \n"+" \t$ 0.00");
				}
				else{
				Toast.makeText(getApplicationContext(), "NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show();
				}
			}
			
		}
	}
	//----------------------------------------------------------------------
	//-------------ACCION AL HACER CLICK EN LA LISTA--------------------//
	public void clicklist(){
		// listView must be non-null here, so this runs only after an adapter has been set.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
				
				// The row is taken from the adapter by its clicked position, so it matches the
				// item the adapter shows at that position.
				Item_carrito item = (Item_carrito)listView.getAdapter().getItem(position);
				
				Intent i = new Intent(Carrito2.this,Producto_carrito.class);
				
				                  i.putExtra("url", item.geturl());
								  i.putExtra("title",item.getTitle());
								  i.putExtra("var", item.getvar());
								  i.putExtra("precio", item.getPRECIO());
								  i.putExtra("codigo_articulo", item.getCOD());
								  i.putExtra("user", usr);
								  i.putExtra("cuenta",CUENTA);
								  i.putExtra("tienda",barra);
								  i.putExtra("cantidad",item.getcantidad());
								  startActivity(i);
				
			}
		});
			//------------------------BOTON BUSCAR---------------------------------//
		    ImageButton bt_buscar=(ImageButton) findViewById(R.id.b_lupa);
			bt_buscar.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					Intent  i=new Intent(Carrito2.this,Buscar.class);
					i.putExtra("user",usr);
					startActivity(i);
				}
			});
			
			//---------------------------------------------------------------//
			//------------------------BOTON COMPRAR---------------------------------//
		   ImageButton bt_compra=(ImageButton) findViewById(R.id.b_compra);
		   bt_compra.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// The purchase screen gets the cart total as "valor", along with the order
					// number and date received in this screen's extras.
					Intent ibc=new Intent(Carrito2.this,Informacion_pago.class);
					ibc.putExtra("cuenta",CUENTA);
					ibc.putExtra("user",usr);
					ibc.putExtra("tienda",barra);
					ibc.putExtra("valor", total_todo);
					ibc.putExtra("num_pedido", num_pedido);
					ibc.putExtra("fecha", fecha);
					startActivity(ibc);
				}
			});
			
			//---------------------------------------------------------------//
	}
	//---------------------------------------------------------------//
}
