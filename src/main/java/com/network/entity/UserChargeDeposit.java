/*
 * Holds a user's deposit and charge request: deposit and charge amounts, battery count, adoption
 * cycle, bike code and charge type, plus caller identity and client host. All amounts and counts
 * are Strings, so no number checks happen here. The two full constructors differ in whether
 * vendor_id and device_flag are fixed or passed in, and in whether present_amount is set.
 */
package com.network.entity;

/**
 * 用戶充值押金（交车费用）
 */
public class UserChargeDeposit {

    public String vendor_id;            // 厂商标识
    public String device_flag;          // 设备标识
    public String mobile_phone;         // 手机号码
    public int user_id;                 // 用户编码
    public String charge_deposit;       // 充值押金金额
    public String charge_amount;        // 充值金额
    public String present_amount;       // 赠送金额
    public String battery_count;        // 领取电池数量
    public String adoption_cycle;       // 领养周期
    public String bike_code;            // 单车编号
    public String charge_type;          // 充值类型
    public String user_role;            // 用户角色
    public String client_host;          // 客户端主机
    public String token;                // 请求标识

    /**
     * After user_id come ten consecutive String parameters, so a value put in the wrong slot
     * compiles without error.
     */
    public UserChargeDeposit(String mobile_phone, int user_id, String charge_deposit, String charge_amount, String present_amount, String battery_count, String adoption_cycle, String bike_code, String charge_type, String user_role, String client_host, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.charge_deposit = charge_deposit;
        this.charge_amount = charge_amount;
        this.present_amount = present_amount;
        this.battery_count = battery_count;
        this.adoption_cycle = adoption_cycle;
        this.bike_code = bike_code;
        this.charge_type = charge_type;
        this.user_role = user_role;
        this.client_host = client_host;
        this.token = token;
    }


    /**
     * Takes vendor_id and device_flag from the caller but has no present_amount parameter, so that
     * field stays null.
     */
    public UserChargeDeposit(String vendor_id, String device_flag, String mobile_phone, int user_id, String charge_deposit, String charge_amount, String battery_count, String adoption_cycle, String bike_code, String charge_type, String user_role, String client_host, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.charge_deposit = charge_deposit;
        this.charge_amount = charge_amount;
        this.battery_count = battery_count;
        this.adoption_cycle = adoption_cycle;
        this.bike_code = bike_code;
        this.charge_type = charge_type;
        this.user_role = user_role;
        this.client_host = client_host;
        this.token = token;
    }

    /**
     * Leaves every String field null and user_id at 0 for the caller to fill.
     */
    public UserChargeDeposit() {

    }
}
