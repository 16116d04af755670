// Stand-in for the AMap SDK's Polyline: a line the map keeps.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

/** getPoints() is a test hook, not called by the app. */
public class Polyline {
    private final AMap map;
    private final List<LatLng> points;

    /** Made by AMap.addPolyline, with the options' points as they are now. */
    public Polyline(AMap map, PolylineOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.getPoints());
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.getPolylines().remove(this);
    }
}
