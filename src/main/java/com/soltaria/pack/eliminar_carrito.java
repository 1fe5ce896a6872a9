package com.soltaria.pack;

/*Quita un articulo del carrito abierto del usuario (o del carrito cod_carrito)*/
public class eliminar_carrito {

    public String Delete_carrito(String cod, String user, String CUENTA) {
        return Delete_carrito2(cod, user, CUENTA, "");
    }

    public String Delete_carrito2(String cod, String user, String CUENTA, String cod_carrito) {
        return msjService.num(msjService.consultar("resultado", "tag", "set_eliminar_carrito", "cod_articulo", cod,
                "cod_usuario", user, "cuenta", CUENTA, "cod_carrito", cod_carrito));
    }
}
