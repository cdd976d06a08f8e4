/*
 * Acts as the entry screen. On a worker thread it reads the "configurado" row from the "DBConfig"
 * database, then on the UI thread chooses where to go: if the value is missing it opens
 * Assistente1Activity, otherwise LoginActivity with the app_name_trim string as the environment
 * name. It finishes itself in both cases, so it is never left on the back stack.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

public class MainActivity extends Activity {    
	
	ArrayList<String> arrayAmbientes;
	ListView listaAmbientes;

	/**
	 * Written on the worker thread before the UI runnable is posted, and read inside that
	 * runnable.
	 */
	private boolean jaConfigurado = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		arrayAmbientes = new ArrayList<String>();
		verificaConfigurado();
	}
	
	public void verificaConfigurado()
	{	
    	Runnable verificar = new Runnable()
    	{
    		public void run()
    		{
    			Config config = new Config(getApplicationContext(), "DBConfig");
    			config.consultar("sNome = 'configurado'");			
    			String configurado = config.getsValor();			
    			
    			// A null value and an empty string both count as not configured.
    			if (configurado!=null&&!configurado.equals(""))
    			{
    				jaConfigurado = true;
    			}
    			else
    			{
    				jaConfigurado = false;
    			}
    			
    			runOnUiThread(new Runnable()
    			{
    				public void run()
    				{				    				
    					//config ainda nao foi executado
    					if(!jaConfigurado)
    					{				
	    					//CHAMAR ASSISTENTE
	    					Intent intEntry = new Intent(MainActivity.this, Assistente1Activity.class);
	    					intEntry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);					
	    					startActivity(intEntry);
		
	    					finish();
    					}
    					else
    					{
    						String nomeApp = getResources().getString(R.string.app_name_trim);
    						
			    			//ENTRAR DIRETAMENTE NA PAGINA DE LOGIN
			    			Intent ii = new Intent(getApplicationContext(), LoginActivity.class);
			    			// The environment name passed on is the app_name_trim resource, the
			    			// same name other screens use for their preferences file.
			    			ii.putExtra("globalNomeAmbiente", nomeApp);
			    			ii.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);					
			    			startActivity(ii);
			    			    			
			    			finish();
    					}
    				}
    			});		            
    		}
    	};
    	
        new Thread(verificar).start();
	}
}
