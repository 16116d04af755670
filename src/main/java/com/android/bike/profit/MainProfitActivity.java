/*
 * Shows a map for the income role, where the user browses bikes around the map centre and can open
 * purchase, income, feedback and role-switch screens. onCreate reads the stored user info, then
 * sets up the map, dialogs, click handlers and location task. Once the map loads, a pin is fixed
 * to the screen centre and one location fix is requested, which moves the camera. Each camera
 * stop, refresh tap, tab change or OK result then calls getUseBike, which sends a search from the
 * pin's position. The network callbacks post message codes that callBackUiThread turns into
 * markers, toasts or a login redirect.
 */
package com.android.bike.profit;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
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
import com.android.bike.activity.FaultReportActivity;
import com.android.bike.activity.LoginActivity;
import com.android.bike.activity.MainActivity;
import com.android.bike.activity.MakerUtils;
import com.android.bike.activity.animator.RefreshRotateAnimator;
import com.android.bike.listener.OnDialogEventListener;
import com.android.bike.maintain.MainMaintainActivity;
import com.android.bike.profile.OprationActivity;
import com.android.bike.profile.UploadFailActivity;
import com.android.bike.profile.UploadSuccessActivity;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.StringUtil;
import com.android.bike.view.ProfitBikeDialog;
import com.android.bike.view.ProfitFeedbackDialog;
import com.android.bike.view.RoleSwitchDialog;
import com.zaldaria.usebike.R;
import com.network.entity.GetBike;
import com.network.entity.req.SearchBikeReq;
import com.network.entity.req.UserGetInfoReq;
import com.network.socket.NetWork;
import com.xyd.baselibrary.activity.BaseActivity;
import com.xyd.baselibrary.widget.ToastUtil;

import java.util.List;

@SuppressWarnings("deprecation")
public class MainProfitActivity extends BaseActivity implements AMap.OnCameraChangeListener, AMap.OnMapLoadedListener,

        OnLocationGetListener, View.OnClickListener, RouteTask.OnRouteCalculateListener {

    DisplayMetrics displayMetrics;

    private MapView mMapView;

    private RefreshRotateAnimator animator;

    private PolylineOptions mPolyoptions;

    private AMap mAMap;

    private LocationSource.OnLocationChangedListener mListener;

    private LocationTask mLocationTask;

    private ImageView head, refresh, location, custom_service;

    private TextView intruduction;

    private TextView bn_right;

    /**
     * Centre pin created in onMapLoaded; it stays null until the map has loaded, and getUseBike
     * relies on that null to skip searching.
     */
    private Marker mPositionMark;

    // 起点信息
    private LatLng mStartPosition;

    /**
     * ALL and AUTO are the only values stored in tabPostion; ALL shows the introduction text and
     * enables marker taps, while any other value is treated as the my-car tab.
     */
    private static final int ALL = 0;

    private static final int AUTO = 1;

    private int tabPostion = ALL;

    private AMapNavi mAMapNavi;

    private TextView tv_all_car_usable;

    private TextView tv_my_car;

    private View v_all_car_usable;

    private View v_my_car;

    /**
     * Parsed from the stored user JSON in onCreate; the role-switch dialog reads operation_cert
     * and setHead reads user_photos from it.
     */
    private UserGetInfoReq userGetInfoReq;
    private ProfitBikeDialog profitBikeDialog;
    /**
     * Bikes from the last successful search. searchBike clears it before each request and its
     * callback replaces it; getBike draws it and the marker listener searches it, so both see the
     * same response.
     */
    private List<GetBike> mBikeData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setShowToolbar(false);
        setContentView(R.layout.main_operation_activity);
        // Parsed before updata runs, because setHead dereferences userGetInfoReq.
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView must receive its lifecycle onCreate with the saved state before init asks it
        // for the map.
        mMapView.onCreate(savedInstanceState);

        initUiHandler();
        // 初始化页面控件及相关事件
        initView();

        // init must run before setOnClick, which registers the marker listener on mAMap and would
        // fail on a null map.
        init();

        setOnClick();

        // 初始化定位
        setupLocation();

        initpolyline();
        updata();
    }

    private RoleSwitchDialog roleSwitchDialog;
    private ProfitFeedbackDialog profitFeedbackDialog;
    private void initView() {
        roleSwitchDialog = new RoleSwitchDialog(this);
        roleSwitchDialog.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                // Flag 1 opens the main screen and flag 3 routes by operation_cert: "0" opens
                // OprationActivity, "1" the maintenance screen, "2" the upload-success screen, and
                // any other value, null included, the upload-fail screen. Other flags do nothing.
                if (flag == 1) {
                    startActivity(new Intent(MainProfitActivity.this, MainActivity.class));
                } else if (flag == 3) {
                    if ("0".equals(userGetInfoReq.operation_cert)) {
                        Intent intent = new Intent(MainProfitActivity.this, OprationActivity.class);
                        startActivity(intent);
                    } else if ("1".equals(userGetInfoReq.operation_cert)){
                        startActivity(new Intent(MainProfitActivity.this, MainMaintainActivity.class));
                    } else if ("2".equals(userGetInfoReq.operation_cert)) {
                        Intent intent = new Intent(MainProfitActivity.this, UploadSuccessActivity.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(MainProfitActivity.this, UploadFailActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
        profitFeedbackDialog = new ProfitFeedbackDialog(this);
        profitFeedbackDialog.setOnEventListener(new OnDialogEventListener() {
            @Override
            public void onEvent(int flag) {
                // Flag 1 opens fault reporting and flag 3 opens feedback, both with user_role "1";
                // flag 2 opens the list screen titled with the income guide string. Other flags
                // are ignored.
                if (flag == 1) {
                    Intent intent = new Intent(MainProfitActivity.this, FaultReportActivity.class);
                    intent.putExtra("user_role", "1");
                    startActivity(intent);
                } else if (flag == 2) {
                    Intent intent = new Intent(MainProfitActivity.this, ListFunctionActivity.class);
                    intent.putExtra("type", getString(R.string.income_guider_title));
                    startActivity(intent);
                } else if (flag == 3) {
                    Intent intent = new Intent(MainProfitActivity.this, FeedBackActivity.class);
                    intent.putExtra("user_role", "1");
                    startActivity(intent);
                }
            }
        });
        displayMetrics = this.getResources().getDisplayMetrics();

        head = (ImageView) findViewById(R.id.head);
        intruduction = (TextView) findViewById(R.id.intruduction);
        bn_right = (TextView) findViewById(R.id.bn_right);
        refresh = (ImageView) findViewById(R.id.refresh);
        location = (ImageView) findViewById(R.id.location);
        custom_service = (ImageView) findViewById(R.id.custom_service);

        animator = new RefreshRotateAnimator(refresh);

        intruduction.setVisibility(View.VISIBLE);

        tv_all_car_usable = (TextView) findViewById(R.id.tv_all_car_usable);
        v_all_car_usable = findViewById(R.id.v_all_car_usable);

        tv_my_car = (TextView) findViewById(R.id.tv_my_car);
        v_my_car = findViewById(R.id.v_my_car);

        findViewById(R.id.ll_all_car_usable).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabLayou(ALL);
            }
        });

        findViewById(R.id.ll_my_car).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setTabLayou(AUTO);
            }
        });

    }

    /**
     * Resets both tabs to grey with hidden underlines, then highlights only the chosen one in red,
     * so exactly one tab looks selected. For example, setTabLayou(AUTO) hides the introduction and
     * underlines the my-car tab. It ends with a fresh search so the markers match the tab.
     */
    private void setTabLayou(int nId) {
        tabPostion = nId;
        tv_all_car_usable.setTextColor(Color.parseColor("#999999"));
        v_all_car_usable.setVisibility(View.INVISIBLE);
        tv_my_car.setTextColor(Color.parseColor("#999999"));
        v_my_car.setVisibility(View.INVISIBLE);
        if (tabPostion == ALL) {
            intruduction.setVisibility(View.VISIBLE);
            tv_all_car_usable.setTextColor(Color.parseColor("#e50c0c"));
            v_all_car_usable.setVisibility(View.VISIBLE);

        } else {
            intruduction.setVisibility(View.GONE);
            tv_my_car.setTextColor(Color.parseColor("#e50c0c"));
            v_my_car.setVisibility(View.VISIBLE);
        }
        getUseBike();
    }

    /**
     * Removes every marker, then adds one per bike while keeping a running minimum distance from
     * mStartPosition, which starts at the sentinel -1. Each bike that beats the running minimum is
     * added with the extra true flag. For distances 50, 30 and 40 m, the first is flagged because
     * of the sentinel, the second because 30 < 50, and the third is added plainly.
     */
    private void getBike() {
        MakerUtils.removeMarkers();
        float distance = -1;
        if (mBikeData != null && !mBikeData.isEmpty()) {
            for (GetBike data : mBikeData) {
                // Coordinates arrive as strings and are parsed here; a non-numeric value makes
                // Double.valueOf throw.
                LatLng bike = new LatLng(Double.valueOf(data.latitude), Double.valueOf(data.longitude));
                float disNew = getDistance(mStartPosition, bike);
                if (disNew < distance || distance == -1) {
                    distance = disNew;
                    MakerUtils.addEmulateData(mAMap, bike, R.drawable.autobike, true);
                } else {
                    MakerUtils.addEmulateData(mAMap, bike, R.drawable.autobike);
                }
            }
        }
    }

    /**
     * Straight-line distance in metres from AMapUtils.calculateLineDistance, narrowed to float;
     * the starting 0 adds nothing.
     */
    private float getDistance(LatLng firstLatLng, LatLng secondLatLng) {
        float distance = 0;
        double betweenDis = AMapUtils.calculateLineDistance(firstLatLng, secondLatLng);
        distance = (float) (distance + betweenDis);
        return distance;
    }

    private void setOnClick() {
        head.setOnClickListener(this);
        intruduction.setOnClickListener(this);
        refresh.setOnClickListener(this);
        location.setOnClickListener(this);
        findViewById(R.id.scan).setOnClickListener(this);
        custom_service.setOnClickListener(this);
        bn_right.setOnClickListener(this);

        // 点击marker事件监听
        AMap.OnMarkerClickListener makerClickListener = new AMap.OnMarkerClickListener() {

            @Override
            public boolean onMarkerClick(Marker marker) {
                // Taps only resolve on the ALL tab when data is loaded. Both branches return true,
                // which marks the tap as handled so the map skips its own default marker handling.
                if (tabPostion == ALL && mBikeData != null) {
                    GetBike mCurrentBike = null;
                    for (GetBike data : mBikeData) {

                        // Markers carry no bike object, so the bike is found by coordinates. Both
                        // axes must lie within 0.0001 degrees (about 11 m in latitude), and booked
                        // bikes (isbooked == 1) are skipped, so tapping one opens nothing.
                        double latitude = Double.valueOf(data.latitude);
                        double longitude = Double.valueOf(data.longitude);

                        // 查找与点击位置相符且未被预约的车辆
                        if (Math.abs(latitude - marker.getPosition().latitude) < 0.0001
                                && Math.abs(longitude - marker.getPosition().longitude) < 0.0001
                                && data.isbooked != 1) {
                            mCurrentBike = data;
                            break;
                        }
                    }
                    if (mCurrentBike != null) {
                        // The dialog gets the bike id. Its callback dismisses it and opens the
                        // purchase screen with request code 1011, whose result comes back through
                        // onActivityResult.
                        profitBikeDialog = new ProfitBikeDialog(MainProfitActivity.this, "深圳龙岗", mCurrentBike.bikeid, new ProfitBikeDialog.OnDialogListener() {
                            @Override
                            public void onEvent(String bikeId) {
                                profitBikeDialog.dismiss();
                                Intent intent = new Intent(MainProfitActivity.this, PurchaseProfitActivity.class);
                                intent.putExtra("bikeid", bikeId);
                                startActivityForResult(intent, 1011);
                            }
                        });
                        profitBikeDialog.show();
                    }
                    return true;
                } else {
                    return true;
                }
            }
        };
        mAMap.setOnMarkerClickListener(makerClickListener);

    }

    // 初始化地图
    private void init() {
        // The map is fetched and configured once; later calls only refresh mAMapNavi.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            setUpMap();
        }
        mAMapNavi = AMapNavi.getInstance(getApplicationContext());
    }

    private void setUpMap() {
        mAMap.getUiSettings().setZoomControlsEnabled(false);// 禁止显示放大缩小按钮
        mAMap.getUiSettings().setMyLocationButtonEnabled(false);// 禁用地图悬浮的定位按钮
        mAMap.getUiSettings().setScaleControlsEnabled(true);
        mAMap.getUiSettings().setCompassEnabled(false);// 禁用指南针按钮
        // Starts fully zoomed in at level 21; onLocationGet later keeps whatever zoom is current
        // when it recentres.
        mAMap.moveCamera(CameraUpdateFactory.zoomTo(21));
        mAMap.setMyLocationType(1);
        mAMap.setOnMapLoadedListener(this);
        mAMap.setOnCameraChangeListener(this);
        MyLocationStyle style = new MyLocationStyle();
        style.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.mylocationicon));
        style.strokeWidth(1f);// 设置圆形的边框粗细
        style.radiusFillColor(Color.argb(100, 206, 223, 230));// 设置圆形的填充颜色
        style.strokeColor(Color.argb(255, 132, 182, 222));// 设置圆形的边框颜色
        // The location layer updates every 2000 ms.
        style.interval(2000L);
        style.myLocationType(4);
        mAMap.setMyLocationStyle(style);

        // Every marker's info window is a bare TextView with a drawable background; returning null
        // from getInfoContents is paired with the custom window above.
        mAMap.setInfoWindowAdapter(new AMap.InfoWindowAdapter() {

            @Override
            public View getInfoWindow(Marker marker) {
                TextView imageView = new TextView(MainProfitActivity.this);
                imageView.setBackgroundResource(R.drawable.latest_bike);
                return imageView;
            }

            @Override
            public View getInfoContents(Marker marker) {

                return null;
            }
        });
        // Tapping any info window shows the same fixed toast, whatever the marker.
        AMap.OnInfoWindowClickListener mOnInfoWindowClickListener = new AMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                new ToastUtil(MainProfitActivity.this).showShortToast("离我最近");
            }
        };
        mAMap.setOnInfoWindowClickListener(mOnInfoWindowClickListener);

    }


    // 高德地图定位相关
    private void setupLocation() {
        mLocationTask = LocationTask.getInstance(getApplicationContext());
        mLocationTask.setOnLocationGetListener(this);
    }

    private void initpolyline() {
        mPolyoptions = new PolylineOptions();
        mPolyoptions.width(10f);
        mPolyoptions.color(Color.BLUE);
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
        mMapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Releases the map view, location task and markers, then nulls the map and task fields so
        // nothing keeps using them after destruction.
        mMapView.onDestroy();
        mLocationTask.onDestroy();
        MakerUtils.removeMarkers();
        mMapView = null;
        mLocationTask = null;
    }

    /**
     * 重新绘制轨迹线
     */
    private void redrawline() {
        // Redraws only when the polyline has points; with none, the map is left untouched.
        if (mPolyoptions.getPoints().size() > 0) {
            mAMap.clear(true);
            mAMap.addPolyline(mPolyoptions);
        }
    }


    @Override
    protected void handleRightFlow() {

    }


    @Override
    public void onClick(View v) {
        int nId = v.getId();
        // The animator guard ignores repeated taps while a search is running; callBackUiThread
        // stops the animation for every result code.
        if (nId == R.id.refresh) {
            if (!animator.isanim()) {
                animator.animStart();
                getUseBike();
            }
        } else if (nId == R.id.location) {
            // Requests one fix; onLocationGet recentres the camera, and the camera stop that
            // follows triggers a search.
            mLocationTask.startSingleLocate();
        } else if (nId == R.id.scan) {
            Intent intent = new Intent(MainProfitActivity.this, MyInComeActivity.class);
            startActivity(intent);
        } else if (nId == R.id.custom_service) {
            profitFeedbackDialog.show();
        } else if (nId == R.id.head) {
            Intent intent = new Intent(MainProfitActivity.this, InComeCenterActivity.class);
            startActivity(intent);
        } else if (nId == R.id.bn_right) {
            roleSwitchDialog.show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result triggers a new search. The "go_my_card" action first switches to the
        // my-car tab, which already searches, so that path sends two requests.
        if (resultCode == RESULT_OK) {
            if (data != null) {
                String action = data.getAction();
                if ("go_my_card".equals(action)) {
                    setTabLayou(AUTO);
                }
            }
            getUseBike();
        }
    }


    @Override
    public void onCameraChange(CameraPosition cameraPosition) {

    }

    @Override
    public void onCameraChangeFinish(CameraPosition cameraPosition) {
        // Every camera stop, whether from a user pan or from the animation in onLocationGet,
        // searches again around the new centre.
        getUseBike();
    }

    @Override
    public void onMapLoaded() {

        // The pin is created at (0, 0) and then fixed by pixels to the view centre, so it stays at
        // the screen middle as the map moves. Anchor (0.5, 0.9) puts its point near the bottom
        // centre of the icon.
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setFlat(false);
        markerOptions.anchor(0.5f, 0.9f);
        markerOptions.position(new LatLng(0, 0));
        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.anchor)));
        mPositionMark = mAMap.addMarker(markerOptions);
        mPositionMark.setPositionByPixels(mMapView.getWidth() / 2, mMapView.getHeight() / 2);
        mPositionMark.setToTop();
        // The high z-index keeps the pin drawn above the bike markers.
        mPositionMark.setZIndex(10000f);
        // This first fix after load is what starts the first search, through the camera move it
        // causes.
        mLocationTask.startSingleLocate();
    }

    @Override
    public void onLocationGet(PositionEntity start) {
        // Hands the fix to RouteTask as the start point. mStartPosition is the origin that getBike
        // measures bike distances from.
        RouteTask.getInstance(getApplicationContext())
                .setStartPoint(start);

        mStartPosition = new LatLng(
                start.latitue,
                start.longitude);
        // Recentres on the fix at the current zoom rather than resetting it.
        CameraUpdate cameraUpate = CameraUpdateFactory.newLatLngZoom(mStartPosition,
                mAMap.getCameraPosition().zoom);
        mAMap.animateCamera(cameraUpate);
        // Old markers are cleared here; new ones come from the search the camera stop triggers.
        MakerUtils.removeMarkers();
    }

    @Override
    public void onRegecodeGet(PositionEntity regecodeEntity) {

    }

    @Override
    public void onRouteCalculate(float distance, float distanceTime,
                                 int mNaviLenth) {

    }

    public void onInitNaviSuccess() {

    }

    public void onStartNavi(int type) {

    }

    /**
     * 处理更新
     */
    private void updata() {
        setHead();
    }

    /**
     * 设置头像
     */
    private void setHead() {

        // The avatar is loaded only when user_photos is non-empty. The stored relative path is
        // appended to a fixed server base, and the image is centre-cropped into the head view.
        if (!TextUtils.isEmpty(userGetInfoReq.user_photos)) {
            String urlImg = "http://app.service.example:8080/" + userGetInfoReq.user_photos;
            ImageUtil.getUtils().centerCropImage(this, urlImg, head);
        }
    }

    /**
     * 用户查找车辆
     */
    private void getUseBike() {
        // The query centre is mPositionMark, which onMapLoaded pins to the middle of the screen.
        // Before the map has loaded there is none, and nothing is searched: the location fix that
        // onMapLoaded asks for moves the camera and searches then. The coordinates are joined
        // longitude first, then latitude. The ALL tab sends "1" and the other tab sends "0".
        if (mPositionMark == null) {
            return;
        }
        searchBike(tabPostion == ALL ? "1" : "0", mPositionMark.getPosition().longitude + "," + mPositionMark.getPosition().latitude);
    }

    /**
     * 用户查找车辆
     */
    private void searchBike(String user_adopt, String location) {
        // location is the "longitude,latitude" string built by getUseBike.
        Log.i("searchBike", "parmas: " + location);
        JSONObject js = new JSONObject();
        // Fields, in order: phone number, user id as text, fixed "2", token, fixed "0", the
        // location string and the tab flag from getUseBike.
        SearchBikeReq req = new SearchBikeReq(
                SPUser.getPhoneNum(),
                String.valueOf(SPUser.getUserId()),
                "2",
                SPUser.getToken(),
                "0",
                location,
                user_adopt);
        // The request is wrapped under the key user_find_bike, the same key the response is read
        // from.
        js.put("user_find_bike", req);
        // Clearing before the request means taps made while waiting match no bike instead of a
        // stale one.
        if (mBikeData != null) {
            mBikeData.clear();
        }
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("searchBike", "onSuccess: " + response);
                // The response nests a second JSON document as a string under user_find_bike, so
                // it is parsed twice.
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_find_bike"));
                if (res != null && ("SUCCESS").equals(res.getString("return_code"))) {
                    // A bike_locations value that fails StringUtil.isLegal, or parses to nothing,
                    // posts 101 to clear the markers. If parsing throws, the list keeps its
                    // cleared or null state, so 101 is posted as well.
                    if (StringUtil.isLegal(res.getString("bike_locations"))) {
                        try {
                            mBikeData = JSON.parseArray(res.getString("bike_locations"), GetBike.class);
                        } catch (Exception e) {
                            Log.i("", "onSuccess: " + e.getLocalizedMessage());
                        }
                        if (mBikeData == null || mBikeData.isEmpty()) {
                            mHandler.obtainMessage(101).sendToTarget();
                        } else {
                            mHandler.obtainMessage(100).sendToTarget();
                        }
                    } else {
                        mHandler.obtainMessage(101).sendToTarget();
                    }
                } else {
                    // A non-SUCCESS reply posts code 1 with the server's return_msg, which is
                    // shown as a toast.
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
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
                // Code 120 makes the UI thread drop the stored login and open the login screen.
                mHandler.sendEmptyMessage(120);
            }
        });
    }

    /**
     * Runs on the UI thread for every code posted by searchBike. It first ends the refresh
     * animation, then 100 draws the bikes, 101 removes the markers, 1, -1 and -2 show toasts, and
     * 120 logs the user out.
     */
    @Override
    protected void callBackUiThread(Message msg) {
        animator.animEnd();
        switch (msg.what) {
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case -1:
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case -2:
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case 120:
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
            case 100:
                getBike();
                break;
            case 101:
                MakerUtils.removeMarkers();
                break;
            default:
                break;
        }
    }


}
