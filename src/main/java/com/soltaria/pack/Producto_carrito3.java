/*
 * Shows one cart line for editing. onCreate fills the title, variant and price from the launching
 * Intent, loads the product picture from a fixed folder on external storage via ShrinkBitmap, and
 * on a fresh start runs CargaImagenes, which posts the article code to a web service through
 * EnviarDatos and shows the returned description. Buttons change the quantity and discount through
 * actualizar_carrito, remove the line through eliminar_carrito, or move to customer search or the
 * cart screen. Most identifiers sit in static fields that onCreate sets and that listeners and
 * worker threads read later. click() wires the handlers first, and clicklist() rewires them once
 * the description arrives or when the screen is recreated.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.ProgressDialog;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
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

public class Producto_carrito3 extends Activity {

	/**
	 * Static fields belong to the class, not to one screen: each onCreate overwrites them, and
	 * listeners or threads of an older instance that are still running read the newest values.
	 */
	static Bitmap img_logo;
	ImageView logo;
	static String detalle;
	static String img;
	static String usr;
	static String COD;
	static String cod_carrito;
	/**
	 * Written on a worker thread just before runOnUiThread reads it for the Toast; the update and
	 * delete handlers share it.
	 */
	static String mssg;
	static String cantidad;
	static Bitmap imagen;
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");

	/**
	 * DESCUENTO_S holds the chosen discount without its percent sign and stays null until the
	 * spinner first reports a selection; CUENTA and barra come from the cuenta and tienda extras.
	 */
	String DESCUENTO_S,CUENTA;
	String barra;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		setContentView(R.layout.activity_producto_carrito);
		// The screen must be started with an Intent that carries extras; if getExtras() returns
		// null, the getString calls below throw. A missing key gives null, which shows as empty
		// text.
		Bundle bun = getIntent().getExtras();
		img = bun.getString("url");
		COD = bun.getString("codigo_articulo");
		CUENTA = bun.getString("cuenta");
		TextView txtv1 = (TextView) findViewById(R.id.t_c_title);
		TextView txtv2 = (TextView) findViewById(R.id.t_c_detalle);
		TextView txtv3 = (TextView) findViewById(R.id.t_c_precio);

		txtv1.setText(bun.getString("title"));
		txtv2.setText(bun.getString("var"));
		txtv3.setText(bun.getString("precio"));

		usr = bun.getString("user");
		barra = bun.getString("tienda");
		cantidad = bun.getString("cantidad");
		cod_carrito = bun.getString("cod_carrito");
		logo = (ImageView) findViewById(R.id.imageView1);
		
		final EditText cant = (EditText) findViewById(R.id.E_T_Cantidad);
		// Prefills the quantity field with the amount already in the cart, as passed in the
		// cantidad extra.
		cant.setText(cantidad);
		
		// The picture is read from external storage by file name alone and decoded down to about
		// 300 by 300 pixels. If the file cannot be decoded, the bitmap is null and the button
		// shows no image.
		Bitmap bmp = ShrinkBitmap(
				"/storage/extSdCard/imgmaqsum/" + img,
				300, 300);

		ImageButton imgImagen;
		imgImagen = (ImageButton) findViewById(R.id.imagen_producto);
		imgImagen.setImageBitmap(bmp);

		// A non-null bundle means the screen is being recreated. The description is not fetched
		// again; its view keeps the text it showed (freezesText), and only the handlers are wired.
		if (savedInstanceState != null) {

			TextView tv_descr = (TextView) findViewById(R.id.t_Descripcion);
			tv_descr.setText(detalle);
			clicklist();
		} else {
			// click() wires the buttons at once so they work while the description loads;
			// CargaImagenes later calls clicklist(), which replaces these listeners.
			CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();
			click();
		}
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.carrito, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		switch (item.getItemId()) {
		case R.id.item1:
			Intent e = new Intent(Producto_carrito3.this, Tiendas.class);
			e.putExtra("user", usr);
			e.putExtra("cont", "3");
			startActivity(e);
			break;
		case R.id.item2:
			Intent ic = new Intent(Producto_carrito3.this, Compras.class);
			ic.putExtra("user", usr);
			startActivity(ic);
			break;

		default:
			break;
		}

		// true is returned for every item, including ones not handled above, so every selection is
		// reported as consumed.
		return true;
	}
	/**
	 * Decodes an image file scaled down so that neither side greatly exceeds width by height. A
	 * first pass with inJustDecodeBounds only reads the size, and the larger rounded-up ratio
	 * becomes inSampleSize. Example: a 1200x900 file with a 300x300 target gives heightRatio
	 * ceil(3.0)=3 and widthRatio ceil(4.0)=4, so inSampleSize is 4. An image no larger than the
	 * target gives ratios of 1 and is decoded at full size.
	 */
	Bitmap ShrinkBitmap(String file, int width, int height) {

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		bmpFactoryOptions.inJustDecodeBounds = true;
		// Only bounds are decoded here, so this returns null; the second pass reassigns the
		// variable.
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

		// Must be reset, or the second decode would again return only dimensions.
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bitmap;
	}
	/**
	 * Wires every control for the first display. It matches clicklist() except that picking a
	 * discount also shows a Toast.
	 */
	public void click() {
		final EditText cant = (EditText) findViewById(R.id.E_T_Cantidad);
		ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
		lupa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent i = new Intent(Producto_carrito3.this,
						Buscar_Cliente.class);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("user", usr);
				i.putExtra("tienda", barra);
				startActivity(i);
				
			}
		});
		ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
		carrito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// This screen is finished before the cart opens, so Back does not return to it.
				finish();
				Intent i = new Intent(Producto_carrito3.this, Carrito3.class);
				i.putExtra("user", usr);
				i.putExtra("tienda", barra);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("cod_carrito", cod_carrito);
				startActivity(i);
			}
		});
		Button add = (Button) findViewById(R.id.bActualizar);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captured as a final copy so the worker thread sends the text as it was at the
				// click, not any later edit.
				final String cantidad = "" + cant.getText();

				// Only the exact strings "" and "0" are rejected; values such as "00" or "0.5"
				// pass through to the server.
				if (!cant.getText().toString().equals("")&& !cant.getText().toString().equals("0")) {

					final ProgressDialog progress = ProgressDialog.show(
							Producto_carrito3.this, "..Espere..",
							"Actualizando el carrito", true);
					// The cart call does network work, so it runs on a plain thread. The dialog is
					// indeterminate and is closed inside runOnUiThread, because views may only be
					// touched on the UI thread.
					new Thread(new Runnable() {
						public void run() {
							actualizar_carrito ac = new actualizar_carrito();

							// Decimal points are sent as commas, so 2.5 becomes 2,5. A reply of
							// "1" counts as success; anything else is reported as a weak
							// connection.
							if (ac.Add_carrito2(COD, cantidad.replace(".", ","), usr, CUENTA,
									DESCUENTO_S, cod_carrito).equals("1")) {
								mssg = "Actualizado el carrito correctamente... ";
								// On success this screen closes and the cart opens with the same
								// user, account, store and cart code.
								finish();
								Intent i = new Intent(Producto_carrito3.this,
										Carrito3.class);
								i.putExtra("user", usr);
								i.putExtra("cuenta", CUENTA);
								i.putExtra("tienda", barra);
								i.putExtra("cod_carrito", cod_carrito);
								startActivity(i);
							} else {
								mssg = "Conexión debil…";
							}
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
									Toast.makeText(
											getApplicationContext(),
											mssg,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}).start();

				} else {
					Toast.makeText(getApplicationContext(),
							".:Ingrese una Cantidad:.", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button delete = (Button)findViewById(R.id.bEliminar);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				// Removes the article from the cart with no confirmation step, using the same
				// thread, dialog and result-code pattern as the update button.
				final ProgressDialog progress = ProgressDialog.show(Producto_carrito3.this, 
				        "..Espere..", "Actualizando el carrito",true);
				    new Thread(new Runnable() {
				        public void run() {
						    	eliminar_carrito ac=new eliminar_carrito();
									
							if (ac.Delete_carrito2(COD, usr,CUENTA,cod_carrito).equals("1")){
								mssg="Actualizado el carrito correctamente... ";
								finish();
								Intent i = new Intent(Producto_carrito3.this, Carrito3.class);
								i.putExtra("user", usr);
								i.putExtra("cuenta", CUENTA);
								i.putExtra("tienda", barra);
								i.putExtra("cod_carrito", cod_carrito);
								startActivity(i);
							}else{
								mssg="Conexión debil…";
							}
		        				runOnUiThread(new Runnable() {
		        					public void run() {
		        						progress.dismiss();
		        						Toast.makeText(getApplicationContext(),mssg, 
		  				        		        Toast.LENGTH_LONG).show();
		        					}
		        			});
				        }
				    }).start();
			
			}
		});
		
		// Discount choices come from the descuento string array. Each choice is stored with "%"
		// stripped, so "10%" becomes "10", and is sent with the next update.
		Spinner asd = (Spinner) findViewById(R.id.spinner1);
		final ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
				R.array.descuento, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		asd.setAdapter(adapter);
		asd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				Toast.makeText(parentView.getContext(),
						"Has seleccionado " + adapter.getItem(position).toString(),
						Toast.LENGTH_LONG).show();
				DESCUENTO_S = adapter.getItem(position).toString();
				DESCUENTO_S = DESCUENTO_S.replace("%", "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	
	
	/**
	 * Rewires the same controls as click(). setOnClickListener keeps one listener per view, so a
	 * call after click() replaces those handlers. A fresh adapter is also set on the spinner, so
	 * its selection starts again from the first entry.
	 */
	public void clicklist() {
		final EditText cant = (EditText) findViewById(R.id.E_T_Cantidad);
		ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
		lupa.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				
				Intent i = new Intent(Producto_carrito3.this,
						Buscar_Cliente.class);
				i.putExtra("user", usr);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				startActivity(i);
				
			}
		});
		ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
		carrito.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				finish();
				Intent i = new Intent(Producto_carrito3.this, Carrito3.class);
				i.putExtra("user", usr);
				i.putExtra("tienda", barra);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("cod_carrito", cod_carrito);
				startActivity(i);
			}
		});
		
		Button add = (Button) findViewById(R.id.bActualizar);
		add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String cantidad = "" + cant.getText();

				if (!cant.getText().toString().equals("")&& !cant.getText().toString().equals("0")) {

					final ProgressDialog progress = ProgressDialog.show(
							Producto_carrito3.this, "..Espere..",
							"Actualizando el carrito", true);
					new Thread(new Runnable() {
						public void run() {
							actualizar_carrito ac = new actualizar_carrito();

							// DESCUENTO_S is whatever the spinner last reported, or null if it has
							// reported nothing yet.
							if (ac.Add_carrito2(COD, cantidad.replace(".", ","), usr, CUENTA,
									DESCUENTO_S, cod_carrito).equals("1")) {
								mssg = "Actualizado el carrito correctamente... ";
								finish();
								Intent i = new Intent(Producto_carrito3.this,
										Carrito3.class);
								i.putExtra("user", usr);
								i.putExtra("cuenta", CUENTA);
								i.putExtra("tienda", barra);
								i.putExtra("cod_carrito", cod_carrito);
								startActivity(i);
							} else {
								mssg = "Conexión debil…";
							}
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
									Toast.makeText(
											getApplicationContext(),
											mssg,
											Toast.LENGTH_LONG).show();
								}
							});
						}
					}).start();

				} else {
					Toast.makeText(getApplicationContext(),
							".:Ingrese una Cantidad:.", Toast.LENGTH_LONG).show();
				}
			}
		});

		Button delete = (Button)findViewById(R.id.bEliminar);
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			
				final ProgressDialog progress = ProgressDialog.show(Producto_carrito3.this, 
				        "..Espere..", "Actualizando el carrito",true);
				    new Thread(new Runnable() {
				        public void run() {
						    	eliminar_carrito ac=new eliminar_carrito();
									
							if (ac.Delete_carrito2(COD, usr,CUENTA,cod_carrito).equals("1")){
								mssg="Actualizado el carrito correctamente... ";
								finish();
								Intent i = new Intent(Producto_carrito3.this, Carrito3.class);
								i.putExtra("user", usr);
								i.putExtra("cuenta", CUENTA);
								i.putExtra("tienda", barra);
								i.putExtra("cod_carrito", cod_carrito);
								startActivity(i);
							}else{
								mssg="Conexión debil…";
							}
		        				runOnUiThread(new Runnable() {
		        					public void run() {
		        						progress.dismiss();
		        						Toast.makeText(getApplicationContext(),mssg, 
		  				        		        Toast.LENGTH_LONG).show();
		        					}
		        			});
				        }
				    }).start();
			
			}
		});
		
		Spinner asd = (Spinner) findViewById(R.id.spinner1);
		final ArrayAdapter adapter = ArrayAdapter.createFromResource(this,
				R.array.descuento, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		asd.setAdapter(adapter);
		asd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int position, long id) {

				// Stores the discount without the Toast that click() shows.
				DESCUENTO_S = adapter.getItem(position).toString();
				DESCUENTO_S = DESCUENTO_S.replace("%", "");
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {
			}

		});
	}
	
	/**
	 * Runs on CargaImagenes' background thread. It posts the form fields tag and cod_articulo to
	 * the web service and reads the caract array of the JSON reply. It returns "" on an I/O error,
	 * a JSON error, a missing body or an empty array, so the caller never receives null.
	 */
	private String EnviarDatos() {

		String result=null;
		String title="";
		
		try{
			
			int timeout=10;

			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, timeout);
			HttpConnectionParams.setSoTimeout(httpParameters, timeout);

			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			
			//Añadimos nuestros datos. El primero es el tag.
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("tag","get_caract_producto"));
			nameValuePairs.add(new BasicNameValuePair("cod_articulo",COD));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			//Ejecutamos.
			HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity entity = respuesta.getEntity();
			// The client is a per-instance field closed once the answer is read, so it serves a
			// single request.
			
			try{

               if (entity != null) {
                  result = EntityUtils.toString(entity);
                  JSONObject json = new JSONObject(result);
                  // Throws JSONException if the reply is not a JSON object or lacks a caract
                  // array; that exception is caught below, and "" is returned.
                  JSONArray tokenList = json.getJSONArray("caract");

               	  // se queda con la descripción del último elemento
               	  for(int i=0; i<tokenList.length();i++){
							// A JSON null DESCRIPCION comes back as the text "null", which
							// onPostExecute checks for.
							title=tokenList.getJSONObject(i).getString("DESCRIPCION");

                  }

               }
               this.httpclient.close();

			}catch(JSONException e){
				e.printStackTrace();}
				
		}catch(IOException e){ 
    	}
		return title;
	}

	/**
	 * Shows a non-cancelable spinner dialog on the UI thread and fetches the description off it
	 * through EnviarDatos. Back on the UI thread, it writes the text under a DETALLE heading and
	 * rewires the controls. It is started with no parameters, and params is never read.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {

		ProgressDialog pDialog;

		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        // Showing progress dialog
	        pDialog = new ProgressDialog(Producto_carrito3.this);
	        pDialog.setMessage("Cargando...");
	        pDialog.setCancelable(false);
	        pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pDialog.show();
	    }
		
		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground", "Entra en doInBackground");
			
			String fileUrl = EnviarDatos();
			
			return fileUrl;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			// EnviarDatos returns "" rather than null on failure, so a failed fetch shows the
			// heading with nothing under it. Example: "Motor 2HP" gives "DETALLE\nMotor 2HP", and
			// "null" gives a single space.
			if (result != null) {
				
				        pDialog.dismiss();
				       	// detalle is static and holds only the heading word; onCreate reuses it
				       	// when the screen is recreated.
				       	detalle= "DETALLE";
				        String s = " ";
				       
				        
				        if (result.equals("null")){
							s=" ";
						}else{
							s=detalle + "\n" + result;
						
						}
				   
						TextView tv_descr = (TextView) findViewById(R.id.t_Descripcion);
						tv_descr.setText(s);
						// Called only after the text is set, so the handlers wired during loading
						// are swapped for those of clicklist().
						clicklist();
			} else {
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS",	Toast.LENGTH_LONG).show();
			}
		}
	}

}
