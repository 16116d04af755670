/*
 * Holds one credit history row: the time, the action and its score.
 */
package com.android.bike.profile.entity;

public class CreditHistoryEntity {
    public String time;
    public String action;
    public String score;
}
