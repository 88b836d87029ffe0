/*
 * A nickname dialog whose submit checks the network, reads and validates the text field, then
 * posts the name with the stored account id and token to the user-info edit endpoint. The reply
 * callback shows a toast. On success it also caches the nickname and has UserCenterActivity
 * refresh its view. The dialog closes as soon as a valid request is sent; a failed check leaves it
 * open for another try.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

public class ModifyNickNameDialog extends Dialog {
	private UserCenterActivity context;
	public ModifyNickNameDialog(UserCenterActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_nickname_dialog);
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
				if(!AndroidUtils.isNetworkConnected(context)){
					AndroidUtils.toastInCenter(context.getResources().getString(R.string.please_check_net));
				}else{
					// The text is trimmed before checking, so a name of only spaces counts as
					// empty and surrounding spaces are never sent.
					final String nickname = ((TextView) findViewById(R.id.nick_name))
							.getText().toString().trim();
					if(AndroidUtils.isNullOrEmptyString(nickname)){
						AndroidUtils.toastInCenter(context.getResources().getString(R.string.nickname_not_empty));
					}else if(nickname.length()>8){
						AndroidUtils.toastInCenter(context.getResources().getString(R.string.nickname_too_long));
					}else{
						RequestParams params = new RequestParams();
						params.put("userId", UserSharepreferenceHelper.getAccountId());
						params.put("token", UserSharepreferenceHelper.getToken());
						params.put("nickName", nickname);
						PmkerClient.post(NetConf.EDIT_USER_INFO, params, new PmkerClient.Callback() {
							public void handleResult(boolean isSuccess, String message, JSONObject jsonObject) {
								if (isSuccess) {
									AndroidUtils.toastInCenter(context.getResources().getString(R.string.update_success));
									// nickname is final so the anonymous callback can capture it.
									// The local cache changes only after the server accepts the
									// new name.
									UserSharepreferenceHelper.setNickName(nickname);
									context.initView();
								}else {
									AndroidUtils.toastInCenter(context.getResources().getString(R.string.update_failed));
								}
							}
						});
						dismiss();
						
					}
				}
			}
		});
	}

}
