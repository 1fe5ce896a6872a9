package com.soltaria.pack;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Buscar extends Activity {

    private ListView listView;
    static int act_scroll;

    static List<Item_busqueda> items = new ArrayList<Item_busqueda>();
    static String param;
    static int c;
    static  String COD;
    final sqlite sql = new sqlite(this);
    static String usr;
    ProgressDialog pDialog;
    String arre_url = "";
    String var = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        this.requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.buscar);
        act_scroll=0;

        listView = (ListView) findViewById(R.id.item_busqueda); //llama la list view en el xml

        ImageButton Buscar1 = (ImageButton) findViewById(R.id.b_add);
        Buscar1.setOnClickListener(new View.OnClickListener() {
            //el boton iniciara una tarea asincrona si la longitud de $param es mayor a 3 caracteres
            public void onClick(View view) {
                TextView tv = (TextView) findViewById(R.id.t_busqueda);

                param = "" + tv.getText();

                listView.setAdapter(null);
                items.clear();

                if (param.length()>3) {

                    c=0;
                    act_scroll=0;
                    CargaImagenes nuevaTarea = new CargaImagenes();
                    nuevaTarea.execute();
                }else{
                    Toast toast1 = Toast.makeText(getApplicationContext(), "Ingrese mas informacion para la busqueda ", Toast.LENGTH_LONG);
                    toast1.show();
                }

            }


        });
/*Envia un intent a la actividad carritos dependiendo del tipo de usuario que ingreso, si es invitado no puede acceder a carritos*/
        ImageButton carrito = (ImageButton) findViewById(R.id.btn_carrito);

        carrito.setOnClickListener(new View.OnClickListener() {

            public void onClick(View view) {

                 if((Validar_usuario("Mis Carritos")).equals("user_ok")) {
                     Intent i = new Intent(Buscar.this, Carritos.class);
                     i.putExtra("user", usr);

                     finish();
                     startActivity(i);

                 }
                }



        });
        if (savedInstanceState != null) {
            listView.setAdapter(new ItemAdapter_busqueda(this, items)); // Se usa para ingresar el contenido a la list view
            clicklist();//llama a clicklist
            Scroll();

        }


    }
    /*Verifica si el usuario inicio sesion (no es "offline")*/

    String Validar_usuario(String var) {


        String result;


            sql.abrir();

            String us[] = sql.leer_usuario();

            usr= us[0];



            sql.cerrar();



        if(usr.equals("offline") ) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
 // Mostrar un SINO;
            alertDialog.setMessage("¿Debe iniciar sesión para poder acceder " + var + "?");
            alertDialog.setTitle("INFORMACIÓN");
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            alertDialog.setCancelable(false);
            alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {


                    sql.abrir();
                    sql.delete(usr);

                    sql.cerrar();

                    Intent e = new Intent(Buscar.this, Login.class);
                    e.putExtra("indicador", "iniciar");
                    startActivity(e);


                }
            });
            alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    Toast toast1 = Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada", Toast.LENGTH_LONG);
                    toast1.show();

                }
            });

            alertDialog.show();///mostrar aviso
            result="false";
        }else{
            result="user_ok";
        }

        return result;
    }
    //Define un scroll que aceptara mas antilculos a la list view cuando el scroll toque el ultimo item se va ejecutar otra vez el dotinball
    //si es que act_scroll es menor a 1
    public void Scroll() {
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (load(firstVisibleItem, visibleItemCount, totalItemCount) && act_scroll < 1) {
                    CargaImagenes nuevaTarea = new CargaImagenes();
                    nuevaTarea.execute();

                }

            }
        });
    }

    protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        boolean loadMore = false;

        loadMore = (firstVisibleItem + visibleItemCount) == totalItemCount && listView.getChildAt(visibleItemCount - 1) != null && listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight();
        boolean moreRows=true;
        if (moreRows && loadMore) return true;
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.login, menu);
        return true;
    }
    /*Descarga el bitma=ap para mostrar la imagen del item del la busqueda*/
    static Bitmap downloadBitmap(String url) {
        // initialize the default HTTP client object
        AndroidHttpClient client = AndroidHttpClient.newInstance("Android");



        //forming a HttoGet request
        final HttpGet getRequest = new HttpGet(url); // Se crea un objeto el cual es la URL
        try {

            HttpResponse response = client.execute(getRequest); // Llama el URL de la imagen
            //check 200 OK for success
            final int statusCode = response.getStatusLine().getStatusCode();

            if (statusCode != HttpStatus.SC_OK) {
                Log.w("ImageDownloader", "Error " + statusCode +
                        " while retrieving bitmap from " + url);
                return null;

            }


            //getting contents from the response entity
            final HttpEntity entity = response.getEntity(); // La respuesta al llamado del URL se transforma en un entity code
            if (entity != null) {
                InputStream inputStream = null;
                try {
                    // getting contents from the stream
                    inputStream = entity.getContent();

                    // decoding stream data back into image Bitmap that android understands

                    final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                    return bitmap;
                } finally {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    entity.consumeContent();
                }
            }
        } catch (Exception e) {

            getRequest.abort();
            Log.w("ImageDownloader", "Error while retrieving bitmap from " + url);
        } finally {

            if (client != null) {


                client.close();
            }
        }
        return null;
    }
/*Se conecia al web servie y se envian los parametros*/
    private String EnviarDatos(){
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters,10); //tiempo en que responderá la conexión
            HttpConnectionParams.setSoTimeout(httpParameters,10);//tiempo que exoerara los datos

            AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");

            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/"); //deficinimos la ruta
            List<NameValuePair> postValues = new ArrayList<NameValuePair>(); //Defines una lista de parámetros para pasar por post
            postValues.add(new BasicNameValuePair("tag","get_buscar_producto"));
            postValues.add(new BasicNameValuePair("parametro",param));
            postValues.add(new BasicNameValuePair("contador",Integer.toString(c)));
            c=c+10;
            httppost.setEntity(new UrlEncodedFormEntity(postValues)); //Codificas los parametros de la lista postValues


            final HttpResponse respuesta= httpclient.execute(httppost); //Ejecuta el web service

            final int statusCode = respuesta.getStatusLine().getStatusCode(); // verficicamos el estatus de la respuesta
            if (statusCode != HttpStatus.SC_OK) {       // si es 200 el estatus es confirmado como positivo
                Log.w("conexion", "Error " + statusCode +
                        " while retrieving ");

                return null;
            }
            HttpEntity entity = respuesta.getEntity(); // recibe la respuesta del web service en un httpentity

            try {


                if (entity != null) { // verifica si recibio algun resultado

                    String retSrc = EntityUtils.toString(entity); // respuesta json en cadena
                    // parsing data


                    JSONObject result = new JSONObject(retSrc);//Crea un objeto json de la cadena de texto

                    JSONArray tokenList = result.getJSONArray("productos");//se extrae el array json de productos
                    JSONObject pr = tokenList.getJSONObject(0);
                    // un primer articulo "null" indica que no quedan mas resultados
                    if(pr.getString("COD_ARTICULO").equalsIgnoreCase("null")){
                        COD=pr.getString("COD_ARTICULO");

                        return "ok";
                    }

                    for (int i = 0; i < tokenList.length(); i++) {
                        JSONObject oj = tokenList.getJSONObject(i);
                        String token = oj.getString("URL");
                        String title = oj.getString("DESCRIPCION");
                        String num_partes=oj.getString("NUM_PARTE");
                        String PESO=oj.getString("PESO");
                        String STOCK_ACTUAL=oj.getString("STOCK_ACTUAL");
                        String categoria=oj.getString("CATEGORIA");
                        String subcategoria=oj.getString("SUBCATEGORIA");
                        String PRECIO=oj.getString("PRECIO");
                        COD=oj.getString("COD_ARTICULO");
                        String codcuenta=oj.getString("COD_CUENTA");
                        String tienda= oj.getString("TIENDA");
                        String url_i=oj.getString("URL_IMAGE");
                        /*Dependiendo de si existe imagen o no para el articulo se pasan los valores directo hacia la lista*/
                        String var="Codigo:"+ num_partes+"\nPeso: "+ PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL+"\nCategoria: "+ categoria+"\nSubcategoria: "+subcategoria;
                        if(token.equals("null")){
                            items.add(new Item_busqueda(null,title ,"Codigo: "+ num_partes+"\nPeso: "+ PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,null,COD,codcuenta,tienda,"http://www.catalog.example/images/cuentas/"+url_i));

                        }else{
                            String url="http://www.catalog.example/images/gr/"+token;
                            items.add(new Item_busqueda(downloadBitmap(url),title ,"Codigo: "+ num_partes+"\nPeso: "+ PESO+"  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,url, COD,codcuenta,tienda,"http://www.catalog.example/images/cuentas/"+url_i));
                        }
                    }



                }
                httpclient.close();
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }  finally {
                if (httpclient != null) {


                    httpclient.close();
                }
            }
            return "ok";

        }
        catch (IOException e){
        }

        return null;
    }

    public void clicklist() {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int position, long arg) {

                Item_busqueda item = (Item_busqueda) listView.getAdapter().getItem(position);
                Intent i = new Intent(Buscar.this, Productod.class);
                String url = item.geturl();
                String titlep = item.getTitle();
                String var = item.getvar();
                String price = item.getPRECIO();
                String codigo_a = item.getCOD();
                String CUENTA = item.getcuenta();
                String TIENDA = item.gettienda();
                String url_img=item.getimagen();
                i.putExtra("url", url);
                i.putExtra("title", titlep);
                i.putExtra("var", var);
                i.putExtra("precio", price);
                i.putExtra("codigo_articulo", codigo_a);
                i.putExtra("cuenta", CUENTA);
                i.putExtra("tienda", TIENDA);
                i.putExtra("url_img", url_img);


                startActivity(i);
            }
        });

    }
    /*Realiza el llamado de la tarea asincrona*/
    private class CargaImagenes extends AsyncTask<String, String, String> {
        ProgressDialog pDialog;
        @Override
        protected void onPreExecute() {

            super.onPreExecute();
            pDialog = new ProgressDialog(Buscar.this);
            pDialog.setMessage("Cargando...");
            pDialog.setCancelable(true);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
            listView.setAdapter(null);
        }

        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground", "Entra en doInBackground");

            return EnviarDatos();
        }

        @Override

        //envaisa el contenido de la lisview para que sea mostrado

        protected void onPostExecute(String result) {

            super.onPostExecute(result);
            if (result != null) {
                pDialog.dismiss();
                if(COD.equalsIgnoreCase("null")){
                    Toast toast1 =
                            Toast.makeText(getApplicationContext(),
                                    ".:Tope de lista:.", Toast.LENGTH_LONG);
                    toast1.show();
                    listView.setAdapter(new ItemAdapter_busqueda(Buscar.this, items));
                    clicklist();
                    act_scroll=1;

                }else {
                    listView.setAdapter(new ItemAdapter_busqueda(Buscar.this, items));
                    clicklist();
                    Scroll();
                }

            } else {
                pDialog.dismiss();
                listView.setAdapter(new ItemAdapter_busqueda(Buscar.this, items));
                Toast toast1 =
                        Toast.makeText(getApplicationContext(),
                                "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG);

                toast1.show();

            }
        }

    }
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) //BOTON ATRAS
        {
            items.clear();
            finish();
        }
        return true;
    }

}
