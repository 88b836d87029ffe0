/*
 * Shows a full-screen lock view over the keyguard, counting itself in ScreenReceiver while it
 * lives. When launched with INTENT_FROM_RECEIVER it inflates the layout and loads screen entities
 * from DBUtils into a paging image carousel; otherwise it starts ReceiverServiece and closes at
 * once. StarLockView gets mHandler, and each gesture message it posts leads to one of these:
 * unlock, open the camera, open the QR scanner, show the share panel or open a linked topic. The
 * page-change listener keeps positon current, and each action that picks an entity reduces it
 * modulo allList size. A home-key broadcast also closes the lock, while back and volume keys are
 * swallowed.
 */
package com.lannoro.pmkoo.lockscreen;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.text.TextPaint;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mining.app.zxing.decoding.MipcaActivityCapture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.BaseActivity;
import com.lannoro.pmkoo.activity.TopicCommentItemActivity;
import com.lannoro.pmkoo.cermalutils.activity.PublishedActivity;
import com.lannoro.pmkoo.lockscreen.lockhelper.ScreenPagAdapter;
import com.lannoro.pmkoo.lockscreen.lockhelper.SwapImageview;
import com.lannoro.pmkoo.lockscreen.lockutils.ScreenRoteEntity;
import com.lannoro.pmkoo.model.PushEntity;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.model.TopicalEntity;
import com.lannoro.pmkoo.service.ReceiverServiece;
import com.lannoro.pmkoo.service.ScreenReceiver;
import com.lannoro.pmkoo.thirdpart.ThirdPartClient;
import com.lannoro.pmkoo.widget.CViewPager;
import com.utils.DBUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Lock screen shown over the keyguard. Views are bound only when it is started with
 * INTENT_FROM_RECEIVER set; otherwise it starts ReceiverServiece and finishes.
 */
public class ActivityLock extends BaseActivity{
	private static final String TAG = "ActivityLock";
	
	/**
	 * Values of Message.what handled by mHandler; 6 and 7 are not handled here and fall to the
	 * default branch.
	 */
	private static final int MSG_LAUNCH_HOME = 0;
	private static final int MSG_LAUNCH_CAMERA = 1;
	private static final int MSG_LAUNCH_LIKE = 2;
	private static final int MSG_LAUNCH_SHARE = 3;
	private static final int MSG_LAUNCH_LINKED = 4;
	private static final int MSG_DOWN=5;
	private static final int MSG_TOUCH_UP = 8;
	private static final int MSG_SLIDE = 9;
	
	public static final String INTENT_FROM_RECEIVER = "fromReceiver";
	private static final boolean DBG = true;
	/**
	 * Index 0 is empty because Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the
	 * value indexes this array directly: 4 gives 星期三.
	 */
	private static final String[] DAY_OF_WEEK = new String[]{"", "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};

	/**
	 * Keeps the ScreenReceiver count from being decreased more than once for this instance.
	 */
	private boolean bDestroied = false;
	private HomeReceiver mHomeReceiver = null;
	
	// 屏幕是否正处于解锁界面并显示状态
	private boolean mIsScreenOn = false;
	
	private RelativeLayout slideShowView;
	private StarLockView mLockView;
	private TextView txt_Data,txt_Time;
	private String cameraUrlpath="";
	private Size screenSize;
	private ImageView defaultView;
	private CViewPager screenPager;
	private List<ScreenRoteEntity> allList;
	private LinearLayout screenShareLayout;
	private ImageView ScreenImage,screenShortCancel;
	/**
	 * Index of the selected pager page; the pager starts near item 1000, so this is far larger
	 * than the list and is always taken modulo allList.size() before use.
	 */
	private int positon;
	// 自定义字体
	private Typeface mTypeface = null;
	@SuppressLint("UseSparseArrays")
	String path = Environment.getExternalStorageDirectory()+"/pmkooscreen/";
	private ScreenPagAdapter adapter;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "OnCreate");
        // The count is raised before the early-finish branch, so the decrement in onDestroy
        // balances both launch paths.
        ScreenReceiver.increaseActivityCount();

        getWindow().setFormat(PixelFormat.RGBA_8888);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DITHER);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
 		Intent fromIntent = getIntent();
		// Registered before the early exit, so onDestroy always has a receiver to unregister.
		if( mHomeReceiver == null ){
			mHomeReceiver = new HomeReceiver();
			final IntentFilter homeFilter = new IntentFilter( Intent.ACTION_CLOSE_SYSTEM_DIALOGS );
			registerReceiver( mHomeReceiver, homeFilter );
		}
		boolean bFromReceiver = fromIntent.getBooleanExtra( INTENT_FROM_RECEIVER, false );
		// A launch without the extra binds no views and only starts the service, so the code below
		// must not run on this path.
		if( !bFromReceiver ){
			Intent i = new Intent(this, ReceiverServiece.class);
			startService(i);
			finish();
			return;
		}else {
			setContentView(R.layout.lockscreen);
			initView();
		}
		File file = new File(path);
		if (!file.exists()) {
			file.mkdirs();
		}
		
		 if (allList == null) {
			 // Loaded once per instance; the list is later padded in place, so it is the padded
			 // list that the handlers index.
			 allList = DBUtils.getInstance().getEntityForScreen();
			 DBUtils.getInstance().getAllScreenRoteEntity();
		 }
		 Display display = getWindowManager().getDefaultDisplay();
		 screenSize = new Size(display.getWidth(),display.getHeight());
		 defaultView.setVisibility(View.GONE);
		 // Lists of one to three entries are repeated so the carousel has at least four pages: one
		 // entry becomes 2 then 4, two become 4, three become 6.
		 if (allList.size()>0) {
			 if (allList.size()==1) {
				 allList.addAll(allList);
				 allList.addAll(allList);
			}else if (allList.size()==2) {
				 allList.addAll(allList);
			 }else if (allList.size()==3) {
				 allList.addAll(allList);
			}
			 // Page views are built from each entity and sized to the display measured just above.
			 adapter = new ScreenPagAdapter(SwapImageview.swap(allList,getApplicationContext(),screenSize.width,screenSize.height));
			 screenPager.setAdapter(adapter);
			 // Starting far from zero leaves room to swipe in both directions; the page actually
			 // shown reaches positon through the page-change listener.
			 screenPager.setCurrentItem(1000);
			 adapter.notifyDataSetChanged();
		}else {
			// With no entities, a static default image replaces the carousel, and the share
			// handlers fall back to their empty-list branches.
			defaultView.setVisibility(View.VISIBLE);			
			screenPager.setVisibility(View.GONE);			
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("TAG", ">>>onstart");
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.i("TAG", ">>>stop");
	}
	
	@Override
	protected void onDestroy() {
		// Guards the decrement so it runs once even if onDestroy is reached again.
		if( !bDestroied ){
			ScreenReceiver.decreaseActivityCount();
			bDestroied = true;
		}
		Log.i("TAG", ">>>destory");
		super.onDestroy();
		if( mHomeReceiver != null ) {
			unregisterReceiver( mHomeReceiver );
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Must be set before refreshTime, which only writes the clock text while this is true; the
		// clock is refreshed on each resume and not on a timer here.
		mIsScreenOn = true;
		refreshTime();
	}
	class HomeReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The system sends this broadcast with reason "homekey" when Home is pressed; any
			// other reason leaves the lock showing.
			if( action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS) ){
				final String reason = intent.getStringExtra("reason");
				if( "homekey".equals(reason) ){					
					finishActivity();
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsScreenOn = false;
	}

	public void photo()
	{
		// The photo goes to a file named after the current time in milliseconds; its path is kept
		// in cameraUrlpath so onActivityResult can hand it on.
		Intent openCameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		String picDir = Environment.getExternalStorageDirectory() + "/pmkooscreen/";
		String fileName =String.valueOf(System.currentTimeMillis())+".jpg";		
		File picfile = new File(picDir, fileName);
		cameraUrlpath = picfile.getPath();
		Uri imageUri = Uri.fromFile(picfile);
		openCameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);
		openCameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
		startActivityForResult(openCameraIntent, 1001);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful capture for request 1001 continues: the saved path goes to
		// PublishedActivity as a type-1 PushEntity and the lock closes. A cancelled capture leaves
		// the lock showing.
		if (requestCode == 1001 && resultCode == Activity.RESULT_OK) {
			Intent mIntent = new Intent(getApplicationContext(),PublishedActivity.class);
			PushEntity push = new PushEntity();
			push.setType(1);
			push.setUripath(cameraUrlpath);
			mIntent.putExtra("PUSH", push);
			startActivity(mIntent);
			finish();
		}
	}
	
	
	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return disableKeycode(keyCode, event);
	}

	/**
	 * Back and the two volume keys are consumed so they cannot leave or disturb the lock; every
	 * other key goes to the default handling.
	 */
	private boolean disableKeycode(int keyCode, KeyEvent event) {
		boolean bHandled = false;
		int key = event.getKeyCode();
		switch (key) {
		case KeyEvent.KEYCODE_BACK:
		case KeyEvent.KEYCODE_VOLUME_DOWN:
		case KeyEvent.KEYCODE_VOLUME_UP:
			bHandled = true;
			break;
		}
		return bHandled?true:super.onKeyDown(keyCode, event);
	}
	@Override
	public void onDetachedFromWindow(){
		super.onDetachedFromWindow();
		if( DBG ) Log.d( TAG, "onDetachedFromWindow()");
	}
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler(){
		@SuppressLint("ResourceAsColor")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_LAUNCH_HOME:
				CanVibrator();
				finishActivity();
				break;
			case MSG_LAUNCH_CAMERA:
				CanVibrator();
				photo();
				break;
			case MSG_LAUNCH_LIKE:
				CanVibrator();
				// Opens the QR code scanner and closes the lock.
				Intent openQRcodeIntent = new Intent(ActivityLock.this,MipcaActivityCapture.class);
				startActivity(openQRcodeIntent);
				finish();
				break;
			case MSG_LAUNCH_SHARE:
				CanVibrator();
				screenShareLayout.setVisibility(View.VISIBLE);
				// Shows the current entity's image in the share panel, cached in memory and on
				// disk, with the default image while loading or on failure; with no entities only
				// the default image is set.
				if (0!=allList.size()) {
					String imgUrl = allList.get(positon%allList.size()).getImgUrl();
					DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.suoping_default_img)
					.showImageOnFail(R.drawable.suoping_default_img).bitmapConfig(Bitmap.Config.RGB_565).build();
					ImageLoader.getInstance().displayImage(imgUrl, ScreenImage,defaultOptions);
				}else {
					ScreenImage.setBackgroundResource(R.drawable.suoping_default_img);
				}
				break;
			case MSG_LAUNCH_LINKED:
				CanVibrator();
				TopicalEntity entity = new TopicalEntity();
				// Builds the topic from the current entity's link and subId; Long.parseLong throws
				// NumberFormatException if subId is not a number. The lock is closed whether or
				// not a topic was opened.
				if (null!=allList&&allList.size()>0) {
					String url = allList.get(positon%allList.size()).getLinkedUrl();
					entity.setLinkedUrl(url);
					entity.setSubId(Long.parseLong(allList.get(positon%allList.size()).getSubId()));
					long id = Long.parseLong(allList.get(positon%allList.size()).getSubId());
					entity.setSubId(id);
					Intent intent = new Intent(getApplicationContext(),TopicCommentItemActivity.class);
					intent.putExtra("topicalEntity", entity);
					startActivity(intent);
				}
				finishActivity();
				break;
				
			case MSG_DOWN:
				// A press only gives haptic feedback.
				CanVibrator();

				break;
			case MSG_SLIDE:
				// The overlay is shown while sliding and hidden again on touch up.
				slideShowView.setVisibility(View.VISIBLE);
				break;
			case MSG_TOUCH_UP:
				slideShowView.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		};
	};
	private void initView() {
		txt_Data = (TextView)findViewById(R.id.txt_date);
		txt_Time = (TextView)findViewById(R.id.txt_time);
		screenShareLayout = (LinearLayout) findViewById(R.id.screenshare_layout);
		defaultView = (ImageView) findViewById(R.id.default_imageview);
		ScreenImage = (ImageView) findViewById(R.id.share_screen_pic);
		mLockView = (StarLockView) findViewById(R.id.locket_screen);
		screenShortCancel = (ImageView) findViewById(R.id.share_screen_close);
		
		screenShortCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Same effect as finishActivity, but without its exception guard.
				finish();
				PmApplication.getInstance().clearActivityStack();
			}
		});
		mLockView.setFocusable(false);
		// StarLockView reports its gestures by sending the MSG_ codes to this handler.
		mLockView.setMainhandler(mHandler);
		screenPager = (CViewPager) findViewById(R.id.screen_pager);
		slideShowView = (RelativeLayout) findViewById(R.id.when_silde_show_view);
		
		screenPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int position) {
				// Raw pager index, not yet reduced to a list index.
				positon = position;
			}
			
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				
			}
			
			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	public void CanVibrator() {
		// The helper's context must be set before IsVirbate reads the preference.
		UserSharepreferenceHelper.setContext(getApplicationContext());
		boolean virbate = UserSharepreferenceHelper.IsVirbate();
		if (virbate) {
			Vibrator mVibrator;
			mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
			// Pattern {0, 60} means no delay, then a 60 ms pulse; -1 plays it once without
			// repeating.
			mVibrator.vibrate(new long[] { 0, 60 }, -1);
		}
	}
	
	
	/**
	 * The View parameter lets this serve as a layout click handler. Like the other share methods
	 * below, it shares the current entity's image and then closes the lock, even when the list is
	 * empty.
	 */
	public void onShareToQQ(View view) {
		if (0!=allList.size()) {
			String imgUrl = allList.get(positon%allList.size()).getImgUrl();
			ThirdPartClient.getInstance().shareToQQ(ShareInfo.genPmInstance(imgUrl, null));
		}
		finish();
	}
	public void onShareToWechat(View view) {
		if (0!=allList.size()) {
			String imgUrl = allList.get(positon%allList.size()).getImgUrl();
			ThirdPartClient.getInstance().shareToWechat(ShareInfo.genPmInstance(imgUrl, null));
		}
		finish();
	}
	
	public void onShareToQzone(View view) {
		if (0!=allList.size()) {
			String imgUrl = allList.get(positon%allList.size()).getImgUrl();
			ThirdPartClient.getInstance().shareToQzone(ShareInfo.genPmInstance(imgUrl, null));
		}
		finish();
	}
	
	public void onShareToWechatMoments(View view) {
		if (0!=allList.size()) {
			String imgUrl = allList.get(positon%allList.size()).getImgUrl();
			ThirdPartClient.getInstance().shareToWechatMoments(ShareInfo.genPmInstance(imgUrl, null));
		}
		finish();
	}
	public void onShareToWeibo(View view) {
		if (0!=allList.size()) {
			String imgUrl = allList.get(positon%allList.size()).getImgUrl();
			ThirdPartClient.getInstance().shareToSinaWeibo(ShareInfo.genPmInstance(imgUrl, null));
		}
		finish();
	}

	/**
	 * Finishes this screen and clears the app's activity stack; any exception is only logged, so
	 * closing never crashes the lock.
	 */
	public void finishActivity() {
		try {
			finish();
			PmApplication.getInstance().clearActivityStack();
		} catch (Exception e) {
			Log.i("finishActivity", e+"");
		}
	}

	/**
	 * Returns the current minute. The thin font is loaded from assets once and then reused; the
	 * time shows as "HH:mm", for example 14:07.
	 */
	private int refreshTime() {
		TextPaint tp = txt_Time.getPaint();
		tp.setFakeBoldText(true); 
		SimpleDateFormat df = new SimpleDateFormat("M月 d日", Locale.CHINA);
		SimpleDateFormat cf = new SimpleDateFormat("HH:mm", Locale.CHINA);
		Calendar calendar = Calendar.getInstance();
		
		if (mIsScreenOn) {
			final Date date = calendar.getTime();
			int day = calendar.get(Calendar.DAY_OF_WEEK);

			if( mTypeface == null ){
				AssetManager mgr= getAssets();
				mTypeface=Typeface.createFromAsset(mgr, "fonts/HelveticaNeue-Thin.ttf.mp3");
			}
			txt_Time.setTypeface(mTypeface);
			txt_Time.setText(cf.format(date));
			txt_Data.setText(df.format(date) + " " + DAY_OF_WEEK[day]);
		}

		return calendar.get(Calendar.MINUTE);
	}


}
