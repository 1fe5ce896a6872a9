/*
 * Binds a list of Item objects, or of any subclass, to rows inflated from the layout held in fila,
 * which subclasses can swap. getView reuses convertView when given, then fills image, title,
 * detail and price. A missing bitmap falls back to a placeholder drawable.
 */
package com.soltaria.pack;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/*Muestra cada Item con su imagen (o la imagen por defecto), titulo, detalle y precio*/
public class ItemAdapter extends BaseAdapter {
    Context context;
    /**
     * The wildcard lets subclasses pass lists of Item_busqueda, Item_carrito or Item_destacado.
     * The list reference is kept as given, so later changes appear after notifyDataSetChanged.
     */
    List<? extends Item> items;
    /**
     * Row layout resource. ItemAdapter_destacado replaces it in its constructor, before any row is
     * built.
     */
    int fila = R.layout.list_item;

    public ItemAdapter(Context context, List<? extends Item> items) {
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
        View v = convertView != null ? convertView : LayoutInflater.from(context).inflate(fila, parent, false);
        Item item = items.get(position);
        ImageView imagen = (ImageView) v.findViewById(R.id.ivItem);
        // Both branches set the image, so a recycled row never keeps the previous item's picture.
        if (item.image != null) {
            imagen.setImageBitmap(item.image);
        } else {
            imagen.setImageResource(R.drawable.pro_sin_image);
        }
        ((TextView) v.findViewById(R.id.Title)).setText(item.title);
        ((TextView) v.findViewById(R.id.t_detalle)).setText(item.detalle);
        ((TextView) v.findViewById(R.id.t_precio)).setText(item.precio);
        return v;
    }
}
