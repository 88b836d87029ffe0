/*
 * A birthday dialog that keeps the chosen date as a formatted string and posts it, with the stored
 * account id and token, to the user-info edit endpoint. The string starts from the default date
 * and the picker's change listener rewrites it, so submit sends the last date picked. A successful
 * reply caches the birthday locally and asks the owning UserCenterActivity to rebuild its view.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.DatePicker;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.UserCenterActivity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

import java.util.Calendar;

public class ModifyBirthdayDialog extends Dialog {
	private UserCenterActivity context;
	/**
	 * The date string that submit sends. It is set in onCreate and on every picker change, so it
	 * is non-empty once the dialog is shown.
	 */
	private String dtStr;
	private final int DEFAULT_YEAR = 2015;
	/**
	 * DatePicker and Calendar both count months from zero, so this 1 means February.
	 */
	private final int DEFAULT_MONTH = 1;
	private final int DEFAULT_DAY = 1;
	
	public ModifyBirthdayDialog(UserCenterActivity context) {
		super(context);
		this.context = context;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.modify_birthday_dialog);
		setCanceledOnTouchOutside(false);
		
		Button submitBtn = (Button) findViewById(R.id.submitButton);
		Button cancleBtn = (Button) findViewById(R.id.cancelButton);
		DatePicker picker = (DatePicker) findViewById(R.id.birthday_picker);
		dtStr = getDateStr(DEFAULT_YEAR, DEFAULT_MONTH, DEFAULT_DAY);
		picker.init(DEFAULT_YEAR, DEFAULT_MONTH, DEFAULT_DAY, 
				new DatePicker.OnDateChangedListener() {
			public void onDateChanged(DatePicker view, int year,
					int monthOfYear, int dayOfMonth) {
				dtStr = getDateStr(year, monthOfYear, dayOfMonth);
				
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
				// A failed check returns early and leaves the dialog open for another try.
				if(!AndroidUtils.isNetworkConnected(context)){
					AndroidUtils.toastInCenter("请检查网络~");
					return;
				}
				if(AndroidUtils.isNullOrEmptyString(dtStr)){
					AndroidUtils.toastInCenter("请选择时间");
					return;
				}
				
				RequestParams params = new RequestParams();
				params.put("userId", UserSharepreferenceHelper.getAccountId());
				params.put("token", UserSharepreferenceHelper.getToken());
				params.put("birthday", dtStr);
				PmkerClient.post(NetConf.EDIT_USER_INFO, params, new PmkerClient.Callback() {
					public void handleResult(boolean isSuccess, String message, JSONObject jsonObject) {
						if (isSuccess) {
							AndroidUtils.toastInCenter("修改成功");
							UserSharepreferenceHelper.setBirthDay(dtStr);
							context.initView();
						}else {
							AndroidUtils.toastInCenter("修改失败");
						}
					}
				});
				// Runs right after the request is queued, without waiting for the reply. The
				// callback still uses the captured activity and dtStr.
				dismiss();
			}
		});
	}
	
	
	private String getDateStr(int year, int month, int day){
		Calendar c = Calendar.getInstance();
		// Calendar.set keeps the current time of day and uses the same zero-based month as the
		// picker. For example, 2015, 1, 1 becomes 1 February 2015 before it is formatted.
		c.set(year, month, day);
		return  AndroidUtils.formatDate(c.getTime());
	}

}
