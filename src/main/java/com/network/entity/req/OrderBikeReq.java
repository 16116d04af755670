/*
 * Request body for booking or querying a bike. Every field is a string copied unchanged from the
 * single constructor, so the caller must supply vendor_id and device_flag itself.
 */
package com.network.entity.req;

public class OrderBikeReq {
    public String vendor_id;//string, optional)厂商编号（目前固定值QHYS）
	public String device_flag;//string, optional)设备（USER-普通用户，SERVER-系位用户）
	public String mobile_phone;//string, optional)用户手机号码-用户接口该参数必填
	public String user_id;//string, optional)用户id
    public String user_role;//string, optional)用户角色：user(普通用户)、operation(运营端)、manage(管院端)
    public String token;//string, optional)用户令牌 
	public String bike_code;//string, optional)车辆编号,骑行状态可选，查询可选
    /**
     * Parameter order differs from field order: bike_code comes fifth, before user_role and token,
     * so positional calls must follow this signature.
     */
    public OrderBikeReq(String vendor_id, String device_flag,String mobile_phone, String user_id, String bike_code, String user_role, String token){
        this.vendor_id=vendor_id;
        this.device_flag=device_flag;
        this.mobile_phone=mobile_phone;
        this.user_id=user_id;
        this.user_role=user_role;
        this.token=token;
        this.bike_code=bike_code;
    }
}
