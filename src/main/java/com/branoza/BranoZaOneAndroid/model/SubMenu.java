/*
 * Parcelable type that carries no data: writeToParcel writes nothing and the Parcel constructor
 * reads nothing, so both must change together.
 */
package com.branoza.BranoZaOneAndroid.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SubMenu implements Parcelable {

    protected SubMenu(Parcel in) {
    }

    /**
     * Android rebuilds instances through CREATOR; newArray returns an array of nulls.
     */
    public static final Creator<SubMenu> CREATOR = new Creator<SubMenu>() {
        @Override
        public SubMenu createFromParcel(Parcel in) {
            return new SubMenu(in);
        }

        @Override
        public SubMenu[] newArray(int size) {
            return new SubMenu[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
