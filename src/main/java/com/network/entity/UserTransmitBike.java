/*
 * Holds a request to pass a command through to a bike: bike code, bluetooth_id and transmit_cmd,
 * alongside identity fields and token. The full constructor fixes vendor_id and device_flag. The
 * no-argument one leaves every field null and user_id at 0.
 */
package com.network.entity;

/**
 * 用户透传单车请求实体
 */
public class UserTransmitBike {

    public String vendor_id;                // 厂商标识
    public String device_flag;              // 设备标识
    public String mobile_phone;             // 手机号码
    public int user_id;                     // 用户编码
    public String user_role;                // 用户角色
    public String token;                    // 请求标识
    public String bike_code;                // 单车编号
    public String bluetooth_id;             // 蓝牙标识
    /**
     * The command is stored as a String exactly as given; no encoding or length check is done
     * here.
     */
    public String transmit_cmd;             // 透传指令

    public UserTransmitBike() {
    }

    public UserTransmitBike(String mobile_phone, int user_id, String user_role, String token, String bike_code, String bluetooth_id, String transmit_cmd) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
        this.bike_code = bike_code;
        this.bluetooth_id = bluetooth_id;
        this.transmit_cmd = transmit_cmd;
    }
}
