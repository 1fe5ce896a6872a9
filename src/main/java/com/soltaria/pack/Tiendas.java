/*
 * List of partner stores built on the Carritos flow. The store list is fetched without a user
 * filter, and each row shows the store name. A tap downloads that store's product pages into local
 * tables on a worker thread, then opens Buscar_Cliente_Imp for it. A welcome dialog appears on
 * creation, with the longer text when the cont extra is "1".
 */
package com.soltaria.pack;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Tiendas aliadas: al elegir una se descarga su catalogo (tablas *_IMP) y se abre su busqueda por categorias*/
public class Tiendas extends Carritos {
	/**
	 * Separate sqlite helper, used here only to store the downloaded catalog.
	 */
	final sqlite sql = new sqlite(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bun = getIntent().getExtras();
		// super.onCreate has already started loading the list, so the dialog appears over it. Id 0
		// gives the long message and id 1 the short one.
		showDialog(bun != null && "1".equals(bun.getString("cont")) ? 0 : 1);
	}

	private AlertDialog crearMensaje(String titulo, String mensaje) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setPositiveButton("Ok", null);
		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Any other id returns null.
		AlertDialog a = null;
		switch (id) {
		case 0: a = crearMensaje("Bienvenido a TiendaDemo", "Queremos brindarte la mejor experiencia en compras en el Ecuador \n Por favor selecciona una de nuestras tiendas aliadas:");
		break;
		case 1: a = crearMensaje("Bienvenido a TiendaDemo", " Por favor selecciona una de nuestras tiendas aliadas:");
		break;
		}
		return a;
	}

	@Override
	String titulo() {
		return "Tiendas aliadas";
	}

	@Override
	JSONArray consultar() {
		return msjService.consultar("tiendas", "tag", "get_tiendas");
	}

	@Override
	item_categoria fila(JSONObject oj) throws JSONException {
		// The account code goes in cod and the store name in num. abrir passes them on as "cuenta"
		// and "tienda".
		return new item_categoria("\n" + oj.getString("NOMBRE") + "\n", oj.getString("COD_CUENTA"), null, oj.getString("NOMBRE"));
	}

	@Override
	void abrir(final item_categoria item) {
		final ProgressDialog progress = ProgressDialog.show(this, "..Espere..", "Descargando catálogo", false);
		new Thread(new Runnable() {
			public void run() {
				// null means a request or parse failure in descargar. An empty list, from a store
				// with no products, is still stored and opens the search screen.
				final ArrayList<String> productos = msjService.descargar("get_productos_inicio", item.getcod());
				if (productos != null) {
					// The database write stays on the worker thread; only the UI work is posted
					// back.
					sql.registro_producto_inicio_imp(productos);
				}
				runOnUiThread(new Runnable() {
					public void run() {
						// Dismissed in both outcomes.
						progress.dismiss();
						if (productos == null) {
							Toast.makeText(getApplicationContext(), "NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show();
						} else {
							Intent i = new Intent(Tiendas.this, Buscar_Cliente_Imp.class);
							i.putExtra("cuenta", item.getcod());
							i.putExtra("tienda", item.getNum());
							startActivity(i);
						}
					}
				});
			}
		}).start();
	}
}
