/*
 * A ViewPager subclass carrying a public scroll-lock flag; both constructors go straight through
 * to the ViewPager constructors.
 */
package com.lannoro.pmkoo.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

public class ChildViewPager extends ViewPager {
    /**
     * 是否锁定滑动
     */
    public boolean mIsLockScoll = false;

    public ChildViewPager(Context context) {
        this(context, null);
    }

    public ChildViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

}
