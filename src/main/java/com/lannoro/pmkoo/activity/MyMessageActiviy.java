/*
 * Lists the user's messages, showing a locally cached copy at once and then replacing it with the
 * first page fetched from the server. initData reads the cache stored under msgList and then calls
 * onRefresh. A successful, non-empty reply both refills the adapter and overwrites that cache, so
 * the next opening starts from it. Further pages are never fetched: onLoadMore only closes the
 * footer.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.MyMessageAdapter;
import com.lannoro.pmkoo.model.Message;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;
import com.utils.SnappyDBUtils;

import java.util.LinkedList;
import java.util.List;

public class MyMessageActiviy extends BaseActivity implements XListView.IXListViewListener {

	private XListView listView;
	private View backBtn;
	private MyMessageAdapter myMessageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_my_msg);
		listView = (XListView) findViewById(R.id.listview_msg);
		backBtn = findViewById(R.id.back_container);
		backBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView.setXListViewListener(this);

		super.onCreate(savedInstanceState);

		initData();
	}

	/**
	 * Reads the cached JSON array stored under "msgList". A missing or empty cache gives an empty
	 * list, which hides the list view until the server's messages arrive.
	 */
	private void initData() {
		String nativeData=SnappyDBUtils.get("msgList");
		List<Message> nativeList=null;
		if(!AndroidUtils.isNullOrEmptyString(nativeData))
		{
			JSONArray arr=JSON.parseArray(nativeData);
			nativeList=Message.getMessagetList(arr);
		}
		else
		{
			nativeList=new LinkedList<Message>();
		}
		
		if (nativeList.size()==0) {
			listView.setVisibility(View.GONE);
		} else {
			listView.setVisibility(View.VISIBLE);
		}
		// Pull-up is enabled only when the cache holds more than 10 messages; exactly 10 leaves it
		// off.
		if (nativeList.size() >10) {
			listView.setPullLoadEnable(true);
		} else {
			listView.setPullLoadEnable(false);
		}
		myMessageAdapter=new MyMessageAdapter(this, nativeList);
		listView.setAdapter(myMessageAdapter);
		// 获取最新数据
		onRefresh();
	}

	public void onRefresh() {
		if (!AndroidUtils.isNetworkConnected(MyMessageActiviy.this)) {
			AndroidUtils.toastInCenter("请检查网络");
		}

		RequestParams uParams = new RequestParams();
		uParams.put("userId", UserSharepreferenceHelper.getAccountId());
		uParams.put("token", UserSharepreferenceHelper.getToken());
		uParams.put("page", 1);
		uParams.put("limit", 10);
		PmkerClient.post(NetConf.MY_MSG, uParams, new PmkerClient.Callback() {

			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				// The refresh header is closed before the result is checked, so it closes whatever
				// the outcome.
				listView.stopRefresh();
				if (isSuccess) {
					JSONArray userMessageList=data.getJSONArray("userMessageList");
					// A missing or empty list keeps the cached rows on screen and leaves the cache
					// untouched.
					if(null!=userMessageList&&userMessageList.size()>0)
					{
						List<Message> newList=Message.getMessagetList(userMessageList);
				        myMessageAdapter.replaceDataAndNotify(newList);
				        listView.setVisibility(View.VISIBLE);
				        
				        // Saved as raw JSON array text under the same key initData reads.
				        SnappyDBUtils.save("msgList",userMessageList.toString());
					}
				}
			}

		});

	}

	public void onLoadMore() {
		
		// No further page is requested; the footer is closed at once.
		listView.stopLoadMore();

	}
}
