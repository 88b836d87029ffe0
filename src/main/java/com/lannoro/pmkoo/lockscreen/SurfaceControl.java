/*
 * Captures a view's current image by enabling its drawing cache and returning the cached bitmap.
 */
package com.lannoro.pmkoo.lockscreen;

import android.graphics.Bitmap;
import android.view.View;

/**
 * 通过绘制缓存获取View的图像
 */
public class SurfaceControl {
	public static Bitmap screenshot(View v) {
		v.setDrawingCacheEnabled(true);
		v.buildDrawingCache();
		return v.getDrawingCache();
	}
}
