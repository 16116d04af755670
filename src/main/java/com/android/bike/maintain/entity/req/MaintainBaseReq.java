/*
 * Carries the common fields of a maintenance request: phone, user id and token from the
 * constructor, fixed defaults for vendor_id and device_flag, and a user_role the constructor sets
 * to "0". toString lists every field under the label OperateTotalIncomeReq.
 */
package com.android.bike.maintain.entity.req;

public class MaintainBaseReq {
    public String vendor_id = "中国";
    public String device_flag = "USER";
    public String mobile_phone;
    public int user_id;
    public String user_role;
    public String token;

    public MaintainBaseReq(String mobile_phone, int user_id, String token) {
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        user_role = "0";
        this.token = token;
    }

    @Override
    public String toString() {
        return "OperateTotalIncomeReq{" +
                "vendor_id='" + vendor_id + '\'' +
                ", device_flag='" + device_flag + '\'' +
                ", mobile_phone='" + mobile_phone + '\'' +
                ", user_id=" + user_id +
                ", user_role='" + user_role + '\'' +
                ", token='" + token + '\'' +
                '}';
    }
}
