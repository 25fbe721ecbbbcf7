// Stand-in for ShareSDK 2.x (cn.sharesdk.wechat.friends.Wechat): holds the platform name, written from the app's callers.
package cn.sharesdk.wechat.friends;

/** Name to pass to ShareSDK.getPlatform; equals that platform's getName(). */
public final class Wechat {
    public static final String NAME = "Wechat";

    private Wechat() {
    }
}
