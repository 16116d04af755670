/*
 * Shows one recorded bike trip: the rider's name, avatar and distance, the trip's route drawn on
 * an AMap map, and buttons that share the trip. The work runs as a chain of messages through
 * callBackUiThread. initData requests the trip detail, and a SUCCESS reply posts 1001, which
 * starts downloading the route archive. A successful download posts 1003, which unzips the archive
 * and draws the route. Errors and a login-expired reply end the chain with a toast or a jump to
 * LoginActivity. Sharing runs apart from this chain and reports the chosen platform to the server
 * when a share starts.
 */
package com.android.bike.profile;

import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.tracereplay.TraceRePlay;
import com.android.bike.activity.LoginActivity;
import com.android.bike.utils.FileUtils;
import com.android.bike.utils.ImageUtil;
import com.android.bike.utils.SPUser;
import com.android.bike.utils.ShareUtils;
import com.android.bike.utils.StringUtil;
import com.android.bike.utils.ZipUtils;
import com.zaldaria.usebike.R;
import com.network.entity.BikeRecord;
import com.network.entity.UseBikeRecordDetail;
import com.network.entity.req.ShareUseBike;
import com.network.entity.req.UserBikeRecordDetailReq;
import com.network.entity.req.UserGetInfoReq;
import com.network.entity.req.UserUseBikeInfoReq;
import com.network.http.OKHttp;
import com.network.socket.NetWork;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.xyd.baselibrary.activity.BaseActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 行程详情
 *
 */
public class MyTravelDetailsActivity extends BaseActivity implements AMap.OnMapLoadedListener, View.OnClickListener {
    private TraceRePlay mRePlay;
    /**
     * 地图对象
     */
    private AMap mAMap;
    /*地图容器*/
    private MapView mMapView;
    /*原始轨迹list*/
    private List<LatLng> mOriginLatLngList;
    /*起点Marker*/
    private Marker mOriginStartMarker;
    /*终点Marker*/
    private Marker mOriginEndMarker;
    /**
     * 路线的Polyline对象
     */
    private Polyline mOriginPolyline;
    /**
     * Message codes must stay distinct from -3, -2, -1, 1 and 120, which callBackUiThread also
     * handles.
     */
    private static final int AMAP_LOADED = 1002;

    /**
     * 请求到行记录详情数据以后
     */
    private static final int FLAG_GET_RECODE_DETAIL_SUCCES = 1001;
    /**
     * 轨迹压缩包下载成功以后
     */
    private static final int FLAG_DOWNLOAD_FILE_SUCCESS = 1003;
    /**
     * 行程详情数据
     */
    private UseBikeRecordDetail mRecordDetail;
    /**
     * Trip chosen in the list, read from the "data" extra. Its record_id names the downloaded
     * archive, the unzip folder and the shared link, and its bike_code and start_time go into the
     * detail request.
     */
    private UserUseBikeInfoReq mUserBikeReq;
    /**
     * 线程池
     */
    private ExecutorService mThreadPool;
    /**
     * Stored user profile parsed in onCreate; gives the name and photo path shown at the top of
     * the screen.
     */
    private UserGetInfoReq userGetInfoReq;
    private ImageView iv_head;
    private TextView tv_name;
    private TextView tv_distance;
    /**
     * Share buttons; the tapped view's id picks the platform in onClick.
     */
    private LinearLayout weixin;
    private LinearLayout weixin_moments;
    private LinearLayout qq;
    private LinearLayout qzone;
    private LinearLayout sinaweibo;
    /**
     * Folder on external storage for route archives, ending in a slash. It is set only by
     * downLoadRecord, so setupRecord depends on the download step having run first.
     */
    private String filePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_travel_details);
        mMapView = (MapView) findViewById(R.id.map);
        // The MapView needs the activity's lifecycle calls: onCreate here with the saved state,
        // and onResume, onPause and onDestroy below.
        mMapView.onCreate(savedInstanceState);
        setTitle(R.string.my_travel_details);

        // Parsed before initData, which reads user_alias and user_photos from it.
        userGetInfoReq = JSON.parseObject(SPUser.getUserInfo(), UserGetInfoReq.class);
        // Called before initData, because the detail request started there answers through
        // mHandler.
        initUiHandler();
        // initView must run before initData, which writes into tv_name and tv_distance.
        initView();
        setListener();
        initData();
        // The pool size is twice the core count plus three; for example, 4 cores give 11 threads.
        // onDestroy shuts the pool down.
        int cpuNum = Runtime.getRuntime().availableProcessors();
        int threadNum = 2 * cpuNum + 3;
        mThreadPool = Executors.newFixedThreadPool(threadNum);
        initMap();
    }

    /**
     * 初始化AMap对象
     */
    private void initMap() {
        // The map is fetched only while mAMap is null, so the loaded listener is registered once.
        if (mAMap == null) {
            mAMap = mMapView.getMap();
            mAMap.setOnMapLoadedListener(this);
        }
    }

    /**
     * 设置轨迹范围
     */
    private LatLngBounds getBounds() {
        // Builds the rectangle holding every route point, for the camera. With no route, the
        // builder is built with nothing included.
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
     * Draws the route as one polyline in color_02B7EE, adds start and end markers, then fits the
     * camera to all points with 50 pixels of padding. For a one-point route, both markers sit on
     * the same spot.
     */
    private void addOriginTrace(LatLng startPoint, LatLng endPoint, List<LatLng> originList) {
        // 添加实际运动轨迹
        mOriginPolyline = mAMap.addPolyline(new PolylineOptions().
                color(getResources().getColor(R.color.color_02B7EE)).addAll(originList));

        //绘制起点、终点
        mOriginStartMarker = mAMap.addMarker(new MarkerOptions().
                position(startPoint).icon(BitmapDescriptorFactory.fromResource(R.drawable.start)));

        mOriginEndMarker = mAMap.addMarker(new MarkerOptions().
                position(endPoint).icon(BitmapDescriptorFactory.
                        fromResource(R.drawable.icon_end)));

        // 移动到轨迹可视范围
        try {
            // A camera failure is only printed; the polyline and markers added above stay on the
            // map.
            mAMap.moveCamera(CameraUpdateFactory.newLatLngBounds(getBounds(), 50));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on FLAG_DOWNLOAD_FILE_SUCCESS. Unzips <filePath><record_id>.zip into the folder
     * <filePath><record_id>, reads one file from it as text, parses that text as a JSON array of
     * BikeRecord and draws it. If unzipping fails, it returns before touching the map.
     */
    private void setupRecord() {
        String contentStr = "";
        // 压缩文件路径+文件名称1.zip,解压文件夹路径
        try {
            ZipUtils.upZipFile(new File(filePath + mUserBikeReq.record_id + ".zip"), filePath + mUserBikeReq.record_id);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File contentPath = new File(filePath + mUserBikeReq.record_id);
        if (contentPath != null && contentPath.isDirectory()) {
            File[] files = contentPath.listFiles();
            if (files != null && files.length > 0) {
                try {
                    // Only files[0] is read. listFiles returns files in no fixed order, so if the
                    // folder holds several files, which one is read is not fixed.
                    contentStr = FileUtils.getString(new FileInputStream(files[0]));
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }

        Log.i("record", "setupRecord: " + contentStr);

        // If the folder is missing or empty, or the read fails, contentStr keeps its start value,
        // and this check alone decides whether parsing goes ahead.
        if (StringUtil.isLegal(contentStr)) {
            List<BikeRecord> record = JSON.parseArray(contentStr, BikeRecord.class);

            //显示轨迹
            mOriginLatLngList = tranLatlng(record);

            // 描绘轨迹到地图界面
            if (mOriginLatLngList != null) {
                // tranLatlng returns null for an empty array, so reaching this line means at least
                // one point and get(0) is in range. For example, 3 points give start index 0 and
                // end index 2.
                LatLng startLatLng = mOriginLatLngList.get(0);
                LatLng endLatLng = mOriginLatLngList.get(mOriginLatLngList.size() - 1);
                addOriginTrace(startLatLng, endLatLng, mOriginLatLngList);
            }
        }
    }

    /**
     * Turns each BikeRecord into a LatLng, keeping the order. Null or empty input gives null
     * rather than an empty list, and setupRecord checks for that.
     */
    private List<LatLng> tranLatlng(List<BikeRecord> record) {
        List<LatLng> listPoint = null;
        if (record != null && !record.isEmpty()) {
            listPoint = new ArrayList<>();
            for (BikeRecord r : record) {
                LatLng l = new LatLng(r.latitude, r.longitude);
                listPoint.add(l);
            }
        }
        return listPoint;
    }

    private void initView() {
        iv_head = (ImageView) findViewById(R.id.iv_head);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_distance = (TextView) findViewById(R.id.tv_distance);
        weixin = (LinearLayout) findViewById(R.id.weixin);
        weixin_moments = (LinearLayout) findViewById(R.id.weixin_moments);
        qq = (LinearLayout) findViewById(R.id.qq);
        qzone = (LinearLayout) findViewById(R.id.qzone);
        sinaweibo = (LinearLayout) findViewById(R.id.sinaweibo);

        // All five share layouts send their taps to this activity's onClick.
        weixin.setOnClickListener(this);
        weixin_moments.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        sinaweibo.setOnClickListener(this);
    }

    private void setListener() {
        // left_button comes from BaseActivity; pressing it closes this screen.
        left_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * Fills the header from the stored profile and the "distance" extra. The avatar loads only
     * when user_photos is non-empty, with the photo path appended to the server's base address.
     */
    private void initData() {
        tv_name.setText(userGetInfoReq.user_alias);
        tv_distance.setText(getIntent().getStringExtra("distance"));
        if (!TextUtils.isEmpty(userGetInfoReq.user_photos)) {
            String urlImg = "http://app.travel-host.example:8080/" + userGetInfoReq.user_photos;
            ImageUtil.getUtils().centerCropImage(this, urlImg, iv_head);
        }
        // The trip comes from the "data" extra set by MyTravelListActivity. When it is null, no
        // request is sent and the map stays empty.
        mUserBikeReq = (UserUseBikeInfoReq) getIntent().getExtras().get("data");
        if (mUserBikeReq != null) {
            getUseBikeDetail();
        }
    }

    /**
     * 获取骑行记录信息详情
     */
    private void getUseBikeDetail() {
        // Shows the loading dialog, then sends one JSON object keyed "user_use_bike_info_detail".
        // It wraps a UserBikeRecordDetailReq built from the stored phone, user id and token plus
        // the trip's bike_code, record_id and start_time.
        showLoadingDialog();
        JSONObject js = new JSONObject();
        String mPhoneNum = SPUser.getPhoneNum();
        int mUserId = SPUser.getUserId();
        String mToken = SPUser.getToken();
        js.put("user_use_bike_info_detail", JSON.parseObject(JSON.toJSONString(
                new UserBikeRecordDetailReq(mPhoneNum, mUserId, mUserBikeReq.bike_code,
                        mUserBikeReq.record_id, "1", mToken, mUserBikeReq.start_time))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("getUseBikeDetail", "onSuccess: " + response);
                // The reply's detail field is parsed a second time as its own object. A missing
                // field leaves res null, which counts as a server fault (-1). A non-SUCCESS
                // return_code shows return_msg through message 1.
                JSONObject res = JSON.parseObject(JSON.parseObject(response).getString("user_use_bike_info_detail"));
                if (res != null && "SUCCESS".equals(res.getString("return_code"))) {
                    // Kept for downLoadRecord, which takes the archive address from its
                    // travel_path.
                    mRecordDetail = JSON.parseObject(res.toJSONString(), UseBikeRecordDetail.class);
                    mHandler.obtainMessage(FLAG_GET_RECODE_DETAIL_SUCCES).sendToTarget();
                } else if (res == null) {
                    mHandler.sendEmptyMessage(-1);
                } else {
                    Message msg = mHandler.obtainMessage(1);
                    msg.obj = res.getString("return_msg");
                    mHandler.sendMessage(msg);
                }
            }

            @Override
            public void onFailer() {
                Log.i("getUseBikeDetail", "onFailer: ");
                mHandler.sendEmptyMessage(-2);
            }

            @Override
            public void onError() {
                Log.i("getUseBikeDetail", "onError: ");
                mHandler.sendEmptyMessage(-1);
            }

            @Override
            public void onLogin() {
                // callBackUiThread answers 120 by clearing the stored login and opening
                // LoginActivity.
                mHandler.sendEmptyMessage(120);
            }
        });
    }


    /**
     * Runs on FLAG_GET_RECODE_DETAIL_SUCCES. Reopens the loading dialog, creates the usbike folder
     * on external storage and downloads travel_path there as <record_id>.zip. Success posts 1003
     * to unzip and draw; failure posts -3, which shows the network toast.
     */
    private void downLoadRecord() {
        showLoadingDialog();
        filePath = Environment.getExternalStorageDirectory().getPath() + "/usbike/";
        new File(filePath).mkdirs();
        OKHttp.getInstance().downLoadFile(mRecordDetail.travel_path, filePath, mUserBikeReq.record_id + ".zip", new OKHttp.NetWorkdownloadRequestListener() {
            @Override
            public void onSuccess(byte[] response) {
                // The bytes are only logged; setupRecord reads the archive from filePath, not from
                // this array.
                Log.i("downLoadRecord", "onSuccess:  " + new String(response));
                mHandler.obtainMessage(FLAG_DOWNLOAD_FILE_SUCCESS).sendToTarget();
            }

            @Override
            public void onError() {
                Log.i("downLoadRecord", "onError:  ");
                mHandler.sendEmptyMessage(-3);
            }
        });
    }

    @Override
    protected void callBackUiThread(Message msg) {
        // Every reply closes the loading dialog first, whatever its code; the map's loading
        // (AMAP_LOADED) is no reply, so the dialog stays while the trip still loads. After 1001,
        // downLoadRecord opens it again for the download.
        if (msg.what != AMAP_LOADED)
            closeLoadingDialog();
        // Codes -3 and -2 share the network toast, and -1 shows the server-fault toast. Code 1
        // shows the server's own message carried in obj. AMAP_LOADED matches no case, so it does
        // nothing beyond skipping the dialog step above.
        switch (msg.what) {
            case -3://轨迹下载失败
            case -2://接口返回失败
                Toast.makeText(this, R.string.network_failer, Toast.LENGTH_SHORT).show();
                break;
            case -1://服务器故障
                Toast.makeText(this, R.string.service_error, Toast.LENGTH_SHORT).show();
                break;
            case 1:
                Toast.makeText(this, String.valueOf(msg.obj), Toast.LENGTH_SHORT).show();
                break;
            case FLAG_DOWNLOAD_FILE_SUCCESS:
                setupRecord();
                break;
            case FLAG_GET_RECODE_DETAIL_SUCCES:
                downLoadRecord();
                break;
            case 120://需重新登录
                SPUser.cleanLogin();
                toLoginActivity(LoginActivity.class);
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mMapView.onPause();
    }

    @Override
    public void onDestroy() {
        // The map is destroyed with the activity, and shutdownNow stops any thread the pool has
        // started.
        super.onDestroy();
        mMapView.onDestroy();
        if (mThreadPool != null) {
            mThreadPool.shutdownNow();
        }
    }

    //地图加载完成回调函数
    @Override
    public void onMapLoaded() {
        // Only posts AMAP_LOADED. Drawing does not wait for it, since setupRecord runs from the
        // download reply.
        Message msg = mHandler.obtainMessage();
        msg.what = AMAP_LOADED;
        mHandler.sendMessage(msg);
    }

    @Override
    public void onClick(View v) {
        // Ids other than the five share buttons leave share_media null, so nothing is shared.
        SHARE_MEDIA share_media = null;
        switch (v.getId()) {
            case R.id.weixin:                                   // 微信
                share_media = SHARE_MEDIA.WEIXIN;
                break;
            case R.id.weixin_moments:                           // 微信朋友圈
                share_media = SHARE_MEDIA.WEIXIN_CIRCLE;
                break;
            case R.id.qq:                                       // qq
                share_media = SHARE_MEDIA.QQ;
                break;
            case R.id.qzone:                                    // qq空间
                share_media = SHARE_MEDIA.QZONE;
                break;
            case R.id.sinaweibo:                                // 新浪微博
                share_media = SHARE_MEDIA.SINA;
                break;
        }
        if (share_media != null) {
            // The shared page link carries the trip's record_id, with the title and text taken
            // from string resources.
            ShareUtils.shareByUrl(this, share_media, shareListener, "http://www.travel-host.example/mobile/app/trip/index.html?id=" + mUserBikeReq.record_id, getString(R.string.share_travel_title), getString(R.string.share_travel_content));
        }
    }

    /**
     * onStart reports the share to the server before the outcome is known. onResult, onError and
     * onCancel only show a toast.
     */
    private UMShareListener shareListener = new UMShareListener() {
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            // Platform codes sent to the server: WEIXIN 0, WEIXIN_CIRCLE 1, QQ 2, QZONE 3, SINA 4.
            // Any other platform sends an empty code.
            String share_type = "";
            if (share_media.name().equals("WEIXIN")) {           // 微信
                share_type = "0";
            } else if (share_media.name().equals("WEIXIN_CIRCLE")) {    // 微信朋友圈
                share_type = "1";
            } else if (share_media.name().equals("QQ")) {               // qq
                share_type = "2";
            } else if (share_media.name().equals("QZONE")) {           // qq空间
                share_type = "3";
            } else if (share_media.name().equals("SINA")) {             // 新浪微博
                share_type = "4";
            }
            shareBike(share_type);
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            Toast.makeText(MyTravelDetailsActivity.this, "分享成功", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onError(SHARE_MEDIA platform, Throwable t) {
            Toast.makeText(MyTravelDetailsActivity.this, "分享失败", Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform) {
            Toast.makeText(MyTravelDetailsActivity.this, "取消分享", Toast.LENGTH_LONG).show();
        }
    };

    /**
     * 分享骑行信息
     *
     * @param share_type
     */
    private void shareBike(String share_type) {
        // Sends one "user_share_usebike" request with the stored phone, the user id as text, the
        // platform code, StringUtil.getTime() and the token. Every reply, including a
        // login-expired one, is only logged; none reaches the handler or the user.
        JSONObject js = new JSONObject();
        js.put("user_share_usebike", JSON.parseObject(JSON.toJSONString(
                new ShareUseBike(SPUser.getPhoneNum(), String.valueOf(SPUser.getUserId()), share_type,
                        StringUtil.getTime(), "1", SPUser.getToken()))));
        NetWork.getInstance().request(this, js.toJSONString(), new NetWork.RequestListener() {
            @Override
            public void onSuccess(String response) {
                Log.i("shareBike", "onSuccess: " + response);
            }

            @Override
            public void onFailer() {
                Log.i("shareBike", "onFailer: ");
            }

            @Override
            public void onError() {
                Log.i("shareBike", "onError: ");
            }

            @Override
            public void onLogin() {
                Log.i("shareBike", "onLogin: ");
            }
        });
    }
}
