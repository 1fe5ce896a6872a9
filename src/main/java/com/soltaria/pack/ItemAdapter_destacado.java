/*
 * Adds a badge to the base row. The offer mark takes precedence over the featured mark, and an
 * offer also appends the offer price below the regular price.
 */
package com.soltaria.pack;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/*Como ItemAdapter, con la marca de destacado u oferta y el precio de oferta*/
public class ItemAdapter_destacado extends ItemAdapter {
    public ItemAdapter_destacado(Context context, List<Item_destacado> items) {
        super(context, items);
        // Set before any getView call, so super.getView inflates the featured layout.
        fila = R.layout.list_item_destacado;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = super.getView(position, convertView, parent);
        Item_destacado item = (Item_destacado) items.get(position);
        ImageView marca = (ImageView) v.findViewById(R.id.imageView_dest);
        TextView precio = (TextView) v.findViewById(R.id.t_precio);
        // "S" means yes, and "S".equals is null-safe when a flag is absent. For example, precio "$
        // 10" with precio_oferta "8" shows "$ 10" followed by "Oferta: $  8".
        if ("S".equals(item.oferta)) {
            marca.setImageResource(R.drawable.oferta);
            precio.setText(item.precio + "\nOferta: $  " + item.precio_oferta);
        } else if ("S".equals(item.destacado)) {
            marca.setImageResource(R.drawable.destacado);
        } else {
            // Clears the badge so a recycled row does not keep a previous item's mark.
            marca.setImageDrawable(null);
        }
        return v;
    }
}
