/*
 * Shows one order offered to the driver, fetched by the order_id intent extra, and gives the
 * driver 30 seconds to accept or ignore it. onCreate binds the views and starts a spinning image,
 * then posts the order id. A status of "1" fills the labels by order type, reveals the order panel
 * and starts the countdown. The accept button runs an AsyncTask that, on status "1", opens
 * OrderRunningActivity and closes this screen. The ignore button, the confirm dialog and the
 * countdown's expiry all go through LoadIgnoreOrder, which finishes the screen on any success
 * response.
 */
package com.draroria.activity.driver;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.bean.Bean;
import com.draroria.bean.OrderBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.DialogUtil;
import com.draroria.util.NetUtil;
import com.draroria.util.ProDialog;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.Tools;
import com.draroria.view.AlwaysMarqueeTextView;

import org.json.JSONObject;

/**
 * Acts as its own click listener for the header, accept and ignore buttons and for the buttons of
 * the ignore confirm dialog, so every click arrives in onClick keyed by view id.
 */
public class MyOrderDetailActivity extends Activity implements View.OnClickListener
{
    private String TAG = "MyOrderFragment";
    private View view1, view2, view3;
    public LinearLayout llDestination;
    /**
     * Holds the application context, not the activity, and is used for toasts and network checks
     * from the callbacks; being static, it is replaced by each new instance's onCreate.
     */
    private static Context mContext;
    boolean isLoad = false;
    /**
     * proDialog is the loading spinner shown before each request and dismissed in every response
     * callback; dialog is the ignore confirm dialog and stays null until the stored ignore count
     * exceeds two.
     */
    private Dialog proDialog, dialog;
    private int reclen = 30;
    private OrderBean bean;
    private TextView addr, tvName, tvTel, tvType, tvOverTime, tvTime,tvRemark;
    private AlwaysMarqueeTextView tvDestination, tvAllAddr;
    java.util.Timer timer = new java.util.Timer();
    /**
     * Created only when the order loads with status "1", so it stays null if the load fails; the
     * ignore and accept callbacks call cancel on it directly, while onDestroy checks for null
     * first.
     */
    private MyCount myCount;
    private TextView tvStartTime;
    private Button btnCancel, btnOrder;
    private boolean isorder = true;
    /**
     * One parameter set is reused for every request of this screen, so keys put by the order load
     * are still present when the ignore request adds its own.
     */
    RequestParams params = new RequestParams();
    private ImageView rotationImg;
    private Animation operatingAnim;
    public LinearLayout llTotal;
    private String over_time = "";
    /**
     * orderSn and mobile are copied from the loaded order by initData and used by the ignore and
     * accept paths; they stay null until an order loads with status "1".
     */
    private String orderSn;
    private String mobile;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_flag);
        mContext = getApplicationContext();
        // This id is only used to load the order; later ignore and accept requests use the order
        // id the server returns.
        String order_id = getIntent().getStringExtra("order_id");
        // Views must be bound before fillData, since the response callback writes into them.
        fillView();
        fillData(order_id);
    }

    private void fillView()
    {
        proDialog = ProDialog.getLoadingDialog(this);
        //头部
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("订单详情");

        tvName = (TextView) findViewById(R.id.tvName);
        tvTel = (TextView) findViewById(R.id.tvTel);
        tvType = (TextView) findViewById(R.id.tvType);
        tvTime = (TextView) findViewById(R.id.tvTime);
        addr = (TextView) findViewById(R.id.addr);
        tvAllAddr = (AlwaysMarqueeTextView) findViewById(R.id.tvAllAddr);
        tvOverTime = (TextView) findViewById(R.id.tvOverTime);
        tvDestination = (AlwaysMarqueeTextView) findViewById(R.id.tvDestination);
        tvRemark = (TextView) findViewById(R.id.tvRemark);
        view1 = findViewById(R.id.view1);
        view2 = findViewById(R.id.view2);
        view3 = findViewById(R.id.view3);
        llDestination = (LinearLayout) findViewById(R.id.llDestination);

        llTotal = (LinearLayout) findViewById(R.id.llTotal);
        // The order panel stays hidden until the server confirms the order, and is hidden again on
        // expiry or on an accept reply with status "2".
        llTotal.setVisibility(View.GONE);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);

        btnCancel = (Button) findViewById(R.id.btnCancels);
        btnCancel.setOnClickListener(this);
        btnOrder = (Button) findViewById(R.id.btnOrders);
        btnOrder.setOnClickListener(this);
        rotationImg = (ImageView) findViewById(R.id.rotation_img);
        changeProgress();
    }

    private void fillData(String order_id)
    {
        if (proDialog != null)
        {
            proDialog.show();
        }
        LoadCurrentOrder(order_id);
    }

    /**
     * Loads the tip animation with a linear interpolator so the rotation runs at constant speed,
     * then starts it on the rotation image; clearing first drops any animation already attached.
     */
    public void changeProgress()
    {
        operatingAnim = AnimationUtils.loadAnimation(this, R.anim.tip);
        LinearInterpolator lin = new LinearInterpolator();
        operatingAnim.setInterpolator(lin);
        try
        {
            rotationImg.clearAnimation();
        } catch (Exception e)
        {

        }
        rotationImg.startAnimation(operatingAnim);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    /**
     * Posts the order id and, on success, decides whether the order can be shown; the 30 second
     * window only starts once the order data is on screen.
     */
    private void LoadCurrentOrder(String order_id)
    {
        params.put("order_id", order_id);
        YueDriverHelper.post("Driver_order/Api/driver_now_order", params, new AsyncHttpResponseHandler()
        {

            @Override
            public void onSuccess(String result)
            {
                if (proDialog != null)
                {
                    proDialog.dismiss();
                }
                bean = JSON.parseObject(result, OrderBean.class);
                // Only status "1" counts as a live order; any other status shows the server's
                // message and leaves the panel hidden with no countdown, so orderSn stays null.
                if (bean.status.equals("1"))
                {
                    llTotal.setVisibility(View.VISIBLE);
                    initData(bean);
                    // 30000 ms with a 1000 ms interval gives about thirty ticks that write the
                    // remaining seconds into tvStartTime, followed by onFinish.
                    myCount = new MyCount(30000, 1000);
                    myCount.start();

                } else
                {
                    Toast.makeText(mContext, bean.msg, Toast.LENGTH_LONG).show();
                    llTotal.setVisibility(View.GONE);
                }
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable error, String errorMsg)
            {
                super.onFailure(error, errorMsg);
                if (proDialog != null)
                {
                    proDialog.dismiss();
                }
                // A transport failure only toasts; the screen stays open with no countdown
                // running.
                Tools.toastFailure(MyOrderDetailActivity.this.getApplicationContext());
            }
        });
    }

    /**
     * Sets the ids used by later requests before choosing labels; extra rows are only ever
     * switched to VISIBLE, so rows a type does not use keep whatever visibility the layout gives
     * them.
     */
    private void initData(OrderBean bean)
    {
        orderSn = bean.data.order_id;
        mobile = bean.data.tel;
        String order_type = bean.data.order_type;
        tvName.setText("服务对象：" + bean.data.contacts);
        tvTel.setText("联系电话：" + mobile);
        // Types 1 and 4 show only the pickup place. Type 2 also shows the end time and remark.
        // Type 3 also shows the destination and remark.
        // A booked type 1 (is_subscribe "1") shows the booking labels, destination and remark.
        if (order_type.equals("1") && !"1".equals(bean.data.is_subscribe))
        {
            tvType.setText("代驾类型：酒后代驾");
            tvTime.setText("指定时间：" + bean.data.subscribe_time);
            addr.setText("指定地点：");
            tvAllAddr.setText(bean.data.departure);
        } else if (order_type.equals("4"))
        {
            tvType.setText("代驾类型：拼车代驾");
            tvTime.setText("指定时间：" + bean.data.subscribe_time);
            addr.setText("指定地点：");
            tvAllAddr.setText(bean.data.departure);
        } else if (order_type.equals("2"))
        {
            tvType.setText("预约类型：商务代驾");
            tvTime.setText("预约时间：" + bean.data.subscribe_time);
            addr.setText("预约地点：");
            tvAllAddr.setText(bean.data.departure);

            tvOverTime.setVisibility(View.VISIBLE);
            tvRemark.setVisibility(View.VISIBLE);
            view1.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
            tvOverTime.setText("结束时间：" + bean.data.end_time);
        } else if (order_type.equals("3"))
        {
            tvType.setText("预约类型：长途代驾");
            tvTime.setText("预约时间：" + bean.data.subscribe_time);
            addr.setText("预约地点：");
            tvAllAddr.setText(bean.data.departure);

            llDestination.setVisibility(View.VISIBLE);
            tvRemark.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);
            tvDestination.setText(bean.data.destination);
        } else if (order_type.equals("1") && bean.data.is_subscribe.equals("1"))
        {
            tvType.setText("预约类型：酒后代驾");
            tvTime.setText("预约时间：" + bean.data.subscribe_time);

            llDestination.setVisibility(View.VISIBLE);
            view2.setVisibility(View.VISIBLE);
            tvDestination.setText(bean.data.destination);

            addr.setText("预约地点：");
            tvAllAddr.setText(bean.data.departure);

            tvRemark.setVisibility(View.VISIBLE);
            view3.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Posts the driver and order ids to mark the order ignored. A response where ok() holds raises
     * the stored ignore count by one and closes any confirm dialog; any other success response
     * skips the count but still cancels the countdown and finishes. A failure only toasts, leaving
     * the screen open with the countdown still running. Example: after three counted ignores the
     * stored count is 3, so the next ignore tap opens the confirm dialog instead of sending at
     * once.
     */
    public void LoadIgnoreOrder(String id, String orderid)
    {
        params.put("driver_id", id);
        params.put("order_id", orderid);
        YueDriverHelper.post("Driver_order/Api/ignore_order", params, new AsyncHttpResponseHandler()
        {

            @SuppressWarnings("deprecation")
            @Override
            public void onSuccess(String content)
            {
                if (proDialog != null)
                {
                    proDialog.dismiss();
                }
                Bean.Common bean = JSON.parseObject(content, Bean.Common.class);
                if (bean.ok())
                {
                    SharedPrefUtil.setIgnoreCount(SharedPrefUtil.getIgnoreCount() + 1);
                    if (dialog != null)
                    {
                        dialog.dismiss();
                    }
                    myCount.cancel();
                    finish();

                } else
                {
                    myCount.cancel();
                    finish();
                }
                super.onSuccess(content);

            }

            @Override
            public void onFailure(Throwable error, String content)
            {
                if (proDialog != null)
                {
                    proDialog.dismiss();
                }
                Tools.toastFailure(MyOrderDetailActivity.this.getApplicationContext());
            }

        });
    }

    @Override
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.btnLeft:
                finish();
                break;
            // Confirm button of the ignore dialog: sends the ignore request only when a network is
            // present.
            case R.id.btnOK:
                if (NetUtil.checkNet(mContext))
                {
                    if (proDialog != null)
                    {
                        proDialog.show();
                    }
                    LoadIgnoreOrder(SharedPrefUtil.getLoginBean().user_id, orderSn);
                } else
                {
                    Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_LONG)
                            .show();
                }

                break;
            case R.id.btnCancel:
                // Closes the confirm dialog and keeps the order on screen with the countdown still
                // running.
                dialog.dismiss();
                break;
            case R.id.btnCancels:
                // A stored count of 3 or more routes through a confirm dialog built with this
                // activity as its click listener and the current count; counts 0 to 2 send the
                // ignore request at once. Example: count 3 opens the dialog, count 2 ignores
                // directly.
                int count = SharedPrefUtil.getIgnoreCount();
                if (count > 2)
                {
                    dialog = DialogUtil.IgnoreSureDialog(this, this, count);
                } else
                {
                    if (NetUtil.checkNet(mContext))
                    {
                        if (proDialog != null)
                        {
                            proDialog.show();
                        }
                        LoadIgnoreOrder(SharedPrefUtil.getLoginBean().user_id, orderSn);
                    } else
                    {
                        Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_LONG)
                                .show();
                    }
                }

                break;
            case R.id.btnIgnore:
                dialog.dismiss();
                break;
            case R.id.btnOrders:
                // The accept request runs off the main thread in LoadAcceptOrderTask, and its
                // reply decides whether the screen closes.
                isorder = false;
                if (NetUtil.checkNet(mContext))
                {
                    if (proDialog != null)
                    {
                        proDialog.show();
                    }
                    new LoadAcceptOrderTask(SharedPrefUtil.getLoginBean().user_id, orderSn)
                            .execute();
                } else
                {
                    Toast.makeText(mContext, R.string.NoSignalException, Toast.LENGTH_LONG)
                            .show();
                }

            default:
                break;
        }
    }

    // Accepts the order on the server
    class LoadAcceptOrderTask extends AsyncTask<Void, Void, JSONObject>
    {
        private String driver_id;
        private String order_id;

        /**
         * isLoad stays true while the accept request is in flight and is reset at the end of
         * onPostExecute.
         */
        protected void onPreExecute()
        {
            isLoad = true;
        }

        public LoadAcceptOrderTask(String driver_id, String order_id)
        {
            this.driver_id = driver_id;
            this.order_id = order_id;
        }

        @Override
        protected JSONObject doInBackground(Void... arg0)
        {
            JSONObject object = null;
            try
            {
                // Any exception leaves object null, and onPostExecute then dismisses the progress
                // dialog and shows the network failure toast.
                object = new YueDriverHelper().getAcceptOrder(driver_id, order_id);
            } catch (Exception e)
            {
            }
            return object;
        }

        @Override
        protected void onPostExecute(JSONObject result)
        {
            super.onPostExecute(result);
            if (proDialog != null)
            {
                proDialog.dismiss();
            }
            if (result != null)
            {
                try
                {
                    // getString throws when status or msg is missing and the catch below swallows
                    // it, so such a reply ends with only the progress dialog dismissed.
                    String result_code = result.getString("status");
                    String msg = result.getString("msg");
                    // Status "2" hides the order panel but keeps the screen and the countdown; the
                    // msg toast is still shown because "2" falls into the else branch below.
                    if (result_code.equals("2"))
                    {
                        llTotal.setVisibility(View.GONE);
                    }
                    if (result_code.equals("1"))
                    {
                        Toast.makeText(MyOrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                        myCount.cancel();
                        // 新订单的等待时间从零开始计
                        SharedPrefUtil.setDriverTime("");
                        // Hands the order to the running screen with the order id, the phone
                        // number under the key "0", and charging set to "1"; this screen then
                        // finishes.
                        Intent intent = new Intent(MyOrderDetailActivity.this,
                                OrderRunningActivity.class);
                        intent.putExtra("order_id", orderSn);
                        intent.putExtra("0", mobile);
                        intent.putExtra("charging", "1");
                        startActivity(intent);
                        finish();
                    } else
                    {
                        Toast.makeText(MyOrderDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                    }
                } catch (Exception e)
                {

                }

            } else
            {
                Tools.toastFailure(MyOrderDetailActivity.this.getApplicationContext());
            }

            isLoad = false;
        }

    }

    /**
     * Drives the 30 second acceptance window on the main thread; onTick shows whole seconds left
     * and onFinish treats the order as expired.
     */
    class MyCount extends CountDownTimer
    {
        public MyCount(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish()
        {
            tvStartTime.setText("已过期");
            // The check always passes since the text was just set, so expiry always hides the
            // panel.
            if (tvStartTime.getText().toString().trim().equals("已过期"))
            {
                llTotal.setVisibility(View.GONE);
                if (NetUtil.checkNet(mContext))
                {
                    // On expiry the order is ignored with the same request as the ignore button,
                    // but only when a network is available; LoadIgnoreOrder then closes the screen
                    // whatever the server answers.
                    LoadIgnoreOrder(SharedPrefUtil.getLoginBean().user_id, orderSn);
                }
            }
        }

        @Override
        public void onTick(long millisUntilFinished)
        {
            // Integer division drops the fraction, so 12500 ms left shows as "12".
            tvStartTime.setText(millisUntilFinished / 1000 + "");
        }
    }

    @Override
    public void onDestroy()
    {
        // Cancelling the countdown here stops onFinish from posting an ignore request after the
        // screen is gone, such as when it closes by the back button; myCount is null if the order
        // never loaded. timer.cancel ends the Timer's background thread.
        super.onDestroy();
        if (myCount != null)
        {
            myCount.cancel();
        }
        timer.cancel();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

}
