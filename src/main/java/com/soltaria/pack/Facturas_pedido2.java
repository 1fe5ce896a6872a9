/*
 * Shows one user's invoice history as a list. onCreate takes the user code from the launching
 * Intent. Unless a recreated instance finds the static items list already filled, it starts
 * CargaImagenes. That task shows a spinner and runs EnviarDatos on a worker thread, which POSTs
 * the user code and turns each entry of the JSON "facturas" array into an Item, sometimes with a
 * downsampled local image. It then binds ItemAdapter over items and calls clicklist, so tapping a
 * row opens Carrito2 with that row's values.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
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
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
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

public class Facturas_pedido2 extends Activity {
	/**
	 * Static, so each onCreate overwrites it; EnviarDatos reads it on the worker thread and the
	 * click listener reads it later.
	 */
	static String usr;
	private ListView listView; 
	/**
	 * Static, so it outlives the Activity object; EnviarDatos appends to it, which is why each
	 * fresh load clears it first.
	 */
	static List<Item> items = new ArrayList<Item>();
	ProgressDialog pDialog;
	static int c=0;
	String cont;
	String CUENTA;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.compra_list);
		Bundle DatoEnviado=this.getIntent().getExtras();
		usr=DatoEnviado.getString("user");
		TextView t_header=(TextView) findViewById(R.id.t_Descripcion);
		t_header.setText("Historial de Facturas");
		this.listView= (ListView) findViewById(R.id.listView);
		// Rows are reused only when there is saved state and the list still holds rows; otherwise
		// the list is cleared and reloaded so rows are not duplicated.
		if(savedInstanceState!=null && !items.isEmpty()){
			listView.setAdapter(new ItemAdapter(Facturas_pedido2.this, items));
			clicklist();
		}else{
			items.clear();
			CargaImagenes nuevaTarea= new CargaImagenes();
			nuevaTarea.execute();
		}
	}


	/**
	 * True only when the list is scrolled fully to its end. Example: first 10, visible 5, total 15
	 * gives 15 == 15, so the child at index 4 must exist and its bottom must be no lower than the
	 * ListView's height.
	 */
	protected boolean load(int firstVisibleItem, int visibleItemCount,
			int totalItemCount) {
		boolean loadMore = firstVisibleItem + visibleItemCount >= totalItemCount;
		boolean scrollComplete=firstVisibleItem + visibleItemCount == totalItemCount &&  
				listView.getChildAt(visibleItemCount -1) != null &&
				listView.getChildAt(visibleItemCount -1).
				getBottom() <= listView.getHeight();
				return (loadMore && scrollComplete);
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.compras, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item id is reported as handled by the final return true.
		switch(item.getItemId()) {
		
		case R.id.item1:
			// Emptying the shared list makes the next visit fetch fresh rows instead of reusing
			// these.
			items.clear();
			finish();
			Intent e= new Intent(this, MenuPrincipal.class);
			startActivity(e);
			break;
		
		}
		return true;

	}
	/**
	 * onPreExecute and onPostExecute run on the UI thread around doInBackground on a worker
	 * thread; the result is non-null only when EnviarDatos returns "ok".
	 */
	private class CargaImagenes extends AsyncTask<String,String,String>{
		ProgressDialog pDialog;

		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			pDialog = new ProgressDialog(Facturas_pedido2.this);
			pDialog.setMessage("Cargando...");
			// Not cancelable, so the spinner stays up until onPostExecute dismisses it on either
			// branch.
			pDialog.setCancelable(false);
			pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pDialog.show();
		}
		@Override
		protected String doInBackground(String...arg0) {
			String ret = null;	
			Log.i("doInBackground", "Entra en doInBackground");
			ret=EnviarDatos();
			return ret ;
		}
		@Override
		protected void onPostExecute(String result){
			super.onPostExecute(result);
			// Null covers a non-200 status, an IOException and a JSONException, and all three show
			// the same toast.
			if(result!=null){
				pDialog.dismiss();
				// The adapter is built only here, after the worker thread has finished appending
				// to items.
				listView.setAdapter(new ItemAdapter(Facturas_pedido2.this, items));
				clicklist();
			}else{
				pDialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"NO TIENE COBERTURA DE RED", Toast.LENGTH_LONG).show();

			}


		}
	}

	/**
	 * Returns "ok" on a 200 response whose body parsed without a JSONException, including when
	 * there was no body and nothing was added. Returns null otherwise.
	 */
	private String EnviarDatos(){
	         String ret = null;
			 try {
				 HttpParams httpParameters = new BasicHttpParams();
	                   int tiempo_s=10;
	                   int tiempo_c=10;
	                   HttpConnectionParams.setConnectionTimeout(httpParameters, tiempo_c);
	                   HttpConnectionParams.setSoTimeout(httpParameters, tiempo_s);
				 AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");			 
				 HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
				 List<NameValuePair> postValues = new ArrayList<NameValuePair>();
					// The tag selects the server action; cod_usuario carries the user code read in
					// onCreate.
					postValues.add(new BasicNameValuePair("tag", "get_pedidos_usr2")); 
	          postValues.add(new BasicNameValuePair("cod_usuario", Facturas_pedido2.usr));
				 httppost.setEntity(new UrlEncodedFormEntity(postValues));
				 HttpResponse respuesta = httpclient.execute(httppost);
				 final int statusCode = respuesta.getStatusLine().getStatusCode();
				 // Any status other than 200 ends the call before the body is read.
				 if (statusCode != HttpStatus.SC_OK) { 
				       Log.w("conexion", "Error " + statusCode + " while retrieving ");
				       return null;
				   }
				 HttpEntity entity = respuesta.getEntity();
				 try {
					 if (entity != null) {
						 String retSrc = EntityUtils.toString(entity); 	
						 JSONObject result = new JSONObject(retSrc);
						 // A missing key here or in any getString below throws JSONException,
						 // which skips ret = "ok"; rows already appended stay in items.
						 JSONArray tokenList = result.getJSONArray("facturas");
					        for(int i = 0; i<tokenList.length();i++){
					            JSONObject oj = tokenList.getJSONObject(i);
					            String token=oj.getString("URL");
					            String title = oj.getString("NOMBRE_EMPRESA");
					            String cabecera="No. Factura: "+oj.getString("NUM_FACTURA")+"\n"
			                               +"No. Pedido: "+oj.getString("NUM_PEDIDO")+"\n"
			                               +"Fecha: "+oj.getString("FECHA")+"\n"
			                               +"Subtotal: "+oj.getString("SUBTOTAL_TODO")+"\n"
			                               +"Iva: "+oj.getString("VALOR_IVA")+"";
					            String total="Total: "+oj.getString("TOTAL_TODO");
					            String cod_carrito=oj.getString("COD_CARRITO");
				                String fecha=oj.getString("FECHA");
				                String num_pedido=oj.getString("NUM_PEDIDO");
					            // getString yields the text "null" for a JSON null, so this branch
					            // builds a row with no image.
					            if(token.equals("null")){
					            	items.add(new Item(null,title,cabecera,"$ "+total,fecha,num_pedido,cod_carrito));
					            }else{
					        	String url= "http://www.tienda.example/images/cuentas/"+token;
								// rutaImagen returns null for a name that resolves outside the
								// image folder, and that row then gets no bitmap.
								String ruta=rutaImagen(token);
								Bitmap bmp=ruta!=null ? ShrinkBitmap(ruta, 300, 300) : null;
								items.add(new Item(bmp,title,cabecera,"$ "+total,fecha,num_pedido,cod_carrito));
					            }
					}
					} 
					 ret = "ok";
					 httpclient.close();
				}catch (JSONException e) {
					e.printStackTrace();}
				finally{
					if (httpclient != null)
	                    httpclient.close(); 
				}
			 } catch (IOException e) {}
			
			
	         return ret;	         
	}
	/**
	 * Returns the path only if the canonical file lies strictly below the folder's canonical path.
	 * Example: "f1.jpg" passes, while "../x.jpg" resolves to the parent folder and yields null; an
	 * IOException also yields null.
	 */
	private static String rutaImagen(String nombre){
		String dir="/storage/extSdCard/imgmaqsum/";
		try {
			File base=new File(dir).getCanonicalFile();
			File f=new File(base, nombre).getCanonicalFile();
			// Requiring the trailing separator keeps out a sibling folder whose name merely starts
			// with the same text.
			if (f.getPath().startsWith(base.getPath()+File.separator)) {
				return dir+nombre;
			}
		} catch (IOException e) {}
		return null;
	}
	// Decodes the image file downsampled so it roughly fits width x height.
	Bitmap ShrinkBitmap(String file, int width, int height){

		BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		// First pass fills only outWidth and outHeight; no pixels are decoded.
		bmpFactoryOptions.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

		// Example: a 1200x900 image against 300x300 gives heightRatio 3 and widthRatio 4, so the
		// larger value, 4, becomes inSampleSize.
		int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

		// An image already within both bounds keeps the default sample size and is decoded at full
		// size.
		if (heightRatio > 1 || widthRatio > 1)
		{
			if (heightRatio > widthRatio)
			{
				bmpFactoryOptions.inSampleSize = heightRatio;
			} else {
				bmpFactoryOptions.inSampleSize = widthRatio; 
			}
		}

		// Second pass decodes the pixels using the chosen sample size.
		bmpFactoryOptions.inJustDecodeBounds = false;
		bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
		return bitmap;
	}
	/**
	 * The Ok button has no listener, so it only closes the dialog.
	 */
	private AlertDialog crearMensaje(String titulo, String mensaje){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(titulo);
		builder.setMessage(mensaje);
		builder.setPositiveButton("Ok",null);
		return builder.create();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		AlertDialog a = null;
		switch(id){		
		case 0: a = crearMensaje("Bienvenido a TiendaDemo", "Queremos brindarte la mejor experiencia en compras en el Ecuador \n Por favor selecciona una de nuestras tiendas aliadas:");
		break;
		case 1: a = crearMensaje("Bienvenido a TiendaDemo", " Por favor selecciona una de nuestras tiendas aliadas:");
		break;
		}
		return a;

	}


	/**
	 * Called after each adapter is set. A tap takes the Item at that position from the current
	 * adapter and starts Carrito2 with the user code, CUENTA, a fixed store name and the row's
	 * values.
	 */
	public void clicklist(){
		listView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long arg3) {		
				ListAdapter a= listView.getAdapter();
				Item item= (Item) a.getItem(position);
				String cod_carrito=item.getCOD();	
                // getvar() is sent as "fecha" and geturl() as "num_pedido"; these extra keys are
                // the ones Carrito2 receives.
                String fecha=item.getvar();
                String num_pedido=item.geturl();
				Intent i=new Intent(Facturas_pedido2.this,Carrito2.class);
				i.putExtra("user", usr);
		        i.putExtra("cuenta", CUENTA);
		        i.putExtra("tienda", "Maqsum");
		        i.putExtra("cod_carrito", cod_carrito);
		        i.putExtra("fecha", fecha);
		        i.putExtra("num_pedido", num_pedido);
		        startActivity(i);
			}
		});
	}
}
