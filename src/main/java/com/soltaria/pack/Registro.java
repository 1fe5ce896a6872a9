/*
 * Registration screen where a user enters name, email, password and its confirmation. click opens
 * the local database and attaches a listener to the register button. The listener checks that all
 * four fields are filled and the passwords match, then shows a progress dialog and runs
 * Registrar_user on a new thread. The returned number decides the outcome: 0 means the user
 * already exists, and a positive value is saved through sqlite and passed to Tiendas as the "user"
 * extra. Any other value shows a failure toast. Work from the thread that touches the screen goes
 * through runOnUiThread.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class Registro extends Activity {
	
	/**
	 * Server's number as a string, written by the worker thread and then read in the UI runnable.
	 */
	String tc;
	final sqlite sql=new sqlite(this);
		  /**
		   * Message shown when the server reports the user already exists.
		   */
		  static String mssg;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registro_a);
		click();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.registro, menu);
		return true;
	}
	
	
public void click()
{
	sql.abrir();
	 final EditText nom=(EditText)findViewById(R.id.E__R_nombre);
	 final EditText email=(EditText)findViewById(R.id.E_R_email);
	 final EditText con=(EditText)findViewById(R.id.E_R_contrasena);
	 final EditText veri=(EditText)findViewById(R.id.E_R_verifiacion);
	 final Button add=(Button)findViewById(R.id.B_registrate);
	add.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			 // Fields are compared as trimmed-free strings, so a field holding only spaces counts
			 // as filled.
			 if(!nom.getText().toString().equals("")&&!email.getText().toString().equals("") && !con.getText().toString().equals("")  && !veri.getText().toString().equals("")) {
				 if(con.getText().toString().equals(veri.getText().toString()))
	             {
					 // Shown on the UI thread and dismissed by the runnable the worker posts when
					 // it is done.
					 final ProgressDialog progress=ProgressDialog.show(Registro.this, "..Espere..", "Procesando Información",true);
	             
	             new Thread(new Runnable() { 
	                 public void run() { 
			
	            	 Registrar_user ac=new Registrar_user();
           		  tc=ac.registrar(nom.getText().toString(),email.getText().toString() ,con.getText().toString());
           		  // no answer from the server counts as a failed registration
           		  if(tc==null)
           		  {
           			  tc="-1";
           		  }
           			
           			// For example "0" sets the duplicate message, "12" registers user 12, and "-1"
           			// from a missing answer reaches the failure toast.
           			if(Integer.parseInt(tc)==0)
					{
				          mssg="Este Usuario ya existe \nPor favor ingrese nuevamente los datos ";
					
					}else if(Integer.parseInt(tc)>0)
		        {
			        		// The new user number is saved locally before Tiendas is opened with
			        		// it, along with "cont" set to "1".
			        		sql.registro_usuario(tc);
			                Intent i=new Intent(Registro.this,Tiendas.class);
							i.putExtra("user", tc);
							i.putExtra("cont","1");
							// Finishing first removes this screen from the back stack, so going
							// back from Tiendas does not return here.
							finish();
							startActivity(i);
	        			
			        		
				   }else{runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	Toast.makeText(getApplicationContext(),"No se pudo completar el Registro",Toast.LENGTH_LONG).show();
	                    }
	                    });
					   
				   }
			   
         	// Posted in every case; it always dismisses the dialog but shows mssg only for 0,
         	// since the other outcomes were handled above.
         	runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	progress.dismiss();
	                    	if(Integer.parseInt(tc)==0)
	       				{
	                    		Toast.makeText(getApplicationContext(),mssg, Toast.LENGTH_LONG).show();
	       				}
	                    }
	                    });
	                 } 
	             }).start();
	            }else {Toast.makeText(getApplicationContext()," Contraseñas no coinciden", Toast.LENGTH_LONG).show();}
              }else {Toast.makeText(getApplicationContext(),".:Ingrese todos los campos:.", Toast.LENGTH_LONG).show();}
			  sql.cerrar();
				}
	});
	
	
}
}
