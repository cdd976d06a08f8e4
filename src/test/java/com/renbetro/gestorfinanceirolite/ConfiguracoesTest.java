/*
 * Exercises the settings screen under Robolectric: setting, changing and removing the login
 * password, backup to the Downloads folder and restore, clearing the current environment,
 * switching theme, and the environment list with its menus. The stored password is compared with
 * the Utilidades SHA1 hash and the backup with the database file byte for byte. The field pedido
 * holds the intent AmbienteActivity used to open the settings screen; configuracoesPeloMenu sets
 * it and devolver replays it with the settings screen's result code, so the two must be called in
 * that order. The result codes 99 and 999 set by the settings screen decide what AmbienteActivity
 * starts next.
 */
package com.renbetro.gestorfinanceirolite;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.GradientDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Password, backup and restore, clear everything, theme, environment list. */
public class ConfiguracoesTest extends AppTestBase {

	/**
	 * Compared with the requested permissions and passed back to onRequestPermissionsResult as the
	 * permission list.
	 */
	private static final String[] ESCRITA = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
	/**
	 * Background colours of the root view in the black and light themes.
	 */
	private static final int PRETO = 0xFF101010, CLARO = 0xFFF0F0F0;

	/** The request AmbienteActivity made for ConfiguracoesActivity, kept to hand the result back. */
	private Intent pedido;

	private ConfiguracoesActivity configuracoesPeloMenu(AmbienteActivity ambiente) {
		shadowOf(ambiente).clickMenuItem(AmbienteActivity.CONFIGURACOES);
		ShadowActivity.IntentForResult r = shadowOf(ambiente).getNextStartedActivityForResult();
		assertEquals(AmbienteActivity.CONFIGURACOES, r.requestCode);
		assertEquals(ConfiguracoesActivity.class.getName(), r.intent.getComponent().getClassName());
		assertEquals(ambiente(), r.intent.getStringExtra("globalNomeAmbiente"));
		pedido = r.intent;
		// The same request must also head the plain started-activity queue; reading it here keeps
		// it from being returned later by seguinte.
		assertEquals(pedido, shadowOf(ambiente).getNextStartedActivity());
		return abrir(ConfiguracoesActivity.class, pedido);
	}

	private void devolver(AmbienteActivity ambiente, Activity configuracoes) {
		// The result is replayed only after the settings screen has finished, using the code it
		// set.
		assertTrue(configuracoes.isFinishing());
		shadowOf(ambiente).receiveResult(pedido, shadowOf(configuracoes).getResultCode(), null);
		esperar();
	}

	private Intent seguinte(Activity activity) {
		Intent proxima = shadowOf(activity).getNextStartedActivity();
		assertNotNull(proxima);
		return proxima;
	}

	private String classe(Intent intent) {
		return intent.getComponent().getClassName();
	}

	private AlertDialog dialogo(int mensagem) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(texto(mensagem), shadowOf(dialog).getMessage().toString());
		return dialog;
	}

	private void responder(AlertDialog dialog, int botao) {
		dialog.getButton(botao).performClick();
		esperar();
	}

	private String senhaGravada() {
		// The password hash lives in the shared DBConfig database, in the row for the current
		// environment.
		return textoDe("DBConfig", "SELECT sAutenticacao FROM ambientes WHERE sNome='" + ambiente() + "'");
	}

	private String hash(String senha) throws Exception {
		return new Utilidades().SHA1(senha);
	}

	private File arquivoBackup() {
		// The backup goes to the public Downloads folder, named after the environment with a
		// .backup suffix.
		return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS),
				ambiente() + ".backup");
	}

	private int fundo(Activity activity) {
		// The root background is a GradientDrawable, and its default colour tells which theme was
		// applied.
		return ((GradientDrawable) activity.findViewById(R.id.root).getBackground()).getColor().getDefaultColor();
	}

	private void senhas(ConfiguracoesActivity c, String senha, String confirmacao) throws Exception {
		escrever(c, R.id.txtSenha, senha);
		escrever(c, R.id.txtSenha2, confirmacao);
		// The save button handler is called directly with a null view, then esperar runs before
		// anything is asserted.
		c.salvar(null);
		esperar();
	}

	@Test
	public void senhaDefinidaNasConfiguracoesPassaASerPedidaNoLogin() throws Exception {
		criarAmbiente("", "0");
		ConfiguracoesActivity c = configuracoesPeloMenu(abrir(AmbienteActivity.class));
		View grupo = c.findViewById(R.id.grupoAutenticacao);
		// The password fields stay hidden until the checkbox is ticked.
		assertEquals(View.GONE, grupo.getVisibility());
		clicar(c, R.id.ckAutenticacao);
		assertEquals(View.VISIBLE, grupo.getVisibility());
		senhas(c, "nova", "nova");
		assertEquals(texto(R.string.atualizadoSucesso), toast());
		assertEquals(hash("nova"), senhaGravada());

		LoginActivity login = abrir(LoginActivity.class);
		// With a password set, login starts no activity and shows the password field.
		assertNull(shadowOf(login).getNextStartedActivity());
		assertNotNull(login.findViewById(R.id.txtSenha));
	}

	@Test
	public void senhasDivergentesRecusadasSenhaTrocadaERemovida() throws Exception {
		// Creating the environment with a stored hash makes the checkbox start ticked.
		criarAmbiente(hash("velha"), "0");
		ConfiguracoesActivity c = abrir(ConfiguracoesActivity.class);
		CheckBox ck = c.findViewById(R.id.ckAutenticacao);
		assertTrue(ck.isChecked());
		assertEquals(View.VISIBLE, c.findViewById(R.id.grupoAutenticacao).getVisibility());

		senhas(c, "nova", "outra");
		assertEquals(texto(R.string.preenchaCamposSenhasCorretamente), toast());
		// Mismatched entries are refused and the old hash stays in place.
		assertEquals(hash("velha"), senhaGravada());

		senhas(c, "nova", "nova");
		assertEquals(hash("nova"), senhaGravada());

		clicar(c, R.id.ckAutenticacao);
		assertFalse(ck.isChecked());
		// With the checkbox off, saving clears the password even though the two fields still
		// differ, and login then goes straight to AmbienteActivity.
		senhas(c, "nova", "outra");
		assertEquals("", senhaGravada());
		assertEquals(AmbienteActivity.class.getName(), classe(seguinte(abrir(LoginActivity.class))));
	}

	@Test
	public void backupSalvoEmDownloadERestaurado() throws Exception {
		// Permission is granted up front, so the backup runs at once without a request.
		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		criarAmbiente("", "0");
		ConfiguracoesActivity c = abrir(ConfiguracoesActivity.class);
		c.salvarBackup(null);
		assertTrue(toast().startsWith(texto(R.string.sucessoSalvarBackup)));
		File banco = app().getDatabasePath(ambiente());
		assertArrayEquals(Files.readAllBytes(banco.toPath()), Files.readAllBytes(arquivoBackup().toPath()));

		// A change made after the backup, which the restore must undo, leaving only the R$ row.
		sql("INSERT INTO moedas (sSimbolo) VALUES ('US$')");
		assertEquals(2, numero("SELECT COUNT(*) FROM moedas"), 0);

		c.restaurarBackup(null);
		responder(dialogo(R.string.perguntaRestaurar), DialogInterface.BUTTON_POSITIVE);
		assertEquals(texto(R.string.sucessoRestaurarBackup), toast());
		assertEquals(1, numero("SELECT COUNT(*) FROM moedas"), 0);
		assertEquals("R$", textoDe(ambiente(), "SELECT sSimbolo FROM moedas"));
	}

	@Test
	public void backupSemPermissaoPedePermissaoEContinuaQuandoConcedida() {
		criarAmbiente("", "0");
		ConfiguracoesActivity c = abrir(ConfiguracoesActivity.class);
		c.salvarBackup(null);
		ShadowActivity.PermissionsRequest pedidoPermissao = shadowOf(c).getLastRequestedPermission();
		assertNotNull(pedidoPermissao);
		assertArrayEquals(ESCRITA, pedidoPermissao.requestedPermissions);
		// Without permission the backup only asks for it; no file is written, and a denial writes
		// nothing either.
		assertFalse(arquivoBackup().exists());

		c.onRequestPermissionsResult(pedidoPermissao.requestCode, ESCRITA, new int[] {PackageManager.PERMISSION_DENIED});
		assertFalse(arquivoBackup().exists());

		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// Once granted, the permission callback carries on with the pending backup.
		c.onRequestPermissionsResult(pedidoPermissao.requestCode, ESCRITA, new int[] {PackageManager.PERMISSION_GRANTED});
		assertTrue(arquivoBackup().exists());
		assertTrue(toast().startsWith(texto(R.string.sucessoSalvarBackup)));
	}

	@Test
	public void restaurarSemPermissaoPedePermissaoESemBackupAvisa() {
		criarAmbiente("", "0");
		ConfiguracoesActivity c = abrir(ConfiguracoesActivity.class);
		c.restaurarBackup(null);
		// Restore also asks for permission first, before showing its confirmation.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		ShadowActivity.PermissionsRequest pedidoPermissao = shadowOf(c).getLastRequestedPermission();
		assertArrayEquals(ESCRITA, pedidoPermissao.requestedPermissions);

		shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		c.onRequestPermissionsResult(pedidoPermissao.requestCode, ESCRITA, new int[] {PackageManager.PERMISSION_GRANTED});
		assertFalse(arquivoBackup().exists());
		responder(dialogo(R.string.perguntaRestaurar), DialogInterface.BUTTON_POSITIVE);
		// After confirming with no backup file present, the user is warned and the database keeps
		// its single account.
		assertTrue(toast().startsWith(texto(R.string.semBackup)));
		assertEquals(1, numero("SELECT COUNT(*) FROM contas"), 0);
	}

	@Test
	public void limparTudoApagaAmbienteEVoltaAoAssistente() {
		criarAmbiente("", "0");
		AmbienteActivity ambiente = abrir(AmbienteActivity.class);
		ConfiguracoesActivity c = configuracoesPeloMenu(ambiente);
		c.limparTudo(null);
		responder(dialogo(R.string.perguntaLimparTudo), DialogInterface.BUTTON_POSITIVE);
		// Result code 99 reports the wipe: the database file, the environment row and the
		// configurado flag are all gone.
		assertEquals(99, shadowOf(c).getResultCode());
		assertFalse(app().getDatabasePath(ambiente()).exists());
		assertEquals(0, numero("DBConfig", "SELECT COUNT(*) FROM ambientes"), 0);
		assertEquals(0, numero("DBConfig", "SELECT COUNT(*) FROM config WHERE sNome='configurado'"), 0);

		devolver(ambiente, c);
		// On code 99 AmbienteActivity starts MainActivity and finishes; with nothing configured,
		// MainActivity moves on to the first setup wizard screen.
		assertEquals(MainActivity.class.getName(), classe(seguinte(ambiente)));
		assertTrue(ambiente.isFinishing());
		MainActivity main = abrir(MainActivity.class, new Intent(app(), MainActivity.class));
		assertEquals(Assistente1Activity.class.getName(), classe(seguinte(main)));
	}

	@Test
	public void limparTudoPerguntaAntesESoApagaOAmbienteAtual() {
		criarAmbiente("", "0");
		criarAmbiente("Outro", "", "0");
		ConfiguracoesActivity c = abrir(ConfiguracoesActivity.class);
		c.limparTudo(null);
		// Answering no leaves the screen open and both environments untouched.
		responder(dialogo(R.string.perguntaLimparTudo), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(c.isFinishing());
		assertTrue(app().getDatabasePath(ambiente()).exists());
		assertEquals(2, numero("DBConfig", "SELECT COUNT(*) FROM ambientes"), 0);

		c.limparTudo(null);
		responder(dialogo(R.string.perguntaLimparTudo), DialogInterface.BUTTON_POSITIVE);
		// Confirming removes only the current environment; Outro keeps its database file, its
		// config row and its data.
		assertFalse(app().getDatabasePath(ambiente()).exists());
		assertTrue(app().getDatabasePath("Outro").exists());
		assertEquals("Outro", textoDe("DBConfig", "SELECT group_concat(sNome) FROM ambientes"));
		assertEquals("R$", textoDe("Outro", "SELECT sSimbolo FROM moedas"));
	}

	@Test
	public void temaEscolhidoReiniciaOAppNesseTema() {
		criarAmbiente("", "0");
		AmbienteActivity ambiente = abrir(AmbienteActivity.class);
		assertEquals(CLARO, fundo(ambiente));
		ConfiguracoesActivity c = configuracoesPeloMenu(ambiente);
		c.temaBlack(null);
		// The theme is stored in shared preferences named after the environment, and result 999
		// asks AmbienteActivity to restart the app from its launcher entry.
		assertEquals("black", app().getSharedPreferences(ambiente(), 0).getString("theme", null));
		assertEquals(999, shadowOf(c).getResultCode());
		devolver(ambiente, c);
		Intent reinicio = seguinte(ambiente);
		assertEquals(MainActivity.class.getName(), classe(reinicio));
		assertTrue(reinicio.hasCategory(Intent.CATEGORY_LAUNCHER));
		assertTrue(ambiente.isFinishing());
		assertEquals(PRETO, fundo(abrir(AmbienteActivity.class)));

		ConfiguracoesActivity outra = abrir(ConfiguracoesActivity.class);
		assertEquals(PRETO, fundo(outra));
		// The light theme takes effect on the next screen opened, not on the one already showing.
		outra.temaLight(null);
		assertEquals("light", app().getSharedPreferences(ambiente(), 0).getString("theme", null));
		assertEquals(999, shadowOf(outra).getResultCode());
		assertEquals(CLARO, fundo(abrir(ConfiguracoesActivity.class)));
	}

	private ListaAmbientesActivity abrirLista() {
		criarAmbiente("", "0");
		criarAmbiente("Outro", "", "0");
		ListaAmbientesActivity lista = abrir(ListaAmbientesActivity.class, new Intent(app(), ListaAmbientesActivity.class));
		// Both environments created above are listed, which each list test relies on.
		assertEquals(2, lista.lv.getAdapter().getCount());
		return lista;
	}

	private View linha(ListaAmbientesActivity lista, int posicao) {
		return lista.lv.getAdapter().getView(posicao, null, lista.lv);
	}

	private void contexto(ListaAmbientesActivity lista, int id, int posicao) {
		// The row position doubles as the context-menu item id.
		lista.onMenuItemSelected(6, itemDeContexto(id, linha(lista, posicao), posicao, posicao));
		esperar();
	}

	private void assertLogin(Intent intent, String nome) {
		assertEquals(LoginActivity.class.getName(), classe(intent));
		assertEquals(nome, intent.getStringExtra("globalNomeAmbiente"));
	}

	@Test
	public void listaDeAmbientesEntraNoEscolhido() {
		ListaAmbientesActivity lista = abrirLista();
		ListView lv = lista.findViewById(R.id.list);
		// The current environment is listed first and Outro second.
		assertEquals(ambiente(), ((Ambientes) lv.getItemAtPosition(0)).getsNome());
		assertEquals("Outro", ((Ambientes) lv.getItemAtPosition(1)).getsNome());
		lv.performItemClick(linha(lista, 1), 1, 1);
		assertLogin(seguinte(lista), "Outro");
	}

	@Test
	public void listaDeAmbientesMenuDeContextoEntraEExclui() {
		ListaAmbientesActivity lista = abrirLista();
		contexto(lista, ListaAmbientesActivity.ENTRAR, 0);
		// Entering goes to login with the chosen environment's name as an extra.
		assertLogin(seguinte(lista), ambiente());

		contexto(lista, ListaAmbientesActivity.EXCLUIR, 1);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(texto(R.string.perguntaExcluir) + " Outro ?", shadowOf(dialog).getMessage().toString());
		responder(dialog, DialogInterface.BUTTON_POSITIVE);
		// Deleting Outro removes its database file and its config row and shrinks the list, while
		// the current environment stays.
		assertFalse(app().getDatabasePath("Outro").exists());
		assertEquals(ambiente(), textoDe("DBConfig", "SELECT group_concat(sNome) FROM ambientes"));
		assertEquals(1, lista.lv.getAdapter().getCount());
		assertTrue(app().getDatabasePath(ambiente()).exists());
	}

	@Test
	public void listaDeAmbientesMenuNovoESair() {
		ListaAmbientesActivity lista = abrirLista();
		shadowOf(lista).clickMenuItem(ListaAmbientesActivity.NOVO);
		assertEquals(Assistente1Activity.class.getName(), classe(seguinte(lista)));

		shadowOf(lista).clickMenuItem(ListaAmbientesActivity.SAIR);
		// Sair asks for confirmation and closes the list only after yes.
		assertFalse(lista.isFinishing());
		responder(dialogo(R.string.perguntaSair), DialogInterface.BUTTON_POSITIVE);
		assertTrue(lista.isFinishing());
	}
}
