/*
 * Renders goals (Metas) as rows with the name, the target value per period, a progress bar and a
 * label comparing current progress with the target. The percentage progress*100/target picks one
 * of three bar drawables, judged against the goal's alert threshold. Beyond 100% the bar shows the
 * target's share of the progress instead, with the secondary bar full.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.text.DecimalFormat;

public class AdapterMetas extends ArrayAdapter<Metas> {
	
	private int resource = R.layout.adaptermetas;
	/**
	 * Kept so getView can read string and drawable resources.
	 */
	private Context mContext;
	
	public AdapterMetas(Context context) {
		super(context, R.layout.adaptermetas);
		mContext = context;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
    	Metas oItem = getItem(position);
    	
    	LinearLayout view;
    	
    	view = (LinearLayout)((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(resource, null);
    	
    	int iId					= oItem.getiId();
    	String sNome			= oItem.getsNome();
    	int iPeriodo			= oItem.getiPeriodo();
    	Double dValorMeta		= oItem.getdValorMeta();
    	int iAlerta				= oItem.getiAlerta();
    	DecimalFormat df		= new DecimalFormat("0.00");
    	String sValorMeta		= df.format(dValorMeta); // Valor formatado da meta
    	double dValorProgresso	= oItem.getProgresso();
    	String sValorProgresso	= df.format(dValorProgresso); // Valor formatado do progresso
    	// For a target of 500 and progress of 180 this gives 36.0, which is floored to 36.
    	double dPorcentagem		= dValorProgresso*100/dValorMeta;
    	int iPorcentagem		= (int) Math.floor(dPorcentagem);
    	String simboloMoeda		= oItem.getSimboloMoeda();
    	
		TextView lblId = (TextView)view.findViewById(R.id.itemMetaId);
		lblId.setText(String.valueOf(iId));
		
		TextView lblNome = (TextView)view.findViewById(R.id.itemMetaNome);
		lblNome.setText(String.valueOf(sNome));
		
		// Periods of 7, 30 and 365 map to the weekly, monthly and yearly strings; any other value
		// leaves the suffix empty.
		String sPeriodo = "";
		if ( iPeriodo == 7 )
			sPeriodo = mContext.getResources().getString(R.string.semanais);
		else if ( iPeriodo == 30 )
			sPeriodo = mContext.getResources().getString(R.string.mensais);
		else if ( iPeriodo == 365 )
			sPeriodo = mContext.getResources().getString(R.string.anuais);

		TextView lblValor = (TextView)view.findViewById(R.id.itemMetaValor);
		lblValor.setText(String.valueOf(simboloMoeda + " " + sValorMeta + " " + sPeriodo));
		 
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.itemMetaBarra);
		boolean bShowSecondaryProgress = false;
		
		// A cor da barra depende da porcentagem em relacao ao alerta:
		// abaixo da metade do alerta, entre a metade e o alerta, e a partir do alerta
		double dMetadeAlerta = iAlerta/2;
		progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_horizontal1));
		
		// dMetadeAlerta comes from integer division, so an alert of 75 gives 37. With an alert of
		// 80, anything under 40% keeps the first drawable, 40 to 79 gets the second, and 80 to 100
		// gets the third.
		if ( iPorcentagem >= dMetadeAlerta && iPorcentagem < iAlerta ) {
			
			progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_horizontal2));
			
		} else if ( iPorcentagem >= iAlerta && iPorcentagem <= 100 ) { 
			
			progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_horizontal3));
			
		} else if ( iPorcentagem > 100 ) { 
			
			progressBar.setProgressDrawable(mContext.getResources().getDrawable(R.drawable.progress_horizontal3));
			// Past 100% the ratio is inverted. A target of 200 with progress of 250 is 125%, so
			// the bar shows 80 and the secondary bar is set full at 100.
			double dPorcentagem2 = dValorMeta*100/dValorProgresso;
			iPorcentagem = (int) Math.floor(dPorcentagem2);
			bShowSecondaryProgress = true;
			
		}
		
		progressBar.setProgress(iPorcentagem);		 
		
		if ( bShowSecondaryProgress )
			progressBar.setSecondaryProgress(100);
		
		// The label uses the unfloored, uninverted percentage, so the example above reads
		// "(125.00%)" in an English locale.
		String sPorcentagem = df.format(dPorcentagem);
		
		TextView lblProgresso = (TextView)view.findViewById(R.id.itemMetaProgresso);
		lblProgresso.setText(String.valueOf(simboloMoeda + " " + sValorProgresso + "  (" + sPorcentagem + "%)"));
		
        return view;
	}
}
