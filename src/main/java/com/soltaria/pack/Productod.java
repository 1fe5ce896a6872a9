/*
 * Product detail screen for the main catalog. onCreate fills title, variant, price and store from
 * the extras, loads the image from external storage by file name, and starts CargaDescripcion to
 * fetch the long description. clicklist() wires the search, image zoom, open-cart and add-to-cart
 * buttons. onStart samples the location and a start time, and onPause writes an audit row with the
 * seconds spent and those coordinates, so each visible period yields one record. Cart actions
 * first pass through Validar_usuario, which stops the guest session.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONArray;

/*Producto del catalogo principal: detalle, descripcion, agregar al carrito, imagen en grande*/
public class Productod extends Activity {
	final sqlite sql = new sqlite(this);
	/**
	 * Stay 0.0 until onStart finds an enabled provider. They are sent with add-to-cart and with
	 * the audit row.
	 */
	double latitude, longitude;
	/**
	 * mssg is written on the worker thread and read in the runOnUiThread block posted right after
	 * it.
	 */
	String COD, usr, img, CUENTA, barra, mssg;
	/**
	 * Seconds since the epoch at the last onStart; onPause subtracts it.
	 */
	long starttime;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		usr = sql.leer_usuario()[0];
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(R.layout.detalle_catalogo);
		Bundle bun = getIntent().getExtras();
		img = bun.getString("url");
		COD = bun.getString("codigo_articulo");
		// Callers send the account under either "cuenta" or "COD_CUENTA". "cuenta" wins when it is
		// present.
		CUENTA = bun.getString("cuenta") != null ? bun.getString("cuenta") : bun.getString("COD_CUENTA");
		barra = bun.getString("tienda");
		((TextView) findViewById(R.id.TextView01)).setText(barra);
		((TextView) findViewById(R.id.t_c_title)).setText(bun.getString("title"));
		((TextView) findViewById(R.id.t_c_detalle)).setText(bun.getString("var"));
		((TextView) findViewById(R.id.t_c_precio)).setText(bun.getString("precio"));
		// La imagen se lee de la tarjeta por su nombre de archivo, tambien cuando llega como URL.
		String archivo = img == null ? null : img.substring(img.lastIndexOf('/') + 1);
		((ImageButton) findViewById(R.id.imagen_producto)).setImageBitmap(BitmapFactory.decodeFile("/storage/extSdCard/imgmaqsum/" + archivo));
		new CargaDescripcion().execute();
		clicklist();
	}

	@Override
	public void onStart() {
		super.onStart();
		// A new tracker on each start picks up the latest cached fix. With no provider enabled,
		// the settings dialog is shown and the previous coordinates are kept.
		GPSTracker gps = new GPSTracker(this);
		if (gps.canGetLocation()) {
			latitude = gps.getLatitude();
			longitude = gps.getLongitude();
		} else {
			gps.showSettingsAlert();
		}
		starttime = System.currentTimeMillis() / 1000;
	}

	@Override
	public void onPause() {
		super.onPause();
		// Whole seconds on screen. For example, onStart at 1000 s and onPause at 1045 s gives
		// "45".
		String tiempo = "" + (System.currentTimeMillis() / 1000 - starttime);
		// Positional list of twelve strings in the order registro_auditoria expects. Only the
		// user, timestamp, elapsed seconds, coordinates and article code vary; the rest are fixed
		// values.
		sql.registro_auditoria(new ArrayList<String>(Arrays.asList(usr, new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()),
				"3", "", "1", tiempo, "" + latitude, "" + longitude, "", "", "" + COD, "")));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.productod, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.item1:
			// Finishing before starting the menu removes this screen from the back stack.
			finish();
			startActivity(new Intent(this, MenuPrincipal.class));
			break;
		}
		// Returns true for every item, including unknown ones, so the event always counts as
		// handled.
		return true;
	}

	/* "user_ok" para un usuario con sesion; al invitado "offline" le pide iniciar sesion y devuelve "false" */
	String Validar_usuario(String accion) {
		// Re-read on each call, so a login made on another screen is seen.
		usr = sql.leer_usuario()[0];
		// Any stored user other than "offline" counts as signed in.
		if (!usr.equals("offline")) {
			return "user_ok";
		}
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
		alertDialog.setMessage("¿Debe iniciar sesión para poder acceder " + accion + "?");
		alertDialog.setTitle("INFORMACIÓN");
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setCancelable(false);
		alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Deletes the guest record before opening Login with indicador "iniciar".
				sql.delete(usr);
				Intent e = new Intent(Productod.this, Login.class);
				e.putExtra("indicador", "iniciar");
				startActivity(e);
			}
		});
		alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada", Toast.LENGTH_LONG).show();
			}
		});
		alertDialog.show();
		// The dialog does not block, so the caller gets "false" at once and aborts the action
		// whatever the user chooses.
		return "false";
	}

	public void clicklist() {
		findViewById(R.id.b_lupa).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Productod.this, Buscar_Cliente.class);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("tienda", barra);
				startActivity(i);
			}
		});
		findViewById(R.id.imagen_producto).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent(Productod.this, Gallery_image.class);
				i.putExtra("codigo_articulo", COD);
				i.putExtra("url", img);
				i.putExtra("COD_CUENTA", CUENTA);
				i.putExtra("tienda", barra);
				startActivity(i);
			}
		});
		findViewById(R.id.btn_carrito).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Guest users stop here; Validar_usuario has already shown its dialog.
				if (!Validar_usuario("Mi Carrito").equals("user_ok")) {
					return;
				}
				Intent i = new Intent(Productod.this, Carrito.class);
				i.putExtra("cuenta", CUENTA);
				i.putExtra("user", usr);
				i.putExtra("tienda", barra);
				startActivity(i);
			}
		});
		findViewById(R.id.Add).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (!Validar_usuario("Agregar al Carrito").equals("user_ok")) {
					return;
				}
				final String cantidad = "" + ((EditText) findViewById(R.id.E_T_Cantidad)).getText();
				// Rejects only an empty field and the literal "0"; any other text is sent as
				// typed.
				if (cantidad.equals("") || cantidad.equals("0")) {
					Toast.makeText(getApplicationContext(), ".:Ingrese una Cantidad:.", Toast.LENGTH_LONG).show();
				} else {
					// Non-cancelable progress dialog, held until the worker posts its result back.
					final ProgressDialog progress = ProgressDialog.show(Productod.this, "..Espere..", "Agregando al carrito", false);
					new Thread(new Runnable() {
						public void run() {
							// Runs the network call off the UI thread. Decimal points become
							// commas, so "1.5" is sent as "1,5". A result of "1" counts as
							// success, and any other result reports a weak connection.
							if ("1".equals(new Add_carrito().Add_car(COD, cantidad.replace(".", ","), usr, CUENTA, latitude, longitude))) {
								mssg = "Enviado correctamente...";
							} else {
								mssg = "Conexión debil…";
							}
							// Dismissing the dialog and showing the toast must happen on the UI
							// thread.
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
									Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
								}
							});
						}
					}).start();
				}
			}
		});
	}

	private class CargaDescripcion extends AsyncTask<String, String, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			// Returns the "caract" array for the article code, or null on failure.
			return msjService.consultar("caract", "tag", "get_caract_producto", "cod_articulo", COD);
		}

		@Override
		protected void onPostExecute(JSONArray tokenList) {
			String s = "DETALLE";
			try {
				// Reads the last object of the array. A null or empty array throws and leaves the
				// plain "DETALLE" heading.
				String descripcion = tokenList.getJSONObject(tokenList.length() - 1).getString("DESCRIPCION");
				// The literal text "null" from the server becomes a single space, which also drops
				// the heading.
				s = descripcion.equals("null") ? " " : s + "\n" + descripcion;
			} catch (Exception e) {
			}
			((TextView) findViewById(R.id.t_Descripcion)).setText(s);
		}
	}
}
