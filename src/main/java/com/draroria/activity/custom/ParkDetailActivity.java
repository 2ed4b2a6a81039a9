/*
 * Shows one parking spot passed in through the intent, with three tabs: a details tab with no
 * list, a paged comment list and a paged reply list, plus a form to post a star rating with text.
 * The selected tab lives in index; fetchData reads it to pick the endpoint, and each response
 * handler checks it again so a late response for another tab is dropped. Tab changes and pull
 * gestures cancel pending requests and get page numbers from mPageRecorder, while bindData
 * replaces or appends rows in CommentAdapters. Comment posting drives the loading dialog and the
 * refresh after success through handler messages 1 to 3.
 */
package com.draroria.activity.custom;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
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
import com.draroria.activity.leftmenu.HistoryOrderDitailActivity;
import com.draroria.bean.CommentBean;
import com.draroria.bean.DriverBean;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.ImageUtil;
import com.draroria.util.ProDialog;
import com.draroria.util.ShareUtil;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;
import com.draroria.view.XListView.PageRecorder;
import com.draroria.view.plistview.PullToRefreshBase;
import com.draroria.view.plistview.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

public class ParkDetailActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private static final String TAG = "DriverDetailActivity";
    private TextView tvTitle, tv_park, tv_parkType,tv_distance,tv_parkPrice,tv_parkAddr;
    private Button btnLeft, btnRight, btnShare;
    /**
     * Set only by LoadCharge from its parsed response.
     */
    private DriverBean driverBean;
    private RatingBar ratingbar,evaluation_ratinbar;
    private EditText evaluation_edit;
    private ImageView ivMap,ivPicture;
    private Button evaluation_btn;

    private CommentAdapters mAdapter;
    private ListView mListView;
    private PullToRefreshListView mPListView;
    /**
     * One shared client, so cancelOldRequest can cancel every request this screen made under the
     * application context.
     */
    AsyncHttpClient mClient = new AsyncHttpClient();
    //  评论列表分页
    PageRecorder mPageRecorder = new PageRecorder();
    private RelativeLayout leftlayout;
    /**
     * Must come from the "parkInfo" intent extra; fillData and every request read it without a
     * null check.
     */
    private ParkActivity.ParkInfo.Data parkInfo;
    private Dialog proDialog;//加载框.
    private RadioButton radiobutton1,radiobutton2,radiobutton3;
    /**
     * Selected tab: 0 is details with no list, 1 is comments, 2 is replies; starts at 1 to match
     * the first load.
     */
    private int index = 1;
    /**
     * Last rating picked on the evaluation bar; 0 means nothing was picked and blocks submission.
     */
    private float num=0;//评分
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.park_detail);
        // Initialised before popOption can ask ShareSDK for a platform.
        ShareSDK.initSDK(this);
        proDialog = ProDialog.getLoadingDialog(this);
        parkInfo = (ParkActivity.ParkInfo.Data) getIntent().getSerializableExtra("parkInfo");
        leftlayout=(RelativeLayout)findViewById(R.id.btn_left_layout);
        leftlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ParkDetailActivity.this.finish();
            }
        });
        // Views must be found before fetchData, initListener and fillData use them; the response
        // handlers run after onCreate returns, so mAdapter set by initCoupon exists by the time
        // bindData runs.
        findView();
        index = 1;
        // Page 1 is passed straight in here instead of going through mPageRecorder.
        fetchData(index);
        initCoupon();
        initListener();
        fillData();
        ((YueDriverApplication) getApplicationContext()).addActivity(this);

    }

    public void findView() {
        evaluation_ratinbar=(RatingBar)findViewById(R.id.park_detail_ratingbar);
        evaluation_edit=(EditText)findViewById(R.id.park_evaluation_edit);
        evaluation_btn=(Button)findViewById(R.id.park_evlation_btn);
        evaluation_btn.setOnClickListener(this);

        evaluation_ratinbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                // Read back from the bar instead of using the rating argument; both give the same
                // value here.
                num=evaluation_ratinbar.getRating();
            }
        });
        btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setBackgroundResource(R.drawable.ic_back);
        btnLeft.setOnClickListener(this);

        // The field btnRight holds the view with id btnShare (map icon), and btnShare holds id
        // btnRight (share icon); onClick switches on view ids, so R.id.btnRight opens the share
        // dialog.
        btnRight = (Button) findViewById(R.id.btnShare);
        btnRight.setBackgroundResource(R.drawable.driver_map);
        btnRight.setOnClickListener(this);
        btnShare = (Button) findViewById(R.id.btnRight);
        btnShare.setBackgroundResource(R.drawable.park_detail_share);
        btnShare.setOnClickListener(this);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("车位详情");

        tv_park=(TextView)findViewById(R.id.tv_park);
        tv_parkType=(TextView)findViewById(R.id.tv_parkType);
        tv_distance=(TextView)findViewById(R.id.tv_distance);
        tv_parkPrice=(TextView)findViewById(R.id.tv_parkPrice);
        tv_parkAddr=(TextView)findViewById(R.id.tv_parkAddr);
        //评分条,固定显示3分
        ratingbar= (RatingBar) findViewById(R.id.park_detail_rb_pop_point);
        // The rank is a fixed "3", so the else branch always runs and the bar shows 3 stars, then
        // is made read-only.
        String ranks="3";
        if (StringUtil.isBlank(ranks)) {
            float rank=Float.parseFloat("0");
            ratingbar.setRating(rank);
        }else{

            float rank=Float.parseFloat(ranks);
            ratingbar.setRating(rank);
        }
        ratingbar.setFocusable(false);
        ratingbar.setIsIndicator(true);
        TextView tvBossName= (TextView) findViewById(R.id.tvBossName);

        ivPicture = (ImageView) findViewById(R.id.iv_picture);

        ivMap = (ImageView) findViewById(R.id.ivMap);
        ivMap.setVisibility(View.VISIBLE);

        radiobutton1 = (RadioButton) this.findViewById(R.id.radio1);
        radiobutton2 = (RadioButton) this.findViewById(R.id.radio2);
        radiobutton3 = (RadioButton) this.findViewById(R.id.radio3);
        radiobutton1.setOnCheckedChangeListener(this);
        radiobutton2.setOnCheckedChangeListener(this);
        radiobutton3.setOnCheckedChangeListener(this);
        Button btnBind = (Button) findViewById(R.id.btnBind);
        Button btnCall = (Button) findViewById(R.id.btnCall);
        btnBind.setOnClickListener(this);
        btnCall.setOnClickListener(this);

        mPListView = (PullToRefreshListView) findViewById(R.id.park_mPListView);

        // The inner ListView is what the comment adapter attaches to; the pull wrapper only
        // handles gestures.
        mListView = mPListView.getRefreshableView();
    }


    private void initCoupon() {
        // The adapter gets the application context, which it uses only to inflate rows.
        mAdapter = new CommentAdapters(getApplicationContext());
        mListView.setAdapter(mAdapter);
    }
    public void fillData() {
        // Blank fields show as empty text instead of a literal "null".
        tv_park.setText(!StringUtil.isBlank(parkInfo.park_name)?parkInfo.park_name:"");
        tv_parkType.setText(!StringUtil.isBlank(parkInfo.label_name)?parkInfo.label_name:"");
        // The distance is shown as given with "KM" appended, e.g. 1.2 becomes "1.2KM"; it is not
        // checked for blank.
        tv_distance.setText(parkInfo.distance+"KM");
        tv_parkPrice.setText(!StringUtil.isBlank(parkInfo.price)?parkInfo.price:"");
        tv_parkAddr.setText(!StringUtil.isBlank(parkInfo.park_address)?parkInfo.park_address:"");
        // The picture is loaded only when a name is present, with the name appended to IMAGE_URL.
        if (!StringUtil.isBlank(parkInfo.image)) {
            String imgUrl = YueDriverHelper.IMAGE_URL + parkInfo.image;
            ImageUtil.mSmallImageFetcher.loadImage(imgUrl, ivPicture);
        }
    }



    @Override
    public void onCheckedChanged(CompoundButton v, boolean isCheck) {
        // Switching tabs fires this for the button losing its check and the one gaining it; only
        // the checked call does anything.
        if (isCheck) {
            switch (v.getId()) {
                case R.id.radio1:
                    radiobutton1.setTextColor((Color.rgb(72, 201, 220)));
                    radiobutton2.setTextColor(Color.GRAY);
                    radiobutton3.setTextColor(Color.GRAY);
                    // The details tab has no endpoint, so fetchData with index 0 would only end
                    // the refresh animation.
                    index = 0;
                    // 详情页没有列表：清掉上一页的评论或回复
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                    break;
                case R.id.radio2:
                    index = 1;
                    // index is set before onPullDown so that fetchData picks the matching
                    // endpoint.
                    onPullDown();
                    radiobutton2.setTextColor((Color.rgb(72, 201, 220)));
                    radiobutton1.setTextColor(Color.GRAY);
                    radiobutton3.setTextColor(Color.GRAY);
                    break;
                case R.id.radio3:
                    index = 2;
                    onPullDown();
                    radiobutton3.setTextColor((Color.rgb(72, 201, 220)));
                    radiobutton2.setTextColor(Color.GRAY);
                    radiobutton1.setTextColor(Color.GRAY);
                    break;

                default:
                    break;
            }
        }
    }

    private void initListener() {
        // OnRefreshListener2 gives separate pull-down and pull-up callbacks, mapped to a reload
        // and to the next page.
        mPListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullDown();
            }

            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                onPullUp();
            }
        });
    }

    // 取消HTTP请求
    private void cancelOldRequest() {
        // Passing true lets requests already running be interrupted, so their handlers should not
        // bind stale pages.
        mClient.cancelRequests(getApplicationContext(), true);
    }

    private void dismissRefreshImg() {
        // onRefreshComplete stops the pull indicator; it is called on success, on failure and on
        // the details tab alike.
        if(mPListView!=null) {
            mPListView.onRefreshComplete();
        }
    }
    //  下拉刷新
    private void onPullDown() {

        cancelOldRequest();
        // The page counter is reset before nextPage so that a pull-down always starts again from
        // the first page.
        mPageRecorder.reset();
        fetchData(mPageRecorder.nextPage());
    }

    //  上拉加载更多
    private void onPullUp() {
        cancelOldRequest();
        // No reset here, so nextPage continues from the pages already bound.
        fetchData(mPageRecorder.nextPage());
    }

    //商家详情评论列表接口
    private void fetchData(final int start) {

        RequestParams params = new RequestParams();
        String url;
        // Tabs 1 and 2 send the same park_id, page and pagesize of 10, differing only in the
        // endpoint.
        if(index==1){
            url = YueDriverHelper.BASE_URL + "Park/Api/comment_list";

            params.put("park_id",parkInfo.park_id);
            params.put("page",String.valueOf(start));
            params.put("pagesize","10");

            Log.i("TAG", url+"?"+params.toString());

            mClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    Log.e("TAG", StringUtil.unicodeToUtf8(response));
                    dismissRefreshImg();
                    // index may have changed since the request was sent; a comment response
                    // arriving while another tab is shown is not bound.
                    if (index == 1){
                        CommentBean r = JSON.parseObject(response, CommentBean.class);
                        // When ok() is false the refresh indicator has already stopped, and the
                        // list is left unchanged with no message.
                        if (r.ok()) {
                            bindData(r.getData());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    dismissRefreshImg();
                    Tools.toastFailure(getApplicationContext());
                }
            });
        }else
        if(index==2) {
            url = YueDriverHelper.BASE_URL + "Park/Api/reply_list";

            params.put("park_id",parkInfo.park_id);
            params.put("page",String.valueOf(start));
            params.put("pagesize","10");
            Log.i("TAG", url+"?"+params.toString());
            mClient.post(getApplicationContext(), url, params, new AsyncHttpResponseHandler(){
                @Override
                public void onSuccess(String response) {
                    Log.e("TAG", StringUtil.unicodeToUtf8(response));
                    dismissRefreshImg();
                    // Same stale-tab check as the comment list, for the reply tab.
                    if (index == 2){
                        CommentBean r = JSON.parseObject(response, CommentBean.class);
                        if (r.ok()) {
                            bindData(r.getData());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable e, String response) {
                    dismissRefreshImg();
                    Tools.toastFailure(getApplicationContext());
                }
            });
        }else{
            // 详情页不取列表，下拉、上拉直接结束
            dismissRefreshImg();
        }
    }

    private void bindData(List<CommentBean.Data> data) {
        // The first page replaces the rows, for example when switching from comments to replies;
        // later pages are appended.
        if(mPageRecorder.isFirstPage()) {
            mAdapter.clear();
        }
        // The number of rows received is passed to the page counter, so that nextPage can base the
        // next page number on it.
        mPageRecorder.inc(data.size());
        mAdapter.add(data);
        mAdapter.notifyDataSetChanged();
    }


    @Override
    public void onClick(View v) {
        // Created on every click, but only the btnBind case uses it.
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
            case R.id.park_evlation_btn:
                // Taps that Tools treats as a fast double click are ignored, so one tap sends a
                // single comment.
                if (!Tools.isFastDoubleClick()) {
                    String content=evaluation_edit.getText().toString().trim();
                    // The only real test is num against "0.0": a rating of 3.5 is sent as star
                    // "3.5", and unrated shows a toast; empty text is still allowed.
                    if(!StringUtil.isBlank((String.valueOf(num)))&&!String.valueOf(num).equals("0.0")){
                        submitComment(content,String.valueOf(num));
                    }else{
                        Tools.toast(ParkDetailActivity.this, "请评分");
                    }
                }

                break;
            default:
                break;
        }
    }
    private void submitComment(String content,String star) {
        RequestParams params = new RequestParams();
        // Needs a logged-in user, since user_id and tel are read from the stored login bean.
        params.put("user_id", SharedPrefUtil.getLoginBean().user_id);
        params.put("park_id",parkInfo.park_id);
        params.put("content",content);
        params.put("tel",SharedPrefUtil.getLoginBean().tel);
        params.put("star",star);
        // Message 1 shows the loading dialog before the request goes out.
        handler.sendMessage(handler.obtainMessage(1));
        YueDriverHelper.post("Park/Api/add_comment", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                Log.e("TAG", "评论: = " + StringUtil.unicodeToUtf8(response));
                // Message 2 closes the dialog on both success and failure before the result is
                // checked.
                handler.sendMessage(handler.obtainMessage(2));
                HistoryOrderDitailActivity.Common r = JSON.parseObject(response, HistoryOrderDitailActivity.Common.class);
                if(r.ok()){
                    // Message 3 reloads the current tab and confirms; if the details tab is shown,
                    // nothing is reloaded.
                    handler.sendMessage(handler.obtainMessage(3));
                    // After success the rating bar and text box are locked.
                    evaluation_ratinbar.setIsIndicator(true);
                    evaluation_ratinbar.setFocusable(false);
                    evaluation_edit.setEnabled(false);
                    evaluation_edit.setFocusable(false);
                }else{
                    // The server's msg is shown as given when the comment is rejected.
                    Tools.toast(getApplicationContext(), r.msg);
                }
            }
            @Override
            public void onFailure(Throwable e, String response) {
                handler.sendMessage(handler.obtainMessage(2));
                Tools.toastFailure(getApplicationContext());
            }
        });
    }
    //弹出分享框
    private void popOption() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The item position sets the platform: 0 is WeChat, 1 is Sina Weibo, 2 is WeChat Moments.
        final CharSequence[] OPTIONS = {"微信","微博","朋友圈"};
        builder.setItems(OPTIONS, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0://微信
                        Platform.ShareParams sps1 = ShareUtil.shareWX(getResources());
                        Platform wx = ShareSDK.getPlatform(getApplicationContext(), Wechat.NAME);
                        wx.share(sps1);
                        break;
                    case 1://微博
                        Platform.ShareParams sp1 = ShareUtil.shareSinaWeibo();
                        Platform weibo= ShareSDK.getPlatform(getApplicationContext(), SinaWeibo.NAME);
                        weibo.share(sp1);

                        break;
                    case 2://朋友圈
                        // Moments reuses the same share parameters that are built for a WeChat
                        // chat.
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
    //加载评论
    class CommentAdapters extends BaseAdapter {
        private Context mContext;
        private List<CommentBean.Data> commentBeans;

        public CommentAdapters(Context contexts) {
            mContext = contexts;
            commentBeans = new ArrayList<CommentBean.Data>();
        }

        /**
         * Only empties the backing list; callers must call notifyDataSetChanged afterwards.
         */
        public void clear() {
            commentBeans.clear();
        }

        public void add(List<CommentBean.Data> more) {
            commentBeans.addAll(more);
        }

        @Override
        public int getCount() {
            return commentBeans.size();
        }

        @Override
        public Object getItem(int position) {
            return commentBeans.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Rows have no stable ids, so the position is used.
            return position;
        }

        @SuppressLint("ResourceAsColor")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CommentBean.Data commentBean = commentBeans.get(position);
            ViewHolder viewHolder = null;

            // Rows are inflated once and their child views cached in a ViewHolder tag, then reused
            // on scroll.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(mContext).inflate(
                        R.layout.evaluatio_detail_item, null);
                viewHolder.tvTime = (TextView) convertView
                        .findViewById(R.id.park_tvTime);
                viewHolder.tvContent = (TextView) convertView
                        .findViewById(R.id.park_tvContent);
                viewHolder.tvMobile = (TextView) convertView
                        .findViewById(R.id.park_tvMobile);
                viewHolder.ratingBar=(RatingBar)convertView.findViewById(R.id.park_ratingbar);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            String ranks=commentBean.star;
            // A blank star shows as 0; any other value must parse as a float, e.g. "4" becomes
            // 4.0, or parseFloat throws.
            if (StringUtil.isBlank(ranks)) {
                float rank=Float.parseFloat("0");
                viewHolder.ratingBar.setRating(rank);
            }else{

                float rank=Float.parseFloat(ranks);
                viewHolder.ratingBar.setRating(rank);
            }
            viewHolder.ratingBar.setFocusable(false);
            viewHolder.ratingBar.setIsIndicator(true);

            viewHolder.tvMobile.setText(commentBean.tel);
            // Keeps the first ten characters, so create_time must be at least ten long or
            // substring throws.
            viewHolder.tvTime.setText(commentBean.create_time.substring(0,10));
            viewHolder.tvContent.setText( commentBean.content);
            return convertView;
        }

        class ViewHolder {
            private RatingBar ratingBar;
            private TextView tvContent, tvMobile, tvTime;
        }

    }



    //  加载框显示/关闭与评论成功处理
    private Handler handler = new Handler() {
        // Runs on the main thread, so the dialog and toast calls here are made from the UI thread.
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Any exception from show or dismiss is ignored, so a dialog call never breaks
                // message handling.
                try {
                    proDialog.show();
                } catch (Exception e) {
                }
            } else if (msg.what == 2) {
                try {
                    proDialog.dismiss();
                } catch (Exception e) {
                }
            }
            else if (msg.what == 3) {
                // Reloads from the first page of the current tab so the new comment can appear.
                onPullDown();
                Tools.toast(ParkDetailActivity.this, "评论成功");

            }
        }
    };

    //加载司机信息
    private void LoadCharge(String driver_id) {
        RequestParams params = new RequestParams();
        params.put("driver_id", driver_id);
        YueDriverHelper.post("Driver/DriverData", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                System.out.println("司机详情"+result);
                driverBean = JSON.parseObject(result, DriverBean.class);
                String msg = driverBean.getMsg();
                // A status other than "1" shows the server's msg; the parsed bean is kept in
                // driverBean either way.
                if (!driverBean.getStatus().equals("1")) {
                    Toast.makeText(ParkDetailActivity.this, msg, Toast.LENGTH_LONG).show();
                }
                // The base onSuccess is called last, after the bean has been parsed and checked.
                super.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable e, String errorMsg) {
                Log.d(TAG,"onFailure()"+errorMsg);
            }
        });
    }
}
