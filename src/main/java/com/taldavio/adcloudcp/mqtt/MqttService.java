/*
 * Keeps an MQTT client inside an Android service. The client subscribes to one topic named after
 * the current user's client id and turns each new message into a broadcast plus a foreground
 * notification. Callers send commands as intents through start, stop and requestReconnect, and
 * onStartCommand dispatches them. Blocking client work (connect, subscribe, disconnect, close) is
 * posted to one HandlerThread, so it runs off the main thread in posting order. A failed connect
 * asks ReconnectHandler to retry after five seconds. mqttClient and the volatile connected flag
 * are shared between that worker thread, the network receiver and the client callbacks.
 */
package com.taldavio.adcloudcp.mqtt;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.widget.TextView;

import com.taldavio.adcloudcp.AdCloudApplication;
import com.taldavio.adcloudcp.R;
import com.taldavio.adcloudcp.activity.MainActivity2;
import com.taldavio.adcloudcp.mqtt.message.MQMessage;
import com.taldavio.adcloudcp.util.GsonProvider;
import com.taldavio.adcloudcp.util.MQMessageHolder;
import com.taldavio.adcloudcp.util.Message;
import com.taldavio.adcloudcp.util.ResponseParser;
import com.google.gson.Gson;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MqttDefaultFilePersistence;

/**
 * Acts as its own MqttCallback. connect registers it only after subscribing, so connectionLost and
 * messageArrived run on the client's callback thread, not the main thread.
 */
public class MqttService extends Service implements MqttCallback {

    /**
     * setListener only stores this listener; nothing in this class calls onResult.
     */
    public interface ResultListener {
        void onResult(int code);
    }

    private static final String THREAD_NAME = "DemoService";
    private static final String BROKER_URL = "tcp://mqtt.broker.example:1883";
    /**
     * Appended to clientId to form the connect password.
     */
    private static final String PASSWORD_SUFFIX = "<MQTT_PASSWORD_SUFFIX>";
    /**
     * The start, stop and reconnect actions are the commands onStartCommand understands; the
     * static helpers below build intents carrying them.
     */
    private static final String ACTION_START = "com.taldavio.adcloud.mqtt.START";
    private static final String ACTION_STOP = "com.taldavio.adcloud.mqtt.STOP";
    private static final String ACTION_RECONNECT = "com.taldavio.adcloud.mqtt.RECONNECT";
    public ResultListener listener;
    /**
     * Message "what" codes for handler. Stop and destroy remove queued MSG_DELIVERY_TIMEOUT
     * messages by this code.
     */
    private static final int MSG_DELIVERY_TIMEOUT = 88;
    private static final int MSG_UPDATE_TEXT = 89;// 更新TexTView

    public static TextView statusText;

    private MqttClient mqttClient;

    private ConnectivityManager connectivityManager;

    private ReconnectHandler retryHandler;

    private ScheduledExecutorService scheduler;

    private ExecutorService workerPool;

    private Handler workerHandler;

    private ExecutorService callbackPool;

    private MqttDefaultFilePersistence persistence;

    /**
     * connect always puts this static flag into the options, not its own parameter of the same
     * name.
     */
    private static boolean cleanSession = true;

    private static short RETRY_COUNT = 10;

    public static final int RETRY_LIMIT = 100;

    public static final int QOS_LEVEL = 1;

    /**
     * One QoS entry per entry in topics. subscribe pairs the two arrays by index, so they must
     * keep the same length.
     */
    public static int[] subscribeQos = {QOS_LEVEL};

    private String clientId;

    /**
     * Keep-alive in seconds, passed to MqttConnectOptions.
     */
    private final int keepAliveInterval = 5;

    public String[] topics = null;

    /**
     * Set true only on the worker thread, after connect and subscribe succeed. connectionLost and
     * the network receiver leave it true while clearing mqttClient, which is the state
     * reconnectIfNeeded looks for.
     */
    private volatile boolean connected = false;

    /**
     * On a 4-core device this gives 4 * 2 + 2 = 10 threads for each of the two fixed pools.
     */
    private final int poolSize = Runtime.getRuntime().availableProcessors() * 2 + 2;

    /**
     * Only the immediately previous payload is kept. For messages A, A, B, A, just the second A is
     * dropped.
     */
    public String lastPayload = null;

    private static final String ACTION_RECEIPT = "com.taldavio.adcloud.mqtt.send.download.RECEIPT";

    private static final String ACTION_HEARTBEAT = "com.taldavio.adcloud.mqtt.send.download.HEARTBEAT";

    Notification notification;

    Notification.Builder notificationBuilder;

    ReconnectHandler spareHandler;

    private Gson gson;

    /**
     * Android instantiates the service through this no-argument constructor.
     */
    public MqttService() {

    }

    public MqttService(TextView t) {
        this.statusText = t;
    }

    /**
     * An instance made here is not created by the system, so onCreate and initialize never run for
     * it. statusText is static, so the view is shared by every instance.
     */
    public static MqttService getInstance(TextView t) {
        t.setText("30");
        if (null == instance) {
            instance = new MqttService(t);
        }
        return instance;
    }

    private static MqttService instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // A first notification; messageArrived replaces it with one built from
        // notificationBuilder.
        notification = new Notification(R.mipmap.ic_launcher, "前台服务测试", System.currentTimeMillis());
        initialize();
    }

    /**
     * Needs the application's user info to be set already. Everything built here must exist before
     * any intent reaches onStartCommand.
     */
    private void initialize() {
        handler = new MessageHandler(this);
        // For userId 42 this gives "C_42", which is the client id, the only subscribed topic, the
        // user name and the start of the password.
        clientId = "C_" + String.valueOf(AdCloudApplication.getInstance().getUserInfo().userId);
        Log.i("dev", clientId);
        topics = new String[]{
                clientId
        };

        retryHandler = new ReconnectHandler(this);
        gson = GsonProvider.getGson();
        workerPool = Executors.newFixedThreadPool(poolSize);
        callbackPool = Executors.newFixedThreadPool(poolSize);
        scheduler = Executors.newScheduledThreadPool(3);

        // A single looper thread runs the posted client operations one at a time, in the order
        // they were posted.
        HandlerThread workerThread = new HandlerThread(THREAD_NAME);
        workerThread.start();
        workerHandler = new Handler(workerThread.getLooper());

        // File persistence for in-flight QoS 1 messages, kept in the app cache directory and
        // shared by every client this service creates.
        persistence = new MqttDefaultFilePersistence(getCacheDir().getAbsolutePath());
        connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        Log.i("mqtt", "service begin");
    }

    /**
     * Each call delivers a new intent to onStartCommand, even when the service is already running.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(ACTION_START);
        context.startService(intent);
    }

    public static void stop(Context context) {
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(ACTION_STOP);
        context.startService(intent);
    }

    public static void requestReconnect(Context context) {
        Intent intent = new Intent(context, MqttService.class);
        intent.setAction(ACTION_RECONNECT);
        context.startService(intent);
    }

    /**
     * Registered in startConnection for connectivity changes. On losing the network it drops the
     * client reference without disconnecting, so the next change with network up makes
     * reconnectIfNeeded build a new client.
     */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isNetworkAvailable()) {
                reconnectIfNeeded();
            } else {
                mqttClient = null;
            }
        }
    };

    /**
     * Returns early once connected is true. Because connected is only set later on the worker
     * thread, the check sees false until the posted connect has finished.
     */
    private synchronized void startConnection() {
        Log.i("dev", "MQTT线程启动");
        if (connected) {
            Log.i("dev", "Mqtt线程已运行，无需重复启动");
            return;
        }
        connect(true);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Both runnables go to the same worker thread, so the old client is disconnected, closed and
     * nulled before connect(false) runs. connect(false) then builds a new client, because
     * mqttClient is null by then.
     */
    private synchronized void restartConnection() {
        disconnectClient();
        // The new client is made on the worker thread once the old one is closed: they share the persistence.
        workerHandler.post(new Runnable() {
            @Override
            public void run() {
                connect(false);
            }
        });
    }

    /**
     * Does nothing unless connected is true. The disconnect is only queued, while the pools and
     * scheduler are shut down right away and pending delivery timeouts are dropped.
     */
    private synchronized void stopConnection() {
        if (!connected) {
            return;
        }

        if (mqttClient != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mqttClient != null) {
                            mqttClient.disconnect();
                        }

                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    // Cleared even when disconnect threw, so a later connect always builds a fresh
                    // client.
                    mqttClient = null;
                    connected = false;
                }
            });
        }

        unregisterReceiver(networkReceiver);

        if (workerPool != null) {
            workerPool.shutdown();
        }

        if (scheduler != null) {
            scheduler.shutdown();
        }

        if (callbackPool != null) {
            callbackPool.shutdown();
        }

        if (handler != null && handler.hasMessages(MSG_DELIVERY_TIMEOUT)) {
            handler.removeMessages(MSG_DELIVERY_TIMEOUT);
        }
    }

    /**
     * Unlike stopConnection, this also closes the client, releasing its resources before a
     * replacement is created.
     */
    private void disconnectClient() {
        if (mqttClient != null) {
            workerHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (mqttClient != null) {
                            mqttClient.disconnect();
                            mqttClient.close();
                        }

                    } catch (MqttException e) {
                        e.printStackTrace();
                    }
                    mqttClient = null;
                    connected = false;
                }
            });
        }
    }

    /**
     * Works in two stages. Under the lock it only constructs the client, and only when none
     * exists. The network connect, subscribe and callback registration are posted to the worker
     * thread. A failure in either stage queues MSG_RECONNECT on retryHandler after 5 * 1000 = 5000
     * ms.
     */
    public synchronized void connect(boolean cleanSession) {
        try {
            if (mqttClient == null) {
                mqttClient = new MqttClient(BROKER_URL, clientId, persistence);
                Log.i("mqtt", mqttClient.getServerURI());
                if (mqttClient != null) {
                    workerHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MqttConnectOptions connOpts = new MqttConnectOptions();
                                /*
								 * In this sample, we are using a clean start, which means we won't receive any previous
								 * messages.
								 * 清空历史消息
								 */
                                connOpts.setCleanSession(MqttService.cleanSession);
                                connOpts.setUserName(clientId);
                                connOpts.setPassword((clientId + PASSWORD_SUFFIX).toCharArray());
                                /*
                                 * Keep-alive interval, in seconds.
								 */
                                connOpts.setKeepAliveInterval(keepAliveInterval);
                                /*
								 * Once connected we can make a client start a subscription to  subscribe
                                 * any topics,that the client application is interested in
								 */
                                mqttClient.connect(connOpts);

                                // connected becomes true only after subscribe succeeds. An
                                // exception in connect or subscribe leaves it false and schedules
                                // the retry in the catch below.
                                if (mqttClient != null && mqttClient.isConnected()) {
                                    Log.i("mqtt", "mclient is connect");
                                    mqttClient.subscribe(topics, subscribeQos);
                                    mqttClient.setCallback(MqttService.this);
                                    connected = true;
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                                retryHandler.sendEmptyMessageDelayed(ReconnectHandler.MSG_RECONNECT, 5 * 1000);
                            }
                        }
                    });
                }
            }
        } catch (MqttException e) {
            e.printStackTrace();
            retryHandler.sendEmptyMessageDelayed(ReconnectHandler.MSG_RECONNECT, 5 * 1000);
        }
    }

    /**
     * Acts only when connected is still true and mqttClient has been cleared, as connectionLost
     * and the network receiver do. A deliberate stop sets connected false, so it does not trigger
     * a reconnect.
     */
    private synchronized void reconnectIfNeeded() {
        if (connected) {
            if (mqttClient == null) {	// need to reconnect
                connect(false);
            }
        }

    }

    @Override
    public void connectionLost(Throwable cause) {
        Log.i("mqtt", "MQTT断开连接，尝试重连 ：" + cause.getMessage());
        // Clears the client but leaves connected true, which is what lets reconnectIfNeeded
        // rebuild it.
        mqttClient = null;
        if (isNetworkAvailable()) {
            reconnectIfNeeded();
        }
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {

    }

    @Override
    public void messageArrived(String topic, MqttMessage message) throws Exception {
        Log.i("mqtt", "MQTT推送数据 : " + "topic : " + topic + " ,.........\n" + ".. jsonObject : " + new String(message.getPayload(), "utf-8"));


        // The payload is decoded as UTF-8 and compared with the previous one, so a repeated
        // identical push is ignored.
        final String payload = new String(message.getPayload(), "utf-8");
        if (lastPayload != null && lastPayload.equals(payload)) {
            Log.i("mqtt", "重复消息");
            return;
        }
        Log.i("dev", payload);

        // Posted to the main-thread handler; that handler only logs when statusText is null.
        handler.sendEmptyMessage(MSG_UPDATE_TEXT);

        // If parsing yields null, no broadcast or notification is sent, but the payload still
        // becomes lastPayload below.
        Message info = ResponseParser.parseMessage(payload);
        if (info != null) {
            Intent intent = new Intent();
            intent.setAction(MainActivity2.ACTION_MESSAGE_CHANGE);
            intent.putExtra("totalCount", info.getTotalCount());
            sendBroadcast(intent);
            // Relies on initNotification having built notificationBuilder in an earlier
            // onStartCommand.
            notificationBuilder.setContentText("信发助手有" + info.totalCount + "需要处理");
            notification = notificationBuilder.build();
            notification.defaults = Notification.DEFAULT_SOUND;
            // Each new message reposts the foreground notification under id 110 with the new count
            // and the default sound.
            startForeground(110, notification);

        }
        lastPayload = payload;
    }

    /**
     * Queues two MSG_DELIVERY_TIMEOUT messages sharing one holder, due at 60 s and 120 s. Both are
     * cancelled together by removeMessages in stopConnection or onDestroy.
     */
    public void scheduleTimeout(MQMessage message, String topic, String msg) {

        MQMessageHolder holder = new MQMessageHolder();
        holder.message = message;
        holder.topic = topic;
        holder.payload = msg;

        android.os.Message firstTimeout = new android.os.Message();
        firstTimeout.what = MSG_DELIVERY_TIMEOUT;
        firstTimeout.obj = holder;

        handler.sendMessageDelayed(firstTimeout, 60 * 1000);

        android.os.Message secondTimeout = new android.os.Message();
        secondTimeout.what = MSG_DELIVERY_TIMEOUT;
        secondTimeout.obj = holder;

        handler.sendMessageDelayed(secondTimeout, 120 * 1000);
    }

    private boolean isNetworkAvailable() {
        // getActiveNetworkInfo is null when no network is active; that case counts as unavailable.
        NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
        if (nwInfo != null && nwInfo.isConnected() && nwInfo.isAvailable()) {
            return true;
        }

        return false;
    }

    /**
     * True only when the flag is set, a client exists and the client itself reports a live
     * connection.
     */
    private boolean isConnected() {
        if (connected && mqttClient != null) {
            if (!mqttClient.isConnected()) {

            }
        }

        return ((mqttClient != null) && connected && mqttClient.isConnected());
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Rebuilt on every onStartCommand. Tapping the notification opens MainActivity2 with extra
     * type = 2.
     */
    public void initNotification() {
        notificationBuilder = new Notification.Builder(getApplicationContext());
        Intent intent = new Intent(this, MainActivity2.class);
        intent.putExtra("type", 2);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, 0);
        notificationBuilder.setContentIntent(pendingIntent)
                .setLargeIcon(BitmapFactory.decodeResource(this.getResources(), R.mipmap.right_arrow))
                .setContentTitle("信发助手有一条新的消息")
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentText("要显示的内容")
                .setWhen(System.currentTimeMillis());//设置显示的时间
    }

    /**
     * A null intent or an empty action skips all commands, but the notification builder is still
     * rebuilt first.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        initNotification();
        if (intent != null) {
            String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if (action.equals(ACTION_STOP)) {
                    stopConnection();
                    stopSelf();
                } else if (action.equals(ACTION_START)) {
                    startConnection();
                } else if (action.equals(ACTION_RECONNECT)) {
                    // A reconnect request with no network is ignored; the network receiver
                    // reconnects later.
                    if (isNetworkAvailable()) {
                        restartConnection();
                    }
                } else {
                    if (action.equals(ACTION_RECEIPT)) {
                        MQMessage message = intent.getParcelableExtra("MQMessage");
                        if (null != message) {
                            // Fixed topic and payload strings go into the holder; both are
                            // non-empty, so they pass the checks in MessageHandler.
                            scheduleTimeout(message, "2", "888");
                        }
                    } else if (action.equals(ACTION_HEARTBEAT)) {

                    }
                }
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * quitSafely lets messages already due, such as a disconnect just posted by stopConnection,
     * run before the worker looper stops. Delayed ones are dropped.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        workerHandler.getLooper().quitSafely();
        workerPool.shutdown();
        callbackPool.shutdown();
        scheduler.shutdown();
        // Removes any pending 5-second retry, so no connect is attempted after destruction.
        retryHandler.removeMessages(ReconnectHandler.MSG_RECONNECT);
        if (handler != null && handler.hasMessages(MSG_DELIVERY_TIMEOUT)) {
            handler.removeMessages(MSG_DELIVERY_TIMEOUT);
        }
        stopForeground(true);
    }

    /**
     * Created in initialize, on the thread running onCreate, so its messages are handled on the
     * main looper.
     */
    private Handler handler;

    /**
     * Static and holding only a weak reference, so timeouts queued for up to 120 s do not keep a
     * destroyed service reachable.
     */
    private static class MessageHandler extends Handler {

        WeakReference<MqttService> serviceRef = null;

        public MessageHandler(MqttService service) {
            serviceRef = new WeakReference<MqttService>(service);
        }

        /**
         * Subclasses must implement this to receive messages.
         */
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            // Returns without work once the service has been garbage collected.
            MqttService mqttService = serviceRef.get();
            if (null == mqttService) {
                return;
            }

            switch (msg.what) {
                case MSG_DELIVERY_TIMEOUT:
                    MQMessageHolder holder = (MQMessageHolder) msg.obj;
                    if (null != holder) {
                        MQMessage message = holder.message;
                        String topic = holder.topic;
                        String payload = holder.payload;
                        if (null != message && !TextUtils.isEmpty(topic) && !TextUtils.isEmpty(payload)) {
                        }
                    }
                    break;
                case MSG_UPDATE_TEXT:
                    if (statusText == null) {
                        Log.i("mqtt", "text is null");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Replaces any previous listener; passing null clears it.
     */
    public void setListener(ResultListener listener) {
        this.listener = listener;
    }
}
