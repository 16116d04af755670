package com.network.entity.req;

/**
 * 领养车辆近七日运营信息
 */
public class BikeOperates {
    public String batt_chg_costs;//string, optional)电池充电花费
    public String bike_depreciation;//string, optional)车辆折旧放花费
    public String esb_expenses;//string, optional)退卡费用
    public String general_income;//string, optional)基础分成
    public String operating_income;//string, optional)骑行里程分成
    public String time;//string, optional)日期
}
