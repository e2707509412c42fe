/*
 * An application scenario for a terminal, with an id, a name and its selection state in a list. It
 * is a Parcelable so a chosen scenario can be returned through an Intent. The parcel constructor
 * mirrors writeToParcel.
 */
package com.taldavio.adcloudcp.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 终端的应用场景
 */
public class UseScenarioEntity implements Parcelable {

    public int id;

    public String name;

    /** 在场景列表中是否被选中 */
    public boolean selected;

    public UseScenarioEntity() {
    }

    protected UseScenarioEntity(Parcel in) {
        id = in.readInt();
        name = in.readString();
        // Parcel has no boolean read or write in this code, so selected travels as a byte: 1 for
        // true, 0 for false. Any non-zero byte reads back as true.
        selected = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<UseScenarioEntity> CREATOR = new Creator<UseScenarioEntity>() {
        @Override
        public UseScenarioEntity createFromParcel(Parcel in) {
            return new UseScenarioEntity(in);
        }

        @Override
        public UseScenarioEntity[] newArray(int size) {
            return new UseScenarioEntity[size];
        }
    };
}
