// Stand-in for Alibaba push (com.alibaba.sdk.android.push.register.HuaWeiRegister), written from the app's callers.
package com.alibaba.sdk.android.push.register;

import android.content.Context;

/** Vendor (Huawei) push channel: there is none here; returns false (not registered). */
public final class HuaWeiRegister {
    private HuaWeiRegister() {
    }

    public static boolean register(Context context) {
        return false;
    }
}
