/*
 * Static holder of app and device facts read through the Context that the embedding app stores in
 * context. Every getter reads that field at call time, so its results depend on it being set
 * first. getDeviceId and getAppVerCode fall back to "" and 0 when it is missing.
 */
package app.valtalio;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

/** What the sender and its reports tell about the app and the device. */
public final class AppInfo {
    /** The application context; the embedding app sets it once. Without it there is no resolver. */
    public static Context context;
    /** The app's distribution channel, as the embedding app names it. */
    public static String channel = "";

    private static final String SDK_VERSION = "1.0";
    private static String uuid;

    public static Context getContext() {
        return context;
    }

    public static String getAppId() {
        return AppInfoUtil.getPackageName(context);
    }

    public static String getDeviceId() {
        return context == null ? "" : Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getChannel() {
        return channel;
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }

    public static String getAppVerName() {
        return AppInfoUtil.getVersionName(context);
    }

    public static int getAppVerCode() {
        try {
            // With context null this call throws NullPointerException, which is caught below, so
            // the version code reads as 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** A random id of this install run, the same for all reports of the process. */
    public static synchronized String getUuid() {
        // synchronized makes two first callers get one id. The id lives only in memory, so a new
        // process gets a new id.
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
        }
        return uuid;
    }
}
