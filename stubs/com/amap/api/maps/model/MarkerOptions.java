// Stand-in for the AMap SDK's MarkerOptions; the look (icon, anchor, flat) is not kept.
package com.amap.api.maps.model;

public class MarkerOptions {
    LatLng position = new LatLng(0, 0);
    boolean infoWindowEnable = true;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions infoWindowEnable(boolean enable) {
        infoWindowEnable = enable;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        return this;
    }

    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public MarkerOptions setFlat(boolean flat) {
        return this;
    }
}
