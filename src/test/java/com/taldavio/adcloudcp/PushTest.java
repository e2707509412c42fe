package com.taldavio.adcloudcp;

import static com.taldavio.adcloudcp.HomeTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.Handler;

import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.mqtt.MqttService;
import com.taldavio.adcloudcp.util.Message;
import com.taldavio.adcloudcp.util.ResponseParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

/** Job 17: push counts over MQTT (broker on 127.0.0.1:1883), and the rules they rest on. */
public class PushTest extends AppTestBase {
    static final String BROKER = "tcp://127.0.0.1:1883";
    static final String TOPIC = "C_101";

    private MqttService service;
    private MqttClient publisher;

    static String counts(int err, int mat, int total, int pro) {
        return "{\"type\":16,\"jsonObject\":\"{\\\"errCount\\\":" + err + ",\\\"matCount\\\":" + mat
                + ",\\\"totalCount\\\":" + total + ",\\\"proCount\\\":" + pro + "}\"}";
    }

    static Object field(MqttService service, String name) throws Exception {
        Field f = MqttService.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(service);
    }

    boolean connected() {
        try {
            return (Boolean) field(service, "connected");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Home and personal centre shown (materialCheck answered), then the service MainActivity2 started. */
    MainActivity2 homeWithPush() throws Exception {
        MainActivity2 home = PersonalCenterTest.personalTab();
        Intent started = shadowOf(app()).getNextStartedService();
        assertEquals(MqttService.class.getName(), started.getComponent().getClassName());
        service = Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1).get();
        waitUntil(this::connected);
        publisher = new MqttClient(BROKER, "PushTest-" + System.nanoTime(), new MemoryPersistence());
        publisher.connect();
        return home;
    }

    void publish(String payload) throws Exception {
        publisher.publish(TOPIC, payload.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    long broadcasts() {
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> MainActivity2.ACTION_MESSAGE_CHANGE.equals(i.getAction())).count();
    }

    @After
    public void stopPush() throws Exception {
        if (publisher != null) {
            publisher.disconnectForcibly(1000, 1000);
            publisher.close();
        }
        if (service != null) {
            service.onStartCommand(new Intent(app(), MqttService.class)
                    .setAction("com.taldavio.adcloud.mqtt.STOP"), 0, 2);
            waitUntil(() -> !connected());
            ((Handler) field(service, "workerHandler")).getLooper().quitSafely();
        }
    }

    @Test
    public void pushedCountsReachMessageBadgeAndNotification() throws Exception {
        MainActivity2 home = homeWithPush();
        publish(counts(1, 2, 3, 4));
        waitUntil(() -> text(home, R.id.tv_msgnum).equals("3"));
        Message message = AdCloudApplication.getInstance().getMessage();
        assertEquals("1 2 3 4", message.type + " " + message.status + " " + message.code + " " + message.extra);
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("信发助手有3需要处理", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Rules: the same payload twice is handled once; a dropped connection is made again. */
    @Test
    public void repeatedPayloadIsIgnoredAndDroppedConnectionIsRetried() throws Exception {
        MainActivity2 home = homeWithPush();
        publish(counts(1, 2, 3, 4));
        publish(counts(1, 2, 3, 4));
        publish(counts(0, 5, 7, 2));
        waitUntil(() -> text(home, R.id.tv_msgnum).equals("7"));
        assertEquals(2, broadcasts());

        // Another client taking the app's id makes the broker drop the app's connection.
        MqttClient intruder = new MqttClient(BROKER, TOPIC, new MemoryPersistence());
        intruder.connect();
        waitUntil(() -> !intruder.isConnected()); // the app came back and took its id again
        intruder.close();
        for (int i = 0; i < 20 && !text(home, R.id.tv_msgnum).equals("9"); i++) {
            publish(counts(0, 9, 9, 0)); // repeats are ignored, so resend until subscribed again
            Thread.sleep(250);
            shadowOf(android.os.Looper.getMainLooper()).idle();
        }
        assertEquals("9", text(home, R.id.tv_msgnum));
    }

    /** parseMessage: type 16 fills the app-wide counts; other types and bad input leave them. */
    @Test
    public void parseMessageTakesCountsOnlyFromType16() {
        Message app = AdCloudApplication.getInstance().getMessage();
        Message m = ResponseParser.parseMessage(counts(1, 2, 3, 4));
        assertEquals("1 2 3 4", m.type + " " + m.status + " " + m.getTotalCount() + " " + m.extra);
        assertEquals(3, app.getTotalCount());

        Message other = ResponseParser.parseMessage(counts(5, 6, 7, 8).replace("16", "3"));
        assertEquals("0 0 0 0", other.type + " " + other.status + " " + other.code + " " + other.extra);
        assertNull(ResponseParser.parseMessage("{\"type\":16}"));
        assertNull(ResponseParser.parseMessage("no json"));
        assertEquals("1 2 3 4", app.type + " " + app.status + " " + app.code + " " + app.extra);
    }
}
