/*
 * Every test class here extends this base: before each test it starts a new GameServer, points
 * GameConfig.serverUrl at it and grants the storage and phone permissions; after each test it
 * stops the server. Tests then call startGame, startAndInit or startInitAndLogin in that layered
 * order, each adding one step and failing when its callback reports no success. SDK callbacks come
 * on the main looper, so every wait goes through waitUntil, which runs the looper. Result collects
 * what the SDK hands back.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.example.ExampleApplication;
import com.lorlenix.example.ExampleGameActivity;
import com.lorlenix.stubs.server.GameServer;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Drives the SDK as the example game joins it, against the game-server stand-in on 127.0.0.1. The SDK keeps its
 * state in statics, so each test class runs in a fresh JVM (surefire reuseForks=false).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public abstract class SdkTestBase {
    /**
     * The server is built with this id and secret and init sends the same pair, so they must match
     * for init to succeed.
     */
    protected static final String APP_ID = "1001";
    protected static final String APP_SECRET = "test-secret";
    protected GameServer server;
    protected ExampleGameActivity game;

    @Before
    public void startServer() throws Exception {
        server = new GameServer(APP_ID, APP_SECRET).start();
        // This has to be set before WyGame.init, or the SDK would call an address other than this
        // test's server.
        GameConfig.serverUrl = server.url();
        shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    protected ExampleGameActivity startGame() {
        game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();
        return game;
    }

    /** Starts the game and inits the SDK with the right secret; fails unless init succeeds. */
    protected void startAndInit() {
        startGame();
        Result<String> init = new Result<>();
        WyGame.init(APP_ID, APP_SECRET, game, init);
        waitUntil(() -> init.done());
        // Exactly one success is required; on failure, the message shows the failure texts the SDK
        // gave.
        assertTrue("init: " + init.failures, init.successes.size() == 1);
    }

    /** startAndInit, then WyGame.login through the channel stand-in; returns the LoginInfo. */
    protected LoginInfo startInitAndLogin() {
        startAndInit();
        Result<LoginInfo> login = new Result<>();
        WyGame.login(game, login);
        waitUntil(() -> login.done());
        assertTrue("login: " + login.failures, login.successes.size() == 1);
        // The returned LoginInfo is the one the SDK passed to onSuccess.
        return login.successes.get(0);
    }

    /** Runs the main looper (where network answers and channel callbacks arrive) until the condition holds. */
    protected static void waitUntil(BooleanSupplier condition) {
        // Allows 10 s in all. If the condition already holds, it returns without running the
        // looper at all.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            idle();
            try {
                // The short sleep lets the network threads move on between looper runs.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Checked once more after the deadline, so a timeout fails with this message rather than
        // passing silently.
        assertTrue("condition not reached in 10 s", condition.getAsBoolean());
    }

    protected static void idle() {
        // Runs every task already due on the main looper, which is where posted callbacks are
        // delivered.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the channel stand-in counts as initialised; the SDK initialises it once per process. */
    protected static void channelInitialized(boolean initialized) throws Exception {
        // The initialized field is private, so it is set by reflection on the single defaultSdk
        // instance.
        java.lang.reflect.Field field = cn.uc.gamesdk.UCGameSdk.class.getDeclaredField("initialized");
        field.setAccessible(true);
        field.set(cn.uc.gamesdk.UCGameSdk.defaultSdk(), initialized);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static String string(String name) {
        return com.lorlenix.wygamesdk.utils.SdkUtils.getString(
                com.lorlenix.wygamesdk.utils.SdkUtils.getResourceId(name, "string"));
    }

    /** The first view of the type under root (a TextView whose text starts with text, when given). */
    protected static <T extends View> T find(View root, Class<T> type, String text) {
        // Depth-first and parent before children. When text is given, root is cast to TextView, so
        // text may only be passed with TextView types.
        if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An IResult that records what the SDK hands to the game. */
    protected static class Result<T> implements IResult<T> {
        public final List<T> successes = new ArrayList<>();
        public final List<String> failures = new ArrayList<>();

        @Override
        public void onSuccess(T value) {
            successes.add(value);
        }

        @Override
        public void onFail(String msg) {
            failures.add(msg);
        }

        /**
         * True after either callback; callers tell success from failure through the two lists.
         */
        public boolean done() {
            return !successes.isEmpty() || !failures.isEmpty();
        }
    }
}
