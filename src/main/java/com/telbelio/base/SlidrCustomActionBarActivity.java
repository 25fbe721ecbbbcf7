/*
 * Adds swipe-to-close from the left screen edge on top of the custom action bar base, attaching
 * the Slidr config after the base onCreate.
 */
package com.telbelio.base;

import android.graphics.Color;
import android.os.Bundle;

import com.r0adkll.slidr.Slidr;
import com.r0adkll.slidr.model.SlidrConfig;
import com.r0adkll.slidr.model.SlidrPosition;

public abstract class SlidrCustomActionBarActivity extends CustomActionBarActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A drag starting in the left quarter of the screen closes the page once it passes 20% of
		// the width or exceeds the fling velocity.
		SlidrConfig config = new SlidrConfig.Builder()
				.position(SlidrPosition.LEFT)
				.sensitivity(1f)
				.scrimColor(Color.BLACK)
				.scrimStartAlpha(0.8f)
				.scrimEndAlpha(0f)
				.velocityThreshold(2400)
				.distanceThreshold(0.2f)
				.edge(true)
				.edgeSize(0.25f) // The % of the screen that counts as the edge
				.build();
		Slidr.attach(this, config);
	}
}
