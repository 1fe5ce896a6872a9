package com.soltaria.pack;

import android.graphics.Bitmap;

/*Fila de una lista de productos: imagen, titulo, detalle y precio; var, url y cod se pasan a la siguiente pantalla*/
public class Item {
    Bitmap image;
    String title, detalle, precio, var, url, cod;

    public Item(Bitmap image, String title, String detalle, String precio, String var, String url, String cod) {
        this.image = image;
        this.title = title;
        this.detalle = detalle;
        this.precio = precio;
        this.var = var;
        this.url = url;
        this.cod = cod;
    }

    public String geturl() {
        return url;
    }

    public String getTitle() {
        return title;
    }

    public String getvar() {
        return var;
    }

    public String getPRECIO() {
        return precio;
    }

    public String getCOD() {
        return cod;
    }
}
