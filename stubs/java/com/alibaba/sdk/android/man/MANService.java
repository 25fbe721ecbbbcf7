// Stand-in for Alibaba mobile analytics (com.alibaba.sdk.android.man.MANService), written from the app's callers.
package com.alibaba.sdk.android.man;

public class MANService {
    private final MANAnalytics analytics = new MANAnalytics();

    MANService() {
    }

    public MANAnalytics getMANAnalytics() {
        return analytics;
    }
}
