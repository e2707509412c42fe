/*
 * Handles reconnect messages for the MQTT service on the thread whose looper this Handler uses. It
 * acts only on MSG_RECONNECT.
 */
package com.taldavio.adcloudcp.mqtt;

import android.os.Handler;

import java.lang.ref.WeakReference;

/**
 * MQTT 连接失败后的重连：MqttService 在 5 秒后发送 MSG_RECONNECT，收到后再次连接。
 */
public class ReconnectHandler extends Handler {

    static final int MSG_RECONNECT = 8;

    /**
     * This is a weak reference, so a queued delayed message does not keep the service in memory.
     * After the service has been collected, the message is dropped.
     */
    private final WeakReference<MqttService> serviceRef;

    public ReconnectHandler(MqttService service) {
        serviceRef = new WeakReference<MqttService>(service);
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        super.handleMessage(msg);
        MqttService service = serviceRef.get();
        // Both conditions are needed. Messages with any other code are ignored, and the check
        // against null prevents a crash after the service is gone.
        if (service != null && msg.what == MSG_RECONNECT) {
            service.connect(false);
        }
    }
}
