/*
 * Renders pending transactions as checkable rows and tracks the selection in AmbienteActivity's
 * selecionadosPendentes list. Clicks add or remove the row's id there and call
 * verificaSelecionados, and each draw restores the checkbox from that list. Expired entries get an
 * orange-red description. The context passed in must be an AmbienteActivity.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AdapterLancamentosPendentes extends ArrayAdapter<Transacoes> {
	
	private int resource = R.layout.adapterlancamentospendentes;
	
	public AmbienteActivity ambiente;
	
	public AdapterLancamentosPendentes(Context context) {
		super(context, R.layout.adapterlancamentospendentes);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

    	Transacoes oItem = getItem(position);

    	LinearLayout view;
    	
    	// Inflates a new row unless inflation throws. In that case convertView is reused or, if it
    	// is null, inflation is retried.
    	try {
    		
        	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    		
    	} catch(Exception ex) {
    		
	    	if (convertView == null) {
	    		
	        	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
	        	
	    	} else {
	    		
	    		view = (LinearLayout) convertView;
	    		
	    	}
    	}
    	
    	int iId								= oItem.getiId();
    	String sNome						= oItem.getsNome();
    	String sNomeConta					= oItem.getNomeConta();
    	Double dValor						= oItem.getdValor();
    	DecimalFormat df					= new DecimalFormat("0.00");
    	String dValorNovo 					= df.format(dValor);
    	String dtData						= oItem.getdtData();
    	String sSimboloMoeda				= oItem.getSimboloMoeda();
    	String sNomeCategoria				= oItem.getNomeCategoria();
    	boolean bExpirou					= oItem.isbExpirou();

		int iTipoCategoria		= oItem.getTipoCategoria();
    	
    	TextView lblId = (TextView)view.findViewById(R.id.itemPendentesId);
		lblId.setText(String.valueOf(iId));
    	
    	TextView lblDescricao = (TextView)view.findViewById(R.id.itemPendentesDescricao);
		lblDescricao.setText(dtData + String.valueOf(" - " + sNome + "\n" +
				sNomeCategoria + " - " + sNomeConta));
		
		// The color is only set when the entry is expired; a row that has not expired keeps the
		// color its inflated layout defines.
		if ( bExpirou )
			lblDescricao.setTextColor(Color.parseColor("#FF4400"));
			
    	TextView lblValor = (TextView)view.findViewById(R.id.itemPendentesValor);
    	// Only category type 1 is green; every other type, including -1 and -2, is red.
    	if ( iTipoCategoria == 1 ) {
        	lblValor.setTextColor(Color.parseColor("#009900"));
    	} else {
        	lblValor.setTextColor(Color.parseColor("#FF0000"));
    	}
		lblValor.setText(String.valueOf(sSimboloMoeda + " " + dValorNovo));

    	// Classe principal do ambiente
    	ambiente = (AmbienteActivity) getContext();
    	
    	CheckBox checkBox = (CheckBox)view.findViewById(R.id.itemCkPendente);
		// The id in the tag lets the listener update the list entry for this row.
		checkBox.setTag(iId);
		
		checkBox.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			    CheckBox cb = (CheckBox) v;
			    int id = (int)cb.getTag();
						    
			    if ( cb.isChecked() ) {
				    if ( !ambiente.selecionadosPendentes.contains(id) )
				    	ambiente.selecionadosPendentes.add(id);
			    } else {
				    if ( ambiente.selecionadosPendentes.contains(id) ) {
				    	// Removes by the index indexOf finds. Adding checks contains first, so
				    	// each id appears at most once.
				    	int iPosicao = ambiente.selecionadosPendentes.indexOf(id);
				    	ambiente.selecionadosPendentes.remove(iPosicao);
				    }
			    }
			    
			    ambiente.verificaSelecionados();
			  }
			});
		
		// Restoring the check state on each draw keeps it matching the shared selection list.
		if ( ambiente.selecionadosPendentes.contains(iId) )
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
			
		ambiente.verificaSelecionados();
				
        return view;
		
	}

}
