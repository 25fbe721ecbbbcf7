// Stand-in for ShareSDK 2.x (cn.sharesdk.sina.weibo.SinaWeibo): holds the platform name, written from the app's callers.
package cn.sharesdk.sina.weibo;

/** Name to pass to ShareSDK.getPlatform; equals that platform's getName(). */
public final class SinaWeibo {
    public static final String NAME = "SinaWeibo";

    private SinaWeibo() {
    }
}
