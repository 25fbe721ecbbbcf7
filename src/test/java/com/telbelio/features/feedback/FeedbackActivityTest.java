/*
 * Tests the feedback chat. The list starts with one message, tapping send with an empty field adds
 * nothing, and a typed message is cleared from the field, shown as a user row, and followed by a
 * reply row and a log line. The count checks rely on the adapter holding one row per message, with
 * row types that tell sent messages from replies.
 */
package com.telbelio.features.feedback;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FeedbackActivityTest {

    @Before
    public void setUp() {
        TestHost.freshInstall();
    }

    /** An empty send adds nothing; a typed one is sent, shown, cleared and answered. */
    @Test
    public void sendsTypedMessageAndRefusesEmptyOne() {
        final FeedbackActivity activity = TestHost.start(FeedbackActivity.class, new Intent());
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        EditText edit = (EditText) activity.findViewById(R.id.edittext);
        // Before anything is sent, the list holds a single message.
        assertEquals(1, list.getAdapter().getItemCount());

        activity.findViewById(R.id.btn).performClick();
        // settle lets any pending work run, so an empty send that posted something later would
        // still be caught.
        TestHost.settle();
        assertEquals(1, list.getAdapter().getItemCount());

        edit.setText("想看做菜的视频");
        activity.findViewById(R.id.btn).performClick();
        // The field is cleared at once on the click, before the request finishes.
        assertEquals("", edit.getText().toString());
        TestHost.await(() -> list.getAdapter().getItemCount() == 3
                && ShadowLog.getLogsForTag("FeedbackActivity").stream().anyMatch(l -> "感谢您的反馈".equals(l.msg)));
        // Row 1 holds the typed message and row 2 the reply, and their view types differ.
        assertEquals(1, list.getAdapter().getItemViewType(1));
        assertEquals(2, list.getAdapter().getItemViewType(2));
        // Measuring and laying out the list creates the view holder for position 1, so its text
        // can be read.
        list.measure(0, 0);
        list.layout(0, 0, 320, 2000);
        assertEquals("想看做菜的视频", ((TextView) list.findViewHolderForAdapterPosition(1).itemView
                .findViewById(R.id.tv_message)).getText().toString());
    }
}
