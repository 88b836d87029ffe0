/*
 * Stretches a bitmap over a square view: FIT_XY fills every pixel, and onMeasure makes the height
 * equal to the width offered.
 */
package com.lannoro.pmkoo.widget.pintu;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * The whole jigsaw picture, shown during the preview in the same square the board takes.
 */
public class GameShowPinTuLayout extends ImageView {

	public GameShowPinTuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.FIT_XY);
	}

	public void setBitmap(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height spec is ignored, so an offered width of 720 gives a 720×720 view.
		int side = MeasureSpec.getSize(widthMeasureSpec);
		setMeasuredDimension(side, side);
	}
}
