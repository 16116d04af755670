// Stand-in for the AMap location SDK's AMapLocationClient: positions from Android's LocationManager.
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * startLocation reports the newest last-known GPS/network fix, then each update the LocationManager
 * delivers, asked at the option's interval. With no known fix it waits for one up to the option's
 * timeout and then reports error code 1. A once-only option stops after the first report.
 */
public class AMapLocationClient {
    /**
     * Every missing fix gets this one code, even when a provider is refused for lack of
     * permission, unlike the AMap SDK, which has a separate code for each cause.
     */
    private static final int NO_FIX = 1;
    /**
     * Fixes come only from Android's GPS and network providers, unlike the AMap SDK, which locates
     * through its own positioning service.
     */
    private static final String[] PROVIDERS = {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER};
    private final LocationManager manager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<LocationListener> updates = new ArrayList<>();
    private AMapLocationClientOption option = new AMapLocationClientOption();
    private AMapLocationListener listener;
    private boolean started;

    public AMapLocationClient(Context context) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationOption(AMapLocationClientOption option) {
        this.option = option;
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (started) return;
        started = true;
        Location newest = null;
        String info = "no location fix";
        for (String provider : PROVIDERS) {
            LocationListener update = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    report(location, null);
                }
            };
            try {
                manager.requestLocationUpdates(provider, option.interval, 0f, update, Looper.getMainLooper());
                updates.add(update);
                Location known = manager.getLastKnownLocation(provider);
                if (known != null && (newest == null || known.getTime() > newest.getTime())) newest = known;
            } catch (SecurityException | IllegalArgumentException e) {
                info = "no location fix: " + e.getMessage();
            }
        }
        final Location first = newest;
        final String firstInfo = info;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                report(first, firstInfo);
            }
        }, first != null ? 0 : option.timeout);
    }

    private void report(Location fix, String info) {
        handler.removeCallbacksAndMessages(null);
        if (listener != null) {
            listener.onLocationChanged(fix != null ? new AMapLocation(fix) : new AMapLocation(NO_FIX, info));
        }
        if (option.onceLocation) stopLocation();
    }

    public void stopLocation() {
        started = false;
        handler.removeCallbacksAndMessages(null);
        for (LocationListener update : updates) manager.removeUpdates(update);
        updates.clear();
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }
}
