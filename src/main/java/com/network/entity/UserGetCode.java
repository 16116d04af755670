/*
 * Holds a request for a verification code, with send type and SMS purpose alongside phone, role
 * and user id. It has no token field. user_id is the last constructor parameter rather than
 * following the phone number.
 */
package com.network.entity;

/**
 * 请求验证码实体
 */
public class UserGetCode {

    public String vendor_id;        // 厂商标识
    public String device_flag;      // 设备标识
    public String mobile_phone;     // 手机号码
    public String send_type;        // 发送类型
    public String user_role;        // 用户角色
    public String sms_purpose;      // 短信用途
    public int user_id;             // 用户编码

    public UserGetCode() {
    }

    /**
     * Sets all seven fields from the caller, including vendor_id and device_flag.
     */
    public UserGetCode(String vendor_id, String device_flag, String mobile_phone, String send_type, String user_role, String sms_purpose, int user_id) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.send_type = send_type;
        this.user_role = user_role;
        this.sms_purpose = sms_purpose;
        this.user_id = user_id;
    }

    /**
     * Same as the full form, but vendor_id and device_flag are fixed to the literals below.
     */
    public UserGetCode(String mobile_phone, String send_type, String user_role, String sms_purpose, int user_id) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.send_type = send_type;
        this.user_role = user_role;
        this.sms_purpose = sms_purpose;
        this.user_id = user_id;
    }
}
