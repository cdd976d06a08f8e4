/*
 * Edits one participant record or creates a new one. onCreate applies the theme saved in shared
 * preferences and tiles the title bar. It then reads the intent extras on a worker thread and,
 * when idItemSelecionado is nonzero, loads that row through Participantes and posts its sNome into
 * txtNome on the UI thread. salvarAlterarcoes reads txtNome on the UI thread, then saves on a
 * second worker thread: an update when the id is nonzero, an insert when it is zero. Toasts are
 * posted back through runOnUiThread. The fields are shared between these threads, and saving
 * relies on onCreate having filled globalNomeAmbiente and idItemSelecionado.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

public class ConfigParticipanteActivity extends Activity {
    EditText txtNome;

    /**
     * Set from the intent extra of the same name and passed to Participantes to choose which
     * database is opened.
     */
    public String globalNomeAmbiente;
    /**
     * Zero means a new participant. getIntExtra also yields 0 when the extra is absent, so a
     * missing id opens the screen in insert mode.
     */
    int idItemSelecionado;
    /**
     * Written on worker threads and read on the UI thread, both when loading and when saving.
     */
    String nomeParticipante;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //tema
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name_trim), MODE_PRIVATE);

        // Only the exact value "black" selects the dark style; a missing key defaults to "light",
        // and any other value also falls to the light branch. setTheme runs before setContentView
        // so the style applies to the inflated layout.
        if (pref.getString("theme","light").equals("black")) {
            setTheme(R.style.backblack);
            setContentView(R.layout.configparticipante);
            LinearLayout lnRoot = (LinearLayout) findViewById(R.id.root);
            lnRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
        }
        else {
            setTheme(R.style.backlight);
            setContentView(R.layout.configparticipante);
            LinearLayout lnRoot = (LinearLayout) findViewById(R.id.root);
            lnRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
        }

        // The bar image is repeated on both axes so it fills the title bar at any size.
        BitmapDrawable bitmapXML = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
        bitmapXML.setTileModeX(Shader.TileMode.REPEAT);
        bitmapXML.setTileModeY(Shader.TileMode.REPEAT);
        findViewById(R.id.barraTitulo).setBackgroundDrawable(bitmapXML);

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                Intent it = getIntent();
                globalNomeAmbiente = it.getStringExtra("globalNomeAmbiente");
                idItemSelecionado = it.getIntExtra("idItemSelecionado", 0);

                //consultar dados solicitados
                Participantes p;
                // With a zero id nothing is queried, and nomeParticipante keeps its previous
                // value.
                if(idItemSelecionado != 0){
                    p = new Participantes(getApplicationContext(), globalNomeAmbiente);
                    // The condition is built by concatenation, so an id of 7 gives "iId=7". The
                    // sNome of the first match is read afterwards through getsNome.
                    p.consultar("iId="+idItemSelecionado);
                    nomeParticipante = p.getsNome();
                }

                //atualizar
                runOnUiThread(new Runnable() {
                    public void run() {
                        // Checked again on the UI thread so a new participant's empty field is
                        // never overwritten.
                        if(idItemSelecionado != 0){
                            txtNome= (EditText)findViewById(R.id.txtNome);
                            txtNome.setText(nomeParticipante);
                        }
                    }
                });

            }
        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }

    /**
     * Takes a View so it can serve as a click handler. The save itself runs off the UI thread.
     */
    public void salvarAlterarcoes(View v){
        txtNome = (EditText)findViewById(R.id.txtNome);

        // The text is captured here, on the UI thread, before the worker starts, so the worker
        // never touches the EditText.
        nomeParticipante = txtNome.getText().toString();

        Runnable runnable = new Runnable() {
            int linhasAtualizar;
            long linhasInserir;

            @Override
            public void run() {
                // Only a completely empty name is rejected. A name made only of spaces passes and
                // is saved.
                if(!nomeParticipante.equals("")){
                    Participantes p = new Participantes(getApplicationContext(),globalNomeAmbiente);

                    p.setsNome(nomeParticipante);
                    // Every participant saved from this screen gets iTipo 1.
                    p.setiTipo(1);

                    if(idItemSelecionado != 0){ //atualizar participante
                        linhasAtualizar = p.atualizar(idItemSelecionado);
                        if(linhasAtualizar > 0){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigParticipanteActivity.this, R.string.atualizadoSucesso, Toast.LENGTH_SHORT).show();
                                }
                            });
                            // Result code 2 is set only on a successful write; on failure the
                            // screen stays open with a toast.
                            setResult(2);
                            finish();
                        }
                        else{
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigParticipanteActivity.this, R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    else{ //inserir participante
                        // inserir's return value is held in a long, and any value above 0 counts
                        // as success.
                        linhasInserir = p.inserir();
                        if(linhasInserir > 0){
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigParticipanteActivity.this, R.string.inseridoSucesso, Toast.LENGTH_SHORT).show();
                                }
                            });
                            setResult(2);
                            finish();
                        }
                        else{
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    Toast.makeText(ConfigParticipanteActivity.this, R.string.inseridoFalha, Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                }
                else{
                    runOnUiThread(new Runnable() {
                        public void run() {
                            Toast.makeText(ConfigParticipanteActivity.this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        };

        Thread mythread = new Thread(runnable);
        mythread.start();
    }

}
