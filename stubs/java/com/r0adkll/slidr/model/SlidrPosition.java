// Stand-in for Slidr 2.0.x (com.r0adkll.slidr.model.SlidrPosition), written from the app's callers.
package com.r0adkll.slidr.model;

/** Edge the slide starts from. The app only slides from the left. */
public enum SlidrPosition {
    LEFT
}
