/*
 * Opens one Oracle JDBC connection and uses it to write search-audit rows and to update a user's
 * last known location. inicio must run first, because both write methods share the conn field,
 * skip their work while it is null and then return false. Each write method returns true after its
 * update runs, and false when a SQLException is caught and printed. close releases the connection
 * and the statement together.
 */
package com.soltaria.pack;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;

public class Access {
    Statement stmt;
    public String login = "tablet";
    public String password = "DB_PASSWORD";
    /**
     * The connection URL comes from the soltaria.access.url system property when it is set,
     * otherwise from the built-in default.
     */
    public String url = System.getProperty("soltaria.access.url", "jdbc:oracle:thin:@203.0.113.10:1521:XE");
    Connection conn = null;

    public void inicio() throws SQLException, ClassNotFoundException, InstantiationException, IllegalAccessException { //iNICIA LA CONEXION
        // Loading the driver class registers it, so that DriverManager can resolve the
        // jdbc:oracle:thin URL on the next line.
        Class.forName("oracle.jdbc.OracleDriver");
        conn = DriverManager.getConnection(url, login, password);
        stmt = conn.createStatement();
    }

    public void close() throws SQLException, ClassNotFoundException { //CIERRA LA CONEXION
        // Both fields are set only by inicio, so calling this before inicio throws
        // NullPointerException.
        conn.close();
        stmt.close();


    }

    public boolean insert_auditoria(String USER, String FECHA, String TIPO, String CRITERIO, String ITEMS, String TIEMPO,
                                    String LATITUD, String LONGITUD, String CATEGORIA, String SUBCATEGORIA, String COD_ARTICULO, String PAGINA) throws ClassNotFoundException, InstantiationException, IllegalAccessException {

        try {

            if (conn != null) {


                // Prints the insert with values inlined; only the prepared statement below is
                // executed.
                System.out.println("insert into tb_historial_det(subcat_dest,cod,cod_usuario,fecha,tipo,criterio,items,tiempo_ms,latitud,longitud,cod_categoria,cod_subcategoria,cod_articulo,pagina)values((select destacado from tb_subcategorias where descripcion='" + SUBCATEGORIA + "'),SQ_HISTORIAL_DET.Nextval," + USER + ",to_date('" + FECHA + "','YYYY/MM/DD HH24:MI:SS'),'" + TIPO + "','" + CRITERIO + "'," + ITEMS + "," + TIEMPO + ",'" + LATITUD + "','" + LONGITUD + "','" + CATEGORIA + "','" + SUBCATEGORIA + "','" + COD_ARTICULO + "','" + PAGINA + "')");
                // subcat_dest is looked up by subcategory description, and rownum<=1 keeps that
                // subquery to one row when descriptions repeat. cod is drawn from the sequence,
                // and FECHA must match YYYY/MM/DD HH24:MI:SS.
                PreparedStatement ps = conn.prepareStatement("insert into tb_historial_det(subcat_dest,cod,cod_usuario,fecha,tipo,criterio,items,tiempo_ms,latitud,longitud,cod_categoria,cod_subcategoria,cod_articulo,pagina)values((select destacado from tb_subcategorias where descripcion=? and rownum<=1),SQ_HISTORIAL_DET.Nextval,?,to_date(?,'YYYY/MM/DD HH24:MI:SS'),?,?,?,?,?,?,?,?,?,?)");
                // SUBCATEGORIA is bound twice: here for the subquery lookup and at 11 for the
                // cod_subcategoria column.
                ps.setString(1, SUBCATEGORIA);
                ps.setString(2, USER);
                ps.setString(3, FECHA);
                ps.setString(4, TIPO);
                ps.setString(5, CRITERIO);
                ps.setString(6, ITEMS);
                ps.setString(7, TIEMPO);
                ps.setString(8, LATITUD);
                ps.setString(9, LONGITUD);
                ps.setString(10, CATEGORIA);
                ps.setString(11, SUBCATEGORIA);
                ps.setString(12, COD_ARTICULO);
                ps.setString(13, PAGINA);
                ps.executeUpdate();
                ps.close();
                return true;
            }


        } catch (SQLException ex) {

            System.out.println("Hubo un problema al intentar conectarse con la base de datos " + ex);
        }
        return false;
    }

    public boolean actualizar_ubicacion(String USER, String LATITUD, String LONGITUD) throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        try {
            if (conn != null) {

                // The timestamp comes from the database's sysdate. If no cod_usuario matches, zero
                // rows change and the method still returns true.
                PreparedStatement ps = conn.prepareStatement("update tb_usuarios set ubicacion_latitud=?, ubicacion_longitud=?, ubicacion_fecha=sysdate where cod_usuario=?");
                ps.setString(1, LATITUD);
                ps.setString(2, LONGITUD);
                ps.setString(3, USER);
                ps.executeUpdate();
                ps.close();
                return true;
            }


        } catch (SQLException ex) {

            System.out.println("Hubo un problema al intentar conectarse con la base de datos " + ex);
        }
        return false;
    }
}
