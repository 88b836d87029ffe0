/*
 * Inflates a full-screen popup with an outside area and two choices and shows it at once at the
 * bottom of the parent's window. A tapped choice closes the popup and is then forwarded to the
 * listener; a tap on the outside area only closes it.
 */
package com.lannoro.pmkoo.widget;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.lannoro.pmkoo.R;

/**
 * "Try your luck" choice on a goods page: draw or jigsaw. Building it shows it over the screen, anchored to
 * the given view; a choice closes it and goes to the listener (which checks itself whether the jigsaw can
 * start). Without a jigsaw picture the jigsaw choice shows faded.
 */
public class TryLuckyPopubWindow extends PopupWindow implements View.OnClickListener {

	public interface TryLuckyListener {
		void onClick(View v);
	}

	private TryLuckyListener listener;

	public TryLuckyPopubWindow(Activity context, View parent, boolean canPuzzle, TryLuckyListener listener) {
		this.listener = listener;
		View view = View.inflate(context, R.layout.trylucky_window_layout, null);
		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// The empty drawable is set so that outside touches and the back key can close the popup,
		// which a PopupWindow does only when it has a background.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		view.findViewById(R.id.trylucky_outside_layout).setOnClickListener(this);
		view.findViewById(R.id.try_lucky_draw).setOnClickListener(this);
		View puzzle = view.findViewById(R.id.try_lucky_puzzle);
		puzzle.setOnClickListener(this);
		if (!canPuzzle) {
			// Only faded: the piece stays clickable, so the listener still receives the jigsaw
			// tap.
			puzzle.setAlpha(0.4f);
		}
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();
	}

	@Override
	public void onClick(View v) {
		// Closed first on every tap, including the outside area.
		dismiss();
		if (v.getId() != R.id.trylucky_outside_layout && null != listener) {
			listener.onClick(v);
		}
	}
}
