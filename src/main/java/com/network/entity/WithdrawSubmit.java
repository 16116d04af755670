/*
 * Holds a withdrawal request: target bank card and bank name plus the amount, with identity fields
 * and token. The full constructor fixes vendor_id and device_flag and takes the rest in
 * declaration order. The empty one leaves every field unset.
 */
package com.network.entity;

/**
 * 用户提现申请请求实体
 */
public class WithdrawSubmit {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    public String bank_card;                // 银行卡号
    public String bank_name;                // 银行名称
    /**
     * The amount is a String and is not parsed or range-checked here.
     */
    public String cash_amount;              // 提现金额
    public String token;                    // 请求标识


    public WithdrawSubmit() {
    }

    public WithdrawSubmit(String mobile_phone, int user_id, String user_role, String bank_card, String bank_name, String cash_amount, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.bank_card = bank_card;
        this.bank_name = bank_name;
        this.cash_amount = cash_amount;
        this.token = token;
    }
}
