/*
 * Holds a version-check request: the caller's identity fields plus current_version, kept as a
 * String. The full constructor fixes vendor_id and device_flag to the literals shown. The
 * no-argument one leaves all fields null and user_id at 0.
 */
package com.network.entity;

/**
 * 用戶检查版本请求实体
 */
public class UserCheckVersion {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String current_version;          // 当前版本
    public String user_role;                // 用户角色
    public String token;                    // 请求标识

    public UserCheckVersion() {
    }

    public UserCheckVersion(String mobile_phone, int user_id, String current_version, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.current_version = current_version;
        this.user_role = user_role;
        this.token = token;
    }
}
