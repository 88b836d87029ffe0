/*
 * Shows a feed post above a pull-to-refresh list of its comments and lets the user post a new
 * comment, with comments fetched from the server ten per page. onCreate reads the post from the
 * serializable "artical" extra, and initView fills a header view from it and adds the header to
 * the list. Page 1 is loaded by init, which feeds initData, and by onRefresh, which feeds
 * refreshData. onLoadMore appends the page held in feedPage through onloadData. feedPage is shared
 * state: each page-1 load resets it to 2, each load-more request advances it before sending, and a
 * failed load-more steps it back. A successful comment post calls init again, so the list shows
 * the new comment.
 */
package com.lannoro.pmkoo.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.FeedCommentListAdapter;
import com.lannoro.pmkoo.model.ArticalCacheEntity;
import com.lannoro.pmkoo.model.FeedCommentListEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ClearEditText;
import com.lannoro.pmkoo.widget.ProgressDialog;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;

import java.util.LinkedList;
import java.util.List;

public class FeedCommentListActivity extends BaseActivity implements View.OnClickListener,XListView.IXListViewListener {
	private LinearLayout mBackContainer;
	private ArticalCacheEntity articalCacheEntity;
	private long feedId;
	private XListView listview;
	private Button pushComment;
	private FeedCommentListAdapter adapter;
	private List<FeedCommentListEntity> list;
	private View header;
	private ImageView userImg;
	private TextView userNickNametxt;
	private TextView userPushTimetxt;
	private TextView contenttxt;
	private TextView commentSize;
	private ClearEditText commentEdit;
	/**
	 * The next page onLoadMore will request; page 1 always comes from init or onRefresh, so the
	 * count starts at 2.
	 */
	private int feedPage = 2;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_feed_comment_list);
		Intent intent = getIntent();
		// The extra must be present and be an ArticalCacheEntity; the feedId taken from it is sent
		// with every request in this activity.
		articalCacheEntity = (ArticalCacheEntity) intent.getSerializableExtra("artical");
		feedId = articalCacheEntity.getFeedId();
		progressDialog = new ProgressDialog(this);
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		// The header is inflated and then filled in initView before any request is sent, so
		// commentSize exists by the time a callback writes to it.
		header = inflater.inflate(R.layout.feed_commentlist_top, null);
		initView();
	}
	private void initTop(View header){
		userImg = (ImageView) header.findViewById(R.id.feedcomment_list_top_nickimg);
		userNickNametxt = (TextView) header.findViewById(R.id.feedcomment_list_top_nickname);
		userPushTimetxt = (TextView) header.findViewById(R.id.feedcomment_list_top_time);
		contenttxt = (TextView) header.findViewById(R.id.feedcomment_list_top_title);
		commentSize = (TextView) header.findViewById(R.id.feedcomment_list_top_commentsize);
		// The post's creation time is shown as a time span rather than a timestamp.
		String time = AndroidUtils.getTimeSpanStr(articalCacheEntity.getCrtTime());
		userPushTimetxt.setText(time);
		// Avatars are cached in memory and on disk; the default avatar shows while loading and on
		// failure, decoded as RGB_565.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true)
		.showImageOnLoading(R.drawable.avatar_default)
		.showImageOnFail(R.drawable.avatar_default)
		.bitmapConfig(Bitmap.Config.RGB_565).build();
		ImageLoader.getInstance().displayImage("http://img.photos.example:9300/upload/"+articalCacheEntity.getUserImg(), userImg, options);
		userNickNametxt.setText(articalCacheEntity.getUserName());
		// Empty content hides the title with GONE, so the header takes no space for it.
		if(!TextUtils.isEmpty(articalCacheEntity.getContent())){
			contenttxt.setText(articalCacheEntity.getContent());
		}else{
			contenttxt.setVisibility(View.GONE);
		}
	}
	private void initView(){
		initTop(header);
		listview = (XListView) findViewById(R.id.feedlistview_item);
		// The header is added here, before any callback calls setAdapter in initData or
		// refreshData.
		listview.addHeaderView(header);
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		commentEdit = (ClearEditText) findViewById(R.id.feed_push_comment_edit);
		pushComment = (Button) findViewById(R.id.feed_btn_send_push_Comment);
		mBackContainer.setOnClickListener(this);
		pushComment.setOnClickListener(this);
		listview.setPullRefreshEnable(true);
		listview.setXListViewListener(this);
		// The adapter is not attached yet; initData or refreshData attach it once the first page
		// arrives.
		adapter = new FeedCommentListAdapter(getApplicationContext());
		init();
	}
	private void init(){
		// The network check only shows a toast; the request below is sent either way.
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("\u8bf7\u68c0\u67e5\u7f51\u7edc");
		}
		// reloading the first page, so paging restarts after it
		feedPage = 2;
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("feedId", feedId);
		params.put("page", 1);
		params.put("limit", 10);
		PmkerClient.post(NetConf.GET_FEED_COMMENT, params, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject result) {
				List<FeedCommentListEntity> entities;
				// On failure an empty list is passed on, so initData still runs and turns the
				// load-more footer off.
				if (isSuccess) {
					entities = FeedCommentListEntity.getFeedCommentList(result,"feedCommentList");
				} else {
					entities = new LinkedList<FeedCommentListEntity>();
				}
				initData(entities);
			}
		});
	}
	/**
	 * Turns on pull-up loading and footer dividers; used when a full page came back and more may
	 * exist.
	 */
	private void showListviewFood(){
		listview.setPullLoadEnable(true);
        listview.setFooterDividersEnabled(true);
	}
	private void notShowListviewFood(){
		listview.setPullLoadEnable(false);
        listview.setFooterDividersEnabled(false);
	}
	/**
	 * The count label comes from the cached post, not from the list; a zero count hides it with
	 * INVISIBLE, which keeps its space.
	 */
	private void initData(List<FeedCommentListEntity> list){
		if(articalCacheEntity.getCommentSize()>0){
			commentSize.setText(articalCacheEntity.getCommentSize()+"");
		}else{
			commentSize.setVisibility(View.INVISIBLE);
		}
		
		// A short page is treated as the last one: 7 comments turn the footer off, while exactly
		// 10 turn it on, even if a later request returns nothing.
		if(list.size()<10){
			notShowListviewFood();
		} else{
			showListviewFood();
		}
		adapter.bindData(list);
		listview.setAdapter(adapter);
		adapter.notifyDataSetChanged(); 
	}
private void refreshData(List<FeedCommentListEntity> list){
		// Here the label shows the size of page 1 only, so it reads "(10)" even when more comments
		// exist.
		commentSize.setText("("+list.size()+")");
		if(list.size()<10){
			notShowListviewFood();
		} else{
			showListviewFood();
		}
		adapter.bindData(list);
		listview.setAdapter(adapter);
		// stopRefresh ends the pull-down indicator that onRefresh started.
		listview.stopRefresh(); 
		adapter.notifyDataSetChanged(); 
	}

private void onloadData(List<FeedCommentListEntity> list){
	// Unlike initData and refreshData, this does not change the footer, so pull-up stays enabled
	// after a short or empty page.
	listview.stopLoadMore(); 
	adapter.addItemLast(list);  
	// Shows the number of comments now in the list, the appended page included.
	commentSize.setText("("+adapter.getCount()+")");
	adapter.notifyDataSetChanged(); 
}
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.feed_btn_send_push_Comment:
			// The dialog is shown before the network check, so every exit path below dismisses it.
			progressDialog.show();
			if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("\u8bf7\u68c0\u67e5\u7f51\u7edc");
				progressDialog.dismiss();
				return;
			} 
			// The text is sent as typed; no emptiness check is made here.
			String comment = commentEdit.getText().toString();
			long userId = UserSharepreferenceHelper.getAccountId();
			String token = UserSharepreferenceHelper.getToken();
			RequestParams  params = new RequestParams();
			params.put("token", token);
			params.put("userId", userId);
			params.put("feedId", feedId);
			params.put("content", comment);
			
			PmkerClient.post(NetConf.SAVE_FEED_COMMENT, params, new PmkerClient.Callback() {
				
				@Override
				public void handleResult(boolean isSuccess, String msg,JSONObject result) {
					if(isSuccess){
						Toast.makeText(getApplicationContext(), "\u53d1\u5e03\u6210\u529f", Toast.LENGTH_SHORT).show();
						commentEdit.setText("");
						// Hides the keyboard if it is open; a closed one stays closed.
						InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(commentEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);//隐藏软键盘
						// Reloading page 1 shows the new comment and resets feedPage.
						init();
						progressDialog.dismiss();
					}else{
						Toast.makeText(getApplicationContext(), "\u53d1\u5e03\u5931\u8d25", Toast.LENGTH_SHORT).show();
						progressDialog.dismiss();
					}
				}
			});
			
			break;
		case R.id.back_container:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	public void onRefresh() {
		// Same request as init, but refreshData also stops the pull-down indicator.
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("\u8bf7\u68c0\u67e5\u7f51\u7edc");
		}
		// reloading the first page, so paging restarts after it
		feedPage = 2;
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("feedId", feedId);
		params.put("page", 1);
		params.put("limit", 10);
		PmkerClient.post(NetConf.GET_FEED_COMMENT, params, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject result) {
				List<FeedCommentListEntity> entities;
				if (isSuccess) {
					entities = FeedCommentListEntity.getFeedCommentList(result,"feedCommentList");
				} else {
					entities = new LinkedList<FeedCommentListEntity>();
				}
				refreshData(entities);
			}
		});
	}

	@Override
	public void onLoadMore() {
		if (!AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.toastInCenter("\u8bf7\u68c0\u67e5\u7f51\u7edc");
		}
		RequestParams params = new RequestParams();
		long userId = UserSharepreferenceHelper.getAccountId();
		params.put("userId", userId);
		params.put("feedId", feedId);
		// The current page is sent and feedPage is advanced before the reply: requesting page 2
		// leaves it at 3.
		params.put("page", feedPage);
		params.put("limit", 10);
		feedPage++;
		PmkerClient.post(NetConf.GET_FEED_COMMENT, params, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject result) {
				// A successful but empty page still goes to onloadData, which stops the footer
				// indicator.
				if (isSuccess) {
					List<FeedCommentListEntity> entities = FeedCommentListEntity.getFeedCommentList(result,"feedCommentList");
					
					onloadData(entities);
				} else {
					// the page was not loaded: it is asked for again on the next pull
					listview.stopLoadMore();
					feedPage--;
				}
			}
		});
	}
}
