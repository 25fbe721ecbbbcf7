// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.PlatformDb), written from the app's callers.
package cn.sharesdk.framework;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Random;

/**
 * Local identity on one platform: a numeric user id made once per platform and kept in
 * SharedPreferences (file {@link #PREFS}), a placeholder nickname, an empty icon url and token.
 */
public class PlatformDb {
    public static final String PREFS = "sharesdk_standin";

    private final Context context;
    private final String platformName;

    PlatformDb(Context context, String platformName) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.platformName = platformName;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getUserId() {
        String key = platformName + ".userId";
        String id = prefs().getString(key, null);
        if (id == null) {
            long n = 1000000000L + (long) (new Random().nextDouble() * 8999999999L);
            id = String.valueOf(n);
            prefs().edit().putString(key, id).commit();
        }
        return id;
    }

    public String getTokenSecret() {
        return "";
    }

    public String getUserName() {
        String id = getUserId();
        return platformName + "用户" + id.substring(id.length() - 4);
    }

    public String getUserIcon() {
        return "";
    }

    boolean isAuthorized() {
        return prefs().getBoolean(platformName + ".auth", false);
    }

    void setAuthorized(boolean authorized) {
        prefs().edit().putBoolean(platformName + ".auth", authorized).commit();
    }
}
