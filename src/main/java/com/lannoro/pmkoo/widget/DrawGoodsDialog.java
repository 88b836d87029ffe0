/*
 * Shows the outcome of one draw as a dialog: retCode picks which of three panels in
 * draw_goods_result_dialog is visible and which buttons get click listeners. The constructor only
 * stores its arguments; onCreate inflates the layout, looks up every view, calls changeLayout and
 * then wires the listeners for the chosen code, so all view fields stay null until the dialog is
 * first created. Every click handler sets the draw-click flag through UserSharepreferenceHelper
 * and closes the dialog, and some also finish the host activity or open SaveOrderActivity. A
 * callback given to addTryAgainCallback runs only from the retry button of code 4.
 */
package com.lannoro.pmkoo.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.lannoro.pmkoo.activity.SaveOrderActivity;
import com.lannoro.pmkoo.model.store.StoreDetailsEntity;
import com.utils.AndroidUtils;

/**
 * 抽奖结果对话框，包括
 * <li>中了
 * <li>没中
 * <li>没有机会了
 * */
public class DrawGoodsDialog extends Dialog {

	/**
	 * Host activity: used as the Intent context for SaveOrderActivity and finished by the
	 * see-other-goods buttons.
	 */
	private Activity context;
	/**
	 * Any value other than 1 to 4 shows the meizhong panel through changeLayout's else branch, but
	 * onCreate then attaches no listener.
	 */
	private int retCode;
	/**
	 * Amount in fen, shown in yuan only when greater than zero, e.g. 250 becomes 2.5.
	 */
	private int credit;
	private DisplayImageOptions options;
	private RelativeLayout meicishuRly;
	private RelativeLayout zhongleRly;
	private RelativeLayout meizhongRly;
	private Button seeOtherGoodsWhenNoChance, tryAgainBtn, saveOrderBtn;
	private Button goBackWhenNoChance;
	private Button seeOtherGoodsWhenDrawFail;
	private TextView drawFailContent;
	private CircleImageView goodsImg;
	private StoreDetailsEntity itemPicEntity;
	/**
	 * Passed unchanged to SaveOrderActivity as the "orderId" extra.
	 */
	private Long orderId;
	/**
	 * For code 4, decides whether the retry button stays usable (above zero) or is hidden.
	 */
	private int remainNum;
	private TextView store_price_text, store_name_text, store_tigong_text;

	/**
	 * Stays null until addTryAgainCallback is called; the retry click checks for null.
	 */
	private DrawGoodsCallback tryAgainCallback;

	/**
	 * 抽奖对话框回调
	 * 
	 */
	public interface DrawGoodsCallback {
		void callback();
	}

	/**
	 * 给再次抽奖按钮的点击添加相应回调
	 * 
	 * @param callback
	 *            回调
	 */
	public void addTryAgainCallback(DrawGoodsCallback callback) {
		// Replaces any earlier callback. The field is read when the retry button is clicked, not
		// in onCreate, so it can be set before or after show().
		this.tryAgainCallback = callback;
	}

	/**
	 * @param activity
	 *            所在的页面
	 * @param credit
	 *            没中时捡到的金额（分）
	 * @param retCode
	 *            返回码： 1 中了 2 抽奖机会用完 3 同2 4 抽过了，但是没有中
	 * @param entity
	 *            中奖商品
	 * @param orderId
	 *            订单ID
	 * @param remainNum
	 *            剩余抽奖次数
	 */
	public DrawGoodsDialog(Activity activity, int credit, int retCode, StoreDetailsEntity entity, Long orderId, int remainNum) {
		super(activity);
		this.context = activity;
		this.retCode = retCode;
		this.credit = credit;
		this.itemPicEntity = entity;
		this.orderId = orderId;
		this.remainNum = remainNum;
	}

	@SuppressLint("NewApi")
	private void changeLayout(int retCode) {
		if (1 == retCode) {
			zhongleRly.setVisibility(View.VISIBLE);
			meicishuRly.setVisibility(View.GONE);
			meizhongRly.setVisibility(View.GONE);
		} else if (2 == retCode) {
			zhongleRly.setVisibility(View.GONE);
			meicishuRly.setVisibility(View.VISIBLE);
			meizhongRly.setVisibility(View.GONE);
		} else if (3 == retCode) {
			zhongleRly.setVisibility(View.GONE);
			meicishuRly.setVisibility(View.VISIBLE);
			meizhongRly.setVisibility(View.GONE);
		} else {
			zhongleRly.setVisibility(View.GONE);
			meicishuRly.setVisibility(View.GONE);
			meizhongRly.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A transparent window background means only the layout's own drawing is visible, without
		// the default dialog frame.
		this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.draw_goods_result_dialog);
		// Images are cached in memory and on disk, show default_goods_img while loading or after a
		// failure, and are decoded as RGB_565 (2 bytes per pixel, no alpha).
		options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(R.drawable.default_goods_img)
				.showImageOnFail(R.drawable.default_goods_img).bitmapConfig(Bitmap.Config.RGB_565).build();
		meicishuRly = (RelativeLayout) findViewById(R.id.rly_meicishu);
		zhongleRly = (RelativeLayout) findViewById(R.id.rly_zhongle);
		meizhongRly = (RelativeLayout) findViewById(R.id.rly_meizhong);
		goBackWhenNoChance = (Button) findViewById(R.id.no_chance_go_back);
		seeOtherGoodsWhenNoChance = (Button) findViewById(R.id.no_chance_see_other_goods_btn);
		seeOtherGoodsWhenDrawFail = (Button) findViewById(R.id.see_other_goods_btn);
		tryAgainBtn = (Button) findViewById(R.id.try_again_btn);
		drawFailContent = (TextView) findViewById(R.id.meizhong_content_tv);
		goodsImg = (CircleImageView) findViewById(R.id.goods_img);
		saveOrderBtn = (Button) findViewById(R.id.save_order_btn);
		store_price_text = (TextView) findViewById(R.id.zhongjiang_price);
		store_name_text = (TextView) findViewById(R.id.goods_zhongjiang_name);
		store_tigong_text = (TextView) findViewById(R.id.zhongjiang_tigongfang);
		// Outside taps do not close the dialog, so the user has to leave through the panel's
		// buttons.
		this.setCanceledOnTouchOutside(false);
		changeLayout(retCode);
		if (1 == retCode) {
			// The image path is appended to a fixed host prefix. When the path is empty, goodsImg
			// keeps whatever the layout gives it.
			if (!TextUtils.isEmpty(itemPicEntity.getGoodsImgList())) {
				ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/" + itemPicEntity.getGoodsImgList(), goodsImg, options);
			}
			// The price arrives as a string in fen: "1999" shows as ￥19.99. If parsing fails, or
			// the value is null, the exception is swallowed and fprice stays 0, so the text reads
			// "￥0.0".
			float fprice = 0;
			try {
				int price = Integer.valueOf(itemPicEntity.getGoodsPrice());
				fprice = (float) price / 100;
			} catch (Exception e) {

			}
			store_tigong_text.setText(itemPicEntity.getTigongfang());

			// 单位“元”
			store_price_text.setText("￥" + fprice);
			store_price_text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD)); // 变粗
			store_name_text.setText(itemPicEntity.getGoodsname());
			store_price_text.getPaint().setFakeBoldText(true);

			// Copies the won goods into extras. goodsMarketPrice gets the same value as
			// goodsPrice, and isDraw, isGuoqi and Status are fixed values.
			saveOrderBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					UserSharepreferenceHelper.setDrawclickstatus(true);
					Intent mIntent = new Intent(context, SaveOrderActivity.class);
					if (null != itemPicEntity) {
						mIntent.putExtra("goodsPic", itemPicEntity.getGoodsImgList()); // 商品图片
						mIntent.putExtra("goodsName", itemPicEntity.getGoodsname()); // 商品名称
						mIntent.putExtra("isDraw", true);
						mIntent.putExtra("goodsPrice", itemPicEntity.getGoodsPrice()); // 商品价格
						mIntent.putExtra("goodsMarketPrice", itemPicEntity.getGoodsPrice()); // 市场价格
						mIntent.putExtra("goodsId", itemPicEntity.getGoodsId());
						mIntent.putExtra("orderId", orderId);
						mIntent.putExtra("rules", itemPicEntity.getRules());
						mIntent.putExtra("content", itemPicEntity.getContent());
						mIntent.putExtra("linkedUrl", itemPicEntity.getStaticUrl());
						mIntent.putExtra("shangjia", itemPicEntity.getShangjia_message());
						mIntent.putExtra("is_distribution", itemPicEntity.getIsDistribution());
						mIntent.putExtra("isGuoqi", true);
						mIntent.putExtra("Status", 1);
					}
					context.startActivity(mIntent);
					// The dialog is dismissed only after SaveOrderActivity has been started.
					dismiss();
				}
			});

		} else if (2 == retCode) {
			// For code 2, go-back closes only the dialog, while see-other-goods also finishes the
			// host activity.
			goBackWhenNoChance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserSharepreferenceHelper.setDrawclickstatus(true);
					dismiss();
				}
			});
			seeOtherGoodsWhenNoChance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserSharepreferenceHelper.setDrawclickstatus(true);
					context.finish();
					dismiss();
				}
			});
		} else if (3 == retCode) {
			goBackWhenNoChance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserSharepreferenceHelper.setDrawclickstatus(true);
					dismiss();
				}
			});
			// Same effect as the code-2 handler, but here dismiss runs before the flag is set and
			// the activity is finished.
			seeOtherGoodsWhenNoChance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dismiss();
					UserSharepreferenceHelper.setDrawclickstatus(true);
					context.finish();
				}
			});

		} else if (4 == retCode) {
			/* 抽过了。但是没中 */
			AndroidUtils.refreshUserInfo(null);
			// With draws left, the retry button stays visible and the text is replaced only if
			// credit is above zero; otherwise the layout's default text remains.
			if (remainNum > 0) { // 剩余抽奖次数大于0
				if (credit > 0) {
					// Integer fen become float yuan: credit 50 gives "但是您捡到了0.5元".
					float fcredit = (float) credit / 100;
					drawFailContent.setText("但是您捡到了" + fcredit + "元");
				}
				tryAgainBtn.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						UserSharepreferenceHelper.setDrawclickstatus(true);
						if (null != tryAgainCallback) {
							// The callback runs before dismiss, so the caller can start the next
							// draw while this dialog is still attached.
							tryAgainCallback.callback();
						}
						dismiss();
					}
				});
			} else { // 用光了
				// INVISIBLE rather than GONE keeps the button's space, so the panel layout does
				// not shift.
				tryAgainBtn.setVisibility(View.INVISIBLE);
				if (credit > 0) {
					float fcredit = (float) credit / 100;
					drawFailContent.setText("但是您捡到了" + fcredit + "元" + "\n\n" + "今天抽奖次数用光啦！");
				} else {
					drawFailContent.setText("今天抽奖次数用光啦！");
				}
			}

			// This handler is attached whatever remainNum is, so leaving for other goods always
			// finishes the host activity.
			seeOtherGoodsWhenDrawFail.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					UserSharepreferenceHelper.setDrawclickstatus(true);
					context.finish();
					dismiss();
				}
			});
		}
	}

}
