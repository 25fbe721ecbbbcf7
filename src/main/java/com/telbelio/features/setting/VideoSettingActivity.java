/*
 * Shows three video preferences as checkboxes: auto-play on Wi-Fi, muted play and the mobile-data
 * notice, each read from the default shared preferences at start. Toggling a box sends just that
 * one field through updateUserConfig and saves the new value locally at once, whatever the server
 * replies. When a mute update succeeds, the mute box is set to the value that was sent.
 */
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

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class VideoSettingActivity extends SlidrCustomActionBarActivity {
    @Bind(R.id.checkbox_wifi) CheckBox checkbox_wifi;
    @Bind(R.id.checkbox_mute) CheckBox checkbox_mute;
    @Bind(R.id.checkbox_mobile) CheckBox checkbox_mobile;

    private boolean isUpdating;

    @Override
    public void onCustomActionbarNavigationClick() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_setting);
        ButterKnife.bind(this);
        initCustomActionBar(R.string.video_setting);
        boolean autoplay = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTING_WIFI_AUTO_PLAY", false);
        checkbox_wifi.setChecked(autoplay);
        boolean muteplay = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTING_MUTE_PLAY", false);
        checkbox_mute.setChecked(muteplay);
        // The mobile-data notice defaults to on when it was never saved; the other two default to
        // off.
        boolean mobile = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("SETTING_MOBILE_NOTICE", true);
        checkbox_mobile.setChecked(mobile);
        // Listeners are attached only after the saved states are applied, so loading the screen
        // sends no request and writes no preference.
        checkbox_mute.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    updateSetting(null, 1, null);
                }else{
                    updateSetting(null, 0, null);
                }
                // Saved after updateSetting returns, so the local value changes even if
                // updateSetting sends nothing or the request later fails.
                saveMuteSetting(isChecked);
            }
        });
        checkbox_wifi.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    updateSetting(1, null, null);
                }else{
                    updateSetting(0, null, null);
                }
                saveAutoPlaySetting(isChecked);
            }
        });
        checkbox_mobile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    updateSetting(null, null, 1);
                }else{
                    updateSetting(null, null, 0);
                }
                saveMobileSetting(isChecked);
            }
        });
    }

    /**
     * Every caller passes exactly one non-null value among autoplay, mute and networkRemind, and
     * the push field is always sent as null.
     */
    private void updateSetting(Integer autoplay, final Integer mute, Integer networkRemind){
        if(isUpdating){
            return;
        }
        String userId = PreferencesUtils.getUserId(this);
        Observable<BaseResponse> observable =  RetrofitHelper.getRetrofitHttpClientInstance()
                .updateUserConfig(userId, null, autoplay, mute, networkRemind);
        Subscription subscription = observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<BaseResponse>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // An error only clears the flag: no message is shown, and the preference
                        // already saved stays as it is.
                        isUpdating = false;
                    }

                    @Override
                    public void onNext(BaseResponse bean) {
                        isUpdating = false;
                        //只有静音设置被更新时才同步静音开关
                        if(bean != null && bean.responseCode == 0 && mute != null){
                            // If the box still holds the sent value, setChecked changes nothing
                            // and no listener fires. If the box was toggled again meanwhile, it is
                            // set back, which fires the listener and sends and saves that value
                            // again.
                            if(mute == 1){
                                checkbox_mute.setChecked(true);
                            }else{
                                checkbox_mute.setChecked(false);
                            }
                        }
                    }
                });
        addSubscription(subscription);
    }
    
    //保存是否静音播放设置
    public void saveMuteSetting(boolean mute){
        // apply writes in the background, so the method returns before the value reaches disk;
        // onCreate reads the same preference keys.
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("SETTING_MUTE_PLAY", mute).apply();
    }

    //保存wifi环境下自动播放
    public void saveAutoPlaySetting(boolean auto){
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("SETTING_WIFI_AUTO_PLAY", auto).apply();
    }

    //保存流量播放提醒
    public void saveMobileSetting(boolean mobile) {
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putBoolean("SETTING_MOBILE_NOTICE", mobile).apply();
    }

}
