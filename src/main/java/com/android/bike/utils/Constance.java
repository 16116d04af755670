/*
 * Shared constants: a camera image folder built from the external storage path, string keys with
 * one common prefix, a request code, a page size and two share link addresses.
 */
package com.android.bike.utils;

import android.os.Environment;

public class Constance {
    /**
     * Not final, so it can be reassigned; its value is computed once when the class first loads,
     * from whatever external storage path the system reports then.
     */
    public static String SAVED_IMAGE_DIR_PATH = Environment.getExternalStorageDirectory().getPath() + "/usbike/camera/";
    public static final String CN_MAIN_USER_INFO = "com.zaldaria.usebike.main_user_info";
    public static final String CN_MAIN_USER_INFO_MOBILE_PHONE = "com.zaldaria.usebike.main_user_info_mobile_phone";//手机号缓存
    public static final String CN_MAIN_USER_INFO_DEPOSIT = "com.zaldaria.usebike.main_user_info_deposit";//缓存是否缴纳押金
    public static final String CN_MAIN_USER_INFO_RECHARGE = "com.zaldaria.usebike.main_user_info_recharge";//缓存充值信息
    public static final String CN_MAIN_USER_INFO_USER_PHOTOS = "com.zaldaria.usebike.main_user_info_user_photos";//用户头像
    public static final String CN_MAIN_USER_INFO_USER_ALIAS = "com.zaldaria.usebike.main_user_info_user_alias";//昵称
    public static final String CN_MAIN_USER_INFO_PRESENT = "com.zaldaria.usebike.main_user_info_present";
    public final static int CAMERA_REQUEST_CODE = 3;
    public final static int PAGE_SIZE = 10;
    //出行分享默认画面
    public final static String SHARE_TRAVEL_LIN = "http://www.rideshare.example/mobile/app/trip/index.html";
    //邀请分享下载画面
    public final static String SHARE_INVITE_LIN = "http://www.rideshare.example/mobile/download/index.html";

}
