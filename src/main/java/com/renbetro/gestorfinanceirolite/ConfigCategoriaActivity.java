/*
 * Shows a form that creates or edits a category, with spinners for its parent category and its
 * type. onCreate applies the saved theme and then starts a worker thread. That thread loads the
 * edited category, if the intent carries a nonzero idItemSelecionado, and the top-level
 * categories, then posts back to the UI thread to fill both spinners. The spinner listeners copy
 * the chosen codes into codParentSelecionada and codTipoSelecionada. salvarAlterarcoes reads those
 * codes on another worker thread, checks the parent's type and then updates or inserts through
 * Categorias. A successful save sets result code 2 and finishes.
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
import android.widget.Toast;

import java.util.ArrayList;

public class ConfigCategoriaActivity extends Activity {
	/**
	 * Read from the launching intent and passed to each Categorias instance built here.
	 */
	public String globalNomeAmbiente;
	/**
	 * Parallel lists: position i of the names list is shown in the parent spinner, and position i
	 * of the codes list holds that entry's category id. Index 0 is reserved for code 0, which
	 * means no parent.
	 */
	ArrayList<String> mArrayListCategorias;
	ArrayList<Integer> mArrayListCategoriasCodigos;
	/**
	 * Parallel lists for the type spinner. Positions 0 and 1 hold codes 0 and 1, so a type code
	 * doubles as its spinner position.
	 */
	ArrayList<String> mArrayListTipoCategorias;
	ArrayList<Integer> mArrayListTipoCategoriasCodigos;
	EditText txtCategoria;
	int qtLista;
	/**
	 * Values of the category being edited, filled by the load thread and shown by the UI runnable
	 * it posts. On insert tipoCategoria stays 0, so the type spinner starts on its first entry.
	 */
	String nomeCategoria;
	int codParent;
	/**
	 * Codes chosen in the spinners, kept current by the item listeners and read by the save
	 * thread.
	 */
	int codParentSelecionada;
	int tipoCategoria=0;
	int codTipoSelecionada;
	/**
	 * Id of the category to edit; 0, the intent default, means a new category is being created.
	 */
	int idItemSelecionado;
	Spinner spinnerSubcategoria, spinnerTipo;

    @SuppressWarnings({ "deprecation", "unchecked" })
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //Preferencia para guardar o tema
        final SharedPreferences settings = getSharedPreferences(getResources().getString(R.string.app_name_trim), 0);
        String theme = settings.getString("theme", "light");
		// setTheme runs before setContentView so the inflated views take the chosen style.
		if(theme.equals("black")){
			setTheme(R.style.backblack);
			setContentView(R.layout.configcategoria);
			LinearLayout myLayout = (LinearLayout)findViewById(R.id.root);
			myLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
		}else{
			setTheme(R.style.backlight);
			setContentView(R.layout.configcategoria);
			LinearLayout myLayout = (LinearLayout)findViewById(R.id.root);
			myLayout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
		}
		
		//Efeito de textura barra
		BitmapDrawable bg = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback); 
		bg.setTileModeX(Shader.TileMode.REPEAT); 
		bg.setTileModeY(Shader.TileMode.REPEAT); 
		View barra = findViewById(R.id.barraTitulo); 
		barra.setBackgroundDrawable(bg); 
		
		
		
        spinnerSubcategoria = (Spinner) findViewById(R.id.spinnerSubcategoria);
        spinnerTipo = (Spinner) findViewById(R.id.spinnerTipo);
        
        Intent intent = getIntent();
        globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");
        idItemSelecionado = intent.getIntExtra("idItemSelecionado", 0);
        
        //Carregar Categorias e preencher lista
     //=========================================================================
		Runnable carregamento = new Runnable() {

			@Override
	        public void run () {
				// Only when editing: loads the stored name, type and parent so the form can be
				// prefilled.
				if(idItemSelecionado != 0){
					Categorias item = new Categorias(ConfigCategoriaActivity.this.getApplicationContext(), globalNomeAmbiente); //Nova classe Categorias
					item.consultar("iId=" + idItemSelecionado);
					nomeCategoria = item.getsNome();
					tipoCategoria = item.getiTipo();
					codParent = item.getiParent();
				}

				final Categorias categorias = new Categorias(ConfigCategoriaActivity.this.getApplicationContext(), globalNomeAmbiente); //Nova classe Categorias
				// Keeps rows not flagged as removed whose id equals their own parent, excluding
				// ids 1 and 2, sorted by name.
				final Cursor categoriasCursor = categorias.listar(" (iRemovido IS NULL OR iRemovido = 0) AND iId = iParent  AND iId<>1 AND iId<>2", "sNome");
				qtLista = categoriasCursor.getCount();

				//Cria array com as categorias
				mArrayListCategorias = new ArrayList<String>();
				mArrayListCategoriasCodigos = new ArrayList<Integer>();
				
				//Primeiro item indica que não é subcategoria
				mArrayListCategoriasCodigos.add(0);
				mArrayListCategorias.add(getResources().getString(R.string.naoESubcategoria));

				//Carrega o array com nomes e códigos das categorias
				while (categoriasCursor.moveToNext()) {
					// Columns are read by index: 0 as id, 1 as name and 3 as the row's parent
					// code.
					int id = categoriasCursor.getInt(0); 
					String nome = categoriasCursor.getString(1);
					int tmpicodParent = categoriasCursor.getInt(3);
					//Não preenche se é a propria categoria
					if(idItemSelecionado != tmpicodParent ){
						mArrayListCategoriasCodigos.add(id);
						mArrayListCategorias.add(String.valueOf(nome));
					}
				}//fim while
				categorias.close();
			
			//Thread para alterar os elementos do UIThread
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The adapter shows the names list. The codes list was filled in the same
					// order, so a spinner position maps straight to a category id.
					ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(ConfigCategoriaActivity.this, R.layout.spinner_item_custom, mArrayListCategorias);
					spinnerSubcategoria.setAdapter(spinnerArrayAdapter);
					if(idItemSelecionado != 0){
						txtCategoria = (EditText)findViewById(R.id.txtCategoria);
						txtCategoria.setText(nomeCategoria);
						
						//Desabilita opção de alterar tipo quando atualizando
						spinnerTipo.setEnabled(false);
						spinnerTipo.setClickable(false);

						// Converts the stored parent code to a spinner position by searching the
						// codes list. For example, parent 12 stored at list position 3 selects the
						// fourth entry.
						int indexSubCategoria = mArrayListCategoriasCodigos.indexOf(codParent);
						spinnerSubcategoria.setSelection(indexSubCategoria);
					}else{
						//Habilita a opção de escolher o tipo
						spinnerTipo.setEnabled(true);
						spinnerTipo.setClickable(true);
					}
					
					//Preenchendo o SPINNER de TIPO DA CATEGORIA
					/*****************************************/
					//Cria array com os itens possiveis de tipo de categoria
					mArrayListTipoCategorias = new ArrayList<String>();
					mArrayListTipoCategoriasCodigos = new ArrayList<Integer>();
			
					//Preenche os arrays
					//Saida
					mArrayListTipoCategoriasCodigos.add(0);
					mArrayListTipoCategorias.add(getResources().getString(R.string.tipoSaida));
					
					//Entrada
					mArrayListTipoCategoriasCodigos.add(1);
					mArrayListTipoCategorias.add(getResources().getString(R.string.tipoEntrada));
					/*****************************************/
					//Cria o ArrayAdapter com todos os tipos montados
					ArrayAdapter spinnerTipoArrayAdapter = new ArrayAdapter(ConfigCategoriaActivity.this, R.layout.spinner_item_custom, mArrayListTipoCategorias);
					
					//Seta o adapter no Spinner
					spinnerTipo.setAdapter(spinnerTipoArrayAdapter);
					
					//Se for atualizando seta o tipo
					spinnerTipo.setSelection(tipoCategoria);
				}
			});
	        }
		};

		// The thread is started without waiting. onCreate goes on to attach the listeners, which
		// only fire once the adapters are set on the UI thread.
		Thread thread = new Thread(carregamento);
		thread.start();
		//=========================================================================
		spinnerTipo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				// Maps the selected position to its type code through the parallel list.
				codTipoSelecionada = mArrayListTipoCategoriasCodigos.get(parent.getSelectedItemPosition());
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
				}
			});
		
		//=========================================================================
		spinnerSubcategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
					// Maps the selected position to a category id; position 0 gives 0, meaning no
					// parent.
					codParentSelecionada = mArrayListCategoriasCodigos.get(parent.getSelectedItemPosition());
				}
	
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					
				}
			});
    }
	//Botao Salvar
	public void salvarAlterarcoes(View view){
		// The name is read on the UI thread before the worker starts, since the worker does not
		// touch views.
		txtCategoria = (EditText)findViewById(R.id.txtCategoria);
		nomeCategoria = txtCategoria.getText().toString();
		
		//Iniciar thread para salvar a categoria
		Runnable salvamento = new Runnable() {
			int linhasAtualizar;
			long linhasInserir;
				@Override
		        public void run () {
					// An empty name only shows a toast; nothing is written.
					if(nomeCategoria.equals("")){
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(ConfigCategoriaActivity.this,R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
							}
						});
					}else{
						//Verifica se a subcategoria possui o mesmo tipo da categoria Pai
						Categorias referenteSubcategoria = new Categorias(ConfigCategoriaActivity.this.getApplicationContext(), globalNomeAmbiente); //Nova classe Categorias
						// Stays -1 when no row matches codParentSelecionada, as with parent 0.
						// That case never reaches the mismatch error, because the test below also
						// requires a nonzero parent.
						int tipoItem = -1;
						if(referenteSubcategoria.consultar("iId=" + codParentSelecionada) > 0){
							tipoItem = referenteSubcategoria.getiTipo();
						}
						
						// A subcategory must have its parent's type. For example, a parent of type
						// 1 and a chosen type 0 show the error and save nothing. With no parent
						// (code 0) the test is skipped.
						if(tipoItem != codTipoSelecionada && codParentSelecionada != 0){
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									Toast.makeText(ConfigCategoriaActivity.this,R.string.tipoPaiFilho, Toast.LENGTH_LONG).show();
								}
							});
						}else{

							//Grava os dados no banco de dados.
							Categorias categoria = new Categorias(ConfigCategoriaActivity.this.getApplicationContext(), globalNomeAmbiente);
							categoria.setsNome(nomeCategoria);
							categoria.setiTipo(codTipoSelecionada);
							categoria.setiParent(codParentSelecionada);

							// A nonzero id updates that row and zero inserts a new one. Success is
							// judged by the returned count or value being above 0.
							if(idItemSelecionado != 0){
								linhasAtualizar = categoria.atualizar(idItemSelecionado);
								if(linhasAtualizar > 0){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigCategoriaActivity.this, R.string.atualizadoSucesso, Toast.LENGTH_SHORT).show();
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
											Toast.makeText(ConfigCategoriaActivity.this, R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}else{
								linhasInserir = categoria.inserir();
								if(linhasInserir > 0){
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigCategoriaActivity.this, R.string.inseridoSucesso, Toast.LENGTH_SHORT).show();
										}
									});
									setResult(2);
									finish();
								}else{
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											Toast.makeText(ConfigCategoriaActivity.this, R.string.inseridoFalha, Toast.LENGTH_SHORT).show();
										}
									});
								}
							}
						}
					}//Preencheu os campos
		        }
			};
			
		//Iniciar thread para salvar a categoria
		Thread thread = new Thread(salvamento);
		    thread.start();
	}

}
