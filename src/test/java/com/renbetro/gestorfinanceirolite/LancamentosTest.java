/*
 * Tests the bookkeeping of transactions: creating, splitting into installments, editing, settling,
 * deleting and transferring, always by checking the transacoes rows and the contas balances
 * afterwards. Small helpers insert rows directly through the Transacoes and Contas models to build
 * state, then drive NovoLancamentoActivity, the AmbienteActivity lists and dialogs, and
 * TransferenciaActivity. The balance rule the tests trace is this: settled rows (iStatus 1) move
 * their account, and pending rows (0) do not. Category 3 subtracts, category 14 adds, and
 * categories 0 and -1 are the outgoing and incoming legs of a transfer. Account 1 is "Carteira",
 * created with the balance string given to criarAmbiente.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.locks.LockSupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** New entry, installments, edit, bulk and single delete, settle, transfer. */
public class LancamentosTest extends AppTestBase {

	/**
	 * Today in the same yyyy-MM-dd text form as the dtData column, because new entries and
	 * settled-with-new-date entries are stamped with today.
	 */
	private static final String HOJE = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	// ---- steps ----

	private int lancar(String nome, double valor, int categoria, int conta, int status, String data) {
		// Inserts through the model, bypassing the UI, always with participant 1. A settled insert
		// already moves the balance: in the edit test, 100 becomes 70 after a settled 30 in
		// category 3.
		Transacoes t = new Transacoes(app(), ambiente());
		t.setsNome(nome);
		t.setdValor(valor);
		t.setiParticipante(1);
		t.setiCategoria(categoria);
		t.setiConta(conta);
		t.setiStatus(status);
		t.setdtData(data);
		return (int) t.inserir();
	}

	private int conta(String nome, int moeda) {
		// Creates an account with zero balance in the given currency and returns its id from
		// getLastId.
		Contas c = new Contas(app(), ambiente());
		c.setsNome(nome);
		c.setsInfo("");
		c.setdSaldo(0);
		c.setiMoeda(moeda);
		c.inserir();
		return c.getLastId();
	}

	private double saldo(int conta) {
		return numero("SELECT dSaldo FROM contas WHERE iId=" + conta);
	}

	private double contar(String where) {
		return numero("SELECT COUNT(*) FROM transacoes WHERE " + where);
	}

	private String campo(String coluna, String where) {
		// Callers pass a SQL expression that joins several columns with '|', so one assertion
		// checks them all.
		return textoDe(ambiente(), "SELECT " + coluna + " FROM transacoes WHERE " + where);
	}

	private void escolher(Spinner spinner, String inicio) {
		// Selects the first item whose text starts with the prefix, then runs the looper so the
		// spinner's selection listener fires. A missing item fails the test.
		for (int i = 0; i < spinner.getCount(); i++) {
			if (spinner.getItemAtPosition(i).toString().startsWith(inicio)) {
				spinner.setSelection(i);
				esperar();
				return;
			}
		}
		throw new AssertionError("sem item " + inicio);
	}

	private void preencher(NovoLancamentoActivity nl, String valor, String desc, int categoria, int status) {
		preencher(nl, valor, desc, categoria, status, "Carteira");
	}

	private void preencher(NovoLancamentoActivity nl, String valor, String desc, int categoria, int status,
			String conta) {
		escrever(nl, R.id.txtValor, valor);
		escrever(nl, R.id.txtDescricao, desc);
		escolher(nl.findViewById(R.id.spinnerConta), conta);
		escolher(nl.findViewById(R.id.spinnerParticipante), "Ana");
		// A category of 0 leaves the category spinner as it is, for callers that choose the
		// category afterwards.
		if (categoria > 0) {
			escolher(nl.findViewById(R.id.spinnerCategoria), texto(categoria));
		}
		escolher(nl.findViewById(R.id.spinnerStatus), texto(status));
	}

	private NovoLancamentoActivity novo() {
		// An "idItemSelecionado" of 0 opens the editor for a new entry; a real id opens that row
		// for editing.
		return abrir(NovoLancamentoActivity.class,
				intent(NovoLancamentoActivity.class).putExtra("idItemSelecionado", 0));
	}

	private int posicao(ListView lista, int id) {
		// Rows are located by transaction id instead of by assumed position, since list order is
		// set by the adapter.
		for (int i = 0; i < lista.getCount(); i++) {
			if (((Transacoes) lista.getItemAtPosition(i)).getiId() == id) {
				return i;
			}
		}
		throw new AssertionError("linha ausente " + id);
	}

	private View linha(ListView lista, int id) {
		// Asks the adapter for a fresh row view, so clicks reach the listeners the adapter
		// attaches to that view.
		return lista.getAdapter().getView(posicao(lista, id), null, lista);
	}

	private void marcar(ListView lista, int id, int caixa) {
		linha(lista, id).findViewById(caixa).performClick();
	}

	private void contexto(AmbienteActivity amb, ListView lista, int id, int acao) {
		// 6 is the window feature id for context menus, so the activity handles the fake item as a
		// long-press menu choice on that row.
		amb.onMenuItemSelected(6, itemDeContexto(acao, linha(lista, id), posicao(lista, id), id));
		esperar();
	}

	private AlertDialog responder(int botao) {
		// Presses a button on the newest alert dialog and returns the dialog so the caller can
		// check its message.
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		d.getButton(botao).performClick();
		esperar();
		return d;
	}

	/** Answers, then lets the worker threads end before the UI thread runs what they posted. */
	private void responderSemUi(int botao) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(botao).performClick();
		// Polls every 10 ms, up to 3000 times (about 30 s), while ocupado() reports background
		// work. Only then does esperar() run the posted UI work.
		for (int i = 0; i < 3000 && ocupado(); i++) {
			LockSupport.parkNanos(10000000);
		}
		esperar();
	}

	private void extrato(AmbienteActivity amb) {
		// Page 2 of the pager is the statement list (extrato); the assertion confirms the activity
		// tracked the page change.
		amb.mPager.setCurrentItem(2);
		esperar();
		assertEquals(2, amb.posicaoPagina);
	}

	private void salvar(NovoLancamentoActivity nl) {
		clicar(nl, R.id.btSalvar);
	}

	private Intent editorAberto(AmbienteActivity amb, int id) {
		// Confirms the editor was started for a result, with the expected row id and environment
		// name.
		IntentForResult f = shadowOf(amb).getNextStartedActivityForResult();
		assertEquals(NovoLancamentoActivity.class.getName(), f.intent.getComponent().getClassName());
		assertEquals(id, f.intent.getIntExtra("idItemSelecionado", -1));
		assertEquals(ambiente(), f.intent.getStringExtra("globalNomeAmbiente"));
		return f.intent;
	}

	// ---- new entry ----

	@Test
	public void novoLancamentoEfetivadoDebitaContaEDevolveResultado() {
		criarAmbiente("", "100");
		AmbienteActivity amb = abrir(AmbienteActivity.class);
		clicar(amb, R.id.imgBtLancamento);
		Intent pedido = editorAberto(amb, 0);
		NovoLancamentoActivity nl = abrir(NovoLancamentoActivity.class, pedido);
		// "30,50" with a decimal comma becomes 30.5, and 100 − 30.5 leaves 69.5 in account 1.
		// Category 3, account 1, participant 1, status 1 and today's date are the stored choices.
		preencher(nl, "30,50", "Mercado", R.string.catAlimentacao, R.string.efetivado);
		salvar(nl);

		String w = "sNome='Mercado'";
		assertEquals(30.5, numero("SELECT dValor FROM transacoes WHERE " + w), 0.001);
		assertEquals("3|1|1|1|" + HOJE, campo("iCategoria||'|'||iConta||'|'||iParticipante||'|'||iStatus||'|'||dtData", w));
		assertEquals(69.5, saldo(1), 0.001);
		assertEquals(1, shadowOf(nl).getResultCode());
		assertTrue(nl.isFinishing());
		assertEquals(texto(R.string.inseridoSucesso), toast());

		// Returning result 1 to AmbienteActivity reloads its list, which then shows two rows.
		shadowOf(amb).receiveResult(pedido, 1, null);
		esperar();
		assertEquals(2, amb.lvLancamentos.getCount());
	}

	@Test
	public void novoLancamentoCreditoSomaPendenteNaoMoveECamposObrigatorios() {
		criarAmbiente("", "100");
		int banco = conta("Banco", 1);
		NovoLancamentoActivity nl = novo();
		// A category-14 entry on Banco adds 50 there and leaves Carteira at 100.
		preencher(nl, "50", "Salario", R.string.catRendimentos, R.string.efetivado, "Banco");
		salvar(nl);
		assertEquals(banco + "|14", campo("iConta||'|'||iCategoria", "sNome='Salario'"));
		assertEquals(50, saldo(banco), 0.001);
		assertEquals(100, saldo(1), 0.001);

		nl = novo();
		// Pending entries are stored with iStatus 0 and leave the balance at 100.
		preencher(nl, "20", "Conta", R.string.catAlimentacao, R.string.aberto);
		salvar(nl);
		assertEquals("0", campo("iStatus", "sNome='Conta'"));
		assertEquals(100, saldo(1), 0.001);

		nl = novo();
		// A non-numeric value is refused with the save button still enabled, so the user can
		// correct it.
		preencher(nl, "abc", "Ruim", R.string.catAlimentacao, R.string.efetivado);
		salvar(nl);
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		assertTrue(nl.findViewById(R.id.btSalvar).isEnabled());
		// The toast is cleared so the next assertion sees only the toast from the next save.
		ShadowToast.reset();
		escrever(nl, R.id.txtValor, "10");
		// Choosing the category placeholder is refused in the same way, and nothing named "Ruim"
		// is saved.
		escolher(nl.findViewById(R.id.spinnerCategoria), texto(R.string.selecioneCategoria));
		salvar(nl);
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		assertFalse(nl.isFinishing());
		assertEquals(0, contar("sNome='Ruim'"), 0);
		assertEquals(100, saldo(1), 0.001);
	}

	// ---- installments ----

	@Test
	public void parcelasUmMesDeDistanciaSoPrimeiraEfetivada() {
		criarAmbiente("", "100");
		NovoLancamentoActivity nl = novo();
		preencher(nl, "10", "Curso", R.string.catEducacao, R.string.efetivado);
		EditText data = nl.findViewById(R.id.txtDataVencimento);
		long t = SystemClock.uptimeMillis();
		// A touch on the date field opens a DatePickerDialog. Months are 0-based, so (2024, 0, 31)
		// is 31 January 2024.
		data.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
		DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
		dp.updateDate(2024, 0, 31);
		dp.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Ticking ckReplicar reveals the installment group that holds txtParcelas.
		clicar(nl, R.id.ckReplicar);
		assertEquals(View.VISIBLE, nl.findViewById(R.id.grupoReplicar).getVisibility());
		escrever(nl, R.id.txtParcelas, "3");
		salvar(nl);

		// Three rows are named "Curso (n/3)". 31 Jan plus one month clamps to 29 Feb in a leap
		// year, and the third is 31 Mar, so each date is counted from the first date and not from
		// the previous one. Only the first installment is settled: 100 − 10 = 90.
		assertEquals(3, contar("sNome LIKE 'Curso (%/3)'"), 0);
		assertEquals("2024-01-31|1", campo("dtData||'|'||iStatus", "sNome='Curso (1/3)'"));
		assertEquals("2024-02-29|0", campo("dtData||'|'||iStatus", "sNome='Curso (2/3)'"));
		assertEquals("2024-03-31|0", campo("dtData||'|'||iStatus", "sNome='Curso (3/3)'"));
		assertEquals(90, saldo(1), 0.001);
		assertEquals(1, shadowOf(nl).getResultCode());
	}

	@Test
	public void maisDe360ParcelasAvisaENaoGravaMasTelaContinuaUsavel() {
		criarAmbiente("", "0");
		NovoLancamentoActivity nl = novo();
		preencher(nl, "10", "Carro", R.string.catAutomovel, R.string.aberto);
		clicar(nl, R.id.ckReplicar);
		// 361 installments is over the limit. A toast appears, no row is written, the progress
		// dialog is closed, and the form stays usable.
		escrever(nl, R.id.txtParcelas, "361");
		salvar(nl);
		assertEquals(texto(R.string.limiteParcelas), toast());
		assertEquals(0, contar("1=1"), 0);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(nl.findViewById(R.id.btSalvar).isEnabled());
		assertFalse(nl.isFinishing());

		// 360 is accepted and writes 360 rows.
		escrever(nl, R.id.txtParcelas, "360");
		salvar(nl);
		assertEquals(360, contar("sNome LIKE 'Carro (%/360)'"), 0);
		assertEquals(1, shadowOf(nl).getResultCode());
	}

	// ---- edit ----

	@Test
	public void editarDoExtratoReverteSaldoAntigoEAplicaNovo() {
		criarAmbiente("", "100");
		// Settled 30 in category 3 drops account 1 from 100 to 70.
		int id = lancar("Luz", 30, 3, 1, 1, HOJE);
		assertEquals(70, saldo(1), 0.001);
		AmbienteActivity amb = abrir(AmbienteActivity.class);
		extrato(amb);
		contexto(amb, amb.lvLancamentos, id, AmbienteActivity.EDITAR_LANCAMENTO);

		NovoLancamentoActivity nl = abrir(NovoLancamentoActivity.class, editorAberto(amb, id));
		// The editor loads the stored value formatted with two decimals.
		assertEquals("30.00", ((EditText) nl.findViewById(R.id.txtValor)).getText().toString());
		assertEquals("Luz", ((EditText) nl.findViewById(R.id.txtDescricao)).getText().toString());
		escrever(nl, R.id.txtValor, "45");
		escolher(nl.findViewById(R.id.spinnerCategoria), texto(R.string.catRendimentos));
		salvar(nl);

		assertEquals(45, numero("SELECT dValor FROM transacoes WHERE iId=" + id), 0.001);
		assertEquals("14|1", campo("iCategoria||'|'||iStatus", "iId=" + id));
		// Saving reverts the old debit (70 + 30 = 100) and then applies the new credit (+45),
		// giving 145, on the same row id.
		assertEquals(145, saldo(1), 0.001);
		assertEquals(1, shadowOf(nl).getResultCode());
		assertEquals(1, contar("sNome='Luz'"), 0);
	}

	@Test
	public void editarPendenteEfetivaEDesfazETransferenciaNaoEdita() {
		criarAmbiente("", "100");
		int banco = conta("Banco", 1);
		int id = lancar("Aluguel", 40, 3, 1, 0, HOJE);
		// A transfer leg of 25 in category 0 takes account 1 to 75. Its category -1 partner goes
		// to Banco.
		int saida = lancar("Transf", 25, 0, 1, 1, HOJE);
		int entrada = lancar("Transf", 25, -1, banco, 1, HOJE);
		AmbienteActivity amb = abrir(AmbienteActivity.class);

		contexto(amb, amb.lvPendentes, id, AmbienteActivity.EDITAR_PENDENTE);
		editorAberto(amb, id);
		ListView pend = amb.lvPendentes;
		int pos = posicao(pend, id);
		// A plain click on a pending row also opens the editor, just as the context menu does.
		pend.performItemClick(linha(pend, id), pos, pend.getItemIdAtPosition(pos));
		NovoLancamentoActivity nl = abrir(NovoLancamentoActivity.class, editorAberto(amb, id));
		escolher(nl.findViewById(R.id.spinnerStatus), texto(R.string.efetivado));
		salvar(nl);
		assertEquals("1", campo("iStatus", "iId=" + id));
		// Settling the pending 40 moves 75 to 35; reopening and setting it back to pending
		// restores 75.
		assertEquals(35, saldo(1), 0.001);

		Intent edicao = intent(NovoLancamentoActivity.class).putExtra("idItemSelecionado", id);
		nl = abrir(NovoLancamentoActivity.class, edicao);
		escolher(nl.findViewById(R.id.spinnerStatus), texto(R.string.aberto));
		salvar(nl);
		assertEquals("0", campo("iStatus", "iId=" + id));
		assertEquals(75, saldo(1), 0.001);

		extrato(amb);
		// Transfer legs cannot be edited from the context menu or by a click on either leg. A
		// toast appears and no editor starts.
		contexto(amb, amb.lvLancamentos, saida, AmbienteActivity.EDITAR_LANCAMENTO);
		assertEquals(texto(R.string.impossivelEditarExcluirTransferencias), toast());
		ListView ext = amb.lvLancamentos;
		pos = posicao(ext, entrada);
		ShadowToast.reset();
		ext.performItemClick(linha(ext, entrada), pos, ext.getItemIdAtPosition(pos));
		esperar();
		assertEquals(texto(R.string.impossivelEditarExcluirTransferencias), toast());
		assertNull(shadowOf(amb).getNextStartedActivityForResult());
		nl = abrir(NovoLancamentoActivity.class, edicao.putExtra("idItemSelecionado", saida));
		// If a transfer leg is opened directly, the save button reads "voltar" and only closes the
		// screen.
		assertEquals(texto(R.string.voltar), ((Button) nl.findViewById(R.id.btSalvar)).getText().toString());
		salvar(nl);
		assertTrue(nl.isFinishing());
	}

	// ---- bulk select, settle, delete ----

	@Test
	public void selecionarEEfetivarPendentesComESemMudarDatas() {
		criarAmbiente("", "100");
		int a = lancar("A", 30, 3, 1, 0, "2024-01-10");
		int b = lancar("B", 50, 14, 1, 0, "2024-01-11");
		int c = lancar("C", 5, 3, 1, 0, "2024-01-12");
		AmbienteActivity amb = abrir(AmbienteActivity.class);
		View barra = amb.findViewById(R.id.linearSelecionadosMenu);
		marcar(amb.lvPendentes, a, R.id.itemCkPendente);
		// The selection bar appears while at least one pending row is ticked and hides when the
		// last one is unticked.
		assertEquals(View.VISIBLE, barra.getVisibility());
		assertEquals("[" + a + "]", amb.selecionadosPendentes.toString());
		marcar(amb.lvPendentes, a, R.id.itemCkPendente);
		assertEquals(View.GONE, barra.getVisibility());
		amb.selecionarTodos(null);
		// selecionarTodos collects ids in list order, and the adapter reflects the selection in
		// each row's checkbox.
		assertEquals("[" + a + ", " + b + ", " + c + "]", amb.selecionadosPendentes.toString());
		assertTrue(((CheckBox) linha(amb.lvPendentes, b).findViewById(R.id.itemCkPendente)).isChecked());
		amb.selecionarNenhum(null);
		assertTrue(amb.selecionadosPendentes.isEmpty());

		marcar(amb.lvPendentes, a, R.id.itemCkPendente);
		marcar(amb.lvPendentes, b, R.id.itemCkPendente);
		clicar(amb, R.id.imgBtEfetivar);
		// Two questions follow in order: confirm settling, then whether to change dates. Yes to
		// both stamps today on the two rows: 100 − 30 + 50 = 120.
		assertEquals(texto(R.string.perguntaEfetivarSelecionados), shadowOf(responder(DialogInterface.BUTTON_POSITIVE)).getMessage());
		assertEquals(texto(R.string.perguntaModificarDatas), shadowOf(responder(DialogInterface.BUTTON_POSITIVE)).getMessage());
		assertEquals("1|" + HOJE, campo("iStatus||'|'||dtData", "iId=" + a));
		assertEquals("1|" + HOJE, campo("iStatus||'|'||dtData", "iId=" + b));
		assertEquals("0", campo("iStatus", "iId=" + c));
		assertEquals(120, saldo(1), 0.001);

		assertEquals(1, amb.lvPendentes.getCount());
		marcar(amb.lvPendentes, c, R.id.itemCkPendente);
		// Answering No to the date question runs on worker threads, so responderSemUi waits for
		// them. C keeps 2024-01-12, and 120 − 5 = 115.
		amb.efetivarSelecionados(null);
		responder(DialogInterface.BUTTON_POSITIVE);
		responderSemUi(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(amb.progressDialogSelecionados.isShowing());
		assertEquals("1|2024-01-12", campo("iStatus||'|'||dtData", "iId=" + c));
		assertEquals(115, saldo(1), 0.001);
		// Settled rows leave the pending list, which ends up empty.
		assertEquals(0, amb.lvPendentes.getCount());
	}

	@Test
	public void excluirSelecionadosPendentesSemSaldoEExtratoComEstorno() {
		criarAmbiente("", "100");
		int banco = conta("Banco", 1);
		int p = lancar("P", 30, 3, 1, 0, HOJE);
		int deb = lancar("Deb", 20, 3, 1, 1, HOJE);
		int cred = lancar("Cred", 10, 14, 1, 1, HOJE);
		int t1 = lancar("T1", 25, 0, 1, 1, HOJE);
		lancar("T1", 25, -1, banco, 1, HOJE);
		lancar("T2", 5, 0, 1, 1, HOJE);
		int t2 = lancar("T2", 5, -1, banco, 1, HOJE);
		// Deb −20, Cred +10, T1 −25 and T2 −5 take 100 to 60, and the incoming legs put 30 on
		// Banco.
		assertEquals(60, saldo(1), 0.001);
		assertEquals(30, saldo(banco), 0.001);
		AmbienteActivity amb = abrir(AmbienteActivity.class);

		// On the pending page, selecting all picks only the pending row P, and deleting it leaves
		// the balance at 60.
		amb.selecionarTodos(null);
		amb.excluirSelecionados(null);
		responderSemUi(DialogInterface.BUTTON_POSITIVE);
		assertFalse(amb.progressDialogSelecionados.isShowing());
		assertEquals(0, contar("iId=" + p), 0);
		assertEquals(60, saldo(1), 0.001);

		extrato(amb);
		ListView ext = amb.lvLancamentos;
		// T1 is ticked by its outgoing leg and T2 by its incoming leg; either leg removes the
		// whole pair.
		for (int id : new int[] {deb, cred, t1, t2}) {
			marcar(ext, id, R.id.itemCkLancamento);
		}
		assertEquals(View.VISIBLE, amb.findViewById(R.id.linearSelecionadosMenu).getVisibility());
		amb.excluirSelecionados(null);
		assertEquals(texto(R.string.perguntaExcluirSelecionadosExtrato),
				shadowOf(responder(DialogInterface.BUTTON_POSITIVE)).getMessage());
		assertEquals(1, contar("1=1"), 0);
		// Reversal: 60 + 20 − 10 + 25 + 5 = 100, and Banco 30 − 25 − 5 = 0. Only one row survives.
		assertEquals(100, saldo(1), 0.001);
		assertEquals(0, saldo(banco), 0.001);
		assertEquals(1, amb.lvLancamentos.getCount());
	}

	// ---- delete one ----

	@Test
	public void excluirUmPendenteOuDoExtratoRevertendoSaldo() {
		criarAmbiente("", "100");
		int banco = conta("Banco", 1);
		int p = lancar("P", 30, 14, 1, 0, HOJE);
		int cred = lancar("Cred", 50, 14, 1, 1, HOJE);
		int deb = lancar("Deb", 20, 3, 1, 1, HOJE);
		int t1 = lancar("T1", 25, 0, 1, 1, HOJE);
		lancar("T1", 25, -1, banco, 1, HOJE);
		lancar("T2", 5, 0, 1, 1, HOJE);
		int t2 = lancar("T2", 5, -1, banco, 1, HOJE);
		// +50 − 20 − 25 − 5 gives 100; the pending P in category 14 adds nothing.
		assertEquals(100, saldo(1), 0.001);
		AmbienteActivity amb = abrir(AmbienteActivity.class);

		contexto(amb, amb.lvPendentes, p, AmbienteActivity.EXCLUIR_PENDENTE);
		String pergunta = shadowOf(responder(DialogInterface.BUTTON_POSITIVE)).getMessage().toString();
		// The confirmation starts with perguntaExcluir and names the row with " - P" followed by a
		// line break.
		assertTrue(pergunta, pergunta.startsWith(texto(R.string.perguntaExcluir) + " ") && pergunta.contains(" - P\n"));
		assertEquals(0, contar("iId=" + p), 0);
		assertEquals(100, saldo(1), 0.001);
		assertEquals(0, amb.lvPendentes.getCount());

		contexto(amb, amb.lvLancamentos, cred, AmbienteActivity.EXCLUIR_LANCAMENTO);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, contar("iId=" + cred), 0);
		// Deleting the settled credit takes 50 back (50), and deleting the debit returns 20 (70).
		assertEquals(50, saldo(1), 0.001);
		contexto(amb, amb.lvLancamentos, deb, AmbienteActivity.EXCLUIR_LANCAMENTO);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(70, saldo(1), 0.001);

		contexto(amb, amb.lvLancamentos, t1, AmbienteActivity.EXCLUIR_LANCAMENTO);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, contar("sNome='T1'"), 0);
		// Deleting T1 by its outgoing leg removes both legs: Carteira 70 + 25 = 95, Banco 30 − 25
		// = 5.
		assertEquals(95, saldo(1), 0.001);
		assertEquals(5, saldo(banco), 0.001);
		contexto(amb, amb.lvLancamentos, t2, AmbienteActivity.EXCLUIR_LANCAMENTO);
		responder(DialogInterface.BUTTON_POSITIVE);
		assertEquals(0, contar("sNome='T2'"), 0);
		// Deleting T2 by its incoming leg also removes both legs: 95 + 5 = 100, Banco 0.
		assertEquals(100, saldo(1), 0.001);
		assertEquals(0, saldo(banco), 0.001);
		assertEquals(texto(R.string.excluidoSucesso), toast());
		assertEquals(1, amb.lvLancamentos.getCount());
	}

	// ---- transfer ----

	private TransferenciaActivity transferencia() {
		// Reaches the transfer screen through the accounts list's options menu. Feature id 0 is
		// the options panel. The screen is started for a result with the environment name.
		ListaContasActivity lista = abrir(ListaContasActivity.class);
		RoboMenu menu = new RoboMenu(lista);
		lista.onCreateOptionsMenu(menu);
		MenuItem item = menu.findItem(ListaContasActivity.TRANSFERENCIA);
		assertEquals(texto(R.string.transferencia), item.getTitle().toString());
		lista.onMenuItemSelected(0, item);
		Intent i = shadowOf(lista).getNextStartedActivityForResult().intent;
		assertEquals(TransferenciaActivity.class.getName(), i.getComponent().getClassName());
		assertEquals(ambiente(), i.getStringExtra("globalNomeAmbiente"));
		return abrir(TransferenciaActivity.class, i);
	}

	private void transferir(TransferenciaActivity tr, String origem, String destino, String valor) {
		// Picks origin and destination by name prefix, types the value and saves, then runs the
		// looper so the toast and finish are visible.
		escolher(tr.findViewById(R.id.spinnerContaOrigem), origem);
		escolher(tr.findViewById(R.id.spinnerContaDestino), destino);
		escrever(tr, R.id.txtValor, valor);
		tr.salvarLancamento(null);
		esperar();
	}

	@Test
	public void transferenciaGeraDuasPernasEMoveOsDoisSaldos() {
		criarAmbiente("", "100");
		int banco = conta("Banco", 1);
		TransferenciaActivity tr = transferencia();
		transferir(tr, "Carteira", "Banco", "40,00");
		String leg = "iConta||'|'||dValor||'|'||dtData||'|'||iStatus||'|'||sNome";
		String nome = texto(R.string.transferencia);
		// One transfer writes two settled rows with the same value, date and name: category 0 on
		// the origin and category -1 on the destination. 100 − 40 = 60 and Banco + 40 = 40.
		assertEquals("1|40.0|" + HOJE + "|1|" + nome, campo(leg, "iCategoria=0"));
		assertEquals(banco + "|40.0|" + HOJE + "|1|" + nome, campo(leg, "iCategoria=-1"));
		assertEquals(60, saldo(1), 0.001);
		assertEquals(40, saldo(banco), 0.001);
		assertEquals(1, shadowOf(tr).getResultCode());
		assertEquals(texto(R.string.transferidoSucesso), toast());
	}

	@Test
	public void transferenciaRecusaValorContaIgualOuAusenteEMoedasDiferentes() {
		criarAmbiente("", "100");
		conta("Banco", 1);
		Moedas dolar = new Moedas(app(), ambiente());
		dolar.setsSimbolo("US$");
		dolar.inserir();
		conta("Conta EUA", dolar.getLastId());
		TransferenciaActivity tr = transferencia();
		// An empty value gets its own toast (transferenciaValorInvalido) before the accounts are
		// checked.
		transferir(tr, "Carteira", "Banco", "");
		assertEquals(texto(R.string.transferenciaValorInvalido), toast());
		transferir(tr, "Carteira", "Carteira", "10");
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		// Both the same-account case and the placeholder-origin case give the same toast, so the
		// toast is cleared between them so the second check cannot pass on the first.
		ShadowToast.reset();
		transferir(tr, texto(R.string.selecioneConta), "Banco", "10");
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		// Accounts in different currencies are refused. No transfer leg (category below 1) is ever
		// written, and the screen stays open.
		transferir(tr, "Carteira", "Conta EUA", "10");
		assertEquals(texto(R.string.transferenciaMoedasInvalidas), toast());
		assertEquals(0, contar("iCategoria<1"), 0);
		assertEquals(100, saldo(1), 0.001);
		assertFalse(tr.isFinishing());
	}
}
