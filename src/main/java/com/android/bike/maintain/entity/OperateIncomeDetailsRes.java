/*
 * Holds one income record's bike code, income, result and time, all as strings.
 */
package com.android.bike.maintain.entity;

public class OperateIncomeDetailsRes {
    public String bike_code;
    public String income;
    public String result;
    public String time;

    public OperateIncomeDetailsRes() {
    }

}
