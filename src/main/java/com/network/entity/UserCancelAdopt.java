/*
 * Holds a request to cancel an adoption, made of the caller's identity fields, the token and the
 * bike code. The full constructor fixes vendor_id and device_flag to the literals below.
 */
package com.network.entity;

/**
 * 用户取消领养请求实体
 */
public class UserCancelAdopt {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    public String token;                    // 请求标识
    public String bike_code;                // 单车编号


    public UserCancelAdopt() {
    }

    /**
     * token and bike_code are adjacent String parameters, so swapping them still compiles and goes
     * unnoticed here.
     */
    public UserCancelAdopt(String mobile_phone, int user_id, String user_role, String token, String bike_code) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
        this.bike_code = bike_code;
    }
}
