/*
 * Draws a lock control: a handle near the bottom centre that, once pressed, can be dragged onto
 * one of five icons spread over the upper half circle around it. Each layout pass fixes the
 * centre, radius and icon positions. Touch events move the handle, snap it to an icon within 15
 * degrees and highlight that icon. Releasing on a visible icon sends a message whose what is that
 * icon's index to the handler given by setMainhandler. Any other release starts a timed task on a
 * second handler that walks the handle back to the centre and then hides the icons. setMainhandler
 * must be called before the first touch, because every gesture posts messages to it.
 */
package com.lannoro.pmkoo.lockscreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.lannoro.pmkoo.R;

/**
 * view for playing lock
 */
public class StarLockView extends ViewGroup {
	private Context mContext;
	private String TAG = "StarLockView";
	/**
	 * dispatchTouchEvent, handleActionUpEvent and onDraw index stones 0 to 4 directly, and the -45
	 * degree step is derived from this count.
	 */
	private static final int STONE_COUNT = 5;
	private int mPointX;
	private int mPointY;
	private int mRadius;
	private Handler mainHandler = null;
	// the diff degree between two stone
	private int mDegreeDelta;
	private Paint mPaint = new Paint();
	private Bitmap lockscre_pressed_bit;
	private Bitmap lockscreen_normal_bit;
	private Bitmap select_bg_bit;
	private Bitmap[] normal_img_bitmap;
	private Bitmap[] select_img_bitmap;
	/**
	 * Entry i is stone i's resting image and select_img entry i is its highlighted image;
	 * releasing on stone i sends message i.
	 */
	private int[] normal_img = new int[] {R.drawable.clf__unlock_active, R.drawable.clf__camera_unselected,
			R.drawable.clf__like_active,R.drawable.clf__share_active,R.drawable.clf__read_active
	};
	private int[] select_img =new int[] {R.drawable.clf__unlock_selected, R.drawable.clf__camera_selected,
			R.drawable.clf__like_focused,R.drawable.clf__share_selected,R.drawable.clf__read_selected
	};
	// only one stone when all stones were hidden, this stone act like a center
	// stone
	private BigStone centerStone;
	/**
	 * Stone i sits at angle -45*i, from 0 (right of centre) to -180 (left), so the stones cover
	 * the upper half of the circle because screen y grows downward.
	 */
	private BigStone[] mStones;
	/**
	 * True from a DOWN that hits the centre stone until the return task reaches the centre; onDraw
	 * picks its layout from this flag.
	 */
	private boolean isPressLock = false;
	/**
	 * Used both as the delay in ms between return steps and, multiplied by VE_HORIZONTAL, as the
	 * step size: 20*0.8 = 16 pixels of x per step.
	 */
	private static int BACK_DURATION = 20;
	private static float VE_HORIZONTAL = (float) 0.8; // 回退时水平方向每步移动距离的系数

	public StarLockView(Context context) {
		super(context);
		mContext = context;
	}

	public StarLockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
	}

	public StarLockView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
	}
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Runs on every layout pass and uses the right and bottom edges as width and height, with
		// a radius of a quarter of the width.
		init(r, b, r / 4);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(int width, int height, int radius) {
		if (mPaint == null) {
			mPaint.setColor(Color.WHITE);
			mPaint.setStrokeWidth(0);
			mPaint.setAntiAlias(true);
			mPaint.setStyle(Paint.Style.STROKE);
		}
		// Bitmaps are decoded only on the first pass; later passes reuse them and only recompute
		// positions.
		if (lockscre_pressed_bit == null)
			lockscre_pressed_bit = BitmapFactory.decodeResource(getResources(),
					R.drawable.clf__pulsating_animation);
		if (lockscreen_normal_bit == null)
			lockscreen_normal_bit = BitmapFactory.decodeResource(
					getResources(), R.drawable.clf_selected);
		if (select_bg_bit == null)
			select_bg_bit = BitmapFactory.decodeResource(getResources(), R.drawable.clf_selected);
		if (normal_img_bitmap == null && select_img_bitmap == null) {
			normal_img_bitmap = new Bitmap[STONE_COUNT];
			select_img_bitmap = new Bitmap[STONE_COUNT];
			for (int i = 0; i < normal_img_bitmap.length; i++) {
				normal_img_bitmap[i] = BitmapFactory.decodeResource(
						getResources(), normal_img[i]);
				select_img_bitmap[i] = BitmapFactory.decodeResource(
						getResources(), select_img[i]);
			}
		}
		setBackgroundResource(R.drawable.gradient_down);
		mPointX = width >> 1;
		// The integer division happens first, so the height is cut to whole hundreds: 1920 gives
		// 19*88 = 1672.
		mPointY = height/100*88;
		mRadius = radius;
		measure(0, 0);
		// setupStone needs mPointX and mPointY already set for the centre stone, and
		// computeCoordinates needs both the stones and select_bg_bit.
		setupStone();
		computeCoordinates();
	}

	private void setupStone() {
		if (null == mStones) {
			mStones = new BigStone[STONE_COUNT];
			int angle = 0;
			mDegreeDelta = -180 / (STONE_COUNT - 1);
			for (int i = 0; i < mStones.length; i++) {
				BigStone stone = new BigStone();
				stone.angle = angle;
				angle += mDegreeDelta;
				mStones[i] = stone;
			}
		}
		// The centre stone is placed at the centre only when it is created; after that, only touch
		// handling and the return task move it.
		if (null == centerStone) {
			centerStone = new BigStone();
			centerStone.x = mPointX;
			centerStone.y = mPointY;
			centerStone.bitmap = lockscreen_normal_bit;
		}
	}

	// Compute coordinates for draw the stone and set the imageresoure to them.
	private void computeCoordinates() {
		if (null != mStones) {
			for (int i = 0; i < mStones.length; i++) {
				BigStone stone = mStones[i];
				// Stones sit half a select_bg_bit width outside mRadius, so the dragged handle,
				// which is held to mRadius, stops just inside them unless it snaps.
				stone.x = (float) (mPointX + (mRadius + select_bg_bit.getWidth()/2)
						* Math.cos(stone.angle * Math.PI / 180));
				stone.y = (float) (mPointY + (mRadius+ select_bg_bit.getHeight()/2)
						* Math.sin(stone.angle * Math.PI / 180));
				stone.bitmap = normal_img_bitmap[i];
				// Measuring the angle back from the placed point puts the stones on the same
				// truncated integer scale as touch angles; -180 lands on y == mPointY left of
				// centre and comes back as -180.
				stone.angle = computeCurrentAngle(stone.x, stone.y);
			}
		}
	}

	/**
	 * <p>
	 * Description:根据手指的移动坐标，计算出当前坐标对应的角度。
	 * </p>
	 * @param x
	 * @param y
	 */
	private int computeCurrentAngle(float x, float y) {
		float r = (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY)
				* (y - mPointY));
		// acos gives 0 to 180. At the exact centre r is 0, the division gives NaN, and the int cast
		// turns it into 0.
		int deg = (int) (Math.acos((x - mPointX) / r) * 180 / Math.PI);
		// Points above the centre get negative angles, the same sign the stones use. Points left of
		// the centre on or below its line go on past -180 (180 becomes -180, 175 becomes -185), so
		// the leftmost stone sits at -180 and is reached from both sides.
		if (y < mPointY) {
			deg = -deg;
		} else if (x < mPointX) {
			deg -= 360;
		}
		return deg;
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			float xx = ev.getX();
			float yy = ev.getY();
			// A drag starts only when the press falls inside the box of the centre stone's current
			// bitmap.
			isPressLock = isPressLockPic(xx, yy);
			if (!isPressLock) {
				mainHandler.obtainMessage(9).sendToTarget();
				// Returning false on DOWN means the rest of this gesture is not delivered to this
				// view.
				return false;
			} else {
				mainHandler.obtainMessage(5).sendToTarget();
				// Making the stones visible both draws them and makes them eligible for release in
				// handleActionUpEvent.
				setIsVisible(isPressLock);
				invalidate();
			}
			break;
		case MotionEvent.ACTION_MOVE:
			float x = ev.getX();
			float y = ev.getY();
			centerStone.angle = computeCurrentAngle(x, y);
			if (isPressLock) {
				centerStone.bitmap = lockscre_pressed_bit;
				// This runs on every move and resets every stone bitmap, so only the stone matched
				// below stays highlighted.
				computeCoordinates();
				// Inside the circle the handle follows the finger; outside it, the handle is held
				// on the circle at the finger's angle.
				if (getDistance(x, y) <= mRadius) {
					centerStone.x = x;
					centerStone.y = y;
				} else {
					centerStone.x = (float) (mPointX + mRadius
							* Math.cos(centerStone.angle * Math.PI / 180));
					centerStone.y = (float) (mPointY + mRadius
							* Math.sin(centerStone.angle * Math.PI / 180));
					// Stones are 45 degrees apart, so a ±15 window matches at most one; a finger
					// at -50 snaps to stone 1 at -45, and -195 (below and left) still reaches
					// stone 4 at -180.
					float error = 15;
					if (centerStone.angle <= mStones[0].angle + error
							&& centerStone.angle >= mStones[0].angle - error) {
						mStones[0].bitmap = select_img_bitmap[0];
						centerStone.bitmap = select_bg_bit;
						centerStone.x = mStones[0].x;
						centerStone.y = mStones[0].y;
					}
					if (centerStone.angle <= mStones[1].angle + error
							&& centerStone.angle >= mStones[1].angle - error) {
						mStones[1].bitmap = select_img_bitmap[1];
						centerStone.bitmap = select_bg_bit;
						centerStone.x = mStones[1].x;
						centerStone.y = mStones[1].y;
					}
					if (centerStone.angle <= mStones[2].angle + error
							&& centerStone.angle >= mStones[2].angle - error) {
						mStones[2].bitmap = select_img_bitmap[2];
						centerStone.bitmap = select_bg_bit;
						centerStone.x = mStones[2].x;
						centerStone.y = mStones[2].y;
					}
					if (centerStone.angle <= mStones[3].angle + error
							&& centerStone.angle >= mStones[3].angle - error) {
						mStones[3].bitmap = select_img_bitmap[3];
						centerStone.bitmap = select_bg_bit;
						centerStone.x = mStones[3].x;
						centerStone.y = mStones[3].y;
					}
					if (centerStone.angle <= mStones[4].angle + error
							&& centerStone.angle >= mStones[4].angle - error) {
						mStones[4].bitmap = select_img_bitmap[4];
						centerStone.bitmap = select_bg_bit;
						centerStone.x = mStones[4].x;
						centerStone.y = mStones[4].y;
					}
				}
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			// Message 8 is sent before the release is judged, so it comes before any of 0 to 4 or
			// the later 6.
			mainHandler.obtainMessage(8).sendToTarget();
			handleActionUpEvent(ev);
			break;
		case MotionEvent.ACTION_CANCEL:
			// Cancel only sends message 8 and starts no return, so isPressLock and stone
			// visibility keep their values.
			mainHandler.obtainMessage(8).sendToTarget();
			break;
		default:
			break;
		}
		return true;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	private void handleActionUpEvent(MotionEvent event) {
		boolean islocksuc = false;
		float x = event.getX();
		float y = event.getY();
		centerStone.angle = computeCurrentAngle(x, y);
		// The release must be on or beyond mRadius and inside the same ±15 window used while
		// dragging.
		if (getDistance(x, y) >= mRadius) {
			float error = 15;

			if (centerStone.angle <= mStones[0].angle + error
					&& centerStone.angle >= mStones[0].angle - error&&mStones[0].isVisible) {
				islocksuc = true;
				Log.i(TAG, "解锁-短信 跳转到短信界面");
				mainHandler.obtainMessage(0).sendToTarget();
			}
			if (centerStone.angle <= mStones[1].angle + error
					&& centerStone.angle >= mStones[1].angle - error&&mStones[1].isVisible) {
				islocksuc = true;
				Log.i(TAG, "解锁-解锁");
				mainHandler.obtainMessage(1).sendToTarget();
			}
			if (centerStone.angle <= mStones[2].angle + error
					&& centerStone.angle >= mStones[2].angle - error&&mStones[2].isVisible) {
				islocksuc = true;
				Log.i(TAG, "解锁-电话 跳转到电话界面");
				mainHandler.obtainMessage(2).sendToTarget();
			}
			if (centerStone.angle <= mStones[3].angle + error
					&& centerStone.angle >= mStones[3].angle - error&&mStones[3].isVisible) {
				islocksuc = true;
				Log.i(TAG, "解锁-相机 跳转到相机界面");
				mainHandler.obtainMessage(3).sendToTarget();
			}
			if (centerStone.angle <= mStones[4].angle + error
					&& centerStone.angle >= mStones[4].angle - error&&mStones[4].isVisible) {
				islocksuc = true;
				mainHandler.obtainMessage(4).sendToTarget();
			}
		}

		// When no stone is chosen, the handle animates back instead of staying where it was
		// released.
		if (!islocksuc) {
			// 回到标准位置
			backToCenter();

		}
	}
	
	private void backToCenter() {
		// The steps run on mHandler, not mainHandler, and each step reschedules itself until it
		// finishes.
		mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
	}
	private float getDistance(float x, float y) {
		return (float) Math.sqrt((x - mPointX) * (x - mPointX) + (y - mPointY)
				* (y - mPointY));
	}

	private boolean isPressLockPic(float x, float y) {
		if (centerStone != null && centerStone.bitmap != null) {
			// Half sizes use integer division, so odd widths and heights lose half a pixel on each
			// side.
			float l = centerStone.x - (centerStone.bitmap.getWidth() / 2);
			float r = centerStone.x + (centerStone.bitmap.getWidth() / 2);
			float t = centerStone.y - (centerStone.bitmap.getHeight() / 2);
			float b = centerStone.y + (centerStone.bitmap.getHeight() / 2);

			if (x >= l && x <= r) {
				if (y >= t && y <= b) {
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (isPressLock) {
			drawInCenter(canvas, centerStone.bitmap, centerStone.x,
					centerStone.y);
			// The handle is drawn first and the visible stones after, so the stones appear on top
			// of it.
			for (int i = 0; i < mStones.length; i++) {
				if (mStones[i].isVisible) {
					drawInCenter(canvas, mStones[i].bitmap, mStones[i].x,
							mStones[i].y);
				}
			}
		} else {
			// At rest, only stones 0 and 4 are drawn, whatever their isVisible, and the handle is
			// drawn on top.
			centerStone.bitmap = lockscreen_normal_bit;
			drawInCenter(canvas, mStones[0].bitmap, mStones[0].x, mStones[0].y);
			drawInCenter(canvas, mStones[4].bitmap, mStones[4].x, mStones[4].y);
			drawInCenter(canvas, centerStone.bitmap, centerStone.x,
					centerStone.y);
		}
	}

	/**
	 * <p>
	 * Description:居中绘制bitmap。
	 * </p>
	 * @param canvas
	 * @param bitmap
	 * @param x
	 * @param y
	 */
	void drawInCenter(Canvas canvas, Bitmap bitmap, float x, float y) {
		if (null != bitmap && null != canvas) {
			canvas.drawBitmap(bitmap, x - (bitmap.getWidth()/2), y
					- (bitmap.getHeight() /2), null);
		}
	}
	private Handler mHandler = new Handler();
	/**
	 * 回退到中心位置 
	 */
	private Runnable BackDragImgTask = new Runnable() {
		@Override
		public void run() {
			// x moves 16 px toward mPointX per step and is clamped so it never passes it.
			if (centerStone.x >= mPointX) {
				centerStone.x -= BACK_DURATION*VE_HORIZONTAL;
				if (centerStone.x < mPointX) {
					centerStone.x = mPointX;
				}
			} else {
				centerStone.x += BACK_DURATION*VE_HORIZONTAL;
				if (centerStone.x > mPointX) {
					centerStone.x = mPointX;
				}
			}
			// y follows the line through the centre at the release angle, mPointY + dx*tan(angle),
			// so the handle slides straight in; angle -45 with dx = 100 gives y = mPointY - 100.
			centerStone.y = (float) (mPointY + ((centerStone.x - mPointX) * Math
					.tan(centerStone.angle * Math.PI / 180)));
			invalidate();
			// Once x is clamped to mPointX, dx is 0, y equals mPointY and the distance is 0, so
			// the loop always ends; a release within 16 px of centre in x finishes on the first
			// step.
			boolean off = getDistance(centerStone.x, centerStone.y) <= 8;
			if (!off) {
				mHandler.postDelayed(BackDragImgTask, BACK_DURATION);
			} else {
				centerStone.x = mPointX;
				centerStone.y = mPointY;
				isPressLock = false;
				setIsVisible(false);
				// Message 6 reports that the handle is back at rest with the stones hidden.
				mainHandler.obtainMessage(6).sendToTarget();
				invalidate();
			}
		}
	};
	/**
	 * <p>
	 * Description:象限点图像显示状态
	 * </p>
	 * @param isVisible
	 */
	private void setIsVisible(boolean isVisible) {
		for (int i = 0; i < mStones.length; i++) {
			mStones[i].isVisible = isVisible;
		}
	}
	/**
	 * 设置主控制Handler
	 */
	public void setMainhandler(Handler mHandler){
		mainHandler = mHandler;
	}
	/**
	 * 震动
	 */
	public void CanVibrator(){
		Vibrator mVibrator = (Vibrator)mContext.getSystemService(Context.VIBRATOR_SERVICE);
		// Pattern {0, 60} means no delay and then 60 ms of vibration; -1 means no repeat.
		mVibrator.vibrate(new long[]{0,60},-1);
	}

	/**
	 * 大的石头，描述一组属性
	 * 
	 */
	class BigStone {

		/**
		 * Degrees on computeCurrentAngle's scale; x and y are the centre point in view coordinates
		 * that drawInCenter draws around.
		 */
		public int angle;
		public float x;
		public float y;
		public Bitmap bitmap;
		/**
		 * Stones start hidden, and setIsVisible shows or hides all of them together.
		 */
		public boolean isVisible = false;
	}
}
