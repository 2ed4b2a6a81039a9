/*
 * A ListView with a text header for pull-to-refresh and an optional text footer for load-more. It
 * drives both through its own touch and scroll handling. A drag of more than 60 px down that ends
 * while the first row is visible starts a refresh. Clicking the footer, or stopping on the last
 * row when auto-load is on, starts a load. Refresh and load share two busy flags, so only one runs
 * at a time. The owner must call stopRefresh or stopLoadMore when its data arrives, to clear the
 * flag and reset the row text.
 */
package com.draroria.view.XListView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 带下拉刷新头和加载更多尾的 ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {
	private static final int PULL_DISTANCE = 60;// 下拉超过该距离（像素）松开才刷新

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListener;
	/**
	 * Starts true because initView always adds the header.
	 */
	private boolean mEnablePullRefresh = true;
	/**
	 * The footer is not attached until setPullLoadEnable(true, ...) is called.
	 */
	private boolean mEnablePullLoad = false;
	private boolean mAutoLoad = false;// 滚动到最后一行时自动加载更多
	/**
	 * The two busy flags are set when a start goes ahead and are cleared only by stopRefresh and
	 * stopLoadMore.
	 */
	private boolean mPullRefreshing = false;
	private boolean mPullLoading = false;
	/**
	 * Y of the last ACTION_DOWN, compared with the Y at ACTION_UP.
	 */
	private float mDownY;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	private void initView(Context context) {
		mHeaderView = newRow(context, "下拉刷新");
		mFooterView = newRow(context, "加载更多");
		mFooterView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		// Not selectable, so the header is not clickable as an item, but it still takes position
		// 0.
		addHeaderView(mHeaderView, null, false);
		// Registers itself through super; any later outside call to setOnScrollListener replaces
		// it, which ends auto-load and the onScroll forwarding.
		super.setOnScrollListener(this);
	}

	private TextView newRow(Context context, String text) {
		TextView row = new TextView(context);
		row.setText(text);
		row.setGravity(Gravity.CENTER);
		row.setTextColor(Color.GRAY);
		row.setPadding(0, 20, 0, 20);
		return row;
	}

	public void setPullRefreshEnable(boolean enable) {
		// The early return keeps the header from being added twice or removed when it is absent.
		if (enable == mEnablePullRefresh) {
			return;
		}
		mEnablePullRefresh = enable;
		if (enable) {
			addHeaderView(mHeaderView, null, false);
		} else {
			removeHeaderView(mHeaderView);
		}
	}

	/**
	 * @param enable 是否显示加载更多
	 * @param autoLoad 滚动到最后一行停下时是否自动加载更多
	 */
	public void setPullLoadEnable(boolean enable, boolean autoLoad) {
		// autoLoad is updated even when enable is unchanged.
		mAutoLoad = autoLoad;
		if (enable == mEnablePullLoad) {
			return;
		}
		mEnablePullLoad = enable;
		if (enable) {
			addFooterView(mFooterView, null, false);
		} else {
			removeFooterView(mFooterView);
		}
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	/**
	 * Until this runs after a refresh, both startRefresh and startLoadMore stay blocked.
	 */
	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText("下拉刷新");
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("加载更多");
	}

	// 刷新或加载进行中时，新的触发都忽略
	private void startRefresh() {
		if (!mEnablePullRefresh || mPullRefreshing || mPullLoading) {
			return;
		}
		mPullRefreshing = true;
		mHeaderView.setText("正在刷新...");
		if (mListener != null) {
			mListener.onRefresh();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || mPullRefreshing || mPullLoading) {
			return;
		}
		mPullLoading = true;
		mFooterView.setText("正在加载...");
		if (mListener != null) {
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = ev.getY();
			break;
		case MotionEvent.ACTION_UP:
			// 第一行可见时下拉超过阈值，松开即刷新
			if (getFirstVisiblePosition() == 0 && ev.getY() - mDownY > PULL_DISTANCE) {
				// Only the start and end Y are compared: down at 100 and up at 170 gives 70, more
				// than 60, so it refreshes; up at 150 does not.
				startRefresh();
			}
			break;
		default:
			break;
		}
		// The event always goes on to the list, so normal scrolling and clicks still happen during
		// a pull.
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 只算真实数据行：列表里有数据并且停在最后一行时才自动加载
		int rows = getCount() - getHeaderViewsCount() - getFooterViewsCount();
		// With a header, 10 rows and a footer, getCount is 12 and rows is 10; the load starts when
		// the last visible position is 11.
		if (mAutoLoad && scrollState == SCROLL_STATE_IDLE && rows > 0
				&& getLastVisiblePosition() == getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Forwards every scroll event, without passing its arguments on.
		if (mListener != null) {
			mListener.onScroll();
		}
	}
}
