/*
 * Lists the categories of the environment named by the "globalNomeAmbiente" extra, each top-level
 * category followed by its subcategories, and lets the user edit one in ConfigCategoriaActivity,
 * create one or delete one. atualizarLista queries the database on a worker thread and posts the
 * adapter and the list title to the UI thread. Deletion also runs on a worker thread: it counts
 * transactions, goals and child categories that point at the id, removes the category only if none
 * do, reports the outcome in a toast and reloads. Editing is started for a result, and a result
 * code of 2 or a newly delivered intent triggers a reload.
 */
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
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

public class ListaCategoriasActivity extends Activity implements AdapterView.OnItemClickListener{
	ListView lv;
	TextView tituloLista;
	/**
	 * Title and id of the row under the context menu, read from its itemNome and itemId views; the
	 * delete confirmation reads selectedWordiId when the user confirms.
	 */
	private String selectedWordsTitulo = null;
	private int selectedWordiId = 0;
	int qtLista;
	
	//MENU
    public static final int NOVO = 0;
    public static final int VOLTAR = 1;
    public static final int EDITAR = 2;
    public static final int EXCLUIR = 3;
	
	/**
	 * Passed to every Categorias, Transacoes and Metas constructor and forwarded to the editor, so
	 * all reads and writes target this environment.
	 */
	public String globalNomeAmbiente;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Intent i=this.getIntent();
		globalNomeAmbiente = i.getStringExtra("globalNomeAmbiente");
		
		//TEMA / SKIN
		SharedPreferences	appdata = getSharedPreferences(getResources().getString(R.string.app_name_trim), 0);
		String theme = appdata.getString("theme", "light");
		// The theme is set before setContentView so the layout inflates with it; any value other
		// than "black" uses the light style.
		if(theme.equals("black")){
			setTheme(R.style.backblack);
			setContentView(R.layout.listacategorias);
			LinearLayout layout = (LinearLayout) findViewById(R.id.root);
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
		}else{
			setTheme(R.style.backlight);
			setContentView(R.layout.listacategorias);
			LinearLayout layout = (LinearLayout) findViewById(R.id.root);
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
		}	
		// The title bar background is tiled in both directions instead of stretched.
		BitmapDrawable bkdrw = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
		bkdrw.setTileModeX(Shader.TileMode.REPEAT);
		bkdrw.setTileModeY(Shader.TileMode.REPEAT);
		findViewById(R.id.barraTitulo).setBackgroundDrawable(bkdrw);

		// The load runs in the background; the adapter is attached later on the UI thread, after
		// the ListView below has its listeners.
		atualizarLista();
				
		lv = (ListView) findViewById(R.id.list);
		lv.setOnItemClickListener(this);
		registerForContextMenu(lv);
		lv.setTextFilterEnabled(true);
		lv.setOnCreateContextMenuListener(this);
		lv.setLongClickable(true);
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				return false;
			}
		});
		
		ImageButton imgBtMenu = (ImageButton) findViewById(R.id.imgBtMenu);
		// The menu button is shown on this screen; chamarMenu gives it the options menu.
		imgBtMenu.setVisibility(View.VISIBLE);
	}
	
	public void chamarMenu(View view){
		// Opens the same options menu as the menu key, offering NOVO and VOLTAR.
		openOptionsMenu();
	}
	
	public void atualizarLista(){
		Runnable carregar = new Runnable(){
			public void run(){
				//ADAPTER
				final AdapterCategorias adapter = new AdapterCategorias(ListaCategoriasActivity.this);
				
				//LOCALIZAR CATEGORIAS
				Categorias cats = new Categorias(getApplicationContext(), globalNomeAmbiente);
				// Top-level rows are those whose iId equals iParent, that are not flagged by
				// iRemovido (null or 0), and whose id is not 1 or 2; they are sorted by sNome.
				Cursor dados = cats.listar(" (iRemovido IS NULL OR iRemovido = 0) AND iId=iParent AND iId<>1 AND iId<>2","sNome");
				
				// qtLista counts only top-level categories; it later chooses the list title.
				qtLista=dados.getCount(); //TOTAL DE CATEGORIAS PAI
				while(dados.moveToNext()){
					//NOVO ITEM
					Categorias item = new Categorias(getApplicationContext(), globalNomeAmbiente);
					// Cursor columns used: 0 is the id, 1 the name, 3 the parent id.
					item.setiId(dados.getInt(0));
					item.setsNome(dados.getString(1));
					item.setiParent(dados.getInt(3));
					adapter.add(item);
					
					//SUBCATEGORIAS DE CADA
					Categorias subcats = new Categorias(getApplicationContext(), globalNomeAmbiente);
					// Children are rows whose iParent is this parent's id and whose own id
					// differs, which keeps the parent from being listed twice. Because they are
					// added right after their parent, the adapter order becomes, for parent 5 with
					// children 8 and 9: 5, 8, 9, then the next parent.
					Cursor subdados = subcats.listar(" (iRemovido IS NULL OR iRemovido = 0) AND iId <> iParent AND iParent = "+dados.getInt(0),"sNome");
					for(; subdados.moveToNext();){
						Categorias subitem = new Categorias(getApplicationContext(), globalNomeAmbiente);
						subitem.setiId(subdados.getInt(0));
						subitem.setsNome(subdados.getString(1));
						subitem.setiParent(subdados.getInt(3));
						adapter.add(subitem);
					}
					subcats.close();
				}
				cats.close();
				
				//ATUALIZAR LISTA
				runOnUiThread(new Runnable(){
					public void run(){
						lv = (ListView) findViewById(R.id.list);
						lv.setAdapter(adapter);
						tituloLista = (TextView) findViewById(R.id.tituloLista);
						// With zero top-level categories the title switches to
						// tituloSemCategorias, even if the adapter is empty only because of the
						// filter above.
						if(qtLista>0)
							tituloLista.setText(R.string.tituloSelecaoCategorias);
						else
							tituloLista.setText(R.string.tituloSemCategorias);						
					}
				});
			}
		};
		Thread threadCarregar = new Thread(carregar);
		threadCarregar.start();
	}

	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
		if(view.getId()==R.id.list){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			TextView tvTitulo = (TextView) info.targetView.findViewById(R.id.itemNome);
			selectedWordsTitulo = tvTitulo.getText().toString();
			
			TextView tvId = (TextView) info.targetView.findViewById(R.id.itemId);
			// The id is parsed from the row's itemId text; text that is not a number throws
			// NumberFormatException.
			selectedWordiId = Integer.parseInt(tvId.getText().toString());
			
			menu.setHeaderTitle(selectedWordsTitulo);
			menu.add(0, EDITAR, 0, R.string.editar);
			menu.add(0, EXCLUIR, 0, R.string.excluir);
		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		//RECUPERAR ITEM CLICADO
		Categorias item = (Categorias) parent.getItemAtPosition(index);
		int idItem=item.getiId();
		abrirItem(idItem);						//ABRIR EDICAO
	}
	
	//ABRIR CATEGORIA PARA EDICAO
	public void abrirItem(int idItem){
		// Sends the environment and the category id to the editor; NOVO passes id 0. Request code
		// 1 is ignored on return, since onActivityResult checks only the result code.
		Intent i=new Intent(this, ConfigCategoriaActivity.class);
		i.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		i.putExtra("idItemSelecionado", idItem);
		
		//EVITAR INSTANCIA DUPLICADA
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivityForResult(i, 1); //codigo de requisicao = 1 //AGUARDANDO POR ONACTIVITYRESULT
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(0, NOVO, 0, R.string.novo);
		menu.add(0, VOLTAR, 0, R.string.voltar);
		return true;
	}
	
	public boolean onMenuItemSelected(int featureId, MenuItem item){
        if(featureId==Window.FEATURE_CONTEXT_MENU){
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	TextView tvTitulo = (TextView) info.targetView.findViewById(R.id.itemNome);
        	selectedWordsTitulo = tvTitulo.getText().toString();
        	TextView tvId = (TextView) info.targetView.findViewById(R.id.itemId);
        	// The title and id are read again from the row the menu belongs to, so the action uses
        	// the current row.
        	selectedWordiId = Integer.parseInt(tvId.getText().toString());
    		switch(item.getItemId()) {
    			case EDITAR:
            		abrirItem(selectedWordiId);
            		break;
    			case EXCLUIR:
        			//PAINEL CONFIRMACAO
        			String msg = getResources().getString(R.string.perguntaExcluir)+" "+selectedWordsTitulo+" ?";
        			new AlertDialog.Builder(this)
        				.setIcon(null)
        				.setTitle(R.string.excluir)
        				.setMessage(msg)
        				.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener(){
        					public void onClick(DialogInterface dialog, int which){
        						// The id is copied into a final local so the worker thread uses
        						// the value as it was at confirmation, even if another long press
        						// later changes the field.
        						final int idExcluir = selectedWordiId;
        						//VERIFICAR SE JA EXISTE TRANSACAO, META OU SUBCATEGORIA RESPEITANDO ESTA CATEGORIA
        				           Runnable excluir = new Runnable(){
        				        	   int linhasExcluir;
        				               public void run(){
        				            	   	Transacoes tcoes = new Transacoes(getApplicationContext(), globalNomeAmbiente);
        				            	   	// The three results are treated as counts. Any
        				            	   	// transaction or goal referencing the id blocks
        				            	   	// deletion. For iParent, a top-level category counts
        				            	   	// itself, because its iParent equals its iId, so only
        				            	   	// more than one means it has children. For example,
        				            	   	// parent 5 with no children gives 1 and may be
        				            	   	// deleted, while parent 5 with child 8 gives 2 and is
        				            	   	// blocked.
        				            	   	int regcount = tcoes.consultar("iCategoria="+idExcluir);
        				            	   	Metas metas = new Metas(getApplicationContext(), globalNomeAmbiente);
        				            	   	int regcount2 = metas.consultar("iCategoria="+idExcluir);
        				            	   	Categorias cats = new Categorias(getApplicationContext(), globalNomeAmbiente);
        				            	   	int regcount3 = cats.consultar("iParent="+idExcluir);
        				            	   	if(regcount!=0||regcount2!=0||regcount3>1){ //FALHA
        					        			//THREAD UI <= MENSAGEM FALHA
        					        			runOnUiThread(new Runnable(){
        					        				public void run(){
        					        				    Toast.makeText(getApplicationContext(), R.string.falhaPossuiReferencias, Toast.LENGTH_LONG).show();
        					        				}
        					        			});
        					        		}else{ //SUCESSO
            				            	   	//EXCLUIR
            				   					cats = new Categorias(getApplicationContext(), globalNomeAmbiente);
            				   					// remover's result is kept in the Runnable's
            				   					// linhasExcluir field so the UI runnable below can
            				   					// read it; a value above 0 counts as success.
            				   					linhasExcluir=cats.remover(idExcluir);
                				               	
                					            //THREAD UI <= MENSAGEM OPERACAO CONCLUIDA
                				               runOnUiThread(new Runnable(){
                				            	   public void run(){
                				                   		//RETORNO DA OPERACAO
                				                   		if(linhasExcluir>0){
                					                   		Toast.makeText(getApplicationContext(), R.string.excluidoSucesso, Toast.LENGTH_LONG).show();
                				                   		}else{						//ERRO NA ATUALIZACAO
                					                   		Toast.makeText(getApplicationContext(), R.string.excluidoFalha, Toast.LENGTH_LONG).show();
                				                   		}
                	        				            // The list is reloaded after either toast, so the
                	        				            // screen shows the database state.
                	        				            atualizarLista(); //ATUALIZAR LISTA
                				            	   }
                				               });					            	   			
        					        		}
        				               }
        				           };
        				           Thread threadExcluir = new Thread(excluir);
        				           threadExcluir.start();
        					}
        				})
        				.setNegativeButton(R.string.nao, null)
        				.show();

            		break;
    		}
        }else if(featureId==Window.FEATURE_OPTIONS_PANEL){
			switch(item.getItemId()) {
				case NOVO:
					// Id 0 tells the editor to create a new category.
					abrirItem(0); //ITEM INEXISTENTE
					break;
				case VOLTAR:			//BOTAO VOLTAR
					finish();			//ENCERRAR ACTIVITY
					break;
			}
        }
		return false;
	}
	
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        atualizarLista();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only result code 2 reloads the list; any other result, including a cancel, leaves it
        // unchanged.
        if (resultCode == 2){		//RESPOSTA (FINALIZADO OK)
        	atualizarLista();
        }
    }
}
