/*
 * Plain holder pairing an MQMessage with its topic and payload strings.
 */
package com.taldavio.adcloudcp.util;

import com.taldavio.adcloudcp.mqtt.message.MQMessage;

public class MQMessageHolder {
    public MQMessage message;
    public String topic;
    public String payload;
}
