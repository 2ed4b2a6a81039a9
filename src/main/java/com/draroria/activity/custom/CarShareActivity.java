/*
 * Runs a booking screen for a rental car with a hired driver. The user picks start and end
 * addresses, a contact phone and a head count, and the end-address pick fetches an estimated
 * price. Submitting posts the order, then opens a wait dialog with a 60 s countdown while a
 * background thread polls the order status. The wait ends in one of three ways: acceptance opens
 * the order list, a timeout resets the order and dials the service line, or the user enters a
 * reason to cancel. Network callbacks, timers and threads never touch views directly; they post
 * numbered codes to the shared handler. A separate background call loads an ad carousel.
 */
package com.draroria.activity.custom;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.activity.adapter.RotationAdapter;
import com.draroria.activity.leftmenu.MyOrderActivity;
import com.draroria.bean.Bean;
import com.draroria.bean.CouponBean;
import com.draroria.bean.LocInfo;
import com.draroria.bean.UserBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.DateUtil;
import com.draroria.util.DialogUtil;
import com.draroria.util.FileUtil;
import com.draroria.util.ImageUtil;
import com.draroria.util.NetUtil;
import com.draroria.util.ProDialog;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * VIP租车代驾
 */
public class CarShareActivity extends Activity implements View.OnClickListener {

	/**
	 * Container for the ad carousel. Code 3 hides it, and code 4 adds rotationView to it.
	 */
	private LinearLayout layout;
	/**
	 * Request codes for startActivityForResult. onActivityResult switches on them: MAP is the
	 * start address, MAP2 the end address, CONTACT the phone picker and PROVINCE the city picker.
	 */
	private static final int MAP = 0;
	private static final int MAP2 = 1;
	private static final int CONTACT = 2;
	private static final int PROVINCE = 3;

	private ProgressDialog pd;
	private TextView info;
	private TextView current_core;
	private TextView be_price;
	private EditText tvNum;
	private LocInfo mLocInfo;
	private EditText tvPhone;
	private Button cityBtn;
	private TextView tvAddr;
	private TextView tvAddrRange;
	private TextView tvEstimate;
	private ImageView ivCut;
	private ImageView ivAdd;
	private UserBean.data loginBean;
	/**
	 * One RequestParams object is shared by every request here but the ad's, so keys put by an
	 * earlier call stay in later posts unless they are overwritten.
	 */
	RequestParams params = new RequestParams();
	String money = "10";
	/**
	 * Start coordinates as strings, x from longitude and y from latitude. onCreate seeds them from
	 * the saved location, and a MAP result replaces them.
	 */
	private String departur_x;
	private String departur_y;
	/**
	 * End coordinates stay null until a MAP2 result sets them.
	 */
	private String destination_x;
	private String destination_y;
	private Context mContext;
	/**
	 * Comes from prefs in findView or from a PROVINCE result, and may stay null. getPrice sends
	 * it, but submitOrder sends the prefs city id instead.
	 */
	private String city_id;
	private CharSequence[] car_type = { "普通", "中级", "豪华" };
	/**
	 * Both stay empty until getPrice succeeds. submitOrder sends them as etotal_price and
	 * emileage.
	 */
	private String price = "";
	private String mileage = "";
	private String departure;
	private String destination;
	/**
	 * The running acceptance countdown, replaced for each new order and when the exit button
	 * restarts it.
	 */
	private MyCount myCount;
	/**
	 * Loop flag of the polling thread. Acceptance, timeout, a successful cancel or onDestroy
	 * clears it; waitOrderDialog sets it again.
	 */
	private boolean isCount = true;
	/**
	 * Set when cutOrder stops the countdown, so the exit button knows to start a new one.
	 */
	private boolean isStoped = false;
	/**
	 * Server id of the current order, filled from the add_order reply and read by the back key,
	 * the cancel path and the timeout reset.
	 */
	private String order_id = "";
	private Dialog wait_dialog;
	private Dialog cancelOrderDialog;
	/**
	 * Timer that advances the carousel every 4000 ms through code 5.
	 */
	private Timer timer;
	private TimerTask timerTask;
	private ViewPager rotationView;
	private Animation operatingAnim;
	/** 图片轮播上一次滑动的时间 */
	private long lastchangetime;
    private Dialog proDialog;
    private List<OneKeyOrderActivity.OrderAD.Data> imgStr;

	/**
	 * The handler is built on the main thread, so handleMessage runs there. Codes: 1 and 2 show
	 * and hide loading, 3 and 4 hide and build the ads, 5 turns the page, 6 and 7 report the
	 * cancel result, 8 and 9 report timeout and acceptance, 16 dials and 17 opens the orders.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				try {
					// Errors from showing or hiding the loading dialog are caught and ignored.
					proDialog.show();
				} catch (Exception e) {
				}
			} else if (msg.what == 2) {
				try {
					proDialog.dismiss();
				} catch (Exception e) {
				}
			} else if (msg.what == 3) {
				layout.setVisibility(View.GONE);
			} else if (msg.what == 4) {
				// The pager is the screen width less 20 px wide and one eighth of the screen high,
				// e.g. 1080x1920 gives 1060x240.
				final DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				rotationView.setLayoutParams(new ViewGroup.LayoutParams(dm.widthPixels - 20, dm.heightPixels * 1 / 8));
				layout.addView(rotationView);
				final ArrayList<View> pageViews = new ArrayList<View>();
				// One page per ad. An ad with a blank image URL still gets a page, with an empty
				// image.
				for (int i = 0; i < imgStr.size(); i++) {
					View view = LayoutInflater.from(mContext).inflate(R.layout.page_item_layout, null);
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
					// A manual swipe moves index to the shown page, so the next auto step
					// continues from there.
					public void onPageSelected(int arg0) {
						lastchangetime = System.currentTimeMillis();
						index = arg0;
						if (index == rotationView.getAdapter().getCount())
							index = rotationView.getAdapter().getCount() - 1;
					}

					public void onPageScrolled(int arg0, float arg1, int arg2) {
					}

					public void onPageScrollStateChanged(int arg0) {
					}
				});
				// The old timer and task are cancelled first, so a repeated code 4 cannot leave
				// two timers turning pages.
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
						// Runs on the Timer's thread, so it posts code 5 instead of touching the
						// pager.
						handler.sendMessage(handler.obtainMessage(5));
					}
				};
				// Auto-advance starts at once, and only when there are two or more ads.
				if (imgStr != null && imgStr.size() > 1)
					timer.schedule(timerTask, 0, 4000);
			} else if (msg.what == 5) {
				long ct = System.currentTimeMillis();
				// Wraps around: with 3 ads index runs 0, 1, 2, 0.
				if (index == imgStr.size() - 1) {
					index = 0;
				} else {
					index++;
				}
				rotationView.setCurrentItem(index);
				lastchangetime = ct;
			} else if (msg.what == 6) {
				if (cancelOrderDialog != null) {
					cancelOrderDialog.dismiss();
					Tools.toast(getApplicationContext(), "取消成功");
				}
			} else if (msg.what == 7) {
				if (cancelOrderDialog != null) {
					Tools.toast(getApplicationContext(), "取消失败");
				}
			} else if (msg.what == 8) {
				// Timeout from MyCount.onFinish. Stops the spinner, shows the no-driver text,
				// resets the order on the server, then after 3000 ms code 16 dials.
				DialogUtil.rotationImg.clearAnimation();
				DialogUtil.tvOrderStatus.setText("附近无司机接单，正在为您转播400客服电话！");
				YueDriverHelper.orderResetting(order_id);
				handler.sendMessageDelayed(handler.obtainMessage(16), 3000);
			} else if (msg.what == 9) {
				// Acceptance from getOrderStatus. After 3000 ms code 17 opens the order list.
				DialogUtil.rotationImg.clearAnimation();
				DialogUtil.tvOrderStatus.setText("司机已接单，即将与您联系");
				handler.sendMessageDelayed(handler.obtainMessage(17), 3000);
			} else if (msg.what == 16) {
				// 400电话
				if (wait_dialog != null)
					wait_dialog.dismiss();
				// ACTION_CALL dials the call_phone string resource directly, then this screen
				// closes.
				Intent intentp = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + getResources().getString(R.string.call_phone)));
				startActivity(intentp);
				finish();
			} else if (msg.what == 17) {
				// 跳转到订单页
				if (wait_dialog != null)
					wait_dialog.dismiss();
				Intent intent = new Intent(mContext, MyOrderActivity.class);
				startActivity(intent);
				finish();
			}
		}
	};
	/**
	 * The wait dialog's key listener. Back while waiting opens the cancel-reason dialog.
	 * isOrdering is cleared first, so the key's down and up events cannot open two dialogs.
	 * Returning false leaves the dialog's own key handling in place.
	 */
	private DialogInterface.OnKeyListener onkey_listener = new DialogInterface.OnKeyListener() {
		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			if ((keyCode == KeyEvent.KEYCODE_BACK) && isOrdering) {
				isOrdering = false;
				subeditDialog(order_id);
			}
			return false;
		}
	};
	/** 是否在等待司机接单 */
	private boolean isOrdering = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The start address defaults to the saved current location; city and phone come from prefs
		// in findView.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.park_driver);
		mContext = getApplicationContext();
		mLocInfo = SharedPrefUtil.getLocInfo();
		loginBean = SharedPrefUtil.getLoginBean();
		departure = mLocInfo.addr;
		departur_x = mLocInfo.lon;
		departur_y = mLocInfo.lat;
		findView();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void findView() {
		Button btnLeft = (Button) findViewById(R.id.price_btnLeft);
		btnLeft.setOnClickListener(this);
		TextView tvTitle = (TextView) findViewById(R.id.price_tvTitle);
		tvTitle.setText("VIP租车代驾");
		cityBtn = (Button) findViewById(R.id.price_list_city_btn);
		cityBtn.setOnClickListener(this);
		// city_id stays null when no city id is saved.
		if (!StringUtil.isBlank(SharedPrefUtil.getCityId())) {
			city_id = SharedPrefUtil.getCityId();
		}
		if (!StringUtil.isBlank(SharedPrefUtil.getCityName())) {
			cityBtn.setText(SharedPrefUtil.getCityName());
		} else {
			cityBtn.setText("上海");
		}
		tvPhone = (EditText) findViewById(R.id.tvPhone);
		// The phone field is prefilled with the logged-in user's number and stays editable.
		tvPhone.setText(loginBean.tel);
		be_price = (TextView) findViewById(R.id.be_price);
		be_price.setText("起步价：15");
		current_core = (TextView) findViewById(R.id.current_core);
		current_core.setText("当前悦点：" + SharedPrefUtil.getLoginBean().money);
		ImageView ivContact = (ImageView) findViewById(R.id.ivContact);
		LinearLayout llAddr = (LinearLayout) findViewById(R.id.llAddr);
		LinearLayout llAddrRange = (LinearLayout) findViewById(R.id.llAddrRange);
		tvAddr = (TextView) findViewById(R.id.tvAddr);
		tvAddr.setText(mLocInfo.addr);
		tvAddrRange = (TextView) findViewById(R.id.tvAddrRange);
		tvEstimate = (TextView) findViewById(R.id.tvEstimate);
		ivCut = (ImageView) findViewById(R.id.ivCut);
		ivAdd = (ImageView) findViewById(R.id.ivAdd);
		tvNum = (EditText) findViewById(R.id.tvNum);
		tvNum.setText("1");
		String content = tvNum.getText().toString();
		// Puts the cursor after the text.
		tvNum.setSelection(content.length());
		Button btnSubmit = (Button) findViewById(R.id.btnSubmit);
		ivCut.setOnClickListener(this);
		ivAdd.setOnClickListener(this);
		ivContact.setOnClickListener(this);
		llAddr.setOnClickListener(this);
		llAddrRange.setOnClickListener(this);
		btnSubmit.setOnClickListener(this);
		info = (TextView) findViewById(R.id.carpool_info);
		info.setText("关于租车代驾:\n\n1：租车代驾是指平台受客户委托租车后我公司提供代驾服务\n2：本功能仅限VIP客户充值使用，可享受一定的临时透资额度，如需透资请电话400-000-0000\n3：租车代驾价格请咨询当地安行客服或查看侧栏价格体系");
        // Created before any code 1 or 2 can arrive.
        proDialog = ProDialog.getLoadingDialog(this);
        layout=(LinearLayout)findViewById(R.id.order_ad_viewpager);
        // Built here but only attached to layout when code 4 arrives.
        rotationView=new ViewPager(mContext);
        lastchangetime = System.currentTimeMillis();
        // getData only posts the request. Its callbacks answer through codes 3 and 4.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                getData();
                return null;
            }
        }.execute();
	}

	/**
	 * Requests ads of type "2" for the saved city and coordinates.
	 */
	private void getData() {
		String url = "Ad/Api/ads_list";
		RequestParams params = new RequestParams();// 广告参数不带进下单的请求，也不和主线程共用
		params.put("type", "2");
		params.put("city_id", SharedPrefUtil.getCityId());
		params.put("x_point", String.valueOf(SharedPrefUtil.getLng()));
		params.put("y_point", String.valueOf(SharedPrefUtil.getLat()));
		YueDriverHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				OneKeyOrderActivity.OrderAD data = JSON.parseObject(response, OneKeyOrderActivity.OrderAD.class);
				// An ok reply with an empty list sends no code, so the ad area stays visible but
				// empty.
				if (data.ok()){
					if(data.getData() != null && data.getData().size() > 0){
						imgStr = data.getData();
						handler.sendMessage(handler.obtainMessage(4));
					}
				}else{
					handler.sendMessage(handler.obtainMessage(3));
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				handler.sendMessage(handler.obtainMessage(3));
			}
		});
	}

	@Override
	public void onClick(View view) {
		// One Intent serves every branch that starts an activity.
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.ivCut:
			// tvNum is editable and takes digits only. The leading "0" makes an empty field count as 0.
			int num = Integer.parseInt("0" + tvNum.getText().toString());
			// The count never drops below 1: "3" becomes "2", while "1" or an empty field ("0")
			// only shows a toast.
			if (num > 1) {
				num -= 1;
				tvNum.setText(String.valueOf(num));
			} else {
				Tools.toast(mContext, "拼车人数不能少于1人");
			}

			break;
		case R.id.ivAdd:
			// There is no upper bound, and an empty field becomes 1.
			int num1 = Integer.parseInt("0" + tvNum.getText().toString());
			num1 += 1;
			tvNum.setText(String.valueOf(num1));
			break;
		case R.id.ivContact:
			// The contact picker's result is handled in the CONTACT branch of onActivityResult.
			intent.setAction(Intent.ACTION_PICK);
			intent.setType("vnd.android.cursor.dir/contact");
			startActivityForResult(intent, CONTACT);
			break;
		case R.id.btnSubmit:
			// Only the end address is checked. Phone, start address and price are sent as they
			// are.
			destination = tvAddrRange.getText().toString().trim();
			if (StringUtil.isBlank(destination)) {
				Tools.toast(getApplicationContext(), "请完善下单信息");
			} else {
				if (NetUtil.checkNet(getApplicationContext())) {
					// Code 1 shows loading before the post, and both submitOrder callbacks send
					// code 2.
					handler.sendMessage(handler.obtainMessage(1));
					submitOrder();
				} else {
					Tools.toast(getApplicationContext(), getResources().getString(R.string.NoSignalException));
				}
			}
			break;
		// 等待订单取消
		case R.id.iv_cancel:
			// The cancel button of the wait dialog takes the same path as the back key.
			wait_dialog.dismiss();
			if (isOrdering) {
				isOrdering = false;
				subeditDialog(order_id);
			}
			break;
		case R.id.price_btnLeft:
			finish();
			break;
		case R.id.price_list_city_btn:
			intent.setClass(this, ProvinceAndCityActivity.class);
			intent.putExtra("role_type", 0);
			startActivityForResult(intent, PROVINCE);
			break;
		case R.id.llAddr:
			// Both address rows open the same picker; the request code tells the results apart.
			intent.setClass(mContext, AddressActivity.class);
			startActivityForResult(intent, MAP);
			break;
		case R.id.llAddrRange:
			intent.setClass(mContext, AddressActivity.class);
			startActivityForResult(intent, MAP2);
			break;
		default:
			break;
		}
	}

	private int index;
	private int secondsLeft;

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled pickers change nothing.
		if (RESULT_OK == resultCode) {
			// Every result reads the same extras. Missing keys give null strings and 0.0
			// coordinates, which only the address branches use.
			if (data != null) {
				Bundle bundle = data.putExtras(new Bundle()).getExtras();// 联系人返回的Intent只带data，没有extras
				String city = bundle.getString("city");
				String addr = bundle.getString("addr");
				double locx = bundle.getDouble("loc_x");
				double locy = bundle.getDouble("loc_y");
				switch (requestCode) {
				case MAP:
					// Coordinates are stored as strings, e.g. 121.47 becomes "121.47".
					departur_x = String.valueOf(locx);
					departur_y = String.valueOf(locy);
					tvAddr.setText(addr);
					break;
				case MAP2:
					destination_x = String.valueOf(locx);
					destination_y = String.valueOf(locy);
					tvAddrRange.setText(addr);
					// Both addresses are re-read from the views, and a price is only fetched here.
					// A new start address is priced only after the end address is picked again.
					departure = tvAddr.getText().toString().trim();
					destination = tvAddrRange.getText().toString().trim();
					if (!StringUtil.isBlank(destination) && !StringUtil.isBlank(departure)) {
						// One progress dialog is created and reused. getPrice's callbacks dismiss
						// it.
						if (pd == null) {
							pd = new ProgressDialog(this);
							pd.setMessage("正在获取预估价格...");
						}
						pd.show();
						getPrice(); // 获取预估价格
					} else {
						Tools.toast(getApplicationContext(), "地址不能为空");
					}
					break;
				case CONTACT:
					// 获取联系人信息
					Cursor cursor = managedQuery(data.getData(), null, null, null, null);
					ContentResolver contentResolver = getContentResolver();
					String phoneNumber = FileUtil.getContactInfo(data, cursor, contentResolver);
					tvPhone.setText(phoneNumber);
					break;
				case PROVINCE:
					// city_id takes the returned id even when null, while the button keeps its old
					// text if the name is blank.
					city_id = data.getStringExtra("cityid");
					String cityname = data.getStringExtra("cityname");
					if (!StringUtil.isBlank(cityname)) {
						cityBtn.setText(cityname);
					}
					break;
				}
			}
		}
	}

	@SuppressWarnings("unused")
	private void alertDialog(final CharSequence[] OPTIONS) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setItems(OPTIONS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * The city name on the button is sent as both start and end city.
	 */
	private void getPrice() {
		String city_name = cityBtn.getText().toString().trim();
		String url = "Driver_order/Api/carpooling_price";
		params.put("departure", departure);
		params.put("departur_x", departur_x);
		params.put("departur_y", departur_y);
		params.put("destination", destination);
		params.put("destination_x", destination_x);
		params.put("destination_y", destination_y);
		params.put("start_city", city_name);
		params.put("end_city", city_name);
		params.put("user_id", SharedPrefUtil.getLoginBean().user_id);
		params.put("city_id", city_id);
		// Seconds since the epoch, taken as the first 10 digits of the milliseconds: 1700000000123
		// gives "1700000000". This works while the millisecond value has 13 digits.
		String time = String.valueOf(System.currentTimeMillis()).substring(0, 10);
		params.put("start_time", time);
		YueDriverHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				if (pd != null)
					pd.dismiss();
				Bean r = JSON.parseObject(response, Bean.class);
				// A reply that isn't ok leaves the old estimate on screen.
				if (r.ok()) {
					price = r.data.price;
					mileage = r.data.mileage;// 里程
					Log.i("TAG", price + "价格" + mileage + "距离");
					tvEstimate.setText(price + "点");
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				if (pd != null)
					pd.dismiss();
				// Code 2 also hides the loading dialog if one is showing.
				handler.sendMessage(handler.obtainMessage(2));
				Tools.toastFailure(mContext);
			}
		});
	}

	private void submitOrder() {
		String tel = tvPhone.getText().toString().trim();
		// The head count is sent as the typed text.
		String customer_number = tvNum.getText().toString().trim();
		String url = "Driver_order/Api/add_order";
		params.put("tel", tel);
		params.put("departure", departure);
		params.put("departur_x", departur_x);
		params.put("departur_y", departur_y);
		params.put("destination", destination);
		params.put("destination_x", destination_x);
		params.put("destination_y", destination_y);
		params.put("etotal_price", price);
		params.put("emileage", mileage);
		params.put("customer_number", customer_number);
		params.put("order_type", "4");
		params.put("is_subscribe", "0");
		params.put("is_car", "1");
		params.put("user_id", SharedPrefUtil.getLoginBean().user_id);
		// Uses the saved city id, not the field a PROVINCE pick updates.
		params.put("city_id", SharedPrefUtil.getCityId());

		YueDriverHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.sendMessage(handler.obtainMessage(2));
				Bean.Common r = JSON.parseObject(response, Bean.Common.class);
				if (r.ok()) {
					// The reply's data is the new order id, and the wait starts with it.
					order_id = r.data;
					waitOrderDialog(r.data);
				} else {
					Tools.toast(mContext, r.msg);
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				handler.sendMessage(handler.obtainMessage(2));
				Tools.toastFailure(mContext);
			}
		});
	}

	/**
	 * 等待司机接单
	 *
	 * @param order_id
	 */
	private void waitOrderDialog(final String order_id) {
		// The dialog's text views are static fields of DialogUtil. tvOrderStatus is looked up
		// again in this dialog.
		wait_dialog = DialogUtil.addOrderDialog(this, this, onkey_listener);
		DialogUtil.tvAddOrderTime.setText(DateUtil.getTime("下单时间：yyyy-MM-dd HH:mm"));
		DialogUtil.tvAddOrderAddr.setText("起始地址：" + departure);
		if (!StringUtil.isBlank(destination)) {
			DialogUtil.tvAddOrderDes.setVisibility(View.VISIBLE);
			DialogUtil.tvAddOrderDes.setText("目的地址：" + destination);
		}
		DialogUtil.tvOrderStatus = (TextView) wait_dialog.findViewById(R.id.tvOrderStatus);
		DialogUtil.tvOrderStatus.setText("等待附近司机接单......");
		// The wait lasts 60 s and ticks every second. MyCount.onFinish then sends code 8.
		// 每张新订单重新开始等待和查询
		isCount = true;
		isOrdering = true;
		// 60000 ms, ticking every 1000 ms.
		myCount = new MyCount(1 * 60 * 1000, 1000);
		myCount.start();
		// Starts the spinner, then the polling thread.
		changeProgress();
		orderStatus(order_id);
	}

	// 旋转图片
	private void changeProgress() {
		// A linear interpolator keeps the rotation speed even. Any earlier animation is cleared
		// before this one starts.
		operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.tip);
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		try {
			DialogUtil.rotationImg.clearAnimation();
		} catch (Exception e1) {
		}
		DialogUtil.rotationImg.startAnimation(operatingAnim);
	}

	/**
	 * 取消理由
	 */
	private void subeditDialog(final String oder_id) {
		// Hides the wait dialog and shows the reason dialog, which no longer consumes the order.
		wait_dialog.dismiss();
		cancelOrderDialog = DialogUtil.cancelOrderInput(this);
		final EditText input = (EditText) cancelOrderDialog.findViewById(R.id.cancel_order_input);
		final Button sure = (Button) cancelOrderDialog.findViewById(R.id.cancel_order_sure);
		Button cancel = (Button) cancelOrderDialog.findViewById(R.id.cancel_order_exit);
		// Returning true consumes every key, back included, so only the two buttons close this
		// dialog.
		cancelOrderDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				return true;
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A blank reason only shows a toast and sends nothing.
				final String con = input.getText().toString().trim();
				if (!StringUtil.isBlank(con)) {
					// onPreExecute shows loading on the main thread, and cutOrder posts from the
					// background.
					new AsyncTask<Void, Void, Void>() {
						@Override
						protected void onPreExecute() {
							handler.sendMessage(handler.obtainMessage(1));
							super.onPreExecute();
						}

						@Override
						protected Void doInBackground(Void... params) {
							cutOrder(oder_id, con);
							return null;
						}
					}.execute();
				} else {
					Tools.toast(getApplicationContext(), "请输入理由！");
				}
			}
		});
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				cancelOrderDialog.dismiss();
				// secondsLeft is as of the last tick. With time left, the wait dialog
				// returns and the back key may cancel again. Otherwise it stays closed.
				if (secondsLeft > 0) {
					// A new countdown starts only if cutOrder stopped the old one; otherwise the
					// original is still running. With 45 seconds left, the new timer runs 45000
					// ms.
					if (isStoped) {
						isStoped = false;
						myCount = new MyCount(secondsLeft * 1000, 1000);
						myCount.start();
					}
					isOrdering = true;
					// Reuses the animation loaded in changeProgress.
					DialogUtil.rotationImg.startAnimation(operatingAnim);
					wait_dialog.show();
				} else {
					wait_dialog.dismiss();
				}
			}
		});
	}

	/**
	 * Posts the cancel with its reason. A blank reason is sent as an empty string.
	 */
	private void cutOrder(String order_id, String cancel_remark) {
		String url = "Driver_order/Api/order_cancel";
		params.put("order_id", order_id);
		params.put("cancel_remark", StringUtil.isBlank(cancel_remark) ? "" : cancel_remark);
		YueDriverHelper.post(url, params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				handler.sendMessage(handler.obtainMessage(2));
				// An empty reply only hides loading; the countdown and the cancel dialog stay as
				// they are.
				if (!StringUtil.isBlank(response)) {
					// Stopped first so onFinish cannot reset the order and dial after a cancel
					// attempt. isStoped lets the exit button start it again when the cancel fails.
					myCount.cancel();
					isStoped = true;
					DrinkDriverActivity.CancelData data = JSON.parseObject(response, DrinkDriverActivity.CancelData.class);
					if (data.ok()) {
						// 订单已取消：不再查询它的状态
						isCount = false;
						handler.sendMessage(handler.obtainMessage(6));
					} else {
						handler.sendMessage(handler.obtainMessage(7));
					}
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// On failure the countdown keeps running and the cancel dialog stays open.
				handler.sendMessage(handler.obtainMessage(2));
				Tools.toastFailure(mContext);
			}
		});
	}

	@Override
	public void onDestroy() {
		try {
			if (myCount != null)
				myCount.cancel();
		} catch (Exception e) {
		}
		// 轮播的计时器和订单状态的查询随界面结束
		if (timer != null)
			timer.cancel();
		// The polling thread sees this after its current sleep and stops.
		isCount = false;
		super.onDestroy();
	}

	/**
	 * Starts one background polling thread per order.
	 */
	public void orderStatus(final String order_id) {
		new Thread() {
			public void run() {
				super.run();
				// Polls once at once and then every 10 s, about seven times in the 60 s window.
				// The loop stops when acceptance, the timeout, a cancel or onDestroy clears isCount;
				// the check comes after the current sleep.
				while (isCount) {
					// Each pass posts one status request. The reply arrives later through the
					// callback.
					getOrderStatus(order_id);
					try {
						sleep(1 * 10 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}

	/**
	 * 获取订单状态
	 */
	private void getOrderStatus(String order_id) {
		params.put("order_id", order_id);
		YueDriverHelper.post("Driver_Order/Api/get_order_status", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(String response) {
				CouponBean r = JSON.parseObject(response, CouponBean.class);
				// Any ok reply counts as acceptance: polling, waiting and the countdown stop, and
				// code 9 follows.
				if (r.ok()) {
					isCount = false;
					isOrdering = false;
					myCount.cancel();
					handler.sendMessage(handler.obtainMessage(9));
				}
			}

			@Override
			public void onFailure(Throwable e, String response) {
				// After a failed poll the back key no longer opens the cancel dialog, but polling
				// continues.
				Tools.toastFailure(mContext);
				isOrdering = false;
			}
		});
	}

	/**
	 * Drives the 60 s acceptance wait shown in the order dialog and records the seconds left in
	 * secondsLeft.
	 */
	class MyCount extends CountDownTimer {
		/**
		 * Takes the total and the tick interval in milliseconds.
		 */
		public MyCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		// 计时完毕时触发
		@Override
		public void onFinish() {
			// Stops polling, shows 0 and sends code 8 for the timeout path.
			super.cancel();
			isCount = false;
			DialogUtil.tvTime.setText("0");
			handler.sendMessage(handler.obtainMessage(8));
		}

		// 计时过程显示
		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, e.g. 45999 ms shows "45". secondsLeft is read back from this text.
			DialogUtil.tvTime.setText(millisUntilFinished / 1000 + "");
			// secondsLeft is what the exit button of the cancel dialog uses to restart the wait.
			secondsLeft = Integer.parseInt(DialogUtil.tvTime.getText().toString());
		}
	}

}
