/*
 * A password dialog that requires a non-empty first entry equal to the second, then posts it as
 * newpwd with the stored account id and token. It does not check the network first. It stays open
 * until the server replies and closes inside the callback whether or not the change succeeded. On
 * success the new password is also stored locally.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

public class ModifyPwdDialog extends Dialog{

	public ModifyPwdDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_pwd_dialog);
		setCanceledOnTouchOutside(false);
		
		Button submitBtn = (Button) findViewById(R.id.submitButton);
		Button cancleBtn = (Button) findViewById(R.id.cancelButton);
		
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		
		submitBtn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Neither field is trimmed, so leading and trailing spaces are part of the
				// password and must match in both fields.
				final String pwd = ((TextView) findViewById(R.id.pwd)).getText().toString();
				final String pwdAgain = ((TextView) findViewById(R.id.pwd_again)).getText().toString();
				
				if(AndroidUtils.isNullOrEmptyString(pwd)){
					AndroidUtils.toastInCenter("请输入密码");
					return;
				}
				
				// An empty second field is caught here, since the first is already known to be
				// non-empty.
				if(!pwd.equals(pwdAgain)){
					AndroidUtils.toastInCenter("两次密码输入不相同");
					return;
				}
				
				RequestParams params = new RequestParams();
				params.put("userId", UserSharepreferenceHelper.getAccountId());
				params.put("token", UserSharepreferenceHelper.getToken());
				params.put("newpwd", pwd);
				PmkerClient.post(NetConf.EDIT_USER_INFO, params, new PmkerClient.Callback() {
					@Override
					public void handleResult(boolean isSuccess, String message, JSONObject jsonObject) {
						if (isSuccess) {
							AndroidUtils.toastInCenter("修改成功");
							UserSharepreferenceHelper.setAccountPassword(pwd);
						}else {
							AndroidUtils.toastInCenter("修改失败");
						}
						// Because the dialog is dismissed only here, it stays on screen during the
						// request, and another tap on submit sends another request.
						dismiss();
					}
				});
						
			}
		});
	}
	
}
