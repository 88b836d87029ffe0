/*
 * Stand-in for ShareSDK's Platform (not served by any registry here). No third-party app is on this machine:
 * - showUser reports the third-party account that settings name for this platform, as Java system properties
 *   sharesdk.<NAME>.userId, sharesdk.<NAME>.userName and sharesdk.<NAME>.userIcon (e.g. sharesdk.QQ.userId);
 *   it fills getDb() and calls onComplete, or onError when no userId is set;
 * - share reports done (onComplete).
 * Like the real SDK, the listener is called on a background thread. Called members only.
 */
package cn.sharesdk.framework;

import android.util.Log;

import java.util.HashMap;

public abstract class Platform {

    public static final int ACTION_USER_INFOR = 8;
    public static final int ACTION_SHARE = 9;
    public static final int SHARE_WEBPAGE = 4;

    /** What a share carries (the setters the app calls). */
    public static class ShareParams {
        final HashMap<String, Object> values = new HashMap<String, Object>();

        public void setText(String text) { values.put("text", text); }
        public void setTitle(String title) { values.put("title", title); }
        public void setTitleUrl(String titleUrl) { values.put("titleUrl", titleUrl); }
        public void setUrl(String url) { values.put("url", url); }
        public void setImageUrl(String imageUrl) { values.put("imageUrl", imageUrl); }
        public void setImagePath(String imagePath) { values.put("imagePath", imagePath); }
        public void setSite(String site) { values.put("site", site); }
        public void setSiteUrl(String siteUrl) { values.put("siteUrl", siteUrl); }
        public void setShareType(int shareType) { values.put("shareType", shareType); }
    }

    private PlatformActionListener listener;
    private final PlatformDb db = new PlatformDb();

    public abstract String getName();

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /**
     * The account argument is ignored, and the stub always reports the configured user, unlike
     * ShareSDK, which looks up the named account.
     */
    public void showUser(String account) {
        final String prefix = "sharesdk." + getName() + ".";
        final String userId = System.getProperty(prefix + "userId");
        report(new Runnable() {
            public void run() {
                if (userId == null || userId.isEmpty()) {
                    listener.onError(Platform.this, ACTION_USER_INFOR,
                            new Throwable("no " + getName() + " account set (" + prefix + "userId)"));
                    return;
                }
                db.userId = userId;
                db.userName = System.getProperty(prefix + "userName", "");
                db.userIcon = System.getProperty(prefix + "userIcon", "");
                HashMap<String, Object> res = new HashMap<String, Object>();
                res.put("id", db.userId);
                res.put("nickname", db.userName);
                res.put("icon", db.userIcon);
                listener.onComplete(Platform.this, ACTION_USER_INFOR, res);
            }
        });
    }

    /**
     * Nothing is sent anywhere: the params are only logged, unlike ShareSDK, which posts them to
     * the platform.
     */
    public void share(final ShareParams params) {
        Log.i("ShareSDK", getName() + " share " + params.values);
        report(new Runnable() {
            public void run() {
                listener.onComplete(Platform.this, ACTION_SHARE, new HashMap<String, Object>());
            }
        });
    }

    private void report(Runnable r) {
        if (listener != null) new Thread(r, "ShareSDK-" + getName()).start();
    }
}
