/*
 * A title-less confirmation dialog that touching outside cannot close; cancel only dismisses it,
 * while submit runs the caller's callback and then dismisses.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.lannoro.pmkoo.R;

public class ConfirmDelAddrDialog extends Dialog {

	public interface DelCallback {
		public void callback();
	}

	private DelCallback callback;

	private Activity context;

	public ConfirmDelAddrDialog(Activity context, DelCallback callback) {
		super(context);
		this.context = context;
		this.callback = callback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, which is the order the
		// framework needs.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.del_addr_dialog);
		setCanceledOnTouchOutside(false);
		Button submitBtn = (Button) findViewById(R.id.submitButton);
		Button cancleBtn = (Button) findViewById(R.id.cancelButton);
		cancleBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		submitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so the dialog is still showing while it
				// executes; a null callback throws here and the dialog stays open.
				callback.callback();
				dismiss();
			}
		});

	}

}
