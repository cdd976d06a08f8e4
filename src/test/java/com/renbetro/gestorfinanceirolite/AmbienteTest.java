/*
 * Robolectric tests of the main screen: each test builds an environment through the first-run
 * wizard, inserts currencies, accounts, goals and entries through the model classes, opens
 * AmbienteActivity and, after esperar lets its worker threads finish, compares what the pages
 * show. Helpers flatten view groups into strings, pull rows from list adapters, find the latest
 * alert, answer the filter screen with a made-up result and sample pie bitmaps at chosen angles.
 * Ids rely on the wizard's order: currency 1 is "R$", account 1 is "Carteira", participant 1 is
 * "Ana".
 */
package com.renbetro.gestorfinanceirolite;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.*;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen, its four pages, filters, menu and error log. */
public class AmbienteTest extends AppTestBase {

	/**
	 * Dates in this form sort as strings in date order, which the period test uses with compareTo.
	 */
	private static final SimpleDateFormat ISO = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

	/**
	 * Today moved by a number of days, e.g. dia(-3) is three days ago.
	 */
	private static String dia(int dias) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, dias);
		return ISO.format(c.getTime());
	}

	/**
	 * Status 0 entries show as pending on the home page and status 1 entries in the statement;
	 * categories 0 and -1 are used below as the two legs of a transfer.
	 */
	private void lancar(String nome, int categoria, int conta, String data, double valor, int status) {
		Transacoes t = new Transacoes(app(), ambiente());
		t.setsNome(nome);
		t.setiParticipante(1);
		t.setiCategoria(categoria);
		t.setiConta(conta);
		t.setdtData(data);
		t.setdValor(valor);
		t.setiStatus(status);
		t.inserir();
	}

	/** Currency "US$" (id 2) with account "Dolar" (id 2) opened with the given balance. */
	private void dolar(double saldo) {
		Moedas m = new Moedas(app(), ambiente());
		m.setsSimbolo("US$");
		m.inserir();
		Contas c = new Contas(app(), ambiente());
		c.setsNome("Dolar");
		c.setsInfo("");
		// Currency 2 is the one inserted just above, since the wizard already created "R$" as
		// currency 1.
		c.setiMoeda(2);
		c.setdSaldo(saldo);
		c.inserir();
	}

	/**
	 * With alert 80 and value 100, a spend of 90 puts the goal "in alert" in the test below, and a
	 * spend of 60 on a goal of 50 counts as exceeded.
	 */
	private void meta(String nome, int categoria, double valor) {
		Metas m = new Metas(app(), ambiente());
		m.setsNome(nome);
		m.setiCategoria(categoria);
		m.setiPeriodo(30);
		m.setiMoeda(1);
		m.setdValorMeta(valor);
		m.setiAlerta(80);
		m.inserir();
	}

	/**
	 * Waits afterwards because items such as refresh reload on a worker thread.
	 */
	private void menu(AmbienteActivity a, int id) {
		shadowOf(a).clickMenuItem(id);
		esperar();
	}

	private String texto(int id, Object... args) {
		return app().getString(id, args);
	}

	/**
	 * Builds the "Title (Period)" form the page titles use.
	 */
	private String titulo(int id, int periodo) {
		return texto(id) + " (" + texto(periodo) + ")";
	}

	private String texto(AmbienteActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * A TextView gives its text, a nested group gives its children's texts joined by " | ", and
	 * any other view gives its class name, so a chart row reads "<ImageView>".
	 */
	private List<String> textos(ViewGroup grupo) {
		List<String> r = new ArrayList<>();
		for (int i = 0; i < grupo.getChildCount(); i++) {
			View v = grupo.getChildAt(i);
			if (v instanceof TextView) {
				r.add(((TextView) v).getText().toString());
			} else if (v instanceof ViewGroup) {
				r.add(String.join(" | ", textos((ViewGroup) v)));
			} else {
				r.add("<" + v.getClass().getSimpleName() + ">");
			}
		}
		return r;
	}

	private List<String> textos(AmbienteActivity a, int id) {
		return textos((ViewGroup) a.findViewById(id));
	}

	/**
	 * Counts the adapter's rows, not the rows laid out on screen.
	 */
	private int linhas(AmbienteActivity a, int lista) {
		return ((ListView) a.findViewById(lista)).getCount();
	}

	/** Texts of every row of a list, one row a line. */
	private String lista(AmbienteActivity a, int lista) {
		String r = "";
		for (int i = 0; i < linhas(a, lista); i++) {
			r += String.join(" | ", textos((ViewGroup) linha(a, lista, i))) + "\n";
		}
		return r;
	}

	/**
	 * Asks the adapter for a new row view, with no view to reuse, so rows off screen can be read
	 * too.
	 */
	private View linha(AmbienteActivity a, int lista, int pos) {
		ListView lv = a.findViewById(lista);
		return lv.getAdapter().getView(pos, null, lv);
	}

	/** Message of the latest shown alert that is not the load's progress dialog. */
	private AlertDialog alerta() {
		// Scans from the newest dialog; ProgressDialog extends AlertDialog, so it has to be left
		// out by name.
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int i = ds.size() - 1; i >= 0; i--) {
			if (ds.get(i) instanceof AlertDialog && !(ds.get(i) instanceof ProgressDialog)) {
				return (AlertDialog) ds.get(i);
			}
		}
		return null;
	}

	/**
	 * Waits after the click because an answer such as "try again" starts a reload.
	 */
	private void responder(AlertDialog d, int botao) {
		d.getButton(botao).performClick();
		esperar();
	}

	private static String ler(File f) throws Exception {
		return new String(Files.readAllBytes(f.toPath()), "UTF-8");
	}

	private static String mensagem(AlertDialog d) {
		return shadowOf(d).getMessage().toString();
	}

	/**
	 * Formats a date in the device's short date format, as the page titles do for a custom period.
	 */
	private String fmt(String yyyyMMdd) throws Exception {
		return android.text.format.DateFormat.getDateFormat(app()).format(ISO.parse(yyyyMMdd));
	}

	/**
	 * Gives the entry names of the visible buttons in a fixed order, separated by spaces, so each
	 * page's set can be compared as one string.
	 */
	private String botoesVisiveis(AmbienteActivity a) {
		String s = "";
		for (View b : new View[] {a.imgBtMeta, a.imgBtLancamento, a.imgBtFilterPendentes, a.imgBtFilterExtrato,
				a.imgBtFilterAnalise}) {
			s += b.getVisibility() == View.VISIBLE ? a.getResources().getResourceEntryName(b.getId()) + " " : "";
		}
		return s.trim();
	}

	/** Opens the page's filter and answers it as FiltroActivity does (account 1 Carteira, participant 1 Ana). */
	private Intent filtrarCom(AmbienteActivity a, int botao, int codPeriodo, String d1, String d2, int conta, int part) {
		// Result code 1 and these extras are what the page expects back; the request is returned
		// so callers can check what the screen asked the filter for.
		clicar(a, botao);
		Intent pedido = shadowOf(a).getNextStartedActivityForResult().intent;
		Intent r = new Intent().putExtra("codPeriodo", codPeriodo).putExtra("data1", d1).putExtra("data2", d2)
				.putExtra("codConta", conta).putExtra("nomeContaSelecionada", conta > 0 ? "Carteira" : "")
				.putExtra("codParticipante", part).putExtra("nomeParticipanteSelecionada", part > 0 ? "Ana" : "");
		shadowOf(a).receiveResult(pedido, 1, r);
		esperar();
		return pedido;
	}

	// ---- main screen and tabs ----

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void telaPrincipalTemQuatroAbasEBotoesPorPagina() {
		criarAmbiente("", "100");
		AmbienteActivity a = abrir(AmbienteActivity.class);
		assertEquals(4, a.mPager.getAdapter().getCount());
		List<String> titulos = new ArrayList<>();
		for (int i = 0; i < 4; i++) {
			titulos.add(a.mPager.getAdapter().getPageTitle(i).toString());
		}
		assertEquals(Arrays.asList("METAS", "INÍCIO", "EXTRATO", "ANÁLISE"), titulos);
		ViewGroup abas = (ViewGroup) ((ViewGroup) a.findViewById(R.id.indicator)).getChildAt(0);
		for (int i = 0; i < 4; i++) {
			TextView aba = (TextView) abas.getChildAt(i);
			// The end of the first line equals the title's length only when the whole title fits
			// on one line.
			assertEquals(titulos.get(i), titulos.get(i).length(), aba.getLayout().getLineEnd(0));
		}
		// The screen opens on page 1, the home page, showing the entry button and the pending
		// filter.
		assertEquals(1, a.mPager.getCurrentItem());
		assertEquals("imgBtLancamento imgBtFilterPendentes", botoesVisiveis(a));
		String[] esperado = {"imgBtMeta", "imgBtLancamento imgBtFilterPendentes", "imgBtLancamento imgBtFilterExtrato",
				"imgBtLancamento imgBtFilterAnalise"};
		// Visits the pages in the order 0, 2, 3, 1, so each page's buttons are checked after
		// moving from a different page and the loop ends back on the home page.
		for (int p : new int[] {0, 2, 3, 1}) {
			a.mPager.setCurrentItem(p);
			esperar();
			assertEquals(esperado[p], botoesVisiveis(a));
		}
		assertNull(alerta());
		// The load's progress dialog must be closed again once the load ends.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			assertFalse(d.isShowing());
		}
		assertEquals(Arrays.asList("R$ 100.00"), textos(a, R.id.vfHomeSaldoTotal));
		assertEquals(texto(R.string.nenhumAlertaAtingido), texto(a, R.id.tvHomeAlerta));
	}

	/** The pages come at the window's first layout; a load that ends before it must not fail. */
	@Test
	public void primeiraCargaEsperaAsPaginas() {
		criarAmbiente("", "100");
		// The activity is resumed before it is made visible, so the first load can finish before
		// the window's first layout creates the pages.
		org.robolectric.android.controller.ActivityController<AmbienteActivity> tela =
				Robolectric.buildActivity(AmbienteActivity.class, intent(AmbienteActivity.class)).create().start().resume();
		esperar();
		AmbienteActivity a = tela.visible().get();
		esperar();
		assertNull(alerta());
		assertEquals(Arrays.asList("R$ 100.00"), textos(a, R.id.vfHomeSaldoTotal));
	}

	// ---- home: balances and pending entries ----

	/** Pending totals per currency (leading currency first, transfer legs left out) and overdue rows. */
	@Test
	public void inicioMostraSaldosPendentesPorMoedaEVencidos() {
		// Receivable: R$ 50 (Salario) and US$ 3 (Bonus EUA); payable: R$ 30 (Luz) and US$ 7
		// (Aluguel EUA); the 1000 transfer legs count in neither, yet all six pending entries are
		// listed.
		criarAmbiente("", "100");
		dolar(20);
		lancar("Aluguel EUA", 4, 2, dia(-3), 7, 0);
		lancar("Bonus EUA", 14, 2, dia(2), 3, 0);
		lancar("Salario", 14, 1, dia(3), 50, 0);
		lancar("Luz", 3, 1, dia(4), 30, 0);
		lancar("Transf", 0, 1, dia(5), 1000, 0);
		lancar("Transf", -1, 2, dia(5), 1000, 0);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		assertEquals(Arrays.asList("R$ 100.00", "US$ 20.00"), textos(a, R.id.vfHomeSaldoTotal));
		assertEquals(Arrays.asList("R$ 50.00", "US$ 3.00"), textos(a, R.id.vfPendentesAReceber));
		assertEquals(Arrays.asList("R$ 30.00", "US$ 7.00"), textos(a, R.id.vfPendentesAPagar));
		assertEquals(6, linhas(a, R.id.listHomePendentes));
		// The list is in date order, so the entry three days overdue comes first, drawn in
		// #FF4400, and the next one is not.
		TextView vencido = linha(a, R.id.listHomePendentes, 0).findViewById(R.id.itemPendentesDescricao);
		TextView futuro = linha(a, R.id.listHomePendentes, 1).findViewById(R.id.itemPendentesDescricao);
		assertTrue(vencido.getText().toString().contains("Aluguel EUA"));
		assertEquals(Color.parseColor("#FF4400"), vencido.getCurrentTextColor());
		assertTrue(futuro.getText().toString().contains("Bonus EUA"));
		assertNotEquals(Color.parseColor("#FF4400"), futuro.getCurrentTextColor());
		assertEquals(titulo(R.string.lancamentosPendentes, R.string.periodoTodos), texto(a, R.id.tvTituloPendentes));
		assertEquals(texto(R.string.avisoVencendo, "1"), texto(a, R.id.tvHomeAlerta));
	}

	@Test
	public void alertaContaMetasEmAlertaUltrapassadasEVencidos() {
		// Mercado has 90 of 100 spent and is in alert; Lazer (10 of 100) and Carro (nothing spent)
		// are not.
		criarAmbiente("", "1000");
		meta("Mercado", 3, 100);
		meta("Carro", 4, 50);
		meta("Lazer", 9, 100);
		lancar("Feira", 3, 1, dia(0), 90, 1);
		lancar("Cinema", 9, 1, dia(0), 10, 1);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		assertEquals(texto(R.string.estaEmNivelAlerta, "1"), texto(a, R.id.tvHomeAlerta));

		// Pneu takes Carro to 60 of 50, so it is exceeded, and the pending Luz dated today adds
		// one entry to the due notice.
		lancar("Pneu", 4, 1, dia(0), 60, 1);
		lancar("Luz", 3, 1, dia(0), 5, 0);
		menu(a, AmbienteActivity.ATUALIZAR);
		assertEquals(texto(R.string.alertaEUltrapassouMeta, "1", "1") + " | "
				+ texto(R.string.avisoVencendo, "1"), texto(a, R.id.tvHomeAlerta));

		// Removing goal 1 (Mercado) and the Luz entry leaves only the exceeded Carro in the
		// message.
		new Metas(app(), ambiente()).excluir(1);
		new Transacoes(app(), ambiente()).excluir((int) numero("SELECT iId FROM transacoes WHERE sNome='Luz'"));
		menu(a, AmbienteActivity.ATUALIZAR);
		assertEquals(texto(R.string.ultrapassouMeta, "1"), texto(a, R.id.tvHomeAlerta));
	}

	// ---- statement ----

	@Test
	public void extratoMostraEfetivadosComTotaisPorMoedaETransferencias() {
		// Only effected entries of the last seven days are listed; Pendente is pending and Antigo
		// is 20 days old.
		criarAmbiente("", "100");
		dolar(20);
		lancar("Feira", 3, 1, dia(0), 30, 1);
		lancar("Pendente", 3, 1, dia(0), 99, 0);
		lancar("Antigo", 3, 1, dia(-20), 40, 1);
		lancar("Envio", 0, 1, dia(-1), 25, 1);
		lancar("Envio", -1, 2, dia(-1), 25, 1);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		a.mPager.setCurrentItem(2);
		esperar();
		assertEquals(titulo(R.string.lancamentos, R.string.periodoUltimos7), texto(a, R.id.tvTituloLancamentos));
		String t = lista(a, R.id.listExtrato);
		// Besides Feira and both transfer legs, the list holds the opening balances that produce
		// the R$ 100 and US$ 20 credit totals.
		assertEquals(t, 5, linhas(a, R.id.listExtrato));
		assertFalse(t, t.contains("Pendente") || t.contains("Antigo"));
		assertTrue(t, t.contains(texto(R.string.transfDe) + " - Carteira | R$ -25.00"));
		assertTrue(t, t.contains(texto(R.string.transfPara) + " - Dolar | US$ 25.00"));
		assertTrue(t, t.contains("Feira\n" + texto(R.string.catAlimentacao) + " - Carteira | R$ 30.00"));
		// A TreeSet sorts the texts so the check does not depend on the order of the currencies;
		// the transfer counts in neither the credit nor the debit totals.
		assertEquals("[R$ 100.00, US$ 20.00]", new TreeSet<>(textos(a, R.id.vfExtratoCredito)).toString());
		assertEquals("[R$ 30.00, US$ 0.00]", new TreeSet<>(textos(a, R.id.vfExtratoDebito)).toString());
	}

	// ---- filter ----

	private void selecionar(FiltroActivity f, int id, int pos) {
		((Spinner) f.findViewById(id)).setSelection(pos);
		esperar();
	}

	/**
	 * Joins the values of the given extras with spaces; an absent extra shows as "null".
	 */
	@SuppressWarnings("deprecation")
	private static String extras(Intent i, String... chaves) {
		String r = "";
		for (String k : chaves) {
			r += i.getExtras().get(k) + " ";
		}
		return r.trim();
	}

	/**
	 * A touch on the date field opens its date picker; the picker's month counts from 0, so
	 * "2024-12-25" is set as 2024, 11, 25.
	 */
	private void escolherData(FiltroActivity f, int campo, String yyyyMMdd) {
		String[] p = yyyyMMdd.split("-");
		long t = SystemClock.uptimeMillis();
		f.findViewById(campo).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog d = (DatePickerDialog) ShadowDialog.getLatestDialog();
		d.updateDate(Integer.parseInt(p[0]), Integer.parseInt(p[1]) - 1, Integer.parseInt(p[2]));
		responder(d, DialogInterface.BUTTON_POSITIVE);
	}

	@Test
	public void filtroPersonalizadoVoltaEPaginaRecarregaComTitulo() throws Exception {
		criarAmbiente("", "100");
		lancar("Dentro", 3, 1, dia(2), 30, 0);
		lancar("Fora", 3, 1, dia(20), 40, 0);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		clicar(a, R.id.imgBtFilterPendentes);
		ShadowActivity.IntentForResult pedido = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(FiltroActivity.class.getName(), pedido.intent.getComponent().getClassName());
		assertEquals(AmbienteActivity.FILTROPENDENTES, pedido.requestCode);
		// Before any filter, the pending page asks for period code 0 from today with no account
		// and no participant.
		assertEquals(ambiente() + " pendentes 0 " + dia(0) + " 0 0", extras(pedido.intent, "globalNomeAmbiente", "tipo",
				"codPeriodo", "data1", "codConta", "codParticipante"));

		FiltroActivity f = abrir(FiltroActivity.class, pedido.intent);
		assertEquals(texto(R.string.filtroPendentes), f.txtTituloFiltro.getText().toString());
		// Position 7 is the custom period, which shows the two date fields; the filter then
		// returns period code 99.
		selecionar(f, R.id.spinnerPeriodo, 7);
		assertEquals(View.VISIBLE, f.findViewById(R.id.grupoPeriodo).getVisibility());
		escolherData(f, R.id.txtData1, dia(-1));
		escolherData(f, R.id.txtData2, dia(5));
		selecionar(f, R.id.spinnerConta, 1);
		selecionar(f, R.id.spinnerParticipante, 1);
		f.filtrar(null);
		esperar();
		assertEquals(1, shadowOf(f).getResultCode());
		assertTrue(f.isFinishing());
		Intent r = shadowOf(f).getResultIntent();
		assertEquals("99 " + dia(-1) + " " + dia(5) + " 1 1", extras(r, "codPeriodo", "data1", "data2", "codConta",
				"codParticipante"));

		shadowOf(a).receiveResult(pedido.intent, 1, r);
		esperar();
		assertEquals(texto(R.string.lancamentosPendentes) + " (" + fmt(dia(-1)) + " - " + fmt(dia(5)) + ")\nCarteira - Ana",
				texto(a, R.id.tvTituloPendentes));
		// Only "Dentro", due in two days, falls within yesterday to five days ahead; "Fora" is due
		// in 20 days.
		assertEquals(1, linhas(a, R.id.listHomePendentes));
		assertTrue(lista(a, R.id.listHomePendentes).contains("Dentro"));
	}

	@Test
	public void codigosDePeriodoDefinemDatasETitulo() throws Exception {
		criarAmbiente("", "100");
		lancar("Antigo", 3, 1, dia(-20), 40, 1);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		a.mPager.setCurrentItem(2);
		esperar();
		Calendar c = Calendar.getInstance();
		// DAY_OF_WEEK counts Sunday as 1, so moving back DAY_OF_WEEK minus 1 days lands on this
		// week's Sunday; six days on is Saturday.
		c.add(Calendar.DAY_OF_YEAR, 1 - c.get(Calendar.DAY_OF_WEEK));
		String domingo = ISO.format(c.getTime());
		c.add(Calendar.DATE, 6);
		String sabado = ISO.format(c.getTime());
		c = Calendar.getInstance();
		c.set(Calendar.DAY_OF_MONTH, 1);
		String primeiro = ISO.format(c.getTime());
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		String ultimo = ISO.format(c.getTime());
		// Each case holds a period code, the dates the page must derive from it, and the period
		// name in the title; the dates sent with the answer are ignored except for code 0, which
		// keeps them yet still lists every entry.
		Object[][] casos = {
				{-30, dia(-30), dia(0), R.string.periodoUltimos30},
				{-7, dia(-7), dia(0), R.string.periodoUltimos7},
				{7, dia(0), dia(7), R.string.periodoProximos7},
				{30, dia(0), dia(30), R.string.periodoProximos30},
				{77, domingo, sabado, R.string.periodoSemana},
				{3030, primeiro, ultimo, R.string.periodoMes},
				{0, "2000-01-01", "2000-01-02", R.string.periodoTodos}};
		String antigo = dia(-20);
		for (Object[] caso : casos) {
			int codigo = (Integer) caso[0];
			filtrarCom(a, R.id.imgBtFilterExtrato, codigo, "2000-01-01", "2000-01-02", 0, 0);
			assertEquals(caso[1] + " - " + caso[2], a.dataExtrato1 + " - " + a.dataExtrato2);
			assertEquals(titulo(R.string.lancamentos, (Integer) caso[3]),
					texto(a, R.id.tvTituloLancamentos));
			// The yyyy-MM-dd strings compare in date order, so Antigo, 20 days ago, is counted
			// only in the periods that cover it; one other row is in range every time.
			boolean comAntigo = codigo == 0
					|| (antigo.compareTo((String) caso[1]) >= 0 && antigo.compareTo((String) caso[2]) <= 0);
			assertEquals("codigo " + codigo, comAntigo ? 2 : 1, linhas(a, R.id.listExtrato));
		}
	}

	/** In the app's own language (pt-BR: dd/MM/y) the custom period shows the whole real dates. */
	@Test
	@Config(qualifiers = "pt-rBR")
	public void periodoPersonalizadoMostraDatasReaisNosTitulos() {
		criarAmbiente("", "100");
		lancar("Natal", 3, 1, "2024-12-25", 40, 1);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		// The page asks with its current code: -7 for the statement here and -30 for the analysis
		// below.
		Intent pedido = filtrarCom(a, R.id.imgBtFilterExtrato, 99, "2024-12-01", "2025-01-15", 1, 0);
		assertEquals("extrato -7", extras(pedido, "tipo", "codPeriodo"));
		assertEquals(texto(R.string.lancamentos) + " (01/12/2024 - 15/01/2025)\nCarteira", texto(a, R.id.tvTituloLancamentos));
		assertEquals(1, linhas(a, R.id.listExtrato));

		a.mPager.setCurrentItem(3);
		esperar();
		pedido = filtrarCom(a, R.id.imgBtFilterAnalise, 99, "2024-12-01", "2025-01-15", 0, 1);
		assertEquals("analise -30", extras(pedido, "tipo", "codPeriodo"));
		assertEquals(texto(R.string.analise) + " (01/12/2024 - 15/01/2025)\nAna", texto(a, R.id.tvTituloAnalise));
		// In pt-BR, amounts and percentages use a decimal comma.
		assertTrue(textos(a, R.id.tableAnalise).contains(texto(R.string.catAlimentacao) + " | R$ 40,00 (100,0%)"));
	}

	// ---- analysis ----

	private int cor(int categoria) {
		// Parsed as a long because an eight-digit ARGB hex value can be too large for
		// Integer.parseInt; the cast then keeps the same 32 bits.
		return (int) Long.parseLong(app().getResources().getStringArray(R.array.catColors)[categoria - 1], 16);
	}

	private TableRow linhaAnalise(AmbienteActivity a, int linha) {
		return (TableRow) ((TableLayout) a.findViewById(R.id.tableAnalise)).getChildAt(linha);
	}

	/**
	 * The first cell of a chart row is an ImageView holding the rendered pie bitmap.
	 */
	private Bitmap pizza(AmbienteActivity a, int linha) {
		return ((BitmapDrawable) ((ImageView) linhaAnalise(a, linha).getChildAt(0)).getDrawable()).getBitmap();
	}

	/** Pie colour at half the radius, at an angle in degrees clockwise from 3 o'clock (as drawArc). */
	private void assertFatia(AmbienteActivity a, int linha, double graus, int cor) {
		Bitmap b = pizza(a, linha);
		// Half the radius keeps the sample point well inside the wedge; y grows downward on a
		// bitmap, so positive angles turn clockwise as drawArc does.
		double r = (b.getWidth() - 4) / 4.0;
		double rad = Math.toRadians(graus);
		assertEquals(cor, b.getPixel((int) Math.round(b.getWidth() / 2.0 + r * Math.cos(rad)),
				(int) Math.round(b.getHeight() / 2.0 + r * Math.sin(rad))));
	}

	private int corTexto(AmbienteActivity a, int linha) {
		return ((TextView) linhaAnalise(a, linha).getChildAt(1)).getCurrentTextColor();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void analiseMostraCategoriasComValorPercentualCorEPizza() {
		// The subcategory Padaria, under Alimentação (3), gets id 15, which the entry "Pao" uses.
		criarAmbiente("", "250000.10");
		Categorias sub = new Categorias(app(), ambiente());
		sub.setsNome("Padaria");
		sub.setiTipo(0);
		sub.setiParent(3);
		sub.inserir();
		lancar("Feira", 3, 1, dia(0), 20, 1);
		lancar("Pao", 15, 1, dia(-1), 10, 1);
		lancar("Pneu", 4, 1, dia(-2), 10, 1);
		lancar("Velho", 4, 1, dia(-40), 500, 1);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		a.mPager.setCurrentItem(3);
		esperar();
		// Expenses: Alimentação 20 plus its subcategory's 10 gives 30 of 40, 75%; Automóvel 10
		// gives 25%; "Velho", 40 days old, is outside the default 30 days.
		assertEquals(titulo(R.string.analise, R.string.periodoUltimos30), texto(a, R.id.tvTituloAnalise));
		assertEquals(Arrays.asList("SAÍDA (Total: R$ 40.00)", "<ImageView>", "Alimentação | R$ 30.00 (75.0%)",
				"Automóvel | R$ 10.00 (25.0%)", "ENTRADA (Total: R$ 250000.10)", "<ImageView>",
				"Créditos Iniciais | R$ 250000.10 (100.0%)"), textos(a, R.id.tableAnalise));
		assertEquals(cor(3), corTexto(a, 2));
		assertEquals(cor(4), corTexto(a, 3));
		assertEquals(cor(2), corTexto(a, 6));
		// A 75% first wedge spans 0 to 270 degrees, so 135 lies in Alimentação and 315 in
		// Automóvel; the income pie has a single wedge, so any angle shows its colour.
		assertFatia(a, 1, 135, cor(3));
		assertFatia(a, 1, 315, cor(4));
		assertFatia(a, 5, 300, cor(2));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pizzaDeCadaMoedaTemSoSuasFatiasTambemAposRecarregar() {
		criarAmbiente("", "100");
		dolar(0);
		lancar("Feira", 3, 1, dia(0), 30, 1);
		lancar("Pneu", 4, 1, dia(0), 10, 1);
		lancar("Escola", 5, 2, dia(0), 20, 1);
		lancar("Juros", 14, 2, dia(0), 50, 1);
		AmbienteActivity a = abrir(AmbienteActivity.class);
		// The rows are the R$ expense and income blocks (0 to 6), then the US$ expense block from
		// row 7 and the US$ income block from row 10; each US$ pie has a single category, and the
		// second pass checks that a reload does not carry R$ wedges into it.
		for (int vez = 0; vez < 2; vez++) {
			List<String> linhas = textos(a, R.id.tableAnalise);
			assertEquals(linhas.toString(), 13, linhas.size());
			assertEquals("SAÍDA (Total: US$ 20.00)", linhas.get(7));
			assertFatia(a, 1, 135, cor(3));
			assertFatia(a, 1, 315, cor(4));
			assertFatia(a, 8, 135, cor(5));
			assertFatia(a, 8, 315, cor(5));
			assertFatia(a, 11, 135, cor(14));
			assertFatia(a, 11, 315, cor(14));
			menu(a, AmbienteActivity.ATUALIZAR);
		}
	}

	// ---- about, refresh, exit ----

	@Test
	public void menuSobreAtualizarESair() throws Exception {
		criarAmbiente("", "100");
		AmbienteActivity a = abrir(AmbienteActivity.class);
		menu(a, AmbienteActivity.SOBRE);
		Dialog sobre = ShadowDialog.getLatestDialog();
		assertTrue(sobre.isShowing());
		String versao = app().getPackageManager().getPackageInfo(app().getPackageName(), 0).versionName;
		// The about dialog's title is the app name followed by the installed versionName.
		assertEquals(texto(R.string.app_name) + " " + versao, shadowOf(sobre).getTitle().toString());
		assertEquals(texto(R.string.textoSobre), ((TextView) sobre.findViewById(R.id.TextView01)).getText().toString());
		sobre.findViewById(R.id.ButtonSite).performClick();
		Intent site = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertTrue(site.hasCategory(Intent.CATEGORY_BROWSABLE) && site.getData().getScheme().equals("https"));
		sobre.findViewById(R.id.Button01).performClick();
		assertFalse(sobre.isShowing());

		lancar("Novo", 14, 1, dia(3), 70, 0);
		// A new entry does not appear until the screen is refreshed.
		assertEquals(0, linhas(a, R.id.listHomePendentes));
		menu(a, AmbienteActivity.ATUALIZAR);
		assertEquals(1, linhas(a, R.id.listHomePendentes));
		assertEquals(Arrays.asList("R$ 70.00"), textos(a, R.id.vfPendentesAReceber));

		menu(a, AmbienteActivity.SAIR);
		AlertDialog sair = alerta();
		assertEquals(texto(R.string.perguntaSair), mensagem(sair));
		responder(sair, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(a.isFinishing());
		// The back key is handled by the screen and asks the same question in a new dialog; only a
		// positive answer finishes the activity.
		assertTrue(a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		AlertDialog voltar = alerta();
		assertNotEquals(sair, voltar);
		assertEquals(texto(R.string.perguntaSair), mensagem(voltar));
		responder(voltar, DialogInterface.BUTTON_POSITIVE);
		assertTrue(a.isFinishing());
	}

	// ---- error log ----

	@Test
	public void falhaNoCarregamentoGravaLogEPermiteTentarDeNovo() throws Exception {
		criarAmbiente("", "100");
		// The error log is written to external storage, so the test grants the write permission
		// and mounts storage first.
		shadowOf(app()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// A damaged database: a table that the load reads is missing.
		sql("ALTER TABLE metas RENAME TO metas_fora");
		AmbienteActivity a = abrir(AmbienteActivity.class);
		AlertDialog falha = alerta();
		assertEquals(texto(R.string.falhaAtualizarAmbienteLOG), mensagem(falha));
		// The log lives at <external storage>/<environment>/<environment>-log.log.
		File log = new File(Environment.getExternalStorageDirectory(), ambiente() + "/" + ambiente() + "-log.log");
		String conteudo = ler(log);
		assertTrue(conteudo, conteudo.contains(texto(R.string.app_name) + " Ver.: "));
		assertTrue(conteudo, conteudo.contains("no such table: metas"));
		assertFalse(a.progressDialog.isShowing());
		sql("ALTER TABLE metas_fora RENAME TO metas");
		// With the table restored, the positive button retries the load; alerta still returning
		// the same dialog shows that the retry raised no new alert.
		responder(falha, DialogInterface.BUTTON_POSITIVE);
		assertEquals(falha, alerta());
		assertEquals(Arrays.asList("R$ 100.00"), textos(a, R.id.vfHomeSaldoTotal));

		// A failure while the screen is updated (a pending entry on a removed account), with no
		// storage for the log.
		new Contas(app(), ambiente()).remover(1);
		lancar("Orfao", 3, 1, dia(1), 10, 0);
		// With storage removed the message drops the log notice and the log file keeps its length.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		menu(a, AmbienteActivity.ATUALIZAR);
		AlertDialog semLog = alerta();
		assertNotEquals(falha, semLog);
		assertEquals(texto(R.string.falhaAtualizarAmbiente), mensagem(semLog));
		assertEquals(conteudo.length(), ler(log).length());

		new Transacoes(app(), ambiente()).excluir((int) numero("SELECT iId FROM transacoes WHERE sNome='Orfao'"));
		responder(semLog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(semLog, alerta());
		assertEquals(titulo(R.string.nenhumLancamentoPendente, R.string.periodoTodos), texto(a, R.id.tvTituloPendentes));
	}

	@Test
	public void appendLogCriaPastasAcrescentaEFalhaSemPasta() throws Exception {
		File base = new File(app().getCacheDir(), "logs");
		File arquivo = new File(base, "a/b/x.log");
		Utilidades u = new Utilidades();
		assertTrue(u.appendLog(app(), "um", arquivo.getPath()));
		assertTrue(u.appendLog(app(), "dois", arquivo.getPath()));
		assertEquals("um\ndois\n", ler(arquivo));
		// "ocupado" is a plain file, so no folder can be made under it and appendLog returns
		// false.
		File ocupado = new File(base, "ocupado");
		assertTrue(ocupado.createNewFile());
		assertFalse(u.appendLog(app(), "tres", new File(ocupado, "x.log").getPath()));
	}
}
