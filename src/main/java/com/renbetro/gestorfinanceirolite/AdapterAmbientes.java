/*
 * Turns each Ambientes item of the list into a row whose only label shows the item's name. A new
 * row is inflated from adapterambientes on every getView call, so convertView is never reused.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterAmbientes extends ArrayAdapter<Ambientes> {
	
	private int resource = R.layout.adapterambientes;
	
	public AdapterAmbientes(Context context) {
		super(context, R.layout.adapterambientes);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	Ambientes oItem = getItem(position);
    	
    	LinearLayout view;
    	
    	// Inflated without a parent, so the layout parameters declared on the row's root are not
    	// applied against the list.
    	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    	
    	TextView lblNome = (TextView)view.findViewById(R.id.itemNome);
		lblNome.setText(oItem.getsNome());
    	
        return view;
		
	}

}
