package com.soltaria.pack;

import android.graphics.Bitmap;

/*Producto del catalogo con sus marcas de destacado y oferta ("S"/"N") y el precio de oferta*/
public class Item_destacado extends Item {
    String destacado, oferta, precio_oferta;

    public Item_destacado(Bitmap image, String title, String detalle, String precio, String var, String url, String cod,
                          String destacado, String oferta, String precio_oferta) {
        super(image, title, detalle, precio, var, url, cod);
        this.destacado = destacado;
        this.oferta = oferta;
        this.precio_oferta = precio_oferta;
    }
}
