// Stand-in for the AMap demo helper AMapUtil: friendly lengths and times in Chinese.
package com.amap.util;

import java.util.Locale;

public class AMapUtil {
    /** "850米" below a kilometre, else "1.2公里". */
    public static String getFriendlyLength(int metres) {
        if (metres < 1000) return metres + "米";
        return String.format(Locale.US, "%.1f公里", metres / 1000f);
    }

    /** "45秒" below a minute, "12分钟" below an hour, else "1小时5分钟". */
    public static String getFriendlyTime(int seconds) {
        if (seconds < 60) return seconds + "秒";
        if (seconds < 3600) return seconds / 60 + "分钟";
        return seconds / 3600 + "小时" + seconds % 3600 / 60 + "分钟";
    }
}
