/*
 * Shows a screen for moving an amount between two accounts and records it as a pair of
 * transactions. A background thread loads the accounts that are not removed, with each one's
 * currency symbol, into two parallel lists. Both spinners then share one adapter built from these
 * lists, and their listeners store the account code at the selected position. salvarLancamento
 * parses the amount on the UI thread and then checks the input on a worker thread. If both
 * accounts use the same currency, it inserts an outgoing row and an incoming row, shows a toast
 * and finishes with result 1.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Shader.TileMode;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

@SuppressWarnings("deprecation")
public class TransferenciaActivity extends Activity {

	public String globalNomeAmbiente;
	/**
	 * Parallel to mArrayListContasCodigos: the label at index i belongs to the account code at
	 * index i, and index 0 holds the placeholder with code 0.
	 */
	ArrayList<String> mArrayListContas;
	ArrayList<Integer> mArrayListContasCodigos;
	Spinner spinnerContaOrigem;
	Spinner spinnerContaDestino;
	/**
	 * Number of account rows read from the cursor, not counting the placeholder.
	 */
	int qtListaContas;
	EditText txtValor;
	Button btSalvar;
	double dValor = 0;
	String dataVencimento;
	boolean valorInvalido = false;
	/**
	 * Today's date, captured when the account lists are installed; pMonth is zero-based as
	 * Calendar returns it.
	 */
	private int pYear;
	private int pMonth;
	private int pDay;
	/**
	 * 0 means the placeholder is selected or nothing has been chosen yet.
	 */
	int codContaOrigemSelecionada;
	int codContaDestinoSelecionada;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The preferences file is named by the app_name_trim resource; only the value "black"
		// selects the dark theme, and any other value or a missing key gives the light one.
		SharedPreferences prefs = getSharedPreferences(
				getResources().getString(R.string.app_name_trim),
				Context.MODE_PRIVATE);

		// carrega a preferencia de tema
		if (prefs.getString("theme", "light").equals("black")) {
			// The theme is set before setContentView so the inflated layout picks up its styles.
			this.setTheme(R.style.backblack);
			this.setContentView(R.layout.transferencia);
			LinearLayout layoutroot = (LinearLayout) findViewById(R.id.root);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.bkgestor);
			layoutroot.setBackgroundDrawable(drawable);

		} else {

			this.setTheme(R.style.backlight);
			this.setContentView(R.layout.transferencia);
			LinearLayout layoutroot = (LinearLayout) findViewById(R.id.root);
			Drawable drawable = this.getResources().getDrawable(
					R.drawable.backgroundlight);
			layoutroot.setBackgroundDrawable(drawable);
		}

		// The title bar image is tiled in both directions instead of stretched.
		BitmapDrawable bd = new BitmapDrawableNoMinimumSize(getResources(),
				R.drawable.barback);
		bd.setTileModeX(TileMode.REPEAT);
		bd.setTileModeY(TileMode.REPEAT);
		findViewById(R.id.barraTitulo).setBackgroundDrawable(bd);

		txtValor = (EditText) findViewById(R.id.txtValor);
		spinnerContaOrigem = (Spinner) findViewById(R.id.spinnerContaOrigem);
		spinnerContaDestino = (Spinner) findViewById(R.id.spinnerContaDestino);

		// This value is passed to every Contas, Moedas and Transacoes object the screen creates.
		this.globalNomeAmbiente = this.getIntent().getStringExtra(
				"globalNomeAmbiente");

		// Reads the accounts off the UI thread, ordered by iId, skipping rows whose iRemovido is
		// set to a nonzero value; columns 0, 1 and 4 hold the id, name and currency code.
		final Runnable thCarregarContas = new Runnable() {
			public void run() {
				Contas contas = new Contas(getApplicationContext(),
						globalNomeAmbiente);
				Cursor l = contas.listar(
						" (iRemovido IS NULL OR iRemovido = 0)", "iId");
				qtListaContas = l.getCount();
				mArrayListContas = new ArrayList<String>();
				mArrayListContasCodigos = new ArrayList<Integer>();
				// Adding the placeholder to both lists keeps them aligned, so a spinner position
				// can index the code list directly.
				mArrayListContasCodigos.add(0);
				mArrayListContas.add(String.valueOf(getResources().getString(
						R.string.selecioneConta)));
				while (l.moveToNext()) {
					int iId = l.getInt(0);
					String sNome = l.getString(1);
					int iMoeda = l.getInt(4);
					// One currency lookup per account builds a label such as "Savings ($)".
					Moedas moedas = new Moedas(getApplicationContext(),
							globalNomeAmbiente);
					moedas.consultar("iId=" + iMoeda);
					String simboloMoeda = moedas.getsSimbolo();
					mArrayListContasCodigos.add(iId);
					mArrayListContas.add(String.valueOf(sNome + " ("
							+ simboloMoeda + ")"));

				}

				contas.close();
				// Adapters must be attached on the UI thread; because both spinners share one
				// adapter, a position means the same account in either.
				runOnUiThread(new Runnable() {
					public void run() {
						ArrayAdapter<String> adapterContas = new ArrayAdapter<String>(
								TransferenciaActivity.this,
								R.layout.spinner_item_custom, mArrayListContas);
						spinnerContaOrigem.setAdapter(adapterContas);
						spinnerContaDestino.setAdapter(adapterContas);
						final Calendar c = Calendar.getInstance();
						pYear = c.get(Calendar.YEAR);
						pMonth = c.get(Calendar.MONTH);
						pDay = c.get(Calendar.DATE);
					}
				});
			}
		};
		new Thread(thCarregarContas).start();

		spinnerContaOrigem
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						// Choosing the placeholder stores 0, which salvarLancamento rejects.
						codContaOrigemSelecionada = mArrayListContasCodigos
								.get(parentView.getSelectedItemPosition());

					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});

		spinnerContaDestino
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					public void onItemSelected(AdapterView<?> parentView,
							View selectedItemView, int position, long id) {

						codContaDestinoSelecionada = mArrayListContasCodigos
								.get(parentView.getSelectedItemPosition());

					}

					public void onNothingSelected(AdapterView<?> arg0) {

					}
				});
	}

	/**
	 * Takes the clicked View without using it; parsing happens here, and validation and inserts
	 * run on a new thread.
	 */
	public void salvarLancamento(View view) {

		txtValor = (EditText) findViewById(R.id.txtValor);

		try {
			// A comma decimal mark ("12,50") is read as '.'; an empty field marks the value invalid.
			dValor = Double.parseDouble(txtValor.getText().toString().replace(",", "."));
			valorInvalido = false;
		} catch (NumberFormatException e) {
			valorInvalido = true;
		}

		// The Date constructor expects the year minus 1900 and a zero-based month, which matches
		// what Calendar gave; the result is formatted as four-digit year, two-digit month and
		// two-digit day.
		dataVencimento = new SimpleDateFormat("yyyy-MM-dd").format(new Date(
				pYear - 1900, pMonth, pDay));

		final Runnable thSalvarTransferencia = new Runnable() {
			long linhasInseridasOrigem;
			long linhasInseridasDestino;

			public void run() {

				// Checks run in order: valid amount, then two distinct real accounts, then
				// matching currency; each failure shows its own toast and inserts nothing.
				if (valorInvalido == false) {
					// For example, origin 3 with destination 3 is rejected, and so is any pair
					// with a 0.
					if (codContaOrigemSelecionada != codContaDestinoSelecionada
							&& codContaOrigemSelecionada != 0
							&& codContaDestinoSelecionada != 0) {

						Contas contas = new Contas(getApplicationContext(),
								globalNomeAmbiente);
						// One Contas object is reused, so each getiMoeda must be read right after
						// its own consultar, before the next query replaces the loaded row.
						contas.consultar("iId=" + codContaOrigemSelecionada);
						int contaOrigemMoeda = contas.getiMoeda();
						contas.consultar("iId=" + codContaDestinoSelecionada);
						int contaDestinoMoeda = contas.getiMoeda();

						// Accounts match only on currency code; no conversion is done, so both
						// rows carry the same dValor.
						if (contaOrigemMoeda == contaDestinoMoeda) {

							// saida
							Transacoes transacoesOrigem = new Transacoes(
									getApplicationContext(), globalNomeAmbiente);
							transacoesOrigem.setsNome(getResources().getString(
									R.string.transferencia));
							transacoesOrigem.setdValor(dValor);
							transacoesOrigem.setiParticipante(1);
							transacoesOrigem
									.setiConta(codContaOrigemSelecionada);
							transacoesOrigem.setiCategoria(0);
							transacoesOrigem.setdtData(dataVencimento);
							transacoesOrigem.setiStatus(1);
							linhasInseridasOrigem = transacoesOrigem.inserir();

							// entrada
							Transacoes transacoesDestino = new Transacoes(
									getApplicationContext(), globalNomeAmbiente);
							transacoesDestino.setsNome(getResources()
									.getString(R.string.transferencia));
							transacoesDestino.setdValor(dValor);
							transacoesDestino.setiParticipante(1);
							transacoesDestino
									.setiConta(codContaDestinoSelecionada);
							transacoesDestino.setiCategoria(-1);
							transacoesDestino.setdtData(dataVencimento);
							transacoesDestino.setiStatus(1);

							linhasInseridasDestino = transacoesDestino
									.inserir();

							// Success is reported only when both inserts return a positive value.
							if (linhasInseridasOrigem > 0
									&& linhasInseridasDestino > 0) {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												TransferenciaActivity.this,
												R.string.transferidoSucesso,
												Toast.LENGTH_SHORT).show();
									}
								});
								// Result code 1 tells the calling activity that a transfer was
								// saved.
								setResult(1);
								finish();
							} else {
								runOnUiThread(new Runnable() {
									public void run() {
										Toast.makeText(
												TransferenciaActivity.this,
												R.string.transferidoFalha,
												Toast.LENGTH_SHORT).show();
									}
								});

							}

						} else {
							runOnUiThread(new Runnable() {
								public void run() {
									Toast.makeText(
											TransferenciaActivity.this,
											R.string.transferenciaMoedasInvalidas,
											Toast.LENGTH_SHORT).show();
								}
							});
						}
					} else {
						runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(TransferenciaActivity.this,
										R.string.preenchaCamposObrigatorios,
										Toast.LENGTH_SHORT).show();
							}
						});
					}
				} else {
					// valorInvalido was set by the parse in salvarLancamento before this thread
					// started.
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(TransferenciaActivity.this,
									R.string.transferenciaValorInvalido,
									Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		};
		new Thread(thSalvarTransferencia).start();

	}

}
