/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent (not served by any registry here). Analytics has no
 * server here, so the calls the app makes only record nothing; called members only.
 */
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void openActivityDurationTrack(boolean track) {
    }

    /**
     * Fetches nothing, where Umeng's loads online parameters from its server.
     */
    public static void updateOnlineConfig(Context context) {
    }

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
