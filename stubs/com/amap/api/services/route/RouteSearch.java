// Stand-in for the AMap search SDK's RouteSearch: plans a straight walk from start to end.
package com.amap.api.services.route;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

import java.util.Collections;

/**
 * One path: great-circle distance in metres, duration at a walking speed of 1.2 m/s, delivered on
 * the main looper with code 1000, or with code 1001 and no result when a point is missing.
 */
public class RouteSearch {
    private static final double WALK_SPEED = 1.2;
    private static final int OK = 1000, NO_POINT = 1001;
    private OnRouteSearchListener listener;

    public RouteSearch(Context context) {
    }

    public void setRouteSearchListener(OnRouteSearchListener listener) {
        this.listener = listener;
    }

    /**
     * Unlike the SDK, which asks the AMap route service over the network, this computes the single
     * path locally: 1200 m gives a duration of 1200 / 1.2 = 1000 s.
     */
    public void calculateWalkRouteAsyn(final WalkRouteQuery query) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) return;
                LatLonPoint from = query.fromAndTo.from, to = query.fromAndTo.to;
                if (from == null || to == null) {
                    listener.onWalkRouteSearched(null, NO_POINT);
                    return;
                }
                float distance = AMapUtils.calculateLineDistance(new LatLng(from.getLatitude(), from.getLongitude()),
                        new LatLng(to.getLatitude(), to.getLongitude()));
                WalkPath path = new WalkPath(distance, Math.round(distance / WALK_SPEED));
                listener.onWalkRouteSearched(new WalkRouteResult(Collections.singletonList(path), from, to), OK);
            }
        });
    }

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo) {
            this.fromAndTo = fromAndTo;
        }
    }

    public interface OnRouteSearchListener {
        void onBusRouteSearched(BusRouteResult result, int errorCode);

        void onDriveRouteSearched(DriveRouteResult result, int errorCode);

        void onWalkRouteSearched(WalkRouteResult result, int errorCode);

        void onRideRouteSearched(RideRouteResult result, int errorCode);
    }
}
