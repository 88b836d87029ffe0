/*
 * Shows the goods name with a share toggle and cancel and confirm buttons. Confirm posts the order
 * id to COMMIT_ORDER with the stored user id and token. The reply closes the dialog and then shows
 * a toast on failure, or a share popup on success when sharing is ticked. Finally it reports the
 * success flag to the listener.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.loopj.android.http.RequestParams;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.nets.NetConf;
import com.lannoro.pmkoo.nets.PmkerClient;
import com.utils.AndroidUtils;

/**
 * Confirms that the goods of an order arrived (COMMIT_ORDER) and reports the outcome to the listener. With
 * "share" ticked, a confirmed order is then offered for sharing.
 */
public class SureGetStoreDialog extends Dialog {

	public interface GetStatusListener {
		void isStatus(boolean status);
	}

	/**
	 * Kept as an Activity because the share popup is anchored to its decor view.
	 */
	private Activity context;
	private long orderId;
	private String goodsName;
	private String goodsUrl;
	private GetStatusListener listener;
	/**
	 * Toggled by the share row; it starts unticked for every new dialog object.
	 */
	private boolean share = false;

	public SureGetStoreDialog(Activity context, long orderId, String goodsName, String goodsUrl, GetStatusListener listener) {
		super(context);
		this.context = context;
		this.orderId = orderId;
		this.goodsName = goodsName;
		this.goodsUrl = goodsUrl;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.sure_getstore_dialog);
		((TextView) findViewById(R.id.sure_getstore_one)).setText(goodsName);
		final ImageView check = (ImageView) findViewById(R.id.sure_share_store_checkbg);
		findViewById(R.id.sure_store_share_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share = !share;
				// The check image's selected state mirrors the flag.
				check.setSelected(share);
			}
		});
		findViewById(R.id.sure_getstore_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.sure_getstore_commit).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				commit();
			}
		});
	}

	private void commit() {
		RequestParams params = new RequestParams();
		params.put("userId", UserSharepreferenceHelper.getAccountId());
		params.put("token", UserSharepreferenceHelper.getToken());
		params.put("orderId", orderId);
		PmkerClient.post(NetConf.COMMIT_ORDER, params, new PmkerClient.Callback() {
			@Override
			public void handleResult(boolean isSuccess, String msg, JSONObject data) {
				// The dialog closes whatever the reply, before any toast or popup appears.
				dismiss();
				if (!isSuccess) {
					// A null or empty server message falls back to a fixed failure text.
					AndroidUtils.toastInCenter(TextUtils.isEmpty(msg) ? "确认失败" : msg);
				} else if (share) {
					ShareInfo shareInfo = new ShareInfo();
					shareInfo.setTitle("我在屏媒中了" + goodsName + "," + "你也来抢一份吧");
					shareInfo.setContent("大家一起来玩吧，我的邀请码:" + UserSharepreferenceHelper.getAccountId());
					shareInfo.setTypeShare(1);
					// Without a goods path, the link is a fixed site address. With one, the path
					// is appended to a static host and the user id is added as a query parameter,
					// the same id the content text gives as the invite code.
					shareInfo.setLinkUrl(TextUtils.isEmpty(goodsUrl) ? "http://www.shop.example"
							: "http://static.shop.example/" + goodsUrl + "?userId=" + UserSharepreferenceHelper.getAccountId());
					// Anchored to the activity's decor view, since the dialog has already been
					// dismissed here.
					new SharePopupWindow(context, context.getWindow().getDecorView(), shareInfo, 2);
				}
				// Runs last, after the popup or toast, for both outcomes.
				listener.isStatus(isSuccess);
			}
		});
	}
}
