/*
 * Shows the settings screen, which opens the push, video and about screens and offers logout only
 * to a user marked as logged in. Logout chains two server calls: the logout request and, if it
 * returns code 0, a request for a temporary user. Only when the second call also returns code 0
 * are the saved login fields reset, a user-init broadcast sent and the screen closed. Both calls
 * run on the IO scheduler, deliver on the main thread and are passed to addSubscription.
 */
package com.telbelio.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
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
import com.telbelio.utils.BankeUtils;
import com.telbelio.utils.PreferencesUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class SettingActivity extends SlidrCustomActionBarActivity implements View.OnClickListener {

    @Bind(R.id.push_setting)
    View mPushSetting;
    @Bind(R.id.video_setting)
    View mVideoSetting;
    @Bind(R.id.about_app)
    View mAboutApp;
    @Bind(R.id.exit)
    View mExit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        ButterKnife.bind(this);
        init();
    }

    private void init() {
        initCustomActionBar(R.string.setting);
        // Created before the click listeners are attached, so it already exists before any click
        // can lead to addSubscription.
        mCompositeSubscription = new CompositeSubscription();
        mPushSetting.setOnClickListener(this);
        mVideoSetting.setOnClickListener(this);
        mAboutApp.setOnClickListener(this);
        mExit.setOnClickListener(this);
        // Login state is read once here, and the exit entry's visibility is not updated again
        // while this screen stays open.
        boolean isUserLogin = PreferencesUtils.isUserLogin(mContext);
        if (isUserLogin){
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
        // An id with no matching case falls through the switch and does nothing.
        switch (v.getId()){
            case R.id.push_setting:
                // intent is declared in this case and reused by the later cases, because all cases
                // share one switch scope.
                Intent intent = new Intent(this , PushSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.video_setting:
                intent = new Intent(this , VideoSettingActivity.class);
                startActivity(intent);
                break;
            case R.id.about_app:
                intent = new Intent(this , AboutAppActivity.class);
                startActivity(intent);
                break;
            case R.id.exit:
                doExit();
                break;
        }
    }

    @SuppressLint("CommitPrefEdits")
    private void doExit() {
        // The dialog is dismissed in both onNext and onError, so it does not stay up after either
        // a reply or a failure.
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
                        e.printStackTrace();
                        dismissDialog();
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResponse baseResponse) {
                        dismissDialog();
                        if(baseResponse != null){
                            // The server's message is shown for any non-null reply, success or
                            // not; only responseCode 0 goes on to the temporary user.
                            alertToast(baseResponse.responseMsg);
                            if(baseResponse.responseCode == 0){
                                MANService manService = MANServiceProvider.getService();
                                // Resets the analytics account to empty values for the user who is
                                // logging out.
                                manService.getMANAnalytics().updateUserAccount("", "");
                                // Local login data is still intact at this point; it is cleared
                                // only after the temporary user is created.
                                createTempUser();
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    /**
     * Asks the server for a temporary user keyed by this device's id. On error it shows the
     * network toast, and the user stays logged in locally.
     */
    private void createTempUser() {
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance().createTempUser(BankeUtils.getAliDeviceId(this))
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

                    @SuppressLint("CommitPrefEdits")
                    @Override
                    public void onNext(CreateUserResponse response) {
                        // A null reply or a non-zero code does nothing: there is no toast, no
                        // local change, and the screen stays open.
                        if(response != null && response.responseCode == 0){
                            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mContext);
                            // The login fields are overwritten with false and empty strings rather
                            // than removed. commit writes synchronously, so the new values are
                            // stored before the broadcast below goes out.
                            sp.edit().putBoolean("USER_IS_LOGIN", false)
                                    .putString("USER_ID", "")
                                    .putString("USER_NAME", "")
                                    .putString("USER_AVATAR", "")
                                    .putString("TEMP_USER_ID", response.id).commit();

                            // Sent only once the preferences are committed.
                            BroadcastAction.sendUserInitBroadcastReceiver(mContext);

                            finish();
                        }
                    }
                });
        addSubscription(subscription);
    }
}
