/*
 * A ViewPager that pages only on touches its children leave unconsumed, because every touch is
 * handed to the children first.
 */
package com.lannoro.pmkoo.widget;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class CViewPager extends ViewPager {


	public CViewPager(Context context) {
		super(context);
	}
	
	public CViewPager(Context context,AttributeSet set) {
		super(context, set);
	}
		
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// 对任何事件都不拦截 使子控件单独完成
		
		return false;
	}
}
