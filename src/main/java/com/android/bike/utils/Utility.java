/*
 * Static helpers for the rest of the app: device and network queries, number and time formatting,
 * file names built from the SPUser user id, broadcasts with one extra, and dp to pixel conversion.
 * None of them keep state between calls.
 */
package com.android.bike.utils;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utility {
    public static String getWifiIP(Context context) {
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        int ip = wifi == null ? 0 : wifi.getConnectionInfo().getIpAddress();
        // The int holds the address with its first part in the lowest byte, so the bytes are
        // printed from low to high. With no Wi-Fi service, every part is 0.
        return (ip & 0xFF) + "." + (ip >> 8 & 0xFF) + "." + (ip >> 16 & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    /** Two decimals, rounded: 3.456 gives "3.46". */
    public static String formatDouble(double value) {
        // DecimalFormat uses the default locale's symbols, so the decimal separator may not be a
        // dot.
        return new DecimalFormat("0.00").format(value);
    }

    public static String getCurrentTimeMillis() {
        return String.valueOf(System.currentTimeMillis());
    }

    public static String getCurrentTime() {
        // Local time zone, 24-hour clock.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    /** Name of a report's photo, without extension. */
    public static String getEventFileName(String bikeCode) {
        // The user id and the millisecond time make names differ across users and across time for
        // the same bike.
        return "event_" + SPUser.getUserId() + "_" + bikeCode + "_" + getCurrentTimeMillis();
    }

    /** Name of a ride's path file, without extension. */
    public static String getTravelFileName(String bikeCode) {
        return "travel_" + SPUser.getUserId() + "_" + bikeCode + "_" + getCurrentTimeMillis();
    }

    public static String getHeadFileName() {
        // Unlike the event and travel names, this one already ends in .png.
        return "head_" + SPUser.getUserId() + "_" + getCurrentTimeMillis() + ".png";
    }

    /** The IMEI where the system gives it, else the device's Android id. */
    public static String getDeviceId(Context context) {
        try {
            String id = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // A null or empty IMEI also falls back to the Android id.
            if (!TextUtils.isEmpty(id))
                return id;
        } catch (SecurityException e) {
            // Newer systems keep the IMEI from ordinary apps.
        }
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getSimSerialNumber(Context context) {
        try {
            String serial = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getSimSerialNumber();
            // A missing serial and a denied permission both come back as an empty string.
            return serial == null ? "" : serial;
        } catch (SecurityException e) {
            return "";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // With no active network the info is null, which reads as not available.
        return info != null && info.isConnected();
    }

    public static boolean isEmpty(String str) {
        return TextUtils.isEmpty(str);
    }

    public static void sendBroadcast(Context context, String action, String key, double value) {
        // Receivers must read the value with getDoubleExtra under the same key.
        context.sendBroadcast(new Intent(action).putExtra(key, value));
    }

    public static void sendBroadcast(Context context, String action, String key, String value) {
        context.sendBroadcast(new Intent(action).putExtra(key, value));
    }

    public static int dip2px(Context context, float dp) {
        // Adding 0.5 before truncation rounds to the nearest pixel: 3 dp at density 1.5 is 4.5,
        // plus 0.5 gives 5.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
