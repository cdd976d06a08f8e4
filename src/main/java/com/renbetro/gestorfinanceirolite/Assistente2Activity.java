/*
 * Second wizard step. It takes the name, environment name and authentication value from the first
 * step's extras and prefills the currency symbol from the default locale. On confirmation, a
 * worker thread validates the fields and creates the setup in a fixed order: environment record,
 * initial categories, participant, currency, then a default account that references that currency.
 * It then writes config "configurado"="1", sets result 1 and finishes. The concluindo flag blocks
 * repeated taps until validation fails.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.util.Currency;
import java.util.Locale;

public class Assistente2Activity extends Activity {
	/**
	 * These values come from Assistente1Activity. sAutenticacao is empty when no password was
	 * chosen.
	 */
	String sNome;
	String sNomeAmbiente;
	String sAutenticacao;
	EditText txtSimbolo;
	EditText txtConta;
	EditText txtSaldo;
	// Set while a tap is being saved, so a second tap does not create everything twice.
	boolean concluindo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name_trim), MODE_PRIVATE);
        String theme = prefs.getString("theme", "light");
        if (theme.equals("black")){
		    setTheme(R.style.backblack);
		    setContentView(R.layout.assistente2);
		    LinearLayout linr = (LinearLayout) this.findViewById(R.id.root);
		    linr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
        } else {
        	setTheme(R.style.backlight);
		    setContentView(R.layout.assistente2);
		    LinearLayout linr = (LinearLayout) this.findViewById(R.id.root);
		    linr.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
        }
		
		//carrega imagem no fundo da barra de título
		BitmapDrawable bd = new BitmapDrawableNoMinimumSize(this.getResources(),  
	        R.drawable.barback ); 
		bd.setTileModeX(Shader.TileMode.REPEAT);
		bd.setTileModeY(Shader.TileMode.REPEAT);
		this.findViewById(R.id.barraTitulo).setBackgroundDrawable(bd);
		
		Intent mIntent = getIntent();
		sNome = mIntent.getStringExtra("sNome");
		sNomeAmbiente = mIntent.getStringExtra("sNomeAmbiente");
		sAutenticacao = mIntent.getStringExtra("sAutenticacao");
		
		txtSimbolo = (EditText)findViewById(R.id.txtSimbolo);
		
		//obter símbolo da moeda local
		try{
			// Currency.getInstance throws IllegalArgumentException for a locale without a
			// supported country. In that case the field stays empty and the user must type a
			// symbol.
			Currency currency 
            = Currency.getInstance(Locale.getDefault());
			String sCurrency = currency.getSymbol().toString();
			txtSimbolo.setText(sCurrency);
		}
		catch (Exception Ex)
		{
			//Nenhuma moeda localizada
		}
	}
	
	public void concluirAssistente (View view)
	{
		// The flag is set on the UI thread before the worker starts. After a successful save it is
		// never cleared, because the activity finishes.
		if (concluindo) return;
		concluindo = true;
		//executar em outra Thread
		Runnable action = new Runnable() {
   	     // The whole validation and insert sequence runs on this worker thread, so the database
   	     // writes do not block the UI thread.
   	     public void run() { 
   	    	 //pegar dados da conta a ser inserida
		 		txtConta = (EditText)findViewById(R.id.txtConta);
		 		String sConta = txtConta.getText().toString();
		 		boolean erro;
		 		double dSaldo=0;
		 		
		 		txtSaldo = (EditText)findViewById(R.id.txtSaldo);
		 		try{
		 			// The comma is replaced with a dot, so "1234,56" parses as 1234.56. "1.234,56"
		 			// becomes "1.234.56", which fails. An empty field also throws, so both count
		 			// as errors.
		 			dSaldo = Double.parseDouble(txtSaldo.getText().toString().replace(",", "."));
		 			erro = false;
		 		}
		 		catch (NumberFormatException nFE)
		 		{
		 			erro = true;
		 		}

		 		String sSimbolo = txtSimbolo.getText().toString();
		 		
		 		// Three conditions are required: a non-empty account name, a parsed balance and a
		 		// non-empty symbol.
		 		if (!sConta.equals("") && erro==false && !sSimbolo.equals(""))
		 		{
		 			//criar o ambiente
		 			Ambientes ambiente = new Ambientes(getApplicationContext(), "DBConfig");
		 			// The environment row goes into DBConfig, but every later object opens the
		 			// database named by sNomeAmbiente. setsDatabase must therefore match that
		 			// name.
		 			ambiente.setsNome(sNomeAmbiente);
		 			ambiente.setiTipo(1);
		 			ambiente.setsHost(null);
		 			ambiente.setsDatabase(sNomeAmbiente);
		 			ambiente.setsUser(null);
		 			ambiente.setsPassword(null);
		 			ambiente.setsAutenticacao(sAutenticacao);
		 			ambiente.inserir();
		 			
		 			//inserir categorias iniciais
		 			Categorias CategoriasIniciais = new Categorias(getApplicationContext(), sNomeAmbiente);
		 			CategoriasIniciais.inserirCategoriasIniciais();
		 			
		 			//criar o participante
		 			Participantes participante = new Participantes(getApplicationContext(), sNomeAmbiente);
		 			participante.setsNome(sNome);
		 			participante.setiTipo(1);
		 			participante.inserir();	 			
		 			
		 			//criar a moeda
		 			Moedas moeda = new Moedas(getApplicationContext(), sNomeAmbiente);
		 			moeda.setsSimbolo(sSimbolo);
		 			moeda.inserir();
		 			// getLastId must run right after inserir so the account gets the id of the
		 			// currency just created.
		 			int iMoeda = moeda.getLastId();
		 			
		 			//criar a conta
		 			Contas contaPadrao = new Contas(getApplicationContext(), sNomeAmbiente);
		 			contaPadrao.setsNome(sConta);
		 			contaPadrao.setsInfo(getResources().getString(R.string.padrao));
		 			contaPadrao.setdSaldo(dSaldo);
		 			contaPadrao.setiMoeda(iMoeda);
		 			contaPadrao.inserir();
		 			
		 			//desligar primeira execução
		 			Config config = new Config(getApplicationContext(), "DBConfig");
		 			// This row is written last, so it exists only if every earlier insert
		 			// completed without throwing.
		 			config.setsNome("configurado");
		 			config.setsValor("1");
		 			config.inserir();
		 			// Result 1 makes Assistente1Activity open the login screen and close itself.
		 			setResult(1);
				    finish();
		 		}
		 		else
		 		{
		 			// o Toast precisa ser exibido na thread da interface
		 			runOnUiThread(new Runnable() { public void run() { 
		 				// The flag is cleared here so the user can correct the fields and tap
		 				// again.
		 				concluindo = false;
		 				Toast.makeText(Assistente2Activity.this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
		 			} 
		 			});
		 		}
   	     } 
		};

		Thread thread = new Thread(action); 
		thread.start();
	}
}
