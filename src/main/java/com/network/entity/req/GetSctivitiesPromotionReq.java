package com.network.entity.req;

/**
 * 查询是否有有活动促销
 */
public class GetSctivitiesPromotionReq {

    public String content_url;//string, optional)活动页面地址
    public String jump_url;//string, optional)活动跳转页面地址
    public String main_title;//string, optional)活动主标题
    public String sub_title;//string, optional)活动副标题
    public String valid_tm;//string, optional)活动有效期

}
