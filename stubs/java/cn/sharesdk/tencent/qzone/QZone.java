// Stand-in for ShareSDK 2.x (cn.sharesdk.tencent.qzone.QZone): holds the platform name, written from the app's callers.
package cn.sharesdk.tencent.qzone;

/** Name to pass to ShareSDK.getPlatform; equals that platform's getName(). */
public final class QZone {
    public static final String NAME = "QZone";

    private QZone() {
    }
}
