/*
 * Renders Contas items as rows with the account name, its balance prefixed by the currency symbol,
 * and its id. Each getView call inflates a new adaptercontas row.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AdapterContas extends ArrayAdapter<Contas> {
	
	private int resource = R.layout.adaptercontas;

	public AdapterContas(Context context) {
		super(context, R.layout.adaptercontas);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	Contas oItem = getItem(position);
    	
    	LinearLayout view;
    	
    	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    	
    	TextView lblNome = (TextView)view.findViewById(R.id.itemNome);
		lblNome.setText(oItem.getsNome());
	
		TextView lblSaldo = (TextView)view.findViewById(R.id.itemSaldo);
		// The pattern forces exactly two decimals, with no grouping and the default locale's
		// separator. A balance of 1234.5 with symbol R$ shows as "R$ 1234.50" in an English
		// locale.
		DecimalFormat df = new DecimalFormat("0.00");
		String dValor = df.format(oItem.getdSaldo());
		lblSaldo.setText(String.valueOf(oItem.getSimboloMoeda() + " " + dValor));
		
		TextView lblId = (TextView)view.findViewById(R.id.itemId);
		lblId.setText(String.valueOf(oItem.getiId()));

        return view;
		
	}

}
