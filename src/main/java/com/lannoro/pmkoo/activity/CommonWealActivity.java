/*
 * Shows one charity's page in a web view and keeps it current. The charity passed in the intent
 * supplies the id. Every resume fetches that charity from the server again. A reply that contains
 * it replaces the stored charity and reloads the page with the user id and the donation totals in
 * the query string. A finished donation in the dialog runs the same refresh, so the page shows the
 * new totals.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.CommonWeal;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.webview.ClientWeb;
import com.lannoro.pmkoo.widget.DonateDialog;
import com.lannoro.pmkoo.widget.ProgressWebView;
import com.utils.AndroidUtils;
import com.utils.CommonCallback;

public class CommonWealActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Starts as the serialized "commonWeal" intent extra and is replaced on each successful
	 * refresh; it must be set before onResume, because refreshView reads its id.
	 */
	private CommonWeal commonWeal;
	private LinearLayout mBackContainer;
	private ProgressWebView loveWebview;
	/**
	 * Query template: base URL, user id as an integer, total with two decimals, donor count as an
	 * integer.
	 */
	private static final String URL_FORMAT = "%s?pmkoo=pmkoo&userId=%d&total=%.2f&count=%d";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_commonweal);
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);
		commonWeal = (CommonWeal) getIntent().getSerializableExtra("commonWeal");
		loveWebview = (ProgressWebView) findViewById(R.id.love_webview);
		initView();

	}

	private void initView() {
		loveWebview.setWebViewClient(new ClientWeb());
		WebSettings webSet = loveWebview.getSettings();
		webSet.setUseWideViewPort(true);
		webSet.setSupportZoom(true);
		webSet.setLoadWithOverviewMode(true);
		// JavaScript is turned on for the loaded page; the other settings fit wide pages to the
		// screen and allow zooming.
		webSet.setJavaScriptEnabled(true);
		webSet.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

	}

	private void loadWebData() {
		// The credit count is divided by 100.0f and printed with %.2f, so 12345 becomes 123.45;
		// the %d slots need integral values, or String.format throws.
		String url = String.format(URL_FORMAT, "http://static.site.example/"+commonWeal.getUrl(),
				UserSharepreferenceHelper.getAccountId(),
				commonWeal.getDonateCreditCount() / 100.0f,
				commonWeal.getDonatePersonCount());
		loveWebview.loadUrl(url);

	}

	@Override
	protected void onResume() {
		// Runs on every resume, including the first display after onCreate, so the page loads only
		// once the server replies.
		refreshView();
		super.onResume();
	}

	private void refreshView() {
		// Only a toast; the request below is sent either way.
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}

		RequestParams params = new RequestParams();
		params.put("wealId", commonWeal.getWealId());
		PmkerClient.post(NetConf.GET_ONE_COMMONWEAL, params,
				new PmkerClient.Callback() {

					@Override
					public void handleResult(boolean isSuccess, String tip,
							JSONObject data) {
						// Without the charity in the reply the screen keeps the one it has.
						if (isSuccess && data.getJSONObject("commonweal") != null) {
							commonWeal = CommonWeal.getCommonWeal(data,
									"commonweal");
							loadWebData();
						}
					}
				});

	}

	public void onClickDonate(View view) {
		final DonateDialog donateDialog = new DonateDialog(this, commonWeal.getWealId());
		donateDialog.addSuccessCallback(new CommonCallback() {
			@Override
			public void callback() {
				// Fetches the charity again after a donation succeeds, so the totals and donor
				// count refresh.
				refreshView();
			}
		});
		donateDialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			finish();
			break;
		default:
			break;
		}
	}
}
