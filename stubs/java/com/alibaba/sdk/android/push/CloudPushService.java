// Stand-in for Alibaba push (com.alibaba.sdk.android.push.CloudPushService), written from the app's callers.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

/**
 * Registration with the push channel. The device id is made once (32 hex characters) and kept
 * in SharedPreferences (file {@link #PREFS}, key {@link #KEY_DEVICE_ID}); no server is contacted.
 */
public class CloudPushService {
    public static final String PREFS = "push_standin";
    public static final String KEY_DEVICE_ID = "deviceId";

    private Context context;
    private String deviceId;

    public CloudPushService() {
    }

    /** Set by PushServiceFactory.init. */
    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Answers onSuccess on the main thread, after the device id exists. */
    public void register(Context context, final CommonCallback callback) {
        if (this.context == null) {
            setContext(context);
        }
        final String id = getDeviceId();
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(id);
            }
        });
    }

    /** The device id; null until a context is known (init or register). */
    public synchronized String getDeviceId() {
        if (deviceId == null && context != null) {
            SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
            deviceId = prefs.getString(KEY_DEVICE_ID, null);
            if (deviceId == null) {
                deviceId = UUID.randomUUID().toString().replace("-", "");
                prefs.edit().putString(KEY_DEVICE_ID, deviceId).commit();
            }
        }
        return deviceId;
    }
}
