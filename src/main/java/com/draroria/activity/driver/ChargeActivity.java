/*
 * Runs the driver's meter screen for one order: it keeps an HH:MM:SS clock, uploads filtered
 * location fixes while the trip is open, shows the fare the server returns, and then settles
 * payment. A background thread advances mTimerDriver while mTickRun is true and posts the digits
 * to mHandler. The clock text is saved to shared preferences on pause, stop and destroy, and
 * fillDate reads it back. Each accepted fix goes through LoadUploadLngTask, whose responses
 * refresh total_money, money and coupon_price, which orderEnd later sends. The buttons run in
 * order: btnStart calls order_begin on the first press, btnRuning, then btnOver calls order_end
 * and opens the payment dialog, then btnSubmit calls order_check and rebate and moves on to
 * OrderDetailActivity. An ad carousel is fetched separately and rotated through handler2 and a
 * java.util.Timer.
 */
package com.draroria.activity.driver;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.YueDriverApplication;
import com.draroria.activity.adapter.RotationAdapter;
import com.draroria.activity.custom.OneKeyOrderActivity;
import com.draroria.bean.ChargeBean;
import com.draroria.bean.IncomeBean;
import com.draroria.bean.LocInfo;
import com.draroria.help.YueDriverHelper;
import com.draroria.service.LocationService;
import com.draroria.util.DialogUtil;
import com.draroria.util.ImageUtil;
import com.draroria.util.NetUtil;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimerTask;

/**
 * Implements three listener interfaces so that a single instance handles view clicks, location
 * fixes and the pay-type radio buttons in the payment dialog.
 */
public class ChargeActivity extends Activity implements View.OnClickListener,
		BDLocationListener,CompoundButton.OnCheckedChangeListener{
	private static final String TAG = "ChargeActivity";
	private static final int UPDATE_TIME = 6000;//定位时间间隔
	private YueDriverApplication application;
	private RadioButton btnStart;
	private RadioButton btnRuning;
	private RadioButton btnOver;
	private LocInfo locInfo;
	/**
	 * Read only by the mTicker runnable in startTime. It starts as true, so that runnable does not
	 * reschedule itself unless this flag is cleared first.
	 */
	private boolean pause = true;
	private TextView tvSMoney;
	private TextView tvSingle;
	private TextView tvMile;
	private TextView tvMemberType;
	private TextView tvMemberMoney;
	private TextView tvShopMoney;
	private TextView tvStart;// 开始执行
	private TextView tvPause;// 暂停
	private TextView tvOver;// 完成执行

	private Calendar mCalendar;
	private Runnable mTicker;
	/**
	 * Used only by startTime to post mTicker on whole-second boundaries.
	 */
	Handler stepTimeHandler;
	private LocationClient locationClient = null;

	/**
	 * Order id from the "order_id" intent extra. It is sent with order_begin, the location
	 * uploads, order_end, order_check and rebate, and passed on to OrderDetailActivity.
	 */
	private String order_id;
	private Button btnSubmit;
	private Button btnCancel;
	/**
	 * Shared by LoadCharge, orderEnd, LoadAccount and rebate. Keys put by an earlier call stay in
	 * it, so later requests also carry them. For example, rebate also sends the mileage and
	 * pay_type that LoadAccount put.
	 */
	RequestParams params = new RequestParams();
	private ProgressDialog pd;
	private String total_money;
	private String money;
	private String coupon_price;
	/**
	 * Set to true once order_end succeeds and the payment dialog opens. While it is true,
	 * LoadUploadLngTask sends nothing. The pay-cancel button clears it, so uploads resume.
	 */
	private boolean isPay = false;
	/**
	 * Value of the "charging" intent extra. fillDate handles "1" and "2"; any other value leaves
	 * mTickRun and the clock digits at their defaults.
	 */
	private String charge;
	private static final int MSG_UPDATE_TIME_HM = 1;
	private static final int MSG_UPDATE_TIME_S = 2;
	private TextView mTxvwHour = null;// 时
	private TextView mTxvwMin = null; // 分
	private TextView mTxvwSec = null; // 秒
	private LinearLayout timerLinear;
	/**
	 * Elapsed-time source for the clock thread. onCreate builds it from oldHour, oldMin and
	 * oldSeconds, which fillDate restores first.
	 */
	private Timer mTimerDriver = null;

	/**
	 * Filled by setWaitTime from the saved "H:M:S" string. Read only when mTimerDriver is built in
	 * onCreate.
	 */
	private int oldHour = 0;
	private int oldMin = 0;
	private int oldSeconds = 0;

	/**
	 * Receives clock updates from the startTimer thread and applies them on the main thread. The
	 * HM message carries the hour in arg1 and the minute in arg2; the S message carries the second
	 * in arg1, and its arg2 is ignored. Each value is zero-padded to two digits.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_UPDATE_TIME_HM:
				mTxvwHour.setText(String.format("%02d", msg.arg1));
				mTxvwMin.setText(String.format("%02d", msg.arg2));
				break;
			case MSG_UPDATE_TIME_S:
				mTxvwSec.setText(String.format("%02d", msg.arg1));
				break;
			default:
				break;
			}
		}
	};

	String driverWaitTime;
	LocationManager locationManager = null;

	private ImageView ivAlipayCode;
	private String qrcode;
	/**
	 * True until the first location fix has been handled. That first fix is uploaded without the
	 * speed and accuracy checks applied to later fixes.
	 */
	boolean first = true;
	
	/**
	 * Refreshes the payment dialog when a pay type is picked. It relies on showEngineDialog having
	 * already bound the dialog views and on orderEnd having set cash and qrcode.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Cash option: shows the fare breakdown from the cash block of the order_end response
			// and hides the QR image.
			if (msg.what == 1) {
				llOthersPayType.setVisibility(View.VISIBLE);
				ivAlipayCode.setVisibility(View.GONE);
				tvFee.setText(Html
						.fromHtml("本次代驾费用<font color=#4BC2D6>"
								+ cash.total_price + "</font>元"));
				tvCoupon.setText(Html
						.fromHtml("使用体验券<font color=#4BC2D6>"
								+ cash.coupon_price + "</font>元"));
				tvAccount.setText(Html
						.fromHtml("储值账户扣款<font color=#4BC2D6>"
								+ cash.account + "</font>元"));
				tvBalance.setText(Html.fromHtml("账户余额<font color=#4BC2D6>"
						+ cash.money + "</font>元"));
				tvRealPay.setText(Html
						.fromHtml("还需支付<font color='#FF0000' size='40px'>"
								+ cash.pay_price + "</font>元"));
			} else if (msg.what == 3) {
				// Alipay option: replaces the breakdown with the QR image loaded from IMAGE_URL
				// plus qrcode. A blank qrcode shows only a failure toast.
				if (!StringUtil.isBlank(qrcode)) {
					llOthersPayType.setVisibility(View.GONE);
					ivAlipayCode.setVisibility(View.VISIBLE);
					ImageUtil.loadNetImg(YueDriverHelper.IMAGE_URL + qrcode,
							ivAlipayCode);
				} else {
					Tools.toastFailure(getApplicationContext());
				}
			}
		};
	};
	private RadioButton rbxian;
	private RadioButton rbpay;
	private RadioButton rbyue;
	/**
	 * Payment method sent as pay_type by LoadAccount. "1" is set by the rbxian button and "3" by
	 * rbpay; the default "1" applies if the driver picks nothing.
	 */
	private String pay_type = "1";
	private Dialog dialogV;
	private LinearLayout llOthersPayType;
	private ChargeBean.Data.cash cash;
	private ChargeBean.Data.account account;
	private ChargeBean.Data.alipay alipay;
	private ViewPager rotationView;
	private List<OneKeyOrderActivity.OrderAD.Data> imgStr;
	private ArrayList<View> pageViews;
	/**
	 * Position of the carousel page shown now. It is shared by the page-change listener and the
	 * timer-driven advance in message 5.
	 */
	private int index = 0;
	private java.util.Timer timer;
	java.util.Timer mTimer;
	private long lastchangetime ;
	private long nowtime;
	private TimerTask timerTask;
	/**
	 * Drives the ad carousel on the main thread. Message 3 shows one empty page, message 4 builds
	 * one page per ad in imgStr and starts auto-rotation, and message 5 moves to the next page.
	 */
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// Sent by getData when the ad request fails or the server reports not ok, so the pager
			// still gets an adapter.
			if (msg.what == 3) {
				pageViews = new ArrayList<View>();
				View view;
				view = LayoutInflater.from(ChargeActivity.this).inflate(
						R.layout.page_item_layout, null);
				pageViews.add(view);
				rotationView.setAdapter(new RotationAdapter(pageViews));
				rotationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int arg0) {
						lastchangetime = System.currentTimeMillis();
						index = arg0;
						// Keeps index at most count − 1, so message 5 never steps past the last
						// page.
						if(index == rotationView.getAdapter().getCount()){
							index = rotationView.getAdapter().getCount()-1;
						}
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {}
				});
			} else if (msg.what == 4) {
				pageViews = new ArrayList<View>();
				for (int i = 0; i < imgStr.size(); i++) {
					View view = LayoutInflater.from(ChargeActivity.this)
							.inflate(R.layout.page_item_layout, null);
					ImageView img = (ImageView) view
							.findViewById(R.id.rotation_page_item);
					if (!StringUtil.isBlank(imgStr.get(i).image))
						try {
							ImageUtil.loadNetImg(imgStr.get(i).image, img);
						} catch (Exception e) {
						}
					pageViews.add(view);
				}
				rotationView.setAdapter(new RotationAdapter(pageViews));
				rotationView.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					
					@Override
					public void onPageSelected(int arg0) {
						lastchangetime = System.currentTimeMillis();
						index = arg0;
						if(index == rotationView.getAdapter().getCount()){
							index = rotationView.getAdapter().getCount()-1;
						}
					}
					
					@Override
					public void onPageScrolled(int arg0, float arg1, int arg2) {}
					
					@Override
					public void onPageScrollStateChanged(int arg0) {}
				});
				// On the first build, timer and timerTask are still null, so these calls throw.
				// The empty catch lets that case pass. On later builds, they stop the previous
				// rotation before a new one starts.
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
				
					// A java.util.Timer runs its task on a background thread. The task therefore
					// only posts message 5, and handler2 moves the pager on the main thread.
					timer = new java.util.Timer();
					timerTask = new TimerTask() {
						public void run() {
							handler2.sendMessage(handler2.obtainMessage(5));
						}
					};
				// Rotation starts at once and repeats every 4000 ms, but only when there are at
				// least two ads. With one ad, the timer is created but never scheduled.
				if(imgStr!=null&&imgStr.size()>1)
				timer.schedule(timerTask, 0, 4000);
			} else if (msg.what == 5 ) {
				nowtime = System.currentTimeMillis();
				// Wraps to the first page after the last one. With three ads, index steps 0 → 1 →
				// 2 → 0.
				if(index==imgStr.size()-1){
					index=0;
				}else{
					index++;
				}
				rotationView.setCurrentItem(index);
				lastchangetime = System.currentTimeMillis();
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge);
		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		order_id = getIntent().getStringExtra("order_id");
		charge = getIntent().getStringExtra("charging");
		locInfo = SharedPrefUtil.getLocInfo();

		// fillDate must run before mTimerDriver is built, because it fills oldHour, oldMin and
		// oldSeconds from the saved clock text.
		initMap();
		fillView();
		fillDate();

		mTimerDriver = new Timer(oldHour, oldMin, oldSeconds);
		// Starts the clock thread. If fillDate left mTickRun false, the thread only calls pause
		// and exits, so the clock does not advance.
		startTimer();
		application = YueDriverApplication.getInstance();
		application.addActivity(this);
	}

	/**
	 * 初始化地图
	 */
	private void initMap() {
		// The client is only configured here. It starts later, from startLocationListener or the
		// first btnStart press, and then reports a fix every UPDATE_TIME ms as bd09ll coordinates,
		// preferring GPS.
		locationClient = new LocationClient(this);
		// 设置定位条件
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true); // 是否打开GPS
		option.setCoorType("bd09ll"); // 设置返回值的坐标类型。
		option.setPriority(LocationClientOption.GpsFirst); // 设置定位优先级
		option.setProdName("SampleDriver"); // 设置产品线名称。
		option.setScanSpan(UPDATE_TIME); // 设置定时定位的时间间隔。单位ms
		locationClient.setLocOption(option);
		openGPSSettings();
	}

	private void fillView() {
		btnStart = (RadioButton) findViewById(R.id.btnStart);
		btnStart.setOnClickListener(this);
		btnRuning = (RadioButton) findViewById(R.id.btnRuning);
		btnRuning.setOnClickListener(this);
		btnOver = (RadioButton) findViewById(R.id.btnOver);
		btnOver.setOnClickListener(this);

		tvSMoney = (TextView) findViewById(R.id.tvSMoney);
		tvSingle = (TextView) findViewById(R.id.tvSingle);
		tvMile = (TextView) findViewById(R.id.tvMile);
		tvMemberType = (TextView) findViewById(R.id.tvMemberType);
		tvMemberMoney = (TextView) findViewById(R.id.tvMemberMoney);

		timerLinear = (LinearLayout) findViewById(R.id.timerLinear);
		timerLinear.setOnClickListener(this);
		mTxvwHour = (TextView) findViewById(R.id.textViewHour);
		mTxvwMin = (TextView) findViewById(R.id.textViewMinute);
		mTxvwSec = (TextView) findViewById(R.id.textViewSecond);

		tvShopMoney = (TextView) findViewById(R.id.tvShopMoney);
		tvStart = (TextView) findViewById(R.id.tvStart);
		tvPause = (TextView) findViewById(R.id.tvPause);
		tvOver = (TextView) findViewById(R.id.tvOver);
		
		rotationView = (ViewPager) findViewById(R.id.order_ad_viewpager);
		// Both carousel handlers write this timestamp; nothing in the shown methods reads it.
		lastchangetime = System.currentTimeMillis();
		// Runs getData off the main thread. The HTTP response is still applied through handler2
		// messages.
		new AsyncTask<Void, Void, Void>() {

			protected Void doInBackground(Void... arg0) {
				getData();
				return null;
			};
		}.execute();
		
	}

	/**
	 * Restores the clock digits and the tick state from shared preferences. It is called from
	 * onCreate and again from each onResume. A missing saved time becomes "00:00:00".
	 */
	private void fillDate() {
		driverWaitTime = SharedPrefUtil.getDriverTime();
		// Mode "1" always lets the clock run. Mode "2" lets it run only while the trip has not
		// begun (isFirst true). Otherwise it stops the clock and restarts location tracking.
		if (charge.equals("1")) {
			mTickRun = true;
			if(StringUtil.isBlank(driverWaitTime)){
				driverWaitTime = "00:00:00";
			}
			setWaitTime(driverWaitTime);
		} else if (charge.equals("2")) {
			if(StringUtil.isBlank(driverWaitTime)){
				driverWaitTime = "00:00:00";
			}
			setWaitTime(driverWaitTime);
			// isFirst is false only between a successful btnStart press and a successful
			// order_check. In that window the order is in progress, so location updates must
			// resume.
			if (!SharedPrefUtil.getIsFirst()) {
				mTickRun = false;
				startLocationListener();
			} else {
				mTickRun = true;
			}
		}
	}

	private void setWaitTime(String driverWaitTime) {
		// Expects at least three colon-separated numeric parts; a non-number throws
		// NumberFormatException. For example, "01:05:09" gives oldHour 1, oldMin 5 and oldSeconds
		// 9.
		String[] parts = driverWaitTime.split(":");
		oldHour = Integer.valueOf(parts[0]);
		oldMin = Integer.valueOf(parts[1]);
		oldSeconds = Integer.valueOf(parts[2]);

		// Values from 0 to 9 get a leading zero, so 5 shows as "05". Values of 10 or more, and
		// negatives, are shown unchanged.
		if (oldHour >= 0 && oldHour < 10) {
			mTxvwHour.setText("0" + oldHour);
		} else {
			mTxvwHour.setText(String.valueOf(oldHour));
		}
		if (oldMin >= 0 && oldMin < 10) {
			mTxvwMin.setText("0" + oldMin);
		} else {
			mTxvwMin.setText(String.valueOf(oldMin));
		}
		if (oldSeconds >= 0 && oldSeconds < 10) {
			mTxvwSec.setText("0" + oldSeconds);
		} else {
			mTxvwSec.setText(String.valueOf(oldSeconds));
		}
	}

	/**
	 * Puts the buttons into the started state and makes sure this activity receives location
	 * fixes.
	 */
	private void startLocationListener() {
		tvStart.setVisibility(View.VISIBLE);
		tvPause.setVisibility(View.INVISIBLE);
		tvOver.setVisibility(View.INVISIBLE);

		btnStart.setChecked(true);
		btnRuning.setClickable(true);
		// The isStarted guard keeps repeated fillDate calls from onResume from registering this
		// listener a second time and restarting the client.
		openGPSSettings();
		// 开始定位
		if (!locationClient.isStarted()) {
			locationClient.registerLocationListener(this); // 注册监听函数
			locationClient.start();
			locationClient.requestLocation();
		}
	}
	
	/**
	 * Posts the ad request with type "1" and the last stored coordinates. A non-empty ok result
	 * sends message 4, and a failure or not-ok result sends message 3. An ok result with no ads
	 * sends nothing, so the pager keeps no adapter.
	 */
	private void getData() {
		String adUrl = YueDriverHelper.BASE_URL + "Ad/Api/ads_list";
		final AsyncHttpClient mClient = new AsyncHttpClient();
		RequestParams params = new RequestParams();// 广告参数不带进结算的请求
		params.put("type", "1");
		params.put("x_point", String.valueOf(SharedPrefUtil.getLng()));
		params.put("y_point", String.valueOf(SharedPrefUtil.getLat()));
		mClient.post(adUrl, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				OneKeyOrderActivity.OrderAD adbean = JSON.parseObject(response,
						OneKeyOrderActivity.OrderAD.class);
				if (adbean.ok()) {
					if (adbean.getData() != null && adbean.getData().size() > 0) {
						imgStr = adbean.getData();
						handler2.sendMessage(handler2.obtainMessage(4));
					}
				} else {
					handler2.sendMessage(handler2.obtainMessage(3));
				}
			}

			@Override
			public void onFailure(Throwable e, String errorMsg) {
				handler2.sendMessage(handler2.obtainMessage(3));
			}
		});
	}

	@Override
	protected void onResume() {
		// Wrapped in try so that a bad saved time or a null charge extra is only logged on resume.
		try {
			fillDate();
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onResume();
		Log.i(TAG, "onresume" + SharedPrefUtil.getIsFirst());
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Saves the clock text as "HH:MM:SS" so that fillDate can restore it when the screen comes
		// back or is recreated.
		String driverTiemer = mTxvwHour.getText().toString().trim() + ":"
				+ mTxvwMin.getText().toString().trim() + ":"
				+ mTxvwSec.getText().toString().trim();
		SharedPrefUtil.setDriverTime(driverTiemer);
		Log.i(TAG, "onstop");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the clock text one last time before the location client, the clock loop and the ad
		// timer are stopped.
		String driverTiemer = mTxvwHour.getText().toString().trim() + ":"
				+ mTxvwMin.getText().toString().trim() + ":"
				+ mTxvwSec.getText().toString().trim();
		SharedPrefUtil.setDriverTime(driverTiemer);
		// 停止定位
		if (locationClient != null) {
			locationClient.stop();
		}
		// 停止等候计时线程与广告轮播的定时器
		mTickRun = false;
		if (timer != null) {
			timer.cancel();
		}
		Log.i(TAG, "ondestroy");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Submit in the payment dialog. The clock is sent as whole minutes, together with the
		// displayed mileage and fare and the last coupon_price from the server. Then order_check
		// is called through LoadAccount.
		case R.id.btnSubmit:
			if (NetUtil.checkNet(ChargeActivity.this)) {
				String status_time = mTxvwHour.getText().toString().trim()
						+ ":" + mTxvwMin.getText().toString().trim() + ":"
						+ mTxvwSec.getText().toString().trim();
				// For example, a clock reading "01:05:09" is sent as "65".
				String driverwait = String.valueOf(FormatDate(status_time));
				String mile = tvMile.getText().toString();
				String money = tvSMoney.getText().toString();
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage("正在加载...");
				}
				pd.show();
				LoadAccount(order_id, mile, money, driverwait, coupon_price);
				// Assumes showEngineDialog has created dialogV; this button exists only inside
				// that dialog.
				dialogV.dismiss();
			} else {
				Toast.makeText(ChargeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnStart:
			if (NetUtil.checkNet(ChargeActivity.this)) {
				// Pressing start stops the clock. The new thread sees mTickRun false, calls pause
				// and exits.
				mTickRun = false;
				startTimer();
				// The first press for an order calls order_begin. isFirst is set to false first,
				// so later presses only toggle the button and label states.
				if (SharedPrefUtil.getIsFirst()) {
					SharedPrefUtil.setIsFirst(false);
					// The background LocationService is stopped while this screen's own client
					// reports fixes. startPage starts the service again after payment.
					stopService(new Intent(getApplicationContext(),
							LocationService.class));
					locationClient.registerLocationListener(this); // 注册监听函数
					locationClient.start();
					locationClient.requestLocation();
					// The phone's current epoch time in milliseconds, sent as phone_time with the
					// start coordinates saved in locInfo.
					long second = System.currentTimeMillis();
					String phonetime =String.valueOf(second);
					if (pd == null) {
						pd = new ProgressDialog(this);
						pd.setMessage(getString(R.string.loading));
					}
					pd.show();
					LoadCharge(SharedPrefUtil.getLoginBean().user_id, order_id,
							locInfo.lon, locInfo.lat,phonetime);
				} else {
					// The order has already begun, so this only switches the UI back to the
					// started state without another server call.
					tvStart.setVisibility(View.VISIBLE);
					tvPause.setVisibility(View.INVISIBLE);
					tvOver.setVisibility(View.INVISIBLE);

					btnStart.setClickable(false);
					btnRuning.setClickable(true);
				}
			} else {
				Toast.makeText(ChargeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}
			break;
		case R.id.btnRuning:
			// Switches to the paused label and lets the clock run. This state is when the
			// displayed time accumulates.
			tvStart.setVisibility(View.INVISIBLE);
			tvPause.setVisibility(View.VISIBLE);
			tvOver.setVisibility(View.INVISIBLE);

			btnStart.setClickable(true);
			btnRuning.setClickable(false);
			// The flag is set before startTimer so that the new thread's loop condition is already
			// true when it starts.
			mTickRun = true;
			startTimer();
			break;
		case R.id.btnOver:
			if (NetUtil.checkNet(ChargeActivity.this)) {
				// order_end is refused until btnStart has begun the order (isFirst false).
				if (SharedPrefUtil.getIsFirst()) {
					Tools.toast(getApplicationContext(), "还没有开始执行订单");
				} else {
					btnStart.setClickable(true);
					btnRuning.setClickable(true);

					tvStart.setVisibility(View.INVISIBLE);
					tvPause.setVisibility(View.INVISIBLE);
					tvOver.setVisibility(View.VISIBLE);
					// Stops the clock before the fare is fetched, so the time sent later matches
					// the frozen display.
					mTickRun = false;
					startTimer();
					if (pd == null) {
						pd = new ProgressDialog(this);
						pd.setMessage("正在获取数据...");
					}
					pd.show();
					orderEnd(total_money, money, coupon_price);
				}
			} else {
				Toast.makeText(ChargeActivity.this, R.string.NoSignalException,
						Toast.LENGTH_LONG).show();
			}

			break;
		// Closes the payment dialog without settling. Clearing isPay lets location uploads update
		// the fare again.
		case R.id.btn_pay_cancel:
			isPay = false;
			dialogV.dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Written on the main thread and read by the clock thread. volatile makes the change visible,
	 * so a cleared flag ends the loop.
	 */
	private volatile boolean mTickRun = true;

	/**
	 * Each call starts a new thread. It ticks every 30 ms while mTickRun is true and pauses
	 * mTimerDriver as soon as the flag is cleared.
	 */
	private void startTimer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				while (mTickRun) {
					mTimerDriver.elapseTime();

					Message msg1 = Message.obtain(mHandler,
							MSG_UPDATE_TIME_HM, mTimerDriver.getHour(),
							mTimerDriver.getMinute());
					Message msg2 = Message.obtain(mHandler, MSG_UPDATE_TIME_S,
							mTimerDriver.getSecond(),
							mTimerDriver.getDecSecond());

					msg1.sendToTarget();
					msg2.sendToTarget();

					// A 30 ms sleep means about 33 updates a second, enough for the seconds digit
					// to change promptly.
					SystemClock.sleep(30);
				}
				// Runs once the loop ends, including when the flag was already false at start.
				mTimerDriver.pause();
			}
		}).start();
	}

	/**
	 * Schedules mTicker to run again at the next whole second while pause is false. Each run sets
	 * mCalendar to the time elapsed since startTime.
	 */
	public void startTime() {
		mTicker = new Runnable() {
			public void run() {
				if (!pause) {
					mCalendar.setTimeInMillis(System.currentTimeMillis()
							- startTime);

					long now = SystemClock.uptimeMillis();
					// Rounds up to the next whole second of uptime. For example, now = 12345 gives
					// 12345 + 655 = 13000, and now = 12000 gives 13000.
					long next = now + (1000 - now % 1000);

					stepTimeHandler.postAtTime(mTicker, next);
				}
			}
		};
		mTicker.run();
	}

	long startTime = 0;
	long pauseTime = 0;

	/**
	 * 司机开始执行行程接口
	 */
	private void LoadCharge(String driver_id, String orderid, String loc_x,
			String loc_y,String phone_time) {
		// order_begin request, with the start point as x_point = longitude and y_point = latitude.
		params.put("driver_id", driver_id);
		params.put("order_id", orderid);
		params.put("x_point", loc_x);
		params.put("y_point", loc_y);
		params.put("phone_time", phone_time);
		Log.i(TAG, "开始计费：" + loc_x + "&&&" + loc_y);
		YueDriverHelper.post("Driver_order/Api/order_begin", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (pd != null) {
							pd.dismiss();
						}
						Log.i(TAG, "开始计费：" + result);
						tvStart.setVisibility(View.VISIBLE);
						tvPause.setVisibility(View.INVISIBLE);
						tvOver.setVisibility(View.INVISIBLE);

						// The buttons switch to the started state on any successful HTTP response,
						// even when status is not "1".
						btnStart.setClickable(false);
						btnRuning.setClickable(true);
						IncomeBean startBean = JSON.parseObject(result,
								IncomeBean.class);
						String msg = startBean.getMsg();
						// Only status "1" carries fare data. The stored total_money, money and
						// coupon_price are what btnOver later sends to order_end.
						if (startBean.getStatus().equals("1")) {
							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();
							total_money = startBean.data.total_price;
							money = startBean.data.money;
							coupon_price = startBean.data.coupon_price;
							if (startBean.data.type.equals("1")) {
								tvMemberType.setText("普通用户");
							} else {
								tvMemberType.setText("VIP用户");
							}
							tvMemberMoney
									.setText(startBean.data.money + "元");
							tvShopMoney.setText(startBean.data.coupon_price
									+ "元");
							tvMile.setText("" + startBean.data.distance);
							tvSingle.setText("单价：" + startBean.data.price
									+ "/" + startBean.data.km + "公里");
						} else {
							Toast.makeText(ChargeActivity.this, msg,
									Toast.LENGTH_LONG).show();
						}

						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						if (pd != null) {
							pd.dismiss();
						}
						Toast.makeText(ChargeActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	/**
	 * Asks the server for the final bill using the latest fare values. On success, the payment
	 * dialog opens. If no upload or start response has arrived yet, these values are still null.
	 */
	private void orderEnd(String total_price, String money, String coupon_price) {
		params.put("order_id", order_id);
		params.put("total_price", total_price);
		params.put("money", money);
		params.put("coupon_price", coupon_price);
		YueDriverHelper.post("Driver_order/Api/order_end", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (pd != null) {
							pd.dismiss();
						}
						ChargeBean r = JSON.parseObject(result,
								ChargeBean.class);
						// Keeps all three payment blocks. The dialog first shows the account
						// block, and the cash radio button later switches it to the cash block.
						if (r.ok()) {
							  cash = r.data.cash;
							  account = r.data.account;
							  alipay = r.data.alipay;
							  qrcode = alipay.qrcode;
							  // Freezes the fare: from now on, LoadUploadLngTask sends nothing
							  // unless the dialog is cancelled.
							  isPay = true;
							showEngineDialog();
						} else {
							Tools.toast(getApplicationContext(),
									r.msg);
							
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						if (pd != null) {
							pd.dismiss();
						}
						Toast.makeText(ChargeActivity.this, errorMsg,
								Toast.LENGTH_LONG).show();
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	/**
	 * 把"时:分:秒"格式的等待时间换算为分钟（秒数忽略）
	 * 
	 * @param date
	 * @return
	 */
	public Integer FormatDate(String date) {

		// Empty fields add 0. A string with fewer than two parts throws
		// ArrayIndexOutOfBoundsException. For example, "02:30:59" gives 2 × 60 + 30 = 150.
		Integer temp = 0;
		String[] arr = date.split(":");

		// Zero fields are skipped, but they would add nothing anyway, so "00:07:00" still gives 7.
		if (arr[0] != null && !"".equals(arr[0])) {
			if (Integer.valueOf(arr[0]) != 0) {
				temp += Integer.valueOf(arr[0]) * 60;
			}
		}
		if (arr[1] != null && !"".equals(arr[1])) {
			if (Integer.valueOf(arr[1]) != 0) {
				temp += Integer.valueOf(arr[1]);
			}
		}
		return temp;
	}

	/**
	 * 终点到达接口
	 */
	private void LoadAccount(String order_id, String mileage,
			String total_price, String wait_time, String coupon_price) {
		// order_check request. The fare it sends comes from the on-screen text, not from the
		// stored total_money.
		params.put("order_id", order_id);
		params.put("mileage", mileage);
		params.put("total_price", total_price);
		params.put("wait_time", wait_time);
		params.put("coupon_price", coupon_price);
		// Whichever pay type was last picked in the dialog; it stays "1" if nothing was picked.
		params.put("pay_type", pay_type);
		System.out.println("公里" + mileage + "&&&&" + total_price);
		YueDriverHelper.post("Driver_order/Api/order_check", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						if (pd != null) {
							pd.dismiss();
						}
						ChargeBean bean = JSON.parseObject(result,
								ChargeBean.class);
						if (bean.ok()) {
							// Resets the first-start flag so that the next order's btnStart calls
							// order_begin again.
							SharedPrefUtil.setIsFirst(true);
							showPaySuccess();
							rebate(order_id);
						} else {
							Toast.makeText(ChargeActivity.this, bean.msg,
									Toast.LENGTH_LONG).show();
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						if (pd != null) {
							pd.dismiss();
						}
						Tools.toastFailure(getApplicationContext());
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	/**
	 * Called only after a successful order_check. Its result is only logged and does not change
	 * the screen.
	 */
	private void rebate(String order_id) {
		params.put("order_id", order_id);
		YueDriverHelper.post("Driver_order/Api/rebate", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						ChargeBean bean = JSON.parseObject(result,
								ChargeBean.class);
						if (bean.ok()) {
							Log.i(TAG, "推送返利的接口" + bean.msg);
						}
						super.onSuccess(result);
					}

					@Override
					public void onFailure(Throwable error, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	/**
	 * Both dialog buttons do the same thing: close it and move on to the order details.
	 */
	private void showPaySuccess() {
		Dialog alipayCode = DialogUtil.paySuccess(this);
		Button btnSubmit = (Button) alipayCode.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) alipayCode.findViewById(R.id.btnCancel);
		btnSubmit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayCode.dismiss();
				startPage();
			}
		});
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayCode.dismiss();
				startPage();
			}
		});
	}

	/**
	 * Restarts the background LocationService that btnStart stopped, then replaces this screen
	 * with the order details for the same order id.
	 */
	private void startPage() {
		startService(new Intent(getApplicationContext(), LocationService.class));
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("order_detail", order_id);
		startActivity(intent);
		finish();
	}

	private TextView tvFee;
	private TextView tvCoupon;
	private TextView tvAccount;
	private TextView tvBalance;
	private TextView tvRealPay;
	private RadioButton rbchu;

	/**
	 * Builds the payment dialog and first fills it from the account block of the order_end
	 * response. Picking a pay type later refreshes it through handler.
	 */
	private void showEngineDialog() {
		dialogV = DialogUtil.orderChaeck(this);

		llOthersPayType = (LinearLayout) dialogV
				.findViewById(R.id.llOthersPayType);
		tvFee = (TextView) dialogV.findViewById(R.id.tvFee);
		tvCoupon = (TextView) dialogV.findViewById(R.id.tvCoupon);
		tvAccount = (TextView) dialogV.findViewById(R.id.tvAccount);
		tvBalance = (TextView) dialogV.findViewById(R.id.tvBalance);
		tvRealPay = (TextView) dialogV.findViewById(R.id.tvRealPay);

		ivAlipayCode = (ImageView) dialogV.findViewById(R.id.ivAlipayCode);

		// The initial figures come from account. Selecting cash redraws the same views from cash.
		tvFee.setText(Html.fromHtml("本次代驾费<font color=#4BC2D6>"
				+ account.total_price + "</font>元"));
		tvCoupon.setText(Html.fromHtml("使用体验券<font color=#4BC2D6>"
				+ account.coupon_price + "</font>元"));
		tvAccount.setText(Html.fromHtml("账户扣款<font color=#4BC2D6>"
				+ account.account + "</font>元"));
		tvBalance.setText(Html.fromHtml("账户余额<font color=#4BC2D6>"
				+ account.money + "</font>元"));
		tvRealPay.setText(Html
				.fromHtml("还需支付<font color='#FF0000' size='30'>"
						+ account.pay_price + "</font>元"));

		btnCancel = (Button) dialogV.findViewById(R.id.btn_pay_cancel);
		btnCancel.setOnClickListener(this);

		btnSubmit = (Button) dialogV.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);

		// A selected radio button reports through onCheckedChanged, which sets pay_type and sends
		// a message to handler.
		rbxian = (RadioButton) dialogV.findViewById(R.id.rbxian);
		rbpay = (RadioButton) dialogV.findViewById(R.id.rbpay);
		rbyue = (RadioButton) dialogV.findViewById(R.id.rbyue);

		rbxian.setOnCheckedChangeListener(this);
		rbpay.setOnCheckedChangeListener(this);
		rbyue.setOnCheckedChangeListener(this);
	}

	/**
	 * 选择支付方式
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a newly checked button acts. The uncheck event from the previously selected button
		// is ignored.
		if (isChecked) {
			switch (buttonView.getId()) {
			case R.id.rbxian:
				pay_type = "1";
				handler.sendMessage(handler.obtainMessage(1));
				break;
			case R.id.rbpay:
				pay_type = "3";
				handler.sendMessage(handler.obtainMessage(3));
				break;
			// Balance payment is refused with a toast, and pay_type keeps its previous value.
			case R.id.rbyue:
				Tools.toast(getApplicationContext(), "暂不支持,请选另外两种支付方式！");
				break;

			default:
				break;
			}

		}
	}

	// 返回键无效
	@Override
	public void onBackPressed() {
	};

	/**
	 * Filters each fix before it is uploaded. The first fix is sent if it is a GPS or network fix.
	 * Later fixes are sent only when speed > 0 and accuracy is within 100 m for GPS or 800 m for
	 * network.
	 */
	@Override
	public void onReceiveLocation(BDLocation location) {
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			long second = System.currentTimeMillis();
			String phonetime =String.valueOf(second);
			// lat and lng are compared with Double.MIN_VALUE before upload. A match shows the
			// no-signal toast instead of sending.
			if (first) {
				try {
					if (location.getLocType() == BDLocation.TypeGpsLocation) {
						if (NetUtil.checkNet(ChargeActivity.this)) {
							if (lat != Double.MIN_VALUE
									&& lng != Double.MIN_VALUE) {
								LoadUploadLngTask(String.valueOf(lng),
										String.valueOf(lat),phonetime);
							} else {
								Toast.makeText(ChargeActivity.this,
										R.string.NoSignalException,
										Toast.LENGTH_LONG).show();
							}
						}
					} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
						if (NetUtil.checkNet(ChargeActivity.this)) {
							if (lat != Double.MIN_VALUE
									&& lng != Double.MIN_VALUE) {
								LoadUploadLngTask(String.valueOf(lng),
										String.valueOf(lat),phonetime);
							} else {
								Toast.makeText(ChargeActivity.this,
										R.string.NoSignalException,
										Toast.LENGTH_LONG).show();
							}
						}
					}
					// Cleared after the first fix of any type, unless an exception is thrown
					// first. A first fix that is neither GPS nor network is therefore dropped.
					first = false;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					// Fixes with zero speed are skipped, so a stationary car sends no later
					// uploads.
					if (location.getSpeed() > 0) {
						try {
							if (location.getLocType() == BDLocation.TypeGpsLocation) {
								// A GPS fix with radius 100 is accepted and one with 101 is
								// skipped.
								if (location.getRadius() <= 100) {
									Log.i(TAG,"radio<100"+location.getRadius());
									if (NetUtil.checkNet(ChargeActivity.this)) {
										if (lat != Double.MIN_VALUE
												&& lng != Double.MIN_VALUE) {
											LoadUploadLngTask(
													String.valueOf(lng),
													String.valueOf(lat),phonetime);
										} else {
											Toast.makeText(
													ChargeActivity.this,
													R.string.NoSignalException,
													Toast.LENGTH_LONG).show();
										}
									}
								}
							} else if (location.getLocType() == BDLocation.TypeNetWorkLocation) {
								Log.i(TAG,"radio<800"+location.getRadius());
								// A network fix with radius 800 is accepted and one with 801 is
								// skipped.
								if (location.getRadius() <= 800) {
									if (NetUtil.checkNet(ChargeActivity.this)) {
										if (lat != Double.MIN_VALUE
												&& lng != Double.MIN_VALUE) {
											LoadUploadLngTask(
													String.valueOf(lng),
													String.valueOf(lat),phonetime);
										} else {
											Toast.makeText(
													ChargeActivity.this,
													R.string.NoSignalException,
													Toast.LENGTH_LONG).show();
										}
									}
								}

							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		}
	}

	
	@Override
	public void onReceivePoi(BDLocation poiLocation) {
		
	}
	
	 /**
	  * Saves the clock text on every pause, so the latest reading survives even if onStop or
	  * onDestroy does not run.
	  */
	 @Override
	    protected void onPause() {
	    	super.onPause();
	    	String driverTiemer = mTxvwHour.getText().toString().trim() + ":"
					+ mTxvwMin.getText().toString().trim() + ":"
					+ mTxvwSec.getText().toString().trim();
			SharedPrefUtil.setDriverTime(driverTiemer);
			Log.i(TAG, "onpause:"+SharedPrefUtil.getIsFirst());
	    }
	 
	 /**
		 * 提示打开GPS定位
		 */
		private void openGPSSettings() {
			// Shows a toast with the GPS state. When the GPS provider is off, it also opens the
			// system location settings screen with request code 0.
			LocationManager alm = (LocationManager) this
					.getSystemService(Context.LOCATION_SERVICE);
			if (alm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
				Toast.makeText(this, "GPS模块正常", Toast.LENGTH_SHORT).show();
			}else{
				Toast.makeText(this, "请开启GPS！", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivityForResult(intent,0); // 此为设置完成后返回到获取界面
			}
		}
		/**
		 * Most recent coordinates from onReceiveLocation, checked there before they are uploaded.
		 */
		private double lat;
		private double lng;

		/**
		 * Sends one location point together with the current clock time. Its response is the main
		 * source of the fare figures shown on screen and later sent by orderEnd.
		 */
		private void LoadUploadLngTask(String centreLongitude,
				String centreLatitude,String phone_time) {
			// After order_end succeeds, uploads stop, so the fare in the payment dialog no longer
			// changes under the driver.
			if(!isPay){
					String status_time = mTxvwHour.getText().toString().trim() + ":"
							+ mTxvwMin.getText().toString().trim() + ":"
							+ mTxvwSec.getText().toString().trim();
					// Each upload also saves the clock text, so the stored time matches what was
					// last sent.
					SharedPrefUtil.setDriverTime(status_time);
					String driverwait = String.valueOf(FormatDate(status_time));
					// Uses its own params object, so keys put into the shared params field are not
					// sent with the upload.
					RequestParams params = new RequestParams();
					params.put("driver_id", SharedPrefUtil.getLoginBean().user_id);
					params.put("order_id", order_id);
					params.put("x_point", centreLongitude);
					params.put("y_point", centreLatitude);
					params.put("driver_time", driverwait);
					params.put("phone_time", phone_time);
					YueDriverHelper.post(
							"Driver_order/Api/driver_upload_location", params,
							new AsyncHttpResponseHandler() {
								@Override
								public void onSuccess(String result) {
									if (pd != null) {
										pd.dismiss();
									}
									System.out.println("司机计价器实时上传：" + result);
									try {
										IncomeBean incomeBean = JSON.parseObject(
												result, IncomeBean.class);
										// Only status "1" updates the fare. Any other status, or a
										// parse error caught below, leaves the last values in
										// place.
										if (incomeBean.getStatus().equals("1")) {
											total_money = incomeBean.data.total_price;
											money = incomeBean.data.money;
											coupon_price = incomeBean.data.coupon_price;
											if (incomeBean.data.type.equals("1")) {
												tvMemberType.setText("普通用户");
											} else {
												tvMemberType.setText("VIP用户");
											}
											tvMile.setText("" + incomeBean.data.distance);
											tvSingle.setText("单价：" + incomeBean.data.price + "/"
													+ incomeBean.data.km + "公里");
											tvSMoney.setText("" + incomeBean.data.total_price);
											tvMemberMoney.setText(incomeBean.data.money + "元");
											tvShopMoney.setText(incomeBean.data.coupon_price + "元");
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
									super.onSuccess(result);
								}
								@Override
								public void onFailure(Throwable error, String errorMsg) {
								}
							});
				}
		}
}
