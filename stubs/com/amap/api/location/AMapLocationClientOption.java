// Stand-in for the AMap location SDK's AMapLocationClientOption.
package com.amap.api.location;

/** Only the interval, the timeout and the once-only flag change what the stand-in client does. */
public class AMapLocationClientOption {
    long interval = 2000;
    long timeout = 30000;
    boolean onceLocation;

    public void setInterval(long interval) {
        this.interval = interval;
    }

    public void setOnceLocation(boolean onceLocation) {
        this.onceLocation = onceLocation;
    }

    /** How long a start waits for a first fix before it reports an error. */
    public void setHttpTimeOut(long timeout) {
        this.timeout = timeout;
    }

    /** The stand-in client always asks both the GPS and the network provider. */
    public void setLocationMode(AMapLocationMode mode) {
    }

    public void setGpsFirst(boolean gpsFirst) {
    }

    public void setNeedAddress(boolean needAddress) {
    }

    public void setOnceLocationLatest(boolean latest) {
    }

    public void setSensorEnable(boolean enable) {
    }

    public void setWifiScan(boolean scan) {
    }

    public void setLocationCacheEnable(boolean enable) {
    }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    public enum AMapLocationMode {
        Hight_Accuracy
    }

    public enum AMapLocationProtocol {
        HTTP
    }
}
