/*
 * A message dialog with a title, a main message, an optional sub-message and a bottom row holding
 * submit and cancel buttons. The constructor inflates the layout under the transparent decor root,
 * then initLayout looks up the views and attaches default click handlers that just dismiss.
 * Callers fill in text through the setters. setSubmitButtonClickListener and
 * setCancelButtonClickListener swap out the defaults, after which the dialog closes only if the
 * new listener dismisses it.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lannoro.pmkoo.R;

public class CustomDialog extends Dialog {

	protected Button mSubmitButton;
	protected Button mCancelButton;
	protected TextView mTitleLabel;
	protected TextView mMessageLabel, mSubMessage;	
	protected View mContentView;
	protected View mButtons;
	protected View.OnClickListener submitButtonClickListener = null;
	protected View.OnClickListener cancelButtonClickListener = null;
	protected Context mContext;
	protected View mRootView;
	
	public CustomDialog(Context context) {
		super(context, R.style.Theme_Dialog);
		mContext = context;
		mRootView = getWindow().getDecorView().getRootView();
		mRootView.setBackgroundResource(android.R.color.transparent);
		setContentView(R.layout.renew_dialog_custom);		
		initLayout();
	}

	
	/**
	 * Both steps run from the constructor, so an override of either executes before any subclass
	 * field initializers.
	 */
	public void initLayout() {	
		retrieveUiObjRefs();
		registerUiActionHandler();
	}
	

	/**
	 * Each id must exist in the renew_dialog_custom layout; a missing one leaves its field null,
	 * and the matching setter then throws.
	 */
	public void retrieveUiObjRefs() {
		mTitleLabel = (TextView) mRootView.findViewById(R.id.titleLabel);
		mMessageLabel = (TextView) mRootView.findViewById(R.id.messageLabel);
		mSubMessage = (TextView) mRootView.findViewById(R.id.txt_sub_message);
		mSubmitButton = (Button) mRootView.findViewById(R.id.submitButton);
		mCancelButton = (Button) mRootView.findViewById(R.id.cancelButton);
		mButtons = mRootView.findViewById(R.id.layoutBottom);
	}
	
	
	/**
	 * you could also override this method to customize some special UI Action/event for your own Activity.
	 */
	public void registerUiActionHandler() {
		mSubmitButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
				
			}
		});
		
		mCancelButton.setOnClickListener(new android.view.View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
	
	/**
	 * Takes a string resource id, not text.
	 */
	@Override
	public void setTitle(int id) {
		mTitleLabel.setText(id);
	}
	
	public void setTitle(String title) {
		mTitleLabel.setText(title);
	}
	
	public void hideTile() {
		mTitleLabel.setVisibility(View.GONE);
	}
	
	
	public void setMessage(int id) {
		mMessageLabel.setText(id);
	}

	public void setMessage(String message) {
		mMessageLabel.setText(message);
	}

	/**
	 * A String argument picks the String overload; this one serves spans and other CharSequence
	 * text.
	 */
	public void setMessage(CharSequence message) {
		mMessageLabel.setText(message);
	}

	public void hideCancelButton() {
		mCancelButton.setVisibility(View.GONE);
	}

	public void setSumMessage(CharSequence text) {
		mSubMessage.setText(text);
	}
	
	/**
	 * Expects one of View.VISIBLE, View.INVISIBLE or View.GONE.
	 */
	public void setVisibleSubMessage(int state) {
		mSubMessage.setVisibility(state);
	}

	/**
	 * Hides the whole bottom row, submit button included, so neither button can close the dialog.
	 */
	public void hideBottomButtons() {
		mButtons.setVisibility(View.GONE);
	}


	public void setSubmitButtonClickListener(View.OnClickListener l) {
		this.submitButtonClickListener = l;
		mSubmitButton.setOnClickListener(this.submitButtonClickListener);
	}


	public void setCancelButtonClickListener(View.OnClickListener l) {
		this.cancelButtonClickListener = l;
		mCancelButton.setOnClickListener(this.cancelButtonClickListener);
	}
	
	
	public void setSubmitButtonText(String text){
		this.mSubmitButton.setText(text);
	}
}
