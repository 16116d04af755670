/*
 * Holds a paged request for a user's credit records. The full constructor fixes vendor_id and
 * device_flag and sets every other field from its arguments. The no-argument one leaves them null
 * and user_id at 0.
 */
package com.network.entity;

/**
 * 用戶信用信息请求实体
 */
public class UserCreditInfo {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    /**
     * Paging values are Strings passed through unchecked; the constructor takes them between
     * user_role and token.
     */
    public String current_page;             // 当前页数
    public String page_number;              // 每页条数
    public String token;                    // 请求标识


    public UserCreditInfo() {
    }

    public UserCreditInfo(String mobile_phone, int user_id, String user_role, String current_page, String page_number, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.current_page = current_page;
        this.page_number = page_number;
        this.token = token;
    }
}
