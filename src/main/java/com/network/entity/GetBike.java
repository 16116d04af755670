/*
 * Vehicle record holding position, booking state, type, battery level, riding flag, fault type and
 * remaining range.
 */
package com.network.entity;

/**
 * 获取车辆信息 实体类
 */
public class GetBike {
    public String bikeid;//车辆编码
    public String longitude;//经度
    public String latitude; //纬度
    public int isbooked;    //车辆状态  0任何状态1被预定/预定时间2预定超时
    public String biketype;//车辆类型
    //1停放点 2换电点 3充电点
    public String rembatt;//电量 0-100
    public String isriding;//是否骑行中 0否 1是
    public String faulttype;//故障类型
    public String remmile;//剩余里程


    public GetBike() {
    }

    /**
     * Copies all nine values unchanged. rembatt, isriding and remmile stay strings, so callers
     * must parse them before comparing or computing with them.
     */
    public GetBike(String bikeid, String longitude, String latitude,
                   int isbooked, String biketype, String rembatt,
                   String isriding, String faulttype, String remmile) {
        this.bikeid = bikeid;
        this.longitude = longitude;
        this.latitude = latitude;
        this.isbooked = isbooked;
        this.biketype = biketype;
        this.rembatt = rembatt;
        this.isriding = isriding;
        this.faulttype = faulttype;
        this.remmile = remmile;
    }
}
