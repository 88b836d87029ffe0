/*
 * Draws the ImageView's drawable as a circle. The drawable is turned into a bitmap once and
 * cached; each onDraw then scales that bitmap to cover the largest circle that fits the view and
 * paints it through a BitmapShader, with an optional stroked ring around it. Setting a new
 * drawable or resource clears the cache, so the next draw converts again.
 */
package com.lannoro.pmkoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.lannoro.pmkoo.R;

/** An ImageView that shows its image cropped to a circle, with an optional ring (attrs border_width, border_color). */
public class CircleImageView extends ImageView {
	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Matrix mMatrix = new Matrix();
	/**
	 * Ring thickness in pixels, taken from border_width, with a default of 0 that means no ring.
	 * The image circle also shrinks by this amount.
	 */
	private int mBorderWidth;
	/**
	 * The cached bitmap; null means the drawable is converted on the next draw.
	 */
	private Bitmap mBitmap;

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderPaint.setColor(a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE));
		a.recycle();
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setStrokeWidth(mBorderWidth);
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// Cleared after super, so the next onDraw rebuilds the bitmap from the new drawable.
		mBitmap = null;
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mBitmap = null;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth(), h = getHeight();
		if (null == mBitmap) {
			mBitmap = toBitmap(getDrawable());
		}
		// Without a usable bitmap, or before the view has a size, nothing is drawn, not even the
		// ring.
		if (null == mBitmap || 0 == w || 0 == h) {
			return;
		}
		float cx = w / 2f, cy = h / 2f;
		float outer = Math.min(w, h) / 2f;
		float radius = outer - mBorderWidth;
		// centre-crop the bitmap into the circle
		float scale = Math.max(2 * radius / mBitmap.getWidth(), 2 * radius / mBitmap.getHeight());
		// Example: a 200×100 view with border 4 gives outer 50 and radius 46. A 300×200 bitmap is
		// scaled by max(92/300, 92/200) = 0.46 to 138×92 and shifted by (31, 4), so it fills the
		// 92-pixel circle in height and is cropped at the sides.
		mMatrix.setScale(scale, scale);
		mMatrix.postTranslate(cx - mBitmap.getWidth() * scale / 2f, cy - mBitmap.getHeight() * scale / 2f);
		BitmapShader shader = new BitmapShader(mBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(mMatrix);
		mBitmapPaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		if (mBorderWidth > 0) {
			// The stroke's centre line sits half a stroke inside outer, so the ring spans from
			// outer − borderWidth to outer and meets the image edge.
			canvas.drawCircle(cx, cy, outer - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * A BitmapDrawable gives its own bitmap directly. Any other drawable is rendered into a new
	 * ARGB bitmap at its intrinsic size, or at the view size when it has none. Null is returned
	 * when neither size is positive.
	 */
	private Bitmap toBitmap(Drawable d) {
		if (null == d) {
			return null;
		}
		if (d instanceof BitmapDrawable) {
			return ((BitmapDrawable) d).getBitmap();
		}
		int bw = d.getIntrinsicWidth() > 0 ? d.getIntrinsicWidth() : getWidth();
		int bh = d.getIntrinsicHeight() > 0 ? d.getIntrinsicHeight() : getHeight();
		if (bw <= 0 || bh <= 0) {
			return null;
		}
		Bitmap b = Bitmap.createBitmap(bw, bh, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		d.setBounds(0, 0, bw, bh);
		d.draw(c);
		return b;
	}
}
