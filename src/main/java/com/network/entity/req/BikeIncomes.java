package com.network.entity.req;

/**
 * 车辆近七日盈益信息
 */
public class BikeIncomes {
    public String bike_code;//string, optional)车辆编号
    public String operating_income;//string, optional)当日营收额十条
    public String time;//string, optional)日期
}
