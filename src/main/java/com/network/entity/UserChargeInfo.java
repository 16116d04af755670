/*
 * Holds a paged query of a user's charge records, filtered by amount type and an income flag. Both
 * constructors set the same fields. They differ only in whether vendor_id and device_flag are
 * fixed literals or supplied by the caller.
 */
package com.network.entity;

/**
 * 用戶充值信息请求实体
 */
public class UserChargeInfo {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    /**
     * Page index and page size travel as Strings, so no range or number check is made here.
     */
    public String current_page;             // 当前页数
    public String page_number;              // 每页条数
    public String amount_type;              // 金额类型
    public String is_income;                // 是否收入
    public String user_role;                // 用户角色
    public String token;                    // 请求标识


    public UserChargeInfo() {
    }

    /**
     * Puts user_role and token before the paging and filter fields, unlike the field declarations.
     * All of these are Strings, so a misordered call still compiles.
     */
    public UserChargeInfo(String mobile_phone, int user_id, String user_role, String token, String current_page, String page_number, String amount_type, String is_income) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
        this.current_page = current_page;
        this.page_number = page_number;
        this.amount_type = amount_type;
        this.is_income = is_income;
    }
    public UserChargeInfo(String vendor_id, String device_flag, String mobile_phone, int user_id, String user_role, String token, String current_page, String page_number, String amount_type, String is_income) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
        this.current_page = current_page;
        this.page_number = page_number;
        this.amount_type = amount_type;
        this.is_income = is_income;
    }
}
