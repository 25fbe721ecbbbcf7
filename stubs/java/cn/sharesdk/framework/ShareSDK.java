// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.ShareSDK), written from the app's callers.
package cn.sharesdk.framework;

import android.content.Context;

/** Entry point: hands out {@link Platform}s by name. No network, no third-party apps. */
public final class ShareSDK {
    private ShareSDK() {
    }

    public static void initSDK(Context context) {
        // Nothing to set up.
    }

    public static void initSDK(Context context, String appKey) {
        // Nothing to set up.
    }

    /** A platform whose getName() is {@code name}. */
    public static Platform getPlatform(Context context, String name) {
        return new Platform(context, name);
    }
}
