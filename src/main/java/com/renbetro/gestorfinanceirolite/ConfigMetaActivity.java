/*
 * Edits or creates one Metas record through a form with a name, a value, a category, a period, a
 * currency and an alert-percentage slider. onCreate applies the saved theme and reads the record
 * id and environment name from the launching Intent. A worker thread then loads the record when
 * the id is nonzero and builds paired name and code lists for the three spinners. It hands back to
 * the UI thread to bind the adapters and prefill the form. Spinner listeners and the slider
 * callback keep the chosen codes and alert level in fields, and salvarAlterarcoes validates these
 * and writes them on another worker thread, finishing with result 1 on success.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class ConfigMetaActivity extends Activity implements SeekBar.OnSeekBarChangeListener {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The preference file is named by the app_name_trim string. Only the exact value "black"
        // selects the dark style and background, so a missing key or any other value gets the
        // light look.
        SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.app_name_trim), Context.MODE_PRIVATE);
        String theme = prefs.getString("theme", "light");
        if (theme.equals("black")) {
            // In each branch setTheme runs before setContentView so the chosen style applies to
            // the views the layout inflates.
            this.setTheme(R.style.backblack);
            setContentView(R.layout.configmeta);
            LinearLayout layout = (LinearLayout) findViewById(R.id.root);
            layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
        }
        else {
            this.setTheme(R.style.backlight);
            setContentView(R.layout.configmeta);
            LinearLayout layout = (LinearLayout) findViewById(R.id.root);
            layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
        }
        // Define repetição automática
        BitmapDrawable tiledtextura = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
        // Repeating on both axes tiles the barback image across the whole title bar instead of
        // stretching one copy.
        tiledtextura.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
        tiledtextura.setTileModeY(android.graphics.Shader.TileMode.REPEAT);
        findViewById(R.id.barraTitulo).setBackgroundDrawable(tiledtextura);

        // View references are cached in fields because the posted UI runnable, the listeners and
        // salvarAlterarcoes all use them.
        tituloConfigMeta = (TextView) findViewById(R.id.tituloConfigMeta);
        spinnerCategoria = (Spinner) findViewById(R.id.spinnerCategoria);
        spinnerPeriodo = (Spinner) findViewById(R.id.spinnerPeriodo);
        spinnerMoeda = (Spinner) findViewById(R.id.spinnerMoeda);
        txtAlerta = (SeekBar) findViewById(R.id.txtAlerta);
        tvAlerta = (TextView) findViewById(R.id.tvAlerta);

        // Se editando, consulta dados da meta
        Intent intent = getIntent();
        globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");
        // An id of 0, which is also the default when the extra is absent, means a new record; any
        // other value is the iId of the record to edit.
        idItemSelecionado = intent.getIntExtra("idItemSelecionado", 0);

        // The database reads run off the UI thread and every view change they lead to is posted
        // back through runOnUiThread, so the spinners stay empty until the posted runnable runs.
        Runnable runnable = new Runnable() {
            public void run() {
                // consulta dados da meta
                if (idItemSelecionado != 0) {
                    Metas meta = new Metas(getApplicationContext(), globalNomeAmbiente);
                    // The record is selected by a filter string built from the id, e.g. id 12
                    // gives "iId=12". Its getters then supply the values copied into the fields
                    // used to prefill the form.
                    meta.consultar("iId=" + idItemSelecionado);
                    nomeMeta = meta.getsNome();
                    valorMeta = meta.getdValorMeta();
                    alertaMeta = meta.getiAlerta();
                    codCategoriaSelecionada = meta.getiCategoria();
                    codPeriodoSelecionada = meta.getiPeriodo();
                    codMoedaSelecionada = meta.getiMoeda();
                }

                // Carregar Categorias
                Categorias categorias = new Categorias(getApplicationContext(), globalNomeAmbiente);
                // Only rows whose iParent equals their own iId and whose iRemovido is not 1 or is
                // null are listed, sorted by sNome. The null test is needed because in SQL
                // iRemovido <> 1 alone is not true for NULL.
                String filtroCategorias = "iParent=iId AND (iRemovido <> 1 OR iRemovido is null)";
                Cursor cursor = categorias.listar(filtroCategorias, "sNome");
                // Counts only database rows; the two fixed entries added below are not included.
                qtListaCategorias = cursor.getCount();
                mArrayListCategorias = new ArrayList<String>();
                mArrayListCategoriasCodigos = new ArrayList<Integer>();
                // Names and codes are kept as paired lists: the spinner position picks the name,
                // and the same index in the code list gives the value stored. Positions 0 and 1
                // are fixed entries with codes 0 and -1, so the first database category sits at
                // position 2.
                mArrayListCategoriasCodigos.add(0);
                mArrayListCategorias.add(getResources().getString(R.string.todasSaidas));
                mArrayListCategoriasCodigos.add(-1);
                mArrayListCategorias.add(getResources().getString(R.string.todasEntradas));
                while (cursor.moveToNext()) {
                    int codCategoria;
                    // Column 0 is read as the code and column 1 as the display name, so the column
                    // order returned by listar matters.
                    codCategoria = cursor.getInt(0);
                    String nomeCategoria = cursor.getString(1);
                    mArrayListCategoriasCodigos.add(codCategoria);
                    mArrayListCategorias.add(String.valueOf(nomeCategoria));
                }
                categorias.close();

                mArrayListPeriodos = new ArrayList<String>();
                mArrayListPeriodosCodigos = new ArrayList<Integer>();

                // Period codes are 0, 7, 30 and 365 at positions 0 to 3. Code 0 is the Selecione
                // entry, which the save check rejects because it requires a period code above 0.
                mArrayListPeriodosCodigos.add(0);
                mArrayListPeriodos.add(getResources().getString(R.string.Selecione));
                mArrayListPeriodosCodigos.add(7);
                mArrayListPeriodos.add(getResources().getString(R.string.semanal));
                mArrayListPeriodosCodigos.add(30);
                mArrayListPeriodos.add(getResources().getString(R.string.mensal));
                mArrayListPeriodosCodigos.add(365);
                mArrayListPeriodos.add(getResources().getString(R.string.anual));

                //Carregar Moedas
                Moedas moedas = new Moedas(getApplicationContext(), globalNomeAmbiente);
                // Currencies get no fixed entries, so positions map straight to rows ordered by
                // sSimbolo; unlike the category query, this filter has no null test.
                Cursor cursor2 = moedas.listar("iRemovido <> 1", "sSimbolo");
                qtListaMoedas = cursor2.getCount();
                mArrayListMoedas = new ArrayList<String>();
                mArrayListMoedasCodigos = new ArrayList<Integer>();
                while (cursor2.moveToNext()) {
                    int codMoeda;
                    codMoeda = cursor2.getInt(0);
                    String simboloMoeda = cursor2.getString(1);
                    mArrayListMoedasCodigos.add(codMoeda);
                    mArrayListMoedas.add(String.valueOf(simboloMoeda));
                }
                moedas.close();

                // Adapters are bound only after all lists are built, so by the time a spinner can
                // report a selection its code list already exists.
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Preencher lista de Categorias
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_item_custom, mArrayListCategorias);
                        spinnerCategoria.setAdapter(adapter);
                        // Preencher lista de Periodos
                        adapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_item_custom, mArrayListPeriodos);
                        spinnerPeriodo.setAdapter(adapter);
                        // Preencher lista de Moedas
                        adapter = new ArrayAdapter<String>(getApplicationContext(),
                                R.layout.spinner_item_custom, mArrayListMoedas);
                        spinnerMoeda.setAdapter(adapter);

                        txtAlerta = (SeekBar) findViewById(R.id.txtAlerta);
                        // For a new record alertaMeta still holds its default of 80, so the slider
                        // starts there; when editing it holds the stored value. Changing the
                        // progress here can also run onProgressChanged, which applies the minimum
                        // of 10.
                        txtAlerta.setProgress(alertaMeta);

                        if (idItemSelecionado != 0) {
                            // Preenchendo os dados da meta
                            tituloConfigMeta.setText(getResources().getString(R.string.configuracaoMeta));
                            txtNome = (EditText) findViewById(R.id.txtNome);
                            txtNome.setText(nomeMeta);
                            txtValor = (EditText) findViewById(R.id.txtValor);

                            // Formatting uses the default locale, which may write a comma as the
                            // decimal separator. Swapping it for a dot keeps the text parseable,
                            // e.g. 1234.5 becomes "1234,50" and then "1234.50".
                            DecimalFormat formatoDecimal = new DecimalFormat("0.00");
                            String valorMetaStr = formatoDecimal.format(valorMeta);
                            valorMetaStr = valorMetaStr.replace(",", ".");
                            txtValor.setText(String.valueOf(valorMetaStr));

                            // Selecionando Categorias
                            int codigoindexCategoria = mArrayListCategoriasCodigos.indexOf(codCategoriaSelecionada);
                            spinnerCategoria.setSelection(codigoindexCategoria);
                            // Selecionando Periodo
                            int codigoindexPeriodo = mArrayListPeriodosCodigos.indexOf(codPeriodoSelecionada);
                            spinnerPeriodo.setSelection(codigoindexPeriodo);
                            // Selecionando Moeda
                            int codigoindexMoeda = mArrayListMoedasCodigos.indexOf(codMoedaSelecionada);
                            spinnerMoeda.setSelection(codigoindexMoeda);
                        }
                        else {
                            tituloConfigMeta.setText(getResources().getString(R.string.novaMeta));
                        }
                        // The label is set here as well because the slider callback runs only when
                        // the progress actually changes.
                        tvAlerta.setText(getResources().getString(R.string.nivelAlerta) + "   (" + alertaMeta + "%)");
                    }
                });


            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();

        // The listeners are attached right after the worker starts. They fire only once an adapter
        // is set, which happens in the posted UI runnable.
        txtAlerta.setOnSeekBarChangeListener(this);

        spinnerCategoria.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View v, int pos, long id) {
                // The selected position is translated through the code list, e.g. position 1
                // stores -1 and position 2 stores the first database category's code.
                codCategoriaSelecionada = mArrayListCategoriasCodigos.get(arg0.getSelectedItemPosition());
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinnerPeriodo.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View v, int pos, long id) {
                // Position 2 stores 30, while position 0 stores 0, which later fails the save
                // check.
                codPeriodoSelecionada = mArrayListPeriodosCodigos.get(arg0.getSelectedItemPosition());
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

        spinnerMoeda.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> arg0, View v, int pos, long id) {
                codMoedaSelecionada = mArrayListMoedasCodigos.get(arg0.getSelectedItemPosition());
            }
            public void onNothingSelected(AdapterView<?> arg0) {
            }

        });

    }
    /**
     * Enforces a minimum of 10. For example, dragging to 4 resets the bar to 10, and that
     * setProgress call re-enters this method with 10, so the field and label end at 10%. Values of
     * 10 and above are stored unchanged.
     */
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
        if (progress < 10) { progress = 10; seekBar.setProgress(progress); }
        alertaMeta = progress;
        tvAlerta.setText(getResources().getString(R.string.nivelAlerta) + "   (" + progress + "%)");
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    /**
     * Click handler that reads the form on the UI thread, then validates and writes on a worker
     * thread. Views are touched only before that thread starts and afterwards only through
     * runOnUiThread.
     */
    public void salvarAlterarcoes(View view) {
        // Capturar dados
        txtNome = (EditText) findViewById(R.id.txtNome);
        nomeMeta = txtNome.getText().toString();
        txtValor = (EditText) findViewById(R.id.txtValor);
        try {
            // Commas are accepted as the decimal mark, e.g. "12,5" parses as 12.5. On failure
            // valorMeta keeps its previous value and only the flag marks it unusable.
            valorMeta = Double.parseDouble(txtValor.getText().toString().replace(",", "."));
            valorInvalido = false;
        } catch (NumberFormatException e){
            valorInvalido = true;
        }

        txtAlerta = (SeekBar) findViewById(R.id.txtAlerta);
        // Reading the slider again here stores its position even if no change callback has run.
        alertaMeta = txtAlerta.getProgress();
        Runnable runnable = new Runnable() {
            long linhasInserir;
            int linhasAtualizar;
            public void run() {
                // Saving needs a nonempty name, a period code above 0, a parseable value and an
                // alert above 0. Category and currency codes are not checked, so the fixed
                // category codes 0 and -1 are accepted.
                if ((!nomeMeta.equals("")) && (codPeriodoSelecionada > 0)  && (!valorInvalido) && (alertaMeta > 0)) {
                    // Inserir ou Atualizar
                    Metas DB = new Metas(getApplicationContext(), globalNomeAmbiente);
                    DB.setsNome(nomeMeta);
                    DB.setiCategoria(codCategoriaSelecionada);
                    DB.setiPeriodo(codPeriodoSelecionada);
                    DB.setiMoeda(codMoedaSelecionada);
                    DB.setdValorMeta(valorMeta);
                    DB.setiAlerta(alertaMeta);
                    // A nonzero id updates that record; an id of 0 inserts a new one.
                    if (idItemSelecionado != 0) {
                        // Any exception from the update is treated as zero rows changed, so it
                        // ends in the failure toast and the thread keeps running.
                        try {
                            //Atualiza o registro.
                            linhasAtualizar = DB.atualizar(idItemSelecionado);

                        } catch (Exception e) { linhasAtualizar = 0; }
                        if (linhasAtualizar > 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.atualizadoSucesso, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // On success the result is set and the activity finishes from the
                            // worker thread right after the toast is posted. On failure the form
                            // stays open for another try.
                            setResult(1); // return magic key code of 1
                            finish();
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        // Insere o registro.
                        linhasInserir = DB.inserir();
                        // inserir returns a long, and any value above 0 is taken as success.
                        if (linhasInserir > 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.inseridoSucesso, Toast.LENGTH_SHORT).show();
                                }
                            });
                            setResult(1); // return magic key code of 1
                            finish();
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(getApplicationContext(), R.string.inseridoFalha, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                else {
                    // A failed check only shows a toast; no Metas object is created.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(getApplicationContext(), R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }
    /**
     * Number of category rows from the database, excluding the two fixed entries.
     */
    int qtListaCategorias;
    ArrayList<String> mArrayListCategorias;
    ArrayList<Integer> mArrayListCategoriasCodigos;
    ArrayList<String> mArrayListPeriodos;
    ArrayList<Integer> mArrayListPeriodosCodigos;
    ArrayList<String> mArrayListMoedas;
    ArrayList<Integer> mArrayListMoedasCodigos;
    TextView tvAlerta;
    TextView tituloConfigMeta;
    int idItemSelecionado;
    EditText txtNome;
    String nomeMeta;
    EditText txtValor;
    double valorMeta;
    /**
     * Set by each save attempt; true when the value text did not parse, which blocks the save.
     */
    boolean valorInvalido = false;
    SeekBar txtAlerta;
    int alertaMeta = 80; // Alerta inicial de 80%
    Spinner spinnerCategoria;
    Spinner spinnerPeriodo;
    Spinner spinnerMoeda;
    /**
     * Codes, not positions, of the current spinner choices. They are written by the load step when
     * editing and by the spinner listeners, and read by the save step.
     */
    int codCategoriaSelecionada;
    int codPeriodoSelecionada;
    int codMoedaSelecionada;
    int qtListaMoedas;
    int qtListaPeriodos;
    /**
     * Passed to every Metas, Categorias and Moedas constructor after being read once from the
     * Intent in onCreate.
     */
    public String globalNomeAmbiente;
}
