/*
 * Lists the environments stored in the DBConfig database and lets the user open the login screen
 * for one, delete one, start the creation wizard (Assistente1Activity) or leave. onCreate applies
 * the theme saved in shared preferences, then atualizarLista reads the names on a worker thread
 * and hands the filled adapter to the ListView on the UI thread. When the activity is launched
 * with the "arranque" extra set and exactly one environment exists, the loader skips the list and
 * goes straight to LoginActivity for it. onNewIntent reloads the list, so an intent delivered to
 * the running instance refreshes what is shown.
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class ListaAmbientesActivity extends Activity implements AdapterView.OnItemClickListener{
	ListView lv;
	TextView tituloLista;
	/**
	 * Name of the row under the context menu, read from the row's itemNome view when the menu
	 * opens and again when an item is chosen; the delete confirmation reads it later, when the
	 * "sim" button is pressed.
	 */
	private String selectedWord = null;
	int qtAmbientes;
	
	//MENU
    public static final int NOVO = 0;
    /**
     * Ids for the options menu (NOVO, SAIR) and the context menu (ENTRAR, EXCLUIR);
     * onMenuItemSelected picks the menu by featureId before switching on them.
     */
    public static final int SAIR = 1;
    public static final int ENTRAR = 2;
    public static final int EXCLUIR = 4;
    /**
     * Set from the intent extra in onCreate; nomeAmbienteArranque is overwritten for every row the
     * loader reads, so after the loop it holds the last name, which with a single row is the only
     * environment.
     */
    boolean arranque=false;									//FLAG DE ARRANQUE DA ACTIVITY
    String nomeAmbienteArranque="";
    
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		Intent i=this.getIntent();
		arranque=i.getBooleanExtra("arranque", false);
		
		//TEMA / SKIN
		SharedPreferences	appdata = getSharedPreferences(getResources().getString(R.string.app_name_trim), 0);
		String theme = appdata.getString("theme", "light");
		// The theme is set before setContentView so the inflated layout uses that style; any
		// stored value other than "black", including the "light" default for a missing key, gets
		// the light style and background.
		if(theme.equals("black")){
			setTheme(R.style.backblack);
			setContentView(R.layout.listaambientes);
			LinearLayout layout = (LinearLayout) findViewById(R.id.root);
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
		}else{
			setTheme(R.style.backlight);
			setContentView(R.layout.listaambientes);
			LinearLayout layout = (LinearLayout) findViewById(R.id.root);
			layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
		}	
		// The title bar background is tiled in both directions instead of stretched.
		BitmapDrawable bkdrw = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
		bkdrw.setTileModeX(Shader.TileMode.REPEAT);
		bkdrw.setTileModeY(Shader.TileMode.REPEAT);
		findViewById(R.id.barraTitulo).setBackgroundDrawable(bkdrw);
		
        // The load starts before the listeners are attached; this works because the adapter is
        // only assigned later on the UI thread, and setContentView has already created the
        // ListView.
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
	}
	
	public void atualizarLista(){
		Runnable carregar = new Runnable(){
			public void run(){
				//ADAPTER
				final AdapterAmbientes adapter=new AdapterAmbientes(ListaAmbientesActivity.this);
				
				//LOCALIZAR AMBIENTES
				Ambientes ambientes = new Ambientes(getApplicationContext(), "DBConfig");
				final Cursor cursor=ambientes.listar(null, "sNome");
				// qtAmbientes is written on the worker thread and read further down in the same
				// run, to decide on automatic entry.
				qtAmbientes=cursor.getCount(); //TOTAL DE AMBIENTES
				while(cursor.moveToNext()){
					//NOVO ITEM
					Ambientes item = new Ambientes(getApplicationContext(), "DBConfig");
					// Column 1 of each row is the environment name; only the name is copied into
					// the adapter item.
					nomeAmbienteArranque=cursor.getString(1);
					item.setsNome(cursor.getString(1));
					adapter.add(item);
				}
				ambientes.close();
				
				//ACESSO AUTOMATICO
				if(qtAmbientes==1)
				 if(arranque){
					// Reached only when there is exactly one environment and the launch flag is
					// set; with zero or two rows the list is shown instead. The UI update below is
					// still posted after finish.
					Intent i=new Intent(ListaAmbientesActivity.this, LoginActivity.class);
					i.putExtra("globalNomeAmbiente", nomeAmbienteArranque);
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
					startActivity(i);
					finish(); //FINALIZANDO ACTIVITY
				 }
				
				//ATUALIZAR UI
				runOnUiThread(new Runnable(){
					public void run(){				
						// Views may only be touched on the UI thread, so the adapter built in the
						// background is attached here.
						lv = (ListView) findViewById(R.id.list);
						lv.setAdapter(adapter);
						tituloLista = (TextView) findViewById(R.id.tituloLista);
					}
				});
			}
		};
		Thread threadCarregar = new Thread(carregar);
		threadCarregar.start();
	}

	/**
	 * The header shows the long-pressed row's name, taken from the row view rather than from the
	 * adapter.
	 */
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo){
		if(view.getId()==R.id.list){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			TextView tv = (TextView) info.targetView.findViewById(R.id.itemNome);
			selectedWord = tv.getText().toString();
			menu.setHeaderTitle(selectedWord);
			menu.add(0, ENTRAR, 0, R.string.entrar);
			menu.add(0, EXCLUIR, 0, R.string.excluir);
		}
	}

	/**
	 * A tap opens the login for the tapped environment, read from the adapter item.
	 */
	public void onItemClick(AdapterView<?> parent, View v, int index, long id) {
		Ambientes ambientes = (Ambientes) parent.getItemAtPosition(index);
		abrirLogin(ambientes.getsNome());
	}
	
	//ABRIR PAGINA
	public void abrirLogin(String nomeAmbiente){
		// The environment name travels as the globalNomeAmbiente extra; CLEAR_TOP with SINGLE_TOP
		// reuses a LoginActivity already in the task instead of stacking another one.
		Intent i=new Intent(this, LoginActivity.class);
		i.putExtra("globalNomeAmbiente", nomeAmbiente);
		
		//EVITAR INSTANCIA DUPLICADA
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(i);
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		super.onCreateOptionsMenu(menu);
		menu.add(0, NOVO, 0, R.string.novo);
		menu.add(0, SAIR, 0, R.string.sair);
		return true;
	}
	
	/**
	 * Every path returns false, whichever menu or item was chosen.
	 */
	public boolean onMenuItemSelected(int featureId, MenuItem item){
        if(featureId==Window.FEATURE_CONTEXT_MENU){
        	AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        	final TextView tv = (TextView) info.targetView.findViewById(R.id.itemNome);
        	// The name is read again from the row the menu was opened on, so selectedWord matches
        	// the item being acted on.
        	selectedWord = tv.getText().toString();
        	switch(item.getItemId()){
        		case ENTRAR:
        			abrirLogin(selectedWord);
        			break;
        		case EXCLUIR:
        			//PAINEL CONFIRMACAO
        			String msg = getResources().getString(R.string.perguntaExcluir)+" "+selectedWord+" ?";
        			new AlertDialog.Builder(this)
        				.setIcon(null)
        				.setTitle(R.string.excluir)
        				.setMessage(msg)
        				.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener(){
        					public void onClick(DialogInterface dialog, int which){
        						//EXCLUIR
        						Ambientes ambientes = new Ambientes(getApplicationContext(), "DBConfig");
        						// The delete runs in the dialog callback on the UI thread; the
        						// reload that follows reads the database on a new worker thread.
        						ambientes.excluir(selectedWord);
        						
        						atualizarLista(); //ATUALIZAR LISTA
        					}
        				})
        				.setNegativeButton(R.string.nao, null)
        				.show();
        			
        			break;
        	}
        }else if(featureId==Window.FEATURE_OPTIONS_PANEL){
			switch(item.getItemId()){
				case NOVO:
					// NOVO opens the creation wizard; the list refreshes through onNewIntent if an
					// intent is later delivered to this instance.
					Intent i=new Intent(this, Assistente1Activity.class);
					
					//EVITAR INSTANCIA DUPLICADA
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		            startActivity(i);
					break;
				case SAIR:
					//OPCAO CONFIRMACAO PARA SAIR DO APLICATIVO
					new AlertDialog.Builder(ListaAmbientesActivity.this)
						.setIcon(null)
						.setTitle(R.string.sair)
						.setMessage(R.string.perguntaSair)
						.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener(){
							public void onClick(DialogInterface dialog, int which){	
								// Only this activity is finished, after the user confirms.
								finish();				                	
							}
						})
						.setNegativeButton(R.string.nao, null)
						.show();
					break;
			}
        }
		return false;
	}
	
    @Override
    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        // Reload so that environments added or removed elsewhere appear.
        atualizarLista();
    }
}
