/*
 * Tests registration: the enable rules for the code and register buttons, the countdown after a
 * code is sent, a wrong code, and the agreement link. requestCode taps the code button, waits for
 * the sent toast and reads the issued code from the backend for the purpose "register_mobile".
 * Tests then type that code, and when registration succeeds the temporary user from freshInstall
 * becomes the logged-in account.
 */
package com.telbelio.features.auth.register;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.features.web.WebViewActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import static com.telbelio.TestHost.api;
import static com.telbelio.TestHost.freshInstall;
import static com.telbelio.TestHost.newMobile;
import static com.telbelio.TestHost.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    /**
     * Assigned by each test before the helpers are used.
     */
    private RegisterActivity screen;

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

    private boolean registerEnabled() {
        return screen.findViewById(R.id.btn_register).isEnabled();
    }

    /** Taps 获取验证码 and answers the code the server sent. */
    private String requestCode(String mobile) {
        getCode().performClick();
        TestHost.await(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code directly from the backend for this mobile number, so the test never has
        // to parse an SMS.
        return TestHost.backend().lastAuthCode(mobile, "register_mobile");
    }

    @Test
    public void codeAndPasswordRegisterTheTemporaryUserAndLogIn() {
        // The temporary user's id. Registering is expected to attach the mobile number to this id
        // rather than create a new one.
        String temp = freshInstall();
        String mobile = newMobile();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        screen = TestHost.start(RegisterActivity.class, new Intent());
        type(R.id.edit_phone, mobile);
        String code = requestCode(mobile);
        type(R.id.edit_verify, code);
        type(R.id.edit_password, "pw1234");
        screen.findViewById(R.id.btn_register).performClick();
        TestHost.await(screen::isFinishing);

        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(101, shadowOf(screen).getResultCode());
        assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
        assertEquals(temp, prefs().getString("USER_ID", null));
        assertEquals("用户_" + mobile, prefs().getString("USER_NAME", null));
        // A direct API login with the new credentials must return the temporary id, which confirms
        // the server stored the account under it.
        assertEquals(temp, api().doPhoneLogin(mobile, "pw1234", "kuaidian", "", "android", "15").toBlocking().first().id);
    }

    @Test
    public void enableRulesTheCountdownGuardAndTheAgreementLink() {
        freshInstall();
        String mobile = newMobile();
        screen = TestHost.start(RegisterActivity.class, new Intent());
        assertFalse(getCode().isEnabled());
        assertFalse(registerEnabled());
        type(R.id.edit_phone, "1234");
        assertFalse(getCode().isEnabled());
        type(R.id.edit_phone, mobile);
        assertTrue(getCode().isEnabled());
        assertFalse(registerEnabled());

        String code = requestCode(mobile);
        // The countdown starts at 59 seconds right after the code is sent.
        assertEquals("59秒后重新获取", getCode().getText().toString());
        // Tapping during the countdown must not issue a new code. After two settle passes, the
        // stored code is unchanged and the countdown has only moved to 58 or 57.
        getCode().performClick();
        TestHost.settle();
        TestHost.settle();
        assertEquals(code, TestHost.backend().lastAuthCode(mobile, "register_mobile"));
        assertTrue(getCode().getText().toString().matches("5[78]秒后重新获取"));
        // Retyping a valid number does not re-enable the code button while the countdown runs.
        type(R.id.edit_phone, mobile);
        assertFalse(getCode().isEnabled());

        type(R.id.edit_verify, code);
        assertFalse(registerEnabled());
        type(R.id.edit_password, "pw1234");
        assertTrue(registerEnabled());
        // Changing the first digit to 2 makes the number invalid, and that alone disables the
        // register button.
        type(R.id.edit_phone, "2" + mobile.substring(1));
        assertFalse(registerEnabled());

        screen.findViewById(R.id.tv_copyright).performClick();
        Intent web = TestHost.nextStarted(WebViewActivity.class);
        // The agreement link opens a web screen with its address in the URL extra.
        assertEquals("http://www.service-terms.example/pages/agreement1.jsp", web.getStringExtra("URL"));
    }

    @Test
    public void aWrongCodeDoesNotRegisterAndADeniedPermissionStillSends() {
        freshInstall();
        String mobile = newMobile();
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        screen = TestHost.start(RegisterActivity.class, new Intent());
        type(R.id.edit_phone, mobile);
        String code = requestCode(mobile);
        // Chooses a code that is certain to differ from the one the backend issued.
        type(R.id.edit_verify, code.equals("000000") ? "111111" : "000000");
        type(R.id.edit_password, "pw1234");
        screen.findViewById(R.id.btn_register).performClick();
        // The permission prompt is answered with a denial, yet the registration request is still
        // sent. That is why the wrong-code toast arrives afterwards.
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        TestHost.await(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", false));
    }
}
