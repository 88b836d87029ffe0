/*
 * A full-screen popup that is shown at the bottom of the given parent view as soon as it is
 * constructed, so creating the object is enough to display it. The whole content fades in, and its
 * inner panel gets a push-in animation. Tapping the close image only dismisses the popup. Tapping
 * the bind text starts BindPhoneActivity with the extra "type" set to 2 and then dismisses. Any
 * other view id is ignored.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannoro.pmkoo.R;
import com.lannoro.pmkoo.activity.BindPhoneActivity;

public class ActiveShakePopWindow extends PopupWindow implements View.OnClickListener{
	private Activity context;

	public ActiveShakePopWindow(Activity context,View parent) {
		this.context = context;
		View view = View.inflate(context, R.layout.active_shake_popwindow, null);
		
		view.startAnimation(AnimationUtils.loadAnimation(context, R.anim.fade_ins));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_shake_linear);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context, R.anim.push_top_in));

		// The popup covers the whole window.
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// On older platform versions, a non-null background is needed for outside touches and the
		// back key to dismiss the popup.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The click listeners are attached after showing, on the same views, so taps work once the
		// constructor returns.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		ImageView finish_bg = (ImageView) view.findViewById(R.id.active_shake_finish_img);
		TextView active_shake = (TextView) view.findViewById(R.id.active_shake_bind);
		finish_bg.setOnClickListener(this);
		active_shake.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.active_shake_finish_img:
			dismiss();
			break;
		case R.id.active_shake_bind:
			Intent intent = new Intent(context, BindPhoneActivity.class);
			intent.putExtra("type", 2);
			context.startActivity(intent);
			dismiss();
			break;
		default:
			break;
		}
	}
}
