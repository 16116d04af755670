/*
 * Request object for charging discounts.
 */
package com.network.entity;

/**
 * 取充电优惠  实体类
 */
public class GetChargePresent {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_role;        //身份标识
    public String token;            //token

    public GetChargePresent(){}
    /**
     * Fixes vendor_id and device_flag to constant strings and copies the four arguments.
     */
    public GetChargePresent(String phone,int userid,String userrole,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_role=userrole;
        this.token=token;
    }

    /**
     * Copies all six values unchanged, for callers that need a different vendor_id or device_flag.
     */
    public GetChargePresent(String vendor_id, String device_flag, String mobile_phone,
                            int user_id, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
    }
}
