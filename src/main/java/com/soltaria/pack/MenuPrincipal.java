/*
 * Home screen that wires thirteen buttons to thirteen screen classes by matching index in botones
 * and pantallas, so both arrays must keep the same length and order. The user code is read from
 * the local sqlite store on creation. Every launched screen receives it together with the same
 * fixed extras for account, store, cont, indicador and url_img.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/*Pantalla de inicio: un boton por pantalla; cada una recibe el usuario y la tienda principal*/
public class MenuPrincipal extends Activity {
    final sqlite sql = new sqlite(this);
    String usr;
    final int[] botones = {R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5, R.id.button6, R.id.button7,
            R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12, R.id.button13};
    final Class<?>[] pantallas = {Catalogo.class, Catalogo2.class, Buscar.class, Buscar_Cliente.class, Tiendas.class,
            Carrito.class, Carritos.class, Facturas_pedido3.class, Compras.class, Detalle_datos2.class, Detalle_envio.class,
            Detalle_datos_pagos.class, Registro_Visita.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu_opcion);
        // The first element of leer_usuario's result is the user code. It is read once here, so a
        // later change of session is not seen until the activity is recreated.
        usr = sql.leer_usuario()[0];
        for (int i = 0; i < botones.length; i++) {
            // Copied into a final local so each listener keeps its own target class.
            final Class<?> pantalla = pantallas[i];
            findViewById(botones[i]).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Intent e = new Intent(MenuPrincipal.this, pantalla);
                    e.putExtra("user", usr);
                    e.putExtra("cuenta", "5");
                    e.putExtra("tienda", "MAQSUM");
                    // cont is "3" rather than "1", so Tiendas opened from here shows its shorter
                    // welcome message.
                    e.putExtra("cont", "3");
                    e.putExtra("indicador", "menu");
                    e.putExtra("url_img", "");
                    startActivity(e);
                }
            });
        }
    }
}
