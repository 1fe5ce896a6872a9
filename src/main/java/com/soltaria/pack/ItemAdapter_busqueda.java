/*
 * Plain ItemAdapter whose constructor accepts only Item_busqueda lists.
 */
package com.soltaria.pack;

import android.content.Context;

import java.util.List;

public class ItemAdapter_busqueda extends ItemAdapter {
    public ItemAdapter_busqueda(Context context, List<Item_busqueda> items) {
        super(context, items);
    }
}
