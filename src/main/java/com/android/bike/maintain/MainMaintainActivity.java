/*
 * Runs the maintenance map screen: it shows bikes and battery exchange points around the map
 * center, lets the user tap a bike to see a walking route and book it, shows a countdown while a
 * booking or a battery task is pending, and returns the map to browsing when the booking is
 * cancelled or a socket broadcast reports the task finished. Server calls go through the NetWork
 * singleton with JSON bodies, and each of their callbacks turns the outcome into a message code
 * that callBackUiThread handles. The flags isWalkRoute, isStartUseBike and isOrderBike are shared
 * by the camera, route and handler code and decide whether the map refreshes markers or keeps a
 * route on screen. onCreate has to find the views and create the map before clicks are wired, and
 * GetInfo's reply drives updata, which restores any pending booking or running task.
 */
package com.android.bike.maintain;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.MyLocationStyle;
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
import com.amap.util.AMapUtil;
import com.android.bike.activity.FaultReportActivity;
import com.android.bike.activity.LoginActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.MakerUtils;
import com.android.bike.activity.ReportActivity;
import com.android.bike.activity.ScanCodeActivity;
import com.android.bike.activity.UnlockBikeLoadingActivity;
import com.android.bike.activity.animator.RefreshRotateAnimator;
import com.android.bike.listener.OnDialogEventListener;
import com.android.bike.profit.MainProfitActivity;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.LocaltionUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.StringUtil;
import com.android.bike.view.BikeMessageView;
import com.android.bike.view.BikeTaskBeginView;
import com.android.bike.view.BikeTaskSuccessDialog;
import com.android.bike.view.FeedbackDialog;
import com.android.bike.view.OrderBikeTaskSuccessView;
import com.android.bike.view.OrderBikeTaskView;
import com.android.bike.view.RoleSwitchDialog;
import com.zaldaria.usebike.R;
import com.network.entity.BattInfo;
import com.network.entity.GetBike;
import com.network.entity.UserGetInfo;
import com.network.entity.req.ExchangeInfoReq;
import com.network.entity.req.OrderBikeReq;
import com.network.entity.req.SearchBikeReq;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.List;

public class MainMaintainActivity extends BaseActivity implements AMap.OnCameraChangeListener, AMap
        .OnMapLoadedListener, OnLocationGetListener, View.OnClickListener, RouteTask
        .OnRouteCalculateListener, RouteSearch.OnRouteSearchListener, AMapLocationListener,
        LocationSource, AMap.OnMapClickListener{
    /**
     * Request code for ScanCodeActivity, matched in onActivityResult; request codes and handler
     * codes are separate, so its value 1 does not clash with handler message 1.
     */
    private static final int SCANNIN_GREQUEST_CODE = 1;
    /**
     * Request code for UnlockBikeLoadingActivity; an OK result under it makes onActivityResult
     * call GetInfo again.
     */
    private static final int USE_BIKE = 44;
    private int tabPostion = 0;
    private TextView bn_right;
    private ImageView head;
    /**
     * Handler codes 1001 to 1009 are posted by this screen's own callbacks, clocks and receiver,
     * kept apart from the shared codes 1, 100, 102, 120, -1, -2 and -3 that callBackUiThread also
     * handles.
     */
    private static final int DATA_BIKE_EMPTY = 1001;
    private static final int DATA_BIKE_SUCCESS = 1002;
    private static final int DATA_BATT_EMPTY = 1003;
    private static final int DATA_BATT_SUCCESS = 1004;
    private static final int ORDER_BIKE_SUCCESS = 1005;
    /**
     * Tick for the booking countdown: orderBikeClock posts it one second ahead, and
     * callBackUiThread lowers mClockTime and calls orderBikeClock again.
     */
    private static final int CLOCK_BIKE_SUCCESS = 1006;
    private static final int CANCEL_ORDER_BIKE_SUCCESS = 1007;
    /**
     * Posted by MessageReceiver when a socket message carries user_use_finish; callBackUiThread
     * then ends the running task.
     */
    private static final int FLAG_CLOSE_BIKE = 1008;
    /**
     * Tick for the battery task countdown, driven by battClock the same way CLOCK_BIKE_SUCCESS
     * drives orderBikeClock.
     */
    private static final int REFRESH_BIKE_DATA = 1009;
    private ImageView location;
    private ImageView custom_service;
    private MapView mMapView;
    private LocationTask mLocationTask;
    /**
     * Start point for routes to a tapped or booked bike, set by onLocationGet from LocationTask's
     * single locates; null until the first one arrives.
     */
    private LatLng mStartPosition;
    /**
     * Latest continuous position from onLocationChanged; updata uses it, not mStartPosition, as
     * the start of the route to the exchange point.
     */
    private LatLng mylocation;
    DisplayMetrics dm;
    private AMap aMap;
    /**
     * Marker pinned to the screen center by pixels; its map position is the center sent to
     * searchBike and searchBatt. It exists only after onMapLoaded and is rebuilt by resetMap after
     * aMap.clear.
     */
    private Marker mPositionMark;
    /**
     * Options of the center marker, kept so resetMap can add the same marker again after
     * aMap.clear removes it.
     */
    private MarkerOptions markerOptions;
    /**
     * Marker of the user's own position, replaced on each successful continuous location result.
     */
    private Marker seftMarker;
    /**
     * Exchange point coordinates as strings from the user info; they are parsed with
     * Double.valueOf when the route and its address are looked up.
     */
    private String exchange_lati;
    private String exchange_long;
    /**
     * Code of the booked bike or of the bike in the running task; cancelBike sends it and the
     * panels show it.
     */
    private String bike_code;
    private PolylineOptions mPolyoptions;
    private MessageReceiver smsBroadCastReceiver;
    private UserGetInfoReq userGetInfoReq;
    private PathRecord record;
    private long mStartTime;
    private long mEndTime;
    private RefreshRotateAnimator animator;
    private WalkRouteResult mWalkRouteResult;
    private RouteSearch mRouteSearch;
    private WalkRouteOverlay walkRouteOverlay;
    private BikeMessageView mMessagedialog;
    private OrderBikeTaskView mBikedialog;
    /**
     * Lists from the latest searchBike and searchBatt replies; marker taps are matched against
     * them, and each search empties the current list before sending its request.
     */
    private List<GetBike> mBikeData;
    private List<BattInfo> mBattData;
    /**
     * Bike picked by a marker tap or rebuilt by updata from a pending booking; orderBike sends its
     * bikeid and ORDER_BIKE_SUCCESS routes to its coordinates. onMapClick resets it to null.
     */
    private GetBike mCurrentBike;
    /**
     * Battery point picked by a marker tap; onMapClick resets it to null.
     */
    private BattInfo mCurrentBatt;
    private OrderBikeTaskSuccessView mBikeOrderTaskView;
    private BikeTaskBeginView mBikeTaskBegin;
    private RoleSwitchDialog roleSwitchDialog;
    private FeedbackDialog feedbackDialog;
    /**
     * True while the shown route leads to a booked bike: onWalkRouteSearched then draws a bike end
     * icon and skips the exchange address lookup. False selects the battery icon and the task
     * panel.
     */
    private boolean isOrderBike;
    private String bikeAddress;
    /**
     * While true, onCameraChangeFinish does not refresh markers and onWalkRouteSearched clears the
     * map to draw the route; while false a route result opens the booking panel instead.
     */
    private boolean isWalkRoute;
    /**
     * True while a battery task runs; like isWalkRoute it stops marker refreshes on camera moves.
     * FLAG_CLOSE_BIKE clears it.
     */
    private boolean isStartUseBike;
    /**
     * Countdown in seconds for the order or task panel. The default of 900 is shown as "00:15:00".
     * updata overwrites it with order_period or use_period, and a successful cancel or a finished
     * task restores 900.
     */
    private int mClockTime = 900;

    /**
     * 以下是AMap的变量
     */
    private AMapLocationClient mLocationClient;
    private AMapNavi mAMapNavi;
    /**
     * Set by activate and cleared by deactivate.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClientOption mLocationOption;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolbar(false);
        setContentView(R.layout.main_profit_activity);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must receive onCreate with the saved state before init calls getMap.
        mMapView.onCreate(savedInstanceState);
        // Order matters: initView finds the views and init creates aMap before setOnClick uses
        // both, and initUiHandler runs before any request whose callbacks post handler messages.
        // GetInfo comes last because its reply reaches updata, which needs the views already
        // found.
        initView();
        initUiHandler();
        initReceiver();
        init();
        setOnClick();
        setupLocation();
        initpolyline();
        GetInfo();
    }

    private void initView() {
        roleSwitchDialog = new RoleSwitchDialog(this);
        roleSwitchDialog.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                // Flag 1 opens MainActivity and flag 2 opens MainProfitActivity; other flags do
                // nothing. This screen is not finished, so it stays below the new one.
                if (flag == 1) {
                    startActivity(new Intent(MainMaintainActivity.this, MainActivity.class));
                } else if (flag == 2) {
                    startActivity(new Intent(MainMaintainActivity.this, MainProfitActivity.class));
                }
            }
        });
        feedbackDialog = new FeedbackDialog(MainMaintainActivity.this);
        feedbackDialog.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                if (flag == 1) {
                    Intent intent = new Intent(MainMaintainActivity.this, FaultReportActivity.class);
                    // Both report screens get the role extra "0", the same role value this screen
                    // puts in its server requests.
                    intent.putExtra("user_role", "0");
                    startActivity(intent);
                } else if (flag == 2) {
                    Intent intent = new Intent(MainMaintainActivity.this, ReportActivity.class);
                    intent.putExtra("user_role", "0");
                    startActivity(intent);
                }
            }
        });
        dm = getResources().getDisplayMetrics();
        head = (ImageView) findViewById(R.id.head);
        bn_right = (TextView) findViewById(R.id.bn_right);
        location = (ImageView) findViewById(R.id.location);
        custom_service = (ImageView) findViewById(R.id.custom_service);
        mBikeTaskBegin = (BikeTaskBeginView) findViewById(R.id.view_bike_task_begin);
    }

    /**
     * Adds one bike icon per entry at its parsed coordinates through MakerUtils, and returns at
     * once when the list is null or empty. It is called for DATA_BIKE_SUCCESS, after
     * onCameraChangeFinish or resetMap has taken the old markers away.
     */
    private void getBike() {
        if (mBikeData == null || mBikeData.isEmpty()) {
            return;
        }
        for (GetBike data : mBikeData) {
            LatLng bike = new LatLng(Double.valueOf(data.latitude), Double.valueOf(data.longitude));
            MakerUtils.addEmulateData(aMap, bike, R.drawable.autobike);
        }
    }

    /**
     * Same as getBike for exchange points, drawn with the battery icon.
     */
    private void getBatt() {
        if (mBattData == null || mBattData.isEmpty()) {
            return;
        }
        for (BattInfo data : mBattData) {
            LatLng bike = new LatLng(Double.valueOf(data.latitude), Double.valueOf(data.longitude));
            MakerUtils.addEmulateData(aMap, bike, R.drawable.icon_batt);
        }
    }

    private void setOnClick() {
        // The message panel is looked up here rather than in initView; the marker listener below
        // shows it for battery taps.
        mMessagedialog = (BikeMessageView) findViewById(R.id.view_bike_message);
        head.setOnClickListener(this);
        location.setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        custom_service.setOnClickListener(this);
        bn_right.setOnClickListener(this);
        // A marker is matched to a data point when both coordinates lie within 0.0001 degrees of
        // it, which is about 11 m of latitude. Booked bikes (isbooked == 1) are skipped, so the
        // loop keeps looking for another bike at that spot. Each tap first clears the selection
        // and hides its panels through onMapClick, so an earlier pick is never kept.
        AMap.OnMarkerClickListener markerClickListener = new AMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(Marker marker) {
                onMapClick(marker.getPosition());
                // Match the clicked marker to a bike or battery point within a small tolerance
                if (mBikeData != null) {
                    for (GetBike data : mBikeData) {
                        double latitude = Double.valueOf(data.latitude);
                        double longitude = Double.valueOf(data.longitude);
                        if ((latitude <= marker.getPosition().latitude + 0.0001
                                && latitude >= marker.getPosition().latitude - 0.0001) && (longitude <=
                                marker.getPosition().longitude + 0.0001 && longitude >= marker
                                .getPosition().longitude - 0.0001)) {
                            if (data.isbooked == 1) continue;
                            mCurrentBike = data;
                            break;
                        }
                    }
                }
                // Exchange points carry no booking flag, so the first point within the same
                // tolerance is taken.
                if (mBattData != null) {
                    for (BattInfo data : mBattData) {
                        double latitude = Double.valueOf(data.latitude);
                        double longitude = Double.valueOf(data.longitude);
                        if ((latitude <= marker.getPosition().latitude + 0.0001 && latitude >=
                                marker.getPosition().latitude - 0.0001) && (longitude <= marker
                                .getPosition().longitude + 0.0001 && longitude >= marker
                                .getPosition().longitude - 0.0001)) {
                            mCurrentBatt = data;
                            break;
                        }
                    }
                }
                // When a bike and a battery point both match, the one nearer the tapped marker
                // wins: a battery 8 m away and a bike 3 m away give batt > bike, so the battery is
                // dropped. On a tie the else branch drops the bike.
                if (mCurrentBatt != null && mCurrentBike != null) {
                    float batt = getDistance(new LatLng(Float.valueOf(mCurrentBatt.latitude),
                            Float.valueOf(mCurrentBatt.longitude)), marker.getPosition());
                    float bike = getDistance(new LatLng(Float.valueOf(mCurrentBike.latitude), Float
                            .valueOf(mCurrentBike.longitude)), marker.getPosition());
                    if (batt > bike) {
                        mCurrentBatt = null;
                    } else {
                        mCurrentBike = null;
                    }
                }

                // A battery tap resolves the tapped position to an address, then shows the message
                // panel with that address and the point's battery count; both callbacks close the
                // loading dialog.
                if (mCurrentBatt != null) {
                    showLoadingDialog();
                    LocaltionUtil.getAddress(MainMaintainActivity.this, new LatLonPoint(marker
                            .getPosition().latitude, marker.getPosition().longitude), new
                            LocaltionUtil.OnSearchAddressResult() {
                        @Override
                        public void onAddressResult(String address) {
                            closeLoadingDialog();
                            mMessagedialog.setPamras(address, mCurrentBatt.battery_count);
                            mMessagedialog.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            closeLoadingDialog();
                            new ToastUtil(MainMaintainActivity.this).showShortToast(R.string
                                    .address_error);
                        }
                    });
                } else if (mCurrentBike != null) {
                    // A bike tap asks for a walking route from mStartPosition, so a single locate
                    // must already have set it; with isWalkRoute false the result fills the
                    // booking panel.
                    searchRouteResult(new LatLonPoint(mStartPosition.latitude, mStartPosition
                            .longitude), new LatLonPoint(marker.getPosition().latitude, marker
                            .getPosition().longitude));
                } else {
                    // Reached when no unbooked bike and no battery point lies within the
                    // tolerance, which also covers markers that match no data at all.
                    new ToastUtil(MainMaintainActivity.this).showShortToast("车辆已被预约");
                }
                // Returning true marks the click as handled, so the map skips its default marker
                // handling.
                return true;
            }
        };
        aMap.setOnMarkerClickListener(markerClickListener);
    }

    /**
     * Straight-line distance in metres from AMapUtils.calculateLineDistance, narrowed to float;
     * the zero start value adds nothing. Its only use is choosing between a matched bike and a
     * matched battery point.
     */
    private float getDistance(LatLng firstLatLng, LatLng secondLatLng) {
        float distance = 0;
        double betweenDis = AMapUtils.calculateLineDistance(firstLatLng, secondLatLng);
        return (float) (distance + betweenDis);
    }

    private void init() {
        // The map and its settings are set up once; a second call only fetches the navigation
        // instance again.
        if (aMap == null) {
            aMap = mMapView.getMap();
            setUpMap();
        }
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
    }

    private void setUpMap() {
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setZoomControlsEnabled(false);
        aMap.getUiSettings().setMyLocationButtonEnabled(false);// 设置默认定位按钮是否显示
        aMap.getUiSettings().setScaleControlsEnabled(true);// 控制比例尺控件是否显示
        aMap.getUiSettings().setCompassEnabled(false);
        // The camera starts at zoom level 21, close in on the center.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(21));
        aMap.setMyLocationType(1);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnCameraChangeListener(this);
        aMap.getUiSettings().setRotateGesturesEnabled(false);

        // The map's own location layer stays off; the position is drawn as seftMarker by
        // onLocationChanged instead.
        aMap.setMyLocationEnabled(false);

        MyLocationStyle myLocationStyle;
        myLocationStyle = new MyLocationStyle();//初始化定位蓝点样式类
        myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable
                .mylocationicon));
        myLocationStyle.strokeWidth(1.0f);// 设置圆形的边框粗细
        myLocationStyle.radiusFillColor(Color.argb(100, 206, 223, 230));// 设置圆形的填充颜色
        myLocationStyle.strokeColor(Color.argb(255, 132, 182, 222));// 设置圆形的边框颜色
        myLocationStyle.interval(2000);
        myLocationStyle.myLocationType(4);

        aMap.setMyLocationStyle(myLocationStyle);

        aMap.setOnMapClickListener(this);
        // getInfoWindow returns a bare TextView whose background image is the whole window, so
        // getInfoContents is not consulted.
        aMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                TextView imageView = new TextView(MainMaintainActivity.this);
                imageView.setBackgroundResource(R.drawable.latest_bike);
                return imageView;
            }

            @Override
            public View getInfoContents(Marker marker) {
                return null;
            }
        });
        AMap.OnInfoWindowClickListener listener = new AMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                new ToastUtil(MainMaintainActivity.this).showShortToast("离我最近");
            }
        };
        aMap.setOnInfoWindowClickListener(listener);
        // Started directly because the location layer is off and the map will not call activate;
        // the null check in startlocation keeps a later activate from creating a second client.
        startlocation();
    }

    private void setupLocation() {
        // LocationTask is a shared instance whose single locates arrive in onLocationGet, separate
        // from the continuous client built by startlocation.
        mLocationTask = LocationTask.getInstance(getApplicationContext());
        mLocationTask.setOnLocationGetListener(this);
    }


    private void initpolyline() {
        mPolyoptions = new PolylineOptions();
        mPolyoptions.width(10f);
        mPolyoptions.color(Color.BLUE);
    }

    private void initReceiver() {
        smsBroadCastReceiver = new MessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Seven actions in all: six user info updates and the socket read action, each handled in
        // MessageReceiver.
        intentFilter.addAction("com.zaldaria.usebike.main_user_info");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_deposit");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_recharge");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_alias");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_user_photos");
        intentFilter.addAction("com.zaldaria.usebike.main_user_info_mobile_phone");
        intentFilter.addAction("com.zaldaria.usebike.Socket.ReadMsg");
        // From Android 13 the flag form is used; RECEIVER_NOT_EXPORTED keeps broadcasts from other
        // apps out.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(smsBroadCastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(smsBroadCastReceiver, intentFilter);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        if (mMapView != null) {
            mMapView.onResume();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving the map view's state lets mMapView.onCreate restore it in onCreate.
        mMapView.onSaveInstanceState(outState);
    }

    /**
     * Only RESULT_OK results are handled. After a scan, the unlock loading screen is opened for a
     * result under USE_BIKE. A USE_BIKE result fetches the user's info again, and updata switches
     * the screen into the running battery task with the server's period on the clock.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) return;
        if (SCANNIN_GREQUEST_CODE == requestCode) {//扫描换电池二维码回调
            if (data != null) {
                // Only the text after the last "id=" is sent on: a result of "abc?id=42" splits
                // into "abc?" and "42", and "42" goes out. Without "id=" the whole text is sent,
                // and "abc?id=" sends "abc?" because split drops trailing empty strings.
                String[] strs = data.getStringExtra("result").split("id=");

                Intent intent = new Intent(this, UnlockBikeLoadingActivity.class);
                intent.putExtra("user_role", "0");
                intent.putExtra("result", strs[strs.length - 1]);
                // Opened for a result so the USE_BIKE branch can refresh user info when the unlock
                // screen returns OK.
                startActivityForResult(intent, USE_BIKE);
            }
        } else if (requestCode == USE_BIKE) {
            GetInfo();
        }
    }

    /**
     * The MapView must be destroyed with the activity. The receiver registered in initReceiver is
     * unregistered here, the markers held by MakerUtils are removed and the location client that
     * setUpMap started is stopped (the map never deactivates it, its location layer is off).
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        deactivate();
        mLocationTask.onDestroy();
        MakerUtils.removeMarkers();
        unregisterReceiver(smsBroadCastReceiver);
        mMapView = null;
        mLocationTask = null;
        smsBroadCastReceiver = null;
    }

    @Override
    protected void handleRightFlow() {
    }

    /**
     * Continuous fixes (every 2000 ms) replace the own-position marker, so only one exists at a
     * time. Error code 0 means success. The camera stays at its own center, so the user's panning
     * is kept, also when a fix comes before onMapLoaded has made the center marker.
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            if (amapLocation != null && amapLocation.getErrorCode() == 0) {
                mylocation = new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude());
                if (seftMarker != null) {
                    seftMarker.remove();
                    seftMarker.destroy();
                }
                seftMarker = MakerUtils.addPosition(aMap, mylocation, R.drawable.icon_position);
                aMap.moveCamera(CameraUpdateFactory.changeLatLng(aMap.getCameraPosition().target));
            } else {
                // On error only a log line is written, and the old position marker stays.
                String errText = "定位失败," + amapLocation.getErrorCode() + ": " + amapLocation
                        .getErrorInfo();
                Log.i("AmapErr", errText);
            }
        }
    }

    /**
     * 开始定位。
     */
    private void startlocation() {
        // Builds one client; deactivate nulls it so a later call can build a new one.
        if (mLocationClient == null) {
            mLocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            mLocationClient.setLocationListener(this);
            // High accuracy mode with a 2000 ms interval keeps results coming to onLocationChanged
            // repeatedly.
            mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode
                    .Hight_Accuracy);
            mLocationOption.setInterval(2000);
            mLocationClient.setLocationOption(mLocationOption);
            mLocationClient.startLocation();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.location) {
            // A single locate whose result recenters the camera in onLocationGet.
            mLocationTask.startSingleLocate();
        } else if (v.getId() == R.id.scan) {
            Intent intent = new Intent();
            intent.setClass(MainMaintainActivity.this, ScanCodeActivity.class);
            // FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing scan screen in the
            // task.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
        } else if (v.getId() == R.id.custom_service) {
            feedbackDialog.show();
        } else if (v.getId() == R.id.head) {
            Intent intent = new Intent(this, MaintainInComeCenterActivity.class);
            // Passes the cached user info, which is null until the first GetInfo success.
            intent.putExtra("UserGetInfoReq", userGetInfoReq);
            startActivity(intent);
        } else if (v.getId() == R.id.bn_right) {
            roleSwitchDialog.show();
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    /**
     * Each time a pan or zoom ends, the bike and battery markers are removed and bikes and exchange
     * points around the map center are fetched again, but only while no route is shown and no task
     * is running. Otherwise the search results would be drawn over the route map. The location
     * string is "longitude,latitude", longitude first.
     */
    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        if (!isWalkRoute && !isStartUseBike) {
            MakerUtils.removeMarkers();
            searchBike(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition()
                    .latitude);
            searchBatt(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition()
                    .latitude);
        }
    }

    @Override
    public void onMapLoaded() {
        // The center marker is made once the map is laid out: it is added at (0, 0) and then
        // pinned to the middle pixel, so it stays at screen center while the map moves. Anchor
        // 0.5, 0.9 puts the icon's lower tip on that point, and the high z-index keeps it above
        // bike markers.
        markerOptions = new MarkerOptions();
        markerOptions.setFlat(false);
        markerOptions.anchor(0.5f, 0.9f);
        markerOptions.position(new LatLng(0, 0));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource
                (getResources(), R.drawable.icon_locate)));
        mPositionMark = aMap.addMarker(markerOptions);
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mPositionMark.setToTop();
        mPositionMark.setZIndex(10000);
        // The first single locate recenters the camera, and onCameraChangeFinish then fetches data
        // around the new center.
        mLocationTask.startSingleLocate();
    }


    @Override
    public void onLocationGet(PositionEntity entity) {
        // Each single locate updates RouteTask's start point and mStartPosition, then animates the
        // camera there at the current zoom.
        RouteTask.getInstance(getApplicationContext()).setStartPoint(entity);
        mStartPosition = new LatLng(entity.latitue, entity.longitude);
        CameraUpdate cameraUpate = CameraUpdateFactory.newLatLngZoom(mStartPosition, aMap
                .getCameraPosition().zoom);
        aMap.animateCamera(cameraUpate);
        // Old markers go now; new ones come when the animation ends and onCameraChangeFinish
        // searches, unless a route or task is shown.
        MakerUtils.removeMarkers();
    }

    /**
     * Returns the map to browsing: clear drops every marker and overlay, the route and the center
     * marker among them, so the center marker is added again from markerOptions. Searches run at
     * once instead of waiting for a camera move, and callers clear isWalkRoute first so later
     * camera moves refresh too.
     */
    private void resetMap() {
        aMap.clear();
        mPositionMark = aMap.addMarker(markerOptions);
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mPositionMark.setToTop();
        mPositionMark.setZIndex(10000);
        mLocationTask.startSingleLocate();
        searchBike(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition()
                .latitude);
        searchBatt(mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition()
                .latitude);
    }

    @Override
    public void onRegecodeGet(PositionEntity entity) {

    }

    @Override
    public void onRouteCalculate(float cost, float distance, int duration) {
    }

    private void initWalkRoute() {
        // Built lazily by searchRouteResult on first use; results arrive in onWalkRouteSearched.
        mRouteSearch = new RouteSearch(this);
        mRouteSearch.setRouteSearchListener(this);
    }

    /**
     * 开始搜索路径规划方案
     */
    public void searchRouteResult(LatLonPoint mStartPoint, LatLonPoint mEndPoint) {
        if (mRouteSearch == null) {
            initWalkRoute();
        }
        // Without a start point it only asks the user to wait for the location, and no search
        // runs.
        if (mStartPoint == null) {
            Toast.makeText(this, "定位中,请稍后再试", Toast.LENGTH_SHORT).show();
        } else {
            if (mEndPoint == null) {
                Toast.makeText(this, "终点未设置", Toast.LENGTH_SHORT).show();
            }
            // The loading dialog shown here is closed by onWalkRouteSearched's address callbacks
            // or failure branches, or by the next handler message.
            showLoadingDialog();
            final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(mStartPoint,
                    mEndPoint);
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo);
            // Asynchronous: the flags are read when the result arrives, so callers such as
            // ORDER_BIKE_SUCCESS and updata may set isWalkRoute just after this call.
            mRouteSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    @Override
    public void onBusRouteSearched(BusRouteResult busRouteResult, int i) {

    }

    @Override
    public void onDriveRouteSearched(DriveRouteResult driveRouteResult, int i) {

    }

    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int errorCode) {
        // 1000 is the AMap search success code; any other code, or a null result or path list,
        // ends in the route-failed toast.
        if (errorCode == 1000) {
            if (result != null && result.getPaths() != null) {
                if (result.getPaths().size() > 0) {
                    mWalkRouteResult = result;
                    // Only the first walking path is used.
                    final WalkPath walkPath = mWalkRouteResult.getPaths().get(0);
                    // An older overlay is removed before anything new is drawn.
                    if (walkRouteOverlay != null) {
                        walkRouteOverlay.removeFromMap();
                    }
                    if (isWalkRoute) {
                        // In route mode the map is cleared of bike, battery, center and
                        // own-position markers so only the route overlay remains; isWalkRoute
                        // keeps onCameraChangeFinish from refilling it when zoomToSpan moves the
                        // camera.
                        aMap.clear();
                        walkRouteOverlay = new WalkRouteOverlay(this, aMap, walkPath,
                                mWalkRouteResult.getStartPos(), mWalkRouteResult.getTargetPos());
                        walkRouteOverlay.setEndPointDrawable(isOrderBike ? R.drawable.autobike :
                                R.drawable.icon_batt);
                        // The start icon is hidden; the own-position marker comes back with the
                        // next location result.
                        walkRouteOverlay.setStartPointDrawableHide(true);
                        walkRouteOverlay.addToMap();
                        walkRouteOverlay.zoomToSpan();
                        // For a battery task the exchange point's address fills the task panel and
                        // battClock starts its countdown.
                        if (!isOrderBike) {
                            Log.i("onWalkRouteSearched", "onWalkRouteSearched: exchange_lati " +
                                    exchange_lati + " exchange_long " + exchange_long);
                            LocaltionUtil.getAddress(this, new LatLonPoint(Double.valueOf
                                    (exchange_lati), Double.valueOf(exchange_long)), new
                                    LocaltionUtil.OnSearchAddressResult() {
                                @Override
                                public void onAddressResult(String address) {
                                    mBikeTaskBegin.setPamras(address, bike_code);
                                    battClock();
                                    mBikeTaskBegin.setVisibility(View.VISIBLE);
                                    closeLoadingDialog();
                                }

                                @Override
                                public void onError() {
                                    closeLoadingDialog();
                                    new ToastUtil(MainMaintainActivity.this).showShortToast(R
                                            .string.address_error);
                                }
                            });

                        }
                    } else {
                        // Browsing mode: no route is drawn; the target's address, the path length
                        // and the walking time fill the booking panel instead.
                        Log.i("onWalkRouteSearched", "onWalkRouteSearched: getDistance : " +
                                walkPath.getDistance() + " getDuration : " + walkPath.getDuration
                                ());
                        LocaltionUtil.getAddress(this, mWalkRouteResult.getTargetPos(), new
                                LocaltionUtil.OnSearchAddressResult() {
                            @Override
                            public void onAddressResult(String address) {
                                closeLoadingDialog();
                                // Kept for ORDER_BIKE_SUCCESS, which shows it on the booked panel.
                                bikeAddress = address;
                                if (mBikedialog == null) {
                                    mBikedialog = (OrderBikeTaskView) findViewById(R.id
                                            .view_bike_order_task);
                                }
                                // Distance and duration are cut to int and turned into readable
                                // text by AMapUtil.
                                mBikedialog.setPamras(address, AMapUtil.getFriendlyLength((int)
                                        walkPath.getDistance()), AMapUtil.getFriendlyTime((int)
                                        walkPath.getDuration()));
                                // The listener is set again on each route result, and any event
                                // from the panel books mCurrentBike.
                                mBikedialog.setOnEventListener(new OnDialogEventListener() {
                                    @Override
                                    public void onEvent(int flag) {
                                        orderBike();
                                    }
                                });
                                mBikedialog.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                closeLoadingDialog();
                                new ToastUtil(MainMaintainActivity.this).showShortToast(R.string
                                        .address_error);
                            }
                        });
                    }
                } else if (result != null && result.getPaths() == null) {
                    closeLoadingDialog();
                    Toast.makeText(this, "寻路失败", Toast.LENGTH_SHORT).show();
                }

            } else {
                closeLoadingDialog();
                Toast.makeText(this, "寻路失败", Toast.LENGTH_SHORT).show();
            }
        } else {
            closeLoadingDialog();
            Toast.makeText(this, "寻路失败", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onMapClick(LatLng latLng) {
        // Hides only the booking and message panels and forgets the pick; the booked and task
        // panels stay as they are.
        if (mBikedialog != null) {
            mBikedialog.setVisibility(View.GONE);
        }
        if (mMessagedialog != null) {
            mMessagedialog.setVisibility(View.GONE);
        }
        mCurrentBike = null;
        mCurrentBatt = null;
    }

    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    public void onInitNaviSuccess() {
    }

    public void onStartNavi(int i) {

    }

    /**
     * Inner receiver so it can write the cached userGetInfoReq; each update assumes GetInfo has
     * already filled it.
     */
    public class MessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent data) {
            if (data != null) {
                String action = data.getAction();
                if ("com.zaldaria.usebike.main_user_info".equals(action)) {
                    // nothing to update for this action
                } else if ("com.zaldaria.usebike.main_user_info_deposit".equals(action)) {
                    userGetInfoReq.deposit = data.getDoubleExtra("deposit", 0);
                } else if ("com.zaldaria.usebike.main_user_info_recharge".equals(action)
                        || "com.zaldaria.usebike.main_user_info_present".equals(action)) {
                    // nothing to update for these actions
                } else if ("com.zaldaria.usebike.main_user_info_user_alias".equals(action)) {
                    userGetInfoReq.user_alias = data.getStringExtra("user_alias");
                } else if ("com.zaldaria.usebike.main_user_info_user_photos".equals(action)) {
                    userGetInfoReq.user_photos = data.getStringExtra("user_photos");
                    // updata runs in full, so besides reloading the avatar it also reapplies any
                    // pending booking or running task.
                    updata();
                } else if ("com.zaldaria.usebike.main_user_info_mobile_phone".equals(action)) {
                    userGetInfoReq.mobile_phone = data.getStringExtra("mobile_phone");
                } else if ("com.zaldaria.usebike.Socket.ReadMsg".equals(action)) {
                    String readData = data.getStringExtra("data");
                    JSONObject object = JSON.parseObject(readData);
                    // Any value of user_use_finish that StringUtil.isLegal accepts ends the task,
                    // and the handler does the UI work.
                    if (object != null && StringUtil.isLegal(object.getString("user_use_finish"))) {
                        mHandler.obtainMessage(FLAG_CLOSE_BIKE).sendToTarget();
                    }
                }
            }
        }
    }

    /**
     * Applies fetched user info. It sets the avatar first. If order_period is non-zero, an order
     * is pending, so the countdown resumes from that value and the route to the ordered bike is
     * drawn once its address resolves. If use_bikecode is set, a battery task is running, so the
     * countdown uses use_period and the route to the exchange point is drawn. Both branches can
     * run, and the second then overrides mClockTime and the flags. Before the first fix the route
     * start is null, and searchRouteResult asks the user to wait for the location.
     */
    private void updata() {
        if (!TextUtils.isEmpty(userGetInfoReq.user_photos)) {
            // The stored photo path is appended to a fixed file server base and loaded
            // center-cropped into the head view.
            String urlImg = "http://files.service.example:8080/" + userGetInfoReq.user_photos;
            ImageUtil.getUtils().centerCropImage(this, urlImg, head);
        }
        if (userGetInfoReq.order_period != 0) {
            mClockTime = userGetInfoReq.order_period;
            // The view and its cancel listener are set up once and reused by later updata calls.
            if (mBikeOrderTaskView == null) {
                mBikeOrderTaskView = (OrderBikeTaskSuccessView) findViewById(R.id
                        .view_order_task_success);
                mBikeOrderTaskView.setOnEventListener(new OnDialogEventListener() {
                    @Override
                    public void onEvent(int flag) {
                        cancelBike();
                    }
                });
            }
            // Only bikeid is set on this object; its coordinates stay empty, and the route below
            // uses the order coordinates from the user info.
            if (mCurrentBike == null) {
                mCurrentBike = new GetBike();
            }
            mCurrentBike.bikeid = userGetInfoReq.order_bikecode;
            bike_code = userGetInfoReq.order_bikecode;
            isOrderBike = true;
            showLoadingDialog();
            LocaltionUtil.getAddress(this, new LatLonPoint(Double.valueOf(userGetInfoReq
                    .order_latitude), Double.valueOf(userGetInfoReq.order_longitude)), new
                    LocaltionUtil.OnSearchAddressResult() {
                @Override
                public void onAddressResult(String address) {
                    closeLoadingDialog();
                    bikeAddress = address;
                    mBikeOrderTaskView.setPamras(bikeAddress, bike_code);
                    orderBikeClock();
                    mBikeOrderTaskView.setVisibility(View.VISIBLE);
                    // Set before the route search so its result is drawn as a route, not turned
                    // into the booking panel.
                    isWalkRoute = true;
                    searchRouteResult(mStartPosition == null ? null : new LatLonPoint(mStartPosition
                            .latitude, mStartPosition.longitude), new LatLonPoint(Double.valueOf(userGetInfoReq
                            .order_latitude), Double.valueOf(userGetInfoReq.order_longitude)));
                }

                @Override
                public void onError() {
                    closeLoadingDialog();
                    new ToastUtil(MainMaintainActivity.this).showShortToast(R.string
                            .address_error);
                }
            });
        }
        if (StringUtil.isLegal(userGetInfoReq.use_bikecode)) {
            mClockTime = userGetInfoReq.use_period;
            isStartUseBike = true;
            if (mBikeOrderTaskView != null) {
                mBikeOrderTaskView.setVisibility(View.GONE);
            }
            // The task panel shows at once; its address and clock are filled in when the route
            // result and address lookup arrive.
            mBikeTaskBegin.setVisibility(View.VISIBLE);
            bike_code = userGetInfoReq.use_bikecode;
            exchange_long = userGetInfoReq.exchange_long;
            exchange_lati = userGetInfoReq.exchange_lati;
            searchRouteResult(mylocation == null ? null : new LatLonPoint(mylocation.latitude,
                    mylocation.longitude), new LatLonPoint(Double.valueOf(exchange_lati), Double.valueOf(exchange_long)));
            // False makes the route result draw the battery icon and look up the exchange address.
            isOrderBike = false;
            isWalkRoute = true;
        }
    }

    private void GetInfo() {
        // Requests this user's info under the user_get_info key; the request object becomes a JSON
        // tree by a round trip through its string form.
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        UserGetInfo req = new UserGetInfo(mPhoneNum, mUserId, "0", mToken);
        js.put("user_get_info", JSON.parseObject(JSON.toJSONString(req)));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("Request", response);
                // A bare "-1" reply leads to code 102, which clears the login and finishes this
                // screen.
                if ("-1".equals(response)) {
                    mHandler.sendEmptyMessage(102);
                } else {
                    JSONObject data = JSON.parseObject(response).getJSONObject("user_get_info");
                    String code = data.getString("return_code");
                    if ("SUCCESS".equals(code)) {
                        // On success the raw info is saved in SPUser and parsed into
                        // userGetInfoReq before code 100 runs updata, so updata reads the new
                        // object.
                        SPUser.saveMaintainInfo(data.toString());
                        userGetInfoReq = JSON.parseObject(data.toString(), UserGetInfoReq.class);
                        mHandler.sendEmptyMessage(100);
                    } else {
                        Message msg = mHandler.obtainMessage(1);
                        msg.obj = data.getString("return_msg");
                        mHandler.sendMessage(msg);
                    }
                }
            }

            // Here onFailer maps to -2, the network toast, and onError to -1, the service toast.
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
     * Asks for bikes near location, a "longitude,latitude" string, under the user_find_bike key.
     */
    private void searchBike(String location) {
        Log.i("searchBike", "parmas: " + location);
        JSONObject js = new JSONObject();
        SearchBikeReq req = new SearchBikeReq(SPUser.getPhoneNum(), String.valueOf(SPUser
                .getUserId()), "0", SPUser.getToken(), "0", location, null);
        js.put("user_find_bike", req);
        // The current list is emptied at once, so while the request is pending a marker tap finds
        // no bike.
        if (mBikeData != null) {
            mBikeData.clear();
        }
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("searchBike", "onSuccess: " + response);
                // The result under user_find_bike is read as text and parsed a second time.
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_find_bike"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    if (StringUtil.isLegal(res.getString("bike_locations"))) {
                        try {
                            // A parse failure is only logged; the list then keeps its emptied or
                            // null value and is reported as empty.
                            mBikeData = JSON.parseArray(res.getString("bike_locations"), GetBike
                                    .class);
                        } catch (Exception e) {
                            Log.i("searchBike", "onSuccess: " + e.getLocalizedMessage());
                        }
                        if (mBikeData == null || mBikeData.isEmpty()) {
                            mHandler.obtainMessage(DATA_BIKE_EMPTY).sendToTarget();
                        } else {
                            mHandler.obtainMessage(DATA_BIKE_SUCCESS).sendToTarget();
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
                // In the searches onFailer maps to -1 and onError to -2.
                Log.i("searchBike", "onFailer: ");
                mHandler.obtainMessage(-1).sendToTarget();
            }

            @Override
            public void onError() {
                Log.i("searchBike", "onError: ");
                mHandler.obtainMessage(-2).sendToTarget();
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Same flow as searchBike for exchange points, under get_exchange_location, with results in
     * exchange_locations.
     */
    private void searchBatt(String location) {
        Log.i("searchBatt", "parmas: " + location);
        JSONObject js = new JSONObject();
        ExchangeInfoReq req = new ExchangeInfoReq(SPUser.getPhoneNum(), String.valueOf(SPUser
                .getUserId()), location, "0", SPUser.getToken());
        js.put("get_exchange_location", req);
        // As in searchBike, the emptied list makes battery taps find nothing until the reply
        // arrives.
        if (mBattData != null) {
            mBattData.clear();
        }
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("searchBatt", "onSuccess: " + response);
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("get_exchange_location"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    if (StringUtil.isLegal(res.getString("exchange_locations"))) {
                        try {
                            mBattData = JSON.parseArray(res.getString("exchange_locations"),
                                    BattInfo.class);
                        } catch (Exception e) {
                            Log.i("searchBatt", "onSuccess: " + e.getLocalizedMessage());
                        }
                        if (mBattData == null || mBattData.isEmpty()) {
                            mHandler.obtainMessage(DATA_BATT_EMPTY).sendToTarget();
                        } else {
                            mHandler.obtainMessage(DATA_BATT_SUCCESS).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(DATA_BATT_EMPTY).sendToTarget();
                    }
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("searchBatt", "onFailer: ");
                mHandler.obtainMessage(-1).sendToTarget();
            }

            @Override
            public void onError() {
                Log.i("searchBatt", "onError: ");
                mHandler.obtainMessage(-2).sendToTarget();
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    private void orderBike() {
        // The loading dialog is closed by callBackUiThread, which closes it for every handler
        // message.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        // Books mCurrentBike, which the marker tap set before the booking panel appeared.
        OrderBikeReq req = new OrderBikeReq("QHYS", "USER", SPUser.getPhoneNum(), String.valueOf
                (SPUser.getUserId()), mCurrentBike.bikeid, "0", SPUser.getToken());
        js.put("user_order_bike", req);
        Log.i("orderBike", "orderBike: param" + JSON.toJSONString(mCurrentBike));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("orderBike", "onSuccess: " + response);
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_order_bike"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    // On success the handler shows the booked panel, starts the countdown and
                    // draws the route.
                    mHandler.obtainMessage(ORDER_BIKE_SUCCESS).sendToTarget();
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("orderBike", "onFailer: ");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("orderBike", "onError: ");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Sends the same body as orderBike, for the ordered bike_code, under the cancel key. On
     * success, CANCEL_ORDER_BIKE_SUCCESS returns the screen to browsing.
     */
    private void cancelBike() {
        JSONObject js = new JSONObject();
        OrderBikeReq req = new OrderBikeReq("QHYS", "USER", SPUser.getPhoneNum(), String.valueOf
                (SPUser.getUserId()), bike_code, "0", SPUser.getToken());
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
                Log.i("cancelBike", "onFailer: ");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("cancelBike", "onError: ");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Renders mClockTime as "00:mm:ss" on the booked panel and schedules the next tick; minutes
     * are not carried into hours. For example 605 gives min 10 and sec 5, so "00:10:05", and 900
     * gives "00:15:00".
     */
    private void orderBikeClock() {
        // At zero the panel is hidden and no tick is queued, so the countdown stops; nothing is
        // sent to the server.
        if (mClockTime == 0) {
            if (mBikeOrderTaskView != null && mBikeOrderTaskView.getVisibility() == View.VISIBLE) {
                mBikeOrderTaskView.setVisibility(View.GONE);
            }
        } else {
            int min = mClockTime / 60;
            int sec = mClockTime % 60;
            String minStr = "00";
            String secStr = "00";
            if (min != 0) {
                if (min < 10) {
                    minStr = "0" + String.valueOf(min);
                } else {
                    minStr = String.valueOf(min);
                }
            }
            if (sec != 0) {
                if (sec < 10) {
                    secStr = "0" + String.valueOf(sec);
                } else {
                    secStr = String.valueOf(sec);
                }
            }

            String clock = "00:" + minStr + ":" + secStr;
            mBikeOrderTaskView.setClock(clock);
            // Both pending ticks are removed before one is queued, so repeated calls from updata
            // and ORDER_BIKE_SUCCESS never run two chains at once, and the battery clock stops
            // when this one starts.
            mHandler.removeMessages(CLOCK_BIKE_SUCCESS);
            mHandler.removeMessages(REFRESH_BIKE_DATA);
            mHandler.sendEmptyMessageDelayed(CLOCK_BIKE_SUCCESS, 1000);
        }
    }

    /**
     * Same formatting and zero rule as orderBikeClock, shown on the task panel and ticked by
     * REFRESH_BIKE_DATA.
     */
    private void battClock() {
        if (mClockTime == 0) {
            if (mBikeTaskBegin != null && mBikeTaskBegin.getVisibility() == View.VISIBLE) {
                mBikeTaskBegin.setVisibility(View.GONE);
            }
        } else {
            int min = mClockTime / 60;
            int sec = mClockTime % 60;
            String minStr = "00";
            String secStr = "00";
            if (min != 0) {
                if (min < 10) {
                    minStr = "0" + String.valueOf(min);
                } else {
                    minStr = String.valueOf(min);
                }
            }
            if (sec != 0) {
                if (sec < 10) {
                    secStr = "0" + String.valueOf(sec);
                } else {
                    secStr = String.valueOf(sec);
                }
            }

            String clock = "00:" + minStr + ":" + secStr;
            mBikeTaskBegin.setClock(clock);
            // Removing both ticks here likewise stops a running booking countdown when the task
            // clock starts.
            mHandler.removeMessages(CLOCK_BIKE_SUCCESS);
            mHandler.removeMessages(REFRESH_BIKE_DATA);
            mHandler.sendEmptyMessageDelayed(REFRESH_BIKE_DATA, 1000);
        }
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Every message, clock ticks included, first closes the loading dialog.
        closeLoadingDialog();
        switch (msg.what) {
            case 1:
                // Code 1 carries the server's return_msg as its object.
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case 100:
                updata();
                break;
            case -2://网络异常
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 120:
                SPUser.cleanLogin();
                // Code 120 comes from onLogin in every request.
                toLoginActivity(LoginActivity.class);
                break;
            case -3:
                head.setImageResource(R.drawable.head_icon2);
                break;
            case 102:
                SPUser.cleanLogin();
                // Unlike 120, this path starts the login screen directly and finishes this one.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
                break;
            case DATA_BIKE_EMPTY:
                Toast.makeText(this, "附近暂无单车", Toast.LENGTH_SHORT).show();
                break;
            case DATA_BIKE_SUCCESS:
                getBike();
                break;
            case DATA_BATT_EMPTY:
                Toast.makeText(this, "附近暂无换电地点", Toast.LENGTH_SHORT).show();
                break;
            case DATA_BATT_SUCCESS:
                getBatt();
                break;
            case ORDER_BIKE_SUCCESS:
                // The panel and its cancel listener are set again, bike_code takes the booked id,
                // and the clock starts from the current mClockTime, 900 unless a server period or
                // earlier ticks changed it.
                isOrderBike = true;
                mBikeOrderTaskView = (OrderBikeTaskSuccessView) findViewById(R.id
                        .view_order_task_success);
                bike_code = mCurrentBike.bikeid;
                mBikeOrderTaskView.setPamras(bikeAddress, bike_code);
                mBikeOrderTaskView.setOnEventListener(new OnDialogEventListener() {
                    @Override
                    public void onEvent(int flag) {
                        cancelBike();
                    }
                });
                orderBikeClock();
                mBikeOrderTaskView.setVisibility(View.VISIBLE);
                // Route from the single-locate start to the booked bike; isWalkRoute is set after
                // the call but before the asynchronous result, which is then drawn as a route.
                searchRouteResult(new LatLonPoint(mStartPosition.latitude, mStartPosition
                        .longitude), new LatLonPoint(Double.valueOf(mCurrentBike.latitude),
                        Double.valueOf(mCurrentBike.longitude)));
                isWalkRoute = true;
                break;
            case CLOCK_BIKE_SUCCESS:
                // Each tick lowers the time by one and redraws: 900 becomes 899, shown as
                // "00:14:59".
                mClockTime--;
                orderBikeClock();
                break;
            case CANCEL_ORDER_BIKE_SUCCESS:
                isOrderBike = false;
                new ToastUtil(this).showShortToast("取消预约换电成功");
                // The booked panel hides and its tick stops, isWalkRoute is cleared before
                // resetMap so camera moves refresh markers again, and the clock and selection go
                // back to their defaults.
                mBikeOrderTaskView.setVisibility(View.GONE);
                mHandler.removeMessages(CLOCK_BIKE_SUCCESS);
                isWalkRoute = false;
                resetMap();
                mClockTime = 900;
                mCurrentBike = null;
                break;
            // The running task is finished. The map returns to browsing (both flags cleared before
            // resetMap(), as on a cancel), the saved info (read by my tasks and the account) is
            // fetched again, the task clock stops and is set back to its default, and the dialog
            // either opens the task list (flag 1) or closes this screen.
            case FLAG_CLOSE_BIKE:
                isStartUseBike = false;
                isWalkRoute = false;
                mBikeTaskBegin.setVisibility(View.GONE);
                mHandler.removeMessages(REFRESH_BIKE_DATA);
                mClockTime = 900;
                resetMap();
                GetInfo();
                BikeTaskSuccessDialog mDialog = new BikeTaskSuccessDialog(this);
                mDialog.setOnEventListener(new OnDialogEventListener() {
                    @Override
                    public void onEvent(int flag) {
                        if (flag == 1) {
                            startActivity(new Intent(MainMaintainActivity.this, MaintainTaskActivity.class));
                        } else {
                            finish();
                        }
                    }
                });
                mDialog.show();
                break;
            case REFRESH_BIKE_DATA:
                // Same one-second step for the battery task clock.
                mClockTime--;
                battClock();
                break;
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
        // Keeps the map's listener and starts the client only if none exists, so it never adds a
        // second one next to the one setUpMap started.
        mListener = listener;
        startlocation();
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and drops the reference so startlocation can build a new
        // one; onDestroy calls this too.
        mListener = null;
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
        mLocationClient = null;
    }
}
