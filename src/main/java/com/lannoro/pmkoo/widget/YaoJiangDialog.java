/*
 * Shows a fixed, untitled layout on a transparent window. It holds no state and no buttons, so
 * whoever shows it must dismiss it.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;

import com.lannoro.pmkoo.R;

/**
 * "Drawing..." dialog shown while a shake draw is under way; the shake screen dismisses it.
 */
public class YaoJiangDialog extends Dialog {

	public YaoJiangDialog(Activity activity) {
		super(activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		// Touches outside do not close it; the back key still can, since cancelable keeps its
		// default.
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.activity_yaojiang_dialog);
	}
}
