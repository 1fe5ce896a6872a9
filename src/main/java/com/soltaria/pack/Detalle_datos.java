/*
 * Shows a list of billing data records fetched from a web service, lets the user search it and
 * pick one, then sends the choice back and opens the next screen. On start, CargaImagenes runs
 * EnviarDatos in the background to fill the static itemss list. On "ok" it binds that list to the
 * list view and attaches the row click handler. The search button runs EnviarDatos_param on a
 * plain thread instead. A row tap calls set_dato, which posts the choice through EDatos and picks
 * the next activity from the "indicador" extra kept in regresa; each request method reports "ok",
 * "error1" or "error2".
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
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

public class Detalle_datos extends Activity
{
	/**
	 * cod_dato is written both by the list loaders, with each parsed row's code, and by a row tap;
	 * EDatos and the error checks read whichever value was written last.
	 */
	String barra,CUENTA,cod_dato; private ListView listView;
	 String var_result; static String mssg;
	static String usr;
	static String param,regresa;
	/**
	 * Static, so this list and the static strings outlive any one instance and are shared between
	 * the worker threads and the UI thread.
	 */
	static List<item_categoria> itemss = new ArrayList<item_categoria>();
    static int c;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.lista_datos);
		Bundle bun=getIntent().getExtras();
		//Recibe parametros
		usr=bun.getString("user");
		CUENTA=bun.getString("cuenta");
		barra=bun.getString("tienda");
		// regresa later decides which screen set_dato opens after a successful selection.
		regresa=bun.getString("indicador");
		listView=(ListView)findViewById(R.id.listView);
		// Cleared because itemss is static and may still hold rows from an earlier instance.
		itemss.clear();
		CargaImagenes nuevaTarea = new CargaImagenes();
		nuevaTarea.execute();
		ImageButton Buscar=(ImageButton)findViewById(R.id.b_add);
		Buscar.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
				TextView tv=(TextView)findViewById(R.id.t_busqueda);
				param=""+tv.getText();
				listView.setAdapter(null);
				itemss.clear();
				// The list is emptied before this check, so even a rejected search clears it. At
				// least four characters are needed: "abcd" searches, "abc" only shows the hint
				// toast.
				if(tv.length()>3) {
					c=0;
					final ProgressDialog progress = ProgressDialog.show(Detalle_datos.this, "..Espere..", "Cargando Clientes", false);
					Thread thread = new Thread(new Runnable() {
						public void run() {
							// The network call runs on this worker thread; the adapter is only set
							// back on the UI thread, once itemss is fully filled.
							var_result= EnviarDatos_param();
							runOnUiThread(new Runnable() {
								public void run() {
									progress.dismiss();
									if (var_result != null) {
										if (var_result.equalsIgnoreCase("ok")) {
											listView.setAdapter(new ItemAdapter_categoria(Detalle_datos.this, itemss));
											clicklist_dato();
										} else {
											// The error toast is suppressed when the last parsed
											// cod_dato is the literal text "null".
											if (!"null".equals(cod_dato))
												Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
									}
								}
							});
						}
					});
					thread.start();
				}
				else
					Toast.makeText(getApplicationContext(), "Ingrese mas informacion para la busqueda ", Toast.LENGTH_LONG).show();
			}
		});
		// Leaves this screen for Datos, passing the same account, user and store plus indicador
		// "datos".
		FrameLayout c=(FrameLayout)findViewById(R.id.Agregar_datos);
		c.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View arg0) {
				Toast.makeText(getApplicationContext(), "ok", Toast.LENGTH_LONG).show();
				Detalle_datos.this.finish();
				Intent ibc=new Intent(Detalle_datos.this,Datos.class);
				ibc.putExtra("cuenta", CUENTA);
				ibc.putExtra("user", usr);
				ibc.putExtra("tienda", barra);
				ibc.putExtra("indicador", "datos");
				startActivity(ibc);
			}
		});
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.detalle_datos, menu);
		return true;
	}
	/**
	 * Posts tag set_dato_factura with the selected cod_dato and the user. Returns "error2" if an
	 * IOException is thrown, "error1" if the JSON cannot be parsed, and otherwise "ok", also when
	 * the response has no body.
	 */
	private String EDatos(){
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android"); String s="error2";
		try {HttpParams btParameters= new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(btParameters,10);
			HttpConnectionParams.setSoTimeout(btParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			List<NameValuePair> postValues=new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag", "set_dato_factura"));
			postValues.add(new BasicNameValuePair("cod_dato",cod_dato));
			postValues.add(new BasicNameValuePair("cod_usuario", usr));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			final HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity getResponseEntity=respuesta.getEntity();
			try{
				if (getResponseEntity!=null){
					String retSrc= EntityUtils.toString(getResponseEntity);
					JSONObject result=new JSONObject(retSrc);
					// A response without "resultado", or a row without "NUM", throws JSONException
					// and yields "error1"; the NUM values themselves are discarded.
					JSONArray tokenList = result.getJSONArray("resultado");
					for(int i=0;i<tokenList.length();i++){
							tokenList.getJSONObject(i).getString("NUM");
					}
				}
				httpclient.close(); s="ok";
			}catch (JSONException e){e.printStackTrace(); s="error1";}
		}catch(IOException e){}
		return s;
	}
	/**
	 * nombre is the tapped row's number value. The list is emptied before the request, so the
	 * screen shows no rows while EDatos runs.
	 */
	public void set_dato(final String nombre){
		listView.setAdapter(null);
		itemss.clear();
		final ProgressDialog progress = ProgressDialog.show(Detalle_datos.this,"..Espere..","Cargando...", true);
		Thread thread = new Thread(new Runnable(){
			public void run(){mssg= EDatos();
				runOnUiThread(new Runnable() {
					public void run() {progress.dismiss();
						// The status string is toasted even when it is "ok"; any other value keeps
						// the user on this screen.
						Toast.makeText(getApplicationContext(),mssg, Toast.LENGTH_LONG).show();
						if (!mssg.equals("ok")) return;
						// Example: nombre "NUEVO" with regresa "carrito" opens the request page in
						// a browser, but with regresa "visitas" it skips the browser and opens
						// Registro_Visita. Every other branch finishes this activity before
						// starting the next one.
						if (nombre.equals("NUEVO") && !regresa.equals("visitas")) {
							Intent intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("http://203.0.113.10/solicitud.php?usr=" + usr));
							startActivity(intent);
						}else if (regresa.equals("carrito")){Intent i = new Intent(Detalle_datos.this, Informacion_pago.class);
							i.putExtra("cuenta", CUENTA);i.putExtra("user",usr);i.putExtra("tienda",barra);
							Detalle_datos.this.finish();
							startActivity(i);}
						else if (regresa.equals("visitas")){Intent i = new Intent(Detalle_datos.this,Registro_Visita.class);
							i.putExtra("cuenta",CUENTA);i.putExtra("user",usr);i.putExtra("tienda", barra); Detalle_datos.this.finish();
							startActivity(i);}
						else{Intent i = new Intent(Detalle_datos.this, Carrito.class);
							i.putExtra("user",usr);i.putExtra("cuenta", CUENTA);i.putExtra("tienda", barra); Detalle_datos.this.finish();
							startActivity(i);}}
				}); }
		});thread.start();}
	/**
	 * Re-attached after every successful load; the tapped item is read back from whatever adapter
	 * is currently set.
	 */
	public void clicklist_dato(){
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,	int position, long arg) {
				item_categoria item=(item_categoria) listView.getAdapter().getItem(position);
				// cod_dato must be assigned before set_dato runs, because EDatos reads the field
				// rather than a parameter.
				cod_dato=item.getcod(); set_dato(item.getNum());}
		});}

	/**
	 * Same flow as EnviarDatos, but with tag get_datos_factura_2 and the search text as
	 * "parametro"; matching rows are appended to itemss.
	 */
	private String EnviarDatos_param(){
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android"); String s="error2";
		try {HttpParams btParameters= new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(btParameters,10);
			HttpConnectionParams.setSoTimeout(btParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			List<NameValuePair> postValues=new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag", "get_datos_factura_2"));
			postValues.add(new BasicNameValuePair("cod_usuario",usr));
			postValues.add(new BasicNameValuePair("parametro",param));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			final HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity getResponseEntity=respuesta.getEntity();
			try{
				String nombre,descripcion,estado;
				if (getResponseEntity!=null){
					String retSrc= EntityUtils.toString(getResponseEntity);
					JSONObject result=new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("resultado");
					for(int i=0;i<tokenList.length();i++){
						JSONObject oj=tokenList.getJSONObject(i);
						// Overwrites the shared field on every row, so after the loop it holds the
						// last row's code.
						cod_dato=oj.getString("cod_dato");
						nombre=oj.getString("nombre");
						descripcion=oj.getString("descripcion");
						estado=oj.getString("estado");
						// The constructor takes descripcion, cod_dato, estado, nombre in that
						// order, which differs from the read order above.
						itemss.add(new item_categoria(descripcion, cod_dato,estado,nombre));}
				}
				httpclient.close(); s="ok";
			}catch (JSONException e){e.printStackTrace(); s="error1";}
		}catch(IOException e){}
		return s;
	}
	/**
	 * Initial unfiltered load for the user, tag get_datos_factura; parsing and return values match
	 * EnviarDatos_param.
	 */
	private String EnviarDatos(){
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android"); String s="error2";
		try {
			HttpParams httpParameters= new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			List<NameValuePair> postValues=new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag", "get_datos_factura"));
			postValues.add(new BasicNameValuePair("cod_usuario",usr));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			final HttpResponse respuesta = httpclient.execute(httppost);
			HttpEntity getResponseEntity=respuesta.getEntity();
			try{
				String nombre,descripcion,estado;
				if (getResponseEntity!=null){
					String retSrc= EntityUtils.toString(getResponseEntity);
					JSONObject result=new JSONObject(retSrc);
					JSONArray tokenList = result.getJSONArray("resultado");
					for(int i=0;i<tokenList.length();i++){
						JSONObject oj=tokenList.getJSONObject(i);
						cod_dato=oj.getString("cod_dato");
						nombre=oj.getString("nombre");
						descripcion=oj.getString("descripcion");
						estado=oj.getString("estado");
						itemss.add(new item_categoria(descripcion, cod_dato,estado,nombre));}
				}
				httpclient.close(); s="ok";
			}catch (JSONException e){e.printStackTrace(); s="error1";}
		}catch(IOException e){}
		return s;
	}

	/*clase asincrona*/
	private class CargaImagenes extends AsyncTask<String, String, String> {
		/**
		 * Created in onPreExecute and dismissed in every branch of onPostExecute.
		 */
		ProgressDialog pDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			pDialog = new ProgressDialog(Detalle_datos.this);
			pDialog.setMessage("Cargando...");
			pDialog.setCancelable(true);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}

		@Override
		protected String doInBackground(String... params) {
			Log.i("doInBackground", "Entra en doInBackground");
			// Runs off the UI thread; the result string is passed on to onPostExecute.
			return EnviarDatos();
		}
		@Override
		protected void onPostExecute(String resul) {
			super.onPostExecute(resul);
			// Compared case-insensitively, so "OK" would also bind the list.
			if (resul != null) {if (resul.equalsIgnoreCase("ok")) {
					pDialog.dismiss();
					listView.setAdapter(new ItemAdapter_categoria(Detalle_datos.this, itemss));
					clicklist_dato();
				} else {
					// Both branches close the dialog; only the second reports an error, following
					// the same "null" rule as the search handler.
					if ("null".equals(cod_dato)) {
						pDialog.dismiss();
					} else {
						pDialog.dismiss();
						Toast.makeText(getApplicationContext(), ".: error :.", Toast.LENGTH_LONG).show();
					}
				}
			} else {pDialog.dismiss();
				Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
			}
		}
	}
}
