/*
 * Keeps user session data and app flags in one private SharedPreferences file through static save
 * and get pairs. init must run first, since every other method uses the static sp and editor it
 * sets. Each save writes through the shared editor and commits synchronously.
 */
package com.android.bike.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 数据存储
 */
public class SPUser {
    private static SharedPreferences sp;
    private static SharedPreferences.Editor editor;

    public static void init(Context context) {
        // Calling init again replaces both fields with a fresh editor for the same file.
        sp = context.getSharedPreferences("ShareBike_UserData", Context.MODE_PRIVATE);
        editor = sp.edit();
    }

    /**
     * 设置初始化
     */
    public static void cleanLogin() {
        // Writes back the same values the getters return for absent keys, so afterwards those
        // getters read as on a fresh install; the welcome flag is left untouched.
        saveAutomaticLogin(false);
        saveUserId(0);
        savePhoneNum("");
        saveToken("");
        saveUserInfo("");
        saveMaintainInfo("");
    }
    /*保存欢迎界面是否显示*/
    public static void saveShowWelcome(boolean showWelcome) {
        editor.putBoolean("ShowWelcome", showWelcome);
        editor.commit();
    }
    public static boolean getShowWelcome() {
        // Defaults to true when nothing has been saved.
        return sp.getBoolean("ShowWelcome", true);
    }

    /*保存自动登录*/
    public static void saveAutomaticLogin(boolean automatic) {
        editor.putBoolean("automatic", automatic);
        editor.commit();
    }

    public static boolean getAutomaticLogin() {
        return sp.getBoolean("automatic", false);
    }

    /*保存用户ID*/
    public static void saveUserId(int UserId) {
        editor.putInt("UserId", UserId);
        editor.commit();
    }

    public static int getUserId() {
        return sp.getInt("UserId", 0);
    }

    /*保存手机号码*/
    public static void savePhoneNum(String PhoneNum) {
        editor.putString("PhoneNum", PhoneNum);
        editor.commit();
    }

    public static String getPhoneNum() {
        return sp.getString("PhoneNum", "");
    }
    /*保存token*/
    public static void saveToken(String token) {
        editor.putString("token", token);
        editor.commit();
    }

    public static String getToken() {
        return sp.getString("token", "");
    }

    /*保存用户信息*/
    public static void saveUserInfo(String userInfo) {
        editor.putString("UserInfo", userInfo);
        editor.commit();
    }

    public static String getUserInfo() {
        return sp.getString("UserInfo", "");
    }
    /*保存用户额外信息*/
    public static void saveMaintainInfo(String userInfo) {
        editor.putString("MaintainInfo", userInfo);
        editor.commit();
    }

    public static String getMaintainInfo() {
        return sp.getString("MaintainInfo", "");
    }
}
