/*
 * Tests the channel browser: one tab per main tag loaded from the backend, each tab's list of
 * subjects with their videos, follow and unfollow, the links from rows and cells, the guide
 * overlay and retry after a failed request. The subscription state is checked both in the adapter
 * and on the server through mine, using the id of the temporary user that freshInstall creates
 * before each test. cell scrolls a position into view before returning its row, because a
 * RecyclerView only binds rows near the visible area.
 */
package com.telbelio.features.channel;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.search.SearchActivity;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.web.H5PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ChannelActivityTest {
    /**
     * The temporary user's id, which mine uses to read this user's subscriptions.
     */
    private String userId;

    @Before
    public void setUp() {
        userId = TestHost.freshInstall();
    }

    /** Tabs per main tag, a tab's subjects with videos, follow/unfollow, the rows' links, the menu. */
    @Test
    public void browsesChannelsFollowsAndOpens() {
        // ChannelActivity.start(ctx) from the feeds puts no extras.
        final ChannelActivity activity = TestHost.start(ChannelActivity.class, new Intent());
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        // The pager has no adapter until the tag request returns. The backend's data gives four
        // tabs, from the first to the technology tab.
        TestHost.await(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals("搞笑", pager.getAdapter().getPageTitle(0));
        assertEquals("科技", pager.getAdapter().getPageTitle(3));

        // The lookup runs inside the pager and returns the first list found there, which is
        // expected to be the first tab's.
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.viewPager).findViewById(R.id.recyclerView);
        TestHost.await(() -> list.getAdapter().getItemCount() > 0 && list.getChildCount() > 0);
        ChannelAdapter adapter = (ChannelAdapter) list.getAdapter();
        SubjectBean first = adapter.getList().get(0);
        View row = list.getChildAt(0);
        assertEquals(first.subjectname, ((android.widget.TextView) row.findViewById(R.id.tv_title)).getText().toString());

        row.findViewById(R.id.iv_subscribe).performClick();
        // Following is asynchronous. The flag flips to 1 in the adapter, and the server then lists
        // this subject as the user's subscription.
        TestHost.await(() -> adapter.getList().get(0).isfocus == 1);
        assertEquals(first.id, mine().get(0).id);
        list.getChildAt(0).findViewById(R.id.iv_subscribe).performClick();
        TestHost.await(() -> adapter.getList().get(0).isfocus == 0);
        assertTrue(mine().isEmpty());

        list.getChildAt(0).findViewById(R.id.tv_title).performClick();
        assertEquals(first.id, TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra("SUBJECT_ID"));
        // Each subject row holds its own horizontal list of videos. The loop below taps every cell
        // in turn.
        RecyclerView inner = (RecyclerView) list.getChildAt(0).findViewById(R.id.recyclerView);
        for (int i = 0; i < first.materialEntitys.size(); i++) {
            MaterialBean item = first.materialEntitys.get(i);
            cell(inner, i).performClick();
            // A video with an empty videourl opens the H5 player, and any other video opens the
            // native player. Both receive the whole item in the MATERIAL extra.
            Class<? extends Activity> screen = item.videourl.isEmpty() ? H5PlayActivity.class : VideoPlayActivity.class;
            assertEquals(item.id, ((MaterialBean) TestHost.nextStarted(screen).getSerializableExtra("MATERIAL")).id);
        }
        // The cell one past the last video opens the subject's full list, using the subjectId of
        // its first video.
        cell(inner, first.materialEntitys.size()).performClick();
        assertEquals(first.materialEntitys.get(0).subjectId,
                TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra("SUBJECT_ID"));

        // The fourth fragment is the technology tab. Its list must contain its own subjects and
        // none from the first tab.
        ChannelFragment tech = (ChannelFragment) activity.getSupportFragmentManager().getFragments().get(3);
        final RecyclerView techList = (RecyclerView) tech.getView().findViewById(R.id.recyclerView);
        TestHost.await(() -> techList.getAdapter().getItemCount() == 4);
        StringBuilder techNames = new StringBuilder();
        for (SubjectBean s : ((ChannelAdapter) techList.getAdapter()).getList()) techNames.append(s.subjectname).append('|');
        assertTrue(techNames.toString(), techNames.indexOf("数码开箱|") >= 0 && techNames.indexOf("爆笑段子手|") < 0);
        // Loading more pages must not add subjects the first tab already shows, so its count stays
        // at 4.
        assertEquals(4, adapter.getItemCount()); // later pages add nothing twice

        // The tab's view made again while the fragment lives on (as a pager or back stack does): page 1 again.
        ChannelFragment funny = (ChannelFragment) activity.getSupportFragmentManager().getFragments().get(0);
        // Detaching and reattaching rebuilds the fragment's view while the fragment itself lives
        // on. The new list must load page 1 again from the start.
        activity.getSupportFragmentManager().beginTransaction().detach(funny).commitNow();
        activity.getSupportFragmentManager().beginTransaction().attach(funny).commitNow();
        final RecyclerView again = (RecyclerView) funny.getView().findViewById(R.id.recyclerView);
        TestHost.await(() -> again.getAdapter().getItemCount() == 4);
        assertEquals(first.id, ((ChannelAdapter) again.getAdapter()).getList().get(0).id);

        View search = activity.findViewById(R.id.action_search);
        assertNotNull(search);
        search.performClick();
        TestHost.nextStarted(SearchActivity.class);
    }

    /** The guide shows on the first visit only; a failed tag request shows the error view, and retry loads. */
    @Test
    public void guideOnceAndRetryAfterNetworkError() {
        String backend = System.getProperty("telbelio.backend");
        // The backend is pointed at a port with nothing listening, so the tag request fails. The
        // finally block restores the previous value even if the await times out.
        System.setProperty("telbelio.backend", "http://127.0.0.1:1");
        ChannelActivity activity;
        try {
            activity = TestHost.start(ChannelActivity.class, new Intent());
            final View error = activity.findViewById(R.id.net_error);
            TestHost.await(() -> error.getVisibility() == View.VISIBLE);
        } finally {
            System.setProperty("telbelio.backend", backend);
        }
        View guide = activity.findViewById(R.id.iv_guide);
        // The guide shows on the first visit and hides when tapped.
        assertEquals(View.VISIBLE, guide.getVisibility());
        guide.performClick();
        assertEquals(View.GONE, guide.getVisibility());

        // Retry uses the restored backend. It loads the four tabs and hides the error view.
        activity.findViewById(R.id.tv_retry).performClick();
        final ViewPager pager = (ViewPager) activity.findViewById(R.id.viewPager);
        TestHost.await(() -> pager.getAdapter() != null);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.GONE, activity.findViewById(R.id.net_error).getVisibility());

        // On a second visit, the guide stays hidden.
        ChannelActivity again = TestHost.start(ChannelActivity.class, new Intent());
        assertEquals(View.GONE, again.findViewById(R.id.iv_guide).getVisibility());
    }

    private static View cell(RecyclerView list, int position) {
        // Scrolling first makes the RecyclerView bind the position, and the loop waits until its
        // holder exists.
        list.scrollToPosition(position);
        TestHost.await(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private List<SubjectBean> mine() {
        // Reads the user's subscriptions from the server with paging arguments 1 and 1. Callers
        // only check the first record or whether the list is empty.
        return TestHost.api().getMySubscribe(userId, 1, 1).toBlocking().first().records;
    }
}
