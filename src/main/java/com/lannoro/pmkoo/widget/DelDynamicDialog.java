/*
 * Confirmation dialog for a delete action. Confirming runs the callback registered through
 * addCallback and then closes; cancel just closes, and touches outside are ignored.
 */
package com.lannoro.pmkoo.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.utils.CommonCallback;

public class DelDynamicDialog extends Dialog {
	private Context context;
	
	/**
	 * Read at click time, so addCallback may be called before or after the dialog is shown.
	 */
	private CommonCallback commonCallback;
	
	public DelDynamicDialog(Context context) {
        super(context);
        this.context = context;
    }
	
	public void addCallback(CommonCallback callback) {
		this.commonCallback = callback;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // The no-title feature must be requested before setContentView.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    getWindow().setBackgroundDrawableResource(android.R.color.transparent);
	    setContentView(R.layout.dialog_del_dynamic);
	    setCanceledOnTouchOutside(false);
	    
	    TextView submitBtn = (TextView) findViewById(R.id.del_dynamic_submitButton);
	    TextView cancleBtn = (TextView) findViewById(R.id.del_dynamic_cancelButton);
	    
	    cancleBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			        dismiss();
			    }
		});
			
		submitBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			       
					// With no callback registered, confirming simply dismisses.
					if (null != commonCallback) {
						commonCallback.callback();
					}
			    	
			        // The callback runs before dismiss, while the dialog is still showing.
			        dismiss();
			    }
		});
	}
}
