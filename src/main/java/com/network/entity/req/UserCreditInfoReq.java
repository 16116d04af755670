package com.network.entity.req;

public class UserCreditInfoReq {
    public String time;//string, optional)时间
    public String type;//string, optional)方式 recharge-充值，present-赠送，refund-提现
    public String value;//string, optional)金额
}
