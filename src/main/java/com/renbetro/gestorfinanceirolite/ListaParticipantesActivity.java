/*
 * Shows the participants of the environment named by the "globalNomeAmbiente" extra, with the
 * light or black theme taken from shared preferences. atualizarLista reads the rows not flagged in
 * iRemovido on a worker thread, fills an adapter there and hands it to the UI thread together with
 * the list title. Tapping a row or choosing the edit entry opens ConfigParticipanteActivity with
 * that row's id, and the "new" option opens it with id 0. A result code of 2 or a new intent
 * reloads the list. Deleting asks for confirmation, refuses id 1 and removes only participants
 * that no transaction refers to, then reloads.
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

public class ListaParticipantesActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Assigned here in onCreate and again in atualizarLista's UI runnable, whichever runs first.
	 */
	ListView lv;				

	/** The item selected on our list. */
	private String selectedWordsTitulo = null;
	/**
	 * These two fields are refilled from the row's name and id views both when the context menu is
	 * built and when one of its items is chosen. The id comes from Integer.parseInt on the itemId
	 * text, so text that is not a number throws NumberFormatException.
	 */
	private int selectedWordiId = 0;	
		
	/** Menu Item options. */
	public static final int NOVO   = 0;
	/**
	 * NOVO and VOLTAR are options-menu ids, and EDITAR and EXCLUIR are context-menu ids.
	 * onMenuItemSelected first splits on featureId, so the two groups never reach the same switch.
	 */
	public static final int VOLTAR   = 1;	
	public static final int EDITAR = 2;
	public static final int EXCLUIR = 3;
	
	public String globalNomeAmbiente;
	
	TextView tituloLista;
	/**
	 * Written on the loader thread before runOnUiThread is called, so the posted UI runnable reads
	 * the count for this load.
	 */
	int qtLista;
		
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	//PEGAR DADOS INICIAIS
    	super.onCreate(savedInstanceState);  
    	Intent intent = getIntent();
    	globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");
    	
    	/* RECUPERA AS CONFIGURACOES COMUNS SALVAS PARA A APLICACAO */
    	
    	//PEGA A PREFERENCIA DE TEMA
    	String nomeConfig = getResources().getString(R.string.app_name_trim);
    	// Mode 0 is MODE_PRIVATE. The file name comes from app_name_trim, so every screen that
    	// reads it with the same name sees the same theme value.
    	SharedPreferences settings = getSharedPreferences(nomeConfig, 0);
    	// The default is "light", so a missing key or any value other than "black" takes the light
    	// branch.
    	String theme = settings.getString("theme","light");
    	
    	//APLICAR TEMA BLACK
    	if(theme.equals("black"))
    	{
    		// setTheme runs before setContentView so that the inflated layout uses the style's
    		// attributes. Both branches inflate the same layout and differ only in style and
    		// background.
    		setTheme(R.style.backblack);    		
    		setContentView(R.layout.listaparticipantes);
    		LinearLayout root = (LinearLayout) findViewById(R.id.root);
    		root.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
    	}
    	//APLICAR TEMA LIGHT
    	else
    	{
    		setTheme(R.style.backlight);
    		setContentView(R.layout.listaparticipantes);
    		LinearLayout root = (LinearLayout) findViewById(R.id.root);
    		root.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));    	
    	}
    	
    	/* BARRA DE TITULO */
		//APLICAR DRAWABLE REPEAT NO LAYOUT PRINCIPAL
		BitmapDrawable bm = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
	    // Tiling in both axes repeats the bitmap to fill the title bar, however wide or tall the
	    // bar is.
	    bm.setTileModeX(Shader.TileMode.REPEAT);
	    bm.setTileModeY(Shader.TileMode.REPEAT);
	    
	    View titulo = findViewById(R.id.barraTitulo);
	    titulo.setBackgroundDrawable(bm);    
    	
	    // Starts the background load before lv is looked up below. The loader's UI runnable finds
	    // the ListView itself, so it does not depend on that order.
	    atualizarLista();	    	
	    
		lv = (ListView) findViewById( R.id.list );
		lv.setOnItemClickListener(this);
		
		//Registering the context menu for the listview
		registerForContextMenu(lv);
		
		//enabling text filtering on the list
		lv.setTextFilterEnabled( true );		
		// The activity serves as the context-menu listener, the same one registerForContextMenu
		// installs. onCreateContextMenu is therefore the single place where menu entries are
		// added.
		lv.setOnCreateContextMenuListener( this );
		lv.setLongClickable(true);
		
	    lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
	    	@Override
	    	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
	    		// Returning false leaves the long press unconsumed, so the view goes on to open
	    		// the context menu.
	    		return false;
	    	}
	    });	    
	    
		ImageButton imgBtMenu = (ImageButton) findViewById( R.id.imgBtMenu );		
		imgBtMenu.setVisibility(View.VISIBLE);
	}
    
    /**
     * The View parameter lets this be bound as an onClick handler. It opens the options menu built
     * in onCreateOptionsMenu.
     */
    public void chamarMenu(View view)
    {
		openOptionsMenu();
    }
    
    public void atualizarLista()
    {    	
    	// All database work runs on this worker thread. Only setAdapter and the title text touch
    	// views, and both run on the UI thread.
    	Runnable carregar = new Runnable()
    	{
    		public void run()
    		{
    	    	//PREENCHER A LISTA			
    	    	final AdapterParticipantes adapter = new AdapterParticipantes(ListaParticipantesActivity.this);
    	    	
    	    	Participantes part = new Participantes(getApplicationContext(), globalNomeAmbiente);
    			// Keeps rows whose iRemovido is NULL or 0, ordered by iId. Column 0 is read as the
    			// id and column 1 as the name.
    			Cursor cursor = part.listar(" iRemovido IS NULL OR iRemovido = 0", "iId");
    			
    			// The count is taken before the rows are walked. For example, 3 rows give the
    			// "select participants" title and 0 rows give the "no participants" title.
    			qtLista = cursor.getCount();
    			
    			while(cursor.moveToNext())
				{
    				// Each row becomes its own Participantes object holding only id and name.
    				// onItemClick casts the adapter items back to this type.
    				Participantes participante = new Participantes(getApplicationContext(), globalNomeAmbiente); 
				    int idParticipante = cursor.getInt(0);
				    String nomeParticipante = cursor.getString(1);				    
				    				    				    
				    participante.setiId(idParticipante);
				    participante.setsNome(nomeParticipante);
				    
					adapter.add(participante);
				}
    			
    			//FECHAR O DATABASE
    			part.close();			
    			
    			//ATUALIZAR UI
    			runOnUiThread(new Runnable()
    			{
    				public void run()
    				{
    			    	// Looked up again here so the adapter is attached even if onCreate has not
    			    	// yet assigned the field.
    			    	lv = (ListView) findViewById( R.id.list );
    			    	lv.setAdapter(adapter);
    	        
    			    	tituloLista = (TextView) findViewById(R.id.tituloLista);
    			    	
    	    			if(qtLista > 0)
    	    			{
    	    				tituloLista.setText(R.string.tituloSelecaoParticipantes);
    	    			}
    	    			else
    	    			{
    	    				tituloLista.setText(R.string.tituloSemParticipantes);
    	    			}    			    			    			
    				}
    			});
    		}
    	};
    	
        new Thread(carregar).start();
    }
    
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		
		// Only the participants list gets entries. Any other view that registers leaves the menu
		// empty.
		if(v.getId() == R.id.list){ //CONTEXTO DA LISTA
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
			
			// Name and id are read from the row's own text views, not from the adapter.
			TextView tvTitulo = (TextView) info.targetView.findViewById(R.id.itemNome);
			TextView tvId = (TextView) info.targetView.findViewById(R.id.itemId);
			
	        this.selectedWordsTitulo = tvTitulo.getText().toString();	        
	        this.selectedWordiId = Integer.parseInt(tvId.getText().toString());
			
	        //create menu
			menu.setHeaderTitle(selectedWordsTitulo);
			menu.add(0, EDITAR, 0, R.string.editar);	//adding an edit option to the menu
			menu.add(0, EXCLUIR, 0, R.string.excluir);
		}		
	}
  	
    public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
    	Participantes selected = (Participantes) parent.getItemAtPosition(pos);    	
    	// Uses the id held by the adapter object rather than the text in the row's view.
    	int idSelected = selected.getiId();     	
		abrirItem(idSelected);
    }   
    
    public void abrirItem(int id)
    {    	    
		//CHAMAR ENTRYPOINT ACTIVITY
		Intent intEntry = new Intent(ListaParticipantesActivity.this, ConfigParticipanteActivity.class);
		intEntry.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		// Id 0 is what the "new" option sends, and real rows send their own iId.
		intEntry.putExtra("idItemSelecionado", id);
		// CLEAR_TOP with SINGLE_TOP reuses an instance already on top of the task instead of
		// stacking a second one.
		intEntry.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);		
		// Request code 1 is not checked in onActivityResult; only the result code decides whether
		// to reload.
		startActivityForResult(intEntry, 1);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // These ids match the options-panel cases in onMenuItemSelected.
        menu.add(0, NOVO, 0, R.string.novo);
        menu.add(0, VOLTAR, 0, R.string.voltar);
        
        return true;
    }
    
	@Override	
	public boolean onMenuItemSelected(int featureId, MenuItem item) {		
				
		//ITEM MENU CONTEXTO
        if(featureId == Window.FEATURE_CONTEXT_MENU)
        {
			// The row views are read again because the selection fields may have changed since the
			// menu was built.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
	        TextView tvTitulo = (TextView) info.targetView.findViewById(R.id.itemNome);
	        TextView tvId = (TextView) info.targetView.findViewById(R.id.itemId);			        
	        this.selectedWordsTitulo = tvTitulo.getText().toString();
	        this.selectedWordiId = Integer.parseInt(tvId.getText().toString());
	        
	        switch (item.getItemId()) 
	        {
		        //MENU CONTEXTO EDITAR
		        case EDITAR:
		        {
					abrirItem(selectedWordiId);
					break;
				}
		        //MENU CONTEXTO EXCLUIR
		        case EXCLUIR:
		        {	
		        	//O PARTICIPANTE 1 E O PARTICIPANTE PRINCIPAL
		        	if(selectedWordiId != 1)
		        	{
			        	// For example, a participant named Ana gives the question text followed by
			        	// " Ana ?".
			        	String textoExclusao = getResources().getString(R.string.perguntaExcluir) + " " +  this.selectedWordsTitulo + " ?";
			        	
			        	//CONFIRMAR EXCLUSAO
			    		new AlertDialog.Builder(ListaParticipantesActivity.this)
			    		.setIcon(null)
			    		.setTitle(R.string.excluir)
			    		.setMessage(textoExclusao)
			    		.setPositiveButton(R.string.sim, new DialogInterface.OnClickListener() {	
			        		public void onClick(DialogInterface dialog, int id) {
	    			        	// The id is copied at click time so the worker removes the row
	    			        	// that was confirmed, even if the selection fields change later.
	    			        	final int idExcluir = selectedWordiId;
	    			        	Runnable excluir = new Runnable()
	    			        	{
	    			        		// Kept as a field of the runnable rather than a local so that
	    			        		// the nested UI runnable can read the value that remove
	    			        		// returned.
	    			        		int linhasExcluir;
	    			        		
	    			        		public void run()
	    			        		{
	    			        			//CONSULTAR SE OS REGISTROS FINANCEIROS PERTENCEM AO PARTICIPANTE
	    			        			int retorno = new Transacoes(getApplicationContext(), globalNomeAmbiente).consultar("iParticipante=" + idExcluir);			        	    			
	    			        			if(retorno == 0)
	    			        			{
			    			        		//EXCLUIR REGISTRO
			    			        		Participantes part = new Participantes(getApplicationContext(), globalNomeAmbiente);			    			        		
			    			        		linhasExcluir = part.remover(idExcluir);
			    			        		
			    			        		runOnUiThread(new Runnable()
			    			        		{
			    			        			public void run()
			    			        			{			    			        				
			    			        				// For example, 1 removed row shows the success toast
			    			        				// and 0 rows shows the failure toast. The list is
			    			        				// reloaded in both cases.
			    			        				if(linhasExcluir > 0)
			    			        				{
			    			        					//MENSAGEM EXCLUIDO SUCESSO
			    			        					Toast.makeText(getApplicationContext(), R.string.excluidoSucesso, Toast.LENGTH_LONG).show();	
			    			        				}
			    			        				else
			    			        				{
			    			        					//MENSAGEM FALHA AO EXCLUIR
			    			        					Toast.makeText(getApplicationContext(), R.string.excluidoFalha, Toast.LENGTH_LONG).show();	
			    			        				}
			    			        				
			    			        				atualizarLista();			        				
			    			        			}
			    			        		});
	    			        			}
	    			        			else
	    			        			{
	    			        				//MENSAGEM FALHA AO EXCLUIR - ITEM POSSUI REFERENCIAS
	    			        				runOnUiThread(new Runnable()
		    			        			{
		    			        				public void run()
		    			        				{	    			        					
		    			        					Toast.makeText(getApplicationContext(), R.string.falhaPossuiReferencias, Toast.LENGTH_LONG).show();	
		    			        				}
		    			        			});
	    			        				
	    			        			}
	    			        		}
	    			        	};
	    			        	new Thread(excluir).start();    							
			        		}
			    		})
			    		.setNegativeButton(R.string.nao, null)
			    		.show();	        			        		        			
		        	}			        	
		        	else
		        	{
		        		//MENSAGEM ALERTANDO QUE O PARTICIPANTE PRINCIPAL NAO PODE SER EXCLUIDO
						runOnUiThread(new Runnable()
	        			{
	        				public void run()
	        				{	    			        					
	        					Toast.makeText(getApplicationContext(), R.string.naoExcluirParticipantePrincipal, Toast.LENGTH_LONG).show();	
	        				}
	        			});
		        	}
					break;
				}
	        }
        }
        //ITEM MENU CORPO LISTA
        else if(featureId == Window.FEATURE_OPTIONS_PANEL)
        {
        	switch (item.getItemId()) 
        	{
	    		//BOTAO NOVO REGISTRO
	        	case NOVO:
        		{          		    				
					abrirItem(0);
	        		break;
	        	}
        		//BOTÃO VOLTAR
	        	case VOLTAR:
	        	{	 
	        		finish();
	        		break;
	        	}
        	}
        }
        
		// Returns false for every item, handled or not.
		return false;
	}
      
	@Override
	protected void onNewIntent(Intent intent) {
	    super.onNewIntent(intent);

	    // The new intent's extras are not read, so globalNomeAmbiente keeps the value set in
	    // onCreate.
	    atualizarLista();
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    
	    // Any other code, including RESULT_CANCELED (0), leaves the list as it is.
	    if (resultCode == 2) {
	        atualizarLista();
	    }
	}	
}
