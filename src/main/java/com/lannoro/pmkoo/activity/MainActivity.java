/*
 * Runs the app's main screen: a three-tab bottom bar that swaps fragments into one container, a
 * slide-out drawer showing the user's credit, ID, avatar and menu, and a background location
 * lookup. onCreate first logs in again when no phone number is stored. It then builds the
 * fragments and the drawer, refreshes user info, checks for an app update and asks the server for
 * a current activity whose share dialog may be shown. Location starts in initUserMsg, so on every
 * onResume, and stops on the first good fix or in onPause. mLocationManager is null between a stop
 * and the next resume. User state is read from and written to UserSharepreferenceHelper
 * throughout.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.bluemor.reddotface.view.DragLayout;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.adapter.SlideListAdapter;
import com.lannoro.pmkoo.fragment.DynamicFragment;
import com.lannoro.pmkoo.fragment.MineFragment;
import com.lannoro.pmkoo.fragment.Shopfragment;
import com.lannoro.pmkoo.model.ActiveEntity;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.service.ReceiverServiece;
import com.lannoro.pmkoo.thirdpart.ThirdPartClient;
import com.lannoro.pmkoo.widget.ActiveDialog;
import com.lannoro.pmkoo.widget.CircleImageView;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;
import com.utils.AndroidUtils;
import com.utils.UpdateAppUtils;

import java.util.ArrayList;

public class MainActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TencentLocationListener {
	/**
	 * Time in milliseconds of the last back press that showed the exit hint; starting at 0 means
	 * the first press always shows it.
	 */
	private long exitTime = 0;
	private RadioGroup group;
	/**
	 * Order must match the tab bar's children: index 0 shop, 1 mine, 2 dynamic, because
	 * onCheckedChanged picks a fragment by the checked child's index.
	 */
	private ArrayList<Fragment> fragments;
	private Shopfragment shopfragment;
	private MineFragment mineFragment;
	private DynamicFragment dynamicFragment;
	private ImageView slide_bg;
	private ListView lv; // ListView列表
	private DragLayout dl;
	private CircleImageView avatorImg;
	private TextView username;
	private TextView avalibableCreate;
	private TextView slideIdTxt;
	private DisplayImageOptions options;

	private TencentLocationManager mLocationManager;
	private String latitude;
	private String longitude;
	/**
	 * Counts reward-claim failures across every checkActiveOrder call in this activity instance;
	 * it is not reset, so only one retry is ever made per instance.
	 */
	private int activeOrderRetries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// remove title
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);

		// Runs before any view is found; its callback only stores the mobile number, so it does
		// not touch views.
		loginRefresh();

		// Must run before the list below is filled, or the list would hold null fragments.
		initView();
		// Start initialize
		group = (RadioGroup) this.findViewById(R.id.main_tab_bar);
		group.setOnCheckedChangeListener(this);
		fragments = new ArrayList<Fragment>();
		fragments.add(shopfragment);
		fragments.add(mineFragment);
		fragments.add(dynamicFragment);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		// Shows the first tab's fragment at start without changing the tab bar's checked button.
		transaction.replace(R.id.main_framelayout, fragments.get(0));
		transaction.commit();

		slide_bg = (ImageView) findViewById(R.id.main_slide_bg);
		slide_bg.setOnClickListener(this);
		avatorImg = (CircleImageView) findViewById(R.id.iv_bottom);
		username = (TextView) findViewById(R.id.main_username);
		slideIdTxt = (TextView) findViewById(R.id.slide_id);

		// Needs avatorImg, username and slideIdTxt found just above, and also starts location.
		initUserMsg();
		initDragLayout();
		// Slide state is false on the first tab; onCheckedChanged sets it true for the other two
		// tabs and false again for the first.
		dl.setSlide_state(false);

		// do background
		doInBg();
		//检查新活动
		checkActive();
	}

	private void initView() {
		shopfragment = new Shopfragment();
		mineFragment = new MineFragment();
		dynamicFragment = new DynamicFragment();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Example: a press at 10000 ms shows the hint and stores 10000. A press at 11500 is
			// only 1500 ms later, so it exits; a press at 12500 would instead show the hint again.
			if ((System.currentTimeMillis() - exitTime) > 2000) {
				Toast.makeText(getApplicationContext(), "再按一次退出程序", Toast.LENGTH_SHORT).show();
				exitTime = System.currentTimeMillis();

			} else {

				PmApplication.getInstance().clearActivityStack(); // 清空activity栈 代表程序退出
				System.gc();
				ImageLoader.getInstance().clearMemoryCache();
				// With the lock-screen setting on, the process is kept alive and only the activity
				// stack is cleared.
				if(!UserSharepreferenceHelper.isLockScreen()) {
					System.exit(0);
				}
			}
			// Consumes the back press so the default handling does not also finish the activity.
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		// Starts ReceiverServiece every time this activity is destroyed, including after the
		// double-back exit.
		startService(new Intent(getApplicationContext(),
				ReceiverServiece.class));
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Closes the drawer so it is not left open when the user comes back.
		dl.close();
		// stopLocation may already have run after a fix, leaving the manager null.
		if (mLocationManager != null) {
			stopLocation(null);
		}
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Rereads credit, ID, avatar and name, which other screens may have changed, and restarts
		// location.
		initUserMsg();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An account id of 0 or less means no logged-in user, so the screen closes rather than run
		// without one.
		if (UserSharepreferenceHelper.getAccountId() <= 0) {
			finish();
		}
	}

	private void doInBg() {
		// When offline, both the user-info refresh and the update check are skipped, and this
		// class does not try them again later.
		if (AndroidUtils.isNetworkConnected(this)) {
			AndroidUtils.refreshUserInfo(null);
			// 启动app强制检查升级
			UpdateAppUtils.updateWhileStartActivity(this, group);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.main_slide_bg:
			dl.open();
			break;
		}

	}

	private void initUserMsg() {
		// Fetched again on every call because stopLocation sets the field to null.
		mLocationManager = TencentLocationManager.getInstance(this);
		avalibableCreate = (TextView) findViewById(R.id.main_available_credit);
		// The stored value is divided by 100, so a stored 12345 shows as RMB : 123.45.
		avalibableCreate.setText("RMB : " + UserSharepreferenceHelper.getAvailableCredit() / 100.0f);
		slideIdTxt.setText("ID : " + UserSharepreferenceHelper.getAccountId());
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		String imgUrl = UserSharepreferenceHelper.getUserImgurl();
		// With no URL, the avatar keeps whatever image the layout gives it.
		if(!AndroidUtils.isNullOrEmptyString(imgUrl)){
			ImageLoader.getInstance().displayImage(imgUrl, avatorImg, options);
		}

		avatorImg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplication(), UserCenterActivity.class);
				MainActivity.this.startActivity(intent);
			}
		});
		String userNameStr = UserSharepreferenceHelper.getNickName();
		// With no nickname, the numeric account id is shown instead.
		if (AndroidUtils.isNullOrEmptyString(userNameStr)) {
			username.setText(UserSharepreferenceHelper.getAccountId() + "");
		} else {
			username.setText(userNameStr);
		}
		// Location therefore starts in onCreate and again on each onResume.
		startLocationon();
	}

	/**
	 * 侧滑列表初始化
	 */
	private void initDragLayout() {

		lv = (ListView) findViewById(R.id.slide_list);
		SlideListAdapter mAdapter = new SlideListAdapter(getApplicationContext());

		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions must match the row order of SlideListAdapter; any position past 6 does
				// nothing.
				switch (position) {
					case 0: // 我的订单
						startActivity(new Intent(MainActivity.this, OrderListActivity.class));
						break;
					case 1: // 我的 收藏
						startActivity(new Intent(MainActivity.this, MyCollectActivity.class));
						break;
					case 2: // 我的 消息
						startActivity(new Intent(MainActivity.this, MyMessageActiviy.class));
						break;
					case 3: // 我的 地址
						startActivity(new Intent(MainActivity.this, AddressListActivity.class));

						break;
					case 4: // 喜欢的 品
						startActivity(new Intent(MainActivity.this, LoveActivity.class));

						break;
					case 5: // 我的 推荐人
						startActivity(new Intent(MainActivity.this, TuijianActivity.class));
						break;
					case 6: // 系统 设置
						startActivity(new Intent(MainActivity.this, SettingActivity.class));
						break;
				}

			}
		});

		dl = (DragLayout) findViewById(R.id.dl);

		dl.setDragListener(new DragLayout.DragListener() {

			@Override
			public void onOpen() {
			}

			@Override
			public void onClose() {
			}

			@Override
			public void onDrag(float percent) {
			}
		});
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int i) {
		// The checked id i is not used. The checked child's index selects the fragment, so every
		// child must be a RadioButton, in the same order as fragments. Example: with the second
		// button checked, num is 1, mineFragment is shown and slide state becomes true.
		int radioCount = group.getChildCount();
		// If no button is checked, num stays 0 and the first tab is shown.
		int num = 0;
		for (int j = 0; j < radioCount; j++) {
			RadioButton btnButton = (RadioButton) group.getChildAt(j);
			if (btnButton.isChecked()) {
				num = j;
				break;
			}
		}
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		switch (num) {
			case 0:
				// Declared in the first case, but all cases share the switch block's scope, so
				// cases 1 and 2 reuse it.
				Fragment fragment = null;
				// 创建Fragment类的示例，开启事物，并替换
				fragment = fragments.get(0);
				transaction.replace(R.id.main_framelayout, fragment);
				transaction.commit();
				dl.setSlide_state(false);
				break;
			case 1:
				// 创建Fragment类的示例，开启事物，并替换
				fragment = fragments.get(1);
				transaction.replace(R.id.main_framelayout, fragment);
				transaction.commit();
				dl.setSlide_state(true);
				break;
			case 2:
				fragment = fragments.get(2);
				// 替换fragment
				transaction.replace(R.id.main_framelayout, fragment);
				transaction.commit();
				dl.setSlide_state(true);
				break;
			default:
				break;
		}

	}

	private void checkActive() {
		RequestParams params = new RequestParams();
		Long userId = UserSharepreferenceHelper.getAccountId();
		String token = UserSharepreferenceHelper.getToken();
		params.put("userId", userId);
		params.put("token", token);
		PmkerClient.post(NetConf.CHECK_ACTIVE, params, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String errCode, JSONObject obj) {
				if (isSuccess) {
					// A successful reply without an activity object shows nothing and leaves the
					// stored activity id unchanged.
					JSONObject activityJson = obj.getJSONObject("activity");
					if (activityJson != null) {
						final ActiveEntity entity = ActiveEntity.getActiveEntity(activityJson);
						ActiveDialog dialog = new ActiveDialog(MainActivity.this, entity,
								new ActiveDialog.ActiveDialogListener() {

									@Override
									public void onClick(View v) {

										ThirdPartClient shareClient = ThirdPartClient.getInstance();
										ShareInfo shareInfo = new ShareInfo();
										shareInfo.setTitle(entity.getActivityName());
										shareInfo.setContent("...");
										shareInfo.setImageUrl(entity.getImgShare());
										shareInfo.setTypeShare(2);
										shareInfo.setmContext(MainActivity.this);
										// The share link is the activity's page URL with the
										// current account id appended as the userId query
										// parameter.
										shareInfo.setLinkUrl(entity.getStaticUrl() + "?userId="
												+ UserSharepreferenceHelper.getAccountId());
										// Each share button first claims the reward through
										// checkActiveOrder and then opens that share; the close
										// button only counts one dismissal.
										switch (v.getId()) {
										case R.id.active_kongjian:
											checkActiveOrder(entity.getId());
											shareClient.shareToQzone(shareInfo);
											break;
										case R.id.active_pengyouquan:
											checkActiveOrder(entity.getId());
											shareClient.shareToWechatMoments(shareInfo);
											break;
										case R.id.active_weibo:
											checkActiveOrder(entity.getId());
											shareClient.shareToSinaWeibo(shareInfo);
											break;
										case R.id.active_close_dialog:
											int checkbackCount = UserSharepreferenceHelper
													.getActiveCheckBackCount();
											// Once this count reaches 3, the same activity's
											// dialog is no longer shown.
											UserSharepreferenceHelper.setActiveCheckbackCount(checkbackCount + 1);
											break;
										default:
											break;
										}

									}
								});
						// A stored id of 0 always shows the dialog. The same id shows it only
						// while fewer than 3 dismissals are stored. A new id shows it and resets
						// the count. Example: stored 7 with count 3 and server id 7 stays hidden;
						// server id 8 shows the dialog with count 0.
						if (UserSharepreferenceHelper.getActiveId() == 0) {
							dialog.show();
						} else if (UserSharepreferenceHelper.getActiveId() == entity.getId()) {
							if (UserSharepreferenceHelper.getActiveCheckBackCount() < 3) {
								dialog.show();
							}
						} else if (UserSharepreferenceHelper.getActiveId() != entity.getId()) {
							dialog.show();
							UserSharepreferenceHelper.setActiveCheckbackCount(0);
						}
						// Stored whether or not the dialog was shown, so the next launch compares
						// against this activity.
						UserSharepreferenceHelper.setActiveId(entity.getId());
						
					}
				}
			}
		});
		
	}

	/**
	 * 领取分享奖励，失败时重试一次
	 * 
	 * @param activityId
	 */
	private void checkActiveOrder(final long activityId) {
		RequestParams params = new RequestParams();
		Long userId = UserSharepreferenceHelper.getAccountId();
		String token = UserSharepreferenceHelper.getToken();
		params.put("userId", userId);
		params.put("token", token);
		params.put("activityId", activityId);
		PmkerClient.post(NetConf.SAVE_ACTIVE_ORDER, params, new PmkerClient.Callback() {
			
			@Override
			public void handleResult(boolean isSuccess, String errCode, JSONObject obj) {
				// Post-increment: the first failure sees 0, which is below 1, so it retries and
				// the counter becomes 1. A second failure sees 1 and stops. A success does
				// nothing.
				if (!isSuccess && activeOrderRetries++ < 1) {
					checkActiveOrder(activityId);
				}
			}
		});
	}

	@Override
	public void onStatusUpdate(String s, int i, String s1) {
		String msg = new StringBuilder().append("{name=").append(s)
				.append(", new status=").append(i).append(", desc=").append(s1)
				.append("}").toString();
	}

	@Override
	public void onLocationChanged(TencentLocation tencentLocation, int error, String reason) {
		// Only a good fix is saved; on failure the fields hold an error label and the reason, and
		// updates keep coming at the requested interval.
		if (error == TencentLocation.ERROR_OK) {
			latitude = String.valueOf(tencentLocation.getLatitude());
			longitude = String.valueOf(tencentLocation.getLongitude());
			// Stops after the first good fix, so each start yields at most one saved position.
			stopLocation(null);
			UserSharepreferenceHelper.setLatitude(latitude);
			UserSharepreferenceHelper.setLongitude(longitude);
		} else {
			latitude = "定位失败: ";
			longitude = reason;
		}
	}
	/**
	 * 开始定位
	 */
	public void startLocationon() {
		TencentLocationRequest request = TencentLocationRequest.create();
		// Asks for an update every 5000 ms until stopLocation removes the listener.
		request.setInterval(5000);
		mLocationManager.requestLocationUpdates(request, this);
		updateLocationStatus("");
	}

	/**
	 * 结束定位
	  */
	public void stopLocation(View view) {
		// Needs a non-null manager; onPause checks for one, and onLocationChanged only runs while
		// updates are registered.
		mLocationManager.removeUpdates(this);
		mLocationManager = null;
	}

	private void updateLocationStatus(String s) {
		latitude = s;
	}

	private void loginRefresh() {

		String phone = UserSharepreferenceHelper.getPmAcountPhone();
		// Logs in again only when no phone number is stored and there is no third-party id,
		// sending the stored account id and password; a success stores the returned mobile number
		// if it is not empty.
		if (TextUtils.isEmpty(phone)) {
			String thirdPartId = UserSharepreferenceHelper.getThirdPartId();
			if (TextUtils.isEmpty(thirdPartId)) {
				boolean isThirdPartLogin = false;
				String accountNum = UserSharepreferenceHelper.getAccountId() + "";
				String pwd = UserSharepreferenceHelper.getAccountPassword();
				RequestParams params = new RequestParams();
				params.put("isThirdPartLogin", isThirdPartLogin);
				params.put("accountNum", accountNum);
				params.put("pwd", pwd);
				PmkerClient.post(NetConf.LOGIN_URL, params, new PmkerClient.Callback() {

					@Override
					public void handleResult(boolean isSucess, String errorCode, JSONObject jo) {
						if (isSucess) {
							JSONObject userJo = jo.getJSONObject("user");
							String mobilePhoneNumber = userJo.getString("mobile");
							if (!TextUtils.isEmpty(mobilePhoneNumber)) {
								UserSharepreferenceHelper.setPmAcountPhone(mobilePhoneNumber);
							}
						}
					}
				});
			}
		}
	}
}
