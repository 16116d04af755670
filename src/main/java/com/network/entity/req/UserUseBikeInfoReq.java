package com.network.entity.req;

import java.io.Serializable;

/**
 * 获得用户骑行信息
 */
public class UserUseBikeInfoReq implements Serializable{

    public String amount;// string, optional)骑行金额
    public String bike_code;// string, optional)车辆编号
    public String calorie;// string, optional)骑行卡路里
    public String carbon;// string, optional)碳排量
    public String charge;// string, optional)骑行计价
    public String distance;// string, optional)骑行距离（m）
    public String duration;// string, optional)骑行时间（s）
    public String endcoordinateString;// string, optional)结束骑行的地点
    public String present;// string, optional)本次骑行赠送
    public String record_id;// string, optional)骑行记录的id
    public String start_time;// string, optional)骑行开始时间
    public String startcoordinate;// string, optional)开始骑行的地点
}
