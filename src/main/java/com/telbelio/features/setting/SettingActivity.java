/*
 * Serves the settings menu: the push, video and about rows each start their own activity, and the
 * exit row, shown only to a logged-in user, logs out. doExit shows a progress dialog and sends a
 * logout request for the stored user id. Only on responseCode 0 does it clear the analytics
 * account and call createTempUser. createTempUser asks the server for a temporary user keyed by
 * the device id. On success it writes the logged-out state with the new temporary id to the
 * default preferences, sends the user-state broadcast and closes the screen. Both requests run on
 * an io thread, with results on the main thread.
 */
package com.telbelio.features.setting;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.broadcast.BroadcastAction;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.response.CreateUserResponse;
import com.telbelio.utils.PreferencesUtils;
import com.telbelio.utils.Utils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * 设置页面
 */

public class SettingActivity extends SlidrCustomActionBarActivity implements View.OnClickListener {

    @Bind(R.id.push_setting) View mPushSetting;
    @Bind(R.id.video_setting) View mVideoSetting;
    @Bind(R.id.about_app) View mAboutApp;
    @Bind(R.id.exit) View mExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initCustomActionBar(R.string.setting);
        // Replaces whatever mCompositeSubscription holds with an empty one before any click can
        // start a request.
        mCompositeSubscription = new CompositeSubscription();
        mPushSetting.setOnClickListener(this);
        mVideoSetting.setOnClickListener(this);
        mAboutApp.setOnClickListener(this);
        mExit.setOnClickListener(this);
        // init runs only from onCreate, so the exit row's visibility is decided once each time the
        // screen is created.
        if(PreferencesUtils.isUserLogin(mContext)){
            mExit.setVisibility(View.VISIBLE);
        }else{
            mExit.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // A click from a view whose id matches no case is ignored.
        switch (v.getId()){
            case R.id.push_setting:
                //消息推送设置
                Intent intent = new Intent(this, PushSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.video_setting:
                //视频设置
                Intent intent1 = new Intent(this, VideoSettingActivity.class);
                startActivity(intent1);
                break;
            case R.id.about_app:
                //关于app
                Intent intent2 = new Intent(this, AboutAppActivity.class);
                startActivity(intent2);
                break;
            case R.id.exit:
                doExit();
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void doExit() {
        // Both onError and onNext call dismissDialog, so this dialog closes whichever way the
        // logout ends.
        alertDialog("正在登出...");
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().logout(PreferencesUtils.getUserId(mContext))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On failure no local login value changes, so the device stays logged in
                        // locally.
                        e.printStackTrace();
                        dismissDialog();
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResponse bean) {
                        dismissDialog();
                        if (bean != null) {
                            // The server's message is shown for every non-null reply, success or
                            // not; a null reply leaves only the closed dialog.
                            alertToast(bean.responseMsg);
                            // Any other code stops here, so the local login values are kept and
                            // createTempUser is not called.
                            if (bean.responseCode == 0) {
                                //清除移动数据分析中上报的用户账号
                                MANService manService = MANServiceProvider.getService();
                                manService.getMANAnalytics().updateUserAccount("", "");
                                //服务端生成一个临时的用户
                                createTempUser();
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    private void createTempUser() {
        // Runs only after a successful logout, keyed by the device id. If it fails, the local
        // login values stay as they are, the failure is shown and the screen stays open, so exit
        // can be tapped again.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .createTempUser(Utils.getAliDeviceId(this))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<CreateUserResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        alertToast(R.string.net_error);
                    }

                    @Override
                    @SuppressLint("CommitPrefEdits")
                    public void onNext(CreateUserResponse bean) {
                        // A null reply is dropped without a message; commit writes synchronously,
                        // so the values below are stored before the broadcast is sent.
                        if (bean != null && bean.responseCode == 0) {
                            //临时用户创建成功：切换到未登录状态，并清除帐号登录信息
                            PreferenceManager.getDefaultSharedPreferences(mContext).edit()
                                    .putBoolean("USER_IS_LOGIN", false)
                                    .putString("USER_ID", "")
                                    .putString("USER_NAME", "")
                                    .putString("USER_AVATAR", "")
                                    .putString("TEMP_USER_ID", bean.id)
                                    .commit();
                            //发送广播：更新用户状态
                            BroadcastAction.sendUserInitBroadcastReceiver(mContext);
                            // The screen closes only on this path, after the write and the
                            // broadcast.
                            finish();
                        } else if (bean != null) {
                            alertToast(bean.responseMsg);
                        }
                    }
                });
        addSubscription(subscription);
    }

}
