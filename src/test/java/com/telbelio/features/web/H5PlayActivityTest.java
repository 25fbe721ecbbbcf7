/*
 * Drives H5PlayActivity under Robolectric for one web material and checks the like and share flows
 * against the API. setUp makes a fresh install and starts the activity with the material as its
 * MATERIAL extra. Each test clicks views and reads the screen through text() and Robolectric's
 * toast, dialog and WebView shadows. It then fetches the material again through material() to
 * check the stored counts. Every count is read before the clicks and compared as a change from
 * that start value, not as a fixed number.
 */
package com.telbelio.features.web;

import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class H5PlayActivityTest {
    /**
     * Returned by freshInstall and passed to every getMaterialPlayInfo call, so likeOrNot is read
     * for this install's user.
     */
    private String userId;
    private H5PlayActivity activity;
    /**
     * The material as fetched before the activity started; its counts are the baseline for the
     * first test.
     */
    private MaterialBean item;

    @Before
    public void setUp() {
        userId = TestHost.freshInstall();
        item = material(); // a web item: no videourl
        // As H5PlayActivity.start(ctx, material) puts it.
        activity = TestHost.start(H5PlayActivity.class, new Intent().putExtra("MATERIAL", item));
    }

    /** The item's page in the WebView under its name; like toggle and share with their counts. */
    @Test
    public void showsWebItemLikesAndShares() {
        assertEquals("", item.videourl);
        assertEquals(item.materialname, text(R.id.action_bar_title));
        // A web item is expected to load its shareurl in the WebView.
        assertEquals(item.shareurl, shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl());

        // The first click should raise the label to likes + 1 and store likeOrNot 1; the second
        // should put both back.
        final int likes = item.showLikenum;
        activity.findViewById(R.id.like).performClick();
        // The label is checked through a condition given to TestHost.await, so the test does not
        // assume the text changes at the moment of the click.
        TestHost.await(() -> text(R.id.tv_like).equals(String.valueOf(likes + 1)));
        // material() asks the API again, so this is the stored vote for userId, not the activity's
        // own state.
        assertEquals(1, material().likeOrNot);
        activity.findViewById(R.id.like).performClick();
        TestHost.await(() -> text(R.id.tv_like).equals(String.valueOf(likes)));
        assertEquals(0, material().likeOrNot);

        final int shares = item.showSharenum;
        activity.findViewById(R.id.share).performClick();
        // Cleared after the sheet opens and before the target click, so the toast awaited next
        // follows this share.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(R.id.weibo).performClick();
        TestHost.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast())
                && text(R.id.tv_share).equals(String.valueOf(shares + 1)));
        // For example, with showSharenum 7 at the start, one weibo share must leave 8 both in the
        // label and in the fetched material.
        assertEquals(shares + 1, material().showSharenum);
    }

    /** The menu opens the sheet too; every target shares and counts once; the backdrop only dismisses. */
    @Test
    public void shareSheetTargetsAndBackdrop() {
        // Read from the API at the start of this test, before any share is made.
        int shares = material().showSharenum;
        // Each of the five targets should add one share, so a start value of 7 must end at 12.
        int[] targets = {R.id.qq, R.id.weixin, R.id.weixin_pyq, R.id.qq_zone, R.id.weibo};
        for (int target : targets) {
            // The sheet is reopened from the action bar menu on every pass, because a target click
            // must close it.
            activity.findViewById(R.id.action_bar_menu).performClick();
            Dialog sheet = ShadowDialog.getLatestDialog();
            ShadowToast.reset();
            sheet.findViewById(target).performClick();
            // Checked right after the click, with no wait, so the sheet must close at once.
            assertFalse(sheet.isShowing());
            TestHost.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        }
        // The totals are compared only after all five toasts have been seen and TestHost.settle
        // has run.
        TestHost.settle();
        assertEquals(shares + targets.length, material().showSharenum);
        assertEquals(String.valueOf(shares + targets.length), text(R.id.tv_share));

        activity.findViewById(R.id.share).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        ShadowToast.reset();
        // blurView is the sheet's backdrop; clicking it must close the sheet without sharing.
        sheet.findViewById(R.id.blurView).performClick();
        assertFalse(sheet.isShowing());
        TestHost.settle();
        // The toasts were reset just before the backdrop click, so null means that click showed no
        // toast at all.
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(shares + targets.length, material().showSharenum);
    }

    /**
     * Throws ClassCastException if the id names a view that is not a TextView.
     */
    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private MaterialBean material() {
        // Blocks on the first emission of the RxJava call and takes its first record, so an empty
        // records list fails with IndexOutOfBoundsException.
        return TestHost.api().getMaterialPlayInfo(userId, "10605", "106").toBlocking().first().records.get(0);
    }
}
