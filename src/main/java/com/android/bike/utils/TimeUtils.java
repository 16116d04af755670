/*
 * Formats a millisecond count as zero-padded hours, minutes and seconds.
 */
package com.android.bike.utils;

public class TimeUtils {


    public static String getHours(long time) {
        String rHour = "";// 时
        String rMin = ""; // 分
        String rSs = ""; // 秒
        // Fractions of a second are dropped and hours never wrap: 3725000 ms gives 01:02:05, and
        // 100 hours prints three hour digits.
        long second = time / 1000;
        // 转换小时
        long hour = second / 60 / 60;
        // 转换分钟
        long min = (second - hour * 60 * 60) / 60;
        // 转换秒
        long ss = second - hour * 60 * 60 - min * 60;
        if (hour < 10) {
            rHour = "0" + hour;
        } else {
            rHour = "" + hour;
        }
        if (min < 10) {
            rMin = "0" + min;
        } else {
            rMin = "" + min;
        }
        if (ss < 10) {
            rSs = "0" + ss;
        } else {
            rSs = "" + ss;
        }

        return rHour + ":" + rMin + ":" + rSs;
    }

}
