/*
 * When the dialog is created it shows one of two layouts, chosen by isSignFailed. It fills an
 * advertised-goods block when a StoreEntity was given and loads that goods picture through the
 * shared ImageLoader. Every dismissal, by button or otherwise, reaches the close listener through
 * an OnDismissListener set in onCreate.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.store.StoreEntity;
import com.lannoro.pmkoo.nets.NetConf;

/**
 * 签到结果对话框：签到成功时显示获得的金币，失败（今天已签到）时显示已签到；有广告商品时一并显示。
 * The close listener runs however the dialog closes.
 */
public class SignDialog extends Dialog {

	public interface CloseDialogListener {
		public void onClose();
	}

	private int credit;
	private boolean isSignFailed;
	private StoreEntity storeEntity;
	/**
	 * Read at dismiss time, so it may be set at any point before the dialog closes.
	 */
	private CloseDialogListener closeListener;

	public SignDialog(Activity context, int credit, boolean isSignFailed, StoreEntity storeEntity) {
		super(context);
		this.credit = credit;
		this.isSignFailed = isSignFailed;
		this.storeEntity = storeEntity;
	}

	public void addCloseDialogListener(CloseDialogListener listener) {
		this.closeListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The transparent window background leaves only the layout's own drawing visible.
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		setContentView(R.layout.activity_sign);

		View signedNow = findViewById(R.id.lly_not_sign);
		View hasSigned = findViewById(R.id.has_signed);
		if (isSignFailed) {
			signedNow.setVisibility(View.GONE);
			hasSigned.setVisibility(View.VISIBLE);
		} else {
			hasSigned.setVisibility(View.GONE);
			// Example: credit 150 shows 1.5, and credit 100 shows 1.0, because the float is
			// printed as is.
			signedNow.setVisibility(View.VISIBLE);
			// 金币以分为单位，显示时除以100
			((TextView) findViewById(R.id.credit_content_2)).setText(String.valueOf(credit / 100f));
		}

		View adLayout = findViewById(R.id.sign_create_layout);
		if (storeEntity == null) {
			adLayout.setVisibility(View.GONE);
		} else {
			adLayout.setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.sign_dialog_store_name)).setText(storeEntity.getStoreName());
			// 价格以分为单位
			((TextView) findViewById(R.id.sign_dialog_price)).setText(Integer.valueOf(storeEntity.getPrice()) / 100f + "元");
			((TextView) findViewById(R.id.sign_dialog_store_tigongfang)).setText(storeEntity.getTigongfang());
			// Shows the placeholder while loading and on failure, caches in memory and on disk,
			// and decodes as RGB_565, which uses half the memory of ARGB_8888 and has no alpha.
			DisplayImageOptions options = new DisplayImageOptions.Builder()
					.showImageOnLoading(R.drawable.bobao_default_img)
					.showImageOnFail(R.drawable.bobao_default_img)
					.cacheInMemory(true).cacheOnDisk(true)
					.bitmapConfig(Bitmap.Config.RGB_565).build();
			// The entity holds a relative image path, which is prefixed with NetConf.IMGHEAD.
			ImageLoader.getInstance().displayImage(NetConf.IMGHEAD + storeEntity.getImgUrl(),
					(ImageView) findViewById(R.id.yaoyiyao_store_price), options);
		}

		findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		// Registered in onCreate, which runs on the first show, so a dialog that is never shown
		// never calls the listener.
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (closeListener != null) {
					closeListener.onClose();
				}
			}
		});
	}
}
