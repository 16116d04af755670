// Stand-in for the usingcar helper library's LocationTask: one shared single-shot locator.
package apis.amap.com.usingcar.lib;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * startSingleLocate asks the location client once and calls onLocationGet with the fix; no fix,
 * no call. onDestroy stops it and drops the listener and the shared instance.
 */
public class LocationTask implements AMapLocationListener {
    private static LocationTask instance;
    private final Context context;
    private AMapLocationClient client;
    private OnLocationGetListener listener;

    private LocationTask(Context context) {
        this.context = context;
    }

    public static synchronized LocationTask getInstance(Context context) {
        if (instance == null || instance.context != context.getApplicationContext()) // the app was started anew
            instance = new LocationTask(context.getApplicationContext());
        return instance;
    }

    public void setOnLocationGetListener(OnLocationGetListener listener) {
        this.listener = listener;
    }

    public void startSingleLocate() {
        if (client != null) client.onDestroy();
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setOnceLocation(true);
        client = new AMapLocationClient(context);
        client.setLocationOption(option);
        client.setLocationListener(this);
        client.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        if (location.getErrorCode() == 0 && listener != null) {
            listener.onLocationGet(new PositionEntity(location.getLatitude(), location.getLongitude()));
        }
    }

    public void onDestroy() {
        if (client != null) client.onDestroy();
        client = null;
        listener = null;
        if (instance == this) instance = null;
    }
}
