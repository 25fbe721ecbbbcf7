// Stand-in for Slidr 2.0.x (com.r0adkll.slidr.model.SlidrListener), written from the app's callers.
package com.r0adkll.slidr.model;

/** Told about a slide. States: 0 idle, 1 dragging, 2 settling. */
public interface SlidrListener {
    void onSlideStateChanged(int state);

    void onSlideChange(float percent);

    void onSlideOpened();

    void onSlideClosed();
}
