/*
 * Request object asking for the state of a user's use of one vehicle.
 */
package com.network.entity;

/**
 * 查询用户使用车辆状态  实体类
 */
public class QueryUserUseBikeStatus {

    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String bike_code;         //车辆编码
    public String unlock_time;       //开锁时间
    public String user_role;         //身份标识
    public String token;            //token

    public QueryUserUseBikeStatus(){}
    /**
     * Fixes vendor_id and device_flag. usertype ends up in user_role, and unlockTime is stored as
     * the string given.
     */
    public QueryUserUseBikeStatus(String phone,int userid,String bikeCode,String unlockTime,String usertype,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.bike_code=bikeCode;
        this.unlock_time=unlockTime;
        this.user_role=usertype;
        this.token=token;
    }
}
