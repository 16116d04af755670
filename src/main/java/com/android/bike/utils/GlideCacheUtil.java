/*
 * Image cache helpers built on Glide. Clearing empties memory and disk, and the size comes from
 * walking Glide's default disk cache folder inside the app cache dir.
 */
package com.android.bike.utils;

import android.content.Context;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.cache.DiskCache;

import java.io.File;
import java.util.Locale;

/**
 * Glide 图片缓存：清除、计算大小。
 */
public class GlideCacheUtil {

    private static GlideCacheUtil instance;

    public static GlideCacheUtil getInstance() {
        if (instance == null) {
            instance = new GlideCacheUtil();
        }
        return instance;
    }

    /**
     * 清除内存和磁盘缓存。磁盘缓存只能在子线程清，这里等它清完再返回，之后读到的大小就是清除后的。
     */
    public void clearImageAllCache(final Context context) {
        // Glide expects memory to be cleared on the main thread, so this runs on the caller's
        // thread.
        Glide.get(context).clearMemory();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Glide.get(context).clearDiskCache();
            }
        });
        thread.start();
        try {
            // join blocks the caller until the disk cache is cleared. If the wait is interrupted,
            // the clear may still be running.
            thread.join();
        } catch (InterruptedException e) {
            Log.e("GlideCacheUtil", "clearImageAllCache: " + e.getMessage());
        }
    }

    /**
     * 磁盘缓存大小，例如 "0.0B"、"12.5KB"、"3.2MB"
     */
    public String getCacheSize(Context context) {
        double size = getFolderSize(new File(context.getCacheDir(), DiskCache.Factory.DEFAULT_DISK_CACHE_DIR));
        String[] units = {"B", "KB", "MB", "GB"};
        int unit = 0;
        // Divides by 1024 until the value is under 1024 or the unit is GB. For example, 3355443
        // bytes become 3276.8 KB and then 3.2 MB, printed as 3.2MB.
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.US, "%.1f%s", size, units[unit]);
    }

    private long getFolderSize(File file) {
        File[] children = file.listFiles();
        if (children == null) {
            // A missing path or an unreadable directory counts as 0.
            return file.isFile() ? file.length() : 0;
        }
        long size = 0;
        for (File child : children) {
            size += getFolderSize(child);
        }
        return size;
    }
}
