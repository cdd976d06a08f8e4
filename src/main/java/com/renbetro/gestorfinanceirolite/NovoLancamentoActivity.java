/*
 * Provides the screen for creating or editing one financial entry, chosen by the incoming
 * idItemSelecionado extra (0 means a new entry). onCreate applies the theme, binds the views, and
 * starts a worker thread that loads the existing entry when editing and builds parallel label and
 * code lists for accounts, categories, participants and status. It then returns to the UI thread
 * to attach the spinner adapters and fill the form. Spinner listeners turn selected positions back
 * into codes through the same lists, and salvarLancamento reads these codes with the form text. It
 * then updates the row, or inserts one row per monthly installment, on another worker thread. The
 * pYear, pMonth and pDay fields hold the chosen date, which is shared by the picker dialog, the
 * on-screen text and the save.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class NovoLancamentoActivity extends Activity {
	
	TextView tituloLancamento;
	EditText txtValor;
	EditText txtDescricao;
	EditText txtData;
	Spinner spinnerConta;
	Spinner spinnerCategoria;
	Spinner spinnerParticipante;
	Spinner spinnerStatus;
	Button btSalvar;
	/**
	 * Each count holds the row count of its query, and each pair of lists is kept parallel:
	 * position i in a name list and position i in its code list describe the same spinner item.
	 */
	int qtListaContas;
	ArrayList<String> mArrayListContas;
	ArrayList<Integer> mArrayListContasCodigos;
	int qtListaCategorias;
	ArrayList<String> mArrayListCategorias;
	ArrayList<Integer> mArrayListCategoriasCodigos;
	int qtListaParticipantes;
	ArrayList<String> mArrayListParticipantes;
	ArrayList<Integer> mArrayListParticipantesCodigos;	
	/**
	 * Values of the entry being edited, copied from the database by the loader thread; they stay
	 * at their defaults for a new entry.
	 */
	int verifParticipante;
	int verifConta;
	int verifCategoria;	
	int verifStatus;
	String verifData;
	double verifValor;
	String verifDescricao;	
	/**
	 * 0 selects insert mode, any other value is the id of the row to load and update.
	 */
	int idItemSelecionado;
	public String globalNomeAmbiente;	
	/**
	 * pMonth is zero-based, as Calendar and DatePicker use it, while the stored text uses 1 to 12.
	 */
	private int pYear;
	private int pMonth;
	private int pDay;
	CheckBox ckReplicar;
	EditText txtParcelas;
	/**
	 * Installment count for inserts; it is reset on every save and falls back to 1 when
	 * replication is off or the text does not parse.
	 */
	int parcelas = 1;
	int codParticipanteSelecionada;
	int codContaSelecionada;
	int codCategoriaSelecionada;
	/**
	 * Form values captured on the UI thread in salvarLancamento before the worker thread reads
	 * them.
	 */
	double dValor = 0;
	boolean valorInvalido = false;
	String descricao;
	String dataVencimento;
	ProgressDialog progressDialog;
	static final int DATE_DIALOG_ID = 0;
	LinearLayout grupoCKReplicar;
	LinearLayout grupoReplicar;	
	ArrayList<String> mArrayListStatus;
	ArrayList<Integer> mArrayListStatusCodigos;	
	int codStatusSelecionada;
	/**
	 * Status loaded from the database when editing; the save reads it to decide whether the
	 * account balance must be reverted before the update.
	 */
	int origemStatus = 0;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The preferences file is named by the app_name_trim resource; any theme value other than
		// "black", including a missing one, takes the light branch.
		SharedPreferences preferencesAplicativo = getSharedPreferences(getResources().getString(R.string.app_name_trim), Context.MODE_PRIVATE);
		String theme = preferencesAplicativo.getString("theme", "light");	
		if (theme.equals("black")){  
			// setTheme runs before setContentView so that the inflated layout uses the chosen
			// style.
			setTheme(R.style.backblack);
			setContentView(R.layout.novolancamento);
			LinearLayout root = (LinearLayout) findViewById(R.id.root);
			
			root.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
		}else { 
			setTheme(R.style.backlight);
			setContentView(R.layout.novolancamento);
	        LinearLayout root = (LinearLayout) findViewById(R.id.root);
			root.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
		}	
		
		// The title bar image is tiled in both directions.
		BitmapDrawable img = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
        img.setTileModeX(Shader.TileMode.REPEAT);
        img.setTileModeY(Shader.TileMode.REPEAT);
        View barraTitulo = findViewById(R.id.barraTitulo);
        barraTitulo.setBackgroundDrawable(img);
        
		tituloLancamento = (TextView) findViewById(R.id.tituloLancamento);		
		txtValor = (EditText) findViewById(R.id.txtValor);
		txtDescricao = (EditText) findViewById(R.id.txtDescricao);
		txtData= (EditText) findViewById(R.id.txtDataVencimento);		
		spinnerConta = (Spinner) findViewById(R.id.spinnerConta);
		spinnerCategoria = (Spinner) findViewById(R.id.spinnerCategoria);
		spinnerParticipante = (Spinner) findViewById(R.id.spinnerParticipante);
		spinnerStatus = (Spinner) findViewById(R.id.spinnerStatus);
		btSalvar = (Button) findViewById(R.id.btSalvar);
		// Input type 0 keeps the soft keyboard from handling the date field, so the date can only
		// be set through the picker dialog.
		txtData.setInputType(0);		
		Intent intent = getIntent();
		globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");
		idItemSelecionado = intent.getIntExtra("idItemSelecionado", 0);

	    // Database queries run on this worker thread; every view change inside it is posted with
	    // runOnUiThread.
	    Runnable run = new Runnable()
	    {
	        @Override
	        public void run()
	        {
				if (idItemSelecionado != 0 ){
	    			final Transacoes transacao = new Transacoes(getApplicationContext(), globalNomeAmbiente);
	    			transacao.consultar("iId="+idItemSelecionado);
	    			verifDescricao = transacao.getsNome();				
	    			verifValor = transacao.getdValor();
	    			verifParticipante = transacao.getiParticipante();
	    			verifConta = transacao.getiConta();
	    			verifCategoria = transacao.getiCategoria(); 
	    			verifData = transacao.getdtData();
	    			// Stored dates have the form year-month-day; the parts are reordered to
	    			// day/month/year for verifData, and the month is shifted down by one, so a
	    			// stored month "04" becomes pMonth 3.
	    			String listData[] = verifData.split("-");
	    			verifData = listData[2]+"/"+listData[1]+"/"+listData[0];
	    			pYear = Integer.valueOf(listData[0]).intValue();
	    			pMonth = Integer.valueOf(listData[1]).intValue()-1;
	    			pDay = Integer.valueOf(listData[2]).intValue();
	    			verifStatus = transacao.getiStatus();
	    			origemStatus = verifStatus;
	        	}else{
	        		// Only new entries show the replicate checkbox, whose click toggles the
	        		// installment group between visible and gone.
	        		runOnUiThread(new Runnable() {
	        			public void run() {

	    		    grupoCKReplicar = (LinearLayout) findViewById(R.id.grupoCKReplicar);
	    	    	grupoCKReplicar.setVisibility(View.VISIBLE);	    				
	    			ckReplicar = (CheckBox) findViewById(R.id.ckReplicar);
	    			ckReplicar.setOnClickListener(new View.OnClickListener() {
	    			    @Override
	    			    public void onClick(View v) {
	    			    	grupoReplicar = (LinearLayout) findViewById(R.id.grupoReplicar);
	    			        
	    						if (ckReplicar.isChecked()){
	    							grupoReplicar.setVisibility(View.VISIBLE);
	    						}else{
	    							grupoReplicar.setVisibility(View.GONE);
	    						}

	    			       
	    			    }
	    			});
	        			}
	        		});
				}

				
				final Contas contasConsulta = new Contas(getApplicationContext(),globalNomeAmbiente);
				// Only rows not marked removed are listed, ordered by id.
				String sqlConsultaContas = " (iRemovido IS NULL OR iRemovido = 0)";		
				String sqlConsultaContasOrderBy = "iId";

		        Cursor cursorContas = contasConsulta.listar(sqlConsultaContas,sqlConsultaContasOrderBy);
		        qtListaContas = cursorContas.getCount();
				mArrayListContas = new ArrayList<String>();
		        mArrayListContasCodigos = new ArrayList<Integer>();		        
			    int idConta = 0;  
			    String nomeConta = "";
			    String simboloMoeda = "";
			    int idMoeda = 0;
		        while (cursorContas.moveToNext()){
	                idConta = cursorContas.getInt(0);
	                nomeConta = cursorContas.getString(1);
	                // Column 4 of an account row holds its currency id; one currency query per
	                // account gives the symbol, and the label reads "name (symbol)".
	                idMoeda = cursorContas.getInt(4);
	                Moedas moedaConsulta = new Moedas(getApplicationContext(),globalNomeAmbiente);
	                moedaConsulta.consultar("iId="+idMoeda);
	                simboloMoeda = moedaConsulta.getsSimbolo();
			        mArrayListContasCodigos.add(idConta);
					mArrayListContas.add(String.valueOf(nomeConta+" ("+simboloMoeda+")"));	
		        }
		        contasConsulta.close();
				
				final Categorias categoriasConsulta = new Categorias(getApplicationContext(),globalNomeAmbiente);
				// Top-level categories are those whose id equals their parent; ids 1 and 2 are
				// left out here and added only in the edit case below.
				String sqlConsultaCategorias = " (iRemovido IS NULL OR iRemovido = 0) AND iId = iParent  AND iId<>1 AND iId<>2";
				String sqlConsultaCategoriasOrderBy = "sNome";

		        Cursor cursorCategorias = categoriasConsulta.listar(sqlConsultaCategorias,sqlConsultaCategoriasOrderBy);
		        qtListaCategorias = cursorCategorias.getCount();
				mArrayListCategorias = new ArrayList<String>();
		        mArrayListCategoriasCodigos = new ArrayList<Integer>();		        
			    int idCategoria = 0;  
			    String nomeCategoria = "";
			    String tipoCategoria = "";
			    
				// Position 0 is a placeholder with code 0; the save refuses a category code that
				// is not above 0, so the user must pick a real category.
				mArrayListCategoriasCodigos.add(0);	
				mArrayListCategorias.add(getResources().getString(R.string.selecioneCategoria));					    
			    // When editing an entry whose category code is below 3, the two initial debit and
			    // credit categories are listed so that indexOf can find the stored code.
			    if (idItemSelecionado != 0){
				    if (verifCategoria < 3){
						mArrayListCategoriasCodigos.add(1);	
						mArrayListCategorias.add(getResources().getString(R.string.catDebitosIniciais));
						mArrayListCategoriasCodigos.add(2);	
						mArrayListCategorias.add(getResources().getString(R.string.catCreditosIniciais));
					}
			    }

		        while (cursorCategorias.moveToNext()){
	                idCategoria = cursorCategorias.getInt(0);
	                nomeCategoria = cursorCategorias.getString(1);

					// Column 2 is the category type: 1 is labeled as entrada and any other value
					// as saida.
					tipoCategoria = cursorCategorias.getInt(2) == 1 ? getResources().getString(R.string.tipoEntrada) : getResources().getString(R.string.tipoSaida);	
			        mArrayListCategoriasCodigos.add(idCategoria);
					mArrayListCategorias.add(String.valueOf(nomeCategoria + " ("+ tipoCategoria + ")"));    

					// Each parent's subcategories are queried and appended right after it with a "
					// - " prefix, so the labels nest while the code list stays aligned with them.
					final Categorias subcategoriasConsulta = new Categorias(getApplicationContext(),globalNomeAmbiente);
					String sqlConsultaSubcategorias = " (iRemovido IS NULL OR iRemovido = 0) AND iId <> iParent AND iParent = "+idCategoria;
					String sqlConsultaSubcategoriasOrderBy = "sNome";

			        Cursor cursorSubcategorias = subcategoriasConsulta.listar(sqlConsultaSubcategorias,sqlConsultaSubcategoriasOrderBy);
			        while (cursorSubcategorias.moveToNext()){
		                int idSubcategoria = cursorSubcategorias.getInt(0);
		                String nomeSubcategoria = cursorSubcategorias.getString(1);

						tipoCategoria = cursorSubcategorias.getInt(2) == 1 ? getResources().getString(R.string.tipoEntrada) : getResources().getString(R.string.tipoSaida);	
				        mArrayListCategoriasCodigos.add(idSubcategoria);
						mArrayListCategorias.add("   - "+String.valueOf(nomeSubcategoria + " ("+ tipoCategoria + ")"));    			        	
			        }    	
			        subcategoriasConsulta.close();
		        }
		        categoriasConsulta.close();
		        
				final Participantes participantesConsulta = new Participantes(getApplicationContext(),globalNomeAmbiente);
				String sqlConsultaParticipantes = " (iRemovido IS NULL OR iRemovido = 0)";		
				String sqlConsultaParticipantesOrderBy = "iId";

		        Cursor cursorParticipantes = participantesConsulta.listar(sqlConsultaParticipantes,sqlConsultaParticipantesOrderBy);
		        qtListaParticipantes = cursorParticipantes.getCount();
				mArrayListParticipantes = new ArrayList<String>();
		        mArrayListParticipantesCodigos = new ArrayList<Integer>();		        
			    int idParticipante = 0;
			    String nomeParticipante = "";
		        while (cursorParticipantes.moveToNext()){
	                idParticipante = cursorParticipantes.getInt(0);
	                nomeParticipante = cursorParticipantes.getString(1);

			        mArrayListParticipantesCodigos.add(idParticipante);
					mArrayListParticipantes.add(String.valueOf(nomeParticipante));
		        }
		        participantesConsulta.close();
		        

				mArrayListStatus = new ArrayList<String>();
		        mArrayListStatusCodigos = new ArrayList<Integer>();		        
				// Status position 0 maps to code 1 (efetivado) and position 1 to code 0 (aberto),
				// so a new entry starts as efetivado.
				mArrayListStatusCodigos.add(1);					    
				mArrayListStatus.add(getResources().getString(R.string.efetivado));
				mArrayListStatusCodigos.add(0);					    
				mArrayListStatus.add(getResources().getString(R.string.aberto));
		     		        

        		// Adapters can only be attached after all lists are built, and only on the UI
        		// thread.
        		runOnUiThread(new Runnable() {
        			public void run() {


				final ArrayAdapter<String> adapterContas = new ArrayAdapter<String>(NovoLancamentoActivity.this,  R.layout.spinner_item_custom, mArrayListContas);  
				spinnerConta.setAdapter(adapterContas);  
				final ArrayAdapter<String> adapterCategorias = new ArrayAdapter<String>(NovoLancamentoActivity.this,  R.layout.spinner_item_custom, mArrayListCategorias);  
				spinnerCategoria.setAdapter(adapterCategorias);
				final ArrayAdapter<String> adapterParticipantes = new ArrayAdapter<String>(NovoLancamentoActivity.this,  R.layout.spinner_item_custom, mArrayListParticipantes);  
				spinnerParticipante.setAdapter(adapterParticipantes);
				final ArrayAdapter<String> adapterStatus = new ArrayAdapter<String>(NovoLancamentoActivity.this,  R.layout.spinner_item_custom, mArrayListStatus);  
				spinnerStatus.setAdapter(adapterStatus);
				
				if (idItemSelecionado != 0){	
					tituloLancamento.setText(getResources().getString(R.string.lancamento));
			    	DecimalFormat df = new DecimalFormat ( "0.00" ) ;
			    	// DecimalFormat uses the locale's separator, so 12.5 may come out as "12,50";
			    	// replacing the comma gives "12.50".
			    	String sVerifValor = String.valueOf(df.format(verifValor)).replace(",", ".");				
					txtValor.setText(String.valueOf(sVerifValor));	
	
					txtDescricao.setText(String.valueOf(verifDescricao));
					// indexOf returns -1 when the stored code is not among the listed rows, for
					// example an account that is now marked removed.
					int spinnerContaValueVerif = mArrayListContasCodigos.indexOf(verifConta);	
					spinnerConta.setSelection(spinnerContaValueVerif);						
					int spinnerCategoriaValueVerif = mArrayListCategoriasCodigos.indexOf(verifCategoria);	
					spinnerCategoria.setSelection(spinnerCategoriaValueVerif);
					int spinnerParticipanteValueVerif = mArrayListParticipantesCodigos.indexOf(verifParticipante);	
					spinnerParticipante.setSelection(spinnerParticipanteValueVerif);
					int spinnerStatusValueVerif = mArrayListStatusCodigos.indexOf(verifStatus);	
					spinnerStatus.setSelection(spinnerStatusValueVerif);

				    // An efetivado entry with a category code below 3 gets its account, category,
				    // participant, status and date locked. A code below 1 also locks the value and
				    // description and turns the button into voltar, the case that salvarLancamento
				    // treats as "only go back".
				    if (verifStatus == 1 && verifCategoria < 3){
						spinnerConta.setEnabled(false);
						spinnerCategoria.setEnabled(false);
						spinnerParticipante.setEnabled(false);
						spinnerStatus.setEnabled(false);
						txtData.setEnabled(false);
					    if (verifCategoria < 1){
							txtValor.setEnabled(false);
							txtDescricao.setEnabled(false);
							btSalvar.setText(getResources().getString(R.string.voltar));	
							tituloLancamento.setText(getResources().getString(R.string.transferencia));	
						}
				    }										
					
					
					
	
					updateDisplay();
				}else{
					tituloLancamento.setText(getResources().getString(R.string.novolancamento));
					
					
					// A new entry starts on today's date.
					final Calendar c = Calendar.getInstance();
					pYear = c.get(Calendar.YEAR);
					pMonth = c.get(Calendar.MONTH);
					pDay = c.get(Calendar.DAY_OF_MONTH);
					
					updateDisplay();
				}

				
				
				txtData.setOnTouchListener(new View.OnTouchListener() {
				    @Override
				    public boolean onTouch(View v, MotionEvent event) {
				        // Touching the field opens the picker through onCreateDialog; returning
				        // false lets the touch continue to the view.
				        showDialog(DATE_DIALOG_ID);
				        return false;
				    }
				});
				// With no key listener the field ignores typed input.
				txtData.setKeyListener(null);

	        		}
        		});//RunOnUiThread
	        }
	    };
	    // The listeners below are registered right away on the main thread. They index the code
	    // lists, which exist only once the loader has attached the adapters.
	    new Thread(run).start();
	    
		// Each listener stores the code at the selected position; salvarLancamento sends these
		// cod* fields, which stay 0 until a callback has run.
		spinnerConta.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parent, View view,
			                int position, long id) {
			    		int posicao = spinnerConta.getSelectedItemPosition();
						  codContaSelecionada = mArrayListContasCodigos.get(posicao);
			        }
			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {
			        	
			        }
			});
		
		spinnerCategoria.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parent, View view,
			                int position, long id) {
			    		int posicao = spinnerCategoria.getSelectedItemPosition();
						  codCategoriaSelecionada = mArrayListCategoriasCodigos.get(posicao);
			        }
			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {

			        }
			});
		
		spinnerParticipante.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parent, View view,
			                int position, long id) {
			    		int posicao = spinnerParticipante.getSelectedItemPosition();
						  codParticipanteSelecionada = mArrayListParticipantesCodigos.get(posicao);
			        }
			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {
			        	
			        }
			});		
		
		

		spinnerStatus.setOnItemSelectedListener(
			    new AdapterView.OnItemSelectedListener() {
			        @Override
			        public void onItemSelected(AdapterView<?> parent, View view,
			                int position, long id) {
			    		int posicao = spinnerStatus.getSelectedItemPosition();
						  codStatusSelecionada = mArrayListStatusCodigos.get(posicao);
			        }
			        @Override
			        public void onNothingSelected(AdapterView<?> parent) {
			        	
			        }
			});		

		
    }


	@SuppressWarnings("deprecation")
	public void salvarLancamento(View v){
		// A transfer leg opened efetivado shows voltar on this button: it only goes back.
		if (verifStatus == 1 && verifCategoria < 1){
			finish();
			return;
		}
		// Disabled so that repeated taps cannot start several saves; the worker thread enables it
		// again at the end of every path.
		btSalvar.setEnabled(false);
	
		txtDescricao = (EditText) findViewById(R.id.txtDescricao);
		descricao = txtDescricao.getText().toString();
		txtValor = (EditText) findViewById(R.id.txtValor);
		
		try{
			// A comma is accepted as the decimal separator, so "12,5" becomes 12.5. Empty or
			// non-numeric text throws, and the flag makes the worker thread show the
			// required-fields message.
			dValor = Double.parseDouble(txtValor.getText().toString().replace(",", "."));
			valorInvalido = false;
		}catch (NumberFormatException e){
			valorInvalido = true;	
		}
		

		txtData = (EditText) findViewById(R.id.txtDataVencimento);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// The deprecated Date constructor expects years since 1900 and a zero-based month, which
		// matches pYear and pMonth; the result is formatted as yyyy-MM-dd.
		Date dtData = new Date(pYear-1900, pMonth, pDay);
		dataVencimento = sdf.format(dtData);
		
		ckReplicar = (CheckBox) findViewById(R.id.ckReplicar);
		if (ckReplicar.isChecked()){
			txtParcelas = (EditText) findViewById(R.id.txtParcelas);
			try{
				// A value of 0 or less parses without error but makes the insert loop run zero
				// times, so linhasInserir stays 0 and the failure message shows.
				parcelas = Integer.parseInt(txtParcelas.getText().toString());
			}catch (NumberFormatException e){
				parcelas = 1;	
			}
				
		}else{
			parcelas = 1;
		}
		
	    Runnable run = new Runnable()
	    {
	    	// Results of the last insert or update, kept in the Runnable so that the checks after
	    	// the database calls can read them.
	    	long linhasInserir;
	    	int linhasAtualizar;
	        @Override
	        public void run()
	        {
	        	
	    		// The save goes ahead only when the value parsed and a category other than the
	    		// placeholder (code 0) is selected.
	    		if (!valorInvalido && codCategoriaSelecionada > 0 ){

					// The progress dialog is shown on the UI thread while the database work
					// continues here.
					runOnUiThread(new Runnable() {
						  public void run() {
						    progressDialog = ProgressDialog.show(NovoLancamentoActivity.this,  
						        getResources().getString(R.string.app_name), getResources().getString(R.string.atualizando), true, false);  
						  }
						});
					final Transacoes transacao = new Transacoes(getApplicationContext(), globalNomeAmbiente);
					transacao.setsNome(descricao);
					transacao.setdValor(dValor);
					transacao.setiParticipante(codParticipanteSelecionada);
					transacao.setiConta(codContaSelecionada);
					transacao.setiCategoria(codCategoriaSelecionada);
					transacao.setdtData(dataVencimento);
					transacao.setiStatus(codStatusSelecionada);

					//verifica se a transacao eh inclusao ou edicao
			    		if (idItemSelecionado != 0){
			    			//verifica se o status original era efetivado para desfazer o impacto na modificacao da transacao
			    			if (origemStatus == 1){	
				    			//verifica os valores da transacao original
			    				Transacoes transacaoFind = new Transacoes(getApplicationContext(), globalNomeAmbiente);
			    				transacaoFind.consultar("iId="+idItemSelecionado);
			    				double dValorFind = transacaoFind.getdValor();
			    				int iCategoriaFind = transacaoFind.getiCategoria();
			    				Categorias categoriaFind = new Categorias(getApplicationContext(), globalNomeAmbiente);
			    				categoriaFind.consultar("iId="+iCategoriaFind);
			    				int iTipoCategoriaFind = categoriaFind.getiTipo();
			    				dValorFind = iTipoCategoriaFind == 1 ? dValorFind*-1 : dValorFind;
			    				double iContaFind = transacaoFind.getiConta();
			    				Contas contaReverterSaldo = new Contas(getApplicationContext(), globalNomeAmbiente);
			    				contaReverterSaldo.reverterSaldo(dValorFind, " iId="+iContaFind);    					
			    				
			    				linhasAtualizar = transacao.atualizar(idItemSelecionado);
			    			}else{
			    				linhasAtualizar = transacao.atualizar(idItemSelecionado);
			    			}
			    				
								
							runOnUiThread(new Runnable() {
								  public void run() {
								    if(progressDialog != null){
								        try {
											progressDialog.dismiss();
										} catch (Exception e) {
											e.printStackTrace();
										}
								    }
								  }
								});		        
									        
							// On success the result code 1 is set for the caller and the screen
							// finishes; the toast is posted to the UI thread first.
							if (linhasAtualizar > 0){
								runOnUiThread(new Runnable() {
									  public void run() {
									    Toast.makeText(NovoLancamentoActivity.this, R.string.atualizadoSucesso,  
									        Toast.LENGTH_SHORT).show();  
									  }
									});
								setResult(1);
								finish(); 
								
							}else{					
								runOnUiThread(new Runnable() {
									  public void run() {
									    Toast.makeText(NovoLancamentoActivity.this, R.string.atualizadoFalha,  
									        Toast.LENGTH_SHORT).show();  
									  }
									});
								
							}
			    		}else{
			    			// More than 360 installments are refused without inserting anything.
			    			if (parcelas <= 360) {

			    				for(int i=1;i<=parcelas;i++)
			    				{ 
								    // The first installment keeps the chosen date and status, and
								    // gets the "(i/n)" suffix only when there is more than one.
								    if (i == 1){
								    	if (parcelas > 1){
								    		transacao.setsNome(descricao +" ("+i+"/"+parcelas+")"); 
								    	}

									    linhasInserir = transacao.inserir();
								    }else{

							    		// Installment i is dated i-1 months after the chosen date,
							    		// and Calendar.add clamps the day to the target month, so
							    		// day 31 plus one month into a 30-day month becomes day
							    		// 30. Later installments are always inserted as aberto
							    		// (0), and with 3 installments the descriptions end in
							    		// "(1/3)", "(2/3)" and "(3/3)".
							    		Calendar c2 = Calendar.getInstance();
										c2.set(pYear, pMonth, pDay);														
										c2.add(Calendar.MONTH, i-1);												    	
										int year = c2.get(Calendar.YEAR);
										int month = c2.get(Calendar.MONTH);
										int day = c2.get(Calendar.DAY_OF_MONTH);	
										SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
										Date dtData = new Date(year-1900, month, day);
										dataVencimento = sdf.format(dtData);

				    					transacao.setdtData(dataVencimento); 
				    					transacao.setsNome(descricao +" ("+i+"/"+parcelas+")");
				    					transacao.setiStatus(0); 
								    	linhasInserir = transacao.inserir();
								    }

			    				}

								runOnUiThread(new Runnable() {
									  public void run() {
									    if(progressDialog != null){
									        try {
												progressDialog.dismiss();
											} catch (Exception e) {
												e.printStackTrace();
											}
									    }
									  }
									});		        
										        
								// Only the result of the last insert in the loop decides which
								// message is shown.
								if (linhasInserir > 0){
									runOnUiThread(new Runnable() {
										  public void run() {
										    Toast.makeText(NovoLancamentoActivity.this, R.string.inseridoSucesso,  
										        Toast.LENGTH_SHORT).show();  
										  }
										});
									setResult(1);
									finish(); 
									
								}else{					
									runOnUiThread(new Runnable() {
										  public void run() {
										    Toast.makeText(NovoLancamentoActivity.this, R.string.inseridoFalha,  
										        Toast.LENGTH_SHORT).show();  
										  }
										});
									
								}
			    			}else{
			    				// No earlier dismiss runs on this path, so the progress dialog is
			    				// closed here before the limit message.
			    				runOnUiThread(new Runnable() {
									  public void run() {
									    progressDialog.dismiss();
									    Toast.makeText(NovoLancamentoActivity.this, R.string.limiteParcelas,  
									        Toast.LENGTH_SHORT).show();  
									  }
									});

			    			}
			    		}	  	        	        
				}else{					
					// The progress dialog is never shown on this path, so only the message is
					// posted.
					runOnUiThread(new Runnable() {
						  public void run() {
						    Toast.makeText(NovoLancamentoActivity.this, R.string.preenchaCamposObrigatorios,  
						        Toast.LENGTH_SHORT).show();  
						  }
						});
					
				}
	        	// Runs after every branch, including those that already called finish.
	        	runOnUiThread(new Runnable() {
	        		public void run() {

	    	    		btSalvar.setEnabled(true);

	        		}
	        	});
	        }
	    };
	    new Thread(run).start();		

	}
	/**
	 * The picker's month is zero-based like pMonth, so it is stored unchanged and the field text
	 * is refreshed.
	 */
	private DatePickerDialog.OnDateSetListener  pDateSetListener = 
	    new DatePickerDialog.OnDateSetListener () {
	        public void onDateSet(DatePicker view, int year, 
	                              int monthOfYear, int dayOfMonth) {

				pYear = year;
	    		pMonth = monthOfYear;
	    		pDay = dayOfMonth;
	    		
	            updateDisplay();
	        }
	    };
	
	    /**
	     * The field shows the device's locale date format; salvarLancamento builds its yyyy-MM-dd
	     * text from pYear, pMonth and pDay, not from this text.
	     */
	    private void updateDisplay() {
	    	Date date = new Date(pYear-1900, pMonth, pDay); 
	    	txtData.setText(DateFormat.getDateFormat(this).format(date));
	          
	    }	    
	    
	    @Override
	    protected Dialog onCreateDialog(int id) {
	        // Only DATE_DIALOG_ID builds a dialog, seeded with the current pYear, pMonth and pDay;
	        // any other id, or an exception during construction, returns null.
	        switch (id) {
	        case DATE_DIALOG_ID:
	        try {
		    	return new DatePickerDialog(this, pDateSetListener, pYear,
			            pMonth, pDay);
			} catch (Exception e) {
				e.printStackTrace();
			}

	    	}
	        return null;
	    }	    
		
}
