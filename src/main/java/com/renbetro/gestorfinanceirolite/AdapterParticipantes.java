/*
 * Renders Participantes items as rows with the participant's name and id. It inflates a new
 * adapterparticipantes row on every getView call rather than reusing convertView.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdapterParticipantes extends ArrayAdapter<Participantes> {
	
	private int resource = R.layout.adapterparticipantes;

	public AdapterParticipantes(Context context) {
		super(context, R.layout.adapterparticipantes);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	Participantes oItem = getItem(position);
    	
    	LinearLayout view;
    	
    	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    	
		TextView lblNome = (TextView)view.findViewById(R.id.itemNome);
		lblNome.setText(oItem.getsNome());

		TextView lblId = (TextView)view.findViewById(R.id.itemId);
		// The numeric id is converted to text so the label can show it next to the name.
		lblId.setText(String.valueOf(oItem.getiId()));

        return view;
		
	}

}
