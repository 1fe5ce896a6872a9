package com.soltaria.pack;

import android.graphics.Bitmap;

/*Linea de un carrito o de una compra, con su cantidad*/
public class Item_carrito extends Item {
    String cantidad;

    public Item_carrito(Bitmap image, String title, String detalle, String precio, String var, String cantidad, String url, String cod) {
        super(image, title, detalle, precio, var, url, cod);
        this.cantidad = cantidad;
    }

    public String getcantidad() {
        return cantidad;
    }
}
