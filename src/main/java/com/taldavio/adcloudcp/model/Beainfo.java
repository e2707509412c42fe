/*
 * Holds one iBeacon's codes and identifiers so they can travel inside an Intent as a Parcelable.
 * The parcel constructor and writeToParcel form a pair: the constructor reads the fields back in
 * exactly the order writeToParcel wrote them. CREATOR is the entry point Android uses to rebuild
 * an instance.
 */
package com.taldavio.adcloudcp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * iBeacon 信息，随 Intent 在扫描、设备列表和终端信息界面之间传递
 */
public class Beainfo implements Parcelable {

    public String beaCode;

    public long rid;

    public String major;

    public String minor;

    public String uuid;

    /** 设备 id（MAC 地址），为 null 表示没有关联 ibeacon */
    public String externalId;

    public String name;

    public Beainfo() {
    }

    /**
     * Reads in the same order writeToParcel writes: beaCode, rid, major, minor, uuid, externalId,
     * name. Reordering or adding a field on only one side shifts every later value, for example
     * placing major's text into minor.
     */
    protected Beainfo(Parcel in) {
        beaCode = in.readString();
        rid = in.readLong();
        major = in.readString();
        minor = in.readString();
        uuid = in.readString();
        externalId = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(beaCode);
        dest.writeLong(rid);
        dest.writeString(major);
        dest.writeString(minor);
        dest.writeString(uuid);
        dest.writeString(externalId);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this exact public static field by name to unparcel a Beainfo, so it must
     * keep the name CREATOR.
     */
    public static final Creator<Beainfo> CREATOR = new Creator<Beainfo>() {
        @Override
        public Beainfo createFromParcel(Parcel in) {
            return new Beainfo(in);
        }

        @Override
        public Beainfo[] newArray(int size) {
            return new Beainfo[size];
        }
    };
}
