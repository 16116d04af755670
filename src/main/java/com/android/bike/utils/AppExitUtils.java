/*
 * Reports whether one package, given as a lowercase literal, is installed, by scanning every
 * package the package manager returns.
 */
package com.android.bike.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import java.util.List;
import java.util.Locale;

/**
 * 第三方app相关的util,比如判断微博是否安装
 */
public class AppExitUtils {

    public static boolean isWeiboInstalled(@NonNull Context context) {

        boolean installed = false;
        PackageManager packageManager = context.getApplicationContext().getPackageManager();

        if (packageManager != null) {
            // Flags 0 requests basic info only; a null PackageManager skips the scan and yields
            // false.
            List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
            for (PackageInfo pi : pinfo) {
                // The English locale keeps lowercasing independent of the device language.
                String pn = pi.packageName.toLowerCase(Locale.ENGLISH);
                if ("com.sina.weibo".equals(pn)) {
                    installed = true;
                    break;
                }
            }
        }

        return installed;
    }

}
