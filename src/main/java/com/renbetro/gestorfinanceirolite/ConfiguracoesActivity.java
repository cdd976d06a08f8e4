/*
 * Settings screen for one environment, named by globalNomeAmbiente. It covers optional password
 * protection, backup and restore of that environment's database file in the public Downloads
 * directory, wiping the environment, and switching theme. The password flow loads the stored
 * sAutenticacao from Ambientes in "DBConfig" on a worker thread, and salvar writes it back on
 * another. Backup and restore need WRITE_EXTERNAL_STORAGE on API 23 and above; when it is missing,
 * funcPermissions records which action to rerun once onRequestPermissionsResult reports a grant.
 * The caller receives result code 99 after a wipe and 999 after a theme change.
 */
package com.renbetro.gestorfinanceirolite;

import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class ConfiguracoesActivity extends Activity {
    EditText txtSenha;
    EditText txtSenha2;
    CheckBox ckAutenticacao;
    LinearLayout grupoAutenticacao;
    String sSenha;
    String sSenha2;
    String senhaAtual;

    public String globalNomeAmbiente;
    /**
     * Holds "save" or "restore" between a permission request and its result, and stays "" until
     * one of them is requested.
     */
    String funcPermissions = "";
    /**
     * Sent with the permission request and matched in onRequestPermissionsResult.
     */
    private static final int PERMISSION_REQUEST_CODE = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is inflated here and again inside the theme branch after setTheme; the later
        // call replaces this view tree.
        setContentView(R.layout.configuracoes);

        //tema
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name_trim), MODE_PRIVATE);

        // Same rule as the other screens: only "black" selects the dark style, and anything else
        // gives light.
        if (pref.getString("theme","light").equals("black")) {
            setTheme(R.style.backblack);
            setContentView(R.layout.configuracoes);
            LinearLayout lnRoot = (LinearLayout) findViewById(R.id.root);
            lnRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
        }
        else {
            setTheme(R.style.backlight);
            setContentView(R.layout.configuracoes);
            LinearLayout lnRoot = (LinearLayout) findViewById(R.id.root);
            lnRoot.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
        }

        BitmapDrawable bitmapXML = new BitmapDrawableNoMinimumSize(getResources(), R.drawable.barback);
        bitmapXML.setTileModeX(Shader.TileMode.REPEAT);
        bitmapXML.setTileModeY(Shader.TileMode.REPEAT);
        findViewById(R.id.barraTitulo).setBackgroundDrawable(bitmapXML);

        Intent it = getIntent();
        // The environment name is read once here and used by every action below as both the
        // Ambientes key and the database file name.
        globalNomeAmbiente = it.getStringExtra("globalNomeAmbiente");

        grupoAutenticacao = (LinearLayout) findViewById(R.id.grupoAutenticacao);
        txtSenha = (EditText)findViewById(R.id.txtSenha);
        txtSenha2 = (EditText)findViewById(R.id.txtSenha2);

        ckAutenticacao = (CheckBox) findViewById(R.id.ckAutenticacao);
        // Toggling only shows or hides the password group. The typed text is kept, and salvar
        // decides from isChecked whether to use it.
        ckAutenticacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(ckAutenticacao.isChecked()){
                    grupoAutenticacao.setVisibility(View.VISIBLE);
                }
                else{
                    grupoAutenticacao.setVisibility(View.GONE);
                }
            }
        });

        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                //consultar senha atual
                Ambientes a = new Ambientes(getApplicationContext(), "DBConfig");
                // The environment name is passed as a bound argument to the "sNome=?" condition.
                a.consultar("sNome=?", globalNomeAmbiente);
                senhaAtual = a.getsAutenticacao();

                //atualizar
                runOnUiThread(new Runnable() {
                    public void run() {
                        // txtSenha receives the string as stored. Because salvar stores the
                        // util.SHA1 result, the field shows that stored value rather than a typed
                        // password.
                        txtSenha.setText(senhaAtual);
                        // Any nonempty stored value means authentication is on, so the checkbox
                        // and the password group are switched on together.
                        if(!senhaAtual.equals("")){
                            ckAutenticacao.setChecked(true);
                            grupoAutenticacao.setVisibility(View.VISIBLE);
                        }
                    }
                });

            }
        };

        Thread mythread = new Thread(runnable);
        mythread.start();

    }

    public void salvar(View v) throws NoSuchAlgorithmException, UnsupportedEncodingException {
        sSenha = txtSenha.getText().toString();
        sSenha2 = txtSenha2.getText().toString();

        // A mismatch is rejected only while the box is checked. When it is unchecked, both fields
        // are ignored.
        if(ckAutenticacao.isChecked() && !sSenha.equals(sSenha2)){
            Toast.makeText(ConfiguracoesActivity.this, R.string.preenchaCamposSenhasCorretamente, Toast.LENGTH_SHORT).show();
        }
        else{ //ok
            // For example, checked with "abc" and "abc" stores util.SHA1("abc"). Checked with both
            // fields empty, or unchecked, stores "", which the load step reads as authentication
            // off.
            if(ckAutenticacao.isChecked() && sSenha.equals(sSenha2) && !sSenha.equals("")){
                Utilidades util = new Utilidades();
                sSenha = util.SHA1(sSenha);
            }
            else{
                sSenha = "";
            }


            // Rewrites the whole Ambientes row for this environment: iTipo 1, sHost, sUser and
            // sPassword null, and sDatabase equal to the environment name. Only sAutenticacao
            // comes from the form.
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    Ambientes a = new Ambientes(getApplicationContext(),"DBConfig");

                    a.setsNome(globalNomeAmbiente);
                    a.setiTipo(1);
                    a.setsHost(null);
                    a.setsDatabase(globalNomeAmbiente);
                    a.setsUser(null);
                    a.setsPassword(null);
                    a.setsAutenticacao(sSenha);

                    // The row is keyed by the environment name, and a count above 0 is treated as
                    // success.
                    int resultado = a.atualizar(globalNomeAmbiente);

                    if(resultado > 0){
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.atualizadoSucesso, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                    else{
                        runOnUiThread(new Runnable() {
                            public void run() {
                                Toast.makeText(getApplicationContext(), R.string.atualizadoFalha, Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            };

            Thread mythread = new Thread(runnable);
            mythread.start();
        }
    }


    //Trate este evento para executar ações ao toque no botão voltar
    public void voltar(View v) {
        finish();
    }


    private boolean checkPermission() {
        return ContextCompat.checkSelfPermission(this,
                WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }
    private void requestPermission() {
        // When the platform says a rationale should be shown, only a long toast appears and no
        // request is made, so the pending action is not run.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this, WRITE_EXTERNAL_STORAGE)) {
            Toast.makeText(this, "Write External Storage permission allows us to do store images. Please allow this permission in App Settings.", Toast.LENGTH_LONG).show();
        } else {
            ActivityCompat.requestPermissions(this, new String[]{WRITE_EXTERNAL_STORAGE}, PERMISSION_REQUEST_CODE);
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // On a grant, the action stored in funcPermissions is run again with a null View;
                // neither action reads its View argument.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if(funcPermissions == "save")
                        salvarBackup(null);
                    else if(funcPermissions == "restore")
                        restaurarBackup(null);

                } else {
                    System.out.println("Permission Denied, You cannot use local drive .");
                }
                break;
        }
    }

    //Trate este evento para executar ações ao tocar no botão Save Backup
    public void salvarBackup(View v){
        // The source is the SQLite file that carries the environment's name in the app's database
        // directory.
        File originalDB = getApplicationContext().getDatabasePath(globalNomeAmbiente);
        InputStream myInput = null;
        OutputStream myOutput = null;

        try {
            // On API 23 and above without the grant, permission stays false and nothing is copied.
            // The copy happens later through onRequestPermissionsResult.
            Boolean permission = false;
            if (Build.VERSION.SDK_INT >= 23) {
                if (checkPermission()) {
                    permission = true;

                } else {
                    funcPermissions = "save";

                    requestPermission(); // Code for permission
                }
            } else {
                permission = true;
            }

            if(permission) {
                myInput = new FileInputStream(originalDB);
                // Downloads is created if absent. The backup goes to
                // Downloads/<environment>.backup and replaces any earlier file with that name.
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/");
                if (!dir.exists())
                    dir.mkdirs();

                myOutput = new FileOutputStream(dir.getPath() + "/" + globalNomeAmbiente + ".backup");
                String nomeArquivoBackup = dir.getPath() + "/" + globalNomeAmbiente + ".backup";

                // Copies in 1024-byte chunks until read returns -1 at end of file.
                byte[] buffer = new byte[1024];
                int length;
                while ((length = myInput.read(buffer)) > 0) {
                    myOutput.write(buffer, 0, length);
                }

                myOutput.flush();
                // The streams are also closed again by fechar in the finally block; closing an
                // already closed file stream has no effect.
                myOutput.close();
                myInput.close();

                Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.sucessoSalvarBackup) + " ("+nomeArquivoBackup+")", Toast.LENGTH_LONG).show();
            }
        } catch (FileNotFoundException e) {
            // Raised when the database file cannot be opened or the backup file cannot be created;
            // both cases report the same failure toast.
            Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.falhaSalvarBackup), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } catch (IOException e) {
            Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.falhaSalvarBackup), Toast.LENGTH_LONG).show();
            e.printStackTrace();
        } finally {
            fechar(myOutput, myInput);
        }
    }

    // Closes what a backup copy opened, so a failed copy leaves no file open.
    private void fechar(Closeable... arquivos) {
        // Each stream is closed in its own try block, so one failed close does not skip the rest.
        // Null entries are streams that were never opened.
        for (Closeable arquivo : arquivos) {
            try {
                if (arquivo != null) arquivo.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    //Trate este evento para executar ações ao tocar no botão Restore Backup
    public void restaurarBackup(View v){
        // Uses the same permission gating as salvarBackup, storing "restore" so the grant reruns
        // this method.
        Boolean permission = false;
        if (Build.VERSION.SDK_INT >= 23) {
            if (checkPermission()) {
                permission = true;
            } else {
                funcPermissions = "restore";

                requestPermission(); // Code for permission
            }
        } else {
            permission = true;
        }

        if(permission) {
            // Nothing is copied until the user confirms with the positive button; the negative
            // button only dismisses the dialog.
            new AlertDialog.Builder(this)
                    .setIcon(null)
                    .setTitle(R.string.restaurarBackup)
                    .setMessage(R.string.perguntaRestaurar)
                    .setPositiveButton(R.string.sim, new AlertDialog.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            File arquivoBackup;
                            OutputStream myOutput = null;
                            InputStream myInput = null;
                            try {
                                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS) + "/");
                                // Same path that salvarBackup writes, so only a backup of this
                                // same environment name is found.
                                String nomeArquivoBackup = dir.getPath() + "/" + globalNomeAmbiente + ".backup";
                                arquivoBackup = new File(nomeArquivoBackup);
                                if (arquivoBackup.exists()) {
                                    // The backup is opened first: a backup that can't be read leaves the database whole.
                                    myInput = new FileInputStream(nomeArquivoBackup);
                                    // Opening the output truncates the live database file, and the
                                    // backup bytes then replace its contents in full.
                                    myOutput = new FileOutputStream(getApplicationContext().getDatabasePath(globalNomeAmbiente));
                                    byte[] buffer = new byte[1024];
                                    int length;
                                    while ((length = myInput.read(buffer)) > 0) {
                                        myOutput.write(buffer, 0, length);
                                    }

                                    myOutput.flush();
                                    myOutput.close();
                                    myInput.close();

                                    Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.sucessoRestaurarBackup), Toast.LENGTH_LONG).show();
                                }
                                else {
                                    Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.semBackup) + " (" + getResources().getString(R.string.app_name_trim) + "/" + globalNomeAmbiente + ".backup)", Toast.LENGTH_LONG).show();
                                }
                            } catch (FileNotFoundException e) {
                                // A backup that exists but cannot be opened is reported with the
                                // same message as a missing backup.
                                Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.semBackup) + " (" + getResources().getString(R.string.app_name_trim) + "/" + globalNomeAmbiente + ".backup)", Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } catch (IOException e) {
                                Toast.makeText(ConfiguracoesActivity.this, getResources().getString(R.string.falhaRestaurarBackup), Toast.LENGTH_LONG).show();
                                e.printStackTrace();
                            } finally {
                                fechar(myOutput, myInput);
                            }
                        }
            }).setNegativeButton(R.string.nao, null).show();
        }
    }

    //Trate este evento para executar ações ao tocar no botão para deletar todos os dados salvos
    public void limparTudo(View v){
        String sMensagem = getResources().getString(R.string.perguntaLimparTudo);

        new AlertDialog.Builder(ConfiguracoesActivity.this)
                .setIcon(null)
                .setTitle(R.string.limparTudo)
                .setMessage(sMensagem)
                .setPositiveButton(R.string.sim, new AlertDialog.OnClickListener() {
                    // Removes this environment's Ambientes entry and the "configurado" Config
                    // entry, both in "DBConfig", then returns result code 99 to the caller.
                    public void onClick(DialogInterface dialog, int id) {
                        Ambientes a = new Ambientes(getApplicationContext(), "DBConfig");
                        a.excluir(globalNomeAmbiente);
                        Config c = new Config(getApplicationContext(), "DBConfig");
                        c.excluir("configurado");

                        setResult(99);
                        finish();
                    }
                })
                .setNegativeButton(R.string.nao, null).show();
    }

    //Trate este evento para executar ações ao tocar no botão Theme Black
    public void temaBlack(View v){
        // Writes to the same preferences file that onCreate reads the theme from. commit writes
        // synchronously, so the new value is stored before finish.
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name_trim), MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("theme","black");
        editor.commit();

        // Code 999 is returned with finish, the same as in temaLight.
        setResult(999);
        finish();
    }

    //Trate este evento para executar ações ao tocar no botão Theme Light
    public void temaLight(View v){
        SharedPreferences pref = getSharedPreferences(getResources().getString(R.string.app_name_trim), MODE_PRIVATE);
        Editor editor = pref.edit();
        editor.putString("theme","light");
        editor.commit();

        setResult(999);
        finish();
    }
}
