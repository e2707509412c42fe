/*
 * Runs as a sticky service that only logs each start command. onCreate builds a two-thread
 * scheduler, and onDestroy shuts it down if it is still running.
 */
package com.taldavio.adcloudcp.mqtt;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.common.http.HttpClient;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class MqttGuardService extends Service {

    private ScheduledExecutorService scheduler;
    private HttpClient mqttHelper = new HttpClient();

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        System.out.println("启动了MqttGuardService");
        // START_STICKY asks the system to recreate the service after it is killed. The recreated
        // service gets onStartCommand again with a null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        scheduler = Executors.newScheduledThreadPool(2);

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (scheduler != null && !scheduler.isShutdown()) {
            scheduler.shutdown();
        }
    }
}
