/*
 * Hides the status bar by setting the fullscreen window flag right after the base onCreate.
 */
package com.telbelio.base;

import android.os.Bundle;
import android.view.WindowManager;

public class NoStatusBarActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
	}
}
