/*
 * Shows a filter screen. The caller's current filter arrives in the Intent: period code, two
 * yyyy-MM-dd dates, account and participant codes, and the filter type. A background thread loads
 * the account and participant lists, then fills the three spinners on the UI thread and preselects
 * the incoming values. Spinner listeners keep the selected code and name fields current, and the
 * date fields open date pickers that store year, month and day. filtrar turns those stored parts
 * back into yyyy-MM-dd strings and returns them with the selected codes and names as result code
 * 1.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FiltroActivity extends Activity {
	
	Spinner spinnerPeriodo;
	Spinner spinnerConta;
	Spinner spinnerParticipante;
	
	EditText txtData1;
	EditText txtData2;

	public TextView txtTituloFiltro;
	
	String nomeContaSelecionada;
	/**
	 * Selection state kept in step with the spinners by their listeners and sent back by filtrar;
	 * the codes start from the Intent extras.
	 */
	int codContaSelecionada;
	int codParticipanteSelecionada;
	String nomeParticipanteSelecionada;
	int codPeriodoSelecionada;
	String nomePeriodoSelecionada;
	
	/**
	 * Parallel lists: the name at index i belongs to the code at index i. Index 0 of each pair is
	 * always an "all" entry with code 0.
	 */
	ArrayList<String> mArrayListContas;
	ArrayList<Integer> mArrayListContasCodigos;
	ArrayList<String> mArrayListParticipantes;
	ArrayList<Integer> mArrayListParticipantesCodigos;
	ArrayList<String> mArrayListPeriodos;
	ArrayList<Integer> mArrayListPeriodosCodigos;
	
	/**
	 * Row counts from the queries, not counting the added "all" entry.
	 */
	int qtListaContas;
	int qtListaParticipantes;
	int qtListaPeriodos;
	
	/**
	 * Received as yyyy-MM-dd and split into the pYear/pMonth/pDay fields. filtrar rebuilds them
	 * from those fields.
	 */
	String data1;
	String data2;

	public String tipoFiltro;
	public String globalNomeAmbiente;
	
	/**
	 * Dialog ids passed to showDialog and matched in onCreateDialog to pick the first or second
	 * date.
	 */
	static final int DATE_DIALOG_ID1 = 1;
	static final int DATE_DIALOG_ID2 = 2;

	/**
	 * Months are zero-based here, as DatePicker and java.util.Date expect.
	 */
	private int pYear1;
    private int pMonth1;
    private int pDay1;
    
    private int pYear2;
    private int pMonth2;
    private int pDay2;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		
		SharedPreferences shared = getSharedPreferences(getResources().getString(R.string.app_name_trim), Activity.MODE_PRIVATE);
	    // Any stored value other than "black", including the default "light", gets the light style
	    // and background.
	    String theme = shared.getString("theme", "light");
	    
	    if(theme.equals("black")){
	    	// setTheme comes before setContentView so the layout is inflated with the chosen
	    	// style.
	    	setTheme(R.style.backblack);
	    	setContentView(R.layout.filtro);
			  LinearLayout root = (LinearLayout) findViewById(R.id.root);
			  root.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
	    } else {
	    	setTheme(R.style.backlight);
	    	setContentView(R.layout.filtro);
	    	LinearLayout root = (LinearLayout) findViewById(R.id.root);
			  root.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
	    }

		
		// Tiles the bar image in both directions across the title bar.
		BitmapDrawable d1 = new BitmapDrawableNoMinimumSize(getResources(),R.drawable.barback);
		d1.setTileModeX(Shader.TileMode.REPEAT);
		d1.setTileModeY(Shader.TileMode.REPEAT);
		findViewById(R.id.barraTitulo).setBackgroundDrawable(d1);

		spinnerPeriodo = (Spinner) findViewById(R.id.spinnerPeriodo);
		spinnerConta = (Spinner) findViewById(R.id.spinnerConta);
		spinnerParticipante = (Spinner) findViewById(R.id.spinnerParticipante);
		
		Intent i = getIntent();
		globalNomeAmbiente = i.getStringExtra("globalNomeAmbiente");

		tipoFiltro = i.getStringExtra("tipo");
		
		// A missing extra gives 0, which matches the "all" entry of each code list.
		codPeriodoSelecionada = i.getIntExtra("codPeriodo", 0);
		data1 = i.getStringExtra("data1");
		data2 = i.getStringExtra("data2");
		codContaSelecionada = i.getIntExtra("codConta", 0);
		codParticipanteSelecionada = i.getIntExtra("codParticipante", 0);
		
		txtData1 = (EditText) findViewById(R.id.txtData1);
		txtData2 = (EditText) findViewById(R.id.txtData2);
		
		
		// TYPE_NULL keeps the soft keyboard from opening, so the dates change only through the
		// picker dialogs.
		txtData1.setInputType(InputType.TYPE_NULL);
		txtData2.setInputType(InputType.TYPE_NULL);
		
		
		
		// The database reads run on this worker thread. Every view change is posted back with
		// runOnUiThread, because views may only be touched on the UI thread.
		Runnable run_thread_ambiente = new Runnable(){
			public void run() {
				
				Contas mContas = new Contas(getApplicationContext(),globalNomeAmbiente);
				// Lists only rows not marked removed, ordered by iId. Column 0 is read as the id
				// and column 1 as the name.
				Cursor allRows = mContas.listar(" (iRemovido IS NULL OR iRemovido = 0)","iId");
				
				qtListaContas = allRows.getCount();
			    
				mArrayListContas = new ArrayList<String>();
				mArrayListContasCodigos = new ArrayList<Integer>();
				
				// Placeholder for every account, at position 0 with code 0.
				mArrayListContasCodigos.add(0);
				mArrayListContas.add(String.valueOf(getResources().getString(R.string.todasAsContas)));

			    while(allRows.moveToNext()){
			    	int idConta = allRows.getInt(0);
			    	String sNome_temp = allRows.getString(1);
			    	
			    	mArrayListContasCodigos.add(idConta);
					mArrayListContas.add(String.valueOf(sNome_temp));
			    }
			    
				
			    mContas.close();
				
				Participantes mParticipantes = new Participantes(getApplicationContext(),globalNomeAmbiente);
				Cursor allRowsParticipante = mParticipantes.listar(" (iRemovido IS NULL OR iRemovido = 0)","iId");
				
				qtListaParticipantes = allRowsParticipante.getCount();
			    
				mArrayListParticipantes = new ArrayList<String>();
				mArrayListParticipantesCodigos = new ArrayList<Integer>();
				
				mArrayListParticipantesCodigos.add(0);
				mArrayListParticipantes.add(String.valueOf(getResources().getString(R.string.todosOsParticipantes)));

			    while(allRowsParticipante.moveToNext()){
			    	int idParticipante = allRowsParticipante.getInt(0);
			    	String sNome_temp = allRowsParticipante.getString(1);
			    	
			    	mArrayListParticipantesCodigos.add(idParticipante);
			    	mArrayListParticipantes.add(String.valueOf(sNome_temp));
			    }
			    
			    mParticipantes.close();
			    
		    	//DIAS
		    	
		    	mArrayListPeriodos = new ArrayList<String>();
				mArrayListPeriodosCodigos = new ArrayList<Integer>();
				
				// Each period label gets a fixed code. 99 is the code the period listener treats
				// as the custom range that shows the date group.
				mArrayListPeriodosCodigos.add(0);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoTodos)));
				
				mArrayListPeriodosCodigos.add(-7);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoUltimos7)));
				
				mArrayListPeriodosCodigos.add(77);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoSemana)));
				
				mArrayListPeriodosCodigos.add(7);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoProximos7)));
				
				mArrayListPeriodosCodigos.add(-30);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoUltimos30)));
				
				mArrayListPeriodosCodigos.add(3030);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoMes)));
				
				mArrayListPeriodosCodigos.add(30);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoProximos30)));
				
				
				mArrayListPeriodosCodigos.add(99);
				mArrayListPeriodos.add(String.valueOf(getResources().getString(R.string.periodoPersonalizado)));
				
				
			    
				// Adapters and selections are set only after all lists are built, so each spinner
				// position lines up with its code list.
				runOnUiThread(new Runnable() {
			        public void run() {
				
			    ArrayAdapter<String> adapter = new ArrayAdapter<String>(FiltroActivity.this, R.layout.spinner_item_custom, mArrayListContas);
		        spinnerConta.setAdapter(adapter);
					
		        
		        ArrayAdapter<String> adapterParticipante = new ArrayAdapter<String>(FiltroActivity.this, R.layout.spinner_item_custom, mArrayListParticipantes);
		        spinnerParticipante.setAdapter(adapterParticipante);
				
		        
		        ArrayAdapter<String> adapter2 = new ArrayAdapter<String>(FiltroActivity.this, R.layout.spinner_item_custom, mArrayListPeriodos);
		        spinnerPeriodo.setAdapter(adapter2);
		        
		      

				//SETA DATA 1
		        String[] ddata1 = data1.split("-");
		        // Splitting on "-" gives year, month and day. A month field of "03" becomes 2
		        // because months count from 0.
		        pYear1 = Integer.valueOf(ddata1[0]);
		        pMonth1 = Integer.valueOf(ddata1[1])-1;
		        pDay1 = Integer.valueOf(ddata1[2]);
		        
		      //SETA DATA 2
		        String[] ddata2 = data2.split("-");
		        pYear2 = Integer.valueOf(ddata2[0]);
		        pMonth2 = Integer.valueOf(ddata2[1])-1;
		        pDay2 = Integer.valueOf(ddata2[2]);
		        
		        // Shows both dates in the device's locale date format, not in the yyyy-MM-dd form.
		        updateDisplay1();
		        updateDisplay2();
		        

				
				// indexOf turns the stored code back into a spinner position. For example, code 0
				// gives position 0, the "all" entry.
				int posicaoConta = mArrayListContasCodigos.indexOf(codContaSelecionada);
				spinnerConta.setSelection(posicaoConta);
				

				
				int posicaoParticipante = mArrayListParticipantesCodigos.indexOf(codParticipanteSelecionada);
				spinnerParticipante.setSelection(posicaoParticipante);
				
				
				int posicaoPeriodo = mArrayListPeriodosCodigos.indexOf(codPeriodoSelecionada);
		        spinnerPeriodo.setSelection(posicaoPeriodo);
		        

		        
				// The title depends on tipoFiltro. Any other value leaves the layout's own title
				// text.
				txtTituloFiltro = (TextView) findViewById(R.id.txtTituloFiltro);
				if(tipoFiltro.equals("analise")){
					txtTituloFiltro.setText(getResources().getString(R.string.filtroAnalise));
				} else if(tipoFiltro.equals("extrato")){
					txtTituloFiltro.setText(getResources().getString(R.string.filtroExtrato));
				} else if(tipoFiltro.equals("pendentes")){
					txtTituloFiltro.setText(getResources().getString(R.string.filtroPendentes));
				}
		        
				
			        }
		        });
				
			}
		};
		Thread mThread_ambiente = new Thread(run_thread_ambiente);
	    mThread_ambiente.start();
	    

		
		
		// onTouch runs for each touch event, and returning false lets the EditText still handle
		// the touch itself.
		txtData1.setOnTouchListener(new View.OnTouchListener(){
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	        	Log.i("PROPRIA-TAG", "CLICKOU 1");
					showDialog(DATE_DIALOG_ID1);
    	        	return false;
    	        }
		});
		
		txtData2.setOnTouchListener(new View.OnTouchListener(){
    	        @Override
    	        public boolean onTouch(View v, MotionEvent event) {
    	        	Log.i("PROPRIA-TAG", "CLICKOU 2");
					showDialog(DATE_DIALOG_ID2);
    	        	return false;
    	        }
		});
	
		// The selected position indexes both parallel lists, so the code and the label always come
		// from the same entry.
		spinnerPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 @Override
			 public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
				 codPeriodoSelecionada = mArrayListPeriodosCodigos.get(parentView.getSelectedItemPosition());
				 nomePeriodoSelecionada = mArrayListPeriodos.get(parentView.getSelectedItemPosition());
				 
				 LinearLayout grupoPeriodo = (LinearLayout) findViewById(R.id.grupoPeriodo);
				 // Only code 99 shows the date-range group; every other period hides it.
				 if(codPeriodoSelecionada == 99){
					 grupoPeriodo.setVisibility(View.VISIBLE);
				 } else {
					 grupoPeriodo.setVisibility(View.GONE);
				 }
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> parentView) {
			 }
			});
		
		spinnerConta.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 @Override
			 public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
				 codContaSelecionada = mArrayListContasCodigos.get(parentView.getSelectedItemPosition());
				 nomeContaSelecionada = mArrayListContas.get(parentView.getSelectedItemPosition());
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> parentView) {
			 }
			});
		
		
		spinnerParticipante.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			 @Override
			 public void onItemSelected(AdapterView<?> parentView, View selectedItemView,int position, long id) {
				 codParticipanteSelecionada = mArrayListParticipantesCodigos.get(parentView.getSelectedItemPosition());
				 nomeParticipanteSelecionada = mArrayListParticipantes.get(parentView.getSelectedItemPosition());
			 }
			 @Override
			 public void onNothingSelected(AdapterView<?> parentView) {
			 }
			});
		
		
	}
	
	/**
	 * Builds the result from the current picker fields rather than from the text shown in the
	 * EditTexts. Date(year - 1900, month, day) is used because that constructor counts years from
	 * 1900 and months from 0. For example, pYear1 = 2000 passes 100.
	 */
	public void filtrar(View view) {

		SimpleDateFormat formato = new SimpleDateFormat("yyyy-MM-dd");
		
		txtData1 = (EditText) findViewById(R.id.txtData1);
		data1 = formato.format(new Date(pYear1-1900, pMonth1, pDay1));
		
		txtData2 = (EditText) findViewById(R.id.txtData2);
		data2 = formato.format(new Date(pYear2-1900, pMonth2, pDay2));
		
		Runnable run_thread_ambiente = new Runnable(){
			public void run() {
				
				// When the checks pass, the extras are sent back and the screen closes. Otherwise
				// a toast asks for the required fields, posted to the UI thread because this runs
				// on a worker thread.
				if(codContaSelecionada >= 0 && !data1.equals("") && !data2.equals("")){
					Intent mIntent = new Intent();
					
					mIntent.putExtra("codPeriodo", codPeriodoSelecionada);
					mIntent.putExtra("data1", data1);
					mIntent.putExtra("data2", data2);
					mIntent.putExtra("codConta", codContaSelecionada);
					mIntent.putExtra("nomeContaSelecionada", nomeContaSelecionada);
					mIntent.putExtra("codParticipante", codParticipanteSelecionada);
					mIntent.putExtra("nomeParticipanteSelecionada", nomeParticipanteSelecionada);

					// Result code 1 carries the period code, both yyyy-MM-dd dates, and the
					// account and participant codes and names.
					setResult(1, mIntent);
					finish();
				} else {
					runOnUiThread(new Runnable() {
				        public void run() {
							Toast.makeText(FiltroActivity.this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
				        }
				    });
					
				}
				

			}
		};
		Thread mThread_ambiente = new Thread(run_thread_ambiente);
	    mThread_ambiente.start();		

	}
	
	/**
	 * Stores the picked start date (zero-based month) for filtrar and refreshes its field.
	 * pDateSetListener2 does the same for the end date.
	 */
	private DatePickerDialog.OnDateSetListener pDateSetListener1 =
            new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {
            pYear1 = year;
            pMonth1 = monthOfYear;
            pDay1 = dayOfMonth;
            updateDisplay1();
        }
    };
    private DatePickerDialog.OnDateSetListener pDateSetListener2 =
            new DatePickerDialog.OnDateSetListener() {

        public void onDateSet(DatePicker view, int year, 
                              int monthOfYear, int dayOfMonth) {
            pYear2 = year;
            pMonth2 = monthOfYear;
            pDay2 = dayOfMonth;
            updateDisplay2();
        }
    };
    
    /**
     * Formats the stored parts with the locale date format. The -1900 offset matches the Date
     * constructor used in filtrar.
     */
    private void updateDisplay1() {
        txtData1.setText(
            DateFormat.getDateFormat(this).format(new Date(pYear1 - 1900, pMonth1, pDay1)));
    }

    private void updateDisplay2() {
        txtData2.setText(
            DateFormat.getDateFormat(this).format(new Date(pYear2 - 1900, pMonth2, pDay2)));
    }
    
	/**
	 * Seeds each picker from the current year, month and day fields. An unknown id, or an
	 * exception while building the dialog, returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID1:
			try {
				return new DatePickerDialog(this, pDateSetListener1, pYear1,
						pMonth1, pDay1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case DATE_DIALOG_ID2:
			try {
				return new DatePickerDialog(this, pDateSetListener2, pYear2,
						pMonth2, pDay2);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return null;
	}
	
}
