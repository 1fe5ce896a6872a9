/*
 * Lists page entries for one category and subcategory of locally stored products, and lets the
 * user search products by text. onCreate reads the user and the intent extras, then categoria
 * builds the page list on a background thread from SQLite rows and binds it; tapping a page opens
 * Catalogo_categoria_imp. The search button starts CargaImagenes, which scans the local product
 * rows, fills the static items list with matches and swaps the list adapter to them; tapping a
 * product then opens ProductodImp. Once a search has run, each onPause writes an audit row with
 * the query, hit count, elapsed seconds and GPS position.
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
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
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

public class PaginacionSubcategoriaImp extends Activity{

    /**
     * Set to 0 on create and on each search; the scroll listener only starts another load while it
     * is below 1.
     */
    static int act_scroll;
    /**
     * Offset sent as "contador" to the server search; reset to 0 per search and raised by 10 per
     * request, so successive requests ask for 0, 10, 20 and so on.
     */
    static int c;
    /**
     * Holds the return value of productos_act, which is always "ok".
     */
    static String mssg;
    static String usr;
    static String param;
    /**
     * Article code of the last product processed; the text "null" here marks the end-of-list case
     * that onPostExecute reports with a toast.
     */
    String COD;
    String barra;
    private ListView listView;
    /**
     * Number of products matched by the current search, logged as the result count of the audit
     * row.
     */
    int cont_items = 0;
    /**
     * Stays false until the first accepted search; onPause and onRestart only audit and restart
     * timing after that.
     */
    boolean busco = false;
    /**
     * One helper bound to this activity; every use wraps a single read or write between abrir and
     * cerrar.
     */
    final sqlite sql = new sqlite(this);
    /**
     * Epoch seconds when the current search, or the return to the activity, began; setauditoria
     * turns endtime into the seconds elapsed since then.
     */
    long starttime;
    long endtime;
    long uptime;
    double latitude;
    double longitude;
    /**
     * Static, so it is shared by every instance of this activity and outlives each one; it is
     * cleared before each search and when leaving through the menu.
     */
    static List<Item> items=new ArrayList<Item>();
    String arre_url = "";
    static Bitmap img_logo;
    ProgressDialog pDialog;
    String CUENTA;
    /**
     * Flat list in which each product takes 13 consecutive strings.
     */
    ArrayList<String> productos = new ArrayList<String>();
    int x = 0;
    /**
     * contadorpro counts products, y is the raw page estimate and x the rounded page count.
     */
    int contadorpro = 0;
    double y = 0;
    String var = null;
    static String cod_categoria;
    static String cod_subcategoria;
    /**
     * Page entries bound to the list; static like items, and cleared by categoria before it is
     * rebuilt.
     */
    static List<item_categoria> itemss=new ArrayList<item_categoria>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, so this call has
        // to stay first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.buscar);
        act_scroll = 0;
        sql.abrir();
        // The first element of the user row is the user name, used in the audit row and by
        // Validar_usuario.
        String[] us = sql.leer_usuario();
        usr = us[0];
        sql.cerrar();
        //------------atributos enviados desde loguin o menu principal
        Bundle bun = getIntent().getExtras();
        CUENTA = bun.getString("COD_CUENTA");
        barra  = bun.getString("tienda");
        cod_categoria = bun.getString("categoria");
        cod_subcategoria = bun.getString("subcategoria");
        listView =  (ListView)findViewById(R.id.item_busqueda);
        //--establecer nombre de cuenta 
        TextView tvt = (TextView) findViewById(R.id.t_Descripcion);
        tvt.setText( barra );
        // The list first shows page entries; a search later replaces this adapter with product
        // results.
        categoria();
        
        ImageButton Buscar = (ImageButton) findViewById(R.id.b_add);
        Buscar.setOnClickListener(new View.OnClickListener() 
        {
            public void onClick(View v) 
            {    
            	TextView tv =(TextView)findViewById(R.id.t_busqueda);
                param = tv.getText() + "";
                // Detaches a previous search adapter before its backing items list is cleared, so
                // the visible list never refers to emptied data.
                if (listView.getAdapter() instanceof ItemAdapter) listView.setAdapter(null);
                items.clear();
                //------validacion --------------------------
                if(tv.getText().length()>3)
                {
                    // Every new search restarts the server offset, the hit count and the scroll
                    // gate.
                    c = 0;
                    cont_items = 0;
                    act_scroll = 0;
                    getgps();
                    uptime = 0;
                    // Timing and position are captured per search so the audit written on pause
                    // describes this query.
                    starttime = System.currentTimeMillis() / 1000;
                    // From now on every onPause writes an audit row.
                    busco = true;
                    CargaImagenes nuevaTarea = new CargaImagenes();
                    nuevaTarea.execute();
                }
                else
                {
                    Toast.makeText(getApplicationContext(),"Ingrese mas informacion para la busqueda ",Toast.LENGTH_LONG).show();
                }
            }
        });
        ImageButton imgcarrito = (ImageButton)findViewById(R.id.btn_carrito);
        imgcarrito.setVisibility(View.GONE);
        
    }
    public void onPause()
    {
        super.onPause();
        // Pausing only writes an audit row after a search has been made.
        if(busco)
        {
            setauditoria();
        }
    }
    public void onRestart()
    {
        super.onRestart();
        // On return to the activity the GPS fix and start time are taken again, so the next audit
        // measures only the time since the return.
        if(busco)
        {
            getgps();
            uptime = 0;
            starttime = System.currentTimeMillis() / 1000;
        }

    }
    private void getgps()
    {
        GPSTracker gps = new GPSTracker(this);
        // When location is unavailable, latitude and longitude keep their earlier values (0.0 if
        // never set) and the user is asked to enable it.
        if(gps.canGetLocation())
        {
            latitude=gps.getLatitude();
            longitude=gps.getLongitude();
        }
        else
        {
            gps.showSettingsAlert();
        }
    }
    private void setauditoria()
    {
        try
        {
            endtime = System.currentTimeMillis() / 1000;
            // Turns the timestamp into elapsed seconds: a start of 1000 and an end of 1045 give
            // 45.
            endtime = endtime -  starttime;
            //Guardar en sqlite
            sql.abrir();
            // Twelve positional values in the order registro_auditoria receives them; "2" is the
            // type code for this search and the last four are left empty.
            ArrayList<String> auditoria = new ArrayList<String>();
            auditoria.add(usr);
            auditoria.add(getDateTime());//fecha y hora
            auditoria.add("2");//tipo
            auditoria.add("" + param);//param
            auditoria.add("" + cont_items);//resultado
            auditoria.add("" + endtime);//tiempo
            auditoria.add("" + latitude);
            auditoria.add("" + longitude);
            auditoria.add("");
            auditoria.add("");
            auditoria.add("");
            auditoria.add("");
            sql.registro_auditoria(auditoria);
            sql.cerrar();
        }catch (Exception ex)
        {
        }
    }
    private String getDateTime()
    {
        // Formats the current local time with a four-digit year and a 24-hour clock.
        DateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
    public void categoria()
    {
        itemss.clear();
        // Non-cancelable dialog shown on the UI thread before the work starts and dismissed from
        // the UI runnable below.
        final ProgressDialog progress = ProgressDialog.show(this, "..Espere..", "Cargando Categorias", false);
        new Thread(new Runnable() {

            public void run() {
                // The database read runs off the UI thread.
                mssg = productos_act();
                // Adapter changes must happen on the UI thread, so binding is posted back through
                // runOnUiThread.
                runOnUiThread(new Runnable() {

                    public void run() {
                        //Estas en el hilo grafico
                        progress.dismiss();
                        listView.setAdapter(new ItemAdapter_categoria(PaginacionSubcategoriaImp.this,itemss));
                        // The click listener is set after the adapter so taps resolve to page
                        // entries.
                        clicklist_categoria();
                    }
                });

            }

        }).start();

    }

    private String productos_act()
    {
        sql.abrir();
        productos = sql.leer_producto_inicio_imp(cod_categoria,cod_subcategoria);
        sql.cerrar();
        contadorpro = 0;
        // Counts products by stepping 13 entries at a time: a list of 39 entries gives 3 products.
        for(int i=0;i<productos.size();i+=13)
        {
            contadorpro++;
        }
        // Ten products per page: 23 products give 2.3 + 0.4 = 2.7, which rounds to 3 pages, while
        // 20 give 2.4, which rounds to 2; no products give 0 pages.
        y =(float)contadorpro/10f+0.40f;
        x = (int)Math.round(y);
        for(int e =0;e<x;e++)
        {
            String num = ""+(e+1);
            String numero = "PAGINA "+(e+1);
            // Each entry carries the label wrapped in newlines, both category codes and the page
            // number as text, "1", "2" and so on.
            itemss.add(new item_categoria("\n"+numero+"\n",cod_categoria,cod_subcategoria,num));

        }
        return "ok";
}
    /**
     * Posts tag get_paginacion with both category codes and appends one page entry per element of
     * the "paginacion" array, using NUMERO as the label and NUM as the page number. It returns
     * "ok" on success, "error1" when the JSON cannot be read and "error2" when the request throws
     * an IOException.
     */
    private String EDatos()
    {
        AndroidHttpClient httpclient =AndroidHttpClient.newInstance("Android");
        String retval="error2";
        try
        {
			/*----- Timeout Parameters----*/
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 10;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("tag","get_paginacion"));
            postValues.add(new BasicNameValuePair("cod_categoria",cod_categoria));
            postValues.add(new BasicNameValuePair("cod_subcategoria",cod_subcategoria));
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpEntity entity = null;
            HttpResponse respuesta = httpclient.execute(httppost);
            entity = respuesta.getEntity();
            try
            {
                if (entity != null)
                {
                    String retSrc  = EntityUtils.toString(entity);
                    JSONObject result = new JSONObject(retSrc);
                    JSONArray tokenList = result.getJSONArray("paginacion");
                    for( int i=0; i<tokenList.length();i++)
                    {
                        JSONObject oj = tokenList.getJSONObject(i);
                        String num = oj.getString("NUM");
                        String numero = oj.getString("NUMERO");
                        itemss.add(new item_categoria("\n"+numero+"\n",cod_categoria,cod_subcategoria,num));

                    }
                }
                httpclient.close();
                retval = "ok";
            }catch(JSONException e)
            {
                e.printStackTrace();
                retval="error1";
            }

        }catch(IOException e)
        {

        }
        return retval;
    }
    /**
     * Returns "user_ok" for a signed-in user. For the "offline" user it shows a non-cancelable
     * dialog and returns "false" at once, before the user answers, so callers cannot wait for the
     * choice; var is inserted into the message.
     */
    String Validar_usuario(String var)
    {
        String r;
        sql.abrir();
        String[] us = sql.leer_usuario();
        usr = us[0];
        sql.cerrar();
        if(usr.equals("offline"))
        {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setMessage("¿Debe iniciar sesión para poder acceder "+var+"?");
            // Setting Dialog Title
            alertDialog.setTitle("INFORMACIÓN");
            // Setting Icon to Dialog
            alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
            // Setting Cancelable
            alertDialog.setCancelable(false);
            // Setting Positive "Yes" Btn
            alertDialog.setPositiveButton("Iniciar ahora!",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting deletes the offline user row and opens Login with
                            // indicador set to "iniciar".
                            sql.abrir();
                            sql.delete(usr);
                            sql.cerrar();
                            Intent e = new Intent(PaginacionSubcategoriaImp.this, Login.class);
                            e.putExtra("indicador", "iniciar");
                            startActivity(e);
                        }
                    });
            // Setting Negative "NO" Btn
            alertDialog.setNegativeButton("Cancelar.",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Toast.makeText(getApplicationContext(),
                                    "Inicio de sesión cancelada", Toast.LENGTH_LONG).show();
                        }
                    });

            // Showing Alert Dialog
            r = "false";
            alertDialog.show();
        }
        else
        {
            r = "user_ok";
        }

        return r;
    }
    /**
     * Installs a listener that starts another CargaImagenes when the list is scrolled to its end
     * and act_scroll is below 1.
     */
    public void Scroll()
    {
        listView.setOnScrollListener(new AbsListView.OnScrollListener()
        {

            public void onScrollStateChanged(AbsListView arg0, int arg1) {

            }

            public void onScroll(AbsListView listView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often; load narrows it to the moment the last row is fully shown.
                if(load(firstVisibleItem, visibleItemCount, totalItemCount))
                {
                    if(act_scroll < 1)
                    {
                        CargaImagenes nuevaTarea = new CargaImagenes();
                        nuevaTarea.execute();
                    }
                }
            }
        });
    }
    /**
     * True only when the last adapter item is on screen and its view's bottom edge lies within the
     * list height. With 20 items, first visible 15 and 5 visible, 15 + 5 equals 20, so the fifth
     * child's bottom is checked. moreRows is always true, so lastItem alone decides.
     */
    protected boolean load(int firstVisibleItem,int visibleItemCount, int totalItemCount)
    {
        boolean lastItem = false;
        boolean moreRows = true;
        if((firstVisibleItem + visibleItemCount == totalItemCount)
                && (listView.getChildAt(visibleItemCount - 1) != null)
                && (listView.getChildAt(visibleItemCount - 1).getBottom() <= listView.getHeight())) {
            lastItem = true;
        }
        return moreRows && lastItem;
    }
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.prueba, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only item1 is handled; every selection still returns true.
        switch(item.getItemId())
        {
            case R.id.item1:
            {
                // Clears the static search results before the main menu opens, so they are not
                // carried into a later instance.
                items.clear();
                Intent e = new Intent(PaginacionSubcategoriaImp.this, MenuPrincipal.class);
                startActivity(e);
            }
        }
        return true;
    }

    //-------Redimenciona imagen y la devuelve
    Bitmap ShrinkBitmap(String file, int width, int height)
    {
        // Two-pass decode: first only the image size is read, then the image is decoded with a
        // sample size chosen from it.
        BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile returns no bitmap and only fills outWidth and
        // outHeight.
        bmpFactoryOptions.inJustDecodeBounds = true;
        Bitmap bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);

        // For a 1200 by 900 image and a 300 by 300 target, heightRatio is 3 and widthRatio is 4,
        // so inSampleSize becomes 4 and the result is about 300 by 225.
        int heightRatio = (int)Math.ceil(bmpFactoryOptions.outHeight/(float)height);
        int widthRatio = (int)Math.ceil(bmpFactoryOptions.outWidth/(float)width);

        // Images already within the target keep the default sample size and are decoded at full
        // size.
        if (heightRatio > 1 || widthRatio > 1)
        {
            if (heightRatio > widthRatio)
            {
                bmpFactoryOptions.inSampleSize = heightRatio;
            } else
            {
                bmpFactoryOptions.inSampleSize = widthRatio;
            }
        }
        bmpFactoryOptions.inJustDecodeBounds = false;
        // If the file cannot be decoded, decodeFile returns null and the caller's Item carries no
        // bitmap.
        bitmap = BitmapFactory.decodeFile(file, bmpFactoryOptions);
        return bitmap;
    }
    /**
     * Server-side paged search: posts the query, the account and the offset c, then turns each
     * element of the "productos" array into an Item. If the first element's COD_ARTICULO is the
     * text "null", it stores that in COD and returns "ok" without adding items. It returns null on
     * a non-200 status, an IOException or unreadable JSON.
     */
    private String EnviarDatos()
    {

        try{
                /*----- Timeout Parameters----*/
            HttpParams httpParameters = new BasicHttpParams();
            int timeoutConnection = 10;
            HttpConnectionParams.setConnectionTimeout(httpParameters, timeoutConnection);
            int timeoutSocket = 10;
            HttpConnectionParams.setSoTimeout(httpParameters, timeoutSocket);
            AndroidHttpClient httpclient = AndroidHttpClient.newInstance("Android");

            HttpPost httppost = new HttpPost("http://203.0.113.10/glbwsrv/");
            List<NameValuePair> postValues = new ArrayList<NameValuePair>();
            postValues.add(new BasicNameValuePair("tag","get_buscar_producto_cuenta"));
            postValues.add(new BasicNameValuePair("parametro",param));
            postValues.add(new BasicNameValuePair("cod_cuenta",CUENTA));
            postValues.add(new BasicNameValuePair("contador",Integer.toString(c)));
            // The offset advances before the request is sent, so a failed request still moves it
            // on by 10.
            c+= 10;
            httppost.setEntity(new UrlEncodedFormEntity(postValues));
            HttpResponse respuesta = httpclient.execute(httppost);
            int statusCode = respuesta.getStatusLine().getStatusCode();
            if(statusCode == HttpStatus.SC_OK)
            {
                HttpEntity entity = respuesta.getEntity();
                try {

                    if (entity != null)
                    {
                        String retSrc  = EntityUtils.toString(entity);
                        JSONObject result = new JSONObject(retSrc);
                        JSONArray tokenList = result.getJSONArray("productos");
                        //--para el caso sea ultimo registro enviar advertencia
                        JSONObject of = tokenList.getJSONObject(0);
                        String ultimo = of.getString("COD_ARTICULO");
                        if(ultimo.equalsIgnoreCase("null"))
                        {
                            COD = of.getString("COD_ARTICULO");

                            return "ok";
                        }
                        for( int i=0; i<tokenList.length();i++)
                        {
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
                            String var ="Codigo:"+num_partes+"\nPeso: "+ PESO + "  KG \nDisponibilidad: "+STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;
                            // The text "null" in URL means the product has no image.
                            if(token.equals("null"))
                            {
                                items.add(new Item(null,title,"Peso: "+ PESO + "  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,null,COD));
                            }else
                            {
                                String s = "http://203.0.113.10/images/gr/"+ token;
                                // The bitmap comes from the local copy named by the token, scaled
                                // to about 300 by 300.
                                Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
                                items.add(new Item(bmp,title,"Peso: "+ PESO + "  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,token,COD));
                            }

                        }
                    }
                    httpclient.close();
                } catch(JSONException e)
                {
                    e.printStackTrace();
                    return null;
                }finally
                {
                    // The finally block closes the client on both the success and the JSON error
                    // paths.
                    if (httpclient != null)
                    {
                        httpclient.close();
                    }
                }
            }
            else
            {
                Log.w("conexion","Error "+statusCode+" while retrieving ");
                return null;
            }
        }catch(IOException e)
        {
            return null;
        }
        return "ok";
    }
    /**
     * Runs the local search off the UI thread behind a non-cancelable spinner. onPostExecute binds
     * items to a new ItemAdapter and enables product taps when something matched, or shows a
     * no-match toast when buscar_sqlite returns null.
     */
    private class CargaImagenes extends AsyncTask<String, String, String>
    {
        ProgressDialog pDialog;
        protected void onPreExecute() 
        {
            super.onPreExecute();
            pDialog = new ProgressDialog(PaginacionSubcategoriaImp.this);
            pDialog.setMessage("Cargando...");
            pDialog.setCancelable(false);
            pDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pDialog.show();
        }
        @Override
        protected String doInBackground(String... params) {
            Log.i("doInBackground", "Entra en doInBackground");
            return  buscar_sqlite();
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);

            if(result != null)
            {
                pDialog.dismiss();

                // COD holds the code of the last matched row; the text "null" there adds an
                // end-of-list toast, and both branches then bind the same adapter.
                if(COD.equalsIgnoreCase("null"))
                {

                    Toast.makeText(getApplicationContext(),".:Tope de lista:.",Toast.LENGTH_LONG).show();
                    listView.setAdapter(new ItemAdapter(PaginacionSubcategoriaImp.this,items));
                    clicklist();
                }else
                {
                    listView.setAdapter(new ItemAdapter(PaginacionSubcategoriaImp.this,items));
                    clicklist();
                }
            }
            else
            {
                pDialog.dismiss();
                Toast.makeText(getApplicationContext(), "NO SE ENCONTRARON COINCIDENCIAS", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * A tapped page opens Catalogo_categoria_imp with the account, the store name, the page number
     * and the category codes stored in that entry; getestado is sent as cod_subcategoria.
     */
    public void clicklist_categoria()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                item_categoria item = (item_categoria) listView.getAdapter().getItem(position);
                //cargar pagina seleccionada
                Intent i  = new Intent(PaginacionSubcategoriaImp.this,Catalogo_categoria_imp.class);
                i.putExtra("COD_CUENTA",CUENTA);
                i.putExtra("tienda",barra);
                i.putExtra("numero",item.getNum());
                i.putExtra("cod_categoria",item.getcod());
                i.putExtra("cod_subcategoria", item.getestado());
                startActivity(i);
            }
        });
    }
    /**
     * A tapped product opens ProductodImp with its image token, title, detail text, price and
     * code, plus the account and the store name.
     */
    public void clicklist()
    {
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapter, View view, int position, long id)
            {
                Item item = (Item) listView.getAdapter().getItem(position);
                //      Put extra info to next intent
                Intent i  = new Intent(PaginacionSubcategoriaImp.this, ProductodImp.class);
                i.putExtra("url", item.geturl());
                i.putExtra("title", item.getTitle());
                i.putExtra("var", item.getvar());
                i.putExtra("precio", item.getPRECIO());
                i.putExtra("codigo_articulo", item.getCOD());
                i.putExtra("cuenta",CUENTA);
                i.putExtra("tienda",barra);
                startActivity(i);
            }
        });
    }
    /**
     * Scans the local product rows 13 entries at a time and adds an Item for every product where
     * any field contains the upper-cased query. The match is case-sensitive after upper-casing, so
     * the query "abc" finds "ABC" but not stored lower-case "abc". It returns null when no product
     * matched and "ok" otherwise.
     */
    private String buscar_sqlite()
    {
        ArrayList<String>productos = new ArrayList<String>();
        sql.abrir();
        // Uses the overload without category arguments, unlike the read in productos_act.
        productos = sql.leer_producto_inicio_imp();
        sql.cerrar();
        // The row size must be a multiple of 13; otherwise get(i+e) runs past the end and throws
        // inside the background task.
        for(int i =0;i<productos.size();i+=13)
        {
            int contador_buscador=0;
            for(int e =0;e<13;e++)
            {
                //--condicion
                if(productos.get(i+e).contains(param.toUpperCase()))
                {
                    contador_buscador++;
                }
            }
            // A product counts once, however many of its fields match.
            if(contador_buscador>0)
            {
                cont_items++;
                String token = productos.get(i);
                String title = productos.get(i+1);
                String num_partes = productos.get(i+2);
                String PESO = productos.get(i+3);
                String STOCK_ACTUAL = productos.get(i+4);
                String categoria = productos.get(i+5);
                String subcategoria = productos.get(i+6);
                String PRECIO = productos.get(i+7);
                // COD is overwritten on each match, so after the loop it holds the last match's
                // code.
                COD = productos.get(i+8);
                String s = productos.get(i+9);
                String s1 = productos.get(i+10);
                String s2 = productos.get(i+11);
                String s3 = productos.get(i+12);
                //---variable para un listado de campos
                String var ="Codigo:"+num_partes+"\nPeso: "+ PESO + "  KG \nDisponibilidad: "+STOCK_ACTUAL+"\nCategoria: "+categoria+"\nSubcategoria: "+subcategoria;

                // The text "null" as token means no image, so the Item gets neither a bitmap nor
                // an image token.
                if(token.equals("null"))
                {
                    items.add(new Item(null,title,"Codigo:"+num_partes+"\nPeso: "+ PESO + "  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,null,COD));

                }else
                {
                    //--se agrega http:
                    String s4 =  "http://203.0.113.10/images/pe/"+token;

                    Bitmap bmp = ShrinkBitmap("/storage/extSdCard/imgmaqsum/"+token,300,300);
                    items.add(new Item(bmp,title,"Codigo:"+num_partes+"\nPeso: "+ PESO + "  KG \nDisponibilidad: "+STOCK_ACTUAL,"$  "+PRECIO,var,token,COD));
                }
            }
        }
        // items was cleared by the search button before this task ran, so an empty list here means
        // nothing matched.
        if(items.size() == 0)
        {
            return null;
        }
        return  "ok";
    }
}
