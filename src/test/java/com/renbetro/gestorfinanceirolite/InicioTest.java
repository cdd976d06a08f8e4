/*
 * Tests start-up routing, the two-step first-run wizard and login by driving real activities
 * through AppTestBase helpers, then reading the stored results back with textoDe and numero.
 * MainActivity sends a fresh install to Assistente1Activity and an already set-up install to
 * LoginActivity. Assistente1Activity passes name, environment and optional authentication to
 * Assistente2Activity, which writes the config and environment databases and returns result 1.
 * LoginActivity compares the typed password's SHA1 with the stored value. Navigation is never
 * performed; each test reads the intent an activity started from its Robolectric shadow and opens
 * the target itself.
 */
package com.renbetro.gestorfinanceirolite;

import android.content.Intent;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Start-up routing, the first-run wizard and login. */
public class InicioTest extends AppTestBase {

	/**
	 * Pops the next intent the activity started and fails here if there is none, so callers can
	 * read its component straight away.
	 */
	private Intent seguinte(android.app.Activity activity) {
		Intent proxima = shadowOf(activity).getNextStartedActivity();
		assertNotNull(proxima);
		return proxima;
	}

	@Test
	public void primeiraExecucaoVaiParaAssistente() {
		MainActivity main = abrir(MainActivity.class, new Intent(app(), MainActivity.class));
		assertEquals(Assistente1Activity.class.getName(), seguinte(main).getComponent().getClassName());
	}

	@Test
	public void configuradoVaiParaLoginComNomeDoAmbiente() {
		// Creating an environment first is what switches MainActivity from the wizard route to the
		// login route.
		criarAmbiente("", "0");
		MainActivity main = abrir(MainActivity.class, new Intent(app(), MainActivity.class));
		Intent login = seguinte(main);
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		// The login screen receives the environment name as the extra "globalNomeAmbiente", which
		// is how the chosen environment travels between screens.
		assertEquals(ambiente(), login.getStringExtra("globalNomeAmbiente"));
	}

	@Test
	public void assistenteCriaAmbienteCompleto() throws Exception {
		Assistente1Activity a1 = abrir(Assistente1Activity.class, new Intent(app(), Assistente1Activity.class));
		escrever(a1, R.id.txtNome, "Ana");
		clicar(a1, R.id.ckAutenticacao);
		escrever(a1, R.id.txtSenha, "segredo");
		// The click handler is called directly with a null view; the handler does not need the
		// clicked view.
		a1.chamarAssistente2(null);
		// Step one starts step two for a result, and this same intent is handed back to
		// receiveResult below so the result matches the request.
		Intent para2 = shadowOf(a1).getNextStartedActivityForResult().intent;
		Assistente2Activity a2 = abrir(Assistente2Activity.class, para2);
		escrever(a2, R.id.txtSimbolo, "R$");
		escrever(a2, R.id.txtConta, "Banco");
		// A non-numeric opening balance is rejected with the required-fields toast, and the
		// balance is typed again below.
		escrever(a2, R.id.txtSaldo, "abc");
		a2.concluirAssistente(null);
		esperar();
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		// The decimal comma is accepted here: "150,5" is stored below as 150.5.
		escrever(a2, R.id.txtSaldo, "150,5");
		a2.concluirAssistente(null);
		esperar();
		a2.concluirAssistente(null);
		esperar();
		assertEquals(1, shadowOf(a2).getResultCode());
		// Feeding result code 1 back to step one makes it move on to LoginActivity.
		shadowOf(a1).receiveResult(para2, 1, null);
		assertEquals(LoginActivity.class.getName(), seguinte(a1).getComponent().getClassName());

		// Only the SHA1 hex of the password is stored, never the typed text.
		assertEquals(new Utilidades().SHA1("segredo"),
				textoDe("DBConfig", "SELECT sAutenticacao FROM ambientes WHERE sNome='" + ambiente() + "'"));
		assertEquals("1", textoDe("DBConfig", "SELECT sValor FROM config WHERE sNome='configurado'"));
		// The wizard seeds 14 categories.
		assertEquals(14, numero("SELECT COUNT(*) FROM categorias"), 0);
		assertEquals("Ana", textoDe(ambiente(), "SELECT sNome FROM participantes WHERE iId=1"));
		assertEquals("R$", textoDe(ambiente(), "SELECT group_concat(sSimbolo) FROM moedas"));
		assertEquals(150.5, numero("SELECT dSaldo FROM contas WHERE sNome='Banco'"), 0.001);
		// The opening balance is also recorded as a settled (iStatus 1) transaction in category 2.
		assertEquals(2, numero("SELECT iCategoria FROM transacoes WHERE dValor=150.5 AND iStatus=1"), 0);
	}

	@Test
	public void assistenteSemSenhaPassaAutenticacaoVazia() throws Exception {
		Assistente1Activity a1 = abrir(Assistente1Activity.class, new Intent(app(), Assistente1Activity.class));
		escrever(a1, R.id.txtNome, "Ana");
		escrever(a1, R.id.txtSenha, "ignorada");
		a1.chamarAssistente2(null);
		Intent para2 = shadowOf(a1).getNextStartedActivityForResult().intent;
		// With ckAutenticacao left unticked, the typed password is ignored and step two receives
		// an empty authentication.
		assertEquals("", para2.getStringExtra("sAutenticacao"));
		assertEquals(ambiente(), para2.getStringExtra("sNomeAmbiente"));
	}

	@Test
	public void assistenteExigeCamposObrigatorios() throws Exception {
		Assistente1Activity a1 = abrir(Assistente1Activity.class, new Intent(app(), Assistente1Activity.class));
		// With no name typed, step one shows the required-fields toast.
		a1.chamarAssistente2(null);
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		escrever(a1, R.id.txtNome, "Ana");
		clicar(a1, R.id.ckAutenticacao);
		// With authentication ticked but no password typed, step one starts no activity.
		a1.chamarAssistente2(null);
		assertNull(shadowOf(a1).getNextStartedActivity());

		// Opening step two directly with a bad balance must leave DBConfig uncreated, so a
		// rejected form writes nothing to disk.
		criarAmbienteSemSaldo();
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());
		assertFalse(app().getDatabasePath("DBConfig").exists());
	}

	/**
	 * Builds the extras step one would pass: name, environment name and an empty authentication.
	 */
	private void criarAmbienteSemSaldo() {
		Intent intent = new Intent(app(), Assistente2Activity.class).putExtra("sNome", "Ana")
				.putExtra("sNomeAmbiente", ambiente()).putExtra("sAutenticacao", "");
		Assistente2Activity a2 = abrir(Assistente2Activity.class, intent);
		escrever(a2, R.id.txtConta, "Banco");
		escrever(a2, R.id.txtSaldo, "abc");
		a2.concluirAssistente(null);
		esperar();
	}

	@Test
	public void loginSemSenhaEntraDireto() {
		// An environment with empty authentication makes LoginActivity forward to AmbienteActivity
		// at once, carrying the environment name.
		criarAmbiente("", "0");
		LoginActivity login = abrir(LoginActivity.class);
		Intent proxima = seguinte(login);
		assertEquals(AmbienteActivity.class.getName(), proxima.getComponent().getClassName());
		assertEquals(ambiente(), proxima.getStringExtra("globalNomeAmbiente"));
	}

	@Test
	public void loginConfereSenha() throws Exception {
		// When a password hash is stored, the login screen waits for input instead of forwarding.
		criarAmbiente(new Utilidades().SHA1("segredo"), "0");
		LoginActivity login = abrir(LoginActivity.class);
		assertNull(shadowOf(login).getNextStartedActivity());

		// An empty password field gives the required-fields toast before any check is made.
		login.autenticar(null);
		assertEquals(texto(R.string.preenchaCamposObrigatorios), toast());

		// A wrong password gives dadosAcessoInvalidos and starts nothing; the check finishes only
		// after esperar() runs the posted work.
		escrever(login, R.id.txtSenha, "errada");
		login.autenticar(null);
		esperar();
		assertEquals(texto(R.string.dadosAcessoInvalidos), toast());
		assertNull(shadowOf(login).getNextStartedActivity());

		escrever(login, R.id.txtSenha, "segredo");
		login.autenticar(null);
		esperar();
		assertEquals(AmbienteActivity.class.getName(), seguinte(login).getComponent().getClassName());
	}

	@Test
	public void sha1DaUtf8EmHexMinusculo() throws Exception {
		Utilidades u = new Utilidades();
		// Checks the lowercase hex digest of "abc", and that an empty input returns an empty
		// string instead of a digest.
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", u.SHA1("abc"));
		assertEquals("", u.SHA1(""));
	}
}
