/*
 * Gives PullToRefreshBase a ListView with one grey, non-selectable hint header, and reports top
 * and bottom from visible positions. Item click listeners go straight to the inner list, whose
 * positions count the header as 0.
 */
package com.draroria.view.plistview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、上拉加载的 ListView。列表带一行头部提示，所以数据行的位置从 1 开始
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView listView = new ListView(context);
		TextView header = new TextView(context);
		header.setText("下拉刷新");
		header.setTextSize(12);
		header.setTextColor(Color.GRAY);
		header.setGravity(Gravity.CENTER);
		header.setPadding(0, 10, 0, 10);
		// 头部行不可点击
		listView.addHeaderView(header, null, false);
		return listView;
	}

	@Override
	protected boolean isReadyForPullDown() {
		// Position 0 is the header, so this holds while the header row is at least partly on
		// screen.
		return getRefreshableView().getFirstVisiblePosition() == 0;
	}

	@Override
	protected boolean isReadyForPullUp() {
		ListView listView = getRefreshableView();
		// getCount includes the header row, so both sides of the comparison count it the same way.
		return listView.getLastVisiblePosition() == listView.getCount() - 1;
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		getRefreshableView().setOnItemClickListener(listener);
	}
}
