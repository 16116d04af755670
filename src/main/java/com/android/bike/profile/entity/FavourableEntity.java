/*
 * Holds one favourable offer: its name, time, type and money amount.
 */
package com.android.bike.profile.entity;

public class FavourableEntity {
    public String name;
    public String time;
    public String type;
    public String money;
}
