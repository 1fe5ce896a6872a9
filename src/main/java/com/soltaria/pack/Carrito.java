/*
 * Shows the signed-in user's shopping cart and sends the order. On a fresh start, a background
 * task posts the user and account to a web service, fills the shared static item list from the
 * returned JSON, and shows the total and invoice details. Once the list is attached, clicklist
 * wires up the discount spinner, the item clicks and the buttons. The buy button first checks the
 * cart with the service, then asks for a comment, transport, RUC and business name, and posts the
 * order on a worker thread. Network calls run off the UI thread, and their results come back
 * through runOnUiThread or onPostExecute.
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
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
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
 * Several fields are static, so their values outlive one activity instance and stay shared with
 * any later Carrito in the same process.
 */
public class Carrito extends Activity {
	/**
	 * Static user code read from the launching intent; it is sent with every request and passed on
	 * to the screens this one opens.
	 */
	static String usr;
	ImageView logo;
	private ListView listView;
	String arre_url= "";
	ProgressDialog pDialog;
	String barra,cant,CUENTA,tot_desct,COD,d_factura;
	/**
	 * Shared, static cart contents; it is appended to by EnviarDatos on a background thread and
	 * only handed to a list adapter after that task finishes.
	 */
	static List<Item_carrito> items = new ArrayList<Item_carrito>();
	private static final int DIALOG_KEY = 0;
	/**
	 * Instance-wide client used by EnviarDatos; the other two request methods create and close
	 * their own client instead.
	 */
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");	
	static Bitmap img_logo;
	static String mssg="";
	TextView t_v_total;
	/**
	 * total_todo holds the cart total as text from the service; the four other strings are filled
	 * from the order dialog just before pedido runs.
	 */
	String total_todo="",coment,transp,truc,trazon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.carrito);

		// All three extras come from the caller; getExtras must return a non-null bundle, or the
		// next line throws.
		Bundle bun = getIntent().getExtras();
		usr = bun.getString("user");
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");
		// An intent without an account falls back to the account code "5".
		if(CUENTA == null) CUENTA = "5";
		t_v_total = (TextView) findViewById(R.id.t_v_total);
		logo = (ImageView) findViewById(R.id.imageView1);
		
		// A recreated activity reuses the static item list and the saved total rather than calling
		// the service again; this needs both a saved state and a non-empty list.
		if(savedInstanceState!=null && !items.isEmpty())
		{
			if(img_logo!=null)logo.setImageBitmap(img_logo);
			//Lista
			listView = (ListView) findViewById(R.id.list_cart);
			listView.setAdapter(new ItemAdapter_car(this, items));
			total_todo = savedInstanceState.getString("total_todo");
			clicklist();
		}
		else
		{
			// Clearing first keeps items from a previous visit from being duplicated, since
			// EnviarDatos only appends.
			items.clear();	
			CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();
		}
		
		// Tapping the invoice area opens Detalle_datos with the session extras and the "carrito_c"
		// marker.
		FrameLayout df = (FrameLayout) findViewById(R.id.d_factura);
		df.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent ibc = new Intent(Carrito.this, Detalle_datos.class);
				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("user", usr);
				ibc.putExtra("tienda", barra);
				ibc.putExtra("indicador", "carrito_c");
				
				startActivity(ibc);
				}
			});
		
	}
	
	/**
	 * Saves the total so the restore branch in onCreate can show discounts on it without
	 * reloading.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("total_todo", total_todo);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.carrito, menu);
		
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// The first menu item empties the shared cart list before going back to the main menu.
		switch(item.getItemId()){
		case R.id.item1:
			items.clear();
			Intent e = new Intent(Carrito.this, MenuPrincipal.class);
			startActivity(e);
		break;
		
		
		}
		return true;
	}
	
	private AlertDialog crearMensaje(String titulo,String mssg) {
		return new AlertDialog.Builder(this)
		.setTitle(titulo)
		.setMessage(mssg)
		.setPositiveButton("Ok", null)
		.create();
		}
	
	/**
	 * Legacy dialog callback: id 0 (DIALOG_KEY) builds the success alert, and any other id yields
	 * no dialog.
	 */
	protected Dialog onCreateDialog(int id) {
		AlertDialog alerta = null;
		switch (id) {
		case DIALOG_KEY:
		alerta=
		crearMensaje(".:Felicidades:.","Tu pedido fue enviado exitosamente.");
		break;
		default:
		alerta = null;
		}
		return alerta;
		}

	/**
	 * Collects the extra order data in a modal prompt; only the OK button goes on to submit the
	 * order.
	 */
	public void valores_extra()
	{
		LayoutInflater li = LayoutInflater.from(this);
		View promptsView = li.inflate(R.layout.prompts, null);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
		
		// set prompts.xml to alertdialog builder
		alertDialogBuilder.setView(promptsView);
		
		final EditText txtcomentario = (EditText) promptsView.findViewById(R.id.editText1);
		final EditText txttransporte = (EditText) promptsView.findViewById(R.id.editText2);
		final EditText txtruc = (EditText) promptsView.findViewById(R.id.editText3);
		final EditText txtrazon = (EditText) promptsView.findViewById(R.id.editText4);
		
		// set dialog message
		alertDialogBuilder
			.setCancelable(false)
			.setPositiveButton("OK",
			  new DialogInterface.OnClickListener() {
			    // Copies the four fields into instance fields before pedido, because EEDatos reads
			    // them from there on its worker thread.
			    public void onClick(DialogInterface dialog,int id) {
			    	coment=txtcomentario.getText()+"";
			    	transp=txttransporte.getText()+"";
			    	truc=txtruc.getText()+"";
			    	trazon=txtrazon.getText()+"";
			    	
			    	pedido();	    			    	
			    }
			  })
			.setNegativeButton("Cancel",
			  new DialogInterface.OnClickListener() {
			    public void onClick(DialogInterface dialog,int id) {
				dialog.cancel();
			    }
			  });
		
		// create alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();
		
		// show it
		alertDialog.show();
		}
	
	
	/**
	 * Non-cancelable success dialog; its only button takes the user to the catalogue.
	 */
	void Validar()
    {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
       
 alertDialog.setMessage("Tu pedido fue enviado exitosamente.");
 alertDialog.setTitle(".:Felicidades:.");
 alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
 alertDialog.setCancelable(false);
 alertDialog.setPositiveButton("ok!",new DialogInterface.OnClickListener()
 {
   public void onClick(DialogInterface dialog,int which)
   {
Intent e = new Intent(Carrito.this, Catalogo.class);
startActivity(e);
   }
 });

 alertDialog.show();
    }
	
	/**
	 * Shows a blocking progress dialog, runs EEDatos on a new thread, then dismisses it and
	 * reports the outcome back on the UI thread.
	 */
	public void pedido()
	{  
		final ProgressDialog progress = ProgressDialog.show(this,"..Espere..","Cargando pedido", false);
		new Thread(new Runnable() {
		 public void run()
     { 
   	  final String enviado = EEDatos();
    
      runOnUiThread(new Runnable() {
           public void run()
          {   
           	progress.dismiss();
           	// Only the exact result "ok" counts as success; every error code gives the same toast.
           	if("ok".equals(enviado))
           	{
           		Validar();
           	}
           	else
           	{
           		Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
           	}
          }
       });
            
		 }
		}).start();
	}
	
	/**
	 * Posts the order and turns the reply into a status string: "ok" when the last NUM in
	 * "resultado" is "1", "error0" for any other or absent NUM, "error1" on malformed JSON, and
	 * "error2" left unchanged on an IOException.
	 */
	private String EEDatos()
	{
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		String s="error2";
		String codmessg=null;
		
		String url="http://203.0.113.10/glbwsrv/";
		
		try
			{     
				 HttpParams httpParameters = new BasicHttpParams();
			     HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			     HttpConnectionParams.setSoTimeout(httpParameters, 10);
					
					HttpPost httppost = new HttpPost(url);
			    	List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					// tot_desct is the discount set by the spinner in clicklist; coment, transp,
					// truc and trazon come from the valores_extra dialog.
					postValues.add(new BasicNameValuePair("tag","set_new_compra_carrito_c"));
					postValues.add(new BasicNameValuePair("cod_usuario",usr));
					postValues.add(new BasicNameValuePair("descuento",tot_desct));	
					postValues.add(new BasicNameValuePair("comentario",coment));
					postValues.add(new BasicNameValuePair("transporte",transp));
					postValues.add(new BasicNameValuePair("ruc",truc));
					postValues.add(new BasicNameValuePair("razon_social",trazon));
					httppost.setEntity(new UrlEncodedFormEntity(postValues));

					HttpResponse respuesta = httpclient.execute(httppost);
					HttpEntity entity = respuesta.getEntity();
					try{
						if (entity != null)
						{
							String retSrc = EntityUtils.toString(entity);	
							JSONObject result = new JSONObject(retSrc);		
							JSONArray tokenList = result.getJSONArray("resultado");
							
							// Each pass overwrites codmessg, so only the last entry of "resultado"
							// decides the result.
							for (int i = 0; i < tokenList.length(); i++)
							{
								JSONObject oj = tokenList.getJSONObject(i);
								codmessg = oj.getString("NUM");
								
							}
							
						}
						httpclient.close();
						
						s = "1".equals(codmessg) ? "ok" : "error0";
					}
					catch(JSONException e)
					{ 
						e.printStackTrace();s="error1";
						
					}	
			}
			catch(IOException ex)
			{
				
			}
			
		return s;
	}
	
	/**
	 * Loads the cart on the AsyncTask's worker thread and returns "ok", "vacio" or null;
	 * onPostExecute picks the screen state from that value.
	 */
	private String EnviarDatos()
	{
		String url="http://203.0.113.10/glbwsrv/";
		
		try
			{     
				 HttpParams httpParameters = new BasicHttpParams();
			     HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			     HttpConnectionParams.setSoTimeout(httpParameters, 10);
					
					HttpPost httppost = new HttpPost(url);
			    	List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					postValues.add(new BasicNameValuePair("tag","get_carrito"));
					postValues.add(new BasicNameValuePair("cod_usuario",usr));
					postValues.add(new BasicNameValuePair("cod_cuenta",CUENTA));
					httppost.setEntity(new UrlEncodedFormEntity(postValues));

					HttpResponse respuesta = httpclient.execute(httppost);
					int statusCode = respuesta.getStatusLine().getStatusCode();
					
					// Any HTTP status other than 200 gives null, which onPostExecute shows as a
					// network-coverage message.
					if(statusCode != HttpStatus.SC_OK)
					{
						Log.w("conexion", "Error " + statusCode + " while retrieving ");
						return null;
					}
					
					HttpEntity entity = respuesta.getEntity();
					try{
						if (entity != null)
						{
							String retSrc = EntityUtils.toString(entity);	
							JSONObject result = new JSONObject(retSrc);		
							JSONArray tokenList = result.getJSONArray("productos");
							
							for (int i = 0; i < tokenList.length(); i++)
							{
								JSONObject oj = tokenList.getJSONObject(i);
								
								// A product code of the literal text "null" marks an empty cart;
								// the method returns "vacio" at once, keeping any rows already
								// added to items.
								COD = oj.getString("COD_ARTICULO");
								if(COD.equals("null"))return "vacio";
									
								String t_url = 			oj.getString("URL");
								String t_descripcion = 	oj.getString("DESCRIPCION");
								String t_cantidad = 	oj.getString("CANTIDAD");
								String t_un_producto = 	oj.getString("NUM_PARTE");
								String total = 			oj.getString("TOTAL");
								String PRECIO = 		oj.getString("PRECIO");
								String DETALLE_TOTAL = 	oj.getString("DETALLE_TOTAL");
								String t_descuento = 	oj.getString("DESCUENTO");
								
								// These two values are reassigned on every row, so the last
								// product's invoice text and grand total are the ones shown.
								d_factura = 		oj.getString("d_factura");
								total_todo = 		oj.getString("TOTAL_TODO");
								
								// Rows without an image keep a null bitmap and a null url; the
								// others load a bitmap from local storage under the image name.
								if(t_url.equals("null"))
								{
									items.add(new Item_carrito(null, t_descripcion, "Codigo: "+t_un_producto+"\n"+"Cantidad: "+t_cantidad+"\n"+"Precio: $ "+PRECIO+"\n"+"Descuento: "+t_descuento+"%", "Precio + IVA: $  "+total,"Cantidad: "+t_cantidad+"\n"+"Precio: "+PRECIO+"\n"+DETALLE_TOTAL,t_cantidad,null,COD));
								}
								else
								{
									String ruta_url=    "http://203.0.113.10/images/pe/"+t_url;
									
									// Each image is decoded at a reduced size of about 300x300 to
									// limit memory use for list rows.
									Bitmap bm = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+t_url, 300, 300);
									
									items.add(new Item_carrito(bm, t_descripcion, "Codigo: "+t_un_producto+"\n"+"Cantidad: "+t_cantidad+"\n"+"Precio: $ "+PRECIO+"\n"+"Descuento: "+t_descuento+"%", "Precio + IVA: $  "+total,"Cantidad: "+t_cantidad+"\n"+"Precio: "+PRECIO+"\n"+DETALLE_TOTAL,t_cantidad,t_url,COD));
								}
							}
							
						}
						// "ok" is returned even when the product array is empty; a JSONException
						// instead falls through to the null return after the finally block.
						httpclient.close();
						return "ok";					
						
					}
					catch(JSONException e)
					{ 
						e.printStackTrace();
						
					}
					finally
					{
						if(httpclient != null)httpclient.close();
					}
			}
			catch(IOException ex)
			{
				
			}
		
		return null;
	}
	
	
	// Decodifica la imagen submuestreada para que quepa en width x height
	Bitmap ShrinkBitmap(String file, int width, int height)
	{
	    // First pass: with inJustDecodeBounds, decodeFile only fills in outWidth and outHeight and
	    // does not allocate pixels.
	    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	    bmpFactoryOptions.inJustDecodeBounds = true;
	    Bitmap bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);
	    
	    // Example: a 1200x900 file against 300x300 gives heightRatio ceil(3.0)=3 and widthRatio
	    // ceil(4.0)=4, so inSampleSize becomes 4 and the decoded image is about 300x225.
	    int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
	    int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width); 
	    
	    // The larger ratio is used so that both sides fit; when both are 1 or less, the sample
	    // size stays at its default and the file is decoded at full size.
	    if (heightRatio > 1 || widthRatio > 1)
	    {
	        if (heightRatio > widthRatio)
	        {
	    		bmpFactoryOptions.inSampleSize = heightRatio;
	        } else 
	        {
	            bmpFactoryOptions.inSampleSize = widthRatio;
	        } 
	    }
	 
	    // Second pass does the real decode with the chosen sample size.
	    bmpFactoryOptions.inJustDecodeBounds = false;
	    bmp = BitmapFactory.decodeFile(file, bmpFactoryOptions);
	    return bmp;
	}
	
	
	
	/**
	 * Attaches handlers that need the loaded cart; listView must already be assigned, which both
	 * callers do just before calling this.
	 */
	public void clicklist()
	{	
		Spinner asd = (Spinner) findViewById(R.id.spinner1);
		 final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(Carrito.this,
         R.array.descuento, android.R.layout.simple_spinner_item);

		 adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		 asd.setAdapter(adapter);

		 asd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

		 @Override
		 public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
			// Strips the percent sign from the chosen spinner label to get a plain number.
			tot_desct = adapter.getItem(position).toString(); 
			tot_desct = tot_desct.replace("%", "");
			
			// Example: total_todo "200.00" with "10%" gives tottt 20.0, and the label shows
			// "180.00"; total_todo must parse as a number, or parseDouble throws.
			Double tottt = Double.parseDouble(total_todo) * (Double.parseDouble(tot_desct)/100);
			DecimalFormat df = new DecimalFormat("0.00");
	       
			t_v_total.setText(" TOTAL \n \t$ "+df.format(Double.parseDouble(total_todo) - tottt));
		 }

		 @Override
		     public void onNothingSelected(AdapterView<?> parentView) {
		     }

		 });
		
		// Opens the product detail for the tapped row with its data and the session extras, then
		// finishes this screen.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
				
				Item_carrito item = (Item_carrito) listView.getAdapter().getItem(position);
				Intent i = new Intent(Carrito.this, Producto_carrito.class);

				i.putExtra("url", item.geturl());
				i.putExtra("title",item.getTitle());
				i.putExtra("var",item.getvar());
				i.putExtra("precio",item.getPRECIO());
				i.putExtra("codigo_articulo",item.getCOD());
				
				
				i.putExtra("user",usr);
				i.putExtra("cuenta",CUENTA);
				i.putExtra("tienda",barra);
				
				i.putExtra("cantidad",item.getcantidad());
				
				Carrito.this.finish();
				startActivity(i);
				Carrito.this.finish();
			}
		});
		
		
		//Boton lupa
		ImageButton lupa= (ImageButton) findViewById(R.id.b_lupa);
	    lupa.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	     Intent i = new Intent(Carrito.this, Buscar.class);
	     i.putExtra("user", usr);
	     startActivity(i);
	     }
	    });
	    
		
		//Boton compra
		ImageButton compra= (ImageButton) findViewById(R.id.b_compra);
	    // The buy button does not send the order at once; it starts the server-side cart check
	    // first.
	    compra.setOnClickListener(new View.OnClickListener() {
	     public void onClick(View v) {
	    	 VerificacionCarrito();
	     }
	    });
	    
	    
	
	}
	
	/**
	 * Loads the cart off the UI thread behind a non-cancelable spinner and then sets up the screen
	 * from the result.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String>
	//Clase que implementará la carga de todo lo indicado en doInBackground una vez ejecutado el execute de la instancia de esta (similar a un thread)
	  {
	    ProgressDialog pDialog;

	    //Este método se ejecutará una vez llamado al execute de esta clase
	    @Override
	    protected void onPreExecute() {
	       // Runs on the UI thread before doInBackground, so the spinner is up while the network
	       // request runs.
	       super.onPreExecute();
	       
	       //instanciamos el dialog con el se mostrará un progress de carga antes de mostrar los datos
	       pDialog = new ProgressDialog(Carrito.this);
	       pDialog.setMessage("Cargando...");
	       pDialog.setCancelable(false);
	       pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	       pDialog.show();
	    }

	    @Override
	    protected String doInBackground(String... params) {
	      Log.i("doInBackground", "Entra en doInBackground");
	      
	      // EnviarDatos both fills the static items list and sets total_todo and d_factura, which
	      // onPostExecute then reads.
	      return EnviarDatos();
	   }

	    @Override
	    protected void onPostExecute(String result) {
	       super.onPostExecute(result);
	      // The adapter is attached only after the background work, so the list is never bound
	      // while items is still being filled.
	      if("ok".equals(result))
	      {
	    	  pDialog.dismiss();
	    	  listView = (ListView) findViewById(R.id.list_cart);
	    	  listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
	    	  listView.setAdapter(new ItemAdapter_car(Carrito.this, items));
	    	  t_v_total.setText(" TOTAL \n \t$ "+total_todo);
	    	  
	    	  
	    	  // An empty or missing invoice text shows a prompt to enter the details.
	    	  if(d_factura == null || d_factura.equals(""))
	    	  {
	    		  TextView fact = (TextView) findViewById(R.id.t_d_factura);
	    		  fact.setText("Ingrese los datos\n");
	    	  }
	    	  else
	    	  {
	    		  TextView fact = (TextView) findViewById(R.id.t_d_factura);
	    		  fact.setText(d_factura);
	    	  }
	    	  
	    	  
	    	  // Handlers are wired only on success; with an empty cart or a failed load, the
	    	  // spinner, list and buy buttons stay without listeners.
	    	  clicklist();
	      }
	      else
	      {
	    	  pDialog.dismiss();
	    	  
	    	  // "vacio" means an empty cart and shows a zero total; null, from a bad status or a
	    	  // failed request, is reported as having no network coverage.
	    	  if("vacio".equals(result))
	    	  {
	    		  Toast.makeText(getApplicationContext(), ".:NO TIENE ITEMS AGREGADOS:.", Toast.LENGTH_LONG).show();
	    		  t_v_total.setText(" TOTAL \n \t$ 0.00");
	    	  }
	    	  else
	    	  {
	    		  Toast.makeText(getApplicationContext(), "NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show(); 
	    	  }
	      }
	    }
	    
	    
	 
	  }
	
	
	
	/**
	 * cont carries the cart-check result from the worker thread to the UI runnable in
	 * VerificacionCarrito.
	 */
	String cont=null,var=null;
	
	/**
	 * Asks the service to validate the user's cart and returns the last NUM from "resultado"; it
	 * gives "error1" on malformed JSON, "error2" on an IOException, and null when there is no body
	 * or the array is empty.
	 */
	private String EnviarDatos_param()
	{
		String num=null;
		
		String url="http://203.0.113.10/glbwsrv/";
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");	
		try
        { 
          	 HttpParams httpParameters = new BasicHttpParams();
        	 HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
        	 HttpConnectionParams.setSoTimeout(httpParameters, 10);
      		
      		HttpPost httppost = new HttpPost(url);
	    	   List<NameValuePair> postValues = new ArrayList<NameValuePair>();
      		postValues.add(new BasicNameValuePair("tag","valCarrito"));
      		postValues.add(new BasicNameValuePair("usr",usr));
      		httppost.setEntity(new UrlEncodedFormEntity(postValues));

      		HttpResponse respuesta = httpclient.execute(httppost);
      		
      		HttpEntity entity = respuesta.getEntity();
      		try{
      			if (entity != null)
      			{
      				String retSrc = EntityUtils.toString(entity);	
      				JSONObject result = new JSONObject(retSrc);		
      				JSONArray tokenList = result.getJSONArray("resultado");
      				for (int i = 0; i < tokenList.length(); i++)
      				{
      					JSONObject oj = tokenList.getJSONObject(i);
      					num = oj.getString("NUM");

      				}
      				
      			}
      			
      			httpclient.close();
      				
      		}
      		catch(JSONException e)
      		{ 
      			e.printStackTrace();num="error1";
      			
      		}		
        }
        catch(IOException ex)
        {num="error2";}
		
		// The raw code is returned unchanged; VerificacionCarrito gives "1" and "2" their meaning.
		return num;
	}
	
	
	/**
	 * Runs the cart check on a worker thread and branches on the UI thread: "1" opens the order
	 * prompt, "2" opens the client-request web page for this user, any other code says no client
	 * was chosen, and null says no matches were found.
	 */
	public void VerificacionCarrito()
	{
		final ProgressDialog progress = ProgressDialog.show(this,"..Espere..","Cargando", false);
	     new Thread(new Runnable() {
	         public void run()
	        {
	        		
	        	// The field is written before runOnUiThread posts the runnable that reads it, so
	        	// the UI side sees this result.
	        	cont = EnviarDatos_param();
	        	
	               runOnUiThread(new Runnable() {
	                    public void run()
	                   {   
	                     	progress.dismiss();
		              	
	                     	// Error strings such as "error1" or "error2" are not null, so they end
	                     	// in the "no client chosen" toast.
	                     	if(cont!=null)
		                    {
		                     	if(cont.equalsIgnoreCase("1"))
		                    	{	
		                			valores_extra();
		                    	}
		                    	else if(cont.equals("2"))
		                    	{
		                    		Toast.makeText(getApplicationContext(), "No ha ingresado la solicitud del Cliente", Toast.LENGTH_LONG).show();
		                    		
		                    		Intent intent = new Intent(Intent.ACTION_VIEW);
		                			intent.setData(Uri.parse("http://203.0.113.10/solicitud.php?usr="+Uri.encode(usr)));
		                			startActivity(intent);
		                    	}
		                    	else
		                    	{
		                    		Toast.makeText(getApplicationContext(), "No ha elegido un cliente", Toast.LENGTH_LONG).show();
		                    	}
		                    }
							else
							{
								Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
							}
	                   }
	                });
	        }
	     }).start();
	}
	
}
