// Stand-in for Alibaba push (com.alibaba.sdk.android.push.register.MiPushRegister), written from the app's callers.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** Vendor (Xiaomi) push channel: there is none here, so nothing happens. */
public final class MiPushRegister {
    private MiPushRegister() {
    }

    public static void register(Context context, String appId, String appKey) {
    }
}
