/*
 * First step of the setup wizard. It applies the saved theme and shows a name field plus an
 * optional password group, which the checkbox shows or hides. On the button it passes three values
 * to Assistente2Activity through startActivityForResult: the name, the environment name taken from
 * app_name_trim, and either the SHA1 value of the password or an empty string. When that step
 * returns result code 1, it opens LoginActivity for the environment and finishes itself.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

public class Assistente1Activity extends Activity {
	LinearLayout grupoAutenticacao;
	CheckBox ckAutenticacao;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// The theme is read from a SharedPreferences file named after app_name_trim. Any value
		// other than "black", including the missing-key default "light", selects the light style
		// and background.
		SharedPreferences prefs = getSharedPreferences(getResources().getString(R.string.app_name_trim), MODE_PRIVATE);
        String theme = prefs.getString("theme", "light");
        if (theme.equals("black")){
		    // setTheme is called before setContentView so the layout is inflated with that style.
		    setTheme(R.style.backblack);
		    setContentView(R.layout.assistente1);
		    LinearLayout linr = (LinearLayout) this.findViewById(R.id.root);
		    linr.setBackgroundDrawable(getResources().getDrawable(R.drawable.bkgestor));
        } else {
        	setTheme(R.style.backlight);
		    setContentView(R.layout.assistente1);
		    LinearLayout linr = (LinearLayout) this.findViewById(R.id.root);
		    linr.setBackgroundDrawable(getResources().getDrawable(R.drawable.backgroundlight));
        }
		
		//carrega imagem no fundo da barra de título
		BitmapDrawable bd = new BitmapDrawableNoMinimumSize(this.getResources(),  
	        R.drawable.barback ); 
		// The bitmap is tiled in both directions so it fills the title bar at any size.
		bd.setTileModeX(Shader.TileMode.REPEAT);
		bd.setTileModeY(Shader.TileMode.REPEAT);
		this.findViewById(R.id.barraTitulo).setBackgroundDrawable(bd);
		
		
		ckAutenticacao = (CheckBox) findViewById(R.id.ckAutenticacao);
		ckAutenticacao.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The group is looked up on each click, so the field stays null until the checkbox
				// is first tapped.
				grupoAutenticacao = (LinearLayout)findViewById(R.id.grupoAutenticacao);
				if (ckAutenticacao.isChecked())
				{
					grupoAutenticacao.setVisibility(View.VISIBLE);
				} else
				{
					grupoAutenticacao.setVisibility(View.GONE);
				}
			}
		});
		
	}
	
	/**
	 * The name is always required. The password is required only while the checkbox is checked.
	 * The environment name comes from a resource, so it is empty only if that resource is empty.
	 * If validation fails, a toast is shown and the screen stays as it is.
	 */
	public void chamarAssistente2 (View view) throws NoSuchAlgorithmException, UnsupportedEncodingException
	{
		EditText txtNome = (EditText)findViewById(R.id.txtNome);
		String sNome = txtNome.getText().toString();
		
		String sNomeAmbiente = getResources().getString(R.string.app_name_trim);
		
		EditText txtSenha = (EditText)findViewById(R.id.txtSenha);
		String sSenha = txtSenha.getText().toString();
		
		String sAutenticacao;

		if (ckAutenticacao.isChecked())
		{
			if (!sNome.equals("") && !sNomeAmbiente.equals("") && !sSenha.equals(""))
			{
				Utilidades util = new Utilidades();
				// The value returned by util.SHA1 for the password goes into sAutenticacao, and
				// the plain password is never put in the intent.
				sAutenticacao = util.SHA1(sSenha);
				Intent ii = new Intent(this, Assistente2Activity.class);
				ii.putExtra("sNome",sNome);
				ii.putExtra("sNomeAmbiente",sNomeAmbiente);
				ii.putExtra("sAutenticacao",sAutenticacao);
			    // onActivityResult ignores this request code and looks only at the result code.
			    startActivityForResult(ii,1);
			} else {
				Toast.makeText(this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
			}
		} else
		{
			if (!sNome.equals("") && !sNomeAmbiente.equals(""))
			{
				// An empty sAutenticacao tells the next step that no password was chosen.
				sAutenticacao = "";
				Intent ii = new Intent(this, Assistente2Activity.class);
				ii.putExtra("sNome",sNome);
				ii.putExtra("sNomeAmbiente",sNomeAmbiente);
				ii.putExtra("sAutenticacao",sAutenticacao);
			    startActivityForResult(ii,1);
			} else
			{
				Toast.makeText(this, R.string.preenchaCamposObrigatorios, Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Assistente2Activity sets result 1 only after creating the environment. Pressing back
		// there yields RESULT_CANCELED (0), so nothing happens and this screen stays.
		if (resultCode == 1)
		{
			//Chamar tela de login do ambiente
			String sNomeAmbiente = getResources().getString(R.string.app_name_trim);
			
			Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
			intent.putExtra("globalNomeAmbiente", sNomeAmbiente); 
			// With CLEAR_TOP|SINGLE_TOP, if a LoginActivity is already in the task, the activities
			// above it are cleared and that instance receives the intent. finish() then removes
			// the wizard.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
			finish();
		}

	}
	
}
