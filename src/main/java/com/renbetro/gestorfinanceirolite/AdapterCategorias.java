/*
 * Renders Categorias items as list rows showing the id and the name. Top-level categories and
 * subcategories are styled apart, so the list reads as a two-level tree. Each getView call
 * inflates a fresh adaptercategorias row.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterCategorias extends ArrayAdapter<Categorias> {
	
	private int resource = R.layout.adaptercategorias;

	public AdapterCategorias(Context context) {
		super(context, R.layout.adaptercategorias);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	Categorias oItem = getItem(position);
    	
    	LinearLayout view;
    	
    	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    	
		int idCategoria 	= oItem.getiId();
		int idCategoriaPai = oItem.getiParent();
    	
		TextView lblId = (TextView)view.findViewById(R.id.itemId);
		lblId.setText(String.valueOf(oItem.getiId()));
		
    	// A category that is its own parent is top level, with its name at 16dip and 12px left
    	// padding. Any other is drawn as a child at 12dip with 30px left padding and a "- "
    	// prefix, so a child named Food shows as "- Food".
    	if ( idCategoria == idCategoriaPai) {
	    	TextView lblNome = (TextView)view.findViewById(R.id.itemNome);
        	lblNome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
        	lblNome.setPadding(12, 6, 0, 6);
        	lblNome.setText(oItem.getsNome());
    	} else {
	    	TextView lblNome = (TextView)view.findViewById(R.id.itemNome);
        	lblNome.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        	lblNome.setPadding(30, 6, 0, 6);
        	lblNome.setText("- " + oItem.getsNome());
    	}

        return view;
		
	}

}
