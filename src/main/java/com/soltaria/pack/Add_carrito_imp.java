package com.soltaria.pack;

import android.net.http.AndroidHttpClient;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Add_carrito_imp {
    static  String COD;
    static  String CAN;
    static  String usr;
    static String Cuenta;
    static String descp;
    static  String Descuento;
    static String mssg="false";
    double latitude;
    double longitude;

    AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");




    public String Add_car(String cod,String cant,String user,String CUENTA,double latitud,double longitud,String desc){

        this.COD=cod;

        this. CAN=cant;

        this.usr=user;

        this.Cuenta=CUENTA;

        latitude=latitud;

        longitude=longitud;

        descp=desc;



          return   EnviarDatos();








    }

    private String EnviarDatos(){
        String title = null;

        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10); //tiempo en que responderá la conexión
            HttpConnectionParams.setSoTimeout(httpParameters, 10);//tiempo que exoerara los datos


            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/"); //deficinimos la ruta
            List<NameValuePair> postValues = new ArrayList<NameValuePair>(); //Defines una lista de parámetros para pasar por post
            postValues.add(new BasicNameValuePair("tag", "set_articulo_carrito_imp"));
            postValues.add(new BasicNameValuePair("cod_articulo", COD));
            postValues.add(new BasicNameValuePair("cod_usuario", usr));
            postValues.add(new BasicNameValuePair("cantidad", CAN));
            postValues.add(new BasicNameValuePair("cuenta", Cuenta));
            postValues.add(new BasicNameValuePair("latitid", latitude + ""));
            postValues.add(new BasicNameValuePair("longitud", longitude + ""));
            postValues.add(new BasicNameValuePair("descripcion", descp));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));


            HttpEntity entity = httpclient.execute(httppost).getEntity(); //recibe la respuesta del web service
            if (entity != null) { // verifica si recibio algun resultado

                String retSrc = EntityUtils.toString(entity); // respuesta json en cadena
                // parsing data
                try {

                    JSONObject result = new JSONObject(retSrc);//Crea un objeto json de la cadena de texto
                    JSONArray    tokenList  = result.getJSONArray("resultado");//se extrae el array json del resultado
                    JSONObject   oj = tokenList .getJSONObject(0);
                    /*Se recibe el codigo de respuesta confirmando ascendentemente si se esta agregando el articulo al carrito o no*/
                    title = oj.getString("NUM");
                    httpclient.close();
                    return title;

                } catch (JSONException e) {
                    e.printStackTrace();
                }


            }

        }
        catch (IOException e){
        }

        httpclient.close();


        return  title;
    }
}
