/*
 * Holds one charge type's label and whether that type is currently selected.
 */
package com.android.bike.profile.entity;

public class ChargeTypeEntity {
    public String type;
    public boolean selected;
}
