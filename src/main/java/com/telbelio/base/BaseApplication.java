/*
 * Sets up process-wide services once, when the Android application is created: analytics, the push
 * channel with its extra register calls, leak detection and the xUtils framework. onCreate runs
 * these steps in a fixed order after super.onCreate. The push step finishes asynchronously, and
 * its only lasting output is a device id saved to the default shared preferences.
 */
package com.telbelio.base;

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
import com.telbelio.utils.Utils;
import com.telbelio.utils.LogUtils;
import com.squareup.leakcanary.LeakCanary;

import org.xutils.x;

public class BaseApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();

        initAliCloud();
        initCloudChannel(this);
        registerXiaoMiHuaWei();
        initLeakCanary();
        initXUtils();
    }

    /**
     * Turns off the analytics SDK's crash handler and its automatic page tracking, so only
     * explicit tracking calls are recorded.
     */
    private void initAliCloud() {
        MANService manService = MANServiceProvider.getService();
        manService.getMANAnalytics().init(this, getApplicationContext());
        manService.getMANAnalytics().turnOffCrashHandler();
        manService.getMANAnalytics().turnOffAutoPageTrack();

        //  app 版本
        manService.getMANAnalytics().setAppVersion(Utils.getAppVersionName(this));
    }

    /**
     * 初始化  阿里云推送
     */
    private void initCloudChannel(Context applicationContext) {
        // Registration is asynchronous: the callback may run after onCreate returns, so the saved
        // device id is absent until then, and a failure is only logged.
        PushServiceFactory.init(applicationContext);
        final CloudPushService pushService = PushServiceFactory.getCloudPushService();
        pushService.register(applicationContext, new CommonCallback() {
            @Override
            public void onSuccess(String response) {
                Log.e("BaseApplication", "init cloudchannel success");

                // The device id is read only inside onSuccess and is stored under the
                // ALI_DEVICE_ID key with commit, which writes synchronously.
                String ALI_DEVICE_ID = pushService.getDeviceId();
                LogUtils.printLog("ALI_DEVICE_ID " + ALI_DEVICE_ID);
                // 保存阿里推送的设备 id
                PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
                        .edit()
                        .putString("ALI_DEVICE_ID", ALI_DEVICE_ID)
                        .commit();

            }

            @Override
            public void onFailed(String errorCode, String errorMessage) {
                Log.e("BaseApplication", "init cloudchannel failed -- errorcode:" + errorCode + " -- errorMessage:" + errorMessage);
            }
        });
    }

    private void registerXiaoMiHuaWei() {
        // MiPushRegister takes the context plus the id and key strings given here, while
        // HuaWeiRegister takes only the context.
        MiPushRegister.register(this, "YOUR_MIPUSH_APP_ID", "YOUR_MIPUSH_APP_KEY");
        HuaWeiRegister.register(this);
    }

    private void initLeakCanary() {
        // Returns early in LeakCanary's separate analyzer process, so install runs only in the
        // other processes.
        if (LeakCanary.isInAnalyzerProcess(this)) {
            // This process is dedicated to LeakCanary for heap analysis.
            // You should not init your app in this process.
            return;
        }
        LeakCanary.install(this);
    }

    /**
     * 初始化 xutils
     */
    private void initXUtils() {
        // Hands this Application to xUtils; this must run before any xUtils API is used.
        x.Ext.init(this);
    }

}
