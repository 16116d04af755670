package com.network.entity.req;

/**
 * 领养订单车列表
 */
public class AdoptBikes {

    public String adopt_bikeid;//string, optional)领养车辆编号
    public String adopt_period;//string, optional)领养周期（按月）

}
