/*
 * Shows a user's shopping cart and sends it as an order. On a fresh start, a background task posts
 * the user, account and cart codes to a web service and parses the returned "productos" JSON into
 * the static items list. Each item gets a thumbnail decoded from local external storage. When
 * loading succeeds, the list, total and invoice text are bound and clicklist wires the discount
 * spinner, item taps, search and buy controls. Buying posts the chosen discount from a worker
 * thread and, on success, shows a dialog that leads to the invoices screen. The static items and
 * usr values outlive a single instance, so recreation can reuse them.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DecimalFormat;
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

/**
 * Cart screen; the onCreate branch and clicklist both depend on items and total_todo being filled
 * before the list and spinner are wired.
 */
public class Carrito3 extends Activity{
	
	ProgressDialog pDialog;
	
	private ListView listView;
	/**
	 * Static, so the list outlives this activity instance; onCreate reuses it on recreation and
	 * clears it before each fresh load so rows are not appended twice.
	 */
	static List<Item_carrito> items = new ArrayList<Item_carrito>();
	String arre_url = "";
	/**
	 * Shared by EnviarDatos, which closes it when the load ends; EEDatos builds its own client
	 * instead.
	 */
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	String COD; 
	/**
	 * Cart total as text, taken from the TOTAL_TODO field of the last product row; the discount
	 * listener parses it as a double, so it must hold a number before the spinner fires.
	 */
	String total_todo = "";
	TextView t_v_total;
	String cant;
	static String usr;
	String CUENTA;
	String var = null;
	static String mssg = "";
	String barra;
	ImageView logo;
	static Bitmap img_logo;
	String cod_carrito;
	/**
	 * Discount percentage without its "%" sign, set by the spinner and posted as "descuento" when
	 * the order is sent.
	 */
	String tot_desct;
	/**
	 * Invoice details from the last product row; shown as-is, or replaced by a prompt when null or
	 * empty.
	 */
	String d_factura;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carrito);
		Bundle bun = getIntent().getExtras();
		usr = bun.getString("user");
		CUENTA=bun.getString("cuenta");
		barra=bun.getString("tienda");
		cod_carrito = bun.getString("cod_carrito");
		t_v_total=(TextView) findViewById(R.id.t_v_total);
		logo=(ImageView) findViewById(R.id.imageView1);
		// Reuses the cached list only when there is saved state and the static list still holds
		// rows; otherwise, for example after the process was restarted and items is empty, the
		// cart is fetched again.
		if(savedInstanceState!=null && !items.isEmpty()){
			if (img_logo!=null){
				logo.setImageBitmap(img_logo);
			}
						
			listView = (ListView) findViewById(R.id.list_cart);         
			listView.setAdapter(new ItemAdapter_car(this, items));
			// Unlike items, total_todo is an instance field, so it must come back from the bundle
			// for the discount calculation to work.
			total_todo = savedInstanceState.getString("total_todo");
			clicklist();
		}
		else{
			items.clear(); 
		    CargaImagenes nuevaTarea = new CargaImagenes();  
			nuevaTarea.execute();
		}
		
		// The invoice-data panel opens Detalle_datos with indicador "carrito_c" plus the account,
		// user and store values.
		FrameLayout df = (FrameLayout) findViewById(R.id.d_factura);
		df.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				Intent ibc = new Intent(Carrito3.this, Detalle_datos.class);
				  ibc.putExtra("cuenta", CUENTA); 
				  ibc.putExtra("user", usr); 
				  ibc.putExtra("tienda", barra);
				  ibc.putExtra("indicador", "carrito_c");
				  Carrito3.this.startActivity(ibc);
			}						
		});	
		
	}//ON CREATE
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Keeps the undiscounted total across recreation; onCreate reads it back under the same
		// key.
		outState.putString("total_todo", total_todo);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.carrito, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {			
		case R.id.item1:
				// Empties the shared cart list before leaving for the main menu.
				items.clear();	
			 	Intent e = new Intent(this,MenuPrincipal.class);
	            startActivity(e);			
        	break;
		}
		return true;
	}
	
	private AlertDialog crearMensaje(String titulo,String mensaje) {
		

	    return new AlertDialog.Builder(this)
	    .setTitle(titulo)
	    .setMessage(mensaje)	    
	    .setPositiveButton("Ok",null)
	    .create();
	}
	
	/**
	 * Dialog id 0 shows the same success message that Validar builds directly.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    AlertDialog dialog = null;
	   
	    switch (id){
	    case 0:
	        dialog=crearMensaje(".:Felicidades:.","Tu pedido fue enviado exitosamente.");
	        break;	   
	    }
	    return dialog;
	}
	
	
	/**
	 * Non-cancelable success dialog; pressing ok finishes this screen and opens Facturas_pedido2
	 * with only the user passed along.
	 */
	void Validar(){
        AlertDialog.Builder alertDialog= new AlertDialog.Builder(this);
        alertDialog.setMessage("Tu pedido fue enviado exitosamente." );
        alertDialog.setTitle(".:Felicidades:.");
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        alertDialog.setCancelable(false);
        alertDialog.setPositiveButton("ok!",new DialogInterface.OnClickListener(){

      public void onClick(DialogInterface dialog,int which) {
    	  Intent ibc = new Intent(Carrito3.this, Facturas_pedido2.class);

  		  ibc.putExtra("user", usr);  		  
  		  
  		  finish();
  		  Carrito3.this.startActivity(ibc); 

             }

       });
        alertDialog.show();

	}
	
	
	/**
	 * Shows a blocking progress dialog, runs EEDatos on a new thread, then returns to the UI
	 * thread, because dismissing dialogs and showing toasts must happen there. Only the result
	 * "ok" counts as success.
	 */
	public void pedido() {

		// Creamos el dialog
		final ProgressDialog progress = ProgressDialog.show(this, "..Espere..", "Cargando pedido",
				false);

		// Tarea lenta en segundo plano y cuando termina cerramos el dialog
		Thread mThread = new Thread(new Runnable() {
			public void run() {
				final String enviado = EEDatos();
				runOnUiThread(new Runnable() {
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
		});

		mThread.start();
	}
	
	/**
	 * Posts the order with the user, the selected discount and the cart code, then reads the
	 * "resultado" array. It returns "ok" when the last NUM is "1", and "error0" for any other NUM
	 * or a missing entity. A JSON parse failure gives "error1", and an IOException leaves the
	 * initial "error2". Example: {"resultado":[{"NUM":"1"}]} yields "ok".
	 */
	private String EEDatos(){
	  	String valor_ok="error2";
	     	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	    	String codmessg = null;
	  	
	  	try {
				HttpParams httpParameters = new BasicHttpParams();
				 int timeoutConnection = 10;
				 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
				 int timeoutSocket = 10 ;
				 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);

				HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");	
				// Add your data
	 	    	
				List<NameValuePair> postValues = new ArrayList<NameValuePair>();
				postValues.add(new BasicNameValuePair("tag", "set_new_compra_carrito_c2")); 
				postValues.add(new BasicNameValuePair("cod_usuario", usr));			   
				postValues.add(new BasicNameValuePair("descuento", tot_desct));
				postValues.add(new BasicNameValuePair("cod_carrito", cod_carrito));
				httppost.setEntity(new UrlEncodedFormEntity(postValues));
				
				HttpResponse repuesta = httpclient.execute(httppost);
				
				HttpEntity entity = repuesta.getEntity();

				try {
			    	
			     if(entity != null) {
		    		String retSrc = EntityUtils.toString(entity);
		    		JSONObject result = new JSONObject(retSrc);
		    		JSONArray tokenList = result.getJSONArray("resultado");
			 
			     // Each entry overwrites codmessg, so only the last NUM decides the result.
			     for (int i = 0; i < tokenList.length(); i++) {						 							
						 JSONObject oj = tokenList.getJSONObject(i); 					        
						  codmessg = oj.getString("NUM");					   	   									
			 	}	    
			     }
						httpclient.close();
			if("1".equals(codmessg)){
					valor_ok="ok"; 
			}
			else{
					valor_ok="error0";
				}
				   
				}catch (JSONException e) {
						e.printStackTrace();
						return valor_ok="error1";			
				}
			}catch (IOException e) {
				
					}
			return valor_ok;
	   	}
	 
	/**
	 * Two-pass decode: the first pass reads only the image dimensions, and the second decodes with
	 * a sample size equal to the larger rounded-up ratio. Example: 1200x900 with a 300x300 target
	 * gives heightRatio ceil(900/300)=3 and widthRatio ceil(1200/300)=4, so inSampleSize is 4.
	 * Ratios of 1 or less keep the default full-size decode.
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
	
	/**
	 * Runs on the AsyncTask worker thread and fills the static items list in place. It returns
	 * "ok" after parsing, "vacio" for an empty cart, and null for a non-200 status, an IOException
	 * or a JSON error. The adapter is attached only later, in onPostExecute.
	 */
	private String EnviarDatos(){
    	
    	  String URL,title,precio,total,cantidad,descuento,detalle_total;
    try
    {  
    	HttpParams httpParameters = new BasicHttpParams();
    	 int timeoutConnection = 10;
    	 HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
    	 int timeoutSocket = 10 ;
    	 HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
    			
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");	
			
			// Add your data 
			
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag", "get_carrito2")); 
			postValues.add(new BasicNameValuePair("cod_usuario", usr));
			postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
			postValues.add(new BasicNameValuePair("cod_carrito", cod_carrito));
			
			
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			
			// Ejecutamos la petición
			HttpResponse respuesta = httpclient.execute(httppost);
			
			// Analizamos el estado del a respuesta
			int statusCode = respuesta.getStatusLine().getStatusCode();
   	   		
			
			// Any non-200 status returns null, which onPostExecute reports as a network problem.
			if (statusCode != HttpStatus.SC_OK){
				Log.w("conexion", "Error " + statusCode + " while retrieving " );
				return null;
			}
			
			// Obtenemos la respuesta
			HttpEntity entity = respuesta.getEntity();		
			
		try
		{
    		
		    if(entity != null) {
		    	String retSrc = EntityUtils.toString(entity);
		    	JSONObject result = new JSONObject(retSrc); 
		    	JSONArray tokenList = result.getJSONArray("productos");
		    	
		    	
		    	for (int i = 0; i < tokenList.length(); i++) {
				
		    		 JSONObject oj = tokenList.getJSONObject(i);
							
						  
						 COD = oj.getString("COD_ARTICULO"); 
						  // A COD_ARTICULO read as the text "null" marks an empty cart; the method
						  // returns "vacio" at once, without adding that row.
						  if(COD.equals("null")){
								return "vacio";							
						  }
						 URL = oj.getString("URL"); 
						 title = oj.getString("DESCRIPCION"); 
						 cantidad = oj.getString("CANTIDAD");
						 total = oj.getString("TOTAL");
						 precio = oj.getString("PRECIO");	
						 detalle_total = oj.getString("DETALLE_TOTAL");	
						 descuento = oj.getString("DESCUENTO");
						 d_factura = oj.getString("d_factura");
						 // Overwritten on every row, so d_factura and total_todo end up holding
						 // the last row's values.
						 total_todo = oj.getString("TOTAL_TODO");
																							 					   
				    	   // Rows without an image URL get a null bitmap and a null url. Example
				    	   // text: cantidad 2, precio 10, descuento 5 gives "Cantidad: 2\nPrecio:
				    	   // $ 10\nDescuento: 5%".
				    	   if (URL.equals("null")){
				    		   items.add(new Item_carrito(null, title, "Cantidad: "+cantidad+"\nPrecio: $ "
				    		+precio+ "\nDescuento: "+descuento+"%", "Precio + IVA: $  "+total, "Cantidad: "+cantidad+
				    		"\nPrecio: "+precio+"\n"+detalle_total, cantidad,null, COD));
		    	            			 
				    	   }else {
		    		   
				    	   String PRODUCT_IMG_URL = "http://203.0.113.10/images/pe/"+URL;
		    		   // The thumbnail is decoded from a local copy under the external storage
		    		   // directory, limited to roughly 300x300; if the file cannot be decoded, the
		    		   // bitmap is null.
		    		   Bitmap bmp = ShrinkBitmap(Environment.getExternalStorageDirectory()+"/imagenesmaqsum/pe/"+URL, 300, 300);  					    		   
		    				   items.add(new Item_carrito(
		    				bmp, title, "Cantidad: "+cantidad+"\nPrecio: $ "+precio+"\nDescuento: "+descuento+"%", "Precio + IVA: $  "+total,"Cantidad: "+cantidad+
		    					    		"\nPrecio: "+precio+"\n"+detalle_total, cantidad, URL, COD));
		    	           
		    	            
		    	   }
		 }
													
		    	
			}	    
				httpclient.close();
				
				return "ok";
		}
		catch(JSONException e)
		{
			e.printStackTrace();
		}
		finally
		{
			// Cerramos el cliente HTTP
			if (httpclient != null) httpclient.close();
		}
    }
    catch(IOException e)
    {
    	return null;
    	
    }
    return null;
	
}
	
    /**
     * Must run after listView holds its adapter and total_todo is set, since it registers
     * listeners that read both.
     */
    public void clicklist(){
    	final Spinner asd = (Spinner)findViewById(R.id.spinner1);
    	final ArrayAdapter adapter = ArrayAdapter.createFromResource( 
                this,R.array.descuento,android.R.layout.simple_spinner_item); 
    	adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item );                
    	asd.setAdapter(adapter);  
    	
    	asd.setOnItemSelectedListener(new OnItemSelectedListener() {
    	    @Override
    	    public void onItemSelected(AdapterView<?> parentView, 
    	        View selectedItemView, int position, long id) {
    	      // The discounted total is derived from the selected text. Example: "15%" becomes
    	      // "15", and with total_todo "100.00" the discount tottt is 15.0, so the label shows
    	      // "85.00".
    	      tot_desct = adapter.getItem(position).toString();
    	      tot_desct=tot_desct.replace("%", "");
    	      Double tottt = (Double.parseDouble(total_todo)*(Double.parseDouble(tot_desct)/100));
    	      DecimalFormat df = new DecimalFormat("0.00");    	      
    	      t_v_total.setText(" TOTAL \n \t$ "+df.format(Double.parseDouble(total_todo)-tottt));    	    	    	
    	    }

    	    @Override
    	    public void onNothingSelected(AdapterView<?> parentView) {
    	    }

    	});
  
    listView.setOnItemClickListener(new OnItemClickListener() {   
    	
    		public void onItemClick(AdapterView<?> adapter, View view, int position, long arg ) {      	
    	       	
                // Forwards the tapped item's fields plus the user, account, store and cart codes
                // to Producto_carrito3, and finishes this screen.
                Item_carrito item = (Item_carrito) listView.getAdapter().getItem(position);
                Intent i = new Intent(Carrito3.this, Producto_carrito3.class); 
                i.putExtra("url",item.geturl());
                i.putExtra("title",item.getTitle());
                i.putExtra("var",item.getvar());   
                i.putExtra("precio",item.getPRECIO()); 
                i.putExtra("codigo_articulo", item.getCOD());
				i.putExtra("user", usr);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				i.putExtra("cantidad", item.getcantidad());
				i.putExtra("cod_carrito", cod_carrito);
				Carrito3.this.finish();
                startActivity(i);
                finish();
                                
          }
       
		});       	
    
    // Search opens Buscar, passing only the user.
    ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
	lupa.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
			Intent i = new Intent(Carrito3.this, Buscar.class); 					   								
			  i.putExtra("user", usr);
			startActivity(i);

		}
	});
	// Buying sends the order with whatever discount the spinner last set.
	ImageButton compra = (ImageButton) findViewById(R.id.b_compra);
	compra.setOnClickListener(new View.OnClickListener() {
		public void onClick(View v) {
							
			pedido();
		
		}
	});    	
 
   }
    
    /**
     * Runs EnviarDatos in the background behind a non-cancelable spinner dialog, then builds the
     * UI or reports the failure on the main thread.
     */
    private class CargaImagenes extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
			pDialog = new ProgressDialog(Carrito3.this);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}

		@Override
		protected String doInBackground(final String... args) {
			Log.i("doInBackground", "Entra en doInBackground");
			return EnviarDatos();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if("ok".equals(result)){			
			pDialog.dismiss();
			
			  
			  listView = (ListView) findViewById(R.id.list_cart); 
			  listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);	                                  
			  listView.setAdapter(new ItemAdapter_car(Carrito3.this,  			
				  items));
			  // Shows the undiscounted total; the spinner listener set up in clicklist replaces it
			  // when a discount is selected.
			  t_v_total.setText(" TOTAL \n \t$ "+total_todo);
			 
			  // With no invoice data, the user is prompted to enter it.
			  if (d_factura == null || d_factura.equals("")){					
					TextView fact=(TextView) findViewById(R.id.t_d_factura);
					fact.setText("Ingrese los datos"+"\n");
					
				}else{
					TextView fact=(TextView) findViewById(R.id.t_d_factura);
					fact.setText(d_factura);
				}
			  clicklist(); 
			  
			}else{
				pDialog.dismiss();	
				// "vacio" shows the empty-cart message and a zero total; null, which covers HTTP,
				// I/O and JSON failures, shows the network message.
				if("vacio".equals(result)){
					Toast.makeText(getApplicationContext(), ".:NO TIENE ITEMS AGREGADOS:.", Toast.LENGTH_LONG).show();
					t_v_total.setText(" TOTAL \n \t$ 0.00");	
				} else {
					Toast.makeText(getApplicationContext(),"NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show();
				}
				
			}
		}

	}
  
}
