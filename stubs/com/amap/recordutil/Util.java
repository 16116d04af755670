// Stand-in for the AMap track-record helper Util.
package com.amap.recordutil;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class Util {
    public static List<LatLng> parseLatLngList(List<AMapLocation> locations) {
        List<LatLng> points = new ArrayList<>();
        if (locations != null) {
            for (AMapLocation location : locations) points.add(new LatLng(location.getLatitude(), location.getLongitude()));
        }
        return points;
    }
}
