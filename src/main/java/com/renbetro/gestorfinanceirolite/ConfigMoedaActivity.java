/*
 * Edits or creates one Moedas record whose only field is its symbol. onCreate applies the saved
 * theme. When the Intent carries a nonzero id, a worker thread loads that record's symbol and
 * posts it into the text field. salvarAlterarcoes reads the field on the UI thread. A worker
 * thread then rejects an empty symbol, updates or inserts the record, shows a toast through
 * runOnUiThread and finishes with result 2 on success.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ConfigMoedaActivity extends Activity {
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only the exact value "black" picks the dark style and any other value gets the light
        // one. setTheme comes before setContentView in each branch so the style applies to the
        // inflated layout.
        SharedPreferences prefs = this.getSharedPreferences(getResources().getString(R.string.app_name_trim), Context.MODE_PRIVATE);
        String theme = prefs.getString("theme", "light");
        if (theme.equals("black")) {
            this.setTheme(R.style.backblack);
            setContentView(R.layout.configmoeda);
            LinearLayout layout = (LinearLayout) findViewById(R.id.root);
            layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
        } else {
            this.setTheme(R.style.backlight);
            setContentView(R.layout.configmoeda);
            LinearLayout layout = (LinearLayout) findViewById(R.id.root);
            layout.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
        }

        // Define repetição automática

        BitmapDrawable tiledtextura = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
        // Tiling in both directions repeats the barback image across the title bar.
        tiledtextura.setTileModeX(android.graphics.Shader.TileMode.REPEAT);
        tiledtextura.setTileModeY(android.graphics.Shader.TileMode.REPEAT);
        findViewById(R.id.barraTitulo).setBackgroundDrawable(tiledtextura);


        // The intent extras are copied into fields before the worker starts, so
        // salvarAlterarcoes reads globalNomeAmbiente and idItemSelecionado even if tapped early.
        Intent intent = getIntent();
        globalNomeAmbiente = intent.getStringExtra("globalNomeAmbiente");
        idItemSelecionado = intent.getIntExtra("idItemSelecionado", 0);

        // Se editando, consulta dados da moeda
        Runnable runnable = new Runnable() {
            public void run() {
                // For a new record (id 0) nothing is read and the posted runnable does nothing, so
                // the field stays empty.
                if (idItemSelecionado != 0) {
                    Moedas DB2 = new Moedas(getApplicationContext(), globalNomeAmbiente);
                    // The record is looked up with a filter such as "iId=5" for id 5.
                    DB2.consultar("iId="+idItemSelecionado);
                    simboloMoeda = DB2.getsSimbolo();
                }

                // The symbol is assigned on the worker before this post, so the UI runnable sees
                // the loaded value.
                runOnUiThread(new Runnable() {
                    public void run() {
                        if (idItemSelecionado != 0) {
                            // Preenchendo o Símbolo da Moeda
                            txtSimboloDaMoeda = (EditText) findViewById(R.id.txtSimboloDaMoeda);
                            txtSimboloDaMoeda.setText(simboloMoeda);
                        }
                    }
                });

            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();

    }

    public void salvarAlterarcoes(View view) {
        // Capturar dados
        txtSimboloDaMoeda = (EditText) findViewById(R.id.txtSimboloDaMoeda);
        // The text is read here on the UI thread because the worker below does not touch views; an
        // empty string is caught by the worker's check.
        simboloMoeda = txtSimboloDaMoeda.getText().toString();

        Runnable runnable = new Runnable() {
            long linhasInserir;
            int linhasAtualizar;
            public void run() {
                // A nonempty symbol is the only requirement, so text made only of spaces still
                // passes.
                if  (!simboloMoeda.equals(""))  {
                    // Inserir ou Atualizar
                    Moedas DB = new Moedas(getApplicationContext(), globalNomeAmbiente);
                    DB.setsSimbolo(simboloMoeda);
                    if (idItemSelecionado != 0) {
                        // A nonzero id updates that record, and inserir runs otherwise; in both
                        // cases any count above 0 counts as success.
                        linhasAtualizar = DB.atualizar(idItemSelecionado);
                        // Atualiza o registro.
                        if (linhasAtualizar > 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // The toasts here use the activity as their context, while the
                                    // Moedas constructors get the application context.
                                    Toast.makeText(ConfigMoedaActivity.this, R.string.atualizadoSucesso, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Result code 2 is set after a successful update as well as after an
                            // insert.
                            setResult(2);
                            finish();
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigMoedaActivity.this, R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }

                    } else {
                        // Insere o registro
                        linhasInserir = DB.inserir();
                        if (linhasInserir > 0) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigMoedaActivity.this, R.string.inseridoSucesso, Toast.LENGTH_SHORT).show();
                                }
                            });
                            setResult(2); // return magic key code of 2
                            finish();
                        }
                        else {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigMoedaActivity.this, R.string.inseridoFalha, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                else {
                    // An empty symbol only shows the required-fields toast; no Moedas object is
                    // created.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ConfigMoedaActivity.this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };
        Thread mythread = new Thread(runnable);
        mythread.start();
    }
    EditText txtSimboloDaMoeda;
    String simboloMoeda;
    /**
     * 0 when the extra is absent, which means a new record is being created.
     */
    int idItemSelecionado;
    public String globalNomeAmbiente;
}
