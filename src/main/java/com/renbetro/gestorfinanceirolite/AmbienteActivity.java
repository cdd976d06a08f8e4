/*
 * Drives a paged screen for one ambiente, whose name arrives as the intent extra
 * globalNomeAmbiente and is handed to the Contas, Transacoes, Moedas, Categorias and Metas objects
 * it builds. onCreate applies the saved theme, wires a ViewPager of BaseFragment pages to a tab
 * indicator and switches the toolbar buttons per page. carregamento runs a worker thread that
 * queries those data classes and builds list adapters, per-currency totals, the analysis table
 * with pie-chart bitmaps and an alert line, then posts them into the views on the UI thread. Three
 * filters (pendentes, extrato, analise) each keep a period code, a yyyy-MM-dd date pair and
 * account and participant ids; FiltroActivity edits them, and onActivityResult stores them and
 * reloads. Selected rows can be confirmed or deleted in bulk, and context menus edit or delete
 * single rows.
 */
package com.renbetro.gestorfinanceirolite;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.viewpagerindicator.TabPageIndicator;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class AmbienteActivity extends BaseAmbienteActivity implements OnItemClickListener {
	/**
	 * Item ids for the options menu: onCreateOptionsMenu adds them and onMenuItemSelected switches
	 * on them when featureId is the options panel. CONFIGURACOES is also the request code whose
	 * results 99 and 999 onActivityResult handles.
	 */
	public static final int SOBRE = 6;
	/**
	 * Name of the open ambiente, read from the launching intent in onCreate. Every Contas,
	 * Transacoes, Moedas, Categorias and Metas object is built with it, and it goes into the
	 * intents of the editor, filter and list screens and into the log file path.
	 */
	public String globalNomeAmbiente; 
	/**
	 * Guards carregamento against overlapping loads; true from just before the worker starts until
	 * its last UI-thread step runs.
	 */
	public boolean carregando;
	/**
	 * Replaced on every load by a new adapter filled on the worker thread, then attached to
	 * lvLancamentos in the UI step; selecionarTodos and selecionarNenhum notify whichever instance
	 * is current.
	 */
	public AdapterLancamentos adapterLancamentos;
	public AdapterMetas adapterMetas;
	public ListView lvMetas;
	/**
	 * Raised by verificaData on a new day and by the list screens opened from the options menu;
	 * carregamento lowers it again.
	 */
	boolean verifAtualizar=false;
	public static final int CONTAS = 2;
	public static final int PARTICIPANTES = 1;
	public static final int MOEDAS = 3;
	public static final int CATEGORIAS = 4;
	public static final int CONFIGURACOES = 5;
	public static final int SAIR = 9;
	public static final int ATUALIZAR = 7;
	public AdapterLancamentosPendentes adapterPendentes;
	public ListView lvLancamentos;
	public ListView lvPendentes;
	ProgressDialog progressDialog;
	ProgressDialog progressDialogSelecionados;
	/**
	 * Request code for the transaction editor opened by abrirLancamentoPendente, and also an
	 * options-menu id matched in onMenuItemSelected; a result of 1 for it falls to the last branch
	 * of onActivityResult and reloads.
	 */
	public static final int NOVOLANCAMENTO = 0;
	/**
	 * Request code for ConfigMetaActivity; only the generic resultCode 1 branch of
	 * onActivityResult applies to it.
	 */
	public static final int NOVAMETA = 10;
	/**
	 * Context-menu item ids: the 10x pair is added for listHomePendentes, 11 and 12 for listMetas
	 * and the 20x pair for listExtrato in onCreateContextMenu, and onMenuItemSelected switches on
	 * them when featureId is the context menu.
	 */
	public static final int EDITAR_PENDENTE = 101;
	public static final int EXCLUIR_PENDENTE = 102;
	public static final int EDITAR_META = 11;
	public static final int EXCLUIR_META = 12;
	public static final int EDITAR_LANCAMENTO = 201;
	public static final int EXCLUIR_LANCAMENTO = 202;
	/**
	 * Request codes for FiltroActivity, one per filter; onActivityResult only acts on them when
	 * resultCode is 1, otherwise the filter stays as it was.
	 */
	public static final int FILTROEXTRATO = 50;
	public static final int FILTROANALISE = 51;
	public static final int FILTROPENDENTES = 52;
	/**
	 * Ids of the rows in the pendentes list in display order, added in the same loop that fills
	 * adapterPendentes, so position i here is row i of lvPendentes; selecionarTodos copies from it
	 * by position.
	 */
	public List<Integer> itensPendentes = new ArrayList<Integer>();
	/**
	 * Ids chosen for bulk confirm or delete on page 1; carregamento empties it at the start of
	 * each load, and verificaSelecionados shows the selection bar only while it is non-empty.
	 */
	public List<Integer> selecionadosPendentes = new ArrayList<Integer>();
	String nomeContaPendentes="";
	String nomeParticipantePendentes="";
	/**
	 * Period codes shared by the three filters: -7 and -30 are past days, 7 and 30 coming days, 0
	 * no date limit, 77 the current week, 3030 the current month and 99 a custom range. Pendentes
	 * starts at 0, so its query has no date clause until a filter is chosen.
	 */
	int codPeriodoPendentes=0;
	String periodoPendentes="";
	String campoHomeSaldoTotal = "";
	String campoHomeAReceber = ""; 
	String campoHomeAPagar = "";
  	/**
  	 * Title and id of the long-pressed pendentes row; the goal branches of both menu handlers
  	 * reuse these two fields.
  	 */
  	String selectedWordPendenteTitulo = null;
  	int selectedWordPendenteId = 0;
  	boolean respostaMudarDatas=false;
  	/**
  	 * Day last seen by verificaData, as a Date and as yyyy-MM-dd text; the text is also the cutoff
  	 * of the overdue-pending count in carregamento. It starts null, so the first verificaData call
  	 * always recomputes.
  	 */
  	Date dataAgora;
  	String formatoDataAgora;
  	public List<Integer> itensExtrato = new ArrayList<Integer>();
 	public List<Integer> selecionadosExtrato = new ArrayList<Integer>();
	/**
	 * Extrato opens on the last 7 days (code -7); verificaData recomputes its dates on each new
	 * day only while the code is still -7.
	 */
	int codPeriodoExtrato=-7;
	/**
	 * Id of the tapped extrato row, kept in a field because the worker thread started in
	 * onItemClick reads it after the click handler returns.
	 */
	int idItemSelecionadoExtrato=0;
	int codContaExtrato=0;
	String nomeContaExtrato="";
	int codParticipanteExtrato=0;
	String nomeParticipanteExtrato="";
	String periodoHistorico="";
	String campoExtratoCredito="";
	String campoExtratoDebito=""; 
  	String selectedWordLancamentoTitulo = null;
  	int selectedWordLancamentoId = 0;
  	/**
  	 * Analysis opens on the last 30 days; codContaAnalise and codParticipanteAnalise start at 0,
  	 * which the analysis queries receive as their account and participant arguments.
  	 */
  	int codPeriodoAnalise=-30;
  	int codContaAnalise;
  	int codParticipanteAnalise;
	String nomeContaAnalise="";
	String nomeParticipanteAnalise="";
	String periodoAnalise="";
	ArrayList<Integer> codCategoriasAnalise;
	/**
	 * Per-category values and colours for the currency being processed. Index 0 of each value and
	 * colour list is a placeholder for the header row, so index i matches row i of
	 * linhasDadosSaidasAnalise or linhasDadosEntradasAnalise until the chart row is appended.
	 */
	ArrayList<Double> entradasCategoriasAnalise;
	ArrayList<Double> saidasCategoriasAnalise;
	ArrayList<Integer> codMoedasAnalise;
	ArrayList<String> simboloMoedasAnalise;
	ArrayList<Double> totaisEntradaAnalise;
	ArrayList<Double> totaisSaidaAnalise;
	ArrayList<Integer> coresSaidasCategoriasAnalise;
	ArrayList<Integer> coresEntradasCategoriasAnalise;
	String conteudoCategoriaAnalise;
	String conteudoValorAnalise;
	TableLayout tableAnalise;
	/**
	 * Slices handed to View_PieChart for outflows (PieData1) and inflows (PieData2); each is
	 * cleared before a currency's chart is built, so it holds only that currency's slices.
	 */
	List<PieDetailsItem> PieData1 = new ArrayList<PieDetailsItem>(0);
	List<PieDetailsItem> PieData2 = new ArrayList<PieDetailsItem>(0);
	TextView tvAnalise;
	/**
	 * Text shown in tvHomeAlerta, assembled from the goal counts below and the overdue-pending
	 * count; an empty string makes the UI step show nenhumAlertaAtingido instead.
	 */
	String textoRotativoAlerta;
	int qtItensAlerta;
	int qtItensExcedidos;
	/**
	 * Rows for one currency's outflow and inflow sections, rebuilt per currency and appended in
	 * display order to linhasAnalise, which holds the whole table.
	 */
	ArrayList<TableRow> linhasDadosSaidasAnalise;
	ArrayList<TableRow> linhasDadosEntradasAnalise;
	ArrayList<TableRow> linhasAnalise;
	ImageButton imgBtMenu;
	ImageButton imgBtLancamento;
	ImageButton imgBtMeta;
	ImageButton imgBtFilterAnalise;
	ImageButton imgBtFilterExtrato;
	ImageButton imgBtFilterPendentes;
	LinearLayout llConteudoAnalise;
	// QUANTIDADE DE ITENS EM CADA LISTA //
	int qtListaPendentes;
	int qtListaLancamentos;
	int qtListaMetas;
	public boolean flagInflated = false;
	/**
	 * Count of rows with iStatus=0 dated today or earlier, as returned by consultar in
	 * carregamento.
	 */
	int qtPendenciasVencendo;
	/**
	 * "black" or "light", fixed in onCreate from the saved preference; carregamento uses it to
	 * pick the default text colour of analysis rows.
	 */
	String tema;
	ViewFlipper vfHomeSaldoTotal;
	ViewFlipper vfLancamentosCredito;
	ViewFlipper vfLancamentosDebito;
	ViewFlipper vfPendentesAReceber;
	ViewFlipper vfPendentesAPagar;
	TextView tvHomeSaldoTotal;
	TextView tvLancamentosCredito; 
	TextView tvLancamentosDebito;
	TextView tvPendentesAReceber; 
	TextView tvPendentesAPagar;	
	ArrayList<String> saldosExtratoTotais;
	/**
	 * One "symbol amount" string per currency balance, built by carregamento; the UI step shows
	 * one per ViewFlipper child and reads the symbol of entry 0 to decide which pending currency
	 * goes first.
	 */
	ArrayList<String> saldosHomeTotais;
	/**
	 * Parallel lists keyed by position: entry i of somaHomeMoedas, somaHomeSimboloMoedas,
	 * somaHomeAReceber and somaHomeAPagar all describe the same currency, and the extrato lists
	 * follow the same scheme for credits and debits.
	 */
	ArrayList<String> somaHomeSimboloMoedas;
	ArrayList<Double> somaHomeAReceber;
	ArrayList<Double> somaHomeAPagar;
	ArrayList<String> somaExtratoSimboloMoedas;
	ArrayList<Double> somaExtratoCredito;
	ArrayList<Double> somaExtratoDebito;
	ArrayList<Integer> somaHomeMoedas;
	ArrayList<Integer> somaExtratoMoedas;
	/**
	 * Worker started by carregamento; only the latest one is referenced.
	 */
	Thread threadCarregamento;
	/**
	 * Set when any query in the worker throws; the UI step is then skipped and only the progress
	 * dialog is dismissed.
	 */
	boolean falhouCarregamento;
	/**
	 * Last failure report built by logFalha: a header with app name, version and time followed by
	 * the stack trace.
	 */
	String excecao;
	int codContaPendentes;
	int codParticipantePendentes;
	/**
	 * Filter bounds as yyyy-MM-dd, inserted into the dtData BETWEEN clauses; the Format twins hold
	 * the same days in the device's short date format for the page titles.
	 */
	String dataPendentes1;
	String dataPendentes2;
	String dataPendentesFormat1;
	String dataPendentesFormat2;
	String dataExtrato1;
	String dataExtrato2;
	String dataExtratoFormat1;
	String dataExtratoFormat2;	
	String dataAnalise1;
	String dataAnalise2;
	String dataAnaliseFormat1;
	String dataAnaliseFormat2;	
	// CUSTOM TABS //
	private static String[] CONTENT;
	/**
	 * Current pager page, kept in step by onPageSelected; it starts at 1 because onCreate opens
	 * the pager there, and it decides which selection list the bulk actions use.
	 */
	int posicaoPagina = 1;
	
	@SuppressWarnings("deprecation")
	@Override 
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// TEMA //
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name_trim), 0);
		String themeName = prefs.getString("theme", "light");
		if(themeName.equals("black")) {
			setTheme(R.style.Theme_PageIndicatorBlack);
			setContentView(R.layout.ambiente);
			LinearLayout layout = (LinearLayout)findViewById(R.id.root);
			layout.setBackground(getResources().getDrawable(R.drawable.bkgestor));
			tema = "black";
		} else {
			setTheme(R.style.Theme_PageIndicatorLight);
			setContentView(R.layout.ambiente);
			LinearLayout layout = (LinearLayout)findViewById(R.id.root);
			layout.setBackground(getResources().getDrawable(R.drawable.backgroundlight));
			tema = "light";
		}
		// FIM TEMAS //
		BitmapDrawable bd = new BitmapDrawableNoMinimumSize(this.getResources(),	R.drawable.barback);
		bd.setTileModeX(TileMode.REPEAT);
		bd.setTileModeY(TileMode.REPEAT);
		findViewById(R.id.barraTitulo).setBackground(bd);
		globalNomeAmbiente = this.getIntent().getStringExtra("globalNomeAmbiente");
		imgBtMenu = (ImageButton) findViewById(R.id.imgBtMenu);
		imgBtLancamento = (ImageButton) findViewById(R.id.imgBtLancamento);
		imgBtMeta = (ImageButton) findViewById(R.id.imgBtMeta);
		imgBtFilterAnalise = (ImageButton) findViewById(R.id.imgBtFilterAnalise);
		imgBtFilterExtrato = (ImageButton) findViewById(R.id.imgBtFilterExtrato);
		imgBtFilterPendentes = (ImageButton) findViewById(R.id.imgBtFilterPendentes);		
		// Buttons for page 1, where the pager opens; the other three keep the visibility the
		// layout declares until a page is selected.
		imgBtMenu.setVisibility(View.VISIBLE);
		imgBtLancamento.setVisibility(View.VISIBLE);
		imgBtFilterPendentes.setVisibility(View.VISIBLE);		

		CONTENT = getResources().getStringArray(R.array.tabTitulos);
		mAdapter = new GestorAdapter(getSupportFragmentManager());        
		mPager = (ViewPager)findViewById(R.id.pager);
		// Keeps up to five pages on each side alive, so the views of every page exist while
		// carregamento looks them up with findViewById on the activity.
		mPager.setOffscreenPageLimit(5);
        mPager.setAdapter(mAdapter); 
        mIndicator = (TabPageIndicator)findViewById(R.id.indicator);
        mIndicator.setViewPager(mPager);
        mIndicator.setCurrentItem(1);
        // Page changes are heard on the indicator, which forwards the pager's page events to this
        // listener.
        mIndicator.setOnPageChangeListener(new OnPageChangeListener(){
     		@Override
     		public void onPageScrollStateChanged(int state) {
     		}
     		@Override
     		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
     		}
			@Override
			public void onPageSelected(int position) {
				// Page 0 shows the goal button; pages 1 to 3 show the new-entry button plus the
				// filter of pendentes, extrato and analise respectively; the menu button stays on
				// every page. Other positions change no buttons but still refresh the selection
				// bar.
				if(position==1){
					posicaoPagina = 1;
					imgBtMenu.setVisibility(View.VISIBLE);					
					imgBtLancamento.setVisibility(View.VISIBLE);					
					imgBtMeta.setVisibility(View.GONE);
					imgBtFilterAnalise.setVisibility(View.GONE);
					imgBtFilterExtrato.setVisibility(View.GONE);					
					imgBtFilterPendentes.setVisibility(View.VISIBLE);
					TextView tvHomeAlerta = (TextView)findViewById(R.id.tvHomeAlerta);
					tvHomeAlerta.requestFocus();
				}
				else if (position == 2){
					posicaoPagina = 2;
					imgBtMenu.setVisibility(View.VISIBLE);					
					imgBtLancamento.setVisibility(View.VISIBLE);					
					imgBtMeta.setVisibility(View.GONE);
					imgBtFilterAnalise.setVisibility(View.GONE);
					imgBtFilterExtrato.setVisibility(View.VISIBLE);
					imgBtFilterPendentes.setVisibility(View.GONE);
				}
				else if (position == 3){
					posicaoPagina = 3;
					imgBtMenu.setVisibility(View.VISIBLE);					
					imgBtLancamento.setVisibility(View.VISIBLE);					
					imgBtMeta.setVisibility(View.GONE);
					imgBtFilterAnalise.setVisibility(View.VISIBLE);
					imgBtFilterExtrato.setVisibility(View.GONE);					
					imgBtFilterPendentes.setVisibility(View.GONE);
				}
				else if (position == 0){
					posicaoPagina = 0;
					imgBtMenu.setVisibility(View.VISIBLE);					
					imgBtLancamento.setVisibility(View.GONE);					
					imgBtMeta.setVisibility(View.VISIBLE);
					imgBtFilterAnalise.setVisibility(View.GONE);
					imgBtFilterExtrato.setVisibility(View.GONE);					
					imgBtFilterPendentes.setVisibility(View.GONE);
				}
				// The bulk-selection bar depends on posicaoPagina, so it is recomputed after every
				// page change.
				verificaSelecionados();
			}
        });
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		System.gc();
		Runtime.getRuntime().gc();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs before the reload test so that a day change since the last pause both refreshes the
		// default date windows and raises verifAtualizar.
		verificaData();
		// verifAtualizar is set by a day change or by the menu screens launched from
		// onMenuItemSelected. Until the pager has made its pages, the first load is left to the
		// Análise page, which starts it from BaseFragment.onCreateView.
		if(verifAtualizar && mPager.getChildCount()>0) {
			verifAtualizar=false;
			carregamento();
		}
	}
	
	/**
	 * Recomputes default date windows once per calendar day. Only a filter still at its starting
	 * code (pendentes 0, extrato -7, analise -30) is recomputed; one set to another code keeps its
	 * dates. Example: screen left open overnight with extrato at -7; on the next resume the text
	 * differs from formatoDataAgora, so dataExtrato1 and dataExtrato2 move one day forward and
	 * verifAtualizar is raised.
	 */
	public void verificaData() {
		SimpleDateFormat formatador = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
		if(!formatador.format(new Date()).equals(formatoDataAgora)) {
			dataAgora = new Date();
	    	formatoDataAgora = formatador.format(dataAgora);
	    	if(codPeriodoPendentes==0){
	    		calcularPeriodoFiltro(0,"pendentes");
	    	}
	    	if(codPeriodoExtrato==-7){
	    		calcularPeriodoFiltro(-7,"extrato");
	    	}
	    	if(codPeriodoAnalise==-30){
	    		calcularPeriodoFiltro(-30,"analise");
	    	}
	    	verifAtualizar=true;
		}
	}	
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
	    super.onConfigurationChanged(newConfig);
	    verificaSelecionados();
	}	
	
	/**
	 * Turns a yyyy-MM-dd pair into title text: each string is split on '-' into year, month and
	 * day and set into a Calendar that otherwise keeps the current time. The dates are formatted
	 * in the device's short date format into the type's Format fields, and the type's period code
	 * picks the label. A code not in the list leaves the label empty, and a type other than the
	 * three changes nothing.
	 */
	public void converterPeriodo(String tipoPeriodo, String p1,String p2)  {
		String[] dataQuebra = p1.split("-");
		String[] dataQuebra2 = p2.split("-");
	 	int dia1 = Integer.valueOf(dataQuebra[2]);
	 	// Minus one because Calendar.MONTH counts January as 0; month text "03" becomes 2.
	 	int mes1 = Integer.valueOf(dataQuebra[1])-1;
	    int ano1 = Integer.valueOf(dataQuebra[0]);	
	    int dia2 = Integer.valueOf(dataQuebra2[2]);
	 	int mes2 = Integer.valueOf(dataQuebra2[1])-1;
	    int ano2 = Integer.valueOf(dataQuebra2[0]);
	    Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR, ano1);
		cal.set(Calendar.MONTH,
				mes1);
		cal.set(Calendar.DAY_OF_MONTH, dia1);
		Date dataInicio = cal.getTime();
		Calendar cal2 = Calendar.getInstance();
		cal2.set(Calendar.YEAR, ano2);
		cal2.set(Calendar.MONTH,
				mes2);
		cal2.set(Calendar.DAY_OF_MONTH, dia2);
		Date dataFim = cal2.getTime();
    // The three branches are alike except for which code they read and which fields they write.
    if (tipoPeriodo.equals("extrato")){
		dataExtratoFormat1 = DateFormat.getDateFormat(this).format(dataInicio).toString();
		dataExtratoFormat2 = DateFormat.getDateFormat(this).format(dataFim).toString();
		periodoHistorico = "";
      	if(codPeriodoExtrato==-7){
      		periodoHistorico = getResources().getString(R.string.periodoUltimos7).toString();
      	}
      else if(codPeriodoExtrato==-30){
       			periodoHistorico = getResources().getString(R.string.periodoUltimos30).toString();
      }
      else if(codPeriodoExtrato==0){
       			periodoHistorico = getResources().getString(R.string.periodoTodos).toString();
      }
      else if(codPeriodoExtrato==7){
       			periodoHistorico = getResources().getString(R.string.periodoProximos7).toString();
      }
      else if(codPeriodoExtrato==30){
       			periodoHistorico = getResources().getString(R.string.periodoProximos30).toString();
      }
      else if(codPeriodoExtrato==77){
       			periodoHistorico = getResources().getString(R.string.periodoSemana).toString();
      }
      else if(codPeriodoExtrato==3030){
       			periodoHistorico = getResources().getString(R.string.periodoMes).toString();
      }  
      // A custom range has no fixed label, so the formatted bounds are shown as "start - end".
      if(codPeriodoExtrato == 99) {
    	  periodoHistorico = dataExtratoFormat1+" - "+dataExtratoFormat2;
      }
    } else if (tipoPeriodo.equals("analise")){
		dataAnaliseFormat1 = DateFormat.getDateFormat(this).format(dataInicio).toString();
		dataAnaliseFormat2 = DateFormat.getDateFormat(this).format(dataFim).toString();
		periodoAnalise = "";
      	if(codPeriodoAnalise==-7){
      		periodoAnalise = getResources().getString(R.string.periodoUltimos7).toString();
      	}
      else if(codPeriodoAnalise==-30){
       			periodoAnalise = getResources().getString(R.string.periodoUltimos30).toString();
      }
      else if(codPeriodoAnalise==0){
       			periodoAnalise = getResources().getString(R.string.periodoTodos).toString();
      }
      else if(codPeriodoAnalise==7){
       			periodoAnalise = getResources().getString(R.string.periodoProximos7).toString();
      }
      else if(codPeriodoAnalise==30){
       			periodoAnalise = getResources().getString(R.string.periodoProximos30).toString();
      }
      else if(codPeriodoAnalise==77){
       			periodoAnalise = getResources().getString(R.string.periodoSemana).toString();
      }
      else if(codPeriodoAnalise==3030){
       			periodoAnalise = getResources().getString(R.string.periodoMes).toString();
      }  
      if(codPeriodoAnalise == 99) {
    	  periodoAnalise = dataAnaliseFormat1+" - "+dataAnaliseFormat2;
      }
    } else if (tipoPeriodo.equals("pendentes")){
			dataPendentesFormat1 = DateFormat.getDateFormat(this).format(dataInicio).toString();
			dataPendentesFormat2 = DateFormat.getDateFormat(this).format(dataFim).toString();
			periodoPendentes = "";
      	if(codPeriodoPendentes==-7){
      		periodoPendentes = getResources().getString(R.string.periodoUltimos7).toString();
      	}
      else if(codPeriodoPendentes==-30){
       			periodoPendentes = getResources().getString(R.string.periodoUltimos30).toString();
      }
      else if(codPeriodoPendentes==0){
       			periodoPendentes = getResources().getString(R.string.periodoTodos).toString();
      }
      else if(codPeriodoPendentes==7){
       			periodoPendentes = getResources().getString(R.string.periodoProximos7).toString();
      }
      else if(codPeriodoPendentes==30){
       			periodoPendentes = getResources().getString(R.string.periodoProximos30).toString();
      }
      else if(codPeriodoPendentes==77){
       			periodoPendentes = getResources().getString(R.string.periodoSemana).toString();
      }
      else if(codPeriodoPendentes==3030){
       			periodoPendentes = getResources().getString(R.string.periodoMes).toString();
      }  
      if(codPeriodoPendentes == 99) {
    	  periodoPendentes = dataPendentesFormat1+" - "+dataPendentesFormat2;
      }
    }
	}
	
	/**
	 * Takes a View so it can serve as a click handler; it only opens the options menu built by
	 * onCreateOptionsMenu.
	 */
	public void chamarMenu(View view){
		openOptionsMenu();
	}

	/**
	 * Dispatches a tap by list id. Pendentes rows open the editor directly and goals open
	 * ConfigMetaActivity. Extrato rows are checked first on a worker thread: only rows with a
	 * category id above 0 open the editor, while transfer rows, whose category is 0 or -1, produce
	 * a toast.
	 */
	public void onItemClick(AdapterView<?> parent, final View view, final int position, final long rowid) {
		int idLista = parent.getId();
		switch(idLista) {
			case R.id.listHomePendentes: 
				Transacoes transacaoPendente = (Transacoes)parent.getItemAtPosition(position);
				abrirLancamentoPendente(transacaoPendente.getiId());
			break;
			case R.id.listExtrato:
				Transacoes transacaoExtrato = (Transacoes)parent.getItemAtPosition(position);
				idItemSelecionadoExtrato = transacaoExtrato.getiId();
	 			Runnable r = new Runnable() {
	 				@Override
					public void run() {
	 					Transacoes tr = new Transacoes(getApplicationContext(),globalNomeAmbiente);
	 					// The row is read again from the database, so its category comes from the
	 					// stored record rather than from the row view.
	 					tr.consultar("iId="+idItemSelecionadoExtrato);
	 					int categoria = tr.getiCategoria();
	 					if(categoria>0){
	 						abrirLancamentoPendente(idItemSelecionadoExtrato);
	 					} else {
	 						runOnUiThread(new Runnable() {
	                             @Override
	 							public void run() {
	 				    			Toast.makeText(getApplicationContext(), R.string.impossivelEditarExcluirTransferencias, Toast.LENGTH_SHORT).show();
	 				            }
	 						});
	 					}
	 				}
	 			};
	 			new Thread(r).start();
	 		break;
			case R.id.listMetas: 
				Metas meta = (Metas)parent.getItemAtPosition(position);
				abrirMeta(meta.getiId());
			break;
		}
	}
	
	/**
	 * Pager adapter: each page is a BaseFragment made from its position as text, and page count
	 * and titles come from CONTENT.
	 */
	class GestorAdapter extends BaseFragmentAdapter {
		public GestorAdapter(FragmentManager fm) {
			super(fm);
		}
		
		@Override
		public Fragment getItem(int position) {
			return BaseFragment.newInstance(String.valueOf(position));
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The modulo keeps the index inside CONTENT; titles are upper-cased in the default
			// locale.
			return AmbienteActivity.CONTENT[position % AmbienteActivity.CONTENT.length].toUpperCase(Locale.getDefault());
		}
		
		@Override
		public int getCount() {
			return AmbienteActivity.CONTENT.length;
		}
	}
	
	/**
	 * Opens the same editor as a row tap, with id 0.
	 */
	public void chamarNovoLancamento(View view){
		abrirLancamentoPendente(0);		
	}
	
	/**
	 * Shows the bulk-selection bar only on page 1 with pendentes selected or on page 2 with
	 * extrato rows selected. imgBtEfetivar appears only on page 1, so confirming applies only to
	 * pending rows, while deleting works on both pages.
	 */
	public void verificaSelecionados(){
		final LinearLayout layoutSelecionadosMenu = (LinearLayout)findViewById(R.id.linearSelecionadosMenu);
		final ImageButton imgBtEfetivar = (ImageButton)findViewById(R.id.imgBtEfetivar);		
		if(posicaoPagina==1){
			imgBtEfetivar.setVisibility(View.VISIBLE);
			if(selecionadosPendentes.size()>0){
				layoutSelecionadosMenu.setVisibility(View.VISIBLE);
			} else {
				layoutSelecionadosMenu.setVisibility(View.GONE);
			}
		} else if(posicaoPagina==2){
			imgBtEfetivar.setVisibility(View.GONE);			
			if(selecionadosExtrato.size()>0){
				layoutSelecionadosMenu.setVisibility(View.VISIBLE);
			} else {
				layoutSelecionadosMenu.setVisibility(View.GONE);
			}
		} else {
			layoutSelecionadosMenu.setVisibility(View.GONE);			
		}		
	}

	/**
	 * Selects every row on the current page by copying ids from the matching itens list, one per
	 * list position; this relies on carregamento filling itens and the adapter in the same loop.
	 * Pages other than 1 and 2 are ignored.
	 */
	public void selecionarTodos(View view){
		if(posicaoPagina==1){
			selecionadosPendentes.clear();
			for(int i=0;i<lvPendentes.getCount();i++){
				selecionadosPendentes.add(itensPendentes.get(i));
				adapterPendentes.notifyDataSetChanged();
			}	
		} else if (posicaoPagina==2){
			selecionadosExtrato.clear();
			for(int i=0;i<lvLancamentos.getCount();i++){
				selecionadosExtrato.add(itensExtrato.get(i));
				adapterLancamentos.notifyDataSetChanged();
			}	
		}
 	}

	/**
	 * Empties the current page's selection and notifies its adapter so the rows are redrawn.
	 */
	public void selecionarNenhum(View view){
		if(posicaoPagina==1){
			selecionadosPendentes.clear();
			adapterPendentes.notifyDataSetChanged();
		} else if (posicaoPagina==2){
			selecionadosExtrato.clear();
			adapterLancamentos.notifyDataSetChanged();
		}
 	}
	
	/**
	 * Asks twice: first whether to confirm the selected pending rows, then whether to change their
	 * dates. Either answer to the second dialog stores respostaMudarDatas and runs
	 * executarRespostaEfetivar; "no" to the first ends it. A count of 1 uses the singular title,
	 * any other count the plural one.
	 */
	public void efetivarSelecionados(View view){
		String pergunta="";
		String titulo="";
		int qt = selecionadosPendentes.size();
		if(qt==1){
			pergunta = getResources().getString(R.string.perguntaEfetivarSelecionado);	
			titulo = getResources().getString(R.string.efetivar)+" ("+qt+" "+getResources().getString(R.string.lancamentoPendente)+")";
		} else {
			pergunta = getResources().getString(R.string.perguntaEfetivarSelecionados);	
			titulo = getResources().getString(R.string.efetivar)+" (" +qt+" "+getResources().getString(R.string.lancamentosPendentes)+")";
		}			
		new	AlertDialog.Builder(this).setIcon(null).setTitle(titulo)
				.setMessage(pergunta).setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {
							@Override
				public void onClick(DialogInterface dialog,
						int which) {
					String pergunta1="";
					String titulo1="";							
					pergunta1 = getResources().getString(R.string.perguntaModificarDatas);	
					titulo1 = getResources().getString(R.string.modificarDatas);
					new	AlertDialog.Builder(AmbienteActivity.this).setIcon(null).setTitle(titulo1)
							.setMessage(pergunta1).setPositiveButton(R.string.sim,
									new DialogInterface.OnClickListener() {
										@Override
							public void onClick(DialogInterface dialog,
									int which) {
							respostaMudarDatas = true;
							executarRespostaEfetivar();
							}
										}).setNegativeButton(R.string.nao, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
									respostaMudarDatas = false;
									executarRespostaEfetivar();
									}}).show();
								}
							}).setNegativeButton(R.string.nao, null).show();		
	}
	
	/**
	 * Confirms the selection off the UI thread: posts the progress dialog, calls efetivarMassa
	 * with selecionadosPendentes and respostaMudarDatas, toasts success when it reports more than
	 * 0 rows changed, dismisses the dialog and reloads. The reload clears selecionadosPendentes,
	 * so the selection bar goes away afterwards.
	 */
	public void executarRespostaEfetivar(){
		Runnable r = new Runnable(){
			@Override
			public void run() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialogSelecionados = ProgressDialog.show(AmbienteActivity.this,
								getResources().getString(	R.string.app_name),
								getResources().getString(	R.string.atualizando), true, false);
					}
			});
				int alteradas = new Transacoes(getApplicationContext(),globalNomeAmbiente).efetivarMassa(selecionadosPendentes,respostaMudarDatas);
				if(alteradas>0){
					 runOnUiThread(new Runnable() {
							public void run() {
								 Toast.makeText(AmbienteActivity.this, R.string.atualizadoSucesso,Toast.LENGTH_SHORT).show();
							}
					 });       		
				} else {
					 runOnUiThread(new Runnable() {
							public void run() {
							Toast.makeText(AmbienteActivity.this,R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
							}
					 });       		        				
				}
				// Posted after the show above, so the dialog it shows is the one dismissed.
				runOnUiThread(new Runnable() {
					public void run() {
				if (progressDialogSelecionados != null) {
					try {
						progressDialogSelecionados.dismiss();
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
					}
				});
				carregamento();
		}};
		new Thread(r).start();		
	}
	
	/**
	 * Same flow as executarRespostaEfetivar, for deletion: the current page picks which list goes
	 * to excluirMassa, with false as the second argument for pendentes and true for extrato. Title
	 * and question follow the same singular-for-one rule.
	 */
	public void excluirSelecionados(View view){
		String pergunta="";
		String titulo="";
		int qtPendentes = selecionadosPendentes.size();
		int qtExtrato = selecionadosExtrato.size();
		if(posicaoPagina==1){
			if(qtPendentes==1){
				pergunta = getResources().getString(R.string.perguntaExcluirSelecionado);	
				titulo = getResources().getString(R.string.excluir)+" ("+qtPendentes+" "+getResources().getString(R.string.lancamentoPendente)+")";
			} else {
				pergunta = getResources().getString(R.string.perguntaExcluirSelecionados);	
				titulo = getResources().getString(R.string.excluir)+" (" +qtPendentes+" "+getResources().getString(R.string.lancamentosPendentes)+")";
			}			
		} else if(posicaoPagina==2){
			if(qtExtrato==1){
				pergunta = getResources().getString(R.string.perguntaExcluirSelecionadoExtrato);	
				titulo = getResources().getString(R.string.excluir)+" ("+qtExtrato+" "+getResources().getString(R.string.lancamento)+")";
			} else {
				pergunta = getResources().getString(R.string.perguntaExcluirSelecionadosExtrato);	
				titulo = getResources().getString(R.string.excluir)+" (" +qtExtrato+" "+getResources().getString(R.string.lancamentos)+")";
			}			
		}
		new	AlertDialog.Builder(this).setIcon(null).setTitle(titulo)
				.setMessage(pergunta).setPositiveButton(R.string.sim,
						new DialogInterface.OnClickListener() {
							@Override
				public void onClick(DialogInterface dialog,
						int which) {
							Runnable r = new Runnable(){
							@Override
							public void run() {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
							progressDialogSelecionados = ProgressDialog.show(AmbienteActivity.this,
									getResources().getString(	R.string.app_name),
									getResources().getString(	R.string.excluindo), true, false);
									}
								});
								Transacoes t = new Transacoes(getApplicationContext(),globalNomeAmbiente);
							int excluidas=0;
							try { 
								// posicaoPagina is read on the worker when it runs, so the page
								// shown at that moment decides which list is deleted.
								if (posicaoPagina==1){
							 excluidas = t.excluirMassa(selecionadosPendentes,false);
								} else if (posicaoPagina==2){
									excluidas = t.excluirMassa(selecionadosExtrato,true);								
								}
							} catch (Exception e) {
								e.printStackTrace();
								runOnUiThread(new Runnable() {
									@Override
									 public void run() {
										Toast.makeText(AmbienteActivity.this,R.string.excluidoFalha,Toast.LENGTH_SHORT).show();
									}
								});
							 }							
							if(excluidas>0){
								runOnUiThread(new Runnable() {
							       	 @Override
									 public void run() {
										Toast.makeText(AmbienteActivity.this,R.string.excluidoSucesso,Toast.LENGTH_SHORT).show();
							       }
						      });
							} else {
								 runOnUiThread(new Runnable() {
									 @Override
									 public void run() {
										Toast.makeText(AmbienteActivity.this,R.string.excluidoFalha,Toast.LENGTH_SHORT).show();
									}
								});
							}
							runOnUiThread(new Runnable() {
								public void run() {
							if (progressDialogSelecionados != null) {
								try {
									progressDialogSelecionados.dismiss();
								} catch(Exception e) {
									e.printStackTrace();
								}
							}
								}
							});
							carregamento();
							}};
							new Thread(r).start();
				}}).setNegativeButton(R.string.nao, null).show();	
	}
	
	/**
	 * Opens NovoLancamentoActivity for the given row id with request code 0; a result of 1 reloads
	 * through the last branch of onActivityResult. CLEAR_TOP with SINGLE_TOP reuses an editor
	 * already on top of the stack instead of stacking another.
	 */
	public void abrirLancamentoPendente(int id) {
		Intent transacoes = new Intent(this,NovoLancamentoActivity.class);
		transacoes.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		transacoes.putExtra("idItemSelecionado", id);
		transacoes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(transacoes, 0);
	}
	
	/**
	 * Same as abrirLancamentoPendente for goals, with request code NOVAMETA; adicionarMeta passes
	 * 0.
	 */
	public void abrirMeta(int id) {
		Intent meta = new Intent(this,ConfigMetaActivity.class);
		meta.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		meta.putExtra("idItemSelecionado", id);
		meta.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);			
		startActivityForResult(meta,NOVAMETA);		
	}
	
	public void adicionarMeta(View view){
		abrirMeta(0);
	}	
	
	@SuppressWarnings("deprecation")
	public void chamarFiltro(View view){
		// Sends the extrato filter's current state to FiltroActivity with tipo "extrato"; the
		// answer comes back in onActivityResult under FILTROEXTRATO. chamarFiltroAnalise and
		// chamarFiltroPendentes differ only in the fields sent, tipo and request code.
		Intent filtro = new Intent(this,FiltroActivity.class);
		filtro.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		filtro.putExtra("codPeriodo", codPeriodoExtrato);
		filtro.putExtra("data1", dataExtrato1);
		filtro.putExtra("data2", dataExtrato2);		
		filtro.putExtra("codConta", codContaExtrato);
		filtro.putExtra("codParticipante", codParticipanteExtrato);
		filtro.putExtra("tipo", "extrato");
		filtro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(filtro,FILTROEXTRATO);
	}
	
	@SuppressWarnings("deprecation")
	public void chamarFiltroAnalise(View view){
		Intent filtro = new Intent(this,FiltroActivity.class);
		filtro.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		filtro.putExtra("codPeriodo", codPeriodoAnalise);
		filtro.putExtra("data1", dataAnalise1);
		filtro.putExtra("data2", dataAnalise2);		
		filtro.putExtra("codConta", codContaAnalise);
		filtro.putExtra("codParticipante", codParticipanteAnalise);
		filtro.putExtra("tipo", "analise");
		filtro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivityForResult(filtro,FILTROANALISE);
	}
	
	@SuppressWarnings("deprecation")
	public void chamarFiltroPendentes(View view){
		Intent filtro = new Intent(this,FiltroActivity.class);
		filtro.putExtra("globalNomeAmbiente", globalNomeAmbiente);
		filtro.putExtra("codPeriodo", codPeriodoPendentes);
		filtro.putExtra("data1", dataPendentes1);
		filtro.putExtra("data2", dataPendentes2);
		filtro.putExtra("codConta", codContaPendentes);
		filtro.putExtra("codParticipante", codParticipantePendentes);
		filtro.putExtra("tipo", "pendentes");
		filtro.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);	
		startActivityForResult(filtro,FILTROPENDENTES);
	}	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,ContextMenuInfo info) {
		// Builds the long-press menu for the three lists. Title and id come from TextViews inside
		// the pressed row's view, so each row layout must hold the id as text that parseInt
		// accepts; goals reuse the pendentes fields.
		if(v.getId() == R.id.listHomePendentes) {
			AdapterContextMenuInfo aInfo = (AdapterContextMenuInfo) info;
			selectedWordPendenteTitulo = ((TextView) aInfo.targetView.findViewById(R.id.itemPendentesDescricao)).getText().toString();
			selectedWordPendenteId =  Integer.parseInt(((TextView) aInfo.targetView.findViewById(R.id.itemPendentesId)).getText().toString());
		    menu.setHeaderTitle(selectedWordPendenteTitulo);
		    menu.add(0, EDITAR_PENDENTE, 0, R.string.editar);
		    menu.add(0, EXCLUIR_PENDENTE, 0, R.string.excluir);
		}
		if(v.getId() == R.id.listExtrato) {
			AdapterContextMenuInfo aInfo = (AdapterContextMenuInfo) info;
			selectedWordLancamentoTitulo = ((TextView) aInfo.targetView.findViewById(R.id.itemLancamentosDescricao)).getText().toString();
			selectedWordLancamentoId =  Integer.parseInt(((TextView) aInfo.targetView.findViewById(R.id.itemLancamentosId)).getText().toString());
		    menu.setHeaderTitle(selectedWordLancamentoTitulo);
		    menu.add(0, EDITAR_LANCAMENTO, 0, R.string.editar);
		    menu.add(0, EXCLUIR_LANCAMENTO, 0, R.string.excluir);
		}
		if(v.getId() == R.id.listMetas) {
			AdapterContextMenuInfo aInfo = (AdapterContextMenuInfo) info;
			selectedWordPendenteTitulo = ((TextView) aInfo.targetView.findViewById(R.id.itemMetaNome)).getText().toString();
			selectedWordPendenteId =  Integer.parseInt(((TextView) aInfo.targetView.findViewById(R.id.itemMetaId)).getText().toString());
		    menu.setHeaderTitle(selectedWordPendenteTitulo);
		    menu.add(0, EDITAR_META, 0, R.string.editar);
		    menu.add(0, EXCLUIR_META, 0, R.string.excluir);
		}
	}			

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// All items share order 0, so they appear in the order they are added.
		super.onCreateOptionsMenu(menu);
		menu.add(0, CONTAS, 0, R.string.contas);
		menu.add(0, MOEDAS, 0, R.string.moedas);
		menu.add(0, CATEGORIAS, 0, R.string.categorias);
		menu.add(0, PARTICIPANTES, 0, R.string.participantes);
		menu.add(0, ATUALIZAR, 0, R.string.atualizar);
		menu.add(0, CONFIGURACOES, 0, R.string.configuracoes);
		menu.add(0, SOBRE, 0, R.string.sobre);
		menu.add(0, SAIR, 0, R.string.sair);
		return true;
	}

	@SuppressWarnings("deprecation")
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Handles both the options menu and the context menus, told apart by featureId. The list
		// screens are opened with startActivity and set verifAtualizar, so onResume reloads on
		// return; settings uses startActivityForResult because onActivityResult handles its result
		// codes 99 and 999. The method returns false in every case.
		if(featureId == Window.FEATURE_OPTIONS_PANEL) {
		       switch (item.getItemId()) {
		       	   case NOVOLANCAMENTO: 
		       		   chamarNovoLancamento(null);
		       	   break;
 				   case PARTICIPANTES:
 					   	verifAtualizar = true;
 						Intent lParticipantes = new Intent(this,ListaParticipantesActivity.class);
 						lParticipantes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
 						lParticipantes.putExtra("globalNomeAmbiente", globalNomeAmbiente);
 					   	startActivity(lParticipantes);
 				   break;				    
				   case CONTAS:
					    verifAtualizar = true;
					   	Intent lcontas = new Intent(AmbienteActivity.this,ListaContasActivity.class);
					   	lcontas.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					   	lcontas.putExtra("globalNomeAmbiente", globalNomeAmbiente);
					   	startActivity(lcontas);
				   break;					   
					   case MOEDAS:
						    verifAtualizar = true;
						   	Intent lmoedas = new Intent(AmbienteActivity.this,ListaMoedasActivity.class);
						   	lmoedas.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						   	lmoedas.putExtra("globalNomeAmbiente", globalNomeAmbiente);
						   	startActivity(lmoedas);					   	
					   break;
						   case CATEGORIAS:
							    verifAtualizar = true;
							   	Intent lcategorias = new Intent(AmbienteActivity.this,ListaCategoriasActivity.class);
							   	lcategorias.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							   	lcategorias.putExtra("globalNomeAmbiente", globalNomeAmbiente);
							   	startActivity(lcategorias);
						   break;
						   case CONFIGURACOES:
							    verifAtualizar = true;
							   	Intent lconfiguracoes = new Intent(AmbienteActivity.this,ConfiguracoesActivity.class);
							   	lconfiguracoes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
							   	lconfiguracoes.putExtra("globalNomeAmbiente", globalNomeAmbiente);
							   	startActivityForResult(lconfiguracoes, CONFIGURACOES);
						   break;
						   case ATUALIZAR:
							   // Reload on demand; ignored while a load is already running.
							   carregamento();
						   break;
						   case SAIR:
							   new AlertDialog.Builder(this).setIcon(null)
										.setTitle(R.string.sair).setMessage(R.string.perguntaSair)
										.setPositiveButton(R.string.sim,
												new DialogInterface.OnClickListener() {
													public void onClick(DialogInterface dialog,
															int which) {
														finish();
													}}).setNegativeButton(R.string.nao,	null).show();
								   break;				   						   
							   case SOBRE: 
								   exibirSobre();							   
								   break;
		       }
		}     

		// The row id is read again from the clicked view.
		if(featureId == Window.FEATURE_CONTEXT_MENU){
			// menuInfo carries the row view that was long-pressed when the menu was built.
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)	item.getMenuInfo();
	        switch(item.getItemId()){
				   case EDITAR_PENDENTE:
					   				 selectedWordPendenteTitulo = ((TextView) info.targetView.findViewById(R.id.itemPendentesDescricao)).getText().toString();
									 selectedWordPendenteId =  Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemPendentesId)).getText().toString());
								   	 abrirLancamentoPendente(selectedWordPendenteId);
		        break;
				   // Deletes one pending row on a worker thread after confirmation; unlike
				   // EXCLUIR_LANCAMENTO it makes no reverterSaldo call. The toast and reload run
				   // on the UI thread.
				   case EXCLUIR_PENDENTE:
					   				 selectedWordPendenteTitulo = ((TextView) info.targetView.findViewById(R.id.itemPendentesDescricao)).getText().toString();
									 selectedWordPendenteId =  Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemPendentesId)).getText().toString());
									final String perguntaExcluir = getResources().getString(R.string.perguntaExcluir) + " "+selectedWordPendenteTitulo+" ?";
									new	AlertDialog.Builder(this).setIcon(null).setTitle(R.string.excluir)
											.setMessage(perguntaExcluir).setPositiveButton(R.string.sim,
													new	DialogInterface.OnClickListener() {
														@Override
													public void onClick(DialogInterface dialog,
															int which) {
														Runnable r = new Runnable() {
															// A field of the Runnable, so the inner UI Runnable
															// can read the result.
															int linhasExcluir;
																			@Override
																		public	void run() {
															linhasExcluir = new	Transacoes(getApplicationContext(), globalNomeAmbiente).excluir(selectedWordPendenteId);											
														runOnUiThread(new Runnable() {																				
																@Override
																			public void run() {
																if(linhasExcluir>0) {
																	Toast.makeText(getApplicationContext(),
																			R.string.excluidoSucesso,
																			Toast.LENGTH_LONG).show();
																} else {
																	Toast.makeText(getApplicationContext(),
																			R.string.excluidoFalha,
																			Toast.LENGTH_LONG).show();
																}
																carregamento();
															}});
														}};
											new Thread(r).start();
													}}).setNegativeButton(R.string.nao, null).show();
		        break;
				   case EDITAR_META:
					   				 selectedWordPendenteTitulo = ((TextView) info.targetView.findViewById(R.id.itemMetaNome)).getText().toString();
									 selectedWordPendenteId =  Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemMetaId)).getText().toString());
								   	 abrirMeta(selectedWordPendenteId);
		        break;					 
				   // Deletes a goal through Metas.excluir, with the same confirm, worker and
				   // reload flow as EXCLUIR_PENDENTE.
				   case EXCLUIR_META:
									 selectedWordPendenteTitulo = ((TextView) info.targetView.findViewById(R.id.itemMetaNome)).getText().toString();
									 selectedWordPendenteId =  Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemMetaId)).getText().toString());
									final String perguntaExcluir2 = getResources().getString(R.string.perguntaExcluir) + " "+selectedWordPendenteTitulo+" ?";							
									new	AlertDialog.Builder(this).setIcon(null).setTitle(R.string.excluir)
											.setMessage(perguntaExcluir2).setPositiveButton(R.string.sim,
													new	DialogInterface.OnClickListener() {
														@Override
													public void onClick(DialogInterface dialog,
															int which) {
														Runnable r = new Runnable() {
															int res;
																			@Override
																		public	void run() {
															res = new	Metas(getApplicationContext(), globalNomeAmbiente).excluir(selectedWordPendenteId);
														runOnUiThread(new Runnable() {																				
																@Override
																			public void run() {
																if(res>0) {
																	Toast.makeText(getApplicationContext(),
																			R.string.excluidoSucesso,
																			Toast.LENGTH_LONG).show();
																} else {
																	Toast.makeText(getApplicationContext(),
																			R.string.excluidoFalha,
																			Toast.LENGTH_LONG).show();
																}
																carregamento();
															}});
														}};
											new Thread(r).start();
													}}).setNegativeButton(R.string.nao, null).show();
		        break;
				  // Same category check as the extrato tap in onItemClick: only rows with a
				  // category above 0 open the editor.
				  case EDITAR_LANCAMENTO:
						  				selectedWordLancamentoTitulo = ((TextView) info.targetView.findViewById(R.id.itemLancamentosDescricao)).getText().toString();
									 	selectedWordLancamentoId =  Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemLancamentosId)).getText().toString());
						 				Runnable r = new Runnable() {
						 				@Override
										public void run() {
						 					Transacoes tr = new Transacoes(getApplicationContext(),globalNomeAmbiente);
						 					tr.consultar("iId="+selectedWordLancamentoId);
						 					int categoria = tr.getiCategoria();
						 					if(categoria>0){
						 						abrirLancamentoPendente(selectedWordLancamentoId);
						 					} else {
						 						runOnUiThread(new Runnable() {
						                            @Override
						 							public void run() {
						 				    			Toast.makeText(getApplicationContext(), R.string.impossivelEditarExcluirTransferencias, Toast.LENGTH_SHORT).show();
						 				            }
						 						});
						 					}
						 				}
						 			};
						 			new Thread(r).start();					   	 					   					   
		        break;
					 
				   // Deletes an effective row and passes an amount to Contas.reverterSaldo. A row
				   // with a category above 0 is deleted alone; a transfer is deleted as a pair of
				   // rows.
				   case EXCLUIR_LANCAMENTO:
														 selectedWordLancamentoTitulo = ((TextView) info.targetView.findViewById(R.id.itemLancamentosDescricao)).getText().toString();
														 selectedWordLancamentoId =  Integer.parseInt(((TextView) info.targetView.findViewById(R.id.itemLancamentosId)).getText().toString());
														final String perguntaExcluir3 = getResources().getString(R.string.perguntaExcluirLancamento);
														// EXCLUI O ITEM DA PÁGINA //
														new	AlertDialog.Builder(AmbienteActivity.this).setIcon(null).setTitle(R.string.excluir)
																.setMessage(perguntaExcluir3).setPositiveButton(R.string.sim,
																		new	DialogInterface.OnClickListener() {
																			@Override
																		public void onClick(DialogInterface dialog,
																				int which) {
																			// CHECA SE O ITEM SELECIONADO PARA EXCLUIR É UMA TRANSFERÊNCIA //																			
																			Runnable r = new Runnable() {
																			int linhasExcluir;																				
																				@Override
																				public	void run() {
																					Transacoes tr = new	Transacoes(getApplicationContext(), globalNomeAmbiente);
																					tr.consultar("iId="+selectedWordLancamentoId);
																					// Value of the pressed row; in the transfer branch
																					// the same value serves both legs.
																					double valor = tr.getdValor();
																					int categoria = tr.getiCategoria();
																					if(categoria>0){
																						Categorias cat = new Categorias(getApplicationContext(),globalNomeAmbiente);
																						cat.consultar("iId="+categoria);
																						int tipoCat = cat.getiTipo();
																						double conta = tr.getiConta();
																						linhasExcluir = tr.excluir(selectedWordLancamentoId);
																						if(linhasExcluir>0) {
																							Contas contas = new Contas(getApplicationContext(),globalNomeAmbiente);
																							double novoValor = valor;
																							// Category type 1 passes -valor, any other type
																							// passes valor. Example: valor 50 with type 1 gives
																							// reverterSaldo(-50); with type 0 it gives
																							// reverterSaldo(50).
																							if(tipoCat==1){ 
																								novoValor = -1*valor;
																							}
																							contas.reverterSaldo(novoValor, " iId="+conta);
																						}
																						runOnUiThread(new Runnable() {
																							@Override
																									public void run() {
																										if(linhasExcluir>0) {
																											Toast.makeText(
																													getApplicationContext(),
																													R.string.excluidoSucesso,
																													Toast.LENGTH_LONG).show();
																										} else {
																											Toast.makeText(
																													getApplicationContext(),
																													R.string.excluidoFalha,
																													Toast.LENGTH_LONG).show();
																										}																									
																										carregamento();
																								}																				    
																				});																						
																				} else {
																					// Transfer legs are found by adjacent ids: a row
																					// with category 0 pairs with the next id, a row with
																					// category -1 with the previous one. id1 and cont1
																					// always end up as the 0 leg, and id2 and cont2 as
																					// the -1 leg. Example: pressing id 40 with category
																					// 0 deletes 40 and 41; pressing 41 with category -1
																					// deletes the same pair.
																					Transacoes tr2 = new	Transacoes(getApplicationContext(), globalNomeAmbiente);
																					tr2.consultar("iId="+selectedWordLancamentoId);
																					int categoria2 = tr2.getiCategoria();
																					int id1=0,id2=0,cont1=0,cont2=0;
																					if(categoria2==0){
																						id1 = selectedWordLancamentoId;
																						id2 = selectedWordLancamentoId+1;
																						cont1 = tr2.getiConta();
																						tr2.consultar("iId="+id2);
																						cont2 = tr2.getiConta();
																					} else if(categoria2==-1){
																						id1 = selectedWordLancamentoId-1;
																						id2 = selectedWordLancamentoId;
																						cont2 = tr2.getiConta();
																						tr2.consultar("iId="+id1);
																						cont1 = tr2.getiConta();
																					}
																					final int linhasExcluir1 = tr.excluir(id1);
																					final int linhasExcluir2 = tr.excluir(id2);
																					// Balances are adjusted only when both deletions
																					// report rows: valor goes to the 0 leg's account and
																					// -valor to the -1 leg's account.
																					if(linhasExcluir1>0&&linhasExcluir2>0) {
																						Contas contas = new Contas(getApplicationContext(),globalNomeAmbiente);
																						contas.reverterSaldo(valor, " iId="+cont1);
																						contas.reverterSaldo(-1*valor, " iId="+cont2);
																						runOnUiThread(new Runnable() {
																							@Override
																									public void run() {
																									Toast.makeText(
																											getApplicationContext(),
																											R.string.excluidoSucesso,
																											Toast.LENGTH_LONG).show();
																									carregamento();
																								}
																						});
																					} else {
																						runOnUiThread(new Runnable() {
																							@Override
																									public void run() {
																									Toast.makeText(
																											getApplicationContext(),
																											R.string.excluidoFalha,
																											Toast.LENGTH_LONG).show();
																							}																				    
																				});
																			}
																}
															}};
												new Thread(r).start();
														}}).setNegativeButton(R.string.nao, null).show();    					   						   					   
				break;
			}
	    } 
		// false lets the default menu handling continue.
		return false;    
	}	

	/**
	 * Reloads every page. verificaData runs first so default date windows are current before the
	 * queries are built; a call while carregando is true only lowers verifAtualizar. Order of
	 * work: progress dialog, account balances, pendentes, extrato, analysis, goals and alert text,
	 * then one UI-thread step that installs everything, and a final step that dismisses the dialog
	 * and clears carregando.
	 */
	public void carregamento() {
		verificaData();		
		verifAtualizar = false;
		// A call made while a load is running does nothing. carregando is set before the worker
		// starts and cleared once its UI work has run.
		if(!carregando) {
			Runnable tarefaCarregamento = new Runnable() {
				public void run() {
					carregando = true;					
					falhouCarregamento = false;
					// Cleared on the worker before refilling; the new adapters are filled in the
					// same loops, and selecionarTodos reads these lists.
					itensPendentes.clear();
					itensExtrato.clear();
					selecionadosPendentes.clear();
					selecionadosExtrato.clear();
					// The body runs only once: it ends with a break.
					while (carregando) {
						AmbienteActivity.this.runOnUiThread(new Runnable() {
							public void run() {
								// Posted first, so the dialog is shown before the UI step and the
								// dismissal that are posted later.
								progressDialog = ProgressDialog.show(AmbienteActivity.this, getResources().getString(
												R.string.app_name), getResources().getString(R.string.carregando), true, false);
							}
						});
						try {
						// CONTAS //						
	    				Contas contas = new Contas(getApplicationContext(),globalNomeAmbiente);
	    				// Each cursor row gives a balance in column 0 and a currency id in column
	    				// 1. Example: balance 1234.5 becomes "<symbol> 1234.50", with the decimal
	    				// separator of the default locale.
	    				Cursor cSaldos = contas.saldoTotalPorMoeda("iRemovido<>1","iMoeda","iId");
	    				saldosHomeTotais = new ArrayList<String>();
	    				while (cSaldos.moveToNext()){
	    					double saldo = cSaldos.getDouble(0);
	    					int moeda = cSaldos.getInt(1);
	    					DecimalFormat df = new DecimalFormat("0.00");
	    		            String saldoFormatado = df.format(saldo);
	    		            Moedas mo = new Moedas(getApplicationContext(),globalNomeAmbiente);
	    		            mo.consultar("iId="+moeda);
	    					saldosHomeTotais.add(String.valueOf(mo.getsSimbolo()+" "+saldoFormatado));
	    				}
	   				  contas.close();		    				
	    				// PENDENTES //
						somaHomeMoedas = new ArrayList<Integer>();
						somaHomeSimboloMoedas = new ArrayList<String>();
						somaHomeAReceber = new ArrayList<Double>();
						somaHomeAPagar = new ArrayList<Double>();
						adapterPendentes = new AdapterLancamentosPendentes(AmbienteActivity.this);
						Transacoes tp = new Transacoes(getApplicationContext(),globalNomeAmbiente);
						Cursor cPendentes;
						// Pending rows are those whose iStatus is not 1. Clauses are appended only
						// for a set filter: code 0 skips the date range, and account or
						// participant ids of 0 skip theirs. Example: code -7 with account 3 gives
						// "iStatus <> 1 AND (dtData BETWEEN 'd1' AND 'd2') AND iConta=3 ".
						String queryCursorPendentes = "iStatus <> 1";						
						if (codPeriodoPendentes!=0) {
							queryCursorPendentes = queryCursorPendentes+" AND (dtData BETWEEN '"+dataPendentes1+"' AND '"+dataPendentes2+"')";
						}						
						if(codContaPendentes>0) {
							queryCursorPendentes = queryCursorPendentes+" AND iConta="+codContaPendentes+" ";
						}						
						if(codParticipantePendentes>0) {
							queryCursorPendentes= queryCursorPendentes+" AND iParticipante="+codParticipantePendentes+" ";
						}						
						cPendentes = tp.listar(queryCursorPendentes, "dtData");	
						qtListaPendentes = cPendentes.getCount();
						while (cPendentes.moveToNext()) {
							Transacoes lancamento = new Transacoes(getApplicationContext(),globalNomeAmbiente);
							// Cursor columns used: 0 id, 1 name, 3 category, 4 account, 5 date, 6
							// value.
							int id = cPendentes.getInt(0);
							String nome = cPendentes.getString(1);
							int idCategoria = cPendentes.getInt(3);
							int idConta = cPendentes.getInt(4);							
							String datastring = cPendentes.getString(5);
							Locale locale = Locale.getDefault();
							SimpleDateFormat formatter;		    			
							formatter = new SimpleDateFormat("yyyy/MM/dd",locale);
		 					java.sql.Date data=null;
		 					// Dashes become slashes to match the parser's yyyy/MM/dd pattern.
		 					datastring = datastring.replace("-", "/");
		 					try {
			 					long dataBanco = formatter.parse(datastring).getTime();
			 					data = new java.sql.Date(dataBanco);
			 					// The parsed date is midnight of its day, so a row dated today
			 					// already has a difference at or below 0 and is marked expired. On
			 					// a parse failure the row keeps its slash-form text and is not
			 					// marked.
			 					long diferenca = data.getTime() - System.currentTimeMillis();
			 					if(diferenca <= 0) {
			 						lancamento.setbExpirou(true);
			 					}
			 					datastring = DateFormat.getDateFormat(AmbienteActivity.this).format(data).toString();				
							} catch (ParseException e) {
 								e.printStackTrace();
 								}
							double valor = cPendentes.getDouble(6);
							lancamento.setiId(id);
							lancamento.setsNome(nome);
							lancamento.setdtData(datastring);
							lancamento.setdValor(valor);
		
							// PAINEL DE CATEGORIA
							int tipoCategoria=0;
							Categorias cat = new Categorias(getApplicationContext(),globalNomeAmbiente);
							cat.consultar("iId="+idCategoria);
							// Positive ids are real categories; any other id gets an empty name,
							// with type 1 for -1 and type 0 otherwise.
							if(idCategoria>0) {
								lancamento.setNomeCategoria(cat.getsNome());
								tipoCategoria = cat.getiTipo();
								lancamento.setTipoCategoria(tipoCategoria);							
							} else {
								lancamento.setNomeCategoria("");							
								tipoCategoria=0;
								if(idCategoria==-1){
									tipoCategoria =	1;
								}
								lancamento.setTipoCategoria(tipoCategoria);
							}
							// Account name and the symbol of that account's currency are looked up
							// per row.
							Contas cnt = new Contas(getApplicationContext(),globalNomeAmbiente);
							cnt.consultar("iId="+idConta);
							lancamento.setNomeConta(cnt.getsNome());
							int idMoeda = cnt.getiMoeda();
							Moedas mn = new Moedas(getApplicationContext(),globalNomeAmbiente);
							mn.consultar("iId="+idMoeda);
							lancamento.setSimboloMoeda(mn.getsSimbolo());
							adapterPendentes.add(lancamento);
							itensPendentes.add(id);
							// DADOS DA HOME - VALORES A RECEBER E A PAGAR //
							int existe = somaHomeMoedas.indexOf(idMoeda);
							if(existe<0){
								somaHomeMoedas.add(idMoeda);
								somaHomeSimboloMoedas.add(mn.getsSimbolo().toString());
								somaHomeAReceber.add(0.0);
								somaHomeAPagar.add(0.0);
								existe = somaHomeMoedas.indexOf(idMoeda);
							}
							if(tipoCategoria==1&&idCategoria>0){
								somaHomeAReceber.set(existe, somaHomeAReceber.get(existe)+valor);
							} else if(tipoCategoria==0&&idCategoria>0){
								somaHomeAPagar.set(existe, somaHomeAPagar.get(existe)+valor);					
							} 
						}
						tp.close();
	    				// EXTRATO //
						somaExtratoMoedas = new ArrayList<Integer>();
						somaExtratoSimboloMoedas = new ArrayList<String>();
						somaExtratoCredito = new ArrayList<Double>();
						somaExtratoDebito = new ArrayList<Double>();
						adapterLancamentos = new AdapterLancamentos(AmbienteActivity.this);
						Transacoes te = new Transacoes(getApplicationContext(),globalNomeAmbiente);
						Cursor cExtrato;
						// Effective rows (iStatus = 1), with the same optional date, account and
						// participant clauses as the pendentes query.
						String queryCursorExtrato = "iStatus = 1";						
						if (codPeriodoExtrato!=0) {
							queryCursorExtrato = queryCursorExtrato+" AND (dtData BETWEEN '"+dataExtrato1+"' AND '"+dataExtrato2+"')";
						}
						if(codContaExtrato>0) {
							queryCursorExtrato = queryCursorExtrato+" AND iConta="+codContaExtrato+" ";
						}						
						if(codParticipanteExtrato>0) {
							queryCursorExtrato = queryCursorExtrato+" AND iParticipante="+codParticipanteExtrato+" ";
						}													
						cExtrato = te.listar(queryCursorExtrato, "dtData");						
						qtListaLancamentos = cExtrato.getCount();	    			
						while (cExtrato.moveToNext()) {
							Transacoes lancamento = new Transacoes(getApplicationContext(),globalNomeAmbiente);
							int id = cExtrato.getInt(0);
							String nome = cExtrato.getString(1);
							int idCategoria = cExtrato.getInt(3);
							int idConta = cExtrato.getInt(4);							
							String datastring = cExtrato.getString(5);
							Locale locale = Locale.getDefault();
							SimpleDateFormat formatter;		    			
							formatter = new SimpleDateFormat("yyyy/MM/dd",locale);
		 					java.sql.Date data=null;
		 					datastring = datastring.replace("-", "/");
		 					try {
			 					long dataBanco = formatter.parse(datastring).getTime();
			 					data = new java.sql.Date(dataBanco);
			 					long diferenca = data.getTime() - System.currentTimeMillis();
			 					if(diferenca <= 0) {
			 						lancamento.setbExpirou(true);
			 					}
			 					datastring = DateFormat.getDateFormat(AmbienteActivity.this).format(data).toString();				
							} catch (ParseException e) {
 								e.printStackTrace();
 								}
							double valor = cExtrato.getDouble(6);
							lancamento.setiId(id);
							lancamento.setsNome(nome);
							lancamento.setdtData(datastring);
							lancamento.setdValor(valor);
		
							// PAINEL DE CATEGORIA
							int tipoCategoria=0;
							Categorias cat = new Categorias(getApplicationContext(),globalNomeAmbiente);
							cat.consultar("iId="+idCategoria);
							if(idCategoria>0) {
								lancamento.setNomeCategoria(cat.getsNome());
								tipoCategoria = cat.getiTipo();
								lancamento.setTipoCategoria(tipoCategoria);							
							} else {
								// Transfers get a fixed label and type -1: id -1 gets transfPara,
								// any other non-positive id gets transfDe and a negated value for
								// display. The sums below use the raw value and skip these rows
								// anyway.
								if(idCategoria==-1){
									lancamento.setNomeCategoria(getResources().getString(R.string.transfPara));
								} else {
									lancamento.setNomeCategoria(getResources().getString(R.string.transfDe));
									lancamento.setdValor(-1*valor);
								}
								lancamento.setTipoCategoria(-1);		
							}
							Contas cnt = new Contas(getApplicationContext(),globalNomeAmbiente);
							cnt.consultar("iId="+idConta);
							lancamento.setNomeConta(cnt.getsNome());
							int idMoeda = cnt.getiMoeda();
							Moedas mn = new Moedas(getApplicationContext(),globalNomeAmbiente);
							mn.consultar("iId="+idMoeda);
							lancamento.setSimboloMoeda(mn.getsSimbolo());
							adapterLancamentos.add(lancamento);
							itensExtrato.add(id);
							// DADOS DO EXTRATO - CRÉDITOS E DÉBITOS //
							int existe = somaExtratoMoedas.indexOf(idMoeda);
							if(existe<0){
								somaExtratoMoedas.add(idMoeda);
								somaExtratoSimboloMoedas.add(mn.getsSimbolo().toString());
								somaExtratoCredito.add(0.0);
								somaExtratoDebito.add(0.0);
								existe = somaExtratoMoedas.indexOf(idMoeda);
							}
							if(tipoCategoria==1&&idCategoria>0){
								somaExtratoCredito.set(existe, somaExtratoCredito.get(existe)+valor);
							} else if(tipoCategoria==0&&idCategoria>0){
								somaExtratoDebito.set(existe, somaExtratoDebito.get(existe)+valor);					
							} 
						}
						te.close();						
						 // ANÁLISE //
						codMoedasAnalise = new ArrayList<Integer>();
						simboloMoedasAnalise = new ArrayList<String>();
						totaisSaidaAnalise = new ArrayList<Double>();
						totaisEntradaAnalise = new ArrayList<Double>();
						codCategoriasAnalise = new ArrayList<Integer>();
						entradasCategoriasAnalise = new ArrayList<Double>();
						saidasCategoriasAnalise = new ArrayList<Double>();
						conteudoCategoriaAnalise="";
						linhasAnalise = new ArrayList<TableRow>();
						linhasDadosSaidasAnalise = new ArrayList<TableRow>();
						linhasDadosEntradasAnalise = new ArrayList<TableRow>();	
						coresSaidasCategoriasAnalise = new ArrayList<Integer>();
						coresEntradasCategoriasAnalise = new ArrayList<Integer>();
						// PEGA TODAS AS MOEDAS //
						Moedas mAT = new Moedas(getApplicationContext(),globalNomeAmbiente);
						Cursor cAT = mAT.listar("iRemovido<>1","iId");						
						while (cAT.moveToNext()) {
							int moeda = cAT.getInt(0);
							String simbolo = cAT.getString(1);
							// TOTAIS DE SAÍDAS E ENTRADAS DA MOEDA //
							Transacoes tAT = new Transacoes(getApplicationContext(),globalNomeAmbiente);
							double totalSaidas;
							double totalEntradas;
							// Code 0 means no date limit, passed as two empty strings.
							if (codPeriodoAnalise!=0) {
								totalSaidas = tAT.getTotalSaidas(dataAnalise1, dataAnalise2, moeda,codContaAnalise,codParticipanteAnalise);
								totalEntradas = tAT.getTotalEntradas(dataAnalise1, dataAnalise2, moeda,codContaAnalise,codParticipanteAnalise);
							} else {
								totalSaidas = tAT.getTotalSaidas("", "", moeda,codContaAnalise,codParticipanteAnalise);
								totalEntradas = tAT.getTotalEntradas("", "", moeda,codContaAnalise,codParticipanteAnalise);
							}
							DecimalFormat df = new DecimalFormat("0.00");
				            String totalSaidasF = "0";
				            String totalEntradasF = "0";
				            // NaN and zero totals print as "0", so a currency without movement
				            // shows "0" rather than "0.00".
				            if(!Double.isNaN(totalSaidas) && totalSaidas!=0) {
				               	totalSaidasF = df.format(totalSaidas);
				            }
				            if(!Double.isNaN(totalEntradas) && totalEntradas!=0) {
				               	totalEntradasF = df.format(totalEntradas);
				            }
				            Transacoes tAT2 = new Transacoes(getApplicationContext(),globalNomeAmbiente);	            
				            // PREENCHE TOTAIS - SAIDAS //
							TableRow trSaidas = new TableRow(getApplicationContext()); 
							TextView tvSaidas = new TextView(getApplicationContext());
							  if(tema=="light") {
								  tvSaidas.setTextColor(Color.BLACK);
							  } else {
								  tvSaidas.setTextColor(Color.WHITE);								  
							  }
							tvSaidas.setPadding(0, 12, 0, 5);
							tvSaidas.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
							tvSaidas.setText(getResources().getString(R.string.tipoSaida).toUpperCase(Locale.getDefault()) +" ("+getResources().getString(R.string.total)+": "+simbolo+" "+totalSaidasF+")");
							final TableRow.LayoutParams params = new TableRow.LayoutParams();
							params.span = 2;
							trSaidas.addView(tvSaidas,params);
							linhasDadosSaidasAnalise.add(trSaidas);
							// Placeholders for the header row, keeping the value and colour lists
							// aligned with the rows.
							saidasCategoriasAnalise.add(0.0);
				            coresSaidasCategoriasAnalise.add(0);
							String dataI = "";
							String dataF = "";
							int tipo = 0;
							if(codPeriodoAnalise==0) {
				                dataI = dataF = "";
				            } else {
				                dataI = dataAnalise1;
				                dataF = dataAnalise2;			                
				            }
							// tipo 0 is used for the outflow section and 1 for the inflow section;
							// cursor column 0 is the category id and column 2 its value.
							Cursor cCatAT = tAT2.getValoresCategorias(dataI, dataF, moeda, tipo,codContaAnalise,codParticipanteAnalise);
							while(cCatAT.moveToNext()) {
								int catAT = cCatAT.getInt(0);
								double valorAT = cCatAT.getDouble(2);
								// Share of the currency's total. Example: 25 of a total of 200
								// gives 12.5, so the row reads "<symbol> 25.00 (12.5%)" through
								// the "0.00" and "0.0" patterns.
								double porcentagem = 100*valorAT/totalSaidas;
					            Categorias cAN2 = new Categorias(getApplicationContext(),globalNomeAmbiente);
					            cAN2.consultar("iId="+catAT);
					            String nomeCategoria = cAN2.getsNome();
					            saidasCategoriasAnalise.add(valorAT);
					            int corCat=Color.BLACK;
								if(tema=="light") {
									corCat = -15658735;
								} else {
									corCat = Color.WHITE;								  
								} 
					            // A category with a value gets its own colour; one with no value
					            // keeps the theme default.
					            if(!Double.isNaN(valorAT) && valorAT!=0) {
					            	// CORES //
									String[] colors = getResources().getStringArray(R.array.catColors);
									String rawColor;
									// Ids up to the array length index catColors directly, id 1
									// being entry 0. Larger ids hash the SHA1 text of the id, keep
									// the low 24 bits and prefix FF for full opacity; example:
									// masked value 0x12ABCD gives "FF12ABCD". Either string is
									// parsed as hexadecimal and cast to int, so array entries must
									// be plain hex digits that parseLong accepts.
									if(catAT<=colors.length){
										rawColor = colors[catAT-1];
									} else {									
										Utilidades gerador = new Utilidades();
										String text = String.valueOf(catAT);
										try {
											text = gerador.SHA1(String.valueOf(catAT));
										} catch (NoSuchAlgorithmException e) {
										} catch (UnsupportedEncodingException e) {
										}
										int rgb = text.hashCode();
										rgb = rgb & 0xffffff;
										rawColor = String.format("FF%06X", rgb);								
									}
									corCat = (int)Long.parseLong(rawColor, 16);													
				                }				            
					            coresSaidasCategoriasAnalise.add(corCat);
					            DecimalFormat df2 = new DecimalFormat("0.0");
					            String valorFormatado = "0";
					            if(!Double.isNaN(valorAT) && valorAT!=0) {
					            	valorFormatado = df.format(valorAT);
				                }
					            String porcentagemFormatada = "0";
					            if(!Double.isNaN(porcentagem) && porcentagem!=0) {
					            	porcentagemFormatada = df2.format(porcentagem);
				                }
					            conteudoCategoriaAnalise = nomeCategoria;
					            conteudoValorAnalise = simbolo+" "+valorFormatado+" ("+porcentagemFormatada+"%)";
					            TableRow tr = new TableRow(getApplicationContext()); 
					            TextView tv = new TextView(getApplicationContext());
								tv.setText(conteudoCategoriaAnalise);
								tv.setTextColor(corCat);
								TextView tv2 = new TextView(getApplicationContext());
								tv2.setText(conteudoValorAnalise);
								tv2.setTextColor(corCat);
								tv2.setGravity(Gravity.RIGHT);
								tr.addView(tv);
								tr.addView(tv2);
								linhasDadosSaidasAnalise.add(tr);
								conteudoCategoriaAnalise = conteudoValorAnalise ="";
							}
							tAT2.close();
							// ADICIONA AOS DADOS PIECHART //
							if(totalSaidas>0) {
								PieData1.clear();
								// At this point the row count is the header plus one row per
								// category, matching saidasCategoriasAnalise; the header
								// placeholder 0.0 and zero values are left out of the pie.
								int tamanho = linhasDadosSaidasAnalise.size();
								for(int i=0;i<tamanho;i++) {
									double valorAT = saidasCategoriasAnalise.get(i);
									if(valorAT>0) {
										PieDetailsItem it = new PieDetailsItem();
										it.Count = valorAT;
										it.Label = String.valueOf(valorAT);
										it.Color = coresSaidasCategoriasAnalise.get(i);
										PieData1.add(it);
									}
								}
								// ADICIONA PIECHART //
								WindowManager w = getWindowManager();
								Display d = w.getDefaultDisplay();			
								Point size = new Point();
								d.getSize(size);
								// Square chart with a side of screen height / 2.5. Example: height
								// 1280 gives 512 px.
								int height = size.y;						
								int graphHeight = (int)Math.round(height/2.5);
								Bitmap bitmap = Bitmap.createBitmap(graphHeight, graphHeight, Bitmap.Config.ARGB_8888);
								View_PieChart graph = new View_PieChart(getApplicationContext());
								graph.setLayoutParams(new LayoutParams(graphHeight, graphHeight));
								graph.setGeometry(graphHeight, graphHeight, 2, 2, 2, 2, R.drawable.cam_overlay_big);
								graph.setSkinParams( 0);
								graph.setData( PieData1, totalSaidas);		
								graph.invalidate();
								// The chart view is never attached; it is drawn straight into a
								// bitmap, which an ImageView then shows.
								Canvas canvas = new Canvas(bitmap);
								graph.draw(canvas);
								ImageView iv = new ImageView(getApplicationContext());
								iv.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								iv.setBackgroundColor(0);
								iv.setImageBitmap(bitmap);
								TableRow tr2 = new TableRow(getApplicationContext());
								final TableRow.LayoutParams params2 = new TableRow.LayoutParams();
								params2.span = 2;
								tr2.addView(iv,params2);
								// Added last; the assembly below moves it to just after the
								// header.
								linhasDadosSaidasAnalise.add(tr2);												
							}
							// PREENCHE TOTAIS - ENTRADAS //
							TableRow trEntradas = new TableRow(getApplicationContext()); 
							TextView tvEntradas = new TextView(getApplicationContext());
							if(tema=="light") {
								tvEntradas.setTextColor(Color.BLACK);
							} else {
								tvEntradas.setTextColor(Color.WHITE);								  
							}							tvEntradas.setPadding(0, 12, 0, 5);
							tvEntradas.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
							tvEntradas.setText(getResources().getString(R.string.tipoEntrada).toUpperCase(Locale.getDefault())+" ("+getResources().getString(R.string.total)+": "+simbolo+" "+totalEntradasF+")");
							final TableRow.LayoutParams params3 = new TableRow.LayoutParams();
							params3.span = 2;
							trEntradas.addView(tvEntradas,params3);
							linhasDadosEntradasAnalise.add(trEntradas);
							entradasCategoriasAnalise.add(0.0);	
				            coresEntradasCategoriasAnalise.add(0);
				            // Same cursor shape as the outflow query, reusing tAT2.
				            Cursor cCatAT2 = tAT2.getValoresCategorias(dataI, dataF, moeda, 1,codContaAnalise,codParticipanteAnalise);
							while(cCatAT2.moveToNext()) {
								int catAT2 = cCatAT2.getInt(0);
								double valorAT2 = cCatAT2.getDouble(2);
								double porcentagem2 = 100*valorAT2/totalEntradas;
					            Categorias cAN = new Categorias(getApplicationContext(),globalNomeAmbiente);
					            cAN.consultar("iId="+catAT2);
					            String nomeCategoria2 = cAN.getsNome();
					            entradasCategoriasAnalise.add(valorAT2);
					            int corCat2=Color.BLACK;
								if(tema=="light") {
									corCat2 = -15658735;
								} else {
									corCat2 = Color.WHITE;								  
								} 
					            if(!Double.isNaN(valorAT2) && valorAT2!=0) {
					            	// CORES //
									String[] colors2 = getResources().getStringArray(R.array.catColors);
									String rawColor2;
									if(catAT2<=colors2.length){
										rawColor2 = colors2[catAT2-1];
									} else {									
										Utilidades gerador2 = new Utilidades();
										String text2 = String.valueOf(catAT2);
										try {
										text2 = gerador2.SHA1(String.valueOf(catAT2));
										} catch (NoSuchAlgorithmException e) {
										} catch (UnsupportedEncodingException e) {
										}
										int rgb2 = text2.hashCode();										
										rgb2 = rgb2 & 0xffffff;
										rawColor2 = String.format("FF%06X", rgb2);									
									}
									corCat2 = (int)Long.parseLong(rawColor2, 16);													
				                }				            
					            coresEntradasCategoriasAnalise.add(corCat2);
					            DecimalFormat df3 = new DecimalFormat("0.0");
					            String valorFormatado2 = "0";
					            if(!Double.isNaN(valorAT2)&&valorAT2!=0) {
					            	valorFormatado2 = df.format(valorAT2);
					            }
					            String porcentagemFormatada2 = "0";
					            if(!Double.isNaN(porcentagem2)&&porcentagem2!=0) {
					            	porcentagemFormatada2 =	df3.format(porcentagem2);				            	
					            }
					            conteudoCategoriaAnalise = nomeCategoria2;
					            conteudoValorAnalise = simbolo+" "+valorFormatado2+" ("+porcentagemFormatada2+"%)";
					            TableRow tr2 = new TableRow(getApplicationContext()); 
					            TextView tv3 = new TextView(getApplicationContext());
								tv3.setText(conteudoCategoriaAnalise);
								tv3.setTextColor(corCat2);
								TextView tv4 = new TextView(getApplicationContext());
								tv4.setText(conteudoValorAnalise);
								tv4.setTextColor(corCat2);
								tv4.setGravity(Gravity.RIGHT);
								tr2.addView(tv3);
								tr2.addView(tv4);
								linhasDadosEntradasAnalise.add(tr2);
								conteudoCategoriaAnalise = conteudoValorAnalise ="";
							}
							tAT2.close();
							if(totalEntradas>0) {
								PieData2.clear();
								int tamanhoEntrada = linhasDadosEntradasAnalise.size();
								for(int i=0;i<tamanhoEntrada;i++) {
									double valorAT2 = entradasCategoriasAnalise.get(i);
									if(valorAT2>0) {
										PieDetailsItem it2 = new PieDetailsItem();
										it2.Count = valorAT2;
										it2.Label = String.valueOf(valorAT2);
										it2.Color = coresEntradasCategoriasAnalise.get(i);
										PieData2.add(it2);																				
									}
								}	
								// ADICIONA PIECHART //
								WindowManager w2 = getWindowManager();
								Display d2 = w2.getDefaultDisplay();			
								Point size2 = new Point();
								d2.getSize(size2);
								int height2 = size2.y;
								int graphHeight2 = (int)Math.round(height2/2.5);
								Bitmap bitmap2 = Bitmap.createBitmap(graphHeight2, graphHeight2, Bitmap.Config.ARGB_8888);
								View_PieChart graph2 = new View_PieChart(getApplicationContext());
								graph2.setLayoutParams(new LayoutParams(graphHeight2, graphHeight2));
								graph2.setGeometry(graphHeight2, graphHeight2, 2, 2, 2, 2, R.drawable.cam_overlay_big);
								graph2.setSkinParams( 0);
								graph2.setData( PieData2, totalEntradas);		
								graph2.invalidate();
								Canvas canvas2 = new Canvas(bitmap2);
								graph2.draw(canvas2);
								ImageView iv2 = new ImageView(getApplicationContext());
								iv2.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
								iv2.setBackgroundColor(0);
								iv2.setImageBitmap(bitmap2);									
								TableRow tr3 = new TableRow(getApplicationContext());
								final TableRow.LayoutParams params4 = new TableRow.LayoutParams();
								params4.span = 2;
								tr3.addView(iv2,params4);
								linhasDadosEntradasAnalise.add(tr3);												
							}						
				            // Per currency the order is: outflow header, its chart when the total
				            // is above 0, then the category rows; the inflow section follows in
				            // the same order. With no chart, every row after the header is copied
				            // in order.
				            linhasAnalise.add(linhasDadosSaidasAnalise.get(0));						
				            if(totalSaidas>0) {
					            linhasAnalise.add(linhasDadosSaidasAnalise.get(linhasDadosSaidasAnalise.size()-1));								
								for(int i=1;i<(linhasDadosSaidasAnalise.size()-1);i++) {
									linhasAnalise.add(linhasDadosSaidasAnalise.get(i));
								}
				            } else {
								for(int i=1;i<(linhasDadosSaidasAnalise.size());i++) {
									linhasAnalise.add(linhasDadosSaidasAnalise.get(i));
								}				            	
				            }
				            linhasAnalise.add(linhasDadosEntradasAnalise.get(0));
				            if(totalEntradas>0) {
				            	linhasAnalise.add(linhasDadosEntradasAnalise.get(linhasDadosEntradasAnalise.size()-1));
				            	for(int i=1;i<(linhasDadosEntradasAnalise.size()-1);i++) {
				            		linhasAnalise.add(linhasDadosEntradasAnalise.get(i));
				            	}
				            } else {
				            	for(int i=1;i<(linhasDadosEntradasAnalise.size());i++) {
				            		linhasAnalise.add(linhasDadosEntradasAnalise.get(i));
				            	}				            	
				            }
				            // Fresh lists for the next currency, so index 0 is again the header
				            // placeholder.
				            saidasCategoriasAnalise = new ArrayList<Double>();
					        entradasCategoriasAnalise = new ArrayList<Double>();
							linhasDadosSaidasAnalise = new ArrayList<TableRow>();
							linhasDadosEntradasAnalise = new ArrayList<TableRow>();
				            coresSaidasCategoriasAnalise = new ArrayList<Integer>();
				            coresEntradasCategoriasAnalise = new ArrayList<Integer>();						
						}
						mAT.close();
						// ALERTA //
						qtItensAlerta = 0;
						qtItensExcedidos = 0;
						textoRotativoAlerta="";						
						// PEGA TODAS AS METAS //
						adapterMetas = new AdapterMetas(AmbienteActivity.this);
						Metas mt = new Metas(getApplicationContext(),globalNomeAmbiente);
						// All goals, newest id first. Columns: 0 id, 1 name, 2 category, 3 period,
						// 4 currency, 5 target, 6 alert percentage.
						Cursor cMetas = mt.listar(null, "iId desc");
						qtListaMetas = cMetas.getCount();						
						while (cMetas.moveToNext()) {
							Metas meta = new Metas(getApplicationContext(),globalNomeAmbiente);
							int id = cMetas.getInt(0); 
							String nome = cMetas.getString(1);
							int categoria = cMetas.getInt(2);
							int periodo = cMetas.getInt(3);
							int moeda = cMetas.getInt(4);
							double valorMeta = cMetas.getDouble(5);
							int alerta = cMetas.getInt(6);
							Calendar c = Calendar.getInstance();
							String dataIMeta = "";
							String dataFMeta = "";
					        // Period 7 runs Sunday to Saturday of the current week: Calendar
					        // numbers Sunday as 1, so going back DAY_OF_WEEK-1 days lands on
					        // Sunday. Example: a Wednesday has DAY_OF_WEEK 4, so the start is 3
					        // days back and the end 6 days after it. Period 30 is the current
					        // month and 365 the current year; any other period leaves both bounds
					        // empty.
					        if(periodo==7) {
				                c.setTime(new Date());
				                c.add(Calendar.DAY_OF_YEAR, -c.get(Calendar.DAY_OF_WEEK) + 1);
				                int anoIMeta = c.get(Calendar.YEAR);
				                int mesIMeta = c.get(Calendar.MONTH)+1;
				                int diaIMeta = c.get(Calendar.DAY_OF_MONTH);
				                c.add(Calendar.DAY_OF_MONTH, 6);
				                int anoFMeta = c.get(Calendar.YEAR);
				                int mesFMeta = c.get(Calendar.MONTH)+1;
				                int diaFMeta = c.get(Calendar.DAY_OF_MONTH);                
				                DecimalFormat df = new DecimalFormat("00");
				                String diaIMetaF = df.format(diaIMeta);
				                String diaFMetaF = df.format(diaFMeta);
				                String mesIMetaF = df.format(mesIMeta);
				                String mesFMetaF = df.format(mesFMeta);
				                dataIMeta =	anoIMeta+"-"+mesIMetaF+"-"+diaIMetaF;
	
				                dataFMeta =	anoFMeta+"-"+mesFMetaF+"-"+diaFMetaF;
					        } else if (periodo==30) {
					            c.getTime();
					            int qtDias = c.getActualMaximum(Calendar.DAY_OF_MONTH);
					            int ano = c.get(Calendar.YEAR);
					            int mes = c.get(Calendar.MONTH)+1;
				                DecimalFormat df = new DecimalFormat("00");
				                String mesF = df.format(mes);                			                
				                String dia = df.format(qtDias);
				                dataIMeta = ano+"-"+mesF+"-01";
				                dataFMeta = ano+"-"+mesF+"-"+dia;
					        } else if (periodo==365) {
					            c.getTime();
					            int ano = c.get(Calendar.YEAR);
				                dataIMeta = ano+"-01-01";
				                dataFMeta = ano+"-12-31";
					        }
							Transacoes tProgresso = new Transacoes(getApplicationContext(),globalNomeAmbiente);
							double valorProgresso = tProgresso.getProgressoMeta(dataIMeta, dataFMeta, categoria, moeda);
							Moedas mMeta = new Moedas(getApplicationContext(),globalNomeAmbiente);
							mMeta.consultar("iId="+moeda);
							String simbolo = mMeta.getsSimbolo();							
							meta.setiId(id);
							meta.setsNome(nome);
							meta.setiCategoria(categoria);
							meta.setiPeriodo(periodo);
							meta.setiMoeda(moeda);
							meta.setdValorMeta(valorMeta);
							meta.setiAlerta(alerta);
							meta.setSimboloMoeda(simbolo);
							meta.setProgresso(valorProgresso);
							adapterMetas.add(meta);
							// Example: target 500, progress 420 and alerta 80 give 84%, counted as
							// an alert; progress 550 gives 110%, counted as exceeded. Anything
							// below alerta counts nothing.
							double porcentagemT = 100*valorProgresso/valorMeta;
							if(porcentagemT>=alerta&&porcentagemT<=100) {
								qtItensAlerta=qtItensAlerta+1;
							} else if (porcentagemT>100) {
								qtItensExcedidos=qtItensExcedidos+1;
							}
						}
						mt.close();						
						String strQtItensAlerta = String.valueOf(qtItensAlerta);
						String strQtItensExcedidos = String.valueOf(qtItensExcedidos);
						// Both counts above 0 use the combined message; otherwise whichever count
						// is above 0 picks its own message.
						if(qtItensAlerta>0&&qtItensExcedidos>0) {
							textoRotativoAlerta = String.format(getResources().getString(R.string.alertaEUltrapassouMeta), strQtItensAlerta,strQtItensExcedidos);
						} else if(qtItensAlerta>0) {
								textoRotativoAlerta =	String.format(getResources().getString(R.string.estaEmNivelAlerta), strQtItensAlerta);
						} else if (qtItensExcedidos>0) {
							textoRotativoAlerta =	String.format(getResources().getString(R.string.ultrapassouMeta), strQtItensExcedidos);	
						}
						Transacoes tPendentesAVencer = new Transacoes(getApplicationContext(),globalNomeAmbiente);
						// A non-empty alert text gets " | " before this notice, so both show on
						// one line.
						qtPendenciasVencendo = tPendentesAVencer.consultar("iStatus=0 AND dtData <= '"+formatoDataAgora+"'");
						if(qtPendenciasVencendo > 0) {
							String strQtPendenciasVencendo = String.valueOf(qtPendenciasVencendo);
							String avisoPendencias = String.format(getResources().getString(R.string.avisoVencendo), strQtPendenciasVencendo);
							if(!textoRotativoAlerta.equals("")){
								textoRotativoAlerta = textoRotativoAlerta+" | ";
							}
							textoRotativoAlerta = textoRotativoAlerta+avisoPendencias;
						}
						} catch(Exception e) {
							// A failing read is logged through logFalha too, and the UI block is skipped.
							e.printStackTrace();
							falhouCarregamento = true;
							final String falha = Log.getStackTraceString(e);
							AmbienteActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									logFalha(falha);
								}
							});
						}
	    				 if(!falhouCarregamento) {
	    					 AmbienteActivity.this.runOnUiThread(new Runnable() {
	                            public void run() {
	                            	try {
		                            	// LISTA DE PENDENTES //
										lvPendentes = (ListView) findViewById(R.id.listHomePendentes);
										lvPendentes.setAdapter(adapterPendentes);
										lvPendentes.setOnItemClickListener(AmbienteActivity.this);
					                    registerForContextMenu(lvPendentes);
					                    lvPendentes.setTextFilterEnabled(true);
					                    lvPendentes.setOnCreateContextMenuListener(AmbienteActivity.this);
					                    lvPendentes.setLongClickable(true);
					                    // Returning false leaves the long press unconsumed, so the
					                    // context menu registered above opens.
					                    lvPendentes.setOnItemLongClickListener(new OnItemLongClickListener() {
												    public boolean onItemLongClick(AdapterView<?> a, View v,
												    int position, long id) {
													    return false;
												    }
					                    });
					                    // TITULO LISTA DE PENDENTES //
					                    TextView tvTituloPendentes = (TextView)findViewById(R.id.tvTituloPendentes);
					                    String tituloPendentesText = "";
					                    if(qtListaPendentes<1){
										  	tituloPendentesText = getResources().getString( R.string.nenhumLancamentoPendente) +" ("+periodoPendentes+")";
										} else {
											tituloPendentesText = getResources().getString(R.string.lancamentosPendentes) +" ("+periodoPendentes+")";
										}
					                    // Example: with both account and participant filters set,
					                    // the title reads "<text> (<period>)\n<account> -
					                    // <participant>"; with only one set, just its name follows
					                    // the line break.
					                    if(codContaPendentes>0||codParticipantePendentes>0){
					                    	tituloPendentesText=tituloPendentesText+"\n";
					                    	if(codContaPendentes>0){
					                    		tituloPendentesText=tituloPendentesText+nomeContaPendentes;
					                    		if(codParticipantePendentes>0){
					                    			tituloPendentesText=tituloPendentesText+" - ";
					                    		}
					                    	}
					                    	if(codParticipantePendentes>0){
					                    		tituloPendentesText=tituloPendentesText+nomeParticipantePendentes;
					                    	}
					                    }
					                    tvTituloPendentes.setText(tituloPendentesText);
					                    // SALDOS  //
										vfHomeSaldoTotal = (ViewFlipper) findViewById(R.id.vfHomeSaldoTotal);	
										// Old children are removed so repeated loads do not pile
										// up entries; one TextView per currency balance is then
										// added.
										vfHomeSaldoTotal.removeAllViewsInLayout();
										for(int i=0; i<saldosHomeTotais.size();i++){            			
												tvHomeSaldoTotal = new TextView(AmbienteActivity.this);
												tvHomeSaldoTotal.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT));
												tvHomeSaldoTotal.setPadding(5, 3, 5, 0);
												tvHomeSaldoTotal.setTextColor(Color.parseColor("#EEEEEE"));
												tvHomeSaldoTotal.setTextSize(TypedValue.COMPLEX_UNIT_DIP,16);
												tvHomeSaldoTotal.setGravity(Gravity.RIGHT);
												tvHomeSaldoTotal.setText(saldosHomeTotais.get(i).toString());
												vfHomeSaldoTotal.addView(tvHomeSaldoTotal);
										}
										// PENDENTES A PAGAR E A RECEBER //
										vfPendentesAReceber = (ViewFlipper) findViewById(R.id.vfPendentesAReceber);
										vfPendentesAPagar = (ViewFlipper) findViewById(R.id.vfPendentesAPagar);
										vfPendentesAReceber.removeAllViewsInLayout();
										vfPendentesAPagar.removeAllViewsInLayout();										
										for(int i=0; i<somaHomeMoedas.size();i++){
											DecimalFormat df = new DecimalFormat("0.00");
								            String aReceberF = df.format(somaHomeAReceber.get(i));
								            String aPagarF = df.format(somaHomeAPagar.get(i));
											tvPendentesAReceber = new TextView(AmbienteActivity.this);
											tvPendentesAReceber.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));	
											tvPendentesAReceber.setPadding(5, 0, 5, 0);
											tvPendentesAReceber.setTextColor(Color.parseColor("#009900"));
											tvPendentesAReceber.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
											tvPendentesAReceber.setGravity(Gravity.LEFT);
											tvPendentesAReceber.setText(somaHomeSimboloMoedas.get(i)+" "+aReceberF);
											tvPendentesAPagar = new TextView(AmbienteActivity.this);
											tvPendentesAPagar.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));		
											tvPendentesAPagar.setPadding(5, 0, 5, 0);
											tvPendentesAPagar.setTextColor(Color.parseColor("#FF0000"));
											tvPendentesAPagar.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
											tvPendentesAPagar.setGravity(Gravity.RIGHT);
										   	// The currency whose symbol equals the first word of
										   	// saldosHomeTotais entry 0 is inserted at position 0,
										   	// so it shows first; the others are appended. If
										   	// saldosHomeTotais is empty while pending currencies
										   	// exist, get(0) throws and the catch below reports it
										   	// through logFalha.
										   	String simboloAPagar = somaHomeSimboloMoedas.get(i);
				            			   	String saldoPrincipal = saldosHomeTotais.get(0);
											String[] saldoPrincipalQuebra = saldoPrincipal.split(" ");
											String simboloPrincipal = saldoPrincipalQuebra[0];
		
											tvPendentesAPagar.setText(simboloAPagar+" "+aPagarF);
											if(simboloPrincipal.equals(simboloAPagar)) {
												vfPendentesAReceber.addView(tvPendentesAReceber, 0);
												vfPendentesAPagar.addView(tvPendentesAPagar, 0);
												} else {
												vfPendentesAReceber.addView(tvPendentesAReceber);
												vfPendentesAPagar.addView(tvPendentesAPagar);									
												}
										}
										// INVISIBLE rather than GONE keeps the titles' space when
										// there is no pending currency.
										if(somaHomeMoedas.size()==0){
											TextView tvTituloAReceber = (TextView)findViewById(R.id.tvTituloPendentesAReceber);
											TextView tvTituloAPagar = (TextView)findViewById(R.id.tvTituloPendentesAPagar);
											tvTituloAReceber.setVisibility(View.INVISIBLE);
											tvTituloAPagar.setVisibility(View.INVISIBLE);										
										} else {
											TextView tvTituloAReceber = (TextView)findViewById(R.id.tvTituloPendentesAReceber);
											TextView tvTituloAPagar = (TextView)findViewById(R.id.tvTituloPendentesAPagar);
											tvTituloAReceber.setVisibility(View.VISIBLE);
											tvTituloAPagar.setVisibility(View.VISIBLE);										
										}
										vfHomeSaldoTotal.setInAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_in));
										vfHomeSaldoTotal.setOutAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_out));
										// Flipping is started and then stopped when there are
										// fewer than two entries, so a single entry stays still.
										vfHomeSaldoTotal.startFlipping();
										if(saldosHomeTotais.size()<2){
											vfHomeSaldoTotal.stopFlipping();
										}
										vfPendentesAReceber.setInAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_in));
										vfPendentesAReceber.setOutAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_out));	
										vfPendentesAPagar.setInAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_in));
										vfPendentesAPagar.setOutAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_out));								
										vfPendentesAReceber.startFlipping();	
										vfPendentesAPagar.startFlipping();
										if(somaHomeMoedas.size()<2){
											vfPendentesAReceber.stopFlipping();
											vfPendentesAPagar.stopFlipping();										
										}
										// LISTA DE LANÇAMENTOS //
										lvLancamentos = (ListView) findViewById(R.id.listExtrato);
										lvLancamentos.setAdapter(adapterLancamentos);
										lvLancamentos.setOnItemClickListener(AmbienteActivity.this);
					                    registerForContextMenu(lvLancamentos);
					                    lvLancamentos.setTextFilterEnabled(true);
					                    lvLancamentos.setOnCreateContextMenuListener(AmbienteActivity.this);	
					                    lvLancamentos.setLongClickable(true);
					                    lvLancamentos.setOnItemLongClickListener(new OnItemLongClickListener() {
												    public boolean onItemLongClick(AdapterView<?> a, View v,
												    int position, long id) {
													    return false;
												    }
					                    });
					                    // TÍTULO LISTA DE LANÇAMENTOS //
					                    TextView tvTituloExtrato = (TextView)findViewById(R.id.tvTituloLancamentos);
					                    String tituloLancamentos = "";
					                    if(qtListaLancamentos==0){
					                    	tituloLancamentos = getResources().getString(R.string.semLancamentos)+" ("+periodoHistorico+")";
					                    } else {
					                    	tituloLancamentos = getResources().getString(R.string.lancamentos)+" ("+periodoHistorico+")";
					                    }
					                    if(codContaExtrato>0||codParticipanteExtrato>0){
					                    	tituloLancamentos=tituloLancamentos+"\n";
					                    	if(codContaExtrato>0){
					                    		tituloLancamentos=tituloLancamentos+nomeContaExtrato;
					                    		if(codParticipanteExtrato>0){
					                    			tituloLancamentos=tituloLancamentos+" - ";
					                    		}
					                    	}
					                    	if(codParticipanteExtrato>0){
					                    		tituloLancamentos=tituloLancamentos+nomeParticipanteExtrato;
					                    	}
					                    }					                    
					                    tvTituloExtrato.setText(tituloLancamentos);
					        			// CRÉDITOS E DÉBITOS //
										vfLancamentosCredito = (ViewFlipper) findViewById(R.id.vfExtratoCredito);	
										vfLancamentosDebito = (ViewFlipper) findViewById(R.id.vfExtratoDebito);	
										vfLancamentosCredito.removeAllViewsInLayout();
										vfLancamentosDebito.removeAllViewsInLayout();
										for(int i=0; i<somaExtratoMoedas.size();i++){
											DecimalFormat df = new DecimalFormat("0.00");
								            String creditoF = df.format(somaExtratoCredito.get(i));
								            String debitoF = df.format(somaExtratoDebito.get(i));
								            tvLancamentosCredito = new TextView(AmbienteActivity.this);
								            tvLancamentosCredito.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));	
								            tvLancamentosCredito.setPadding(5, 0, 5, 0);
								            tvLancamentosCredito.setTextColor(Color.parseColor("#009900"));
								            tvLancamentosCredito.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
								            tvLancamentosCredito.setGravity(Gravity.LEFT);
											tvLancamentosCredito.setText(somaExtratoSimboloMoedas.get(i)+" "+creditoF);
											tvLancamentosDebito = new TextView(AmbienteActivity.this);
											tvLancamentosDebito.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));		
											tvLancamentosDebito.setPadding(5, 0, 5, 0);
											tvLancamentosDebito.setTextColor(Color.parseColor("#FF0000"));
											tvLancamentosDebito.setTextSize(TypedValue.COMPLEX_UNIT_DIP,14);
											tvLancamentosDebito.setGravity(Gravity.RIGHT);
											tvLancamentosDebito.setText(somaExtratoSimboloMoedas.get(i)+" "+debitoF);
											vfLancamentosCredito.addView(tvLancamentosCredito);									
											vfLancamentosDebito.addView(tvLancamentosDebito);									
										}
					        			// CRÉDITOS E DÉBITOS //
										if(qtListaLancamentos==0){
											TextView tvTituloCredito = (TextView)findViewById(R.id.tvTituloCredito);
											TextView tvTituloDebito = (TextView)findViewById(R.id.tvTituloDebito);
											tvTituloCredito.setVisibility(View.INVISIBLE);
											tvTituloDebito.setVisibility(View.INVISIBLE);
										} else {
											TextView tvTituloCredito = (TextView)findViewById(R.id.tvTituloCredito);
											TextView tvTituloDebito = (TextView)findViewById(R.id.tvTituloDebito);
											tvTituloCredito.setVisibility(View.VISIBLE);
											tvTituloDebito.setVisibility(View.VISIBLE);
										}
										vfLancamentosCredito.setInAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_in));
										vfLancamentosCredito.setOutAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_out));
										vfLancamentosDebito.setInAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_in));
										vfLancamentosDebito.setOutAnimation(AnimationUtils.loadAnimation(AmbienteActivity.this, R.anim.push_up_out));										
										vfLancamentosCredito.startFlipping();
										vfLancamentosDebito.startFlipping();
										if(somaExtratoMoedas.size()<2){
											vfLancamentosCredito.stopFlipping();
											vfLancamentosDebito.stopFlipping();
										}
										// TÍTULO ANÁLISE //
										TextView tvTituloAnalise = (TextView) findViewById(R.id.tvTituloAnalise);
					                    String tituloAnalise = getResources().getString(R.string.analise)+" ("+periodoAnalise+")";
					                    if(codContaAnalise>0||codParticipanteAnalise>0){
					                    	tituloAnalise=tituloAnalise+"\n";
					                    	if(codContaAnalise>0){
					                    		tituloAnalise=tituloAnalise+nomeContaAnalise;
					                    		if(codParticipanteAnalise>0){
					                    			tituloAnalise=tituloAnalise+" - ";
					                    		}
					                    	}
					                    	if(codParticipanteAnalise>0){
					                    		tituloAnalise=tituloAnalise+nomeParticipanteAnalise;
					                    	}
					                    }
										tvTituloAnalise.setText(tituloAnalise);
										// TABELA //
										tableAnalise = (TableLayout) findViewById(R.id.tableAnalise);
										// The table is rebuilt from linhasAnalise on each load.
										tableAnalise.removeAllViewsInLayout(); 
										for(int i=0;i<linhasAnalise.size();i++) {
											tableAnalise.addView(linhasAnalise.get(i), new TableLayout.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
										}
										// ALERTAS //
										TextView tvHomeAlerta = (TextView) findViewById(R.id.tvHomeAlerta);
										if(!textoRotativoAlerta.equals("")) {
											tvHomeAlerta.setText(textoRotativoAlerta);
										} else {
											tvHomeAlerta.setText(getResources().getString(R.string.nenhumAlertaAtingido));
										}
					        			// TÍTULO METAS //
										TextView tvTituloMetas = (TextView) findViewById(R.id.tvTituloMetas);
					                    String tituloMetas = "";
					                    if(qtListaMetas == 0) {
					                    	tituloMetas = getResources().getString(R.string.semMetasCadastradas);
					                    } else { 
					                    	tituloMetas = getResources().getString(R.string.metasCadastradas);
					                    }
										tvTituloMetas.setText(tituloMetas);
		                                lvMetas = (ListView) findViewById(R.id.listMetas);					                    
										lvMetas.setAdapter(adapterMetas);
										lvMetas.setOnItemClickListener(AmbienteActivity.this);
					                    registerForContextMenu(lvMetas);
					                    lvMetas.setTextFilterEnabled(true);
					                    lvMetas.setOnCreateContextMenuListener(AmbienteActivity.this);	
					                    lvMetas.setLongClickable(true);
					                    lvMetas.setOnItemLongClickListener(new OnItemLongClickListener() {
												    public boolean onItemLongClick(AdapterView<?> a, View v,
												    int position, long id) {
													    return false;
												    }
					                    });					                    
	                            	} catch(Exception e) {
	                            		e.printStackTrace();
	                            		logFalha(Log.getStackTraceString(e).toString());
	                            	}
	                            }
	                        });
	    				 }
							// Runs even after a failure; it is posted last, so it dismisses the
							// dialog shown at the start and clears carregando only after the UI
							// step.
							AmbienteActivity.this.runOnUiThread(new Runnable() {
								public void run() {
									if (AmbienteActivity.this.progressDialog != null) {
										try {
											AmbienteActivity.this.progressDialog.dismiss();
										} catch(Exception e) {
											e.printStackTrace();
										}
									}
									verificaSelecionados();
									carregando = false;
								}
							});
						break;
			}} };
		// Set on the calling thread before start, so a second call that arrives before the worker
		// runs is already refused.
		carregando = true;
		threadCarregamento = new Thread(tarefaCarregamento);
		threadCarregamento.start();
		}
	}
	
    /**
     * Builds a report header with app name, version and current date-time, keeps header plus trace
     * in excecao, and appends it to <external storage>/<app_name_trim>/<ambiente>-log.log when
     * storage is mounted. The message says whether the log was saved, and "yes" in the dialog runs
     * carregamento again.
     */
    public void logFalha(String faillog){
		PackageInfo packageInfo = null;
		try {packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);} 
		catch (NameNotFoundException e2) {e2.printStackTrace();}
		String cabecalho = " \n**********************************\n "+ getApplicationContext().getResources().getString(R.string.app_name) + " Ver.: " + packageInfo.versionName + " - "+ java.text.DateFormat.getDateTimeInstance().format(new Date()) + " \n**********************************\n ";
		excecao = cabecalho+faillog;
		String falhaMensagem = getResources().getString(R.string.falhaAtualizarAmbiente);
		String storageState = Environment.getExternalStorageState();
		if (storageState.equals(Environment.MEDIA_MOUNTED)) {
		String appNome = getResources().getString(R.string.app_name_trim);
		String pathLog = Environment.getExternalStorageDirectory()+"/"+appNome+"/"+globalNomeAmbiente+"-log.log";
        Utilidades ut = new Utilidades();
        boolean salvo = ut.appendLog(getApplicationContext(), excecao, pathLog);
			if(salvo){
				falhaMensagem = getResources().getString(R.string.falhaAtualizarAmbienteLOG);
			}
		}
			try { 
				new AlertDialog.Builder(AmbienteActivity.this).setIcon(null).setTitle(R.string.app_name)
				.setMessage(falhaMensagem).setPositiveButton(R.string.sim,
			new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int id) {
			 carregamento();
		    	}}).setNegativeButton(R.string.nao, null).show();
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    }	
    }	
    
    /**
     * Computes start (c1) and end (c2) for a period code relative to today, stores them as
     * yyyy-MM-dd for the given filter type and refreshes its labels through converterPeriodo.
     * Example: -30 gives today minus 30 days to today; 7 gives today to today plus 7. Code 0 sets
     * both to today, which only feeds the label because the queries skip the range for 0; unlisted
     * codes also give today for both.
     */
    public void calcularPeriodoFiltro(int codPeriod,String tipo) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
        Calendar c1 = Calendar.getInstance();
        Calendar c2 = Calendar.getInstance();
        Date data1 = new Date();
        Date data2 = new Date();
        switch (codPeriod) {
		          case -7:
    	        	  data1 = new Date();
    	        	  c1 = Calendar.getInstance();
    	        	  c1.getTime();
    	        	  c1.add(Calendar.DATE, -7);
    		          data2 = new Date();
    		          c2 = Calendar.getInstance();
    		          c2.getTime();
    			  break;
		          case -30:
		        	  data1 = new Date();
    	        	  c1 = Calendar.getInstance();
    	        	  c1.getTime();
    	        	  c1.add(Calendar.DATE, -30);
    		          data2 = new Date();
    		          c2 = Calendar.getInstance();
    		          c2.getTime();
				  break;
		          case 0:
			          data1 = new Date();
			          c1 = Calendar.getInstance();
			          c1.getTime();
			          data2 = new Date();
			          c2 = Calendar.getInstance();
			          c2.getTime();
				  break;
		          case 7:
		        	  data1 = new Date();
    	        	  c1 = Calendar.getInstance();
    	        	  c1.getTime();
    		          data2 = new Date();
    		          c2 = Calendar.getInstance();
    		          c2.getTime();
    		          c2.add(Calendar.DATE, 7);
				  break;
		          case 30:
			          data1 = new Date();
			          c1 = Calendar.getInstance();
			          c1.getTime();
			          data2 = new Date();
			          c2 = Calendar.getInstance();
			          c2.getTime();
			          c2.add(Calendar.DATE, 30);
				  break;
		          case 77:
			          // Both calendars go back to Sunday of this week; the end then moves 6 days
			          // on, to Saturday.
			          c1.setTime(data1);
			          c1.add(Calendar.DAY_OF_YEAR, -c1.get(Calendar.DAY_OF_WEEK) + 1);
			          c2.setTime(data2); 
			          c2.add(Calendar.DAY_OF_YEAR, -c2.get(Calendar.DAY_OF_WEEK) + 1);
			          c2.add(Calendar.DAY_OF_MONTH, 6);
				  break;
		          case 3030:
			          data1 = new Date();
			          c1 = Calendar.getInstance();
			          c1.getTime();
			          // The end is the last day of the current month from getActualMaximum; the
			          // start is day 1 of the same month.
			          int qtDias = c1.getActualMaximum(Calendar.DAY_OF_MONTH);
			          int ano = c1.get(Calendar.YEAR);
			          int mes = c1.get(Calendar.MONTH);
			          c1.set(ano, mes, 01);
			          data2 = new Date();
			          c2 = Calendar.getInstance();
			          c2.set(ano, mes, qtDias);
				  break;
		     
        }
        if(tipo.equals("extrato")){
        	dataExtrato1 = sdf.format(c1.getTime());
        	dataExtrato2 = sdf.format(c2.getTime());
        	converterPeriodo("extrato",dataExtrato1,dataExtrato2);
        } else if(tipo.equals("analise")){
        	dataAnalise1 = sdf.format(c1.getTime());
        	dataAnalise2 = sdf.format(c2.getTime());
        	converterPeriodo("analise",dataAnalise1,dataAnalise2);        	
        } else if(tipo.equals("pendentes")){
        	dataPendentes1 = sdf.format(c1.getTime());
        	dataPendentes2 = sdf.format(c2.getTime());
        	converterPeriodo("pendentes",dataPendentes1,dataPendentes2);
        }
		
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent it) {
	    // Filter results arrive with resultCode 1. Codes 0 and 99 take the dates FiltroActivity
	    // sent; other codes recompute them from today. Account and participant ids and names are
	    // then stored and the page reloads. The analise and pendentes branches follow the same
	    // steps.
	    if(requestCode == FILTROEXTRATO && resultCode == 1) {
	    	codPeriodoExtrato = it.getIntExtra("codPeriodo", 0);
	    	if(codPeriodoExtrato==0||codPeriodoExtrato==99) {
		    	dataExtrato1 = it.getStringExtra("data1");
		 		dataExtrato2 = it.getStringExtra("data2");
		 		converterPeriodo("extrato", dataExtrato1, dataExtrato2);
	    	} else {
	    		calcularPeriodoFiltro(codPeriodoExtrato,"extrato");
	    	}
	    	codContaExtrato = it.getIntExtra("codConta", 0);
	    	nomeContaExtrato = it.getStringExtra("nomeContaSelecionada");
	    	codParticipanteExtrato = it.getIntExtra("codParticipante", 0);
	    	nomeParticipanteExtrato = it.getStringExtra("nomeParticipanteSelecionada");
	    	carregamento();
		} else if(requestCode == FILTROANALISE && resultCode == 1) {
			codPeriodoAnalise = it.getIntExtra("codPeriodo", 0);
	    	if(codPeriodoAnalise==0||codPeriodoAnalise==99) {
		    	dataAnalise1 = it.getStringExtra("data1");
		    	dataAnalise2 = it.getStringExtra("data2");
		    	converterPeriodo("analise", dataAnalise1, dataAnalise2);
	    	} else {
	    		calcularPeriodoFiltro(codPeriodoAnalise,"analise");
	    	}
	    	codContaAnalise = it.getIntExtra("codConta", 0);
	    	nomeContaAnalise = it.getStringExtra("nomeContaSelecionada");
	    	codParticipanteAnalise = it.getIntExtra("codParticipante", 0);
	    	nomeParticipanteAnalise = it.getStringExtra("nomeParticipanteSelecionada");
	    	carregamento();			
		} else if(requestCode == FILTROPENDENTES && resultCode == 1) {
			codPeriodoPendentes = it.getIntExtra("codPeriodo", 0);
	    	if(codPeriodoPendentes==0||codPeriodoPendentes==99) {
		    	dataPendentes1 = it.getStringExtra("data1");
		 		dataPendentes2 = it.getStringExtra("data2");
		 		converterPeriodo("pendentes", dataPendentes1, dataPendentes2);
	    	} else {
	    		calcularPeriodoFiltro(codPeriodoPendentes,"pendentes");
	    	}
	    	codContaPendentes = it.getIntExtra("codConta", 0);
			nomeContaPendentes = it.getStringExtra("nomeContaSelecionada");
	    	codParticipantePendentes = it.getIntExtra("codParticipante", 0);
	    	nomeParticipantePendentes = it.getStringExtra("nomeParticipanteSelecionada");
	    	carregamento();
		} else if(requestCode == CONFIGURACOES && resultCode == 99) {
			Intent ambientes = new Intent(getApplicationContext(),MainActivity.class);
			ambientes.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(ambientes);    	
			finish();
		} else if(requestCode == CONFIGURACOES && resultCode == 999) {
			// REINICIA O APLICATIVO //
			Intent i = getBaseContext().getPackageManager().
			getLaunchIntentForPackage( getBaseContext().getPackageName() );
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP| Intent.FLAG_ACTIVITY_SINGLE_TOP); 
			startActivity(i);
			finish();
		} else if(resultCode == 1) {
			carregamento();
	    }
	}
	
	/**
	 * The first back press (repeat count 0) asks before finishing; returning true keeps the system
	 * from closing the activity. Other keys go to the default handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			new AlertDialog.Builder(this).setIcon(null).setTitle(R.string.sair)
					.setMessage(R.string.perguntaSair)
					.setPositiveButton(R.string.sim,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									finish();
								}}).setNegativeButton(R.string.nao,	null).show();
			return true;
		} else { return super.onKeyDown(keyCode, event);}
	}	
	
	@SuppressWarnings("deprecation")
	public void exibirSobre(){
		String versionName = new String();
    	PackageInfo packageInfo = null;
		try {packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);} 
		catch (NameNotFoundException e) {e.printStackTrace();}
			versionName = packageInfo.versionName;
			final Dialog dialog = new Dialog(this, R.style.myDialog );
			dialog.setContentView(R.layout.sobre); 
			dialog.setTitle(getResources().getString(R.string.app_name)+" "+versionName);
			dialog.setCancelable(true);
			TextView textView = (TextView) dialog.findViewById(R.id.TextView01);
			textView.setText(R.string.textoSobre);

			// LOGO //
    		ImageView imgLogo = (ImageView) dialog.findViewById(R.id.ImageView01);
    		imgLogo.setImageResource(R.drawable.icon);

    		// BOTÕES SOBRE //    		
			final Button botaoSair = (Button) dialog.findViewById(R.id.Button01);
			final Button botaoSite = (Button) dialog.findViewById(R.id.ButtonSite);
			
			botaoSite.setOnClickListener(new View.OnClickListener() {
				@Override
			    public void onClick(View v) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					intent.addCategory(Intent.CATEGORY_BROWSABLE);
					intent.setData(Uri.parse("https://site.example"));
					startActivity(intent);
				}});
			
			botaoSair.setOnClickListener(new View.OnClickListener() {
				@Override
	        	public void onClick(View v) {
					dialog.dismiss();			
	        	}});
			dialog.show();		
	}	
	
    /**
     * Returns the first non-word character of the current date-time in the default format; for a
     * day and month joined by '.', this is '.'. Returns "/" when none is found.
     */
    public static String getDateSeparator() {
        String sDate = java.text.DateFormat.getInstance().format(new Date());
        Pattern pattern = Pattern.compile("[^\\w]");
        Matcher match = pattern.matcher(sDate);
        if (!match.find())
            return "/"; // if we couldn't find the separator(essentially impossible) we'll use "/" as default
        return match.group(0); // first match is our separator
    }
    
	/**
	 * Restarts this activity with its original intent; animations are suppressed around both
	 * finish and start, so the restart shows no transition.
	 */
	public void reload() {
		Intent intent = getIntent();
		overridePendingTransition(0, 0);
		intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
		finish();
		overridePendingTransition(0, 0);
		startActivity(intent);
	}
}
