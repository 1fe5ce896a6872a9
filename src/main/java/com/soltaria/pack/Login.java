/*
 * Shows a login screen, or skips it and goes straight to MenuPrincipal when the local sqlite store
 * already reports stored users. Otherwise the button handler checks both fields and connectivity,
 * then runs asynclogin. asynclogin posts the credentials through EnviarDatos on a worker thread
 * and, back on the UI thread, stores the returned number, starts msjService and navigates, or
 * reports the failure. The field numero is shared: EnviarDatos writes it in the background and
 * onPostExecute reads it afterwards. The options menu leads to registration or to an offline
 * entry.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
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

public class Login extends Activity {

    /**
     * Opened in onCreate and closed at the end of asynclogin.onPostExecute after each login
     * attempt.
     */
    final sqlite sql = new sqlite(this);
    /**
     * Written by EnviarDatos from the server's NUM value; on success its decimal text is what
     * registro_usuario stores, e.g. 5 becomes "5".
     */
    int numero ;
    int cont = 1;
    /**
     * Ends up holding the last entry returned by leer_usuario, e.g. with three stored entries it
     * is x[2].
     */
    static String user;
    /**
     * Optional "indicador" extra from the launching intent; stays null when no extras were passed.
     */
    String indicador = null;
    private ProgressDialog aDialog;
 /**
  * Shows each message's obj as a long toast; onPostExecute uses it to report rejected credentials.
  */
 private Handler puente = new Handler()
 {
  public void handleMessage(Message msg)
  {
   Toast.makeText(getApplicationContext(), (String)msg.obj, Toast.LENGTH_LONG).show();
  }
 };
 @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        sql.abrir();
        int auxx = sql.num();
        final String x[] = sql.leer_usuario();
        // With auxx at 0 the loop does nothing and user keeps its previous value.
        for (int i=0; i<auxx; i++)
        {
              user=x[i];
        }
        
    if(auxx>0)
    {
    	cont = 2;
        Intent service = new Intent(this, msjService.class);
        this.startService(service);
          Intent e = new Intent(Login.this,MenuPrincipal.class);
          // Finishing before starting the menu removes Login from the back stack, so Back from the
          // menu does not return here.
          finish();
          startActivity(e);
    }else{
    
     // Keeps the keyboard hidden until the user taps a field.
     this.getWindow().setSoftInputMode(
        		WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
     
        setContentView(R.layout.activity_login);
         try{
        	 // getExtras() is null when no extras were sent; the empty catch then leaves indicador
        	 // null.
        	 indicador = getIntent().getExtras().getString("indicador");
     } catch(Exception e){}
     Button btn_login = (Button) findViewById(R.id.b_login);
         btn_login.setOnClickListener(new View.OnClickListener() { @Override
            public void onClick(View v) {
                EditText editText_usuario = (EditText) findViewById(R.id.t_usuario);
                EditText editText_password = (EditText) findViewById(R.id.t_clave);
                // Checks run in order: empty user shows dialog 0, empty password dialog 1, then
                // connectivity, and only then the network task.
                if (editText_usuario.getText().toString().equals("")) {
                    showDialog(0);                 
                } else if (editText_password.getText().toString().equals("")) {
                	showDialog(1);
				}
			else {
				if (isOnline() == false) {
					Toast.makeText(Login.this,"Verifique su conexión a internet", Toast.LENGTH_LONG).show();
				} else {
					// An AsyncTask instance can execute only once, so each click creates a new
					// one.
					asynclogin tarea = new asynclogin();
					tarea.execute(editText_usuario.getText().toString(),
							editText_password.getText().toString());
				}
			}
            }});
        
           click();
    }
    }
 public void click()
  {
 	  
  }
    
  @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }

  @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.item1) {
            finish();
            startActivity(new Intent(this, Registro.class));
        }
        if (item.getItemId() == R.id.item2) {
            // Records the text "offline" in place of a server-issued number before opening the
            // menu.
            sql.registro_usuario("offline");
            finish();
            startActivity(new Intent(this, MenuPrincipal.class));
        }
        return true;
    }
    
    
    /**
     * Builds a dialog whose single Ok button just dismisses it.
     */
    private AlertDialog crearMensaje(String titulo, String mensaje) {
 return new AlertDialog.Builder(this)  .setTitle(titulo)  .setMessage(mensaje) .setPositiveButton("Ok", null).create(); }
 
 @Override
 protected Dialog onCreateDialog(int id) {
  AlertDialog dialog;
  
   switch (id) {
   case 0:
   dialog = crearMensaje("Error","Debe llenar el campo usuario");
   break;
   
   case 1:
   dialog = crearMensaje("Error","Debe llenar el campo contraseña");
   break;     
   
   case 2:
	    dialog = crearMensaje("Información","Bienvenido");
	   break; 
	   
		case 3:
			dialog = crearMensaje("Error", "Usuario o contraseña incorrectos");
			break;
		case 4:
			dialog = crearMensaje("Información", "Conexión Debil");
			break;
   default:
   dialog = null;
   break;
   }
   return dialog;
	}
 
 /**
  * Posts tag=valUsuario plus the user and password as a form. It returns "ok" when the first
  * usuario entry has a NUM above 0 and "error" when it is 0. For example,
  * {"usuario":[{"NUM":"5"}],"usuario2":[{"NUM":"1"}]} sets numero to 5 and returns "ok". A non-200
  * status, an IOException, a JSONException, a missing entity or an empty usuario array all end in
  * null.
  */
 private String EnviarDatos(String usr, String psswd) {
		try {
			HttpParams httpParameters = new BasicHttpParams();

			HttpConnectionParams.setConnectionTimeout(httpParameters, 10);
			HttpConnectionParams.setSoTimeout(httpParameters, 10);
			AndroidHttpClient httpclient = AndroidHttpClient
					.newInstance("Android");
			HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
			List<NameValuePair> postValues = new ArrayList<NameValuePair>();
			postValues.add(new BasicNameValuePair("tag", "valUsuario"));
			postValues.add(new BasicNameValuePair("usuario", usr));
			postValues.add(new BasicNameValuePair("clave", psswd));
			httppost.setEntity(new UrlEncodedFormEntity(postValues));
			HttpResponse respuesta = httpclient.execute(httppost);
			int statusCode = respuesta.getStatusLine().getStatusCode();
			// A null here reaches onPostExecute as the weak-connection dialog 4.
			if (statusCode != HttpStatus.SC_OK) {
				Log.w("conexion", "Error " + statusCode + " while retrieving ");
				return null;
			} else {
				HttpEntity entity = respuesta.getEntity();
				if (entity != null) {
					try {
						String retSrc = EntityUtils.toString(entity);
						// NUM igual a 0: credenciales rechazadas; mayor que 0: acceso concedido
						JSONObject result = new JSONObject(retSrc);
						JSONArray tokenList = result.getJSONArray("usuario");
						// A missing or empty usuario2 array throws JSONException, so the method
						// returns null; its NUM is read but not used.
						JSONArray tokenList2 = result.getJSONArray("usuario2");
						JSONObject oj2 = tokenList2.getJSONObject(0);
						oj2.getString("NUM");
						// Returns on the first entry unless its NUM is negative, in which case the
						// next entry is tried.
						for (int i = 0; i < tokenList.length(); i++) {
							JSONObject oj = tokenList.getJSONObject(i);
							numero = Integer.parseInt(oj.getString("NUM"));
							if (numero == 0) {
								return "error";
							} else {
								if (numero > 0) {
									return "ok";
								}
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					} finally {
						if (httpclient != null) {
							httpclient.close();
						}
					}
				}else {if (httpclient != null) {
							httpclient.close();
						}}
			}
		} catch (IOException ex) {
		}
		return null;
	}
 
 
 /**
  * Reads the stream as ISO-8859-1 lines and appends "\n" after each one, including the last, so
  * "a\nb" becomes "a\nb\n". It always closes the stream; on a read error it logs and returns the
  * text gathered so far.
  */
 public String StreamToString(InputStream is)
 		throws UnsupportedEncodingException {

 	BufferedReader reader = new BufferedReader(new InputStreamReader(is,
 			"iso-8859-1"), 8);
 	StringBuilder sb = new StringBuilder();
 	String line = null;
 	try {
 		while ((line = reader.readLine()) != null) {
 			sb.append(line + "\n");
 		}
 	} catch (IOException e) {
 		e.printStackTrace();
 	} finally {
 		try {
 			is.close();
 		} catch (IOException e) {
 			e.printStackTrace();
 		}
 	}
 	return sb.toString();
 }
 

 
    /**
     * Takes params[0] as the user and params[1] as the password. The progress dialog shown in
     * onPreExecute cannot be cancelled and is dismissed on both branches of onPostExecute.
     */
    class asynclogin extends AsyncTask<String, String,String> {
		/**
		 * This user shadows the static Login.user, which is not changed here.
		 */
		String user, pass;
		Thread thr;

		@Override
		protected void onPreExecute() {
			aDialog = new ProgressDialog(Login.this);
			aDialog.setMessage("Autenticando....");
			aDialog.setIndeterminate(false);
			aDialog.setCancelable(false);
			aDialog.show();
		}

		

		@Override
		protected String doInBackground(String... params) {
			user = params[0];
			pass = params[1];
			String respuesta = EnviarDatos(user,pass);
		return respuesta;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result covers every failure case of EnviarDatos and is shown as dialog 4.
			if (result != null) {
				aDialog.dismiss();

				if (result.equals("ok")) {
					sql.registro_usuario(Integer.toString(numero));
					Intent service = new Intent(Login.this, msjService.class);
					startService(service);
					// "tiendas" opens MenuPrincipal; any other non-null value just finishes and
					// returns to the caller; null opens MenuPrincipal.
					if(indicador!=null){
						if(indicador.equals("tiendas")){
							Intent e = new Intent(Login.this,MenuPrincipal.class);
							finish();
							startActivity(e);
						}else{
							finish();
						}
					}else{
						  Intent e = new Intent(Login.this,MenuPrincipal.class);
						  finish();
				          startActivity(e);
					}		
				}
				if (result.equals("error")) {
					// Rejected credentials give a toast through puente plus a 200 ms vibration.
					Message sms =new Message();
    sms.obj="Usuario o contraseña incorrecta";
    puente.sendMessage(sms);
    Vibrator v = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
    v.vibrate(200);  
				}
			} else {
				aDialog.dismiss();
				showDialog(4);
			}
			// Runs after every attempt, whether it succeeded or failed.
			sql.cerrar();
		}
	}
    
   
public boolean isOnline() {
    ConnectivityManager cm =  (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // With no active network, getActiveNetworkInfo returns null, so the result is false.
    if (netInfo != null && netInfo.isConnectedOrConnecting()) {
        return true;
    }
    return false;
}
  
@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity; true is returned for every key code, so all key presses are
		// reported as handled.
		if(keyCode== KeyEvent.KEYCODE_BACK){finish();}
		return true;
	}    
    
}
