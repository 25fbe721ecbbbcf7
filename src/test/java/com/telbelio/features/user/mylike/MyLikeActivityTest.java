/*
 * Checks the liked-items screen against a fresh install. It covers paging in 10 rows and then the
 * rest on scroll, newest like first, and rows opening the web or video player. It also checks the
 * empty view with no likes and after the last like is deleted in edit mode, and the error view
 * giving way to a successful retry. Likes are made straight through api() before the activity
 * starts. Two helpers give the list a fixed size and search the window for a visible text.
 */
package com.telbelio.features.user.mylike;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.web.H5PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.Closeable;

import static com.telbelio.TestHost.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MyLikeActivityTest {

    private String userId;

    @Before
    public void setUp() {
        userId = TestHost.freshInstall();
    }

    /**
     * A fixed 320 by 480 size lets the list bind and lay out rows, so view holders exist and
     * scrolling works.
     */
    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 480);
    }

    /**
     * Depth-first search for a TextView with exactly this text whose view and ancestors are all
     * visible; returns false when none matches.
     */
    private static boolean shows(View v, String text) {
        if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) {
            return true;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                if (shows(((ViewGroup) v).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** The liked items by page (the next page on scroll), newest like first; a video row opens
     *  the player, a web row the web player. */
    @Test
    public void listsLikesByPageAndOpensRows() {
        // Likes 12 materials, with ids built as subject, 0 and number: s = 102, n = 3 gives 10203
        // under subject 102.
        for (int s = 101; s <= 103; s++) {
            for (int n = 1; n <= 4; n++) {
                api().likeMaterial(userId, s + "0" + n, "" + s, 1).toBlocking().first();
            }
        }
        // Liked last, so 10105 is the newest like and comes first; 10304 from the loop comes
        // second.
        api().likeMaterial(userId, "10105", "101", 1).toBlocking().first();

        MyLikeActivity activity = TestHost.start(MyLikeActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // There are 13 likes, but the first page shows 10.
        TestHost.await(() -> list.getAdapter().getItemCount() == 10);
        layout(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("10105", ((MaterialBean) TestHost.nextStarted(H5PlayActivity.class).getSerializableExtra("MATERIAL")).id);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("10304", ((MaterialBean) TestHost.nextStarted(VideoPlayActivity.class).getSerializableExtra("MATERIAL")).id);

        // Scrolling to the end loads page 2 with the remaining 3.
        list.scrollBy(0, 5000);
        TestHost.await(() -> list.getAdapter().getItemCount() == 13);
        // A non-empty list keeps the empty text hidden.
        assertFalse(shows(activity.getWindow().getDecorView(), activity.getString(R.string.mylike_empty)));
    }

    /** Empty view: shown with no likes, and again once the last like is removed in edit mode. */
    @Test
    public void emptyViewWithNoLikesAndAfterLastRemoved() {
        final MyLikeActivity none = TestHost.start(MyLikeActivity.class, new Intent());
        final String empty = none.getString(R.string.mylike_empty);
        TestHost.await(() -> shows(none.getWindow().getDecorView(), empty));

        api().likeMaterial(userId, "10201", "102", 1).toBlocking().first();
        MyLikeActivity activity = TestHost.start(MyLikeActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> list.getAdapter().getItemCount() == 1);
        // The menu action puts the list in edit mode, which shows each row's delete icon.
        activity.findViewById(R.id.action_bar_menu).performClick();
        layout(list);
        View delete = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.iv_delete);
        assertTrue(delete.isShown());
        delete.performClick();
        final MyLikeActivity shown = activity;
        TestHost.await(() -> list.getAdapter().getItemCount() == 0 && shows(shown.getWindow().getDecorView(), empty));
        // The server holds no likes either.
        assertEquals(0, api().getLikeMaterialList(userId, 1).toBlocking().first().records.size());
    }

    /** After a failed first load: the error view, hidden again once a retry loads the list. */
    @Test
    public void retryAfterAFailedLoadHidesTheErrorView() throws Exception {
        api().likeMaterial(userId, "10201", "102", 1).toBlocking().first();
        MyLikeActivity activity;
        // The like-list call fails only inside this block; the retry runs after the block closes
        // and so loads normally.
        try (Closeable failing = TestHost.answering("findByUserLikes.shtml", null)) {
            activity = TestHost.start(MyLikeActivity.class, new Intent());
            final View error = activity.findViewById(R.id.net_error);
            TestHost.await(error::isShown);
        }
        activity.findViewById(R.id.tv_retry).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> list.getAdapter().getItemCount() == 1);
        assertFalse(activity.findViewById(R.id.net_error).isShown());
    }
}
