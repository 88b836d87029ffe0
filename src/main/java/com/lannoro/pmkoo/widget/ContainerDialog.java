/*
 * A dialog shell with a title, a frame that callers fill with their own views through
 * addChildView, and submit and cancel buttons. The constructor inflates the container layout,
 * looks up the views, then installs default handlers that only dismiss. The
 * set*ButtonClickListener methods replace those defaults, so a supplied listener must call dismiss
 * itself if the dialog should close.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lannoro.pmkoo.R;

public class ContainerDialog extends Dialog {

	protected Button mSubmitButton;
	protected Button mCancelButton;
	protected FrameLayout mContentView;
	protected TextView mTitleLabel;



	protected View.OnClickListener submitButtonClickListener = null;
	protected View.OnClickListener cancelButtonClickListener = null;
	
	protected View mRootView;
	
	public ContainerDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		// The decor view is fetched first; once setContentView runs it holds the inflated content,
		// so lookups through it find the layout's views.
		mRootView = getWindow().getDecorView().getRootView();
		mRootView.setBackgroundResource(android.R.color.transparent);
		setContentView(R.layout.dialog_container);	
		// initViews must run before registerUiActionHandler, which needs the button references.
		initViews();
		registerUiActionHandler();
	}
	
	
	private void initViews() {													
		mContentView = (FrameLayout) mRootView.findViewById(R.id.layout_container);
		mTitleLabel = (TextView) mRootView.findViewById(R.id.titleLabel);
		mSubmitButton = (Button) mRootView.findViewById(R.id.submitButton);
		mCancelButton = (Button) mRootView.findViewById(R.id.cancelButton);
	}


	@Override
	public void setTitle(CharSequence title) {
		mTitleLabel.setText(title);
	}


	/**
	 * Uses GONE so the title takes no space in the layout.
	 */
	public void hideTile() {
		mTitleLabel.setVisibility(View.GONE);
	}
	
	public void setSubmitText(String text) {
		mSubmitButton.setText(text);
	}
	
	public void addChildView(View childView) {
		mContentView.addView(childView);
	}
	

	
	
	private void registerUiActionHandler() {
		mSubmitButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {
				dismiss();			
				
			}
		});
		
		mCancelButton.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View view) {	
				dismiss();
			}
		});
	}

	
	public void setSubmitButtonClickListener(View.OnClickListener l) {
		this.submitButtonClickListener = l;
		mSubmitButton.setOnClickListener(this.submitButtonClickListener);
	}


	public void setCancelButtonClickListener(View.OnClickListener l) {
		this.cancelButtonClickListener = l;
		mCancelButton.setOnClickListener(this.cancelButtonClickListener);
	}
}
