/*
 * Stand-in for the Umeng feedback SDK's FeedbackFragment: only getHandler(), to which com.umeng.fb.image.BitmapUtil
 * posts message 4 (an image saved for the conversation). The stand-in conversation screen shows no images, so
 * the handler (on the main looper) takes the message and does nothing with it.
 */
package com.umeng.fb.fragment;

import android.os.Handler;
import android.os.Looper;

public class FeedbackFragment {

    private static Handler handler;

    public static synchronized Handler getHandler() {
        if (handler == null) handler = new Handler(Looper.getMainLooper());
        return handler;
    }
}
