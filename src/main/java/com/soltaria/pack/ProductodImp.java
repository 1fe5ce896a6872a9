/*
 * Shows one catalog product's detail screen: title, variant and price come from the launching
 * intent, the picture is decoded from external storage, and the description is fetched from a web
 * service by a background task. Once the description arrives, or when the screen is restored,
 * clicklist wires the search, gallery, cart and add buttons, while click wires only search and add
 * for the fresh start. Adding to the cart first checks the stored user, then calls Add_carrito_imp
 * on a worker thread and reports the outcome through the shared mssg field. Location comes from
 * GPSTracker on each create, start and restart, and every pause writes one audit row to the local
 * sqlite store with elapsed seconds and the product code.
 */
package com.soltaria.pack;

import android.annotation.SuppressLint;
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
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
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("deprecation")
@SuppressLint("UseValueOf")
public class ProductodImp  extends Activity {
	
	
	/**
	 * Sent as the fifth audit field; no shown code changes it from 1.
	 */
	int cont_items=1;

	///////////VARIABLES APP AUDITORIA///////////
	final sqlite sql =new sqlite(this);
	///////////VARIABLES GPS ////////////////////
	double latitude,longitude;
	/////////////////////////////////////////////
	///////////////PRINCIPAL VALIDACION CARRITO
	String DESCUENTO_S;
	/**
	 * These are static, so they are shared by every instance and outlive a recreated activity.
	 * onCreate sets encabezado after a restore for that reason, before the view's own text returns.
	 */
	static String COD,mssg,encabezado,usr;
	/////////////////////////////////////////////
	///////////// VARIABLES APP IMAGEN//////////
	ImageView logo;
    static Bitmap img_logo1,imagen;
   //////////////HTTP
    AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
   //////////// BUNDLE
    static  String img; 
    /**
     * Passed unchanged to the search, gallery and cart screens as "cuenta"/"COD_CUENTA" and
     * "tienda", so later screens keep the same account and store.
     */
    String CUENTA,barra;
	  ///////////TIEMPOS PARA AUDITORIA//////////////
	    long starttime;
	    /**
	     * endtime is reused: it is first set to the current second, then to the seconds since
	     * starttime.
	     */
	    long uptime,endtime;
	   ///////////////////////////////////////////// 
	
	@SuppressLint("ShowToast")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sql.abrir();
		//*******************************
    	String[] us=sql.leer_usuario();	
    	// The user is read once here so that the audit row written on pause has a user even if no
    	// cart action ran.
    	usr=us[0];
    	sql.cerrar();
    	//*******************************
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
	    setContentView(R.layout.detalle_catalogo2);
	    Bundle bun=getIntent().getExtras();
	    
	    img=bun.getString("url");
	    COD=bun.getString("codigo_articulo");
	    // Callers name the account extra differently; "COD_CUENTA" wins when present and "cuenta"
	    // is the fallback.
	    CUENTA=bun.getString("COD_CUENTA")!=null ? bun.getString("COD_CUENTA") : bun.getString("cuenta");
	    barra=bun.getString("tienda");
	    
	    TextView tvt = (TextView) findViewById(R.id.TextView01);
		  tvt.setText(barra);           
                 
	    TextView txtv1=(TextView) findViewById(R.id.t_c_title);
	    TextView txtv2=(TextView) findViewById(R.id.t_c_detalle);
	    TextView txtv3=(TextView) findViewById(R.id.t_c_precio);
	    
	    txtv1.setText(bun.getString("title"));
	    txtv2.setText(bun.getString("var"));
	    txtv3.setText(bun.getString("precio"));
	    
	  //Iniciar Gps
	    getgps();
    	logo = (ImageView) findViewById(R.id.imageView1);
    	logo.setImageResource(R.drawable.b94f480d148076a1d02946b8b7b7bf01);
    	// The path is built from the fixed card folder plus the "url" extra, and the decode is
    	// bounded to about 300 by 300 pixels.
    	Bitmap bmp=ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+img,300,300);
    	ImageButton imgImagen = (ImageButton) findViewById(R.id.imagen_producto);
    	imgImagen.setImageBitmap(bmp);
		
    	
	    // On a restore the description is not fetched again. Its view keeps the text it showed
	    // (freezesText), and clicklist wires the buttons directly.
	    if(savedInstanceState!=null){
	    	
	    	TextView tv_descr=(TextView) findViewById(R.id.t_Descripcion);
	    	tv_descr.setText(encabezado);
	    	clicklist();
	   
	       }
	       else{
	    	// A fresh start fetches the description, and click wires the buttons meanwhile;
	    	// clicklist replaces those listeners once the task succeeds.
	    	CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();
			click();
	       	}
		
		
		
		
	} //Fin Metodo OnCreate
	
	@Override
    public void onStart() {
        super.onStart();
        getgps();
        //*****INICIALIZAR VARIABLES AUDITORIA****// 
        uptime = 0; 
        // The timer counts in whole seconds; onRestart resets it the same way, so each visible
        // stretch is timed on its own.
        starttime = System.currentTimeMillis() / 1000;       
    }

    @Override
    public void onPause() {
        super.onPause();
        // Each pause closes one timed stretch and stores it, so leaving and returning writes one
        // audit row per stay.
        setauditoria();
    }
     
    @Override
    public void onRestart() {
        super.onRestart();
        getgps();
        //*****INICIALIZAR VARIABLES AUDITORIA****// 
        uptime = 0; 
        starttime = System.currentTimeMillis() / 1000;       
    }

    private void getgps(){
    	 GPSTracker gps = new GPSTracker(this);
          // When location is off, the tracker's settings prompt is shown instead and the previous
          // coordinates are kept.
          if(gps.canGetLocation()){ // gps enabled
          
         // return latitude
         latitude = gps.getLatitude();
          
         // return longitude
         longitude = gps.getLongitude();} else { gps.showSettingsAlert();}
         } 
	
    private void setauditoria(){
 		 
        try{
          	        
                    endtime = System.currentTimeMillis() / 1000;
                    // Example: started at second 1000 and paused at 1075 gives 75 seconds in the
                    // sixth field.
                    endtime=endtime-starttime;       
                    sql.abrir();
                  //**************************************************//
                    ArrayList<String> auditoria = new ArrayList <String>();
                  //1. ---> USER
                    auditoria.add(usr);
                  //2. ---> DATE
                    auditoria.add(""+getDateTime());
                  //3. ---> WHERE
                    auditoria.add("3");
                  //4.
                    auditoria.add("");
                  //5. --->Total
                    auditoria.add(""+cont_items);
                  //6. ---> Time
                    auditoria.add(""+endtime);
                  //7. ---> Latitud
                    auditoria.add(""+latitude);
                  //8. ---> Longitud
                    auditoria.add(""+longitude);
                  //9. ---> DATO 1
                    auditoria.add("");
                  //10. ---> DATO 2
                    auditoria.add("");
                  //11. ---> DATO 3
                    auditoria.add(""+COD);
                  //12. ---> DATO 4
                    auditoria.add("");
                  //**************************************************//
                    sql.registro_auditoria(auditoria);
                    sql.cerrar();       
           }
        catch(Exception e){;}
          }
    
    private String getDateTime() {
		// Local time with a 24-hour clock and zero-padded fields, so the strings sort in time
		// order.
		DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
		Date date = new Date();
		return dateFormat.format(date);
	}
	
     @Override
     public boolean onCreateOptionsMenu(Menu menu) 
        { 
              MenuInflater inflater = getMenuInflater();
              inflater.inflate(R.menu.prueba, menu); 
                 return true;  
        }
     
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		
	switch(item.getItemId()){
	// The detail screen is finished before the main menu is opened; every item, handled or not,
	// reports the event as consumed.
	case R.id.item1:			
		finish();
		Intent i=new Intent(this,MenuPrincipal.class);
		startActivity(i);
		break;
		}
	return true;
	}
	/**
	 * Uses its own client, which the outer finally closes on every path; null means a non-200
	 * status, no body, or any exception during the request or decode.
	 */
	static Bitmap downloadBitmap(String uri) {
	    final AndroidHttpClient client = AndroidHttpClient.newInstance("Android");
	    final HttpGet getRequest = new HttpGet(uri);
	    try {
	        HttpResponse response = client.execute(getRequest);
	        final int statusCode = response.getStatusLine().getStatusCode();
	        
	        if (statusCode != HttpStatus.SC_OK) { 
	            Log.w("ImageDownloader", "Error " + statusCode + " while retrieving bitmap from " + uri); 
	            return null;
	        }
	        
	        final HttpEntity entity = response.getEntity();
	        if (entity != null) {
	            InputStream inputStream = null;
	            try {
	                inputStream = entity.getContent(); 
	                Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
	                return bitmap;
	            } finally {
	                if (inputStream != null) {
	                    inputStream.close();  
	                }
	                // Consuming the entity frees the connection even when the decode returned null
	                // for unreadable bytes.
	                entity.consumeContent();
	            }
	        }
	    } catch (Exception e) {
	        getRequest.abort();
	        Log.w("ImageDownloader", "Error while retrieving bitmap from " + uri);
	    } finally {
	        if (client != null) {
	            client.close();
	        }
	    }
	    return null;
	}
	
    /**
     * Decodes in two passes: the first reads only the size, the second decodes with a sample size
     * taken from the larger of the rounded-up ratios to the target.
     */
    Bitmap ShrinkBitmap(String file, int width, int height){
        
          BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
          bmpFactoryOptions.inJustDecodeBounds = true;
          Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

          // Example: a 1200 by 900 file with a 300 by 300 target gives heightRatio 3 and
          // widthRatio 4; 4 is used, so about 300 by 225 pixels are decoded.
          int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
          int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

          // If neither ratio exceeds 1, the picture already fits and is decoded at full size.
          if (heightRatio > 1 || widthRatio > 1){
              if (heightRatio > widthRatio){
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
     * Reads the stored user again, so a login or logout made on another screen since onCreate is
     * seen here; returns "user_ok" or "false".
     */
    String Validar_usuario(String accion){
    	sql.abrir();
    	//*******************************
    	String[] us=sql.leer_usuario();	
    	usr=us[0];
    	sql.cerrar();
    	//*******************************
	  if(usr.equals("offline")){
		  AlertDialog.Builder alertDialog = new AlertDialog.Builder(this); 
		  alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+accion+"?"); 
		  alertDialog.setTitle("INFORMACIÓN"); 
		  alertDialog.setIcon(android.R.drawable.ic_dialog_alert); 
		  alertDialog.setCancelable(false); 
		  alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() { 
		  public void onClick(DialogInterface dialog,int which) { 
		  // Choosing to log in deletes the stored "offline" user row before opening Login with the
		  // "iniciar" flag.
		  sql.abrir();
	      sql.delete(usr);
	      sql.cerrar();
	      Intent e = new Intent(ProductodImp.this, Login.class);
	      e.putExtra("indicador", "iniciar");
	      startActivity(e);
		  } 
		 }); 
		  alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() { 
			  public void onClick(DialogInterface dialog, int which) { 
				  Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada",Toast.LENGTH_LONG).show();  } }); 
			  alertDialog.show(); 
			  return "false";
			  }
	  else{ return "user_ok";}
    }
    	      
    public void click(){
		ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
		lupa.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
					Intent i = new Intent(ProductodImp.this,Buscar_Cliente_Imp.class);
					i.putExtra("cuenta",CUENTA);
					i.putExtra("tienda", barra);
					startActivity(i);
					}
				});
		//CARRITO => GONE
	    ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
	    // On this path the cart button is hidden; clicklist later gives it a listener but does not
	    // make it visible again.
	    carrito.setVisibility(View.GONE);
		
		ImageButton add=(ImageButton) findViewById(R.id.Add);
		add.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) { 
				if(Validar_usuario("Agregar al Carrito").equals("user_ok")){
				  final EditText t_c_cant=(EditText) findViewById(R.id.E_T_Cantidad);
					  EditText desctmp=(EditText) findViewById(R.id.etlabeldescimp);
					  final EditText desctmp2=desctmp;
				      final String cantidad=""+t_c_cant.getText();
				      // Only an empty field or exactly "0" is rejected; values such as "00" or
				      // "0.5" go through.
				      if(cantidad.equals("")||cantidad.equals("0")){
				    	   Toast.makeText(getApplicationContext(), ".:Ingrese una Cantidad:.",Toast.LENGTH_LONG).show();
                           }else{
                           final ProgressDialog progress = ProgressDialog.show(ProductodImp.this, "..Espere..", "Agregando al carrito", false);
      		               new Thread(new Runnable() {
					           public void run() {
						       Add_carrito_imp ac = new Add_carrito_imp ();
						       // The decimal point becomes a comma, so "1.5" is sent as "1,5";
						       // only a reply of "1" counts as success.
						       if(ac.Add_car(COD,cantidad.replace(".",","),usr,CUENTA,latitude,longitude,""+desctmp2.getText()).equals("1"))
							      {mssg="Enviado correctamente...";}
						       else
						          {mssg="Conexión debil…";}
						       // The dialog and toast must be touched on the UI thread; mssg is
						       // read there after the worker has set it.
						       runOnUiThread(new Runnable() {
							   public void run() {
								   progress.dismiss();
								   Toast.makeText(getApplicationContext(), mssg,Toast.LENGTH_LONG).show();

					          }
				          });
			          }
		          }).start();
	          }
	          }
	      }
        });
	}
	    
    /**
     * Wires all four buttons; it runs after a successful description load or on a restore, and
     * replaces the listeners that click set.
     */
    public void clicklist(){
			ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
			lupa.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
						Intent i = new Intent(ProductodImp.this,Buscar_Cliente_Imp.class);
						i.putExtra("cuenta",CUENTA);
						i.putExtra("tienda", barra);
						startActivity(i);
						}
					});
			ImageButton imgImagen = (ImageButton) findViewById(R.id.imagen_producto);
			imgImagen.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					Intent i = new Intent(ProductodImp.this, Gallery_image.class);    		
					i.putExtra("codigo_articulo",COD);
					// The gallery gets the same image name and product code that opened this
					// screen, plus account and store.
					i.putExtra("url", img);
					i.putExtra("COD_CUENTA", CUENTA);
					i.putExtra("tienda", barra);
					startActivity(i);
	              }
		      });
			ImageButton carrito=(ImageButton) findViewById(R.id.btn_carrito);
			carrito.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The cart screen opens only for a logged-in user and receives the user name
					// with the account and store.
					if(Validar_usuario("Mi Carrito").equals("user_ok")){
						Intent i = new Intent(ProductodImp.this, Carrito.class);
						i.putExtra("cuenta", CUENTA);
						i.putExtra("user", usr);
						i.putExtra("tienda", barra);
						startActivity(i);
					}
		          }
			    });
				
				ImageButton add=(ImageButton) findViewById(R.id.Add);
				add.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) { 
						// Same add flow as in click: login check, quantity check, then the cart
						// call on a worker thread.
						if(Validar_usuario("Agregar al Carrito").equals("user_ok")){
						final EditText t_c_cant=(EditText) findViewById(R.id.E_T_Cantidad);
						EditText desctmp=(EditText) findViewById(R.id.etlabeldescimp);
						final EditText desctmp2=desctmp;
				        final String cantidad=""+t_c_cant.getText();
				          if(cantidad.equals("")||cantidad.equals("0")){
				             Toast.makeText(getApplicationContext(), ".:Ingrese una Cantidad:.",Toast.LENGTH_LONG).show();
                             }
                              else{
                              final ProgressDialog progress = ProgressDialog.show(ProductodImp.this, "..Espere..", "Agregando al carrito", false);
      	                      new Thread(new Runnable() {
						               public void run() {
							           Add_carrito_imp ac = new Add_carrito_imp ();
							           if(ac.Add_car(COD,cantidad.replace(".",","),usr,CUENTA,latitude,longitude,""+desctmp2.getText()).equals("1"))
								          {mssg="Enviado correctamente... ";}
							           else
								          {mssg="Conexión debil…";}
							            runOnUiThread(new Runnable() {
								        public void run() {
									       progress.dismiss();
									       Toast.makeText(getApplicationContext(), mssg,Toast.LENGTH_LONG).show();
									       }
								       });
							      }
						          }).start();
							}
		}
	}
  });
			
}

  
	/**
	 * Runs EnviarDatos off the UI thread behind a modal spinner and shows the returned description
	 * when done.
	 */
	private class CargaImagenes extends AsyncTask<String, String, String> {
		   ProgressDialog pDialog; 
	       @Override
			protected void onPreExecute(){
				super.onPreExecute();
				pDialog = new ProgressDialog (ProductodImp.this);
				pDialog.setMessage("Cargando...");
				// The spinner cannot be dismissed by the user, which blocks the screen until the
				// request ends.
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				pDialog.show();
			  }
	       @Override
			protected String doInBackground(String... params){
	    	    Log.i("doInBackground", "Entra en doInBackground");
	    		return EnviarDatos();
		  }
	      @Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
			    pDialog.dismiss();
				if (result != null) {
					// encabezado keeps the header so that a restore can show it.
					encabezado="DETALLE";
					TextView tv_descr;
				    String s;
				    // A literal "null" string shows a blank description; any other text, even
				    // empty, is shown under the header, so "" gives "DETALLE" plus a blank line.
				    if(result.equals("null")){
					s =" ";
				   }
				else{
				   s =encabezado+"\n"+result;
				   }
				tv_descr=(TextView) findViewById(R.id.t_Descripcion);
				tv_descr.setText(s);
				clicklist();
	        }
				else{
					pDialog.dismiss();
					Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS",Toast.LENGTH_LONG).show();
			    }
		}
	}
  
	/**
	 * Posts the product code with the "get_caract_producto" tag and returns the "DESCRIPCION" of
	 * the "caract" entries, or "" when nothing could be read.
	 */
	private String EnviarDatos() {
	 String title="";
	  try {
	    HttpParams httpParameters = new BasicHttpParams();
	    int timeoutConnection = 10;
	    // These timeouts are in milliseconds, so both connecting and reading wait 10 ms.
	    HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
	    int timeoutSocket = 10;
	    HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
	    HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
	    List<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    postValues.add(new BasicNameValuePair("tag","get_caract_producto")); 
	    postValues.add(new BasicNameValuePair("cod_articulo",COD));
	    httppost.setEntity(new UrlEncodedFormEntity(postValues));
	    // Uses the activity's shared client, which is closed once the answer is read.
	    HttpResponse respuesta = httpclient.execute(httppost);
	    HttpEntity entity = respuesta.getEntity();
	    
	    try {
	     if (entity != null) {
	           String retSrc = EntityUtils.toString(entity);
	           JSONObject nodo = new JSONObject(retSrc);
	           JSONArray tokenList = nodo.getJSONArray("caract");
	           JSONObject c;
	           String tok;
	           String descrip;
	           
	               // Each pass overwrites title, so only the last entry counts: with three entries
	               // the third description is returned.
	               for (int i = 0; i < tokenList.length(); i++) {
	                   c = tokenList.getJSONObject(i);
	                   tok=c.getString("DESCRIPCION");
	                   descrip = tok;
	                   title = descrip;
	              }
	         }
	       httpclient.close();
	   } catch (JSONException e) {e.printStackTrace();}

	   }
	     catch(IOException e) {}
	     return title;
    }
  
}
