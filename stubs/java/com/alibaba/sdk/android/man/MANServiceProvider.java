// Stand-in for Alibaba mobile analytics (com.alibaba.sdk.android.man.MANServiceProvider), written from the app's callers.
package com.alibaba.sdk.android.man;

/** Gives the one {@link MANService}. */
public final class MANServiceProvider {
    private static final MANService SERVICE = new MANService();

    private MANServiceProvider() {
    }

    public static MANService getService() {
        return SERVICE;
    }
}
