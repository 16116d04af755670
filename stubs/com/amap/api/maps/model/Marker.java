// Stand-in for the AMap SDK's Marker: a point on the map, or one pinned to a pixel of the view.
package com.amap.api.maps.model;

import android.view.View;

import com.amap.api.maps.AMap;

/** isInfoWindowShown() is a test hook, not in the SDK. */
public class Marker {
    private static int count;
    private final AMap map;
    private final View view;
    private final String id = "Marker" + ++count;
    private final boolean infoWindowEnable;
    private LatLng position;
    private boolean pinned, infoWindowShown;
    private int dx, dy;
    private String title;
    private float zIndex;

    /** Made by AMap.addMarker; view is the map's view. */
    public Marker(AMap map, View view, MarkerOptions options) {
        this.map = map;
        this.view = view;
        this.position = options.position;
        this.infoWindowEnable = options.infoWindowEnable;
    }

    public String getId() {
        return id;
    }

    /** A pinned marker gives the position under its pixel for the current camera. */
    public LatLng getPosition() {
        return pinned ? map.fromCenterOffset(dx, dy) : position;
    }

    /**
     * Pins the marker to pixel (x, y), kept as its offset from the view's centre at this call so
     * that a view not yet laid out (size 0) pins its centre.
     */
    public void setPositionByPixels(int x, int y) {
        pinned = true;
        dx = x - view.getWidth() / 2;
        dy = y - view.getHeight() / 2;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setZIndex(float zIndex) {
        this.zIndex = zIndex;
    }

    /** Moves the marker to the end of the map's drawing order. */
    public void setToTop() {
        if (map.getMarkers().remove(this)) map.getMarkers().add(this);
    }

    /** The map shows one info window at a time. */
    public void showInfoWindow() {
        if (!infoWindowEnable) return;
        for (Marker marker : map.getMarkers()) {
            marker.infoWindowShown = marker == this;
        }
    }

    public boolean isInfoWindowShown() {
        return infoWindowShown;
    }

    public void remove() {
        map.getMarkers().remove(this);
        infoWindowShown = false;
    }

    public void destroy() {
        remove();
    }
}
