/*
 * Holds a login request: phone, verification code, invite code, role and two device identifiers.
 * It has no token field. One constructor fixes vendor_id and device_flag, the other takes them
 * from the caller. Both set every field.
 */
package com.network.entity;

/**
 * 用户登录请求实体
 */
public class UserLogin {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String verification_code;        // 验证码
    public String invite_code;              // 邀请码
    public String user_role;                // 用户角色
    /**
     * mobile_imei and mobile_ccid are plain Strings stored as given; nothing here checks their
     * format.
     */
    public String mobile_imei;
    public String mobile_ccid;


    public UserLogin() {
    }

    /**
     * The last two parameters are mobile_imei, then mobile_ccid. Both are Strings, so swapping
     * them still compiles.
     */
    public UserLogin(String mobile_phone, int user_id, String verification_code, String invite_code, String user_role,
                     String mobile_imei, String mobile_ccid) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.verification_code = verification_code;
        this.invite_code = invite_code;
        this.user_role = user_role;
        this.mobile_imei = mobile_imei;
        this.mobile_ccid = mobile_ccid;
    }

    /**
     * Use this form when the vendor and device values must differ from the fixed literals in the
     * other constructor.
     */
    public UserLogin(String vendor_id, String device_flag, String mobile_phone, int user_id, String verification_code,
                     String invite_code, String user_role, String mobile_imei, String mobile_ccid) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.verification_code = verification_code;
        this.invite_code = invite_code;
        this.user_role = user_role;
        this.mobile_imei = mobile_imei;
        this.mobile_ccid = mobile_ccid;
    }
}
