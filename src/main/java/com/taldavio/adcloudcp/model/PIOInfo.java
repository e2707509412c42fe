/*
 * Holds a place the user picked, with province, city, district, address and coordinates, so it can
 * be passed between screens through an Intent. The parcel constructor reads the fields in the
 * order writeToParcel writes them. CREATOR rebuilds instances.
 */
package com.taldavio.adcloudcp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 终端所在位置：选中的地点及其省、市、区
 */
public class PIOInfo implements Parcelable {

    public String province;

    public String city;

    public String district;

    public String address;

    public double latitude;

    public double longitude;

    public PIOInfo() {
    }

    /**
     * The read order must match writeToParcel: four strings, then latitude, then longitude.
     * Swapping the two double reads would exchange the coordinates without any error.
     */
    protected PIOInfo(Parcel in) {
        province = in.readString();
        city = in.readString();
        district = in.readString();
        address = in.readString();
        // When the location is never set, both coordinates default to 0.0 and still go through the
        // parcel, so a receiver cannot distinguish "unset" from a real 0.0.
        latitude = in.readDouble();
        longitude = in.readDouble();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(province);
        dest.writeString(city);
        dest.writeString(district);
        dest.writeString(address);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PIOInfo> CREATOR = new Creator<PIOInfo>() {
        @Override
        public PIOInfo createFromParcel(Parcel in) {
            return new PIOInfo(in);
        }

        @Override
        public PIOInfo[] newArray(int size) {
            return new PIOInfo[size];
        }
    };
}
