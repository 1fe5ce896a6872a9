/*
 * Shows one product image full screen in a Gallery. The file named by the "url" extra is decoded
 * from a fixed external storage folder into a one-element array that backs the adapter. A failed
 * decode leaves null, and the placeholder drawable is shown instead. The arrow buttons move the
 * selection by one, kept within the array bounds.
 */
package com.soltaria.pack;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

/*Muestra en grande la imagen del producto; las flechas recorren la galeria*/
@SuppressWarnings("deprecation")
public class Gallery_image extends Activity {
	Gallery gallery;
	Bitmap[] imagenes;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mostra_imagen);
		String img = getIntent().getExtras().getString("url");
		// decodeFile returns null when the file is missing or cannot be decoded; getView handles
		// that case.
		imagenes = new Bitmap[] {BitmapFactory.decodeFile("/storage/extSdCard/imgmaqsum/" + img)};
		gallery = (Gallery) findViewById(R.id.gallery);
		gallery.setAdapter(new BaseAdapter() {
			public int getCount() {
				return imagenes.length;
			}

			public Object getItem(int position) {
				return imagenes[position];
			}

			public long getItemId(int position) {
				return position;
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// A fresh ImageView is built on each call, sized to fill the gallery cell and
				// scaled to fit without cropping.
				ImageView imagen = new ImageView(Gallery_image.this);
				imagen.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				imagen.setScaleType(ImageView.ScaleType.FIT_CENTER);
				if (imagenes[position] != null) {
					imagen.setImageBitmap(imagenes[position]);
				} else {
					imagen.setImageResource(R.drawable.pro_sin_image);
				}
				return imagen;
			}
		});
		findViewById(R.id.left_arrow_imageview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clamped at 0, so pressing left on the first image keeps it selected.
				gallery.setSelection(Math.max(gallery.getSelectedItemPosition() - 1, 0));
			}
		});
		findViewById(R.id.right_arrow_imageview).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Clamped at the last index. With a single image, both arrows stay at position 0.
				gallery.setSelection(Math.min(gallery.getSelectedItemPosition() + 1, imagenes.length - 1));
			}
		});
	}
}
