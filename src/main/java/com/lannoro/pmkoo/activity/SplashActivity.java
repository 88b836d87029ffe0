/*
 * Shows a full-screen splash with an entry animation and does startup bookkeeping in shared
 * preferences. It also starts background services, then after 1.5 seconds opens MainActivity when
 * a stored account id and token exist, or WelcomeActivity otherwise. onCreate does the setup steps
 * in order and ends by calling gotoAnotherActivity. That method's timer finishes the splash, so
 * the splash never stays on the back stack.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.lockscreen.lockutils.DownImagesServier;
import com.lannoro.pmkoo.service.ReceiverServiece;
import com.utils.AndroidUtils;

public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The no-title feature has to be requested before setContentView, because Android rejects
		// window feature requests once content has been set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// When the launcher brings an already running task to the front, a new splash lands on top
		// of it; finishing at once returns the user to where they were instead of rerunning
		// startup.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
			return;
		}
		this.getWindow().setFlags(LayoutParams.FLAG_FULLSCREEN,
				LayoutParams.FLAG_FULLSCREEN);
		this.setContentView(R.layout.splash);
		// 判断是否是第一次开启应用
		if (UserSharepreferenceHelper.isFirstStart()) {
			// Only on the very first start is any stored account info cleared; the flag is then
			// turned off so later launches keep the login.
			UserSharepreferenceHelper.clearAccountInfo();
			UserSharepreferenceHelper.setFirstStart(false);
		}

		// The receiver service runs only while the lock screen option is enabled in preferences.
		if (UserSharepreferenceHelper.isLockScreen()) {
			Intent db_intent = new Intent(SplashActivity.this,
					ReceiverServiece.class);
			SplashActivity.this.startService(db_intent);
		}

		// 存储手机与手机串号

		String getimei = UserSharepreferenceHelper.getPmAcountImei();
		// The device id and phone number are read from the system only while nothing is cached, so
		// later launches skip the lookup.
		if (getimei == null) {
			String imei = AndroidUtils.getDeviceId(getApplicationContext());
			if (imei != "") {
				UserSharepreferenceHelper.setPmAcountImei(imei);
			}
		}

		String phonenum = UserSharepreferenceHelper.getPmAcountPhone();
		if (phonenum == null) {
			String number = AndroidUtils
					.getPhoneNumber(getApplicationContext());
			if (number != "") {
				UserSharepreferenceHelper.setPmAcountPhone(number);
			}
		}
		// 开启下载完图片的服务
		Intent service = new Intent(SplashActivity.this,
				DownImagesServier.class);
		SplashActivity.this.startService(service);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.welcome_image);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.welcome);
		linearLayout.startAnimation(animation);
		gotoAnotherActivity();
	}

	/**
	 * 跳转到主界面
	 */
	private void gotoAnotherActivity() {
		// Total time and tick interval are equal, so onTick does nothing useful and onFinish fires
		// once, about 1500 ms after start.
		new CountDownTimer(1500, 1500) {
			// 每隔countDownInterval毫秒会回调一次onTick()方法
			@Override
			public void onTick(long millisUntilFinished) {
			}

			@Override
			public void onFinish() {
				// The helper is given the application context before the account id and token are
				// read in this callback.
				UserSharepreferenceHelper.setContext(getApplicationContext());
				long userId = UserSharepreferenceHelper.getAccountId();
				String tokenvalues = UserSharepreferenceHelper.getToken();
				Intent intent = null;
				// Both a positive account id and a non-empty token are needed for the main screen;
				// for example id 0 or an empty token leads to WelcomeActivity.
				if (userId > 0
						&& !AndroidUtils.isNullOrEmptyString(tokenvalues)) {
					intent = new Intent(SplashActivity.this, MainActivity.class);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				} else {
					intent = new Intent(SplashActivity.this,
							WelcomeActivity.class);
					intent.putExtra("back", 0);
					SplashActivity.this.startActivity(intent);
					SplashActivity.this.finish();
				}
			}
		}.start();
	}
}
