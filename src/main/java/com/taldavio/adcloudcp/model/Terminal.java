/*
 * Groups a terminal's screens and its linked beacon into a single Parcelable. Writing delegates to
 * TerInfo and Beainfo: the screen list is written with writeTypedList, and the beacon is written
 * as a nested parcelable after the list. Both fields start non-null, so a newly built Terminal can
 * be filled in without any null checks.
 */
package com.taldavio.adcloudcp.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * 已注册的终端：它的屏（一块或上下两块）和关联的 ibeacon
 */
public class Terminal implements Parcelable {

    /** 终端的屏，上下屏时第 0 块为上屏 */
    public ArrayList<TerInfo> screens = new ArrayList<>();

    /** 关联的 ibeacon；未关联时它的 externalId 为 null */
    public Beainfo beacon = new Beainfo();

    public Terminal() {
    }

    /**
     * This constructor replaces the field initializers. The list is rebuilt through
     * TerInfo.CREATOR, so its element order, with the upper screen first, is preserved.
     */
    protected Terminal(Parcel in) {
        screens = in.createTypedArrayList(TerInfo.CREATOR);
        // If beacon was null when written, it comes back null here, even though a new Terminal
        // starts with an empty Beainfo.
        beacon = in.readParcelable(Beainfo.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The list must be written before the beacon, because the parcel constructor reads it
        // first.
        dest.writeTypedList(screens);
        dest.writeParcelable(beacon, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Terminal> CREATOR = new Creator<Terminal>() {
        @Override
        public Terminal createFromParcel(Parcel in) {
            return new Terminal(in);
        }

        @Override
        public Terminal[] newArray(int size) {
            return new Terminal[size];
        }
    };
}
