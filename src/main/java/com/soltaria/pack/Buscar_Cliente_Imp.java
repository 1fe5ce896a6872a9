/*
 * Lets the user browse product categories and search a local product table by text, then opens a
 * category or product screen when a row is tapped. On creation it reads the user and category
 * names from the local sqlite store and fills the list on a background thread. A search button
 * starts a CargaImagenes task, which scans the stored product records, builds Item rows with
 * downscaled local images and shows them. The static lists items and itemss back the adapters and
 * are shared by every instance. After a search has run, each pause writes an audit record with the
 * elapsed time, result count and last known position.
 */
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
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

public class Buscar_Cliente_Imp extends Activity {

    String COD;
    String CUENTA;
    String barra;
    // Gps
    long endtime;
    long uptime;
    /**
     * Start of the timed search session in whole seconds since the epoch; setauditoria subtracts
     * it from the current time to get the session length.
     */
    long starttime;
    double latitude;
    double longitude;
    /**
     * Set once a search has actually started; from then on onPause writes audit records and
     * onRestart restarts the timer.
     */
    boolean busco = false;
    static String usr;
    //progressbar
    ProgressDialog pDialog;
    /**
     * Number of products matched by buscar_sqlite in the current search; reset to zero on each new
     * search and written to the audit record.
     */
    int cont_items=0;
    final sqlite sql =new sqlite(this);
    static String param;
    private ListView listView;
    static String mssg;
    String arre_url="";
    /**
     * Offset sent to the server by EnviarDatos; each call sends the current value and then adds
     * 10, so successive pages ask for 0, 10, 20 and so on.
     */
    static int c;
    static int act_scroll;
    static Bitmap img_logo;

    /**
     * Static, so the list outlives the activity; ItemAdapter wraps it directly, which is why it is
     * cleared before each new search and before leaving through the menu.
     */
    static List<Item> items = new ArrayList<Item>(); // este list sera la lista de todos los objetos almacenados
    static List<item_categoria> itemss = new ArrayList<item_categoria>();

    ArrayList<String> categoriaa =new ArrayList<String>();

    String var=null;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.buscar);

        //obtengo nombre usuario
        sql.abrir();
        // The first field of the stored user row is taken as the user name; it is later written
        // into audit records.
        String us[] = sql.leer_usuario();
        usr = us[0];
        // Category names must be loaded here, before categoria() runs, because its background
        // thread builds the list from this field.
        categoriaa = sql.leer_categoria_imp();
        sql.cerrar();

        act_scroll=0;

        //obtengo cuenta y tienda
        Bundle bun = getIntent().getExtras();
        CUENTA = bun.getString("cuenta");
        barra = bun.getString("tienda");
        listView = (ListView) findViewById(R.id.item_busqueda);
        // poner nombre del supermercado a la izquierda
        TextView tvt =(TextView)findViewById(R.id.t_Descripcion);
        tvt.setText(barra);

        categoria();




        //metodo buscar boton add que se encuentra a la derecha de la caja de texto
        ImageButton Buscar = (ImageButton) findViewById(R.id.b_add);

        Buscar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                TextView tv = (TextView)findViewById(R.id.t_busqueda);
                param = ""+tv.getText();
                // The old result adapter wraps the static items list that is about to be cleared,
                // so it is detached first; a category adapter is left in place until results
                // arrive.
                if (listView.getAdapter() instanceof ItemAdapter) listView.setAdapter(null);
                items.clear();
                // se busca solo con al menos 4 caracteres
                if(tv.length() > 3){
                    c=0;
                    cont_items=0;
                    // Location and start time are taken when the search begins, so the audit
                    // record covers the time spent from this search to the next pause.
                    getgps();
                    uptime = 0;
                    starttime = (System.currentTimeMillis() / 1000);
                    busco=true;

                    CargaImagenes nuevaTarea = new CargaImagenes();
                    nuevaTarea.execute();
                }else {
                    Toast.makeText(getApplicationContext(), "Ingrese mas informacion para la busqueda " , Toast.LENGTH_LONG).show();
                }
            }
        });

        //se oculta el botón de carrito
        ImageButton Carrito = (ImageButton) findViewById(R.id.btn_carrito);
        Carrito.setVisibility(View.GONE);

    }

    public void onPause() {
        super.onPause();
        // Only sessions in which a search was made are audited.
        if (busco){setauditoria();}
    }
    public void onRestart() {
        super.onRestart();
        // Returning to the screen after a search starts a new timing window and refreshes the
        // location, because onPause has already recorded the previous one.
        if (busco){
            getgps();
            uptime = 0;
            starttime = (System.currentTimeMillis() / 1000);
        }

    }

    /**
     * On success the position fields are overwritten; otherwise they keep their previous values
     * (0.0 before the first fix) and the settings prompt is shown.
     */
    private void getgps(){
        // create class object
        GPSTracker gps = new GPSTracker(this);
        // check if GPS enabled
        if(gps.canGetLocation()){

            latitude = gps.getLatitude();
            longitude = gps.getLongitude();

        }else{
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            gps.showSettingsAlert();
        }
    }
    private void setauditoria(){
        try {
            // Elapsed seconds are the current time minus starttime, e.g. a search started at 1000
            // and paused at 1045 records 45.
            endtime = (System.currentTimeMillis() / 1000);
            endtime = endtime - starttime;
            sql.abrir();
            ArrayList<String> auditoria = new ArrayList<String>();
            // The record holds twelve strings in a fixed order: user, timestamp, the constant "2",
            // search text, match count, elapsed seconds, latitude, longitude, then four empty
            // fields.
            auditoria.add(usr);
            auditoria.add(getDateTime());
            auditoria.add("2");
            auditoria.add("" + param);
            auditoria.add("" + cont_items);
            auditoria.add("" + endtime);
            auditoria.add("" + latitude);
            auditoria.add("" + longitude);
            auditoria.add("");
            auditoria.add("");
            auditoria.add("");
            auditoria.add("");
            sql.registro_auditoria(auditoria);
            sql.cerrar();
        }catch (Exception e){

        }
    }
    private String getDateTime() {
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }

    //categoria_offline
    public void categoria() {
        // Clears the shared category list first so repeated calls do not append duplicates to it.
        itemss.clear();
        final ProgressDialog progress = ProgressDialog.show(this, "..Espere..", "Cargando Categorias", false);

        new Thread(new Runnable() {
            public void run() {
                mssg = categoria_act();

                // The adapter and click listener must be set on the UI thread, and only after
                // categoria_act has finished filling itemss.
                runOnUiThread(new Runnable() {
                    public void run() {
                        progress.dismiss();
                        listView.setAdapter(new ItemAdapter_categoria(Buscar_Cliente_Imp.this, itemss));
                        clicklist_categoria();
                    }
                });
            }
        }).start();
    }

    /**
     * Posts the get_categorias request for the current account and appends one item_categoria per
     * entry of the "categorias" array. Returns "ok" on success (including an empty body), "error1"
     * when the JSON cannot be parsed, and leaves the initial "error2" when an IOException is
     * thrown.
     */
    private String EDatos(){
        final AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
        String s="error2";
        try {
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10); // Timeout Limit
            HttpConnectionParams.setSoTimeout(httpParameters, 10);
            HttpPost httppost = new HttpPost("http://203.0.113.10//glbwsrv/");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("tag",
                    "get_categorias"));
            postValues.add(new BasicNameValuePair("cod_cuenta",CUENTA));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse response = httpclient.execute(httppost);
            HttpEntity entity = response.getEntity();
            try {
                if (entity != null) {
                    //Get the data in the entity
                    String retSrc = EntityUtils.toString(entity);
                    //parse json data
                    //iterate JSONArray
                    JSONObject result = new JSONObject(retSrc);
                    JSONArray tokenList = result.getJSONArray("categorias");
                    for (int i=0;i<tokenList.length();i++){
                        JSONObject oj = tokenList.getJSONObject(i);
                        String cod_categoria = oj.getString("COD_CATEGORIA");
                        String descripcion = oj.getString("DESCRIPCION");
                        itemss.add(new item_categoria("\n"+descripcion+"\n",cod_categoria,"null",null));
                    }
                }
                httpclient.close();
                s = "ok";
            }catch (JSONException e) {
                e.printStackTrace();
                s = "error1";
            }
        }
        catch (IOException e){}
        return s;
    }

    /**
     * The dialog is asynchronous, so "false" is returned as soon as it is shown, without waiting
     * for the user's choice; a signed-in user gets "user_ok".
     */
    String Validar_usuario(String var){
        sql.abrir();
        String us[] = sql.leer_usuario();
        usr = us[0];
        sql.cerrar();
        String s;
        // The stored user name "offline" marks a session without login.
        if (usr.equals("offline")) {

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);

            // Setting Dialog Message
            alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+var+"?");

            // Setting Dialog Title
            alertDialog.setTitle("INFORMACIÓN");


            // Setting Icon to Dialog
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);

            // Setting Cancelable
            alertDialog.setCancelable(false);

            // Setting Positive "Yes" Button
            alertDialog.setPositiveButton("Iniciar ahora!", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int which) {
                    // Choosing to sign in removes the stored user row before opening Login with
                    // indicador set to "iniciar".
                    sql.abrir();
                    sql.delete(usr);
                    sql.cerrar();
                    Intent e = new Intent(Buscar_Cliente_Imp.this, Login.class);
                    e.putExtra("indicador", "iniciar");
                    startActivity(e);
                }
            });

            // Setting Negative "NO" Button
            alertDialog.setNegativeButton("Cancelar.", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Toast.makeText(getApplicationContext(), "Inicio de sesión cancelada", Toast.LENGTH_LONG).show();
                }
            });

            // Showing Alert Message
            alertDialog.show();
            s = "false";


        }else {
            s = "user_ok";
        }
        return s;
    }
    public void Scroll(){
        listView.setOnScrollListener(new OnScrollListener(){

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // cargamos mas items si es que ya se llego al final
                if(load(firstVisibleItem,visibleItemCount,totalItemCount) && act_scroll<1){


                    CargaImagenes nuevaTarea = new CargaImagenes();
                    nuevaTarea.execute();
                }
            }
        });
    }

    protected boolean load(int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // True when the last item is visible and its bottom edge fits inside the list, e.g. 10
        // rows with rows 4 to 9 visible gives 4 + 6 == 10.
        boolean lastItem = (firstVisibleItem + visibleItemCount == totalItemCount && listView.getChildAt(visibleItemCount - 1) != null && listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight());
        boolean moreRows = true;
        return (moreRows && lastItem);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.prueba, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Every menu selection is reported as handled; only item1 does anything, clearing results
        // and opening MenuPrincipal.
        switch(item.getItemId())
        {
            case R.id.item1:
                items.clear();
                Intent e = new Intent(this, MenuPrincipal.class);
                startActivity(e);
                break;

        }
        return true;
    }


    /**
     * Runs the local product search off the UI thread and shows a non-cancelable spinner while it
     * runs.
     */
    private class CargaImagenes extends AsyncTask<String, String, String> {

        ProgressDialog pDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            //Iniciar ProgressDialog
            pDialog = new ProgressDialog(Buscar_Cliente_Imp.this);
            pDialog.setMessage("Cargando...");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }

        @Override
        protected String doInBackground(String[] ok_paramentros) {
            Log.i("doInBackground","Entra en doInBackground");
            String ok = buscar_sqlite();
            return ok;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A null result means buscar_sqlite found no matches; otherwise COD holds the article
            // code of the last matched record.
            if (result != null) {
                pDialog.dismiss();
                // An article code equal to the text "null" marks the end of the list and triggers
                // the extra toast; both branches then show the same results.
                if(COD.equalsIgnoreCase("null")){
                    Toast.makeText(getApplicationContext(), ".:Tope de lista:." , Toast.LENGTH_LONG).show();

                    listView.setAdapter(new ItemAdapter(Buscar_Cliente_Imp.this, items));
                    clicklist();
                }else{
                    listView.setAdapter(new ItemAdapter(Buscar_Cliente_Imp.this, items));
                    clicklist();
                }
            }else{
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS" , Toast.LENGTH_LONG).show();
            }
        }
    }
    public void clicklist_categoria(){
        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Get the Item from ListView
                final item_categoria item = (item_categoria) listView.getAdapter().getItem(position);
                Intent i = new Intent(Buscar_Cliente_Imp.this, SubCategoriaImp.class);
                i.putExtra("cuenta", CUENTA);
                i.putExtra("tienda", barra);
                i.putExtra("categoria", item.getcod());
                startActivity(i);
            }
        });
    }


    public void clicklist(){
        listView.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                // Get the Item from ListView
                final Item item = (Item) listView.getAdapter().getItem(position);
                Intent t = new Intent(Buscar_Cliente_Imp.this, ProductodImp.class);
                t.putExtra("url", item.geturl());
                t.putExtra("title", item.getTitle());
                t.putExtra("var", item.getvar());
                t.putExtra("precio", item.getPRECIO());
                t.putExtra("codigo_articulo",item.getCOD());
                t.putExtra("cuenta", CUENTA);
                t.putExtra("tienda", barra);
                startActivity(t);
            }
        });
    }
    /**
     * Reads only the image bounds first, then decodes with a sample size of the larger ceiling
     * ratio. Example: 1200x900 with a 300x300 target gives widthRatio 4 and heightRatio 3, so the
     * sample size is 4; BitmapFactory applies sample sizes as powers of two.
     */
    Bitmap ShrinkBitmap(String file, int width, int height){

        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        bmpFactoryOptions.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(file, bmpFactoryOptions);

        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

        // Images already within the target size are decoded at full resolution.
        if (heightRatio > 1 || widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }

        bmpFactoryOptions.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }
    private String categoria_act() {


        // Each stored category name serves as both the displayed text, padded with newlines, and
        // the code passed on a tap.
        for(int i = 0; i < categoriaa.size(); i++) {
            String cod_categoria = (categoriaa.get(i));
            itemss.add(new item_categoria("\n"+cod_categoria+"\n",cod_categoria,"null",null));
        }


        return "ok";
    }
    /**
     * Loads every product from sqlite as a flat list and appends each match to items. Returns "ok"
     * if items is non-empty, or null if it is empty.
     */
    private String buscar_sqlite() {
        ArrayList<String> productos = new ArrayList<String>();
        int contador_buscador;
        sql.abrir();
        productos = sql.leer_producto_inicio_imp();
        sql.cerrar();
        // cada producto ocupa 13 campos consecutivos
        for (int i=0;i<productos.size();i+=13) {
            contador_buscador = 0;
            for(int e=0; e<13; e++) {
                // The search text is uppercased but the stored fields are not, so the match is
                // case-sensitive against them; e.g. "tor" becomes "TOR" and matches a title "MOTOR
                // 12V".
                if (productos.get(i + e).contains(param.toUpperCase())) {
                    contador_buscador++;
                }
            }
            // A product is added once however many of its fields match.
            if(contador_buscador>0){
                cont_items++;
                String token = productos.get(i);
                String title = productos.get(i+1);
                String num_partes = productos.get(i+2);
                String PESO = productos.get(i+3);
                String STOCK_ACTUAL = productos.get(i+4);
                String categoria = productos.get(i+5);
                String subcategoria = productos.get(i+6);
                String PRECIO = productos.get(i+7);
                // COD is the shared field that onPostExecute reads; after the loop it holds the
                // code of the last match.
                COD = productos.get(i+8);
                String campo9 = productos.get(i+9);
                String campo10 = productos.get(i+10);
                String campo11 = productos.get(i+11);
                String campo12 = productos.get(i+12);
                String var = "Codigo:" + num_partes + "\nPeso: "+ PESO + "  KG \nDisponibilidad: " + STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
                // The text "null" in the image field means no image, so the Item gets no bitmap
                // and no token.
                if (token.equals("null")){
                    items.add(new Item(null,title,"Codigo:" + num_partes + "\nPeso: "+ PESO + "  KG \nDisponibilidad: " + STOCK_ACTUAL,"$  "+PRECIO, var ,null,COD));
                }
                else
                {
                    String URL = "http://203.0.113.10/images/pe/"+token;
                    // Images are read from a fixed folder on external storage by token name and
                    // scaled to fit 300x300.
                    Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
                    items.add(new Item (bmp,title,"Codigo:" + num_partes + "\nPeso: "+ PESO + "  KG \nDisponibilidad: " + STOCK_ACTUAL,"$  "+PRECIO, var ,token,COD));
                }
            }
        }
        if (items.size()==0){
            return null;
        }else
            return "ok";
    }
    /**
     * Posts a paged product search for the current text and account; any status other than 200
     * returns null.
     */
    private String EnviarDatos(){
        try{
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, 10); // Timeout Limit
            HttpConnectionParams.setSoTimeout(httpParameters, 10);
            final AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");
            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("tag",
                    "get_buscar_producto_cuenta"));
            postValues.add(new BasicNameValuePair("parametro",
                    param));
            postValues.add(new BasicNameValuePair("cod_cuenta",
                    CUENTA));
            postValues.add(new BasicNameValuePair("contador",
                    Integer.toString(c)));
            c = c + 10;
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            int statusCode = respuesta.getStatusLine().getStatusCode();
            if (statusCode != HttpStatus.SC_OK) {
                Log.w("conexion", "Error "+statusCode+" while retrieving ");
                return null;
            }
            HttpEntity entity = respuesta.getEntity();

            try {
                if (entity != null) {
                    //Get the data in the entity
                    String retSrc = EntityUtils.toString(entity);
                    //parse json data
                    //iterate JSONArray
                    JSONObject result = new JSONObject(retSrc);
                    JSONArray tokenList = result.getJSONArray("productos");
                    // The first product's COD_ARTICULO set to the text "null" means the server has
                    // no more rows; COD is set to that value so onPostExecute shows the
                    // end-of-list toast, and "ok" is returned without adding items.
                    JSONObject of = tokenList.getJSONObject(0);
                    String error_code = of.getString("COD_ARTICULO");
                    if(error_code.equalsIgnoreCase("null")){
                        COD = of.getString("COD_ARTICULO");
                        return "ok";
                    }else{
                        for (int i=0;i<tokenList.length();i++){
                            JSONObject oj = tokenList.getJSONObject(i);
                            String token = oj.getString("URL");
                            String title = oj.getString("DESCRIPCION");
                            String num_partes = oj.getString("NUM_PARTE");
                            String PESO = oj.getString("PESO");
                            String STOCK_ACTUAL = oj.getString("STOCK_ACTUAL");
                            String categoria = oj.getString("CATEGORIA");
                            String subcategoria = oj.getString("SUBCATEGORIA");
                            String PRECIO = oj.getString("PRECIO");
                            COD = oj.getString("COD_ARTICULO");
                            String var = "Codigo:" + num_partes + "\nPeso: "+ PESO + "  KG \nDisponibilidad: " + STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
                            if (token.equals("null")){
                                items.add(new Item(null,title,"Codigo: " + num_partes + "\nPeso: "+ PESO + "  KG \nDisponibilidad: " + STOCK_ACTUAL,"$  "+PRECIO, var ,null,COD));
                            }
                            else
                            {
                                String url = "http://203.0.113.10/images/gr/"+token;
                                Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
                                items.add(new Item (bmp,title,"Codigo: " + num_partes + "\nPeso: "+ PESO + "  KG \nDisponibilidad: " + STOCK_ACTUAL,"$  "+PRECIO, var ,token,COD));
                            }
                        }
                    }
                }
                // The finally block closes the client again on every exit from the inner try,
                // including after a JSONException, which falls through to return null.
                httpclient.close();
                return "ok";
            }catch (JSONException e) {
                e.printStackTrace();
            }finally{
                if(httpclient != null){
                    httpclient.close();
                }
            }
        }
        catch (IOException e) {}
        return null;
    }
}
