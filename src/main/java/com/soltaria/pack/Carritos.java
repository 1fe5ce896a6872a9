/*
 * Lists the user's open carts fetched from the web service and opens the tapped one in Carrito3.
 * onCreate sets the heading from titulo() and starts CargaLista, which calls consultar() off the
 * main thread and turns each returned JSON object into a row with fila(). Once the adapter is set,
 * clicklist() attaches the tap handler, which hands the tapped row to abrir(). Compras and Tiendas
 * subclass this and override those four hooks, so onCreate and the loading flow are shared.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Carritos abiertos del usuario, uno por tienda; al tocar uno se abre en Carrito3.
  Compras y Tiendas son listas iguales con otra consulta y otro destino.*/
public class Carritos extends Activity {
	/**
	 * Backing list handed to the adapter; the adapter's getItem returns these same objects in
	 * order, which abrir reads back.
	 */
	List<item_categoria> itemss = new ArrayList<item_categoria>();
	ListView listView;
	String usr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compra_list);
		Bundle bun = getIntent().getExtras();
		// Without extras usr stays null and is still passed to consultar as the cod_usuario value.
		usr = bun != null ? bun.getString("user") : null;
		((TextView) findViewById(R.id.t_Descripcion)).setText(titulo());
		listView = (ListView) findViewById(R.id.listView);
		new CargaLista().execute();
	}

	String titulo() {
		return "Mis Carritos";
	}

	JSONArray consultar() {
		// Subclasses override this hook. It posts tag get_carritos with the user code and returns
		// the "carritos" array, or null when the request fails.
		return msjService.consultar("carritos", "tag", "get_carritos", "cod_usuario", usr);
	}

	item_categoria fila(JSONObject oj) throws JSONException {
		// For store X with 3 items and total 12.50, the row text is the lines "X", "Artículos: 3"
		// and "Total: $ 12.50", with a blank line before and after. COD_CARRITO, COD_CUENTA and
		// TIENDA go into cod, estado and num for abrir().
		return new item_categoria("\n" + oj.getString("TIENDA") + "\nArtículos: " + oj.getString("ITEMS") + "\nTotal: $ " + oj.getString("TOTAL") + "\n",
				oj.getString("COD_CARRITO"), oj.getString("COD_CUENTA"), oj.getString("TIENDA"));
	}

	void abrir(item_categoria item) {
		Intent i = new Intent(this, Carrito3.class);
		i.putExtra("user", usr);
		// fila stored the account code in estado and the store name in num.
		i.putExtra("cuenta", item.getestado());
		i.putExtra("tienda", item.getNum());
		i.putExtra("cod_carrito", item.getcod());
		startActivity(i);
	}

	private class CargaLista extends AsyncTask<String, String, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			// Runs on a background thread so the network request does not block the UI.
			return consultar();
		}

		@Override
		protected void onPostExecute(JSONArray tokenList) {
			// A null result from a failed request, or a missing key, throws inside this block. The
			// catch then shows the no-coverage toast instead of the list.
			try {
				for (int i = 0; i < tokenList.length(); i++) {
					itemss.add(fila(tokenList.getJSONObject(i)));
				}
				listView.setAdapter(new ItemAdapter_categoria(Carritos.this, itemss));
				// Attached after the adapter is set, so a tap always finds rows to read.
				clicklist();
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show();
			}
		}
	}

	public void clicklist() {
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long arg3) {
				abrir((item_categoria) listView.getAdapter().getItem(position));
			}
		});
	}
}
