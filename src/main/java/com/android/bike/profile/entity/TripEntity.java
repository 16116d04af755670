/*
 * Holds one trip record: number, time, cost and distance, all kept as text.
 */
package com.android.bike.profile.entity;

public class TripEntity {
    public String number;
    public String time;

    public String cost;
    public String distance;

}
