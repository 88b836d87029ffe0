/*
 * Shows a full-screen popup for one ShakeDrawEntity, filling in the goods image, name, provider
 * text and price. The constructor displays the window itself, so creating an instance is enough to
 * show it. A click on the close image or on the order area calls the optional
 * ClosePopWindowListener and then dismisses the popup. The order area also starts
 * SaveOrderActivity in a new task, passing the entity's fields as extras. The entity is kept in a
 * field so that onClick can still read it after construction.
 */
package com.lannoro.pmkoo.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.SaveOrderActivity;
import com.lannoro.pmkoo.model.ShakeDrawEntity;

public class ShakeDrawPopupWindow extends PopupWindow implements
		OnClickListener {

	private Context mContext;
	private ShakeDrawEntity shakeDrawEntity;
	public ShakeDrawPopupWindow(final Context context, View parent,
			ShakeDrawEntity shakeDrawEntity, ClosePopWindowListener l) {
		// The listener is stored first and may be null; onClick checks for null before every call.
		closePopWindowListener = l;
		View view = View.inflate(context, R.layout.shake_draw_popub_window,
				null);

		mContext = context;
		this.shakeDrawEntity = shakeDrawEntity;
		
		LinearLayout ll_popupLayout = (LinearLayout) view
				.findViewById(R.id.shake_draw_layout);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.MATCH_PARENT);
		// Giving the popup a background drawable, together with setOutsideTouchable, lets a touch
		// outside the content dismiss the window.
		this.setBackgroundDrawable(new BitmapDrawable());
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		this.setContentView(view);
		// The window is shown inside the constructor, so the parent view must already be attached
		// to a window that supplies a valid token.
		this.showAtLocation(parent, Gravity.CENTER, 0, 0);
		this.update();

		ImageView finish_bg = (ImageView) view.findViewById(R.id.shake_draw_finish);
		finish_bg.setOnClickListener(this);
		TextView zhongjiang_txt = (TextView) view.findViewById(R.id.shake_draw_xizhongdajiang);
		// Fake bold is set on each view's own paint, so only the two texts given it are drawn
		// bold.
		TextPaint tp = zhongjiang_txt.getPaint(); 
		tp.setFakeBoldText(true);
		CircleImageView goods_img = (CircleImageView) view.findViewById(R.id.shake_draw_goods_img);
		TextView price_txt = (TextView) view.findViewById(R.id.shake_draw_goods_price);
		tp = price_txt.getPaint(); 
		tp.setFakeBoldText(true); 
		TextView goods_name = (TextView) view.findViewById(R.id.shake_draw_goods_name);
		TextView tigongfang = (TextView) view.findViewById(R.id.shake_draw_tigongfang);
		
		// The price string counts hundredths, so "1999" shows as ￥19.99; a null or non-numeric
		// value shows ￥0.0.
		float price = 0;
		try {
			price = Integer.parseInt(shakeDrawEntity.getGoodsPrice()) / 100f;
		} catch (Exception e) {
		}
		// A float prints in its shortest form, so 1900 hundredths gives 1900 / 100f = 19.0 and
		// shows as ￥19.0, not ￥19.00.
		price_txt.setText("￥"+price);
		goods_name.setText(shakeDrawEntity.getGoodsName());
		tigongfang.setText(shakeDrawEntity.getGoodsTigongfang());
		// The image is cached in memory and on disk, and the same loading drawable appears both
		// while loading and on failure. RGB_565 decoding uses two bytes per pixel and drops alpha.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.collection_data_loading)
				.showImageOnFail(R.drawable.collection_data_loading).bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// The goods image list string is appended unchanged to a fixed base address.
		ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/"+shakeDrawEntity.getGoodsImgList(), goods_img, options);
		
		FrameLayout save_order_bg = (FrameLayout) view.findViewById(R.id.shake_draw_save_order_bg);
		save_order_bg.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// For the close image, the listener is told first and then the window is dismissed.
		case R.id.shake_draw_finish:
			if(closePopWindowListener != null){
				closePopWindowListener.onClose();
			}
			this.dismiss();
			break;
		// For the order area, the listener is notified and the popup dismissed before the order
		// activity is launched.
		case R.id.shake_draw_save_order_bg:
			if(closePopWindowListener != null){
				closePopWindowListener.onClose();
			}
			this.dismiss();
			Intent mIntent = new Intent(mContext,SaveOrderActivity.class);
			mIntent.putExtra("goodsPic", shakeDrawEntity.getGoodsImgList());
			mIntent.putExtra("goodsName", shakeDrawEntity.getGoodsName());
			mIntent.putExtra("isDraw", true);
			mIntent.putExtra("goodsPrice", shakeDrawEntity.getGoodsPrice());
			mIntent.putExtra("goodsMarketPrice", shakeDrawEntity.getGoodsPrice());
			mIntent.putExtra("goodsId", shakeDrawEntity.getGoodsId());
			mIntent.putExtra("orderId", shakeDrawEntity.getOrderId());
			mIntent.putExtra("rules", shakeDrawEntity.getRules());
			mIntent.putExtra("content", shakeDrawEntity.getContent());
			mIntent.putExtra("linkedUrl", shakeDrawEntity.getLinkedUrl());
			mIntent.putExtra("crttime", shakeDrawEntity.getCrtTime());
			mIntent.putExtra("shangjia", shakeDrawEntity.getShangjia_message());
			// is_distribution and Status are fixed at 2, and isGuoqi at true, for every launch
			// from this popup.
			mIntent.putExtra("is_distribution", 2);
			mIntent.putExtra("Status", 2);
			mIntent.putExtra("validTime", shakeDrawEntity.getValidTime());
			mIntent.putExtra("completeTime", shakeDrawEntity.getCompleteTime());
			mIntent.putExtra("isGuoqi", true);
			// NEW_TASK is needed because mContext may not be an activity. EXCLUDE_FROM_RECENTS
			// keeps the started task out of the recents list.
			mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			mContext.startActivity(mIntent);

			break;

		default:
			break;
		}
	}

	/**
	 * Set only by the constructor. When it is null, clicks still dismiss the popup and still open
	 * the order page.
	 */
	private ClosePopWindowListener closePopWindowListener;

	/**
	 * Called on both handled clicks, just before the popup dismisses.
	 */
	public interface ClosePopWindowListener {
		void onClose();
	}
}
