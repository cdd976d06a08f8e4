/*
 * Renders transactions as checkable rows and keeps the hosting AmbienteActivity's
 * selecionadosExtrato list in step with the checkboxes. Clicking a checkbox adds or removes the
 * row's id in that list, then calls verificaSelecionados so the activity re-evaluates the
 * selection. Redrawing a row restores its checkbox from the same list. The context passed to the
 * constructor must therefore be an AmbienteActivity, or the cast in getView fails.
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

public class AdapterLancamentos extends ArrayAdapter<Transacoes> {
	
	private int resource = R.layout.adapterlancamentos;
	
	public AmbienteActivity ambiente;
	
	public AdapterLancamentos(Context context) {
		super(context, R.layout.adapterlancamentos);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

    	Transacoes oItem = getItem(position);

    	LinearLayout view;
    	
    	// Normally inflates a fresh row. Only if inflation throws does it fall back to
    	// convertView, and it inflates again when no recycled view exists.
    	try {
    		
        	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    		
    	} catch(Exception ex) {
    		
	    	if (convertView == null) {
	    		
	        	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
	        	
	    	} else {
	    		
	    		view = (LinearLayout) convertView;
	    		
	    	}
    	}
    	
    	int iId					= oItem.getiId();
    	String sNome			= oItem.getsNome();
    	String sNomeConta		= oItem.getNomeConta();
    	Double dValor			= oItem.getdValor();
    	DecimalFormat df		= new DecimalFormat("0.00");
    	String dValorNovo 		= df.format(dValor);
    	String dtData			= oItem.getdtData();
    	String sSimboloMoeda	= oItem.getSimboloMoeda();
    	String sNomeCategoria	= oItem.getNomeCategoria();
		int iTipoCategoria		= oItem.getTipoCategoria();
		
    	TextView lblId = (TextView)view.findViewById(R.id.itemLancamentosId);
		lblId.setText(String.valueOf(iId));
    	
    	TextView lblDescricao = (TextView)view.findViewById(R.id.itemLancamentosDescricao);
		// Builds two lines: date and name, then category and account, e.g. "<date> - Rent" over
		// "Housing - Checking".
		lblDescricao.setText(dtData + String.valueOf(" - " + sNome + "\n" +
																			sNomeCategoria + " - " + sNomeConta));
		
    	TextView lblValor = (TextView)view.findViewById(R.id.itemLancamentosValor);
    	// Category type 1 shows the value in green, 0 in red, and -1 and -2 in dark gray; any
    	// other type keeps the layout's color.
    	if ( iTipoCategoria == 1 ) {
        	lblValor.setTextColor(Color.parseColor("#009900"));
    	} else if ( iTipoCategoria == 0 ) {
        	lblValor.setTextColor(Color.parseColor("#FF0000"));
    	} else if ( iTipoCategoria == -1 ) {
        	lblValor.setTextColor(Color.parseColor("#333333"));
    	} else if ( iTipoCategoria == -2 ) {
        	lblValor.setTextColor(Color.parseColor("#333333"));
    	}
		lblValor.setText(String.valueOf(sSimboloMoeda + " " + dValorNovo));

    	// Classe principal do ambiente
    	ambiente = (AmbienteActivity) getContext();
    	
    	CheckBox checkBox = (CheckBox)view.findViewById(R.id.itemCkLancamento);
		// The tag carries the transaction id, so the listener knows which row was clicked.
		checkBox.setTag(iId);
		
		checkBox.setOnClickListener(new View.OnClickListener() {
			  @Override
			  public void onClick(View v) {
			    CheckBox cb = (CheckBox) v;
			    int id = (int)cb.getTag();
						    
			    if ( cb.isChecked() ) {
				    if ( !ambiente.selecionadosExtrato.contains(id) )
				    	ambiente.selecionadosExtrato.add(id);
			    } else {
				    if ( ambiente.selecionadosExtrato.contains(id) ) {
				    	// Removes the entry at the position indexOf returns. The add branch checks
				    	// contains first, so each id is stored at most once.
				    	int iPosicao = ambiente.selecionadosExtrato.indexOf(id);
				    	ambiente.selecionadosExtrato.remove(iPosicao);
				    }
			    }
			    
			    ambiente.verificaSelecionados();
			  }
			});
		
		// Sets the checkbox from the shared list on every draw, so a row keeps its selection
		// across redraws.
		if ( ambiente.selecionadosExtrato.contains(iId) )
			checkBox.setChecked(true);
		else
			checkBox.setChecked(false);
			
		ambiente.verificaSelecionados();
				
        return view;
		
	}

}
