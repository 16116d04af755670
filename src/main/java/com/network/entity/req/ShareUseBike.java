/*
 * Request body recording a successful share, where share_type says whether the grant covers riding
 * the bike (USE) or paying its cost (PAY).
 */
package com.network.entity.req;

public class ShareUseBike {
    public String vendor_id;//string, optional)厂商编号（目前固定值QHYS）
    public String device_flag;//string, optional)设备（USER-普通用户，SERVER-系位用户）
    public String mobile_phone;//string, optional)用户手机号码-用户接口该参数必填
    public String user_id;// string, optional)用户id
    public String share_type;//string, optional)授权类型 USE：使用车 PAY：支付费用
    public String share_time;//string, optional)分享成功时间
    public String user_role;//云端：operation(运营端)

    public String token;// string, optional)用户令牌
    public ShareUseBike(){

    }
    /**
     * Fixes vendor_id to QHYS and device_flag to USER, and stores share_time exactly as the caller
     * formatted it, with no parsing. The empty constructor leaves all eight fields null.
     */
    public ShareUseBike(String mobile_phone, String user_id, String share_type, String share_time, String user_role, String token){
        this.vendor_id = "QHYS";
        this.device_flag="USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.share_type = share_type;
        this.share_time = share_time;
        this.user_role = user_role;
        this.token = token;
    }
}
