/*
 * Fullscreen base activity that also lets the user swipe from the left edge to close it. It
 * differs from the action-bar variant only in needing a 25% drag distance instead of 20%.
 */
package com.telbelio.base;

import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

public class SlidrNoStatusBarActivity extends NoStatusBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// As the page slides, the scrim behind it fades from 80% black to fully clear.
		SlidrConfig config = new SlidrConfig.Builder()
				.position(SlidrPosition.LEFT)
				.sensitivity(1f)
				.scrimColor(Color.BLACK)
				.scrimStartAlpha(0.8f)
				.scrimEndAlpha(0f)
				.velocityThreshold(2400)
				.distanceThreshold(0.25f)
				.edge(true)
				.edgeSize(0.25f) // The % of the screen that counts as the edge
				.build();
		Slidr.attach(this, config);
	}
}
