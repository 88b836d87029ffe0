/*
 * Keeps link navigation inside the same WebView: each requested URL is loaded into that view and
 * reported as handled.
 */
package com.lannoro.pmkoo.webview;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class ClientWeb extends WebViewClient {

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
