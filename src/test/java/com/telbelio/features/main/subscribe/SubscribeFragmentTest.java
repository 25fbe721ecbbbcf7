/*
 * Drives the main screen's subscribe tab under Robolectric. Each test starts from
 * `TestHost.freshInstall()`, whose returned user id goes into backend queries. `startTab` opens
 * `MainActivity`, switches to the subscribe tab and caches its `RecyclerView`. `row()` and
 * `clicked()` then read bound rows and the activities those rows start. The first test follows a
 * subject from the recommend tab and checks that the feed fills. The second test sets the follows
 * through the backend, then checks the strip, paging and the we-media follow button.
 */
package com.telbelio.features.main.subscribe;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.features.channel.ChannelActivity;
import com.telbelio.features.main.MainActivity;
import com.telbelio.features.main.index.IndexFragment;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeActivity;
import com.telbelio.features.web.H5PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.telbelio.TestHost.get;
import static com.telbelio.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SubscribeFragmentTest {

    /**
     * Set once per test by `setUp`, while `main`, `fragment` and `rv` are filled only by
     * `startTab`. `startTab` must therefore run before `row()` is used.
     */
    private Application app;
    private String uid;
    private MainActivity main;
    private SubscribeFragment fragment;
    private RecyclerView rv;

    @Before
    public void setUp() {
        // `clicked()` reads started activities from this application's shadow.
        app = RuntimeEnvironment.getApplication();
        // Used in the backend query strings of the second test.
        uid = TestHost.freshInstall();
    }

    /** MainActivity on its subscribe tab. */
    private void startTab() {
        main = TestHost.start(MainActivity.class, new Intent().putExtra(MainActivity.PUSH_OPEN, false));
        main.findViewById(R.id.tab_subscribe).performClick();
        // Looked up by tag, so a null here means the tab fragment was added under another tag, and
        // the next line throws.
        fragment = (SubscribeFragment) main.getSupportFragmentManager().findFragmentByTag("SubscribeFragment");
        rv = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
    }

    private View row(int position) {
        // `scrollToPosition` only asks for a layout. The looper idle below lets that layout run so
        // the holder at `position` is bound; without it, `findViewHolderForAdapterPosition` can
        // return null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * `getNextStartedActivity` removes the intent it returns, so each call reports one start. It
     * returns null if the click started nothing, which makes the callers' `getComponent()` throw.
     */
    private Intent clicked(View v) {
        v.performClick();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void emptyUntilAFollowInTheRecommendFeedThenItsVideosShow() {
        startTab();
        final View empty = fragment.getView().findViewById(R.id.no_subscribe);
        // With no follows yet, the empty view appears once the feed has loaded.
        TestHost.await(() -> empty.getVisibility() == View.VISIBLE);
        assertEquals(ChannelActivity.class.getName(),
                clicked(fragment.getView().findViewById(R.id.tv_found)).getComponent().getClassName());

        // follow the first guess-like subject on the recommend tab, then come back
        main.findViewById(R.id.tab_recommend).performClick();
        IndexFragment index = (IndexFragment) main.getSupportFragmentManager().findFragmentByTag("IndexFragment");
        final RecyclerView indexList = (RecyclerView) index.getView().findViewById(R.id.recyclerView);
        TestHost.await(() -> indexList.findViewHolderForAdapterPosition(0) != null);
        // `guess1` is the first suggested subject card inside row 0 of the recommend list.
        View guess1 = indexList.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.guess1);
        // The card is clicked before its follow button, so this id is the one for the subject
        // about to be followed.
        String id = clicked(guess1).getStringExtra(SubjectMaterialsActivity.SUBJECT_ID);
        guess1.findViewById(R.id.img_subscribe).performClick();
        main.findViewById(R.id.tab_subscribe).performClick();

        // Seven items: the followed strip at 0, videos at 1, 2, 3, 5 and 6, and position 4, which
        // the loop below leaves unchecked.
        TestHost.await(() -> rv.getAdapter().getItemCount() == 7);
        assertEquals(View.GONE, empty.getVisibility());
        ViewGroup strip = (ViewGroup) row(0).findViewById(R.id.container);
        // One card, since exactly one subject has been followed.
        assertEquals(1, strip.getChildCount());
        String name = text(strip.getChildAt(0), R.id.tv_title);
        assertEquals(id, clicked(strip.getChildAt(0)).getStringExtra(SubjectMaterialsActivity.SUBJECT_ID));
        for (int p : new int[]{1, 2, 3, 5, 6}) {
            // Each video row's time label starts with the followed subject's name and " | ", which
            // ties every video to that subject.
            assertTrue(text(row(p), R.id.tv_time).startsWith(name + " | "));
        }
    }

    @Test
    public void followedStripVideosByPageAndWeMediaFollow() throws Exception {
        get("/subject/setFocusSubjects.shtml?userId=" + uid + "&ids=101,104,107,");
        startTab();
        TestHost.await(() -> rv.getAdapter().getItemCount() > 0);
        // One card per followed subject, three here.
        assertEquals(3, ((ViewGroup) row(0).findViewById(R.id.container)).getChildCount());
        assertEquals(MySubscribeActivity.class.getName(),
                clicked(row(0).findViewById(R.id.tv_more)).getComponent().getClassName());

        // a material row opens the player, or the web page for a web item
        Intent in = clicked(row(1));
        MaterialBean m = (MaterialBean) in.getSerializableExtra("MATERIAL");
        // The target is chosen by `videourl`. An empty URL expects `H5PlayActivity`, and any other
        // value expects `VideoPlayActivity`.
        assertEquals(m.videourl.isEmpty() ? H5PlayActivity.class.getName() : VideoPlayActivity.class.getName(),
                in.getComponent().getClassName());

        // 15 videos: page 1 has 10, scrolling to the end brings page 2
        row(rv.getAdapter().getItemCount() - 1);
        // Reaching the last row may not cross the load threshold by itself, so a 10-pixel nudge
        // follows.
        rv.scrollBy(0, 10);
        // 17 is the fifteen videos plus the two strip rows at 0 and 4.
        TestHost.await(() -> rv.getAdapter().getItemCount() == 15 + 2);
        TestHost.settle();
        // Settling and asserting again shows that no page is appended after the second.
        assertEquals(15 + 2, rv.getAdapter().getItemCount());

        // the we-media strip at row 4: follow from its button, open from its card
        final ViewGroup media = (ViewGroup) row(4).findViewById(R.id.container);
        assertEquals(4, media.getChildCount());
        View card = media.getChildAt(0);
        // The card's own click gives the subject id that the follow should store.
        String id = clicked(card).getStringExtra(SubjectMaterialsActivity.SUBJECT_ID);
        ImageView follow = (ImageView) card.findViewById(R.id.iv_subscribe);
        // Before following, the button shows the not-subscribed drawable.
        assertEquals(R.drawable.channel_not_subscription_icon, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        // Row 4 is looked up again on each poll rather than reusing `media`, so the check reads
        // whatever view is bound after the follow.
        TestHost.await(() -> shadowOf(((ImageView) ((ViewGroup) row(4).findViewById(R.id.container)).getChildAt(0)
                .findViewById(R.id.iv_subscribe)).getDrawable()).getCreatedFromResId() == R.drawable.channel_subscription_icon);
        // The backend's own subject list for the user must now contain `"id":"<id>"`.
        assertTrue(get("/subject/getByUserId.shtml?userId=" + uid).contains("\"id\":\"" + id + "\""));
    }
}
