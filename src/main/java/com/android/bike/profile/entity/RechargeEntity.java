/*
 * Holds one recharge option: the amount charged, the amount presented, and whether it is selected.
 */
package com.android.bike.profile.entity;

public class RechargeEntity {
    public String charge_amount;
    public String present_amount;
    public boolean selected;
}
