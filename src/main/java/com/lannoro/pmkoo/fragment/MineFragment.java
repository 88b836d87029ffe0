/*
 * Runs the user's "mine" page: name, avatar, an animated balance, a sign-in button, a list of
 * recent orders under a header view, and a background image the user can replace. onCreateView
 * builds the views and listeners once and keeps rootView; later calls only detach it from its old
 * parent and return it. Each onResume runs initView, which reloads profile fields from
 * UserSharepreferenceHelper, restarts the balance animation and asks the server for sign status,
 * and then runs onInit, which loads the first page of orders. A sign-in tap chains two posts
 * (sign, then one ad) before showing a SignDialog whose close re-enables the button and refreshes
 * user info. A picked background is shown and stored at once, decoded on a worker thread, and
 * uploaded from the handler's thread.
 */
package com.lannoro.pmkoo.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.OrderListActivity;
import com.lannoro.pmkoo.activity.PaihangActivity;
import com.lannoro.pmkoo.activity.ShakeActivity;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.adapter.OrderListAdapter;
import com.lannoro.pmkoo.model.Order;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ActiveShakePopWindow;
import com.lannoro.pmkoo.widget.SharePopubWindowInvate;
import com.lannoro.pmkoo.widget.SignDialog;
import com.lannoro.pmkoo.xlistview.XListView;
import com.tencent.map.geolocation.TencentLocationManager;
import com.utils.AndroidUtils;
import com.utils.CommonCallback;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.List;

/**
 * Acts as the pull-to-refresh listener for the order list and as the click handler for the
 * background image only; every other button gets its own anonymous listener inside onCreateView.
 */
public class MineFragment extends BnFragment implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Passed to OrderListAdapter as its second constructor argument.
	 */
	private static final int START = 0;
	/**
	 * Kept across onCreateView calls so inflation, lookups and listener wiring happen only on the
	 * first call.
	 */
	private View rootView;
	private View topView;
	private TextView usernameTV;
	private ImageView user_avatarIV;
	private TextView availableCreditTV;
	private RadioButton signBtn;
	private TextView lookMore;
	private RelativeLayout noOrderRly;
	private ImageButton inviteBtn;
	
	private XListView listView;
	private OrderListAdapter orderListAdapter;
	/**
	 * Set to 1 before every order request; nothing in this class increments it.
	 */
	private int pageIndex = 1;
	private ImageButton waveBtn;
	private ImageButton paihangbang;
	private TencentLocationManager mLocationManager;
	private String latitude;
	private String longitude;
	private DisplayImageOptions options;
	private ImageView backImg;

	/**
	 * Bound to the looper of the thread that constructs the fragment; it drives the balance
	 * animation and hands the decoded background bitmap back for upload.
	 */
	private Handler handler=new Handler();
	/**
	 * Target balance as text: available credit divided by 100 as a float, so a stored 1234 becomes
	 * "12.34".
	 */
	private String money;
	/**
	 * False while a sign request is in flight; always written together with signBtn's enabled
	 * state.
	 */
	private boolean state_for_sign=true;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,@Nullable Bundle savedInstanceState) {
		if (null == rootView) {
			// Options for the background image, with the same drawable shown while loading and on
			// failure; RGB_565 uses two bytes per pixel.
			options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.beijing)
				.showImageOnFail(R.drawable.beijing)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		
			rootView=inflater.inflate(R.layout.minefragment, container, false);
			// Inflated without a parent so it can be attached as the list's header and scroll with
			// the order rows.
			topView=inflater.inflate(R.layout.minefragment_header, null);
			backImg=(ImageView) topView.findViewById(R.id.main_background_img);
			backImg.setOnClickListener(this);
			noOrderRly=(RelativeLayout) topView.findViewById(R.id.mine_fragment_no_order_rly);
			lookMore=(TextView) topView.findViewById(R.id.mine_order_list_more);
			listView=(XListView) rootView.findViewById(R.id.guess_you_like_list);
			listView.addHeaderView(topView);
			listView.setXListViewListener(this);
			orderListAdapter=new OrderListAdapter(getActivity(), START);
			listView.setAdapter(orderListAdapter);
			listView.setPullRefreshEnable(true);
			listView.setPullLoadEnable(true);
			listView.setFooterDividersEnabled(true);
			// Load-more was just enabled; this turns it and the footer dividers off again, leaving
			// pull-to-refresh as the only gesture.
			notShowListviewFood();
			
			// Must come after listView, noOrderRly and orderListAdapter are assigned above, since
			// the order callback uses all three.
			onInit();
			
			usernameTV=(TextView) rootView.findViewById(R.id.user_name);
			user_avatarIV=(ImageView) rootView.findViewById(R.id.mine_fragment_user_avatar);
			availableCreditTV=(TextView) rootView.findViewById(R.id.main_available_credit);
			TextView jinbi=(TextView) rootView.findViewById(R.id.jinbi);
			jinbi.getPaint().setFakeBoldText(true);
			signBtn=(RadioButton) rootView.findViewById(R.id.sign);
			inviteBtn=(ImageButton) rootView.findViewById(R.id.invite);
			waveBtn=(ImageButton) rootView.findViewById(R.id.wave);
			paihangbang=(ImageButton) rootView.findViewById(R.id.paihangbang);
			
			mLocationManager = TencentLocationManager.getInstance(getActivity());

		paihangbang.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				startActivity(new Intent(getActivity(),PaihangActivity.class));
			}
		});

		 lookMore.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					startActivity(new Intent(getActivity(),OrderListActivity.class));
				}
			});
		 
		 
		 user_avatarIV.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					Intent intent=new Intent(getActivity(),UserCenterActivity.class);
					getActivity().startActivity(intent);
				}
			});
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShareInfo shareInfo = ShareInfo.genYqzjbInstance();
				// Builds the share popup from the invite share info, anchored to the invite
				// button, with 2 as its last argument.
				SharePopubWindowInvate shareWindow = new SharePopubWindowInvate(getActivity(), inviteBtn, shareInfo, 2);

			}
		});
		waveBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!AndroidUtils.isNetworkConnected(getActivity())) {
					AndroidUtils.toastInCenter("请检查网络");
				}
				String phone_num=UserSharepreferenceHelper.getPmAcountPhone();
				// With no stored phone number, an activation popup anchored to the shake button
				// appears instead of ShakeActivity opening.
				if(TextUtils.isEmpty(phone_num)){
					ActiveShakePopWindow activeWindow=new ActiveShakePopWindow(getActivity(),waveBtn);

					return;
				}
				Intent mIntent = new Intent(getActivity(), ShakeActivity.class);
				startActivity(mIntent);
				
			}
		});
	 signBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Disabling first blocks duplicate sign requests from repeated taps; the
					// button is enabled again only in the no-network branch below or in the
					// dialog's close listener.
					state_for_sign=false;
					signBtn.setEnabled(state_for_sign);
					if (!AndroidUtils.isNetworkConnected(getActivity())) {
						AndroidUtils.toastInCenter("请检查网络");
						state_for_sign=true;
						signBtn.setEnabled(state_for_sign);
						return;
					}
					
					
					Long userId = UserSharepreferenceHelper.getAccountId();
					String token = UserSharepreferenceHelper.getToken();
					String deviceName = AndroidUtils.getDeviceName();
					String osName = AndroidUtils.getOSName();
					RequestParams params = new RequestParams();
					// Device model and OS name are sent only when non-empty.
					if (!AndroidUtils.isNullOrEmptyString(deviceName)) {
						params.put("model", deviceName);
					}
					if (!AndroidUtils.isNullOrEmptyString(osName)) {
						params.put("os", osName);
					}
					params.put("userId", userId);
					params.put("token", token);
					// Coordinates come from stored preferences, not from mLocationManager.
					params.put("latitude", UserSharepreferenceHelper.getLatitude());
					params.put("longitude", UserSharepreferenceHelper.getLongitude());

					PmkerClient.post(NetConf.SIGN, params, new PmkerClient.Callback() {
						
						@Override
						public void handleResult(boolean suceess, String msg,
								JSONObject data) {
							// Stays 0 when signing fails, so the dialog then gets credit 0
							// together with isSignFailed true.
							int credit=0;
							if (suceess) {
								// Records the sign time, then redraws the button from
								// UserSharepreferenceHelper.isSign() before reading the awarded
								// credit.
								UserSharepreferenceHelper.setSignTime(System.currentTimeMillis());
								setSignStatus();
								credit = data.getInteger("credit");
							}
							// Copied into finals so the nested ad callback can read them.
							final boolean isSignFailed = !suceess;
							final int finalCredit = credit;
							
									// 获取一条广告后弹出签到dialog
									RequestParams params = new RequestParams();
									params.put("limit", 1);
									
									// The ad request is sent whether signing succeeded or not; its
									// callback shows the dialog in both cases, with storeEntity
									// left null when the fetch fails or returns no items.
									PmkerClient.post(NetConf.GET_GOOD_AD, params, new PmkerClient.Callback() {
										
										@Override
										public void handleResult(boolean suceess, String msg,
												JSONObject data) {
											
											StoreEntity storeEntity = null;
											
											if (suceess) {
												JSONArray goodAdJSONObjects = data.getJSONArray("randomArticleNGoods");
												
												List<StoreEntity> storeEntities = StoreEntity.getStoreEntity(goodAdJSONObjects);
												if (null != storeEntities && storeEntities.size() > 0) {
													storeEntity = storeEntities.get(0);
												}
											}

											// Receives the credit, the failure flag and at most
											// one ad entity.
											SignDialog dialog = new SignDialog(getActivity(), finalCredit, isSignFailed, storeEntity);
											dialog.addCloseDialogListener(new SignDialog.CloseDialogListener() {
												
												@Override
												public void onClose() {
													state_for_sign=true;
													signBtn.setEnabled(state_for_sign);
													// Once user info is refreshed, initView redraws name
													// and avatar, restarts the balance count from zero
													// and re-queries sign status.
													AndroidUtils.refreshUserInfo(new CommonCallback() {
														
														@Override
														public void callback() {
															initView();
														}
													});
												}
											});
											dialog.show();
										}
									});
						}
					});
				}
			});
		} else {
			// The cached view may still sit in the previous container; Android throws
			// IllegalStateException if a view that already has a parent is added again, so it is
			// detached first.
			ViewGroup rootParent = (ViewGroup) rootView.getParent();
			if(null != rootParent){
				rootParent.removeView(rootView);
			}
		}

		return rootView;
	}
	
	@Override
	public void onResume() {
		// Runs on every resume, so returning from the user center or the sign dialog shows fresh
		// profile data and orders.
		initView();
		onInit();
		super.onResume();
	}
	
	private void initView(){
		// The avatar loads only when a URL is stored; otherwise the view keeps whatever it showed
		// before.
		String imgurl=UserSharepreferenceHelper.getUserImgurl();
		if(!AndroidUtils.isNullOrEmptyString(imgurl)){
			DisplayImageOptions options_for_avatar = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.avatar_default)
			.showImageOnFail(R.drawable.avatar_default)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(imgurl, user_avatarIV,options_for_avatar);
		
		}
		String userNameStr = UserSharepreferenceHelper.getNickName();
		if (AndroidUtils.isNullOrEmptyString(userNameStr)) {
			// Falls back to the account id as the name; string concatenation turns a null id into
			// "null".
			usernameTV.setText(UserSharepreferenceHelper.getAccountId()+"");
		} else {
			usernameTV.setText(userNameStr);
		}

		// Reset to "0.00" so each call animates up from zero toward money.
		availableCreditTV.setText("0.00");
		money=UserSharepreferenceHelper.getAvailableCredit()/100f+"";
		startTimer();
		initSignStatus();
		// Priority is the locally picked image URI, then the server background URL, then the
		// default drawable.
		if (!TextUtils.isEmpty(UserSharepreferenceHelper.getUpdateDynamicBackImg())) {
			ImageLoader.getInstance().displayImage(UserSharepreferenceHelper.getUpdateDynamicBackImg(), backImg,options);
		} else if (!TextUtils.isEmpty(UserSharepreferenceHelper.getDynamicBackImg())) {
			ImageLoader.getInstance().displayImage(UserSharepreferenceHelper.getDynamicBackImg(), backImg,options);
		} else {
			backImg.setBackgroundResource(R.drawable.moren_beijing);
		}
	}
	
	/**
	 * Asks the server for sign status; "signed" equal to 1 stores signed state plus the current
	 * time, any other value stores unsigned, and a failed request leaves the stored state as it
	 * was.
	 */
	private void initSignStatus() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		params.put("token", UserSharepreferenceHelper.getToken());
		PmkerClient.post(NetConf.SIGN_STATUS, params, new PmkerClient.Callback() {

			@Override
			public void handleResult(boolean suceess, String msg,
					JSONObject data) {
				if (suceess) {
					int signed = data.getInteger("signed");
					if (1 == signed) {
						UserSharepreferenceHelper.setSignTime(System.currentTimeMillis());
						UserSharepreferenceHelper.setSignState(true);
						
						setSignStatus();
					} else {
						UserSharepreferenceHelper.setSignState(false);
						setSignStatus();
					}
				}
			}
		});
	}

	/**
	 * Picks the button drawable purely from the stored sign state, so it must run after that state
	 * is written.
	 */
	private void setSignStatus() {
		if (UserSharepreferenceHelper.isSign()) {
			signBtn.setBackgroundResource(R.drawable.sign_has_signed);
		} else {
			signBtn.setBackgroundResource(R.drawable.btn_sign);
		}
	}
	
	/**
	 * 获取最近订单
	 */
	private void onInit() {
		// Without network or login it returns before posting, leaving the list and the no-order
		// view untouched.
		if (!AndroidUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			return;
		}
		pageIndex = 1;
		RequestParams params = new RequestParams();
		Long userId = UserSharepreferenceHelper.getAccountId();
		String token = UserSharepreferenceHelper.getToken();
		// An account id below 1000 is treated as not logged in, the same as a null id or an empty
		// token.
		if (null == userId || userId < 1000 || AndroidUtils.isNullOrEmptyString(token)) {
			Toast.makeText(PmApplication.getInstance(), "请先登录",Toast.LENGTH_LONG).show();
			return;
		}
		params.put("userId", userId);
		params.put("token", token);
		// Order type 0 with page 1 requests the first page of main orders.
		int MAIN = 0;
		params.put("orderType", MAIN);
		params.put("pageIndex", pageIndex);

		PmkerClient.post(NetConf.GET_ORDER_LIST,params,new PmkerClient.Callback() {

			@Override
			public void handleResult(boolean suceess, String msg,
					JSONObject data) {
				
				if(suceess){
					JSONArray orders=data.getJSONArray("salesOrderList");
					List<Order>list=Order.getOrdersformain(orders);
					// A non-empty page replaces the adapter's rows; an empty page shows the
					// no-order layout but keeps any rows already there.
					if(list.size()>0){
						noOrderRly.setVisibility(View.GONE);
						orderListAdapter.replaceDataAndNotify(list);
					}else{
						noOrderRly.setVisibility(View.VISIBLE);
					}
				}else{
					// On failure load-more is switched off again before the toast.
					notShowListviewFood();
					Toast.makeText(PmApplication.getInstance(), "获取失败", Toast.LENGTH_LONG).show();
				}
				
			}
		});

	}

	private void notShowListviewFood() {
		listView.setPullLoadEnable(false);
		listView.setFooterDividersEnabled(false);
	}

	@Override
	public void onRefresh() {
		// Same request as onInit, but every exit path calls stopRefresh so the pull header stops,
		// and the no-order layout is never changed here.
		if (!AndroidUtils.isNetworkConnected(getActivity())) {
			Toast.makeText(getActivity(), "请检查网络", Toast.LENGTH_SHORT).show();
			listView.stopRefresh();
			return;
		}
		pageIndex = 1;
	RequestParams params = new RequestParams();
		
		Long userId = UserSharepreferenceHelper.getAccountId();
		String token = UserSharepreferenceHelper.getToken();
		if (null == userId || userId < 1000 || AndroidUtils.isNullOrEmptyString(token)) {
			Toast.makeText(PmApplication.getInstance(), "请先登录",Toast.LENGTH_LONG).show();
			listView.stopRefresh();
			return;
		}
		params.put("userId", userId);
		params.put("token", token);
		int MAIN = 0;
		params.put("orderType", MAIN);
		params.put("pageIndex", pageIndex);

		PmkerClient.post(NetConf.GET_ORDER_LIST,params,new PmkerClient.Callback() {

			@Override
			public void handleResult(boolean suceess, String msg,
					JSONObject data) {
				if(suceess){
					JSONArray orders=data.getJSONArray("salesOrderList");
					List<Order>list=Order.getOrdersformain(orders);
					if(list.size()>0){
						
						orderListAdapter.replaceDataAndNotify(list);
					}
				}else{
					Toast.makeText(PmApplication.getInstance(), "获取失败", Toast.LENGTH_LONG).show();
				}
				// Reached after both success and failure, ending the refresh animation once the
				// response arrives.
				listView.stopRefresh();
			}
		});

	}

	@Override
	public void onLoadMore() {
		
		
	}
	
	// 余额从当前显示值逐步递增到实际值的动画
	private Runnable run=new Runnable() {
		
		@Override
		public void run() {
			
			String availablenumber="0";
			double nextValue=0;
			// Commas added by earlier ticks are stripped so the current text parses back into a
			// number.
			if(availableCreditTV.getText().toString().indexOf(",")>=0)
			{
				 availablenumber=availableCreditTV.getText().toString().replace(",", "");
			}else
			{
				 availablenumber=availableCreditTV.getText().toString();
			}
			 nextValue=Double.parseDouble(availablenumber);
			double target=Double.parseDouble(money);
			// Step size grows with the target's magnitude; for example, a target of 500 adds 13.21
			// per tick.
			if(target>99999){
				nextValue += 12131.12;
			}else if(target>9999){
				nextValue += 1213.21;
			}else if(target>999){
				nextValue += 102.12;
			}else if(target>99){
				nextValue += 13.21;
			}else{
				nextValue += 1.74;
			}
			// Intermediate values are shown only while below 90% of target. For a target of 500
			// the threshold is 450: 34 steps reach 449.14, the 35th gives 462.35, so "500.0" is
			// shown; that is still below 500, so one more tick parses "500.0", reaches 513.21 and
			// stops.
			if(nextValue<(target-target/10)){
				// Rounds to two decimals via format and parse; String.valueOf then drops a
				// trailing zero, e.g. 26.4 rather than 26.40.
				double rounded=Double.parseDouble(String.format("%.2f", nextValue));
				String strI=String.valueOf(rounded);
				// Grouping counts g characters from the end: the decimal point, the decimals and
				// three digits. For example, "12345.67" becomes "12,345.67" and "60655.6" becomes
				// "60,655.6".
				int g=strI.length()-strI.indexOf(".")+3;
				if(strI.length()<=g){
					availableCreditTV.setText(strI);
				}else if(strI.length()>g&&strI.length()<=g+3){
					availableCreditTV.setText(strI.substring(0, strI.length()-g)
							+","+strI.substring(strI.length()-g));
				}else{
					// Longer strings get two commas; "1234567.8" has g of 5 and length 9, so it
					// becomes "1,234,567.8".
					availableCreditTV.setText(strI.substring(0, strI.length()-g-3)
							+","+strI.substring(strI.length()-g-3,strI.length()-g)+
							","+strI.substring(strI.length()-g));
				}
				
			}else{
				// The final text is money itself, so it keeps Float's formatting, such as "500.0".
				String stt=money;
				// Grouped the same way, so "10000.0" becomes "10,000.0".
				int g=stt.length()-stt.indexOf(".")+3;
				if(stt.length()<=g){
					availableCreditTV.setText(stt);
				}else if(stt.length()>g&&stt.length()<=g+3){
					availableCreditTV.setText(stt.substring(0, stt.length()-g)
							+","+stt.substring(stt.length()-g));
				}else{
					availableCreditTV.setText(stt.substring(0, stt.length()-g-3)
							+","+stt.substring(stt.length()-g-3, stt.length()-g)+
							","+stt.substring(stt.length()-g));
				}
			}
			
			// Reposts itself after 1 ms until the parsed value reaches the target.
			if(nextValue<Double.parseDouble(money)){
				handler.postDelayed(run, 1);
			}
		}
	};
	
	
	
	private void startTimer(){
		// Removing any pending post first keeps a second animation loop from running alongside the
		// first.
		handler.removeCallbacks(run);
		handler.postDelayed(run,1);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The background image is the only view routed to this handler.
		case R.id.main_background_img:
			// 选择背景图片
			AlertDialog.Builder builderForImage = new AlertDialog.Builder(getActivity());
			String[] items = { "选择本地照片"};
			builderForImage.setItems(items, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog,int which) {
					Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
					galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
					galleryIntent.setType("image/*");
					// The result comes back in onActivityResult under this request code.
					startActivityForResult(galleryIntent, PIC_REQUEST_CODE_JIEPAI);
				}
			}).show();
			break;
	}
		
	}
	
	/**
	 * Matches the picker request with its result.
	 */
	private static final int PIC_REQUEST_CODE_JIEPAI = 10086;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED means nothing was picked.
		if (resultCode == Activity.RESULT_CANCELED)
		{
			return;
		}
		// Request codes other than the picker's are ignored.
		switch (requestCode) {
		
		case PIC_REQUEST_CODE_JIEPAI:
			// Shown and saved before the upload finishes; initView prefers this local URI over the
			// server URL.
			ImageLoader.getInstance().displayImage(data.getData().toString(), backImg,options);
			UserSharepreferenceHelper.setUpdateDynamicBackImg(data.getData().toString());
			// The decode runs on its own thread; the upload is started back on the UI thread.
			final String picked = data.getData().toString();
			new Thread(new Runnable() {
				@Override
				public void run() {
					// loadImageSync blocks, so it runs off the UI thread; a null result is skipped
					// by uploadImage's null check.
					final Bitmap decoded = ImageLoader.getInstance().loadImageSync(picked);
					handler.post(new Runnable() {
						@Override
						public void run() {
							uploadImage(decoded);
						}
					});
				}
			}).start();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Encodes the bitmap as PNG, which is lossless so the quality value has no effect, and posts
	 * it as "bgImage" with the user's credentials; does nothing for a null bitmap.
	 */
	private void uploadImage(Bitmap photo) {
		if (photo != null) {
			try {
				RequestParams params = new RequestParams();
				params.put("userId",UserSharepreferenceHelper.getAccountId());
				params.put("token", UserSharepreferenceHelper.getToken());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				photo.compress(Bitmap.CompressFormat.PNG, 100, baos);
				// toByteArray returns a copy, so closing baos afterwards does not affect the
				// stream being uploaded.
				ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
				params.put("bgImage", isBm, "backImg.png");
				baos.close();
				PmkerClient.post(NetConf.UPLOAD_AVATAR, params, new PmkerClient.Callback() {
					@Override
					public void handleResult(boolean suceess, String msg,JSONObject data) {
						if (suceess) {
							JSONObject user = data.getJSONObject("user");
							// The stored URL is a fixed upload prefix plus the file name returned
							// in the user object; it becomes the fallback used when no local pick
							// is stored.
							String back ="http://img.media.example:9300/upload/"+ user.getString("bgImage");
							UserSharepreferenceHelper.setDynamicBackImg(back);
							AndroidUtils.toastInCenter("上传成功");
						} else {
							AndroidUtils.toastInCenter("上传失败");
						}
					}
				});

			} catch (Exception e) {
				// Errors while building or sending the request are only printed; the user sees no
				// toast.
				e.printStackTrace();
			}

		}

	}

}
