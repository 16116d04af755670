/*
 * Holds a request to start using a bike: bike code and unlock_mode, with the caller's phone, user
 * id, role and token. The full constructor fixes vendor_id and device_flag; the empty one leaves
 * them null.
 */
package com.network.entity;

/**
 * 用户申请用车请求实体
 */
public class UserUseBike {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String bike_code;                // 单车编号
    public String unlock_mode;              // 开锁模式
    public String user_role;                // 用户角色
    public String token;                    // 请求标识


    public UserUseBike() {
    }

    /**
     * bike_code and unlock_mode are adjacent Strings, so swapping them compiles silently.
     */
    public UserUseBike(String mobile_phone, int user_id, String bike_code, String unlock_mode, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.bike_code = bike_code;
        this.unlock_mode = unlock_mode;
        this.user_role = user_role;
        this.token = token;
    }
}
