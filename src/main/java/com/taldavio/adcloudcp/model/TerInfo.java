/*
 * Holds one screen of a terminal, with its name, codes and type, and makes it a Parcelable so it
 * can be placed inside a Terminal or an Intent. The constructor and writeToParcel must keep the
 * same field order. CREATOR rebuilds instances.
 */
package com.taldavio.adcloudcp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 终端的一块屏
 */
public class TerInfo implements Parcelable {

    /** 终端名称 */
    public String name;

    /** 终端注册码 */
    public String terCode;

    public String terCodeBelow;

    /** 终端类型，1 为上下屏 */
    public int type;

    public TerInfo() {
    }

    /**
     * Read order: name, terCode, terCodeBelow as strings, then type as an int. It must match
     * writeToParcel exactly, because Parcel stores no field names.
     */
    protected TerInfo(Parcel in) {
        name = in.readString();
        terCode = in.readString();
        terCodeBelow = in.readString();
        type = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        dest.writeString(terCode);
        dest.writeString(terCodeBelow);
        dest.writeInt(type);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<TerInfo> CREATOR = new Creator<TerInfo>() {
        @Override
        public TerInfo createFromParcel(Parcel in) {
            return new TerInfo(in);
        }

        @Override
        public TerInfo[] newArray(int size) {
            return new TerInfo[size];
        }
    };
}
