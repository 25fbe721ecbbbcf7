/*
 * Presents the login choices: a phone button that opens PhoneLoginActivity for a result, and QQ,
 * Wechat and Weibo buttons that authorize through ShareSDK. A social login shows a progress
 * dialog, clears any stored authorization, requests the user profile, then sends the platform user
 * id, nickname and avatar to the backend through otherLogin. Either path ends in the same state:
 * the user is saved to default SharedPreferences, result 101 is set, a user broadcast goes out and
 * the screen closes. A 101 coming back from the phone screen is passed straight up. The dialog is
 * dismissed on authorization error or cancel, and on any server reply.
 */
package com.telbelio.features.auth.login;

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
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.Utils;

import java.util.HashMap;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class LoginActivity extends SlidrNoStatusBarActivity implements View.OnClickListener, PlatformActionListener {

    /**
     * Filled in by the generated LoginActivity$$ViewBinder, which assigns these package-visible
     * fields directly.
     */
    @Bind(R.id.phone_login)  View mPhoneLogin;
    @Bind(R.id.qq_login)    View mQQLogin;
    @Bind(R.id.weibo_login)       View mSinaLogin;
    @Bind(R.id.weixin_login)   View mWeixinLogin;
    @Bind(R.id.login_later)   View loginLater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must follow setContentView so the binder can find the views in the inflated layout, and
        // must precede init, which sets listeners on them.
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        // Created before any click can reach doOtherLogin, which passes its request to
        // addSubscription.
        mCompositeSubscription = new CompositeSubscription();
        // ShareSDK is initialised before any getPlatform call in the do*Login methods.
        ShareSDK.initSDK(this);
        mPhoneLogin.setOnClickListener(this);
        mQQLogin.setOnClickListener(this);
        mSinaLogin.setOnClickListener(this);
        mWeixinLogin.setOnClickListener(this);
        loginLater.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // 稍后再说
            case R.id.login_later:
                finishActivity();
                break;
            // 使用手机号登录
            case R.id.phone_login:
                Intent intent = new Intent(mContext,PhoneLoginActivity.class);
                // onActivityResult checks only resultCode, so this request code is not compared
                // when the phone screen returns.
                startActivityForResult(intent,100);
                break;
            // 微信登录
            case R.id.weixin_login:
                doWeixinLogin();
                break;
            case R.id.weibo_login:
                doWeoboLogin();
                break;
            case R.id.qq_login:
                doQqLogin();
                break;
            default:
                break;
        }
    }

    /*
    * 拦截返回键。
    * */
    @Override
    public void onBackPressed() {
        // Back does the same as "later": the screen closes without setResult, so the caller gets
        // no success code.
        finishActivity();
    }


    private void finishActivity() {
        finish();
    }


    private void doQqLogin() {
        alertDialog("正在登录...");
        Platform qq = ShareSDK.getPlatform(this,QQ.NAME);
        // The dialog is already showing when authorization starts; onError, onCancel or the server
        // reply dismiss it.
        authorize(qq);
    }

    private void doWeixinLogin() {
        alertDialog("正在登录...");
        Platform weixin = ShareSDK.getPlatform(this,Wechat.NAME);
        authorize(weixin);
    }

    private void doWeoboLogin() {
        alertDialog("正在登录...");
        Platform weibo = ShareSDK.getPlatform(this, SinaWeibo.NAME);
        authorize(weibo);
    }

    private void authorize(Platform platform) {
        // A valid stored authorization is removed first, so every tap authorizes again instead of
        // reusing an old account.
        if (platform.isAuthValid()) {
            //如果授权就删除授权资料
            platform.removeAccount(true);
        }
        platform.SSOSetting(false);
        // The listener must be registered before showUser, or the profile callbacks would not
        // reach this activity.
        platform.setPlatformActionListener(this);//设置分享事件回调,注册监听接口
        //获取用户资料
        platform.showUser(null);

    }

    /*
    * 授权成功的回调
    * @Params Platform platform
    * @Params action   8：表示用户资料
    * @Params HashMap<String,Object> res
    * */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        LogUtils.e(TAG,"onComplete");
        // Only the user-info action continues to the server login; other action codes are ignored
        // here.
        if (action == Platform.ACTION_USER_INFOR) {
            PlatformDb platDB =platform.getDb() ; //获取数平台数据DB
            //通过DB获取各种数据
            String username=platDB.getUserId();
            platDB.getTokenSecret();
            String nickname = platDB.getUserName(); // 昵称
            String picLink=platDB.getUserIcon(); // 头像
            doOtherLogin(platform,username,nickname,picLink);
        }
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {
        throwable.printStackTrace();
        dismissDialog();
    }

    @Override
    public void onCancel(Platform platform, int i) {
        LogUtils.e(TAG,"onCancel");
        dismissDialog();
    }

    /**
     * 第三方登陆接口
     * @param platform
     * @param username                id
     * @param nickName
     * @param picLink
     */
    private void doOtherLogin(final Platform platform,String username, String nickName, String picLink) {
        // Maps the platform to the name the server expects; for example Wechat.NAME gives
        // "wechat", and an unmatched name leaves the empty string.
        String platformName = "";
        if (platform.getName().equals(QQ.NAME)) {
            platformName = "qq";
        } else if (platform.getName().equals(Wechat.NAME)) {
            platformName = "wechat";
        } else if (platform.getName().equals(SinaWeibo.NAME)) {
            platformName = "weibo";
        }
        // The request also carries the temporary user id from preferences, the device id,
        // "android" and the OS version. It runs on the io scheduler and delivers on the main
        // thread, so the dialog and toast calls happen on the UI thread.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .otherLogin(username,nickName,picLink, PreferencesUtils.getTempUserId(mContext),platformName,Utils.getAliDeviceId(this),"android",Utils.getAndroidOSVersion())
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
                        // Any transport or parsing failure reaches here and shows the generic
                        // network error.
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(LoginResponse loginResponse) {
                        dismissDialog();
                        if (loginResponse != null) {
                            // The server message is shown whether or not login succeeded; only
                            // responseCode 0 counts as success.
                            alertToast(loginResponse.responseMsg);
                            if (loginResponse.responseCode == 0) {
                                loginSuccess(loginResponse);
                            }
                        }
                    }
                });
        addSubscription(subscription);

    }

    // 登陆成功。保存用户信息。
    private void loginSuccess(LoginResponse loginResponse) {
        MANService manService = MANServiceProvider.getService();
        // Passes the server nickname and id to the analytics service's user account before the
        // local profile is saved.
        manService.getMANAnalytics().updateUserAccount(loginResponse.nickName,loginResponse.id);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(mContext);
        SharedPreferences.Editor editor = preferences.edit();
        // These four keys record the logged-in user; commit writes synchronously, so they are
        // stored before the broadcast and finish below.
        editor.putBoolean("USER_IS_LOGIN",true);
        editor.putString("USER_NAME",loginResponse.nickName);
        editor.putString("USER_AVATAR",loginResponse.picLink);
        editor.putString("USER_ID",loginResponse.id);
        editor.commit();
        // Result 101 tells the calling screen that login succeeded.
        setResult(101);
        // 通知其他页面。用户已经存在
        BroadcastAction.sendUserInitBroadcastReceiver(this);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A 101 from PhoneLoginActivity means login already succeeded there; the code is forwarded
        // so the caller sees the same result whichever path was taken.
        if (resultCode == 101) {
            setResult(101); // 通知上一页面登录成功
            finish();
        }
    }
}
