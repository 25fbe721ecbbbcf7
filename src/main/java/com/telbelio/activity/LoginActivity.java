/*
 * Offers sign-in by phone, QQ, WeChat or Weibo, or leaving without signing in. A social button
 * shows a progress dialog and asks the chosen ShareSDK platform for the user's profile. onComplete
 * then reads the id, name and avatar from the platform store, and doOtherLogin posts them to the
 * server. A response code of 0 saves the user to default preferences, sets result 101 and closes
 * the screen. Phone login runs in PhoneLoginActivity, and its result 101 is passed on the same
 * way, so the caller sees one success code for either path.
 */
package com.telbelio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.PlatformDb;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.telbelio.R;
import com.telbelio.base.SlidrNoStatusBarActivity;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.LoginResponse;
import com.telbelio.utils.BankeUtils;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 登录页面
 *
 */
public class LoginActivity extends SlidrNoStatusBarActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * These views are filled by the view binder in onCreate, and init then wires each one to
     * onClick.
     */
    @Bind(R.id.phone_login)
    View mPhoneLogin;
    @Bind(R.id.qq_login)
    View mQQLogin;
    @Bind(R.id.weibo_login)
    View mSinaLogin;
    @Bind(R.id.weixin_login)
    View mWeixinLogin;
    @Bind(R.id.login_later)
    View loginLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        mCompositeSubscription = new CompositeSubscription();
        // Set up in init, before any click can reach ShareSDK.getPlatform in the login handlers.
        ShareSDK.initSDK(this);

        mPhoneLogin.setOnClickListener(this);
        mQQLogin.setOnClickListener(this);
        mSinaLogin.setOnClickListener(this);
        mWeixinLogin.setOnClickListener(this);
        loginLater.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id. Phone login starts with request code 100, and its
        // outcome arrives in onActivityResult.
        switch (v.getId()) {
            case R.id.login_later:
                finishActivity();
                break;
            case R.id.phone_login:
                Intent intent = new Intent(mContext, PhoneLoginActivity.class);
                startActivityForResult(intent, 100);
                break;
            case R.id.weixin_login:
                doWeixinLogin();
                break;
            case R.id.weibo_login:
                doWeoboLogin();
                break;
            case R.id.qq_login:
                doQqLogin();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the screen the same way as the later button, without setting a result.
        finishActivity();
    }

    private void finishActivity() {
        this.finish();
    }

    private void doQqLogin() {
        // The dialog stays up until onError, onCancel, or the server request's onNext or onError
        // dismisses it.
        alertDialog("正在登录...");
        Platform qq = ShareSDK.getPlatform(this, QQ.NAME);
        authorize(qq);
    }

    private void doWeixinLogin() {
        alertDialog("正在登录...");
        Platform weixin = ShareSDK.getPlatform(this, Wechat.NAME);
        authorize(weixin);
    }

    private void doWeoboLogin() {
        alertDialog("正在登录...");
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        authorize(weibo);
    }

    /**
     * Clears any still-valid stored authorization first, so the user signs in again and fresh
     * profile data is read. It then makes this activity the listener. showUser(null) asks for the
     * signed-in user's own profile and reports back through onComplete, onError or onCancel.
     */
    private void authorize(Platform plat) {
        if (plat.isAuthValid()) {
            plat.removeAccount(true);
        }
        plat.SSOSetting(false);
        plat.setPlatformActionListener(this);
        plat.showUser(null);
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> hashMap) {
        LogUtils.e(TAG, "onComplete");
        String userId = null;
        String tokenId = null;
        String userName = null;
        String picUrl = null;

        // user info request finished
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB = platform.getDb();
            userId = platDB.getUserId();
            tokenId = platDB.getTokenSecret();
            userName = platDB.getUserName();
            picUrl = platDB.getUserIcon();

            doOtherLogin(platform, userId, userName, picUrl);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        dismissDialog();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogUtils.e(TAG, "onCancel");
        dismissDialog();
    }

    private void doOtherLogin(Platform platform, String userId,
                              String nickName,  String picLink) {
        // Maps the platform to the server's type string: QQ gives qq, Wechat gives wechat and
        // SinaWeibo gives weibo. Any other name leaves the string empty.
        String type = "";
        if (platform.getName().equals(QQ.NAME)) {
            type = "qq";
        } else if (platform.getName().equals(Wechat.NAME)) {
            type = "wechat";
        } else if (platform.getName().equals(SinaWeibo.NAME)) {
            type = "weibo";
        }

        // Sends the platform account with the temporary user id, the analytics device id, the
        // fixed os name android and the OS version. The call runs on an io thread, and its
        // callbacks run on the main thread so they can close the dialog and show a toast.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .otherLogin(userId, nickName, picLink, PreferencesUtils.getTempUserId(mContext),
                        type, BankeUtils.getAliDeviceId(this), "android"
                , BankeUtils.getAndroidOSVersion())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<LoginResponse>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        dismissDialog();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        dismissDialog();
                        // The server message is shown as a toast on every non-null response, but
                        // only responseCode 0 counts as logged in.
                        if (loginResponse != null) {
                            alertToast(loginResponse.responseMsg);
                            if (loginResponse.responseCode == 0) {
                                loginSuccess(loginResponse);
                            }
                        }
                    }
                });

        addSubscription(subscription);
    }

    private void loginSuccess(LoginResponse response) {
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().updateUserAccount(response.nickName, response.id);

        SharedPreferences preferences = PreferenceManager
                .getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("USER_IS_LOGIN", true);
        editor.putString("USER_NAME", response.nickName);
        editor.putString("USER_AVATAR", response.picLink);
        editor.putString("USER_ID", response.id);
        // commit writes synchronously, so the login keys are stored before the broadcast and
        // finish below.
        editor.commit();

        // 101 is this screen's success code toward whoever started it.
        setResult(101);
        BroadcastAction.sendUserInitBroadcastReceiver(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The request code is not checked. For example, PhoneLoginActivity finishing with 101
        // makes this screen finish with 101 too, while any other result leaves the user here to
        // pick again.
        if (resultCode == 101) {
            setResult(101);
            finish();
        }
    }
}
