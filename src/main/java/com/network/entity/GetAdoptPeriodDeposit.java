/*
 * Request object for the deposit amount of an adoption.
 */
package com.network.entity;

/**
 * 获取认养保险金额信息 实体类
 */
public class GetAdoptPeriodDeposit {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_role;        //身份标识
    public String token;            //token

    public GetAdoptPeriodDeposit(){}
    /**
     * Fixes vendor_id and device_flag and copies the four arguments.
     */
    public GetAdoptPeriodDeposit(String phone,int userid,String userrole,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_role=userrole;
        this.token=token;
    }
}
