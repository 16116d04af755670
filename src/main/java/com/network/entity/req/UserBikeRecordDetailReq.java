/*
 * Request body for fetching one ride record's details by bike code, record id and ride date;
 * user_id is an int here, unlike the string user_id in most sibling requests.
 */
package com.network.entity.req;

public class UserBikeRecordDetailReq {

    public String vendor_id;//string, optional)厂商编号（目前固定值QHYS）
    public String device_flag;//string, optional)设备（USER-普通用户，SERVER-系位用户）
    public String mobile_phone;//string, optional)用户手机号码-用户接口该参数必填
    public int user_id;//integer, optional)用户id
    public String bike_code;//string, optional)车辆code
    public String record_id;//string, optional)骑行记录id
    public String user_role;//string, optional)用户角色：user(普通用户)、operation(运营端)、manage(管院端)
    public String token;// string, optional)用户令牌
    public String start_time;// 骑行日期

    /**
     * Fixes vendor_id and device_flag to QHYS and USER. Because user_id is a primitive it can
     * never be null, and the no-argument constructor leaves it at 0.
     */
    public UserBikeRecordDetailReq(String mobile_phone,int user_id,String bike_code,String record_id,String user_role,String token,String start_time){
        this.vendor_id = "QHYS";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.bike_code = bike_code;
        this.record_id = record_id;
        this.user_role = user_role;
        this.token = token;
        this.start_time = start_time;
    }

    public UserBikeRecordDetailReq() {
    }
}
