/*
 * Small static helpers for validating strings and for formatting times, two-decimal numbers,
 * distances and durations.
 */
package com.android.bike.utils;

import android.text.TextUtils;
import android.util.Log;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;

public class StringUtil
{
    public static boolean isLegal(String str){
        // Rejects null, empty and the literal text null.
        return str != null && !TextUtils.isEmpty(str) && !"null".equals(str);
    }

    public static String getTimeStr(String time) {
        try {
            // Treats the text as epoch milliseconds, formatted in the default time zone. Empty or
            // null gives - -, and non-numeric text is returned unchanged after a log line.
            if (!TextUtils.isEmpty(time)) {
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date date = new Date(Long.valueOf(time));
                time = sdf.format(date);
            } else {
                time = "- -";
            }
        } catch (NumberFormatException e) {
            Log.i("StringUtil", "getTimeStr: "+e.getLocalizedMessage());
        }
        return time;
    }
    /**
     * Truncates rather than rounds: 3.456 becomes 3.45, and 2.5 is padded to 2.50.
     */
    public static String doubleToString(double num){
        //使用String.valueOf()方法
        String strNum = String.valueOf(num);
        //调用String的indexOf()方法，返回数字字符串中.的位置
        int n = strNum.indexOf(".");
        //判断是否有小数位
        if(n != -1){
            //有的话，保留两位小数，只有一位时补0
            strNum = (strNum + "0").substring(0, n+3);
        }else{
            strNum=strNum+".00";
        }
        return strNum;
    }
    public static String getTime(){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return sdf.format(new Date());
    }

    public static String getDistance(float distance){
        BigDecimal disF = new BigDecimal(distance);
        // The float is widened exactly, so 1.5f gives 1.5 but 0.1f gives 0.10000000149011612.
        return String.valueOf(disF.doubleValue());
    }

    public static String getDuration(float time){
        // Divides by 60, rounds up and drops the fraction: 61 gives 2, 120 gives 2 and 0 gives 0.
        BigDecimal disF = new BigDecimal(time/60);
        String dis = String.valueOf(Math.ceil(disF.doubleValue()));
        if(dis.contains(".")){
            dis  = dis.substring(0, dis.indexOf("."));
        }
        return dis;
    }
}
