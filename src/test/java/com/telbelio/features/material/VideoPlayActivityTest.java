/*
 * Drives `VideoPlayActivity` under Robolectric against the backend set up by `TestHost`. `open()`
 * starts the screen with an intent, caches its list and settles. `material()` and `mine()` read
 * server state through the API, blocking, so the tests can compare the screen with the backend.
 * `share()` walks the share dialog to its success toast, and `network()` sets the active
 * connection type. The tests cover playback controls, like/share/follow counts, navigation from
 * each row, the auto-play and mute settings, fullscreen and swipe handling, and opening from a
 * push message through a proxy that delays play info.
 */
package com.telbelio.features.material;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.bean.MaterialBean;
import com.telbelio.bean.PushMsgBean;
import com.telbelio.bean.SubjectBean;
import com.telbelio.features.subject.SubjectMaterialsActivity;
import com.telbelio.features.web.H5PlayActivity;
import com.telbelio.widget.player.BankePlayer;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Executors;

import static com.telbelio.TestHost.row;
import static com.telbelio.TestHost.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    /**
     * Replaced on every `open()`, so helpers always act on the most recent screen and list.
     */
    private String userId;
    private VideoPlayActivity activity;
    private RecyclerView list;

    @Before
    public void setUp() {
        userId = TestHost.freshInstall();
    }

    /** Plays the material from its start control, like toggle with count, share with count, follow its subject, the related rows, back. */
    @Test
    public void playsLikesSharesFollowsAndOpens() {
        // Fetched from the backend, so the expected URL, title and counts match what the screen
        // will load.
        MaterialBean m = material("10402", "104");
        open(new Intent().putExtra("MATERIAL", m));
        BankePlayer player = (BankePlayer) activity.findViewById(R.id.player);
        assertEquals(m.videourl, player.getUrl());
        assertNotNull(player.getThumbImageView());
        assertFalse(player.isPlaying()); // auto-play is off by default
        player.getStartButton().performClick();
        assertTrue(player.isPlaying());
        player.getStartButton().performClick();
        assertFalse(player.isPlaying());
        // Row 0 is the material's own header, holding its title and the like and share controls.
        assertEquals(m.materialname, text(row(list, 0), R.id.tv_video_title));

        // Captured before any click, so the expected labels are `likes + 1` after the first tap
        // and `likes` after the second.
        final int likes = m.showLikenum;
        row(list, 0).findViewById(R.id.like).performClick();
        TestHost.await(() -> text(row(list, 0), R.id.tv_like).equals(String.valueOf(likes + 1)));
        // Read back from the server: 1 after the first tap and 0 after the second, which shows
        // that like toggles.
        assertEquals(1, material("10402", "104").likeOrNot);
        row(list, 0).findViewById(R.id.like).performClick();
        TestHost.await(() -> text(row(list, 0), R.id.tv_like).equals(String.valueOf(likes)));
        assertEquals(0, material("10402", "104").likeOrNot);

        final int shares = m.showSharenum;
        share(R.id.weixin);
        // The label is checked without waiting, while the server count is polled because its
        // update arrives later.
        assertEquals(String.valueOf(shares + 1), text(row(list, 0), R.id.tv_share));
        TestHost.await(() -> material("10402", "104").showSharenum == shares + 1);

        // Row 1 shows the material's subject, id 104 as passed to `material()`.
        assertEquals("深夜食堂", text(row(list, 1), R.id.tv_subject_name));
        row(list, 1).findViewById(R.id.iv_subscribe).performClick();
        // `mine()` asks for page 1 with page size 1, so size 1 only proves that some subject is
        // now followed.
        TestHost.await(() -> mine().size() == 1);
        row(list, 1).performClick();
        assertEquals("104", TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra("SUBJECT_ID"));
        row(list, 0).findViewById(R.id.origin).performClick();
        // The origin control opens the web page for the same material id.
        assertEquals("10402", ((MaterialBean) TestHost.nextStarted(H5PlayActivity.class).getSerializableExtra("MATERIAL")).id);

        int count = list.getAdapter().getItemCount();
        // The last row must open some subject other than 104.
        row(list, count - 1).performClick(); // the last related subject
        assertFalse("104".equals(TestHost.nextStarted(SubjectMaterialsActivity.class).getStringExtra("SUBJECT_ID")));

        // Row 2 is the first related video, and its title must match the material handed to the
        // next player.
        String related = text(row(list, 2), R.id.tv_video_title);
        row(list, 2).performClick();
        assertEquals(related, ((MaterialBean) TestHost.nextStarted(VideoPlayActivity.class)
                .getSerializableExtra("MATERIAL")).materialname);
        TestHost.await(() -> activity.isFinishing()); // startAndFinish closes this one

        // Opened again because the previous screen is finishing.
        open(new Intent().putExtra("MATERIAL", m));
        activity.findViewById(R.id.iv_back).performClick();
        assertTrue(activity.isFinishing());
    }

    /** Auto-play only with the setting and Wi-Fi; mute; back leaves fullscreen first; an abandoned swipe keeps playing. */
    @Test
    public void playSettingsFullscreenAndSwipeBack() {
        // `commit` writes synchronously, so both settings are in place before the activity starts.
        TestHost.prefs().edit().putBoolean("SETTING_WIFI_AUTO_PLAY", true).putBoolean("SETTING_MUTE_PLAY", true).commit();
        MaterialBean m = material("10402", "104");
        // On mobile data the player must stay idle even with the auto-play setting on.
        network(ConnectivityManager.TYPE_MOBILE);
        open(new Intent().putExtra("MATERIAL", m));
        assertFalse(((BankePlayer) activity.findViewById(R.id.player)).isPlaying());

        network(ConnectivityManager.TYPE_WIFI);
        AudioManager audio = (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
        // The volume is set to 5 first, so reading 0 afterwards shows that the mute setting
        // lowered it.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        open(new Intent().putExtra("MATERIAL", m));
        BankePlayer player = (BankePlayer) activity.findViewById(R.id.player);
        assertTrue(player.isPlaying());
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        player.getFullscreenButton().performClick();
        assertTrue(player.isIfCurrentIsFullscreen());
        // The first back only leaves fullscreen; the screen stays open and keeps playing.
        activity.onBackPressed();
        assertFalse(player.isIfCurrentIsFullscreen());
        assertFalse(activity.isFinishing());
        assertTrue(player.isPlaying());

        View decor = activity.getWindow().getDecorView();
        long t = SystemClock.uptimeMillis();
        // A drag from x=5 to x=120 that ends in `ACTION_CANCEL` rather than `ACTION_UP`; playback
        // must continue throughout, and a later back still finishes the screen.
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 300, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 60, 305, 0));
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 120, 305, 0));
        assertTrue(player.isPlaying());
        decor.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_CANCEL, 120, 305, 0));
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * From a push message or ad (PUSH_MSG with materialId and subjectId): plays that material with its related
     * lists, also when the related answers come before play info.
     */
    @Test
    public void pushMessagePlaysItsMaterial() throws Exception {
        PushMsgBean msg = new PushMsgBean();
        msg.materialId = "10102";
        msg.subjectId = "101";
        // Read before the share, so the later poll expects exactly one more.
        final int shares = material("10102", "101").showSharenum;
        // Saved so the `finally` block can restore it even if the wait inside `try` fails.
        String backend = System.getProperty("telbelio.backend");
        HttpServer proxy = slowPlayInfo(backend);
        try {
            System.setProperty("telbelio.backend", "http://127.0.0.1:" + proxy.getAddress().getPort());
            open(new Intent().putExtra("PUSH_MSG", msg));
            TestHost.await(() -> list.getAdapter() != null);
        } finally {
            System.setProperty("telbelio.backend", backend);
            proxy.stop(0);
        }
        // More than three rows means the header, the subject row and at least one related row are
        // present.
        TestHost.await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 3);
        assertEquals("爆笑段子手·精彩片段", text(row(list, 0), R.id.tv_video_title));
        assertTrue(((BankePlayer) activity.findViewById(R.id.player)).getUrl().endsWith("sample.mp4"));
        assertEquals("爆笑段子手", text(row(list, 1), R.id.tv_subject_name));
        // The related row must not repeat the material being played.
        assertFalse(text(row(list, 2), R.id.tv_video_title).equals("爆笑段子手·精彩片段")); // related, not itself
        share(R.id.qq);
        TestHost.await(() -> material("10102", "101").showSharenum == shares + 1);

        // A message whose material the backend no longer has: play info is empty, so no related lists are
        // asked for, and the screen stays open.
        msg.materialId = "19999";
        open(new Intent().putExtra("PUSH_MSG", msg));
        // Settling lets every reply arrive before the screen is checked for finishing.
        TestHost.settle();
        assertFalse(activity.isFinishing());
    }

    /** Forwards to the backend, holding play-info answers back for a second. */
    private static HttpServer slowPlayInfo(final String backend) throws IOException {
        // Port 0 lets the system pick a free port, which callers read back through
        // `getAddress().getPort()`.
        HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool runs each exchange on its own thread, so a play-info request sleeping for
        // a second does not hold back the other forwarded answers.
        proxy.setExecutor(Executors.newCachedThreadPool());
        proxy.createContext("/", ex -> {
            if (ex.getRequestURI().getPath().endsWith("getMaterialPlayInfo.shtml")) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // The handler may throw only `IOException`, so the interrupt is wrapped in
                    // one.
                    throw new IOException(e);
                }
            }
            // Path and query are appended unchanged to the backend base URL.
            HttpURLConnection c = (HttpURLConnection) new URL(backend + ex.getRequestURI()).openConnection();
            byte[] body = c.getInputStream().readAllBytes();
            // The length sent is the exact body length, and the backend's status code is relayed
            // as-is.
            ex.sendResponseHeaders(c.getResponseCode(), body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        proxy.start();
        return proxy;
    }

    private void open(Intent intent) {
        activity = TestHost.start(VideoPlayActivity.class, intent);
        list = (RecyclerView) activity.findViewById(R.id.recyclerView);
        // Lets the screen's initial requests finish before callers assert on it.
        TestHost.settle();
    }

    private void share(int target) {
        // Clears earlier toasts so the wait below can only match this share's toast.
        ShadowToast.reset();
        row(list, 0).findViewById(R.id.share).performClick();
        // The share control opens a dialog, and the latest one is taken as the share picker.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(target).performClick();
        // Choosing a target must close the picker.
        assertFalse(dialog.isShowing());
        TestHost.await(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    private MaterialBean material(String id, String subjectId) {
        // Takes the first record of the play-info answer, and throws if the list is empty.
        return TestHost.api().getMaterialPlayInfo(userId, id, subjectId).toBlocking().first().records.get(0);
    }

    private java.util.List<SubjectBean> mine() {
        return TestHost.api().getMySubscribe(userId, 1, 1).toBlocking().first().records;
    }

    private static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Sets a connected network of the given type as active, so the activity's network check
        // sees that type.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}
