/*
 * Callbacks that XListView fires on every scroll, on a refresh it starts, and on a load-more it
 * starts.
 */
package com.draroria.view.XListView;

/**
 * XListView 的回调：滚动、下拉刷新、加载更多
 */
public interface IXListViewListener {
	void onScroll();

	void onRefresh();

	void onLoadMore();
}
