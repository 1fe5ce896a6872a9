/*
 * Shows a payment slip. On creation the purchase code from the extras and today's date are written
 * to the screen. CargaValor then queries the purchase totals for the user and account in the
 * background and fills in the amount to pay.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

/*Cupon de pago de la compra recien pagada: codigo, fecha de emision y valor a pagar leido del servidor*/
public class Cupon_pago extends Activity {
	String cod_compra, indicador, CUENTA, usr, barra;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.servipagos);
		Bundle bun = getIntent().getExtras();
		// The extras bundle is read without a null check, so this screen has to be started with
		// extras.
		cod_compra = bun.getString("cod_compra");
		indicador = bun.getString("indicador");
		CUENTA = bun.getString("cuenta");
		usr = bun.getString("user");
		barra = bun.getString("tienda");
		((TextView) findViewById(R.id.cod_pago)).setText(cod_compra);
		((TextView) findViewById(R.id.fech_emision)).setText(new SimpleDateFormat("yyyy/MM/dd").format(new Date()));
		new CargaValor().execute();
	}

	private class CargaValor extends AsyncTask<String, String, JSONArray> {
		@Override
		protected JSONArray doInBackground(String... params) {
			// Posts tag get_compra_carrito with the user and account codes and returns the
			// "totalescompra" array, or null on failure.
			return msjService.consultar("totalescompra", "tag", "get_compra_carrito", "cod_usuario", usr, "cod_cuenta", CUENTA);
		}

		@Override
		protected void onPostExecute(JSONArray tokenList) {
			try {
				((TextView) findViewById(R.id.v_pagar)).setText("$ " + tokenList.getJSONObject(tokenList.length() - 1).getString("total"));
			} catch (Exception e) {
				Toast.makeText(getApplicationContext(), "No se encontraron coincidencias", Toast.LENGTH_LONG).show();
			}
		}
	}
}
