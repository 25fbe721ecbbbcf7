package com.telbelio.features.auth.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.telbelio.R;
import com.telbelio.TestHost;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.LoginResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        TestHost.backend();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A fresh install's temporary user, stored as SelectSubjectActivity does. */
    private static String freshInstall() {
        String id = RetrofitHelper.getRetrofitHttpClientInstance().createTempUser("").toBlocking().first().id;
        prefs().edit().clear().putString("TEMP_USER_ID", id).commit();
        return id;
    }

    @Test
    public void qqWechatOrWeiboLogsInTheTemporaryUserAndReturns101() {
        AtomicInteger inits = new AtomicInteger();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                inits.incrementAndGet();
            }
        }, new IntentFilter(BroadcastAction.ACTION_USER_INIT));
        int[] buttons = {R.id.qq_login, R.id.weixin_login, R.id.weibo_login};
        String[] platforms = {"qq", "wechat", "weibo"};
        for (int i = 0; i < buttons.length; i++) {
            String temp = freshInstall();
            LoginActivity login = TestHost.start(LoginActivity.class, new Intent());
            login.findViewById(buttons[i]).performClick();
            TestHost.await(login::isFinishing);

            assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
            assertEquals(101, shadowOf(login).getResultCode());
            assertTrue(prefs().getBoolean("USER_IS_LOGIN", false));
            assertEquals(temp, prefs().getString("USER_ID", null));
            LoginResponse user = RetrofitHelper.getRetrofitHttpClientInstance().getUserInfo(temp).toBlocking().first();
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
        assertTrue(login.isFinishing());
        assertFalse(prefs().getBoolean("USER_IS_LOGIN", false));

        login = TestHost.start(LoginActivity.class, new Intent());
        login.findViewById(R.id.phone_login).performClick();
        Intent phone = TestHost.nextStarted(PhoneLoginActivity.class);
        assertFalse(login.isFinishing());
        shadowOf(login).receiveResult(phone, 101, null);
        assertEquals(101, shadowOf(login).getResultCode());
        assertTrue(login.isFinishing());
    }
}
