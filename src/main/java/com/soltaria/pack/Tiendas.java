package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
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

/*Tiendas aliadas: al elegir una se descarga su catalogo (tablas *_IMP) y se abre su busqueda por categorias*/
public class Tiendas extends Activity {
	final sqlite sql = new sqlite(this);
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
	ListView listView;
	String usr, cont;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compra_list);
		usr = sql.leer_usuario()[0];
		Bundle bun = getIntent().getExtras();
		cont = bun != null ? bun.getString("cont") : null;
		((TextView) findViewById(R.id.t_Descripcion)).setText("Tiendas aliadas");
		listView = (ListView) findViewById(R.id.listView);
		itemss.clear();
		showDialog("1".equals(cont) ? 0 : 1);
		new CargaTiendas().execute();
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
		AlertDialog a = null;
		switch (id) {
		case 0: a = crearMensaje("Bienvenido a TiendaDemo", "Queremos brindarte la mejor experiencia en compras en el Ecuador \n Por favor selecciona una de nuestras tiendas aliadas:");
		break;
		case 1: a = crearMensaje("Bienvenido a TiendaDemo", " Por favor selecciona una de nuestras tiendas aliadas:");
		break;
		}
		return a;
	}

	private class CargaTiendas extends AsyncTask<String, String, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			return msjService.consultar("tiendas", "tag", "get_tiendas");
		}

		@Override
		protected void onPostExecute(JSONArray tokenList) {
			try {
				for (int i = 0; i < tokenList.length(); i++) {
					JSONObject oj = tokenList.getJSONObject(i);
					itemss.add(new item_categoria("\n" + oj.getString("NOMBRE") + "\n", oj.getString("COD_CUENTA"), null, oj.getString("NOMBRE")));
				}
				listView.setAdapter(new ItemAdapter_categoria(Tiendas.this, itemss));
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
				final item_categoria item = (item_categoria) listView.getAdapter().getItem(position);
				final ProgressDialog progress = ProgressDialog.show(Tiendas.this, "..Espere..", "Descargando catálogo", false);
				new Thread(new Runnable() {
					public void run() {
						final ArrayList<String> productos = msjService.descargar("get_productos_inicio", item.getcod());
						if (productos != null) {
							sql.registro_producto_inicio_imp(productos);
						}
						runOnUiThread(new Runnable() {
							public void run() {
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
		});
	}
}
