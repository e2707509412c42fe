/*
 * A Parcelable message object passed to the MQTT service in an Intent. It currently carries no
 * fields, so a parcel round trip produces an empty instance.
 */
package com.taldavio.adcloudcp.mqtt.message;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 需要回执的 MQTT 消息，随 Intent（extra "MQMessage"）交给 MqttService 做超时检查。
 */
public class MQMessage implements Parcelable {

    public MQMessage() {
    }

    /**
     * This constructor reads nothing because writeToParcel writes nothing. Any field added later
     * must be read here in the same order it is written there.
     */
    protected MQMessage(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MQMessage> CREATOR = new Creator<MQMessage>() {
        @Override
        public MQMessage createFromParcel(Parcel in) {
            return new MQMessage(in);
        }

        @Override
        public MQMessage[] newArray(int size) {
            return new MQMessage[size];
        }
    };
}
