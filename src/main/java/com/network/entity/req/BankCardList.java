/*
 * Carries a bank card number and bank name through an Android Parcel. writeToParcel and the Parcel
 * constructor must handle the two strings in the same order, and CREATOR rebuilds instances from
 * the parcel.
 */
package com.network.entity.req;

import android.os.Parcel;
import android.os.Parcelable;

public class BankCardList implements Parcelable {
    public String bank_card;
    public String bank_name;
    public BankCardList(){

    }

    /**
     * Reads bank_card before bank_name, matching the order in writeToParcel; swapping either side
     * would quietly exchange the two values.
     */
    protected BankCardList(Parcel in) {
        bank_card = in.readString();
        bank_name = in.readString();
    }

    public static final Creator<BankCardList> CREATOR = new Creator<BankCardList>() {
        @Override
        public BankCardList createFromParcel(Parcel in) {
            return new BankCardList(in);
        }

        @Override
        public BankCardList[] newArray(int size) {
            return new BankCardList[size];
        }
    };

    /**
     * Returns 0 because only plain strings are written, with no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(bank_card);
        parcel.writeString(bank_name);
    }
}
