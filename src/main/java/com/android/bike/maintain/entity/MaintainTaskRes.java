/*
 * Holds one maintenance task's bike code, order period and order time as strings.
 */
package com.android.bike.maintain.entity;

public class MaintainTaskRes {
    public String bike_code;
    public String order_period;
    public String order_time;
}
