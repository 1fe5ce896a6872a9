/*
 * Lists the subcategories of one category and searches products stored in the local SQLite
 * database, all inside one Activity. onCreate reads the account, store and category from the
 * Intent, loads the subcategory names from the database and shows them through categoria();
 * tapping one opens PaginacionSubcategoriaImp. The search button swaps the list to product results
 * built by buscar_sqlite() inside the CargaImagenes task, and tapping a result opens ProductodImp.
 * The static lists items and itemss hold the rows the adapters show. Once a search has run, each
 * pause stores an audit record with the query, match count, elapsed seconds and GPS position.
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

public class SubCategoriaImp extends Activity {

	/**
	 * COD holds the article code of the last product read, and onPostExecute compares it with
	 * "null" to detect the end of the list; CUENTA and barra come from the Intent extras "cuenta"
	 * and "tienda".
	 */
	String COD,CUENTA,barra;
	private ListView listView;
	ProgressDialog pDialog;	
	/**
	 * Static, so both result lists outlive this instance and are shared by every SubCategoriaImp;
	 * they are cleared by hand before each reload.
	 */
	static List<Item> items = new ArrayList<Item>();
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	static Bitmap img_logo;
	/**
	 * c is the paging offset that EnviarDatos sends and advances by 10; act_scroll gates the
	 * scroll listener, which loads more only while it is below 1.
	 */
	static int act_scroll,c;
	final sqlite sql  = new sqlite(this);
	static String mssg,categoria,usr,param;
	String arre_url ="";
	ArrayList<String> subcategoriaa = new ArrayList<String>();
	String var= null;
	double latitude,longitude;
	/**
	 * Set by the first accepted search; until then onPause writes no audit record and onRestart
	 * does not restart the timer.
	 */
	boolean busco = false;
	
	/**
	 * starttime is in whole seconds; setauditoria overwrites endtime with the seconds elapsed
	 * since starttime.
	 */
	long endtime, starttime,uptime;

	

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.buscar);
		act_scroll=0;
		Bundle b = this.getIntent().getExtras();
		
		CUENTA = b.getString("cuenta");
		barra = b.getString("tienda");
		categoria = b.getString("categoria");		
		// The database is opened only long enough to read the user and the subcategory names, then
		// closed before any view work.
		sql.abrir();	
		String [] us = sql.leer_usuario();
		usr =us[0];
		subcategoriaa = sql.leer_subcategoria_imp(categoria);
		sql.cerrar();
		listView = (ListView)findViewById(R.id.item_busqueda);	
		TextView tvt = (TextView)findViewById(R.id.t_Descripcion);
		tvt.setText(barra);
		// Shows the subcategory list first; the search later replaces this adapter with an
		// ItemAdapter.
		categoria();
		ImageButton Buscar =(ImageButton)findViewById(R.id.b_add);
		Buscar.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {				
				TextView tv = (TextView)findViewById(R.id.t_busqueda);
				param =tv.getText()+"";
				// The results are cleared even when the query is too short, and taken off the
				// list with them.
				if (listView.getAdapter() instanceof ItemAdapter) listView.setAdapter(null);
				items.clear();
				// TextView.length() counts characters, so at least four are needed: "tubo" starts
				// a search, "eje" only shows the toast.
				if(tv.length()>3)
				{
					// Resetting the offset, the match counter and the scroll gate makes each
					// search start from zero instead of adding to the previous one.
					c=0;
					cont_items=0;
					act_scroll=0;
					getgps();
					uptime = 0;
					// The timer and GPS position taken here feed the audit record written in
					// onPause.
					starttime = System.currentTimeMillis()/1000;	
					busco=true;
					CargaImagenes nuevaTarea =new CargaImagenes();
					nuevaTarea.execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(), "Ingrese mas informacion para la busqueda ",Toast.LENGTH_LONG).show();
				}

			}        	
		});
		ImageButton sc_carrito =(ImageButton)findViewById(R.id.btn_carrito);
		// The cart button from the shared layout is hidden on this screen.
		sc_carrito.setVisibility(View.GONE);
		

	}	
	/**
	 * Every pause after a search writes a new audit row, so leaving and returning several times
	 * produces several rows for the same query.
	 */
	public void onPause() {
		super.onPause();
		if (busco)
		{
			setauditoria();		}
	}

	/**
	 * Restarting the timer on return makes the next audit row measure only the time since coming
	 * back, not the whole lifetime of the search.
	 */
	@Override
	public void onRestart() {
		super.onRestart();
		if (busco )
		{
			getgps();
			uptime = 0;
			starttime = System.currentTimeMillis()/1000;
		}
	}

	/**
	 * When location is unavailable the previous latitude and longitude are kept (0.0 if never set)
	 * and the user is shown the settings prompt.
	 */
	private void  getgps(){
		GPSTracker gps = new GPSTracker(this);
		if(gps.canGetLocation()){

			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		}else{
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}

	}
	private void setauditoria(){
		try{

			endtime = System.currentTimeMillis()/1000;
			// Example: starttime 1000 and a current time of 1045 give an elapsed value of 45
			// seconds.
			endtime = endtime - starttime  ;
			sql.abrir();
			ArrayList<String> auditoria = new ArrayList<String>();
			auditoria.add(usr);
			auditoria.add(getDateTime());
			// The record has twelve fields in a fixed order: user, timestamp, the constant "2",
			// query, match count, seconds, latitude, longitude and four empty strings.
			auditoria.add("2");
			auditoria.add(param+"");
			// cont_items is reset by each search, so it counts the matches of the last one.
			auditoria.add(cont_items+"");
			auditoria.add(endtime+"");
			auditoria.add(latitude+"");
			auditoria.add(longitude+"");
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			// Any exception while opening or writing is caught and ignored, so a failed write
			// drops the record silently.
			sql.registro_auditoria(auditoria);			
			sql.cerrar();
		}catch(Exception e){}
	}
	/**
	 * Incremented once per matching product in buscar_sqlite, not once per matching field.
	 */
	int cont_items =0;
	private String getDateTime() {

		// Year/month/day followed by 24-hour time to the second, using the device's default time
		// zone.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Clears itemss, fills it on a worker thread, and attaches the adapter and click handler on
	 * the UI thread only after the list is complete.
	 */
	public void categoria(){
		itemss.clear();
		// The non-cancelable dialog blocks input until the worker thread posts back and dismisses
		// it.
		final ProgressDialog progress= ProgressDialog.show(this, "..Espere..", "Cargando Categorias", false);
		final Thread thread = new Thread(new Runnable(){  	
			public void run() {
				mssg=subcategoria_act();

				// Views can only be touched on the UI thread, so the adapter is set through
				// runOnUiThread.
				runOnUiThread(new Runnable(){
					public void run(){		
						progress.dismiss();

						listView.setAdapter(new ItemAdapter_categoria(SubCategoriaImp.this, itemss));
						clicklist_categoria();
					}
				});
			}
		});
		thread.start();


	}

	/**
	 * Turns each locally stored name into a row; always returns "ok", even when the list is empty.
	 */
	private String subcategoria_act(){
		for (int i=0;i<subcategoriaa.size();i++) {
			String descripcion= subcategoriaa.get(i);
			// The newlines pad the displayed text, and the same name fills the other two fields,
			// so no separate code is kept for a subcategory.
			itemss.add(new item_categoria( "\n"+descripcion+"\n", descripcion, descripcion, null));


		}return "ok";
	}
	/**
	 * Posts tag get_subcategorias with the current category code and appends each returned row to
	 * itemss. It returns "ok" on success, "error1" if the JSON cannot be parsed, and "error2" if
	 * an IOException occurs.
	 */
	private String  EDatos() {
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		String msg="error2";
		try {
			HttpParams httpParameters = new BasicHttpParams();
			//time-out connexion
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			//time out socket
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");    	

			//Almacenamiento de los datos
			List<NameValuePair> postValues=new ArrayList<NameValuePair>();	


			postValues.add(new BasicNameValuePair("tag","get_subcategorias"));
			postValues.add(new BasicNameValuePair("cod_categoria",categoria));

			httppost.setEntity (new UrlEncodedFormEntity(postValues));

			//ejecucion
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();

			try{
				if (entity != null) { 
					//Json
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);

					JSONArray tokenList = result.getJSONArray("subcategorias");
					for( int i = 0; i < tokenList.length(); i++) {

						JSONObject oj = tokenList.getJSONObject(i); 

						String cod_categoria = oj.getString("COD_CATEGORIA");  
						String cod_subcategoria = oj.getString("COD_SUBCATEGORIA");  
						String descripcion = oj.getString("DESCRIPCION");  
						// Unlike the local rows, these rows carry the subcategory and category
						// codes separately from the description.
						itemss.add(new item_categoria("\n"+descripcion+"\n", cod_subcategoria, cod_categoria, null));

					}} 
				httpclient.close();
				msg="ok";
			} catch (JSONException e) {
				e.printStackTrace(); msg="error1";
			}


		} catch (IOException e) {


		}
		return msg;

	}

	/**
	 * Returns "user_ok" for a signed-in user. For the user "offline" it shows the dialog and
	 * returns "false" at once, without waiting for the user's choice.
	 */
	String Validar_usuario(String barra_productos)
	{
		String msg ="";
		sql.abrir();
		String [] us = sql.leer_usuario();
		usr =us[0];
		sql.cerrar();
		if (usr.equals("offline"))
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(SubCategoriaImp.this);
			alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+barra_productos+"?");
			alertDialog.setTitle("INFORMACIÓN");
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {		
				public void onClick(DialogInterface dialog, int which) {



					// Deletes the stored "offline" user row before opening Login with the
					// indicator "iniciar".
					sql.abrir();
					sql.delete(usr);
					sql.cerrar();


					Intent e = new Intent(SubCategoriaImp.this,Login.class);				   
					e.putExtra("indicador", "iniciar");
					startActivity(e); 
					return;
				}
			});
			alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada",Toast.LENGTH_LONG).show();
					return;

				}


			});


			alertDialog.show();
			msg ="false";
		}
		else{	
			msg ="user_ok";
		}
		return msg;
	}

	/**
	 * Installs a listener that starts another CargaImagenes each time load() reports the end of
	 * the list and act_scroll is below 1.
	 */
	public void Scroll(){		
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(load(firstVisibleItem, visibleItemCount, totalItemCount)&& act_scroll<1) {
					// Load the next page of results
					CargaImagenes nuevaTarea =new CargaImagenes();
					nuevaTarea.execute();
				}					        
			}
		});


	}
	protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		boolean loadMore = false;

		// Example: first row 5 with 10 rows visible and 15 in total gives 5 + 10 = 15, so the last
		// row is on screen.
		boolean onLastItem1 = firstVisibleItem + visibleItemCount == totalItemCount;

		if(onLastItem1)
		{

			// The last row must be shown completely inside the list
			loadMore = listView.getChildAt(visibleItemCount-1) != null
					&& listView.getChildAt(visibleItemCount-1).getBottom() <= listView.getHeight();

		}

		return loadMore;




	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prueba,menu);
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){

		case R.id.item1:
			// Clears the shared results before going back to the main menu, so a later screen
			// starts with an empty list.
			items.clear();
			//Intent(Activity actual,Activity a donde va)
			Intent e = new Intent(SubCategoriaImp.this, MenuPrincipal.class);
			startActivity(e);
			break;

		}
		return true;
	}
	// Decodes an image file downsampled to roughly the given width and height
	Bitmap ShrinkBitmap(String file, int width, int height){

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// The first pass only reads the image size into outWidth and outHeight; the bitmap it
		// returns is null.
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions); 

		// Example: a 1200x900 file scaled to 300x300 gives heightRatio 3 and widthRatio 4, so the
		// larger value, 4, becomes inSampleSize.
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

		// The second pass decodes the pixels at the chosen sample size; it returns null if the
		// file cannot be decoded.
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bitmap;
	}

	/**
	 * Posts the query, account and current offset with tag get_buscar_producto_cuenta and appends
	 * each product to items. It returns "ok" on success, or when the end marker is found, and null
	 * for a non-200 status, a JSON error or an IOException.
	 */
	private String EnviarDatos() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");

			List<NameValuePair> postValues=new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag","get_buscar_producto_cuenta"));
			postValues.add(new BasicNameValuePair("parametro",param));
			postValues.add(new BasicNameValuePair("cod_cuenta",CUENTA));
			postValues.add(new BasicNameValuePair("contador",Integer.toString(c)));
			// The offset moves on by 10 before the reply arrives, so the next call asks for the
			// following page even if this one fails.
			c=c+10;

			httppost.setEntity (new UrlEncodedFormEntity(postValues));

			HttpResponse respuesta = httpclient.execute(httppost);
			int statusCode = respuesta.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			}
			HttpEntity entity = respuesta.getEntity();

			try{
				if (entity != null) {
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);

					JSONArray tokenList = result.getJSONArray("productos");
					// A first row whose COD_ARTICULO is "null" marks the end of the list
					JSONObject of = tokenList.getJSONObject(0);
					if (of.getString("COD_ARTICULO").equalsIgnoreCase("null")) {
						COD = of.getString("COD_ARTICULO");
						return "ok";
					}
					for( int i = 0; i < tokenList.length(); i++) {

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

						String var = "Codigo:"+ num_partes +"\nPeso: "+PESO+"  KG \n"+"Disponibilidad: "+STOCK_ACTUAL+ "\n"+"Categoria: "+categoria+"\n"+"Subcategoria: "+subcategoria;
						if (token.equals("null")) {
							items.add(new Item(null, title,"Peso: "+PESO+"  KG \n"+"Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO ,var,null,COD));
						} else {
							String url_img="http://203.0.113.10/images/gr/" + token;
							// The bitmap comes from the local SD card folder under the same file
							// name; url_img is built but not passed on.
							Bitmap bmp=ShrinkBitmap("/storage/extSdCard/imgmaqsum/" + token, 300, 300);
							items.add(new Item(bmp, title,"Peso: "+PESO+"  KG \n"+"Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,token,COD));
						}
					}
				}
				httpclient.close();
			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			} finally {
				if (httpclient != null) {
					httpclient.close();
				}
			}
			return "ok";
		} catch (IOException e) {
		}
		return null;
	}

	/**
	 * Shows a non-cancelable spinner, runs the local search in the background, and puts the
	 * results in the list on the UI thread.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;


		@Override
		protected void onPreExecute() { 
			super.onPreExecute();
			pDialog = new ProgressDialog(SubCategoriaImp.this);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}

		protected String doInBackground(String... args) {	
			Log.i("doInBackground","Entra en doInBackground");
			String msg = buscar_sqlite();			
			return msg;
		}
		protected void onPostExecute(String msg)
		{	
			super.onPostExecute(msg);
			if(msg!= null)
			{	pDialog.dismiss();
			// Both branches show the results and install the product click handler; the "null"
			// code adds only the end-of-list toast.
			if(COD.equalsIgnoreCase("null"))
			{	Toast.makeText(getApplicationContext(), ".:Tope de lista:.",Toast.LENGTH_LONG).show();
			listView.setAdapter(new ItemAdapter(SubCategoriaImp.this, items));
			clicklist();		
			}
			else
			{	listView.setAdapter(new ItemAdapter(SubCategoriaImp.this, items));
			clicklist();	
			}}
			else
			{
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS",Toast.LENGTH_LONG).show();

			}
		}
	}



	public void  clicklist_categoria(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
			{
				item_categoria item = (item_categoria) listView.getAdapter().getItem(position);		
				Intent i = new Intent(SubCategoriaImp.this, PaginacionSubcategoriaImp.class);

				i.putExtra("COD_CUENTA", CUENTA);
				i.putExtra("tienda", barra);
				i.putExtra("categoria", categoria);
				// The selected row's code is passed as the subcategory together with the account,
				// store and category of this screen.
				i.putExtra("subcategoria", item.getcod());
				startActivity(i);
			}

		});
	}


	/**
	 * Opens ProductodImp with the tapped result's image name, title, detail text, price and
	 * article code, plus the account and store.
	 */
	public void clicklist(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View v, int position, long arg3) 
			{
				Item item = (Item) listView.getAdapter().getItem(position);		
				Intent i = new Intent(SubCategoriaImp.this, ProductodImp.class);				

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
	private String buscar_sqlite()
	{																																														
		ArrayList<String> registro_productos = new ArrayList<String>();
		sql.abrir();
		// Every product comes back as one flat list of strings: image name, title, part number,
		// weight, stock, category, subcategory, price, article code, description, brand, a field
		// named musd, and URL.
		registro_productos=sql.leer_producto_inicio_imp(); 
		sql.cerrar();
		String token,title,STOCK_ACTUAL,num_partes,categoria,subcategoria,PESO,URL,desc,marca,musd,PRECIO;
		int contador_buscador=0;
		// Each product takes 13 consecutive entries
		for( int i = 0; i < registro_productos.size(); i=i+13) 
		{
			contador_buscador=0;
			// The list length must be a multiple of 13, otherwise the last group reads past the
			// end of the list.
			for (int e=0;e<13;e++)
			{
				// Only the query is upper-cased, and the match is case-sensitive: "bomba" becomes
				// "BOMBA" and matches "BOMBA 2HP" but not "Bomba".
				if(registro_productos.get(i+e).contains(param.toUpperCase()))
				{ 					
					contador_buscador++;}
			}
			if (contador_buscador>0)
			{
				// A product counts once however many of its 13 fields match.
				cont_items++;
				token = registro_productos.get(i);
				title = registro_productos.get(i+1);
				num_partes = registro_productos.get(i+2);
				PESO = registro_productos.get(i+3);
				STOCK_ACTUAL = registro_productos.get(i+4);
				categoria = registro_productos.get(i+5);
				subcategoria = registro_productos.get(i+6);
				PRECIO = registro_productos.get(i+7);
				COD = registro_productos.get(i+8);
				desc = registro_productos.get(i+9);
				marca = registro_productos.get(i+10);
				musd = registro_productos.get(i+11);
				URL = registro_productos.get(i+12);

				String var = "Codigo:"+ num_partes +"\nPeso: "+PESO+"  KG \n"+"Disponibilidad: "+STOCK_ACTUAL+ "\n"+"Categoria: "+categoria+"\n"+"Subcategoria: "+subcategoria;
			
					// The image name "null" marks a product without an image, which gets a null
					// bitmap and no image name.
					if (token.equals("null")) {
						items.add(new Item(null, title,"Codigo:"+num_partes +"\nPeso: "+PESO+"  KG \n"+"Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO ,var,null,COD));
					} else {						
						// Image read from the SD card
						String url_img="http://203.0.113.10/images/pe/" + token;
					    Bitmap bmp=ShrinkBitmap("/storage/extSdCard/imgmaqsum/" + token, 300, 300);	
						items.add(new Item(bmp, title,"Codigo:"+num_partes +"\nPeso: "+PESO+"  KG \n"+"Disponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,token,COD));
					}
			}

		}
		// Null makes onPostExecute report no matches; COD then keeps the code of the last matching
		// product.
		return items.size()==0?null:"ok";
	}


}
