/*
 * Paged request object for promotions.
 */
package com.network.entity;

/**
 * 优惠活动 实体类
 */
public class GetSctivitiesPromotion {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String current_page;     //历史页码
    public String page_number;       //每页个数
    public String user_role;        //身份标识
    public String token;            //token

    public GetSctivitiesPromotion(){}
    /**
     * Unlike the other paged requests, this one takes the page number and page size before
     * userrole and token. Both page values are stored as strings.
     */
    public GetSctivitiesPromotion(String phone,int userid,String currentPage,String pageNumber
            ,String userrole,String token){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.current_page=currentPage;
        this.page_number=pageNumber;
        this.user_role=userrole;
        this.token=token;

    }

}
