/*
 * Request body for searching nearby vehicles by type and location, with an adoption flag.
 * vendor_id and device_flag keep their field initializers, since the constructor assigns only the
 * other seven fields.
 */
package com.network.entity.req;

public class SearchBikeReq {
    public String vendor_id = "中国";//string, optional)厂商编号
    public String device_flag = "USER";//string, optional)设备（USER-普通用户，SERVER-系位用户）
    public String mobile_phone;//string, optional)用户手机号码-用户接口该参数必填
    public String user_id;
    // 用户id
    public String user_role;// string, optional)用户角色：user(普通用户)、operation(运营端)、manage(管理端)
    public String token;// string, optional)用户令牌
    public String bike_type;// string, optional)交通工具类型:0(电动自行车)、1(平衡车)、2(独轮车)、3(滑板车)、4(滑板车)
    public String user_location;// string, optional)mobile_type为USER，用户当前位置（经纬度）
    public String user_adopt;//string, optional)用户领养标志1or2
    /**
     * Parameter order is not field order: user_id comes second but is assigned after
     * user_location. The order of the assignments has no effect, because each field is set exactly
     * once.
     */
    public SearchBikeReq(String mobile_phone, String user_id, String user_role, String token, String bike_type, String user_location,String user_adopt) {
        this.mobile_phone = mobile_phone;
        this.user_role = user_role;
        this.token = token;
        this.bike_type = bike_type;
        this.user_location = user_location;
        this.user_id = user_id;
        this.user_adopt = user_adopt;
    }
}
