/*
 * Replacement for com.bluemor.reddotface.view.DragLayout (a side-menu layout served by no registry here): a real
 * two-pane drawer. First child: the menu, under; second child: the main content, on top, which slides right by
 * 60% of the width to show the menu. A horizontal drag moves it (while setSlide_state(true), or whenever open);
 * a tap on the slid-away main content closes it. open()/close() switch at once; a released drag settles to the
 * nearer side. The listener hears onDrag(percent open), onOpen(), onClose(). Members as MainActivity calls them.
 */
package com.bluemor.reddotface.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class DragLayout extends FrameLayout {

    public interface DragListener {
        void onOpen();

        void onClose();

        void onDrag(float percent);
    }

    private static final float RANGE = 0.6f;

    private DragListener listener;
    private boolean slideEnabled = true;
    private float percent;
    private boolean dragging;
    private float downX, downY, lastX;
    private final int touchSlop;
    private ValueAnimator settle;

    public DragLayout(Context context) {
        this(context, null);
    }

    public DragLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DragLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setDragListener(DragListener listener) {
        this.listener = listener;
    }

    /** Whether a drag may open the menu. */
    public void setSlide_state(boolean enabled) {
        slideEnabled = enabled;
    }

    public void open() {
        stopSettle();
        setPercent(1f);
    }

    public void close() {
        stopSettle();
        setPercent(0f);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        apply();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        apply();
    }

    private int range() {
        return (int) (getWidth() * RANGE);
    }

    private View menu() {
        return getChildAt(0);
    }

    private View main() {
        return getChildAt(1);
    }

    private void apply() {
        if (getChildCount() < 2) return;
        main().setTranslationX(range() * percent);
        menu().setVisibility(percent > 0 ? VISIBLE : INVISIBLE);
    }

    private void setPercent(float p) {
        p = Math.max(0f, Math.min(1f, p));
        float old = percent;
        percent = p;
        apply();
        if (listener == null || p == old) return;
        listener.onDrag(p);
        if (p == 1f) listener.onOpen();
        else if (p == 0f) listener.onClose();
    }

    private void stopSettle() {
        if (settle != null) settle.cancel();
        settle = null;
    }

    private void settleTo(float target) {
        stopSettle();
        settle = ValueAnimator.ofFloat(percent, target);
        settle.setDuration(200);
        settle.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator a) {
                setPercent((Float) a.getAnimatedValue());
            }
        });
        settle.start();
    }

    private boolean onMain(float x) {
        return getChildCount() > 1 && x >= main().getLeft() + main().getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2 || (!slideEnabled && percent == 0f)) return false;
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                stopSettle();
                downX = lastX = x;
                downY = ev.getY();
                dragging = false;
                return percent > 0f && onMain(x);
            case MotionEvent.ACTION_MOVE:
                float dx = x - downX;
                if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                        && (dx > 0 || percent > 0f)) {
                    dragging = true;
                    lastX = x;
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (getChildCount() < 2 || (!slideEnabled && percent == 0f && !dragging)) return false;
        float x = ev.getX();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = x;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(x - downX) > touchSlop) dragging = true;
                if (dragging && range() > 0) setPercent(percent + (x - lastX) / range());
                lastX = x;
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) settleTo(percent > 0.5f ? 1f : 0f);
                else if (percent > 0f) close();
                dragging = false;
                return true;
            default:
                return true;
        }
    }
}
