/*
 * Holds a logout request made of identity fields and the token. Both full constructors set all six
 * fields. The shorter fixes vendor_id and device_flag to the literals shown, while the longer
 * takes them from the caller.
 */
package com.network.entity;

/**
 *用戶注销请求实体
 */
public class UserLogout {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    /**
     * An int, so it defaults to 0 when the no-argument constructor is used.
     */
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    public String token;                    // 请求标识


    public UserLogout() {
    }

    public UserLogout(String mobile_phone, int user_id, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
    }

    public UserLogout(String vendor_id, String device_flag, String mobile_phone, int user_id, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
    }
}
