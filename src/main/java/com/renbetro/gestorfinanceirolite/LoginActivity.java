/*
 * Decides whether an environment needs a password before AmbienteActivity opens. A worker thread
 * reads the environment's stored authentication value from the "DBConfig" database. If that value
 * is empty, or the lookup throws, the screen forwards straight to AmbienteActivity and closes.
 * Otherwise it inflates the themed login layout with the environment name shown. autenticar hashes
 * the typed password with Utilidades.SHA1 and opens AmbienteActivity only when a row matches both
 * the name and the hash.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class LoginActivity extends Activity{
	
	String globalNomeAmbiente;	
	Integer iId;
	TextView tvTituloAmbiente;
	/**
	 * First set from the "exigeAutenticacao" extra, which leaves it null if the extra is absent.
	 * The worker then overwrites it with the stored value or "".
	 */
	public String sAutenticacao = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	//RECUPERAR O NOME DO AMBIENTE SELECIONADO
		Intent intent = getIntent();
       	globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");	    
    	sAutenticacao = intent.getStringExtra("exigeAutenticacao");	    	
		
		//VERIFICAR SE O AMBIENTE EXIGE AUTENTICACAO
    	Runnable carregar = new Runnable()
    	{
    		public void run()
    		{
    			try
    			{
    				Ambientes amb = new Ambientes(getApplicationContext(), "DBConfig");
    			    // sqlEscapeString wraps the name in single quotes and doubles any quote inside
    			    // it. For example, O'Neil becomes 'O''Neil'.
    			    amb.consultar("sNome = " + DatabaseUtils.sqlEscapeString(globalNomeAmbiente));    				
    				sAutenticacao = amb.getsAutenticacao();
    			}
    			catch(Exception e)
    			{
    				// Any failure in the lookup is treated as "no authentication", which leads to
    				// the direct-entry branch.
    				sAutenticacao = "";
    			}
    			
    			runOnUiThread(new Runnable()
    			{
    				public void run()
    				{ 
    					if(!sAutenticacao.equals(""))
    					{
    						//PEGAR A PREFERENCIA DE TEMA
    				    	String nomeConfig = getResources().getString(R.string.app_name_trim);
    				    	SharedPreferences settings = getSharedPreferences(nomeConfig, 0);
    				    	String theme = settings.getString("theme","light");
    				    								
    				    	//APLICAR TEMA BLACK
    				    	if(theme.equals("black"))
    				    	{
    				    		// setTheme must come before setContentView for the style to apply
    				    		// to the inflated login layout.
    				    		setTheme(R.style.backblack);    		
    	    					setContentView(R.layout.login);	
    				    		LinearLayout root = (LinearLayout) findViewById(R.id.root);
        				    	root.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));					    		    
    				    	}
    				    	else
    				    	{
    				    		setTheme(R.style.backlight);
    				    		setContentView(R.layout.login);
    				    		LinearLayout root = (LinearLayout) findViewById(R.id.root);
    				    		root.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));    	
    				    	}				    													
    						
    				    	//APLICAR DRAWABLE REPEAT NO LAYOUT PRINCIPAL
    						BitmapDrawable bm = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
    					    bm.setTileModeX(Shader.TileMode.REPEAT);
    					    bm.setTileModeY(Shader.TileMode.REPEAT);
    					    
    					    View titulo = findViewById(R.id.barraTitulo);
    					    titulo.setBackgroundDrawable(bm);					    			    					     			    
    					    
    					    tvTituloAmbiente = (TextView) findViewById( R.id.tituloLoginAmbiente );
    					    // The environment name fills the title, so the user sees which
    					    // environment the password is for.
    					    tvTituloAmbiente.setText(globalNomeAmbiente);  
    					}    				
    					//SEM NECESSIDADE DE AUTENTICACAO - ENTRAR DIRETAMENTE NA TELA AMBIENTES
    					else
    					{
    						//CHAMAR ENTRYPOINT ACTIVITY
    						Intent i = new Intent(LoginActivity.this, AmbienteActivity.class);
    						i.putExtra("globalNomeAmbiente", globalNomeAmbiente);
    						// CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the
    						// task instead of stacking another one.
    						i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);					
    						startActivity(i);
    								
    						// Finishing removes the login screen, so back does not return to it.
    						finish();
    					}
    				}
    			});    									    			
    		}
    	};
    	
        new Thread(carregar).start();		    	   				
	}	
	
	/**
	 * Has the View signature of a layout onClick handler. It declares the checked exceptions that
	 * the hashing call may throw.
	 */
	public void autenticar(View view) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{		
		EditText edTxtSenha = (EditText) findViewById(R.id.txtSenha);
		
		final String sSenha = new Utilidades().SHA1(edTxtSenha.getText().toString());
		
		// Tests the hash result rather than the typed text.
		if(!sSenha.equals(""))
		{	    	
	    	//EXECUTAR THREAD AUTENTICAR
	    	Runnable autenticacao = new Runnable()
	    	{	    		
	    		public void run()
	    		{
	    			// Both the name and the hash are quoted with sqlEscapeString. A return above 0
	    			// means a matching row exists.
	    			final int retornoAutenticar = new Ambientes(getApplicationContext(), "DBConfig").autenticar("sNome = " + DatabaseUtils.sqlEscapeString(globalNomeAmbiente) + " AND sAutenticacao = " + DatabaseUtils.sqlEscapeString(sSenha));
	    			
	    			runOnUiThread(new Runnable()
	    			{
	    				public void run()
	    				{
	        				if(retornoAutenticar > 0)
	        				{
			    				//CHAMAR ENTRYPOINT ACTIVITY
			    				Intent i = new Intent(LoginActivity.this, AmbienteActivity.class);
			    				i.putExtra("globalNomeAmbiente", globalNomeAmbiente);
			    				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);					
			    				startActivity(i);
			    						
			    				finish();
	        				}
	        				//RESULTADO AUTENTICACAO APRESENTOU FALHA
	        				else
	        				{		        					
	        					// A failed match only shows a toast and leaves the login screen
	        					// open for another try.
	        					Toast.makeText(LoginActivity.this, R.string.dadosAcessoInvalidos,Toast.LENGTH_SHORT).show();
	        				}
	    				}
	    			});				    			
	    		}
	    	};
	    	
			new Thread(autenticacao).start();
		}
		else
		{							
			//MENSAGEM ERRO DE PREENCHIMENTO
			Toast.makeText(this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_LONG).show();
		}
	}
}
