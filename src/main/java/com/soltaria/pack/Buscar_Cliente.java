/*
 * Shows a store's product categories and searches that store's products stored in the local SQLite
 * database, and from the results opens a category, a product or the cart. On creation the stored
 * user and the category codes are read from the database and shown as a list, and tapping a
 * category opens the subcategory screen. A search of four or more characters clears the shared
 * result list, records GPS position and a start time, and runs CargaImagenes. CargaImagenes
 * matches products off the main thread, then swaps the list to the results with a tap handler that
 * opens the product screen. Once a search has been made, each pause writes an audit row with the
 * query, match count, elapsed seconds and position, and each restart begins a new timing. Two HTTP
 * methods also post to a web service to fetch categories or pages of products into the same static
 * lists.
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
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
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

public class Buscar_Cliente extends Activity {
	/**
	 * Result rows for the product list; being static they outlive this screen, and they are
	 * cleared before each search and by the menu's first item.
	 */
	static List<Item> items = new ArrayList <Item>();
	/**
	 * Category rows, cleared at the start of categoria() and then filled from the locally stored
	 * category codes.
	 */
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	private ListView listView;
	static String usr;
	static String mssg;
	/**
	 * Number of products matched by the current search, written as the result count of the audit
	 * row.
	 */
	int cont_items = 0;
	/**
	 * Epoch seconds at which the current timing began; set when a search starts or the screen
	 * restarts and subtracted in setauditoria.
	 */
	long starttime;
	/**
	 * Becomes true once a search has started; from then on every pause records an audit row and
	 * every restart resets the timing.
	 */
	boolean busco = false;
	long endtime;
	long uptime;
	double latitude;
	double longitude;
	final sqlite sql = new sqlite(this);
	static String param;
	/**
	 * Code of the last product processed; onPostExecute compares it with the text "null" to detect
	 * the end of the results.
	 */
	String COD;
	String CUENTA;
	String barra;
	static Bitmap img_logo;	
	ProgressDialog pDialog;
	String arre_url = "";
	ArrayList<String> categoriaa = new ArrayList<String>();
	String var =  null;
	/**
	 * Gate for scroll-triggered loading: another load starts only while this is below 1.
	 */
	static int act_scroll;
	/**
	 * Paging offset sent as contador by EnviarDatos, advanced by 10 per request and reset to 0 on
	 * each new search.
	 */
	static int c;
	
	protected void onCreate(Bundle savedInstanceState){
		
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode (WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		 
		setContentView(R.layout.buscar);
		
		sql.abrir();
		// The first entry of the stored user record is taken as the user name.
		String [] us = sql.leer_usuario();
		usr = us[0];
		
		categoriaa = sql.leer_categoria();	
		
		sql.cerrar();
		
		act_scroll = 0;
		
		// The launching intent must carry extras; the account code and store name read here are
		// forwarded to every screen opened from this one.
		Bundle bun = getIntent().getExtras();
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");
		
		listView = (ListView) findViewById(R.id.item_busqueda);
		TextView tvt = (TextView)findViewById(R.id.t_Descripcion);
		tvt.setText(barra);
		
		// Categories load first, so the list shows them until a search replaces its adapter.
		categoria();				
		
		ImageButton Buscar =(ImageButton)findViewById(R.id.b_add);  
		  
		Buscar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				TextView tv = (TextView)findViewById(R.id.t_busqueda);
				param = tv.getText() + "";
				// Only an existing result adapter is removed; a category adapter stays visible
				// until new results are ready.
				if (listView.getAdapter() instanceof ItemAdapter) listView.setAdapter(null);
				items.clear();

				// At least four characters are needed: "tubo" starts a search, while "eje" only
				// shows the hint.
				if (tv.length() > 3) {
					// Paging, match count, position and start time are reset so the next audit row
					// describes this search alone.
					c = 0;
					cont_items = 0;
					getgps();
					uptime = 0;
					starttime = System.currentTimeMillis() / 1000;
					busco = true;
					
					CargaImagenes nuevaTarea=new CargaImagenes();
					nuevaTarea.execute();
				}
				else {
					Toast.makeText(getApplicationContext(), "Ingrese mas informacion para la busqueda ", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		ImageButton carrito =(ImageButton)findViewById(R.id.btn_carrito);  
		  
		carrito.setOnClickListener(new OnClickListener() {
			@Override
            public void onClick(View v) {
            	// The cart opens only when the stored user is not "offline"; otherwise
            	// Validar_usuario shows a sign-in dialog instead.
            	if (Validar_usuario("Mi Carrito").equals("user_ok") ) {
						Intent i = new Intent(Buscar_Cliente.this,Carrito.class);
						i.putExtra("user", usr);
						i.putExtra("cuenta", CUENTA);
						i.putExtra("tienda", barra);
			  		startActivity(i);		
            	}
		 	}
		});		
	}
	
	@Override
	public void onPause()
	{
		super.onPause();	
		if (busco == true) {
			setauditoria();	
		}
	}
	
	@Override
	public void onRestart()
	{
		super.onRestart();
		// Restarting the timing here makes the audit's elapsed time count from the return to this
		// screen.
		if (busco == true) {
			getgps();
			uptime = 0;
			starttime = System.currentTimeMillis() / 1000;
		}
	}
	private void getgps() {

		GPSTracker gps = new GPSTracker(Buscar_Cliente.this);
		// check if GPS enabled
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			gps.showSettingsAlert();
		}
	}

	private void setauditoria() {
		try {
			// Elapsed seconds are now minus starttime: a start at 1000 and a pause at 1045 record
			// 45.
			endtime = System.currentTimeMillis() / 1000;
			endtime = endtime - starttime;

			sql.abrir();
			ArrayList<String> auditoria = new ArrayList<String>();
			// Twelve values in fixed order: user, timestamp, module "2", query, match count,
			// seconds, latitude, longitude, then four empty fields.
			auditoria.add(usr); // usuario
			auditoria.add(getDateTime()); // fecha y hora
			auditoria.add("2"); // modulo
			auditoria.add("" + param); // id busqueda
			auditoria.add("" + cont_items); // resultados

			auditoria.add("" + endtime); // tiempo
			auditoria.add("" + latitude); // lat
			auditoria.add("" + longitude); // lon
			auditoria.add(""); // id producto
			auditoria.add(""); // url
			auditoria.add(""); // add-carrito
			auditoria.add("");
			
			sql.registro_auditoria(auditoria);
			sql.cerrar();
		} catch (Exception e) {
		}
	}

	/**
	 * Local date and time as year/month/day hour:minute:second, used as the audit timestamp.
	 */
	private String getDateTime() {
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	
	
	/////Funcion categoria
	public void categoria(){
	// Clearing first keeps repeated calls from duplicating categories.
	itemss.clear();
		
		final ProgressDialog progress = ProgressDialog.show(
				this,
				"..Espere..",
				"Cargando Categorias",
				false);
		
		// categoria_act runs on a worker thread; the adapter and tap handler are set through
		// runOnUiThread because views may only be changed on the main thread.
		new Thread(new Runnable() {
			public void run() {
				mssg = categoria_act();

				// Se usa este metodo para ejecutar acciones en el principal
				// (solo las activity)
				Buscar_Cliente.this.runOnUiThread(new Runnable() {
					public void run() {
						progress.dismiss();
						
						listView.setAdapter(new ItemAdapter_categoria(Buscar_Cliente.this,itemss));
						
						clicklist_categoria();
					}
				});
			}
		}).start();		
	}

		
	/**
	 * Posts tag get_categorias with the account code and adds each entry of the "categorias" array
	 * as a row labelled with its description wrapped in newlines. Returns "ok", "error1" when the
	 * reply is not the expected JSON, and "error2" when an I/O error stops the request.
	 */
	private String EDatos(){

		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		String s="error2";

		try {
			
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			
			HttpPost httppost = new HttpPost("http://203.0.113.10//glbwsrv/");
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag", "get_categorias"));
			postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
			
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			HttpResponse respuesta = httpclient.execute(httppost);

			HttpEntity entity = respuesta.getEntity();

			try {
				if(entity != null){
					
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("categorias");
					
					for(int i = 0; i < tokenList.length(); i++){
						
						JSONObject oj = tokenList.getJSONObject(i);		
						
						String cod_categoria = oj.getString("COD_CATEGORIA");
						String descripcion = oj.getString("DESCRIPCION");
						
						itemss.add(new item_categoria("\n"+descripcion+"\n", cod_categoria, "null", null));
					}
				}				
				httpclient.close();	
				s = "ok";
				
			}catch (JSONException e) {
				e.printStackTrace();	
				s="error1";
			}				
		} catch (IOException e) {}
		
		return s;
	}

	
	
	
	
	String Validar_usuario(String var ){
		// The user is re-read on every call so a sign-in made elsewhere is seen.
		String s = "";
		sql.abrir();	  
		String [] us = sql.leer_usuario();
		usr = us[0];	
		sql.cerrar();
	  
		if (usr.equals("offline")){
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(Buscar_Cliente.this);
			 alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+var+"?");
			 alertDialog.setTitle("INFORMACIÓN");
			 alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			 alertDialog.setCancelable(false);
			 alertDialog.setPositiveButton("Iniciar ahora!",new DialogInterface.OnClickListener() {
									  
				 public void onClick(DialogInterface dialog, int which) {
					 
					sql.abrir();	
					sql.delete(usr);
					sql.cerrar();
					
					Intent e = new Intent(Buscar_Cliente.this,Login.class);
					e.putExtra("indicador", "iniciar");
					startActivity(e);
			    }
	        });				  
	        alertDialog.setNegativeButton("Cancelar.",new DialogInterface.OnClickListener() {
						  
	            public void onClick(DialogInterface dialog, int which) {
	            	Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada", Toast.LENGTH_LONG).show();
	            }
	        });				  
	        alertDialog.show();							  
	        // "false" is returned at once, before the dialog is answered; a positive answer later
	        // deletes the offline user row and opens Login with indicador "iniciar".
	        s ="false";											
	    }
	    else {										
	    	s ="user_ok";									
	    }			
		return s;		
	}

	
	/**
	 * Installs a listener that starts another CargaImagenes when load reports the end of the list
	 * and act_scroll is below 1.
	 */
	public void Scroll() {
		listView.setOnScrollListener(new OnScrollListener() {

			public void onScrollStateChanged(AbsListView arg0, int arg1) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				boolean loadMore = load(firstVisibleItem, visibleItemCount,
						totalItemCount); 
				if (loadMore == true){
					if(act_scroll < 1){
						CargaImagenes nuevaTarea=new CargaImagenes();
						nuevaTarea.execute();
					}
				}
			}
		});
	}

	/**
	 * True only when the last visible row is the adapter's last row and its bottom lies within the
	 * list; with rows 5 to 9 visible out of 10 and the last child inside the list height, the
	 * result is true. The null check covers the moment before children are laid out.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		boolean lastItem;
		lastItem = (firstVisibleItem + visibleItemCount == totalItemCount && listView
				.getChildAt(visibleItemCount - 1) != null
				&& listView.getChildAt(visibleItemCount - 1).getBottom() <= listView
				.getHeight());

		return lastItem;
	}
	
	/*****Menu junto a main menu*****/
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prueba, menu);
		return true;
	}

	// Asigna los atributos del menu.
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case R.id.item1:
			// The static results are cleared so they do not reappear on a later visit.
			items.clear();
			Intent e = new Intent(Buscar_Cliente.this,MenuPrincipal.class);                  
			startActivity(e);
			break;

		default:
			break;
		}
		// Returning true for every item id marks each selection as handled.
		return true;
	}

	/**
	 * Posts one page request for the current query and account, using c as the offset, and appends
	 * the products to items. Returns "ok" on success and null on a non-200 status, bad JSON or an
	 * I/O error.
	 */
	private String EnviarDatos() {
		try {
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
			
			// The offset advances before sending, so successive calls ask for 0, 10, 20 and so on.
			c = c + 10;
			
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			HttpResponse respuesta = httpclient.execute(httppost);

			int statusCode = respuesta.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) {
				Log.w("conexion", "Error " + statusCode
						+ " while retrieving ");
				return null;
			}

			HttpEntity entity = respuesta.getEntity();

			try {
				if (entity != null) {
					String retSrc = EntityUtils.toString(entity);

					JSONObject result = new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("productos");
					JSONObject of = tokenList.getJSONObject(0);	
					
						// A first product whose COD_ARTICULO is the text "null" ends the results:
						// COD becomes "null", nothing is added, and onPostExecute then shows the
						// end-of-list toast.
						if (of.getString("COD_ARTICULO").equalsIgnoreCase("null")) {
							COD = of.getString("COD_ARTICULO");
							return "ok";
						} else {
							for (int i = 0; i < tokenList.length(); i++) {
								JSONObject oj = tokenList.getJSONObject(i);			
								String token = oj.getString("URL");
								String title = oj.getString("DESCRIPCION");
								String num_partes = oj.getString("NUM_PARTE");
								String PESO = oj.getString("PESO");
								String STOCK_ACTUAL = oj.getString("STOCK_ACTUAL");
								String categoria = oj.getString("CATEGORIA");
								String subcategoria = oj.getString("SUBCATEGORIA");
								String PRECIO = oj.getString("PRECIO");
								COD = oj.getString("COD_ARTICULO");
								// var is the detail text passed to the product screen; the shorter
								// summary given to Item omits the category lines.
								String var = "Codigo:" + num_partes+ "\nPeso: " + PESO+ "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL+ "\n" + "Categoria: "+ categoria+ "\n" + "Subcategoria: " + subcategoria;

								// An image token of "null" gives an item with no bitmap or url;
								// otherwise the image is read from a local folder by that token
								// and shrunk to fit 300 by 300.
								if (token.equals("null")) {
									items.add(new Item(null,title,"Codigo: " + num_partes+ "\nPeso: " + PESO+ "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL ,"$  "+PRECIO ,var,null,COD));
								} else {
									String s = "http://203.0.113.10/images/gr/"
											+ token;
									Bitmap bmp = ShrinkBitmap(("/storage/extSdCard/imgmaqsum/"+ token),300, 300);
									items.add(new Item(bmp,title, "Codigo: " + num_partes+ "\nPeso: " + PESO+ "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL ,"$  "+PRECIO,var , token,COD));
								}
							}
						}
				}
				httpclient.close();
				return "ok";

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				// Closing in finally also covers the JSON error path.
				if (httpclient != null) {
					httpclient.close();
				}
			}
		} catch (IOException e) {
		}
		return null;
	}
	
	public void clicklist_categoria() {
		
		// A category tap opens SubCategoria with the tapped category code, the account and the
		// store.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,int position, long arg) {
				
				item_categoria item = (item_categoria)listView.getAdapter().getItem(position);				
				
				Intent i = new Intent(Buscar_Cliente.this,SubCategoria.class);
			  		
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				i.putExtra("categoria", item.getcod());
				
			  		startActivity(i);
			}
		});

	}
	public void clicklist() {
		// A product tap passes the row's url, title, details, price and code, plus account and
		// store, to Productod.
		listView.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,int position, long arg) {
				Item item = (Item)listView.getAdapter().getItem(position);
				Intent i = new Intent(Buscar_Cliente.this,Productod.class);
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
	 * The first decode only reads dimensions; the second decodes with inSampleSize set to the
	 * larger ceiling ratio. A 1200 by 900 file fitted to 300 by 300 gives ratios 4 and 3, so
	 * sample size 4 and about 300 by 225. Images already within bounds decode at full size.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) width);

		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bitmap;
	}
	
	
	/**************Var local para categoria****************/
	 private String categoria_act(){
		  		  
		// Each locally stored category code serves both as the shown label, wrapped in newlines,
		// and as the code passed on a tap.
		for (int i = 0; i <  categoriaa.size();i++){			  
			  
			String cod_categoria = categoriaa.get(i);
			itemss.add(new item_categoria("\n"+cod_categoria+"\n", cod_categoria, "null", null));
		}	
		  
		return "ok";
	 }
	
	/**************Var local para productos****************/
	
	private String buscar_sqlite() {
		
		
		  // Scans every locally stored product, adds one result row per product having any field
		  // that contains the upper-cased query, and returns null when nothing matched.
		  String token ;
		  String title;
		  String num_partes ;
		  String PESO ;
		  String STOCK_ACTUAL ;
		  String categoria;
		  String subcategoria ;
		  String PRECIO;

		ArrayList<String> productos = new ArrayList<String>();

		sql.abrir();
		// The list size must be a multiple of 13, since each block reads 13 entries.
		productos = sql.leer_producto_inicio();
		sql.cerrar();
		
		// Each product occupies 13 consecutive entries
		for (int i = 0; i < productos.size(); i = i + 13) {
			
			int contador_buscador = 0;
			
			for(int e = 0; e < 13; e++){
				// Matching is case-sensitive against the upper-cased query: "bomba" becomes
				// "BOMBA", so a field "BOMBA 2HP" matches and a field "bomba" does not.
				if (productos.get(i + e).contains(param.toUpperCase())) {
					contador_buscador++;
				}
			}
			

			// cont_items is added to on every match and each search resets it. The audit count
			// therefore covers the current search.
			if(contador_buscador > 0){
				
				cont_items++;
				
				// Block order: image token, title, part number, weight, stock, category,
				// subcategory, price, product code.
				token = productos.get(i);
				title = productos.get(i + 1);
				num_partes = productos.get(i + 2);
				PESO = productos.get(i + 3);
				STOCK_ACTUAL = productos.get(i + 4);
				categoria = productos.get(i + 5);
				subcategoria = productos.get(i + 6);
				PRECIO = productos.get(i + 7);
				// COD ends up holding the code of the last matched product, which onPostExecute
				// later checks.
				COD = productos.get(i + 8);
				String s9 = productos.get(i + 9);
				String s10 = productos.get(i + 10);
				String s11 = productos.get(i + 11);
				String s12 = productos.get(i + 12);
				String var = "Codigo:" + num_partes+ "\nPeso: " + PESO+ "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL+ "\n" + "Categoria: "+ categoria+ "\n" + "Subcategoria: " + subcategoria;
			
				if (token.equals("null")) {
					items.add(new Item(null,title,"Codigo:" + num_partes+ "\nPeso: " + PESO+ "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL ,"$  "+PRECIO ,var,null,COD));
				} else {
					String s = "http://203.0.113.10/images/pe/"+ token;
					Bitmap bmp = ShrinkBitmap(("/storage/extSdCard/imgmaqsum/"+ token),300, 300);
					items.add(new Item(bmp,title, "Codigo:" + num_partes+ "\nPeso: " + PESO+ "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL ,"$  "+PRECIO,var , token,COD));
				}
			}
		}	
		
		// Returning null makes onPostExecute show the no-match message.
		if(items.size()==0){
			return null;
		
		}
		return "ok";	
	}
	
		
	
		
	
	
	/**
	 * Shows a blocking spinner, runs the local search in the background, then on the main thread
	 * fills the list or reports no matches; its own pDialog hides the activity's field of the same
	 * name.
	 */
	private class CargaImagenes extends AsyncTask<String,String,String> {
		ProgressDialog pDialog;
		
		 @Override 
         protected void onPreExecute() {	
        	 super.onPreExecute(); 
	                 pDialog = new ProgressDialog(Buscar_Cliente.this); 
	                 pDialog.setMessage("Cargando...");
	                 pDialog.setCancelable(false);
	                 pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	                 pDialog.show();
	    	   }

   
		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground", "Entra en doInBackground");   
			return buscar_sqlite();
			
		}
		@Override
        protected void onPostExecute(String result)
        {
			
			super.onPostExecute(result); 
			
			
                // A non-null result means at least one match, so the list switches to the result
                // adapter and the product tap handler.
                if (result!=null){ 
                		pDialog.dismiss();
                		
                		// The text "null" in COD marks the end of the list; that branch only adds
                		// a toast before the same adapter setup.
                		if (COD.equalsIgnoreCase("null")) {
							
							Toast.makeText(getApplicationContext(), ".:Tope de lista:.", Toast.LENGTH_LONG).show();
							
							listView.setAdapter(new ItemAdapter(Buscar_Cliente.this, items));
 							clicklist();
                		}
                		else{
                			listView.setAdapter(new ItemAdapter(Buscar_Cliente.this, items));
 							clicklist();
                		}
                		
                }else{
                	pDialog.dismiss();
                	Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
                }
                
                	
        	}
        	
			
	}
}
