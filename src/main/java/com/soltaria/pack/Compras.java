/*
 * Reuses the Carritos list flow with every hook replaced. Purchases come from the "compras" array,
 * and each row shows store, order number, date and total. A tap starts Producto_Compras with the
 * user and the purchase code.
 */
package com.soltaria.pack;

import android.content.Intent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*Compras (pedidos) del usuario; al tocar una se muestran sus articulos en Producto_Compras*/
public class Compras extends Carritos {

	@Override
	String titulo() {
		return "Mis Compras";
	}

	@Override
	JSONArray consultar() {
		return msjService.consultar("compras", "tag", "get_compras", "cod_usuario", usr);
	}

	@Override
	item_categoria fila(JSONObject oj) throws JSONException {
		// Only the purchase code is kept. estado and num stay null because abrir here needs no
		// account or store.
		return new item_categoria("\n" + oj.getString("TIENDA") + "\nNo. Pedido: " + oj.getString("NUM_PEDIDO") + "\nFecha: " + oj.getString("FECHA")
				+ "\nTotal: $ " + oj.getString("TOTAL") + "\n", oj.getString("COD_COMPRA"), null, null);
	}

	@Override
	void abrir(item_categoria item) {
		Intent i = new Intent(this, Producto_Compras.class);
		i.putExtra("user", usr);
		i.putExtra("cod_compra", item.getcod());
		startActivity(i);
	}
}
