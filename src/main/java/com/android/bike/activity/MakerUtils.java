/*
 * Adds icon markers to an AMap map. Markers made by addEmulateData are kept in a static list so
 * that removeMarkers can later take them all off together. Every marker is flat, centered on its
 * position by a 0.5/0.5 anchor, and shows its info window at once. addPosition builds the same
 * kind of marker but returns it without recording it, so removeMarkers leaves it on the map.
 */
package com.android.bike.activity;

import android.support.annotation.DrawableRes;
import android.util.Log;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MakerUtils {

    /**
     * A JSON object literal of user profile fields, using names the login response is also read
     * by, such as user_id, mobile_phone and return_code.
     */
    public static final String infomation="{\"credit_score\":100,\"prev_credit\":0,\"cumulative_cycling\":0,\"saving_emission\":0,\"deposit\":0,\"recharge\":0.00,\"present\":0.00,\"user_certification\":1,\"user_name\":\"王小明\",\"invite_code\":\"王小明9783EiC\",\"user_alias\":\"小熊\",\"user_photos\":\"head_2_13000000000_20170426140756.png\",\"operation_cert\":0,\"operation_deposit\":0,\"vendor_id\":\"QHYS\",\"device_flag\":\"SERVER\",\"return_code\":\"SUCCESS\",\"return_msg\":\"\",\"mobile_phone\":\"13000000000\",\"user_role\":\"1\",\"user_id\":2}";

    /**
     * Static, so one list is shared by every map and every caller, and only addEmulateData adds to
     * it.
     */
    private static ArrayList<Marker> markers = new ArrayList<>();

    public static String addEmulateData(AMap amap, LatLng center,@DrawableRes int res){
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(res);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(new LatLng(center.latitude, center.longitude));
        markerOptions.infoWindowEnable(true);

        Marker marker = amap.addMarker(markerOptions);
        Log.i("onMarkerClick", "addEmulateData: "+marker.getId());

        marker.showInfoWindow();
        markers.add(marker);
   // Returns the id the map assigned to the marker, not the marker itself.
   return marker.getId();
    }
    public static String addEmulateData(AMap amap, LatLng center,@DrawableRes int res,boolean isNeed){
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(res);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(new LatLng(center.latitude, center.longitude));
        markerOptions.infoWindowEnable(true);

        Marker marker = amap.addMarker(markerOptions);
        Log.i("onMarkerClick", "addEmulateData: "+marker.getId());
        // Differs from the other overload only by setting an empty title before the info window is
        // shown.
        marker.setTitle("");

        marker.showInfoWindow();
        markers.add(marker);
        return marker.getId();
    }
    public static Marker addPosition(AMap amap, LatLng center,@DrawableRes int res){
        BitmapDescriptor bitmapDescriptor = BitmapDescriptorFactory.fromResource(res);
        MarkerOptions markerOptions = new MarkerOptions();
        markerOptions.setFlat(true);
        markerOptions.anchor(0.5f, 0.5f);
        markerOptions.icon(bitmapDescriptor);
        markerOptions.position(new LatLng(center.latitude, center.longitude));
        markerOptions.infoWindowEnable(true);
        Marker marker = amap.addMarker(markerOptions);
        marker.showInfoWindow();
        return marker;
    }
    public static void removeMarkers(){
        // Each recorded marker is removed from the map and then destroyed. Clearing the list
        // afterwards keeps a second call from touching them again.
        for (Marker marker : markers) {
            marker.remove();
            marker.destroy();
        }
        markers.clear();
    }
}
