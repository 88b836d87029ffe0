/*
 * Runs the login screen. It handles account-and-password login and QQ, Weibo or WeChat login
 * through ThirdPartClient, and both end in a POST to NetConf.LOGIN_URL through PmkerClient. Every
 * attempt first passes onLoginBegin, which sets the busy flag and shows the progress dialog. Every
 * outcome passes onLoginEnd, which clears the flag, hides the dialog and then either opens
 * MainActivity or shows a toast. On success the token and user fields are saved in
 * UserSharepreferenceHelper before the screen is replaced.
 */
package com.lannoro.pmkoo.activity.welcomelayer;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.FindPasswordActivity;
import com.lannoro.pmkoo.activity.MainActivity;
import com.lannoro.pmkoo.fragment.BnFragment;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.lannoro.pmkoo.thirdpart.ThirdPartClient;
import com.lannoro.pmkoo.widget.AnimationDiaog;
import com.lannoro.pmkoo.widget.ClearEditText;
import com.utils.AndroidUtils;

public class LoginFragment extends BnFragment implements View.OnClickListener {

	private TextView forget_pass;
	private ImageView qqLoginBtn, weixin_loginBtn, weiboLoginBtn;
	private Button logInBtn;
	
	private ClearEditText editAccount; //输入框
	private EditText editPwd;
	
	private View view;
	
	/**
	 * Guards against overlapping logins: it is true from onLoginBegin until onLoginEnd, so a
	 * second tap while a request is pending only shows a toast.
	 */
	private boolean isClickLogIn = false;

	/**
	 * Created on the first login attempt and reused afterwards; onLoginEnd dismisses it, which
	 * assumes onLoginBegin has already run.
	 */
	private Dialog diaog;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
		// The view is inflated and wired only once per fragment instance; later calls return the
		// cached view.
		if(null == view){
	        // Inflated with a null root, so the view is not attached here and the fragment manager
	        // attaches it to the container.
	        view = inflater.inflate(R.layout.fragment_new_login, null);
	        forget_pass = (TextView) view.findViewById(R.id.txt_forget_password);
	        forget_pass.setOnClickListener(this);
	        qqLoginBtn = (ImageView) view.findViewById(R.id.new_login_QQ);
	        qqLoginBtn.setOnClickListener(this);
	        weixin_loginBtn = (ImageView) view.findViewById(R.id.new_login_weixin);
	        weixin_loginBtn.setOnClickListener(this);
	        weiboLoginBtn = (ImageView) view.findViewById(R.id.new_login_weibo);
	        weiboLoginBtn.setOnClickListener(this);
	        logInBtn = (Button) view.findViewById(R.id.btn_login);
	        logInBtn.setOnClickListener(this);
	        
	        // 初始化输入框
	        editAccount = (ClearEditText)view.findViewById(R.id.edt_account);
	        editPwd = (EditText)view.findViewById(R.id.edt_password);
		}else{
			// A cached view may still be attached to the previous container, and a view cannot
			// have two parents. It is detached first, otherwise adding it again throws.
			ViewGroup parent = (ViewGroup)view.getParent();
	        if (null != parent){
	        	parent.removeView(view);
	        }
		}
        return view;
    }
	
	

	/**
	 * 介绍：登陆开始
	 * @return false while a login is still pending; the caller then sends nothing
	 */
	private boolean onLoginBegin(){
		// Returning false stops both the password path and the third-party path before any request
		// is sent.
		if(isClickLogIn){
			AndroidUtils.toastInCenter("努力登陆中...");
			return false;
		}else{
			isClickLogIn = true;
			if(diaog == null){
				diaog = new AnimationDiaog(getActivity());
			}
			diaog.show();
			return true;
		}
	}


	/**
	 * 介绍：登陆结束
	 * @param ifSucceed 是否登陆成功
	 * @param msg 提示信息
	 */
	@SuppressLint("ShowToast")
	private void onLoginEnd(boolean ifSucceed, String msg){
		// The flag is reset first so the user can retry right after a failure.
		isClickLogIn = false;
		diaog.dismiss();
		
		Log.i("login", msg);		
		if(ifSucceed){
			UserSharepreferenceHelper.setLookScreen(false);
			
			Intent intent = new Intent(getActivity(), MainActivity.class);
			startActivity(intent);
			// Finishing the hosting activity removes the login screen, so Back from MainActivity
			// does not return here.
			getActivity().finish();
		}else {
			AndroidUtils.toastInCenter(msg);
		}
	}
	/**
	 * 介绍：处理第三方登陆 
	 * @param v 当前view
	 */
	public void onThirdPartLogin(View v){
		// From onClick only the three platform icons reach this method, so one branch below always
		// sets platName.
		if(!onLoginBegin()){
			return;
		}
		String platName = null;//平台的名字
		if(v.getId() == R.id.new_login_QQ){
			platName = QQ.NAME;
		}else if(v.getId() == R.id.new_login_weibo){
			platName = SinaWeibo.NAME;
		}else if(v.getId() == R.id.new_login_weixin){
			platName = Wechat.NAME;
		}
		
		Log.i("login", "log in,platform is " + platName);
		ThirdPartClient.getInstance().login(platName,
				new ThirdPartClient.ThirdPartCallback() {
					
					@Override
					public void callback(boolean isSuccess, Platform plat) {
						if(isSuccess){
							Log.i("login", "succeed to log in ...");
							
							int loginType = 0;//2为微博,3为QQ,4为微信
							if(plat.getName() == SinaWeibo.NAME){
								loginType = 2;
							}else if (plat.getName() == QQ.NAME) {
								loginType = 3;
							} else if (plat.getName() == Wechat.NAME) {
								loginType = 4;
							}
							
							// The platform's local user data supplies icon, id and name. They are
							// copied into final locals so the nested server callback can read them
							// after this callback returns.
							final String userImgurl = plat.getDb().getUserIcon();
							final String thirdId = plat.getDb().getUserId();
							final int mType = loginType;
							final String thirdName = plat.getDb().getUserName();
							
							// The server tells third-party logins apart by isThirdPartLogin=true.
							// No password is sent, only the platform identity; for example, a QQ
							// user goes out with thirdPartType 3.
							RequestParams params = new RequestParams();
							params.put("isThirdPartLogin", true);
							params.put("thirdPartUserId", thirdId);
							params.put("thirdPartType", mType);
							params.put("thirdPartUserName", thirdName);
							params.put("thirdPartUserImg", userImgurl);
							
							PmkerClient.post(NetConf.LOGIN_URL, params, new PmkerClient.Callback() {	
								
								@Override
								public void handleResult(boolean isSuccess, String msg, JSONObject data) {
									if(isSuccess){
										//登陆成功
										String token = data.getJSONObject("token").getString("value");
										//保存token
										UserSharepreferenceHelper.setToken(token);
										//第三方信息
										UserSharepreferenceHelper.setUserImgurl(userImgurl);
										// Only third-party logins store the platform id and type;
										// password logins store the password instead.
										UserSharepreferenceHelper.setThirdPartId(thirdId);
										UserSharepreferenceHelper.setThirdPartType(mType);
									
										JSONObject user = data.getJSONObject("user");
										// The mobile number is stored only when it is non-empty,
										// so an empty value leaves any previously saved phone in
										// place.
										String phone = data.getJSONObject("user").getString("mobile");
										if(!TextUtils.isEmpty(phone)){
											UserSharepreferenceHelper.setPmAcountPhone(phone);
										}
										//保存用户信息数据
										AndroidUtils.saveUserInfo(user);
										
										onLoginEnd(true, "登录成功");
									}else{
										onLoginEnd(false, "登录失败");
									}
								}
							});
						}else{
							// Builds the display name for the failure toast; for example, QQ gives
							// "使用QQ登录失败".
							String name = "";
							if(plat.getName() == QQ.NAME){
								name = "QQ";
							}else if (plat.getName() == SinaWeibo.NAME) {
								name = "新浪微博";
							}
							else if (plat.getName() == Wechat.NAME) {
								name = "微信";
							}
							onLoginEnd(false,"使用" + name + "登录失败");
						}
						
					}
		});
		
	}

	@Override
	public void onClick(View v) {
		// The three platform icons share one handler, which tells them apart by view id.
		switch (v.getId()) {
		case R.id.txt_forget_password:
			//忘记密码
			startActivity(new Intent(getActivity(), FindPasswordActivity.class));
			break;
		case R.id.new_login_weibo:
			onThirdPartLogin(v);
			break;
		case R.id.new_login_weixin:
			onThirdPartLogin(v);
			break;
		case R.id.new_login_QQ:
			onThirdPartLogin(v);
			break;
		case R.id.btn_login:{
			// 获取用户输入账号、密码信息
			final String pwd = editPwd.getText().toString();
			String accountNum = editAccount.getText().toString();
			
			// Each check that fails shows a toast and breaks out before onLoginBegin, so rejected
			// input never sets the busy flag or shows the dialog.
			if(!AndroidUtils.verifyAccount(accountNum)){
				AndroidUtils.toastInCenter("手机号或者账号格式错误");
				break;
			}
			if(!AndroidUtils.verifyPassword(pwd)){
				AndroidUtils.toastInCenter("密码格式错误");
				break;
			}
			if(!AndroidUtils.isNetworkConnected(getActivity())){
				AndroidUtils.toastInCenter("请先检查网络，亲~");
				break;
			}
			if(!onLoginBegin()){
				break;
			}
			RequestParams params = new RequestParams();
			params.put("isThirdPartLogin", false);
			params.put("accountNum", accountNum);
			params.put("pwd", pwd);
			// The response has the same shape as on the third-party path: data.token.value is the
			// session token and data.user is the profile.
			PmkerClient.post(NetConf.LOGIN_URL, params, new PmkerClient.Callback() {
				@Override
				public void handleResult(boolean isSuccess, String msg, JSONObject data) {
					if(isSuccess){
						//登陆成功
						String token = data.getJSONObject("token").getString("value");
						UserSharepreferenceHelper.setToken(token);
						// The password captured in the final local pwd is saved only after the
						// server accepts it.
						UserSharepreferenceHelper.setAccountPassword(pwd);
						String phone = data.getJSONObject("user").getString("mobile");
						if(!TextUtils.isEmpty(phone)){
							UserSharepreferenceHelper.setPmAcountPhone(phone);
						}

						JSONObject user = data.getJSONObject("user");
						//保存用户信息
						AndroidUtils.saveUserInfo(user);
						onLoginEnd(true, "登录成功");
					}else{
						// The server's msg is not shown; every failure reports the same generic
						// text.
						onLoginEnd(false, "登录失败");
					}
				}
			});
			break;
		}
		default:
			break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
