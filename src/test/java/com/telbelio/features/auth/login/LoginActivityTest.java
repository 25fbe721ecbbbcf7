/*
 * Tests the login entry screen and the phone-and-password screen against TestHost's backend. The
 * checks cover which actions finish with result code 101, what is written to shared preferences
 * (USER_IS_LOGIN, USER_ID, USER_NAME, USER_AVATAR), and how often the counter from userInits
 * ticks. The helpers type and loginEnabled work on the screen field, so a test must assign it
 * before calling them. Login requests are asynchronous, so outcomes are awaited through
 * TestHost.await or flushed with TestHost.settle before any assertion.
 */
package com.telbelio.features.auth.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.auth.register.RegisterActivity;
import com.telbelio.features.auth.retrieve.FindPasswordActivity;
import com.telbelio.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static com.telbelio.TestHost.api;
import static com.telbelio.TestHost.freshInstall;
import static com.telbelio.TestHost.prefs;
import static com.telbelio.TestHost.registered;
import static com.telbelio.TestHost.userInits;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
/** LoginActivity and PhoneLoginActivity. */
public class LoginActivityTest {

    /**
     * The current PhoneLoginActivity, assigned by each test that uses the helpers.
     */
    private PhoneLoginActivity screen;

    @Before
    public void setUp() {
        TestHost.backend();
    }

    /**
     * Sets both fields at once. Callers read the login button's enabled state right after this, so
     * the screen must update that state synchronously as the text changes.
     */
    private void type(String phone, String password) {
        ((EditText) screen.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) screen.findViewById(R.id.edit_password)).setText(password);
    }

    private boolean loginEnabled() {
        return screen.findViewById(R.id.btn_login).isEnabled();
    }

    @Test
    public void qqWechatOrWeiboLogsInTheTemporaryUserAndReturns101() {
        // The counter is taken once, before the loop, and it is expected to read i + 1 after round
        // i. It therefore keeps counting across the three logins and is not reset between them.
        AtomicInteger inits = userInits();
        int[] buttons = {R.id.qq_login, R.id.weixin_login, R.id.weibo_login};
        String[] platforms = {"qq", "wechat", "weibo"};
        for (int i = 0; i < buttons.length; i++) {
            // Clearing preferences removes the previous round's login, so each round's
            // USER_IS_LOGIN and USER_ID come from its own click.
            prefs().edit().clear().commit(); // the last round's login
            // freshInstall returns the temporary user's id. Each social login is expected to log
            // in that same id rather than a new one.
            String temp = freshInstall();
            LoginActivity login = TestHost.start(LoginActivity.class, new Intent());
            login.findViewById(buttons[i]).performClick();
            TestHost.await(login::isFinishing);

            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals(101, shadowOf(login).getResultCode());
            assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
            assertEquals(temp, prefs().getString("USER_ID", null));
            // Reads the user back from the API, which shows which platform the server recorded and
            // the name and avatar that should have been copied into preferences.
            LoginResponse user = api().getUserInfo(temp).toBlocking().first();
            assertEquals(platforms[i], user.platform);
            assertEquals(user.nickName, prefs().getString("USER_NAME", null));
            assertEquals(user.picLink, prefs().getString("USER_AVATAR", null));
            assertEquals(i + 1, inits.get());
        }
    }

    @Test
    public void laterClosesAndPhoneLoginOpensThePhoneScreenWhose101IsPassedOn() {
        freshInstall();
        LoginActivity login = TestHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.login_later).performClick();
        // Tapping the later button closes the screen synchronously, with no await, and does not
        // log in.
        assertTrue(login.isFinishing());
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", false));

        login = TestHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.phone_login).performClick();
        Intent phone = TestHost.nextStarted(PhoneLoginActivity.class);
        assertFalse(login.isFinishing());
        // The phone screen's reply is simulated. Receiving 101 makes the entry screen set the same
        // result code and finish.
        shadowOf(login).receiveResult(phone, 101, null);
        assertEquals(101, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }

    @Test
    public void phoneAndPasswordLogIn() {
        String[] user = registered("pw1234");
        // The permission is granted up front so the click goes straight to the login request. The
        // denied path, tested below, answers a permission prompt first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AtomicInteger inits = userInits();
        screen = TestHost.start(PhoneLoginActivity.class, new Intent());
        type(user[0], "pw1234");
        screen.findViewById(R.id.btn_login).performClick();
        TestHost.await(screen::isFinishing);
        assertEquals(1, inits.get());

        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(screen).getResultCode());
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
        assertEquals(user[1], prefs().getString("USER_ID", null));
        // With no nickname set, the expected display name is the literal prefix followed by the
        // mobile number.
        assertEquals("用户_" + user[0], prefs().getString("USER_NAME", null));
    }

    @Test
    public void loginIsEnabledOnlyForAValidMobileAndAPassword() {
        screen = TestHost.start(PhoneLoginActivity.class, new Intent());
        assertFalse(loginEnabled());
        // The rejected cases are an empty password, a 10-digit number, and an 11-digit number
        // starting with 2. Only an 11-digit number starting with 1 together with a non-empty
        // password enables the button.
        type("13800000000", "");
        assertFalse(loginEnabled());
        type("1380000000", "pw");
        assertFalse(loginEnabled());
        type("23800000000", "pw");
        assertFalse(loginEnabled());
        type("13800000000", "pw");
        assertTrue(loginEnabled());
    }

    @Test
    public void wrongPasswordOrDeniedPermissionDoNotLogIn() {
        String[] user = registered("pw1234");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen = TestHost.start(PhoneLoginActivity.class, new Intent());
        type(user[0], "wrong");
        screen.findViewById(R.id.btn_login).performClick();
        // Waiting for the wrong-password toast shows the server has answered. After that, the
        // screen must still be open and nothing may be stored.
        TestHost.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", false));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        type(user[0], "pw1234");
        screen.findViewById(R.id.btn_login).performClick();
        // The permission prompt is captured and answered by calling onRequestPermissionsResult
        // directly with a denial, since Robolectric shows no real dialog.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("#READ_PHONE_STATE 权限获取失败,暂时无法登陆", ShadowToast.getTextOfLatestToast());
        // settle lets any pending work run, so the following checks also rule out a login arriving
        // late.
        TestHost.settle();
        assertFalse(screen.isFinishing());
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", false));
    }

    @Test
    public void registerAndForgotPasswordOpenTheirScreensAndPassOn101() {
        screen = TestHost.start(PhoneLoginActivity.class, new Intent());
        screen.findViewById(R.id.tv_register).performClick();
        TestHost.nextStarted(RegisterActivity.class);
        screen.findViewById(R.id.tv_find_password).performClick();
        Intent find = TestHost.nextStarted(FindPasswordActivity.class);
        // A result of 0 from the find-password screen is ignored. Only 101 is passed on and closes
        // this screen.
        shadowOf(screen).receiveResult(find, 0, null);
        assertFalse(screen.isFinishing());
        shadowOf(screen).receiveResult(find, 101, null);
        assertEquals(101, shadowOf(screen).getResultCode());
        assertTrue(screen.isFinishing());
    }
}
