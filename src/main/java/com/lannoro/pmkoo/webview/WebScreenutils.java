/*
 * Sets up a WebView for built-in and pinch zoom, and lays page content out in a single column.
 */
package com.lannoro.pmkoo.webview;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 网页打开控件设置
 */
public class WebScreenutils {

    public static void setScreenPic(WebView webView) {
        WebSettings settings = webView.getSettings();
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        // SINGLE_COLUMN moves content into one column as wide as the view.
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    }
}
