/*
 * Shows a paged, pull-to-refresh list of nearby venues under an ad banner that rotates on its own.
 * onCreate sets up the list and loads the first page through onPullDown, then starts the ad
 * request in a background task. fetchData posts each list request with the shared params, and
 * bindData either replaces or appends rows, guided by the PageRecorder. Network callbacks and the
 * timer reach the UI through the handler: message 1 shows the loading dialog, 2 hides it, 4 builds
 * the banner and 5 advances it. onDestroy detaches the list listeners, drops pending messages and
 * cancels the timer.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.activity.adapter.RotationAdapter;
import com.draroria.bean.LocInfo;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.ImageUtil;
import com.draroria.util.ProDialog;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;
import com.draroria.view.AlwaysMarqueeTextView;
import com.draroria.view.XListView.IXListViewListener;
import com.draroria.view.XListView.PageRecorder;
import com.draroria.view.XListView.XListView;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ParkActivity extends Activity implements View.OnClickListener {

	private XListView xlv_park;
	private ParkInfoListAdapter mAdapter;
	private Dialog proDialog;
	protected static final String TAG = "ParkActivity";
	/**
	 * Every list request reuses this object, so each fetchData call overwrites the same keys
	 * rather than building a fresh set.
	 */
	RequestParams params;
	PageRecorder mPageRecorder;
	private LinearLayout layout;
	// 广告切换
	private Timer timer;
	private TimerTask timerTask;
	private ViewPager rotationView;
	// 数据集合
	private List<OneKeyOrderActivity.OrderAD.Data> imgStr;
	private ArrayList<View> pageViews;
	// 广播页标识位
	private int index = 0;

	private long lastchangetime;
	private long nowtime;
	/**
	 * Stays true until the first fetchData call, and that call is the only one that shows the
	 * loading dialog.
	 */
	private boolean isFirstLoading = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park);

		proDialog = ProDialog.getLoadingDialog(this);
		layout = (LinearLayout) findViewById(R.id.park_coupon_layout);
		// Created in code rather than taken from the layout; it is sized and added to
		// park_coupon_layout only when ad data arrives as message 4.
		rotationView = new ViewPager(this);
		params = new RequestParams();
		mPageRecorder = new PageRecorder();
		fillView();
		onPullDown();
		lastchangetime = System.currentTimeMillis();

		// The ad request starts off the main thread, and its result reaches the views only through
		// handler message 4.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... voids) {
				getData();
				return null;
			}
		}.execute();
	}

	private void fillView() {
		Button btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setVisibility(View.VISIBLE);
		btnLeft.setOnClickListener(this);

		Button btnRight = (Button) findViewById(R.id.btnRight);
		btnRight.setOnClickListener(this);
		btnRight.setVisibility(View.VISIBLE);
		btnRight.setBackgroundResource(R.drawable.park_yue_ding);

		((TextView) findViewById(R.id.tvTitle)).setText("餐饮娱乐推荐");

		xlv_park = (XListView) findViewById(R.id.xlv_park);
		initData();
		initListener();
	}

	// 去服务端获取广告数据
	private void getData() {
		RequestParams params = new RequestParams();// 广告参数不带进列表的请求，也不和主线程共用
		params.put("type", "5");
		params.put("x_point", String.valueOf(SharedPrefUtil.getLng()));
		params.put("y_point", String.valueOf(SharedPrefUtil.getLat()));
		YueDriverHelper.post("Ad/Api/ads_list", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				OneKeyOrderActivity.OrderAD data = JSON.parseObject(response, OneKeyOrderActivity.OrderAD.class);
				// The banner is built only when the server reports ok and returns at least one ad;
				// an empty list leaves the banner out.
				if (data.ok() && data.getData() != null && data.getData().size() > 0) {
					imgStr = data.getData();
					// imgStr is assigned before the message is sent, so the handler reads the new
					// list.
					handler.sendMessage(handler.obtainMessage(4));
				}
			}

			// A failed ad request is ignored and no banner is shown.
			@Override
			public void onFailure(Throwable e, String response) {
			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			// The right button opens the one-key order screen.
			Intent intent = new Intent(getApplicationContext(), OneKeyOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void initData() {
		if (mAdapter == null) {
			mAdapter = new ParkInfoListAdapter(getApplicationContext());
		}
		xlv_park.setPullLoadEnable(true, true); // enable pull up load
		xlv_park.setPullRefreshEnable(true); // enable pull down refresh
		xlv_park.setAdapter(mAdapter);
	}

	private void initListener() {
		xlv_park.setXListViewListener(new IXListViewListener() {

			@Override
			public void onScroll() {
			}

			@Override
			public void onRefresh() {
				onPullDown();
			}

			@Override
			public void onLoadMore() {
				onPullUp();
			}
		});
		xlv_park.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row is read back from the list itself; a tapped venue with a non-blank tel
				// starts a direct phone call, otherwise a toast says the venue left no number.
				ParkInfo.Data parkInfo = (ParkInfo.Data) parent.getItemAtPosition(position);
				if (parkInfo != null) {
					if (!StringUtil.isBlank(parkInfo.tel)) {
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + parkInfo.tel));
						startActivity(intent);
					} else {
						Tools.toast(getApplicationContext(), "对不起，该商家没有留下电话！");
					}
				}
			}
		});
	}

	/**
	 * Cancels in-flight requests tagged with the application context, so a refresh or load-more
	 * does not race a stale page.
	 */
	private void cancelOldRequest() {
		YueDriverHelper.asyncHttpClient.cancelRequests(getApplicationContext(), true);
	}

	private void onPullDown() {
		cancelOldRequest();
		mPageRecorder.reset();// first page
		fetchData(mPageRecorder.nextPage(), 0);
	}

	/**
	 * Unlike onPullDown, this does not reset the recorder, so bindData appends the result instead
	 * of clearing.
	 */
	private void onPullUp() {
		cancelOldRequest();
		fetchData(mPageRecorder.nextPage(), 1);
	}

	/**
	 * type 0 means pull-down refresh and 1 means load-more; on success it only decides which
	 * XListView indicator is stopped.
	 */
	private void fetchData(int start, final int type) {
		LocInfo locInfo = SharedPrefUtil.getLocInfo();
		params.put("x_point", locInfo.lon);
		params.put("y_point", locInfo.lat);
		params.put("page", String.valueOf(start));
		// Each page holds at most 10 rows.
		params.put("pagesize", "10");

		if (isFirstLoading) {
			isFirstLoading = false;
			handler.sendMessage(handler.obtainMessage(1));
		}

		// Posted under the application context, which cancelOldRequest cancels.
		YueDriverHelper.asyncHttpClient.post(getApplicationContext(), YueDriverHelper.BASE_URL + "Park/Api/park_list", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (type == 0) {
					xlv_park.stopRefresh();
				} else {
					xlv_park.stopLoadMore();
				}
				// isFirstLoading is already false by the time any response arrives, so message 2
				// dismisses the dialog after every response.
				if (!isFirstLoading) {
					handler.sendMessage(handler.obtainMessage(2));
				}
				// A blank body is skipped silently; a parsed response whose status is not "1"
				// shows the server's msg as a toast.
				if (!StringUtil.isBlank(response)) {
					ParkInfo result = JSON.parseObject(response, ParkInfo.class);
					if (result.ok()) {
						// onDestroy sets mAdapter to null, so a response that arrives after
						// destruction is not bound.
						if (mAdapter != null) {
							bindData(result.data);
						}
					} else {
						Tools.toast(ParkActivity.this, result.msg);
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String errorResponse) {
				// Both indicators are stopped because this callback does not know which gesture
				// started the request.
				if (xlv_park != null) {
					xlv_park.stopLoadMore();
					xlv_park.stopRefresh();
				}
				if (!isFirstLoading) {
					handler.sendMessage(handler.obtainMessage(2));
				}
				Tools.toastFailure(getApplicationContext());
			}
		});
	}

	private void bindData(List<ParkInfo.Data> data) {
		// A first page replaces the rows; later pages are appended, and inc advances the recorder
		// by the number of rows received.
		if (mPageRecorder.isFirstPage()) { // first page
			mAdapter.clear();
		}
		mPageRecorder.inc(data.size());
		mAdapter.add(data);
		mAdapter.notifyDataSetChanged();
	}

	// 数据接收
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The handler runs on the thread that created the activity, so the timer and network
			// callbacks reach the views through these message codes.
			switch (msg.what) {
			case 1:
				// Show and dismiss errors, such as a window that is already gone, are swallowed.
				try {
					proDialog.show();
				} catch (Exception e) {
				}
				break;
			case 2:
				try {
					proDialog.dismiss();
				} catch (Exception e) {
				}
				break;
			case 4:
				// 设置动态适配图片
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				// The banner is as wide as the screen minus 20 px and one eighth of the screen
				// height; on a 1080x1920 screen that is 1060x240.
				rotationView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels - 20, dm.heightPixels * 1 / 8));
				layout.addView(rotationView);

				pageViews = new ArrayList<View>();
				// One page is made per ad; a blank image URL leaves that page's ImageView empty,
				// and any load error is ignored.
				for (int i = 0; i < imgStr.size(); i++) {
					View view = LayoutInflater.from(ParkActivity.this).inflate(R.layout.page_item_layout, null);
					ImageView img = (ImageView) view.findViewById(R.id.rotation_page_item);
					if (!StringUtil.isBlank(imgStr.get(i).image)) {
						try {
							ImageUtil.loadNetImg(imgStr.get(i).image, img);
						} catch (Exception e) {
						}
					}
					pageViews.add(view);
				}
				rotationView.setAdapter(new RotationAdapter(pageViews));
				rotationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

					@Override
					public void onPageSelected(int position) {
						lastchangetime = System.currentTimeMillis();
						index = position;
						// Keeps index on a valid page, so message 5 continues from the page the
						// user swiped to.
						if (index == rotationView.getAdapter().getCount()) {
							index = rotationView.getAdapter().getCount() - 1;
						}
					}

					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					@Override
					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// Any earlier timer and task are cancelled first; on the first build both are null
				// and the resulting exception is caught.
				try {
					timer.cancel();
					timer = null;
				} catch (Exception e) {
				}
				try {
					timerTask.cancel();
					timerTask = null;
				} catch (Exception e) {
				}
				timer = new Timer();
				timerTask = new TimerTask() {
					@Override
					public void run() {
						// The timer thread posts to the handler instead of touching the ViewPager
						// directly.
						handler.sendMessage(handler.obtainMessage(5));
					}
				};
				// Rotation starts at once and repeats every 4000 ms, but only with two or more
				// ads; a single ad stays still.
				if (imgStr != null && imgStr.size() > 1)
					timer.schedule(timerTask, 0, 4000);
				break;
			case 5:
				nowtime = System.currentTimeMillis();
				// Wraps to the first page after the last one: with 3 ads, index goes 0, 1, 2, 0.
				if (index == imgStr.size() - 1) {
					index = 0;
				} else {
					index++;
				}
				rotationView.setCurrentItem(index);
				lastchangetime = System.currentTimeMillis();
				break;
			}
		};
	};

	@Override
	protected void onDestroy() {
		mAdapter = null;
		xlv_park.setXListViewListener(null);
		xlv_park.setOnItemClickListener(null);
		xlv_park.setAdapter(null);
		// Pending dialog and banner messages are dropped so none of them runs against a destroyed
		// activity.
		handler.removeMessages(1);
		handler.removeMessages(2);
		handler.removeMessages(4);
		handler.removeMessages(5);
		// The carousel timer stops too, so it posts no more page changes.
		if (timer != null)
			timer.cancel();
		super.onDestroy();
	}

	/**
	 * Holds the accumulated rows for the list; bindData drives clear and add.
	 */
	private class ParkInfoListAdapter extends BaseAdapter {

		private Context mContext;
		private List<ParkInfo.Data> parkInfos;

		public ParkInfoListAdapter(Context context) {
			this.mContext = context;
			parkInfos = new ArrayList<ParkInfo.Data>();
		}

		public void clear() {
			parkInfos.clear();
		}

		public void add(List<ParkInfo.Data> more) {
			parkInfos.addAll(more);
		}

		@Override
		public int getCount() {
			return parkInfos.size();
		}

		@Override
		public Object getItem(int position) {
			return parkInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ParkInfo.Data parkInfo = parkInfos.get(position);
			ViewHolder viewHolder = null;
			// Rows are recycled: a new view is inflated and its children cached in a ViewHolder
			// tag only when convertView is null.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.park_list_item, null);
				viewHolder.tv_park = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_park);
				viewHolder.tv_parkType = (TextView) convertView.findViewById(R.id.tv_parkType);
				viewHolder.tv_distance = (TextView) convertView.findViewById(R.id.tv_distance);
				viewHolder.iv = (ImageView) convertView.findViewById(R.id.iv_picture);
				viewHolder.iv_picture = new SoftReference<ImageView>(viewHolder.iv);
				viewHolder.tv_parkAddr = (AlwaysMarqueeTextView) convertView.findViewById(R.id.tv_parkAddr);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_park.setText(parkInfo.park_name);
			viewHolder.tv_parkType.setText(parkInfo.label_name);
			// The distance is shown as received, with a KM suffix.
			viewHolder.tv_distance.setText(String.valueOf(parkInfo.distance) + "KM");
			viewHolder.tv_parkAddr.setText(parkInfo.park_address);

			String imgUrl;
			if (!StringUtil.isBlank(parkInfo.image)) {
				imgUrl = YueDriverHelper.IMAGE_URL + parkInfo.image;
			} else {
				imgUrl = "drawable://" + R.drawable.default_park;
			}
			// The URL is set as the ImageView tag before loading; a venue without an image gets
			// the default_park drawable.
			viewHolder.iv_picture.get().setTag(imgUrl);
			ImageUtil.imageLoader(imgUrl, viewHolder.iv_picture.get(), null);
			return convertView;
		}

		class ViewHolder {
			private AlwaysMarqueeTextView tv_park;
			private TextView tv_parkType;
			private TextView tv_distance;
			private SoftReference<ImageView> iv_picture;
			private ImageView iv;
			private AlwaysMarqueeTextView tv_parkAddr;
		}
	}

	/**
	 * Shape of the park_list response, which fastjson fills through the public fields.
	 */
	public static class ParkInfo {

		public String status;
		public String msg;
		public List<Data> data;

		public boolean ok() {
			// Success means status equals "1".
			return status.equals("1");
		}

		/**
		 * One venue row, with every field kept as the string the server sent.
		 */
		public static class Data implements Serializable {
			public String x_point;
			public String y_point;
			public String park_id;
			public String park_name;
			public String park_address;
			public String label_id;
			public String label_name;
			public String distance;
			public String tel;
			public String price;
			public String image;
		}
	}
}
