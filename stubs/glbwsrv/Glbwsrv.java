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
            default:
                return null;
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
