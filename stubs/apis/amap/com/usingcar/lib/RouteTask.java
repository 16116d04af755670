// Stand-in for the usingcar helper library's RouteTask: holds the route's start point.
package apis.amap.com.usingcar.lib;

import android.content.Context;

public class RouteTask {
    private static RouteTask instance;
    private PositionEntity startPoint;

    public static synchronized RouteTask getInstance(Context context) {
        if (instance == null) instance = new RouteTask();
        return instance;
    }

    public void setStartPoint(PositionEntity startPoint) {
        this.startPoint = startPoint;
    }

    public interface OnRouteCalculateListener {
        void onRouteCalculate(float cost, float distance, int duration);
    }
}
