/*
 * Holds the response to ending a ride: a result code and message plus ride figures such as use
 * time, mileage, amounts and lock time. Every field is a String, user_id included, and only the
 * implicit no-argument constructor exists.
 */
package com.network.entity;

import java.io.Serializable;

/**
 * 用车骑行结束响应实体
 */
public class UseBikeFinish implements Serializable {

	public String return_code;  //响应编码
    public String return_msg;   //响应信息
    public String vendor_id;
    public String device_flag;
    public String mobile_phone;
    public String user_id;
    public String record_id;
    public String use_time;
    public String riding_mileage;
    public String base_amount;
    public String float_amount;
    public String bike_code;
    public String user_role;
    public String lock_time;
    public String fee_amount;
}
