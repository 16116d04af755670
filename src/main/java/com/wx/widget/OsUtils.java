/*
 * Finds the current process's name and kills this app's processes by exact name, querying
 * ActivityManager's running-process list on each call. getProcessName matches on the caller's pid;
 * killAllPid covers both names in killProcessName, while killBigImageProcess covers only the
 * bigImage one.
 */
package com.wx.widget;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class OsUtils {
    /**
     * These are compared exactly with processName; the first formats to com.wx.widget:bigImage,
     * the colon-suffix form Android uses for a separate process.
     */
    private static final String[] killProcessName = new String[]{String.format("%s:bigImage", "com.wx.widget"), "com.wx.widget"};

    public static String getProcessName(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            int pid = android.os.Process.myPid();
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
                if (runningAppProcessInfo.pid == pid) {
                    return runningAppProcessInfo.processName;
                }
            }
        }
        // An empty string means the list was null or held no entry with this pid.
        return "";
    }

    public static void killAllPid(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            // Names form the outer loop and processes the inner one, so every process matching
            // either name is killed; if the caller's own pid matches, the caller ends at that
            // point.
            for (String processName : killProcessName) {
                for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
                    if (processName.equals(runningAppProcessInfo.processName)) {
                        android.os.Process.killProcess(runningAppProcessInfo.pid);
                    }
                }
            }

        }
    }

    public static void killBigImageProcess(Context context) {
        ActivityManager am = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
        if (runningApps != null) {
            for (ActivityManager.RunningAppProcessInfo runningAppProcessInfo : runningApps) {
                if (String.format("%s:bigImage", "com.wx.widget").equals(runningAppProcessInfo.processName)) {
                    android.os.Process.killProcess(runningAppProcessInfo.pid);
                }
            }

        }
    }
}
