/*
 * One track point as a latitude and longitude pair. The constructor takes latitude first.
 */
package com.network.entity;

/**
 * 轨迹记录 实体类
 */
public class BikeRecord {
    public Double longitude;//经度
    public Double latitude; //纬度

    public BikeRecord(){}
    public BikeRecord(Double latitude, Double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
