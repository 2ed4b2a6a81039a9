/*
 * Map screen that shows parks, repair shops or rental items near the device's last saved location.
 * The "listType" extra picks the kind (1 park, the default; 2 repair; 3 rent) and sets the title,
 * the endpoint and the marker layout. onCreate builds the views, the Baidu map and a location
 * client that reports every 12 seconds; each report saves non-zero coordinates through
 * SharedPrefUtil and recenters the map. Each resume posts the saved coordinates to the chosen
 * endpoint, and a successful reply clears the map and adds one marker per item, carrying that item
 * in a Bundle for its detail screen. A main-thread Handler shows and hides the loading dialog and
 * zooms the map.
 */
package com.draroria.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ZoomControls;

import com.alibaba.fastjson.JSON;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MyLocationConfigeration;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.draroria.R;
import com.draroria.activity.custom.ParkActivity;
import com.draroria.activity.custom.ParkDetailActivity;
import com.draroria.activity.custom.RentCarActivity;
import com.draroria.activity.custom.RentCarDetailActivity;
import com.draroria.activity.custom.RepairCarActivity;
import com.draroria.activity.custom.RepairDetailActivity;
import com.draroria.help.YueDriverHelper;
import com.draroria.util.ImageUtil;
import com.draroria.util.ProDialog;
import com.draroria.util.SharedPrefUtil;
import com.draroria.util.StringUtil;
import com.draroria.util.Tools;

import java.util.List;

public class OthersMapActivity extends Activity implements View.OnClickListener {
    private MapView mMapView;
    private BaiduMap mBaiduMap;
    private LocationClient mLocClient;
    /**
     * Registered with mLocClient in initMap; it receives both periodic and manual fixes.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    boolean isRequest = false;
    boolean isFirstLoc = true;//是否首次定位
    private LocationClientOption option;
    /**
     * Last position the map was centered on.
     */
    private LatLng ll;
    BDLocation mCurLoc = null;
    private boolean mByHand = false;
    private Context context;
    /**
     * Read from the intent in onCreate, before initView and every fetch use it.
     */
    private int listType;
    private RelativeLayout leftlayout;
    private LayoutInflater inflater;
    private Dialog proDialog;
    /**
     * One client and one RequestParams serve every fetch; each fetch puts the same four keys
     * again, so every request carries the coordinates saved at that moment, page 1 and 20 items.
     */
    AsyncHttpClient mClient = new AsyncHttpClient();
    RequestParams params = new RequestParams();
    /**
     * Created while the activity is built on the main thread, so its messages run there: 1 zooms
     * to level 17, 2 shows the loading dialog, 3 dismisses it. Exceptions from show or dismiss are
     * swallowed, e.g. when the window is already gone.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == 1){
                MapStatusUpdate u = MapStatusUpdateFactory.zoomTo(17.0f);
                mBaiduMap.animateMapStatus(u);
            }else if(msg.what == 2){
                try{
                    proDialog.show();
                }catch (Exception e){

                }
            }else if(msg.what == 3){
                try{
                    proDialog.dismiss();
                }catch (Exception e){}
            }
        }
    };

    /**
     * Each holds the last item the matching overlay method processed.
     */
    private ParkActivity.ParkInfo.Data parkInfo = null;
    private RepairCarActivity.RepairCarInfo.Data repairInfo = null;
    private RentCarActivity.RentCarInfo.Data rentInfo = null;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.others_map);
        // The application context serves the inflater, image setup and some toasts.
        context = getApplicationContext();
        // The dialog is built with the activity itself, because a dialog needs an activity window.
        proDialog = ProDialog.getLoadingDialog(this);
        listType = getIntent().getIntExtra("listType", 1);
        inflater = LayoutInflater.from(context);
        ImageUtil.loadInitImage(context);
        leftlayout = (RelativeLayout)findViewById(R.id.btn_left_layout);
        leftlayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // initView must follow the listType read, because the title depends on it.
        initView();
        initMap();
    }

    private void getParkList(){
        String url = YueDriverHelper.BASE_URL + "Park/Api/park_list";
        // x_point carries longitude and y_point latitude; the overlay methods read them back in
        // that order.
        params.put("x_point", String.valueOf(SharedPrefUtil.getLng()));
        params.put("y_point",String.valueOf( SharedPrefUtil.getLat()));
        params.put("page", "1");
        params.put("pagesize", "20");
        // Shown through the handler; message 3 hides it again on success and on failure.
        handler.sendMessage(handler.obtainMessage(2));
        mClient.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                // The dialog is dismissed first, so it closes even when the screen was destroyed
                // meanwhile.
                handler.sendMessage(handler.obtainMessage(3));
                // mMapView is set to null in onDestroy, so a response arriving later leaves the
                // destroyed map alone.
                if (mMapView == null) return;
                ParkActivity.ParkInfo r = JSON.parseObject(response,ParkActivity.ParkInfo.class);
                if(r.ok()){
                    // The zoom message runs after this callback returns, so the markers are added
                    // before the map zooms to 17.
                    handler.sendMessage(handler.obtainMessage(1));
                    initParkOverLay(r.data);
                }else{
                    // A reply that is not ok shows the server's own message.
                    Tools.toast(OthersMapActivity.this,r.msg);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handler.sendMessage(handler.obtainMessage(3));
                Tools.toastFailure(context);
            }
        });
    }

    @Override
    public void onPause() {
        // The map view's lifecycle calls are paired with the activity's: pause here, resume in
        // onResume, destroy in onDestroy.
        mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        mMapView.onResume();
        // The list is fetched again and the markers are redrawn on every resume, not only on the
        // first one. The request is sent from the main thread, so its callbacks run there too.
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params1) {
                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                // A listType other than 1, 2 or 3 fetches nothing and leaves the map empty.
                switch(listType){
                    case 1:getParkList();break;
                    case 2:getRepairList();break;
                    case 3:getRentList();break;
                }
            }
        }.execute();
        super.onResume();
    }

    private void getRepairList(){
        // Same steps as getParkList, against the repair endpoint, with RepairCarInfo parsing and
        // initRepairOverLay drawing.
        String url = YueDriverHelper.BASE_URL + "Repair/Api/repair_list";
        params.put("x_point", String.valueOf(SharedPrefUtil.getLng()));
        params.put("y_point", String.valueOf(SharedPrefUtil.getLat()));
        params.put("page", "1");
        params.put("pagesize", "20");
        handler.sendMessage(handler.obtainMessage(2));
        mClient.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                handler.sendMessage(handler.obtainMessage(3));
                if (mMapView == null) return;
                RepairCarActivity.RepairCarInfo r = JSON.parseObject(response,RepairCarActivity.RepairCarInfo.class);
                if(r.ok()){
                    handler.sendMessage(handler.obtainMessage(1));
                    initRepairOverLay(r.data);
                }else{
                    Tools.toast(OthersMapActivity.this,r.msg);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handler.sendMessage(handler.obtainMessage(3));
                Tools.toastFailure(context);
            }
        });
    }

    private void getRentList(){
        // Same steps as getParkList, against the lease endpoint, with RentCarInfo parsing and
        // initRentOverLay drawing.
        String url = YueDriverHelper.BASE_URL + "Lease/Api/lease_list";
        params.put("x_point", String.valueOf(SharedPrefUtil.getLng()));
        params.put("y_point", String.valueOf(SharedPrefUtil.getLat()));
        params.put("page", "1");
        params.put("pagesize", "20");
        handler.sendMessage(handler.obtainMessage(2));
        mClient.post(url, params, new AsyncHttpResponseHandler(){
            @Override
            public void onSuccess(String response) {
                handler.sendMessage(handler.obtainMessage(3));
                if (mMapView == null) return;
                RentCarActivity.RentCarInfo r = JSON.parseObject(response,RentCarActivity.RentCarInfo.class);
                if(r.ok()){
                    handler.sendMessage(handler.obtainMessage(1));
                    initRentOverLay(r.data);
                }else{
                    Tools.toast(OthersMapActivity.this,r.msg);
                }
            }

            @Override
            public void onFailure(Throwable e, String response) {
                handler.sendMessage(handler.obtainMessage(3));
                Tools.toastFailure(context);
            }
        });
    }

    private void initView(){
        Button btnLeft = (Button) findViewById(R.id.btnLeft);
        btnLeft.setOnClickListener(this);
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        // A listType outside 1 to 3 keeps whatever title the layout sets.
        if(listType == 1){
            tvTitle.setText("停车位置");
        }
        if(listType == 2){
            tvTitle.setText("修车位置");
        }
        if(listType == 3){
            tvTitle.setText("租车位置");
        }
        // Requests one fix on demand; the reply arrives in MyLocationListenner like the periodic
        // ones.
        Button btnLocation = (Button) findViewById(R.id.btnLocation);
        btnLocation.setOnClickListener(this);
    }

    private void initMap(){
        mMapView = (MapView) findViewById(R.id.mapview);
        MyLocationConfigeration.LocationMode mCurrentMode;
        mCurrentMode = MyLocationConfigeration.LocationMode.NORMAL;
        BitmapDescriptorFactory
                .fromResource(R.drawable.map_location);
        mLocClient = new LocationClient(this);
        mBaiduMap = mMapView.getMap();
        // The my-location layer is enabled before any fix arrives, so the first setMyLocationData
        // shows at once.
        mBaiduMap.setMyLocationEnabled(true);
        mLocClient.registerLocationListener(myListener);
        // Relies on the map view's child order: the child at index 2 is cast to ZoomControls and
        // hidden.
        ZoomControls zoomControls=(ZoomControls)mMapView.getChildAt(2);
        zoomControls.hide();
        // Indexes shift after the first removal: children 0,1,2,3 become 0,2,3, so removeViewAt(2)
        // then removes the child first at index 3.
        mMapView.removeViewAt(1);
        mMapView.removeViewAt(2);
        option = new LocationClientOption();
        // GPS on, Baidu bd09ll coordinates, and a scan span of 12000 ms, so fixes arrive about
        // every 12 seconds.
        option.setOpenGps(true);
        option.setCoorType("bd09ll");
        option.setScanSpan(12000);
        mLocClient.setLocOption(option);
        // Started only after setLocOption, so the first fix already uses these settings.
        mLocClient.start();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finish();
                break;
            case R.id.btnLocation:
                requestLocClick();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stopping the client first ends the location callbacks; mMapView is then nulled, which
        // makes late list replies and any further location callbacks return early.
        mLocClient.stop();
        mBaiduMap.setMyLocationEnabled(false);
        mMapView.onDestroy();
        mMapView = null;
        super.onDestroy();
    }

    public void requestLocClick() {
        // mByHand marks that the user asked for this fix.
        mByHand = true;
        mLocClient.requestLocation();
        Tools.toast(context,"正在定位……");
    }

    /**
     * 定位监听器
     */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            if (location != null){
                // Coordinates are saved only when both are non-zero, so a zero fix keeps the last
                // good values the list requests send.
                if (location.getLatitude()!= 0&& location.getLongitude()!= 0) {
                    SharedPrefUtil.setLng((float) location.getLongitude());
                    SharedPrefUtil.setLat((float) location.getLatitude());
                }
                // Once onDestroy has nulled mMapView, the fix is still saved above but nothing
                // touches the map.
                if (location == null || mMapView == null)
                    return;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                mBaiduMap.setMyLocationData(locData);
                isFirstLoc = false;
                ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                // Every fix recenters the map, both the 12-second periodic ones and the manual
                // ones.
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

        @Override
        public void onReceivePoi(BDLocation poiLocation) {

        }
    }
    public void initParkOverLay(List<ParkActivity.ParkInfo.Data> data) {
        // Clearing first keeps a redraw after each resume from stacking duplicate markers.
        mBaiduMap.clear();
        for (int i = 0; i < data.size(); i++) {
            parkInfo = data.get(i);
            View popView = inflater.inflate(R.layout.pop_show_park, null);
            TextView tv_parkName  = (TextView) popView.findViewById(R.id.tv_parkName);
            TextView tv_parkPrice = (TextView) popView.findViewById(R.id.tv_parkPrice);
            ImageView ivImg = (ImageView) popView.findViewById(R.id.iv_pop_head);
            // Items with an empty x_point or y_point get no marker; their view has already been
            // inflated and is dropped.
            if(TextUtils.isEmpty(parkInfo.x_point) ||
                    TextUtils.isEmpty(parkInfo.y_point)){
                continue;
            }
            String imgUrl;
            if (!StringUtil.isBlank(parkInfo.image)) {
                imgUrl = YueDriverHelper.IMAGE_URL + parkInfo.image;
            } else {
                imgUrl = "drawable://" + R.drawable.default_park;
            }
            ivImg.setTag(imgUrl);
            ImageUtil.imageLoader(imgUrl, ivImg, null);
            if(!TextUtils.isEmpty(parkInfo.park_name)){
                tv_parkName.setText(parkInfo.park_name);
            }
            if(!TextUtils.isEmpty(parkInfo.price)){
                // The price is shown per hour, e.g. "5" becomes "5/小时"; an empty price leaves the
                // layout's text.
                tv_parkPrice.setText(String.valueOf(parkInfo.price) + "/小时");
            }
            // Latitude comes from y_point and longitude from x_point; a value that is not numeric
            // makes parseDouble throw NumberFormatException.
            LatLng latLng = new LatLng(Double.parseDouble(parkInfo.y_point), Double.parseDouble(parkInfo.x_point));
            // The marker icon is a bitmap of the inflated view, so its text is set before this
            // point.
            BitmapDescriptor bd1 = BitmapDescriptorFactory.fromView(popView);
            OverlayOptions option = new MarkerOptions().position(latLng)
                    .icon(bd1);
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            // The item goes in as Serializable under "parkInfo"; the click listener passes this
            // Bundle whole as the detail intent's extras.
            bundle.putSerializable("parkInfo", parkInfo);
            marker.setExtraInfo(bundle);
        }
        // A tap on a marker opens the park's detail screen with the marker's item. Returning false
        // leaves the map's default marker click handling in place. Each redraw replaces the
        // listener.
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                startActivity(new Intent(OthersMapActivity.this, ParkDetailActivity.class).putExtras(marker.getExtraInfo()));
                return false;
            }
        });
    }
    /**
     * Same flow as initParkOverLay, with repair items stored under the key "repairCarInfo", which
     * RepairDetailActivity reads.
     */
    public void initRepairOverLay(List<RepairCarActivity.RepairCarInfo.Data> data) {
        // Clears the previous markers for the same reason as initParkOverLay.
        mBaiduMap.clear();
        for (int i = 0; i < data.size(); i++) {
            repairInfo = data.get(i);
            View popView = inflater.inflate(R.layout.pop_show_repair, null);
            TextView tv_repairName  = (TextView) popView.findViewById(R.id.tv_repairName);
            TextView tv_repairPrice = (TextView) popView.findViewById(R.id.tv_repairPrice);
            ImageView ivImg = (ImageView) popView.findViewById(R.id.repair_iv_pop_head);
            // Repair items without coordinates are skipped as park items are.
            if(TextUtils.isEmpty(repairInfo.x_point) ||
                    TextUtils.isEmpty(repairInfo.y_point)){
                continue;
            }
            String imgUrl;
            if (!StringUtil.isBlank(repairInfo.image)) {
                imgUrl = YueDriverHelper.IMAGE_URL + repairInfo.image;
            } else {
                // Repair items use their own bundled default image.
                imgUrl = "drawable://" + R.drawable.default_repair;
            }

            ivImg.setTag(imgUrl);
            ImageUtil.imageLoader(imgUrl, ivImg, null);
            if(!TextUtils.isEmpty(repairInfo.repair_name)){
                tv_repairName.setText(repairInfo.repair_name);
            }
            if(!TextUtils.isEmpty(repairInfo.label)){
                // Repair markers show the label as given, with no per-hour suffix.
                tv_repairPrice.setText(repairInfo.label);
            }
            // The same y_point-latitude, x_point-longitude order and parse rule as park items.
            LatLng latLng = new LatLng(Double.parseDouble(repairInfo.y_point), Double.parseDouble(repairInfo.x_point));
            BitmapDescriptor bd1 = BitmapDescriptorFactory.fromView(popView);
            OverlayOptions option = new MarkerOptions().position(latLng)
                    .icon(bd1);
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            bundle.putSerializable("repairCarInfo", repairInfo);
            marker.setExtraInfo(bundle);
        }
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Opens RepairDetailActivity with the Bundle attached to the tapped marker.
                startActivity(new Intent(OthersMapActivity.this, RepairDetailActivity.class).putExtras(marker.getExtraInfo()));
                return false;
            }
        });
    }
    /**
     * Same flow as initParkOverLay, with rent items stored under the key "rentcar", which
     * RentCarDetailActivity reads.
     */
    public void initRentOverLay(List<RentCarActivity.RentCarInfo.Data> data) {
        // Clears the previous markers for the same reason as initParkOverLay.
        mBaiduMap.clear();
        for (int i = 0; i < data.size(); i++) {
            rentInfo = data.get(i);
            View popView = inflater.inflate(R.layout.pop_show_rent, null);
            TextView tv_rentName  = (TextView) popView.findViewById(R.id.tv_rentName);
            TextView tv_rentPrice = (TextView) popView.findViewById(R.id.tv_rentPrice);
            ImageView ivImg = (ImageView) popView.findViewById(R.id.rent_civ_pop_head);
            if(TextUtils.isEmpty(rentInfo.x_point) ||
                    TextUtils.isEmpty(rentInfo.y_point)){
                continue;
            }
            String imgUrl;
            if (!StringUtil.isBlank(rentInfo.image)) {
                imgUrl = YueDriverHelper.IMAGE_URL + rentInfo.image;
            } else {
                // Rent items use their own bundled default image.
                imgUrl = "drawable://" + R.drawable.default_rent;
            }
            ivImg.setTag(imgUrl);
            ImageUtil.imageLoader(imgUrl, ivImg, null);
            if(!TextUtils.isEmpty(rentInfo.lease_name)){
                tv_rentName.setText(rentInfo.lease_name);
            }
            if(!TextUtils.isEmpty(rentInfo.price)){
                // Like park prices, rent prices get the per-hour suffix.
                tv_rentPrice.setText(String.valueOf(rentInfo.price) + "/小时");
            }
            // The same y_point-latitude, x_point-longitude order and parse rule as park items.
            LatLng latLng = new LatLng(Double.parseDouble(rentInfo.y_point), Double.parseDouble(rentInfo.x_point));
            BitmapDescriptor bd1 = BitmapDescriptorFactory.fromView(popView);
            OverlayOptions option = new MarkerOptions().position(latLng)
                    .icon(bd1);
            Marker marker = (Marker) mBaiduMap.addOverlay(option);
            Bundle bundle = new Bundle();
            bundle.putSerializable("rentcar", rentInfo);
            marker.setExtraInfo(bundle);
        }
        mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                // Opens RentCarDetailActivity with the Bundle attached to the tapped marker.
                startActivity(new Intent(OthersMapActivity.this, RentCarDetailActivity.class).putExtras(marker.getExtraInfo()));
                return false;
            }
        });
    }
}
