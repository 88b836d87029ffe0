/*
 * Asks the user to confirm logging out. On confirmation it wipes stored login data, relaunches the
 * app's launcher activity, clears the saved background image settings and the application's
 * activity stack, then ends the process. Cancel only closes the dialog, and tapping outside does
 * nothing.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lannoro.pmkoo.PmApplication;
import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.ShareHelper.UserSharepreferenceHelper;
import com.utils.AndroidUtils;

public class ConfirmLogoutDialog extends Dialog {
	private Activity context;
	public ConfirmLogoutDialog(Activity context) {
        super(context);
        this.context = context;
    }
	

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // The no-title feature has to be requested before setContentView, or the framework
	        // throws.
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	        getWindow().setBackgroundDrawableResource(R.color.transparent);
	        setContentView(R.layout.logout_dialog);
	        setCanceledOnTouchOutside(false);
	        
	        TextView submitBtn = (TextView) findViewById(R.id.logout_submitButton);
	        TextView cancleBtn = (TextView) findViewById(R.id.logout_cancelButton);

			cancleBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			        dismiss();
			    }
			});
			
			submitBtn.setOnClickListener(new View.OnClickListener() {
			    @Override
			    public void onClick(View view) {
			    	//清空用户登录状态信息
			    	AndroidUtils.clearUserInfo();
			    	//重新打开启动页面
			    	Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            		// CLEAR_TOP finishes any activities above an existing launcher activity
            		// instance so that instance comes back on top.
            		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			    	context.startActivity(intent);
			        
			        UserSharepreferenceHelper.setDynamicBackImg("");
					UserSharepreferenceHelper.setUpdateDynamicBackImg("");
			        
			        // The stack is cleared after the restart intent is sent, so the app's other
			        // screens close before the process exits.
			        PmApplication.getInstance().clearActivityStack();
			        //程序完全退出
			        System.exit(0);
			        //取消dialog
			        dismiss();
			    }
			});
	    }
}
