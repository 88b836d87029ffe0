/*
 * A borderless dialog on a transparent background that shows either a success panel or a failure
 * panel, depending on the status it was given. Every tap on its four clickable views goes to the
 * caller's listener, and then the dialog closes. The constructor only stores its arguments.
 * onCreate inflates the layout, wires the views and picks the panel, so status is fixed before the
 * dialog is first shown. The listener gets the tapped view and must tell the buttons apart by its
 * id.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.store.StoreEntity;

public class GoPuzzleDialog extends Dialog implements View.OnClickListener{
	private Context mContext;
	private RelativeLayout success_layout;
	private RelativeLayout failed_layout;
	private RelativeLayout goPuzzle;
	private RelativeLayout goToAgain;
	private ImageView finishBg;
	private ImageView failed_finish;
	/**
	 * Only 1 selects the success panel; any other value, 0 included, shows the failure panel.
	 */
	private int status;
	private StoreEntity entity;
	private GoPuzzleDialogListener listener;
	public GoPuzzleDialog(Context context,int status,StoreEntity entity,GoPuzzleDialogListener listener) {
		super(context);
		this.mContext = context;
		this.status = status;
		this.entity = entity;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, because Android throws if a window
		// feature is requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setCanceledOnTouchOutside(false);
		setContentView(R.layout.go_puzzle_dialog);
		success_layout = (RelativeLayout) findViewById(R.id.pintu_success_layout);
		failed_layout = (RelativeLayout) findViewById(R.id.pintu_failed_layout);
		goPuzzle = (RelativeLayout) findViewById(R.id.go_puzzle_goToDraw);
		goPuzzle.setOnClickListener(this);
		goToAgain = (RelativeLayout) findViewById(R.id.go_puzzle_failed_goToDraw);
		goToAgain.setOnClickListener(this);
		finishBg = (ImageView) findViewById(R.id.go_puzzle_finish);
		finishBg.setOnClickListener(this);
		failed_finish = (ImageView) findViewById(R.id.go_puzzle_falied_finish);
		failed_finish.setOnClickListener(this);
		if (status == 1) {
			success_layout.setVisibility(View.VISIBLE);
			failed_layout.setVisibility(View.GONE);
			
		}else {
			failed_layout.setVisibility(View.VISIBLE);
			success_layout.setVisibility(View.GONE);			
		}
	}
	
	@Override
	public void onClick(View v) {
		// The listener runs before dismiss, so it still sees the dialog's views. A null listener
		// from the constructor would throw here and leave the dialog open.
		listener.onClick(v);
		dismiss();
	}
	
	public interface GoPuzzleDialogListener{
		public void onClick(View v);
	}
	
}
