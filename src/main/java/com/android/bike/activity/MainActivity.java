/*
 * Runs the rider's main map screen. It shows the user's position and nearby bikes on an AMap map,
 * lets the user pick a bike, see a walking route to it and reserve it, and lets them scan a code
 * to unlock a bike and then tracks the ride until the lock closes. Network answers arrive on
 * callback threads and are turned into mHandler messages, which callBackUiThread handles on the UI
 * thread. Most state changes happen there. Ride state is shared across isStartUseBike,
 * isWalkRoute, record, bike_code and userGetInfoReq. The ride socket service reports back through
 * broadcasts that MessageReceiver handles. A ride ends in a fixed chain: FLAG_CLOSE_BIKE, then
 * uploadZip, then saveRecord, then the finish screen.
 */
package com.android.bike.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import apis.amap.com.usingcar.lib.LocationTask;
import apis.amap.com.usingcar.lib.OnLocationGetListener;
import apis.amap.com.usingcar.lib.PositionEntity;
import apis.amap.com.usingcar.lib.RouteTask;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.WalkRouteOverlay;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.LocationSource;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.AMapNavi;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.amap.record.PathRecord;
import com.amap.recordutil.Util;
import com.android.bike.activity.animator.RefreshRotateAnimator;
import com.android.bike.listener.OnDialogEventListener;
import com.android.bike.maintain.MainMaintainActivity;
import com.android.bike.profile.DepositRechargeActivity;
import com.android.bike.profile.OprationActivity;
import com.android.bike.profile.ProfileActivity;
import com.android.bike.profile.ProfitActivity;
import com.android.bike.profile.RechargeActivity;
import com.android.bike.profile.UploadFailActivity;
import com.android.bike.profile.UploadSuccessActivity;
import com.android.bike.profit.MainProfitActivity;
import com.android.bike.utils.FileUtils;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.LocaltionUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.StringUtil;
import com.android.bike.utils.Utility;
import com.android.bike.utils.ZipUtils;
import com.android.bike.view.BikeRingView;
import com.android.bike.view.FeedbackDialog;
import com.android.bike.view.LastestActivitiesDialog;
import com.android.bike.view.OrderBikeSuccessView;
import com.android.bike.view.OrderBikeView;
import com.android.bike.view.RoleSwitchDialog;
import com.zaldaria.usebike.R;
import com.network.entity.BikeRecord;
import com.network.entity.GetBike;
import com.network.entity.GetLastestActivitiesPromotion;
import com.network.entity.QueryUserUseBikeStatus;
import com.network.entity.UseBikeFinish;
import com.network.entity.UserGetInfo;
import com.network.entity.req.OrderBikeReq;
import com.network.entity.req.SearchBikeReq;
import com.network.entity.req.UseBikeReq;
import com.network.entity.req.UserGetInfoReq;
import com.network.entity.req.UserRecordReq;
import com.network.http.OKHttp;
import com.network.socket.DeviceNetUtil;
import com.network.socket.NetWork;
import com.network.socket.SocketNetWork;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.activity.LoadUrlActivity;
import com.xyd.baselibrary.widget.MyAlertDialog;
import com.xyd.baselibrary.widget.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

/**
 * Takes two kinds of location input: single fixes from LocationTask through onLocationGet, and a
 * continuous 2-second stream from AMapLocationClient through onLocationChanged. It also acts as
 * the map's LocationSource and as the listener for walking route searches, camera moves and map
 * taps.
 */
public class MainActivity extends BaseActivity implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener, OnLocationGetListener, View.OnClickListener, AMapLocationListener, LocationSource, RouteSearch.OnRouteSearchListener, AMap.OnMapClickListener {
    /**
     * Tab positions passed to getBike. Every value clears the bike markers in the same way.
     */
    private static final int ALL = 0;
    private static final int AUTO = 1;
    private static final int HUMAN = 2;
    /**
     * The next constants are message codes sent through mHandler and handled in callBackUiThread.
     * They are a separate namespace from the startActivityForResult request codes declared below.
     */
    private static final int ORDER_BIKE_SUCCESS = 1003;
    private static final int REFRESH_BIKE_DATA = 1007;
    private static final int DATA_BIKE_EMPTY = 1001;
    private static final int DATA_BIKE_SUCCESS = 1002;
    private static final int TO_DEPOSIT = 1010;
    private static final int DEPOSIT_REQUST = 1343;
    private static final int CANCEL_ORDER_BIKE_SUCCESS = 1004;
    private static final int CLOCK_BIKE_SUCCESS = 1005;
    private static final int FLAG_CLOSE_BIKE = 1006;
    private static final int FLAG_UPLOAD_RECODE_SUCCES = 1009;
    private static final int FLAG_UPLOAD_PATH_SUCCESS = 1008;
    private static final int USE_BIKE = 10001;
    /**
     * Request code for the scanner screen. Its result is split on "id=" in onActivityResult.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private static final String TAG = "LocationLog";
    /**
     * Request code for ProfitActivity. A RESULT_OK answer then opens MainProfitActivity.
     */
    private static final int OPEN_PROFIT = 10010;
    /**
     * Request codes for the deposit and balance top-up screens. Their results add the paid amounts
     * to userGetInfoReq and save it locally.
     */
    private final static int CN_DEPOSITRECHARGE_SUCCESS = 1013;//抵押金充值
    private final static int CN_RECHARGE_SUCCESS = 1014;   //充值成功
    /**
     * Passed to getBike from onLocationGet. This class leaves it at 0 (ALL).
     */
    private int tabPostion = 0;
    private MapView mMapView;
    private AMap mAMap;
    /**
     * The last successful continuous fix. It stays null until the first one arrives, and it is
     * used as the start of walking routes and as the fallback end point of a ride record.
     */
    private LatLng mylocation;
    /**
     * Set by activate and cleared by deactivate, both called by the map through the LocationSource
     * contract.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;
    private LatLng mCurrentPosition;
    /**
     * The own-position marker. Each successful fix removes the old one and adds a new one.
     */
    private Marker seftMarker;
    private ImageView head, refresh, location, custom_service;
    private TextView bn_right;
    private RoleSwitchDialog roleSwitchDialog;
    private BikeRingView mBikeRind;//车环
    /**
     * Holds the current ride's fixes and its start and end times. It is replaced with a new
     * PathRecord whenever a ride starts or resumes, so each ride has its own track.
     */
    private PathRecord record;
    private RefreshRotateAnimator animator;
    /**
     * Name of the uploaded track zip, sent with the ride report. It is set to null when the upload
     * fails, so saveRecord then sends an empty name.
     */
    private String mFileName;
    /**
     * Points of the ride's drawn line. initpolyline replaces it, which drops the previous ride's
     * points.
     */
    private PolylineOptions mPolyoptions;
    /**
     * Entry i here is the map marker id for mBikeData entry i. getBike rebuilds both in the same
     * order so a marker click can map back to its bike.
     */
    private List<String> markerIds;//单车Id集合
    /**
     * False only until the first continuous fix; onLocationChanged uses it to center on the user
     * once and afterwards keep the view where the center pin is.
     */
    private boolean isOver;
    /**
     * Set when the ride began through the unlock screen, so updata does not open a second socket
     * connection for the same ride.
     */
    private boolean isFromUnLock;//是否开锁
    /**
     * Controls whether fixes are recorded and the ring is refreshed. While it is set, the
     * location, scan, service, profile and role buttons only show a tip.
     */
    private boolean isStartUseBike;       //是否开始用车
    private AMapNavi mAMapNavi;
    /**
     * The center pin. It is fixed to the screen center by pixel position, so its position is the
     * point that bike searches use.
     */
    private Marker mPositionMark;
    /**
     * Built once in onMapLoaded and reused by resetMap to put the center pin back after the map is
     * cleared.
     */
    private MarkerOptions markerOptions;
    private OrderBikeView mOrderBikeView;//单车信息
    /**
     * Set to null when the tapped bike is already booked, and by resetMap.
     */
    private GetBike mCurrentBike;//当前需要骑行的单车
    private WalkRouteOverlay walkRouteOverlay;
    private WalkRouteResult mWalkRouteResult;
    private RouteSearch mRouteSearch;
    /**
     * Set while a selected or reserved bike's route is shown. It blocks marker clicks and
     * camera-driven bike searches, and decides which branch onWalkRouteSearched takes.
     */
    private boolean isWalkRoute;//是否导航
    private OrderBikeSuccessView mBikeOrderView;//下单信息
    DisplayMetrics displayMetrics;
    /**
     * User info parsed from the GetInfo answer. It stays null until that answer arrives. The role
     * switch, scanning, ordering and ride restore all read it.
     */
    private UserGetInfoReq userGetInfoReq;
    private LocationTask mLocationTask;
    /**
     * The last bike list from a search. callBackUiThread replaces it, and getBike draws markers
     * from it.
     */
    private List<GetBike> mBikeData;
    private TextView mUseBikeTips;
    private MessageReceiver smsBroadCastReceiver;
    /**
     * Updated by connectivityChangeReceiver. socketConnect is set when a ride starts or resumes
     * and cleared by the socket disconnect broadcast; together they decide whether a reconnect is
     * attempted.
     */
    private boolean netWorkConnect=true;//网络连接
    private boolean socketConnect=false;//Socket连接
    private FeedbackDialog feedbackDialog;
    /**
     * Reverse-geocoded address of the selected or reserved bike, shown in the order and
     * reservation views.
     */
    private String bikeAddress;
    /**
     * Center position at the last camera-driven search. A new search needs the center to move at
     * least 500 m from it.
     */
    private LatLng mPositionMarkLatlng;
    /**
     * Code of the reserved or ridden bike, used in socket status queries, the ride report and the
     * track file name.
     */
    private String bike_code;
    /**
     * Ride socket server address, taken from the unlock result or from the user info of a resumed
     * ride.
     */
    private String use_host;
    private int use_port;
    /**
     * Promotion data from GetLastestActivitiesPromotion, shown by the message 104 dialog.
     */
    private String content_url;
    private String jump_url;
    private String main_title;//主标题
    private String sub_title;//副标题
    /**
     * Overlays of the ride trace. mOriginPolyline is also the live ride line that redrawline
     * replaces on each fix.
     */
    private Marker mOriginStartMarker;
    private Marker mOriginEndMarker;
    private Polyline mOriginPolyline;
    private Marker mOriginRoleMarker;
    private List<LatLng> mOriginLatLngList;
    private long mStartTime;
    private long mEndTime;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the MapView must get onCreate before init calls getMap, initView must
        // bind the views before setOnClick uses them, and init must create mAMap before setOnClick
        // registers the marker listener.
        super.onCreate(savedInstanceState);
        setShowToolbar(false);
        setContentView(R.layout.main_activity);
        mMapView = (MapView) findViewById(R.id.map);
        mMapView.onCreate(savedInstanceState);
        initView();
        initUiHandler();
        init();
        setOnClick();
        setupLocation();
        initpolyline();
        initReceiver();
        // A fresh track at start-up. Fixes are only added to it once isStartUseBike is set.
        record = new PathRecord();
        // The answer arrives as message 100, which runs updata to restore a reservation or a
        // running ride.
        GetInfo();
        // Released again in onDestroy.
        DeviceNetUtil.registerReceiver(this, connectivityChangeReceiver);
        // startlocation creates the client only when none exists, so a later activate from the map
        // does not start a second one.
        startlocation();
        // A successful answer arrives as message 104, which shows the promotion dialog.
        GetLastestActivitiesPromotion();

    }
    /**
     * Builds a web share with title, description and launcher thumbnail for the WeChat Moments
     * platform and starts it through the Umeng ShareAction. shareListener reports each outcome as
     * a toast.
     */
    private void share() {
        SHARE_MEDIA media = SHARE_MEDIA.WEIXIN_CIRCLE.toSnsPlatform().mPlatform;

        Log.i(TAG, "share: " + media.name());
        UMImage image = new UMImage(this,R.mipmap.ic_launcher);
        image.setThumb(new UMImage(this, R.mipmap.ic_launcher));

        //分享
        UMWeb web = new UMWeb("http://www.baidu.com");
        web.setTitle("行程分享");//标题
        web.setThumb(new UMImage(this, R.mipmap.ic_launcher));  //缩略图
        web.setDescription("行程分享");//描述
        new ShareAction(this).setCallback(shareListener)
                .withText("share app")
                .withMedia(web)
                .setPlatform(media)
                .share();
    }

    /**
     * Each callback only shows a long toast for its share outcome.
     */
    private UMShareListener shareListener = new UMShareListener() {
        /**
         * @descrption 分享开始的回调
         * @param platform 平台类型
         */
        @Override
        public void onStart(SHARE_MEDIA platform) {
            Toast.makeText(MainActivity.this, "开始分享", Toast.LENGTH_LONG).show();
        }

        /**
         * @descrption 分享成功的回调
         * @param platform 平台类型
         */
        @Override
        public void onResult(SHARE_MEDIA platform) {

            Toast.makeText(MainActivity.this, "成功了", Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享失败的回调
         * @param platform 平台类型
         * @param t 错误原因
         */
        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MainActivity.this, "失败" + t.getMessage(), Toast.LENGTH_LONG).show();

        }

        /**
         * @descrption 分享取消的回调
         * @param platform 平台类型
         */
        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MainActivity.this, "取消了", Toast.LENGTH_LONG).show();

        }

    };
    /**
     * Creates the role switch and feedback dialogs, binds the header buttons, and wires the ride
     * ring tap that checks whether a ride has really ended.
     */
    private void initView() {
        roleSwitchDialog = new RoleSwitchDialog(this);
        roleSwitchDialog.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                // Flag 2 is the profit side. Users whose adopt_proto is "1" go through
                // ProfitActivity for a result first (OPEN_PROFIT); others open the profit map
                // directly.
                if (flag == 2) {
                    if ("1".equals(userGetInfoReq.adopt_proto)) {
                        Intent intent = new Intent(MainActivity.this, ProfitActivity.class);
                        startActivityForResult(intent, OPEN_PROFIT);
                    } else {
                        Intent intent = new Intent(MainActivity.this, MainProfitActivity.class);
                        startActivity(intent);
                    }
                } else if (flag == 3) {
                    // Flag 3 routes on operation_cert: "0" opens the application screen, "1" the
                    // maintainer map, "2" the upload-success screen, and any other value
                    // (including null) the upload-fail screen.
                    if ("0".equals(userGetInfoReq.operation_cert)) {
                        Intent intent = new Intent(MainActivity.this, OprationActivity.class);
                        startActivity(intent);
                    } else if ("1".equals(userGetInfoReq.operation_cert)) {
                        startActivity(new Intent(MainActivity.this, MainMaintainActivity.class));
                    } else if ("2".equals(userGetInfoReq.operation_cert)) {
                        Intent intent = new Intent(MainActivity.this, UploadSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainActivity.this, UploadFailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        feedbackDialog = new FeedbackDialog(this);
        feedbackDialog.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                // Flag 1 opens the fault report and flag 2 the general report; both pass user role
                // "1".
                if (flag == 1) {
                    Intent intent = new Intent(MainActivity.this, FaultReportActivity.class);
                    intent.putExtra("user_role", "1");
                    startActivity(intent);
                } else if (flag == 2) {
                    Intent intent = new Intent(MainActivity.this, ReportActivity.class);
                    intent.putExtra("user_role", "1");
                    startActivity(intent);
                }
            }
        });
        displayMetrics = getResources().getDisplayMetrics();
        head = (ImageView) findViewById(R.id.head);
        bn_right = (TextView) findViewById(R.id.bn_right);
        refresh = (ImageView) findViewById(R.id.refresh);
        location = (ImageView) findViewById(R.id.location);
        custom_service = (ImageView) findViewById(R.id.custom_service);
        // Spins the refresh icon. getBike stops it once the search answer's markers are drawn.
        animator = new RefreshRotateAnimator(refresh);
        mBikeRind = (BikeRingView) findViewById(R.id.view_bike_ring);
        mBikeRind.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                Log.i("MySocketNetWork", "BikeRind");
                // When the socket is down, the service is started with a connect action plus a
                // status query tagged "query_user_use_bike_status", and its answer arrives at the
                // receiver branch of that name. Otherwise the same query goes over NetWork. In
                // both paths an empty lock_time opens the fee page and a lock_time ends the ride.
                if (Utility.isNetworkAvailable(MainActivity.this)) {
                    if(!socketConnect){
                        Intent intent = new Intent(MainActivity.this, SocketNetWork.class);
                        intent.setAction("main_action_connect");
                        intent.putExtra("data_server_ip",use_host);
                        intent.putExtra("data_server_port",use_port);
                        JSONObject jsData=new JSONObject();
                        String mPhoneNum = SPUser.getPhoneNum();
                        int mUserId = SPUser.getUserId();
                        String mToken = SPUser.getToken();
                        jsData.put("query_user_use_bike_status",JSON.parseObject(JSON.toJSONString(new QueryUserUseBikeStatus(mPhoneNum,mUserId,bike_code,record.getStartTime(),"1",mToken))));
                        intent.putExtra("action", "query_user_use_bike_status");
                        intent.putExtra("data", jsData.toJSONString());
                        startService(intent);
                    }else{
                        QueryUserUseBikeStatus();
                    }

                } else {
                    Toast.makeText(MainActivity.this, "当前网络无网络可用！", Toast.LENGTH_SHORT).show();
                }

            }
        });
        mOrderBikeView = (OrderBikeView) findViewById(R.id.order_bike_view);
    }

    /**
     * Redraws all bike markers from mBikeData and marks the nearest ones as it goes. Distances are
     * measured from mStartPosition, the position from the last single locate, not from the center
     * pin.
     */
    private void getBike(int positon) {

        Log.i("getBike", "getBike: ");
        if (positon == ALL) {
            MakerUtils.removeMarkers();
        } else if (positon == AUTO) {
            MakerUtils.removeMarkers();
        } else if (positon == HUMAN) {
            MakerUtils.removeMarkers();
        }
        // Rebuilt in the same order as mBikeData so a marker's index maps back to its bike.
        if (markerIds == null) {
            markerIds = new ArrayList<>();
        } else {
            markerIds.clear();
        }
        // -1 means no bike has been measured yet, so the first bike is always taken as nearest.
        float distance = -1;
        if (mBikeData != null && !mBikeData.isEmpty()) {

            for (GetBike data : mBikeData) {
                LatLng bike = new LatLng(Double.valueOf(data.latitude), Double.valueOf(data.longitude));
                float disNew = getDistance(mStartPosition, bike);
                // A running minimum: each bike nearer than all earlier ones is drawn in the marked
                // form. For distances 300, 200 and 250 m the first two are marked and the third is
                // not, so more than one bike can be marked.
                if (disNew < distance || distance == -1) {
                    distance = disNew;
                    markerIds.add(MakerUtils.addEmulateData(mAMap, bike, R.drawable.autobike, true));
                } else {
                    markerIds.add(MakerUtils.addEmulateData(mAMap, bike, R.drawable.autobike));
                }
            }
        }
        animator.animEnd();
    }

    /**
     * Set by onLocationGet from the single locate; it is the origin for the nearest-bike marking
     * in getBike.
     */
    private LatLng mStartPosition;

    /**
     * Asks the server for bikes around location, given as "longitude,latitude". The answer is
     * posted to mHandler: DATA_BIKE_SUCCESS with the list, DATA_BIKE_EMPTY, 1 with the server's
     * text, -2 for network failure, -1 for server error, or 120 for re-login.
     */
    private void searchBike(String location) {
        Log.i("searchBike", "parmas: " + location);
        JSONObject js = new JSONObject();
        SearchBikeReq req = new SearchBikeReq(SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()), "1", SPUser.getToken(), "0", location,null);
        js.put("user_find_bike",req);

        // mBikeData and the markers stay as they are until the answer is drawn on the UI thread.
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("searchBike", "onSuccess: " + response);
                // The reply wraps the result under the "user_find_bike" key, so it is parsed
                // twice.
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_find_bike"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    if (StringUtil.isLegal(res.getString("bike_locations"))) {
                        List<GetBike> bikes = null;
                        try {
                            // A parse failure is only logged; bikes stays null and the answer is
                            // treated as empty.
                            bikes = JSON.parseArray(res.getString("bike_locations"), GetBike.class);
                        } catch (Exception e) {
                            Log.i("searchBike", "onSuccess: " + e.getLocalizedMessage());
                        }
                        if (bikes == null || bikes.isEmpty()) {
                            mHandler.obtainMessage(DATA_BIKE_EMPTY).sendToTarget();
                        } else {
                            mHandler.obtainMessage(DATA_BIKE_SUCCESS, bikes).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(DATA_BIKE_EMPTY).sendToTarget();
                    }
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                mHandler.obtainMessage(-2).sendToTarget();
            }

            @Override
            public void onError() {
                mHandler.obtainMessage(-1).sendToTarget();
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Requests the ride communication address. Outcomes are only logged, except a login expiry,
     * which sends message 120.
     */
    private void useBike() {
        //get_usebike_commaddr
        JSONObject js = new JSONObject();
        UseBikeReq req = new UseBikeReq("QHYS", "USER", SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()), "1", SPUser.getToken());
        js.put("get_usebike_commaddr",req);
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("useBike", "onSuccess: " + response);
            }

            @Override
            public void onFailer() {
                Log.i("useBike", "onFailer: ");
            }

            @Override
            public void onError() {
                Log.i("useBike", "onError: ");
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Reserves mCurrentBike, which must be set. The loading dialog is closed by callBackUiThread
     * for any of the answer messages. Success leads to ORDER_BIKE_SUCCESS, which shows the
     * reservation view and starts the countdown.
     */
    private void orderBike() {
        showLoadingDialog();

        JSONObject js = new JSONObject();
        OrderBikeReq req = new OrderBikeReq("QHYS", "USER", SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()),
                mCurrentBike.bikeid, "1", SPUser.getToken());
        js.put("user_order_bike", req);
        Log.i(TAG, "orderBike: " + js.toJSONString());
        Log.i(TAG, "orderBike: param" + JSON.toJSONString(mCurrentBike));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("orderBike", "onSuccess: " + response);

                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_order_bike"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    mHandler.obtainMessage(ORDER_BIKE_SUCCESS).sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                mHandler.obtainMessage(-2).sendToTarget();
                Log.i("orderBike", "onFailer: ");
            }

            @Override
            public void onError() {
                mHandler.obtainMessage(-1).sendToTarget();
                Log.i("orderBike", "onError: ");
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });

    }

    /**
     * Cancels the reservation of mCurrentBike, using the same request body as orderBike under the
     * "user_cancel_order" key. Success leads to CANCEL_ORDER_BIKE_SUCCESS, which resets the map
     * and stops the countdown.
     */
    private void cancelBike() {
        JSONObject js = new JSONObject();
        OrderBikeReq req = new OrderBikeReq("QHYS", "USER", SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()),
                mCurrentBike.bikeid, "1", SPUser.getToken());
        js.put("user_cancel_order", req);
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("cancelBike", "onSuccess: " + response);
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_cancel_order"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    mHandler.obtainMessage(CANCEL_ORDER_BIKE_SUCCESS).sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                mHandler.obtainMessage(-2).sendToTarget();
                Log.i("cancelBike", "onFailer: ");
            }

            @Override
            public void onError() {
                mHandler.obtainMessage(-1).sendToTarget();
                Log.i("cancelBike", "onError: ");
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });

    }

    /**
     * Seconds left on the reservation. 900 is 15 minutes; updata overwrites it with the server's
     * order_period when a reservation is restored.
     */
    private int mClockTime = 900;

    /**
     * Seconds left until refreshBikeData adds a minute to the ride ring.
     */
    private int sec = 60;

    /**
     * Shows the remaining reservation time as mm:ss and schedules the next tick.
     */
    private void orderBikeClock() {
        // At zero the view is hidden and no further tick is posted, which ends the countdown
        // chain.
        if (mClockTime == 0) {
            if (mBikeOrderView != null && mBikeOrderView.getVisibility() == View.VISIBLE) {
                mBikeOrderView.setVisibility(View.GONE);
            }
        } else {
            // The local sec shadows the sec field, so the countdown does not disturb the ride
            // refresh. Example: 125 s gives min 2 and sec 5, shown as "02:05".
            int min = mClockTime / 60;
            int sec = mClockTime % 60;
            String minStr = "00", secStr = "00";
            // A zero part keeps its "00" default; any other part is padded to two digits.
            if (min == 0) {
            } else {
                if (min < 10) {
                    minStr = "0" + String.valueOf(min);
                } else {
                    minStr = String.valueOf(min);
                }
            }
            if (sec == 0) {
            } else {
                if (sec < 10) {
                    secStr = "0" + String.valueOf(sec);
                } else {
                    secStr = String.valueOf(sec);
                }
            }
            String clock = getString(R.string.clock, minStr + ":" + secStr);
            // mBikeOrderView is set before this is called, either by ORDER_BIKE_SUCCESS or by
            // updata.
            mBikeOrderView.setClock(clock);
            // CLOCK_BIKE_SUCCESS decrements mClockTime and calls back into this method. Each tick
            // is posted 1000 ms after the previous one, so the countdown stays alive only through
            // this chain.
            mHandler.sendEmptyMessageDelayed(CLOCK_BIKE_SUCCESS, 1000);
        }

    }

    private void setOnClick() {
        head.setOnClickListener(this);
        refresh.setOnClickListener(this);
        location.setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        custom_service.setOnClickListener(this);
        bn_right.setOnClickListener(this);
        // Tapping a bike marker selects that bike and starts the two-step walking route search;
        // tapping a booked bike gives a toast.
        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                Log.i(TAG, "onMarkerClick: " + marker.getId());

                // While a route is shown, returning false leaves the tap to the map's default
                // handling and keeps the current selection.
                if (isWalkRoute) {
                    return false;
                }
                // The marker's index in markerIds is the bike's index in mBikeData.
                for (int i = 0; i < markerIds.size(); i++) {
                    String id = markerIds.get(i);
                    if (id.equals(marker.getId())) {
                        mCurrentBike = mBikeData.get(i);
                        if (mCurrentBike.isbooked == 1) {
                            mCurrentBike = null;
                        }
                        break;
                    }
                }
                // isWalkRoute is still false here, so the route answer fills the bike info panel
                // before the route itself is drawn.
                if (mCurrentBike != null) {
                    searchRouteResult(
                            new LatLonPoint(mylocation.latitude, mylocation.longitude),
                            new LatLonPoint(marker.getPosition().latitude, marker.getPosition().longitude));
                } else if (marker.getPosition().longitude != mylocation.longitude
                        && marker.getPosition().latitude != mylocation.latitude) {
                    new ToastUtil(MainActivity.this).showShortToast("车辆已被预约");
                }
                // Returning true consumes the tap, so the map adds no default handling of its own.
                return true;
            }
        };
        mAMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * Takes the map only once. setUpMap registers this activity as the map's location source and
     * listener.
     */
    private void init() {
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setUpMap();
        }
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());

    }

    private void setUpMap() {
        Log.i(TAG, "setUpMap: ");
        // Makes the map call activate and deactivate here.
        mAMap.setLocationSource(this);// 设置定位监听
        mAMap.getUiSettings().setZoomControlsEnabled(false);// 是否显示缩放按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        mAMap.getUiSettings().setScaleControlsEnabled(true);// 控制比例尺控件是否显示
        mAMap.getUiSettings().setCompassEnabled(false);
        // Starts at street-level zoom 18; onLocationGet keeps whatever zoom is current.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        mAMap.setMyLocationType(1);

        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnCameraChangeListener(this);
        mAMap.getUiSettings().setRotateGesturesEnabled(false);
        // The built-in location layer is off; onLocationChanged draws its own marker for the user
        // instead.
        mAMap.setMyLocationEnabled(false);
        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.icon_locate_center));
        myLocationStyle.strokeWidth(1);
        myLocationStyle.radiusFillColor(Color.argb(100, 206, 223, 230));
        myLocationStyle.strokeColor(Color.argb(255, 132, 182, 222));
        myLocationStyle.interval(2000);
//设置定位模式
        myLocationStyle.myLocationType(4);
//设置定位蓝点的Style
        mAMap.setMyLocationStyle(myLocationStyle);

        mAMap.setOnMapClickListener(MainActivity.this);

        //选中标识
        mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            public View getInfoWindow(Marker marker) {
                TextView imageView = new TextView(MainActivity.this);
                imageView.setBackgroundResource(R.drawable.latest_bike);
                return imageView;
            }

            /**
             * 监听自定义infowindow contents事件回调
             */
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        // Tapping any info window shows the same nearest-bike toast.
        AMap.OnInfoWindowClickListener listener = new AMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                new ToastUtil(MainActivity.this).showShortToast("离我最近");
            }
        };
        mAMap.setOnInfoWindowClickListener(listener);

    }

    /**
     * Makes this activity receive the shared LocationTask's results. It is called again in
     * onRestart because other screens take over the same task.
     */
    private void setupLocation() {
        mLocationTask = LocationTask.getInstance(getApplicationContext());
        mLocationTask.setOnLocationGetListener(this);
    }

    /**
     * Starts a new blue 10-pixel line with no points. Calling it at each ride start keeps one
     * ride's points out of the next.
     */
    private void initpolyline() {
        mPolyoptions = new PolylineOptions();
        mPolyoptions.width(10f);
        mPolyoptions.color(Color.BLUE);

    }

    /**
     * The path is written as a JSON text file, then zipped and uploaded. The .txt and .zip names
     * share the prefix from getTravelFileName(bike_code). A zip failure is only logged, and the
     * upload is still attempted. An upload error shows the network-failure toast, and the record
     * is then saved without a track file.
     */
    private void uploadZip() {
        // Files are written to, and zipped in, a fixed folder on external storage.
        String cameraPath = "/storage/emulated/0/usbike/";
        //压缩行程

        String fileInpath = Utility.getTravelFileName(bike_code);
        final String mFileTxtName = fileInpath + ".txt";
        // The text file holds a JSON array of the track's latitude and longitude pairs, as built
        // by getPathLineString.
        FileUtils.getInstance().writeTxtToFile(getPathLineString(record.getPathline()), cameraPath, mFileTxtName);
        // Set before the upload so saveRecord can report the name once the upload succeeds.
        mFileName = fileInpath + ".zip";
        File txtFile = new File(cameraPath + mFileTxtName);
        LinkedList<File> files = new LinkedList<>();
        files.add(txtFile);
        try {
            ZipUtils.zipFiles(files, new File(cameraPath + mFileName));
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Success continues the ride-end chain with FLAG_UPLOAD_PATH_SUCCESS, which runs
        // saveRecord.
        OKHttp.getInstance().upload(cameraPath + mFileName, mFileName, new OKHttp.NetWorkuploadRequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("saveRecord", "onSuccess:zip " + response);
                mHandler.obtainMessage(FLAG_UPLOAD_PATH_SUCCESS).sendToTarget();
            }

            @Override
            public void onError() {
                Log.i("saveRecord", "onError: zip");
                // The user is told, and the ride is still reported, without a track.
                mFileName = null;
                mHandler.obtainMessage(-2).sendToTarget();
                mHandler.obtainMessage(FLAG_UPLOAD_PATH_SUCCESS).sendToTarget();
            }
        });
    }

    /**
     * JSON text of the ride's finish data, taken from the socket push or the status answer.
     * FLAG_UPLOAD_RECODE_SUCCES parses it into UseBikeFinish for the finish screen.
     */
    private String finish_str;

    /**
     * 保存行程
     */
    private void saveRecord() {
        if (record != null) {
            showLoadingDialog();
            BikeRecord start = null, end = null;
            // The first and last recorded fixes are the ride's ends. With no fixes the start is an
            // empty BikeRecord and the end is the last own fix.
            if (!record.getPathline().isEmpty()) {
                start = new BikeRecord(record.getPathline().get(0).getLatitude(), record.getPathline().get(0).getLongitude());
                end = new BikeRecord(record.getPathline().get(record.getPathline().size() - 1).getLatitude()
                        , record.getPathline().get(record.getPathline().size() - 1).getLongitude());
            } else {
                start = new BikeRecord();
                end = new BikeRecord(mylocation.latitude, mylocation.longitude);
            }

            JSONObject js = new JSONObject();
            String startTime, endTime;
            // A resumed ride has no recorded start time of its own, so the server's use_starttime
            // from the user info is used instead.
            if (StringUtil.isLegal(record.getStartTime())) {
                startTime = record.getStartTime();
            } else {
                startTime = userGetInfoReq.use_starttime;
            }
            if (StringUtil.isLegal(record.getEndTime())) {
                endTime = record.getEndTime();
            } else {
                endTime = StringUtil.getTime();
            }

            Date date = null;
            float time;
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Minutes come from the ring when it has counted any; otherwise they are computed from
            // use_starttime to now. Example: a start 25 min 30 s ago gives 1530000 ms, then 1530
            // s, then 25 with long division, so 25.0.
            if (mBikeRind.getTime() <= 0 && StringUtil.isLegal(userGetInfoReq.use_starttime)) {
                try {
                    date = dateFormat.parse(userGetInfoReq.use_starttime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                long diff = new Date().getTime() - date.getTime();
                time = diff / (1000) / 60;
            } else {
                time = mBikeRind.getTime();
            }

            // An empty file name is sent when the track upload failed.
            UserRecordReq data = new UserRecordReq("QHYS", "USER", SPUser.getPhoneNum(),
                    SPUser.getUserId() + "", bike_code,
                    startTime, endTime, String.valueOf(time), record.getDistance(), JSON.toJSONString(start), JSON.toJSONString(end),
                    StringUtil.isLegal(mFileName) ? mFileName : "", "1", SPUser.getToken());
            Log.i(TAG, "saveRecord: send " + JSON.toJSONString(data));
            // The request is serialized and parsed again so it goes into the body as a JSON
            // object, not a string.
            js.put("user_report_use_bike", JSON.parseObject(JSON.toJSONString(data)));
            NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
                @Override
                public void onSuccess(String response) {
                    Log.i(TAG, "saveRecord: " + response);
                    JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_report_use_bike"));
                    if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                        mHandler.obtainMessage(FLAG_UPLOAD_RECODE_SUCCES).sendToTarget();
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = res.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }

                @Override
                public void onFailer() {
                    mHandler.obtainMessage(-2).sendToTarget();
                }

                @Override
                public void onError() {
                    mHandler.obtainMessage(-1).sendToTarget();
                }

                @Override
                public void onLogin() {
                    mHandler.sendEmptyMessage(120);
                }
            });
        }

    }


    /**
     * Sums the straight-line distances in metres between consecutive fixes. For fixes 100 m and
     * then 50 m apart it returns 150. A null list, an empty list or a single fix gives 0.
     */
    private float getDistance(List<AMapLocation> list) {
        float distance = 0;
        if (list == null || list.size() == 0) {
            return distance;
        }
        for (int i = 0; i < list.size() - 1; i++) {
            AMapLocation firstpoint = list.get(i);
            AMapLocation secondpoint = list.get(i + 1);
            LatLng firstLatLng = new LatLng(firstpoint.getLatitude(),
                    firstpoint.getLongitude());
            LatLng secondLatLng = new LatLng(secondpoint.getLatitude(),
                    secondpoint.getLongitude());
            double betweenDis = AMapUtils.calculateLineDistance(firstLatLng,
                    secondLatLng);
            distance = (float) (distance + betweenDis);
        }
        return distance;
    }

    /**
     * Straight-line distance in metres between two points, as a float.
     */
    private float getDistance(LatLng firstLatLng, LatLng secondLatLng) {
        float distance = 0;

        double betweenDis = AMapUtils.calculateLineDistance(firstLatLng,
                secondLatLng);
        distance = (float) (distance + betweenDis);
        return distance;
    }

    /**
     * Returns the fixes as a JSON array of BikeRecord latitude and longitude pairs, or an empty
     * string when there are none. This is the content of the uploaded track file.
     */
    private String getPathLineString(List<AMapLocation> list) {
        if (list == null || list.size() == 0) {
            return "";
        }
        StringBuffer pathline = new StringBuffer();
        List<BikeRecord> record = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            AMapLocation location = list.get(i);
            String locString = amapLocationToString(location);
            pathline.append(locString);
            record.add(new BikeRecord(location.getLatitude(), location.getLongitude()));
        }
        return JSON.toJSONString(record);
    }

    /**
     * Formats one fix as brace-wrapped "key:value" text with a trailing comma.
     */
    private String amapLocationToString(AMapLocation location) {
        StringBuffer locString = new StringBuffer();
        locString.append("{");
        locString.append("latitude:" + location.getLatitude()).append(",");
        locString.append("longitude:" + location.getLongitude()).append(",");
        locString.append("provider:" + location.getProvider()).append(",");
        locString.append("time:" + location.getTime()).append(",");
        locString.append("speed:" + location.getSpeed()).append(",");
        locString.append("bearing:" + location.getBearing());
        locString.append("},");
        return locString.toString();
    }

    /**
     * Registers MessageReceiver for user-info updates pushed by other screens and for the ride
     * socket service's messages. It is unregistered in onDestroy.
     */
    private void initReceiver() {
        smsBroadCastReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.zaldaria.usebike.main_user_info");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_deposit");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_recharge");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_alias");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_photos");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_mobile_phone");
        intentFilter.addAction("com.zaldaria.usebike.Socket.ReadMsg");
        intentFilter.addAction("main_action_connect");

        intentFilter.addAction("com.zaldaria.usebike.Socketdisconnect");
        intentFilter.addAction("query_bike_status");
        intentFilter.addAction("query_user_use_bike_status");
        // From API 33 a runtime receiver must state whether it is exported. Not exported means
        // broadcasts from other apps do not reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsBroadCastReceiver, intentFilter);
        }
    }

    /**
     * Applies each broadcast action to the shared state. Socket answers are turned into mHandler
     * messages or into direct UI changes.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                String action = data.getAction();

                if ("com.zaldaria.usebike.main_user_info".equals(action)) {
                } else if ("com.zaldaria.usebike.main_user_info_deposit".equals(action)) {
                    // Keeps the local deposit current, since the scan button checks it.
                    userGetInfoReq.deposit = data.getDoubleExtra("deposit", 0.00D);
                } else if ("com.zaldaria.usebike.main_user_info_recharge".equals(action) ||
                        "com.zaldaria.usebike.main_user_info_present".equals(action)) {

                } else if ("com.zaldaria.usebike.main_user_info_user_alias".equals(action)) {
                    userGetInfoReq.user_alias = data.getStringExtra("user_alias");
                } else if ("com.zaldaria.usebike.main_user_info_user_photos".equals(action)) {
                    userGetInfoReq.user_photos = data.getStringExtra("user_photos");
                    // updata reloads the avatar but also re-checks the reservation and ride
                    // fields, so it repeats those steps when they are set.
                    updata();
                } else if ("com.zaldaria.usebike.main_user_info_mobile_phone".equals(action)) {
                    userGetInfoReq.mobile_phone = data.getStringExtra("mobile_phone");

                } else if ("com.zaldaria.usebike.Socket.ReadMsg".equals(action)) {
                    String readData = data.getStringExtra("data");
                    Log.i(TAG, "onReceive: " + readData);
                    JSONObject object = JSON.parseObject(readData);
                    if (isStartUseBike && object != null && StringUtil.isLegal(object.getString("user_use_finish"))) {
                        // Only a ride of this map ends here: a swap that ends on the maintainer map
                        // above it pushes the same message.
                        Message msg = mHandler.obtainMessage(FLAG_CLOSE_BIKE);
                        finish_str = object.getString("user_use_finish");
                        msg.sendToTarget();
                    }
                } else if ("query_bike_status".equals(action)) {
                    Log.i("MySocketNetWork", "Main query_bike_status");
                    String d = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(d)) {
                        JSONObject js = JSON.parseObject(d);
                        JSONObject jsdata = js.getJSONObject("query_user_use_bike_status");
                        String code = jsdata.getString("return_code");
                        if ("SUCCESS".equals(code)) {
                            // An empty lock_time means the bike is still unlocked, so the ride is
                            // resumed: the ring is shown, the elapsed minutes are restored and the
                            // per-second refresh starts.
                            if (!StringUtil.isLegal(jsdata.getString("lock_time"))) {
                                socketConnect=true;
                                isStartUseBike = true;
                                mBikeRind.setVisibility(View.VISIBLE);
                                bike_code = userGetInfoReq.use_bikecode;
                                mBikeRind.setPamras(bike_code);
                                Date date = null;
                                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//所要转换的字符串格式
                                try {
                                    date = dateFormat.parse(userGetInfoReq.use_starttime);
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                                Date now = new Date();
                                // Long division truncates before ceil, so 90 s since the start
                                // gives 1 minute; an unparsable start shows 1.
                                long diff = date == null ? 0 : now.getTime() - date.getTime();
                                float time = diff / (1000) / 60;
                                if (date == null) {

                                    mBikeRind.setClock(1);
                                } else {
                                    mBikeRind.setClock((int) Math.ceil( time));
                                }
                                mBikeRind.setRemmile(userGetInfoReq.use_remmiles);
                                mBikeRind.setDistance("0.00");
                                record.setStartTime(userGetInfoReq.use_starttime);
                                // Restarts the per-second ring refresh for the resumed ride, in
                                // place of any refresh already running.
                                mHandler.removeMessages(REFRESH_BIKE_DATA);
                                mHandler.sendEmptyMessageDelayed(REFRESH_BIKE_DATA, 1000);
                            } else {//停车
                                Message msg = mHandler.obtainMessage(FLAG_UPLOAD_PATH_SUCCESS);
                                msg.sendToTarget();
                            }
                        }

                    }
                } else if ("query_user_use_bike_status".equals(action)) {
                    String d = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(d)) {
                        JSONObject js = JSON.parseObject(d);
                        JSONObject jsdata = js.getJSONObject("query_user_use_bike_status");
                        String code = jsdata.getString("return_code");
                        if ("SUCCESS".equals(code)) {
                            if (!StringUtil.isLegal(jsdata.getString("lock_time"))) {
                                // Still unlocked: opens the local fee page, titled with the third
                                // entry of the question array.
                                String[] question = getResources().getStringArray(R.array.question);
                                List<String> dataList = new ArrayList<>(Arrays.asList(question));
                                Intent intent = new Intent(MainActivity.this, LoadUrlActivity.class);
                                intent.putExtra("title", dataList.get(2));
                                intent.putExtra("url", "file:///android_asset/H5/money.html");
                                startActivity(intent);
                            } else {
                                // Locked: the status object becomes finish_str, and the ride-end
                                // chain starts.
                                Message msg = mHandler.obtainMessage(FLAG_CLOSE_BIKE);
                                finish_str = js.getString("query_user_use_bike_status");
                                msg.sendToTarget();
                            }
                        }
                    }
                } else if ("com.zaldaria.usebike.Socketdisconnect".equals(action)) {
                    // Reconnects at once only when the network is up; otherwise
                    // connectivityChangeReceiver reconnects when the network returns during a
                    // ride.
                    socketConnect=false;
                    if(netWorkConnect){
                        ConnectSocket();
                    }

                }
            }
        }

    }

    /**
     * The MapView must get each lifecycle call the activity gets.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    /**
     * Back on the map from another screen. The maintainer and adopter maps clear the shared
     * markers and stop the shared location task, and the user's info (the role switch routes on
     * it) may have changed meanwhile. So the map takes the location task back and, unless a bike
     * is selected or reserved or a ride runs, locates, searches bikes and reloads the info.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        // Fixes from the shared task come back to this screen again.
        setupLocation();
        if (!isWalkRoute && !isStartUseBike) {
            resetMap();
            GetInfo();
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        mListener = listener;
        startlocation();
    }

    @Override
    public void deactivate() {
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }


    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        // Both receivers registered in onCreate are released here, together with the location
        // client, the location task and the markers.
        super.onDestroy();
        mMapView.onDestroy();
        deactivate();
        // Stops the shared location task.
        mLocationTask.onDestroy();
        MakerUtils.removeMarkers();
        unregisterReceiver(smsBroadCastReceiver);
        DeviceNetUtil.unregisterReceiver(this, connectivityChangeReceiver);
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onLocationChanged(AMapLocation amapLocation) {

        if (amapLocation != null) {
            if (amapLocation != null
                    && amapLocation.getErrorCode() == 0) {
                mylocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (seftMarker != null) {
                    seftMarker.remove();
                    seftMarker.destroy();
                }
                // The first fix centers on the user. Later fixes move to the center pin's
                // position, which is the current screen center, so the view stays where the user
                // panned it.
                if (!isOver) {
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mylocation));
                } else {
                    mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mPositionMark.getPosition()));
                }
                isOver = true;
                seftMarker = MakerUtils.addPosition(mAMap, mylocation, R.drawable.icon_position);

                if (isStartUseBike) {
                    // The ride's first fix becomes its start point and gets the start marker.
                    if (record.getStartpoint() == null) {
                        record.setStartpoint(amapLocation);
                        LatLng  startPoint = new LatLng(amapLocation.getLatitude(),amapLocation.getLongitude());
                        mOriginStartMarker = mAMap.addMarker(new MarkerOptions()
                                .position(startPoint)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
                    }
                    mPolyoptions.add(mylocation);
                    Log.i(TAG, "saveRecord: " + amapLocation.getLatitude() + " " + amapLocation.getLongitude());
                    record.addpoint(amapLocation);

                    redrawline();
                }
            } else {


                String errText = "定位失败," + amapLocation.getErrorCode() + ": "
                        + amapLocation.getErrorInfo();
                Log.i("AmapErr", errText);
            }
        }
    }

    /**
     * Draws a stored track with start and end markers. It returns early when the point list, start
     * or end is missing.
     */
    private void showRecord() {

        List<AMapLocation> recordList = record.getPathline();
        AMapLocation startLoc = record.getStartpoint();
        AMapLocation endLoc = record.getEndpoint();
        if (recordList == null || startLoc == null || endLoc == null) {

            return;
        }
        LatLng startPoint = new LatLng(startLoc.getLatitude(), startLoc.getLongitude());
        LatLng endPoint = new LatLng(endLoc.getLatitude(), endLoc.getLongitude());
        mOriginLatLngList = Util.parseLatLngList(recordList);
        addOriginTrace(startPoint, endPoint, mOriginLatLngList);

    }
    /**
     * Adds the track line, the start and end markers and a walker marker at the start, and fits
     * the camera to the track with 50-pixel padding. A failed camera move is only logged, and the
     * walker marker is still added.
     */
    private void addOriginTrace(LatLng startPoint, LatLng endPoint, List<LatLng> originList) {
        mOriginPolyline = mAMap.addPolyline(new PolylineOptions().
                color(Color.BLUE).addAll(originList));
        mOriginStartMarker = mAMap.addMarker(new MarkerOptions()
                .position(startPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));
        mOriginEndMarker = mAMap.addMarker(new MarkerOptions()
                .position(endPoint)
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.end)));
        try {
            Log.i(TAG, "addOriginTrace: ");
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOriginRoleMarker = mAMap.addMarker(new MarkerOptions().position(startPoint).icon(
                BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.walk))));
    }
    /**
     * Bounds covering every trace point; with no list it builds from an empty builder.
     */
    private LatLngBounds getBounds() {
        LatLngBounds.Builder b = LatLngBounds.builder();
        if (mOriginLatLngList == null) {

            return b.build();
        }
        for (int i = 0; i < mOriginLatLngList.size(); i++) {
            b.include(mOriginLatLngList.get(i));
        }
        return b.build();
    }
    /**
     * The ride's line is replaced by the whole polyline on every fix. The markers on the map stay.
     */
    private void redrawline() {

        // The old ride line is removed before the full line is added again, so only one copy is
        // ever on the map.
        if (mPolyoptions.getPoints().size() > 0) {
            if (mOriginPolyline != null) {
                mOriginPolyline.remove();
            }
            mOriginPolyline = mAMap.addPolyline(mPolyoptions);
        }

    }

    /**
     * Creates at most one client: high accuracy, a fix every 2000 ms, each delivered to
     * onLocationChanged.
     */
    private void startlocation() {
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mLocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mLocationOption.setInterval(2000);
            mLocationClient.setLocationOption(mLocationOption);
            // 启动定位
            mLocationClient.startLocation();
        }

    }

    /**
     * BaseActivity's right-button hook; the toolbar is hidden, and this does nothing.
     */
    @Override
    protected void handleRightFlow() {

    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.refresh) {
            // The spin stops when the answer's markers are drawn (getBike).
            animator.animStart();
            searchBike(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition().latitude);
        } else if (v.getId() == R.id.location) {
            if (isStartUseBike) {

                new ToastUtil(this).showShortToast(R.string.opration_tips);
            } else {
                mAMap.moveCamera(CameraUpdateFactory.changeLatLng(mylocation));
            }

        } else if (v.getId() == R.id.scan) {

            if (isStartUseBike) {

                new ToastUtil(this).showShortToast(R.string.opration_tips);
            } else {

                // User info is needed to check deposit and balance. Until GetInfo answers, a tap
                // shows a service error.
                if (userGetInfoReq == null) {
                    Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                    return;
                }
                // A positive deposit with a balance of zero or more opens the scanner. A negative
                // balance opens the top-up screen, and no deposit opens the deposit screen.
                // Example: a deposit of 0 opens the deposit screen whatever the balance.
                if (userGetInfoReq.deposit>0.00) {
                    if(userGetInfoReq.recharge>=0.00){
                        Intent intent = new Intent();
                        intent.setClass(this, ScanCodeActivity.class);
                        startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
                    }else{//去充值
                        Intent intent = new Intent(this, RechargeActivity.class);
                        startActivityForResult(intent, CN_RECHARGE_SUCCESS);
                    }

                } else {
                    Toast.makeText(this, "暂未交押金，请交押金再用车！", Toast.LENGTH_SHORT).show();
                    Intent intent = new Intent(this, DepositRechargeActivity.class);
                    startActivityForResult(intent, CN_DEPOSITRECHARGE_SUCCESS);
                }

            }

        } else if (v.getId() == R.id.custom_service) {
            if (isStartUseBike) {
                new ToastUtil(this).showShortToast(R.string.opration_tips);
            } else {
                feedbackDialog.show();
            }

        } else if (v.getId() == R.id.head) {
            if (isStartUseBike) {
                new ToastUtil(this).showShortToast(R.string.opration_tips);
            } else {
                Intent intent = new Intent(MainActivity.this, ProfileActivity.class);
                startActivity(intent);
            }

        } else if (v.getId() == R.id.bn_right) {
            if (isStartUseBike) {
                new ToastUtil(this).showShortToast(R.string.opration_tips);
            } else {
                roleSwitchDialog.show();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (SCANNIN_GREQUEST_CODE == requestCode) {

                if (data != null) {
                    String result = data.getStringExtra("result");

                    // The bike id is the text after "id=". For "...?id=123" it is "123". Text
                    // without "id=" splits into one part and gets the wrong-code toast.
                    String[] strs = result.split("id=");
                    if (strs != null && strs.length > 1 && !TextUtils.isEmpty(strs[1])) {
                        Intent intent = new Intent(this, UnlockBikeLoadingActivity.class);
                        intent.putExtra("result", strs[1]);
                        intent.putExtra("user_role", "1");
                        // The unlock screen's result returns as USE_BIKE and starts the ride.
                        startActivityForResult(intent, USE_BIKE);
                    } else {
                        Toast.makeText(this, "二维码有误，请确认后再扫描，谢谢！", Toast.LENGTH_SHORT).show();
                    }
                }
            } else if (requestCode == OPEN_PROFIT) {
                Intent intent = new Intent(this, MainProfitActivity.class);
                startActivity(intent);
            } else if (requestCode == USE_BIKE) {
                isFromUnLock = true;
                isStartUseBike = true;
                socketConnect=true;
                mBikeRind.setVisibility(View.VISIBLE);
                bike_code = data.getStringExtra("bike_code");
                mBikeRind.setPamras(bike_code);
                mBikeRind.setClock(1);
                mBikeRind.setRemmile(data.getStringExtra("use_remmiles"));
                mBikeRind.setDistance("0.00");
                // The ride gets its own track.
                record = new PathRecord();
                initpolyline();
                record.setStartTime(data.getStringExtra("unlock_time"));
                // The user info holds the ride, as for a resumed one: the status answer after the
                // ride socket reconnects reads it.
                userGetInfoReq.use_bikecode = bike_code;
                userGetInfoReq.use_starttime = data.getStringExtra("unlock_time");
                userGetInfoReq.use_remmiles = data.getStringExtra("use_remmiles");
                use_host = data.getStringExtra("use_host");
                use_port = data.getIntExtra("use_port", 0);
                mHandler.sendEmptyMessageDelayed(REFRESH_BIKE_DATA, 1000);

            } else if (requestCode == CN_DEPOSITRECHARGE_SUCCESS) {
                if (data != null) {
                    String deposit = data.getStringExtra("deposit");
                    // The paid amount arrives as text and is added to the local deposit, which is
                    // then saved.
                    userGetInfoReq.deposit = userGetInfoReq.deposit + Double.valueOf(deposit);
                    SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                    Toast.makeText(this, "押金充值成功，请继续用车", Toast.LENGTH_SHORT).show();
                }
            }else if (requestCode == CN_RECHARGE_SUCCESS) {
                if (data != null) {
                    // Each amount is added only when present; both go into the saved user info.
                    String charge_amount = data.getStringExtra("charge_amount");
                    String present_amount = data.getStringExtra("present_amount");
                    if (!TextUtils.isEmpty(charge_amount)) {
                        userGetInfoReq.recharge = userGetInfoReq.recharge + Double.valueOf(charge_amount);
                    }
                    if (!TextUtils.isEmpty(present_amount)) {
                        userGetInfoReq.present = userGetInfoReq.present + Double.valueOf(present_amount);
                    }
                    SPUser.saveUserInfo(JSON.toJSONString(userGetInfoReq));
                }
            }
        }

    }

    //刷新骑行时间和里程
    private void refreshBikeData() {
        if (sec == 0) {
            mBikeRind.setClock(mBikeRind.getTime() + 1);
            sec = 60;
        }
        Log.i(TAG, "refreshBikeData: " + sec + " " + mBikeRind.getTime());
        sec--;
        // Track metres converted to kilometres and rounded half up to two places. Example: 1567 m
        // gives 1.567, shown as 1.57.
        float dis = getDistance(record.getPathline()) / 1000;
        BigDecimal big = new BigDecimal(dis);

        mBikeRind.setDistance(String.valueOf(big.setScale(2, BigDecimal.ROUND_HALF_UP).floatValue()));
        // The chain stops once the ride ends, because FLAG_CLOSE_BIKE clears isStartUseBike.
        if (isStartUseBike) {
            mHandler.sendEmptyMessageDelayed(REFRESH_BIKE_DATA, 1000);
        }
    }

    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        Log.i(TAG, "onCameraChangeFinish: " + mPositionMark.getPosition().latitude + " --- " + mPositionMark.getPosition().longitude + " --- ");
        boolean isOverArea = false;
        if (mPositionMarkLatlng == null) {
            isOverArea = true;
        } else if(getDistance(mPositionMarkLatlng,new LatLng(mPositionMark.getPosition().latitude ,mPositionMark.getPosition().longitude))>=500){
            isOverArea = true;
        }
        if(!isWalkRoute&&!isStartUseBike&&isOverArea){
            searchBike(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition().latitude);
            mPositionMarkLatlng = new LatLng(mPositionMark.getPosition().latitude ,mPositionMark.getPosition().longitude);
        }
    }

    @Override
    public void onMapLoaded() {
        Log.i(TAG, "onMapLoaded: ");
        markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f, 0.9f);
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.icon_locate)));
        mPositionMark = mAMap.addMarker(markerOptions);
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mPositionMark.setToTop();
        mPositionMark.setZIndex(10000);


        mLocationTask.startSingleLocate();
    }

    @Override
    public void onLocationGet(PositionEntity entity) {
        Log.i(TAG, "onLocationGet: ");
        RouteTask.getInstance(getApplicationContext()).setStartPoint(entity);
        mStartPosition = new LatLng(entity.latitue, entity.longitude);
        CameraUpdate cameraUpate = CameraUpdateFactory.newLatLngZoom(
                mStartPosition, mAMap.getCameraPosition().zoom);
        mAMap.animateCamera(cameraUpate);
        MakerUtils.removeMarkers();
        getBike(tabPostion);
    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {
        Log.i(TAG, "onRegecodeGet: ");
    }

    public void onInitNaviSuccess() {

    }

    public void onStartNavi(int i) {

    }


    /**
     * Applies fresh user info. It loads the avatar, restores a reservation when order_period is
     * non-zero, and resumes a ride when use_bikecode is set and the ride was not begun on this
     * screen.
     */
    private void updata() {
        if (!TextUtils.isEmpty(userGetInfoReq.user_photos)) {
            String urlImg = "http://app.bikeshare.example:8080/" + userGetInfoReq.user_photos;
            ImageUtil.getUtils().centerCropImage(this, urlImg, head);
        }
        if (userGetInfoReq.order_period != 0) {
            // The countdown resumes from the server's remaining seconds rather than from 15
            // minutes.
            mClockTime = userGetInfoReq.order_period;

            // The cancel listener is attached only the first time the view is fetched.
            if (mBikeOrderView == null) {
                mBikeOrderView = (OrderBikeSuccessView) findViewById(R.id.order_success);
                mBikeOrderView.setOnEventListener(new OnDialogEventListener() {
                    @Override
                    public void onEvent(int flag) {
                        final MyAlertDialog dialog = new MyAlertDialog(MainActivity.this, "每天最多取消预约3次,是否取消预约", getString(R.string.confirm), getString(R.string.cancel));
                        dialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                dialog.dismiss();
                                cancelBike();
                                mBikeOrderView.setVisibility(View.GONE);

                            }

                            @Override
                            public void doCancel() {
                                dialog.dismiss();

                            }
                        });
                        dialog.show();
                    }
                });
            }
            // A placeholder bike carrying only the reserved id, so cancelBike has an id to send.
            if (mCurrentBike == null) {
                mCurrentBike = new GetBike();
            }
            mCurrentBike.bikeid = userGetInfoReq.order_bikecode;
            bike_code = userGetInfoReq.order_bikecode;
            showLoadingDialog();
            LocaltionUtil.getAddress(MainActivity.this, new LatLonPoint(Double.valueOf(userGetInfoReq.order_latitude),
                    Double.valueOf(userGetInfoReq.order_longitude)), new LocaltionUtil.OnSearchAddressResult() {
                @Override
                public void onAddressResult(String address) {
                    closeLoadingDialog();
                    bikeAddress = address;
                    mBikeOrderView.setPamras(bikeAddress,bike_code);
                    orderBikeClock();
                    mBikeOrderView.setVisibility(View.VISIBLE);
                    // Set before the search, so the route answer takes the drawing branch and the
                    // route is drawn. A null own fix produces the locating toast instead of a
                    // route.
                    isWalkRoute = true;
                    searchRouteResult(mylocation == null ? null
                            : new LatLonPoint(mylocation.latitude, mylocation.longitude),
                            new LatLonPoint(Double.valueOf(userGetInfoReq.order_latitude), Double.valueOf(userGetInfoReq.order_longitude)));
                }

                @Override
                public void onError() {
                    closeLoadingDialog();
                    new ToastUtil(MainActivity.this).showShortToast(R.string.address_error);
                }
            });
        }
        if (StringUtil.isLegal(userGetInfoReq.use_bikecode)) {
            // The socket's status answer (query_bike_status) decides whether the ride resumes or
            // is reported as finished.
            if (!isFromUnLock) {
                Log.i("MySocketNetWork", "Update");
                bike_code = userGetInfoReq.use_bikecode;
                use_host = userGetInfoReq.use_host;
                use_port = userGetInfoReq.use_port;
                // The resumed ride gets its own track.
                record = new PathRecord();
                initpolyline();
                ConnectSocket();
            }

        }

    }

    /**
     * Starts the socket service with the ride server address and a status query tagged
     * "query_bike_status", whose answer returns through MessageReceiver. The start time comes from
     * userGetInfoReq, which the USE_BIKE result also fills.
     */
    private void ConnectSocket() {
        Intent intent = new Intent(this, SocketNetWork.class);
        intent.setAction("main_action_connect");
        intent.putExtra("data_server_ip", use_host);
        intent.putExtra("data_server_port", use_port);

        JSONObject jsData = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        jsData.put("query_user_use_bike_status", JSON.parseObject(JSON.toJSONString(new QueryUserUseBikeStatus(mPhoneNum, mUserId,
                bike_code, userGetInfoReq.use_starttime, "1", mToken))));
        intent.putExtra("action", "query_bike_status");
        intent.putExtra("data", jsData.toJSONString());
        startService(intent);
    }

    /**
     * Sends the same status query over NetWork when the socket is connected. "-1" forces a logout
     * (102), an empty lock_time opens the fee page (103), and a lock_time ends the ride through
     * FLAG_CLOSE_BIKE.
     */
    private void QueryUserUseBikeStatus() {
        JSONObject jsData = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        jsData.put("query_user_use_bike_status", JSON.parseObject(JSON.toJSONString(new QueryUserUseBikeStatus(mPhoneNum, mUserId,
                bike_code, record.getStartTime(), "1", mToken))));
        NetWork.getInstance().request(MainActivity.this, jsData.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                //{"query_user_use_bike_status":{"return_code":"SUCCESS"}}
                Log.i("user_get_info", response);
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject js = JSON.parseObject(response);
                    JSONObject data = js.getJSONObject("query_user_use_bike_status");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        if (!StringUtil.isLegal(data.getString("lock_time"))) {
                            mHandler.sendEmptyMessage(103);
                        } else {
                            Message msg = mHandler.obtainMessage(FLAG_CLOSE_BIKE);
                            finish_str = js.getString("query_user_use_bike_status");
                            msg.sendToTarget();
                        }
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }

            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Fetches the user info. A "-1" reply forces a logout (102). On success the info is saved in
     * SPUser and parsed into userGetInfoReq, and message 100 runs updata.
     */
    private void GetInfo() {
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_get_info", JSON.parseObject(JSON.toJSONString(new UserGetInfo(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(MainActivity.this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("user_get_info", response);
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject data = JSON.parseObject(response).getJSONObject("user_get_info");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        SPUser.saveUserInfo(data.toString());
                        userGetInfoReq = JSON.parseObject(data.toString(), UserGetInfoReq.class);
                        mHandler.sendEmptyMessage(100);
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }

            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    //获取最新活动
    private void GetLastestActivitiesPromotion() {
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("get_lastest_activities_promotion", JSON.parseObject(JSON.toJSONString(new GetLastestActivitiesPromotion(mPhoneNum, mUserId, "1", mToken))));
        NetWork.getInstance().request(MainActivity.this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("user_get_info", response);
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject data = JSON.parseObject(response).getJSONObject("get_lastest_activities_promotion");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        content_url = data.getString("content_url");
                        jump_url = data.getString("jump_url");
                        main_title=data.getString("main_title");
                        sub_title=data.getString("sub_title");
                        mHandler.sendEmptyMessage(104);
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }

            }

            @Override
            public void onFailer() {
                Log.i("Request", "onFailer");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("Request", "onError");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }


    @Override
    protected void callBackUiThread(Message msg) {
        closeLoadingDialog();
        switch (msg.what) {
            case -3:
                head.setImageResource(R.drawable.head_icon2);
                break;
            case -2:
                Toast.makeText(MainActivity.this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(MainActivity.this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(MainActivity.this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                updata();
                break;
            case 101:
                // The message carries raw image bytes, which are decoded for the avatar.
                byte[] bytes = (byte[]) msg.obj;
                Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                head.setImageBitmap(bitmap);
                break;
            // 102 and 120 both clear the saved login and open the login screen.
            case 102:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 103:
                String[] question = getResources().getStringArray(R.array.question);
                List<String> dataList = new ArrayList<>(Arrays.asList(question));
                Intent intentUrl = new Intent(this, LoadUrlActivity.class);
                intentUrl.putExtra("title", dataList.get(2));
                intentUrl.putExtra("url", "file:///android_asset/H5/money.html");
                startActivity(intentUrl);
                break;
            case 104:
                LastestActivitiesDialog lastestActivitiesDialog = new LastestActivitiesDialog(this, content_url);
                lastestActivitiesDialog.setOnEventListener(new OnDialogEventListener() {
                    @Override
                    public void onEvent(int flag) {
                        // Flag 2 is the dialog's open action, which shows the promotion link with
                        // its titles.
                        if(flag==2){
                            Intent intentUrl = new Intent(MainActivity.this, UrlActivity.class);
                            intentUrl.putExtra("title", "活动");
                            intentUrl.putExtra("url", jump_url);
                            intentUrl.putExtra("main_title",main_title);
                            intentUrl.putExtra("sub_title",sub_title);
                            startActivity(intentUrl);
                        }
                    }
                });
                lastestActivitiesDialog.show();
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            // Either answer replaces mBikeData and redraws it, so the markers on the map are always
            // those of mBikeData.
            case DATA_BIKE_EMPTY:
                Toast.makeText(MainActivity.this, "附近暂无单车", Toast.LENGTH_SHORT).show();
                // falls through: an empty answer carries no list
            case DATA_BIKE_SUCCESS:
                mBikeData = (List<GetBike>) msg.obj;
                getBike(AUTO);
                break;
            case ORDER_BIKE_SUCCESS:
                // The info panel is replaced by the reservation view, whose cancel button asks for
                // confirmation before cancelBike. The countdown starts from mClockTime.
                mOrderBikeView.setVisibility(View.GONE);
                mBikeOrderView = (OrderBikeSuccessView) findViewById(R.id.order_success);
                mBikeOrderView.setPamras(bikeAddress,mCurrentBike.bikeid);
                mBikeOrderView.setOnEventListener(new OnDialogEventListener() {
                    @Override
                    public void onEvent(int flag) {
                        final MyAlertDialog dialog = new MyAlertDialog(MainActivity.this, "每天最多取消预约3次,是否取消预约", getString(R.string.confirm), getString(R.string.cancel));
                        dialog.setClicklistener(new MyAlertDialog.ClickListenerInterface() {
                            @Override
                            public void doConfirm() {
                                dialog.dismiss();
                                cancelBike();
                                mBikeOrderView.setVisibility(View.GONE);

                            }

                            @Override
                            public void doCancel() {
                                dialog.dismiss();

                            }
                        });
                        dialog.show();
                    }
                });
                orderBikeClock();
                mBikeOrderView.setVisibility(View.VISIBLE);
                break;
            case CANCEL_ORDER_BIKE_SUCCESS:
                new ToastUtil(this).showShortToast("取消预约用车成功");
                isWalkRoute = false;
                resetMap();
                // Stops this reservation's countdown and restores the full 15 minutes for the next.
                mHandler.removeMessages(CLOCK_BIKE_SUCCESS);
                mClockTime = 900;
                break;
            case CLOCK_BIKE_SUCCESS:
                mClockTime--;
                orderBikeClock();
                break;
            case FLAG_CLOSE_BIKE:
                // Clearing the flag stops the ring refresh and fix recording. The end time is set
                // before uploadZip so the report carries it.
                isStartUseBike = false;
                mBikeRind.setVisibility(View.GONE);
                resetMap();
                record.setEndTime(StringUtil.getTime());

                uploadZip();
                break;
            case REFRESH_BIKE_DATA:
                refreshBikeData();
                break;
            case FLAG_UPLOAD_PATH_SUCCESS:
                saveRecord();
                break;
            case FLAG_UPLOAD_RECODE_SUCCES:
                // The finish screen opens only for a ride with recorded fixes.
                if (!record.getPathline().isEmpty()) {
                    UseBikeFinish f = JSON.parseObject(finish_str, UseBikeFinish.class);
                    Intent intent1 = new Intent(this, CyclingFinishActivity.class);
                    intent1.putExtra("data", f);
                    startActivity(intent1);
                }
                break;
            case TO_DEPOSIT:
                Intent deposit = new Intent();
                deposit.setClass(this, DepositActivity.class);
                startActivityForResult(deposit, DEPOSIT_REQUST);
                break;
        }

    }

    /**
     * Clears every overlay, including the center pin, the own marker and any route, then adds the
     * pin back from the options saved in onMapLoaded. It also clears the selection and route state
     * and starts both a single locate and a search at the center.
     */
    private void resetMap() {
        mAMap.clear();
        isWalkRoute = false;
        mCurrentBike = null;
        mPositionMark = mAMap.addMarker(markerOptions);
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mPositionMark.setToTop();
        mPositionMark.setZIndex(10000);
        mLocationTask.startSingleLocate();
        searchBike(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition().latitude);
    }



    /**
     * 初始化步行路线规划配置
     */
    private void initWalkRoute() {
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
    }


    /**
     * 步行路线规划
     */
    public void searchRouteResult(LatLonPoint mStartPoint, LatLonPoint mEndPoint) {
        if (mRouteSearch == null) {
            initWalkRoute();
        }
        if (mStartPoint == null) {
            Toast.makeText(this, "定位中,请稍后再试",Toast.LENGTH_SHORT).show();
        } else {
            if (mEndPoint == null) {
                Toast.makeText(this, "终点未设置",Toast.LENGTH_SHORT).show();
            }
            showLoadingDialog();
            RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                    mStartPoint, mEndPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    /**
     * 公交规划结果回调
     */
    @Override

    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    /**
     * 驾车规划结果回调
     */
    @Override

    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    /**
     * 步行规划结果回调
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    final WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
                    // The previous route is removed before a new one is drawn.
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                    }
                    if (isWalkRoute) {
                        closeLoadingDialog();
                        mAMap.clear();// 清理地图上的所有覆盖物
                        walkRouteOverlay = new WalkRouteOverlay(
                                this, mAMap, walkPath,
                                mWalkRouteResult.getStartPos(),
                                mWalkRouteResult.getTargetPos());
                        walkRouteOverlay.setEndPointDrawable(R.drawable.autobike);
                        walkRouteOverlay.addToMap();
                        walkRouteOverlay.zoomToSpan();
                    } else {
                        Log.i(TAG, "onWalkRouteSearched: getDistance : " + walkPath.getDistance() + " getDuration : " + walkPath.getDuration());

                        LocaltionUtil.getAddress(this, mWalkRouteResult.getTargetPos(), new LocaltionUtil.OnSearchAddressResult() {
                            @Override
                            public void onAddressResult(String address) {
                                bikeAddress = address;
                                mOrderBikeView.setPamras(address, StringUtil.getDistance(walkPath.getDistance()),
                                        StringUtil.getDuration(walkPath.getDuration()), mCurrentBike.remmile);
                                mOrderBikeView.setOnEventListener(new OnDialogEventListener() {
                                    @Override
                                    public void onEvent(int flag) {
                                        if (flag == 1) {
                                            // Ordering needs a deposit of at least 1.00; otherwise
                                            // a tip is shown and, 1 s later, the deposit screen.
                                            if (userGetInfoReq.deposit>=1.00) {
                                                 orderBike();
                                            } else {
                                                new ToastUtil(MainActivity.this).showShortToast(R.string.un_pay_deposit);
                                                mHandler.sendEmptyMessageDelayed(TO_DEPOSIT, 1000);
                                            }
                                        } else {
                                            Intent intent = new Intent(MainActivity.this, LoadUrlActivity.class);
                                            intent.putExtra("title", "计费规则");
                                            intent.putExtra("url", "file:///android_asset/H5/rule_cast.html");
                                            startActivity(intent);
                                        }
                                    }
                                });
                                mOrderBikeView.setVisibility(View.VISIBLE);
                                // This second search runs asynchronously, so its answer arrives
                                // after isWalkRoute is set below and is drawn as the route.
                                searchRouteResult(
                                        new LatLonPoint(mylocation.latitude, mylocation.longitude),
                                        new LatLonPoint(Double.valueOf(mCurrentBike.latitude), Double.valueOf(mCurrentBike.longitude)));
                                isWalkRoute = true;
                                closeLoadingDialog();
                            }

                            @Override
                            public void onError() {
                                closeLoadingDialog();
                                new ToastUtil(MainActivity.this).showShortToast(R.string.address_error);
                            }
                        });

                    }
                } else if (result != null && result.getPaths() == null) {
                    closeLoadingDialog();
                    Toast.makeText(this, "寻路失败",Toast.LENGTH_SHORT).show();
                }
            } else {
                closeLoadingDialog();
                Toast.makeText(this, "寻路失败",Toast.LENGTH_SHORT).show();
            }
        } else {
            closeLoadingDialog();
            Toast.makeText(this, "寻路失败",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 骑行规划结果回调
     */
    @Override

    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 地图点击事件
     *
     * @param latLng
     */
    @Override
    public void onMapClick(LatLng latLng) {
        // Tapping the map while the info panel is open closes it and resets the map, dropping the
        // selection and route.
        if (mOrderBikeView.getVisibility() == View.VISIBLE) {

            mOrderBikeView.setVisibility(View.GONE);
            resetMap();
        }

    }

    //网络连接监听

    private DeviceNetUtil.ConnectivityChangeReceiver connectivityChangeReceiver = new DeviceNetUtil.ConnectivityChangeReceiver() {

        // Recorded so the socket disconnect broadcast does not reconnect without a network.
        @Override
        protected void onDisconnected() {
            netWorkConnect=false;
        }

        @Override
        protected void onConnected() {
            // When the network returns during a ride whose socket is down, the socket is
            // reconnected and the ride status is asked again.
            netWorkConnect=true;

            if(!socketConnect&&isStartUseBike){
                ConnectSocket();
            }
        }
    };

}
