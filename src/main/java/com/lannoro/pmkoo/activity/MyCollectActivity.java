/*
 * Shows the signed-in user's collected subjects in a pull-to-refresh list, ten per page, fetched
 * from the collect-list endpoint with the stored account id and token. onCreate wires up the list
 * and calls init for page 1, whose result goes through initData. A pull down calls onRefresh,
 * which restarts paging through refreshData; a pull up calls onLoadMore, which asks for the next
 * page and appends it with loadData. datas mirrors what the adapter shows, so a tapped row can be
 * turned into a TopicalEntity and opened in TopicCommentItemActivity.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.MyCollectAdapter;
import com.lannoro.pmkoo.model.TopicalCacheEntity;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 *
 */
public class MyCollectActivity extends BaseActivity implements XListView.IXListViewListener,AdapterView.OnItemClickListener,View.OnClickListener{


	/**
	 * Last page requested: onLoadMore raises it before posting and lowers it again on failure, and
	 * refreshData sets it back to 1.
	 */
	private int pageIndex=1;// 默认加载的页面
	//标题返回
	private LinearLayout mBackContainer;
	private XListView listView;
	private MyCollectAdapter adapter;
	/**
	 * Copy of the rows the adapter holds, kept in the same order so onItemClick can look up the
	 * tapped entry.
	 */
	private List<TopicalCacheEntity> datas=new ArrayList<TopicalCacheEntity>();

	private int offset = 10;
	private int offset0 = 10;
	
	/**
	 * Turns on pull-up loading and its footer divider; used when a page came back full, since more
	 * rows may follow.
	 */
	private void showListviewFood(){
		listView.setPullLoadEnable(true);
		listView.setFooterDividersEnabled(true);
	}
	
	private void notShowListviewFood(){
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
	}
	
	
	/**
	 * Fills the list from the first page. An empty result hides the list view. A page shorter than
	 * 10 (for example 7 items) is treated as the last one, so the load-more footer is switched
	 * off.
	 */
	private void initData(List<TopicalCacheEntity> list) {
			if (list.size() == 0) {
				listView.setVisibility(View.GONE);
			} else {
				listView.setVisibility(View.VISIBLE);
			}
			if (list.size() < 10) {
				notShowListviewFood();
			} else {
				showListviewFood();
			}
			// datas is replaced rather than appended so it stays aligned with the adapter, which
			// bindData also resets.
			datas.clear();
			datas.addAll(list);
			adapter.bindData(list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
	}
	
	
	/**
	 * Appends a further page to both datas and the adapter, keeping the two aligned, and closes
	 * the load-more footer.
	 */
	private void loadData(List<TopicalCacheEntity> list) {
			datas.addAll(list);
			listView.stopLoadMore();
			adapter.addItemLast(list);
			adapter.notifyDataSetChanged();
	}
	
	/**
	 * Like initData but for a pull down: paging restarts at 1 and the refresh header is closed,
	 * while the list view's visibility is left as it was.
	 */
	private void refreshData(List<TopicalCacheEntity> list) {
		pageIndex = 1;
		if (list.size() < 10) {
			notShowListviewFood();
		} else {
			showListviewFood();
		}
		datas.clear();
		datas.addAll(list);
		adapter.bindData(list);
		listView.setAdapter(adapter);
		listView.stopRefresh();
		adapter.notifyDataSetChanged();
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_my_collect);
		// initView has to run first, since it assigns the listView and adapter used below.
		initView();
		listView.setPullRefreshEnable(true);
		listView.setXListViewListener(this);
		listView.setPullLoadEnable(true);
		listView.setFooterDividersEnabled(true);
		listView.setOnItemClickListener(this);
		
		init();
	}
	
	private void init(){
		//假如未连接网络
		if (!AndroidUtils.isNetworkConnected(MyCollectActivity.this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		// The request is posted even without a network; the toast above is the only reaction.
		long userId=UserSharepreferenceHelper.getAccountId();
		String token=UserSharepreferenceHelper.getToken();
		RequestParams uParams = new RequestParams();
		uParams.put("userId", userId);
		uParams.put("pageIndex", 1);
		uParams.put("pageSize", 10);
		uParams.put("token", token);
		uParams.put("feedType", 1);
		PmkerClient.post(NetConf.USER_COLLECT_SUBJECT_LIST, uParams, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				// The callback only acts on success, so a failed first load leaves the list
				// without rows.
				if(isSuccess){
					JSONArray subjectList=data.getJSONArray("subjectList");
					List<TopicalCacheEntity> list=TopicalCacheEntity.getTopicalCacheEntityList(subjectList);
					initData(list);		
				}
			}
		});
	}

	/**
	 * 初始化界面控件
	 */
	private void initView() {
		//顶部标题栏的返回
		mBackContainer = (LinearLayout)findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);
		listView=(XListView) findViewById(R.id.collect_listview);
		adapter = new MyCollectAdapter(getApplicationContext());
	}

	@Override
	public void onRefresh() {
		if (!AndroidUtils.isNetworkConnected(MyCollectActivity.this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		long userId=UserSharepreferenceHelper.getAccountId();
		String token=UserSharepreferenceHelper.getToken();
		RequestParams uParams = new RequestParams();
		uParams.put("userId", userId);
		uParams.put("pageIndex", 1);
		uParams.put("pageSize", 10);
		uParams.put("token", token);
		uParams.put("feedType", 1);
		PmkerClient.post(NetConf.USER_COLLECT_SUBJECT_LIST, uParams, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				if(isSuccess){
					JSONArray subjectList=data.getJSONArray("subjectList");
					List<TopicalCacheEntity> list=TopicalCacheEntity.getTopicalCacheEntityList(subjectList);
					refreshData(list);
				}else{
					// Closes the refresh header on failure too, leaving the current rows in place.
					listView.stopRefresh();
				}
			}
		});
	}

	@Override
	public void onLoadMore() {
		if (!AndroidUtils.isNetworkConnected(MyCollectActivity.this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}
		// Raised before the request so the page after the last loaded one is asked for; with
		// pageIndex at 1, this posts page 2.
		pageIndex++;
		long userId=UserSharepreferenceHelper.getAccountId();
		String token=UserSharepreferenceHelper.getToken();
		RequestParams uParams = new RequestParams();
		uParams.put("userId", userId);
		uParams.put("pageIndex", pageIndex);
		uParams.put("pageSize", 10);
		uParams.put("token", token);
		uParams.put("feedType", 1);
		PmkerClient.post(NetConf.USER_COLLECT_SUBJECT_LIST, uParams, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				if(isSuccess){
					JSONArray subjectList=data.getJSONArray("subjectList");
					List<TopicalCacheEntity> list=TopicalCacheEntity.getTopicalCacheEntityList(subjectList);
					loadData(list);		
				}else{
					// the page was not loaded: it is asked for again on the next pull
					listView.stopLoadMore();
					pageIndex--;
				}
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		TopicalEntity topicalEntity=new TopicalEntity();
		// position is one higher than the datas index, so the row at position 1 reads datas[0];
		// only the subject id and comment count are passed on.
		topicalEntity.setSubId(datas.get(position-1).getSubId());
		topicalEntity.setCommentSize(datas.get(position-1).getCommentSize());
		Intent mIntent = new Intent(getApplication(),
				TopicCommentItemActivity.class);
		// The entity travels to the next screen as an Intent extra under the key topicalEntity.
		mIntent.putExtra("topicalEntity", topicalEntity);
		startActivity(mIntent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			finish();
			break;
		}
	}

	
	
	
	
	
	
}
