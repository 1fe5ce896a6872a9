/*
 * Activity screen where a shopper enters payment details for a cart order and sends them to the
 * shop server. On creation it reads the user, account and store values from the launching intent
 * and starts a CargaImagenes task, which posts a get_compra_carrito request and shows the returned
 * invoice data. The pay button reads the five text fields and posts a set_pago_m request on a
 * plain thread. On an "ok" reply it shows a confirmation dialog and opens Cupon_pago. Activity
 * fields are the shared state: the load fills f_pago and d_factura, the spinner fills forma_pago,
 * and the send reads them.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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

public class Informacion_pago extends Activity {
	/**
	 * Client used only by EnviarDatos, which closes it once the cart totals have been fetched;
	 * EDatos makes its own client.
	 */
	AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
	/**
	 * Static, so these values are shared by every instance of this screen; mssg carries the EDatos
	 * result from the worker thread to the UI callback.
	 */
	static String usr,mssg;
	String num_cuenta,valor,f_pago,num,fecha,banco,documento,CUENTA,forma_pago,
	base0,base12,iva,total,d_factura,d_envios,subtotal,descuento,porc_desc,url_img,barra,desde,hasta;
	static Bitmap img_logo;
	EditText etbanco,etnumcuenta,etvalor,etfecha,etdocumento;
	ArrayAdapter adapter;
	Spinner asd;
	AlertDialog.Builder grabado;
	ImageView logo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android rejects window features requested after
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.info_pago2);
		// The intent must carry extras; without them bun is null and the next line throws.
		Bundle bun=getIntent().getExtras();
		usr=bun.getString("user");
		CUENTA=bun.getString("cuenta");
		barra=bun.getString("tienda");
		logo=(ImageView)findViewById(R.id.imageView1);
		
		// Starts the background load so the invoice text and f_pago are filled while the form is
		// shown.
		CargaImagenes nuevaTarea = new CargaImagenes();
        nuevaTarea.execute();
		
		etbanco=(EditText)findViewById(R.id.etbanco);
		etnumcuenta=(EditText)findViewById(R.id.etnumcuenta);
		etvalor=(EditText)findViewById(R.id.etvalor);
		etfecha=(EditText)findViewById(R.id.etfecha);
		etdocumento=(EditText)findViewById(R.id.etdocumento);
		
		ImageButton c=(ImageButton)findViewById(R.id.imageButton1);
		c.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// The back button returns to Facturas_pedido3, passing only the user.
				Intent ibc=new Intent(Informacion_pago.this, Facturas_pedido3.class);
				ibc.putExtra("user",usr);
				startActivity(ibc);
			}
		});
		
		FrameLayout df=(FrameLayout)findViewById(R.id.d_factura);
		df.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Opens Detalle_datos with indicador "carrito", so the invoice data can be edited
				// for this cart.
				Intent ibc=new Intent(Informacion_pago.this, Detalle_datos.class);
				ibc.putExtra("cuenta",CUENTA);
				ibc.putExtra("user",usr);
				ibc.putExtra("tienda",barra);
				ibc.putExtra("url_img",url_img);
				ibc.putExtra("indicador","carrito");
				startActivity(ibc);
			}
		});
		
		
		asd = (Spinner)findViewById(R.id.spinner1);
		// Spinner entries come from the formaPago string array; the listener copies the chosen
		// label into forma_pago, which EDatos sends as is.
		adapter = ArrayAdapter.createFromResource(this,R.array.formaPago, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		asd.setAdapter(adapter);
		asd.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parentView, View selectedItemView, 
					int position, long id) {
				forma_pago = adapter.getItem(position).toString();
			}
			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});
		
		// Wires the pay button; nothing is sent until it is clicked.
		clickdato();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.informacion_pago, menu);
		return true;
	}
	
	/*Enviar datos*/
	private String EDatos() {
		// Result codes: "ok" on a parsed reply, "error1" when the JSON is malformed, and "error2"
		// kept when an IOException is thrown.
		String resul = "error2";
		// A local client that hides the field, so sending a payment never touches the client the
		// cart load closes.
		AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
        try{
             HttpParams httpParameters = new BasicHttpParams();
             HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
             HttpConnectionParams.setSoTimeout(httpParameters, 10);
             HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
             List<NameValuePair> postValues = new ArrayList<NameValuePair>();
             // The tag field tells the server which operation to run; the other pairs are the form
             // values copied in set_dato.
             postValues.add(new BasicNameValuePair("tag","set_pago_m"));
             postValues.add(new BasicNameValuePair("usr", usr));
             postValues.add(new BasicNameValuePair("forma_pago", forma_pago));
             postValues.add(new BasicNameValuePair("banco", banco));
             postValues.add(new BasicNameValuePair("cuenta", num_cuenta));
             postValues.add(new BasicNameValuePair("valor", valor));
             postValues.add(new BasicNameValuePair("fecha", fecha));
             postValues.add(new BasicNameValuePair("documento", documento));
             httppost.setEntity(new UrlEncodedFormEntity(postValues));
             HttpResponse respuesta = httpclient.execute(httppost);
             HttpEntity entity = respuesta.getEntity();
             try {
                    if (entity != null) {
                    String retSrc = EntityUtils.toString(entity);
                    JSONObject respJSON = new JSONObject(retSrc);
                    JSONArray tokenList =respJSON.getJSONArray("resultado");
                    // Each element overwrites num, so the last NUM wins; an empty array leaves num
                    // as it was and still yields "ok".
                    for(int i=0;i<tokenList.length();i++){
                            JSONObject obj = tokenList.getJSONObject(i);
                            num = obj.getString("NUM");
                    }
                    }
                    httpclient.close();
                    resul = "ok";
            }catch (JSONException e) {
                   e.printStackTrace();
                   resul = "error1";
            }
      }catch (IOException e) {
      }
      return resul;
	}

	/**
	 * Reads all text fields on the UI thread first, because views must not be read from the worker
	 * thread started below.
	 */
	public void set_dato() {
		banco=etbanco.getText().toString();
		num_cuenta=etnumcuenta.getText().toString();
		valor=etvalor.getText().toString();
		fecha=etfecha.getText().toString();
		documento=etdocumento.getText().toString();
		
		// Indeterminate, non-cancelable spinner shown until the worker thread reports back.
		final ProgressDialog progress=ProgressDialog.show(this,"..Espere..","Cargando...",true);
        new Thread(new Runnable(){
              @Override
              public void run() {
              // The blocking network call runs off the main thread, where Android forbids network
              // access.
              mssg=EDatos();
              runOnUiThread(new Runnable(){

              @Override
              public void run() {
                    progress.dismiss();
                    // Shows the raw result code, so the user sees "ok", "error1" or "error2".
                    Toast.makeText(getApplicationContext(),mssg, Toast.LENGTH_LONG).show();
                    // Only on success does the screen close and open Cupon_pago, passing the NUM
                    // from the reply and the f_pago from the earlier load as indicador.
                    if (mssg.equals("ok")) {
                           // grabado is assigned in the click handler after set_dato returns, and
                           // this callback is queued to the main thread, so it runs only after
                           // that assignment.
                           grabado.show();
                           finish();
                           Intent i=new Intent(Informacion_pago.this,Cupon_pago.class);
                           i.putExtra("cod_compra",num);
                           i.putExtra("indicador",f_pago);
                           i.putExtra("cuenta",CUENTA);
                           i.putExtra("user",usr);
                           i.putExtra("tienda",barra);
                           startActivity(i);
                    }
              }});
              }
        }).start();
	}
	
	public void clickdato() {
		Button Buscar=(Button)findViewById(R.id.b_c_pago);
		Buscar.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				set_dato();
				// The confirmation dialog is only built here and stored in grabado; it is shown
				// later, only when the send succeeds.
				AlertDialog.Builder alertDialog = new AlertDialog.Builder(Informacion_pago.this);
	             
	             alertDialog.setMessage("Grabado con exito.");          
	             alertDialog.setTitle("Estimado Cliente,");
				 alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
	    		 alertDialog.setCancelable(false);
	    		  
	     		 // The positive button opens the store's web page in an external browser.
	     		 alertDialog.setPositiveButton("Ir a la pagina WEB!",
	     		 new DialogInterface.OnClickListener() {
	     		 public void onClick(DialogInterface dialog, int which) {
	     			 
	     			String url_tienda = "http://www.tienda.example/";
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.setData(Uri.parse(url_tienda));
					startActivity(i);
	     		 }
	     		});
	     		 
	    		 
	     		alertDialog.setNegativeButton("Cancelar.",
	     		new DialogInterface.OnClickListener() {
	     		public void onClick(DialogInterface dialog, int which) {
	     			// The negative button just closes this screen.
	     			finish();
	     		}
	     		});
	     		grabado = alertDialog;
	    			
			}
		});
	}

	/*Enviar los datos para llenar el campo de datos factura*/
	private String EnviarDatos(){
		try{
			HttpParams httpParameters = new BasicHttpParams();
			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("tag","get_compra_carrito"));
            postValues.add(new BasicNameValuePair("cod_usuario", usr));
            postValues.add(new BasicNameValuePair("cod_cuenta",CUENTA));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            // Any status other than 200 is logged and treated as failure, so the totals are left
            // untouched.
            int statusCode=respuesta.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
            	Log.w("conexion", "Error " + statusCode + " while retrieving ");
            	return null;
      		}
            HttpEntity entity = respuesta.getEntity();
            try {
	            if (entity != null) {
	            	String retSrc = EntityUtils.toString(entity);
	            	JSONObject respJSON = new JSONObject(retSrc);//convierte el entity en un JSONObject
	            	JSONArray tokenList =respJSON.getJSONArray("totalescompra"); //Obtengo los datos del tag totalescompra
	            	// Each element overwrites the same fields, so with several rows the last one
	            	// wins.
	            	for(int i=0;i<tokenList.length();i++){
	            		JSONObject oj = tokenList.getJSONObject(i);
	            		
	            		base0 = oj.getString("base_0");
	            		base12 = oj.getString("base_12");
	            		iva=oj.getString("valor_iva");
	            		total=oj.getString("total");
	            		f_pago=oj.getString("f_pago");
	            		d_factura=oj.getString("d_factura");
	            		d_envios=oj.getString("d_envios");
	            		subtotal=oj.getString("subtotal");
	            		descuento=oj.getString("descuento");
	            		porc_desc=oj.getString("porc_desc");
	                }
		        }
	            httpclient.close();
	            return "ok";
            } catch (JSONException e) {
	            e.printStackTrace();
            } finally {
            	// Closes the shared client on every path out of the inner try, including the JSON
            	// error path.
            	if(httpclient!=null){
            		httpclient.close();
            	}
            }
		}catch (IOException e) {
		}
		return null;
	}
	
	/*Aqui carga los datos Asyn tarea*/
	private class CargaImagenes extends AsyncTask<String, String, String>{
		  /**
		   * Blocking spinner shown from onPreExecute until onPostExecute dismisses it on either
		   * outcome.
		   */
		  ProgressDialog pDialog;
		  @Override
		  protected void onPreExecute() {
			  super.onPreExecute();
			  pDialog = new ProgressDialog(Informacion_pago.this);
			  pDialog.setMessage("Cargando...");
			  pDialog.setCancelable(false);
			  pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			  pDialog.show();
		  }
		  @Override
		  protected String doInBackground(String... params) {
			  Log.i("doInBackground", "Entra en doInBackground");
			  // Runs on a worker thread; EnviarDatos writes activity fields that onPostExecute
			  // then reads on the UI thread.
			  return EnviarDatos();
		  }
		  @Override
		  protected void onPostExecute(String result) {
			  super.onPostExecute(result);
		      // Comparing from the literal also covers a null result, which falls through to the
		      // error toast.
		      if("ok".equals(result)){
		    	  pDialog.dismiss();
		    	  // A missing or empty d_factura shows a prompt to enter the invoice data instead
		    	  // of blank text.
		    	  if (d_factura == null || d_factura.equals("")) {
		    		  	TextView fact=(TextView)findViewById(R.id.t_d_factura);
			    		fact.setText("Ingrese los datos\n");
		    	  }else {
		    		TextView fact=(TextView)findViewById(R.id.t_d_factura);
		    		fact.setText(d_factura);
		    	}
		      }else{
		    	  pDialog.dismiss();
		    	  Toast.makeText(getApplicationContext(), "No se encontraron coincidencias", Toast.LENGTH_LONG).show();
		      }
		  }
		  
	}
}
