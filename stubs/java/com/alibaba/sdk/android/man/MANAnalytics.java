// Stand-in for Alibaba mobile analytics (com.alibaba.sdk.android.man.MANAnalytics), written from the app's callers.
package com.alibaba.sdk.android.man;

import android.app.Application;
import android.content.Context;

/** Records what the app reports; nothing is uploaded. */
public class MANAnalytics {
    private final MANTracker defaultTracker = new MANTracker();
    private boolean initialized;
    private String appVersion;
    private String userNick;
    private String userId;
    private String registeredUser;

    MANAnalytics() {
    }

    /**
     * This only sets the flag and uses neither argument, whereas the real SDK starts its analytics
     * here.
     */
    public void init(Application application, Context context) {
        initialized = true;
    }

    public void turnOffCrashHandler() {
    }

    public void turnOffAutoPageTrack() {
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    /** Empty strings mean signed out. */
    public void updateUserAccount(String userNick, String userId) {
        this.userNick = userNick;
        this.userId = userId;
    }

    public void userRegister(String userNick) {
        this.registeredUser = userNick;
    }

    public MANTracker getDefaultTracker() {
        return defaultTracker;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getUserNick() {
        return userNick;
    }

    public String getUserId() {
        return userId;
    }

    public String getRegisteredUser() {
        return registeredUser;
    }
}
