/*
 * Shows a waiting dialog with no title, a transparent background and no dimming, whose only
 * visible part is an image that starts an animation when the dialog is created.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.lannoro.pmkoo.R;

/**
 * 操作等待提示框
 */
public class ProgressDialog extends Dialog {

	private Context context;

	public ProgressDialog(Context context) {
		super(context);
		this.context = context;
		// Touches outside the dialog do not close it, but the back key still cancels it because
		// setCancelable keeps its default.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call must come before setContentView, because a window feature cannot be requested
		// once content exists.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_progress_dialog);
		getWindow().setBackgroundDrawableResource(R.color.transparent);// 透明背景
		getWindow().setDimAmount(0f);// 背景不变黑
		ImageView img = (ImageView) this
				.findViewById(R.id.activity_progress_dialog_img);
		// The stored constructor context is used to load the animation.
		Animation animation = AnimationUtils.loadAnimation(context,
				R.anim.progress_anim);
		img.startAnimation(animation);
	}

}
