/*
 * Paged request object for the operating records of one adopted vehicle in one adoption period.
 */
package com.network.entity;

/***
 * 查询负责认养车辆的运营记录
 */
public class GetAdoptBikeOperate {
    public String vendor_id;        //供应商ID
    public String device_flag;           //APP标识
    public String mobile_phone;     //用户手机号
    public int user_id;              //用户ID
    public String user_role;        //身份标识
    public String token;            //token
    public String adopt_bikeid;     //认养车的ID
    public String adopt_period;     //认养的哪一期
    public String current_page;     //历史页码
    public String page_number;       //每页个数

    public GetAdoptBikeOperate(){}
    /**
     * Fixes vendor_id and device_flag. bikeid and period select the vehicle and period, and the
     * last two arguments carry the page number and page size as strings.
     */
    public GetAdoptBikeOperate(String phone,int userid,String userrole,String token,String bikeid,String period,String currentPage,String pageNumber){
        this.vendor_id="中国";
        this.device_flag="USER";
        this.mobile_phone=phone;
        this.user_id=userid;
        this.user_role=userrole;
        this.token=token;
        this.adopt_bikeid=bikeid;
        this.adopt_period=period;
        this.current_page=currentPage;
        this.page_number=pageNumber;
    }
}
