/*
 * Shows one order, passed in as a serializable Order under the Intent extra order. The screen
 * shows the goods image, name and price, the creation time, the consignee details, the order code
 * and status, shipping info, and an optional QR code. All fields are filled once in onCreate, and
 * the only interaction is the back container, which finishes the activity. Images load through the
 * shared ImageLoader with memory and disk caching, and a placeholder is shown while loading and on
 * failure.
 */
package com.lannoro.pmkoo.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.Memo;
import com.lannoro.pmkoo.model.Order;
import com.utils.AndroidUtils;

import java.sql.Timestamp;

/**
 * 此类描述的是：订单详情页面
 * 
 * 
 */
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout mBackContainer;

	private Order order;

	private ImageView goodsImgIV;
	private TextView goodsNameTV;
	private TextView goodsPriceTV;
	private TextView orderCrtTime;
	
	private TextView postNameTV;
	private TextView postPhoneTV;
	private TextView postAddr;
	private TextView orderNum;
	private TextView orderStatus;
	
	private TextView noKuaidi;
	private ImageView kuaidiLogo;
	private TextView kuaidiInfo;
	
	private ImageView orderQRCode;
	private LinearLayout orderQRCodeLly;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		mBackContainer = (LinearLayout) findViewById(R.id.back_container);
		mBackContainer.setOnClickListener(this);

		// The extra is required: order is read by every field assignment below.
		order = (Order) getIntent().getSerializableExtra("order");
		goodsImgIV = (ImageView) findViewById(R.id.goods_img);
		goodsNameTV = (TextView) findViewById(R.id.goods_title);
		goodsPriceTV = (TextView) findViewById(R.id.goods_price);
		orderCrtTime = (TextView) findViewById(R.id.order_crt_time);
		postNameTV = (TextView) findViewById(R.id.post_name);
		postPhoneTV = (TextView) findViewById(R.id.post_phone);
		postAddr = (TextView) findViewById(R.id.post_addr);
		orderNum=(TextView) findViewById(R.id.order_num);
		orderStatus=(TextView) findViewById(R.id.order_status);
		noKuaidi=(TextView) findViewById(R.id.order_detail_no_kuaidi);
		kuaidiLogo=(ImageView) findViewById(R.id.kuaidi_logo);
		kuaidiInfo=(TextView) findViewById(R.id.kuaidi_info);
		orderQRCode=(ImageView) findViewById(R.id.order_qrcode);
		orderQRCodeLly=(LinearLayout) findViewById(R.id.lly_order_qrcode);
		
		// The goods image is requested only when an image path is set, appended to the upload base
		// URL; otherwise the view keeps its layout default.
		if (!TextUtils.isEmpty(order.getGoodsImgList())) {
			// RGB_565 stores two bytes per pixel and no alpha, half the memory of ARGB_8888.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.cacheInMemory(true).cacheOnDisk(true)
					.showImageOnLoading(R.drawable.bobao_default_img) // 设置图片在下载期间显示的图片
					.showImageOnFail(R.drawable.bobao_default_img) // 设置图片加载/解码过程中错误时候显示的图片
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			ImageLoader.getInstance().displayImage(
					"http://img.shop.example:9300/upload/" + order.getGoodsImgList(), goodsImgIV,
					options);
		}
		goodsNameTV.setText(order.getGoodsName());
		// totalCredit is in hundredths, so 1250 becomes 12.5 and is shown as 12.5元, while 1200
		// shows as 12.0元.
		float rmb=order.getTotalCredit()/100f;
		goodsPriceTV.setText(rmb+"元");
		
		// crtTime is a string of epoch milliseconds; a non-numeric value throws
		// NumberFormatException here.
		long crtTimeL=Long.valueOf(order.getCrtTime());
		String crtTimeStr=new Timestamp(crtTimeL).toString();
		// Timestamp.toString ends in a fraction such as .0 when the milliseconds are zero, and
		// dropping the last two characters removes it; the length check keeps substring from
		// failing on a short string.
		if(crtTimeStr.length()>2)
		{
			crtTimeStr=crtTimeStr.substring(0,crtTimeStr.length()-2);
		}
		orderCrtTime.setText(crtTimeStr);
		
		postNameTV.setText(order.getConsignee());
		postPhoneTV.setText(order.getConsigneeTel());
		postAddr.setText(order.getConsigneeAddr());
		orderNum.setText("订单编号:"+order.getOrderCode());
		// Status 3 is shown as processed and every other value as pending.
		if (3 == order.getStatus()) {
			orderStatus.setText("已处理");
		} else {
			orderStatus.setText("待处理");
		}
		
		// With a memo, the no-shipping text is hidden and the carrier name and tracking number are
		// shown joined by a full-width colon. The carrier logo is loaded from the memo's own URL.
		if(null!=order.getMemo())
		{
			Memo memo=order.getMemo();
			noKuaidi.setVisibility(View.GONE);
			kuaidiInfo.setText(memo.getSendCompany()+"："+memo.getSendNumber());
			
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.store_default) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.store_default) // 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	        
            ImageLoader.getInstance().displayImage(memo.getSendLogo(), kuaidiLogo,options); 
		}
		else
		{
			noKuaidi.setVisibility(View.INVISIBLE);
		}
		
		// The QR code block appears only for a non-empty code, which is a path under the same
		// upload base as the goods image; otherwise the block is set to GONE so it takes no space.
		if(!AndroidUtils.isNullOrEmptyString(order.getOrderQRCode()))
		{
			orderQRCodeLly.setVisibility(View.VISIBLE);
			DisplayImageOptions options = new DisplayImageOptions.Builder()
			.cacheInMemory(true).cacheOnDisk(true)
			.showImageOnLoading(R.drawable.store_default) // 设置图片在下载期间显示的图片
			.showImageOnFail(R.drawable.store_default) // 设置图片加载/解码过程中错误时候显示的图片
			.bitmapConfig(Bitmap.Config.RGB_565).build();
	        
            ImageLoader.getInstance().displayImage("http://img.shop.example:9300/upload/"+order.getOrderQRCode(), orderQRCode,options); 
		}
		else
		{
			orderQRCodeLly.setVisibility(View.GONE);
		}
		
		
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		// Only the back container is registered with this listener.
		case R.id.back_container:
			finish();
			break;
		default:
			break;
		}
	}
}
