package com.network.entity.req;

/**
 * 领养车辆近七日收益信息
 */
public class TotalIncome {
    public String adopt_income;//string, optional)车辆领养天数消耗
    public String adopt_period;//string, optional)车辆领养骑行公里
    public String annualized_return;//string, optional)年化收益率
    public String bike_code;//string, optional)车辆编号
    public String is_expire;//string, optional)领养是否过期
    public String order_no;//string, optional)订单编号
    public String yesterday_earnings;//string, optional)昨日收益
}
