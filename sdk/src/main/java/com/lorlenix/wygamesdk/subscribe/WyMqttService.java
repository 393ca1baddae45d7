/*
 * Keeps one MQTT connection for the logged-in user and turns pushed JSON messages into marquees,
 * popups, dialogs and float-ball badges. Every connect, subscribe, unsubscribe and disconnect runs
 * as a task on one background thread, in the order called. subscribe sets the account and
 * connects, while subUnTopic and unsub follow the app moving to foreground and background.
 * disconnect clears the account, so later subUnTopic calls do nothing. Incoming messages are
 * decoded on the MQTT thread and handled on the main thread.
 */
package com.lorlenix.wygamesdk.subscribe;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.LogUtils;

import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 消息推送服务（MQTT），订阅主题 wy/user/{uid}
 */
public class WyMqttService implements MqttCallback {
    private static volatile WyMqttService instance;
    private final Handler handler = new Handler(Looper.getMainLooper());
    // 连接、订阅按顺序在后台线程执行
    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        // Daemon thread, so it never keeps the JVM alive on its own.
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "wy_mqtt");
            thread.setDaemon(true);
            return thread;
        }
    });
    // 以下字段只在worker线程读写
    private MqttClient client;
    /**
     * An empty uid means no account, and subUnTopic then skips connecting.
     */
    private String uid = "";
    private String token = "";

    public static WyMqttService getInstance() {
        if (instance == null) {
            synchronized (WyMqttService.class) {
                if (instance == null) {
                    instance = new WyMqttService();
                }
            }
        }
        return instance;
    }

    /**
     * 登录后连接并订阅
     */
    public static void subscribe(final String uid, final String token) {
        final WyMqttService service = getInstance();
        // 换账号时先断开旧连接
        service.worker.execute(new Runnable() {
            @Override
            public void run() {
                service.close();
                service.uid = uid;
                service.token = token;
            }
        });
        // Queued after the task above on the same thread, so the connect reads the new uid and
        // token after the old client is closed.
        service.subUnTopic();
    }

    /**
     * 回到前台，重新订阅（断开时重新连接）
     */
    public void subUnTopic() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(uid)) {
                    return;
                }
                try {
                    // An existing connected client is reused and only subscribes again; a missing
                    // or dropped one is closed and replaced.
                    if (client == null || !client.isConnected()) {
                        close();
                        // The client id is "wy_" plus the uid, for example "wy_123". The broker
                        // login uses the uid as user name and the token as password.
                        client = new MqttClient(GameConfig.mqttUrl, "wy_" + uid, new MemoryPersistence());
                        client.setCallback(WyMqttService.this);
                        MqttConnectOptions options = new MqttConnectOptions();
                        options.setUserName(uid);
                        options.setPassword(token.toCharArray());
                        client.connect(options);
                    }
                    // QoS 1 asks the broker to deliver each message at least once.
                    client.subscribe(topic(), 1);
                    LogUtils.log("mqtt订阅成功: " + topic());
                } catch (Exception e) {
                    // A failed connect or subscribe is only logged. The next subUnTopic call finds
                    // the client not connected and builds a new one.
                    LogUtils.logError("mqtt订阅失败: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 进入后台，取消订阅
     */
    public void unsub() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // The connection stays open and only the topic is dropped, so the next
                    // subUnTopic skips reconnecting if the link still holds.
                    if (client != null && client.isConnected()) {
                        client.unsubscribe(topic());
                    }
                } catch (Exception e) {
                    LogUtils.logError("mqtt取消订阅失败: " + e.getMessage());
                }
            }
        });
    }

    /**
     * 断开连接（登出、退出），之后回到前台不再订阅
     */
    public void disconnect() {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                // Clearing uid makes every later subUnTopic return early until subscribe sets an
                // account again.
                uid = "";
                token = "";
                close();
            }
        });
    }

    /**
     * client is set to null even when disconnect or close throws, so the next connect always
     * starts with a fresh client.
     */
    private void close() {
        if (client != null) {
            try {
                if (client.isConnected()) {
                    client.disconnect();
                }
                client.close();
            } catch (Exception e) {
                LogUtils.logError("mqtt断开失败: " + e.getMessage());
            }
            client = null;
        }
    }

    private String topic() {
        // For example, uid "123" gives the topic "wy/user/123".
        return "wy/user/" + uid;
    }

    @Override
    public void connectionLost(Throwable cause) {
        // No reconnect happens here; the link is rebuilt on the next subUnTopic.
        LogUtils.logWarn("mqtt连接断开: " + cause);
    }

    @Override
    public void messageArrived(String topic, MqttMessage message) {
        // The payload is decoded as UTF-8 on the MQTT thread and the text is posted, since
        // handling it touches views.
        final String text = new String(message.getPayload(), StandardCharsets.UTF_8);
        handler.post(new Runnable() {
            @Override
            public void run() {
                dispatch(text);
            }
        });
    }

    @Override
    public void deliveryComplete(IMqttDeliveryToken token) {
    }

    /**
     * 主线程处理推送消息
     */
    private void dispatch(String text) {
        LogUtils.log("mqtt消息: " + text);
        try {
            JSONObject o = new JSONObject(text);
            // optString gives "" for a missing field, so a message without a type falls to the
            // default branch. Flags count as true only when they equal "1".
            switch (o.optString("type")) {
                case "marquee":
                    WyGameHandler.showMarquee(WyGameHandler.currentActivity, o.optString("content"), o.optString("font_color"), o.optString("text_type"), o.optString("margin"), o.optString("bottom"), o.optString("border_color"), o.optString("loop"), o.optString("interval"), o.optString("hide").equals("1"), o.optString("speed"), o.optString("align"));
                    break;
                case "popup":
                    WyGameHandler.openPopupUrl(o.optString("url"));
                    break;
                // The request id is passed with a null listener, so closing this dialog reports no
                // result.
                case "popup_dialog":
                    // 宽高为dp
                    WyGameHandler.showPopupDialog(WyGameHandler.currentActivity, DensityUtils.dp2px(o.optInt("width")), DensityUtils.dp2px(o.optInt("height")), o.optString("url"), o.optString("touch_black").equals("1"), o.optString("background").equals("1"), o.optString("close_button").equals("1"), o.optString("landscape"), o.optString("request_id"), null);
                    break;
                case "red_dot":
                    WyGameHandler.notifyFloatBall(o.optString("icon"), o.optString("red_point"));
                    break;
                default:
                    LogUtils.logWarn("未知的mqtt消息类型");
            }
        } catch (Exception e) {
            // Bad JSON and errors from the handlers are logged, and the message is dropped.
            LogUtils.logError("mqtt消息处理失败: " + e.getMessage());
        }
    }
}
