/*
 * Tests WyGame.login through the channel SDK and the game server: refusals before onResume or
 * before any login, logins made while init is still running or after it has failed, the callNum
 * variants, failures passed to the listener, logout, and switchAccount. The methods run in name
 * order and share the SDK's static state, so test a must run before any activity has resumed.
 * assertIssued ties each success back to the server by checking that its token maps to its uid,
 * and GameConfig.userId and token are checked as the state that other calls read.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import com.lorlenix.example.ExampleGameActivity;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;

import java.util.Collections;

import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

/** Login through the channel stand-in. Methods share the SDK's statics: the refusals before onResume run first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest extends SdkTestBase {

    @Test
    public void a_refusedBeforeOnResumeAndBeforeLogin() {
        // Only create is run, so onResume never ran; the toast reports that WyGame.onResume was
        // not called.
        ExampleGameActivity created = Robolectric.buildActivity(ExampleGameActivity.class).create().get();
        Result<LoginInfo> early = new Result<>();
        WyGame.login(created, early);
        assertEquals("WyGame.onResume()接口未调用", lastToast());
        WyGame.logout();
        assertEquals(string("wy_please_login_first"), lastToast());
        // A one-element array serves as a counter that the lambda can change.
        int[] told = {0};
        WyGame.setSwitchAccountListener(() -> told[0]++);
        WyGame.switchAccount();
        assertEquals("a refused switch tells nobody", 0, told[0]);
        idle();
        assertFalse(early.done());
        // None of the refused calls reached the server.
        assertEquals(0, server.requests());
    }

    @Test
    public void b_loginBeforeInitFinishedIsReplayed() {
        startGame();
        // state 1: init under way, the login waits for it
        WyGame.init(APP_ID, APP_SECRET, game, new Result<>());
        assertIssued(success(login(game)));
        // state 0: init failed, the login starts it again
        String url = GameConfig.serverUrl;
        // Port 1 on the loopback address refuses connections, so init fails. The URL is restored
        // before the next login so that the login's own restart of init can succeed.
        GameConfig.serverUrl = "http://127.0.0.1:1/";
        Result<String> failed = new Result<>();
        WyGame.init(APP_ID, APP_SECRET, game, failed);
        waitUntil(failed::done);
        assertEquals(1, failed.failures.size());
        GameConfig.serverUrl = url;
        assertIssued(success(login(game)));
    }

    @Test
    public void c_loginThroughChannel() {
        LoginInfo info = startInitAndLogin();
        assertIssued(info);
        assertEquals(info.getUid(), GameConfig.userId);
        assertEquals(info.getToken(), GameConfig.token);
    }

    @Test
    public void d_loginWithCallNum() {
        startAndInit();
        // "" and "0" go through the channel: a new session, a new account each time
        LoginInfo empty = assertIssued(success(login(""))), zero = assertIssued(success(login("0")));
        assertNotEquals(empty.getUid(), zero.getUid());
        // "1" is the visitor login: the same account for this device
        assertEquals(assertIssued(success(login("1"))).getUid(), assertIssued(success(login("1"))).getUid());
        // Any other value, such as "2", fails with the login-failure string followed by the server
        // message that the login type is wrong.
        assertEquals(Collections.singletonList(string("wy_login_fail") + ",msg:登录方式类型错误"), login("2").failures);
    }

    @Test
    public void e_failuresReachTheListener() throws Exception {
        startAndInit();
        // While the channel reports it is not initialised, the listener gets the text of
        // AliNotInitException; the flag is restored before the assertions so later logins are
        // unaffected.
        channelInitialized(false);
        Result<LoginInfo> notInitialised = login(game);
        channelInitialized(true);
        assertEquals(Collections.singletonList(new AliNotInitException().toString()), notInitialised.failures);
        // The channel's failure message, here a user cancel, is passed to the listener unchanged.
        UCGameSdk.failNextLogin("用户取消登录");
        Result<LoginInfo> cancelled = login(game);
        assertEquals(Collections.singletonList("用户取消登录"), cancelled.failures);
        // The server's answer that the channel session is invalid also reaches the listener as it
        // is.
        server.refuseSessions();
        Result<LoginInfo> refused = login(game);
        assertEquals(Collections.singletonList("渠道登录会话无效"), refused.failures);
    }

    @Test
    public void f_logoutThenLoginAgain() {
        LoginInfo first = startInitAndLogin();
        WyGame.logout();
        assertEquals(string("wy_please_login_exit"), lastToast());
        // Logout clears the stored user id, and the next login fills it again.
        assertEquals("", GameConfig.userId);
        LoginInfo second = assertIssued(success(login(game)));
        // The second login gets a new token.
        assertNotEquals(first.getToken(), second.getToken());
        assertEquals(second.getUid(), GameConfig.userId);
    }

    @Test
    public void g_switchAccount() throws Exception {
        startAndInit();
        Result<LoginInfo> login = login(game);
        int[] told = {0};
        WyGame.setSwitchAccountListener(() -> told[0]++);
        // off the main thread: only the toast
        Thread other = new Thread(WyGame::switchAccount);
        other.start();
        other.join();
        idle();
        assertEquals("未在主线程调用接口", lastToast());
        assertEquals(0, told[0]);
        WyGame.switchAccount();
        assertEquals(1, told[0]);
        // On the main thread the listener is told once, and the new login is delivered to the same
        // Result as its second success, with a different uid.
        waitUntil(() -> login.successes.size() == 2);
        assertNotEquals(login.successes.get(0).getUid(), assertIssued(login.successes.get(1)).getUid());
    }

    private Result<LoginInfo> login(ExampleGameActivity activity) {
        Result<LoginInfo> result = new Result<>();
        WyGame.login(activity, result);
        waitUntil(result::done);
        return result;
    }

    private Result<LoginInfo> login(String callNum) {
        Result<LoginInfo> result = new Result<>();
        WyGame.login(game, false, callNum, result);
        waitUntil(result::done);
        return result;
    }

    private static LoginInfo success(Result<LoginInfo> login) {
        // The failures are put in the assertion message, so a failed login shows why.
        assertEquals("login: " + login.failures, 1, login.successes.size());
        return login.successes.get(0);
    }

    /** The uid and token were issued together by the game-server stand-in. */
    private LoginInfo assertIssued(LoginInfo info) {
        assertEquals(info.getUid(), server.tokenUser(info.getToken()));
        return info;
    }
}
