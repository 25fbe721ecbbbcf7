// Stand-in for Slidr 2.0.x (com.r0adkll.slidr.Slidr), written from the app's callers.
package com.r0adkll.slidr;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.r0adkll.slidr.model.SlidrConfig;

/** Makes an activity closable by dragging its content to the right. */
public final class Slidr {
    private Slidr() {
    }

    /**
     * Moves the window's root view (the decor view's first child) into a {@link SliderPanel}
     * that takes the decor's place. Works before or after setContentView, since the content is
     * set inside the root view. Returns the panel.
     */
    public static SliderPanel attach(Activity activity, SlidrConfig config) {
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        View root = decor.getChildAt(0);
        ViewGroup.LayoutParams rootParams = root.getLayoutParams();
        decor.removeViewAt(0);

        SliderPanel panel = new SliderPanel(activity, config);
        panel.addView(root, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        decor.addView(panel, 0, rootParams != null ? rootParams : new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return panel;
    }
}
