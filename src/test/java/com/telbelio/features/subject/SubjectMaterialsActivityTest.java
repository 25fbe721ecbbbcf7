/*
 * Opens subject 107's material list against a fresh install and walks its ten rows. It covers the
 * header, following and unfollowing with the follower count and user-init broadcasts, and the push
 * checkbox that exists only while the subject is followed. It then checks a related subject, the
 * material rows, the closing text and the toolbar's back button. Rows are read by adapter
 * position: header at 0, follow button at 1, push row at 2, materials at 3 and 5 to 8, related
 * subjects at 4 and the closing text at 9.
 */
package com.telbelio.features.subject;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.web.H5PlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static com.telbelio.TestHost.row;
import static com.telbelio.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SubjectMaterialsActivityTest {
    private String userId;
    private SubjectMaterialsActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        userId = TestHost.freshInstall();
        // As SubjectMaterialsActivity.start(ctx, id) puts it.
        activity = TestHost.start(SubjectMaterialsActivity.class, new Intent().putExtra("SUBJECT_ID", "107"));
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Ten rows are awaited before the test so the whole first page is in place.
        TestHost.await(() -> list.getAdapter().getItemCount() == 10);
    }

    /** Header, videos, follow/unfollow with counts and broadcast, push checkbox, related row, opening items. */
    @Test
    public void showsSubjectFollowsAndOpens() {
        final AtomicInteger inits = TestHost.userInits();

        View header = row(list, 0);
        assertEquals("背包去远方", text(header, R.id.tv_subject_name));
        assertEquals("背包去远方", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("5条内容", text(header, R.id.tv_material_num));
        assertTrue(text(header, R.id.textView).length() > 0); // the description page
        TestHost.await(() -> ((android.widget.ImageView) activity.findViewById(R.id.bg_toolbar)).getDrawable() != null);
        final TextView subs = (TextView) header.findViewById(R.id.tv_subscribe_num);
        // The count is parsed by stripping its suffix, so 12 followed by the suffix gives before =
        // 12.
        final int before = Integer.parseInt(subs.getText().toString().replace("人关注", ""));
        assertNull(row(list, 2).findViewById(R.id.checkbox));

        row(list, 1).findViewById(R.id.iv_subscribe).performClick();
        TestHost.await(() -> subs.getText().toString().equals((before + 1) + "人关注"));
        // Each follow or unfollow sends one user-init broadcast: 1 here, 2 after the unfollow.
        assertEquals(1, inits.get());
        // A new follow starts with push off on the server, matching the unchecked box below.
        assertEquals(0, mine().get(0).needPush);
        CheckBox push = (CheckBox) row(list, 2).findViewById(R.id.checkbox);
        assertEquals(false, push.isChecked());
        push.performClick();
        TestHost.await(() -> mine().get(0).needPush == 1);

        row(list, 1).findViewById(R.id.iv_subscribe).performClick();
        TestHost.await(() -> subs.getText().toString().equals(before + "人关注"));
        assertEquals(2, inits.get());
        assertTrue(mine().isEmpty());
        // Unfollowing removes the push checkbox again.
        assertNull(row(list, 2).findViewById(R.id.checkbox));

        View related = row(list, 4);
        String name = text(related, R.id.tv_title_1);
        related.findViewById(R.id.view1).performClick();
        String id = TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra("SUBJECT_ID");
        assertTrue(!id.equals("107") && name.length() > 0);

        for (int position : new int[]{3, 5, 6, 7, 8}) {
            View item = row(list, position);
            String title = text(item, R.id.tv_material_name);
            item.performClick();
            // Titles ending in the review suffix open the web player, and every other title opens
            // the video player; both carry the tapped MaterialBean.
            Intent next = TestHost.nextStarted(title.endsWith("图文回顾") ? H5PlayActivity.class : VideoPlayActivity.class);
            assertEquals(title, ((MaterialBean) next.getSerializableExtra("MATERIAL")).materialname);
        }
        assertTrue(text(row(list, 9), R.id.textView).startsWith("这个主题自 "));
        TestHost.settle();
        assertEquals(10, list.getAdapter().getItemCount()); // reaching the end asks for page 2, which adds nothing twice

        ((Toolbar) activity.findViewById(R.id.toolbar)).getChildAt(0).performClick();
        // The toolbar's first child, clicked above, is taken as its navigation button, and
        // clicking it finishes the screen.
        assertTrue(activity.isFinishing());
    }

    /**
     * Reads the first page of the user's followed subjects straight from the server.
     */
    private List<SubjectBean> mine() {
        return TestHost.api().getMySubscribe(userId, 1, 1).toBlocking().first().records;
    }
}
