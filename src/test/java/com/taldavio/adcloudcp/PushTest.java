/*
 * Tests push delivery over MQTT against a broker on the local machine. homeWithPush opens the
 * personal tab, builds MqttService from the intent the home screen started and connects a separate
 * publisher client. Payloads published on topic C_101 must reach the app-wide Message counts, the
 * badge and the foreground notification. The After hook sends the service's STOP action, then
 * quits and joins its worker thread so no connection carries into the next test; the last test
 * exercises ResponseParser.parseMessage on its own.
 */
package com.taldavio.adcloudcp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;
import android.os.HandlerThread;
import android.os.Looper;

import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.mqtt.MqttService;
import com.taldavio.adcloudcp.util.Message;
import com.taldavio.adcloudcp.util.ResponseParser;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;

/** Push counts over MQTT (the broker on 127.0.0.1:1883), and the rules they rest on. */
public class PushTest extends AppTestBase {
    static final String BROKER = "tcp://127.0.0.1:1883";
    private MqttService service;
    private MqttClient publisher;

    static String push(int err, int mat, int total, int pro) {
        // The jsonObject field is itself a JSON string, hence the escaped quotes; the badge shows
        // the third argument, total.
        return String.format("{\"type\":16,\"jsonObject\":\"{\\\"errCount\\\":%d,\\\"matCount\\\":%d,"
                + "\\\"totalCount\\\":%d,\\\"proCount\\\":%d}\"}", err, mat, total, pro);
    }

    static String counts(Message m) {
        // The order here matches push's arguments, so push(1, 2, 3, 4) reads back as 1 2 3 4.
        return m.abnormalCount + " " + m.materialCount + " " + m.totalCount + " " + m.programCount;
    }

    /** Personal centre shown (materialCheck answered), then the service MainActivity2 started. */
    MainActivity2 homeWithPush() throws Exception {
        MainActivity2 home = PersonalCenterTest.personalTab();
        Intent started = shadowOf(app()).getNextStartedService();
        // startCommand(0, 1) runs onStartCommand with startId 1; later starts here use 2 and 3.
        service = Robolectric.buildService(MqttService.class, started).create().startCommand(0, 1).get();
        // nanoTime keeps the publisher's id apart from the app's and from earlier runs, since an
        // MQTT broker drops the existing connection when another client connects with its id.
        publisher = new MqttClient(BROKER, "PushTest-" + System.nanoTime(), new MemoryPersistence());
        publisher.connect();
        return home;
    }

    void publish(String payload) throws Exception {
        // QoS 1 and not retained, so a message sent before the app subscribes is lost, which is
        // why publishUntil repeats.
        publisher.publish("C_101", payload.getBytes("UTF-8"), 1, false);
    }

    /** Publishes until the badge shows the count: the app may still be subscribing, repeats are ignored. */
    void publishUntil(String payload, MainActivity2 home, String badge) throws Exception {
        // At most 40 tries 250 ms apart, about ten seconds; repeats do no harm because the app
        // ignores an identical payload.
        for (int i = 0; i < 40 && !text(home, R.id.tv_msgnum).equals(badge); i++) {
            publish(payload);
            Thread.sleep(250);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(badge, text(home, R.id.tv_msgnum));
    }

    @After
    public void stopPush() throws Exception {
        if (publisher != null) {
            publisher.disconnectForcibly(1000, 1000);
            publisher.close();
        }
        if (service != null) { // STOP posts the disconnect to the service's worker thread
            service.onStartCommand(new Intent(app(), MqttService.class)
                    .setAction("com.taldavio.adcloud.mqtt.STOP"), 0, 2);
            // quitSafely lets the already posted disconnect run before the looper stops, and join
            // waits up to ten seconds for the thread to end.
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                if (t instanceof HandlerThread && t.getName().equals("DemoService")) {
                    ((HandlerThread) t).quitSafely();
                    t.join(10000);
                }
            }
        }
    }

    @Test
    public void pushedCountsReachMessageBadgeAndNotification() throws Exception {
        MainActivity2 home = homeWithPush();
        publishUntil(push(1, 2, 3, 4), home, "3");
        assertEquals("1 2 3 4", counts(AdCloudApplication.getInstance().getMessage()));
        Notification n = shadowOf(service).getLastForegroundNotification();
        assertEquals("信发助手有3需要处理", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    /** Rules: the same payload twice is handled once; a dropped connection is made again, as is a reconnect. */
    @Test
    public void repeatedPayloadIsIgnoredAndDroppedConnectionIsRetried() throws Exception {
        MainActivity2 home = homeWithPush();
        publishUntil(push(1, 2, 3, 4), home, "3");
        publish(push(1, 2, 3, 4));
        publish(push(0, 5, 7, 2));
        waitUntil(() -> text(home, R.id.tv_msgnum).equals("7"));
        // Exactly two change broadcasts are expected: one for 1 2 3 4, however often publishUntil
        // and the next line sent it, and one for 0 5 7 2.
        assertEquals(2, shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> MainActivity2.ACTION_MESSAGE_CHANGE.equals(i.getAction())).count());

        // A client taking the app's id makes the broker drop the app's connection.
        MqttClient intruder = new MqttClient(BROKER, "C_101", new MemoryPersistence());
        intruder.connect();
        // The intruder losing its connection shows the app reconnected under the same id and took
        // it back.
        waitUntil(() -> !intruder.isConnected()); // the app connected again and took its id back
        intruder.close();
        publishUntil(push(0, 9, 9, 0), home, "9");

        MqttService.requestReconnect(app()); // a new client takes over from the old one
        // requestReconnect only records a service start, so that intent is delivered by hand as
        // startId 3, and the new badge shows the new client receives.
        service.onStartCommand(shadowOf(app()).getNextStartedService(), 0, 3);
        publishUntil(push(0, 4, 4, 0), home, "4");
    }

    /** parseMessage: type 16 fills the app-wide counts; other types and bad input leave them. */
    @Test
    public void parseMessageTakesCountsOnlyFromType16() {
        assertEquals("1 2 3 4", counts(ResponseParser.parseMessage(push(1, 2, 3, 4))));
        // Swapping 16 for 3 changes only the type, since no count here is 16, and a non-16 type
        // yields a Message with all zeros.
        assertEquals("0 0 0 0", counts(ResponseParser.parseMessage(push(5, 6, 7, 8).replace("16", "3"))));
        // A missing jsonObject or text that is not JSON gives null.
        assertNull(ResponseParser.parseMessage("{\"type\":16}"));
        assertNull(ResponseParser.parseMessage("no json"));
        // The app-wide message still holds the 1 2 3 4 from the first call, so the later calls
        // left it alone.
        assertEquals("1 2 3 4", counts(AdCloudApplication.getInstance().getMessage()));
    }
}
