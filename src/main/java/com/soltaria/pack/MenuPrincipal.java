package com.soltaria.pack;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class MenuPrincipal extends Activity {
    final sqlite sql = new sqlite(this);
    String usr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_menu_opcion);
        usr = sql.leer_usuario()[0];
    }
}
