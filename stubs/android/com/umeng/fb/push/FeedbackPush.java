/*
 * Stand-in for the Umeng feedback SDK's FeedbackPush (replies to feedback pushed to the device). There is no
 * push service here, so init does nothing. Called members only.
 */
package com.umeng.fb.push;

import android.content.Context;

public class FeedbackPush {

    private static FeedbackPush instance;

    public static synchronized FeedbackPush getInstance(Context context) {
        if (instance == null) instance = new FeedbackPush();
        return instance;
    }

    public void init(boolean showNotification) {
    }
}
