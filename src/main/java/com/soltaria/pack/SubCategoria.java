/*
 * Shows the subcategories of one category as a list and lets the user search products stored in
 * the local SQLite database, opening a subcategory page or a product page on tap. onCreate reads
 * the account, store and category from the intent extras, loads subcategory names from sqlite and
 * fills the list through categoria(). The search button resets the counters and runs
 * CargaImagenes, whose background step buscar_sqlite fills the static items list that
 * onPostExecute binds to the same ListView, replacing the subcategory adapter and click listener.
 * After a search, onPause writes an audit row and onRestart restarts its timer.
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

public class SubCategoria extends Activity {
	/**
	 * Product rows for ItemAdapter; being static, its contents outlive this activity instance. It
	 * is cleared before each search and by the menu's home item.
	 */
	static List<Item> items = new ArrayList<Item>();
	/**
	 * Subcategory rows for ItemAdapter_categoria, filled by subcategoria_act or EDatos and cleared
	 * at the start of categoria().
	 */
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	private ListView listView;
	/**
	 * Current query text: buscar_sqlite matches against it, EnviarDatos sends it, and setauditoria
	 * records it.
	 */
	static String param;
	static String usr;
	/**
	 * c is the paging offset EnviarDatos sends as "contador", reset to 0 on each accepted search;
	 * Scroll only starts a load while act_scroll is below 1.
	 */
	static int c, act_scroll;
	static String categoria;
	String CUENTA;
	String barra;
	/**
	 * Article code of the last product added; EnviarDatos sets it to the text "null" when the
	 * server's first product has that code, which onPostExecute reports as the end of the list.
	 */
	String COD;
	double longitude, latitude;
	/**
	 * Seconds since the epoch; setauditoria turns endtime into the seconds elapsed since the
	 * search or the last restart.
	 */
	long starttime, endtime, uptime;
	/**
	 * Products matched by the current search, reset to 0 on each accepted search and written to
	 * the audit row.
	 */
	int cont_items = 0;
	/**
	 * Set once a search is accepted; until then onPause and onRestart do no audit work.
	 */
	boolean busco = false;
	/**
	 * Each use of the helper opens it, reads or writes, and closes it again.
	 */
	final sqlite sql = new sqlite(this);
	static String mssg;
	String arre_url="";
	ArrayList<String> subcategoriaa = new ArrayList<String>();
	String var = null;
	static Bitmap img_logo;
	ProgressDialog pDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, otherwise Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.buscar);

		act_scroll = 0;
		// The starting intent must carry extras; without them bun is null and the next line
		// throws.
		Bundle bun = getIntent().getExtras();
		CUENTA = bun.getString("cuenta");
		barra = bun.getString("tienda");
		categoria = bun.getString("categoria");

		sql.abrir();
		// The first element is the user name; Validar_usuario treats the value "offline" as having
		// no session.
		String us[] = sql.leer_usuario();
		usr = us[0];
		subcategoriaa = sql.leer_subcategoria(categoria);
		sql.cerrar();
		listView = (ListView) findViewById(R.id.item_busqueda);


		TextView tvt = (TextView) findViewById(R.id.t_Descripcion);
		tvt.setText(barra);


		// Loading runs on a worker thread, so the list stays empty until its runnable posts the
		// adapter back.
		categoria();// muestra los items en listloasd

		ImageButton Buscar = (ImageButton) findViewById(R.id.b_add);
		Buscar.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				TextView tv = (TextView) findViewById(R.id.t_busqueda);
				param = "" + tv.getText();
				// Earlier results are cleared even when the query is rejected, so a short query
				// also takes them off the list.
				if (listView.getAdapter() instanceof ItemAdapter) listView.setAdapter(null);
				items.clear();
				// Only queries of four or more characters run: "tubo" starts a search, "tub" shows
				// the toast.
				if(tv.length()>3)
				{
					c = 0;
					cont_items = 0;
					act_scroll = 0;
				// Location and start time are taken together so the audit row times and places
				// this search.
				getgps();
				uptime = 0;
				starttime = System.currentTimeMillis() / 1000;
				busco = true;
				// An AsyncTask can run only once, so each search creates a new task.
				CargaImagenes nuevaTarea = new CargaImagenes();
				nuevaTarea.execute();
				}
				else
				{
					Toast.makeText(getApplicationContext(),
							"Ingrese mas informacion para la busqueda ",
							Toast.LENGTH_LONG).show();
				}
			}
		});
		ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
		carrito.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {

				// The check returns at once while its dialog stays open, so an offline user
				// remains here unless they choose to log in.
				if (Validar_usuario("Mi Carrito").equals("user_ok")) {

					Intent i = new Intent(SubCategoria.this, Carrito.class);
					i.putExtra("user", usr);
					i.putExtra("cuenta", CUENTA);
					i.putExtra("tienda", barra);
					startActivity(i);
				}

			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		// onPause runs every time the screen leaves the foreground, so one search can produce
		// several audit rows, each timed from the search or the last restart.
		if (busco) {
			setauditoria();
		}

	}

	@Override
	public void onRestart() {
		super.onRestart();
		if (busco) {
			getgps();
			uptime = 0;
			starttime = System.currentTimeMillis() / 1000;
		}
	}

	private void getgps() {
		// When no location is available, latitude and longitude keep their previous values (0.0 on
		// a fresh activity) and the settings alert is shown.
		GPSTracker gps = new GPSTracker(SubCategoria.this);
		// Check if GPS enabled
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {// can't get location
			// GPS or Network is not enabled
			gps.showSettingsAlert();
		}
	}

	private void setauditoria() {
		try {
			endtime = System.currentTimeMillis() / 1000;
			// For example, a search started at 1000 and paused at 1042 records 42 seconds.
			endtime = endtime - starttime;
			sql.abrir();
			ArrayList<String> auditoria = new ArrayList<String>();
			// registro_auditoria receives these twelve values by position, so their order must be
			// kept.
			auditoria.add(usr);
			auditoria.add(getDateTime());
			auditoria.add("2");
			auditoria.add("" + param);
			auditoria.add("" + cont_items);
			auditoria.add("" + endtime);
			auditoria.add("" + latitude);
			auditoria.add("" + longitude);
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			auditoria.add("");
			sql.registro_auditoria(auditoria);
			sql.cerrar();
		}catch(Exception e){}

	}

	private String getDateTime() {
		// Local time, 24-hour clock, year first with slashes between the date parts.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Runs one product search off the UI thread behind a blocking spinner, then binds the results
	 * or shows a "no matches" toast.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(SubCategoria.this);
			pDialog.setMessage("Cargando...");
			// Not cancelable, so the user cannot reach the list while items is still being filled.
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			Log.i("doInBackground", "Entra en doInBackground");
			// buscar_sqlite appends to items on the background thread; the adapter only sees the
			// list after onPostExecute binds it.
			String network = buscar_sqlite();

			return network;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result means buscar_sqlite found nothing (or, from EnviarDatos, a failed
			// request).
			if (result != null) {
				pDialog.dismiss();
				// Both branches bind the same adapter; the "null" branch only adds the end-of-list
				// toast.
				if(COD.equalsIgnoreCase("null") ){
					Toast.makeText(getApplicationContext(),".:Tope de lista:.", Toast.LENGTH_LONG).show();
					listView.setAdapter(new ItemAdapter(SubCategoria.this,
							items));
					// Swaps the subcategory click listener for the product one, matching the new
					// adapter.
					clicklist();
				}
				else
				{
					listView.setAdapter(new ItemAdapter(SubCategoria.this,
							items));
					clicklist();
				}


			} else {

				pDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG)
				.show();


			}



		}
	}

	public void categoria() {
		itemss.clear();
		final ProgressDialog progress = ProgressDialog.show(SubCategoria.this, "..Espere..", "Cargando Categorias", false);

		new Thread(new Runnable() {

			public void run() {

				// Runs on the worker thread; the UI runnable is posted only after it returns, so
				// the adapter receives the complete itemss.
				mssg = subcategoria_act();
				runOnUiThread(new Runnable() {


					public void run() {

						progress.dismiss();
						listView.setAdapter(new ItemAdapter_categoria(
								SubCategoria.this, itemss));
						clicklist_categoria();
					}
				});
			}
		}).start();
	}

	private String subcategoria_act() {

		// Each name becomes a row whose display text is padded with newlines, with the name also
		// passed as the second and third arguments; the method always returns "ok".
		for (int i = 0; i < subcategoriaa.size(); i++) {
			String descripcion = subcategoriaa.get(i);
			itemss.add(new item_categoria("\n" + descripcion + "\n",
					descripcion, descripcion, null));
		}
		return "ok";
	}

	private String EDatos() {

		// Posts tag get_subcategorias with the category code and appends each returned subcategory
		// to itemss. It returns "ok" after parsing (also when there is no entity), "error1" on a
		// JSON failure, and keeps "error2" on an IOException.
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
		String network = "error2";

		try {
			HttpParams httpParameters = new BasicHttpParams();
			// HttpConnectionParams timeouts are in milliseconds.
			int timeoutConnection = 10;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			int timeoutSocket = 10;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);


			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");

			List<NameValuePair> postValues = new ArrayList<NameValuePair>();

			postValues.add(new BasicNameValuePair("tag",
					"get_subcategorias"));// LLAVE, Valor
			postValues.add(new BasicNameValuePair("cod_categoria", categoria));

			httppost.setEntity(new UrlEncodedFormEntity(postValues));

			HttpResponse respuesta = httpclient.execute(httppost);

			HttpEntity entity = respuesta.getEntity();

			try {
				if (entity != null) {
					// getting JSON string from URL
					String retSrc = EntityUtils.toString(entity);
					JSONObject result = new JSONObject(retSrc);
					// Expects an object holding an array "subcategorias"; a missing array or field
					// throws JSONException and yields "error1".
					JSONArray tokenList = result.getJSONArray("subcategorias");

					for (int i = 0; i < tokenList.length(); i++) {
						JSONObject oj = tokenList.getJSONObject(i);
						String cod_categoria = oj.getString("COD_CATEGORIA");
						String cod_subcategoria = oj
								.getString("COD_SUBCATEGORIA");
						String descripcion = oj.getString("DESCRIPCION");

						// Unlike subcategoria_act, these rows carry the server's subcategory and
						// category codes instead of the description.
						itemss.add(new item_categoria(
								"\n" + descripcion + "\n", cod_subcategoria,
								cod_categoria, null));

					}

				}
				httpclient.close();
				network = "ok";
			} catch (JSONException e) {
				e.printStackTrace();
				network = "error1";

			}

		} catch (IOException e) {

		}

		return network;

	}

	/**
	 * Re-reads the stored user on every call, so a login made elsewhere is seen. Returns "user_ok"
	 * or "false".
	 */
	String Validar_usuario(String var) {

		String network = "";
		sql.abrir();
		String us[] = sql.leer_usuario();
		usr = us[0];
		sql.cerrar();

		if (usr.equals("offline")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					SubCategoria.this);
			alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "
					+ var + "?");
			alertDialog.setTitle("INFORMACIÓN");
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);
			alertDialog.setPositiveButton("Iniciar ahora!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							sql.abrir();
							// The stored user row is deleted before Login opens with indicador
							// "iniciar".
							sql.delete(usr);
							sql.cerrar();
							Intent e;
							e = new Intent(SubCategoria.this, Login.class);
							e.putExtra("indicador", "iniciar");
							startActivity(e);

						}
					});

			alertDialog.setNegativeButton("Cancelar.",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getApplicationContext(),
									"Inicio de sesión cancelada",
									Toast.LENGTH_LONG).show();
						}
					});

			alertDialog.show();
			network = "false";
		} else {
			network = "user_ok";
		}

		return network;
	}

	public void Scroll() {
		// onScroll fires repeatedly while the list moves, so each call that finds the bottom with
		// act_scroll below 1 starts another CargaImagenes.
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {


			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				if (load(firstVisibleItem, visibleItemCount, totalItemCount) && act_scroll < 1) {

					CargaImagenes nuevaTarea = new CargaImagenes();
					nuevaTarea.execute();

				}
			}
		});
	}

	// true when the last row of the list is fully visible
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// Example: first 7, visible 3, total 10 gives 10 == 10. The last visible child (index 2)
		// must then end within the list's height, so a partly cut-off last row returns false.
		boolean loadMore = firstVisibleItem
				+ visibleItemCount == totalItemCount
						&& listView.getChildAt(visibleItemCount - 1) != null
						&& listView.getChildAt(visibleItemCount - 1).getBottom() <= listView
						.getHeight();

		return loadMore;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.prueba, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.item1:
			// Clearing here keeps these results from reappearing in a later instance that reads
			// the static list.
			items.clear();
			Intent e;
			e = new Intent(SubCategoria.this, MenuPrincipal.class);
			startActivity(e);
			break;
		}

		// Every menu item is reported as handled.
		return true;
	}

	Bitmap ShrinkBitmap(String file, int width, int height) {
		// Two passes: the first decodes only the image bounds, the second decodes pixels at the
		// chosen subsample.
		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file, bmpFactoryOptions);
		// Example: a 1200x900 file with a 300x300 target gives heightRatio 3 and widthRatio 4, so
		// inSampleSize 4 and a decode of about 300x225.
		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) width);
		// If neither ratio exceeds 1, the sample size stays at its default and the image is
		// decoded at full size; otherwise the larger ratio makes both sides fit.
		if (heightRatio > 1 || widthRatio > 1) {
			if (heightRatio > widthRatio) {
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio;
			}
		}
		bmpFactoryOptions.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(file, bmpFactoryOptions);
	}

	/**
	 * Fetches one page of server search results into items. It returns "ok", or null on a non-200
	 * status, a JSON error or an IOException.
	 */
	private String EnviarDatos() {

		try {
			HttpParams httpParameters = new BasicHttpParams();

			int timeoutConnection = 10;
			HttpConnectionParams.setConnectionTimeout(httpParameters,
					timeoutConnection);

			
			int timeoutSocket = 10;
			HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
			
			AndroidHttpClient httpclient = AndroidHttpClient
					.newInstance("Android");
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");

			List<NameValuePair> postValues = new ArrayList<NameValuePair>();

			postValues.add(new BasicNameValuePair("tag",
					"get_buscar_producto_cuenta"));// LLAVE, Valor
			postValues.add(new BasicNameValuePair("parametro", param));
			postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
			postValues.add(new BasicNameValuePair("contador", Integer
					.toString(c)));
			// The offset is sent before it advances, so successive calls request 0, 10, 20 and so
			// on.
			c += 10;

			httppost.setEntity(new UrlEncodedFormEntity(postValues));

			HttpResponse respuesta = httpclient.execute(httppost);

			// Checar código de estado
			int statusCode = respuesta.getStatusLine().getStatusCode();
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			}
			HttpEntity entity = respuesta.getEntity();

			try {
				if (entity != null) {
					// getting JSON string from URL
					String retSrc = EntityUtils.toString(entity);
					// parsing the string to JSON object
					JSONObject result = new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("productos");

					// Only the first product is checked: if its code is the text "null", no rows
					// are added. An empty array makes getJSONObject(0) throw, returning null.
					JSONObject of = tokenList.getJSONObject(0);
					if (of.getString("COD_ARTICULO").equalsIgnoreCase("null"))

					{

						COD = of.getString("COD_ARTICULO");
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

							String var = "Codigo:" + num_partes + "\nPeso: " + PESO
									+ "  KG \nDisponibilidad: " + STOCK_ACTUAL
									+ "\nCategoria: " + categoria
									+ "\nSubcategoria: " + subcategoria;

							// A URL of "null" means no image; otherwise the bitmap comes from the
							// local SD-card copy named by the token, not from the server.
							if (token.equals("null")) {

								items.add(new Item(
										null,
										title,
										"Peso: " + PESO
												+ "  KG \nDisponibilidad: "
												+ STOCK_ACTUAL, "$  " + PRECIO,
										var, null, COD));

							} else {
								String url = "http://203.0.113.10/images/gr/" + token;
								String ImageInSD = "/storage/extSdCard/imgmaqsum/" + token;
								Bitmap bmp = ShrinkBitmap(ImageInSD, 300, 300);

								items.add(new Item(
										bmp,
										title,
										"Peso: " + PESO
												+ "  KG \nDisponibilidad: "
												+ STOCK_ACTUAL, "$  " + PRECIO,
										var, token, COD));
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
				if (httpclient != null)
					httpclient.close();
			}

		} catch (IOException e) {

			return null;
		}

	}

	public void clicklist_categoria() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				item_categoria item = (item_categoria) listView.getAdapter()
						.getItem(position);
				Intent i = new Intent(SubCategoria.this,
						PaginacionSubcategoria.class);

				i.putExtra("COD_CUENTA", CUENTA);
				i.putExtra("tienda", barra);
				i.putExtra("categoria", categoria);
				// Passes the row's getcod() value; rows built by subcategoria_act have the
				// description as both their second and third arguments.
				i.putExtra("subcategoria", item.getcod());
				startActivity(i);
			}
		});

	}

	public void clicklist() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> adapter, View view,
					int position, long id) {
				Item item = (Item) listView.getAdapter().getItem(position);
				// Passes the product's URL token, title, detail text, price and article code, plus
				// account and store, to the product page.
				Intent i = new Intent(SubCategoria.this, Productod.class);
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
	
	// each product occupies 13 consecutive entries in the list read from sqlite
	private String buscar_sqlite(){
		// Reads every stored product, keeps those with any field containing the query, and appends
		// them to items.
		ArrayList<String> productos = new ArrayList<String>();
		sql.abrir();
		productos = sql.leer_producto_inicio();
		sql.cerrar();
		
		int contador_buscador=0;
		// The list length must be a multiple of 13, or the inner loop reads past its end; 26
		// entries give products at i = 0 and i = 13.
		for (int i = 0; i < productos.size(); i=i+13) {
			contador_buscador=0;
			for(int u=0;u<13;u++)
			 {
					// A substring test against the uppercased query: "bomba" matches a field
					// holding "BOMBA" but not "bomba". Any of the 13 fields can match, codes and
					// prices included.
					if (productos.get(i+u).contains(param.toUpperCase())) {
						contador_buscador++;
						
					}
			}
		  // A product is added once, however many of its fields match.
		  if(contador_buscador>0)
		  {
			  // cont_items is recorded in the audit row. Each search resets it, so it counts
			  // the matches of the current search.
			  cont_items++;
			  String token = productos.get(i);
				String title = productos.get(i+1);
				String num_partes = productos.get(i+2);
				String PESO = productos.get(i+3);
				String STOCK_ACTUAL = productos.get(i+4);
				String categoria = productos.get(i+5);
				String subcategoria = productos.get(i+6);
				String PRECIO = productos.get(i+7);
				COD = productos.get(i+8);
				String COD_CUENTA = productos.get(i+9);
				String VALOR = productos.get(i+10);
				String IMPUESTO = productos.get(i+11);
				String PRECIO_FINAL = productos.get(i+12);

				String var = "Codigo:" + num_partes + "\nPeso: " + PESO
						+ "  KG \nDisponibilidad: " + STOCK_ACTUAL
						+ "\nCategoria: " + categoria
						+ "\nSubcategoria: " + subcategoria;

				// The text "null" in the first field means no image.
				if (token.equals("null")) {

					items.add(new Item(
							null,
							title,
							"Codigo:" + num_partes + "\nPeso: " + PESO
									+ "  KG \nDisponibilidad: "
									+ STOCK_ACTUAL, "$  " + PRECIO,
									var, null, COD));

				} else {
					String url = "http://203.0.113.10/images/pe/" + token;
					String ImageInSD = "/storage/extSdCard/imgmaqsum/" + token;
					Bitmap bmp = ShrinkBitmap(ImageInSD, 300, 300);

					items.add(new Item(
							bmp,
							title,
							"Codigo:" + num_partes + "\nPeso: " + PESO
									+ "  KG \nDisponibilidad: "
									+ STOCK_ACTUAL, "$  " + PRECIO,
									var, token, COD));
				}

		  }
		}

		// items was cleared before the task ran, so this reflects only the current search, and
		// null drives the "no matches" toast.
		return (items.size()==0) ? null : "ok";
	}
}
