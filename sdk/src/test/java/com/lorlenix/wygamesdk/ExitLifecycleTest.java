/*
 * Checks exit through the channel, screen-on, background and return, lifecycle forwarding, and
 * onDestroy. Before each test, WyMqttService's static instance is replaced with a recorder and
 * FusionUtil's float flag is set, so login adds a float ball. Tests then count the children of the
 * game's content view: ball, sidebar, test frame, marquee and popup. UCGameSdk.setExitConfirmed
 * chooses the channel's answer to an exit request. setStatic swaps private statics by reflection;
 * only the FusionUtil swap in c_ is restored.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.init.InitUtil;
import com.lorlenix.wygamesdk.init.WyVideoActivity;
import com.lorlenix.wygamesdk.subscribe.WyMqttService;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.uc.gamesdk.UCGameSdk;

/**
 * Exit and the lifecycle. initSdk runs once per process and registers the screen watcher on the first test's
 * application, so that test comes first; onDestroy unregisters the channel receiver for good, so its test runs last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitLifecycleTest extends SdkTestBase {
    /** Records what the SDK asks of MQTT (no broker runs in these tests). */
    static class RecordingMqtt extends WyMqttService {
        /**
         * Names are recorded in call order, so tests can assert both which calls happened and
         * their sequence.
         */
        final List<String> calls = new ArrayList<>();
        /**
         * The overrides only record and never call super, so no connection is attempted.
         */
        @Override public void subUnTopic() { calls.add("subscribe"); }
        @Override public void unsub() { calls.add("unsubscribe"); }
        @Override public void disconnect() { calls.add("disconnect"); }
    }

    /**
     * JUnit makes a new test instance per method, so each test starts with an empty call list.
     */
    private final RecordingMqtt mqtt = new RecordingMqtt();

    @Before
    public void recordMqttAndShowFloatBall() throws Exception {
        // This replaces the static instance for the rest of the process; it is never put back.
        setStatic(WyMqttService.class, "instance", mqtt);
        // With the float flag on, login adds the float ball as the first child of the content
        // view.
        FusionUtil.getInstance().isShowFloat = true;
    }

    @Test
    public void a_screenOnShowsFloatBall() {
        startInitAndLogin();
        // Child 0 is the float ball added at login.
        View ball = ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
        // something (a login view, a payment) had hidden the ball
        InitUtil.isShowFloatBall = false;
        WyGameHandler.hideFloatBall();
        assertEquals(View.GONE, ball.getVisibility());
        // The screen watcher registered at the first initSdk shows the ball again even though
        // isShowFloatBall was cleared.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        idle();
        assertEquals(View.VISIBLE, ball.getVisibility());
    }

    @Test
    public void b_exitThroughChannel() {
        startInitAndLogin();
        boolean[] exited = {false};
        // If the channel does not confirm, exit does nothing: no callback, no finish, no kill and
        // no MQTT call.
        UCGameSdk.setExitConfirmed(false);
        WyGame.exit(game, () -> exited[0] = true);
        idle();
        assertFalse(exited[0] || game.isFinishing() || ShadowProcess.wasKilled(Process.myPid()));
        assertEquals(Collections.emptyList(), mqtt.calls);

        UCGameSdk.setExitConfirmed(true);
        WyGame.exit(game, () -> exited[0] = true);
        idle();
        assertTrue(exited[0]);
        // If the channel confirms, MQTT is only disconnected, the callback runs, the game finishes
        // and the process is killed.
        assertEquals(Collections.singletonList("disconnect"), mqtt.calls);
        assertTrue("registered by WyGame.onCreate", game.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // the video screen's back key takes the same way out
        ShadowProcess.clearKilledProcesses();
        Activity video = Robolectric.buildActivity(WyVideoActivity.class,
                new Intent().putExtra(WyVideoActivity.VIDEO_URL_EXTRA, "http://127.0.0.1/v.mp4")).setup().get();
        video.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void c_lifecycleReachesChannelHooks() throws Exception {
        startGame();
        final List<String> calls = new ArrayList<>();
        FusionUtil channel = FusionUtil.getInstance();
        // FusionUtil's singleton is swapped for a recorder. The finally block restores the real
        // one even if a call throws, so later tests keep the channel.
        setStatic(FusionUtil.class, "sInstance", new FusionUtil() {
            @Override public void fusionOnPause(Activity a) { calls.add("pause"); }
            @Override public void fusionOnStart(Activity a) { calls.add("start"); }
            @Override public void fusionOnRestart(Activity a) { calls.add("restart"); }
            @Override public void fusionOnNewIntent(Activity a, Intent i) { calls.add("newIntent"); }
            @Override public void fusionOnWindowFocusChanged(Activity a, boolean f) { calls.add("focus"); }
            @Override public void fusionOnConfigurationChanged(Activity a, Configuration c) { calls.add("configuration"); }
            @Override public void fusionOnActivityResult(Activity a, int q, int r, Intent d) { calls.add("result"); }
            @Override public void fusionOnRequestPermissionsResult(int q, String[] p, int[] g) { calls.add("permissions"); }
        });
        try {
            WyGame.onPause(game);
            WyGame.onStart(game);
            WyGame.onRestart(game);
            WyGame.onNewIntent(game, new Intent());
            WyGame.onWindowFocusChanged(game, true);
            WyGame.onConfigurationChanged(game, new Configuration());
            WyGame.onActivityResult(game, 1, Activity.RESULT_OK, new Intent());
            WyGame.onRequestPermissionsResult(1, new String[0], new int[0]);
        } finally {
            setStatic(FusionUtil.class, "sInstance", channel);
        }
        // Each WyGame hook must reach its channel hook exactly once and in the same order.
        assertEquals(Arrays.asList("pause", "start", "restart", "newIntent", "focus", "configuration", "result",
                "permissions"), calls);
    }

    @Test
    public void d_backgroundAndReturn() throws Exception {
        startInitAndLogin();
        ViewGroup content = game.findViewById(android.R.id.content);
        // Clicking the ball adds the sidebar as a second child.
        content.getChildAt(0).performClick(); // the float ball opens the sidebar
        assertEquals(2, content.getChildCount());

        // Marking the process cached makes onStop treat the app as backgrounded. The stop time is
        // taken just before the call.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED);
        long stopped = System.currentTimeMillis();
        WyGame.onStop(game);
        // Going to the background only unsubscribes and removes the sidebar; the float ball stays.
        assertEquals(Collections.singletonList("unsubscribe"), mqtt.calls);
        assertEquals("sidebar removed", 1, content.getChildCount());

        // With foreground importance, onResume subscribes again after the earlier unsubscribe.
        setImportance(ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND);
        WyGame.onResume(game);
        assertEquals(Arrays.asList("unsubscribe", "subscribe"), mqtt.calls);
        // the return is reported with the time the app went to the background
        waitUntil(() -> !server.events().isEmpty());
        assertEquals("close_app", server.events().get(0).get("path"));
        long background = Long.parseLong(server.events().get(0).get("background"));
        // The reported background time must lie between the recorded stop time and the reported
        // foreground time.
        assertTrue(background >= stopped && Long.parseLong(server.events().get(0).get("foreground")) >= background);
    }

    @Test
    public void e_channelNotInitialisedExitAsksInOwnDialog() throws Exception {
        startAndInit();
        // Earlier kills are cleared so that the check below belongs to this exit.
        ShadowProcess.clearKilledProcesses();
        boolean[] exited = {false};
        // The channel is marked uninitialised only for this exit call and restored right after, so
        // the SDK shows its own confirm dialog.
        channelInitialized(false);
        WyGame.exit(game, () -> exited[0] = true);
        channelInitialized(true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), Button.class, string("wy_game_confirm")).performClick();
        assertTrue(exited[0]);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void z_destroyTearsDown() {
        // The test environment makes login add a test frame next to the ball. With the marquee and
        // popup view, that gives four children; the popup dialog is separate.
        server.config("environment", "test");
        startInitAndLogin(); // float ball and test frame
        WyGameHandler.showMarquee(game, "公告", "", "", "", "", "", "1", "", false, "", "");
        WyGameHandler.showPopupView(0, 0, "http://127.0.0.1/popup", false, false, true, "", false);
        WyGameHandler.showPopupDialog(game, 0, 0, "http://127.0.0.1/dialog", false, false, true, "", "", null);
        ViewGroup content = game.findViewById(android.R.id.content);
        assertEquals(4, content.getChildCount());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // onDestroy removes all four views and dismisses the dialog.
        WyGame.onDestroy(game);
        assertEquals(0, content.getChildCount());
        assertFalse(dialog.isShowing());
        // the channel's answers no longer reach the SDK
        boolean[] exited = {false};
        WyGame.exit(game, () -> exited[0] = true);
        idle();
        assertFalse(exited[0]);
    }

    /**
     * Makes Robolectric's ActivityManager report only this process, with the given importance.
     */
    private void setImportance(int importance) {
        ActivityManager.RunningAppProcessInfo info =
                new ActivityManager.RunningAppProcessInfo(game.getPackageName(), Process.myPid(), null);
        info.importance = importance;
        shadowOf((ActivityManager) game.getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(info));
    }

    /**
     * setAccessible allows private fields, and the null target works because the field is static.
     */
    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }
}
