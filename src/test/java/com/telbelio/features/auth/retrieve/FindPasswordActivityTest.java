/*
 * Tests password recovery. requestCode sends a code for the purpose "find_password", submit types
 * a code and password and taps the button, and phoneLogin opens a new phone-login screen to check
 * which password now works. A code is tied to one successful reset, and the old password stops
 * working after the change.
 */
package com.telbelio.features.auth.retrieve;

import android.Manifest;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.auth.login.PhoneLoginActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static com.telbelio.TestHost.api;
import static com.telbelio.TestHost.prefs;
import static com.telbelio.TestHost.registered;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FindPasswordActivityTest {

    private FindPasswordActivity screen;

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private TextView getCode() {
        return (TextView) screen.findViewById(R.id.tv_getverify);
    }

    private String requestCode(String mobile) {
        getCode().performClick();
        TestHost.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code from the backend under the recovery purpose, not the register one.
        return TestHost.backend().lastAuthCode(mobile, "find_password");
    }

    private void submit(String code, String password) {
        type(R.id.edit_verify, code);
        type(R.id.edit_password, password);
        screen.findViewById(R.id.btn_findpwd).performClick();
    }

    /**
     * Each call starts a new login screen, so a failed attempt leaves its own screen open and does
     * not interfere with the next attempt.
     */
    private PhoneLoginActivity phoneLogin(String mobile, String password) {
        PhoneLoginActivity login = TestHost.start(PhoneLoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.edit_phone)).setText(mobile);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void aNewPasswordReplacesTheOldOneForPhoneLogin() {
        // registered returns the mobile number first and the user id second. Only the number is
        // needed here.
        String mobile = registered("old123")[0];
        screen = TestHost.start(FindPasswordActivity.class, new Intent());
        type(R.id.edit_phone, mobile);
        submit(requestCode(mobile), "new456");
        TestHost.await(screen::isFinishing);
        assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());

        // The permission is granted before phone login so the request is not held up by a prompt.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        PhoneLoginActivity old = phoneLogin(mobile, "old123");
        TestHost.await(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(old.isFinishing());
        PhoneLoginActivity fresh = phoneLogin(mobile, "new456");
        TestHost.await(fresh::isFinishing);
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
    }

    @Test
    public void enableRulesAndAWrongOrUsedCode() {
        String mobile = registered("old123")[0];
        screen = TestHost.start(FindPasswordActivity.class, new Intent());
        assertFalse(getCode().isEnabled());
        type(R.id.edit_phone, "1380000");
        assertFalse(getCode().isEnabled());
        type(R.id.edit_phone, mobile);
        String code = requestCode(mobile);
        // Retyping the number during the countdown keeps the code button disabled.
        type(R.id.edit_phone, mobile);
        assertFalse(getCode().isEnabled());
        type(R.id.edit_verify, code);
        // A code without a password leaves the submit button disabled.
        assertFalse(screen.findViewById(R.id.btn_findpwd).isEnabled());
        submit(code.equals("000000") ? "111111" : "000000", "new456");
        // The button is checked before the server answers, so the click must not disable it while
        // the request is in flight.
        assertTrue(screen.findViewById(R.id.btn_findpwd).isEnabled());
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // After a wrong code, the right code still works on the same screen.
        submit(code, "new456");
        TestHost.await(screen::isFinishing);

        screen = TestHost.start(FindPasswordActivity.class, new Intent());
        type(R.id.edit_phone, mobile);
        // The code already used for the last reset is rejected on a new screen.
        submit(code, "other789");
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        // The server still reports responseCode 0 for a login with new456, so the rejected reuse
        // did not replace the password with other789.
        assertEquals(0, api().doPhoneLogin(mobile, "new456", "kuaidian", "", "android", "15").toBlocking().first().responseCode);
    }
}
