/*
 * Lists the comments of one subject ten at a time in an XListView and lets the user post a new
 * one. The subject comes from the TopicalEntity extra; its comment count fills the header text,
 * which is hidden when the count is zero. init and onRefresh fetch page 1 and replace the adapter
 * contents, while onLoadMore fetches the next page and appends it. pageIndex tracks the last page
 * asked for. A successful post calls init, so the list starts again from page 1.
 */
package com.lannoro.pmkoo.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.TopicalitemAdapter;
import com.lannoro.pmkoo.model.TopicalComment;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.nets.PmkerClient.Callback;
import com.lannoro.pmkoo.widget.ClearEditText;
import com.lannoro.pmkoo.xlistview.XListView;
import com.lannoro.pmkoo.xlistview.XListView.IXListViewListener;
import com.utils.AndroidUtils;

import java.util.List;

public class TopicalCommentActivity extends Activity implements
		OnClickListener, IXListViewListener {
	private ClearEditText comment_content;
	private Button push_comment;
	/**
	 * Taken once from the entity in onCreate and sent with every list request.
	 */
	private long subjectId;
	private XListView listView;
	private TopicalitemAdapter adapter;
	private LinearLayout mBackContainer;
	private TopicalEntity topicalEntity;
	private TextView commentSizetxt;
	/**
	 * 已加载的页码
	 */
	private int pageIndex = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Placed before super.onCreate, which is allowed; what matters is that it comes before
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topical_comment);
		// 获取专题id
		Intent intent = getIntent();
		// As on the subject page, a missing extra leaves this null and the next line throws.
		topicalEntity = (TopicalEntity) intent
				.getSerializableExtra("topicalEntity");
		subjectId = topicalEntity.getSubId();

		initView();
	}

	/**
	 * 页面控件初始化
	 */
	private void initView() {

		comment_content = (ClearEditText) findViewById(R.id.comment_topical_push_comment_edit);
		push_comment = (Button) findViewById(R.id.comment_btn_send_push_Comment);
		push_comment.setOnClickListener(this);
		commentSizetxt = (TextView) findViewById(R.id.size_for_topicalcomment);
		// A count of 3 shows "3条评论"; zero or less makes the text INVISIBLE, which still keeps its
		// space in the layout.
		if(topicalEntity.getCommentSize()>0){
			commentSizetxt.setText(topicalEntity.getCommentSize()+"条评论");
		}
		else {
			commentSizetxt.setVisibility(View.INVISIBLE);
		}
		listView = (XListView) findViewById(R.id.topicalcomment_listview_item);
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);
		// Pull-down refresh stays on; pull-up loading is switched on or off per reload in initData
		// and refreshData.
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		// Created here but attached to the list only when the first page arrives in initData.
		adapter = new TopicalitemAdapter(getApplicationContext());

		init();
	}

	private void init() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("subjectId", subjectId);
		// Always page 1 with a limit of 10; initData then resets pageIndex to match.
		params.put("page", 1);
		params.put("limit", 10);
		PmkerClient.post(NetConf.GET_SUBJECT_COMMENT_LIST, params,
				new Callback() {

					@Override
					public void handleResult(boolean isSuccess,
							String messsage, JSONObject data) {
						if (isSuccess) {
							List<TopicalComment> commentlist = TopicalComment
									.getList(data, "subjectCommentList");
							data.getIntValue("isCollection");
							initData(commentlist);
						}
					}
				});
	}

	/**
	 * @category 绑定获取的网络数据
	 * @param commentlist
	 */
	private void initData(List<TopicalComment> commentlist) {
		// Ten is the page size sent with each request. A first page of 7 rows means there is no
		// second page, so pull-up is turned off, while exactly 10 rows leaves it on. The adapter
		// is attached again on every reload.
		pageIndex = 1;
		if (commentlist.size() < 10) {
			notShowListviewFood();
		} else {
			showListviewFood();
		}

		adapter.BindData(commentlist);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	/************************************************************
	 * @category xListView底部显示
	 ************************************************************/
	private void showListviewFood() {
		// Pull-up loading and the footer dividers are switched together.
		listView.setPullLoadEnable(true);
		listView.setFooterDividersEnabled(true);
	}

	private void notShowListviewFood() {
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
	}

	/**
	 * 控件点击时的响应动作
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.comment_btn_send_push_Comment:
			pushForComment();
			break;
		case R.id.back_container:
			finish();
			break;
		}
	}

	/**
	 * @category 进行评论发布
	 */
	private void pushForComment() {
		// Same request as the send button on the subject page; the difference is that success
		// reloads this list through init.
		String comment = comment_content.getText().toString();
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
							if (isSuccess) {
								Toast.makeText(getApplicationContext(), "发布成功",
										Toast.LENGTH_SHORT).show();
								comment_content.setText("");
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(comment_content.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								// Reloads from page 1 so the new comment appears. This resets
								// pageIndex to 1 on success.
								init();
							} else {
								InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								imm.hideSoftInputFromWindow(comment_content.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								Toast.makeText(getApplicationContext(), "发布失败",
										Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	/**********************************************************
	 * @category 下拉刷新
	 **********************************************************/
	@Override
	public void onRefresh() {
		// Same request as init, but here a failure also stops the refresh header and shows a
		// toast.
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("subjectId", subjectId);
		params.put("page", 1);
		params.put("limit", 10);
		PmkerClient.post(NetConf.GET_SUBJECT_COMMENT_LIST, params,
				new Callback() {

					@Override
					public void handleResult(boolean isSuccess,
							String messsage, JSONObject data) {
						if (isSuccess) {
							List<TopicalComment> commentlist = TopicalComment
									.getList(data, "subjectCommentList");
							refreshData(commentlist);
						} else {
							listView.stopRefresh();
							Toast.makeText(getApplicationContext(), "加载失败",
									Toast.LENGTH_SHORT).show();
						}
					}
				});
	}

	/**
	 * 上拉加载后的数据处理
	 * 
	 * @param newData
	 */
	private void loadMoreData(List<TopicalComment> newData) {
		// Appends the new page after the rows already bound and ends the pull-up spinner before
		// redrawing.
		adapter.addItemLast(newData);
		listView.stopLoadMore();
		adapter.notifyDataSetChanged();
	}

	/**
	 * 下拉刷新后的数据处理
	 * 
	 * @param newData
	 */
	private void refreshData(List<TopicalComment> newData) {
		// Resetting to 1 makes the next pull-up ask for page 2 again; stopRefresh has to run here
		// on success as well, or the header keeps spinning.
		pageIndex = 1;
		if (newData.size() < 10) {
			notShowListviewFood();
		} else {
			showListviewFood();
		}
		adapter.BindData(newData);
		listView.setAdapter(adapter);
		listView.stopRefresh();
		adapter.notifyDataSetChanged();
	}

	/**********************************************************
	 * @category 上拉加载更多
	 **********************************************************/
	@Override
	public void onLoadMore() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		// pageIndex is raised before the request is sent. After the first load it is 1, so the
		// first pull-up asks for page 2.
		pageIndex++;
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("subjectId", subjectId);
		// After two successful pull-ups pageIndex is 3, so this request asks for page 3.
		params.put("page", pageIndex);
		params.put("limit", 10);
		PmkerClient.post(NetConf.GET_SUBJECT_COMMENT_LIST, params,
				new Callback() {

					@Override
					public void handleResult(boolean isSuccess,
							String messsage, JSONObject data) {
						if (isSuccess) {
							List<TopicalComment> commentlist = TopicalComment
									.getList(data, "subjectCommentList");
							loadMoreData(commentlist);
						} else {
							// the page was not loaded: it is asked for again on the next pull-up
							listView.stopLoadMore();
							pageIndex--;
						}
					}
				});
	}

}
