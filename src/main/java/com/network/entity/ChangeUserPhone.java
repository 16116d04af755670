/*
 * Request object for moving a user's account to a new phone number, whose values sit in public
 * fields.
 */
package com.network.entity;

/**
 * 更改用户手机号 实体类
 */
public class ChangeUserPhone {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String new_phone;         //新手机号
    public String user_code;         //必须，用户身份证号
    public String user_name;         //必须，用户姓名
    public String verification_code; //新手机验证码
    public String user_role;         //身份标识
    public String token;            //token

    public ChangeUserPhone(){}
    /**
     * Fixes vendor_id and device_flag to constant strings and maps the arguments in order:
     * newPhone to new_phone, usercode to user_code, username to user_name, code to
     * verification_code and type to user_role. Several of these are strings next to each other, so
     * a swapped order still compiles.
     */
    public ChangeUserPhone(String phone,int userid,String newPhone,String usercode,String username,String code,String type,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.new_phone=newPhone;
        this.user_code=usercode;
        this.user_name=username;
        this.verification_code=code;
        this.user_role=type;
        this.token=token;
    }
    /**
     * Sets all ten fields from the arguments without change, including vendor_id and device_flag.
     */
    public ChangeUserPhone(String vendor_id, String device_flag, String mobile_phone,
                           int user_id, String new_phone, String user_code, String user_name,
                           String verification_code, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.new_phone = new_phone;
        this.user_code = user_code;
        this.user_name = user_name;
        this.verification_code = verification_code;
        this.user_role = user_role;
        this.token = token;
    }
}
