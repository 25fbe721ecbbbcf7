package com.telbelio.features.setting;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.telbelio.R;
import com.telbelio.base.SlidrCustomActionBarActivity;
import com.telbelio.http.RetrofitHelper;
import com.telbelio.response.BaseResponse;
import com.telbelio.utils.PreferencesUtils;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Push notification toggle. The state is sent to the server and cached locally under
 * "SETTING_PUSH".
 */
public class PushSettingActivity extends SlidrCustomActionBarActivity implements CompoundButton.OnCheckedChangeListener {

    @Bind(R.id.checkbox) CheckBox checkBox;

    private boolean isUpdating;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_setting);
        ButterKnife.bind(this);
        initCustomActionBar(R.string.push_setting);
        // Defaults to off when nothing has been saved yet.
        boolean needPush = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("SETTING_PUSH", false);
        checkBox.setChecked(needPush);
        // The listener is attached after the initial setChecked, so restoring the saved state
        // sends no request.
        checkBox.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if(isChecked){
            updatePushSetting(1);
        }else{
            updatePushSetting(0);
        }
    }

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    /**
     * 开关消息推送
     */
    private void updatePushSetting(final int needPush) {
        // While a request is in flight, further toggles are not sent at once: the checkbox shows
        // the new state, which is sent when the request in flight succeeds.
        if(isUpdating){
            return;
        }
        isUpdating = true;
        String userId = PreferencesUtils.getUserId(this);
        // Only the push flag is passed; the other three config fields are null.
        Subscription subscription = RetrofitHelper.getRetrofitHttpClientInstance()
                .updateUserConfig(userId, needPush, null, null, null)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error the checkbox goes back to the state before this request (its
                        // listener drops that change while isUpdating is still set), the failure is
                        // shown, and the local preference is not written.
                        checkBox.setChecked(needPush != 1);
                        isUpdating = false;
                        alertToast(R.string.net_error);
                    }

                    @Override
                    public void onNext(BaseResponse bean) {
                        isUpdating = false;
                        // Only on responseCode 0 is the preference set. If the checkbox was toggled
                        // again while this request was in flight, its present state is sent now.
                        if (bean != null && bean.responseCode == 0) {
                            //保存push开关设置到本地
                            savePushSetting(needPush == 1);
                            if (checkBox.isChecked() != (needPush == 1)) {
                                updatePushSetting(checkBox.isChecked() ? 1 : 0);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }

    public void savePushSetting(boolean needPush) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("SETTING_PUSH", needPush).apply();
    }
}
