/*
 * Lets the user donate balance to an item identified by wealId. The amount is the typed value
 * scaled to hundredths, plus the running sum of ticked preset boxes that onClick keeps in
 * checkDollerSize. The text watcher warns live about bad or excessive typed amounts, and submit
 * rechecks agreement, network and balance before posting to the server. The dialog closes as soon
 * as the request is sent. The asynchronous result shows a toast; on success it also refreshes user
 * info, zeroes the preset sum and runs the success callback.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.UserDealActivity;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;
import com.utils.CommonCallback;

public class DonateDialog extends Dialog implements android.view.View.OnClickListener{

	private CheckBox oneHundred;
	private CheckBox twoHundred;
	private CheckBox fiveHundred;
	private CheckBox oneThousand;
	private CheckBox userDeal;
	
	private TextView xieyiChecked;
	
	private CommonCallback callback;
	
	/**
	 * Sum of the ticked preset amounts, in the same hundredths unit as the credit. It is added
	 * as-is at submit, so ticking the 100 and 500 boxes contributes 600.
	 */
	private int checkDollerSize;
	
	private long wealId;
	
	private Context context;
	
	public DonateDialog(Context context,long wealId) {
        super(context);
        this.wealId = wealId;
        this.context = context;
    }
	
	/**
	 * Runs only after the server reports success, not when the dialog closes.
	 */
	public void addSuccessCallback(CommonCallback callback) {
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	      super.onCreate(savedInstanceState);
	      requestWindowFeature(Window.FEATURE_NO_TITLE);
	      setContentView(R.layout.donate_dialog);
	      getWindow().setBackgroundDrawableResource(R.color.transparent);
	      setCanceledOnTouchOutside(false);
	      
	      oneHundred = (CheckBox) findViewById(R.id.one_hundred);
	      twoHundred = (CheckBox) findViewById(R.id.two_hundred);
	      fiveHundred = (CheckBox) findViewById(R.id.five_hundred);
	      oneThousand = (CheckBox) findViewById(R.id.one_thousand);
	      
	      oneHundred.setOnClickListener(this);
	      twoHundred.setOnClickListener(this);
	      fiveHundred.setOnClickListener(this);
	      oneThousand.setOnClickListener(this);
	      
	      userDeal = (CheckBox) findViewById(R.id.user_deal);
	      
	      xieyiChecked = (TextView) findViewById(R.id.xieyi_checked);
	      xieyiChecked.setOnClickListener(this);
	      
	      final EditText donateCount = (EditText) findViewById(R.id.donate_count);
			
		  // Unsigned decimal input: digits and a decimal point, no minus sign.
		  donateCount.setKeyListener(new DigitsKeyListener(false, true));
		      
	      final Button submitBtn = (Button) findViewById(R.id.submitButton);
	      ImageView cancleBtn = (ImageView) findViewById(R.id.cancelButton);	      
	      TextView avaliableCredit = (TextView) findViewById(R.id.donate_dialog_avaliable_credit);
	      // Stored credit is in hundredths; dividing by 100f shows it in whole units, e.g. 12345
	      // becomes 123.45.
	      avaliableCredit.setText("可用余额：" + (UserSharepreferenceHelper.getAvailableCredit()/100f) + "元");
	      
	      final TextView donateInvalidText = (TextView) findViewById(R.id.donate_dialog_invalid_text);
	      
	      donateCount.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int arg1, int arg2, int arg3) {
				try {
					// Empty text or a lone point makes Float.valueOf throw, so the catch shows the
					// fill-in-correctly hint.
					float cCount = Float.valueOf(s.toString());
					// 输入单位为元，可用余额单位为分
					if (cCount * 100 > UserSharepreferenceHelper.getAvailableCredit()) {
						donateInvalidText.setVisibility(View.VISIBLE);
						donateInvalidText.setText("(余额不足)");
					} else {
						donateInvalidText.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					donateInvalidText.setVisibility(View.VISIBLE);
					donateInvalidText.setText("(请正确填写金额)");
				}

			}

        @Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void afterTextChanged(Editable arg0) {

		}
	});
	      
		cancleBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			        dismiss();
			    }
		});
			
		submitBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {

					try {
						if (!userDeal.isChecked()) {
							AndroidUtils.toastInCenter("请接受协议~");
							return;
						}

						if (!AndroidUtils.isNetworkConnected(context)) {
							AndroidUtils.toastInCenter("请检查网络~");
							return;
						}

						String donateStr = ((TextView) findViewById(R.id.donate_count)).getText().toString();
						float donateCount = 0;

						// Empty input counts as zero, so a donation can be made from preset boxes
						// alone.
						if (AndroidUtils.isNullOrEmptyString(donateStr)) {
							donateCount = 0;
						} else {
							// Typed 2.5 becomes 250; with the 100 and 500 boxes ticked, the total
							// below reaches 850 hundredths.
							donateCount = Float.valueOf(donateStr) * 100;
						}

						donateCount += checkDollerSize;

						// Balance is compared against the float total before rounding.
						if (donateCount > UserSharepreferenceHelper.getAvailableCredit()) {
							AndroidUtils.toastInCenter("余额不足");
							return;
						}

						RequestParams rp = new RequestParams();
						rp.put("userId", UserSharepreferenceHelper.getAccountId());
						rp.put("token", UserSharepreferenceHelper.getToken());
						// Rounded to whole hundredths: the float product may fall just short (0.53 gives 52.99...).
						rp.put("credit", Math.round(donateCount));
						rp.put("wealId", wealId);

						// The request is asynchronous, and dismiss below runs right after sending,
						// so the result toast appears after the dialog has closed.
						PmkerClient.post(NetConf.DONATE, rp, new PmkerClient.Callback() {
							@Override
							public void handleResult(boolean isSuccess, String errMssage, JSONObject result) {
								if (isSuccess) {
									AndroidUtils.refreshUserInfo(null);
									AndroidUtils.toastInCenter("捐赠成功");
									checkDollerSize = 0;
									if (null != callback) {
										callback.callback();
									}

								} else {
									AndroidUtils.toastInCenter("捐赠失败");
									return;
								}

							}
						});

						dismiss();
					} catch (Exception e) {
						AndroidUtils.toastInCenter("捐赠失败");
						return;
					}
				
			    }
		});
		
		
	}

	@Override
	public void onClick(View v) {
		
		// Runs after the CheckBox has toggled, so isChecked gives the new state: ticking adds the
		// box's amount, unticking subtracts it.
		if (v.getId() == R.id.one_hundred) {
			if (oneHundred.isChecked()) {
				checkDollerSize += 100;
			} else if (!oneHundred.isChecked() && checkDollerSize >= 100) {
				checkDollerSize -= 100;
			}
		} else if (v.getId() == R.id.two_hundred) {
			if (twoHundred.isChecked()) {
				checkDollerSize += 200;
			} else if (!twoHundred.isChecked() && checkDollerSize >= 200) {
				checkDollerSize -= 200;
			}
		} else if (v.getId() == R.id.five_hundred) {
			if (fiveHundred.isChecked()) {
				checkDollerSize += 500;
			} else if (!fiveHundred.isChecked() && checkDollerSize >= 500) {
				checkDollerSize -= 500;
			}
		} else if (v.getId() == R.id.one_thousand) {
			if (oneThousand.isChecked()) {
				checkDollerSize += 1000;
			} else if (!oneThousand.isChecked() && checkDollerSize >= 1000) {
				checkDollerSize -= 1000;
			}
		} else if (v.getId() == R.id.xieyi_checked) {
			// Opens the agreement page in UserDealActivity, passing its address as the "url"
			// extra.
			Intent intent = new Intent(context, UserDealActivity.class);
			intent.putExtra("url", "http://static.client.example/appHtml/protocol.html");
			context.startActivity(intent);
		}
	}
	
}
