package com.soltaria.pack;

/*Cambia la cantidad y el descuento de un articulo del carrito abierto del usuario (o del carrito cod_carrito)*/
public class actualizar_carrito {

    public String Add_carrito(String cod, String cant, String user, String CUENTA, String descuento) {
        return Add_carrito2(cod, cant, user, CUENTA, descuento, "");
    }

    public String Add_carrito2(String cod, String cant, String user, String CUENTA, String descuento, String cod_carrito) {
        return msjService.num(msjService.consultar("resultado", "tag", "set_actualizar_carrito", "cod_articulo", cod,
                "cod_usuario", user, "cantidad", cant, "cuenta", CUENTA, "descuento", descuento, "cod_carrito", cod_carrito));
    }
}
