/*
 * Lets a driver close out an order: onCreate reads the order's details from the launching Intent's
 * string extras, stops LocationService, then fillView binds the widgets and fillData fills them,
 * with different meanings for the start and end fields depending on order_type. Pressing btnOver
 * checks the required fields and the network, then submit posts the form to other_order_check. On
 * success a dialog is shown and rebate posts a second request. Either dialog button calls
 * startPage, which starts BgService, opens OrderDetailActivity and finishes this screen. The
 * params field is shared by both requests, and is_invoice tracks the radio group.
 */
package com.draroria.activity.driver;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.YueDriverApplication;
import com.draroria.bean.Bean;
import com.draroria.help.YueDriverHelper;
import com.draroria.service.BgService;
import com.draroria.service.LocationService;
import com.draroria.util.DateUtil;
import com.draroria.util.DialogUtil;
import com.draroria.util.NetUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;
import com.draroria.view.AlwaysMarqueeEditText;

/**
 * Implements both listener interfaces, so btnOver clicks arrive in onClick and invoice radio
 * changes arrive in onCheckedChanged.
 */
public class ChargeActivity2 extends Activity implements OnClickListener,
		OnCheckedChangeListener {
	protected static final String TAG = "ChargeActivity2";
	private AlwaysMarqueeEditText etEnd, etStart;// 最终地址，初始地址
	private EditText  etUserName,etMileage, etRemark, etRealPay;// 客户名,公里数,费用明细,实付款
	private Button btnOver;
	private ProgressDialog pd; // netdialog
	/**
	 * Set once in onCreate from Intent extras; a missing extra stays null, and order_type is
	 * dereferenced with equals in fillData.
	 */
	private  String  order_sn,  order_type,  order_id,contacts,departure,
			destination,subscribe_time,end_time,user_type,money,coupon_price,emileage,etotal_price;
	/**
	 * Starts at "0" and changes only through the radio group; its current value is sent by submit.
	 */
	private String is_invoice = "0";
	private LinearLayout llbill,ll_order_sn,ll_user_name;
	private TextView tv_carshare_text,tvStart,tvEnd,order_num,tvMemberType,tvMemberMoney,tvShopMoney,tvOverText;
	/**
	 * One instance is reused: rebate posts this same object, so that request carries every field
	 * submit put, with order_id put again.
	 */
	RequestParams params = new RequestParams();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.charge2);
		order_sn = getIntent().getStringExtra("order_sn");
		order_id = getIntent().getStringExtra("order_id");
		order_type = getIntent().getStringExtra("order_type");
		contacts  = getIntent().getStringExtra("contacts");
		 departure = getIntent().getStringExtra("departure");
		 destination = getIntent().getStringExtra("destination");
		 subscribe_time = getIntent().getStringExtra("subscribe_time");
		 end_time = getIntent().getStringExtra("end_time");
		 user_type = getIntent().getStringExtra("user_type");
		 money = getIntent().getStringExtra("money");
		 coupon_price = getIntent().getStringExtra("coupon_price");
		 emileage = getIntent().getStringExtra("emileage");
		 etotal_price = getIntent().getStringExtra("etotal_price");
		//如果已经结单则停止GPS
		stopService(new Intent(getApplicationContext(), LocationService.class));
		// fillView must run first because fillData writes into the views that it looks up.
		fillView();
		fillData();
		((YueDriverApplication) getApplicationContext()).addActivity(this);// 将activity添加到activity数组
	}


	private void fillView() {
		tvMemberType = (TextView) findViewById(R.id.tvMemberType);
		tvMemberMoney = (TextView) findViewById(R.id.tvMemberMoney);
		tvShopMoney = (TextView) findViewById(R.id.tvShopMoney);
		order_num = (TextView) findViewById(R.id.order_num);
		tvStart =  (TextView) findViewById(R.id.tvStart);
		tvEnd =  (TextView) findViewById(R.id.tvEnd);
		tvOverText =  (TextView) findViewById(R.id.tvOverText);
		etUserName = (EditText) findViewById(R.id.etUserName);
		etStart = (AlwaysMarqueeEditText) findViewById(R.id.etStart);
		etEnd = (AlwaysMarqueeEditText) findViewById(R.id.etEnd);
		etRealPay = (EditText) findViewById(R.id.etRealPay);
		etMileage = (EditText) findViewById(R.id.etMileage);
		etRemark = (EditText) findViewById(R.id.etRemark);

		btnOver = (Button) findViewById(R.id.btnOver);
		btnOver.setOnClickListener(this);
		ll_order_sn= (LinearLayout) findViewById(R.id.ll_order_sn);
		ll_user_name= (LinearLayout) findViewById(R.id.ll_user_name);
		llbill = (LinearLayout) findViewById(R.id.llbill);
		tv_carshare_text = (TextView) findViewById(R.id.tv_carshare_text);
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg);
		rg.setOnCheckedChangeListener(this);
	}

	
	private void fillData(){
		// A user_type of "1" shows an ordinary user and any other non-blank value shows VIP; a
		// blank value leaves the layout's text unchanged.
		if (!StringUtil.isBlank(user_type)) {
			tvMemberType.setText(user_type.equals("1")?"用户类型：普通用户":"用户类型：VIP用户");
		}
		// A null or blank amount is shown as 0 rather than an empty value.
		tvMemberMoney.setText(StringUtil.isBlank(money)?"账户余额：0元":"账户余额："+money+"元");
		tvShopMoney.setText(StringUtil.isBlank(coupon_price)?"优惠券余额：0元":"优惠券余额："+coupon_price+"元");
		order_num.setText(order_sn);
		etUserName.setText(contacts);
		
		// order_type decides what the start and end fields hold: "3" holds addresses, "2" holds
		// times and "4" holds the estimated amount and mileage; any other value keeps the layout's
		// labels and leaves both fields empty.
		if (order_type.equals("3")) {
			tvStart.setText("起始地址：");
			tvEnd.setText("最终地址：");
			etStart.setText(departure);
			etEnd.setText(destination);
		}else if (order_type.equals("2")) {
			tvStart.setText("开始时间：");
			tvEnd.setText("结束时间：");
			// The start field is prefilled with the current time, and the end field is prefilled
			// with the value of converDate called with 240.
			String current_time =  DateUtil.getTime("MM-dd HH:mm");
			etStart.setText(current_time);
			// Every touch is consumed, and only ACTION_DOWN inflates a fresh time_layout and opens
			// the picker, which targets etStart.
			etStart.setOnTouchListener(new OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if(event.getAction() != MotionEvent.ACTION_DOWN){
						//这里为什么return true.这样第二次点击事件无效，
						//return false第二次点击事件后才有效
					   }else{
			 			View view = getLayoutInflater().inflate(R.layout.time_layout, null);
			 			DateUtil.showDateTimePicker(ChargeActivity2.this, view, etStart, 2,"",true);
			 	   		}
					return true;
				}
			});
			   String  end_date =  DateUtil.converDate("MM-dd HH:mm", 240);//默认加4小时
			   etEnd.setText(end_date);
				// Works like the start field's listener, but the picker targets etEnd.
				etEnd.setOnTouchListener(new OnTouchListener() {
					
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						if(event.getAction() != MotionEvent.ACTION_DOWN){
							//这里为什么return true.这样第二次点击事件无效，
							//return false第二次点击事件后才有效
						   }else{
				 			View view = getLayoutInflater().inflate(R.layout.time_layout, null);
				 			DateUtil.showDateTimePicker(ChargeActivity2.this, view, etEnd, 2,"",true);
				 	   		}
						return true;
					}
				});
		}else if (order_type.equals("4")) {
			tvStart.setText("预估悦点：");
			tvEnd.setText("预估公里：");
			etStart.setText(etotal_price);
			etEnd.setText(emileage);
			// Type "4" hides the order number, the customer name and the invoice rows, so
			// is_invoice stays at whatever the radio group last set.
			ll_order_sn.setVisibility(View.GONE);
			ll_user_name.setVisibility(View.GONE);
			tv_carshare_text.setVisibility(View.GONE);
			llbill.setVisibility(View.GONE);
			tv_carshare_text.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Puts every field into the shared params and posts it; pd is expected to be showing already,
	 * and both callbacks dismiss it.
	 */
	private void submit(String contacts,String departure,String destination,String mileage,String total_price,String fail_remark,String  start_time,String  end_time){
		params.put("order_id", order_id);
		params.put("contacts", contacts);
		params.put("departure", departure);
		params.put("destination", destination);
		params.put("mileage",mileage);
		params.put("total_price", total_price);
		params.put("fail_remark",fail_remark);
		params.put("is_invoice",is_invoice);
		params.put("start_time",start_time);
		params.put("end_time",end_time);
		YueDriverHelper.post("Driver_order/Api/other_order_check", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String response) {
						Log.e("TAG", "广告:= "
								+ StringUtil.unicodeToUtf8(response));
						if (pd != null)
							pd.dismiss();
						// The outcome is decided by ok() on the parsed Bean.Common; in both
						// branches the server's msg is shown as a toast.
						Bean.Common data = JSON.parseObject(response,
								Bean.Common.class);
						if (data.ok()) {
							Tools.toast(getApplicationContext(), data.msg);
							// rebate fires without waiting for the dialog; leaving the screen
							// happens only through the dialog's buttons.
							showPaySuccess("本次代驾已经结束");
							rebate(order_id);
						} else {
							Tools.toast(getApplicationContext(), data.msg);
						}
					}

					@Override
					public void onFailure(Throwable e, String response) {
						// On a failed request the values stay in params, and a retry through
						// btnOver overwrites the same keys.
						if (pd != null)
							pd.dismiss();
						Tools.toastFailure(getApplicationContext());
					}
				});
	}

	/**
	 * 销单返利
	 */
	private void  rebate(String order_id) {
		// Re-puts order_id into the shared params, which still hold the form values from submit.
		params.put("order_id", order_id);
		
		YueDriverHelper.post("Driver_order/Api/rebate",
				params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(String result) {
						// The result is ignored, and a failure is only logged, so the user never
						// sees the outcome of the rebate.
						super.onSuccess(result);
					}
					@Override
					public void onFailure(Throwable arg0, String errorMsg) {
						Log.d(TAG, "onFailure()" + errorMsg);
					}
				});
	}

	private void showPaySuccess(String  msg) {
		// Both buttons do the same thing, so either choice leads to startPage.
		final Dialog alipayCode = DialogUtil.paySuccess(this);
		Button btnSubmit = (Button) alipayCode.findViewById(R.id.btnSubmit);
		Button btnCancel = (Button) alipayCode.findViewById(R.id.btnCancel);
		TextView tvtext = (TextView) alipayCode.findViewById(R.id.tvtext);
		tvtext.setText(msg);
		btnSubmit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayCode.dismiss();
				startPage();
			}
		});
		btnCancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				alipayCode.dismiss();
				startPage();
			}
		});
	}

	private void startPage() {
		// BgService is started here, only after a successful submit, which is the opposite of the
		// LocationService stop in onCreate.
		startService(new Intent(getApplicationContext(), BgService.class));
		Intent intent = new Intent(this, OrderDetailActivity.class);
		intent.putExtra("order_detail", order_id);
		startActivity(intent);
		// Finishing removes this screen from the back stack, so Back from the detail page does not
		// return to this form.
		ChargeActivity2.this.finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnOver:// 完成
			String contacts = etUserName.getText().toString().trim();
			String departure = etStart.getText().toString().trim();
			String destination = etEnd.getText().toString().trim();
			String mileage = etMileage.getText().toString().trim();
			String total_price = etRealPay.getText().toString().trim();
			String fail_remark = etRemark.getText().toString().trim();
			// Only mileage and the amount actually paid are required. For example, mileage "12"
			// with an empty amount shows the toast and sends nothing.
			if (StringUtil.isBlank(mileage)||StringUtil.isBlank(total_price)) {
				Tools.toast(getApplicationContext(), "请完善必填项!");
				return;
			}
			if (NetUtil.checkNet(getApplicationContext())) {
				// The dialog is created on first use and reused for later submissions.
				if (pd == null) {
					pd = new ProgressDialog(this);
					pd.setMessage(getString(R.string.loading));
				}
				pd.show();
				// The start and end field texts are passed twice, as departure and destination and
				// again as start_time and end_time, so for type "2" both pairs carry the picked
				// times.
				submit(contacts,departure,destination,mileage,total_price,fail_remark,departure,destination);
			} else {
				Tools.toastFailure(getApplicationContext());
			}
			break;

		default:
			break;
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup arg0, int checkedId) {
		// Any checked id other than rbYes or rbNo leaves is_invoice unchanged.
		switch (checkedId) {
		case R.id.rbYes:
			is_invoice = "1";
			break;
		case R.id.rbNo:
			is_invoice = "0";
			break;

		default:
			break;
		}

	}

	@Override
	protected void onPause() {
		super.onPause();

	}
	//Activity可见和可交互
	@Override
	protected void onResume() {
		super.onResume();
	}

}
