/*
 * Request body that uploads a ride: who rode, which bike, when it started and finished, how long
 * and how far, and the start, end and path locations. Every value is a string, so the caller
 * formats times, totals and coordinates, and they are sent as given.
 */
package com.network.entity.req;

/**
 * 更新骑行记录
 */
public class UserRecordReq {
    public String vendor_id;//string, optional)厂商编号（目前固定值QHYS）
    public String device_flag;//string, optional)设备（USER-普通用户，SERVER-系位用户）
    public String mobile_phone;//string, optional)用户手机号码-用户接口该参数必填
    public String user_id;//integer, optional)用户id
    public String bike_code;//string, optional)关联的车辆编号;骑行状态为01、02、03时不为空
    public String start_time;//string, optional)骑行开始时间
    public String finish_time;//string, optional)骑行结束时间
    public String total_time;//string, optional)累计骑行时间

    public String total_cycling;//string, optional)累计骑行
    public String start_location;//string, optional)骑行初始地址
    public String finish_location;//string, optional)骑行结束地址
    public String travel_path;//string, optional)骑行路径
    public String user_role;//string, optional)用户角色：user(普通用户)、operation(运营端)、manage(管理端)
    public String token;//string, optional)用户令牌

    /**
     * Takes all fourteen fields positionally, in field order. Every parameter is a String, so
     * swapping two of them, say start_time and finish_time, still compiles and sends wrong data.
     */
    public UserRecordReq(String vendor_id, String device_flag, String mobile_phone, String user_id, String bike_code, String start_time, String finish_time, String total_time,
                         String total_cycling, String start_location, String finish_location, String travel_path, String user_role, String token) {
        // No vendor or device default is applied; the caller's values are stored unchanged, nulls
        // included.
        this.vendor_id = vendor_id;
        this.device_flag = device_flag;
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.bike_code = bike_code;
        this.start_time = start_time;
        this.finish_time = finish_time;
        this.total_time = total_time;
        this.total_cycling = total_cycling;
        this.start_location = start_location;
        this.finish_location = finish_location;
        this.travel_path = travel_path;
        this.user_role = user_role;
        this.token = token;
    }

}
