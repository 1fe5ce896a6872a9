/*
 * Binds item_categoria rows to a text-only layout, putting each row's descripcion in the Title
 * view and reusing convertView when offered. getItem returns the row object itself. Carritos and
 * its subclasses cast it back to read the codes.
 */
package com.soltaria.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/*Muestra el texto de cada item_categoria*/
public class ItemAdapter_categoria extends BaseAdapter {
    Context context;
    List<item_categoria> items;

    public ItemAdapter_categoria(Context context, List<item_categoria> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the row id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(R.layout.list_item_categoria, parent, false);
        ((TextView) v.findViewById(R.id.Title)).setText(items.get(position).descripcion);
        return v;
    }
}
