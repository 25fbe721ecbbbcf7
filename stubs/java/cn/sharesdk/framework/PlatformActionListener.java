// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.PlatformActionListener), written from the app's callers.
package cn.sharesdk.framework;

import java.util.HashMap;

/** Result of a platform action (see the ACTION_ constants of {@link Platform}). */
public interface PlatformActionListener {
    void onComplete(Platform platform, int action, HashMap<String, Object> res);

    void onError(Platform platform, int action, Throwable throwable);

    void onCancel(Platform platform, int action);
}
