/*
 * Stand-in for the Umeng push SDK's PushAgent (not served by any registry here). There is no push service:
 * enable() gives the device a registration id (kept in the app's prefs, read by UmengRegistrar); no message ever
 * arrives, so the intent service class is only kept. Called members only.
 */
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushAgent {

    static final String PREFS = "umeng_push";
    static final String KEY_ID = "registration_id";

    private static PushAgent instance;
    private Context context;
    private Class<?> intentServiceClass;

    /** One agent per process, working through the latest caller's application. */
    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) instance = new PushAgent();
        instance.context = context.getApplicationContext();
        return instance;
    }

    public void enable() {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (!prefs.contains(KEY_ID)) {
            // Made on the device at once from a random UUID without dashes, where Umeng's id comes
            // later from its server.
            prefs.edit().putString(KEY_ID, UUID.randomUUID().toString().replace("-", "")).apply();
        }
    }

    public void onAppStart() {
    }

    public void setPushIntentServiceClass(Class serviceClass) {
        intentServiceClass = serviceClass;
    }
}
