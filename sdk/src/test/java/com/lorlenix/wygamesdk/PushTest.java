/*
 * Runs a Moquette MQTT broker in the same process on a free loopback port, points the SDK at it
 * through the server config, and publishes JSON to the per-user topic wy/user/<uid> with a Paho
 * client. An intercept handler records subscribe, unsubscribe and disconnect events as strings,
 * and the tests wait on these to follow the SDK's subscription: subscribed after login and on
 * resume, unsubscribed in the background, disconnected on logout and on exit. Other checks cover
 * what each message type shows (marquee, popup, popup dialog, red dot) and when the float ball
 * hides and shows again. The broker is started before each test and stopped after it.
 */
package com.lorlenix.wygamesdk;

import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
import static android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.example.ExampleGameActivity;
import com.lorlenix.wygamesdk.ball.FloatingView;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.UrlDispatcher;

import io.moquette.broker.Server;
import io.moquette.interception.AbstractInterceptHandler;
import io.moquette.interception.messages.InterceptDisconnectMessage;
import io.moquette.interception.messages.InterceptSubscribeMessage;
import io.moquette.interception.messages.InterceptUnsubscribeMessage;

import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

/** Push messages from an in-process MQTT broker on 127.0.0.1, the lifecycle of the subscription, the float ball. */
public class PushTest extends SdkTestBase {
    private final Server broker = new Server();
    /**
     * Broker threads add events while the test thread reads them, hence a copy-on-write list.
     */
    private final List<String> brokerEvents = new CopyOnWriteArrayList<>();
    private MqttClient publisher;
    /**
     * The controller is kept so that tests can drive pause, stop, restart and resume.
     */
    private ActivityController<ExampleGameActivity> controller;
    private String uid;

    @Before
    public void startBroker() throws Exception {
        int port;
        // Port 0 makes the system pick a free port; the socket is closed again so the broker can
        // bind that same port.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        Properties props = new Properties();
        props.setProperty("host", "127.0.0.1");
        props.setProperty("port", String.valueOf(port));
        // Without persistence the broker keeps its sessions in memory for this test only.
        props.setProperty("persistence_enabled", "false");
        props.setProperty("telemetry_enabled", "false");
        broker.startServer(props);
        broker.addInterceptHandler(new AbstractInterceptHandler() {
            public String getID() {
                return "events";
            }

            public void onSubscribe(InterceptSubscribeMessage m) {
                brokerEvents.add("sub " + m.getTopicFilter());
            }

            public void onUnsubscribe(InterceptUnsubscribeMessage m) {
                brokerEvents.add("unsub " + m.getTopicFilter());
            }

            public void onDisconnect(InterceptDisconnectMessage m) {
                brokerEvents.add("disconnect " + m.getClientID());
            }

            public void onSessionLoopError(Throwable error) {
            }
        });
        // With mqtt_enabled and this URL in the server config, the SDK connects to this broker
        // once a user has logged in.
        server.config("mqtt_enabled", "1").config("mqtt_url", "tcp://127.0.0.1:" + port);
        // MemoryPersistence keeps the publisher's in-flight state in memory.
        publisher = new MqttClient("tcp://127.0.0.1:" + port, "test-publisher", new MemoryPersistence());
        publisher.connect();
    }

    @After
    public void stopBroker() {
        broker.stopServer();
    }

    /** Starts the game with its controller, inits and logs in; waits for the SDK's subscription. */
    private void login() {
        // setup runs create, start and resume, so onResume has been called before init and login.
        controller = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        game = controller.get();
        Result<String> init = new Result<>();
        WyGame.init(APP_ID, APP_SECRET, game, init);
        waitUntil(init::done);
        Result<LoginInfo> login = new Result<>();
        WyGame.login(game, login);
        waitUntil(login::done);
        uid = login.successes.get(0).getUid();
        // A non-retained MQTT message only reaches current subscribers, so publishing has to wait
        // until the SDK has subscribed.
        waitUntil(() -> brokerEvents.contains("sub wy/user/" + uid));
    }

    private void publish(String json) throws Exception {
        // QoS 1, not retained.
        publisher.publish("wy/user/" + uid, json.getBytes(StandardCharsets.UTF_8), 1, false);
    }

    @Test
    public void pushedMessagesShowTheirViews() throws Exception {
        FusionUtil.getInstance().isShowFloat = true;
        login();
        ViewGroup content = game.findViewById(android.R.id.content);
        // a message that is no JSON, or of an unknown type, is dropped and later ones still work
        publish("not json");
        publish("{\"type\":\"unknown\"}");
        publish("{\"type\":\"marquee\",\"content\":\"停服维护公告\",\"font_color\":\"#FF0000\",\"bottom\":\"20\",\"loop\":\"2\"}");
        waitUntil(() -> find(content, TextView.class, "停服维护公告") != null);
        TextView marquee = find(content, TextView.class, "停服维护公告");
        // "#FF0000" becomes Color.RED, loop "2" becomes the repeat limit, and bottom "20" is read
        // as dp for the bottom margin.
        assertEquals(Color.RED, marquee.getCurrentTextColor());
        assertEquals(2, marquee.getMarqueeRepeatLimit());
        assertEquals(DensityUtils.dp2px(20), ((FrameLayout.LayoutParams) marquee.getLayoutParams()).bottomMargin);
        publish("{\"type\":\"marquee\",\"hide\":\"1\"}");
        // A marquee with hide "1" removes the view.
        waitUntil(() -> marquee.getParent() == null);

        // A popup given as a wypopup URL: the encoded url parameter is decoded and loaded, and its
        // width of 300 dp goes to the WebView's container.
        publish("{\"type\":\"popup\",\"url\":\"wypopup://open?url=http%3A%2F%2F127.0.0.1%2Fnotice&width=300&height=200&close_button=1\"}");
        waitUntil(() -> find(content, WebView.class, null) != null);
        WebView popup = find(content, WebView.class, null);
        assertEquals("http://127.0.0.1/notice", shadowOf(popup).getLastLoadedUrl());
        assertEquals(DensityUtils.dp2px(300), ((View) popup.getParent()).getLayoutParams().width);
        find(content, TextView.class, "×").performClick();
        assertNull(find(content, WebView.class, null));

        // A popup_dialog opens a real Dialog whose window is 280 dp wide, and the float ball is
        // hidden while it is open.
        publish("{\"type\":\"popup_dialog\",\"url\":\"http://127.0.0.1/dialog\",\"width\":280,\"height\":160,\"close_button\":\"1\"}");
        waitUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        ViewGroup decor = (ViewGroup) dialog.getWindow().getDecorView();
        assertEquals("http://127.0.0.1/dialog", shadowOf(find(decor, WebView.class, null)).getLastLoadedUrl());
        assertEquals(DensityUtils.dp2px(280), dialog.getWindow().getAttributes().width);
        assertEquals(View.GONE, ball().getVisibility());
        publish("{\"type\":\"popup_dialog\",\"close_button\":\"1\"}");
        // A second popup_dialog, without a URL, opens another dialog; the wait ends when the
        // latest dialog changes.
        waitUntil(() -> ShadowDialog.getLatestDialog() != dialog);
        Dialog second = ShadowDialog.getLatestDialog();
        find(second.getWindow().getDecorView(), TextView.class, "×").performClick();
        // Each dialog's "×" closes only its own dialog.
        assertTrue("each × closes its own dialog", !second.isShowing() && dialog.isShowing());
        find(decor, TextView.class, "×").performClick();
        // The ball comes back only once the last dialog has closed.
        assertTrue(!dialog.isShowing() && ball().getVisibility() == View.VISIBLE);

        publish("{\"type\":\"red_dot\",\"red_point\":\"1\"}");
        // The red dot is the ball's first child, shown by red_point "1".
        View redDot = ((ViewGroup) ball()).getChildAt(0);
        waitUntil(() -> redDot.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backgroundUnsubscribesAndLogoutOrExitDisconnects() throws Exception {
        login();
        // The wyopencenter URL opens the center page in a WebView, which the trip to the
        // background must remove.
        UrlDispatcher.handleUrl("wyopencenter://");
        ViewGroup content = game.findViewById(android.R.id.content);
        assertTrue(find(content, WebView.class, null) != null);
        // The process is reported as cached so the SDK sees the app in the background; pause and
        // stop then trigger the unsubscribe.
        setForeground(false);
        controller.pause().stop();
        waitUntil(() -> brokerEvents.contains("unsub wy/user/" + uid));
        assertNull(find(content, WebView.class, null));

        // Back in the foreground, the old events are cleared so that the wait sees a fresh
        // subscribe after restart and resume.
        setForeground(true);
        brokerEvents.clear();
        controller.restart().resume();
        waitUntil(() -> brokerEvents.contains("sub wy/user/" + uid));

        WyGame.logout();
        // Logout disconnects the client whose id is wy_ followed by the uid.
        waitUntil(() -> brokerEvents.contains("disconnect wy_" + uid));
        brokerEvents.clear();
        Result<LoginInfo> again = new Result<>();
        WyGame.login(game, again);
        waitUntil(again::done);
        uid = again.successes.get(0).getUid();
        waitUntil(() -> brokerEvents.contains("sub wy/user/" + uid));
        // exit disconnects the client too and then kills the process, which ShadowProcess records.
        WyGame.exit(game, () -> { });
        waitUntil(() -> brokerEvents.contains("disconnect wy_" + uid));
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
    }

    @Test
    public void floatBallFollowsPayDialogAndLoginView() {
        FusionUtil.getInstance().isShowFloat = true;
        // The test environment makes the SDK add the "测试环境 " label, trailing space included.
        server.config("environment", "test");
        login();
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(View.VISIBLE, ball().getVisibility());
        assertTrue(find(content, TextView.class, "测试环境 ") != null);

        // a payment left in progress is reopened on resume
        WyGameHandler.payInProgress = true;
        WyGameHandler.pendingPayParam = "amount=6";
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertEquals(View.GONE, ball().getVisibility());
        find(content, TextView.class, "×").performClick();
        assertEquals(View.VISIBLE, ball().getVisibility());

        // the login view (real name) hides it too, until it closes
        Result<com.lorlenix.wygamesdk.bean.cp.RealNameInfo> realName = new Result<>();
        // The real-name form is shown in the login view, which hides the ball; filling in name and
        // ID number and confirming completes realName.
        WyGame.realName(realName);
        idle();
        assertEquals(View.GONE, ball().getVisibility());
        View screen = com.lorlenix.wygamesdk.login.LoginViewDialogFrame.get().getView();
        ((TextView) screen.findViewById(SdkUtils.getResourceId("wy_name_et", "id"))).setText("张三");
        ((TextView) screen.findViewById(SdkUtils.getResourceId("wy_id_card_et", "id"))).setText("11010519491231002X");
        screen.findViewById(SdkUtils.getResourceId("wy_confirm_btn", "id")).performClick();
        waitUntil(realName::done);
        // The ball is visible again once the login view has closed.
        assertEquals(View.VISIBLE, ball().getVisibility());
    }

    private static void setForeground(boolean foreground) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                RuntimeEnvironment.getApplication().getPackageName(), 0, null);
        info.importance = foreground ? IMPORTANCE_FOREGROUND : IMPORTANCE_CACHED;
        // The only running process listed is this app, with the chosen importance, so the SDK's
        // foreground check sees that value.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager.class)).setProcesses(List.of(info));
    }

    private static View ball() {
        // The ball view is a private field of FloatingView, so it is read by reflection.
        return org.robolectric.util.ReflectionHelpers.getField(FloatingView.get(), "ball");
    }
}
