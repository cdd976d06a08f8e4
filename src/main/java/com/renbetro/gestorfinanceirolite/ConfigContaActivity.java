/*
 * Shows a form that creates or edits an account with a name, an info text, a balance and a
 * currency. onCreate applies the saved theme, then a worker thread reads the intent extras, loads
 * the edited account when idItemSelecionado is nonzero, and loads the non-removed currencies. It
 * posts back to the UI thread to fill the currency spinner and prefill the fields. The spinner
 * listener keeps codMoedaSelecionada current. salvarAlterarcoes reads and parses the fields on the
 * UI thread, then a worker thread updates or inserts through Contas, setting result code 2 and
 * finishing on success.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfigContaActivity extends Activity {
	public String globalNomeAmbiente;
	/**
	 * Parallel lists in iId order: position i holds a currency name shown in the spinner and, in
	 * the codes list, that currency's id.
	 */
	ArrayList<String> mArrayListMoedas;
	ArrayList<Integer> mArrayListMoedasCodigos;
	EditText txtConta, txtSaldo, txtInfoConta;
	int qtLista;
	/**
	 * Values loaded for the account being edited, later overwritten by salvarAlterarcoes with the
	 * typed text.
	 */
	String nomeConta, infoConta;
	int codMoeda;
	int codMoedaSelecionada;
	/**
	 * 0, the intent default, means a new account is being created.
	 */
	int idItemSelecionado;
	Double saldo;
	/**
	 * Set when the typed balance fails to parse; the save thread then refuses to write.
	 */
	boolean saldoInvalido = false;
	Spinner spinnerMoeda;
	/**
	 * Parsed balance that is written on save. After a parse failure it keeps its earlier value,
	 * but the save is refused.
	 */
	double dSaldo = 0.0;
    
    @SuppressWarnings({ "deprecation", "unchecked" })
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//Preferencia para guardar o tema
        final SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name_trim), 0);
        String theme = settings.getString("theme", "light");
        //Seta o tema com base nas preferencias
		if(theme.equals("black")){
			setTheme(R.style.backblack);
			setContentView(R.layout.configconta);
			LinearLayout myLayout = (LinearLayout)findViewById(R.id.root);
			myLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
		}else{
			setTheme(R.style.backlight);
			setContentView(R.layout.configconta);
			LinearLayout myLayout = (LinearLayout)findViewById(R.id.root);
			myLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
		}
		
		//Efeito de textura barra
		BitmapDrawable bg = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback); 
		bg.setTileModeX(Shader.TileMode.REPEAT); 
		bg.setTileModeY(Shader.TileMode.REPEAT); 
		View barra = findViewById(R.id.barraTitulo); 
		barra.setBackgroundDrawable(bg); 
		
        spinnerMoeda = (Spinner) findViewById(R.id.spinnerMoeda); 
        
        //Carregar a conta e as moedas e preencher lista
     //=========================================================================
		Runnable carregamento = new Runnable() {

			@Override
	        public void run () {
				// The extras are read inside the worker thread, so these fields are only set once
				// it runs.
				Intent intent = getIntent();
				globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");
				idItemSelecionado = intent.getIntExtra("idItemSelecionado", 0);
		        
		        
				// Only when editing: loads the stored values so the form can be prefilled.
				if(idItemSelecionado != 0){
					Contas item = new Contas(ConfigContaActivity.this.getApplicationContext(), globalNomeAmbiente); //Nova classe Contas
					item.consultar("iId=" + idItemSelecionado);
					nomeConta = item.getsNome();
					infoConta = item.getsInfo();
					saldo = item.getdSaldo();
					codMoeda = item.getiMoeda();
				}

			final Moedas moedas = new Moedas(ConfigContaActivity.this.getApplicationContext(), globalNomeAmbiente); //Nova classe Moedas
			
			Cursor moedasCursor;
			// Lists currencies not flagged as removed, ordered by id.
			moedasCursor = moedas.listar(" iRemovido IS NULL OR iRemovido = 0", "iId"); //Lista todos os itens não removidos.
			qtLista = moedasCursor.getCount();

			//Cria array com o tipo de moedas
			mArrayListMoedas = new ArrayList<String>();
			mArrayListMoedasCodigos = new ArrayList<Integer>();
			
			//Carrega o array com nomes e códigos moedas
			while (moedasCursor.moveToNext()) {
				// Columns are read by index: 0 as id and 1 as name.
				int id = moedasCursor.getInt(0); 
				String nome = moedasCursor.getString(1);
				mArrayListMoedasCodigos.add(id);
				mArrayListMoedas.add(String.valueOf(nome));
			}//fim while
			moedas.close();
			
			//Thread para alterar os elementos do UIThread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(ConfigContaActivity.this, R.layout.spinner_item_custom, mArrayListMoedas);
					spinnerMoeda.setAdapter(spinnerArrayAdapter);
					if(idItemSelecionado != 0){
						txtConta = (EditText)findViewById(R.id.txtConta);
						txtConta.setText(nomeConta);
						
						txtInfoConta = (EditText)findViewById(R.id.txtInfoConta);
						txtInfoConta.setText(infoConta);
						
						// Formats the balance with two decimals and turns a comma separator into a
						// point. For example, 12.5 shows as 12.50 and 0.5 as .50, both forms the
						// save parser reads back.
						DecimalFormat df = new DecimalFormat("#.00");
						String saldoFormatado = df.format(saldo);
						saldoFormatado = saldoFormatado.replace(",", ".");
						TextView labelSaldo = (TextView)findViewById(R.id.labelSaldoInicial);
						// When editing, the label text is switched to the saldoTotal string.
						labelSaldo.setText(R.string.saldoTotal);

						txtSaldo = (EditText)findViewById(R.id.txtSaldo);
						txtSaldo.setText(String.valueOf(saldoFormatado));

						// Converts the stored currency id to a spinner position by searching the
						// codes list.
						int indexMoeda = mArrayListMoedasCodigos.indexOf(codMoeda);
						spinnerMoeda = (Spinner) findViewById(R.id.spinnerMoeda); 
						spinnerMoeda.setSelection(indexMoeda);
					}else{
						// On insert the balance field is enabled so a starting balance can be
						// typed.
						txtSaldo = (EditText)findViewById(R.id.txtSaldo);
						txtSaldo.setEnabled(true);
					}
				}
			});
	        }
		};

		Thread thread = new Thread(carregamento);
		thread.start();
		//=========================================================================
		spinnerMoeda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				// Maps the selected position to its currency id through the parallel list.
				codMoedaSelecionada = mArrayListMoedasCodigos.get(parent.getSelectedItemPosition());
			}

				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}

			});

    }
	
	//Botao Salvar
	public void salvarAlterarcoes(View view){
		txtConta = (EditText)findViewById(R.id.txtConta);
		nomeConta = txtConta.getText().toString();

		txtInfoConta = (EditText)findViewById(R.id.txtInfoConta);
		infoConta = txtInfoConta.getText().toString();
		
		//Verifica se o saldo eh numerico
		saldoInvalido = false;
		txtSaldo = (EditText)findViewById(R.id.txtSaldo);
		String stringSaldo = txtSaldo.getText().toString();
		// A comma becomes a point before parsing, so input like 10,5 parses as 10.5. Text such as
		// an empty field or 1.2.3 throws and marks the balance invalid.
		stringSaldo = stringSaldo.replace(",", ".");
		  try{
			  dSaldo = Double.parseDouble(stringSaldo);
			  saldoInvalido = false;  
		  }catch(NumberFormatException e){
		    saldoInvalido = true; 
		  }

		
		
		Runnable salvamento = new Runnable() {
			int linhasAtualizar;
			long linhasInserir;
				@Override
		        public void run () {
					  // An empty name or an unparsable balance stops the save with a toast.
					  if(nomeConta.equals("") || saldoInvalido){
						  runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ConfigContaActivity.this,R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
								}
							});
					  }else{
						//Grava os dados no banco de dados.
							Contas contas = new Contas(ConfigContaActivity.this.getApplicationContext(), globalNomeAmbiente); //Nova classe Contas
							contas.setsNome(nomeConta);
							contas.setsInfo(infoConta);
							contas.setdSaldo(dSaldo);
							// codMoedaSelecionada holds whatever the spinner listener last stored.
							contas.setiMoeda(codMoedaSelecionada);
							
							// A nonzero id updates that row and zero inserts a new one. Success is
							// judged by the returned count or value being above 0.
							if(idItemSelecionado != 0){
								
								linhasAtualizar = contas.atualizar(idItemSelecionado);
								if(linhasAtualizar > 0){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigContaActivity.this, R.string.atualizadoSucesso, Toast.LENGTH_SHORT).show();
										}
									});
									// Result code 2 is set and the activity closed only after a
									// successful write; failures keep the form open.
									setResult(2);
									finish();
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigContaActivity.this, R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}else{
								linhasInserir = contas.inserir();
								if(linhasInserir > 0){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigContaActivity.this, R.string.inseridoSucesso, Toast.LENGTH_SHORT).show();
										}
									});
									setResult(2);
									finish();
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigContaActivity.this, R.string.inseridoFalha, Toast.LENGTH_SHORT).show();
										}
									});
								}
						  }
					  }//Preencheu os campos obrigatorios
		        }
			};
			
		//Iniciar thread para salvar a conta
		Thread thread = new Thread(salvamento);
		    thread.start();
	}

}
