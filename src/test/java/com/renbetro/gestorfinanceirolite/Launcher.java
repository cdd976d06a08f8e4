/*
 * Starts the app as the launcher would and follows every activity it starts on its own until one
 * waits for input. Each started intent names its target class, which is built and set up with
 * Robolectric. After each screen the loop idles the main looper for up to about two seconds while
 * it waits for the next start. The final screen's visible texts are printed and its decor view is
 * drawn into target/screen.png, which needs native graphics mode to render real pixels.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as Android's launcher does: MainActivity first, then each activity the app asks
 * for, until a screen waits for the user. Prints that screen and saves it as target/screen.png.
 * Run with: mvn test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	@Test
	public void start() throws Exception {
		// The explicit class name gives the intent a component, which the loop reads to choose the
		// class.
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.renbetro.gestorfinanceirolite", MainActivity.class.getName());
		Activity activity = null;
		while (intent != null) {
			Class<? extends Activity> tela = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			activity = Robolectric.buildActivity(tela, intent).setup().get();
			intent = null;
			// Up to 40 rounds of a 50 ms sleep plus a looper idle, about 2 s, so delayed or
			// background-posted navigation is caught. The loop ends when no intent appears in that
			// window.
			for (int i = 0; i < 40 && intent == null; i++) {
				Thread.sleep(50);
				ShadowLooper.idleMainLooper();
				intent = shadowOf(activity).getNextStartedActivity();
			}
		}
		View tela = activity.getWindow().getDecorView();
		System.out.println("Screen: " + activity.getClass().getSimpleName());
		imprimirTextos(tela);
		// The bitmap matches the laid-out decor view, so its width and height must be nonzero
		// after setup.
		Bitmap imagem = Bitmap.createBitmap(tela.getWidth(), tela.getHeight(), Bitmap.Config.ARGB_8888);
		tela.draw(new Canvas(imagem));
		try (FileOutputStream saida = new FileOutputStream("target/screen.png")) {
			imagem.compress(Bitmap.CompressFormat.PNG, 100, saida);
		}
		System.out.println("Saved target/screen.png");
	}

	private void imprimirTextos(View view) {
		// Hidden views are skipped together with all their children, so only text the user can see
		// is printed.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextViews too, so their labels and contents are printed, but
		// empty texts are left out.
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				imprimirTextos(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
