/*
 * Registers an account, then logs it in through the first-login screen, auto-login, account switch
 * and phone login. server.action sets which follow-up each login answer requests, and each case
 * checks which screen appears. loginAs returns null when the game got its LoginInfo instead of a
 * screen. The no-remind flag and time in SharedPrefsUtils decide whether an optional binding
 * prompt is skipped, so tests set them directly to test each case.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import org.junit.Test;

/** The login answers' actions (GameServer.action) route to the bind-phone and real-name screens. */
public class LoginRoutingTest extends LoginScreensBase {

    @Test
    public void phoneAndRealNameRulesWithNoRemindAgain() throws Exception {
        Result<LoginInfo> login = begin();
        // The no-remind flag starts off, so the first optional mobile action shows the prompt.
        SharedPrefsUtils.getInstance().putBoolean(string("wy_key_no_remind_again"), false);
        register("router1", "secret1", login);
        server.action("mobile", false);
        assertEquals(AskBindPhoneFragment.class, loginAs("router1", login));
        // "不再提醒" finishes the login; the optional binding is not asked again within a day
        int before = login.successes.size();
        click("wy_no_remind_tv");
        assertEquals(before + 1, login.successes.size());
        // Within the day the optional prompt is skipped, and the login completes with no screen.
        assertNull(loginAs("router1", login));
        // 86400000 ms is 24 hours. Moving the no-remind time back by that much makes the prompt
        // return.
        SharedPrefsUtils.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis() - 86400000L);
        assertEquals(AskBindPhoneFragment.class, loginAs("router1", login));
        close();

        server.action("real_name", false);
        // The no-remind time is still a day old, so the bind prompt comes before real name.
        assertEquals(AskBindPhoneFragment.class, loginAs("router1", login));
        close();
        // Resetting the time to now skips the optional prompt, leaving the real-name screen.
        SharedPrefsUtils.getInstance().putLong("key_no_remind_again_time", System.currentTimeMillis());
        assertEquals(RealNameFragment.class, loginAs("router1", login));
        close();
        // a forced binding comes first, also within the day
        server.action("mobile", true);
        // A forced binding shows the prompt even though the no-remind time was just set.
        assertEquals(AskBindPhoneFragment.class, loginAs("router1", login));
        close();
    }

    @Test
    public void autoLoginSwitchAccountAndPhoneLoginRouteToo() throws Exception {
        Result<LoginInfo> login = begin();
        register("router2", "secret1", login);
        // action returns the server, so the calls chain. The subscribe action surfaces as
        // GameConfig.isSubscribe.
        server.action("real_name", true).action("subscribe", false);
        open("0");
        idleFor(2000);
        waitUntil(() -> screen() instanceof RealNameFragment);
        assertTrue(GameConfig.isSubscribe);
        close();

        server.action("mobile", true);
        open("0");
        idleFor(2000);
        waitUntil(() -> screen() instanceof AskBindPhoneFragment);
        close();
        open("1");
        click("wy_login_btn");
        idleFor(2000);
        waitUntil(() -> screen() instanceof AskBindPhoneFragment);
        close();

        // a phone account has its phone: only the real name is asked
        openFirstLogin();
        click("wy_phone_login_tv");
        text("wy_phone_num_et", "13900139000");
        click("wy_get_verification_code_btn");
        // Waits until the server has issued a code for this number before typing it.
        waitUntil(() -> server.smsCode("13900139000") != null);
        text("wy_verification_code_et", server.smsCode("13900139000"));
        click("wy_login_btn");
        waitUntil(() -> screen() instanceof RealNameFragment);
        close();
        // switching to the saved phone account logs in with the name and password the server gave it
        open("1");
        click("wy_login_btn");
        idleFor(2000);
        waitUntil(() -> screen() instanceof RealNameFragment);
        close();
    }

    /** Logs in on the first-login screen; the screen the actions lead to, or null when the game got its LoginInfo. */
    private static Class<?> loginAs(String account, Result<LoginInfo> login) throws Exception {
        // The success count is taken first, so only a success from this login counts.
        int before = login.successes.size();
        openFirstLogin();
        submit(account, "secret1");
        waitUntil(() -> login.successes.size() > before
                || screen() instanceof AskBindPhoneFragment || screen() instanceof RealNameFragment);
        // The success count is checked first: a new LoginInfo means no follow-up screen, whatever
        // fragment is still showing.
        return login.successes.size() > before ? null : screen().getClass();
    }
}
