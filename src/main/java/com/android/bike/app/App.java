/*
 * Application object that keeps itself in a static field at start-up and owns a cached thread pool
 * for background work. It also initialises SPUser storage and the ZXing scanner display.
 * getInstance, runInThread and getVersion all depend on onCreate having run first.
 */
package com.android.bike.app;

import android.app.Application;
import android.content.pm.PackageManager;

import com.android.bike.utils.SPUser;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class App extends Application {
    private static App instance;
    private ExecutorService threadPool;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        threadPool = Executors.newCachedThreadPool();
        SPUser.init(this);
        ZXingLibrary.initDisplayOpinion(this);
    }

    public void runInThread(Runnable runnable) {
        threadPool.execute(runnable);
    }

    /** The manifest's versionName, dotted x.y.z. */
    public static String getVersion() {
        try {
            return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package can't be found, the version reads as 1.0.0.
            return "1.0.0";
        }
    }
}
