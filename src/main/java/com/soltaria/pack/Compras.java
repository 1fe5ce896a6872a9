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
import org.json.JSONObject;

/*Compras (pedidos) del usuario; al tocar una se muestran sus articulos en Producto_Compras*/
public class Compras extends Activity {
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	ListView listView;
	String usr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compra_list);
		usr = getIntent().getExtras().getString("user");
		((TextView) findViewById(R.id.t_Descripcion)).setText("Mis Compras");
		listView = (ListView) findViewById(R.id.listView);
		itemss.clear();
		new CargaCompras().execute();
	}

	private class CargaCompras extends AsyncTask<String, String, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			return msjService.consultar("compras", "tag", "get_compras", "cod_usuario", usr);
		}

		@Override
		protected void onPostExecute(JSONArray tokenList) {
			try {
				for (int i = 0; i < tokenList.length(); i++) {
					JSONObject oj = tokenList.getJSONObject(i);
					itemss.add(new item_categoria("\n" + oj.getString("TIENDA") + "\nNo. Pedido: " + oj.getString("NUM_PEDIDO") + "\nFecha: " + oj.getString("FECHA")
							+ "\nTotal: $ " + oj.getString("TOTAL") + "\n", oj.getString("COD_COMPRA"), null, null));
				}
				listView.setAdapter(new ItemAdapter_categoria(Compras.this, itemss));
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
				item_categoria item = (item_categoria) listView.getAdapter().getItem(position);
				Intent i = new Intent(Compras.this, Producto_Compras.class);
				i.putExtra("user", usr);
				i.putExtra("cod_compra", item.getcod());
				startActivity(i);
			}
		});
	}
}
