/*
 * Request object for a deposit or fee amount of a given type.
 */
package com.network.entity;

/**
 * 获取骑行费用（代骑、骑行）
 */
public class GetDepositAmount {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_role;         //身份标识
    public String deposit_type;      //保险类型
    public String token;            //token

    public GetDepositAmount(){}
    /**
     * Fixes vendor_id and device_flag to constant strings. usertype is stored in user_role and
     * moneyType in deposit_type.
     */
    public GetDepositAmount(String phone,int userid,String usertype,String moneyType,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_role=usertype;
        this.deposit_type=moneyType;
        this.token=token;
    }
    /**
     * Copies all seven values unchanged, for callers that need a different vendor_id or
     * device_flag.
     */
    public GetDepositAmount(String vendor_id, String device_flag, String mobile_phone,
                            int user_id, String user_role, String deposit_type, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.deposit_type = deposit_type;
        this.token = token;
    }

}
