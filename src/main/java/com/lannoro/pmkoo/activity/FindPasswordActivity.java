/*
 * Resets a user's password from a mobile number, a verification code and a new password entered
 * twice. The code button checks the number's format, asks the server to send a code and, on
 * success, starts a 60-second TimeCount. While it runs, the button is disabled and shows the
 * seconds left; when it ends, the button's text and background change and it can be pressed again.
 * The confirm button runs changePass, which checks the fields locally before posting them. A
 * successful reset starts SplashActivity and ends the process.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

public class FindPasswordActivity extends BaseActivity  implements View.OnClickListener{
	/**
	 * 点击获取验证码，发送按钮
	 */
	private Button getValidCodeBg;
	private Button sure_findpass;
	private LinearLayout mBackContainer;
	/**
	 * 电话号码编辑框
	 */
	private EditText phoneNumEdt;
	/**
	 * 验证码编辑框
	 */
	private EditText vaildCodeEdt;
	/**
	 * 密码编辑框
	 */
	private EditText passwordEdt;
	/**
	 * 重新确认密码编辑框
	 */
	private EditText passwordAgainEdt;
	
	/**
	 * Replaced by a new countdown after each successful send.
	 */
	private TimeCount time;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, or Android throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_findpasssword);
		initView();
	}
	private void initView() {
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);
		getValidCodeBg = (Button) findViewById(R.id.findpassword_getvalidcode);
		getValidCodeBg.setOnClickListener(this);
		sure_findpass = (Button) findViewById(R.id.findpass_surefindbg);
		sure_findpass.setOnClickListener(this);
		phoneNumEdt = (EditText) findViewById(R.id.findpass_phone_num);
		vaildCodeEdt = (EditText) findViewById(R.id.findpass_getvalidcode_edt);
		passwordEdt = (EditText) findViewById(R.id.findpass_password);
		passwordAgainEdt = (EditText) findViewById(R.id.findpass_password_again);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.findpassword_getvalidcode:
			String mobile = phoneNumEdt.getText().toString();
			// A malformed number stops here, before any request is made.
			if (!AndroidUtils.verifyMobile(mobile)) {
				AndroidUtils.toastInCenter("\u624b\u673a\u53f7\u683c\u5f0f\u9519\u8bef");
				return;
			}
			RequestParams param = new RequestParams();
			param.put("mobile", mobile);
			PmkerClient.post(NetConf.GET_VERIFICATION_CODE, param,new PmkerClient.Callback(){
				@Override
				public void handleResult(boolean isSuccess, String msg,JSONObject result) {
					if(isSuccess){
						
						AndroidUtils.toastInCenter("\u53d1\u9001\u6210\u529f");
						// 60000 ms in 1000 ms ticks; onTick divides with integer division, so
						// 59999 ms left shows 59.
						time = new TimeCount(60000, 1000);
						time.start();
						// The changed background marks the button as used until onFinish swaps it
						// for another color.
						getValidCodeBg.setBackgroundResource(R.color.authcode_checked);
					}else {
						AndroidUtils.toastInCenter("\u53d1\u9001\u5931\u8d25");
					}
				}
				
			});
			break;
			case R.id.findpass_surefindbg:
				changePass();
				break;
			case R.id.back_container:
				this.finish(); break;
		}
	}
	private void changePass(){
		// The outer check requires the phone and both password fields to be non-empty; when it
		// fails, the else branch reports the first empty field in the order phone, code, password,
		// confirmation.
		if(!(TextUtils.isEmpty(phoneNumEdt.getText().toString()))&&!(TextUtils.isEmpty(passwordEdt.getText().toString()))&&!(TextUtils.isEmpty(passwordAgainEdt.getText().toString()))){
		// The two passwords are compared exactly, with no trimming, so a trailing space makes them
		// differ.
		if(passwordEdt.getText().toString().equals(passwordAgainEdt.getText().toString())){
			RequestParams params = new RequestParams();
			params.put("mobile", phoneNumEdt.getText().toString());
			params.put("verificationCode", vaildCodeEdt.getText().toString());
			params.put("pwd", passwordEdt.getText().toString());
			PmkerClient.post(NetConf.FINDPASSWORD_URL, params, new PmkerClient.Callback(){

				@Override
				public void handleResult(boolean isSuccess, String msg,JSONObject result) {
					
					if(isSuccess){
						Toast.makeText(getApplicationContext(), "\u5bc6\u7801\u4fee\u6539\u6210\u529f", Toast.LENGTH_SHORT).show();
						// SplashActivity is started before System.exit ends the process, so the
						// app restarts from the splash screen.
						startActivity(new Intent(getApplication(), SplashActivity.class));
						System.exit(0);
					}else{
						Toast.makeText(getApplicationContext(), "\u8bf7\u68c0\u67e5\u9a8c\u8bc1\u7801\u6216\u5176\u4ed6", Toast.LENGTH_SHORT).show();
					}
				}
			});
		}else{
			Toast.makeText(getApplicationContext(), "\u4e24\u6b21\u5bc6\u7801\u4e0d\u4e00\u81f4", Toast.LENGTH_SHORT).show();
		}
		}else{
			if(TextUtils.isEmpty(phoneNumEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u624b\u673a\u53f7\u7801", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(vaildCodeEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u9a8c\u8bc1\u7801", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(passwordEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u5bc6\u7801", Toast.LENGTH_SHORT).show();
			}else if(TextUtils.isEmpty(passwordAgainEdt.getText().toString())){
				Toast.makeText(getApplicationContext(), "\u8bf7\u8f93\u5165\u786e\u8ba4\u5bc6\u7801", Toast.LENGTH_SHORT).show();
			}
		}
	}
	/**
	 * An inner class, so its callbacks can change the activity's code button directly.
	 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}
		@Override
		public void onFinish() {// 计时完毕时触发
			getValidCodeBg.setText("\u91cd\u65b0\u9a8c\u8bc1");
			getValidCodeBg.setClickable(true);
			getValidCodeBg.setBackgroundResource(R.color.login_vaildcodebutton);
		}
		@Override
		public void onTick(long millisUntilFinished){// 计时过程显示
			// Clickability is switched off again on every tick, and only onFinish switches it back
			// on.
			getValidCodeBg.setClickable(false);
			getValidCodeBg.setText(millisUntilFinished / 1000 + "\u79d2");
		}
	}
}
