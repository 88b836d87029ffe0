/*
 * A title-less loading dialog on a transparent window that touching outside cannot close; once it
 * is created, it starts the frame animation held by its loading image.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.ImageView;

import com.lannoro.pmkoo.R;

public class AnimationDiaog extends Dialog{
	private ImageView imageView;
	private AnimationDrawable animationDrawable;

	public AnimationDiaog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.animation_dialog);
		setCanceledOnTouchOutside(false);
		// 设置窗口背景
		getWindow().setBackgroundDrawableResource(R.color.transparent);
		
		imageView = (ImageView) findViewById(R.id.login_loading);
		// The cast needs the layout's ImageView to have an AnimationDrawable as its source;
		// anything else throws ClassCastException here.
		animationDrawable = (AnimationDrawable)imageView.getDrawable();
		animationDrawable.start();
	}
	
}
