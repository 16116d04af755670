/*
 * Request body for the use-bike call. All six fields are private, are set only by the constructor,
 * and have no getters or setters, so outside code can read them only through reflection.
 */
package com.network.entity.req;

/**
 * 用车接口请求参数，模型
 */
public class UseBikeReq {
    /**
     * vendor_id:string, optional)厂商编号（目前固定值QHYS）
     */
    private String vendor_id;
    /**
     * device_flag:string, optional)设备（USER-普通用户，SERVER-系位用户）
     */
    private String device_flag;
    /**
     * mobile_phone:string, optional)用户手机号码-用户接口该参数必填
     */
    private String mobile_phone;
    /**
     * user_id:integer, optional)用户id
     */
    private String user_id;
    /**
     * user_role:用户角色
     */
    private String user_role;
    /**
     * token:string, optional)用户令牌
     */
    private String token;

    /**
     * Copies each argument straight into its field with no defaults, so the caller must pass
     * vendor_id and device_flag; null arguments stay null.
     */
    public UseBikeReq(String vendor_id, String device_flag, String mobile_phone, String user_id, String user_role, String token) {
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
    }
}
