// Stand-in for Alibaba push (com.alibaba.sdk.android.push.noonesdk.PushServiceFactory), written from the app's callers.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

/** Holds the one {@link CloudPushService}. */
public final class PushServiceFactory {
    private static final CloudPushService SERVICE = new CloudPushService();

    private PushServiceFactory() {
    }

    public static void init(Context context) {
        SERVICE.setContext(context);
    }

    public static CloudPushService getCloudPushService() {
        return SERVICE;
    }
}
