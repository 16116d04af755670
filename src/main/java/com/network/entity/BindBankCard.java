/*
 * Request object for binding a bank card, whose values sit in public fields.
 */
package com.network.entity;

/** 绑定银行卡  实体类 */
public class BindBankCard {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_role;         //身份标识
    public String bank_card;         //银行卡卡号
    public String bank_name;        //开户银行名
    public String user_name;        //姓名
    public String bank_telno;       //银行预留手机号
    public String verification_code;//验证码
    public String token;            //token

    public BindBankCard(){}
    /**
     * Fixes vendor_id and device_flag to constant strings and copies the nine arguments in order.
     * Callers must pass card, bank name, holder name, reserved phone and verification code in that
     * sequence, since all of them are strings and a swap would still compile.
     */
    public BindBankCard(String phone,int userid,String userrole,String card,String banckName,String name,String banckPhone,String code,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_role=userrole;
        this.bank_card=card;
        this.bank_name=banckName;
        this.user_name=name;
        this.bank_telno=banckPhone;
        this.verification_code=code;
        this.token=token;
    }
}
