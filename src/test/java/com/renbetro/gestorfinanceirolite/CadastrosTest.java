/*
 * Drives the goal editor and the account, currency, category and participant registers through
 * their real activities under Robolectric, checking both the text on screen and the rows written
 * to the environment's database. Helpers build SQL inserts, read rows back as pipe-joined strings,
 * find list rows by adapter position and press each editor's save method by reflection. Most flows
 * run in one order: capture the editor request in the field pedido, open the editor with that
 * intent, save, then replay the result with devolver so the list reloads. devolver reads pedido,
 * so it must follow a call to pedido or editor.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Goals and the registers (accounts, currencies, categories, participants). */
public class CadastrosTest extends AppTestBase {

	/**
	 * Last for-result request captured by pedido(); devolver replays its intent, so each devolver
	 * call refers to the most recently opened editor.
	 */
	private IntentForResult pedido;
	/**
	 * One column list serves both the meta() inserts and the reg() reads, so expected strings
	 * follow this order, e.g. "Mercado|3|30|1|200000.0|50" is name, category, period in days,
	 * currency, value and alert.
	 */
	private static final String METAS = "sNome,iCategoria,iPeriodo,iMoeda,dValorMeta,iAlerta";

	/**
	 * Every entry gets the name 'x' and participant 1. The value goes through %s, which uses
	 * Double.toString and always writes a dot, so 150000.10 becomes 150000.1 whatever the default
	 * locale. Status 1 counts toward goals and status 0 is left out.
	 */
	private String lanc(int cat, int conta, String data, double valor, int status) {
		return String.format("INSERT INTO transacoes(sNome,iParticipante,iCategoria,iConta,dtData,dValor,iStatus)"
				+ " VALUES('x',1,%d,%d,'%s',%s,%d)", cat, conta, data, valor, status);
	}

	/**
	 * The goal value is an int, so seeded goals always hold whole amounts.
	 */
	private String meta(String nome, int cat, int periodo, int moeda, int valor, int alerta) {
		return String.format("INSERT INTO metas(" + METAS + ") VALUES('%s',%d,%d,%d,%d,%d)", nome, cat, periodo, moeda, valor, alerta);
	}

	/**
	 * The caller's calendar is cloned and left unchanged. somas is read as (field, amount) pairs
	 * applied in order, e.g. dia(mes, M, 1, D, -1) goes to the 1st of next month and then back one
	 * day, the last day of this month. An odd count overruns the array.
	 */
	private String dia(Calendar c, int... somas) {
		Calendar d = (Calendar) c.clone();
		for (int i = 0; i < somas.length; i += 2) d.add(somas[i], somas[i + 1]);
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(d.getTime());
	}

	/** The editor's save button; result 0 means the screen must refuse and stay open. */
	private void salvar(Activity tela, int msg, int resultado) {
		// Looked up on the runtime class, so the one helper works for every editor that exposes a
		// public salvarAlterarcoes(View). The view argument is null, and reflective checked
		// exceptions are rethrown unchecked so tests need no throws clause.
		try {
			tela.getClass().getMethod("salvarAlterarcoes", View.class).invoke(tela, (Object) null);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		esperar();
		assertEquals(texto(msg), toast());
		// A refusal must leave the editor open; an accepted save must finish it and set exactly
		// the expected result code (1 for goals, 2 for the register editors in these tests).
		assertEquals(resultado != 0, tela.isFinishing());
		if (resultado != 0) assertEquals(resultado, shadowOf(tela).getResultCode());
	}

	private void devolver(Activity origem, int resultado) {
		// Hands the result back on the original request intent with no data, which is what makes
		// the calling list or AmbienteActivity reload.
		shadowOf(origem).receiveResult(pedido.intent, resultado, null);
		esperar();
	}

	private String reg(String tabela, String colunas, String onde) {
		// Commas become SQLite string concatenation, so "sNome,iTipo" selects sNome||'|'||iTipo
		// and the row reads as one string. Passing onde "1" gives WHERE 1, used when the table
		// holds a single row.
		return textoDe(ambiente(), "SELECT " + colunas.replace(",", "||'|'||") + " FROM " + tabela + " WHERE " + onde);
	}

	/** Checks the editor asked for a result, with the app's extras. */
	private IntentForResult pedido(Activity origem, Class<?> tela, int id) {
		pedido = shadowOf(origem).getNextStartedActivityForResult();
		assertEquals(tela.getName(), pedido.intent.getComponent().getClassName());
		assertEquals(ambiente(), pedido.intent.getStringExtra("globalNomeAmbiente"));
		// The default of -9 makes a missing extra fail, distinct from 0, which is the id a new
		// item is requested with.
		assertEquals(id, pedido.intent.getIntExtra("idItemSelecionado", -9));
		return pedido;
	}

	private <T extends Activity> T editor(Activity origem, Class<T> tela, int id) {
		return abrir(tela, pedido(origem, tela, id).intent);
	}

	/** Options menu of AmbienteActivity: the register list it starts. */
	private <T extends Activity> T abrirPeloMenu(int item, Class<T> tela) {
		AmbienteActivity amb = abrir(AmbienteActivity.class);
		amb.onMenuItemSelected(0, new RoboMenuItem(item));
		// The register lists are started with a plain startActivity, so this reads the ordinary
		// started-activity queue rather than the for-result one.
		Intent i = shadowOf(amb).getNextStartedActivity();
		assertEquals(tela.getName(), i.getComponent().getClassName());
		assertEquals(ambiente(), i.getStringExtra("globalNomeAmbiente"));
		return abrir(tela, i);
	}

	private ListView lista(Activity a, int id) { return (ListView) a.findViewById(id); }

	/**
	 * Builds a fresh row view each time (convertView null), so it reflects the adapter's current
	 * data after a reload.
	 */
	private View linha(ListView lv, int pos) { return lv.getAdapter().getView(pos, null, lv); }

	private String texto(ListView lv, int pos, int id) { return ((TextView) linha(lv, pos).findViewById(id)).getText().toString(); }

	/**
	 * Returns -1 when no row has that name, which is how removal from the list is asserted.
	 */
	private int posicao(ListView lv, String nome) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texto(lv, i, R.id.itemNome).equals(nome)) return i;
		}
		return -1;
	}

	private MenuItem contexto(int id, ListView lv, int pos) {
		// The row position doubles as the item id in the context-menu info.
		return itemDeContexto(id, linha(lv, pos), pos, pos);
	}

	/**
	 * Builds the delete confirmation as "<perguntaExcluir> <name> ?", with the name exactly as the
	 * list shows it, including any "- " prefix.
	 */
	private String pergunta(String nome) { return texto(R.string.perguntaExcluir) + " " + nome + " ?"; }

	private void avisou(int msg) { assertEquals(texto(msg), toast()); }

	/** Context "excluir" on a row, then "sim" on the question shown. */
	private void excluir(Activity tela, int item, ListView lv, int pos, String mensagem) {
		// Selecting the context item must raise a confirmation; the dialog message is checked
		// before the positive button is pressed.
		tela.onMenuItemSelected(6, contexto(item, lv, pos));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(mensagem, shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		esperar();
	}

	private void selecionar(Activity a, int id, String item) {
		Spinner s = (Spinner) a.findViewById(id);
		// No break is used, so with duplicate labels the last match wins; the final assertion
		// fails if the label is absent.
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			if (s.getAdapter().getItem(i).toString().equals(item)) s.setSelection(i);
		}
		esperar();
		assertEquals(item, s.getSelectedItem().toString());
	}

	private String selecionado(Activity a, int id) { return ((Spinner) a.findViewById(id)).getSelectedItem().toString(); }

	private String campo(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

	private ProgressBar barra(ListView lv, int pos) { return (ProgressBar) linha(lv, pos).findViewById(R.id.itemMetaBarra); }

	/**
	 * Returns the drawable resource the row's progress bar was inflated from, which is how the
	 * colour band is identified.
	 */
	private int banda(ListView lv, int pos) { return shadowOf(barra(lv, pos).getProgressDrawable()).getCreatedFromResId(); }

	// ---- goals ----

	@Test
	public void metaNovaPeloBotaoApareceComProgressoEAbreNoClique() {
		// Fresh environment with an empty password and an opening balance of "0".
		criarAmbiente("", "0");
		AmbienteActivity amb = abrir(AmbienteActivity.class);
		amb.adicionarMeta(null);
		// A new goal is requested with item id 0.
		ConfigMetaActivity cm = editor(amb, ConfigMetaActivity.class, 0);
		assertEquals(AmbienteActivity.NOVAMETA, pedido.requestCode);
		escrever(cm, R.id.txtNome, "Mercado");
		escrever(cm, R.id.txtValor, "200000");
		selecionar(cm, R.id.spinnerCategoria, texto(R.string.catAlimentacao));
		selecionar(cm, R.id.spinnerPeriodo, texto(R.string.mensal));
		((SeekBar) cm.findViewById(R.id.txtAlerta)).setProgress(50);
		salvar(cm, R.string.inseridoSucesso, 1);
		// catAlimentacao is stored as category 3, mensal as 30 days, default currency 1, and the
		// SeekBar value 50 as the alert.
		assertEquals("Mercado|3|30|1|200000.0|50", reg("metas", METAS, "1"));

		// 150000.10 spent today against 200000 is 75.0005%, shown as "75.00%"; with an alert at 50
		// this falls in band 3.
		sql(lanc(3, 1, dia(Calendar.getInstance()), 150000.10, 1));
		devolver(amb, 1);
		ListView lv = lista(amb, R.id.listMetas);
		assertEquals(texto(R.string.metasCadastradas), campo(amb, R.id.tvTituloMetas));
		assertEquals("Mercado", texto(lv, 0, R.id.itemMetaNome));
		assertEquals("R$ 200000.00 mensais", texto(lv, 0, R.id.itemMetaValor));
		assertEquals("R$ 150000.10  (75.00%)", texto(lv, 0, R.id.itemMetaProgresso));
		assertEquals(R.drawable.progress_horizontal3, banda(lv, 0));

		// Clicking a row opens the editor for that goal's id under the same NOVAMETA request code
		// used for a new goal.
		lv.performItemClick(linha(lv, 0), 0, 0);
		assertEquals(AmbienteActivity.NOVAMETA, pedido(amb, ConfigMetaActivity.class, 1).requestCode);
	}

	@Test
	public void metaEditadaEExcluidaPeloMenuDeContexto() {
		criarAmbiente("", "0");
		sql(meta("Mercado", 3, 30, 1, 200, 80));
		AmbienteActivity amb = abrir(AmbienteActivity.class);
		ListView lv = lista(amb, R.id.listMetas);
		amb.onMenuItemSelected(6, contexto(AmbienteActivity.EDITAR_META, lv, 0));
		ConfigMetaActivity cm = editor(amb, ConfigMetaActivity.class, 1);
		assertEquals("Mercado", campo(cm, R.id.txtNome));
		// The stored value 200 is shown with two decimals.
		assertEquals("200.00", campo(cm, R.id.txtValor));
		assertEquals(texto(R.string.catAlimentacao), selecionado(cm, R.id.spinnerCategoria));
		assertEquals(texto(R.string.mensal), selecionado(cm, R.id.spinnerPeriodo));
		assertEquals(texto(R.string.nivelAlerta) + "   (80%)", campo(cm, R.id.tvAlerta));
		escrever(cm, R.id.txtNome, "Feira");
		// A comma decimal is accepted: "300,5" is stored as 300.5, and anual as 365 days.
		escrever(cm, R.id.txtValor, "300,5");
		selecionar(cm, R.id.spinnerPeriodo, texto(R.string.anual));
		salvar(cm, R.string.atualizadoSucesso, 1);
		assertEquals("Feira|3|365|1|300.5|80", reg("metas", METAS, "1"));

		devolver(amb, 1);
		assertEquals("R$ 300.50 anuais", texto(lv, 0, R.id.itemMetaValor));
		excluir(amb, AmbienteActivity.EXCLUIR_META, lv, 0, pergunta("Feira"));
		avisou(R.string.excluidoSucesso);
		// The third argument is the delta, since numero returns a double.
		assertEquals(0, numero("SELECT COUNT(*) FROM metas"), 0);
		assertEquals(0, lv.getAdapter().getCount());
		// With no goals left the header switches to the empty-list text.
		assertEquals(texto(R.string.semMetasCadastradas), campo(amb, R.id.tvTituloMetas));
	}

	@Test
	public void metaExigeNomePeriodoEValor() {
		criarAmbiente("", "0");
		ConfigMetaActivity cm = abrir(ConfigMetaActivity.class, intent(ConfigMetaActivity.class));
		// The name is still empty here, so this save must be refused.
		selecionar(cm, R.id.spinnerPeriodo, texto(R.string.semanal));
		escrever(cm, R.id.txtValor, "80");
		salvar(cm, R.string.preenchaCamposObrigatorios, 0);
		escrever(cm, R.id.txtNome, "Lazer");
		// A non-numeric value is refused just like a missing one.
		escrever(cm, R.id.txtValor, "oitenta");
		salvar(cm, R.string.preenchaCamposObrigatorios, 0);
		escrever(cm, R.id.txtValor, "80");
		// Putting the period back to the placeholder is also refused, and the next assertion
		// confirms that none of the three attempts wrote a row.
		selecionar(cm, R.id.spinnerPeriodo, texto(R.string.Selecione));
		salvar(cm, R.string.preenchaCamposObrigatorios, 0);
		assertEquals(0, numero("SELECT COUNT(*) FROM metas"), 0);

		// the alert never goes below 10%
		SeekBar alerta = (SeekBar) cm.findViewById(R.id.txtAlerta);
		alerta.setProgress(4);
		// Asking for 4 leaves the bar at 10, and the label follows the clamped value.
		assertEquals(10, alerta.getProgress());
		assertEquals(texto(R.string.nivelAlerta) + "   (10%)", campo(cm, R.id.tvAlerta));
		selecionar(cm, R.id.spinnerPeriodo, texto(R.string.semanal));
		salvar(cm, R.string.inseridoSucesso, 1);
		// The untouched category spinner stores 0, and the weekly period stores 7.
		assertEquals("Lazer|0|7|1|80.0|10", reg("metas", METAS, "1"));
	}

	@Test
	public void progressoDaMetaSomaJanelaCategoriaEMoeda() {
		criarAmbiente("", "0");
		final int D = Calendar.DAY_OF_MONTH, M = Calendar.MONTH, A = Calendar.YEAR;
		Calendar hoje = Calendar.getInstance(), dom = (Calendar) hoje.clone(), mes = (Calendar) hoje.clone();
		// DAY_OF_WEEK runs from Sunday=1, so adding 1 - dow lands on this week's Sunday, e.g. on
		// Wednesday (4) it moves back 3 days.
		dom.add(D, 1 - hoje.get(Calendar.DAY_OF_WEEK));
		// mes is the 1st of this month and ano, derived from it, is 1 January.
		mes.set(D, 1);
		Calendar ano = (Calendar) mes.clone();
		ano.set(M, Calendar.JANUARY);
		String h = dia(hoje);
		// The new currency gets id 2 and the 'Dolar' account id 2 in it; 'Pneus' becomes category
		// 15, child of 5, since the environment starts with 14 categories.
		sql("INSERT INTO moedas(sSimbolo,iRemovido) VALUES('US$',0)",
				"INSERT INTO contas(sNome,dSaldo,iMoeda,iRemovido) VALUES('Dolar',0,2,0)",
				"INSERT INTO categorias(sNome,iTipo,iParent,iRemovido) VALUES('Pneus',0,5,0)",
				// week Sunday..Saturday, category 3: 1 + 2 inside
				lanc(3, 1, dia(dom), 1, 1), lanc(3, 1, dia(dom, D, 6), 2, 1), lanc(3, 1, dia(dom, D, -1), 4, 1), lanc(3, 1, dia(dom, D, 7), 8, 1),
				// month, category 4: 1 + 2 inside
				lanc(4, 1, dia(mes), 1, 1), lanc(4, 1, dia(mes, M, 1, D, -1), 2, 1), lanc(4, 1, dia(mes, D, -1), 4, 1), lanc(4, 1, dia(mes, M, 1), 8, 1),
				// year, parent 5 and its child 15: 1 + 2 inside; other years, pending, other currency out
				lanc(5, 1, dia(ano), 1, 1), lanc(15, 1, dia(ano, A, 1, D, -1), 2, 1), lanc(5, 1, dia(ano, D, -1), 4, 1),
				lanc(15, 1, dia(ano, A, 1), 8, 1), lanc(5, 1, h, 16, 0), lanc(5, 2, h, 32, 1),
				// currency 2: outflows 32 + 64, inflows 128; pending and transfer legs out
				lanc(6, 2, h, 64, 1), lanc(14, 2, h, 128, 1), lanc(14, 2, h, 256, 0), lanc(-1, 2, h, 512, 1), lanc(0, 2, h, 1024, 1),
				meta("Semana", 3, 7, 1, 100, 80), meta("Mes", 4, 30, 1, 100, 80), meta("Ano", 5, 365, 1, 100, 80),
				meta("Saidas", 0, 365, 2, 100, 80), meta("Entradas", -1, 365, 2, 100, 80));
		ListView lv = lista(abrir(AmbienteActivity.class), R.id.listMetas);
		// Each goal has value 100, so the percentage equals the matched sum: Entradas finds only
		// 128, Saidas 32 + 64 = 96, and each of Ano, Mes and Semana counts only the 1 + 2 inside
		// its window, giving 3.
		assertEquals("US$ 128.00  (128.00%)", progresso(lv, "Entradas"));
		assertEquals("US$ 96.00  (96.00%)", progresso(lv, "Saidas"));
		assertEquals("R$ 3.00  (3.00%)", progresso(lv, "Ano"));
		assertEquals("R$ 3.00  (3.00%)", progresso(lv, "Mes"));
		assertEquals("R$ 3.00  (3.00%)", progresso(lv, "Semana"));
	}

	/**
	 * Looks rows up by name so the assertions do not depend on list order; returns null if the
	 * goal is missing.
	 */
	private String progresso(ListView lv, String nome) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (texto(lv, i, R.id.itemMetaNome).equals(nome)) return texto(lv, i, R.id.itemMetaProgresso);
		}
		return null;
	}

	@Test
	public void barraDaMetaMudaDeFaixaNoAlerta() {
		criarAmbiente("", "0");
		String h = dia(Calendar.getInstance());
		// Every goal is 100 with alert 80 and is fed 39, 40, 80 or 250 today in its own category.
		sql(lanc(3, 1, h, 39, 1), lanc(4, 1, h, 40, 1), lanc(5, 1, h, 80, 1), lanc(6, 1, h, 250, 1),
				meta("M250", 6, 30, 1, 100, 80), meta("M80", 5, 30, 1, 100, 80),
				meta("M40", 4, 30, 1, 100, 80), meta("M39", 3, 30, 1, 100, 80));
		ListView lv = lista(abrir(AmbienteActivity.class), R.id.listMetas);
		// Rows come back as M39, M40, M80, M250, the reverse of the insert order: 39% is band 1,
		// 40% band 2, and 80% and above band 3.
		int[] bandas = {R.drawable.progress_horizontal1, R.drawable.progress_horizontal2,
				R.drawable.progress_horizontal3, R.drawable.progress_horizontal3};
		int[] barras = {39, 40, 80, 40};
		for (int i = 0; i < 4; i++) {
			assertEquals(bandas[i], banda(lv, i));
			assertEquals(barras[i], barra(lv, i).getProgress());
			// Only the overspent goal sets a secondary progress of 100; its primary progress 40
			// matches 100 out of 250 as a percentage.
			assertEquals(i == 3 ? 100 : 0, barra(lv, i).getSecondaryProgress());
		}
		assertEquals("R$ 250.00  (250.00%)", texto(lv, 3, R.id.itemMetaProgresso));
	}

	// ---- accounts ----

	@Test
	public void contaCriadaPeloMenuComSaldoInicial() {
		criarAmbiente("", "0");
		ListaContasActivity lista = abrirPeloMenu(AmbienteActivity.CONTAS, ListaContasActivity.class);
		lista.onMenuItemSelected(0, new RoboMenuItem(ListaContasActivity.NOVO));
		ConfigContaActivity cc = editor(lista, ConfigContaActivity.class, 0);
		// On a new account the opening-balance field is editable.
		assertTrue(cc.findViewById(R.id.txtSaldo).isEnabled());
		escrever(cc, R.id.txtConta, "Banco");
		escrever(cc, R.id.txtInfoConta, "corrente");
		escrever(cc, R.id.txtSaldo, "100,5");
		salvar(cc, R.string.inseridoSucesso, 2);
		assertEquals("Banco|corrente|100.5|1|0",
				reg("contas", "sNome,sInfo,dSaldo,iMoeda,iRemovido", "iId=2"));
		// The opening balance also writes a confirmed entry in category 2, dated today and named
		// with the noReqSaldoInicial text.
		assertEquals(texto(R.string.noReqSaldoInicial) + "|2|100.5|1|" + dia(Calendar.getInstance()),
				reg("transacoes", "sNome,iCategoria,dValor,iStatus,dtData", "iConta=2"));

		devolver(lista, 2);
		ListView lv = lista(lista, R.id.list);
		// Position 1 because the environment's default Carteira account sits at 0.
		assertEquals("Banco", texto(lv, 1, R.id.itemNome));
		assertEquals("R$ 100.50", texto(lv, 1, R.id.itemSaldo));
	}

	@Test
	public void contaEditadaEExcluidaComSeusLancamentos() {
		// Opening balance "50" gives the default Carteira account a balance of 50.
		criarAmbiente("", "50");
		ListaContasActivity lista = abrir(ListaContasActivity.class);
		ListView lv = lista(lista, R.id.list);
		lista.onMenuItemSelected(6, contexto(ListaContasActivity.EDITAR, lv, 0));
		ConfigContaActivity cc = editor(lista, ConfigContaActivity.class, 1);
		assertEquals("Carteira", campo(cc, R.id.txtConta));
		assertEquals("50.00", campo(cc, R.id.txtSaldo));
		// When editing, the balance field is locked and the stored balance is kept at 50.0.
		assertFalse(cc.findViewById(R.id.txtSaldo).isEnabled());
		escrever(cc, R.id.txtConta, "Bolso");
		escrever(cc, R.id.txtInfoConta, "moedas");
		salvar(cc, R.string.atualizadoSucesso, 2);
		assertEquals("Bolso|moedas|50.0|1", reg("contas", "sNome,sInfo,dSaldo,iMoeda", "1"));
		devolver(lista, 2);
		assertEquals("Bolso", texto(lv, 0, R.id.itemNome));

		excluir(lista, ListaContasActivity.EXCLUIR, lv, 0, texto(R.string.perguntaExcluirConta) + " Bolso ?");
		avisou(R.string.excluidoSucesso);
		// Deleting an account only marks it removed, but the next assertion shows its entries are
		// deleted outright.
		assertEquals("1", reg("contas", "iRemovido", "iId=1"));
		assertEquals(0, numero("SELECT COUNT(*) FROM transacoes"), 0);
		assertEquals(0, lv.getAdapter().getCount());
		assertEquals(texto(R.string.tituloSemContas), campo(lista, R.id.tituloLista));
	}

	@Test
	public void contaExigeNomeESaldoNumerico() {
		criarAmbiente("", "0");
		ConfigContaActivity cc = abrir(ConfigContaActivity.class, intent(ConfigContaActivity.class));
		escrever(cc, R.id.txtSaldo, "10");
		// With no account name this save must be refused.
		salvar(cc, R.string.preenchaCamposObrigatorios, 0);
		escrever(cc, R.id.txtConta, "Cofre");
		escrever(cc, R.id.txtSaldo, "dez");
		salvar(cc, R.string.preenchaCamposObrigatorios, 0);
		// Only the default account exists, so both refused saves wrote nothing.
		assertEquals(1, numero("SELECT COUNT(*) FROM contas"), 0);

		// a negative opening balance is a debit in category 1; zero makes no entry
		escrever(cc, R.id.txtSaldo, "-20");
		salvar(cc, R.string.inseridoSucesso, 2);
		// The account keeps the signed balance while its entry stores the absolute value 20 in
		// category 1.
		assertEquals(-20, numero("SELECT dSaldo FROM contas WHERE iId=2"), 0);
		assertEquals("1|20.0", reg("transacoes", "iCategoria,dValor", "iConta=2"));
		// A second editor on the same environment; this account becomes id 3.
		cc = abrir(ConfigContaActivity.class, intent(ConfigContaActivity.class));
		escrever(cc, R.id.txtConta, "Vazia");
		escrever(cc, R.id.txtSaldo, "0");
		salvar(cc, R.string.inseridoSucesso, 2);
		assertEquals(0, numero("SELECT COUNT(*) FROM transacoes WHERE iConta=3"), 0);
	}

	// ---- currencies ----

	@Test
	public void moedaCriadaEditadaEExcluida() {
		criarAmbiente("", "0");
		ListaMoedasActivity lista = abrirPeloMenu(AmbienteActivity.MOEDAS, ListaMoedasActivity.class);
		lista.onMenuItemSelected(0, new RoboMenuItem(ListaMoedasActivity.NOVO));
		ConfigMoedaActivity cm = editor(lista, ConfigMoedaActivity.class, 0);
		escrever(cm, R.id.txtSimboloDaMoeda, "US$");
		salvar(cm, R.string.inseridoSucesso, 2);
		devolver(lista, 2);
		ListView lv = lista(lista, R.id.list);
		// The new symbol is listed after the default R$ at position 0.
		assertEquals("US$", texto(lv, 1, R.id.itemNome));

		lista.onMenuItemSelected(6, contexto(ListaMoedasActivity.EDITAR, lv, 1));
		cm = editor(lista, ConfigMoedaActivity.class, 2);
		assertEquals("US$", campo(cm, R.id.txtSimboloDaMoeda));
		escrever(cm, R.id.txtSimboloDaMoeda, "USD");
		salvar(cm, R.string.atualizadoSucesso, 2);
		assertEquals("USD|0", reg("moedas", "sSimbolo,iRemovido", "iId=2"));
		devolver(lista, 2);

		excluir(lista, ListaMoedasActivity.EXCLUIR, lv, 1, pergunta("USD"));
		avisou(R.string.excluidoSucesso);
		// Currency deletion is a soft delete, and removed currencies drop out of the list, leaving
		// only R$.
		assertEquals("1", reg("moedas", "iRemovido", "iId=2"));
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void moedaEmUsoNaoEExcluidaESimboloEObrigatorio() {
		criarAmbiente("", "0");
		// US$ becomes id 2, used by the goal, and EUR id 3, used only by an account already marked
		// removed.
		sql("INSERT INTO moedas(sSimbolo,iRemovido) VALUES('US$',0)", "INSERT INTO moedas(sSimbolo,iRemovido) VALUES('EUR',0)",
				meta("Viagem", 0, 365, 2, 100, 80), "INSERT INTO contas(sNome,dSaldo,iMoeda,iRemovido) VALUES('Velha',0,3,1)");
		ListaMoedasActivity lista = abrir(ListaMoedasActivity.class);
		ListView lv = lista(lista, R.id.list);
		for (int pos = 0; pos < 2; pos++) { // R$ in an account, US$ in a goal
			excluir(lista, ListaMoedasActivity.EXCLUIR, lv, pos, pergunta(texto(lv, pos, R.id.itemNome)));
			avisou(R.string.falhaPossuiReferencias);
		}
		// total() returns 0 rather than NULL for a sum, so this proves no currency was marked
		// removed.
		assertEquals(0, numero("SELECT total(iRemovido) FROM moedas"), 0);
		// only a removed account holds EUR: it can go
		excluir(lista, ListaMoedasActivity.EXCLUIR, lv, 2, pergunta("EUR"));
		assertEquals("1", reg("moedas", "iRemovido", "iId=3"));

		ConfigMoedaActivity cm = abrir(ConfigMoedaActivity.class, intent(ConfigMoedaActivity.class));
		// An empty symbol is refused and no fourth currency is written.
		salvar(cm, R.string.preenchaCamposObrigatorios, 0);
		assertEquals(3, numero("SELECT COUNT(*) FROM moedas"), 0);
	}

	// ---- categories ----

	@Test
	public void categoriaCriadaComTipoEPaiEditadaEExcluida() {
		criarAmbiente("", "0");
		ListaCategoriasActivity lista = abrirPeloMenu(AmbienteActivity.CATEGORIAS, ListaCategoriasActivity.class);
		ListView lv = lista(lista, R.id.list);
		lista.onMenuItemSelected(0, new RoboMenuItem(ListaCategoriasActivity.NOVO));
		ConfigCategoriaActivity cc = editor(lista, ConfigCategoriaActivity.class, 0);
		escrever(cc, R.id.txtCategoria, "Salario");
		selecionar(cc, R.id.spinnerTipo, texto(R.string.tipoEntrada));
		selecionar(cc, R.id.spinnerSubcategoria, texto(R.string.catRendimentos));
		salvar(cc, R.string.inseridoSucesso, 2);
		// Fourteen categories exist at start, so the new one is id 15; tipoEntrada stores type 1
		// and catRendimentos parent 14.
		assertEquals("Salario|1|14|0", reg("categorias", "sNome,iTipo,iParent,iRemovido", "iId=15"));
		devolver(lista, 2);
		// A subcategory is listed right after its parent with a "- " prefix.
		int pos = posicao(lv, texto(R.string.catRendimentos)) + 1;
		assertEquals("- Salario", texto(lv, pos, R.id.itemNome));

		lista.onMenuItemSelected(6, contexto(ListaCategoriasActivity.EDITAR, lv, pos));
		cc = editor(lista, ConfigCategoriaActivity.class, 15);
		assertEquals("Salario", campo(cc, R.id.txtCategoria));
		assertEquals(texto(R.string.tipoEntrada), selecionado(cc, R.id.spinnerTipo));
		// The type spinner is locked when editing an existing category.
		assertFalse(cc.findViewById(R.id.spinnerTipo).isEnabled());
		assertEquals(texto(R.string.catRendimentos), selecionado(cc, R.id.spinnerSubcategoria));
		escrever(cc, R.id.txtCategoria, "Bonus");
		salvar(cc, R.string.atualizadoSucesso, 2);
		assertEquals("Bonus|1|14", reg("categorias", "sNome,iTipo,iParent", "iId=15"));
		devolver(lista, 2);

		excluir(lista, ListaCategoriasActivity.EXCLUIR, lv, pos, pergunta("- Bonus"));
		avisou(R.string.excluidoSucesso);
		assertEquals("1", reg("categorias", "iRemovido", "iId=15"));
		assertEquals(-1, posicao(lv, "- Bonus"));
	}

	@Test
	public void categoriaConfereTipoDoPaiNomeEReferencias() {
		criarAmbiente("", "0");
		ConfigCategoriaActivity cc = abrir(ConfigCategoriaActivity.class, intent(ConfigCategoriaActivity.class));
		// An empty name is refused before any type check.
		salvar(cc, R.string.preenchaCamposObrigatorios, 0);
		escrever(cc, R.id.txtCategoria, "Pets");
		selecionar(cc, R.id.spinnerSubcategoria, texto(R.string.catRendimentos));
		// A default-type category under catRendimentos, whose type is 1, is refused with the
		// parent/child type message.
		salvar(cc, R.string.tipoPaiFilho, 0);
		assertEquals(14, numero("SELECT COUNT(*) FROM categorias"), 0);
		selecionar(cc, R.id.spinnerSubcategoria, texto(R.string.naoESubcategoria));
		salvar(cc, R.string.inseridoSucesso, 2);
		// With no parent chosen, iParent holds the row's own id 15.
		assertEquals("0|15", reg("categorias", "iTipo,iParent", "sNome='Pets'"));
		// in use by an entry, by a goal, by a subcategory; "Pets" is free
		sql(lanc(3, 1, "2020-01-01", 5, 0), meta("Carro", 4, 30, 1, 100, 80),
				"INSERT INTO categorias(sNome,iTipo,iParent,iRemovido) VALUES('Pneus',0,5,0)");
		ListaCategoriasActivity lista = abrir(ListaCategoriasActivity.class);
		ListView lv = lista(lista, R.id.list);
		// The three are held by the entry, the goal and the Pneus subcategory seeded just above,
		// in that order.
		String[] nomes = {texto(R.string.catAlimentacao), texto(R.string.catAutomovel), texto(R.string.catCartaoCredito)};
		for (String nome : nomes) {
			excluir(lista, ListaCategoriasActivity.EXCLUIR, lv, posicao(lv, nome), pergunta(nome));
			avisou(R.string.falhaPossuiReferencias);
		}
		assertEquals(0, numero("SELECT total(iRemovido) FROM categorias"), 0);
		// Only the unreferenced Pets is removed, marked with iRemovido and hidden from the list.
		excluir(lista, ListaCategoriasActivity.EXCLUIR, lv, posicao(lv, "Pets"), pergunta("Pets"));
		assertEquals("1", reg("categorias", "iRemovido", "iId=15"));
		assertEquals(-1, posicao(lv, "Pets"));
	}

	// ---- participants ----

	@Test
	public void participanteCriadoEditadoEExcluido() {
		criarAmbiente("", "0");
		ListaParticipantesActivity lista = abrirPeloMenu(AmbienteActivity.PARTICIPANTES, ListaParticipantesActivity.class);
		lista.onMenuItemSelected(0, new RoboMenuItem(ListaParticipantesActivity.NOVO));
		ConfigParticipanteActivity cp = editor(lista, ConfigParticipanteActivity.class, 0);
		escrever(cp, R.id.txtNome, "Bruno");
		salvar(cp, R.string.inseridoSucesso, 2);
		// A new participant is stored as type 1 with id 2, after the environment's initial
		// participant.
		assertEquals("Bruno|1|0", reg("participantes", "sNome,iTipo,iRemovido", "iId=2"));
		devolver(lista, 2);
		ListView lv = lista(lista, R.id.list);
		assertEquals("Bruno", texto(lv, 1, R.id.itemNome));

		lista.onMenuItemSelected(6, contexto(ListaParticipantesActivity.EDITAR, lv, 1));
		cp = editor(lista, ConfigParticipanteActivity.class, 2);
		assertEquals("Bruno", campo(cp, R.id.txtNome));
		escrever(cp, R.id.txtNome, "Bia");
		salvar(cp, R.string.atualizadoSucesso, 2);
		assertEquals("Bia", reg("participantes", "sNome", "iId=2"));
		devolver(lista, 2);

		excluir(lista, ListaParticipantesActivity.EXCLUIR, lv, 1, pergunta("Bia"));
		avisou(R.string.excluidoSucesso);
		assertEquals("1", reg("participantes", "iRemovido", "iId=2"));
		assertEquals(1, lv.getAdapter().getCount());
	}

	@Test
	public void participantePrincipalOuEmUsoNaoEExcluidoENomeEObrigatorio() {
		criarAmbiente("", "0");
		sql("INSERT INTO participantes(sNome,iTipo,iRemovido) VALUES('Caio',1,0)",
				"INSERT INTO transacoes(sNome,iParticipante,iCategoria,iConta,dtData,dValor,iStatus) VALUES('x',2,3,1,'2020-01-01',5,0)");
		ListaParticipantesActivity lista = abrir(ListaParticipantesActivity.class);
		ListView lv = lista(lista, R.id.list);
		// The first row is the main participant: deletion is stopped with a toast before any
		// confirmation dialog opens.
		lista.onMenuItemSelected(6, contexto(ListaParticipantesActivity.EXCLUIR, lv, 0));
		avisou(R.string.naoExcluirParticipantePrincipal);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Caio is participant 2 and is referenced by the seeded entry, so the delete is refused
		// after confirmation.
		excluir(lista, ListaParticipantesActivity.EXCLUIR, lv, 1, pergunta("Caio"));
		avisou(R.string.falhaPossuiReferencias);
		assertEquals(0, numero("SELECT total(iRemovido) FROM participantes"), 0);

		ConfigParticipanteActivity cp = abrir(ConfigParticipanteActivity.class, intent(ConfigParticipanteActivity.class));
		// An empty name is refused, leaving only the two participants.
		salvar(cp, R.string.preenchaCamposObrigatorios, 0);
		assertEquals(2, numero("SELECT COUNT(*) FROM participantes"), 0);
	}
}
