/*
 * Holds a car's number and limit date as two plain strings, each with a getter and setter and no
 * checks.
 */
package com.android.bike.profit.entity;

public class CarEntity {
    private String carNum;
    private String limitDate;

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getLimitDate() {
        return limitDate;
    }

    public void setLimitDate(String limitDate) {
        this.limitDate = limitDate;
    }
}
