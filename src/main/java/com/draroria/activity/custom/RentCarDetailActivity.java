/*
 * Shows the details of one rental service point passed in through the intent extra "rentcar".
 * onCreate reads that record, binds the views in findView and copies the record into them in
 * fillData. The rest of the screen is driven by clicks: the three tab radio buttons recolour
 * themselves, one header button opens a share dialog for WeChat, Weibo or Moments, and btnBind
 * opens BossAuthenActivity. The class also holds paged comment-list plumbing, in which
 * pull-to-refresh calls fetchData with offsets from mPageRecorder and bindData fills
 * CommentAdapters. LoadCharge fetches one driver's record into driverBean.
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

/**
 *  包车详情
 */
public class RentCarDetailActivity extends Activity implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/**
	 * Log tag; LoadCharge uses it to log request failures.
	 */
	private static final String TAG = "DriverDetailActivity";
	private DriverBean driverBean;
	private RadioButton radiobutton1,radiobutton2,radiobutton3,radiobutton4;
	private RelativeLayout leftlayout;
	/**
	 * Service point record from the "rentcar" intent extra; fillData dereferences it, so the extra
	 * must be present.
	 */
	private RentCarActivity.RentCarInfo.Data rentcar;
	private TextView tv_rent_price;
    private TextView tv_rentcar_name,tv_rentcar_type,tv_distance,tv_rent_addr;
    private RatingBar ratingbar;
	
	private TextView tvTitle,tvBossName,tvOnlineTime;
	private Button btnLeft;
	private Button btnRight;
	private Button btnShare;
	private ImageView ivMap;  
	private PullToRefreshListView mPListView;
	private ListView mListView;
	private CommentAdapters mAdapter;
	private RadioButton check1;
	private RadioButton check2;
	private ImageView iv_rent_picture;
	

	/**
	 * Shared HTTP client; fetchData posts with the application context, which is the context
	 * cancelOldRequest cancels by.
	 */
	AsyncHttpClient mClient = new AsyncHttpClient();

	/**
	 * Paging state: reset by pull-down, asked for the next start offset by both pulls, advanced by
	 * bindData.
	 */
	PageRecorder mPageRecorder = new PageRecorder();
	/**
	 * Reused by every fetchData call, which puts the same four keys again, so each request carries
	 * only the latest values.
	 */
	RequestParams params = new RequestParams();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.rent_car_detail);
		
	    // Read before findView and fillData, because fillData writes this record's fields into the
	    // views.
	    rentcar = (RentCarActivity.RentCarInfo.Data) getIntent().getSerializableExtra("rentcar");
		// The header's left layout closes the screen, as btnLeft does in onClick.
		leftlayout = (RelativeLayout) findViewById(R.id.btn_left_layout);
		leftlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// findView must run first, because fillData writes into the views it looks up.
		findView();
		fillData();
		((YueDriverApplication) getApplicationContext()).addActivity(RentCarDetailActivity.this);
	}

	/**
	 * Looks up views and registers listeners. The field btnRight holds the view with id btnShare,
	 * and btnShare holds the view with id btnRight; onClick switches on view ids, so the view with
	 * id btnRight opens the share dialog.
	 */
	public void findView() {
		btnLeft = (Button) findViewById(R.id.btnLeft);
		btnLeft.setBackgroundResource(R.drawable.ic_back);
		btnLeft.setOnClickListener(this);
		btnRight = (Button) this.findViewById(R.id.btnShare);
		btnRight.setBackgroundResource(R.drawable.driver_map);
		btnRight.setOnClickListener(this);
		btnShare = (Button) this.findViewById(R.id.btnRight);
		btnShare.setBackgroundResource(R.drawable.park_detail_share);
		btnShare.setOnClickListener(this);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText("服务点详情");
		
		
		tv_rentcar_name = (TextView) findViewById(R.id.tv_rentcar_name);//服务点名
		tv_rentcar_type = (TextView) findViewById(R.id.tv_rentcar_type);//服务分类
		tv_distance = (TextView) findViewById(R.id.tv_distance);//距离
		tv_rent_price = (TextView) findViewById(R.id.tv_rent_price);//价格
		tv_rent_addr = (TextView) findViewById(R.id.tv_rent_addr);//位置
		ratingbar = (RatingBar) findViewById(R.id.rb_pop_point);//星级
		tvBossName = (TextView) findViewById(R.id.tvBossName);//司机名称
		iv_rent_picture = (ImageView) findViewById(R.id.iv_rent_picture);//大图
		
		ivMap = (ImageView) findViewById(R.id.ivMap);
		ivMap.setVisibility(View.VISIBLE);
		
	
		
	    // All three tabs report to onCheckedChanged, which repaints their text colours.
	    radiobutton1 = (RadioButton) findViewById(R.id.radio1);
		radiobutton2 = (RadioButton) findViewById(R.id.radio2);
		radiobutton3 = (RadioButton) findViewById(R.id.radio3);
		radiobutton1.setOnCheckedChangeListener(this);
		radiobutton2.setOnCheckedChangeListener(this);
		radiobutton3.setOnCheckedChangeListener(this);
		
		
	
		// Both buttons use this activity's onClick; btnBind opens BossAuthenActivity there.
		Button btnBind = (Button) findViewById(R.id.btnBind);
		Button btnCall = (Button) findViewById(R.id.btnCall);
		btnBind.setOnClickListener(this);
		btnCall.setOnClickListener(this);
	}
	
	

	/**
	 * Copies the record into the views. The distance gets a "KM" suffix, so a distance of 3.2
	 * shows as "3.2KM".
	 */
	public void fillData(){

		tv_rentcar_name.setText(rentcar.lease_name);//服务点名
		tv_rentcar_type.setText(rentcar.label_name);//服务分类
		tv_distance.setText(rentcar.distance+"KM");//距离
		tv_rent_price.setText(rentcar.price);//价格
		tv_rent_addr.setText(rentcar.lease_address);//位置
		// The image is requested only when a path is present, built as YueDriverHelper.IMAGE_URL
		// followed by the relative image path.
		if(!StringUtil.isBlank(rentcar.image)){//大图
			String imgUrl = YueDriverHelper.IMAGE_URL+rentcar.image;
			ImageUtil.mSmallImageFetcher.loadImage(imgUrl,iv_rent_picture);
		}
		
	}
	/**
	 * Acts only on the checked event; the button being unchecked is handled because each case
	 * repaints all three. For example, checking radio2 sets radio2 to rgb(72, 201, 220) and radio1
	 * and radio3 to gray.
	 */
	public void onCheckedChanged(CompoundButton v, boolean isCheck) {
		if (isCheck) {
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
			}
		}
	}

	/**
	 * Pull-down reloads from the first page and pull-up loads the next page; item clicks do
	 * nothing.
	 */
	private void initListener() {
		mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullDown();
			}

			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				onPullUp();
			}
		});
		mPListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
			}

		});
	}

	/**
	 * Passing true allows requests already in flight to be interrupted, so a new page request does
	 * not race an older one.
	 */
	private void cancelOldRequest() {
		mClient.cancelRequests(getApplicationContext(), true);
	}

	/**
	 * Null check, because mPListView is only used here when it has been set.
	 */
	private void dismissRefreshImg() {
		if (mPListView != null) {
			mPListView.onRefreshComplete();
		}
	}

	/**
	 * Order matters: cancel first, then reset so that nextPage returns the first page's offset.
	 */
	private void onPullDown() {
		cancelOldRequest();
		mPageRecorder.reset();
		fetchData(mPageRecorder.nextPage());
	}

	/**
	 * Keeps the recorder's position, so nextPage continues after the items already bound.
	 */
	private void onPullUp() {
		cancelOldRequest();
		fetchData(mPageRecorder.nextPage());
	}

	/**
	 * Posts the last stored location, with longitude as m_loc_x and latitude as m_loc_y, plus
	 * first = start and pagesize = 10; for example, a start of 10 sends first="10". Success and
	 * failure both stop the refresh indicator, and failure also shows a toast.
	 */
	private void fetchData(int start) {
		float lng = SharedPrefUtil.getLng();
		float lat = SharedPrefUtil.getLat();
		String url = YueDriverHelper.BASE_URL + "/Custom/memberDriverList";
		String m_loc_x = String.valueOf(lng);
		String m_loc_y = String.valueOf(lat);
		params.put("m_loc_x", m_loc_x);
		params.put("m_loc_y", m_loc_y);
		params.put("first", String.valueOf(start));
		params.put("pagesize", "10");
		Log.i("list经纬度：", m_loc_x + "--" + m_loc_y);
		mClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				dismissRefreshImg();
				
			}

			@Override
			public void onFailure(Throwable e, String response) {
				dismissRefreshImg();
				Tools.toastFailure(getApplicationContext());
			}
		});
	}

	/**
	 * On the first page the adapter is cleared before appending, so a pull-down replaces the list
	 * instead of growing it. The recorder is advanced by the number of items received, so a page
	 * of 10 moves the next offset on by 10.
	 */
	private void bindData(List<CommentBean> data) {
		if (mPageRecorder.isFirstPage()) {
			mAdapter.clear();
		}
		mPageRecorder.inc(data.size());
		mAdapter.add(data);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		// Created on every click but used only by the btnBind case.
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
		}
	}

	/**
	 * Options map by index: 0 is WeChat friends, 1 is Sina Weibo and 2 is WeChat Moments. Cases 0
	 * and 2 build the same ShareUtil.shareWX parameters and differ only in the target platform.
	 */
	private void popOption() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		final CharSequence[] OPTIONS = { "微信", "微博", "朋友圈" };
		builder.setItems(OPTIONS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// 微信
					Platform.ShareParams sps = ShareUtil.shareWX(getResources());
					Platform weixinx = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
					weixinx.share(sps);
					break;
				case 1:
					// 微博
					Platform.ShareParams sp1 = ShareUtil.shareSinaWeibo();
					Platform weibo = ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
					weibo.share(sp1);
					break;
				case 2:
					// 朋友圈
					Platform.ShareParams sp = ShareUtil.shareWX(getResources());
					Platform weixin = ShareSDK.getPlatform(getApplicationContext(), WechatMoments.NAME);
					weixin.share(sp);
					break;
					
				}
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Posts driver_id to Driver/DriverData and parses the JSON reply into driverBean. The server's
	 * msg is shown as a toast when status is not "1"; a failed request is only logged.
	 */
	private void LoadCharge(String driver_id){
		RequestParams params = new RequestParams();
		params.put("driver_id", driver_id);
		YueDriverHelper.post("Driver/DriverData", params,new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(String result) {
				System.out.println("司机详情"+result);
				driverBean=JSON.parseObject(result, DriverBean.class);
				String msg=driverBean.getMsg();
				if(!driverBean.getStatus().equals("1")){
					Toast.makeText(RentCarDetailActivity.this, msg, Toast.LENGTH_LONG).show();
				}
				super.onSuccess(result);
			}
			@Override
			public void onFailure(Throwable error, String content) {
				Log.d(TAG, "onFailure()" + content);
			}
		});
	}
	
	// 评论
	class CommentAdapters extends BaseAdapter{
		/**
		 * Context used to inflate each row in getView.
		 */
		private  Context mContext;
		/**
		 * clear, add and getItem dereference this list, so they need an adapter built with the
		 * two-argument constructor; the one-argument constructor leaves it unset.
		 */
		private List<CommentBean> commentBeans;
		
		public CommentAdapters(Context mContext,List<CommentBean> commentBeans) {
			this.mContext=mContext;
			this.commentBeans=commentBeans;
		}
		public CommentAdapters(Context mContext) {
			this.mContext=mContext;
		}
	
		public void clear(){
			commentBeans.clear();
		}
		public void add(List<CommentBean> more){
			commentBeans.addAll(more);
		}

		/**
		 * Reports a fixed count of four rows, independent of commentBeans.
		 */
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
			// Uses the row position as its id.
			return position;
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			 ViewHolder viewHolder;
			if(convertView==null){
				viewHolder = new ViewHolder();
				convertView=LayoutInflater.from(mContext).inflate(R.layout.custom_comment_item, null);
				viewHolder.tvTime=(TextView) convertView.findViewById(R.id.tvTime);
				viewHolder.tvContent=(TextView) convertView.findViewById(R.id.tvContent);
				viewHolder.tvMobile=(TextView) convertView.findViewById(R.id.tvMobile);
				viewHolder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingbar);
				convertView.setTag(viewHolder);
			}else {
				ViewHolder holder = (ViewHolder) convertView.getTag();
			}
			return convertView;
		}
		
		  /**
		   * Caches a row's time, content, mobile and rating views.
		   */
		  class ViewHolder {
			private TextView tvTime;
			private TextView tvContent;
			private TextView tvMobile;
			private RatingBar ratingBar;
		}
	
	}
}
