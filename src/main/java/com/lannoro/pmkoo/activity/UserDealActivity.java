/*
 * Shows a web page in a WebView below a back button that closes the screen; the page address comes
 * from the intent extra "url".
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lannoro.pmkoo.R;

/**
 * 常见问题、用户协议等网页：显示 extra "url" 所指的页面，带返回键。
 */
public class UserDealActivity extends BaseActivity implements View.OnClickListener {

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_anim);
		findViewById(R.id.back_user_deal_activity).setOnClickListener(this);
		webView = (WebView) findViewById(R.id.anim_webview);
		// Links inside the page open in this view instead of a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.back_user_deal_activity) {
			// The back control only finishes this screen; the WebView's own history is not stepped
			// back.
			finish();
		}
	}
}
