/*
 * Serves the same few image views to a ViewPager over an effectively endless range of pages,
 * mapping each page to a view by remainder.
 */
package com.lannoro.pmkoo.lockscreen.lockhelper;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Endless pager over the lock-screen images: page n shows view n % size, so the list must hold
 * more views than the pager keeps at once (ActivityLock makes it at least four).
 */
public class ScreenPagAdapter extends PagerAdapter {
	private List<ImageView> views;

	public ScreenPagAdapter(List<ImageView> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return Integer.MAX_VALUE;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = views.get(position % views.size());
		// With 4 views, pages 2 and 6 both map to view 2. A view still attached elsewhere is
		// detached first, because adding a view that already has a parent throws.
		if (view.getParent() != null) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
