/*
 * A vertical LinearLayout that wraps one child view, created by a subclass, and watches raw
 * touches to detect a pull. On ACTION_DOWN it records the Y and asks the subclass whether the
 * child is at its top or bottom. On a later ACTION_MOVE past 60 px in a matching direction, it
 * calls the listener once and sets a busy flag. No further pull fires until onRefreshComplete
 * clears that flag. Touches always go on to the child, so it keeps scrolling as usual.
 */
package com.draroria.view.plistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

/**
 * 可下拉刷新、上拉加载的容器，内部包着一个可刷新的视图 T
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	private static final int PULL_DISTANCE = 60;// 拖动超过该距离（像素）才算一次下拉或上拉

	private T mRefreshableView;
	private OnRefreshListener2<T> mOnRefreshListener;
	private boolean mRefreshing = false;
	private float mDownY;
	private boolean mTopOnDown;// 按下时视图在顶部
	private boolean mBottomOnDown;// 按下时视图在底部

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// This runs inside the base constructor, before any subclass field initialisers, so
		// createRefreshableView must not depend on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 视图已滚到顶部，可以下拉 */
	protected abstract boolean isReadyForPullDown();

	/** 视图已滚到底部，可以上拉 */
	protected abstract boolean isReadyForPullUp();

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mOnRefreshListener = listener;
	}

	/** 刷新结束，之后才响应新的拖动 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			// Readiness is judged only at touch-down, so a drag that starts mid-list and then
			// reaches the top does not trigger.
			mTopOnDown = isReadyForPullDown();
			mBottomOnDown = isReadyForPullUp();
			break;
		case MotionEvent.ACTION_MOVE:
			// Without a listener nothing fires and mRefreshing stays false.
			if (!mRefreshing && mOnRefreshListener != null) {
				float dy = ev.getY() - mDownY;
				// Down at 200 with the list at its top, then a move to 270, gives dy 70 and a
				// pull-down; down at the bottom, then a move to 120, gives dy -80 and a pull-up.
				if (dy > PULL_DISTANCE && mTopOnDown) {
					mRefreshing = true;
					mOnRefreshListener.onPullDownToRefresh(this);
				} else if (dy < -PULL_DISTANCE && mBottomOnDown) {
					mRefreshing = true;
					mOnRefreshListener.onPullUpToRefresh(this);
				}
			}
			break;
		default:
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	public static interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}
}
