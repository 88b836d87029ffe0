/*
 * Shows a paged list of subjects from one server category, fetched with a page index and the saved
 * account id. The first load and pull-to-refresh request page 1, store it in the local cache and
 * replace the list. Load-more requests the next page and appends it without caching. Any failed
 * request falls back to the cached first page. The datas list mirrors the adapter rows so a tapped
 * row can be turned into a TopicalEntity and opened in TopicCommentItemActivity.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.BobaoAdapter;
import com.lannoro.pmkoo.model.TopicalCacheEntity;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ProgressDialog;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;
import com.utils.DBUtils;

import java.util.ArrayList;
import java.util.List;

public class TuijianActivity extends BaseActivity implements
		View.OnClickListener, XListView.IXListViewListener,
		AdapterView.OnItemClickListener {
	private LinearLayout mBackContainer;
	private XListView listView;
	private BobaoAdapter adapter;

	/**
	 * Last page requested; load-more increments it, while refresh and the cache fallback set it
	 * back to 1.
	 */
	private int pageIndex = 1;
	/**
	 * Keeps the same order as the adapter rows, so onItemClick can index into it.
	 */
	private List<TopicalCacheEntity> datas = new ArrayList<TopicalCacheEntity>();

	/**
	 * Runs when any request fails: it stops both the refresh and load-more indicators, then
	 * replaces the list with the cached entries. If the cache is empty the list is left as it was.
	 */
	private void getDataException() {
		listView.stopLoadMore();
		listView.stopRefresh();
		ArrayList<TopicalCacheEntity> entities = DBUtils.getInstance()
				.getTopicalList();
		if (entities.size() != 0) {
			// the cached first page is shown, so paging restarts after it
			pageIndex = 1;
			datas.clear();
			datas.addAll(entities);
			adapter.bindData(datas);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}
	}

	private void showListviewFood() {
		listView.setPullLoadEnable(true);
		listView.setFooterDividersEnabled(true);
	}

	private void notShowListviewFood() {
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
	}

	// 初始化列表显示，10条
	private void initData(List<TopicalCacheEntity> list) {
		// A page of fewer than 10 entries is treated as the last page. For example, 7 entries turn
		// off pull-to-load, while 10 keep it on.
		if (list.size() < 10) {
			notShowListviewFood();

		} else {
			showListviewFood();
		}
		datas.clear();
		datas.addAll(list);
		adapter.bindData(list);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
	}

	// load更多动作，更新list数据
	private void loadData(List<TopicalCacheEntity> list) {
		// Appends to datas and to the adapter, so the two stay the same length and a tapped row's
		// index still matches.
		datas.addAll(list);
		listView.stopLoadMore();
		adapter.addItemLast(list);
		adapter.notifyDataSetChanged();
	}

	// 刷新。processing data
	private void refreshData(List<TopicalCacheEntity> list) {
		// 刷新后从第一页重新分页
		pageIndex = 1;
		if (list.size() < 10) {
			notShowListviewFood();
		} else {
			showListviewFood();
		}
		datas.clear();
		datas.addAll(list);
		adapter.bindData(datas);
		listView.setAdapter(adapter);
		listView.stopRefresh();
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tuijian);
		// initView must run first because it assigns listView and adapter, which the next lines
		// and init() use.
		initView();
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setOnItemClickListener(this);
		init();

	}

	private void init() {
		// Without a network only a toast is shown and the list stays empty until a refresh.
		long userId = UserSharepreferenceHelper.getAccountId();
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		} else {
			final ProgressDialog dialog = new ProgressDialog(this);
			dialog.setCanceledOnTouchOutside(true);
			dialog.show();
			RequestParams params = new RequestParams();
			params.put("userId", userId);
			params.put("pageIndex", 1);
			params.put("cateId", 2);
			PmkerClient.post(NetConf.GET_SUBJECT_LIST_BY_CATE, params,
					new PmkerClient.Callback() {
						@Override
						public void handleResult(boolean isSuccess,
								String message, JSONObject data) {
							// The dialog is dismissed before the result is checked, so it closes
							// on both success and failure.
							dialog.dismiss();
							if (isSuccess) {
								JSONArray arr = data.getJSONArray("subjectList");
								List<TopicalCacheEntity> list = TopicalCacheEntity
										.getTopicalCacheEntityList(arr);
								// Only first-page results are cached, so getDataException always
								// restores page 1.
								DBUtils.getInstance().saveTopicalEntity(list);
								initData(list);
							} else {
								getDataException();
							}
						}
					});
		}

	}

	private void initView() {
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);
		listView = (XListView) findViewById(R.id.tuijianlistview);
		adapter = new BobaoAdapter(getApplicationContext());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			this.finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		long userId =UserSharepreferenceHelper.getAccountId();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageIndex", 1);
		params.put("cateId", 2);
		PmkerClient.post( NetConf.GET_SUBJECT_LIST_BY_CATE,params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String message,
					JSONObject data) {
				if (isSuccess) {
					JSONArray arr = data.getJSONArray("subjectList");
					List<TopicalCacheEntity> list = TopicalCacheEntity.getTopicalCacheEntityList(arr);
					DBUtils.getInstance()
							.saveTopicalEntity(list);
					refreshData(list);
				} else {
					getDataException();

				}
			}
		});

	}

	@Override
	public void onLoadMore() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		// Incremented before the request is sent. On failure it is decremented again, so the next
		// attempt asks for the same page; for example 2 goes back to 1 and the retry asks for 2.
		pageIndex++;
		long userId =UserSharepreferenceHelper.getAccountId();
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageIndex", pageIndex);
		params.put("cateId", 2);
		PmkerClient.post( NetConf.GET_SUBJECT_LIST_BY_CATE,params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String message,
					JSONObject data) {
				if (isSuccess) {
					JSONArray arr = data.getJSONArray("subjectList");
					 // 这个不能作为缓存
					List<TopicalCacheEntity> list = TopicalCacheEntity.getTopicalCacheEntityList(arr);
					loadData(list);

				} else {
					pageIndex--;
					// If the cache has entries, this also resets pageIndex to 1 and replaces the
					// appended pages with the cached first page.
					getDataException();
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicalEntity topicalEntity = new TopicalEntity();
				// Position is shifted down by one, so position 1 maps to datas index 0. Only the
				// subject id, title, image, link and comment count are carried over.
				topicalEntity.setSubId(datas.get(position-1).getSubId());
				topicalEntity.setSummary(datas.get(position-1).getTitle());
				topicalEntity.setTopical_img_url(datas.get(position-1).getImgTop());
				topicalEntity.setLinkedUrl(datas.get(position-1).getLinkedUrl());
				topicalEntity.setCommentSize(datas.get(position-1).getCommentSize());
				
			Intent intent = new Intent(getApplication(),
					TopicCommentItemActivity.class);
			intent.putExtra("topicalEntity", topicalEntity);
			startActivity(intent);
	}
}
