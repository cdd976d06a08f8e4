package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

/**
 * Lists the accounts of the database named by globalNomeAmbiente, and opens ConfigContaActivity or
 * TransferenciaActivity from it. The constants below are menu item ids shared by the options menu
 * and the context menu.
 */
public class ListaContasActivity extends Activity implements OnItemClickListener {

	public static final int NOVO = 0;
	public static final int VOLTAR = 1;
	public static final int EDITAR = 2;
	public static final int EXCLUIR = 3;
	public static final int TRANSFERENCIA = 4;
	private String selectedWordsTitulo = null;
	private int selectedWordiId = 0;
	ListView lv;
	TextView tituloLista;
	int qtLista;
	
	public String globalNomeAmbiente;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//recebe identificador do banco de dados
		globalNomeAmbiente = getIntent().getStringExtra("globalNomeAmbiente");
		
		//define o tema
		SharedPreferences sharedPreferences = getSharedPreferences(getResources().getString(R.string.app_name_trim), 0);	
		String temaTelas = sharedPreferences.getString("theme", "light");

		// Any saved value other than "black", including the default "light", takes the light
		// branch. setTheme must run before setContentView so the layout is inflated with the
		// chosen style.
		if(temaTelas.equals("black")){
			this.setTheme(R.style.backblack);
			setContentView(R.layout.listacontas);
			
			 ((LinearLayout) findViewById(R.id.root)).setBackgroundDrawable( getResources().getDrawable(R.drawable.bkgestor) );
		} else {
			this.setTheme(R.style.backlight);
			setContentView(R.layout.listacontas);
			
			((LinearLayout) findViewById(R.id.root)).setBackgroundDrawable( getResources().getDrawable(R.drawable.backgroundlight) );
		}
		
	    //define o background do titulo
	    BitmapDrawable bd = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
	    // Tiling in both directions makes the bar image fill the title bar at any size.
	    bd.setTileModeX( Shader.TileMode.REPEAT );
	    bd.setTileModeY( Shader.TileMode.REPEAT );
	    findViewById(R.id.barraTitulo).setBackgroundDrawable( bd );
		
		//atualiza a lista
		atualizarLista();
		
		//evento de click na lista 
		lv = (ListView) findViewById(R.id.list);
		
		lv.setOnItemClickListener(this); 
		
		//prepara menu de contexto
		registerForContextMenu(lv);
		lv.setTextFilterEnabled(true);
		lv.setOnCreateContextMenuListener(this);
		
		//menu de contexto ao apertar e segurar
		lv.setLongClickable(true);
		// Returning false leaves the long press unconsumed, so the context menu registered above
		// still opens.
		lv.setOnItemLongClickListener(new OnItemLongClickListener() {
		    @Override
		    public boolean onItemLongClick(AdapterView<?> parent, View view,
		            int position, long id) {

		        return false;
		    }
		});
		
		//mostra o botao menu
		ImageButton ib = (ImageButton) findViewById(R.id.imgBtMenu);
		ib.setVisibility(View.VISIBLE);
	}
	
	//chamada do menu no botao menu da activity
	public void chamarMenu(View V) {
		openOptionsMenu();
	}
	
	//atualiza a lista de contas com novos dados
	public void atualizarLista() {

		// Database reads run on a worker thread, and each call starts a new one. Only the final
		// posted step touches views.
		Runnable runnable = new Runnable() {  
					public void run() {
						//inicializa o adapter
						final AdapterContas adapter = new AdapterContas(ListaContasActivity.this);
						
						//carrega do banco de dados
						Contas contas = new Contas(getApplicationContext(), globalNomeAmbiente);
						// Rows whose iRemovido is NULL or 0 are listed, ordered by iId.
						Cursor cCursor = contas.listar(" iRemovido IS NULL OR iRemovido = 0", "iId");
			
						//qtlista usada para mostrar uma msg ao usuario referente a lista
						qtLista = cCursor.getCount();
												
						//preenche o listview com os dados carregados
						while (cCursor.moveToNext()) {
							Contas contasListar = new Contas(getApplicationContext(), globalNomeAmbiente);
							
							// Positions 0, 1, 3 and 4 must match the column order returned by
							// Contas.listar. Column 2 is not read.
							int inId = cCursor.getInt(0);
							String sNome = cCursor.getString(1);
							Double dSaldo = cCursor.getDouble(3);
							int inIdMoeda = cCursor.getInt(4);

							//busca o simbolo da moeda
							Moedas moedas = new Moedas(getApplicationContext(), globalNomeAmbiente);
							// Each account row costs one extra currency query, so the symbol shown
							// follows that account's currency id.
							moedas.consultar("iId=" + inIdMoeda);
							String sSimbolo = moedas.getsSimbolo();
							
							//define os campos
							contasListar.setiId(inId);
							contasListar.setsNome(sNome); 
							contasListar.setdSaldo(dSaldo);
							contasListar.setSimboloMoeda(sSimbolo);
			
							//adiciona linha no adapter
							adapter.add(contasListar);             
			
						}
						contas.close();
						//atualiza a interface a partir dos dados recebidos
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								//preenche o adapter
								lv = (ListView) findViewById(R.id.list);
								// Views may only be changed on the UI thread. The adapter is
								// therefore filled in the background and swapped in here as a
								// whole.
								lv.setAdapter(adapter);
								
								//verifica se existem dados
								tituloLista = (TextView) findViewById(R.id.tituloLista);
								if(qtLista > 0){
									//texto padrao
									tituloLista.setText(R.string.tituloSelecaoContas);
								} else {
									//campo vazio
									tituloLista.setText(R.string.tituloSemContas);
								}
							}
						});
						
					}
		};

		Thread mythread = new Thread(runnable);
		mythread.start();
		
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		//menu de contexto da lista
		if (v.getId()==R.id.list) {

			// The row's id and name are read back from its itemId and itemNome views. parseInt
			// throws if itemId does not hold plain digits.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) menuInfo;
			//pegando os valores dos campos preenchidos no clique
			selectedWordsTitulo = ((TextView) info.targetView.findViewById(R.id.itemNome)).getText().toString();
			selectedWordiId = Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemId)).getText().toString());

			menu.setHeaderTitle(selectedWordsTitulo);
			menu.add(0, EDITAR, 0, R.string.editar);
			menu.add(0, EXCLUIR, 0, R.string.excluir);
		}

	}

	//chama a classe ConfigContaActivity passando o registro selecionado
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// Adapter items are the Contas objects built in atualizarLista.
		Contas conta = (Contas) parent.getItemAtPosition(position);
		
		abrirItem(conta.getiId());
		
	}
	
	//chama a classe ConfigContaActivity passando o registro desejado
	public void abrirItem(int iIdObj){
		
		// NOVO also opens this form, passing 0 instead of a listed row's id.
		Intent i = new Intent(ListaContasActivity.this, ConfigContaActivity.class);
		//passar o nome do banco de dados como extra
		i.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		//passar o id do registro
		i.putExtra("idItemSelecionado", iIdObj);
        //"fecha" todas as activitys abertas (se ja houver alguma, desta mesma, aberta)
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 1 is never checked on return. onActivityResult acts on the result code
		// only.
		startActivityForResult(i, 1);
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		//cria menu
		menu.add(0, NOVO, 0, R.string.novo);
		menu.add(0, TRANSFERENCIA, 0, R.string.transferencia);
		menu.add(0, VOLTAR, 0, R.string.voltar);
	        
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		//opcoes menu de contexto
		if (featureId == Window.FEATURE_CONTEXT_MENU) {
			
			// The selection is read again from the clicked row instead of relying on the fields
			// set when the menu was built.
			AdapterContextMenuInfo info = (AdapterContextMenuInfo) item.getMenuInfo();
			selectedWordsTitulo = ((TextView) info.targetView.findViewById(R.id.itemNome)).getText().toString();
			selectedWordiId = Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemId)).getText().toString());

			switch (item.getItemId()) {
			case EDITAR:

				abrirItem(selectedWordiId);
				
				break;

			case EXCLUIR:
				
				//excluir dados do banco de dados
			    String message = getResources().getString(R.string.perguntaExcluirConta) + " " + selectedWordsTitulo +  " ?";
				
				new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.excluir).setMessage(message)
				.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						final int idExcluir = selectedWordiId;
						Runnable runnable = new Runnable() {  
							public void run() {
								//remover dados, mas manter no banco de dados para ficar como historico
								Contas conta = new Contas(getApplicationContext(), globalNomeAmbiente);
								// Runs on a worker thread. The toast and the refresh are posted
								// back to the UI thread, and a count of 0 rows shows the failure
								// message.
								final int linhasExcluir = conta.remover(idExcluir);
								
								//atualiza a interface a partir dos dados recebidos
							    runOnUiThread(new Runnable() {
									public void run() {
										if(linhasExcluir > 0){
											//mensagem para indicar que foi removido com sucesso
											Toast.makeText(ListaContasActivity.this, R.string.excluidoSucesso, Toast.LENGTH_LONG).show(); 
					
										} else {
											//mensagem para indicar que falhou
											Toast.makeText(ListaContasActivity.this, R.string.excluidoFalha, Toast.LENGTH_LONG).show();
										}
										//atualiza a lista
										atualizarLista();	

									}
								}); 
							}
						};

						Thread mythread = new Thread(runnable);
						mythread.start();
										
					}
				}).setNegativeButton(R.string.nao, null).show();

				break;

			default:
				break;
			}
		
		//opcoes menu principal
		} else if (featureId == Window.FEATURE_OPTIONS_PANEL){
	        switch  (item.getItemId()) {
	        case NOVO:
	        	abrirItem(0);
	        	
	        	break;
	        case TRANSFERENCIA:
				//abre form de transferencia entre contas
				Intent i = new Intent(ListaContasActivity.this, TransferenciaActivity.class);
				i.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		        //"fecha" todas as activitys abertas/
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(i, 1);
	        	
	        	break;
	        case VOLTAR:
				//retorna a tela anterior
	        	finish();
	        	
	        	break;
	        }

		}
		// Always false, even for handled items.
		return false;
	}
	
	/**
	 * With CLEAR_TOP and SINGLE_TOP, an existing instance receives the intent here instead of
	 * being recreated, so the list is reloaded.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		//atualiza a lista
		atualizarLista();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		      // Only result codes 1 and 2 trigger a reload. RESULT_OK (-1) and RESULT_CANCELED (0)
		      // leave the list as it is.
		      if (resultCode == 1 || resultCode == 2) { 
		    	  atualizarLista();
		      }
	}
}
