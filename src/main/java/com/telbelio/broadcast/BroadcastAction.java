/*
 * Sends the in-process user-init broadcast through LocalBroadcastManager, so it reaches only
 * receivers registered with that manager for ACTION_USER_INIT.
 */
package com.telbelio.broadcast;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

public class BroadcastAction {

    public static final String ACTION_USER_INIT = "com.djlchina.action.user.init";

    /**
     * 发送用户初始化广播
     */
    public static void sendUserInitBroadcastReceiver(Context context) {
        Intent intent = new Intent(ACTION_USER_INIT);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
