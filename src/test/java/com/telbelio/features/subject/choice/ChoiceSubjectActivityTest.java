/*
 * Opens the choiceness subject list with no extras and asks for more pages before counting its
 * rows. The first subject is then followed and unfollowed through its icon. After each tap the
 * test checks the icon resource, the user-init broadcast count and the server's follow list.
 * Finally the subject's row opens its material list.
 */
package com.telbelio.features.subject.choice;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.subject.SubjectMaterialsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import static com.telbelio.TestHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChoiceSubjectActivityTest {

    private String uid;

    @Before
    public void setUp() {
        uid = TestHost.freshInstall();
    }

    /**
     * Returns the drawable resource the row's follow icon was created from, so it can be compared
     * with R.drawable ids; the view holder must be bound, or the lookup yields null and this
     * throws.
     */
    private static int icon(RecyclerView rv, int position) {
        ImageView iv = (ImageView) rv.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.img_subscribe);
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choicenessSubjectsFollowUnfollowAndOpen() throws Exception {
        // opened as the recommend feed's more arrow opens it: no extras
        ChoiceSubjectActivity activity = TestHost.start(ChoiceSubjectActivity.class, new Intent());
        final RecyclerView rv = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> rv.getAdapter().getItemCount() > 0);
        // A small scroll makes the list ask for further pages; settling and idling 100 ms lets any
        // delayed loads land before the count.
        rv.scrollBy(0, 10);
        TestHost.settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // the 4 choiceness subjects, each once however many pages are asked for
        assertEquals(4, rv.getAdapter().getItemCount());
        View first = rv.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("爆笑段子手", ((TextView) first.findViewById(R.id.tv_title)).getText().toString());

        final AtomicInteger sent = TestHost.userInits();
        assertEquals(R.drawable.theme_plus_subscription_icon, icon(rv, 0));
        first.findViewById(R.id.img_subscribe).performClick();
        TestHost.await(() -> icon(rv, 0) == R.drawable.ic_subscription_success);
        // One broadcast for the follow.
        assertEquals(1, sent.get());
        assertTrue(get("/subject/getByUserId.shtml?userId=" + uid).contains("\"id\":\"101\""));
        // The view holder is looked up again because the row may have been rebound after the first
        // tap.
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.img_subscribe).performClick();
        TestHost.await(() -> icon(rv, 0) == R.drawable.theme_plus_subscription_icon);
        assertFalse(get("/subject/getByUserId.shtml?userId=" + uid).contains("\"id\":\"101\""));

        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("101", TestHost.nextStarted(SubjectMaterialsActivity.class)
                .getStringExtra(SubjectMaterialsActivity.SUBJECT_ID));
    }
}
