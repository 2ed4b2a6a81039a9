/*
 * Shows a paged list of the logged-in user's past orders in a pull-to-refresh list and opens a
 * detail screen when a row is tapped. onCreateView wires the views, adapter and listeners, then
 * requests page 1. A pull-down, which also runs on every resume, cancels pending requests, resets
 * the page recorder and loads its next page, while a pull-up loads the page after. Each reply is
 * parsed by fastjson into Res, and bindData clears the adapter when the recorder is on its first
 * page before appending the rows. mClient, params and mPageRecorder are shared by every load of
 * one fragment instance.
 */
package com.draroria.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.activity.leftmenu.HistoryOrderDitailActivity;
import com.draroria.fragment.HistoryOrderListFrgment.Res.Data;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.Tools;
import com.draroria.view.XListView.PageRecorder;
import com.draroria.view.plistview.PullToRefreshBase;
import com.draroria.view.plistview.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class HistoryOrderListFrgment extends Fragment {
	private Context mContext;
	private View progress;
	private PullToRefreshListView mPListView;
	private ListView mListView;
	/**
	 * One client per fragment, so cancelOldRequest reaches the requests this fragment sent with
	 * mContext.
	 */
	AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Reused by every LoadData call, which overwrites the same three keys before each post.
	 */
	RequestParams params = new RequestParams();
	private HistoryOrderAdapter mAdapter;
	/**
	 * Tracks the next page to request and whether the current load is the first page; reset by
	 * onPullDown and advanced by bindData.
	 */
	PageRecorder mPageRecorder = new PageRecorder();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set here because onCreate runs before onCreateView, where the adapter is built with this
		// context.
		mContext = getActivity();
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.myorder_history_order, container,
				false);
		// Order matters: getParam needs mListView from fillView, and initListener needs
		// mPListView.
		fillView(v);
		getParam();
		initListener();
		LoadData(1);
		return v;
	}

	private void fillView(View view) {
		progress = view.findViewById(R.id.progress);
		mPListView = (PullToRefreshListView) view
				.findViewById(R.id.mPListView);
		// The adapter is set on this inner ListView, not on the pull-to-refresh wrapper.
		mListView = mPListView.getRefreshableView();
	}

	private void getParam() {
		mAdapter = new HistoryOrderAdapter(mContext);
		mListView.setAdapter(mAdapter);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	private void initListener() {
		mPListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onPullDown();
					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						onPullUp();
					}

				});
		mPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The click position is one above the adapter index, so position 1 reads the first
				// order; its id and type 0 go to the detail screen.
				Data data = ((Data) mAdapter.getItem(position - 1));
				Intent intent = new Intent(mContext,
						HistoryOrderDitailActivity.class);
				intent.putExtra("order_id", data.order_id);
				intent.putExtra("type", 0);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilds the list from page one each time the fragment comes back to the foreground.
		onPullDown();
	}

	private void onPullDown() {
		// Cancelling first keeps a late reply for an earlier page from being bound after the
		// reset.
		cancelOldRequest();
		mPageRecorder.reset();
		LoadData(mPageRecorder.nextPage());
	}

	private void onPullUp() {
		cancelOldRequest();
		LoadData(mPageRecorder.nextPage());
	}

	private void cancelOldRequest() {
		// Passing true lets requests already in progress be interrupted.
		mClient.cancelRequests(mContext, true);
	}

	private void dismissRefreshImg() {
		if (mPListView != null) {
			// Stops the refresh indicator for either pull direction.
			mPListView.onRefreshComplete();
		}
	}

	/**
	 * start is the page number sent as "page", with a fixed size of 10 rows. user_id comes from
	 * the stored login, so a user must be logged in.
	 */
	protected void LoadData(final int start) {
		String url = YueDriverHelper.BASE_URL + "User/Api/user_history_order";
		params.put("user_id", SharedPrefUtil.getLoginBean().user_id);
		params.put("page", String.valueOf(start));
		params.put("pagesize", "10");
		mClient.post(mContext, url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Progress and refresh indicators clear before parsing, so they stop even when
				// status is not "1"; such a reply leaves the rows unchanged.
				progress.setVisibility(View.GONE);
				dismissRefreshImg();
				Res r = JSON.parseObject(response, Res.class);
				if (r.ok()) {
					bindData(r.data);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				progress.setVisibility(View.GONE);
				// On failure a toast is shown and the rows already listed stay.
				Tools.toastFailure(mContext);
				dismissRefreshImg();
			}
		});
	}

	private void bindData(List<Data> data) {
		// This check runs before inc, so after a reset the rows of page 1 replace the old list,
		// and the rows of page 2 are appended after them.
		if (mPageRecorder.isFirstPage()) {
			mAdapter.clear();
		}
		// Records how many rows this page returned.
		mPageRecorder.inc(data.size());
		mAdapter.add(data);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Keeps rows in arrival order; clear and add change only the list, so the caller must call
	 * notifyDataSetChanged afterwards, as bindData does.
	 */
	class HistoryOrderAdapter extends BaseAdapter {
		private Context mContext;
		private List<Data> hisOrders;

		public HistoryOrderAdapter(Context mContext) {
			this.mContext = mContext;
			hisOrders = new ArrayList<Data>();
		}

		public void clear() {
			hisOrders.clear();
		}

		public void add(List<Data> data) {
			this.hisOrders.addAll(data);
		}

		@Override
		public int getCount() {
			return this.hisOrders.size();
		}

		@Override
		public Object getItem(int position) {
			return this.hisOrders.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row index doubles as the id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			Data hisOrder = (Data) this.getItem(position);
			// A row is inflated and its views cached in a ViewHolder tag only when no recycled
			// view is given.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.myorder_history_order_item, null);
				viewHolder.orderId = (TextView) convertView
						.findViewById(R.id.orderId);
				viewHolder.driverName = (TextView) convertView
						.findViewById(R.id.driverName);
				viewHolder.destination = (TextView) convertView
						.findViewById(R.id.destination);
				viewHolder.distance = (TextView) convertView
						.findViewById(R.id.distance);
				viewHolder.time = (TextView) convertView.findViewById(R.id.time);
				viewHolder.fee = (TextView) convertView.findViewById(R.id.fee);
				viewHolder.back_money = (TextView) convertView
						.findViewById(R.id.back_money);
				viewHolder.tvComment = (TextView) convertView
						.findViewById(R.id.tvComment);
				viewHolder.tvOrderStauts = (TextView) convertView
						.findViewById(R.id.tvOrderStauts);
				viewHolder.tvUnit = (TextView) convertView
						.findViewById(R.id.tvUnit);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Shows a running number starting at 1 (position 0 shows "1"), not the server order
			// id.
			viewHolder.orderId.setText(position + 1 + "");
			viewHolder.driverName.setText(hisOrder.driver_name);
			viewHolder.destination.setText(hisOrder.departure);
			viewHolder.distance.setText(hisOrder.mileage);
			viewHolder.time.setText(hisOrder.end_time);
			viewHolder.fee.setText(hisOrder.total_price);
			viewHolder.back_money.setText("返利" + hisOrder.rebete_money);

			// The comment prompt is hidden when is_comment is "1" and shown otherwise.
			if (hisOrder.is_comment.equals("1")) {
				viewHolder.tvComment.setVisibility(View.INVISIBLE);
			} else {
				viewHolder.tvComment.setVisibility(View.VISIBLE);
			}

			// Status "4" shows the settled label; "5" shows the cancelled label and hides the
			// comment prompt even if it was just made visible. Any other status leaves the label
			// text unchanged.
			if (hisOrder.order_status.equals("4")) {
				viewHolder.tvOrderStauts.setText("已结算");
			} else if (hisOrder.order_status.equals("5")) {
				viewHolder.tvOrderStauts.setText("已取消");
				viewHolder.tvComment.setVisibility(View.INVISIBLE);

			}
			// Order type "4" shows the amount in points; every other type shows it in yuan.
			if (hisOrder.order_type.equals("4")) {
				viewHolder.tvUnit.setText("点");
			} else {
				viewHolder.tvUnit.setText("元");
			}
			return convertView;
		}
	}

	class ViewHolder {
		public TextView orderId;
		public TextView driverName;
		public TextView destination;
		public TextView distance;
		public TextView time;
		public TextView fee;
		public TextView back_money;
		public TextView tvComment;
		public TextView tvOrderStauts;
		public TextView tvUnit;

	}

	/**
	 * Reply envelope for one page: status "1" means success, and data holds the order rows.
	 */
	public static class Res {
		public List<Data> data;
		public String msg;
		public String status;

		public boolean ok() {
			return this.status.equals("1");
		}

		/**
		 * One order row, filled by fastjson from JSON keys that match the public field names.
		 */
		public static class Data implements Serializable {
			/** 订单详情 **/
			public String status;
			public String msg;
			public String star;
			public String comment_id;
			public String order_status;
			public String is_comment;
			public String is_coupon;
			public String driver_name;
			public String driver_id;
			public String departure;
			public String destination;
			public String mileage;
			public String total_price;
			public String rebete_money;
			public String content;
			public String end_time;
			public String order_id;
			public String order_type;
			public String rebeteOrMoney;
			public String actMoney;

			public boolean ok() {
				return this.status.equals("1");
			}
		}
	}
}
