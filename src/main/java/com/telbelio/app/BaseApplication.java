/*
 * Sets up process-wide services once at startup: analytics, the cloud push channel plus two vendor
 * push channels, leak detection and the xUtils library. onCreate runs each init step in a fixed
 * sequence after super.onCreate. Push registration finishes asynchronously, and on success the
 * push device id is saved to the default shared preferences under the key ALI_DEVICE_ID, where
 * other code can read it.
 */
package com.telbelio.app;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.util.Log;

import com.alibaba.sdk.android.man.MANService;
import com.alibaba.sdk.android.man.MANServiceProvider;
import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.alibaba.sdk.android.push.register.HuaWeiRegister;
import com.alibaba.sdk.android.push.register.MiPushRegister;
import com.telbelio.utils.LogUtils;
import com.telbelio.utils.Utils;
import com.squareup.leakcanary.LeakCanary;

import org.xutils.x;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        // Application.onCreate runs once per app process, so these steps also run in any secondary
        // process, including LeakCanary's analyzer process.
        initAliCloud();
        initCloudChannel(this);
        registerXiaoMiHuaWei();
        initLeakCanary();
        initXUtils();
    }

    /**
     * Crash capture and automatic activity tracking are switched off, so the SDK neither installs
     * its own crash handler nor records pages by itself; the version tag comes from
     * Utils.getAppVersionName.
     */
    private void initAliCloud() {
        MANService manService = MANServiceProvider.getService();
        //手机应用
        manService.getMANAnalytics().init(this, getApplicationContext());

        //关闭异常捕获
        manService.getMANAnalytics().turnOffCrashHandler();

        //关闭Activity采集
        manService.getMANAnalytics().turnOffAutoPageTrack();

        //设置当前应用版本号
        manService.getMANAnalytics().setAppVersion(Utils.getAppVersionName(this));

    }

    /**
     * 阿里云推送socket初始化
     */
    private void initCloudChannel(Context applicationContext) {
        // The factory is initialised before the push service is fetched from it and registered.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("BaseApplication", "init cloudchannel success");

                // The id is read only inside onSuccess, after registration; commit() writes
                // synchronously, so the value is stored before the callback returns.
                String ALI_DEVICE_ID = pushService.getDeviceId();
                LogUtils.printLog("ALI_DEVICE_ID " + ALI_DEVICE_ID);
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("ALI_DEVICE_ID", ALI_DEVICE_ID).commit();
            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                // Failure is only logged: there is no retry, and any ALI_DEVICE_ID already in
                // preferences is left unchanged.
                Log.e("BaseApplication", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    /**
     * 华为小米推送注册
     */
    private void registerXiaoMiHuaWei() {
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);
    }

    private void initLeakCanary() {
        // LeakCanary analyses heaps in a separate process, so install runs only outside that
        // process; otherwise the analyzer would watch itself.
        if (!LeakCanary.isInAnalyzerProcess(this)) {
            LeakCanary.install(this);
        }
    }

    private void initXUtils() {
        x.Ext.init(this);
    }
}
