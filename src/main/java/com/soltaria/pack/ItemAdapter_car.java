/*
 * ItemAdapter whose constructor accepts only Item_carrito lists.
 */
package com.soltaria.pack;

import android.content.Context;

import java.util.List;

public class ItemAdapter_car extends ItemAdapter {
    public ItemAdapter_car(Context context, List<Item_carrito> items) {
        super(context, items);
    }
}
