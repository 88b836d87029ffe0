/*
 * Shows a full-size share panel at the bottom of the screen. It fades in as its inner layout
 * slides up, and it passes the stored ShareInfo unchanged to one of five ThirdPartClient share
 * methods before dismissing. Because the constructor calls showAtLocation itself, building an
 * instance is what shows it. Touching the inner layout anywhere also closes the panel.
 */
package com.lannoro.pmkoo.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.ShareInfo;
import com.lannoro.pmkoo.thirdpart.ThirdPartClient;

public class SharePopupWindow extends PopupWindow implements OnClickListener{
	private ShareInfo shareInfo;
	private int status;
	
	public SharePopupWindow(Context context, View parent,ShareInfo shareInfo,int status_Share) {
		this.shareInfo = shareInfo;
		this.status = status_Share;
		View view = View.inflate(context, R.layout.webview_item_share_popubwindow, null);
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		RelativeLayout ll_popupLayout = (RelativeLayout) view.findViewById(R.id.webitem_setting_ll_popup);
		// The panel layout slides up from the bottom while the whole view fades in.
		ll_popupLayout.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_bottom_in_2));
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// The background drawable is what lets setOutsideTouchable close the window when a touch
		// lands outside.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// showAtLocation needs a parent view already attached to a window, because it takes that
		// view's window token.
		this.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		this.update();
		// Every touch on the panel layout calls dismiss. Returning false lets the event go on to
		// other handlers.
		ll_popupLayout.setOnTouchListener(new OnTouchListener() {
			@SuppressLint("ClickableViewAccessibility")
			public boolean onTouch(View v, MotionEvent event) {
				dismiss();
				return false;
			}
		});
		LinearLayout share_sina = (LinearLayout) view.findViewById(R.id.webitem_setting_share_sina_bg);
		LinearLayout share_wechat = (LinearLayout) view.findViewById(R.id.webitem_setting_share_wechat_bg);
		LinearLayout share_frient_quan = (LinearLayout) view.findViewById(R.id.webitem_setting_share_wechat_timeline);
		LinearLayout share_qq = (LinearLayout) view.findViewById(R.id.webitem_setting_share_qq_bg);
		LinearLayout share_qzone = (LinearLayout) view.findViewById(R.id.webitem_setting_share_qzone_bg);
		
		share_sina.setOnClickListener(this);
		share_wechat.setOnClickListener(this);
		share_frient_quan.setOnClickListener(this);
		share_qq.setOnClickListener(this);
		share_qzone.setOnClickListener(this);
	}

	/**
	 * 分享点击
	 */
	@Override
	public void onClick(View v) {
		// The shared client is looked up on each click. A known id shares and then dismisses; any
		// other id does nothing.
		ThirdPartClient shareClient = ThirdPartClient.getInstance();
	     
		switch (v.getId()) {
		    case R.id.webitem_setting_share_sina_bg:
		    	shareClient.shareToSinaWeibo(shareInfo);
		         dismiss();
		    	break;
		    case R.id.webitem_setting_share_wechat_bg:
		    	shareClient.shareToWechat(shareInfo);
		    	
		         dismiss();
		    	break;
		    case R.id.webitem_setting_share_wechat_timeline:
		        shareClient.shareToWechatMoments(shareInfo);
		    	
		        dismiss();
		    	break;
		    case R.id.webitem_setting_share_qq_bg:
		        shareClient.shareToQQ(shareInfo);
		    	
		        dismiss();
		    	break;
		    case R.id.webitem_setting_share_qzone_bg:
		        shareClient.shareToQzone(shareInfo);
		        dismiss();
		    	break;
		    default:
			     break;
	     }
	}
}
