/*
 * Lets a screen react to network changes. registerReceiver subscribes a ConnectivityChangeReceiver
 * to the connectivity-change broadcast, and each such broadcast becomes onConnected or
 * onDisconnected, depending on whether the active network is connected. unregisterReceiver needs
 * the same receiver instance that was registered.
 */
package com.network.socket;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络连接状态监听：网络连上时回调 onConnected，断开时回调 onDisconnected。
 */
public class DeviceNetUtil {

    public static void registerReceiver(Context context, ConnectivityChangeReceiver receiver) {
        context.registerReceiver(receiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static void unregisterReceiver(Context context, ConnectivityChangeReceiver receiver) {
        context.unregisterReceiver(receiver);
    }

    public abstract static class ConnectivityChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                return;
            }
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service and no active network both count as disconnected, so
            // subclasses still get a callback.
            NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
            if (info != null && info.isConnected()) {
                onConnected();
            } else {
                onDisconnected();
            }
        }

        protected abstract void onConnected();

        protected abstract void onDisconnected();
    }
}
