/*
 * Holds one wallet detail row; WalletDetailFragment parses each element of the server's
 * charge_infos array into one of these.
 */
package com.android.bike.profile.entity;

public class WalletDetailEntity {
    public String time;
    public String des;
    public String mode;
    public String type;
    public String result;
    public double amount;


}
