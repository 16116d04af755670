// Stand-in for the AMap track-record helper PathRecord: the fixes of one ride and its times.
package com.amap.record;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PathRecord {
    private final List<AMapLocation> pathline = new ArrayList<>();
    private AMapLocation startpoint;
    private String startTime, endTime;

    public void addpoint(AMapLocation point) {
        pathline.add(point);
    }

    public List<AMapLocation> getPathline() {
        return pathline;
    }

    public AMapLocation getStartpoint() {
        return startpoint;
    }

    public void setStartpoint(AMapLocation startpoint) {
        this.startpoint = startpoint;
    }

    /** The last recorded fix, or null before the first. */
    public AMapLocation getEndpoint() {
        return pathline.isEmpty() ? null : pathline.get(pathline.size() - 1);
    }

    /** Length of the path in kilometres with two decimals, e.g. "1.23". */
    public String getDistance() {
        double metres = 0;
        for (int i = 1; i < pathline.size(); i++) {
            AMapLocation a = pathline.get(i - 1), b = pathline.get(i);
            metres += AMapUtils.calculateLineDistance(new LatLng(a.getLatitude(), a.getLongitude()),
                    new LatLng(b.getLatitude(), b.getLongitude()));
        }
        return String.format(Locale.US, "%.2f", metres / 1000);
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }
}
