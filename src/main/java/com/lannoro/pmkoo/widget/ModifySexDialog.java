/*
 * A sex dialog: the spinner listener turns the chosen label into a numeric code held in a field.
 * Submit checks the network and that the code is 1 or 2 before posting it with the stored account
 * id and token. A successful reply stores the label form of the code locally and has
 * UserCenterActivity redraw. The dialog closes right after sending, not after the reply.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Spinner;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

public class ModifySexDialog extends Dialog {
	/**
	 * Starts at 0, which submit rejects, so nothing is sent until the spinner reports an item that
	 * AndroidUtils.getSex maps to 1 or 2.
	 */
	private int sex = 0;
	private UserCenterActivity context;
	public ModifySexDialog(UserCenterActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_sex_dialog);
		setCanceledOnTouchOutside(false);
		
		Button submitBtn = (Button) findViewById(R.id.submitButton);
		Button cancleBtn = (Button) findViewById(R.id.cancelButton);
		Spinner spinner = (Spinner) findViewById(R.id.sex_spinner);
		
		spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Spinner also reports its initial item after layout, so sex usually holds the
				// first entry's code even if the user never touches it.
				String sexStr = parent.getItemAtPosition(position).toString();
				sex = AndroidUtils.getSex(sexStr);
			}

			// An empty selection leaves sex at its last value.
			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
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
					AndroidUtils.toastInCenter("请检查网络~");
					return;
				}
				// 1 and 2 are the only valid sex values
				if(1 != sex && 2 != sex ){
					AndroidUtils.toastInCenter("请选择性别");
					return;
				}
				
				RequestParams params = new RequestParams();
				params.put("userId", UserSharepreferenceHelper.getAccountId());
				params.put("token", UserSharepreferenceHelper.getToken());
				params.put("sex", sex);
				PmkerClient.post(NetConf.EDIT_USER_INFO, params, new PmkerClient.Callback() {
					@Override
					public void handleResult(boolean isSuccess, String message, JSONObject jsonObject) {
						if (isSuccess) {
							AndroidUtils.toastInCenter("修改成功");
							// The cached value is the label rebuilt from the code, not the raw
							// spinner text.
							UserSharepreferenceHelper.setSex(AndroidUtils.getSexStr(sex));
							context.initView();
						}else {
							AndroidUtils.toastInCenter("修改失败");
						}
					}
				});
				// Runs right after the request is queued. The callback reads the sex field, which
				// no longer changes once the dialog is gone.
				dismiss();
			}
		});
	}

}
