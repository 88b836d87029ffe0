/*
 * Runs the first registration step: the user enters a phone number, asks for an SMS code, then
 * passes the number and code on to RegisterActivity. Asking for a code checks the number and POSTs
 * it to NetConf.GET_VERIFICATION_CODE. On success it starts a 60-second TimeCount that blocks the
 * request label and shows the seconds left until it becomes clickable again. The code is not
 * checked here; it travels inside a RegisterEntity extra under the key "Registermsg". As on the
 * login screen, the inflated view is cached and detached from any old parent when reused.
 */
package com.lannoro.pmkoo.activity.welcomelayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.LoadingAnim;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.RegisterActivity;
import com.lannoro.pmkoo.model.RegisterEntity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.widget.ClearEditText;
import com.utils.AndroidUtils;

public class RegisterFragment extends Fragment implements View.OnClickListener{
	private Button nextStep;
	private ClearEditText mobileET, authCodeET;
	private TextView onGetAuthcode;
	private View view;
	/**
	 * Replaced by a new timer on every successful code request.
	 */
	private TimeCount time;
	private RelativeLayout loadrRelativeLayout;
	
	private boolean isClickRegister = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
		if(null == view){
	        view = inflater.inflate(R.layout.fragment_new_register, null);
	        onGetAuthcode = (TextView) view.findViewById(R.id.login_get_verify_code);
	        onGetAuthcode.setOnClickListener(this);
	        nextStep = (Button) view.findViewById(R.id.btn_login);
	        nextStep.setOnClickListener(this);
	        mobileET = (ClearEditText) view.findViewById(R.id.edt_phone_no_value);
	        authCodeET = (ClearEditText) view.findViewById(R.id.edt_put_code);
	        loadrRelativeLayout = (RelativeLayout)view.findViewById(R.id.loadingRelativelayout);
			// The loading layout is set up and then hidden at once.
			LoadingAnim.ininLodingView(view);
	        loadrRelativeLayout.setVisibility(View.INVISIBLE);

		}else{
			ViewGroup parent = (ViewGroup)view.getParent();
	        if (null != parent){
	        	parent.removeView(view);
	        }
		}
        return view;
    }

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_login:
			String phone_num = mobileET.getText().toString();
			String authCode = authCodeET.getText().toString();
			// If either field is empty, the tap does nothing and shows no message; this path makes
			// no format check.
			if(TextUtils.isEmpty(phone_num) || TextUtils.isEmpty(authCode)){
				break;
			}
			RegisterEntity entity = new RegisterEntity();
			entity.setPhone_Num(phone_num);
			entity.setAuthCode(authCode);
			//跳转下一个界面
			Intent intent = new Intent(getActivity(), RegisterActivity.class);
			// The entity travels as an Intent extra, so RegisterActivity must read it back under
			// the same key.
			intent.putExtra("Registermsg", entity);
			startActivity(intent);
			
			
			
			break;
		case R.id.login_get_verify_code:
			// 点击获取验证码
			String mobile = mobileET.getText().toString();
			
			// An invalid number shows a toast and sends no request.
			if(!AndroidUtils.verifyMobile(mobile)){
				AndroidUtils.toastInCenter("手机号格式错误");
				break;
			}
			
			RequestParams params = new RequestParams();
			params.put("mobile", mobile);
			
			PmkerClient.post(NetConf.GET_VERIFICATION_CODE, params, new PmkerClient.Callback() {
				
				@Override
				public void handleResult(boolean isSuccess, String msg, JSONObject data) {
					if(isSuccess){
						//处理验证码时间60秒
						AndroidUtils.toastInCenter("发送成功");
						// 60000 ms in total with 1000 ms ticks gives about 60 ticks, so the label
						// counts down from about 60秒 to 1秒 before onFinish.
						time = new TimeCount(60000, 1000);
						time.start();
						// The checked colour marks the countdown; onFinish restores the normal
						// colour.
						onGetAuthcode.setBackgroundResource(R.color.authcode_checked);
					}else {
						AndroidUtils.toastInCenter("发送失败");
					}
					
				}
			});
			break;

		default:
			break;
		}

	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			// The label becomes clickable only when the countdown ends, so a new code can be
			// requested after 60 seconds.
			onGetAuthcode.setText("重新验证");
			onGetAuthcode.setClickable(true);
			onGetAuthcode.setBackgroundResource(R.color.login_vaildcodebutton);
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Every tick keeps the label unclickable. Integer division turns, for example, 42500
			// ms into "42秒".
			onGetAuthcode.setClickable(false);
			onGetAuthcode.setText(millisUntilFinished / 1000 + "秒");
		}
	}
}
