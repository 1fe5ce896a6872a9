package com.soltaria.pack;

import android.graphics.Bitmap;

/*Resultado de la busqueda en todas las tiendas: con la cuenta, el nombre y el logo de su tienda*/
public class Item_busqueda extends Item {
    String cuenta, tienda, imagen;

    public Item_busqueda(Bitmap image, String title, String detalle, String precio, String var, String url, String cod,
                         String cuenta, String tienda, String imagen) {
        super(image, title, detalle, precio, var, url, cod);
        this.cuenta = cuenta;
        this.tienda = tienda;
        this.imagen = imagen;
    }

    public String getcuenta() {
        return cuenta;
    }

    public String gettienda() {
        return tienda;
    }

    public String getimagen() {
        return imagen;
    }
}
