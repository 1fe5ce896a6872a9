/*
 * Keeps a local SQLite database of ten tables through one SQLiteOpenHelper subclass: users, a
 * visit permission value, an audit log, and product lists with their category lookups. Writers
 * take a flat ArrayList<String> and read it in fixed-size groups, 12 values per audit row and 13
 * per product row, and readers hand back the same flat layout so callers step through it in
 * strides of 13. registro_producto_inicio and registro_producto_inicio_imp fill the category
 * tables as a side effect, and leer_categoria, leer_subcategoria and their _imp twins read those
 * back. upLoadAuditoria reads every audit row, passes each one to an Access object and deletes the
 * local rows only when that pass ends without an exception. Methods open the database lazily
 * through getReadableDatabase or getWritableDatabase, so whichever call comes first creates the
 * schema.
 */
package com.soltaria.pack;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * One helper instance owns the connection; once the database is open, repeated getWritableDatabase
 * and getReadableDatabase calls in the methods below return that same open database rather than
 * reopening it.
 */
public class sqlite extends SQLiteOpenHelper {

    /**
     * The context is passed to SQLiteOpenHelper only to locate the database file; nothing is
     * opened here, so constructing the helper is cheap and onCreate waits until the first read or
     * write.
     */
    public sqlite(Context ct){
        // Null selects the default cursor factory, and version 1 means onUpgrade runs only after
        // this number is raised in a later build.
        super(ct,"base_datos",null,1);

    }



    // Called when the database is created for the first time. This is where the
    // creation of tables and the initial population of the tables should happen.
    @Override
    public void onCreate(SQLiteDatabase db) {

// Every column except _id is TEXT, so prices, stock, coordinates and dates are stored and returned
// as strings and any numeric handling is left to callers.
db.execSQL("CREATE TABLE USUARIOS(_id INTEGER PRIMARY KEY AUTOINCREMENT, USER TEXT);");
// PRODUCTOS, PRODUCTOS_INICIO and PRODUCTOS_INICIO_IMP share the same 13 data columns in the same
// order, which is why one 13-value group layout serves all three writers and all product readers.
db.execSQL("CREATE TABLE PRODUCTOS(_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, DESCRIPCION TEXT, NUM_PARTE TEXT, PESO TEXT, STOCK_ACTUAL TEXT, CATEGORIA TEXT, SUBCATEGORIA TEXT, PRECIO TEXT, COD_ARTICULO TEXT, DESTACADO TEXT, OFERTA TEXT, PRECIO_OFERTA TEXT, DESCUENTO TEXT );");
db.execSQL("CREATE TABLE PRODUCTOS_INICIO(_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, DESCRIPCION TEXT, NUM_PARTE TEXT, PESO TEXT, STOCK_ACTUAL TEXT, CATEGORIA TEXT, SUBCATEGORIA TEXT, PRECIO TEXT, COD_ARTICULO TEXT, DESTACADO TEXT, OFERTA TEXT, PRECIO_OFERTA TEXT, DESCUENTO TEXT );");
// CATEGORIA_SUB and CATEGORIAS have no unique constraint; duplicates are kept out only by the
// lookup in CategoriaSub and Categoria.
db.execSQL("CREATE TABLE CATEGORIA_SUB(_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORIA TEXT, SUBCATEGORIA TEXT);");
db.execSQL("CREATE TABLE CATEGORIAS(_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORIA TEXT);");
// The _IMP tables mirror PRODUCTOS_INICIO, CATEGORIA_SUB and CATEGORIAS column for column, so the
// _imp methods can hold a second catalogue without touching the first.
db.execSQL("CREATE TABLE PRODUCTOS_INICIO_IMP(_id INTEGER PRIMARY KEY AUTOINCREMENT, URL TEXT, DESCRIPCION TEXT, NUM_PARTE TEXT, PESO TEXT, STOCK_ACTUAL TEXT, CATEGORIA TEXT, SUBCATEGORIA TEXT, PRECIO TEXT, COD_ARTICULO TEXT, DESTACADO TEXT, OFERTA TEXT, PRECIO_OFERTA TEXT, DESCUENTO TEXT );");
db.execSQL("CREATE TABLE CATEGORIA_SUB_IMP(_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORIA TEXT, SUBCATEGORIA TEXT);");
db.execSQL("CREATE TABLE CATEGORIAS_IMP(_id INTEGER PRIMARY KEY AUTOINCREMENT, CATEGORIA TEXT);");
// AUDITORIA has 12 data columns, matching the 12-value stride in registro_auditoria and the first
// 12 of the 13 values per row that upLoadAuditoria collects.
db.execSQL("CREATE TABLE AUDITORIA(_id INTEGER PRIMARY KEY AUTOINCREMENT, USER TEXT, FECHA TEXT, TIPO TEXT, CRITERIO TEXT, ITEMS TEXT, TIEMPO TEXT, LATITUD TEXT, LONGITUD TEXT, CATEGORIA TEXT, SUBCATEGORIA TEXT, COD_ARTICULO TEXT, PAGINA TEXT);");
// VISITAS holds one text column; leervisitas reads back only the value of the last row the cursor
// returns.
db.execSQL("CREATE TABLE VISITAS(_id INTEGER PRIMARY KEY AUTOINCREMENT, PERMISO TEXT);");


    }
    /**
     * Removes every USUARIOS row whose USER equals usr exactly; the value is bound as a selection
     * argument, so quotes in it are not read as SQL, and no match simply deletes nothing.
     */
    public void delete(String usr) 
    {       
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("USUARIOS", "USER=?", new String[] {usr});
    }
    /**
     * Clears the whole VISITAS table; a null where clause deletes all rows, leaving leervisitas to
     * return null until registro_visitas runs again.
     */
    public void deletevisitas() 
    {       
        SQLiteDatabase db = this.getWritableDatabase();
        db.delete("VISITAS", null, null);
    }

    // Called when the database needs to be upgraded. The implementation
    // should use this method to drop tables, add tables, or do anything else it
    // needs to upgrade to the new schema version.
    @Override
    public void onUpgrade(SQLiteDatabase db, int version_a, int version_n) {
        // IF EXISTS lets the drops succeed even when a table was never created, so the upgrade
        // cannot fail halfway through the list.
        db.execSQL("DROP TABLE IF EXISTS USUARIOS;");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTOS;");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTOS_INICIO;");
        db.execSQL("DROP TABLE IF EXISTS CATEGORIA_SUB;");
        db.execSQL("DROP TABLE IF EXISTS CATEGORIAS;");
        db.execSQL("DROP TABLE IF EXISTS PRODUCTOS_INICIO_IMP;");
        db.execSQL("DROP TABLE IF EXISTS CATEGORIA_SUB_IMP;");
        db.execSQL("DROP TABLE IF EXISTS CATEGORIAS_IMP;");
        db.execSQL("DROP TABLE IF EXISTS AUDITORIA;");
        db.execSQL("DROP TABLE IF EXISTS VISITAS;");
        // Rebuilding through onCreate leaves an empty schema, so every stored user, product,
        // category and unsent audit row is lost on a version change.
        onCreate(db);
        
    }
    /**
     * Appends audit rows from a flat list read in groups of 12 in column order USER, FECHA, TIPO,
     * CRITERIO, ITEMS, TIEMPO, LATITUD, LONGITUD, CATEGORIA, SUBCATEGORIA, COD_ARTICULO, PAGINA;
     * an empty list inserts nothing.
     */
    public void registro_auditoria(ArrayList<String> result)
    {
        ContentValues values;
        // The list size must be a multiple of 12: with 30 values, rows starting at 0 and 12 are
        // inserted, then i becomes 24 and result.get(35) throws IndexOutOfBoundsException, leaving
        // the two earlier rows already committed.
        for(int i = 0; i < result.size(); i = i+12)
        {
             
            values = new ContentValues();
            values.put("USER",result.get(i));
            values.put("FECHA",result.get(i+1));
            values.put("TIPO",result.get(i+2));
            values.put("CRITERIO",result.get(i+3));
            values.put("ITEMS",result.get(i+4));
            values.put("TIEMPO",result.get(i+5));
            values.put("LATITUD",result.get(i+6));
            values.put("LONGITUD",result.get(i+7));
            values.put("CATEGORIA",result.get(i+8));
            values.put("SUBCATEGORIA",result.get(i+9));
            values.put("COD_ARTICULO",result.get(i+10));
            values.put("PAGINA",result.get(i+11));

            // Each insert runs on its own, without an enclosing transaction, so rows written
            // before a failure stay in the table.
            this.getWritableDatabase().insert("AUDITORIA", null, values);

        }            
    }
    /**
     * Appends one PERMISO row on every call without clearing older ones; since leervisitas keeps
     * the last row it reads, deletevisitas is what resets the stored value.
     */
    public void registro_visitas(String var)
    {
        ContentValues values;

            values = new ContentValues();
            values.put("PERMISO",var);

            this.getWritableDatabase().insert("VISITAS", null, values); 

    }
    /**
     * Returns "ok" after every AUDITORIA row has been handed to Access and deleted locally, "ok"
     * with nothing done when the table is empty, and "error" when the Access step throws, in which
     * case no local rows are deleted and they are sent again on the next call.
     */
    public String upLoadAuditoria()
    {

        
        ArrayList<String> result = new ArrayList<String>();
        ArrayList<String> resultfinal = new ArrayList<String>();

        
        // _id is fetched along with the data so each row can be deleted by its key after it is
        // sent.
        String[] columnas = new String[] {"_id","USER","FECHA","TIPO","CRITERIO","ITEMS","TIEMPO","LATITUD","LONGITUD","CATEGORIA","SUBCATEGORIA","COD_ARTICULO","PAGINA"};
        
// With no selection, every audit row is read in one pass.
Cursor c = this.getReadableDatabase().query("AUDITORIA", columnas, null, null, null, null, null);

int ID = c.getColumnIndex("_id");
int USER = c.getColumnIndex("USER"); 
int FECHA = c.getColumnIndex("FECHA");
int TIPO = c.getColumnIndex("TIPO");
int CRITERIO = c.getColumnIndex("CRITERIO");
int ITEMS = c.getColumnIndex("ITEMS");
int TIEMPO = c.getColumnIndex("TIEMPO");
int LATITUD = c.getColumnIndex("LATITUD");
int LONGITUD = c.getColumnIndex("LONGITUD");
int CATEGORIA = c.getColumnIndex("CATEGORIA");
int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
int COD_ARTICULO = c.getColumnIndex("COD_ARTICULO");
int PAGINA = c.getColumnIndex("PAGINA");

 int contador = 0;
// On an empty table moveToFirst leaves the cursor after the last row, so the loop body never runs
// and contador stays 0.
c.moveToFirst();
while(!c.isAfterLast()){
            
            result.add(c.getString(USER));
            result.add(c.getString(FECHA));
            result.add(c.getString(TIPO));
            result.add(c.getString(CRITERIO));
            result.add(c.getString(ITEMS));
            result.add(c.getString(TIEMPO));
            result.add(c.getString(LATITUD));
            result.add(c.getString(LONGITUD));
            result.add(c.getString(CATEGORIA));
            result.add(c.getString(SUBCATEGORIA));
            result.add(c.getString(COD_ARTICULO));
            result.add(c.getString(PAGINA));
            // _id is appended last, giving 13 values per row: the 12 data fields at offsets 0 to
            // 11 and the key at offset 12, e.g. the second row's key sits at index 13 + 12 = 25.
            result.add(c.getString(ID));
            
            contador++;
            c.moveToNext();
        }
// Access is set up only when there is at least one row; otherwise control falls through to the
// delete loop, which runs zero times.
if(contador > 0)
{        
        try
        {
        Access ac = new Access();
        System.out.println("iniciando sesion en la base ");

        // inicio is called once before any insert_auditoria and close once after the loop, so all
        // rows share one Access session.
        ac.inicio();
        
        int  i;
        // resultfinal is a copy of every value with apostrophes removed, e.g. an ITEMS value of
        // "it's" is sent as "its"; the original list is kept for the key lookup in the delete
        // loop.
        for(i=0;i < result.size();i++)
        {
        resultfinal.add(result.get(i).toString().replace("'", ""));
        }

        // The stride of 13 matches the layout built above, so i always lands on a row's USER value
        // and the key at i + 12 is skipped when calling insert_auditoria.
        for(i=0;i < resultfinal.size();i = i+13)
        {
            System.out.println("error " + result.get(i));
        // Twelve values per row are passed positionally in AUDITORIA column order, so any change
        // to the column order above must be made here too.
        ac.insert_auditoria(resultfinal.get(i).toString(), resultfinal.get(i+1).toString(), resultfinal.get(i+2).toString(), resultfinal.get(i+3).toString(), resultfinal.get(i+4).toString(), resultfinal.get(i+5).toString(), resultfinal.get(i+6).toString(), resultfinal.get(i+7).toString(), resultfinal.get(i+8).toString(), resultfinal.get(i+9).toString(), resultfinal.get(i+10).toString(), resultfinal.get(i+11).toString());
        }
        ac.close();
        }
        catch(Exception ex)
        {
            // Any exception from the Access calls ends up here, and returning at once is what
            // keeps the delete loop below from running.
            System.out.println("error " + ex.getMessage());
        return "error";    
        }
        
        
        
}

        // This point is reached only when the upload finished without throwing or there were no
        // rows to send.
        int i;
        for(i=0;i < result.size();i=i+13)
        {
         // The where clause is built by appending the key read from _id; SQLite matches column
         // names case-insensitively, so _ID refers to _id.
         this.getWritableDatabase().delete("AUDITORIA", "_ID="+result.get(i+12), null);
        }    
    return "ok";    
    }
    /**
     * Replaces the whole PRODUCTOS table with the products in result, 13 values per product in the
     * order URL, DESCRIPCION, NUM_PARTE, PESO, STOCK_ACTUAL, CATEGORIA, SUBCATEGORIA, PRECIO,
     * COD_ARTICULO, DESTACADO, OFERTA, PRECIO_OFERTA, DESCUENTO; an empty list leaves the table
     * empty.
     */
    public void registro_producto(ArrayList<String> result)
    {
        // The table is cleared before any insert and outside a transaction, so if the list length
        // is not a multiple of 13 the loop throws partway and PRODUCTOS holds only the groups
        // before the short one.
        this.getWritableDatabase().delete("PRODUCTOS", null, null);
        ContentValues values;
        int i = 0;   
        for(i = 0; i < result.size(); i = i+13)
        {
             
            
            values = new ContentValues();
            values.put("URL",result.get(i));
            values.put("DESCRIPCION",result.get(i+1));
            values.put("NUM_PARTE",result.get(i+2));
            values.put("PESO",result.get(i+3));
            values.put("STOCK_ACTUAL",result.get(i+4));
            values.put("CATEGORIA",result.get(i+5));
            values.put("SUBCATEGORIA",result.get(i+6));
            values.put("PRECIO",result.get(i+7));
            values.put("COD_ARTICULO",result.get(i+8));
            values.put("DESTACADO",result.get(i+9));
            values.put("OFERTA",result.get(i+10));
            values.put("PRECIO_OFERTA",result.get(i+11));
            values.put("DESCUENTO",result.get(i+12));

            // leer_producto returns values in this same order without _id, so its output can be
            // passed back here unchanged.
            this.getWritableDatabase().insert("PRODUCTOS", null, values);

        }            
    }            


    /**
     * Replaces PRODUCTOS_INICIO and rebuilds CATEGORIAS and CATEGORIA_SUB from the same products,
     * so the category lists always describe exactly the products stored here.
     */
    public void registro_producto_inicio(ArrayList<String> result)
    {
        // The three deletes come first so the category lookups below start from empty tables,
        // which is what lets the first product skip its duplicate check.
        this.getWritableDatabase().delete("PRODUCTOS_INICIO", null, null);
        this.getWritableDatabase().delete("CATEGORIA_SUB", null, null);
        this.getWritableDatabase().delete("CATEGORIAS", null, null);
        
        ContentValues values;
        int i = 0;   
        // primero is true only for the first group and tells the category helpers the tables are
        // still empty, so they insert without querying.
        boolean primero = true;
        for(i = 0; i < result.size(); i = i+13)
        {
             
            
            values = new ContentValues();
            values.put("URL",result.get(i));
            values.put("DESCRIPCION",result.get(i+1));
            values.put("NUM_PARTE",result.get(i+2));
            values.put("PESO",result.get(i+3));
            values.put("STOCK_ACTUAL",result.get(i+4));
            values.put("CATEGORIA",result.get(i+5));
            values.put("SUBCATEGORIA",result.get(i+6));
            values.put("PRECIO",result.get(i+7));
            values.put("COD_ARTICULO",result.get(i+8));
            values.put("DESTACADO",result.get(i+9));
            values.put("OFERTA",result.get(i+10));
            values.put("PRECIO_OFERTA",result.get(i+11));
            values.put("DESCUENTO",result.get(i+12));

            this.getWritableDatabase().insert("PRODUCTOS_INICIO", null, values);
            // The category and subcategory come from offsets 5 and 6 of the group; with products
            // (A,x), (A,y), (A,x) the result is CATEGORIAS holding A once and CATEGORIA_SUB
            // holding (A,x) and (A,y).
            CategoriaSub(result.get(i+5), result.get(i+6), primero);
            Categoria(result.get(i+5), primero);
            // Cleared after the first product, so every later product goes through the query that
            // skips values already present.
            primero = false;
        }            
    }
    /**
     * Same replace-and-rebuild as registro_producto_inicio, applied to PRODUCTOS_INICIO_IMP,
     * CATEGORIAS_IMP and CATEGORIA_SUB_IMP, so it never changes the non-_IMP tables.
     */
    public void registro_producto_inicio_imp(ArrayList<String> result)
    {
        this.getWritableDatabase().delete("PRODUCTOS_INICIO_IMP", null, null);
        this.getWritableDatabase().delete("CATEGORIA_SUB_IMP", null, null);
        this.getWritableDatabase().delete("CATEGORIAS_IMP", null, null);
        
        ContentValues values;
        int i = 0;   
        boolean primero = true;
        for(i = 0; i < result.size(); i = i+13)
        {
             
            
            values = new ContentValues();
            values.put("URL",result.get(i));
            values.put("DESCRIPCION",result.get(i+1));
            values.put("NUM_PARTE",result.get(i+2));
            values.put("PESO",result.get(i+3));
            values.put("STOCK_ACTUAL",result.get(i+4));
            values.put("CATEGORIA",result.get(i+5));
            values.put("SUBCATEGORIA",result.get(i+6));
            values.put("PRECIO",result.get(i+7));
            values.put("COD_ARTICULO",result.get(i+8));
            values.put("DESTACADO",result.get(i+9));
            values.put("OFERTA",result.get(i+10));
            values.put("PRECIO_OFERTA",result.get(i+11));
            values.put("DESCUENTO",result.get(i+12));

            this.getWritableDatabase().insert("PRODUCTOS_INICIO_IMP", null, values);
            // Calls the _Imp helpers so categories land in the _IMP tables that leer_categoria_imp
            // and leer_subcategoria_imp read.
            CategoriaSubImp(result.get(i+5), result.get(i+6), primero);
            CategoriaImp(result.get(i+5), primero);
            primero = false;
        }            
    }


    /**
     * Adds categoria to CATEGORIAS_IMP unless it is already there; estado true means the caller
     * has just emptied the table, so the insert is made without checking.
     */
    public void CategoriaImp(String categoria, boolean estado)
    {
        if(estado)
        {
        ContentValues valores;
        valores = new ContentValues();
        valores.put("CATEGORIA",categoria);
        this.getWritableDatabase().insert("CATEGORIAS_IMP", null, valores);
        }
        else
        {
            // The lookup counts matching rows instead of fetching the name; only a count of zero
            // matters.
            String[] columnas = new String[] {"_id"};
            String[] args = {categoria};
            // The value is bound as a selection argument, so names containing quotes still match
            // exactly.
            Cursor c = this.getReadableDatabase().query("CATEGORIAS_IMP", columnas, "CATEGORIA=?", args, null, null, null);
            int contador = 0;
            try
            {
            // An exception while counting is printed and the method goes on with the count reached
            // so far, so a failure before any row is counted leads to an insert.
            c.moveToFirst();
            while(!c.isAfterLast()){

                        contador++;
                        
                        c.moveToNext();
                    } 
            c.close();   
            }
            catch(Exception ex)
            {
                System.out.println("MADRE " + ex);
            }
            // Zero matches means the category is new; any existing row, even several, blocks the
            // insert.
            if(contador==0)
            {
            ContentValues valores;
            valores = new ContentValues();
            valores.put("CATEGORIA",categoria);
            this.getWritableDatabase().insert("CATEGORIAS_IMP", null, valores);  
            }
        }
    }
    /**
     * Adds the pair (categoria, subcategoria) to CATEGORIA_SUB_IMP unless that exact pair exists;
     * the same subcategoria under two categories counts as two distinct rows.
     */
    public void CategoriaSubImp(String categoria, String subcategoria, boolean estado)
    {

        
        if(estado)
        {
        ContentValues valores;
        valores = new ContentValues();
        valores.put("CATEGORIA",categoria);
        valores.put("SUBCATEGORIA",subcategoria);
        this.getWritableDatabase().insert("CATEGORIA_SUB_IMP", null, valores);  
        }
        else
        {
            String[] columnas = new String[] {"_id"};
            String[] args = {categoria, subcategoria};
            // Both columns must match, so (A,x) present does not block inserting (B,x).
            Cursor c = this.getReadableDatabase().query("CATEGORIA_SUB_IMP", columnas, "CATEGORIA=? and SUBCATEGORIA=?", args, null, null, null);
            int contador = 0;
            try
            {
            c.moveToFirst();
            while(!c.isAfterLast()){

                        contador++;
                        
                        c.moveToNext();
                    } 
            c.close();   
            }
            catch(Exception ex)
            {
                System.out.println(" " + ex);
            }   
            if(contador==0)
            {
            ContentValues valores;
            valores = new ContentValues();
            valores.put("CATEGORIA",categoria);
            valores.put("SUBCATEGORIA",subcategoria);
            this.getWritableDatabase().insert("CATEGORIA_SUB_IMP", null, valores);  
            }
        }
    }
    /**
     * Adds categoria to CATEGORIAS, skipping the lookup when estado says the table was just
     * emptied, and otherwise inserting only when no row with that name exists.
     */
    public void Categoria(String categoria, boolean estado)
    {
        if(estado)
        {
        ContentValues valores;
        valores = new ContentValues();
        valores.put("CATEGORIA",categoria);
        this.getWritableDatabase().insert("CATEGORIAS", null, valores);
        }
        else
        {
            String[] columnas = new String[] {"_id"};
            String[] args = {categoria};
            Cursor c = this.getReadableDatabase().query("CATEGORIAS", columnas, "CATEGORIA=?", args, null, null, null);
            int contador = 0;
            try
            {
            c.moveToFirst();
            while(!c.isAfterLast()){

                        contador++;
                        
                        c.moveToNext();
                    } 
            c.close();   
            }
            catch(Exception ex)
            {
                System.out.println("MADRE " + ex);
            }
            if(contador==0)
            {
            ContentValues valores;
            valores = new ContentValues();
            valores.put("CATEGORIA",categoria);
            this.getWritableDatabase().insert("CATEGORIAS", null, valores);  
            }
        }
    }
    /**
     * Keeps CATEGORIA_SUB free of repeated pairs in the same way as CategoriaSubImp, but on the
     * non-_IMP table read by leer_subcategoria.
     */
    public void CategoriaSub(String categoria, String subcategoria, boolean estado)
    {

        
        if(estado)
        {
        ContentValues valores;
        valores = new ContentValues();
        valores.put("CATEGORIA",categoria);
        valores.put("SUBCATEGORIA",subcategoria);
        this.getWritableDatabase().insert("CATEGORIA_SUB", null, valores);  
        }
        else
        {
            String[] columnas = new String[] {"_id"};
            String[] args = {categoria, subcategoria};
            Cursor c = this.getReadableDatabase().query("CATEGORIA_SUB", columnas, "CATEGORIA=? and SUBCATEGORIA=?", args, null, null, null);
            int contador = 0;
            try
            {
            c.moveToFirst();
            while(!c.isAfterLast()){

                        contador++;
                        
                        c.moveToNext();
                    } 
            c.close();   
            }
            catch(Exception ex)
            {
                System.out.println(" " + ex);
            }   
            if(contador==0)
            {
            ContentValues valores;
            valores = new ContentValues();
            valores.put("CATEGORIA",categoria);
            valores.put("SUBCATEGORIA",subcategoria);
            this.getWritableDatabase().insert("CATEGORIA_SUB", null, valores);  
            }
        }
    }

    /**
     * Appends a USUARIOS row on each call, even for a name already stored, so repeated calls with
     * one name create several rows.
     */
    public void registro_usuario(String usr) 
    {       
        ContentValues valores;

        valores = new ContentValues();
        valores.put("USER",usr);
        
            this.getWritableDatabase().insert("USUARIOS", null, valores);
        
    }    
    
    /**
     * Returns the number of USUARIOS rows by stepping the cursor once per row; an empty table
     * returns 0.
     */
    public int num()
    {
        String[] columnas = new String[] {"_id","USER"};
        Cursor c = this.getReadableDatabase().query("USUARIOS", columnas, null, null, null, null, null);
        int contador = 0;
        c.moveToFirst();
        while(!c.isAfterLast()){

                    contador++;
                    
                    c.moveToNext();
                } 
        return contador;        
    }
    /**
     * Returns each user as "id name\n" in a two-slot array, e.g. _id 1 with USER "abc" becomes "1
     * abc\n"; unused slots stay null, and it works only while USUARIOS holds at most two rows,
     * since a third row would index past the array.
     */
    public String[] leer()
    {   String[] result = new String[2]; 
        
        String[] columnas = new String[] {"_id","USER"};
        Cursor c = this.getReadableDatabase().query("USUARIOS", columnas, null, null, null, null, null);
        
        
        int id = c.getColumnIndex("_id"); 
        int iu = c.getColumnIndex("USER"); 

        int contador = 0;
        c.moveToFirst();
        while(!c.isAfterLast()){
            // String concatenation turns a null USER into the text "null" rather than failing.
            result[contador] = c.getString(id)+ " "+
                    c.getString(iu)+ "\n";
                    contador++;
                    c.moveToNext();
                    
                } 
        return result;        
    }    
    /**
     * Returns the PERMISO value of the last row the cursor reaches, or null when VISITAS is empty,
     * e.g. rows "a" then "b" return "b".
     */
    public String leervisitas()
    {  
        String var  = null;
        String[] columnas = new String[] {"_id","PERMISO"};
        Cursor c = this.getReadableDatabase().query("VISITAS", columnas, null, null, null, null, null);
        
        
        int id = c.getColumnIndex("_id"); 
        int iu = c.getColumnIndex("PERMISO"); 

        c.moveToFirst();
        while(!c.isAfterLast()){
            // Each row overwrites var, so only the final row survives the loop.
            var = c.getString(iu);
                   
                    c.moveToNext();
                    
                } 
        return var;        
    }    
    /**
     * Returns all PRODUCTOS rows flattened to 13 values each in the registro_producto order,
     * leaving out _id; product n starts at index 13 * n.
     */
    public ArrayList<String> leer_producto()
        {

            ArrayList<String> result = new ArrayList<String>();
        
        String[] columnas = new String[] {"_id","URL","DESCRIPCION","NUM_PARTE","PESO","STOCK_ACTUAL","CATEGORIA","SUBCATEGORIA","PRECIO","COD_ARTICULO","DESTACADO","OFERTA","PRECIO_OFERTA","DESCUENTO"};
        Cursor c = this.getReadableDatabase().query("PRODUCTOS", columnas, null, null, null, null, null);
        

        int id = c.getColumnIndex("_id"); 
        int URL = c.getColumnIndex("URL");
        int DESCRIPCION = c.getColumnIndex("DESCRIPCION");
        int NUM_PARTE = c.getColumnIndex("NUM_PARTE"); 
        int PESO = c.getColumnIndex("PESO"); 
        int STOCK_ACTUAL = c.getColumnIndex("STOCK_ACTUAL");
        int CATEGORIA = c.getColumnIndex("CATEGORIA"); 
        int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
        int PRECIO = c.getColumnIndex("PRECIO");
        int COD_ARTICULO = c.getColumnIndex("COD_ARTICULO");
        int DESTACADO = c.getColumnIndex("DESTACADO");
        int OFERTA = c.getColumnIndex("OFERTA");
        int PRECIO_OFERTA = c.getColumnIndex("PRECIO_OFERTA");
        int DESCUENTO = c.getColumnIndex("DESCUENTO");
        int contador = 0;
        c.moveToFirst();
        while(!c.isAfterLast()){
                    // Values are read through indexes looked up by name, so the order here, not
                    // the column list above, sets the output layout.
                    result.add( c.getString(URL));
                    result.add( c.getString(DESCRIPCION));
                    result.add( c.getString(NUM_PARTE));
                    result.add( c.getString(PESO));
                    result.add( c.getString(STOCK_ACTUAL));
                    result.add( c.getString(CATEGORIA));
                    result.add( c.getString(SUBCATEGORIA));
                    result.add( c.getString(PRECIO));
                    result.add( c.getString(COD_ARTICULO));
                    result.add( c.getString(DESTACADO));
                    result.add( c.getString(OFERTA));
                    result.add( c.getString(PRECIO_OFERTA));
                    result.add( c.getString(DESCUENTO));
                    
                    contador++;
                    c.moveToNext();
                    
                } 
                return result;    
        }
        /**
         * Returns every CATEGORIAS name; after registro_producto_inicio each name appears once,
         * and no ORDER BY is given, so the order is whatever SQLite returns.
         */
        public  
        ArrayList<String> leer_categoria()
            {

                ArrayList<String> result = new ArrayList<String>();
            
            String[] columnas = new String[] {"_id","CATEGORIA"};
            Cursor c = this.getReadableDatabase().query("CATEGORIAS", columnas, null, null, null, null, null);
            

            int id = c.getColumnIndex("_id"); 
            int CATEGORIA = c.getColumnIndex("CATEGORIA");
            int contador = 0;
            c.moveToFirst();
            while(!c.isAfterLast()){
                        result.add( c.getString(CATEGORIA));
                        
                        contador++;
                        c.moveToNext();
                        
                    } 
                    return result;    
            }
        /**
         * Returns the subcategories stored for one category in CATEGORIA_SUB, or an empty list
         * when that category has none.
         */
        public  
            ArrayList<String> leer_subcategoria(String categoria)
                {

                    ArrayList<String> result = new ArrayList<String>();
                
                String[] columnas = new String[] {"_id","SUBCATEGORIA"};
                String[] args = {categoria};
                // The exact-match filter means category names must be given exactly as stored,
                // including case.
                Cursor c = this.getReadableDatabase().query("CATEGORIA_SUB", columnas, "CATEGORIA=?", args, null, null, null);
                
    
                int id = c.getColumnIndex("_id"); 
                int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
                int contador = 0;
                c.moveToFirst();
                while(!c.isAfterLast()){
                            result.add( c.getString(SUBCATEGORIA));
                            
                            contador++;
                            c.moveToNext();
                            
                        } 
                        return result;    
                }
        /**
         * Returns PRODUCTOS_INICIO rows whose category and subcategory both match, in the same
         * 13-value layout as leer_producto.
         */
        public  
        ArrayList<String> leer_producto_inicio(String categoria, String subcategoria)
                {

                    ArrayList<String> result = new ArrayList<String>();
                
                String[] columnas = new String[] {"_id","URL","DESCRIPCION","NUM_PARTE","PESO","STOCK_ACTUAL","CATEGORIA","SUBCATEGORIA","PRECIO","COD_ARTICULO","DESTACADO","OFERTA","PRECIO_OFERTA","DESCUENTO"};
                String[] args = {categoria, subcategoria};
                // Both filters are bound arguments; a product stored with a null category or
                // subcategory never matches, since = does not match NULL.
                Cursor c = this.getReadableDatabase().query("PRODUCTOS_INICIO", columnas, "CATEGORIA=? and SUBCATEGORIA=?", args, null, null, null);
                    
    
            int id = c.getColumnIndex("_id"); 
            int URL = c.getColumnIndex("URL");
            int DESCRIPCION = c.getColumnIndex("DESCRIPCION");
            int NUM_PARTE = c.getColumnIndex("NUM_PARTE"); 
            int PESO = c.getColumnIndex("PESO"); 
            int STOCK_ACTUAL = c.getColumnIndex("STOCK_ACTUAL");
            int CATEGORIA = c.getColumnIndex("CATEGORIA"); 
            int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
            int PRECIO = c.getColumnIndex("PRECIO");
            int COD_ARTICULO = c.getColumnIndex("COD_ARTICULO");
            int DESTACADO = c.getColumnIndex("DESTACADO");
            int OFERTA = c.getColumnIndex("OFERTA");
            int PRECIO_OFERTA = c.getColumnIndex("PRECIO_OFERTA");
            int DESCUENTO = c.getColumnIndex("DESCUENTO");
            int contador = 0;
            c.moveToFirst();
            while(!c.isAfterLast()){
                        result.add( c.getString(URL));
                        result.add( c.getString(DESCRIPCION));
                        result.add( c.getString(NUM_PARTE));
                        result.add( c.getString(PESO));
                        result.add( c.getString(STOCK_ACTUAL));
                        result.add( c.getString(CATEGORIA));
                        result.add( c.getString(SUBCATEGORIA));
                        result.add( c.getString(PRECIO));
                        result.add( c.getString(COD_ARTICULO));
                        result.add( c.getString(DESTACADO));
                        result.add( c.getString(OFERTA));
                        result.add( c.getString(PRECIO_OFERTA));
                        result.add( c.getString(DESCUENTO));
                        
                        contador++;
                        c.moveToNext();
                        
                    }
                    // The cursor is closed once all rows have been copied into the list.
                    c.close(); 
                    return result;    
                }
        /**
         * Returns every PRODUCTOS_INICIO row with no filter, 13 values per product in
         * registro_producto_inicio order.
         */
        public  ArrayList<String> leer_producto_inicio()
            {

                ArrayList<String> result = new ArrayList<String>();
            
            String[] columnas = new String[] {"_id","URL","DESCRIPCION","NUM_PARTE","PESO","STOCK_ACTUAL","CATEGORIA","SUBCATEGORIA","PRECIO","COD_ARTICULO","DESTACADO","OFERTA","PRECIO_OFERTA","DESCUENTO"};
            Cursor c = this.getReadableDatabase().query("PRODUCTOS_INICIO", columnas, null, null, null, null, null);
                
            

            
            int id = c.getColumnIndex("_id"); 
            int URL = c.getColumnIndex("URL");
            int DESCRIPCION = c.getColumnIndex("DESCRIPCION");
            int NUM_PARTE = c.getColumnIndex("NUM_PARTE"); 
            int PESO = c.getColumnIndex("PESO"); 
            int STOCK_ACTUAL = c.getColumnIndex("STOCK_ACTUAL");
            int CATEGORIA = c.getColumnIndex("CATEGORIA"); 
            int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
            int PRECIO = c.getColumnIndex("PRECIO");
            int COD_ARTICULO = c.getColumnIndex("COD_ARTICULO");
            int DESTACADO = c.getColumnIndex("DESTACADO");
            int OFERTA = c.getColumnIndex("OFERTA");
            int PRECIO_OFERTA = c.getColumnIndex("PRECIO_OFERTA");
            int DESCUENTO = c.getColumnIndex("DESCUENTO");
            int contador = 0;
            c.moveToFirst();
            while(!c.isAfterLast()){
                        result.add( c.getString(URL));
                        result.add( c.getString(DESCRIPCION));
                        result.add( c.getString(NUM_PARTE));
                        result.add( c.getString(PESO));
                        result.add( c.getString(STOCK_ACTUAL));
                        result.add( c.getString(CATEGORIA));
                        result.add( c.getString(SUBCATEGORIA));
                        result.add( c.getString(PRECIO));
                        result.add( c.getString(COD_ARTICULO));
                        result.add( c.getString(DESTACADO));
                        result.add( c.getString(OFERTA));
                        result.add( c.getString(PRECIO_OFERTA));
                        result.add( c.getString(DESCUENTO));
                        
                        contador++;
                        c.moveToNext();
                        
                    } 
                    c.close();
                    return result;    
            }
            /**
             * Returns every category name from CATEGORIAS_IMP, the set rebuilt by
             * registro_producto_inicio_imp.
             */
            public  
            ArrayList<String> leer_categoria_imp()
                {

                    ArrayList<String> result = new ArrayList<String>();
                
                String[] columnas = new String[] {"_id","CATEGORIA"};
                Cursor c = this.getReadableDatabase().query("CATEGORIAS_IMP", columnas, null, null, null, null, null);
                
    
                int id = c.getColumnIndex("_id"); 
                int CATEGORIA = c.getColumnIndex("CATEGORIA");
                int contador = 0;
                c.moveToFirst();
                while(!c.isAfterLast()){
                            result.add( c.getString(CATEGORIA));
                            
                            contador++;
                            c.moveToNext();
                            
                        }
                        return result;     
                }
        /**
         * Returns the subcategories stored under one category in CATEGORIA_SUB_IMP, empty when
         * none match.
         */
        public  
            ArrayList<String> leer_subcategoria_imp(String categoria)
                {

                    ArrayList<String> result = new ArrayList<String>();
                
                String[] columnas = new String[] {"_id","SUBCATEGORIA"};
                String[] args = {categoria};
                Cursor c = this.getReadableDatabase().query("CATEGORIA_SUB_IMP", columnas, "CATEGORIA=?", args, null, null, null);
                
    
                int id = c.getColumnIndex("_id"); 
                int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
                int contador = 0;
                c.moveToFirst();
                while(!c.isAfterLast()){
                            result.add( c.getString(SUBCATEGORIA));
                            
                            contador++;
                            c.moveToNext();
                            
                        }
                        return result;     
                }        
                /**
                 * Filtered read of PRODUCTOS_INICIO_IMP by exact category and subcategory, in the
                 * shared 13-value layout.
                 */
                public  
                ArrayList<String> leer_producto_inicio_imp(String categoria, String subcategoria)
                        {

                            ArrayList<String> result = new ArrayList<String>();
                        
                        String[] columnas = new String[] {"_id","URL","DESCRIPCION","NUM_PARTE","PESO","STOCK_ACTUAL","CATEGORIA","SUBCATEGORIA","PRECIO","COD_ARTICULO","DESTACADO","OFERTA","PRECIO_OFERTA","DESCUENTO"};
                        String[] args = {categoria, subcategoria};
                        Cursor c = this.getReadableDatabase().query("PRODUCTOS_INICIO_IMP", columnas, "CATEGORIA=? and SUBCATEGORIA=?", args, null, null, null);
                            
            
                    int id = c.getColumnIndex("_id"); 
                    int URL = c.getColumnIndex("URL");
                    int DESCRIPCION = c.getColumnIndex("DESCRIPCION");
                    int NUM_PARTE = c.getColumnIndex("NUM_PARTE"); 
                    int PESO = c.getColumnIndex("PESO"); 
                    int STOCK_ACTUAL = c.getColumnIndex("STOCK_ACTUAL");
                    int CATEGORIA = c.getColumnIndex("CATEGORIA"); 
                    int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
                    int PRECIO = c.getColumnIndex("PRECIO");
                    int COD_ARTICULO = c.getColumnIndex("COD_ARTICULO");
                    int DESTACADO = c.getColumnIndex("DESTACADO");
                    int OFERTA = c.getColumnIndex("OFERTA");
                    int PRECIO_OFERTA = c.getColumnIndex("PRECIO_OFERTA");
                    int DESCUENTO = c.getColumnIndex("DESCUENTO");
                    int contador = 0;
                    c.moveToFirst();
                    while(!c.isAfterLast()){
                                result.add( c.getString(URL));
                                result.add( c.getString(DESCRIPCION));
                                result.add( c.getString(NUM_PARTE));
                                result.add( c.getString(PESO));
                                result.add( c.getString(STOCK_ACTUAL));
                                result.add( c.getString(CATEGORIA));
                                result.add( c.getString(SUBCATEGORIA));
                                result.add( c.getString(PRECIO));
                                result.add( c.getString(COD_ARTICULO));
                                result.add( c.getString(DESTACADO));
                                result.add( c.getString(OFERTA));
                                result.add( c.getString(PRECIO_OFERTA));
                                result.add( c.getString(DESCUENTO));
                                
                                contador++;
                                c.moveToNext();
                                
                            }
                            c.close(); 
                            return result;    
                        }
                /**
                 * Unfiltered read of PRODUCTOS_INICIO_IMP, 13 values per product in the order the
                 * _imp writer stored them.
                 */
                public  ArrayList<String> leer_producto_inicio_imp()
                    {

                        ArrayList<String> result = new ArrayList<String>();
                    
                    String[] columnas = new String[] {"_id","URL","DESCRIPCION","NUM_PARTE","PESO","STOCK_ACTUAL","CATEGORIA","SUBCATEGORIA","PRECIO","COD_ARTICULO","DESTACADO","OFERTA","PRECIO_OFERTA","DESCUENTO"};
                    Cursor c = this.getReadableDatabase().query("PRODUCTOS_INICIO_IMP", columnas, null, null, null, null, null);
                        
                    

                    
                    int id = c.getColumnIndex("_id"); 
                    int URL = c.getColumnIndex("URL");
                    int DESCRIPCION = c.getColumnIndex("DESCRIPCION");
                    int NUM_PARTE = c.getColumnIndex("NUM_PARTE"); 
                    int PESO = c.getColumnIndex("PESO"); 
                    int STOCK_ACTUAL = c.getColumnIndex("STOCK_ACTUAL");
                    int CATEGORIA = c.getColumnIndex("CATEGORIA"); 
                    int SUBCATEGORIA = c.getColumnIndex("SUBCATEGORIA");
                    int PRECIO = c.getColumnIndex("PRECIO");
                    int COD_ARTICULO = c.getColumnIndex("COD_ARTICULO");
                    int DESTACADO = c.getColumnIndex("DESTACADO");
                    int OFERTA = c.getColumnIndex("OFERTA");
                    int PRECIO_OFERTA = c.getColumnIndex("PRECIO_OFERTA");
                    int DESCUENTO = c.getColumnIndex("DESCUENTO");
                    int contador = 0;
                    c.moveToFirst();
                    while(!c.isAfterLast()){
                                result.add( c.getString(URL));
                                result.add( c.getString(DESCRIPCION));
                                result.add( c.getString(NUM_PARTE));
                                result.add( c.getString(PESO));
                                result.add( c.getString(STOCK_ACTUAL));
                                result.add( c.getString(CATEGORIA));
                                result.add( c.getString(SUBCATEGORIA));
                                result.add( c.getString(PRECIO));
                                result.add( c.getString(COD_ARTICULO));
                                result.add( c.getString(DESTACADO));
                                result.add( c.getString(OFERTA));
                                result.add( c.getString(PRECIO_OFERTA));
                                result.add( c.getString(DESCUENTO));
                                
                                contador++;
                                c.moveToNext();
                                
                            } 
                            c.close();
                            return result;    
                    }

    /**
     * Returns just the USER values in a two-slot array, so it shares the two-row limit of leer,
     * with null in any slot not filled.
     */
    public String[] leer_usuario()
    {   String[] result = new String[2]; 
        
        String[] columnas = new String[] {"_id","USER"};
        Cursor c = this.getReadableDatabase().query("USUARIOS", columnas, null, null, null, null, null);
        
        
        int iu = c.getColumnIndex("USER"); 

        int contador = 0;
        c.moveToFirst();
        while(!c.isAfterLast()){
                    result[contador] = c.getString(iu);
                    contador++;
                    c.moveToNext();
                    
                } 
        return result;        
    }    
    /**
     * Forces the database open for writing, which creates the file and runs onCreate on first use,
     * or onUpgrade after a version change, before any other method needs it.
     */
    public void abrir()
    {
        
        this.getWritableDatabase();
    }
      
    /**
     * Closes the database held by this helper; a later read or write call opens it again.
     */
    public void cerrar()
    {
        close();
    }      
        
    /**
     * Like leer but with a three-slot array, so it allows up to three users before indexing past
     * the array.
     */
    public String[] leer_id_usuario()
    {   String[] result = new String[3]; 
        
        String[] columnas = new String[] {"_id","USER"};
        Cursor c = this.getReadableDatabase().query("USUARIOS", columnas, null, null, null, null, null);
        
        
        int id = c.getColumnIndex("_id"); 
        int iu = c.getColumnIndex("USER"); 

        int contador = 0;
        c.moveToFirst();
        while(!c.isAfterLast()){
            // No separator is placed between _id and USER, e.g. _id 1 with USER "abc" gives
            // "1abc\n", unlike the "1 abc\n" built by leer.
            result[contador] = c.getString(id)+ c.getString(iu)+ "\n";
                    contador++;
                    c.moveToNext();
                    
                } 
        return result;        
    }    
}
