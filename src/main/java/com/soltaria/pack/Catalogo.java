/*
 * Shows a paged product catalogue for a fixed account, loading rows from a web service ten at a
 * time in a background task. EnviarDatos runs on the worker thread: it posts the offset c, appends
 * one Item_destacado per returned product to the static items list and moves c on. onPostExecute
 * then rebinds the adapter, the click handlers and the scroll listener. The scroll listener asks
 * for the next page once the last row is fully visible, until act_scroll is set at the end of the
 * list. onStart and onRestart record GPS and a start time, and onPause writes an audit row through
 * sql.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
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

public class Catalogo extends Activity {
	private ListView listView;
	/**
	 * Static account code, set to "5" in onCreate; it is sent as cod_cuenta and passed to every
	 * activity opened from here.
	 */
	static String CUENTA;
	final sqlite sql = new sqlite(this);	
	String barra;
	/**
	 * Gate for scroll-triggered loads: 0 allows them, and onPostExecute sets 1 once the server
	 * signals the end of the list; onCreate resets it.
	 */
	static int act_scroll;
	/**
	 * Holds the COD_ARTICULO last read by EnviarDatos; onPostExecute compares it with the text
	 * "null" to detect the end of the list.
	 */
	String COD;
	/**
	 * cont_items counts the products parsed across all pages and is reported in the audit row; c
	 * is the row offset sent as contador, grown by 10 per request.
	 */
	int cont_items = 0,c;
	/**
	 * Static so the loaded rows survive activity recreation; the worker thread appends to it and
	 * the adapters on the UI thread read it.
	 */
	static List <Item_destacado> items=new ArrayList <Item_destacado>();
	static Bitmap img_logo;
	ProgressDialog pDialog;
	String arre_url = "";
	String var = null;
	
	// GPS
		double latitude, longitude;
		//Auditoria
		long starttime, endtime,uptime;
		/**
		 * First column of the stored user row; the value "offline" means nobody is logged in and
		 * drives the menu choice and the cart check.
		 */
		static String usr;
		
		ImageView logo;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState){
					
		super.onCreate(savedInstanceState);
		// The user is read before the layout so usr is set before onCreateOptionsMenu and the cart
		// button read it.
		sql.abrir();
		String[] us = sql.leer_usuario();
		usr = us[0];
		sql.cerrar();
		// Android requires requestWindowFeature before setContentView, so this order must stay.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.catalogo);
		act_scroll = 0;
				
		CUENTA = "5";
		barra = "MAQSUM";
				
		 logo=(ImageView)findViewById(R.id.imageView1);
		 TextView tvt =(TextView) findViewById(R.id.t_Descripcion);
		
		 tvt.setText(barra);		
		
		listView = (ListView) findViewById(R.id.listView);
		 // The offset starts at zero for a fresh load; the restore branch below replaces it with
		 // the number of rows already held.
		 c = 0; 
			
		 // After recreation the list is rebuilt from the static items with no new request.
		 // Scrolling can still fetch more pages, from the offset those items reached.
		 if (savedInstanceState != null && !items.isEmpty()){
			if (img_logo != null){
				logo.setImageBitmap(img_logo);
			}	
			
			listView.setAdapter(new ItemAdapter_destacado(this, items));
			// For example, 20 restored rows make the next scroll request send contador 20, so no
			// page is fetched twice.
			c = items.size();
			clicklist();
			Scroll();
		}
		else{
			// Drops rows left by an earlier instance before the first page is requested, so the
			// list starts again at offset 0.
			items.clear();
			CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();
		}	
			 
		 
	}
	
	@Override
	public void onStart(){
		super.onStart();
		//getgps
				getgps();
				uptime = 0;
				// Seconds since the epoch; setauditoria subtracts this from the pause time to get
				// the time spent on screen.
				starttime = (System.currentTimeMillis()/ 1000);
	} 
			
	
	@Override
	public void onPause(){
		super.onPause();
		//// AUDITORIA ///			
		setauditoria();
	}
	
	@Override
	public void onRestart(){
		super.onRestart();
		//AUDITORIA
		getgps();
		uptime = 0;
		// onStart also runs after onRestart, so the location and timer are taken again right after
		// this.
		starttime = (System.currentTimeMillis()/ 1000);
	}
	
	/**
	 * If no location is available, latitude and longitude keep their last values (0.0 before the
	 * first fix) and the settings dialog is shown instead.
	 */
	private void getgps(){
		GPSTracker gps = new GPSTracker(this);		
		if (gps.canGetLocation()){
			latitude = gps.getLatitude();
			longitude= gps.getLongitude();		
		}
		else{
			gps.showSettingsAlert();
		}
		
	}
	/**
	 * Builds the 12-entry audit record in the order sql.registro_auditoria receives it: user,
	 * timestamp, code "4", blank, item count, seconds on screen, latitude, longitude, then four
	 * blanks. For example, start 1000 and pause 1045 give 45. Any exception is swallowed so
	 * pausing never fails.
	 */
	private void setauditoria(){
		try{
			
			endtime = (System.currentTimeMillis()/ 1000);
			endtime = endtime - starttime;
			sql.abrir();
			ArrayList<String> auditoria = new ArrayList<String>();
			auditoria.add(usr);
			auditoria.add(getDateTime());
			auditoria.add("4");
			auditoria.add("");
			auditoria.add(cont_items+"");
			auditoria.add(endtime+"");
			auditoria.add(latitude+"");
			auditoria.add(longitude+"");
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			sql.registro_auditoria(auditoria);
			sql.cerrar();
		}catch(Exception e){ }
	}
	
	private String getDateTime() {
	     DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");	    
	     Date date = new Date();
	     
	    return dateFormat.format(date);
	}
	
	/**
	 * Returns "user_ok" when usr is not "offline", otherwise "false". The dialog does not block,
	 * so "false" comes back at once and the login choice is handled later by the button callbacks.
	 */
	String Validar_usuario(String var) {  // Verificar si el usuario ya se ha logeado	
		sql.abrir();
		String[] us = sql.leer_usuario();
		usr = us[0];
		sql.cerrar();
		String s;
		
		
		if(usr.equals("offline")){
			
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
                    Catalogo.this);
			alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+var+"?");
			alertDialog.setTitle("INFORMACIÓN");
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {	
				
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the stored offline user row before opening Login in its "iniciar" mode.
				sql.abrir();
				sql.delete(usr);
				sql.cerrar();
				Intent e = new Intent(Catalogo.this,Login.class);
				e.putExtra("indicador", "iniciar");
				startActivity(e);
			}
		});
		alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Toast toast = Toast.makeText(getApplicationContext(),"Inicio de sesión cancelada", Toast.LENGTH_LONG);
				toast.show();}});
		alertDialog.show();
		
			s="false";
			}
		else s="user_ok"; 
		
	                 	
		return s;
			
    }
	
   
	
	/**
	 * Installs a new scroll listener, replacing any earlier one; it is called after each
	 * successful page and after restore.
	 */
	public void Scroll (){// ON SCROLL
		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			
			public void onScroll(AbsListView view, int firstVisibleItem,
				    int visibleItemCount, int totalItemCount) {
							if(load(firstVisibleItem, visibleItemCount,totalItemCount)){
						        // A load starts only while act_scroll is 0, so once the end marker
						        // has arrived, reaching the bottom does nothing.
						        if (act_scroll < 1){
							        // request new data 
						        	
						        	CargaImagenes nuevaTarea = new CargaImagenes();
									nuevaTarea.execute();
									
						        }
				    }
			}
			
			
	  });
		
	}
	
	 protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount)
	    {
	        // True when the last adapter row is among the visible children and its bottom edge
	        // lies inside the list. For example, first 15, visible 5 and total 20 gives 20 == 20,
	        // and child 4 is then checked against the list height.
	        boolean loadMore =   // last item is showing, fetch new content
	            firstVisibleItem + visibleItemCount == totalItemCount 
	            && listView.getChildAt(visibleItemCount -1) != null
	            && listView.getChildAt(visibleItemCount -1).getBottom() <= listView.getHeight();
	            
	        
	        // Always true, so the result depends only on loadMore.
	        boolean moreRows = true; // my conditional logic for my app to get more rows from web service
	        
	        return loadMore && moreRows;
	    }
	
	
	 @Override
     public boolean onCreateOptionsMenu(Menu menu) {
         // Inflate the menu; this adds items to the action bar if it is present.
    	 if(usr.equals("offline")){
	     	getMenuInflater().inflate(R.menu.tiendas2, menu);
		}else getMenuInflater().inflate(R.menu.tiendas, menu);
         	
     
         return true;
     }
	 
	 @Override
		public boolean onOptionsItemSelected(MenuItem item) { // Menú desplegable
			// Handle item selection
			switch (item.getItemId()) {
			
			// Logout removes the stored user and clears the static items, so the next catalogue
			// starts empty, then closes this screen and opens Login.
			case R.id.item1:  ///  cerrar sesion
				sql.abrir();
				sql.delete(usr);
				sql.cerrar();
				items.clear();
			    finish();
	    		Intent e = new Intent(Catalogo.this,Login.class);
			    startActivity(e);
			
			    break;
			    
			  
			
			case R.id.item2:   ///  buscar cliente	
				Intent ibc = new Intent(Catalogo.this, Buscar_Cliente.class);
				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("tienda", barra);
				startActivity(ibc);
				break;
				
			case R.id.item3:
				Intent mp = new Intent (Catalogo.this, MenuPrincipal.class);
				startActivity(mp);
				
				break;
			
			}
			return true;
			
		}
	 
	  /**
	   * Runs on the worker thread. It returns "ok" after a page is parsed, after the end marker,
	   * or when the body is empty. It returns null on a non-200 status, a JSON error or an
	   * IOException, and onPostExecute then shows the no-match toast.
	   */
	  private String EnviarDatos() {
		  
		  try {
	            HttpParams httpParameters = new BasicHttpParams();
	            int timeoutConexion = 10;
	            HttpConnectionParams.setConnectionTimeout(httpParameters,
	                    timeoutConexion);
	            int timeoutSocket = 10;
	            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	            AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");	            
	            
		
			  //URI DE CONEXION PARA ENVIO DE DATOS AL SERVIDOR
		         HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/"); 
		         
		         List<NameValuePair> postValues = new ArrayList<NameValuePair>(3);		           
		          postValues.add(new BasicNameValuePair("tag", "get_productos_inicio"));	     
		          postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
		          postValues.add(new BasicNameValuePair("contador", Integer.toString(c)));
		         
		          // The offset moves on before the request is sent. Starting from 0, this call
		          // sends 0 and leaves c at 10 for the next page.
		          c = c+10;
	             
		          httppost.setEntity(new UrlEncodedFormEntity(postValues));
	            
	            HttpResponse respuesta = httpclient.execute(httppost);
	            
	            int statusCode = respuesta.getStatusLine().getStatusCode();
	            if (statusCode != HttpStatus.SC_OK) {		           	   
	              Log.w("conexion","Error " + statusCode + " while retrieving ");		             
	              httpclient.close();
	              return null;
	           }
	  
	           final HttpEntity entity = respuesta.getEntity();
	  
	           try {
	           if (entity != null) {
	              String retSrc = EntityUtils.toString(entity);	              
	              JSONObject result = new JSONObject(retSrc);
                  
                  // Getting Array of productos
                  JSONArray tokenList = result.getJSONArray("productos");
              
                 //Validar si el tipo de dato(COD_ARTICULO) del primer registro viene con dato o vacio
                  JSONObject of = tokenList.getJSONObject(0);   
                  // A first record whose COD_ARTICULO is the text "null" (in any case) is the
                  // end-of-list marker: COD takes that value and no rows are added.
                  String COD1 = of.getString("COD_ARTICULO");                                   
                  if(COD1.equalsIgnoreCase("null")){
                	 // Validar tope de la lista
                	  COD =  of.getString("COD_ARTICULO");      
                	 return "ok";
                  }
                  else{                           
               // looping through All tokens
                  for(int i = 0; i < tokenList.length(); i++){
                     JSONObject oj = tokenList.getJSONObject(i);
                     // Counted for every record, with or without an image, for the audit row.
                     cont_items = cont_items + 1;
                     //recoger variables
                     String token =  oj.getString("URL");
                     String title =  oj.getString("DESCRIPCION");
                     String num_partes= oj.getString("NUM_PARTE");
                     String PESO= oj.getString("PESO");
                     String STOCK_ACTUAL = oj.getString("STOCK_ACTUAL");
                     String categoria = oj.getString("CATEGORIA");
                     String subcategoria = oj.getString("SUBCATEGORIA");
                     String PRECIO = oj.getString("PRECIO");
                     COD =  oj.getString("COD_ARTICULO");                
                     String destacado = oj.getString("DESTACADO");
                     String oferta = oj.getString("OFERTA");
                     String precio_oferta = oj.getString("PRECIO_OFERTA");
                     String descuento = oj.getString("DESCUENTO");
                    	                   
                    // A local detail text that shadows the field var; it is stored in the item and
                    // later passed to Productod.
                    String var = "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "
         					+STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
                    
                  // validar token URL
                    if (token.equals("null")){
                     
            		// A URL of "null" means the product has no image, so both the bitmap and the
            		// url are stored as null.
            		items.add(new Item_destacado(null, title,"Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,
            				"Precio sin IVA: $  "+PRECIO, var,null,COD,
                       			destacado, oferta, precio_oferta));
                    }
                    else{
                    	String s = "http://203.0.113.10/images/pe/" + token;
                    	// The image is read from local storage under the URL token name and scaled
                    	// down; BitmapFactory yields null when the file cannot be decoded, so the
                    	// item then has no bitmap.
                    	Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/" + token, 300, 300);
                    	   	 items.add(new Item_destacado(bmp, title,"Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,
                    	        				"Precio sin IVA: $  "+PRECIO, var,token,COD,
                    	                       				destacado, oferta, precio_oferta));
                    }
                  }
                     }
                  /// FIN BUCLE
	           }
	           httpclient.close();
	           
	        } catch (JSONException e) {   
	        	e.printStackTrace();
	        	return null;
	        }
			finally {
		             if (httpclient != null) {
		                 httpclient.close();	                 
		              }
		     }
			return "ok";	        
		  } catch (IOException e) {	  
	              return null;
	           }
	  }
	
	 /**
	  * Wires the row click to Productod with the row's url, title, detail, price and article code.
	  * It also sets the search button to open Buscar_Cliente and the cart button to open Carrito.
	  * It is called again after each page because the adapter is replaced each time.
	  */
	 public void clicklist(){
		 
		 listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			  
			  @Override
			  public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {
			   Item_destacado item = (Item_destacado) listView.getAdapter().getItem(position); 
			   
			   Intent i = new Intent(Catalogo.this, Productod.class);
			   i.putExtra("url", item.geturl());
			   i.putExtra("title", item.getTitle());
			   i.putExtra("var", item.getvar());
			   i.putExtra("precio", item.getPRECIO());
			   i.putExtra("codigo_articulo", item.getCOD());
			   i.putExtra("COD_CUENTA", CUENTA);
			   i.putExtra("tienda", barra);
			   startActivity(i);
			  }
			 });    
		
		 ImageButton lupa = (ImageButton)findViewById(R.id.b_lupa);
		 
		  lupa.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
					Intent i = new Intent(Catalogo.this, Buscar_Cliente.class);
					i.putExtra("cuenta", CUENTA);
					i.putExtra("tienda", barra);
					startActivity(i);
	          }
		 });
		  
		  ImageButton carrito = (ImageButton)findViewById(R.id.btn_carrito);
		 
		  carrito.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {	          	 	            	  
	            	// The cart opens only for a logged-in user; otherwise Validar_usuario shows
	            	// the login dialog.
	            	if (Validar_usuario("Mi Carrito").equals("user_ok") ){  	
						Intent i = new Intent(Catalogo.this, Carrito.class);
						i.putExtra("user", usr);
						i.putExtra("cuenta", CUENTA);
						i.putExtra("tienda", barra);
						startActivity(i);
        			}
	            	
                  	
	          }
		 });
		  
		  }
	 
	 
	
	 /**
	  * Decodes in two passes: the first, with inJustDecodeBounds, reads only the size, and the
	  * second decodes with a sample size from the larger ratio. For example, 1200x900 into 300x300
	  * gives a width ratio of 4 and a height ratio of 3, so inSampleSize is 4, about 300x225.
	  */
	 Bitmap ShrinkBitmap(String file, int width, int height) {

		 BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		 bmpFactoryOptions.inJustDecodeBounds = true;
		 BitmapFactory.decodeFile(file, bmpFactoryOptions);

		 int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
		 / (float) height);
		 int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth / (float) width);

		 // When both ratios are 1 or less, the sample size keeps its default and the image is
		 // decoded at full size.
		 if ((heightRatio > 1) || (widthRatio > 1)) {
		 if (heightRatio > widthRatio) {
		 bmpFactoryOptions.inSampleSize = heightRatio;
		 } else {
		 bmpFactoryOptions.inSampleSize = widthRatio;
		 }
		 }

		 bmpFactoryOptions.inJustDecodeBounds = false;

		 Bitmap bmpSample = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		
		 return bmpSample;

		 }
	 
	
		/**
		 * Shows a spinner that cannot be cancelled, detaches the adapter, runs EnviarDatos off the
		 * UI thread, and then rebinds the list from items.
		 */
		private class CargaImagenes extends AsyncTask<String,String,String>{	 
	    
	    ProgressDialog pDialog;
    
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        pDialog = new ProgressDialog(Catalogo.this);   
        pDialog.setMessage("Cargando...");
        pDialog.setCancelable(false);
        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        pDialog.show();      
        // The list is detached while the worker appends to items and is reattached in
        // onPostExecute.
        listView.setAdapter(null);
    
    }
    
    @Override
    protected String doInBackground(String... params) {

    	Log.i("doInBackground", "Entra en doInBackground");

				return EnviarDatos();									
	
    }
    
    @Override
    protected void onPostExecute(String result){ 
        super.onPostExecute(result); 
    
    if (result != null){
    	pDialog.dismiss();
    	// End of list: the rows are rebound and act_scroll is set to 1, so the scroll listener
    	// left attached stops requesting pages.
    	if(COD.equalsIgnoreCase("null")){
    		Toast.makeText(getApplicationContext(), ".:Tope de lista:.", Toast.LENGTH_LONG).show();    		
    		
    		listView.setAdapter(new ItemAdapter_destacado(Catalogo.this, items));
		    clicklist();
			
		    act_scroll = 1;
    	}
    	else{   
		listView.setAdapter(new ItemAdapter_destacado(Catalogo.this, items));
		clicklist();
		// More rows may follow, so scrolling is armed again.
		Scroll();
    	
    	}
    }
    else {
        // On failure the rows loaded so far are still shown; the click and scroll listeners set
        // earlier stay attached to listView.
        pDialog.dismiss();
        listView.setAdapter(new ItemAdapter_destacado(Catalogo.this, items));
        Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
        
      }
   }
  }			

	
	}
