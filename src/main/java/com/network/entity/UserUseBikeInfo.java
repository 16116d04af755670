/*
 * Holds a paged request for a user's bike-use records, with page index and page size as Strings.
 * The full constructor fixes vendor_id and device_flag and sets the other six fields in
 * declaration order.
 */
package com.network.entity;

/**
 * 用车信息请求实体
 */
public class UserUseBikeInfo {

    public String vendor_id;
    public String device_flag;
    public String mobile_phone;
    public int user_id;
    public String current_page;
    public String page_number;
    public String user_role;
    public String token;


    public UserUseBikeInfo() {
    }

    public UserUseBikeInfo(String mobile_phone, int user_id, String current_page, String page_number, String user_role, String token) {
        this.vendor_id = "中国";
        this.device_flag = "USER";
        this.mobile_phone = mobile_phone;
        this.user_id = user_id;
        this.current_page = current_page;
        this.page_number = page_number;
        this.user_role = user_role;
        this.token = token;
    }
}
