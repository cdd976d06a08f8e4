/*
 * Renders Moedas items as rows showing the currency symbol in the name label and the id in a
 * second label. Each getView call inflates a new adaptermoedas row and ignores convertView.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterMoedas extends ArrayAdapter<Moedas> {
	
	private int resource = R.layout.adaptermoedas;

	public AdapterMoedas(Context context) {
		super(context, R.layout.adaptermoedas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	Moedas oItem = getItem(position);
    	
    	LinearLayout view;
    	
    	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    	
		TextView lblNome = (TextView)view.findViewById(R.id.itemNome);
		lblNome.setText(oItem.getsSimbolo());

		TextView lblId = (TextView)view.findViewById(R.id.itemId);
		// The id is written as text, so the row carries the record's key alongside the symbol.
		lblId.setText(String.valueOf(oItem.getiId()));

        return view;
		
	}

}
