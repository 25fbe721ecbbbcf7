/*
 * Sends push broadcasts with the push SDK's MessageReceiver action and checks what the app does
 * with them. opened() broadcasts a notification push with a title and an optional extra map, idles
 * the main looper and takes the last posted notification. It then checks that notification's title
 * and fires its content intent, after which the caller inspects the activity that was started. In
 * these tests, pushType 1 leads to VideoPlayActivity carrying a PushMsgBean and pushType 2 leads
 * to MySubscribeActivity. A message push instead sets NEW_PUSH_IN in preferences, which the
 * profile tab of MainActivity shows as a dot.
 */
package com.telbelio.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.main.MainActivity;
import com.telbelio.features.material.VideoPlayActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeActivity;
import com.telbelio.features.user.mysubscribe.MySubscribeAdapter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyPushReceiverTest {

    private Context app;
    private String userId;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The fresh install's user id is the one whose subscriptions the second test sets up.
        userId = TestHost.freshInstall();
    }

    /** A notification push arrives; the user taps the notification it posts. */
    private void opened(String extraMap) throws Exception {
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE)
                .putExtra(MessageReceiver.EXTRA_TYPE, MessageReceiver.TYPE_NOTIFICATION)
                .putExtra(MessageReceiver.EXTRA_TITLE, "标题").putExtra(MessageReceiver.EXTRA_EXTRA_MAP, extraMap));
        // Idling the main looper delivers the queued broadcast before the notifications are read.
        shadowOf(Looper.getMainLooper()).idle();
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // The last notification is taken because earlier opened() calls in the same test leave
        // theirs posted.
        Notification notification = posted.get(posted.size() - 1);
        assertEquals("标题", notification.extras.getString(Notification.EXTRA_TITLE));
        // Firing the content intent stands in for the user's tap; the next idle lets the started
        // work run.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** pushType 1 opens the video of the notification's material and subject. */
    @Test
    public void openedVideoNotificationOpensVideo() throws Exception {
        opened("{\"pushType\":\"1\",\"materialId\":\"10102\",\"subjectId\":\"101\"}");
        Intent next = TestHost.nextStarted(VideoPlayActivity.class);
        // The activity is expected to start in a new task, since it is launched from a
        // notification rather than from an activity.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        // The ids arrive as JSON strings in the extra map and must reach the bean unchanged.
        PushMsgBean msg = (PushMsgBean) next.getSerializableExtra("PUSH_MSG");
        assertEquals("10102", msg.materialId);
        assertEquals("101", msg.subjectId);
    }

    /** pushType 2 opens my subscriptions sorted by update time. */
    @Test
    public void openedSubjectNotificationOpensSubscriptionsByUpdateTime() throws Exception {
        // Follows three subjects in the order 104, 101, 103 and blocks until the call answers,
        // before any push arrives.
        TestHost.api().focusSubjects(userId, "104,101,103").toBlocking().first();
        opened(null); // a notification without extras opens nothing
        // Also shows the started-activity queue is empty before the next push.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        opened("{\"pushType\":\"2\",\"subjectId\":\"104\"}"); // a subscription push may leave out the material
        // For this push only the target is checked; the next one's activity is started so that its
        // list can be read.
        TestHost.nextStarted(MySubscribeActivity.class);
        // An empty materialId must be handled like a missing one.
        opened("{\"pushType\":\"2\",\"materialId\":\"\",\"subjectId\":\"104\"}");
        MySubscribeActivity activity = TestHost.startNext(MySubscribeActivity.class);
        final RecyclerView list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Waits until all three followed subjects are in the adapter.
        TestHost.await(() -> list.getAdapter().getItemCount() == 3);
        List<String> ids = new ArrayList<>();
        for (SubjectBean s : ((MySubscribeAdapter) list.getAdapter()).getSubjectList()) {
            ids.add(s.id);
        }
        // Sorted by update time, the order differs from the order the subjects were followed in,
        // 104, 101, 103.
        assertEquals("[104, 103, 101]", ids.toString());
    }

    /** A received message sets NEW_PUSH_IN, and the profile tab shows the dot. */
    @Test
    public void receivedMessageShowsProfileDot() {
        // A message push carries only a message id, with no title or extra map, and posts no
        // notification.
        app.sendBroadcast(new Intent(MessageReceiver.ACTION_RECEIVE).putExtra(MessageReceiver.EXTRA_TYPE,
                MessageReceiver.TYPE_MESSAGE).putExtra(MessageReceiver.EXTRA_MESSAGE_ID, "m1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(TestHost.prefs().getBoolean("NEW_PUSH_IN", false));

        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        // Idles after the tab click so the tab's views are updated before the dot's visibility is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.information).findViewById(R.id.dot).getVisibility());
    }
}
