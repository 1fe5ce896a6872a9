/*
 * Shows a product catalog list built from products stored in a local SQLite helper, and logs an
 * audit row with GPS and time on screen for each visit. onCreate reads the current user and a flat
 * product list, then either re-shows the static items on restore or starts CargaImagenes. That
 * task turns each block of 13 strings into an Item_destacado row off the UI thread, then sets the
 * adapter and wires the click handlers through clicklist. onStart and onRestart record a start
 * time and coordinates, and onPause writes them with the item count. EnviarDatoss can fill the
 * same static list from a JSON server reply, paging by a counter that grows by 10.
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

/**
 * Each open and read on sql is paired with a close right after, and every method here follows that
 * order.
 */
public class Catalogo2 extends Activity {
	ImageView logo;
	private ListView listView;
	/**
	 * Counts products added by productos_act; it is never reset, so repeated loads keep adding to
	 * it, and onPause logs it.
	 */
	int cont_items = 0;
	/**
	 * Static, so rows survive activity recreation and are shared by every instance; both loaders
	 * append to it.
	 */
	static List<Item_destacado> items = new ArrayList<Item_destacado>();
	/**
	 * Created at field initialisation with this activity as its context, before onCreate runs.
	 */
	final sqlite sql = new sqlite(this);
	/**
	 * Holds the first value of the stored user record; the value "offline" means no login, as the
	 * menu and cart checks show.
	 */
	static String usr;
	String arre_url = "", barra;
	ProgressDialog pDialog;int c;
	ArrayList<String> productos = new ArrayList<String>();
	/**
	 * COD keeps the article code of the last product processed; onPostExecute compares it with
	 * "null" to detect the end of the list. act_scroll must stay below 1 for a scroll to start
	 * another load.
	 */
	String var = null,COD; static int act_scroll;
	static String CUENTA; static Bitmap img_logo; double longitude,latitude;
	/**
	 * Times are in whole seconds since the epoch, from currentTimeMillis divided by 1000.
	 */
	long starttime,endtime;long uptime;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sql.abrir();
		// Products are read here, before the layout exists, so CargaImagenes later works only from
		// this list and not from the database.
		String[] usuarios = sql.leer_usuario();
		productos = sql.leer_producto();	
		usr=usuarios[0];
		sql.cerrar();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.catalogo);
		// Reset on each creation so scrolling to the bottom is allowed to start a further load.
		act_scroll=0;
		CUENTA ="5"; //RECIBE CODIGO DE LA CUENTA//
		barra="MAQSUM";
		logo = (ImageView) findViewById(R.id.imageView1);

		TextView tvt = (TextView) findViewById(R.id.t_Descripcion);
		tvt.setText(barra);
		
		listView = (ListView) findViewById(R.id.listView);
		c = 0;
		// items and img_logo are static, so they outlive a recreated activity. On a restore the
		// existing rows are shown again. A fresh start, or a new process with no rows, clears them
		// and reloads.
		if (savedInstanceState != null && !items.isEmpty()) {
			
			if (img_logo != null)
				logo.setImageBitmap(img_logo);
			
			listView.setAdapter(new ItemAdapter_destacado(
				this, items));
			clicklist(); 

		} else {
			items.clear();
			
			// The task shows a blocking spinner, builds the rows in the background and only then
			// attaches the adapter and click listeners.
			CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();

		}
	}
	
	/**
	 * Resets the visit timer for the audit row that onPause writes.
	 */
	public void onStart() {
		super.onStart();
		getgps();
		uptime=0;
		starttime = System.currentTimeMillis()/1000;			
	}
	
	public void onPause() {
		super.onPause();
		// Runs on every pause, so each visible period writes its own audit row.
		setauditoria();
	}
	
	  public void onRestart() {
	    super.onRestart();
	    getgps();
		uptime=0;
		starttime = System.currentTimeMillis()/1000;			
	  }
	
	//obtiene las coordenadas geograficas del telefono para las cordenadas de auditoria 
	private void getgps(){
		// When location is unavailable only the settings alert is shown, and latitude and
		// longitude keep their previous values, which start at 0.0.
		GPSTracker gps = new GPSTracker(Catalogo2.this); 
		
		// Check if GPS enabled     
		if(gps.canGetLocation()) {
			
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
			
		} else {
			// Can't get location.
			// GPS or network is not enabled.
			// Ask user to enable GPS/network in settings.
			gps.showSettingsAlert();
		}
	}
	/**
	 *REGISTRO DE AUDITORIA DE INICIO 
	 * TABLA AUDITORIA*/
	private void setauditoria() {
		
		try {			
			// Elapsed seconds for this visit; for example, a start at 1000 and a pause at 1075
			// stores 75.
			endtime = System.currentTimeMillis() / 1000;
			endtime = endtime - starttime;
			sql.abrir();
			// The position of each value is the column order registro_auditoria receives: user,
			// date-time, the constant "5", an empty field, item count, elapsed seconds, latitude,
			// longitude, then four empty fields.
			ArrayList<String> auditoria = new ArrayList<String>();
			auditoria.add(usr);
			auditoria.add(getDateTime());
			auditoria.add("5");
			auditoria.add("");
			auditoria.add(""+cont_items);
			auditoria.add(""+endtime);
			auditoria.add(""+latitude);
			auditoria.add(""+longitude);
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			// Any exception on the way is swallowed, so no audit row is stored and the pause goes
			// on.
			sql.registro_auditoria(auditoria);
			sql.cerrar();

		} catch (Exception e) {
		}
	}
	private String getDateTime() {
		// get date time in custom format
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return sdf.format(date);
	}
	
	/**
	 * Returns "user_ok" when a user is logged in. Otherwise it shows a modal dialog and at once
	 * returns "false", without waiting for the user's choice. var is inserted into the dialog
	 * message.
	 */
	String Validar_usuario(String var) //RECIBE 1 VARIABLE// 
	{
		String val ;
		sql.abrir();
		// Re-reads the user from storage rather than trusting the field, so a login done elsewhere
		// is picked up.
		String[] usuarios = sql.leer_usuario();
		usr = usuarios[0];
		sql.cerrar();
		if (usr.equals("offline"))
		{
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
			alertDialog.setMessage("¿Debe iniciar sesión para poder acceder " + var + "?");
			alertDialog.setTitle("INFORMACIÓN");
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Iniciar ahora!",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Deletes the stored "offline" user record before opening Login in "iniciar"
					// mode, so a fresh login can replace it.
					sql.abrir();
					sql.delete(usr);
					sql.cerrar();
					Intent e = new  Intent(Catalogo2.this, Login.class);
					e.putExtra("indicador", "iniciar");
					startActivity(e); 
				}
			});
	
			alertDialog.setNegativeButton("Cancelar.",
			new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada", Toast.LENGTH_LONG).show();
				}
			});
			
			alertDialog.show();
			val = "false";
		}			
		else
			val = "user_ok";		
		return val;
		
	}
	//clase que controla si se llego al final del listview 
	public void Scroll() {
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (load(firstVisibleItem, visibleItemCount, totalItemCount)) {
					
					if(act_scroll < 1){
						CargaImagenes nuevaTarea = new CargaImagenes();
						nuevaTarea.execute();
					}
				}
			}
		});
	}
	/**
	 * True only when the last adapter row is on screen and its bottom edge fits inside the list.
	 * For example, first visible 20, visible 5 and total 25 gives 20 + 5 == 25, and the child at
	 * index 4 is then checked.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// getChildAt is checked for null first because the list may not have laid out that child
		// yet.
		boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount
				&& listView.getChildAt(visibleItemCount - 1) != null
				&& listView.getChildAt(visibleItemCount - 1).getBottom() <= listView
						.getHeight();
		boolean moreRows = true;
		if (moreRows && loadMore) {
			return true;
		} else {
			return false;
		}
	}
	public boolean onCreateOptionsMenu(Menu menu) {
		// An offline user gets a different menu resource from a logged-in one.
		if (usr.equals("offline")) {
			getMenuInflater().inflate(R.menu.tiendas2, menu);
			return true;
		} else {
			getMenuInflater().inflate(R.menu.tiendas, menu);
			return true;
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent mp, e, ibc;
		switch (item.getItemId()) {
		case R.id.item1:
			
			// Logout: removes the stored user, empties the shared rows so the next catalog screen
			// reloads, closes this screen and opens Login.
			sql.abrir();
			sql.delete(usr);
			sql.cerrar();
			items.clear();
		    finish();
		    
		    e = new Intent(Catalogo2.this, Login.class);
			startActivity(e);
			break;
		case R.id.item2:
			ibc = new Intent(Catalogo2.this, Buscar_Cliente.class);
			// The search screen gets the account code and store label that every outgoing screen
			// here receives.
			ibc.putExtra("cuenta", CUENTA);
			ibc.putExtra("tienda", barra);
			startActivity(ibc);
			break;
		case R.id.item3:
			mp = new Intent(Catalogo2.this, MenuPrincipal.class);
			startActivity(mp);
			break;
		}
		return true;
	}

	/**
	 * Reads productos as records of 13 consecutive strings. Fields 0 to 12 are image token, title,
	 * part number, weight, stock, category, subcategory, price, article code, featured flag, offer
	 * flag, offer price and discount. A list of 26 strings gives two rows. It returns null for an
	 * empty list, which makes onPostExecute show the no-match toast.
	 */
	private String productos_act(){
		if (productos.size() != 0) {
			for (int i = 0; i < productos.size(); i += 13) {
				cont_items = cont_items + 1;
				String token = productos.get(i); 
				String title = productos.get(i + 1); 
				String num_partes = productos.get(i + 2);
				String PESO = productos.get(i + 3); 
				String STOCK_ACTUAL = productos.get(i + 4);
				String categoria= productos.get(i + 5); 
				String subcategoria= productos.get(i + 6); 
				String PRECIO = productos.get(i + 7);
				COD = productos.get(i + 8);
				String destacado=productos.get(i + 9); 
				String oferta=productos.get(i + 10); 
				String precio_oferta=productos.get(i + 11);
				String descuento = productos.get(i + 12);
				
				// The long text adds category and subcategory; the row summary built just below
				// omits them.
				String var = "Codigo:" + num_partes + "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: " + STOCK_ACTUAL + "\nCategoria: "+ categoria + "\nSubcategoria: " + subcategoria;
				// An image token equal to the string "null" means the product has no picture, so
				// the row gets no bitmap and no url.
				if (token.equals("null")) {
					items.add(new Item_destacado(null, title, "Codigo:" + num_partes + "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL, "Precio sin IVA: $  " + PRECIO, var, null, COD, destacado, oferta, precio_oferta));
				} else {
					String s = "http://203.0.113.10/images/pe/"+token;
					// Loads the picture from local storage, scaled to about 300 by 300; the
					// decoder returns null when the file cannot be decoded.
					Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300, 300);
					items.add(new Item_destacado(bmp, title, "Codigo:" + num_partes + "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "+ STOCK_ACTUAL, "Precio sin IVA: $  " + PRECIO, var, token, COD, destacado, oferta,precio_oferta));
				}
				
			}
			return "ok";
		}else {
			return null;
		}
	}
	/**
	 * Returns "ok" when rows were added, or when the server signals the end of the list. Returns
	 * null on a non-200 status, a JSON error or an IOException.
	 */
	private String EnviarDatoss() {

		try {
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/"); // IP Servidor
			HttpResponse respuesta;
			List<NameValuePair> PostValues = new ArrayList<NameValuePair>();
			PostValues.add(new BasicNameValuePair("tag", "get_productos_remate"));
			PostValues.add(new BasicNameValuePair("cod_cuenta",CUENTA));
			// Sends the current offset and then advances it by 10, so successive calls ask for
			// offsets 0, 10, 20 and so on.
			PostValues.add(new BasicNameValuePair("contador",Integer.toString(c)));
			c = c + 10;
			httppost.setEntity(new UrlEncodedFormEntity(PostValues));
			respuesta = httpclient.execute(httppost);
			int statusCode = respuesta.getStatusLine().getStatusCode();

			if (statusCode != HttpStatus.SC_OK) { // 200 ok ,
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			}
			HttpEntity entity = respuesta.getEntity();
			try {
				if (entity != null) {
					String retSrc = EntityUtils.toString(entity);

					JSONObject result = new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("productos");
		            // The first product acts as a sentinel: an article code of "null" means no
		            // more products. COD is set so onPostExecute shows the top-of-list toast, and
		            // nothing is added. An empty array throws here and ends in the JSONException
		            // path.
		            JSONObject of = tokenList.getJSONObject(0);
		            if (of.getString("COD_ARTICULO").equalsIgnoreCase("null")) {
						COD = of.getString("COD_ARTICULO");
						return "ok";
					}
					// Each JSON object carries the same 13 fields as a local product record and is
					// turned into a row the same way.
					for (int i = 0; i < tokenList.length(); i++) {
						JSONObject oj = tokenList.getJSONObject(i);
						String token = oj.getString("URL"); // url_imagen
						String title = oj.getString("DESCRIPCION");
						String num_partes = oj.getString("NUM_PARTE");
						String PESO = oj.getString("PESO");
						String STOCK_ACTUAL = oj.getString("STOCK_ACTUAL");
						String categoria=oj.getString("CATEGORIA");
						String subcategoria=oj.getString("SUBCATEGORIA");
						String PRECIO = oj.getString("PRECIO");
						COD = oj.getString("COD_ARTICULO");
						String destacado=oj.getString("DESTACADO");
						String oferta=oj.getString("OFERTA");
						String precio_oferta=oj.getString("PRECIO_OFERTA");
						String descuento=oj.getString("DESCUENTO");
						
							String var = "Codigo:" + num_partes
									+ "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "
									+ STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
							if (token.equals("null")) {
								items.add(new Item_destacado(null, title,
										"Codigo:" + num_partes
										+ "\nPeso: " + PESO + "  KG "
										+ "\nDisponibilidad: " + STOCK_ACTUAL,
										"Precio sin IVA: $  " + PRECIO, var, null, COD,
										destacado,oferta,precio_oferta));
							} else {
								
								String s = "http://203.0.113.10/images/pe/"+token;
									Bitmap bmp = ShrinkBitmap(
											"/storage/extSdCard/imgmaqsum/" + token,
											300, 300);
									items.add(new Item_destacado(bmp, title,
											"Codigo:" + num_partes
													+ "\nPeso: " + PESO
													+ "  KG " + "\nDisponibilidad: "
													+ STOCK_ACTUAL, "Precio sin IVA: $  "
													+ PRECIO, var, token, COD,
													destacado, oferta, precio_oferta));
									
								
							}
								
					}

				}
				httpclient.close();

			} catch (JSONException e) {
				e.printStackTrace();
				return null;
			}
			finally {
		           // The client is closed here on every path after the request, including the
		           // early returns.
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
	 * Attaches listeners to the list, the search button and the cart button. It is called again
	 * after each adapter change, and each call replaces the earlier listeners.
	 */
	public void clicklist() {
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {

				// The row is taken from the current adapter, so positions match the items it was
				// built with.
				Item_destacado item = (Item_destacado) listView.getAdapter().getItem(position);

				Intent i = new Intent(Catalogo2.this, Productod.class);
				i.putExtra("url", item.geturl());
				i.putExtra("title", item.getTitle());
				i.putExtra("var", item.getvar());
				i.putExtra("precio", item.getPRECIO());
				i.putExtra("codigo_articulo", item.getCOD());
				i.putExtra("COD_CUENTA", CUENTA);
				i.putExtra("tienda", barra);
				
				startActivity(i);
			}//fin onItemClick

		}); //fin onClicListener
		
		ImageButton lupa=(ImageButton)findViewById(R.id.b_lupa);
		lupa.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				Intent i= new Intent(Catalogo2.this,Buscar_Cliente.class);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				startActivity(i);
			}
		});			
		
		ImageButton carrito=(ImageButton)findViewById(R.id.btn_carrito);
		carrito.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// The cart opens only for a logged-in user; otherwise Validar_usuario has already
				// shown its login dialog.
				String validar = Validar_usuario("Mi Carrito");
				if (validar.equals("user_ok"))
				{
					Intent i= new Intent(Catalogo2.this,Carrito.class);
					i.putExtra("user", usr);	
					i.putExtra("cuenta", CUENTA);
					i.putExtra("tienda", barra);
					startActivity(i);
				}					
			}
		});	  

	}// fin clicklist

	/**
	 * Decodes the file twice: first only its size, then the pixels with a sample size. For a 1200
	 * by 900 image and a 300 by 300 target, the height ratio is 3 and the width ratio 4, so
	 * inSampleSize becomes 4. Images already within the target keep the default of 1.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);
		// Calculate inSampleSize
		int heightRatio = (int) Math
				.ceil(bmpFactoryOptions.outHeight / (float) height);
		int widthRatio = (int) Math
				.ceil(bmpFactoryOptions.outWidth / (float) width);
		// The larger ratio is chosen so that both sides end up at or below the target.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		return bitmap;
	}

	/**
	 * Background loader for productos_act. Its spinner cannot be cancelled and stays until
	 * onPostExecute dismisses it in either branch.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		protected void onPreExecute() 
		{
			super.onPreExecute();
			pDialog = new ProgressDialog(Catalogo2.this);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}
		protected String doInBackground(String... params) {
			Log.i("doInBackground","Entra en doInBackground");
			return productos_act();
		}

		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A non-null result means productos_act found records. The adapter is rebuilt over the
			// whole shared list and clicklist rewires the listeners. COD "null" only adds the
			// end-of-list toast.
			if (result != null) {
				pDialog.dismiss();
				if (COD.equalsIgnoreCase("null")) {
					Toast.makeText(getApplicationContext(), ".:Tope de lista:.", Toast.LENGTH_LONG).show();
					listView.setAdapter(new ItemAdapter_destacado(Catalogo2.this, items));
					clicklist();
				} else {
					listView.setAdapter(new ItemAdapter_destacado(Catalogo2.this, items));
					clicklist();
				}

			} else {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(),"NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
			}

		}
	}

}
