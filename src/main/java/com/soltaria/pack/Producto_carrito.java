/*
 * Shows one cart item from the launching intent's extras, with its picture decoded from a fixed
 * external-storage folder at reduced size. It lets the user change the quantity, pick a discount,
 * or delete the item. Each change runs the actualizar_carrito or eliminar_carrito helper on a
 * worker thread, then finishes and reopens Carrito with the same user, cuenta and tienda extras.
 * On first creation an AsyncTask fetches the item's description from a web service and then
 * re-wires the buttons through clicklist. On recreation the static encabezado text is shown and
 * the buttons are wired directly. Static fields carry values between instances and between the
 * worker threads and the UI thread.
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
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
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

public class Producto_carrito extends Activity{
	
	 /**
	  * DESCUENTO_S stays null until the spinner listener stores a selection; both update paths
	  * pass it to Add_carrito as it stands.
	  */
	 String barra, CUENTA, DESCUENTO_S;
	
	/**
	 * These statics outlive a single Activity instance, so onCreate on recreation can read
	 * encabezado, and worker threads can write mssg for the UI runnable to read.
	 */
	static String COD;
	static String img;
	static Bitmap imagen;
	static Bitmap img_logo;
	static String cantidad;
	static String mssg;
	static String usr;
	static String encabezado;
	ImageView logo;
	/**
	 * One client is created per Activity instance at construction and is used only by EnviarDatos.
	 */
	AndroidHttpClient  httpclient = AndroidHttpClient.newInstance("Android");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.activity_producto_carrito);	
		
		Bundle  bun = getIntent().getExtras();

		// The "url" extra is treated as a file name and appended to the storage folder path used
		// below, not fetched over the network.
		img 	= bun.getString("url");
		COD 	= bun.getString("codigo_articulo");
		CUENTA = bun.getString("cuenta");
		
		
		TextView txtv1 		=	(TextView) findViewById(R.id.t_c_title);
		TextView txtv2 		=	(TextView) findViewById(R.id.t_c_detalle);
		TextView txtv3 		=	(TextView) findViewById(R.id.t_c_precio);
		txtv1.setText(bun.getString("title"));
		txtv2.setText(bun.getString("var"));
		txtv3.setText(bun.getString("precio"));		
		usr = bun.getString("user");
			
		barra = bun.getString("tienda");
		
		// The incoming quantity is kept in the static and prefilled into the edit box, so the user
		// edits the current cart amount.
		cantidad = bun.getString("cantidad");
		logo 		=	(ImageView) findViewById(R.id.imageView1);
		
		EditText cant =(EditText) findViewById(R.id.E_T_Cantidad);
		cant.setText(cantidad);
		
		// Decoding targets roughly 300x300 so the button never holds a full-size bitmap; see
		// ShrinkBitmap for how the sample factor is chosen.
		Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+img, 300, 300);
		ImageButton imgImagen = (ImageButton) findViewById(R.id.imagen_producto);
		imgImagen.setImageBitmap(bmp);
		
		// With saved state the network request is skipped and only the static header is shown.
		// Otherwise the task starts and click() wires listeners at once, so the buttons work
		// during loading; onPostExecute later replaces them via clicklist.
		if (savedInstanceState != null) {
			
			TextView tv_descr 		= (TextView) findViewById(R.id.t_Descripcion);        	
        	tv_descr.setText(encabezado);
        	clicklist();
        } else {
        	CargaImagenes nuevaTarea = new CargaImagenes();
			nuevaTarea.execute();
			click();
        }
	
	}
	
	 @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.carrito, menu);
	    return true;
	 }

	/**
	 * item1 opens Tiendas with cont "3", item2 opens Compras, both passing only the user. Any
	 * other item also returns true, so it is reported as consumed without action.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Handle item selection
	    switch (item.getItemId()) {
	    
	        case R.id.item1:
	        	Intent e = new Intent(this, Tiendas.class);
	    		e.putExtra("user", usr);
	    		e.putExtra("cont", "3");
	    		
	    		
	    		this.startActivity(e);
	        	return true;
	        	
	        case R.id.item2:
	        	Intent ic = new Intent(this, Compras.class);
	    		ic.putExtra("user", usr);
	    		
	    		this.startActivity(ic);
	            return true;
	            
	       
	        default:
	            return true;
	    }

	 } 
	 
	 // Decodes the image file subsampled so that it roughly fits width x height
	 Bitmap ShrinkBitmap(String file, int width, int height){

		  // First pass with inJustDecodeBounds only fills outWidth and outHeight without
		  // allocating pixels, so the sample factor can be computed before the real decode.
		  BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
		  bmpFactoryOptions.inJustDecodeBounds = true;
		  BitmapFactory.decodeFile(file, bmpFactoryOptions);

		  // Ratios round up, so the result never exceeds the target by the chosen factor. Example:
		  // an 1200x800 file gives heightRatio ceil(800/300)=3 and widthRatio ceil(1200/300)=4, so
		  // 4 is used.
		  int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
		  int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

		  // When both ratios are at most 1, for example a 200x150 file, inSampleSize keeps its
		  // default and the image decodes at full size. Otherwise the larger ratio wins so both
		  // sides fit.
		  if (heightRatio > 1 || widthRatio > 1)
		  {
		     if (heightRatio > widthRatio)
		     {
		      bmpFactoryOptions.inSampleSize = heightRatio;
		     } else {
		      bmpFactoryOptions.inSampleSize = widthRatio; 
		     }
		  }

		  // The flag must be reset, or the second call would again return no bitmap.
		  bmpFactoryOptions.inJustDecodeBounds = false;
		  Bitmap bitmap =  BitmapFactory.decodeFile(file, bmpFactoryOptions);
		  return bitmap;
		}
	 
	/**
	 * Wires the search, cart, update, delete and discount controls; it is used before the
	 * description has loaded.
	 */
	public void click(){
	
		final EditText cant =(EditText) findViewById(R.id.E_T_Cantidad);
		
		ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
		lupa.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// The search button only forwards cuenta, user and tienda to Buscar_Cliente; it
            	// does not finish this screen.
            	Intent i = new Intent(Producto_carrito.this, Buscar_Cliente.class);
            	i.putExtra("cuenta", CUENTA);  
            	i.putExtra("user", usr);
            	i.putExtra("tienda", barra);
     			startActivity(i);
            }
        });
		
		ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
		carrito.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	// finish runs before startActivity, so going back from Carrito does not return to
            	// this item.
            	finish();
            	Intent i = new Intent(Producto_carrito.this, Carrito.class);
        		i.putExtra("user",usr);
        		i.putExtra("tienda", barra);
        		i.putExtra("cuenta", CUENTA);
        		
        		
        		startActivity(i);
            }
        });
		
		
		Button add = (Button) findViewById(R.id.bActualizar);
		add.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				
				
				// The text is captured into a final local so the worker thread uses the value as
				// typed at click time.
				final String cantidad = "" + cant.getText();
				
				// Only an empty box or exactly "0" is rejected; other strings such as "00" pass
				// through to the helper.
				if(cant.getText().toString().equals("") || cant.getText().toString().equals("0")){
					
					Toast.makeText(getApplicationContext(), ".:Ingrese una Cantidad:.", Toast.LENGTH_LONG).show();
					
				}else{
				
				// The indeterminate dialog stays up until the UI runnable below dismisses it,
				// after the helper returns.
				final ProgressDialog progress = ProgressDialog.show(Producto_carrito.this, "..Espere..", "Actualizando el carrito", true);
				new Thread(new Runnable() {
					
					public void run() {
						actualizar_carrito ac = new actualizar_carrito();
						// The network call runs on the worker thread. Dots become commas, so "2.5"
						// is sent as "2,5".
						String data = ac.Add_carrito(COD, cantidad.replace(".", ","), usr,CUENTA,DESCUENTO_S);
						
						// Only the exact reply "1" counts as success; every other reply produces
						// the weak-connection message.
						if (data.equals("1")){
							mssg= "Actualizado el carrito correctamente... ";
							
							finish();
            	    		Intent i = new Intent(Producto_carrito.this, Carrito.class);
            	    		i.putExtra("user",usr);
            	    		i.putExtra("cuenta", CUENTA);
            	    		i.putExtra("tienda", barra);
            	    		startActivity(i);
							
						}else{
							mssg= "Conexión debil…";				
						}
						
						// The dialog and toast must be touched on the UI thread, so the result is
						// handed back through runOnUiThread and the static mssg.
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
		
        // Deletion follows the same worker-thread and reply-"1" flow as the update, but it has no
        // quantity check because only COD, usr and CUENTA are sent.
        Button delete = (Button) findViewById(R.id.bEliminar);
        delete.setOnClickListener(new View.OnClickListener() {
        	 public void onClick(View v) {
        	
        	final ProgressDialog progress = ProgressDialog.show(Producto_carrito.this, "..Espere..", "Actualizando el carrito", true);
				new Thread(new Runnable() {
					
					public void run() {
						eliminar_carrito ac = new eliminar_carrito();
						String data = ac.Delete_carrito(COD,usr,CUENTA);
						
						if (data.equals("1")){
							mssg= "Actualizado el carrito correctamente... ";
							
							finish();
            	    		Intent i = new Intent(Producto_carrito.this, Carrito.class);
            	    		i.putExtra("user",usr);
            	    		i.putExtra("cuenta", CUENTA);
            	    		i.putExtra("tienda", barra);
            	    		startActivity(i);
							
						}else{
							mssg= "Conexión debil…";				
						}
						
						runOnUiThread(new Runnable() {
							
							public void run() {
								progress.dismiss();
								Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
								
							}
						});
					}
				}).start();
        }});
		
        
		// The choices come from the descuento array resource; the spinner reports its selection
		// through the listener below.
		Spinner asd = (Spinner)findViewById(R.id.spinner1);
	
		
		final ArrayAdapter adapter =ArrayAdapter.createFromResource(this, R.array.descuento,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		asd.setAdapter(adapter);
		asd.setOnItemSelectedListener(new OnItemSelectedListener() {
			         public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
			         	Toast.makeText(parent.getContext(), "Has seleccionado " + adapter.getItem(posicion).toString(), Toast.LENGTH_LONG).show();
			         	// The percent sign is stripped before storing, so "10%" becomes "10",
			         	// which is the form later sent by Add_carrito.
			         	DESCUENTO_S = adapter.getItem(posicion).toString();
			        	DESCUENTO_S=DESCUENTO_S.replace("%", "");
			         }
			         public void onNothingSelected(AdapterView<?> parent) {
			         }
			     }); 
	}
	
	/**
	 * Installs the same listeners as click(), replacing any set earlier, since each setter keeps
	 * only the last listener. The one difference is that a discount pick shows no toast here.
	 */
	public void clicklist(){
			
				final EditText cant =(EditText) findViewById(R.id.E_T_Cantidad);
				
				ImageButton lupa = (ImageButton) findViewById(R.id.b_lupa);
				lupa.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	Intent i = new Intent(Producto_carrito.this, Buscar_Cliente.class);
		            	i.putExtra("user", usr);
		            	i.putExtra("cuenta", CUENTA);  
		            	i.putExtra("tienda", barra);
		     			startActivity(i);
		            }
		        });
				
				ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);
				carrito.setOnClickListener(new View.OnClickListener() {
		            public void onClick(View v) {
		            	finish();
		            	Intent i = new Intent(Producto_carrito.this, Carrito.class);
		        		i.putExtra("user",usr);
		        		i.putExtra("tienda", barra);
		        		i.putExtra("cuenta", CUENTA);
		        		
		        		startActivity(i);
		            }
		        });
				
				
				Button add = (Button) findViewById(R.id.bActualizar);
				add.setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						
						
						final String cantidad = "" + cant.getText();
						
						if(cant.getText().toString().equals("") || cant.getText().toString().equals("0")){
							
							Toast.makeText(getApplicationContext(), ".:Ingrese una Cantidad:.", Toast.LENGTH_LONG).show();
							
						}else{
						
						final ProgressDialog progress = ProgressDialog.show(Producto_carrito.this, "..Espere..", "Actualizando el carrito", true);
						new Thread(new Runnable() {
							
							public void run() {
								actualizar_carrito ac = new actualizar_carrito();
								String data = ac.Add_carrito(COD, cantidad.replace(".", ","), usr,CUENTA,DESCUENTO_S);
								
								if (data.equals("1")){
									mssg= "Actualizado el carrito correctamente... ";
									
									finish();
					    	   		Intent i = new Intent(Producto_carrito.this, Carrito.class);
					    	   		i.putExtra("user",usr);
					    	   		i.putExtra("cuenta", CUENTA);
					    	   		i.putExtra("tienda", barra);
					    	   		startActivity(i);
									
								}else{
									mssg= "Conexión debil…";				
								}
								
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
				
		        Button delete = (Button) findViewById(R.id.bEliminar);
		        delete.setOnClickListener(new View.OnClickListener() {
		        	 public void onClick(View v) {
		        	
		        	final ProgressDialog progress = ProgressDialog.show(Producto_carrito.this, "..Espere..", "Actualizando el carrito", true);
						new Thread(new Runnable() {
							
							public void run() {
								eliminar_carrito ac = new eliminar_carrito();
								String data = ac.Delete_carrito(COD,usr,CUENTA);
								
								if (data.equals("1")){
									mssg= "Actualizado el carrito correctamente... ";
									
									finish();
					    	   		Intent i = new Intent(Producto_carrito.this, Carrito.class);
					    	   		i.putExtra("user",usr);
					    	   		i.putExtra("cuenta", CUENTA);
					    	   		i.putExtra("tienda", barra);
					    	   		startActivity(i);
									
								}else{
									mssg= "Conexión debil…";				
								}
								
								runOnUiThread(new Runnable() {
									
									public void run() {
										progress.dismiss();
										Toast.makeText(getApplicationContext(), mssg, Toast.LENGTH_LONG).show();
										
									}
								});
							}
						}).start();
		        }});
				
		        
				// Setting a fresh adapter restarts the selection, and the listener stores the
				// chosen discount again without "%".
				Spinner asd = (Spinner)findViewById(R.id.spinner1);
			
				
				final ArrayAdapter adapter =ArrayAdapter.createFromResource(this, R.array.descuento,
						android.R.layout.simple_spinner_item);
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				asd.setAdapter(adapter);
				asd.setOnItemSelectedListener(new OnItemSelectedListener() {
					         public void onItemSelected(AdapterView<?> parent, View view, int posicion, long id) {
					         	
					         	DESCUENTO_S = adapter.getItem(posicion).toString();
					        	DESCUENTO_S=DESCUENTO_S.replace("%", "");
					         }
					         public void onNothingSelected(AdapterView<?> parent) {
					         }
					     }); 
			}

	 
	
	 /**
	  * Posts a form with tag get_caract_producto and the current COD, then reads the JSON "caract"
	  * array and returns a DESCRIPCION value. The result stays "" when there is no entity or an
	  * IOException occurs. It is called only from CargaImagenes.doInBackground, off the UI thread.
	  */
	 private String EnviarDatos(){
	    	
	    	String title = "";
	    	// The same value is applied as both the connection timeout and the socket read
	    	// timeout.
	    	int TIEMPO_RESPUESTA;
	    	TIEMPO_RESPUESTA = 10;
	    	try {
						
				
				HttpParams httpParameters = new BasicHttpParams();
				HttpConnectionParams.setConnectionTimeout(httpParameters, TIEMPO_RESPUESTA);
				HttpConnectionParams.setSoTimeout(httpParameters, TIEMPO_RESPUESTA);
	    				
	    			
	    		HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
	            
	    		   
	    		 ArrayList<NameValuePair> postValues = new ArrayList<NameValuePair>();
	    		 postValues.add(new BasicNameValuePair("tag","get_caract_producto"));
	     		 postValues.add(new BasicNameValuePair("cod_articulo",COD));
	     		
	    		
	                httppost.setEntity(new UrlEncodedFormEntity(postValues));
	       			HttpResponse respuesta = httpclient.execute(httppost);
	    	        
	    			HttpEntity entity = respuesta.getEntity();		    
	    						
	    	      try
	    		 { 
	    					
	    			 if (entity != null) 
	    			 {
	    		            String retSrc = EntityUtils.toString(entity); 
	    		            
	    		            JSONObject json = new JSONObject(retSrc);
	    		            // A missing "caract" key or DESCRIPCION field throws JSONException.
	    		            // That is caught below, and title keeps whatever was last assigned
	    		            // before the throw.
	    		            JSONArray tokenList = json.getJSONArray("caract");
	    		            
	    		            // the last entry's description is the one kept
	    		            for(int i=0;i<tokenList.length();i++){
	    		            	title = tokenList.getJSONObject(i).getString("DESCRIPCION");
	    		            }
	    		            
	    			 }
	    			 
	    			 
	    			// This call sits inside the inner try, so it runs only when parsing does not
	    			// throw.
	    			httpclient.close();   
	    		  	
	    		 } 
	    		 catch(JSONException e) 
	    		 { 
	    		            e.printStackTrace(); 
	    		            
	    		            
	    		 }
	    			
	    	  
	        
				  
	        } catch (IOException e) {}
	    	
	    	
	    	return title;
	    }

	 /**
	  * Despite its name, the task fetches the item description with EnviarDatos rather than
	  * images, behind a spinner dialog the user cannot cancel.
	  */
	 private class CargaImagenes extends AsyncTask<String, String, String> {
			
			ProgressDialog pDialog;
	

			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				
				pDialog = new ProgressDialog(Producto_carrito.this);
				pDialog.setMessage("Cargando...");
				pDialog.setCancelable(false);
				pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				
				pDialog.show();
			}
			
			@Override
			protected String doInBackground(String... params) {
				Log.i("doInBackground", "Entra en doInBackground");
				
				// The network request happens here so it stays off the UI thread; the string goes
				// to onPostExecute.
				return EnviarDatos();
			}

			@Override
			protected void onPostExecute(String result) {
				super.onPostExecute(result);
				pDialog.dismiss();
				
				if (result != null) {
					
				 	
					// The header goes into the static so a recreated screen can show it; on
					// recreation onCreate displays this header alone, without the description.
					encabezado = "DETALLE";	
					 
					String s;
	            	// A description that arrives as the text "null" shows a single space. Any
	            	// other result, including "", shows as "DETALLE" followed by a newline and the
	            	// text.
	            	if (result.equals("null")){
	            		s = " ";
	            		
	            	}else{
	            	s = encabezado +"\n"+result;	            	
	            	}
	            	
	            	TextView tv_descr 		= (TextView) findViewById(R.id.t_Descripcion);        	
		        	tv_descr.setText(s);
		        	
	            	// The listeners are wired again once the description is shown, replacing those
	            	// installed by click() in onCreate.
	            	clicklist();
				} else {
					
					
					pDialog.dismiss();	
					// This message is shown only when the task result is null.
					Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
			 		
				}
			}
			
		}
}
