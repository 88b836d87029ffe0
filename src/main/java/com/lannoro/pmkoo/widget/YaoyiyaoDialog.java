/*
 * Takes the credit, the remaining chances and an optional goods entity in the constructor and
 * fills the layout from them in onCreate. It shows one of two blocks depending on whether chances
 * remain, the credit line when credit is positive, and the goods texts when an entity is given.
 * The dismiss listener is registered in the constructor.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.model.store.StoreEntity;

/**
 * Result of a shake that won no prize: the credit picked up (in fen), the chances left today and
 * one advertised goods (may be null). The close listener hears every way the dialog closes.
 */
public class YaoyiyaoDialog extends Dialog {

	private int credit;
	private int chancesLeft;
	private StoreEntity storeEntity;
	/**
	 * Read at dismiss time, so it can be added any time after construction.
	 */
	private CloseDialogListener closeDialogListener;

	public YaoyiyaoDialog(Activity activity, int credit, int chancesLeft, StoreEntity storeEntity) {
		super(activity);
		this.credit = credit;
		this.chancesLeft = chancesLeft;
		this.storeEntity = storeEntity;
		setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				if (closeDialogListener != null) {
					closeDialogListener.onClose();
				}
			}
		});
	}

	public void addCloseDialogListener(CloseDialogListener listener) {
		closeDialogListener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.activity_yaoyiyao);
		// A zero or negative count both mean no chance.
		boolean hasChance = chancesLeft > 0;
		findViewById(R.id.has_change_choujiang_layout).setVisibility(hasChance ? View.VISIBLE : View.GONE);
		findViewById(R.id.noChangeLayout).setVisibility(hasChance ? View.GONE : View.VISIBLE);
		// With zero credit the text view keeps its layout text. Example: credit 250 shows 2.5 in
		// the message.
		if (credit > 0) {
			((TextView) findViewById(R.id.credit_content)).setText("摇到了" + (float) credit / 100 + "元");
		}
		((TextView) findViewById(R.id.chance_tv)).setText(String.valueOf(chancesLeft));
		// Without goods, these views keep their layout defaults; the block is not hidden.
		if (storeEntity != null) {
			((TextView) findViewById(R.id.yaoyiyao_store_name)).setText(storeEntity.getStoreName());
			// The price is in fen.
			float rmb = 0f;
			try {
				// A price that does not parse as an integer leaves rmb at 0, shown as 0.0元.
				rmb = Integer.valueOf(storeEntity.getPrice()) / 100f;
			} catch (Exception e) {
			}
			((TextView) findViewById(R.id.yaoyiyao_price)).setText(rmb + "元");
			((TextView) findViewById(R.id.yaoyiyao_store_tigongfang)).setText(storeEntity.getTigongfang());
		}
		findViewById(R.id.close_dialog).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	public interface CloseDialogListener {
		void onClose();
	}
}
