/*
 * Request body for a user's exchange-info call, holding identity, role, token and location as
 * strings; the five-argument constructor stores the caller's values and fixes the vendor and
 * device flags.
 */
package com.network.entity.req;

public class ExchangeInfoReq {
    
    public String vendor_id;//string, optional)厂商编号（目前固定值QHYS）
    public String device_flag;//string, optional)设备（USER-普通用户，SERVER-系位用户）
    public String mobile_phone;//string, optional)用户手机号、用户接口该参数必填
    public String user_id;//integer, optional)用户id
    public String user_location;//string, optional)用户当前位置（经纬度）
    public String user_role;//string, optional)用户角色：user(普通用户)、operation(运营端)、manage(管理端)
    public String token;//string, optional)用户令牌

    public ExchangeInfoReq() {
    }

    /**
     * Always sets vendor_id to QHYS and device_flag to USER; the no-argument constructor leaves
     * every field null instead.
     */
    public ExchangeInfoReq(String mobile_phone, String user_id, String user_location, String user_role, String token) {
        this.vendor_id = "QHYS";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_location = user_location;
        this.user_role = user_role;
        this.token = token;
    }

}
