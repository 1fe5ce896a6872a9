/*
 * Shows one page of products for a category and subcategory, built from a flat product list read
 * once from the local SQLite store, and records an audit row each time the screen pauses. onCreate
 * reads the intent extras and the whole list, then starts CargaImagenes, whose background step
 * calls productos_act to append one page of Item objects to the static items list. Its UI step
 * binds that list to an ItemAdapter and wires the clicks through clicklist. COD is written by
 * productos_act or EnviarDatos and read in onPostExecute to decide whether to show the end-of-list
 * toast. starttime, cont_items and the GPS fields feed setauditoria.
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

public class Catalogo_categoria_imp extends Activity {

	/**
	 * Static, so it outlives a recreated activity; onCreate reuses it when restoring state, and
	 * the menu's first item clears it before leaving.
	 */
	static List<Item> items = new ArrayList<Item>();
	private ListView listView;
	String var, COD;
	static String CUENTA;
	String numero;
	static int act_scroll;
	ProgressDialog pDialog;
	int cont_items = 0, c;
	String barra;
	static Bitmap img_logo;
	String cod_categoria, cod_subcategoria, arre_url = "";
	static String usr;

	double latitude, longitude;
	long uptime, endtime, starttime;
	/**
	 * One helper shared by every method here; each use is bracketed by abrir and cerrar.
	 */
	final sqlite sql = new sqlite(this);

	/**
	 * Flat list in which each product takes 13 consecutive strings, in the order productos_act
	 * reads them.
	 */
	ArrayList<String> productos = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The first element of leer_usuario is taken as the user name, stored in the static usr
		// and written into each audit row.
		sql.abrir();
		String[] us = sql.leer_usuario();
		usr = us[0];
		sql.cerrar();

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.catalogo);
		act_scroll = 0;
		// numero is the page number that productos_act parses, so it must hold an integer string.
		Bundle bun = getIntent().getExtras();
		CUENTA = bun.getString("COD_CUENTA");
		barra = bun.getString("tienda");
		numero = bun.getString("numero");
		cod_categoria = bun.getString("cod_categoria");
		cod_subcategoria = bun.getString("cod_subcategoria");

		sql.abrir();
		productos = sql.leer_producto_inicio_imp(cod_categoria,
				cod_subcategoria);
		sql.cerrar();

		TextView tvt = (TextView) findViewById(R.id.t_Descripcion);
		tvt.setText(barra);

		listView = (ListView) findViewById(R.id.listView);

		c = 0;

		// On recreation with items still filled, the list is rebound without reloading. Otherwise
		// the list is emptied before loading, so pages from an earlier visit are not shown twice.
		if (savedInstanceState != null && !items.isEmpty()) {

			listView.setAdapter(new ItemAdapter(Catalogo_categoria_imp.this,
					items));
			clicklist();
		} else {
			items.clear();
			CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();

		}
	}

	@Override
	public void onStart() {
		super.onStart();
		getgps();
		uptime = 0;
		// Seconds since the epoch; setauditoria subtracts this to get time on screen.
		starttime = System.currentTimeMillis() / 1000;

	}

	@Override
	public void onPause() {
		super.onPause();
		// An audit row is written on every pause, so one visit can produce several rows, each
		// covering time since the last start or restart.
		setauditoria();

	}

	@Override
	public void onRestart() {
		super.onRestart();
		getgps();
		uptime = 0;
		starttime = System.currentTimeMillis() / 1000;

	}

	// CODIGO PARA LAS COORDENADAS
	private void getgps() {
		GPSTracker gps = new GPSTracker(Catalogo_categoria_imp.this);

		// check if GPS enabled
		if (gps.canGetLocation()) {

			// When location is unavailable these fields keep their previous values, 0.0 on the
			// first call, and those values are what gets audited.
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();

		} else {
			// can't get location
			// GPS or Network is not enabled
			// Ask user to enable GPS/network in settings
			gps.showSettingsAlert();
		}
	}

	private void setauditoria() {

		try {
			endtime = System.currentTimeMillis() / 1000;
			// Elapsed seconds on screen, for example a start at 1000 and a pause at 1075 gives 75.
			endtime = endtime - starttime;
			sql.abrir();
			ArrayList<String> auditoria = new ArrayList<String>();
			// The field order here is what registro_auditoria receives: user, timestamp, "1",
			// blank, item count, elapsed seconds, latitude, longitude, category, subcategory,
			// blank, page number.
			auditoria.add(usr);
			auditoria.add(getDateTime());
			auditoria.add("1");
			auditoria.add("");
			auditoria.add("" + cont_items);
			auditoria.add("" + endtime);
			auditoria.add("" + latitude);
			auditoria.add("" + longitude);
			auditoria.add("" + cod_categoria);
			auditoria.add("" + cod_subcategoria);
			auditoria.add("");
			auditoria.add("" + numero);
			sql.registro_auditoria(auditoria);
			sql.cerrar();
		} catch (Exception e) {
			// audit failures are ignored
		}

	}

	private String getDateTime() {
		// Device local time, 24-hour clock, for example 2020/03/05 14:07:09 style text.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * Re-reads the stored user on each call. Returns "false" for the offline user and "user_ok"
	 * otherwise, and var is placed into the dialog text.
	 */
	String Validar_usuario(String var) {
		sql.abrir();
		String[] us = sql.leer_usuario();
		usr = us[0];
		sql.cerrar();
		String state;
		// The dialog is non-blocking, so "false" is returned right away, before the user picks a
		// button.
		if (usr.equals("offline")) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(
					Catalogo_categoria_imp.this);
			alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "
					+ var + "?");
			alertDialog.setTitle("INFORMACIÓN");
			alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
			alertDialog.setCancelable(false);

			alertDialog.setPositiveButton("Iniciar ahora!",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							// Removes the offline user row before opening Login with indicador set
							// to "iniciar".
							sql.abrir();
							sql.delete(usr);
							sql.cerrar();
							Intent e = new Intent(
									Catalogo_categoria_imp.this,
									com.soltaria.pack.Login.class);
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
			state = "false";
		} else {
			state = "user_ok";
		}
		return state;
	}

	public void Scroll() {

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Starts another CargaImagenes each time the bottom is reached, but only while
				// act_scroll is below 1.
				if (load(firstVisibleItem, visibleItemCount, totalItemCount)
						&& act_scroll < 1) {
					CargaImagenes nuevaTarea = new CargaImagenes();
					nuevaTarea.execute();
				}
			}
		});

	}

	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		// true when the last row is fully visible
		boolean loadMore = firstVisibleItem + visibleItemCount == totalItemCount

		&& listView.getChildAt(visibleItemCount - 1) != null

		&& listView.getChildAt(visibleItemCount - 1).getBottom() <= listView
				.getHeight();
		boolean moreRows = true;
		return moreRows && loadMore;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.prueba, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any menu item is reported as handled, because true is returned for every id.
		switch (item.getItemId()) {
		case R.id.item1:
			items.clear();
			Intent e = new Intent(Catalogo_categoria_imp.this,
					com.soltaria.pack.MenuPrincipal.class);
			startActivity(e);
			break;
		default:
			break;
		}
		return true;
	}

	/**
	 * Posts a form with the account, page counter, category and subcategory, then parses the
	 * "productos" JSON array into items. Returns "ok" on success, including an empty body, and
	 * null on a non-200 status, a JSON error or an I/O error.
	 */
	private String EnviarDatos() {
		try {
			HttpParams httpParameters = new BasicHttpParams();
			int timeout = 10;
			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);
			final AndroidHttpClient httpclient = AndroidHttpClient
					.newInstance("Android");

			final HttpPost httppost = new HttpPost(
					"http://203.0.113.10/glbwsrv/");
			final List<NameValuePair> postValues = new ArrayList<NameValuePair>();

			postValues.add(new BasicNameValuePair("tag",
					"get_productos_categoria"));
			postValues.add(new BasicNameValuePair("cod_cuenta", CUENTA));
			postValues.add(new BasicNameValuePair("contador", numero));
			postValues.add(new BasicNameValuePair("cod_categoria",
					cod_categoria));
			postValues.add(new BasicNameValuePair("cod_subcategoria",
					cod_subcategoria));
			// c grows by 10 per request and is not sent in the form.
			c = c + 10;
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			final HttpResponse respuesta = httpclient.execute(httppost);
			final int statusCode = respuesta.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				HttpEntity entity = respuesta.getEntity();
				if (entity != null) {
					try {
						String retSrc = EntityUtils.toString(entity);
						JSONObject result = new JSONObject(retSrc);
						JSONArray tokenList = result.getJSONArray("productos");
						JSONObject o;
						o = tokenList.getJSONObject(0);
						// A first element whose COD_ARTICULO is the text "null" marks no more
						// products. COD is then left as "null" and nothing is added, which
						// onPostExecute reports as the end of the list.
						if (!o.getString("COD_ARTICULO").equalsIgnoreCase(
								"null")) {
							for (int i = 0; i < tokenList.length(); i++) {
								JSONObject o1 = tokenList.getJSONObject(i);
								String token = o1.getString("URL");
								String title = o1.getString("DESCRIPCION");
								String num_partes = o1.getString("NUM_PARTE");
								String PESO = o1.getString("PESO");
								String STOCK_ACTUAL = o1.getString("STOCK_ACTUAL");
								String categoria = o1.getString("CATEGORIA");
								String subcategoria = o1.getString("SUBCATEGORIA");
								String PRECIO = o1.getString("PRECIO");
								COD = o1.getString("COD_ARTICULO");
								String var = "Codigo:" + num_partes + "\nPeso: " + PESO
										+ "  KG " + "\nDisponibilidad: "
										+ STOCK_ACTUAL + "\nCategoria: "
										+ categoria + "\nSubcategoria: "
										+ subcategoria;
								// An image name of "null" gives an item with no bitmap and no url.
								// Otherwise the bitmap comes from external storage, not from the
								// server.
								if (token.equals("null")) {
									items.add(new Item(null, title,
											"Codigo:" + num_partes + "\nPeso: "
													+ PESO + "  KG "
													+ "\nDisponibilidad: "
													+ STOCK_ACTUAL, "$  "
													+ PRECIO, var, null, COD));
								} else {
									String url = "http://203.0.113.10/images/pe/"
											+ token;
									// Images are decoded at about 300x300 to limit memory per row.
									Bitmap bmp = ShrinkBitmap(
											"/storage/extSdCard/imgmaqsum/"
													+ token, 300, 300);

									items.add(new Item(bmp, title, "Codigo:"
											+ num_partes + "\nPeso: " + PESO
											+ "  KG " + "\nDisponibilidad: "
											+ STOCK_ACTUAL, "$  " + PRECIO,
											var, token, COD));
								}

							}

							return "ok";
						} else {

							COD = o.getString("COD_ARTICULO");
							return "ok";
						}

					} catch (JSONException e) {
						e.printStackTrace();
						return null;
					} finally {
						// Closes the client on both the success and the JSON-error return paths.
						if (httpclient != null) {
							httpclient.close();
						}
					}

				} else {
					if (httpclient != null) {
						httpclient.close();
					}
					return "ok";
				}

			} else {
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			}
		} catch (IOException e) {
		}
		return null;

	}

	/**
	 * Two-pass decode. The first pass only reads the dimensions, and the second decodes with a
	 * sample size equal to the larger ratio. For a 1200x900 file at 300x300 the height ratio is
	 * ceil(900/300)=3 and the width ratio is ceil(1200/300)=4, so inSampleSize is 4. If the file
	 * cannot be decoded, the result is null.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;

		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		int heightRatio = (int) Math.ceil(bmpFactoryOptions.outHeight
				/ (float) height);
		int widthRatio = (int) Math.ceil(bmpFactoryOptions.outWidth
				/ (float) width);

		// At or below the target size in both dimensions, the default sample size of 1 is kept and
		// the image is decoded at full size.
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

	/**
	 * Re-registers the list click listener and the search button, and hides the cart button. It is
	 * called after every adapter rebind.
	 */
	public void clicklist() {

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				// The item comes from the adapter at the clicked position, and its url, text,
				// price and code are passed on to the product screen.
				Item item = (Item) listView.getAdapter().getItem(position);
				Intent i = new Intent(Catalogo_categoria_imp.this,
						com.soltaria.pack.ProductodImp.class);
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

		ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
		lupa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Catalogo_categoria_imp.this,
						com.soltaria.pack.Buscar_Cliente_Imp.class);
				// The search screen receives the account under the key "cuenta", not "COD_CUENTA".
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				startActivity(i);
			}
		});
		ImageButton butt = (ImageButton) findViewById(R.id.btn_carrito);
		butt.setVisibility(View.GONE);
	}

	// each product takes 13 consecutive entries in productos; a page holds 10 products
	private String productos_act() {
		int entero, max, min;
		// Page n covers flat indexes (n-1)*130 up to n*130. For numero "2", min is 130 and max is
		// 260, which are products 11 to 20.
		entero = Integer.parseInt(numero);
		max = ((entero * 10) * 13);
		min = max - 130;
		// A full page is read only when more than max entries exist. Otherwise the loop stops at
		// the list's end, so a shorter final page, or exactly max entries, still loads. The list
		// length must be a multiple of 13, or the i + 12 reads go past the end.
		if (productos.size() > max) {
			for (int i = min; i < max; i += 13) {
				// Counts products added while this activity instance lives; the total goes into
				// each audit row.
				cont_items++;
				String token = productos.get(i);
				String title = productos.get(i + 1);
				String num_partes = productos.get(i + 2);
				String PESO = productos.get(i + 3);
				String STOCK_ACTUAL = productos.get(i + 4);
				String categoria = productos.get(i + 5);
				String subcategoria = productos.get(i + 6);
				String PRECIO = productos.get(i + 7);
				// COD ends up holding the code of the last product read, which onPostExecute
				// checks.
				COD = productos.get(i + 8);
				String f1 = productos.get(i + 9);
				String f2 = productos.get(i + 10);
				String f3 = productos.get(i + 11);
				String f4 = productos.get(i + 12);

				String var = "Codigo:" + num_partes + "\nPeso: " + PESO + "  KG "
						+ "\nDisponibilidad: " + STOCK_ACTUAL + "\nCategoria: "
						+ categoria + "\nSubcategoria: " + subcategoria;
				// Same two item shapes as in EnviarDatos: no image when the name is the text
				// "null", otherwise a scaled bitmap loaded from external storage.
				if (token.equals("null")) {
					items.add(new Item(null, title, "Codigo:" + num_partes
							+ "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "
							+ STOCK_ACTUAL, "$  " + PRECIO, var, null, COD));
				} else {

					String url = "http://203.0.113.10/images/pe/" + token;
					Bitmap bmp = ShrinkBitmap(
							"/storage/extSdCard/imgmaqsum/"
									+ token, 300, 300);

					items.add(new Item(bmp, title, "Codigo:" + num_partes
							+ "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "
							+ STOCK_ACTUAL, "$  " + PRECIO, var, token, COD));
				}
			}
			return "ok";
		} else {
			// With min beyond the list size, for example page 3 of a 200-entry list, this loop
			// adds nothing and COD keeps its earlier value.
			for (int i = min; i < productos.size(); i += 13) {
				cont_items++;
				String token = productos.get(i);
				String title = productos.get(i + 1);
				String num_partes = productos.get(i + 2);
				String PESO = productos.get(i + 3);
				String STOCK_ACTUAL = productos.get(i + 4);
				String categoria = productos.get(i + 5);
				String subcategoria = productos.get(i + 6);
				String PRECIO = productos.get(i + 7);
				COD = productos.get(i + 8);
				String f1 = productos.get(i + 9);
				String f2 = productos.get(i + 10);
				String f3 = productos.get(i + 11);
				String f4 = productos.get(i + 12);
				String var = "Codigo:" + num_partes + "\nPeso: " + PESO + "  KG "
						+ "\nDisponibilidad: " + STOCK_ACTUAL + "\nCategoria: "
						+ categoria + "\nSubcategoria: " + subcategoria;
				if (token.equals("null")) {
					items.add(new Item(null, title, "Codigo:" + num_partes
							+ "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "
							+ STOCK_ACTUAL, "$  " + PRECIO, var, null, COD));
				} else {

					String url = "http://203.0.113.10/images/pe/" + token;
					Bitmap bmp = ShrinkBitmap(
							"/storage/extSdCard/imgmaqsum/"
									+ token, 300, 300);

					items.add(new Item(bmp, title, "Codigo:" + num_partes
							+ "\nPeso: " + PESO + "  KG " + "\nDisponibilidad: "
							+ STOCK_ACTUAL, "$  " + PRECIO, var, token, COD));
				}
			}
		}
		return "ok";
	}

	/**
	 * Loads one page off the UI thread, with a spinner that stays up until onPostExecute dismisses
	 * it on either branch.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {

		/**
		 * Its own dialog, separate from the activity's pDialog field.
		 */
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Catalogo_categoria_imp.this);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(true);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {

			Log.i("doInBackground", "Entra en doInBackground");
			// Runs on a worker thread and appends to the static items list.
			return productos_act();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				pDialog.dismiss();
				// A missing code or the text "null" shows the end-of-list toast with the account
				// and page. The list is rebound on both branches.
				if (COD == null || COD.equalsIgnoreCase("null")) {
					Toast.makeText(getApplicationContext(),
							".:Tope de lista:." + CUENTA + " - " + numero,
							Toast.LENGTH_LONG).show();
					// A new adapter is created on each load, so the whole list is rebuilt rather
					// than only the new page being appended.
					listView.setAdapter(new ItemAdapter(
							Catalogo_categoria_imp.this, items));
					clicklist();
				} else {

					listView.setAdapter(new ItemAdapter(
							Catalogo_categoria_imp.this, items));
					clicklist();
				}

			} else {
				// Reached only when the result is null, which EnviarDatos can return on failure.
				pDialog.dismiss();
				Toast toast2 = Toast.makeText(getApplicationContext(),
						"NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG);
				toast2.show();
			}
		}
	}

}
