/*
 * Shows one page of a product category as a list. onCreate reads a flat list of product fields
 * from the local sqlite store for the category and subcategory given in the intent. A
 * CargaImagenes task then turns the page chosen by numero into Item rows, with thumbnails decoded
 * from local storage, and binds them through ItemAdapter. Because the static items list outlives
 * the activity, a recreated instance with saved state rebinds it instead of loading again. onStart
 * and onRestart stamp a start time and read GPS, and onPause writes an audit row with the elapsed
 * seconds, item count and position. The list and two buttons lead to the product detail, search
 * and cart screens, and the cart opens only after Validar_usuario accepts the stored user.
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

public class Catalogo_categoria extends Activity{

	private ListView listView;
	/**
	 * Static, so it is shared by every instance and survives recreation. onCreate reuses it only
	 * when state was saved and it is not empty, and the menu's item1 clears it before leaving.
	 */
	static List<Item> items = new ArrayList<Item>();

	/**
	 * Reset to 0 in onCreate and advanced by 10 on each EnviarDatos call; it is not among the
	 * posted values.
	 */
	int contador;
	/**
	 * Both static. usr is refreshed from sqlite in onCreate and again on each Validar_usuario
	 * call.
	 */
	static String CUENTA,usr;
	/**
	 * COD holds the article code of the last product added, or the "null" marker from EnviarDatos,
	 * and onPostExecute tests it for the end-of-list toast. numero is the page number and must
	 * parse as an int in productos_act.
	 */
	String barra,COD,numero,cod_categoria,cod_subcategoria;
	/**
	 * Counts records turned into items across pages; it is sent as the fifth audit field.
	 */
	int cont_items =0;
	final sqlite sql = new sqlite(this); 
	String arre_url ="";
	/**
	 * Flat list with 13 strings per product, read in this order by productos_act: image name,
	 * description, part number, weight, stock, category, subcategory, price, article code, then
	 * four more that are read but not used.
	 */
	ArrayList<String>  productos = new   ArrayList<String>();
    String var = null;
    ProgressDialog pDialog;
    
    /**
     * Seconds since the epoch. starttime is set on start or restart, and setauditoria turns
     * endtime into the elapsed span.
     */
    long starttime,endtime,uptime;
    double latitude,longitude;
    
    /**
     * Gates scroll-triggered loading: Scroll only starts a task while this is below 1, and
     * onCreate resets it to 0.
     */
    static int act_scroll;
    static Bitmap img_logo;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Only the first field of the stored user row is kept, so leer_usuario must return at
		// least one element.
		sql.abrir();
		String []us= sql.leer_usuario(); 
		usr= us[0];
		sql.cerrar();
		
		// requestWindowFeature has to come before setContentView, or Android throws when the
		// feature is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.catalogo);

			
		act_scroll =0;
		// getExtras must not be null, so the activity has to be started with the COD_CUENTA,
		// tienda, numero, cod_categoria and cod_subcategoria extras.
		Bundle bun = getIntent().getExtras();
		CUENTA = bun.getString("COD_CUENTA");
		barra = bun.getString("tienda");
		numero = bun.getString("numero");
		cod_categoria = bun.getString("cod_categoria");
		cod_subcategoria = bun.getString("cod_subcategoria");
				
		sql.abrir();
		// Loads every record of the category and subcategory at once; CargaImagenes later slices
		// one page out of it.
		productos =   sql.leer_producto_inicio(cod_categoria,cod_subcategoria);
		sql.cerrar();
		
		/*STRING TITULO PAGE*/	          
		TextView tvt=(TextView)findViewById(R.id.t_Descripcion);
		tvt.setText(barra);
				
		listView=(ListView)findViewById(R.id.listView);	    

	      contador=0; 
	      
	   // After recreation with saved state, the static items are rebound directly with no reload.
	   // Otherwise they are cleared first, so rows left by an earlier instance are not appended
	   // to.
	   if(savedInstanceState != null && !items.isEmpty() ){
			listView.setAdapter(new ItemAdapter(this,items));
			clicklist();
		  } 
		  else
		  {
		   items.clear();
		   CargaImagenes nuevaTarea = new CargaImagenes();
		   nuevaTarea.execute();	   
		  }
	}
	
	@Override
	public void onStart()
	{
	   super.onStart();
	   // GPS is read and the timer restarted each time the activity becomes visible, so each audit
	   // row covers the span since then.
	   getgps();
	   uptime = 0 ;
	   starttime = (System.currentTimeMillis() / 1000);
	}
	
	@Override
	public void onPause() 
	{
		super.onPause();
		setauditoria();
	}
	
	@Override
	public void onRestart()
	{
	  super.onRestart();
	  // Android calls onStart right after onRestart, so the same reset runs again there.
	  getgps();
	  uptime = 0 ;
	  starttime = (System.currentTimeMillis() / 1000);
	}
	
	private void getgps()
	{
		GPSTracker	gps = new GPSTracker(this);
		// When location is unavailable, the coordinates keep their last values (0.0 until a fix is
		// read) and a prompt to open the location settings is shown.
		if(gps.canGetLocation()) // gps enabled
		{
				latitude = gps.getLatitude(); // returns latitude
				longitude = gps.getLongitude();
		}
		else
		{ 
		  gps.showSettingsAlert();
		}
	}
	
	private void setauditoria()
	{
		// Any exception here is caught and ignored, so a failed write leaves no audit row and does
		// not interrupt onPause.
		try{
		// Elapsed whole seconds; for example, starttime 1000 and a current time of 1075 give 75.
		endtime = (System.currentTimeMillis() / 1000);
		endtime = endtime - starttime;
		sql.abrir();
		// Twelve positional fields for registro_auditoria: user, timestamp, "1", empty, item
		// count, seconds, latitude, longitude, category, subcategory, empty, page number.
		ArrayList<String> auditoria = new ArrayList<String>();
		auditoria.add(usr);
		auditoria.add(getDateTime());
		auditoria.add("1");
		auditoria.add("");
		auditoria.add(""+cont_items);
		auditoria.add(""+endtime);
		auditoria.add(""+latitude);
		auditoria.add(""+longitude);
		auditoria.add(""+cod_categoria);
		auditoria.add(""+cod_subcategoria);				
		auditoria.add("");
		auditoria.add(""+numero);
		sql.registro_auditoria(auditoria);
		sql.cerrar();
		}catch(Exception e){}
	}
	
	private String  getDateTime() {
        // Formats the current time in the device's default time zone, with a 24-hour clock.
        DateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
	
	/**
	 * Returns "user_ok" unless the stored user is "offline". In that case it shows a
	 * non-cancelable login prompt and returns "false" at once, before the user answers, so callers
	 * never see the dialog's choice.
	 */
	String Validar_usuario(String detalle)
	{
		sql.abrir();
		String []us= sql.leer_usuario(); 
		usr= us[0];
		sql.cerrar();
		String res;
		if(usr.equals("offline"))
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);   
    		
			alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+detalle+"?");   
			alertDialog.setTitle("INFORMACIÓN");   
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);
			
			alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) 
						{
							sql.abrir();
							// Removes the offline user row before opening Login with indicador
							// "iniciar".
							sql.delete(usr);
							sql.cerrar();
							Intent e = new Intent(Catalogo_categoria.this,Login.class);
							e.putExtra("indicador", "iniciar");
							startActivity(e);
						}});
    		
    		alertDialog.setNegativeButton("Cancelar.",new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,int which) {
							Toast.makeText(getApplicationContext(),"Inicio de sesión cancelada", Toast.LENGTH_LONG).show();
						}});
    		
    		alertDialog.show();
			res = "false";
		}
		else res = "user_ok";
		return res;
	}
	
	public void Scroll() {
	      listView.setOnScrollListener(new AbsListView.OnScrollListener() {
		           public void onScrollStateChanged(AbsListView view, int scrollState) 
		           {
		           }
		           
		           public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) 
		           {	
		        	  // Starts a new page load whenever the last row is fully on screen, as long
		        	  // as act_scroll is below 1.
		        	  if ( load(firstVisibleItem, visibleItemCount, totalItemCount) && act_scroll < 1) 
		        		  {
		   		          		//load items
		   		  		  CargaImagenes nuevaTarea = new CargaImagenes();
			   		      nuevaTarea.execute();	  	        	
		        		  }
		           }
	          });
	 }
	
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) 
	{
	    boolean moreRows = true;
	    boolean ulitmo ;

	    // True only when the last adapter item is visible and the bottom of the last visible child
	    // fits inside the list. For example, first 5 plus 5 visible equals 10 total, with the
	    // tenth row fully shown. getChildAt indexes visible children only, hence visibleItemCount
	    // - 1.
	    if(( firstVisibleItem + visibleItemCount == totalItemCount) && 
	    	      (listView.getChildAt(visibleItemCount - 1) != null) && 
	    	      (listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight())) 
	    	    ulitmo = true;
	    else ulitmo=false;
	    
	    // moreRows is always true, so the result equals ulitmo.
	    return  (moreRows && ulitmo);
	}
	

	@Override
	    public boolean onCreateOptionsMenu(Menu menu) {
	        getMenuInflater().inflate(R.menu.prueba, menu);
	        return true;
	    }
		    
	 @Override
	    public boolean onOptionsItemSelected(MenuItem item) {
	        switch (item.getItemId()) {
	            case R.id.item1:
	                 {
	                	 // Clearing the static list makes the next Catalogo_categoria start load
	                	 // afresh rather than reuse these rows.
	                	 items.clear();
		                 Intent e = new Intent(Catalogo_categoria.this,MenuPrincipal.class);	           
		                 startActivity(e);    
	                    }
	                break;
	        }
	        // Returns true for every menu item, including ones not handled above.
	        return true;
	    }
	 
	/**
	 * Posts the account, page number and category codes with tag get_productos_categoria, and
	 * appends an Item for each entry of the "productos" array in the JSON reply. It returns "ok"
	 * once a response is read, and null on a non-200 status, a JSON error or an IOException.
	 */
	private String EnviarDatos()
	{  
		try{
		      HttpParams httpParameters = new BasicHttpParams();
		      int timeoutConnection = 10;
		      HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
		      int timeoutSocket = 10;
		      HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
		      AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		      HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");   
		            
		      List<NameValuePair> postValues = new ArrayList<NameValuePair>();
        	  postValues.add(new BasicNameValuePair("tag", "get_productos_categoria"));
	          postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
	          postValues.add(new BasicNameValuePair("contador", numero));
	          postValues.add(new BasicNameValuePair("cod_categoria", cod_categoria));
	          postValues.add(new BasicNameValuePair("cod_subcategoria", cod_subcategoria));
              contador = contador+10;  
              httppost.setEntity(new UrlEncodedFormEntity(postValues));  
              HttpResponse respuesta = httpclient.execute(httppost);
              
              int statusCode = respuesta.getStatusLine().getStatusCode();
              // A non-200 reply returns null before the body is read.
              if(statusCode!=HttpStatus.SC_OK){
            	  Log.w("conexion", "Error "+statusCode+" while retrieving ");
            	  return null;
                  }

              HttpEntity entity = respuesta.getEntity();
              String token,title,STOCK_ACTUAL,PRECIO, categoria, subcategoria,num_partes,PESO;
              
              if(entity != null){
           	             try
           	              {
           	            	    String retSrc = EntityUtils.toString(entity); 
	            		    	JSONObject result = new JSONObject(retSrc);  
	            	            JSONArray tokenList = result.getJSONArray("productos"); 
	            	            JSONObject of =tokenList.getJSONObject(0);
	            	            
	            	           
	            	            		// A first entry whose COD_ARTICULO is the string "null"
	            	            		// adds no items and leaves that marker in COD, which
	            	            		// onPostExecute reads as the end of the list.
	            	            		if (!(of.getString("COD_ARTICULO")).equalsIgnoreCase("null"))
	            		    			  {
	            	            		  for(int i=0; i<tokenList.length();i++)
		        			        	   {	  
			        				    	  JSONObject oj = tokenList.getJSONObject(i);
			        				    	  token = oj.getString("URL");
				                          title = oj.getString("DESCRIPCION");
				    		    		  num_partes = oj.getString("NUM_PARTE");
				    		    	      PESO = oj.getString("PESO") ;
				    		    		  STOCK_ACTUAL = oj.getString("STOCK_ACTUAL");
				    		    		  categoria = oj.getString("CATEGORIA");
				    		    		  subcategoria = oj.getString("SUBCATEGORIA");
				                          PRECIO =oj.getString("PRECIO");
				                          COD = oj.getString("COD_ARTICULO");
			        				    	  
				                          String detalle = "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
		        				    	  
						                  // A URL of "null" gives an item with no bitmap and no
						                  // url. Otherwise the thumbnail is decoded from the file
						                  // of that name in the local image folder rather than
						                  // fetched.
						                  if(token.equals("null"))
		        				    	  {
						                	  
		        				    		  items.add(new Item(null, title, "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,detalle,null,COD));
		        				    	  }
		        				    	  else
		        				    	  {  
		        				    		  String url_imagen = "http://203.0.113.10/images/pe/"+token;
		        				    		  Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
		        				    		  items.add(new Item(bmp, title,"Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,detalle,token,COD));
		        				       	  }
		        				    	  
		        				      }
	            		    	  }
	            		    	  else COD = of.getString("COD_ARTICULO");
	            		    	  
           	               }catch (JSONException e) {
           		                    e.printStackTrace();
           		                    return null;
           	                  }
           	                  finally{
           	                	  // The finally block closes the client whether parsing succeeded
           	                	  // or threw.
           	                	  if(httpclient != null){ httpclient.close(); }
           	                  }
           	         } 
              else
              {
            	  if(httpclient != null){ httpclient.close(); }
              }
              return "ok";
           
          }catch (IOException e) {}
		return null ;       
     }
	
	  Bitmap ShrinkBitmap(String file, int width, int height){
	        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
	        // The first pass reads only the dimensions and allocates no pixels.
	        bmpFactoryOptions.inJustDecodeBounds = true;
	        BitmapFactory.decodeFile(file, bmpFactoryOptions);

	        // The sample size is the larger ceiling ratio. For example, a 1200x900 file for a
	        // 300x300 box gives widthRatio 4 and heightRatio 3, so inSampleSize is 4. Images
	        // already inside the box keep the default size.
	        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);   
	            
	            int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);  

	            if (heightRatio > 1 || widthRatio > 1){
	                       if (heightRatio > widthRatio){   
	                        bmpFactoryOptions.inSampleSize = heightRatio;
	                       } else {
	                        bmpFactoryOptions.inSampleSize = widthRatio;
	                       }
	            }

	            // The second pass decodes the pixels at the chosen sample size.
	            bmpFactoryOptions.inJustDecodeBounds = false;
	            Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
	            return bitmap;
	  }

	  public void clicklist()
	  {
		  // Listeners are set again after each rebind, and each set call replaces the previous
		  // listener, so repeats do not stack.
		  listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		         @Override
		         public void onItemClick(AdapterView<?> parent, View view, int position, long id) 
		         {
		                
		        	 // The Item is taken from the adapter by position, and its fields are passed
		        	 // to Productod along with the account and store name.
		        	 Item item = (Item)listView.getAdapter().getItem(position);
		            
		             Intent i = new Intent(Catalogo_categoria.this,Productod.class);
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
		  
		  ImageButton lupa=(ImageButton)findViewById(R.id.b_lupa);
			lupa.setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View arg0) {
					
							Intent i = new Intent(Catalogo_categoria.this,Buscar_Cliente.class);
				            i.putExtra("cuenta", CUENTA);
				            i.putExtra("tienda", barra);
				            startActivity(i);  		    
							}});
		
		  ImageButton carrito=(ImageButton)findViewById(R.id.btn_carrito);
	    	carrito.setOnClickListener(
	      			new View.OnClickListener() {
	      						public void onClick(View arg0) {
	      							// Validar_usuario returns at once, so an offline user gets the
	      							// login prompt and no Carrito screen.
	      							if( Validar_usuario("Mi Carrito").equals("user_ok"))
		      							{
	      								Intent i = new Intent(Catalogo_categoria.this,Carrito.class);
	      								i.putExtra("user", usr);
		      							i.putExtra("cuenta", CUENTA);
	      						        i.putExtra("tienda", barra);
	      						        startActivity(i);
		      							}}});
		  
	  }
	  
	  private String productos_act()
		{
			
			// Finds the page window in the flat list. For example, numero 2 gives max 2*10*13 =
			// 260 and min 130, which covers records 10 to 19.
			int entero = Integer.parseInt(numero);
			int max = (entero*10)*13;
			int min = max-130; 
			
			// With more than max strings, the full page of ten is read; otherwise reading stops at
			// the end of the list, so the last page may be shorter.
			if(productos.size()>max)
			{
				for(int i=min; i<max ; i=i+13)
				{
					cont_items = cont_items+1;
			    	String token = productos.get(i);
			    	String title = productos.get(i+1);
			    	String num_partes = productos.get(i+2);
		    		String PESO = productos.get(i+3);
		    		String STOCK_ACTUAL = productos.get(i+4);
		    		String categoria = productos.get(i+5);
		    		String subcategoria = productos.get(i+6);
			        String PRECIO =productos.get(i+7);
			        // After the loop, COD holds the article code of the page's last record, which
			        // onPostExecute checks.
			        COD = productos.get(i+8);
			        String campo9 = productos.get(i+9);
		        	String campo10 = productos.get(i+10);
		        	String campo11 = productos.get(i+11);
		        	String campo12 = productos.get(i+12);
	        		
		        	 String detalle = "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
	    		        				    	  
					// An image name of "null" gives no thumbnail. Others are decoded from the
					// local image folder, shrunk to fit about 300x300.
					if(token.equals("null"))
	    				    	  {
					                	  
	    				    		  items.add(new Item(null, title, "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,detalle,null,COD));
	    				    	  }
	    				    	  else
	    				    	  {  
	    				    		  String url_imagen = "http://203.0.113.10/images/pe/"+token;
	    				    		  Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
	    				    		  items.add(new Item(bmp, title,"Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,detalle,token,COD));
	    				       	  }
	    				    	  
	        				  
			        	  }
						
				// Both branches return "ok".
				return "ok";
			}
			else
			{
				// Same record building as the full-page branch, bounded by the list size instead
				// of max.
				for(int i=min; i<productos.size() ; i=i+13)
				{
					cont_items = cont_items+1;
			    	String token = productos.get(i);
			    	String title = productos.get(i+1);
			    	String num_partes = productos.get(i+2);
		    		String PESO = productos.get(i+3);
		    		String STOCK_ACTUAL = productos.get(i+4);
		    		String categoria = productos.get(i+5);
		    		String subcategoria = productos.get(i+6);
			        String PRECIO =productos.get(i+7);
			        COD = productos.get(i+8);
			        String campo9 = productos.get(i+9);
		        	String campo10 = productos.get(i+10);
		        	String campo11 = productos.get(i+11);
		        	String campo12 = productos.get(i+12);
	        		
		        	 String detalle = "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
	    		        				    	  
					if(token.equals("null"))
	    				    	  {
					                	  
	    				    		  items.add(new Item(null, title, "Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,detalle,null,COD));
	    				    	  }
	    				    	  else
	    				    	  {  
	    				    		  String url_imagen = "http://203.0.113.10/images/pe/"+token;
	    				    		  Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
	    				    		  items.add(new Item(bmp, title,"Codigo:"+num_partes+"\nPeso: "+PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,detalle,token,COD));
	    				       	  }
	    				    	  
	        				  
			        	  }
				
				return "ok";
			}
			
		}
	  
	  /**
	   * Runs productos_act off the UI thread behind a cancelable spinner, then binds the items and
	   * hooks the listeners back on the UI thread.
	   */
	  private class CargaImagenes extends AsyncTask<String, String, String>
	    {
	    /**
	     * Shadows the activity's pDialog field, so only this task's own dialog is shown and
	     * dismissed.
	     */
	    ProgressDialog pDialog;
	        
	        protected void onPreExecute() {
	            super.onPreExecute();
	            pDialog = new ProgressDialog(Catalogo_categoria.this);
	            pDialog.setMessage("Cargando...");
	            pDialog.setCancelable(true);
	        	pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	            pDialog.show();
	        }
	        
	        protected String doInBackground(String... params) 
	        {
	        	Log.i("doInBackground","Entra en doInBackground");
	        	     	
        	    return productos_act();
	        }
	        protected void onPostExecute(String result)
	        {
	            super.onPostExecute(result);
	        	if(result!= null)
	        	{	
	        		 // The spinner is dismissed before rebinding, so it does not cover the list.
	        		 pDialog.dismiss();  
	        		 
	               // Both branches rebind the full items list. The "null" code, or no product on
	               // this page, only adds the end-of-list toast.
	               if(COD == null || COD.equalsIgnoreCase("null"))
   		    		 {
   		    			Toast.makeText(getApplicationContext(),".:Tope de lista:."+CUENTA+" - "+numero, Toast.LENGTH_LONG).show();		    			
   		    			listView.setAdapter(new ItemAdapter(Catalogo_categoria.this, items));
   		    			clicklist();
   		    		 }
   		    		 else
   		    		 { 
   		    			listView.setAdapter(new ItemAdapter(Catalogo_categoria.this, items));
   		    			clicklist();
   		    		 }
            
	        	}
	        	else
	        	{ 
	        		// On a null result, the spinner is dismissed and a no-matches toast is shown,
	        		// with no rebind.
	        		pDialog.dismiss(); 
	 				Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();		     
	        	}
	        }     
	   }

}
