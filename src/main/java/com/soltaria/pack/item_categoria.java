package com.soltaria.pack;

/*Fila de texto (categoria, subcategoria, pagina, cliente, pago...) con los codigos que se envian al tocarla*/
public class item_categoria {
    String descripcion, cod, estado, num;

    public item_categoria(String descripcion, String cod, String estado, String num) {
        this.descripcion = descripcion;
        this.cod = cod;
        this.estado = estado;
        this.num = num;
    }

    public String getcod() {
        return cod;
    }

    public String getestado() {
        return estado;
    }

    public String getNum() {
        return num;
    }
}
