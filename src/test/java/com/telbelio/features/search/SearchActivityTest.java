/*
 * Drives `SearchActivity` under Robolectric, started with no extras in `setUp`. `search()` types a
 * keyword, fires the keyboard search action and settles. `fragment()` finds a result tab among the
 * child fragments of whatever is hosted in `search_container`, and `list()` returns that tab's
 * `RecyclerView`. The tests check result counts, the screens hits open, follow toggling, reloading
 * page 1 after a tab's view is rebuilt, blank and no-hit keywords, and paging with a feedback
 * footer.
 */
package com.telbelio.features.search;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.feedback.FeedbackActivity;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.search.material.SearchMaterialFragment;
import com.telbelio.features.search.subject.SearchSubjectAdapter;
import com.telbelio.features.search.subject.SearchSubjectFragment;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.web.H5PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.telbelio.TestHost.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    private String userId;
    private SearchActivity activity;

    @Before
    public void setUp() {
        // The returned user id is used by `focusCount()` to read follows from the backend.
        userId = TestHost.freshInstall();
        // SearchActivity.start(ctx) from the feed and the channel menu puts no extras.
        activity = TestHost.start(SearchActivity.class, new Intent());
    }

    /** A keyword shows the video tab and the subject tab; hits open their screens; follow and unfollow. */
    @Test
    public void searchesVideosAndSubjects() {
        search("爆笑");
        RecyclerView videos = list(SearchMaterialFragment.class);
        // Six rows are the five hits the loop checks plus the footer, by the same count rule as
        // the paging test, where 10 hits show 11 rows.
        TestHost.await(() -> videos.getAdapter().getItemCount() == 6);
        for (int i = 0; i < 5; i++) {
            View row = row(videos, i);
            String title = ((TextView) row.findViewById(R.id.tv_video_title)).getText().toString();
            assertTrue(title, title.startsWith("爆笑段子手"));
            row.performClick();
            // A title with that suffix is expected to open the web page; any other title opens the
            // player.
            boolean web = title.endsWith("图文回顾");
            Intent next = TestHost.nextStarted(web ? H5PlayActivity.class : VideoPlayActivity.class);
            assertEquals(title, ((MaterialBean) next.getSerializableExtra("MATERIAL")).materialname);
        }

        RecyclerView subjects = list(SearchSubjectFragment.class);
        TestHost.await(() -> subjects.getAdapter().getItemCount() == 2);
        final SearchSubjectAdapter adapter = (SearchSubjectAdapter) subjects.getAdapter();
        // Taken before following, so its id can be checked when the row is opened at the end.
        SubjectBean hit = adapter.getList().get(0);
        assertEquals("爆笑段子手", ((TextView) row(subjects, 0).findViewById(R.id.tv_title)).getText().toString());
        row(subjects, 0).findViewById(R.id.img_subscribe).performClick();
        // Polls the adapter's own list until the subject's `isfocus` flag flips to 1.
        TestHost.await(() -> adapter.getList().get(0).isfocus == 1);
        // `focusCount` reads page 1 with page size 1, so it can only be 0 or 1.
        assertEquals(1, focusCount());
        row(subjects, 0).findViewById(R.id.img_subscribe).performClick();
        TestHost.await(() -> adapter.getList().get(0).isfocus == 0);
        assertEquals(0, focusCount());
        row(subjects, 0).performClick();
        assertEquals(hit.id, TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra("SUBJECT_ID"));

        // A tab's view made again while the fragment lives on (as a pager or back stack does): page 1 again.
        for (Class<? extends Fragment> tab : new Class[]{SearchMaterialFragment.class, SearchSubjectFragment.class}) {
            Fragment f = fragment(tab);
            // Detach then attach, each with `commitNow`, destroys and recreates the view
            // synchronously while the same fragment instance stays.
            f.getFragmentManager().beginTransaction().detach(f).commitNow();
            f.getFragmentManager().beginTransaction().attach(f).commitNow();
        }
        // `list()` is looked up again because the views are new. Matching the first counts shows
        // page 1 was reloaded rather than appended.
        TestHost.await(() -> list(SearchMaterialFragment.class).getAdapter().getItemCount() == 6
                && list(SearchSubjectFragment.class).getAdapter().getItemCount() == 2);
    }

    /** No hit: each tab shows the no-result view whose link opens feedback; an empty keyword searches nothing. */
    @Test
    public void noHitShowsNoResultAndFeedbackLink() {
        search("   ");
        // A whitespace-only keyword adds no host fragment at all.
        assertNull(activity.getSupportFragmentManager().findFragmentById(R.id.search_container));

        search("没有这个词");
        for (Class<? extends Fragment> tab : new Class[]{SearchMaterialFragment.class, SearchSubjectFragment.class}) {
            // Each tab has its own no-result view, and both must appear.
            final View noResult = fragment(tab).getView().findViewById(R.id.no_search_result);
            TestHost.await(() -> noResult.getVisibility() == View.VISIBLE);
            noResult.findViewById(R.id.tv_found).performClick();
            TestHost.nextStarted(FeedbackActivity.class);
        }
    }

    /** Later pages come on scrolling and are appended once; the footer row opens feedback. */
    @Test
    public void pagesAppendOnScrollAndFooterOpensFeedback() {
        search("第一集"); // 12 hits, 10 a page
        RecyclerView videos = list(SearchMaterialFragment.class);
        // Ten hits on page 1 plus the footer give 11 rows, and the no-result view stays hidden.
        TestHost.await(() -> videos.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, fragment(SearchMaterialFragment.class).getView()
                .findViewById(R.id.no_search_result).getVisibility());
        // Scrolling to the footer at position 10 asks for page 2, bringing 12 hits plus the
        // footer.
        videos.scrollToPosition(10);
        TestHost.await(() -> videos.getAdapter().getItemCount() == 13);
        TestHost.settle();
        // Settling and asserting again shows page 2 was appended only once.
        assertEquals(13, videos.getAdapter().getItemCount());
        // Position 12 is the footer.
        row(videos, 12).performClick();
        TestHost.nextStarted(FeedbackActivity.class);
    }

    private void search(String keyword) {
        EditText box = (EditText) activity.findViewById(R.id.et_search);
        box.setText(keyword);
        // Firing `IME_ACTION_SEARCH` stands in for pressing the keyboard's search key.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        TestHost.settle();
    }

    private Fragment fragment(Class<? extends Fragment> cls) {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.search_container);
        // The result tabs are children of the hosted fragment, not of the activity's fragment
        // manager.
        for (Fragment f : host.getChildFragmentManager().getFragments()) {
            if (cls.isInstance(f)) return f;
        }
        // Fails the test with the tab's name when that tab is not present.
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private RecyclerView list(Class<? extends Fragment> cls) {
        return (RecyclerView) fragment(cls).getView().findViewById(R.id.recyclerView);
    }

    private int focusCount() {
        // Page 1 with page size 1, so this counts at most one followed subject.
        return TestHost.api().getMySubscribe(userId, 1, 1).toBlocking().first().records.size();
    }
}
