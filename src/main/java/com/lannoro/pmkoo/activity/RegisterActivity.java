/*
 * Final registration step. It takes the phone number and verification code from a RegisterEntity
 * passed as the "Registermsg" extra, and collects the password twice plus an optional invite code.
 * It then posts everything with the stored IMEI to the register endpoint. On success it stores the
 * token, the password and the user info, opens MainActivity and finishes itself. isClickRegister
 * blocks a second request while one is in flight.
 */
package com.lannoro.pmkoo.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.LoadingAnim;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.RegisterEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ClearEditText;
import com.utils.AndroidUtils;

import java.util.Calendar;

public class RegisterActivity extends BaseActivity implements View.OnClickListener {
	private LinearLayout mBackContainer;
	private RegisterEntity registerEntity;
	private ClearEditText pwdET, pwdAgainET, inviteET;
	private RelativeLayout loadrRelativeLayout;
	/**
	 * Set true just before the post and cleared at the start of the callback on both success and
	 * failure, so the user can try again after a failed attempt.
	 */
	private boolean isClickRegister = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		Intent intent = getIntent();
		registerEntity = (RegisterEntity) intent.getSerializableExtra("Registermsg");
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		pwdET = (ClearEditText) findViewById(R.id.edt_password);
		pwdAgainET = (ClearEditText) findViewById(R.id.edt_password_sure);
		loadrRelativeLayout = (RelativeLayout) findViewById(R.id.loadingRelativelayout);
		inviteET = (ClearEditText) findViewById(R.id.register_invite_code);

		LoadingAnim.ininLoding(this);
		loadrRelativeLayout.setVisibility(View.INVISIBLE);

	}

	public void onRegister(View v) {

		final String pwd = pwdET.getText().toString();
		String pwdAgain = pwdAgainET.getText().toString();
		String inviteCode = inviteET.getText().toString();
		// Checks run in order: passwords match, password format, network, request already in
		// flight. Only the first failing check is reported.
		if (null != pwd && pwd.equals(pwdAgain)) {
			if (!AndroidUtils.verifyPassword(pwd)) {
				AndroidUtils.toastInCenter("密码格式错误");
			}
			else if (!AndroidUtils.isNetworkConnected(this)) {
				AndroidUtils.toastInCenter("请先检查网络，亲~");
			}
			else if (isClickRegister) {
				// 点击一次之后，设为true
				AndroidUtils.toastInCenter("努力注册中，亲~");
			}
			else {
				isClickRegister = true;

				RequestParams params = new RequestParams();
				// 请求的手机号
				params.put("mobile", registerEntity.getPhone_Num());
				// 请求的密码
				params.put("pwd", pwd);
				params.put("verificationCode", registerEntity.getAuthCode());
				params.put("imei", UserSharepreferenceHelper.getPmAcountImei());

				// When the invite field is empty and the day of the month is 12 through 21, the
				// fixed code "10008" is sent instead. For example, an empty field on the 15th
				// sends "10008", while on the 22nd it sends an empty string.
				if (TextUtils.isEmpty(inviteCode)) {

					Calendar ca = Calendar.getInstance();
					int date = ca.get(Calendar.DATE);
					if (date > 11 && date < 22) {
						inviteCode = "10008";
					}
				}
				params.put("recommendedCode", inviteCode);

				PmkerClient.post(NetConf.REGISTER_URL, params,
						new PmkerClient.Callback() {

							@Override
							public void handleResult(boolean isSuccess, String msg,
									JSONObject data) {
								// Cleared before branching, so a failed response lets the register
								// button send again.
								isClickRegister = false;
								if (isSuccess) {
									AndroidUtils.toastInCenter("注册成功");

									// 获取到用户的token
									String token = data.getJSONObject("token").getString("value");
									// 保存token
									UserSharepreferenceHelper.setToken(token);
									// 保存用户的密码在本地
									UserSharepreferenceHelper.setAccountPassword(pwd);
									// 获取用户对象
									JSONObject userJSObject = data.getJSONObject("user");
									// 保存用户信息
									AndroidUtils.saveUserInfo(userJSObject);

									// The user info is saved before MainActivity starts, so the
									// next screen can read it. finish removes this screen from the
									// back stack.
									Intent intent = new Intent(RegisterActivity.this, MainActivity.class);
									RegisterActivity.this.startActivity(intent);
									finish();

								} else {
									// On failure the server's own message is shown, and the
									// entered fields stay as they are for a retry.
									Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_LONG).show();
								}
							}
						});
			}
		} else {
			AndroidUtils.toastInCenter("两次密码输入不一致");
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_container:
			// 回退
			finish();
			break;
		}
	}
}
