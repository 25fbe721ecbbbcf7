/*
 * Drives logout from the settings screen against the test backend and checks where it lands: the
 * toast, the server's online status, the cleared login preferences, a replacement temporary user
 * and a single user-init broadcast. The first test reaches SettingActivity through MainActivity's
 * mine tab and hands the settings result back to MainActivity to check the profile header. It then
 * reopens settings while logged out. The second test makes the temporary-user call fail once, so
 * the logout must leave the login intact and still work on a second tap.
 */
package com.telbelio.features.setting;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.main.MainActivity;
import com.telbelio.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.Closeable;

import java.util.concurrent.atomic.AtomicInteger;

import static com.telbelio.TestHost.api;
import static com.telbelio.TestHost.loggedIn;
import static com.telbelio.TestHost.prefs;
import static com.telbelio.TestHost.userInits;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    @Before
    public void setUp() {
        // Runs before each test so the backend is in place ahead of loggedIn() and any activity
        // start.
        TestHost.backend();
    }

    @Test
    public void logoutMakesANewTemporaryUserTheProfileShowsLoggedOutAndEntriesOpen() {
        LoginResponse user = loggedIn();
        // Kept from before logout, so the test can show that logout replaces the temporary user
        // instead of reusing it.
        String temp = prefs().getString("TEMP_USER_ID", null);
        // Taken before any clicks, so the count checked after logout holds only the logout's
        // broadcasts.
        AtomicInteger inits = userInits();

        MainActivity main = TestHost.start(MainActivity.class, new Intent());
        main.findViewById(R.id.tab_mine).performClick();
        main.findViewById(R.id.setting).performClick();
        // The captured intent is reused below to hand SettingActivity's result back to
        // MainActivity.
        Intent open = TestHost.nextStarted(SettingActivity.class);
        SettingActivity setting = TestHost.start(SettingActivity.class, open);
        View exit = setting.findViewById(R.id.exit);
        assertEquals(View.VISIBLE, exit.getVisibility());
        exit.performClick();
        TestHost.await(setting::isFinishing);

        assertEquals("退出成功", ShadowToast.getTextOfLatestToast());
        assertEquals("0", api().getUserInfo(user.id).toBlocking().first().onlineStatus);
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", true));
        // The user fields are set to an empty string, not removed; a removed key would return the
        // null default and fail these checks.
        assertEquals("", prefs().getString("USER_ID", null));
        assertEquals("", prefs().getString("USER_NAME", null));
        assertEquals("", prefs().getString("USER_AVATAR", null));
        String newTemp = prefs().getString("TEMP_USER_ID", null);
        assertNotEquals(temp, newTemp);
        assertEquals(Integer.parseInt(newTemp), api().getUserConfig(newTemp).toBlocking().first().userId);
        assertEquals(1, inits.get());

        // Feeds SettingActivity's result code back through the captured intent; the profile header
        // is checked only after MainActivity has received it.
        shadowOf(main).receiveResult(open, shadowOf(setting).getResultCode(), null);
        assertEquals("点击登录", ((TextView) main.findViewById(R.id.tv_nickname)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_tip).getVisibility());

        setting = TestHost.start(SettingActivity.class, new Intent());
        // With nobody logged in, exit is hidden, the reverse of the check before logout.
        assertEquals(View.GONE, setting.findViewById(R.id.exit).getVisibility());
        setting.findViewById(R.id.push_setting).performClick();
        TestHost.nextStarted(PushSettingActivity.class);
        setting.findViewById(R.id.video_setting).performClick();
        TestHost.nextStarted(VideoSettingActivity.class);
        setting.findViewById(R.id.about_app).performClick();
        TestHost.nextStarted(AboutAppActivity.class);
    }

    /** A logout whose new temporary user fails: the failure is shown, the user stays logged in, and
     *  exit tapped again logs out. */
    @Test
    public void logoutWhoseTemporaryUserFailsIsShownAndCanBeRepeated() throws Exception {
        loggedIn();
        SettingActivity setting = TestHost.start(SettingActivity.class, new Intent());
        View exit = setting.findViewById(R.id.exit);
        // Within this block the temporary-user endpoint answers with nothing, so only the first
        // tap fails; closing the block lets the second tap succeed.
        try (Closeable failing = TestHost.answering("creatUserAndDeviec.shtml", null)) {
            exit.performClick();
            final String netError = setting.getString(R.string.net_error);
            TestHost.await(() -> netError.equals(ShadowToast.getTextOfLatestToast()));
        }
        assertFalse(setting.isFinishing());
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));

        exit.performClick();
        TestHost.await(setting::isFinishing);
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", true));
    }
}
