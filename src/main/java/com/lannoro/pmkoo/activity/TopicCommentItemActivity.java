/*
 * Shows one subject's linked page in a WebView, with a comment box and buttons to collect, share,
 * open the comment list or go back. onCreate reads a TopicalEntity from the intent extra
 * "topicalEntity" and wires the listeners. It then posts two requests: one fetches the subject
 * details and one records a view. The details callback swaps in the server copy of the entity on
 * success. Success or not, it hides the loading text and calls initView, so the page starts
 * loading only once that reply arrives. The click handlers read topicalEntity, so sharing,
 * collecting and posting use whichever copy is current at click time.
 */
package com.lannoro.pmkoo.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.nets.PmkerClient.Callback;
import com.lannoro.pmkoo.webview.ClientWebChrome;
import com.lannoro.pmkoo.webview.WebScreenutils;
import com.lannoro.pmkoo.widget.ClearEditText;
import com.lannoro.pmkoo.widget.ProgressWebView;
import com.lannoro.pmkoo.widget.SharePopupWindow;
import com.utils.AndroidUtils;

/**
 *
 * @Description: 专题里面的评论
 */
public class TopicCommentItemActivity extends BaseActivity implements
		OnClickListener {
	private LinearLayout mBackContainer;
	private ClearEditText commentEdit;
	private Button pushComment;
	private ProgressWebView cacheWebView;
	/**
	 * Id of the subject, first taken from the incoming entity and read again in initView; it goes
	 * with the details and view-count requests.
	 */
	private long subjectId;
	/**
	 * Overwritten in onCreate by the intent extra before any read, and later by the server copy on
	 * a successful details reply.
	 */
	private TopicalEntity topicalEntity = new TopicalEntity();

	private ImageView lookComment;
	private CheckBox webcollect;
	private ImageView webshare;
	/**
	 * Count taken from the incoming entity and copied back onto the server copy, so the comment
	 * list page can show it in its header.
	 */
	private int commentSize;

	@SuppressLint("InflateParams")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because a window feature cannot be requested once
		// content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_topic_item);
		commentEdit = (ClearEditText) findViewById(R.id.topical_push_comment_edit);
		pushComment = (Button) findViewById(R.id.btn_send_push_Comment);
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		cacheWebView = (ProgressWebView) findViewById(R.id.topical_unnet_cache);
		mBackContainer.setOnClickListener(this);

		// 获取用户的id和专题的id
		Intent intent = getIntent();
		// The caller must put a TopicalEntity under this key; without it this is null and the next
		// line throws.
		topicalEntity = (TopicalEntity) intent
				.getSerializableExtra("topicalEntity");
		subjectId = topicalEntity.getSubId();
		commentSize = topicalEntity.getCommentSize();
		lookComment = (ImageView) findViewById(R.id.topic_webview_item_comment);
		webcollect = (CheckBox) findViewById(R.id.topic_webview_item_collect);
		webshare = (ImageView) findViewById(R.id.topic_webview_item_share);

		webcollect.setOnClickListener(this);
        webshare.setOnClickListener(this);
        lookComment.setOnClickListener(this);
        pushComment.setOnClickListener(this);

		// Only shows a toast; the request below is sent whatever the connection state.
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		RequestParams params = new RequestParams();
		params.put("subjectId", subjectId);
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		// Asks for the subject as seen by the current account; the reply holds the entity under
		// the "subject" key.
		PmkerClient.post(NetConf.GET_SUBJECT_INFO, params, new Callback() {
			@Override
			public void handleResult(boolean isSuccess, String messsage,
					JSONObject data) {
				if (isSuccess) {
					topicalEntity = TopicalEntity.getTopicalEntity(data,
							"subject");
					// the server copy has no comment count: keep the one passed in
					topicalEntity.setCommentSize(commentSize);
					// Sets the collect box from the server's flag, so the first click toggles from
					// the stored state.
					webcollect.setChecked(topicalEntity.isCollect());
				}
				// Reached on failure too, so the page still loads, using the entity passed in by
				// the caller.
				TextView loadingTV = (TextView) findViewById(R.id.loading_data_tv);
				loadingTV.setVisibility(View.GONE);
				initView();
			}
		});
		// Sent right after the details request without waiting for its reply.
		userLook();
	}
    /**
     * 用户浏览
     */
	private void userLook() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		RequestParams rparams = new RequestParams();
		rparams.put("subjectId", subjectId);
		rparams.put("userId", UserSharepreferenceHelper.getAccountId());
		PmkerClient.post(NetConf.ADD_LOOK_COUNT, rparams, new Callback() {

			@Override
			public void handleResult(boolean isSuccess, String messsage,
					JSONObject data) {
			}
		});
	}

    /**
     * 初始化界面,
     */
	@SuppressLint("InflateParams")
	private void initView() {
		// Read again because topicalEntity may now be the server copy rather than the one from the
		// intent.
		subjectId = topicalEntity.getSubId();
		// A link starting with http loads unchanged. Any other value is treated as a path on the
		// static host and gets the pmkoo query appended, so a/b.html loads that host's
		// /a/b.html?pmkoo=pmkoo.
		if (topicalEntity.getLinkedUrl().startsWith("http"))
			cacheWebView.loadUrl(topicalEntity.getLinkedUrl());
		else
			cacheWebView.loadUrl("http://static.media-site.example/"
					+ topicalEntity.getLinkedUrl() + "?pmkoo=pmkoo");

		// 在当前webview中加载网页
		cacheWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every clicked link in this same view; returning true keeps the system from
				// handing the URL to another app.
				view.loadUrl(url);
				return true;
			}
		});
		cacheWebView.setWebChromeClient(new ClientWebChrome(getParent()) {
		});

		cacheWebView.getSettings().setJavaScriptEnabled(true);
		cacheWebView.getSettings().setUseWideViewPort(true); // 设置viewport标签
		cacheWebView.getSettings().setLoadWithOverviewMode(true);// 缩小内容以适应屏幕宽度
		WebScreenutils.setScreenPic(cacheWebView);
	}

	/**
	 * 控件点击时的响应动作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The share link is built like the one in initView but without the pmkoo query, and an
		// image URL on the upload host is added only when the entity names an image.
		case R.id.topic_webview_item_share:
			if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("请检查网络");
			} else {
				ShareInfo shareInfo = new ShareInfo();
				shareInfo.setTitle("来自屏媒的文章");
				if (topicalEntity.getLinkedUrl().startsWith("http"))
					shareInfo.setLinkUrl(topicalEntity.getLinkedUrl());
				else
					shareInfo.setLinkUrl("http://static.media-site.example/"
							+ topicalEntity.getLinkedUrl());
				if (null != topicalEntity.getTopical_img_url()) {
					shareInfo
							.setImageUrl("http://img.media-site.example:9300/upload/"
									+ topicalEntity.getTopical_img_url());
				}
				shareInfo.setContent(topicalEntity.getSummary());
                shareInfo.setTypeShare(1);
				new SharePopupWindow(this, webshare, shareInfo, 2);
			}
			break;
		// By the time onClick runs, the CheckBox has already toggled itself, so its checked state
		// is the one being asked for; when offline it is forced back to unchecked.
		case R.id.topic_webview_item_collect:
			if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("请检查网络");
				webcollect.setChecked(false);
			} else {
				sendTask();
			}
			break;
		// Opens the comment list with the current topicalEntity, which carries the comment count
		// kept from the intent.
		case R.id.topic_webview_item_comment:
			TopicalEntity topicalEn = new TopicalEntity();
			topicalEn.setSubId(subjectId);
			topicalEn.setCommentSize(commentSize);
			Intent mIntent = new Intent(getApplication(),
					TopicalCommentActivity.class);
			mIntent.putExtra("topicalEntity", topicalEntity);
			startActivity(mIntent);
			break;
		case R.id.btn_send_push_Comment:
			// Text, account id and token are read before the network check; the content is sent
			// exactly as typed.
			String comment = commentEdit.getText().toString();
			long userId = UserSharepreferenceHelper.getAccountId();
			String token = UserSharepreferenceHelper.getToken();
			if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("请检查网络");
			} else {
				RequestParams params = new RequestParams();
				params.put("token", token);
				params.put("userId", userId);
				params.put("subjectId", topicalEntity.getSubId());
				params.put("content", comment);
				PmkerClient.post(NetConf.SAVE_SUBJECT_COMMENT, params,
						new Callback() {
							@Override
							public void handleResult(boolean isSuccess,
									String messsage, JSONObject data) {
								// On success the box is cleared, the keyboard is hidden and the
								// comment list opens with the current entity.
								if (isSuccess) {
									Toast.makeText(
											getApplicationContext(),
											"发布成功",
											Toast.LENGTH_SHORT).show();
									commentEdit.setText("");
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
									// 调用专题评论页面
									Intent intent = new Intent(
											TopicCommentItemActivity.this,
											TopicalCommentActivity.class);
									intent.putExtra("topicalEntity",
											topicalEntity);
									startActivity(intent);
								} else {
									InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
									imm.hideSoftInputFromWindow(commentEdit.getWindowToken(),
											InputMethodManager.HIDE_NOT_ALWAYS);
									Toast.makeText(
											getApplicationContext(),
											"发布失败",
											Toast.LENGTH_SHORT).show();
								}
							}
						});
			}
			break;
		case R.id.back_container:
			finish();
			break;
		}
	}

	/**********************************************************
	 * @category 收藏的后台代码
	 **********************************************************/
	/**
	 * 发送收藏信息
	 * 
	 * 取消与收藏只是取决于checked的状态
	 */
	private void sendTask() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("feedId", topicalEntity.getSubId());
		params.put("feedType", 1);
		PmkerClient.post(NetConf.USER_COLLECT, params, new Callback() {
			@Override
			public void handleResult(boolean isSuccess, String messsage,
					JSONObject data) {
				if (isSuccess) {
					// Unchecked means the click was a cancel; each setChecked call repeats the
					// state the box already has, and a failed reply shows nothing.
					if (!webcollect.isChecked()) {
						webcollect.setChecked(false);
						Toast.makeText(
								getApplicationContext(),
								"已取消收藏",
								Toast.LENGTH_SHORT).show();
					} else if (webcollect.isChecked()) {
						Toast.makeText(
								getApplicationContext(),
								"收藏成功",
								Toast.LENGTH_SHORT).show();
						webcollect.setChecked(true);
					}
				}
			}
		});
	}
}
