package com.network.entity;

/**
 * Coordinates and charge are all strings, with battery_count ranging from 0 to 100.
 */
public class BattInfo{
    public String longitude;//经度
    public String latitude; //纬度
    public String battery_count;//电量 0-100
}
