/*
 * Checks the three settings sub-screens against a fresh install's server config. Each push or
 * video checkbox starts from its saved preference, and a tap writes both the preference and the
 * matching server field. The push screen is also driven with an unknown temporary user so that the
 * server refuses the change. The about screen is checked for its version text, its two web pages
 * and the branches of the update check. The network type is set through the helper at the end, and
 * the published app version is raised only inside try/finally blocks.
 */
package com.telbelio.features.setting;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.web.WebViewActivity;
import com.telbelio.response.UserConfigResponse;
import com.telbelio.service.UpdateAppService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingScreensTest {

    private SharedPreferences prefs;
    /**
     * Set by freshInstall() before each test; serverConfig() reads the config stored for this
     * user.
     */
    private String userId;

    @Before
    public void setUp() {
        prefs = TestHost.prefs();
        userId = TestHost.freshInstall();
    }

    /**
     * Reads the server's current config on the calling thread, so awaiting it polls the server
     * until a change has arrived.
     */
    private UserConfigResponse serverConfig() {
        return TestHost.api().getUserConfig(userId).toBlocking().first();
    }

    /** The box starts from SETTING_PUSH; a toggle reaches the server and the preference. */
    @Test
    public void pushToggleChangesServerAndPreference() {
        PushSettingActivity activity = TestHost.start(PushSettingActivity.class, new Intent());
        CheckBox box = (CheckBox) activity.findViewById(R.id.checkbox);
        // A fresh install has no SETTING_PUSH, so the box starts unchecked.
        assertFalse(box.isChecked());
        box.performClick();
        TestHost.await(() -> prefs.getBoolean("SETTING_PUSH", false));
        assertEquals(1, serverConfig().needPush);

        // A new instance must read the saved preference, so the box now starts checked.
        box = (CheckBox) TestHost.start(PushSettingActivity.class, new Intent()).findViewById(R.id.checkbox);
        assertTrue(box.isChecked());
        box.performClick();
        TestHost.await(() -> !prefs.getBoolean("SETTING_PUSH", true));
        assertEquals(0, serverConfig().needPush);
    }

    /** Error path: a refused change keeps the box as the user left it and saves nothing. */
    @Test
    public void refusedPushChangeSavesNothing() {
        // An unknown temporary user makes the server refuse the push change.
        prefs.edit().putString("TEMP_USER_ID", "no-such-user").commit();
        PushSettingActivity activity = TestHost.start(PushSettingActivity.class, new Intent());
        CheckBox box = (CheckBox) activity.findViewById(R.id.checkbox);
        box.performClick();
        TestHost.settle();
        // The box keeps the state the tap gave it even though the change failed, and no preference
        // is written.
        assertTrue(box.isChecked());
        assertFalse(prefs.contains("SETTING_PUSH"));
    }

    /** The three boxes start from their defaults and each toggle reaches preference and server. */
    @Test
    public void videoTogglesChangeServerAndPreferences() {
        VideoSettingActivity activity = TestHost.start(VideoSettingActivity.class, new Intent());
        CheckBox wifi = (CheckBox) activity.findViewById(R.id.checkbox_wifi);
        CheckBox mute = (CheckBox) activity.findViewById(R.id.checkbox_mute);
        CheckBox mobile = (CheckBox) activity.findViewById(R.id.checkbox_mobile);
        assertFalse(wifi.isChecked());
        assertFalse(mute.isChecked());
        assertTrue(mobile.isChecked());

        wifi.performClick();
        mute.performClick();
        mobile.performClick();
        // The preferences are asserted without waiting, so they are written at the tap; only the
        // server needs the await below.
        assertTrue(prefs.getBoolean("SETTING_WIFI_AUTO_PLAY", false));
        assertTrue(prefs.getBoolean("SETTING_MUTE_PLAY", false));
        assertFalse(prefs.getBoolean("SETTING_MOBILE_NOTICE", true));
        TestHost.await(() -> {
            UserConfigResponse c = serverConfig();
            // Maps each box to its server field: wifi to autoplay, mute to muteplay, mobile to
            // networkRemind (turned off, so 0).
            return c.autoplay == 1 && c.muteplay == 1 && c.networkRemind == 0;
        });
        assertTrue(mute.isChecked());

        activity = TestHost.start(VideoSettingActivity.class, new Intent());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_wifi)).isChecked());
        assertTrue(((CheckBox) activity.findViewById(R.id.checkbox_mute)).isChecked());
        assertFalse(((CheckBox) activity.findViewById(R.id.checkbox_mobile)).isChecked());
    }

    /** Version name, the legal pages, and an update check that offers a newer version. */
    @Test
    public void aboutShowsVersionOpensPagesAndOffersUpdate() {
        // The update check only acts on Wi-Fi, as the off-Wi-Fi branch of the next test shows.
        wifi(true);
        AboutAppActivity activity = TestHost.start(AboutAppActivity.class, new Intent());
        assertEquals("主题视频 v1.4.0", ((TextView) activity.findViewById(R.id.app_version)).getText().toString());
        activity.findViewById(R.id.copyright).performClick();
        assertEquals("http://www.app-vendor.example/pages/agreement1.jsp",
                TestHost.nextStarted(WebViewActivity.class).getStringExtra("URL"));
        activity.findViewById(R.id.disclaimer).performClick();
        assertEquals("http://www.app-vendor.example/pages/disclaimer1.jsp",
                TestHost.nextStarted(WebViewActivity.class).getStringExtra("URL"));

        // Raising the published version to 5 makes the installed 1.4.0 outdated; finally sets it
        // back to 1 so later tests see the app up to date.
        TestHost.backend().setAppVersion(5, 0);
        try {
            activity.findViewById(R.id.update).performClick();
            TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            // Runs the main looper's queued work so the service start from the dialog button is
            // recorded before it is read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(UpdateAppService.class.getName(), service.getComponent().getClassName());
            // The download URL is the backend base URL joined with the published downloadURI path.
            assertEquals(TestHost.backend().baseUrl() + "/files/app.apk",
                    service.getStringExtra(UpdateAppService.DOWNLAOD_URL));
        } finally {
            TestHost.backend().setAppVersion(1, 0);
        }
    }

    /**
     * Branches: up to date shows the toast; off Wi-Fi the check does nothing; a newer published
     * versionNo (1.10.0 against the installed 1.4.0) opens the dialog though minVersionCode is met.
     */
    @Test
    public void updateCheckUpToDateAndOffWifi() throws Exception {
        wifi(true);
        AboutAppActivity activity = TestHost.start(AboutAppActivity.class, new Intent());
        activity.findViewById(R.id.update).performClick();
        TestHost.await(() -> "当前已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
        // Up to date means a toast and no dialog at all.
        assertNull(ShadowDialog.getLatestDialog());

        wifi(false);
        TestHost.backend().setAppVersion(5, 0);
        try {
            activity.findViewById(R.id.update).performClick();
            // Nothing is expected to happen, so the test lets pending work finish instead of
            // awaiting a condition.
            TestHost.settle();
            assertNull(ShadowDialog.getLatestDialog());
        } finally {
            TestHost.backend().setAppVersion(1, 0);
        }

        wifi(true);
        // The dialog is expected, so versions must be compared segment by segment: 10 beats 4 in
        // the second place, while a plain string comparison would rank 1.10.0 below 1.4.0.
        try (Closeable newer = TestHost.answering("getAppVersion.shtml",
                "{\"versionNo\":\"1.10.0\",\"minVersionCode\":1,\"downloadURI\":\"/files/app.apk\"}")) {
            activity.findViewById(R.id.update).performClick();
            TestHost.await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        }
    }

    /**
     * Replaces the active network with a connected one of type Wi-Fi or mobile, which the update
     * check reads.
     */
    private static void wifi(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
    }
}
