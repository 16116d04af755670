// Stand-in for the AMap SDK's CameraUpdate: a change of the camera target, zoom or both.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom;
    private final LatLngBounds bounds;
    private final int padding;

    /** A null target or NaN zoom keeps the current one; bounds, when given, decide both. */
    CameraUpdate(LatLng target, float zoom, LatLngBounds bounds, int padding) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
        this.padding = padding;
    }

    CameraPosition apply(CameraPosition current, int width, int height) {
        if (bounds == null) {
            return new CameraPosition(target != null ? target : current.target, Float.isNaN(zoom) ? current.zoom : zoom);
        }
        double west = AMap.mercatorX(bounds.southwest.longitude), east = AMap.mercatorX(bounds.northeast.longitude);
        double north = AMap.mercatorY(bounds.northeast.latitude), south = AMap.mercatorY(bounds.southwest.latitude);
        // The largest zoom at which the bounds fit inside the view less the padding; a point keeps the zoom.
        double fit = Double.MAX_VALUE;
        if (east > west && width > 2 * padding) fit = Math.min(fit, (width - 2 * padding) / (east - west) / 256);
        if (south > north && height > 2 * padding) fit = Math.min(fit, (height - 2 * padding) / (south - north) / 256);
        float newZoom = fit == Double.MAX_VALUE ? current.zoom : (float) (Math.log(fit) / Math.log(2));
        return new CameraPosition(AMap.fromMercator((west + east) / 2, (north + south) / 2), newZoom);
    }
}
