/*
 * Holds a request to return a deposit, together with a count of batteries handed back. Both full
 * constructors set all eight fields. They differ only in whether vendor_id and device_flag are
 * fixed literals or caller supplied.
 */
package com.network.entity;

/**
 * 用戶退车费用请求实体
 */
public class UserReturnDeposit {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    /**
     * The amount and the battery count are Strings; no parsing or sign check happens in this
     * class.
     */
    public String return_deposit;           // 退车押金金额
    public String battery_count;            // 退还电池数量
    public String user_role;                // 用户角色
    public String token;                    // 请求标识


    public UserReturnDeposit() {
    }

    /**
     * return_deposit precedes battery_count among the arguments. Both are Strings, so swapping
     * them compiles without error.
     */
    public UserReturnDeposit(String mobile_phone, int user_id, String return_deposit, String battery_count, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.return_deposit = return_deposit;
        this.battery_count = battery_count;
        this.user_role = user_role;
        this.token = token;
    }

    /**
     * Takes every field explicitly, vendor_id and device_flag included.
     */
    public UserReturnDeposit(String vendor_id, String device_flag, String mobile_phone, int user_id, String return_deposit, String battery_count, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.return_deposit = return_deposit;
        this.battery_count = battery_count;
        this.user_role = user_role;
        this.token = token;
    }
}
