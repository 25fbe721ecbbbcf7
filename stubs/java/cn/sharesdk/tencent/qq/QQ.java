// Stand-in for ShareSDK 2.x (cn.sharesdk.tencent.qq.QQ): holds the platform name, written from the app's callers.
package cn.sharesdk.tencent.qq;

/** Name to pass to ShareSDK.getPlatform; equals that platform's getName(). */
public final class QQ {
    public static final String NAME = "QQ";

    private QQ() {
    }
}
