/*
 * Passes WebView page progress and page titles on to a host Activity, and skips both when it was
 * built with a null Activity.
 */
package com.lannoro.pmkoo.webview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class ClientWebChrome extends WebChromeClient {
    private Activity mactivity;

    public ClientWebChrome(Activity activity) {
        mactivity = activity;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (mactivity != null) {
            // WebView progress runs from 0 to 100, while the Activity progress bar runs from 0 to
            // 10000, so a progress of 50 becomes 5000.
            mactivity.setProgress(newProgress * 100);
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (mactivity != null) {
            mactivity.setTitle(title);
        }
    }

    @Override
    public void onReceivedIcon(WebView view, Bitmap icon) {
        if (mactivity != null) {

        }

    }

}
