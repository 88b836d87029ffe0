/*
 * A title-less confirmation dialog on a transparent window, with a submit text and a cancel text;
 * touching outside does not close it. Either text passes the clicked view to the listener and then
 * dismisses the dialog.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannoro.pmkoo.R;

public class ClearCacheDialog extends Dialog implements View.OnClickListener {

	public interface ClearCacheListener {
		public void onClick(View v);
	}

	private ClearCacheListener clearCacheListener;

	private Activity context;
	
	
	public ClearCacheDialog(Activity context, ClearCacheListener listener) {
		super(context);
		this.context = context;
		this.clearCacheListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.color.transparent);
		
		setContentView(R.layout.clear_cache_layout);
		setCanceledOnTouchOutside(false);
		TextView submitBtn = (TextView) findViewById(R.id.clear_cache_submitButton);
		TextView cancleBtn = (TextView) findViewById(R.id.clear_cahce_cancelButton);
		cancleBtn.setOnClickListener(this);
		submitBtn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// The listener is also called for cancel, so it must check the view id before clearing
		// anything; it runs while the dialog is still showing.
		clearCacheListener.onClick(v);
		dismiss();
	}
	
}
