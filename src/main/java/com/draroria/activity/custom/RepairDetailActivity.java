/*
 * Shows the detail screen for one repair service point passed in through the launching Intent,
 * filling its name, label, distance, address and picture from that record. Header buttons close
 * the screen, open a share dialog that posts through ShareSDK to WeChat, Weibo or WeChat Moments,
 * or start the authentication screen. A paged comment list is wired through a pull-to-refresh
 * view: each pull cancels pending requests, moves a PageRecorder and posts a location-based query,
 * and bindData merges returned pages into CommentAdapters. LoadCharge separately fetches a
 * DriverBean by id and keeps it in a field.
 */
package com.draroria.activity.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.YueDriverApplication;
import com.draroria.bean.CommentBean;
import com.draroria.bean.DriverBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.ImageUtil;
import com.draroria.util.ShareUtil;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;
import com.draroria.view.XListView.PageRecorder;
import com.draroria.view.plistview.PullToRefreshBase;
import com.draroria.view.plistview.PullToRefreshListView;

import java.util.List;

public class RepairDetailActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Log tag used by the failure callback in LoadCharge.
	 */
	private static final String TAG = "DriverDetailActivity";

	private Button btnLeft,btnRight,btnShare;
	private RelativeLayout leftlayout;
	private TextView tvTitle;
	private RatingBar ratingbar;
	private TextView  tvBossName, tv_park, tv_parkType,tv_distance,tvOnlineTime,tv_parkAddr,tv_parkPrice;

	private ImageView ivPicture,ivMap;

	private ListView mListView;
	private PullToRefreshListView mPListView;
	private CommentAdapters mAdapter;

	private RadioButton radiobutton1,radiobutton2,radiobutton3,radiobutton4,check1,check2;

	/**
	 * Record read from the Intent extra in onCreate; fillData reads its fields directly, so it
	 * must be set before fillData runs.
	 */
	private RepairCarActivity.RepairCarInfo.Data repairCarInfo;
	
	/**
	 * One client for the list requests; posts go out with the application context so
	 * cancelOldRequest can cancel them by that same context.
	 */
	AsyncHttpClient mClient = new AsyncHttpClient();
	/**
	 * Paging state for the comment list: reset on pull-down, asked for nextPage on every pull, and
	 * advanced by the received row count in bindData.
	 */
	PageRecorder mPageRecorder = new PageRecorder();
	/**
	 * Reused by every fetchData call; each put replaces the earlier value for its key, so the four
	 * keys hold the latest request's values.
	 */
	RequestParams params = new RequestParams();

	private DriverBean driverBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repair_car_detail);
		leftlayout = (RelativeLayout)findViewById(R.id.btn_left_layout);
		leftlayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				finish();        
			}
		});
		// Read before findView and fillData because fillData dereferences this record.
		repairCarInfo = (RepairCarActivity.RepairCarInfo.Data) getIntent().getSerializableExtra("repairCarInfo");
		findView();
		fillData();
		((YueDriverApplication)getApplicationContext()).addActivity(this);
	}

	public void findView() {
		btnLeft = (Button)findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(this);

		// The view with id btnShare is held in btnRight and gets the map icon, while id btnRight
		// is held in btnShare; onClick switches on view ids, so the id btnRight view is the one
		// that opens the share dialog.
		btnRight = (Button)findViewById(R.id.btnShare);
		btnRight.setBackgroundResource(R.drawable.driver_map);
		btnRight.setOnClickListener(this);

		btnShare = (Button)findViewById(R.id.btnRight);
		btnShare.setBackgroundResource(R.drawable.park_detail_share);
		btnShare.setOnClickListener(this);
		
		tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("服务点详情");
		tv_park = (TextView)findViewById(R.id.tv_park);
		tv_parkType = (TextView)findViewById(R.id.tv_parkType);
		tv_distance=(TextView)findViewById(R.id.tv_distance);
		tv_parkPrice=(TextView)findViewById(R.id.tv_parkPrice);

		tv_parkAddr=(TextView)findViewById(R.id.tv_parkAddr);
		
		ratingbar = (RatingBar)findViewById(R.id.rb_pop_point);
		tvBossName = (TextView)findViewById(R.id.tvBossName);

		ivPicture = (ImageView)findViewById(R.id.iv_picture);
		
		ivMap = (ImageView)findViewById(R.id.ivMap);	
		ivMap.setVisibility(View.VISIBLE);
		radiobutton1=(RadioButton)findViewById(R.id.radio1);
		radiobutton2=(RadioButton)findViewById(R.id.radio2);
		radiobutton3=(RadioButton)findViewById(R.id.radio3);
		// Only these three buttons report to onCheckedChanged, which recolors them as a group.
		radiobutton1.setOnCheckedChangeListener(this);
		radiobutton2.setOnCheckedChangeListener(this);
		radiobutton3.setOnCheckedChangeListener(this);
		Button btnBind=(Button)findViewById(R.id.btnBind);
		Button btnCall=(Button)findViewById(R.id.btnCall);
	
		// Both buttons report to onClick, which acts on btnBind and lets btnCall fall to the
		// default case.
		btnBind.setOnClickListener(this);
		btnCall.setOnClickListener(this);
	}
	
	
	public void fillData() {
		tv_park.setText(repairCarInfo.repair_name);
		tv_parkType.setText(repairCarInfo.label);
		// The distance is shown with a unit suffix, e.g. 3.5 becomes "3.5KM".
		tv_distance.setText(repairCarInfo.distance + "KM");
		tv_parkAddr.setText(repairCarInfo.repair_address);
		
		// The picture is fetched only when the record names an image; the full URL is IMAGE_URL
		// followed by that name.
		if (!StringUtil.isBlank(repairCarInfo.image)) {
			String imgUrl = YueDriverHelper.IMAGE_URL+repairCarInfo.image;
			ImageUtil.mSmallImageFetcher.loadImage(imgUrl, ivPicture);
		}
	}


	@Override
	public void onCheckedChanged(CompoundButton v, boolean isCheck) {
		
		// Unchecking also fires this callback, so only the newly checked button drives the colors;
		// e.g. checking radio2 turns it rgb(72, 201, 220) and radio1 and radio3 gray.
		if(isCheck){
		switch (v.getId()) {
		case R.id.radio1:
			radiobutton1.setTextColor(Color.rgb(72, 201, 220));
			radiobutton2.setTextColor(Color.GRAY);
			radiobutton3.setTextColor(Color.GRAY);
			break;
		case R.id.radio2:
			radiobutton2.setTextColor(Color.rgb(72, 201, 220));
			radiobutton1.setTextColor(Color.GRAY);
			radiobutton3.setTextColor(Color.GRAY);
			break;
		case R.id.radio3:
			radiobutton3.setTextColor(Color.rgb(72, 201, 220));
			radiobutton2.setTextColor(Color.GRAY);
			radiobutton1.setTextColor(Color.GRAY);
			break;

		default:
			break;
		}
		}
		
		
	}



	private void initListener() {
		// Pull-down restarts paging from the beginning, pull-up appends the next page.
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullDown();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullUp();
			}
		});
		mPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
			}
		});
	}



	private void cancelOldRequest() {
		// Passing true lets requests already running be interrupted, not only queued ones.
		mClient.cancelRequests(getApplicationContext(), true);
	}

	private void dismissRefreshImg() {
		// Guards against callbacks arriving when the list view is not set.
		if (mPListView != null) {
			mPListView.onRefreshComplete();
		}
	}

	private void onPullDown() {
		cancelOldRequest();
		// Resetting first makes nextPage return the first page, so a pull-down reloads from the
		// start.
		mPageRecorder.reset();

		fetchData(mPageRecorder.nextPage());
	}

	private void onPullUp() {
		cancelOldRequest();
		// No reset here, so the request continues after the rows already counted.
		fetchData(mPageRecorder.nextPage());
	}

	private void fetchData(int start) {
		// Coordinates come from shared preferences as floats and are sent as text, longitude as
		// m_loc_x and latitude as m_loc_y.
		float lng=SharedPrefUtil.getLng();
		float lat=SharedPrefUtil.getLat();

		String url = "http://203.0.113.67/Api.php//Custom/memberDriverList";

		String m_loc_x=String.valueOf(lng);
		String m_loc_y=String.valueOf(lat);
		params.put("m_loc_x", m_loc_x);
		params.put("m_loc_y", m_loc_y);
		// first carries the page start from PageRecorder; page size is fixed at 10.
		params.put("first", String.valueOf(start));
		params.put("pagesize", "10");

		Log.i("list经纬度：",m_loc_x+"--"+m_loc_y);
		mClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				// Both callbacks stop the refresh indicator so the list does not stay in its
				// loading state.
				dismissRefreshImg();
			}
			@Override
			public void onFailure(Throwable e, String response) {
				dismissRefreshImg();
				Tools.toastFailure(getApplicationContext());
			}
		});
	}

	private void bindData(List<CommentBean> data) {
		// On the first page the old rows are cleared before adding, so a refresh replaces the list
		// instead of appending.
		if (mPageRecorder.isFirstPage()) {
			mAdapter.clear();
		}
		// Advances the recorder by the actual number of rows received, which may be fewer than the
		// page size.
		mPageRecorder.inc(data.size());
		mAdapter.add(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// The Intent is only filled and started for btnBind.
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.btnLeft:
			finish();
			break;
		case R.id.btnRight:
			popOption();
			break;
		case R.id.btnBind:
			intent.setClass(getApplicationContext(), BossAuthenActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private void popOption() {
		AlertDialog.Builder builder=new AlertDialog.Builder(this);
		// Array order fixes the which index below: 0 WeChat, 1 Weibo, 2 WeChat Moments.
		final CharSequence[] OPTIONS={"微信","微博","朋友圈"};

		builder.setItems(OPTIONS, new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// WeChat and WeChat Moments share the same parameters from shareWX and differ
					// only in the platform they are sent to.
					Platform.ShareParams sps=ShareUtil.shareWX(RepairDetailActivity.this.getResources());
					Platform weixinx=ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
					weixinx.share(sps);
					break;

				case 1:
					Platform.ShareParams sp1=ShareUtil.shareSinaWeibo();
					Platform weibo=ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
					weibo.share(sp1);
					break;
				case 2:
					Platform.ShareParams sp=ShareUtil.shareWX(RepairDetailActivity.this.getResources());
					Platform weixin=ShareSDK.getPlatform(getApplicationContext(), WechatMoments.NAME);
					weixin.share(sp);
					break;
				default:
					break;
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();	
	}

	private void LoadCharge(String driver_id) {
		// A local RequestParams, separate from the shared field used by fetchData.
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		YueDriverHelper.post("Driver/DriverData", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String result) {
				System.out.println("司机详情"+result);
				// The parsed response replaces driverBean on every successful call.
				driverBean = JSON.parseObject(result, DriverBean.class);
				String msg = driverBean.getMsg();
				// Status is compared as the string "1"; any other value shows the server's message
				// as a long toast.
				if (!driverBean.getStatus().equals("1"))
					Toast.makeText(RepairDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				super.onSuccess(result);
			}

			@Override
			public void onFailure(Throwable arg0, String errorMsg) {
				// A failed request is only logged; driverBean keeps its previous value.
				Log.d(TAG, "onFailure()" + errorMsg);
			}
		});
	}

	class CommentAdapters extends BaseAdapter {

		private Context mContext;
		private List<CommentBean> commentBeans;
		
		/**
		 * The adapter keeps the given list itself, so clear and add change that same list object.
		 */
		public CommentAdapters(Context mContext, List<CommentBean> commentBeans) {
			this.mContext = mContext;
			this.commentBeans = commentBeans;
			}
		public CommentAdapters(Context mContext) {
			this.mContext = mContext;
		}

		public void clear() {
			commentBeans.clear();
		}

		public void add(List<CommentBean> more) {
			commentBeans.addAll(more);
		}

		@Override
		public int getCount() {
			return 4;
		}

		@Override
		public Object getItem(int position) {
			return commentBeans.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row position doubles as the item id.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A new row is inflated only when no recycled view is offered; its child views are
			// cached in a ViewHolder on the tag so reused rows skip the lookups.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.custom_comment_item, null);
				viewHolder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
				viewHolder.tvMobile = (TextView) convertView.findViewById(R.id.tvMobile);
				viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);			
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}


			return convertView;
		}

		/**
		 * Holds one row's views between getView calls through the row's tag.
		 */
		class ViewHolder {
			private RatingBar ratingBar;
			private TextView tvMobile, tvContent, tvTime;
		}
	}
}
