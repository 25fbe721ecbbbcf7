/*
 * Robolectric tests drive MainActivity's recommend tab, an IndexFragment, against the stub backend
 * that TestHost provides, and check rows, clicks, paging, refresh and error handling. Most tests
 * call startFeed, which launches MainActivity, finds the fragment by tag and waits for the first
 * load. The row helper scrolls and idles the paused main looper so a holder exists. The clicked
 * helper pops the next started Intent from the shadow application. Two tests point the system
 * property "telbelio.backend" at an address nothing should answer, and restore it in finally
 * blocks so later requests reach the stub again.
 */
package com.telbelio.features.main.index;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.features.channel.ChannelActivity;
import com.telbelio.features.main.MainActivity;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.search.SearchActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.subject.choice.ChoiceSubjectActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.features.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.backend.BackendServer;

import static com.telbelio.TestHost.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class IndexFragmentTest {

    /**
     * Only used for baseUrl, which builds the expected banner link and restores the backend
     * property.
     */
    private BackendServer backend;
    private Application app;
    /**
     * Fresh install id from setUp; followed() asks the backend for the subjects this id follows.
     */
    private String uid;
    /**
     * main, fragment and rv are set by startFeed, and reset again when a test starts the screen a
     * second time.
     */
    private MainActivity main;
    private IndexFragment fragment;
    private RecyclerView rv;

    @Before
    public void setUp() {
        backend = TestHost.backend();
        app = RuntimeEnvironment.getApplication();
        uid = TestHost.freshInstall();
    }

    /**
     * Returns capture group 1 of each match, in text order, or an empty list when nothing matches;
     * the regex must have a group, or group(1) throws. Example: {"id":"101"},{"id":"104"} with the
     * followed() pattern gives ["101","104"].
     */
    private static List<String> find(String text, String regex) {
        List<String> l = new ArrayList<>();
        Matcher m = Pattern.compile(regex).matcher(text);
        while (m.find()) {
            l.add(m.group(1));
        }
        return l;
    }

    private List<String> followed() throws Exception {
        // Reads the raw JSON with a regex, not a parser, so any quoted numeric "id" anywhere in
        // the answer is counted.
        return find(get("/subject/getByUserId.shtml?userId=" + uid), "\"id\":\"(\\d+)\"");
    }

    /** The recommend tab as MainActivity shows it, after its first load. */
    private void startFeed() {
        main = TestHost.start(MainActivity.class, new Intent().putExtra(MainActivity.PUSH_OPEN, false));
        fragment = (IndexFragment) main.getSupportFragmentManager().findFragmentByTag("IndexFragment");
        rv = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // More than four rows means the four fixed rows (guess-like, ads, videos, choiceness) and
        // at least one subject row are in; rows 0 to 4 are indexed by that layout below.
        TestHost.await(() -> rv.getAdapter().getItemCount() > 4);
    }

    private static void frames(long ms) {
        // Advances the paused main looper's clock, running every posted or delayed task due in
        // that span; timers, throttles and layout only move through this.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private View row(int position) {
        rv.scrollToPosition(position);
        // The 100 ms idle lets layout bind the position; without it
        // findViewHolderForAdapterPosition returns null and itemView throws.
        frames(100);
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int first() {
        // Assumes the list uses a LinearLayoutManager; any other manager fails the cast.
        return ((LinearLayoutManager) rv.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private static int resId(ImageView iv) {
        // The shadow remembers the resource the drawable came from, so icon state is compared by
        // id, not by pixels.
        return shadowOf(iv.getDrawable()).getCreatedFromResId();
    }

    private static String text(View tile) {
        // Reads the TextSwitcher's current child, which is the title shown now rather than the one
        // switching in.
        return ((TextView) ((TextSwitcher) tile.findViewById(R.id.text)).getCurrentView()).getText().toString();
    }

    private Intent clicked(View v) {
        v.performClick();
        // Pops one queued Intent per call; a click that starts nothing yields null, and callers
        // reading getComponent then throw.
        return shadowOf(app).getNextStartedActivity();
    }

    private String clickedSubject(View v) {
        Intent i = clicked(v);
        assertEquals(SubjectMaterialsActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(SubjectMaterialsActivity.SUBJECT_ID);
    }

    @Test
    public void firstLoadShowsAllRowsAndEachEntryOpensItsScreen() {
        startFeed();
        // rows: guess-like, ads, videos, choiceness, then recommended subjects with their counts
        View guess = row(0);
        assertEquals("猜你喜欢", ((TextView) guess.findViewById(R.id.tv_header)).getText().toString());
        assertTrue(subjectIdOf(clicked(guess.findViewById(R.id.guess1))).startsWith("1"));
        // Row 4 is the first recommended subject; its count label comes from the stub's data.
        assertEquals("5条", ((TextView) row(4).findViewById(R.id.tv_material_num)).getText().toString());
        assertEquals(SubjectMaterialsActivity.class.getName(), clicked(row(4)).getComponent().getClassName());

        // banner: showType 2 opens its page, adType 1 the subject, adType 2 the video
        ViewPager ads = (ViewPager) row(1).findViewById(R.id.viewPager);
        // A set of labels, one per banner page, so the comparison ignores order and collapses
        // duplicates; any screen other than web or subject is read as a video and must carry
        // PUSH_MSG.
        Set<String> opened = new HashSet<>();
        for (int i = 0; i < ads.getChildCount(); i++) {
            Intent in = clicked(ads.getChildAt(i));
            String cls = in.getComponent().getClassName();
            if (cls.equals(WebViewActivity.class.getName())) {
                opened.add("web " + in.getStringExtra("URL"));
            } else if (cls.equals(SubjectMaterialsActivity.class.getName())) {
                opened.add("subject " + in.getStringExtra(SubjectMaterialsActivity.SUBJECT_ID));
            } else {
                PushMsgBean msg = (PushMsgBean) in.getSerializableExtra("PUSH_MSG");
                opened.add("video " + msg.materialId + "/" + msg.subjectId);
            }
        }
        Set<String> expected = new HashSet<>();
        expected.add("web " + backend.baseUrl() + "/pages/spring-activity.html");
        expected.add("subject 101");
        expected.add("video 10401/104");
        assertEquals(expected, opened);

        // a video opens the player, a web item its page
        View videos = row(2);
        for (int id : new int[]{R.id.video1, R.id.video2, R.id.video3, R.id.video4, R.id.video5}) {
            Intent in = clicked(videos.findViewById(id).findViewById(R.id.iv));
            MaterialBean m = (MaterialBean) in.getSerializableExtra("MATERIAL");
            // A material with an empty videourl goes to H5PlayActivity; any other goes to
            // VideoPlayActivity.
            assertEquals(m.videourl.isEmpty() ? H5PlayActivity.class.getName() : VideoPlayActivity.class.getName(),
                    in.getComponent().getClassName());
        }

        // choiceness: a page opens its subject, the more arrow the choice list
        View choice = row(3);
        ViewPager pages = (ViewPager) choice.findViewById(R.id.viewPager);
        // At least one page must be attached before child 0 is clicked.
        assertTrue(pages.getChildCount() > 0);
        assertTrue(new HashSet<>(java.util.Arrays.asList("101", "104", "107", "110"))
                .contains(clickedSubject(pages.getChildAt(0))));
        assertEquals(ChoiceSubjectActivity.class.getName(),
                clicked(choice.findViewById(R.id.iv_more)).getComponent().getClassName());

        // Search and channel icons sit on the fragment's root view, not in a list row.
        View top = fragment.getView();
        assertEquals(SearchActivity.class.getName(), clicked(top.findViewById(R.id.iv_search)).getComponent().getClassName());
        assertEquals(ChannelActivity.class.getName(), clicked(top.findViewById(R.id.iv_channel)).getComponent().getClassName());
    }

    private static String subjectIdOf(Intent i) {
        assertEquals(SubjectMaterialsActivity.class.getName(), i.getComponent().getClassName());
        return i.getStringExtra(SubjectMaterialsActivity.SUBJECT_ID);
    }

    /** Back twice closes the main screen; on the next one, the banner's timer turns its own banner. */
    @Test
    public void laterMainScreenBannerTurns() {
        startFeed();
        // Holds the first screen's banner, so its page can be checked after that screen finishes.
        ViewPager closed = (ViewPager) row(1).findViewById(R.id.viewPager);
        main.onBackPressed();
        main.onBackPressed();
        assertTrue(main.isFinishing());
        // Reassigns main, fragment and rv to the new screen.
        startFeed();
        ViewPager ads = (ViewPager) row(1).findViewById(R.id.viewPager);
        int page = ads.getCurrentItem();
        // Taken before the wait, so any turn of the closed banner during the wait shows as a
        // changed page.
        int closedPage = closed.getCurrentItem();
        TestHost.await(() -> {
            // Each poll idles 100 ms, giving the new banner's timer time to fire until it moves
            // exactly one page.
            frames(100);
            return ads.getCurrentItem() == page + 1;
        });
        assertEquals(closedPage, closed.getCurrentItem());
    }

    @Test
    public void guessLikeFollowUnfollowAndBothChangeButtons() throws Exception {
        startFeed();
        // The asserts below expect this counter to rise by exactly one per follow or unfollow tap.
        final AtomicInteger sent = TestHost.userInits();

        View guess = row(0);
        View tile = guess.findViewById(R.id.guess1);
        final ImageView icon = (ImageView) tile.findViewById(R.id.img_subscribe);
        // Clicking the tile yields the subject id from the Intent it starts, to check against the
        // backend.
        String id = subjectIdOf(clicked(tile));
        assertEquals(R.drawable.subscription_page_plus_subscription_icon, resId(icon));
        icon.performClick();
        // Following is asynchronous; the wait ends when the icon shows the subscribed drawable.
        TestHost.await(() -> resId(icon) == R.drawable.subscription_page_subscribed_icon);
        assertEquals(1, sent.get());
        // followed() asks the backend directly, so this checks the server state, not only the
        // icon.
        assertTrue(followed().contains(id));
        icon.performClick();
        TestHost.await(() -> resId(icon) == R.drawable.subscription_page_plus_subscription_icon);
        assertEquals(2, sent.get());
        assertFalse(followed().contains(id));

        // 换一批 (guess-like): the prefetched group shows, then the next one is fetched
        frames(500);
        // (taps go on until the prefetched group has come; extra taps within a second are dropped)
        final View change = guess.findViewById(R.id.view_change);
        String before = text(tile);
        // The lambda runs on each poll, so each poll taps again; performClick is true when a
        // listener handles the tap, and the wait ends once the title changes.
        TestHost.await(() -> change.performClick() && !text(tile).equals(before));
        // Lets the next group's fetch finish before its title is read.
        TestHost.settle();
        String second = text(tile);
        TestHost.await(() -> change.performClick() && !text(tile).equals(second));

        // 换一批 (videos): another random set
        final View videos = row(2);
        final String titles = videoTitles(videos);
        videos.findViewById(R.id.view_change).performClick();
        // The row is looked up again on each poll, as the holder can be rebound.
        TestHost.await(() -> !videoTitles(row(2)).equals(titles));
    }

    /**
     * Joins the five titles with '|' into one string, so two sets compare in order.
     */
    private static String videoTitles(View videos) {
        StringBuilder sb = new StringBuilder();
        for (int id : new int[]{R.id.video1, R.id.video2, R.id.video3, R.id.video4, R.id.video5}) {
            sb.append(((TextView) videos.findViewById(id).findViewById(R.id.tv_video_title)).getText()).append('|');
        }
        return sb.toString();
    }

    /** Scrolls to the end until no more pages come; answers the subject names shown. */
    private List<String> loadAllPages() {
        int count;
        do {
            count = rv.getAdapter().getItemCount();
            // Shows the last row, then a 10 px scroll gives the list a scroll event that can start
            // the next page.
            row(count - 1);
            rv.scrollBy(0, 10);
            TestHost.settle();
        } while (rv.getAdapter().getItemCount() > count);
        List<String> names = new ArrayList<>();
        // Starts at 4 to skip the fixed rows; each row(p) scrolls that row into view.
        for (int p = 4; p < rv.getAdapter().getItemCount(); p++) {
            names.add(((TextView) row(p).findViewById(R.id.tv_subject_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void pagesLoadOnScrollRefreshRestartsThemAndTopButtonReturns() {
        startFeed();
        List<String> names = loadAllPages();
        assertEquals(12, names.size());
        // Twelve distinct names, so no page repeats a subject.
        assertEquals(12, new HashSet<>(names).size());

        fragment.onRefresh();
        // 7 rows is the 4 fixed rows plus 3 subject rows, so the refresh drops the loaded pages.
        TestHost.await(() -> rv.getAdapter().getItemCount() == 7);
        // After the refresh, paging gives the same names in the same order.
        assertEquals(names, loadAllPages());

        // scrolling back up past row 5 shows the top button; it returns to the top
        row(rv.getAdapter().getItemCount() - 1);
        // A short upward scroll from the last row.
        rv.scrollBy(0, -20);
        frames(500);
        View fab = fragment.getView().findViewById(R.id.fab);
        assertEquals(View.VISIBLE, fab.getVisibility());
        fab.performClick();
        // Gives the scroll back to the top time to finish before the first visible position is
        // read.
        frames(3000);
        assertEquals(0, first());
    }

    @Test
    public void serverDownWithEmptyListShowsNetErrorAndRetryLoads() {
        // Port 1 on localhost, where the test expects nothing to answer, so the first load fails.
        System.setProperty("telbelio.backend", "http://127.0.0.1:1");
        try {
            main = TestHost.start(MainActivity.class, new Intent().putExtra(MainActivity.PUSH_OPEN, false));
            fragment = (IndexFragment) main.getSupportFragmentManager().findFragmentByTag("IndexFragment");
            final View error = fragment.getView().findViewById(R.id.net_error);
            TestHost.await(() -> error.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("telbelio.backend", backend.baseUrl());
        }
        // rv is read here because startFeed, which sets it, is not used in this test.
        rv = (RecyclerView) fragment.getView().findViewById(R.id.recyclerView);
        // The backend is restored before the retry, so the retry reaches the stub.
        fragment.getView().findViewById(R.id.tv_retry).performClick();
        TestHost.await(() -> rv.getAdapter().getItemCount() > 4);
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.net_error).getVisibility());

        // a failed refresh keeps the rows shown and no error view
        final int count = rv.getAdapter().getItemCount();
        final SwipeRefreshLayout swipe = (SwipeRefreshLayout) fragment.getView().findViewById(R.id.swipeRefreshLayout);
        System.setProperty("telbelio.backend", "http://127.0.0.1:1");
        try {
            fragment.onRefresh();
            // The end of refreshing marks the failed refresh as done.
            TestHost.await(() -> !swipe.isRefreshing());
        } finally {
            System.setProperty("telbelio.backend", backend.baseUrl());
        }
        assertEquals(count, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, fragment.getView().findViewById(R.id.net_error).getVisibility());
    }
}
