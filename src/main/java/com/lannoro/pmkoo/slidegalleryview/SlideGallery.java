/*
 * Extends the platform Gallery without changing any behaviour; the three constructors only pass
 * their arguments up, so it can be built in code or inflated from layout XML, with or without a
 * style.
 */
package com.lannoro.pmkoo.slidegalleryview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * The sliding picture strip of the shop and love screens: a Gallery whose adapter may report more
 * items than it holds, so callers fold positions with {@code position % size}.
 */
@SuppressWarnings("deprecation")
public class SlideGallery extends Gallery {

	public SlideGallery(Context context) {
		super(context);
	}

	public SlideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
