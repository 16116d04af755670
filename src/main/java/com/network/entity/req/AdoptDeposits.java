package com.network.entity.req;

/**
 * 保证金单价列表
 */
public class AdoptDeposits {
    public String adopt_deposit;//string, optional)保证金
    public String adopt_enable;//string, optional)可领养数量
    public String adopt_period;//string, optional)领养周期（按月）

    public boolean selected;//是否选中
}
