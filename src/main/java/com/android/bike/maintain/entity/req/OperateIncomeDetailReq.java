/*
 * Carries a paged income-detail request with user identity, role, token and page fields, all as
 * given. The no-argument constructor leaves every field null or 0, while the full one also fills
 * vendor_id and device_flag with the same defaults MaintainBaseReq uses.
 */
package com.android.bike.maintain.entity.req;

public class OperateIncomeDetailReq {
    public String vendor_id;
    public String device_flag;
    public String mobile_phone;
    public int user_id;
    public String user_role;
    public String token;
    public String current_page;
    public String page_number;

    public OperateIncomeDetailReq() {
    }

    public OperateIncomeDetailReq(String mobile_phone, int user_id, String user_role, String token, String current_page, String page_number) {
        vendor_id = "中国";
        device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.user_role = user_role;
        this.token = token;
        this.current_page = current_page;
        this.page_number = page_number;
    }
}
