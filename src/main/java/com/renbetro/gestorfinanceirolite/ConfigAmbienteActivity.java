/*
 * Activity that only runs the base onCreate and sets no layout.
 */
package com.renbetro.gestorfinanceirolite;

import android.app.Activity;
import android.os.Bundle;

public class ConfigAmbienteActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
	}
}
