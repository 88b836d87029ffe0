/*
 * Keeps a clear icon in the right compound-drawable slot only while the field is focused and not
 * empty, switching it from the focus and text callbacks. An ACTION_UP inside the icon's horizontal
 * band empties the field.
 */
package com.lannoro.pmkoo.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

import com.lannoro.pmkoo.R;

/** An EditText with a clear button at its right end, shown while it has focus and text; a tap on it empties the field. */
public class ClearEditText extends EditText {
	private Drawable mClearDrawable;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Index 2 is the right compound drawable; one given in XML is reused, otherwise a bundled
		// icon is loaded.
		mClearDrawable = getCompoundDrawables()[2];
		if (null == mClearDrawable) {
			mClearDrawable = getResources().getDrawable(R.drawable.search_clear_normal);
		}
		// setCompoundDrawables uses the drawable's existing bounds, so they are set once here to
		// the intrinsic size.
		mClearDrawable.setBounds(0, 0, mClearDrawable.getIntrinsicWidth(), mClearDrawable.getIntrinsicHeight());
		setClearIconVisible(false);
	}

	private void setClearIconVisible(boolean visible) {
		Drawable[] d = getCompoundDrawables();
		// The left, top and bottom drawables pass through unchanged.
		setCompoundDrawables(d[0], d[1], visible ? mClearDrawable : null, d[3]);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (MotionEvent.ACTION_UP == event.getAction() && null != getCompoundDrawables()[2]) {
			int right = getWidth() - getPaddingRight();
			// Example: width 300, right padding 10 and a 40-pixel icon give a hit band from x 250
			// to 300. The event still reaches super afterwards.
			if (event.getX() >= right - mClearDrawable.getBounds().width() && event.getX() <= getWidth()) {
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		super.onFocusChanged(focused, direction, previouslyFocusedRect);
		setClearIconVisible(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// also called by the super constructor, before the button exists
		if (null != mClearDrawable) {
			setClearIconVisible(hasFocus() && text.length() > 0);
		}
	}
}
