/*
 * Shows one product subcategory as a list of numbered pages and lets the user search the locally
 * stored product catalogue. On creation it reads the user from the sqlite helper, counts the
 * subcategory's local products on a worker thread, and lists "PAGINA n" rows that open
 * Catalogo_categoria for that page. The search button runs CargaImagenes, which scans every local
 * product record for the typed text and swaps in an ItemAdapter of matches that open Productod.
 * Once a search has run, onPause stores an audit row with the query, match count, elapsed seconds
 * and GPS position, and onRestart restarts the timer. The page and item lists are static, so every
 * instance of this activity shares them.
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
import android.view.WindowManager;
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

public class PaginacionSubcategoria extends Activity {
	private ListView listView;
	ProgressDialog pDialog;
	/**
	 * Number of records matched by the current search. It is reset on each new search and written
	 * to the audit row.
	 */
	int cont_items=0;
	/**
	 * Becomes true after the first accepted search. From then on onPause writes audit rows and
	 * onRestart restarts the timer and GPS read.
	 */
	boolean busco=false;
	double latitude;
	double longitude;
	/**
	 * starttime and endtime hold epoch seconds. uptime is only ever set to zero here.
	 */
	long starttime;	long endtime;	long uptime;
	String barra;
	String CUENTA;
	/**
	 * Static category and subcategory codes from the launching intent. The worker thread in
	 * categoria reads them, and EDatos posts them.
	 */
	static String cod_categoria,cod_subcategoria;
	/**
	 * Static lists survive between instances. Search results go in items and page rows in itemss,
	 * so each is cleared before it is refilled.
	 */
	static List<Item> items = new ArrayList<Item>();
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	/**
	 * Every use opens the helper, reads or writes, then closes it again.
	 */
	final sqlite sql = new sqlite(this);
	static String usr, mssg;
	String arre_url="";
	/**
	 * Offset sent as "contador" by EnviarDatos. It advances by 10 per request, so each call asks
	 * the server for the next block.
	 */
	static int c;
	ArrayList<String> productos=new ArrayList<String>();
	static Bitmap img_logo;
	static String param;
	/**
	 * Must stay below 1 for the scroll listener to start another load.
	 */
	static int act_scroll;
	/**
	 * COD holds the article code of the last record either fill method touched. onPostExecute
	 * compares it with the text "null".
	 */
	String COD; int x=0;int contadorpro=0;double y=0;
	String var=null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.buscar);
		// Re-arms scroll loading for this new screen.
		act_scroll=0;
		sql.abrir();
		// The first element of the stored user row is the user name, or "offline" when nobody is
		// signed in.
		String[] us= sql.leer_usuario();
		usr = us[0];
		sql.cerrar();
		Bundle bun = getIntent().getExtras();
		CUENTA = bun.getString("COD_CUENTA");
		barra= bun.getString("tienda");
		cod_categoria= bun.getString("categoria");
		cod_subcategoria= bun.getString("subcategoria");
		listView = (ListView)findViewById(R.id.item_busqueda);
		TextView tvt= (TextView)findViewById(R.id.t_Descripcion);
		tvt.setText(barra);
		// Fills the list with page rows before any search runs.
		categoria();

		//Configuracion de Botones
		ImageButton Buscar = (ImageButton) findViewById(R.id.b_add);
		Buscar.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
			TextView tv=(TextView) findViewById(R.id.t_busqueda);
			// Saved in a static field because the background search and the audit row both read it
			// later.
			param=""+tv.getText();
			// Only a result adapter is removed, so the page rows stay on screen while a search
			// runs.
			if (listView.getAdapter() instanceof ItemAdapter) listView.setAdapter(null);
			items.clear();
			 // Needs at least four characters. Shorter input only shows a toast, and leaves the
			 // list and counters as they were apart from the cleared items.
			 if (tv.length()>3){
				// Resets the server offset, the match count and scroll gating so the new query
				// starts from scratch.
				c=0;
				cont_items=0;
				act_scroll=0;
				getgps();
				uptime = 0;
				starttime = (System.currentTimeMillis());
				// Converted to seconds so setauditoria can subtract it from a seconds value.
				starttime=starttime/1000;
				busco=true;
				CargaImagenes nuevaTarea =new CargaImagenes();
	            nuevaTarea.execute();
	            }  else{
	            	Toast toast1 =Toast.makeText(getApplicationContext(),"Ingrese mas informacion para la busqueda ", Toast.LENGTH_LONG);toast1.show();
	            }
            }
         });
		ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
		carrito.setOnClickListener(new View.OnClickListener() {
		public void onClick(View view) {
		// Opens the cart only for a signed-in user. Otherwise Validar_usuario has already shown
		// the sign-in dialog.
		if (Validar_usuario("Mi Carrito").equals("user_ok")){
		 	Intent i = new Intent(PaginacionSubcategoria.this, Carrito.class);
 			i.putExtra("user",usr);
 			i.putExtra("cuenta", CUENTA);
 			i.putExtra("tienda", barra);
 			startActivity(i);
		}
	   }
     });
	}
	/**
	 * Audits each time the screen leaves the foreground after a search, so one search can produce
	 * several rows.
	 */
	public void onPause() {
	       super.onPause(); 
	       if (busco){
	    	setauditoria();
	       }
	}
	public void onRestart(){
		super.onRestart();
		// The timer restarts on return, so the next audit row counts only time spent since then.
		if (busco){
			getgps();
			uptime = 0;
			starttime = (System.currentTimeMillis());
			starttime=starttime/1000;
		}
	}
	/**
	 * Coordinates keep their previous values when location is unavailable. In that case the
	 * settings prompt is shown instead.
	 */
	private void getgps(){
		GPSTracker gps = new GPSTracker(PaginacionSubcategoria.this);
		if(gps.canGetLocation()){
    		latitude=gps.getLatitude();longitude=gps.getLongitude();
		}else{
			gps.showSettingsAlert();}
	}
	/**
	 * Writes twelve values in a fixed order: user, timestamp, the constant "2", query, match
	 * count, elapsed seconds, latitude, longitude and four empty strings.
	 */
	private void setauditoria(){
	  try{
		endtime = ((System.currentTimeMillis())); 
        endtime=endtime/1000;
        // Gives elapsed whole seconds. For example, a start of 1000 and an end of 1075 gives 75.
        endtime=endtime-starttime;
		sql.abrir();
		ArrayList<String> auditoria= new ArrayList<String>();	
		auditoria.add(usr);auditoria.add(getDateTime());auditoria.add("2");auditoria.add(""+param);	auditoria.add(""+cont_items);
		auditoria.add(""+endtime);auditoria.add(""+latitude);auditoria.add(""+longitude);auditoria.add("");auditoria.add("");
		auditoria.add("");auditoria.add("");
		sql.registro_auditoria(auditoria);
		sql.cerrar();		
	  }catch (Exception e) {}
	}
	private String getDateTime() {
		// Formats the current local time as year/month/day and 24-hour hour:minute:second.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
	//Categoria de productos
	public void categoria(){
		// Cleared because the static list still holds rows from a previous screen.
		itemss.clear();
		 final ProgressDialog progress = ProgressDialog.show(this, "..Espere..", "Cargando Categorias", false);
		 // The database read runs off the UI thread, and the spinner stays up until the UI-thread
		 // block dismisses it.
		 new Thread(new Runnable() {
		     @Override
		     public void run() {
		    	 mssg=productos_act();
		           // Adapter and listener changes must run on the UI thread, and only after itemss
		           // is complete.
		           runOnUiThread(new Runnable() {
			             @Override
			             public void run() {
			            	progress.dismiss();
			            	 listView.setAdapter(new ItemAdapter_categoria(PaginacionSubcategoria.this, itemss));
		    				 clicklist_categoria();
			             }
			         });
		      }
		   }).start();
	}
	
	/**
	 * Builds page rows from the local product count for the current category and subcategory. It
	 * always returns "ok".
	 */
	private String productos_act(){
		sql.abrir();
		 productos = sql.leer_producto_inicio(cod_categoria,cod_subcategoria);
		sql.cerrar();
			contadorpro=0;
			// Each product occupies 13 consecutive strings, so this counts records. For example,
			// 26 strings give 2.
			for (int i=0 ; i < productos.size(); i+=13) {
				contadorpro=contadorpro+1;
	    	}
			// Ten products per page, with 0.4 added before rounding. For example, 25 records give
			// 2.9 and 3 pages, 20 give 2.4 and 2 pages, and 0 give 0.4, so no pages.
			y=((float) contadorpro/10)+0.4f;
			x=(int) Math.round(y);
			for (int e=0;e<x;e++){
				String num=""+(e+1);
				String numero="PAGINA "+(e+1);
				// The label is padded with blank lines. The page number is carried separately as
				// text for the next screen.
				itemss.add(new item_categoria("\n"+numero+"\n",cod_categoria,cod_subcategoria, num));}
		return "ok";
	}
	
	/**
	 * Asks the server for page rows of the current category and subcategory and appends them to
	 * itemss. It returns "ok", "error1" on malformed JSON, or "error2" when an IOException is
	 * thrown.
	 */
	private String EDatos() {
    	 AndroidHttpClient httpclient;
		 String mensaje = "error2";
	     httpclient = AndroidHttpClient.newInstance("Android");
            try {
	        	HttpParams httpParameters = new BasicHttpParams();
	        	HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
	        	HttpConnectionParams.setSoTimeout(httpParameters, 10);	    	 
	  	 
                HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
                List<NameValuePair> postValues = new ArrayList<NameValuePair>();
                // The "tag" value selects the server operation. The two codes narrow it to this
                // subcategory.
                postValues.add(new BasicNameValuePair("tag", "get_paginacion"));	
                postValues.add(new BasicNameValuePair("cod_categoria", cod_categoria));
                postValues.add(new BasicNameValuePair("cod_subcategoria", cod_subcategoria));
                httppost.setEntity(new UrlEncodedFormEntity(postValues));

                // Ejecitamos la peticion Post
                HttpResponse response = httpclient.execute(httppost);
                 // Obtenemos la respuesta
                 HttpEntity entity = response.getEntity();
                 try {
                    if (entity != null) {
                       String retSrc = EntityUtils.toString(entity);
                       JSONObject result=new JSONObject(retSrc);     
                       JSONArray tokenList=result.getJSONArray("paginacion");
	                    for(int i=0;i<tokenList.length();i++){   
	                        JSONObject oj=tokenList.getJSONObject(i);
	                        String num=oj.getString("NUM");String numero=oj.getString("NUMERO");
							// Each NUM/NUMERO pair becomes one page row, in the same shape
							// productos_act builds.
							itemss.add(new item_categoria("\n"+numero+"\n",cod_categoria,cod_subcategoria, num ));
	                    }
                    }     
                    httpclient.close();
                    mensaje="ok";
                
               }catch (JSONException e) {e.printStackTrace();mensaje="error1";
               } 
           } catch (IOException e) {}
          return mensaje;	
     }
	
	//declaracion de metodo validar usuario
	String Validar_usuario (String var){
	    String respuesta;
		sql.abrir();
		String[] us= sql.leer_usuario();
		usr = us[0];
		sql.cerrar();
		// "offline" is the user value stored when nobody is signed in.
		if(usr.equals("offline")){		
				  AlertDialog.Builder alertDialog= new AlertDialog.Builder(PaginacionSubcategoria.this);
			      alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+var+"?");
			      alertDialog.setTitle("INFORMACIÓN");
			      alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			      alertDialog.setCancelable(false);
			      alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {	  
			    	sql.abrir();  
				    // Removes the offline user row before Login starts, so the next read returns
				    // whoever signs in.
				    sql.delete(usr);
				    sql.cerrar();
					Intent e = new Intent(PaginacionSubcategoria.this, Login.class);
					e.putExtra("indicador", "iniciar");
					startActivity(e);
			      }});
			      alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() {
			      public void onClick(DialogInterface dialog, int which) {
			    	Toast toast1 =Toast.makeText(getApplicationContext(),"Inicio de sesión cancelada", Toast.LENGTH_LONG);toast1.show();
			      }});
			      // show() returns at once, so "false" is returned before the user picks either
			      // button.
			      alertDialog.show();
			      respuesta= "false";
		}else{respuesta="user_ok";}
		return respuesta;
	}
	/**
	 * Installs a listener that starts another CargaImagenes when the list is scrolled to a fully
	 * visible bottom.
	 */
	public void Scroll() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView arg0, int arg1) {}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,int totalItemCount) {
				boolean loadMore = load(firstVisibleItem, visibleItemCount, totalItemCount);
				// act_scroll gates loading. Any value of 1 or more stops further loads.
				if (loadMore && act_scroll < 1) {
					CargaImagenes nuevaTarea =new CargaImagenes();
		            nuevaTarea.execute();
		        
				}
			}
		});
	}
	/**
	 * True only when the last adapter row is on screen and its bottom edge lies within the list's
	 * height.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount,int totalItemCount) {
		// the last visible row must be fully shown inside the list
		boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount
				&& listView.getChildAt(visibleItemCount - 1) != null
				&& listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight();
		// This is a constant true, so the result always equals loadMore.
		boolean itemsLeft = true;
		boolean res = loadMore && itemsLeft;
		return res;
	}	
	//declaracion del metodo onCreateOptionsMenu
	public boolean onCreateOptionsMenu(Menu menu) {
	    getMenuInflater().inflate(R.menu.prueba, menu);
	    return true;
	}
	
	//declaracion del metodo onOptionsItemSelected.
	public boolean onOptionsItemSelected(MenuItem item) {
	
	   switch (item.getItemId()) {
	        case R.id.item1:	
	        	 // Static results are cleared so the main menu does not inherit them.
	        	 items.clear();
	        	Intent e = new Intent(PaginacionSubcategoria.this, MenuPrincipal.class);	
				startActivity(e);
				 break;
	   }
	    return true;
	}
	/**
	 * Runs buscar_sqlite off the UI thread behind a non-cancelable spinner, then shows the matches
	 * or a "no matches" toast.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String>{
		ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            pDialog = new ProgressDialog(PaginacionSubcategoria.this);
            pDialog.setMessage("Cargando...");
            // Non-cancelable so the user cannot act on the list while items is being refilled.
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {

            Log.i("doInBackground", "Entra en doInBackground");
            String s=buscar_sqlite();
            return s;                
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means buscar_sqlite found no record. The spinner is dismissed on both
            // branches.
            if (result!=null){
            	pDialog.dismiss();
            	// A COD of "null" marks the end of the list. A toast says so, and the same adapter
            	// is still installed.
            	if(COD.equalsIgnoreCase("null")){
	            	Toast toast1 =Toast.makeText(getApplicationContext(),".:Tope de lista:.", Toast.LENGTH_LONG);toast1.show();
	            	listView.setAdapter(new ItemAdapter(PaginacionSubcategoria.this, items));
	    			clicklist();	
            	}else{
            	listView.setAdapter(new ItemAdapter(PaginacionSubcategoria.this, items));
    			clicklist();	
            	}
            	
            }else{
            	pDialog.dismiss();
            	Toast toast1 =Toast.makeText(getApplicationContext(),"NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG);toast1.show();
            }            
        }
    }
	/**
	 * Decodes an image file scaled down to roughly fit width by height. The first pass reads only
	 * dimensions, and the larger ceiling ratio becomes the sample size. For example, a 1200x800
	 * file with a 300x300 target gives ratios 4 and 3, so it uses 4.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height){
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file, bmpFactoryOptions);
        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

        // Images already within the target keep sample size 1 and decode at full size.
        if (heightRatio > 1 || widthRatio > 1){
        	if (heightRatio > widthRatio){bmpFactoryOptions.inSampleSize = heightRatio;} else{bmpFactoryOptions.inSampleSize = widthRatio;}
        }
        bmpFactoryOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(file, bmpFactoryOptions);
    }
	
	/**
	 * Fetches the next block of search results from the server for this account and appends them
	 * to items. It returns "ok", or null on a non-200 status or a failure.
	 */
	private String EnviarDatos() {
        try{
	           HttpParams httpParameters = new BasicHttpParams();
	           HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
	           HttpConnectionParams.setSoTimeout(httpParameters, 10);	     
	           AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	           HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
	           List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	           postValues.add(new BasicNameValuePair("tag", "get_buscar_producto_cuenta"));
	           postValues.add(new BasicNameValuePair("parametro", param));
	           postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
	           postValues.add(new BasicNameValuePair("contador", Integer.toString(c)));
	           // Advanced before the request is sent, so the offset moves on even if the request
	           // fails.
	           c=c+10;
	           httppost.setEntity(new UrlEncodedFormEntity(postValues));
	           // Ejecitamos la peticion Post
	           HttpResponse respuesta = httpclient.execute(httppost);
	           int statusCode = respuesta.getStatusLine().getStatusCode();
	           
           // Any non-200 status ends the call with null, before the body is read.
           if (statusCode != HttpStatus.SC_OK) {
               Log.w("conexion", "Error " + statusCode + " while retrieving ");
               return null;
           }
             // Obtenemos la respuesta
           HttpEntity entity = respuesta.getEntity();
           try {
              if (entity != null) {
                 String retSrc = EntityUtils.toString(entity);
                 JSONObject result=new JSONObject(retSrc);     
                 JSONArray tokenList=result.getJSONArray("productos"); 
                 // The server signals that no results remain by sending a first entry whose
                 // COD_ARTICULO is "null". COD then carries that marker and nothing is added.
                 JSONObject of = tokenList.getJSONObject(0);
                 if(of.getString("COD_ARTICULO").equalsIgnoreCase("null")){
                    	COD = of.getString("COD_ARTICULO");
                    	return "ok";
                 }
                 for(int i=0;i<tokenList.length();i++){   
                     JSONObject oj=tokenList.getJSONObject(i);
                     String token=oj.getString("URL");String title=oj.getString("DESCRIPCION");
                     String num_partes=oj.getString("NUM_PARTE");
                     String PESO=oj.getString("PESO");
                     String STOCK_ACTUAL=oj.getString("STOCK_ACTUAL");
                     String categoria=oj.getString("CATEGORIA");
                     String subcategoria=oj.getString("SUBCATEGORIA");
                     String PRECIO=oj.getString("PRECIO");
                     COD = oj.getString("COD_ARTICULO");
                     String var="Codigo:"+num_partes+"\n" +"Peso: "+ PESO+"  KG \n"+ "Disponibilidad: "+STOCK_ACTUAL+"\n"
                 			 + "Categoria: "+categoria+"\nSubcategoria: "+subcategoria;
                     // A "null" image token gives an item with no bitmap and no token.
                     if(token.equals("null")){
                          items.add(new Item(null,title,"Peso: "+ PESO+"  KG \n"+ "Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,null,COD));
             	
                     }else{
                          String imag= "http://203.0.113.10/images/gr/"+token;
                          // The bitmap is read from local storage under the token's file name,
                          // scaled to about 300x300.
                          Bitmap bmp=ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token, 300, 300);
                          items.add(new Item(bmp,title,"Peso: "+ PESO+"  KG \n"+ "Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,token,COD));
                     }
                    }
                 }
                    	httpclient.close();
                    	return "ok";
                    
                   } catch (JSONException e) {e.printStackTrace();
                   } finally {if (httpclient != null) {httpclient.close();}
                   }
               
	          } catch (IOException e) {	        	
	      	   
	          }
       return null;	
	   }
	//CLICK DE LA LISTA
	
	public void clicklist_categoria() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long arg) {
				item_categoria item = (item_categoria)listView.getAdapter().getItem(position);
				Intent i = new Intent(PaginacionSubcategoria.this, Catalogo_categoria.class);
				i.putExtra("COD_CUENTA", CUENTA);
				i.putExtra("tienda", barra);
				i.putExtra("numero", item.getNum());
				i.putExtra("cod_categoria", item.getcod());
				i.putExtra("cod_subcategoria", item.getestado());
				startActivity(i);
			}
		});
	}
	public void clicklist() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,int position, long arg) {
				Item item = (Item)listView.getAdapter().getItem(position);				      
				Intent i = new Intent(PaginacionSubcategoria.this, Productod.class);
				i.putExtra("url", item.geturl());
				i.putExtra("title", item.getTitle());
				i.putExtra("var", item.getvar());
				i.putExtra("precio", item.getPRECIO());
				i.putExtra("codigo_articulo", item.getCOD());
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				startActivity(i);				
			}
		});
	}
	/**
	 * Scans every locally stored product and adds to items each record where any field contains
	 * the query in upper case. It returns null when items stays empty, otherwise "ok".
	 */
	private String buscar_sqlite() {
		//Utilizo esta ArrayList para pasar los datos del select a la tabla Item
		ArrayList<String> productos=new ArrayList<String>();
		//abro la conexion
		sql.abrir();
		//hago la consulta
		productos=sql.leer_producto_inicio();
		//cierro la conexion
		sql.cerrar();
		//recorro la arraylist 
			for (int i=0 ; i < productos.size(); i+=13){
				// The list must be a multiple of 13 long, since each pass reads fields i to i+12.
				int contador_buscador=0;
				//recorro la cantidad de campos del registro
				for (int e=0;e<13;e++){
					//voy buscando los caracteres ingresados en los campos del registro
					if(productos.get(i+e).contains(param.toUpperCase())){		
						//cuento los caracteres encontrados por registro, por las dudas
						contador_buscador++;
					};
				}
				//si encontre algun registro que cumpla con la busqueda por parametro
				if (contador_buscador > 0){
					// Counted once per record, however many of its fields match.
					cont_items++;	
					// Field order within a record: image token, description, part number, weight,
					// stock, category, subcategory, price, article code, then four more fields
					// that are read but not used.
					String token=productos.get(i);String title=productos.get(i+1);
		            String num_partes=productos.get(i+2);
		            String PESO=productos.get(i+3);
		            String STOCK_ACTUAL=productos.get(i+4);
		            String categoria=productos.get(i+5);
		            String subcategoria=productos.get(i+6);
		            String PRECIO=productos.get(i+7);
		           COD = productos.get(i+8); 
		            String CODIGO_PARTE = productos.get(i+9);
		            String ID_FAB = productos.get(i+10);
		            String AUXILIAR = productos.get(i+11);
		            String ESTADO = productos.get(i+12);
		            String var="Codigo:"+num_partes+"\n" +"Peso: "+ PESO+"  KG \n"+ "Disponibilidad: "+STOCK_ACTUAL+"\n"
		        			 + "Categoria: "+categoria+"\nSubcategoria: "+subcategoria;
		            // A record whose image token is the text "null" gets no bitmap and a null
		            // token.
		            if(token.equals("null")){
		                 items.add(new Item(null,title,"Codigo:"+num_partes+"\n" +"Peso: "+ PESO+"  KG \n"+ "Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,null,COD));           	
		            }else{
		                 String imag= "http://203.0.113.10/images/pe/"+token;
				         Bitmap bmp=ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token, 300, 300);
				         items.add(new Item(bmp,title,"Codigo:"+num_partes+"\n" +"Peso: "+ PESO+"  KG \n"+ "Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,token,COD));
		            }
				}
	    	}
		//si la cantidad de items de la lista es 0
		if (items.size()==0){
			return null;
		}
		return "ok";
	}
}
