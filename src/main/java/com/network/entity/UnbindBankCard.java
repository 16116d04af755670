/*
 * Carries the data of a bank-card unbind request as public fields with no behaviour. The
 * no-argument constructor leaves every String null and user_id at 0. The full constructor sets all
 * eight fields, but vendor_id and device_flag are not parameters and always get the fixed literals
 * below.
 */
package com.network.entity;

/**
 * 解除绑定银行卡信息
 */
public class UnbindBankCard {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    public String bank_card;                // 银行卡号
    public String bank_name;                // 银行名称
    public String token;                    // 请求标识


    public UnbindBankCard() {
    }

    public UnbindBankCard(String mobile_phone, int user_id, String user_role, String bank_card, String bank_name, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.bank_card = bank_card;
        this.bank_name = bank_name;
        this.token = token;
    }
}
