/*
 * Loads the message list and checks that asking for the next, empty page leaves the three messages
 * alone. It also checks that the newest message's row opens the video player with that message's
 * ids.
 */
package com.telbelio.features.user.myinfo;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.features.material.VideoPlayActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class MyInfoActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /** The messages of page 1, newest first, with no repeat when the next (empty) page is asked;
     *  a row opens the video of its message. */
    @Test
    public void listsMessagesAndOpensVideo() {
        MyInfoActivity activity = TestHost.start(MyInfoActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        TestHost.await(() -> list.getAdapter().getItemCount() == 3);
        // The list gets a fixed 320 by 480 size so it can lay out rows and actually scroll; a
        // scroll of 1000 pixels reaches the end and asks for page 2.
        list.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 320, 480);
        list.scrollBy(0, 1000);
        TestHost.settle();
        assertEquals(3, list.getAdapter().getItemCount());

        // Position 0 holds the newest message.
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("数码开箱：新品上手", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("2017-03-22 09:15:00", ((TextView) row.findViewById(R.id.tv_time)).getText().toString());
        row.performClick();
        // The row passes its PushMsgBean under PUSH_MSG rather than a MaterialBean.
        PushMsgBean msg = (PushMsgBean) TestHost.nextStarted(VideoPlayActivity.class).getSerializableExtra("PUSH_MSG");
        assertEquals("11003", msg.materialId);
        assertEquals("110", msg.subjectId);
    }
}
