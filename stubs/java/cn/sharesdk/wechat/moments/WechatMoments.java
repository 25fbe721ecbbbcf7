// Stand-in for ShareSDK 2.x (cn.sharesdk.wechat.moments.WechatMoments): holds the platform name, written from the app's callers.
package cn.sharesdk.wechat.moments;

/** Name to pass to ShareSDK.getPlatform; equals that platform's getName(). */
public final class WechatMoments {
    public static final String NAME = "WechatMoments";

    private WechatMoments() {
    }
}
