/*
 * Counts received items to work out the next page number. Callers run inc after each response,
 * nextPage before each request, and reset to start over.
 */
package com.draroria.view.XListView;

/**
 * 分页记录：按已收到的条数算出下一次要请求的页（每页 10 条）
 */
public class PageRecorder {
	private static final int PAGE_SIZE = 10;
	private int count = 0;// 已收到的条数
	private int page = 1;// 最近一次请求的页

	public void reset() {
		count = 0;
		page = 1;
	}

	public int nextPage() {
		// Rounds count up to whole pages and adds one: count 0 gives page 1, 10 gives 2, and 15
		// gives 3.
		page = (count + PAGE_SIZE - 1) / PAGE_SIZE + 1;
		return page;
	}

	public boolean isFirstPage() {
		return page == 1;
	}

	// 第一页的结果重新计数：列表随之清空重填（页面创建和 onResume 各载入一次第一页）
	public void inc(int n) {
		count = isFirstPage() ? n : count + n;
	}
}
