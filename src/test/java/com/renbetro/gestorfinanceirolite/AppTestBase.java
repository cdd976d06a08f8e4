/*
 * Base for the Robolectric tests: opens screens with the environment name as the app passes it,
 * drives the first-run wizard to set up a fresh environment, and reads or changes that
 * environment's SQLite database directly. esperar is the pacing step between actions: it
 * repeatedly runs the main looper until no thread with a default "Thread-N" name is alive and the
 * looper is idle. Helpers that act on the screen (abrir, clicar, criarAmbiente) call it, so tests
 * can assert right after them.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import static org.robolectric.Shadows.shadowOf;

/**
 * Shared steps for the tests: start screens as the app does, wait for their worker threads, and
 * read the databases the app writes.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The environment's name, also used as its database name by the sql, numero and textoDe
	 * helpers.
	 */
	protected String ambiente() {
		return app().getString(R.string.app_name_trim);
	}

	protected Intent intent(Class<? extends Activity> tela) {
		return new Intent(app(), tela).putExtra("globalNomeAmbiente", ambiente());
	}

	protected <T extends Activity> T abrir(Class<T> tela, Intent intent) {
		// setup takes the activity through create, start, resume and visible before waiting for
		// its load.
		T activity = Robolectric.buildActivity(tela, intent).setup().get();
		esperar();
		return activity;
	}

	protected <T extends Activity> T abrir(Class<T> tela) {
		return abrir(tela, intent(tela));
	}

	/** Waits for the app's worker threads ("Thread-N") and runs what they posted, for at most about 30 s. */
	protected void esperar() {
		// Up to 3000 rounds of 10 ms; if the threads are still busy after that, it returns without
		// failing and the test's own checks decide.
		for (int i = 0; i < 3000; i++) {
			ShadowLooper.idleMainLooper();
			if (!ocupado() && shadowOf(Looper.getMainLooper()).isIdle()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Whether one of the app's worker threads ("Thread-N") is still running. */
	protected boolean ocupado() {
		boolean ocupado = false;
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Unnamed Java threads get "Thread-N" names, so this catches the app's workers but not
			// named threads such as the looper's.
			ocupado |= t.isAlive() && t.getName().startsWith("Thread-");
		}
		return ocupado;
	}

	protected void clicar(Activity activity, int id) {
		activity.findViewById(id).performClick();
		esperar();
	}

	protected void escrever(Activity activity, int id, String texto) {
		((EditText) activity.findViewById(id)).setText(texto);
	}

	/** The context-menu item a long press on this row gives. */
	protected MenuItem itemDeContexto(int acao, View linha, int posicao, long id) {
		// Context-menu handlers read the row's position and id from this info, which a plain
		// RoboMenuItem does not carry.
		final ContextMenu.ContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(linha, posicao, id);
		return new RoboMenuItem(acao) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return info;
			}
		};
	}

	protected String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	protected String texto(int resId) {
		return app().getString(resId);
	}

	/** Runs the first-run wizard's last step, as Assistente1 hands it on. */
	protected void criarAmbiente(String sAutenticacao, String saldo) {
		criarAmbiente(ambiente(), sAutenticacao, saldo);
	}

	protected void criarAmbiente(String nome, String sAutenticacao, String saldo) {
		// The wizard creates participant "Ana", currency "R$" and account "Carteira" with the
		// given opening balance, so each gets id 1 in a new environment.
		Intent intent = new Intent(app(), Assistente2Activity.class).putExtra("sNome", "Ana")
				.putExtra("sNomeAmbiente", nome).putExtra("sAutenticacao", sAutenticacao);
		Assistente2Activity assistente = abrir(Assistente2Activity.class, intent);
		escrever(assistente, R.id.txtSimbolo, "R$");
		escrever(assistente, R.id.txtConta, "Carteira");
		escrever(assistente, R.id.txtSaldo, saldo);
		assistente.concluirAssistente(null);
		esperar();
	}

	/** Runs SQL statements on the environment's database. */
	protected void sql(String... comandos) {
		// Opens, runs and closes the database on each call so the app's own connections see the
		// changes.
		SQLiteDatabase db = app().openOrCreateDatabase(ambiente(), 0, null);
		for (String c : comandos) db.execSQL(c);
		db.close();
	}

	protected double numero(String banco, String sql) {
		SQLiteDatabase db = app().openOrCreateDatabase(banco, 0, null);
		try (Cursor c = db.rawQuery(sql, null)) {
			// Gives NaN when the query returns no row or a null first column.
			return c.moveToFirst() && !c.isNull(0) ? c.getDouble(0) : Double.NaN;
		} finally {
			db.close();
		}
	}

	protected double numero(String sql) {
		return numero(ambiente(), sql);
	}

	protected String textoDe(String banco, String sql) {
		SQLiteDatabase db = app().openOrCreateDatabase(banco, 0, null);
		try (Cursor c = db.rawQuery(sql, null)) {
			// Gives null when the query returns no row.
			return c.moveToFirst() ? c.getString(0) : null;
		} finally {
			db.close();
		}
	}
}
