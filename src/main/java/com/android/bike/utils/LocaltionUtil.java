/*
 * Wraps the AMap SDK for two jobs: a single location fix delivered as latitude and longitude, and
 * a reverse lookup from a coordinate to a formatted address. Callers get the shared instance
 * through getIntance, which stores the context, then call initLocation with a listener. The client
 * it starts reports through onLocationChanged, which forwards a successful fix and then destroys
 * the client. getAddress is static and independent of that state.
 */
package com.android.bike.utils;

import android.content.Context;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeAddress;
import com.amap.api.services.geocoder.RegeocodeQuery;
import com.amap.api.services.geocoder.RegeocodeResult;

/**
 * 高德定位及逆地理编码工具
 */
public class LocaltionUtil implements AMapLocationListener {

    private AMapLocationClientOption locationOption;
    /**
     * One shared instance. Each getIntance call replaces the stored context with its application
     * context, so no screen is kept, and initLocation uses whichever context was set last.
     */
    private static LocaltionUtil mLocalUtil;
    private static Context mContext;
    /**
     * Non-null only between initLocation and the first location callback.
     */
    private AMapLocationClient locationClient;
    /**
     * Replaced on each initLocation, so a callback reaches only the listener passed most recently.
     */
    private OnLocaltionResultListener mListener;

    public static LocaltionUtil getIntance(Context context) {
        if (mLocalUtil == null)
            mLocalUtil = new LocaltionUtil();
        mContext = context.getApplicationContext();
        return mLocalUtil;
    }

    /**
     * 初始化定位工具
     **/
    public void initLocation(OnLocaltionResultListener mListener) {
        // Relies on getIntance having set mContext first. A client still waiting for its fix is
        // destroyed, so only the newest one locates and calls back.
        if (locationClient != null) {
            locationClient.onDestroy();
        }
        locationClient = new AMapLocationClient(mContext);
        locationOption = getDefaultOption();
        //设置定位参数
        locationClient.setLocationOption(locationOption);
        this.mListener = mListener;
        locationClient.setLocationListener(this);//设置定位监听
        locationClient.startLocation();//启动定位
    }

    /**
     * 默认的定位参数
     */
    private AMapLocationClientOption getDefaultOption() {
        // These settings ask for continuous updates every 2 seconds with address data, but
        // onLocationChanged destroys the client after its first callback, so updates stop there.
        AMapLocationClientOption mOption = new AMapLocationClientOption();
        mOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//可选，设置定位模式，可选的模式有高精度、仅设备、仅网络。默认为高精度模式
        mOption.setGpsFirst(false);//可选，设置是否gps优先，只在高精度模式下有效。默认关闭
        mOption.setHttpTimeOut(30000);//可选，设置网络请求超时时间。默认为30秒。在仅设备模式下无效
        mOption.setInterval(2000);//可选，设置定位间隔。默认为2秒
        mOption.setNeedAddress(true);//可选，设置是否返回逆地理地址信息。默认是true
        mOption.setOnceLocation(false);//可选，设置是否单次定位。默认是false
        mOption.setOnceLocationLatest(false);
        // This setter is static, so the protocol applies to every client in the process, not just
        // to mOption.
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);//可选， 设置网络请求的协议。可选HTTP或者HTTPS。默认为HTTP
        mOption.setSensorEnable(false);//可选，设置是否使用传感器。默认是false
        mOption.setWifiScan(true); //可选，设置是否开启wifi扫描。默认为true，如果设置为false会同时停止主动刷新，停止以后完全依赖于系统刷新，定位位置可能存在误差
        mOption.setLocationCacheEnable(true); //可选，设置是否使用缓存定位，默认为true
        return mOption;
    }


    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location != null) {
            // A non-zero error code gets no listener call and no log line, yet the client below is
            // still destroyed.
            if (location.getErrorCode() == 0) {
                //定位成功的操作
                if (mListener != null) {
                    // The first argument is latitude and the second longitude, arriving in
                    // onResult as x and y.
                    mListener.onResult(location.getLatitude(), location.getLongitude());
                }
            }
        } else {
            //定位失败的操作
            Log.i("localtion", "定位失败，loc is null");
        }
        //只定位一次,销毁定位client,重新开启的时候重新设置
        locationClient.onDestroy();
        // Nulling the field lets the next initLocation skip destroying an already-destroyed
        // client.
        locationClient = null;
        locationOption = null;
    }

    /**
     * 根据经纬度地址获取位置的地址
     **/
    public static void getAddress(Context mContext, final LatLonPoint latLonPoint, final OnSearchAddressResult mListener) {
        //latLonType 输入类型,不允许为空
        RegeocodeQuery query = new RegeocodeQuery(latLonPoint, 200, GeocodeSearch.AMAP);
        // Each call builds a fresh query, with 200 as the search radius and AMap coordinates as
        // the input type, plus its own GeocodeSearch; the singleton's fields are not used.
        GeocodeSearch geocoderSearch = new GeocodeSearch(mContext);
        //异步执行该方法
        geocoderSearch.getFromLocationAsyn(query);
        Log.i("searchAddressbyposition", "onRegeocodeSearched: ");
        geocoderSearch.setOnGeocodeSearchListener(new GeocodeSearch.OnGeocodeSearchListener() {
            @Override
            public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int resultCode) {
                // The result code is not checked: any non-null result goes to onAddressResult and
                // only a null one to onError; with no listener the result is discarded.
                if (mListener != null) {
                    if (regeocodeResult != null) {
                        RegeocodeAddress add = regeocodeResult.getRegeocodeAddress();
                        //formaddress = 省+市+区+街道
                        mListener.onAddressResult(add.getFormatAddress());
                    } else {
                        mListener.onError();
                    }
                }
            }

            @Override
            public void onGeocodeSearched(GeocodeResult geocodeResult, int resultCode) {
            }
        });
    }

    public interface OnLocaltionResultListener {

        void onResult(double x, double y);
    }

    public interface OnSearchAddressResult {
        void onAddressResult(String formatAddress);

        void onError();
    }

}
