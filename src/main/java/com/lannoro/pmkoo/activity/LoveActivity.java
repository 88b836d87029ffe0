/*
 * Shows the user's name and love credit, a slideshow of up to four featured commonweal items, and
 * a list of commonweal items. Both collections are first taken from JSON cached in SnappyDB under
 * "loveTop" and "loveList", and are replaced by server results when a non-empty list arrives,
 * which is also written back to the cache. The slideshow is fetched only when a network is
 * connected at creation. The list is rebuilt from cache and then requested on every creation. The
 * credit is re-requested on every resume.
 */
package com.lannoro.pmkoo.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.LoveListAdapter;
import com.lannoro.pmkoo.model.CommonWeal;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.slidegalleryview.LoveTopImgAdapter;
import com.lannoro.pmkoo.slidegalleryview.SlideGallery;
import com.lannoro.pmkoo.xlistview.XListView;
import com.utils.AndroidUtils;
import com.utils.SnappyDBUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class LoveActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener {
	
	private XListView loveList;

	private ImageView back_main;
	
	
	/**
	 * Page indicator image; its drawable is swapped to match the selected slide.
	 */
	private ImageView slide_dout_img;
	
	private TextView slide_title_msg;
	
	private TextView usernameTV;
	
	private TextView loveCreditTV;
	
	
	private LayoutInflater mInflater;
	
	private SlideGallery loveSlide;
	
	/**
	 * Indicator drawables indexed by slide position; filled when a non-empty slideshow is set up.
	 */
	private List<Integer> daotImgList;

	private LoveListAdapter listAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_love);
		
		// The header holds the name, credit and slider views, which are looked up through the
		// activity below; it is attached here, before initListView sets the adapter.
		this.mInflater = LayoutInflater.from(this.getApplicationContext());
        View header = mInflater.inflate(R.layout.activity_love_header, null);
        loveList = (XListView) findViewById(R.id.love_list);  
        
        loveList.addHeaderView(header);
        
        usernameTV = (TextView)findViewById(R.id.love_user_name);
        
        loveCreditTV = (TextView)findViewById(R.id.love_credit);
        
        back_main = (ImageView) findViewById(R.id.back_love_activity);
		back_main.setOnClickListener(this);
		
		loveSlide = (SlideGallery)findViewById(R.id.slider);
		slide_dout_img = (ImageView)findViewById(R.id.slide_dout_love_img);
		slide_title_msg = (TextView)findViewById(R.id.love_slider_title_msg);
		
        loveList.setXListViewListener(this);
        loveList.setPullLoadEnable(false);
		
		// Online, the top list comes from the server. Offline, the cached JSON is used, and an
		// empty cache yields an empty list, which initSlide leaves without an adapter.
		if(AndroidUtils.isNetworkConnected(LoveActivity.this.getApplicationContext())) {
			initTopView();
		}
		else {
			//不联网
			String sliderOldStr = SnappyDBUtils.get("loveTop");
			List<CommonWeal> sliderOldList = null;
        	if(!AndroidUtils.isNullOrEmptyString(sliderOldStr)) {
        		JSONArray arr = JSON.parseArray(sliderOldStr);
        		sliderOldList = CommonWeal.getCommonWealList(arr);
        	}
        	else {
        		sliderOldList = new LinkedList<CommonWeal>();
        	}
        	
        	initSlide(sliderOldList);
			
		}
		
		// The list is built from cache and refreshed whether or not a network is connected.
		initListView();
	}
	
	@Override
	public void onResume() {

		// Called on every resume so the name and credit reflect changes made on other screens.
		initView();
		super.onResume();

	}

	private void initView() {

		String userNameStr = UserSharepreferenceHelper.getNickName();

		// With no nickname stored, the account id is shown instead.
		if (AndroidUtils.isNullOrEmptyString(userNameStr)) {
			usernameTV.setText(UserSharepreferenceHelper.getAccountId() + "");

		}
		else {
			usernameTV.setText(userNameStr);
		}

		// Credit is held in hundredths, so a stored 1250 displays as "12.5"; the cached value
		// shows at once while the server value is fetched.
		loveCreditTV.setText(UserSharepreferenceHelper.getLoveCredit()/100f + "");
		
		// 获取当前爱心币

		RequestParams params = new RequestParams();
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		params.put("token", UserSharepreferenceHelper.getToken());

		PmkerClient.post(NetConf.GET_LOVE_COUNT, params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String message,
					JSONObject data) {
				if(isSuccess) {
					Integer creditI = data.getInteger("credit");
					// A missing "credit" field leaves the cached value and the label unchanged.
					if(null != creditI) {
						UserSharepreferenceHelper.setLoveCredit(creditI);
						loveCreditTV.setText(creditI/100f + "");
					}
				}
				
			}
		});

	}
	
	private void initListView() {
		String oldStr = SnappyDBUtils.get("loveList");
        List<CommonWeal> list = null;
		
        if(!AndroidUtils.isNullOrEmptyString(oldStr)) {
        	JSONArray arr = JSON.parseArray(oldStr);
        	list = CommonWeal.getCommonWealList(arr);
        }
        else {
        	list = new LinkedList<CommonWeal>();
        }
		
		listAdapter = new LoveListAdapter(getApplication(),list);
        
        loveList.setAdapter(listAdapter);
        
        refreshData();
	}
	
	private void refreshData() {
        RequestParams params = new RequestParams();
        // Only the first page is requested; the result replaces all rows.
        params.put("pageIndex", 1);
        
        PmkerClient.post(NetConf.GET_COMMONWEAL_LIST, params, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String message,
					JSONObject data) {
				if(isSuccess) {
					JSONArray arr = data.getJSONArray("commonwealList");
					List<CommonWeal> list_new = CommonWeal.getCommonWealList(arr);
					
					// An empty or missing list keeps the current rows and the previous cache.
					if(null != list_new && list_new.size() > 0) {
						listAdapter.replaceDataAndNotify(list_new);
						SnappyDBUtils.save("loveList", arr.toString());
					}
					
				}
				
			}
		});
		
	}
	
	private void initTopView() {
		PmkerClient.post(NetConf.LOVE_TOP_LIST, new RequestParams(), new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String message,
					JSONObject data) {
				if(isSuccess) {
					JSONArray arr = data.getJSONArray("commonwealTopList");
					List<CommonWeal> list = CommonWeal.getCommonWealList(arr);
					// The slideshow and "loveTop" cache change only when the server returns at
					// least one item.
					if(null != list && list.size() > 0) {
						initSlide(list);
						SnappyDBUtils.save("loveTop", arr.toString());
					}
				}
				
			}
		});
	}
	
	private void initSlide(List<CommonWeal> imgList) {
        final ArrayList<CommonWeal> imageList = new ArrayList<CommonWeal>();
      
        // At most four items are shown, matching the four indicator drawables in getDoutImgList,
        // so position % size always indexes within both lists.
        if(imgList.size() > 4) {
        	for(int i = 0; i < 4 ;i++) {
        		imageList.add(imgList.get(i));
        	}
        }
        else {
        	imageList.addAll(imgList);
        }
        if (imageList != null && imageList.size()>0) {
	          loveSlide.setAdapter(new LoveTopImgAdapter(this.getApplicationContext(), imageList));
	          loveSlide.setFocusable(true);
	          daotImgList = getDoutImgList();
	          
	          loveSlide.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	              public void onItemSelected(AdapterView<?> parent, View view,
	                      int position, long id) {
	            	  
	            	 // The modulo wraps positions past the end; with 3 items, position 4 maps to
	            	 // index 1.
	            	 String title =  imageList.get(position % imageList.size()).getTitle();
	            	 
	            	 // A 20-character title becomes its first 15 characters plus "...".
	            	 if(title.length() > 15) {
	            		 title = title.substring(0, 15) + "...";
	            	 }
	            	  
	                 slide_title_msg.setText(title);
	
	                 slide_dout_img.setBackgroundResource(daotImgList.get(position % imageList.size()));
	              }
	
	              public void onNothingSelected(AdapterView<?> parent) {
	
	              }
	             });
	          }
	}
	
	@Override
	public void onRefresh() {
		
		// The pull indicator is stopped at once, not after the request completes.
		loveList.stopRefresh();
		
		if(!AndroidUtils.isNetworkConnected(getApplicationContext())){
			AndroidUtils.toastInCenter("请检查网络");
			return;
		}
		
		refreshData();
		
	}
	
	@Override
	public void onLoadMore() {
		// Pull loading is disabled in onCreate, and this handler only checks connectivity.
		loveList.stopLoadMore();
		if(!AndroidUtils.isNetworkConnected(getApplicationContext())){
			AndroidUtils.toastInCenter("请检查网络");
			return;
		}
		
		
	}
	
	/**
	 * Entry i is the indicator for slide i, for slides 0 to 3.
	 */
	public List<Integer> getDoutImgList() {
		
		List<Integer> list = new ArrayList<Integer>();
		list.add(R.drawable.daot);
		list.add(R.drawable.daottwo);
		list.add(R.drawable.daotthree);
		list.add(R.drawable.daotfour);
		
		return list;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
	    // The back icon closes this screen.
	    case R.id.back_love_activity:
			LoveActivity.this.finish();
			break;
	    }

	}
}
