/*
 * Checks the followed-subjects screen for a user who follows 104, 101 and 103. It covers the list
 * order under both sort choices, the push toggle, unfollowing through a swiped-open row, opening a
 * subject and the one-time guide. It also checks the error view and toast on failed calls. Several
 * helpers stand in for user input: drag sends a horizontal swipe, pickMenuItem clicks an entry in
 * the newest window's list, and layout sizes the list so rows bind. List order is compared through
 * the adapter's own subject list and against the server's first page.
 */
package com.telbelio.features.user.mysubscribe;

import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.daimajia.swipe.SwipeLayout;
import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.telbelio.TestHost.api;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MySubscribeActivityTest {

    private String userId;

    @Before
    public void setUp() {
        userId = TestHost.freshInstall();
        // Followed in this order: by follow time 103, 101, 104; by update time 104, 103, 101.
        api().focusSubjects(userId, "104,101,103").toBlocking().first();
    }

    /**
     * Reads order from the adapter's data, not its views, so rows that are not bound still count.
     */
    private static List<String> ids(RecyclerView list) {
        List<String> ids = new ArrayList<>();
        for (SubjectBean s : ((MySubscribeAdapter) list.getAdapter()).getSubjectList()) {
            ids.add(s.id);
        }
        return ids;
    }

    private static List<String> serverIds(List<SubjectBean> records) {
        List<String> ids = new ArrayList<>();
        for (SubjectBean s : records) {
            ids.add(s.id);
        }
        return ids;
    }

    private static void layout(View v) {
        v.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 320, 480);
    }

    /** No load is running: a load's onCompleted can reach the main thread after its onNext, and a
     *  sort picked before that only changes the type. */
    private static boolean notLoading(MySubscribeActivity activity) throws Exception {
        // The private field is read by name, so renaming it in MySubscribeActivity breaks this
        // helper.
        return !TestHost.field(MySubscribeActivity.class, "isLoadingMore").getBoolean(activity);
    }

    /** Picks an item of the popup menu that is showing (the newest window's list). */
    private static void pickMenuItem(int position) throws Exception {
        // WindowManagerGlobal is reached through reflection; its mViews list holds the root view
        // of each added window with the newest last, so the last root is the menu popup.
        Object global = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        List<?> roots = (List<?>) TestHost.field(global.getClass(), "mViews").get(global);
        ListView menu = find((View) roots.get(roots.size() - 1), ListView.class);
        // The click goes straight to the list with no row view and with the position doubling as
        // the item id.
        menu.performItemClick(null, position, position);
    }

    /**
     * Searches depth-first in child order and returns the first view of the class, or null when
     * there is none.
     */
    private static <T extends View> T find(View v, Class<T> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                T found = find(((ViewGroup) v).getChildAt(i), cls);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Sends a touch down at the view's vertical middle, four moves 20 ms apart and an up at 100
     * ms; from 300 to 80 the moves land at 245, 190, 135 and 80.
     */
    private static void drag(View v, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 4; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 4, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /** The list by follow time, then by update time from the sort menu, and back. */
    @Test
    public void sortsByFollowTimeOrUpdateTime() throws Exception {
        MySubscribeActivity activity = TestHost.start(MySubscribeActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits both for the rows and for the load to finish, so the sort picked below is not
        // lost.
        TestHost.await(() -> list.getAdapter().getItemCount() == 3 && notLoading(activity));
        assertEquals(serverIds(api().getMySubscribe(userId, 1, 1).toBlocking().first().records), ids(list));
        assertEquals("[103, 101, 104]", ids(list).toString());

        activity.findViewById(R.id.iv_sort).performClick();
        // Menu item 1 sorts by update time and item 0 goes back to follow time, going by the
        // orders expected.
        pickMenuItem(1);
        TestHost.await(() -> "[104, 103, 101]".equals(ids(list).toString()) && notLoading(activity));
        activity.findViewById(R.id.iv_sort).performClick();
        pickMenuItem(0);
        TestHost.await(() -> "[103, 101, 104]".equals(ids(list).toString()));
    }

    /** Rows: the push toggle, a row swiped open to unfollow, a row opening its subject,
     *  and the guide shown once. */
    @Test
    public void rowsTogglePushUnfollowAndOpen() {
        final AtomicInteger broadcasts = TestHost.userInits();
        MySubscribeActivity activity = TestHost.start(MySubscribeActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> list.getAdapter().getItemCount() == 3);
        // The guide is visible on the first visit only; the second visit below finds it gone.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_guide).getVisibility());
        layout(list);

        View first = list.findViewHolderForAdapterPosition(0).itemView;
        TextView push = (TextView) first.findViewById(R.id.tv_push);
        // The label flips at the tap, before the server answers; the await then checks the server.
        assertEquals(activity.getString(R.string.open_push), push.getText().toString());
        push.performClick();
        assertEquals(activity.getString(R.string.close_push), push.getText().toString());
        TestHost.await(() -> api().getMySubscribe(userId, 1, 1).toBlocking().first().records.get(0).needPush == 1);

        first.findViewById(R.id.container).performClick();
        // The first row is 103, the earliest in follow-time order.
        assertEquals("103", TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra(SubjectMaterialsActivity.SUBJECT_ID));

        SwipeLayout second = (SwipeLayout) list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.swipe);
        // Dragging leftwards from 300 to 80 across the 320-wide row opens the swipe layout and
        // uncovers the unfollow button.
        drag(second, 300, 80);
        assertTrue(second.isOpen());
        second.findViewById(R.id.tv_focus).performClick();
        // The row leaves the list at the tap; the broadcast and the server update come after.
        assertEquals("[103, 104]", ids(list).toString());
        TestHost.await(() -> broadcasts.get() > 0);
        assertEquals("[103, 104]", serverIds(api().getMySubscribe(userId, 1, 1).toBlocking().first().records).toString());

        activity = TestHost.start(MySubscribeActivity.class, new Intent());
        final RecyclerView again = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> again.getAdapter().getItemCount() == 2);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_guide).getVisibility());
    }

    /** Failures: a failed first load shows the error view, which a retry that loads hides; a
     *  failed push toggle is shown as a toast. */
    @Test
    public void failedLoadAndPushToggleAreShown() throws Exception {
        MySubscribeActivity activity;
        // Only the first load fails; the retry runs after this block closes.
        try (Closeable failing = TestHost.answering("getByUserId.shtml", null)) {
            activity = TestHost.start(MySubscribeActivity.class, new Intent());
            final View error = activity.findViewById(R.id.net_error);
            TestHost.await(error::isShown);
        }
        activity.findViewById(R.id.tv_retry).performClick();
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> list.getAdapter().getItemCount() == 3);
        assertFalse(activity.findViewById(R.id.net_error).isShown());

        layout(list);
        // The push change fails only inside this block, and the failure must surface as the
        // network-error toast.
        try (Closeable failing = TestHost.answering("modifyPushType.shtml", null)) {
            list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_push).performClick();
            final String netError = activity.getString(R.string.net_error);
            TestHost.await(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
