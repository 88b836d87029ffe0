/*
 * Adds pull-to-refresh and pull-up load-more by growing two views from touch moves: the refresh
 * header's content height and the load footer's bottom margin. While one of them is being pulled,
 * onTouchEvent takes each MOVE and keeps it from the list. On UP or CANCEL it either starts the
 * action, if the pull passed its threshold, or springs the view back. startRefresh and
 * startLoadMore set busy flags that block further pulls until the caller calls stopRefresh or
 * stopLoadMore. The listener gets onRefresh or onLoadMore once for each start.
 */
package com.lannoro.pmkoo.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lannoro.pmkoo.R;

/**
 * A ListView with pull-to-refresh and load-more. Its first header (position 0) is the refresh header: pull the list
 * down past it and let go to refresh. Its last footer loads more when it is tapped or the list is pulled up past its
 * end. Each runs once until stopRefresh() / stopLoadMore().
 */
public class XListView extends ListView {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/**
	 * Finger travel is divided by this, so a 180 px drag grows the header or footer by 100 px.
	 */
	private static final float PULL_RATIO = 1.8f;

	private IXListViewListener mListener;

	private View mHeaderContent;
	private View mHeaderArrow;
	private View mHeaderProgress;
	private TextView mHeaderHint;
	/**
	 * Full height of the header content, taken from its layout. It is also the pull threshold: a
	 * header taller than this on release starts a refresh, and a running refresh is shown at
	 * exactly this height.
	 */
	private int mHeaderHeight;
	private boolean mEnablePullRefresh = true;
	/**
	 * Set from startRefresh until stopRefresh; while it is true, moves no longer resize the header
	 * and a release leaves it at full height.
	 */
	private boolean mRefreshing;

	private View mFooterView;
	private View mFooterContent;
	private View mFooterProgress;
	private TextView mFooterHint;
	/**
	 * The footer's threshold reuses the header height: a bottom margin above it on release starts
	 * loading.
	 */
	private int mFooterPullHeight;
	private boolean mFooterAdded;
	private boolean mEnablePullLoad;
	/**
	 * Set from startLoadMore until stopLoadMore, or until load-more is disabled; while it is true,
	 * pulls and taps cannot start another load.
	 */
	private boolean mLoading;

	/**
	 * Raw Y of the previous event; -1 means no gesture is being tracked, so a MOVE without a prior
	 * DOWN starts from its own position with dy 0.
	 */
	private float mLastY = -1;
	// a pull took the moves of this touch: the list itself must not see a tap on release
	private boolean mPulling;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		// Read before setHeaderVisibleHeight(0) overwrites the same layout params, so the layout's
		// own height is kept as the full height.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		setHeaderVisibleHeight(0);
		// Added in the constructor, before any other header, so it sits at position 0, which atTop
		// checks.
		addHeaderView(header, null, false);

		mFooterView = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterPullHeight = mHeaderHeight;
		// A tap goes through the same guard as a pull, so tapping while disabled or already
		// loading does nothing.
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Load-more starts off: the footer content is gone and its hint shows the normal look.
		setPullLoadEnable(false);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// the footer goes after every other footer, once
		if (!mFooterAdded) {
			mFooterAdded = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		if (!enable) {
			// Disabling also ends a load in progress, so re-enabling allows a new load without a
			// stopLoadMore.
			mLoading = false;
		}
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
		setFooterState(false, false);
	}

	public void stopRefresh() {
		mRefreshing = false;
		// Collapses the header and puts back the arrow and the normal hint, so the next pull
		// starts from the normal look.
		setHeaderVisibleHeight(0);
		setHeaderState(false);
	}

	public void stopLoadMore() {
		mLoading = false;
		setFooterState(false, false);
	}

	private void startRefresh() {
		mRefreshing = true;
		// Pins the header at its full height while the refresh runs, with the progress shown in
		// place of the arrow.
		setHeaderVisibleHeight(mHeaderHeight);
		mHeaderArrow.setVisibility(View.INVISIBLE);
		mHeaderProgress.setVisibility(View.VISIBLE);
		mHeaderHint.setText(R.string.xlistview_header_hint_loading);
		if (null != mListener) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// Shared by tap and pull: a second trigger before stopLoadMore is dropped, so onLoadMore
		// runs once per load.
		if (!mEnablePullLoad || mLoading) {
			return;
		}
		mLoading = true;
		setFooterState(false, true);
		if (null != mListener) {
			mListener.onLoadMore();
		}
	}

	private int getHeaderVisibleHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderContent.getLayoutParams();
		// Clamped at 0, so an upward drag can shrink the header but never give it a negative
		// height.
		lp.height = Math.max(0, height);
		mHeaderContent.setLayoutParams(lp);
	}

	/** Normal (pull down) or ready (let go) look of the header. */
	private void setHeaderState(boolean ready) {
		mHeaderArrow.setVisibility(View.VISIBLE);
		mHeaderProgress.setVisibility(View.INVISIBLE);
		mHeaderArrow.setRotation(ready ? 180 : 0);
		mHeaderHint.setText(ready ? R.string.xlistview_header_hint_ready : R.string.xlistview_header_hint_normal);
	}

	private int getFooterPull() {
		// The footer's pull is stored as the bottom margin of its content, which adds space below
		// it as the list is pulled up.
		return ((LinearLayout.LayoutParams) mFooterContent.getLayoutParams()).bottomMargin;
	}

	private void setFooterPull(int pull) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mFooterContent.getLayoutParams();
		lp.bottomMargin = Math.max(0, pull);
		mFooterContent.setLayoutParams(lp);
	}

	/** Normal (tap for more), ready (let go) or loading look of the footer. */
	private void setFooterState(boolean ready, boolean loading) {
		mFooterProgress.setVisibility(loading ? View.VISIBLE : View.INVISIBLE);
		mFooterHint.setVisibility(loading ? View.INVISIBLE : View.VISIBLE);
		mFooterHint.setText(ready ? R.string.xlistview_footer_hint_ready : R.string.xlistview_footer_hint_normal);
	}

	private boolean atTop() {
		return 0 == getFirstVisiblePosition();
	}

	private boolean atEnd() {
		// Once setAdapter has run, the last position is the load footer, so this is true when the
		// footer is in view.
		return getLastVisiblePosition() == getCount() - 1;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			mPulling = false;
			break;
		case MotionEvent.ACTION_MOVE: {
			if (-1 == mLastY) {
				mLastY = ev.getRawY();
			}
			// A positive dy means the finger moved down; for example, raw Y going from 300 to 390
			// gives dy 50.
			float dy = (ev.getRawY() - mLastY) / PULL_RATIO;
			mLastY = ev.getRawY();
			// Only at the top and only when no refresh is running. Once the header has any height,
			// upward moves also come here and shrink it before the list may scroll.
			if (mEnablePullRefresh && !mRefreshing && atTop() && (getHeaderVisibleHeight() > 0 || dy > 0)) {
				setHeaderVisibleHeight((int) (getHeaderVisibleHeight() + dy));
				setHeaderState(getHeaderVisibleHeight() > mHeaderHeight);
				// Keeps the list pinned at position 0 while the header grows.
				setSelection(0);
				mPulling = true;
				return true;
			}
			// Pulling up gives a negative dy, so subtracting it grows the margin; a dy of -30 adds
			// 30 px.
			if (mEnablePullLoad && !mLoading && atEnd() && (getFooterPull() > 0 || dy < 0)) {
				setFooterPull((int) (getFooterPull() - dy));
				setFooterState(getFooterPull() > mFooterPullHeight, false);
				mPulling = true;
				return true;
			}
			break;
		}
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			// A running refresh keeps its header. Otherwise a header taller than its full height
			// starts a refresh, and a shorter one collapses.
			if (!mRefreshing && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderVisibleHeight(0);
				}
			}
			if (getFooterPull() > 0) {
				// Read before setFooterPull(0) resets the margin it is taken from.
				boolean load = getFooterPull() > mFooterPullHeight;
				setFooterPull(0);
				if (load) {
					// startLoadMore still drops this if load-more is disabled or already busy.
					startLoadMore();
				} else {
					setFooterState(false, false);
				}
			}
			// After a pull, super gets a CANCEL copy of this event instead of the UP. The copy
			// keeps the event's coordinates and is recycled once super has seen it.
			if (mPulling) {
				mPulling = false;
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}
}
