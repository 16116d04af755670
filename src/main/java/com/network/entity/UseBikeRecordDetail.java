package com.network.entity;

/**
 * 用车记录详情实体类
 */
public class UseBikeRecordDetail {
    public String return_code;      //响应编码
    public String return_msg;       //响应信息
    public String vendor_id;        //厂商标识
    public String device_flag;      //设备标识
    public String mobile_phone;     //手机号码
    /**
     * Unlike the request entities, user_id here is a String, not an int.
     */
    public String user_id;          //用户编码
    public String bike_code;        //单车编号
    public String travel_path;      //行驶路径
}
