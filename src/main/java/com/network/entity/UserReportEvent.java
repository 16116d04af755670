/*
 * Holds a user's event report: event type, time, location, bike code, photos and a description,
 * plus identity fields and token. Besides the no-argument constructor there is one full
 * constructor, and it always fixes vendor_id and device_flag.
 */
package com.network.entity;

/**
 * 用户上报事件请求实体
 */
public class UserReportEvent {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    public String event_type;               // 事件类型
    public String report_time;              // 上报时间
    /**
     * Longitude and latitude are Strings passed through unparsed, so no coordinate range is
     * checked here.
     */
    public String report_lng;               // 上报经度
    public String report_lat;               // 上报纬度
    public String bike_code;                // 单车编号
    public String live_photos;              // 现场照片
    public String des_infos;                // 描述信息
    public String token;                    // 请求标识


    public UserReportEvent() {
    }

    /**
     * report_lng comes before report_lat in the parameters. Both are Strings, so reversing them
     * compiles silently.
     */
    public UserReportEvent(String mobile_phone, int user_id, String user_role, String event_type, String report_time,
                           String report_lng, String report_lat, String bike_code, String live_photos, String des_infos, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.event_type = event_type;
        this.report_time = report_time;
        this.report_lng = report_lng;
        this.report_lat = report_lat;
        this.bike_code = bike_code;
        this.live_photos = live_photos;
        this.des_infos = des_infos;
        this.token = token;
    }
}
