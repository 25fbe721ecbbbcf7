/*
 * Checks the swipe-back gesture on two screens by sending synthetic touch events to each window's
 * decor view and then reading whether the activity has started finishing. dragCloses builds one
 * down event, five evenly spaced moves and one up event, spread over 1.5 seconds so the drag is
 * slow rather than a fling. Each test runs the drags that must not close before the one that must.
 * Once an activity is finishing, every later call would also report true.
 */
package com.telbelio.base;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.telbelio.TestHost;
import com.telbelio.features.auth.login.PhoneLoginActivity;
import com.telbelio.features.setting.PushSettingActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SlidrSwipeBackTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** A slow drag on the window from x = fromX to x = toX (fractions of its width). */
    private static boolean dragCloses(Activity activity, float fromX, float toX) {
        View decor = activity.getWindow().getDecorView();
        // The positions are fractions of the window width. With a 1000-pixel-wide window, fromX
        // 0.02 and toX 0.3 start at x = 20 and end at x = 300. Holding y at mid-height keeps the
        // drag purely horizontal.
        float w = decor.getWidth();
        float y = decor.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX * w, y, 0));
        // The moves are 250 ms apart, and each one covers a fifth of the distance. For 0.02 to
        // 0.3, the moves land at 0.076, 0.132, 0.188, 0.244 and 0.3 of the width, so the last move
        // already sits at toX.
        for (int i = 1; i <= 5; i++) {
            decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 250 * i, MotionEvent.ACTION_MOVE,
                    (fromX + (toX - fromX) * i / 5) * w, y, 0));
        }
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 1500, MotionEvent.ACTION_UP, toX * w, y, 0));
        // isFinishing is read right after the up event, so the close decision has to be made while
        // the events are being dispatched.
        return activity.isFinishing();
    }

    /** SlidrCustomActionBarActivity: from the edge past 20% closes; a short drag or one from
     *  mid-screen does not. */
    @Test
    public void actionBarScreenClosesOnEdgeDragPastThreshold() {
        PushSettingActivity activity = TestHost.start(PushSettingActivity.class, new Intent());
        // This drag starts at the edge but stops at 15%, and the next one starts mid-screen. Both
        // must leave the activity open before the 30% drag is allowed to close it.
        assertFalse(dragCloses(activity, 0.02f, 0.15f));
        assertFalse(dragCloses(activity, 0.5f, 0.9f));
        assertTrue(dragCloses(activity, 0.02f, 0.3f));
    }

    /** SlidrNoStatusBarActivity: its threshold is 25%, so 22% stays and 40% closes. */
    @Test
    public void fullScreenClosesOnEdgeDragPastThreshold() {
        PhoneLoginActivity activity = TestHost.start(PhoneLoginActivity.class, new Intent());
        // A 22% drag stays under this screen's higher 25% threshold, which a 20% threshold would
        // not allow.
        assertFalse(dragCloses(activity, 0.02f, 0.24f));
        assertTrue(dragCloses(activity, 0.02f, 0.4f));
    }
}
