// Stand-in for the AMap route-overlay helper WalkRouteOverlay: a straight line and two markers.
package com.amap;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;

import java.util.ArrayList;
import java.util.List;

public class WalkRouteOverlay {
    private static final int SPAN_PADDING = 50;
    private final AMap map;
    private final LatLng start, end;
    private final List<Marker> markers = new ArrayList<>();
    private Polyline line;
    private int endDrawable;
    private boolean hideStart;

    /** The stand-in route search's path is the straight line from start to target. */
    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint target) {
        // The context and path are ignored, so no walk steps are drawn, unlike the library
        // overlay, which lays its line along each step of the path.
        this.map = map;
        this.start = new LatLng(start.getLatitude(), start.getLongitude());
        this.end = new LatLng(target.getLatitude(), target.getLongitude());
    }

    public void setEndPointDrawable(int resId) {
        endDrawable = resId;
    }

    public void setStartPointDrawableHide(boolean hide) {
        hideStart = hide;
    }

    public void addToMap() {
        if (!hideStart) markers.add(map.addMarker(new MarkerOptions().position(start)));
        MarkerOptions endOptions = new MarkerOptions().position(end);
        if (endDrawable != 0) endOptions.icon(BitmapDescriptorFactory.fromResource(endDrawable));
        markers.add(map.addMarker(endOptions));
        line = map.addPolyline(new PolylineOptions().add(start).add(end));
    }

    public void removeFromMap() {
        for (Marker marker : markers) marker.remove();
        markers.clear();
        if (line != null) line.remove();
        line = null;
    }

    public void zoomToSpan() {
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(
                LatLngBounds.builder().include(start).include(end).build(), SPAN_PADDING));
    }
}
