/*
 * Adds a horizontal ProgressBar as a child of the WebView and drives it from a WebChromeClient
 * installed in the constructor. The bar shows the load percentage and hides at 100.
 */
package com.lannoro.pmkoo.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

/** A WebView with a thin progress bar along its top while a page loads. */
@SuppressWarnings("deprecation")
public class ProgressWebView extends WebView {
	private ProgressBar mProgressBar;

	public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mProgressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
		// 3 dp converted to pixels and cut to an int, e.g. 6 at density 2.0.
		int height = (int) (3 * context.getResources().getDisplayMetrics().density);
		// WebView lays out its children as an AbsoluteLayout, so these params pin the bar at (0,
		// 0) across the full width.
		mProgressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(AbsoluteLayout.LayoutParams.MATCH_PARENT, height, 0, 0));
		mProgressBar.setVisibility(View.GONE);
		addView(mProgressBar);
		// A later setWebChromeClient call from outside replaces this client, and the bar then
		// stops updating.
		setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if (newProgress >= 100) {
					mProgressBar.setVisibility(View.GONE);
				} else {
					mProgressBar.setVisibility(View.VISIBLE);
					mProgressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
	}
}
