/*
 * Paged request object for the income of all adopted vehicles.
 */
package com.network.entity;

/**
 * 查询所有认养车辆的收益统计
 */
public class GetAdoptAllBikeIncome {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_role;        //身份标识
    public String token;            //token
    public String current_page;     //当前页码
    public String page_number;      //每页个数

    public GetAdoptAllBikeIncome(){}
    /**
     * Fixes vendor_id and device_flag. current_page and page_number stay strings, passed through
     * exactly as given.
     */
    public GetAdoptAllBikeIncome(String phone,int userid,String userrole,String token,String currentPage,String pageNumber){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_role=userrole;
        this.token=token;
        this.current_page=currentPage;
        this.page_number=pageNumber;
    }
}
