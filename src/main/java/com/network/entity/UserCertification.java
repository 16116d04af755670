/*
 * Holds the fields of a real-name certification request. Three constructors fill different
 * subsets. The first carries the verification code, invite code and photos. The second carries
 * user_code instead. The third also takes vendor_id and device_flag from the caller. Whatever a
 * constructor skips stays null.
 */
package com.network.entity;

/**
 * 用户实名认证请求实体
 */
public class UserCertification {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_name;                // 用户名称
    public String verification_code;        // 验证码
    public String invite_code;              // 邀请码
    public String user_photos;              // 注册照片
    /**
     * Set only by the second and third constructors; the first leaves it null.
     */
    public String user_code;
    public String user_role;                // 用户角色
    public String token;                    // 请求标识


    public UserCertification() {
    }

    /**
     * Fixes vendor_id and device_flag to the literals below and leaves user_code null.
     */
    public UserCertification(String mobile_phone, int user_id, String user_name, String verification_code, String invite_code, String user_photos, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_name = user_name;
        this.verification_code = verification_code;
        this.invite_code = invite_code;
        this.user_photos = user_photos;
        this.user_role = user_role;
        this.token = token;
    }

    /**
     * Sets none of verification_code, invite_code or user_photos, so those stay null.
     */
    public UserCertification(String mobile_phone, int user_id, String user_name, String user_code, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_code = user_code;
        this.user_role = user_role;
        this.token = token;
    }

    /**
     * The only constructor where the caller sets vendor_id and device_flag; verification_code and
     * user_photos stay null.
     */
    public UserCertification(String vendor_id, String device_flag, String mobile_phone, int user_id, String user_name, String user_code, String invite_code, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_name = user_name;
        this.user_code = user_code;
        this.invite_code = invite_code;
        this.user_role = user_role;
        this.token = token;
    }
}
