// Stand-in for ShareSDK 2.x (cn.sharesdk.framework.Platform), written from the app's callers.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

/**
 * One sharing / sign-in platform. showUser and share succeed at once, locally: the listener's
 * onComplete runs on the main thread with {@link #ACTION_USER_INFOR} or {@link #ACTION_SHARE}.
 */
public class Platform {
    public static final int SHARE_WEBPAGE = 4;

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final String name;
    private final PlatformDb db;
    private PlatformActionListener listener;
    private boolean sso = true;

    Platform(Context context, String name) {
        this.name = name;
        this.db = new PlatformDb(context, name);
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public boolean isAuthValid() {
        return db.isAuthorized();
    }

    /**
     * The removeCookie argument is ignored here and only the stored sign-in flag is cleared,
     * whereas the real ShareSDK also clears the platform's login cookies when it is true.
     */
    public void removeAccount(boolean removeCookie) {
        db.setAuthorized(false);
    }

    /**
     * The stored flag is never read, so unlike ShareSDK, turning SSO off does not change how
     * showUser signs in.
     */
    public void SSOSetting(boolean disable) {
        this.sso = !disable;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs in locally and reports the user info ({@code account} is ignored). */
    public void showUser(String account) {
        db.setAuthorized(true);
        final HashMap<String, Object> res = new HashMap<String, Object>();
        res.put("id", db.getUserId());
        res.put("nickname", db.getUserName());
        res.put("icon", db.getUserIcon());
        complete(ACTION_USER_INFOR, res);
    }

    /**
     * The params are ignored and nothing is sent, unlike the real ShareSDK, which passes them to
     * the platform.
     */
    public void share(ShareParams params) {
        complete(ACTION_SHARE, new HashMap<String, Object>());
    }

    private void complete(final int action, final HashMap<String, Object> res) {
        final PlatformActionListener l = listener;
        if (l == null) {
            return;
        }
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                l.onComplete(Platform.this, action, res);
            }
        });
    }

    /** What to share. */
    public static class ShareParams {
        private String title;
        private String text;
        private String titleUrl;
        private String url;
        private String imageUrl;
        private int shareType;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setTitleUrl(String titleUrl) {
            this.titleUrl = titleUrl;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
