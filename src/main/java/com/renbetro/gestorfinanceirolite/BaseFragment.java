/*
 * Pager page whose content string is a page number that picks the layout to inflate. Page 3 also
 * asks the hosting AmbienteActivity to load its data. The string is saved in the instance state so
 * the same page is rebuilt after recreation.
 */
package com.renbetro.gestorfinanceirolite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class BaseFragment extends Fragment {

    private static final String KEY_CONTENT = "BaseFragment:Content";
    private String mContent = "???";
    
    public static BaseFragment newInstance(String content) {
        BaseFragment fragment = new BaseFragment();
        // Concatenating with "" turns a null argument into the text "null".
        fragment.mContent = "" + content;
        return fragment;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if ((savedInstanceState != null) && savedInstanceState.containsKey(KEY_CONTENT)) {
            mContent = savedInstanceState.getString(KEY_CONTENT);
        }

        
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        
    	View view;
    	boolean carregarAnalise = false;
    	//Descobrir qual layout carregar
    	int intMContent = Integer.valueOf(mContent);
    	
    	switch (intMContent)
    	{
    		case 0:
    			view = inflater.inflate(R.layout.ambientemetas, container, false);
	        	break;
	        case 1:
	        	view = inflater.inflate(R.layout.ambientehome, container, false);
	        	break;
	        case 2:
	        	view = inflater.inflate(R.layout.ambienteextrato, container, false);
	        	break;
	        case 3:
	        	view = inflater.inflate(R.layout.ambienteanalise, container, false);
	        	carregarAnalise = true;
	        	break;
	        // Any other number falls back to the home layout.
	        default:
	        	view = inflater.inflate(R.layout.ambientehome, container, false);
	        	break;
    	}
        
        //carrega dados sob demanda para a análise
        if (carregarAnalise==true)
        {
        	// The cast requires the host to be an AmbienteActivity, or a ClassCastException is
        	// thrown. carregamento runs after inflation and before the view is returned.
        	AmbienteActivity pai = (AmbienteActivity)getActivity();
    		pai.carregamento();
        }
        
        return view;
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // newInstance sets the field directly rather than through arguments, so this saved copy is
        // what onCreate restores after recreation.
        outState.putString(KEY_CONTENT, mContent);
    }
}
