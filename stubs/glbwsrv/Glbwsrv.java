/*
 * Stand-in for the MAQSUM web service (http://<host>/glbwsrv/) and its Oracle database, which can't be had
 * here. Plain Java: com.sun.net.httpserver on 127.0.0.1 answers each form POST by its field "tag" from an
 * H2 database in Oracle mode (schema.sql: tables and a small seed), in the JSON the app parses; H2's TCP
 * server offers the same database as the Oracle database that Access writes to. iniciar() points this JVM
 * at it: the proxy settings http.proxyHost/http.proxyPort (every request of the app reaches this server, by
 * its path) and the property soltaria.access.url (Access's JDBC URL).
 */
package glbwsrv;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.h2.tools.Server;

/**
 * Each form POST to /glbwsrv/ is decoded into a field map, answered by responder through one
 * shared H2 connection, and written back as hand-built JSON. Any other path, an unknown tag or a
 * thrown exception gets a 404 with no body. responder is synchronized, so requests are answered
 * one at a time. iniciar must run before the app sends its first request, because the proxy and
 * JDBC properties are set only in the constructor.
 */
public class Glbwsrv {

    public static final String PROPIEDAD_ACCESS = "soltaria.access.url";
    static final String PRODUCTO = "select a.url, a.descripcion, a.num_parte, a.peso, a.stock_actual,"
            + " c.descripcion categoria, s.descripcion subcategoria, a.precio, a.cod_articulo, a.destacado,"
            + " a.oferta, a.precio_oferta, a.descuento from tb_articulos a"
            + " join tb_subcategorias s on s.cod_subcategoria = a.cod_subcategoria"
            + " join tb_categorias c on c.cod_categoria = s.cod_categoria";

    private static Glbwsrv activo;

    private final Connection db;
    private final HttpServer http;
    private final Server tcp;

    private Glbwsrv() throws Exception {
        int puertoTcp = puertoLibre();
        db = DriverManager.getConnection("jdbc:h2:mem:glbwsrv;MODE=Oracle;DB_CLOSE_DELAY=-1", "tablet", "DB_PASSWORD");
        db.createStatement().execute("RUNSCRIPT FROM 'classpath:/glbwsrv/schema.sql'");
        tcp = Server.createTcpServer("-tcpPort", Integer.toString(puertoTcp), "-ifExists").start();
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::atender);
        http.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", Integer.toString(http.getAddress().getPort()));
        System.setProperty(PROPIEDAD_ACCESS, "jdbc:h2:tcp://127.0.0.1:" + puertoTcp + "/mem:glbwsrv;MODE=Oracle");
    }

    /** Starts the stand-in once per JVM and points the JVM's settings at it. */
    public static synchronized Glbwsrv iniciar() throws Exception {
        if (activo == null) {
            activo = new Glbwsrv();
        }
        return activo;
    }

    /** The stand-in's database, for reading what the app wrote. */
    public Connection db() {
        return db;
    }

    private static int puertoLibre() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private void atender(HttpExchange ex) throws IOException {
        String json = null;
        try {
            if (ex.getRequestURI().getPath().replaceAll("/+", "/").equals("/glbwsrv/")) {
                json = responder(campos(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        byte[] cuerpo = json == null ? new byte[0] : json.getBytes(StandardCharsets.UTF_8);
        if (json != null) {
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        }
        ex.sendResponseHeaders(json == null ? 404 : 200, cuerpo.length == 0 ? -1 : cuerpo.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(cuerpo);
        }
    }

    static Map<String, String> campos(String form) {
        Map<String, String> campos = new HashMap<>();
        for (String par : form.split("&")) {
            int igual = par.indexOf('=');
            String nombre = igual < 0 ? par : par.substring(0, igual);
            String valor = igual < 0 ? "" : par.substring(igual + 1);
            campos.put(URLDecoder.decode(nombre, StandardCharsets.ISO_8859_1), URLDecoder.decode(valor, StandardCharsets.ISO_8859_1));
        }
        return campos;
    }

    /** The JSON answer to one request, or null for a tag this service does not know. */
    synchronized String responder(Map<String, String> p) throws SQLException {
        switch (p.getOrDefault("tag", "")) {
            case "valUsuario": {
                List<Map<String, String>> u = filas("select cod_usuario num from tb_usuarios where (usuario = ? or email = ?) and clave = ?",
                        p.get("usuario"), p.get("usuario"), p.get("clave"));
                String num = u.isEmpty() ? "0" : u.get(0).get("NUM");
                return "{\"usuario\":" + arreglo(uno("NUM", num)) + ",\"usuario2\":" + arreglo(uno("NUM", num)) + "}";
            }
            case "get_productos_inicio":
                return pagina("productos", PRODUCTO + " where a.cod_cuenta = ?", p.get("cod_cuenta"), entero(p.get("contador")));
            case "get_productos_remate":
                return pagina("productos", PRODUCTO + " where a.cod_cuenta = ? and a.remate = 'S'", p.get("cod_cuenta"), entero(p.get("contador")));
            case "registro_usuario": {
                if (p.getOrDefault("nombre", "").isEmpty() || p.getOrDefault("contrasena", "").isEmpty()
                        || !filas("select 1 from tb_usuarios where usuario in (?, ?) or email in (?, ?)", p.get("nombre"), p.get("email"), p.get("nombre"), p.get("email")).isEmpty()) {
                    return "{\"usuario\":" + arreglo(uno("NUM", "0")) + "}";
                }
                String num = filas("select sq_usuarios.nextval num from dual").get(0).get("NUM");
                db("insert into tb_usuarios (cod_usuario, usuario, email, clave) values (?, ?, ?, ?)", entero(num), p.get("nombre"), p.get("email"), p.get("contrasena"));
                return "{\"usuario\":" + arreglo(uno("NUM", num)) + "}";
            }
            case "get_buscar_producto": {
                String texto = "%" + p.getOrDefault("parametro", "").toUpperCase() + "%";
                int desde = entero(p.get("contador"));
                List<Map<String, String>> lista = filas(PRODUCTO.replace(" from ", ", a.cod_cuenta, t.nombre tienda, t.url_image from ")
                        + " join tb_cuentas t on t.cod_cuenta = a.cod_cuenta where upper(a.descripcion) like ? or upper(a.num_parte) like ?"
                        + " or upper(c.descripcion) like ? or upper(s.descripcion) like ? order by a.cod_articulo offset ? rows fetch next 10 rows only",
                        texto, texto, texto, texto, desde);
                return json("productos", lista.isEmpty() && desde > 0 ? List.of(uno("COD_ARTICULO", "null")) : lista);
            }
            case "get_carrito":
                return lineas(carrito(cuenta(p), false));
            case "get_carrito2":
                return lineas(carrito(p, false));
            case "valCarrito": {
                p.put("cod_usuario", p.get("usr"));
                List<Map<String, String>> d = filas("select f.nombre from tb_carritos c join tb_datos f on f.cod_dato = c.cod_dato where c.cod_carrito = ?",
                        carrito(cuenta(p), false));
                return "{\"resultado\":" + arreglo(uno("NUM", d.isEmpty() ? "0" : d.get(0).get("NOMBRE").equals("NUEVO") ? "2" : "1")) + "}";
            }
            case "set_new_compra_carrito_c":
                return resultado(pedido(carrito(cuenta(p), false), p));
            case "set_new_compra_carrito_c2":
                return resultado(pedido(carrito(p, false), p));
            case "get_pedidos_usr2":
            case "get_pedidos_usr3":
                return json("facturas", filas("select t.url_image url, t.nombre nombre_empresa, c.num_factura, c.num_pedido, to_char(c.fecha, 'YYYY/MM/DD') fecha, "
                        + NETO + " subtotal_todo, round(" + NETO + " * 0.12, 2) valor_iva, " + TOTAL + " total_todo, c.cod_carrito"
                        + " from tb_carritos c join tb_cuentas t on t.cod_cuenta = c.cod_cuenta join tb_carrito_det d on d.cod_carrito = c.cod_carrito"
                        + " where c.cod_usuario = ? and c.estado = 'P' group by t.url_image, t.nombre, c.num_factura, c.num_pedido, c.fecha, c.descuento, c.cod_carrito"
                        + " order by c.cod_carrito desc", entero(p.get("cod_usuario"))));
            case "get_compras_det":
                p.put("cod_carrito", p.get("cod_compra"));
                return lineas(carrito(p, false));
            case "set_dato_factura":
                return resultado(db("update tb_carritos c set cod_dato = ? where cod_usuario = ? and " + EN_CURSO
                        + " and exists (select 1 from tb_datos f where f.cod_dato = ? and f.cod_usuario = c.cod_usuario)",
                        entero(p.get("cod_dato")), entero(p.get("cod_usuario")), entero(p.get("cod_dato"))));
            case "get_datos_factura":
            case "get_datos_factura_2": {
                String texto = "%" + p.getOrDefault("parametro", "").toUpperCase() + "%";
                return json("resultado", filas("select cod_dato \"cod_dato\", nombre \"nombre\", nombre || ' - ' || cedula || chr(10) || direccion \"descripcion\","
                        + " estado \"estado\" from tb_datos where cod_usuario = ? and indicador = 'datos'"
                        + " and (upper(nombre) like ? or cedula like ? or upper(direccion) like ?) order by cod_dato", entero(p.get("cod_usuario")), texto, texto, texto));
            }
            case "get_datos_factura_3":
                return json("resultado", filas("select nombre, cedula num_ident, direccion, t_fijo telefono_1, t_movil telefono_2, tipo tipo_ident, cod_cliente,"
                        + " correo email, representante, banco, num_cuenta, " + NEGOCIOS + " from tb_datos where cod_dato = ? and cod_usuario = ?",
                        entero(p.get("cod_dato")), entero(p.get("cod_usuario"))));
            case "get_datos_factura2":
                return json("resultado", filas("select f.nombre \"nombre\", f.cedula \"cedula\", cast(f.ciudad as integer) - 1 \"ciudad\", f.direccion \"direccion\","
                        + " f.t_fijo \"t_fijo\", f.t_movil \"t_movil\", f.tipo \"tipo\", f.ciudad cod_ciudad from tb_datos f where f.cod_dato ="
                        + " (select max(c.cod_dato) from tb_carritos c where c.cod_usuario = ? and " + EN_CURSO + ")",
                        entero(p.get("cod_usuario"))));
            case "set_new_dato": {
                if (p.getOrDefault("nombre", "").isEmpty() || p.getOrDefault("cedula", "").isEmpty()) {
                    return resultado(0);
                }
                String num = filas("select sq_datos.nextval num from dual").get(0).get("NUM");
                db("insert into tb_datos (cod_dato, cod_usuario, indicador, nombre, tipo, cedula, pais, ciudad, direccion, t_fijo, t_movil, cod_cliente,"
                        + " correo, representante, banco, num_cuenta, tipo_cuenta) values (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?)", entero(num),
                        entero(p.get("cod_usuario")), p.get("indicador"), p.get("nombre"), p.get("tipo"), p.get("cedula"), p.get("pais"), p.get("ciudad"),
                        p.get("direccion"), p.get("t_fijo"), p.get("t_movil"), p.get("cod_cliente"), p.get("correo"), p.get("representante"),
                        p.get("banco"), p.get("num_cuenta"), p.get("tipo_cuenta"));
                return "{\"resultado\":" + arreglo(uno("NUM", num)) + "}";
            }
            case "set_new_dato2":
                return resultado(db("update tb_datos set nombre = ?, cod_cliente = ?, correo = ?, representante = ?, banco = ?, num_cuenta = ?, tipo = ?,"
                        + " cedula = ?, direccion = ?, t_fijo = ?, t_movil = ?, tipo_cuenta = ?, " + NEGOCIOS.replace(",", " = ?,") + " = ?"
                        + " where cod_dato = ? and cod_usuario = ?", p.get("nombre"), p.get("cod_cliente"), p.get("correo"), p.get("representante"),
                        p.get("banco"), p.get("num_cuenta"), p.get("tipo"), p.get("cedula"), p.get("direccion"), p.get("t_fijo"), p.get("t_movil"),
                        p.get("tipo_cuenta"), p.get("ferreteria_liviana"), p.get("ferreteria_industrial"), p.get("plasticos"), p.get("casa_hogar"),
                        p.get("aceites_lubriantes"), p.get("respuestos_automotrices"), p.get("materiales_de_construccion"), p.get("insumos_agricolas"),
                        p.get("pezca"), entero(p.get("cod_dato")), entero(p.get("cod_usuario"))));
            case "get_datos_envio":
                return json("resultado", filas("select cod_dato \"cod_dato_envio\", nombre || chr(10) || direccion || chr(10) || t_movil \"descripcion\", estado \"estado\""
                        + " from tb_datos where cod_usuario = ? and indicador = 'envio' order by cod_dato", entero(p.get("cod_usuario"))));
            case "set_dato_envio":
                return resultado(db("update tb_carritos c set cod_dato_envio = ? where cod_usuario = ? and " + EN_CURSO
                        + " and exists (select 1 from tb_datos f where f.cod_dato = ? and f.cod_usuario = c.cod_usuario)",
                        entero(p.get("cod_dato")), entero(p.get("cod_usuario")), entero(p.get("cod_dato"))));
            case "get_compra_carrito": {
                List<Map<String, String>> t = filas("select 0 base_0, " + NETO + " base_12, round(" + NETO + " * 0.12, 2) valor_iva, " + TOTAL + " total,"
                        + " (select max(g.forma_pago) from tb_pagos g where g.cod_carrito = c.cod_carrito) f_pago,"
                        + " (select " + FACTURA + " from tb_datos f where f.cod_dato = c.cod_dato) d_factura,"
                        + " (select f.nombre || chr(10) || f.direccion from tb_datos f where f.cod_dato = c.cod_dato_envio) d_envios,"
                        + " round(sum(d.cantidad * d.precio * (1 - d.descuento / 100)), 2) subtotal,"
                        + " round(sum(d.cantidad * d.precio * (1 - d.descuento / 100)) * c.descuento / 100, 2) descuento, c.descuento porc_desc"
                        + " from tb_carritos c join tb_carrito_det d on d.cod_carrito = c.cod_carrito where c.cod_usuario = ? and c.cod_carrito = " + COMPRA
                        + " group by c.cod_carrito, c.cod_dato, c.cod_dato_envio, c.descuento", entero(p.get("cod_usuario")));
                if (t.isEmpty()) {
                    t.add(new LinkedHashMap<>(Map.of("base_0", "0", "base_12", "0", "valor_iva", "0", "total", "0", "f_pago", "", "d_factura", "",
                            "d_envios", "", "subtotal", "0", "descuento", "0", "porc_desc", "0")));
                }
                t.forEach(fila -> fila.replaceAll((k, v) -> v == null ? "" : v));
                Map<String, String> fila = new LinkedHashMap<>();
                t.get(0).forEach((k, v) -> fila.put(k.toLowerCase(), v));
                return json("totalescompra", List.of(fila));
            }
            case "set_pago_m": {
                p.put("cod_usuario", p.get("usr"));
                String num = filas("select sq_pagos.nextval num from dual").get(0).get("NUM");
                int hecho = db("insert into tb_pagos (cod_pago, cod_usuario, cod_carrito, forma_pago, banco, num_cuenta, valor, fecha, documento)"
                        + " select ?, c.cod_usuario, " + COMPRA + ", ?, ?, ?, ?, ?, ? from tb_usuarios c where c.cod_usuario = ?", entero(num), p.get("forma_pago"),
                        p.get("banco"), p.get("cuenta"), p.get("valor"), p.get("fecha"), p.get("documento"), entero(p.get("usr")));
                return "{\"resultado\":" + arreglo(uno("NUM", hecho > 0 ? num : "0")) + "}";
            }
            case "set_pago_m2":
                return resultado(db("update tb_pagos set forma_pago = ?, banco = ?, num_cuenta = ?, valor = ?, fecha = ?, documento = ? where cod_pago = ?",
                        p.get("forma_pago"), p.get("banco"), p.get("cuenta"), p.get("valor"), p.get("fecha"), p.get("documento"), entero(p.get("cod_pago"))));
            case "get_pago": {
                List<Map<String, String>> pago = filas("select g.forma_pago, g.banco, g.num_cuenta, g.valor, g.fecha, g.documento, " + FACTURA + " \"d_factura\""
                        + " from tb_pagos g left join tb_carritos c on c.cod_carrito = g.cod_carrito left join tb_datos f on f.cod_dato = c.cod_dato"
                        + " where g.cod_pago = ?", entero(p.get("cod_pago")));
                pago.forEach(fila -> fila.replace("d_factura", null, ""));
                return json("resultado", pago);
            }
            case "get_pagos":
                return json("resultado", filas("select g.cod_pago, nvl(f.nombre, '-') nombre, nvl(c.num_factura, '-') num_factura, g.fecha, g.valor"
                        + " from tb_pagos g left join tb_carritos c on c.cod_carrito = g.cod_carrito left join tb_datos f on f.cod_dato = c.cod_dato"
                        + " where g.cod_usuario = ? order by g.cod_pago", entero(p.get("cod_usuario"))));
            case "set_visita": {
                String num = filas("select sq_visitas.nextval num from dual").get(0).get("NUM");
                int hecho = db("insert into tb_visitas (cod_visita, cod_usuario, fecha, latitud, longitud, tipo, nombre, cod_dato) select ?, u.cod_usuario,"
                        + " sysdate, ?, ?, ?, ?, (select max(c.cod_dato) from tb_carritos c where c.cod_usuario = u.cod_usuario and " + EN_CURSO + ")"
                        + " from tb_usuarios u where u.cod_usuario = ?", entero(num), p.get("latitud"), p.get("longitud"), p.get("tipo"), p.get("nombre"), entero(p.get("usr")));
                return "{\"resultado\":" + arreglo(uno("NUM", hecho > 0 ? num : "0")) + "}";
            }
            case "get_caract_producto":
                return json("caract", filas("select caracteristicas descripcion from tb_articulos where cod_articulo = ?", entero(p.get("cod_articulo"))));
            case "get_tiendas":
                return json("tiendas", filas("select cod_cuenta, nombre from tb_cuentas order by cod_cuenta"));
            case "get_carritos":
                return json("carritos", filas("select c.cod_carrito, c.cod_cuenta, t.nombre tienda, count(*) items, " + TOTAL + " total"
                        + " from tb_carritos c join tb_cuentas t on t.cod_cuenta = c.cod_cuenta join tb_carrito_det d on d.cod_carrito = c.cod_carrito"
                        + " where c.cod_usuario = ? and c.estado = 'A' group by c.cod_carrito, c.cod_cuenta, t.nombre, c.descuento order by c.cod_carrito",
                        entero(p.get("cod_usuario"))));
            case "get_compras":
                return json("compras", filas("select c.cod_carrito cod_compra, t.nombre tienda, c.num_pedido, to_char(c.fecha, 'YYYY/MM/DD') fecha, "
                        + TOTAL + " total from tb_carritos c join tb_cuentas t on t.cod_cuenta = c.cod_cuenta join tb_carrito_det d on d.cod_carrito = c.cod_carrito"
                        + " where c.cod_usuario = ? and c.estado = 'P' group by c.cod_carrito, t.nombre, c.num_pedido, c.fecha, c.descuento order by c.cod_carrito desc",
                        entero(p.get("cod_usuario"))));
            case "set_articulo_carrito":
            case "set_articulo_carrito_imp":
                return resultado(agregar(p));
            case "set_actualizar_carrito":
                return resultado(db("update tb_carrito_det set cantidad = ?, descuento = nvl(?, descuento) where cod_carrito = ? and cod_articulo = ? and ? > 0",
                        cantidad(p.get("cantidad")), p.getOrDefault("descuento", "").isEmpty() ? null : cantidad(p.get("descuento")), carrito(p, false), entero(p.get("cod_articulo")), cantidad(p.get("cantidad"))));
            case "set_eliminar_carrito":
                return resultado(db("delete from tb_carrito_det where cod_carrito = ? and cod_articulo = ?", carrito(p, false), entero(p.get("cod_articulo"))));
            default:
                return null;
        }
    }

    /** The cart's net amount after its lines' and its own discount, for queries over tb_carritos c and tb_carrito_det d. */
    static final String NETO = "round(sum(d.cantidad * d.precio * (1 - d.descuento / 100)) * (1 - c.descuento / 100), 2)";

    /** The cart total with 12 % VAT, its lines' and its own discount, grouped by c.descuento. */
    static final String TOTAL = "round(" + NETO + " * 1.12, 2)";

    /** The user's current purchase (the latest order) in a query where c.cod_usuario is the user. */
    static final String COMPRA = "(select max(o.cod_carrito) from tb_carritos o where o.cod_usuario = c.cod_usuario and o.estado = 'P')";

    /** Cart c is in progress: one of the user's open carts, or the latest order when none is open. */
    static final String EN_CURSO = "(c.estado = 'A' or c.cod_carrito = " + COMPRA
            + " and not exists (select 1 from tb_carritos a where a.cod_usuario = c.cod_usuario and a.estado = 'A'))";

    /** The client's business flags, "S" or "N". */
    static final String NEGOCIOS = "ferreteria_liviana, ferreteria_industrial, plasticos, casa_hogar, aceites_lubriantes,"
            + " respuestos_automotrices, materiales_de_construccion, insumos_agricolas, pezca";

    /** A billing record's summary, for queries over tb_datos f. */
    static final String FACTURA = "f.nombre || chr(10) || 'RUC/CI: ' || f.cedula || chr(10) || f.direccion || chr(10) || 'Telf: ' || f.t_fijo";

    /** Store "5" (the account Carrito reads) when a request names none. */
    static Map<String, String> cuenta(Map<String, String> p) {
        p.putIfAbsent("cuenta", p.getOrDefault("cod_cuenta", "5"));
        return p;
    }

    /** The lines of a cart with their totals and its client, or the empty marker. */
    private String lineas(int carrito) throws SQLException {
        List<Map<String, String>> lista = filas("select d.cod_articulo, a.url, a.descripcion, d.cantidad, a.num_parte,"
                + " round(d.cantidad * d.precio * (1 - d.descuento / 100) * 1.12, 2) total, d.precio,"
                + " 'Subtotal: ' || round(d.cantidad * d.precio * (1 - d.descuento / 100), 2) detalle_total, d.descuento,"
                + " (select " + FACTURA + " from tb_carritos c join tb_datos f on f.cod_dato = c.cod_dato where c.cod_carrito = d.cod_carrito) \"d_factura\","
                + " (select " + TOTAL + " from tb_carritos c join tb_carrito_det d on d.cod_carrito = c.cod_carrito where c.cod_carrito = ? group by c.descuento) total_todo"
                + " from tb_carrito_det d join tb_articulos a on a.cod_articulo = d.cod_articulo where d.cod_carrito = ? order by d.cod_articulo", carrito, carrito);
        lista.forEach(fila -> fila.replace("d_factura", null, ""));
        return json("productos", lista.isEmpty() ? List.of(uno("COD_ARTICULO", "null")) : lista);
    }

    /** Turns an open cart with lines into a numbered order and invoice. */
    private int pedido(int carrito, Map<String, String> p) throws SQLException {
        if (filas("select 1 from tb_carrito_det where cod_carrito = ?", carrito).isEmpty()) {
            return 0;
        }
        return db("update tb_carritos set estado = 'P', fecha = sysdate, num_pedido = sq_pedidos.nextval,"
                + " num_factura = '001-001-' || lpad(sq_pedidos.currval, 7, '0'), descuento = ?, comentario = ?, transporte = ?, ruc = ?, razon_social = ?"
                + " where cod_carrito = ? and estado = 'A'", cantidad(p.getOrDefault("descuento", "0")), p.get("comentario"), p.get("transporte"),
                p.get("ruc"), p.get("razon_social"), carrito);
    }

    /** Adds the article to the user's open cart in its store (or the given one), or increases its line. */
    private int agregar(Map<String, String> p) throws SQLException {
        List<Map<String, String>> articulo = filas("select cod_cuenta, precio from tb_articulos where cod_articulo = ?", entero(p.get("cod_articulo")));
        BigDecimal cantidad = cantidad(p.get("cantidad"));
        if (articulo.isEmpty() || cantidad.signum() <= 0 || filas("select 1 from tb_usuarios where cod_usuario = ?", entero(p.get("cod_usuario"))).isEmpty()) {
            return 0;
        }
        if (p.getOrDefault("cuenta", "").isEmpty()) {
            p.put("cuenta", articulo.get(0).get("COD_CUENTA"));
        }
        int carrito = carrito(p, true);
        int cambiadas = db("update tb_carrito_det set cantidad = cantidad + ? where cod_carrito = ? and cod_articulo = ?", cantidad, carrito, entero(p.get("cod_articulo")));
        return cambiadas > 0 ? cambiadas : db("insert into tb_carrito_det (cod_carrito, cod_articulo, cantidad, precio, descripcion, latitud, longitud) values (?, ?, ?, ?, ?, ?, ?)",
                carrito, entero(p.get("cod_articulo")), cantidad, articulo.get(0).get("PRECIO"), p.get("descripcion"), p.get("latitid"), p.get("longitud"));
    }

    /** Cart cod_carrito of the user when given, else the user's open cart in store "cuenta" (created if asked), or -1. */
    private int carrito(Map<String, String> p, boolean crear) throws SQLException {
        int usuario = entero(p.get("cod_usuario"));
        if (!p.getOrDefault("cod_carrito", "").isEmpty()) {
            List<Map<String, String>> c = filas("select cod_carrito from tb_carritos where cod_carrito = ? and cod_usuario = ?", entero(p.get("cod_carrito")), usuario);
            return c.isEmpty() ? -1 : entero(c.get(0).get("COD_CARRITO"));
        }
        String sql = "select cod_carrito from tb_carritos where cod_usuario = ? and cod_cuenta = ? and estado = 'A'";
        List<Map<String, String>> c = filas(sql, usuario, entero(p.get("cuenta")));
        if (c.isEmpty() && crear) {
            db("insert into tb_carritos (cod_carrito, cod_usuario, cod_cuenta) values (sq_carritos.nextval, ?, ?)", usuario, entero(p.get("cuenta")));
            c = filas(sql, usuario, entero(p.get("cuenta")));
        }
        return c.isEmpty() ? -1 : entero(c.get(0).get("COD_CARRITO"));
    }

    static BigDecimal cantidad(String texto) {
        try {
            return new BigDecimal(texto.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return BigDecimal.ZERO;
        }
    }

    /** A write tag's answer: NUM "1" when it changed a row, "0" when it was refused. */
    static String resultado(int cambiadas) {
        return "{\"resultado\":" + arreglo(uno("NUM", cambiadas > 0 ? "1" : "0")) + "}";
    }

    int db(String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** Ten rows from the offset in a stable order, or the end marker once the offset is past the last row. */
    private String pagina(String clave, String sql, String cuenta, int desde) throws SQLException {
        List<Map<String, String>> lista = filas(sql + " order by a.cod_articulo offset ? rows fetch next 10 rows only", cuenta, desde);
        return json(clave, lista.isEmpty() ? List.of(uno("COD_ARTICULO", "null")) : lista);
    }

    static int entero(String texto) {
        try {
            return Integer.parseInt(texto.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    List<Map<String, String>> filas(String sql, Object... parametros) throws SQLException {
        try (PreparedStatement ps = db.prepareStatement(sql)) {
            for (int i = 0; i < parametros.length; i++) {
                ps.setObject(i + 1, parametros[i]);
            }
            List<Map<String, String>> filas = new ArrayList<>();
            try (ResultSet rs = ps.executeQuery()) {
                ResultSetMetaData md = rs.getMetaData();
                while (rs.next()) {
                    Map<String, String> fila = new LinkedHashMap<>();
                    for (int c = 1; c <= md.getColumnCount(); c++) {
                        fila.put(md.getColumnLabel(c), rs.getString(c));
                    }
                    filas.add(fila);
                }
            }
            return filas;
        }
    }

    static Map<String, String> uno(String clave, String valor) {
        Map<String, String> fila = new LinkedHashMap<>();
        fila.put(clave, valor);
        return fila;
    }

    static String json(String clave, List<Map<String, String>> filas) {
        return "{" + texto(clave) + ":" + arreglo(filas.toArray(new Map[0])) + "}";
    }

    @SafeVarargs
    static String arreglo(Map<String, String>... filas) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> fila : filas) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            boolean primero = true;
            for (Map.Entry<String, String> e : fila.entrySet()) {
                sb.append(primero ? "" : ",").append(texto(e.getKey())).append(':')
                        .append(e.getValue() == null ? "null" : texto(e.getValue()));
                primero = false;
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    static String texto(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char ch : s.toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch > 0x7e) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}
