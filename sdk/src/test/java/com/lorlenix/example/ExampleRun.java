/*
 * Runs the example game under Robolectric against a local GameServer, calling WyGame.init and then
 * WyGame.login and checking that both report success. The server is started before the test and
 * stopped after it, and GameConfig.serverUrl is pointed at it before init. Each callback appends a
 * line to received, and waitFor runs the main looper until that list reaches the expected size.
 * Because of this, the two calls must run in order, and the asserts read the lines by position.
 */
package com.lorlenix.example;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Looper;

import com.lorlenix.stubs.server.GameServer;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * The start: runs the example game under Robolectric against the game-server stand-in on 127.0.0.1 and prints
 * each callback the game receives (README: the start command).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApplication.class)
public class ExampleRun {
    /**
     * A new server is created in startServer and stopped in stopServer, so no server outlives a
     * test.
     */
    private GameServer server;
    /**
     * Callback lines, in the order they arrived. waitFor polls its size, and the asserts read
     * entry 0 as init and entry 1 as login.
     */
    private final List<String> received = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        // The app id and secret are the ones passed to WyGame.init below. The GameServer returned
        // by start() is kept for url() and stop().
        server = new GameServer("1001", "example-secret").start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void runExampleGame() {
        Application app = RuntimeEnvironment.getApplication();
        // Granting both permissions up front lets init proceed without a permission request.
        // InitTest shows that denying them makes init show an explanation dialog first.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // 游戏服务器地址是一个设置：初始化前指向本机的替身服务
        GameConfig.serverUrl = server.url();
        // setup() takes the activity through its creation, so the game exists as a created
        // activity before init is called.
        ExampleGameActivity game = Robolectric.buildActivity(ExampleGameActivity.class).setup().get();

        WyGame.init("1001", "example-secret", game, callback("init"));
        // Waiting for the first callback before login means login is only issued once init has
        // answered.
        waitFor(1);
        WyGame.login(game, callback("login"));
        waitFor(2);
        // "init onSuccess" is 4 + 1 + 9 = 14 characters and "login onSuccess" is 15, so each
        // assert compares the whole prefix. An onFail line, or a missing line (get throws), fails
        // the test.
        assertEquals("init onSuccess", received.get(0).substring(0, 14));
        assertEquals("login onSuccess", received.get(1).substring(0, 15));
    }

    /**
     * The method is generic, so one factory serves IResult<String> for init and IResult<LoginInfo>
     * for login, with name prefixing every line.
     */
    private <T> IResult<T> callback(final String name) {
        return new IResult<T>() {
            @Override
            public void onSuccess(T value) {
                // LoginInfo is printed by its uid and token. Any other value goes through
                // String.valueOf, which turns null into the text "null".
                String text = value instanceof LoginInfo
                        ? "LoginInfo(uid=" + ((LoginInfo) value).getUid() + ", token=" + ((LoginInfo) value).getToken() + ")"
                        : String.valueOf(value);
                print(name + " onSuccess: " + text);
            }

            @Override
            public void onFail(String msg) {
                print(name + " onFail: " + msg);
            }
        };
    }

    /**
     * Every callback line is both recorded for the asserts and echoed to standard output.
     */
    private void print(String line) {
        received.add(line);
        System.out.println("[example game] " + line);
    }

    /** Runs the main looper until the game has received count callbacks (network answers arrive on it). */
    private void waitFor(int count) {
        // The deadline is ten seconds. On timeout the method just returns, and the later get or
        // assert reports the missing callback.
        long end = System.currentTimeMillis() + 10000;
        while (received.size() < count && System.currentTimeMillis() < end) {
            // idle() runs everything posted to the main looper so far. The sleep then gives other
            // threads time to post the next answer.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early without restoring the interrupt flag.
                return;
            }
        }
    }
}
