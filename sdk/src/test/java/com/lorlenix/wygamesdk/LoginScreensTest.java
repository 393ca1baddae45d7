/*
 * Exercises each login screen end to end against the test server from SdkTestBase: registration
 * with its input checks, account and password login, phone login with an SMS code, the delayed
 * login of a saved account with its fallback, and picking or deleting accounts in the switch
 * popup. Every test starts with begin(), so the account database is empty, and it moves between
 * screens by clicking resource-named views. Results are read from the game login's Result and from
 * the saved accounts. open("0") with a saved account logs in by itself after a delay, while
 * open("1") shows the account list instead.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.first.FirstLoginContract;
import com.lorlenix.wygamesdk.login.first.FirstLoginFragment;
import com.lorlenix.wygamesdk.login.first.FirstLoginPresenterImpl;
import com.lorlenix.wygamesdk.login.first.LegacyLoginContract;
import com.lorlenix.wygamesdk.login.first.LegacyLoginPresenter;
import com.lorlenix.wygamesdk.login.phone.PhoneLoginFragment;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyAccountRegisterOrLoginFragment;
import com.lorlenix.wygamesdk.utils.SdkUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/** One job of each login screen: first login, register and account login, phone login, auto login, switch account. */
public class LoginScreensTest extends LoginScreensBase {

    @Test
    public void registerThenAccountLogin() throws Exception {
        Result<LoginInfo> login = begin();
        List<LoginInfo> registered = registerListener();
        open("0");
        assertTrue(screen() instanceof FirstLoginFragment);
        click("wy_register_tv");
        assertTrue(screen() instanceof WyAccountRegisterOrLoginFragment);
        // Each invalid submit is refused with its own toast: an account that starts with a digit,
        // an empty password, and the three-character password "123", which trips the length rule.
        submit("1abc", "secret1");
        assertEquals(string("wy_please_enter_correct_account"), lastToast());
        submit("player1", "");
        assertEquals(string("wy_please_enter_the_pwd"), lastToast());
        submit("player1", "123");
        assertEquals(string("wy_pwd_length"), lastToast());
        submit("player1", "secret1");
        // The valid registration ends in a game login success whose uid matches the one the
        // register listener got, and it saves exactly one account.
        waitUntil(login::done);
        assertEquals(login.successes.get(0).getUid(), registered.get(0).getUid());
        assertEquals(1, accounts().size());

        // the first-login screen's login button logs in with account and password
        login.successes.clear();
        // One account is now saved, so openFirstLogin has to pass through the switch screen to
        // reach the login form.
        openFirstLogin();
        submit("player1", "wrong1");
        // The toast means the password is wrong; the check is made by the server, so the test
        // waits for the toast instead of asserting it at once.
        waitUntil(() -> "密码错误".equals(lastToast()));
        submit("player1", "secret1");
        waitUntil(login::done);
        assertEquals(registered.get(0).getUid(), login.successes.get(0).getUid());
    }

    @Test
    public void phoneLogin() throws Exception {
        Result<LoginInfo> login = begin();
        List<LoginInfo> registered = registerListener();
        openFirstLogin();
        click("wy_phone_login_tv");
        assertTrue(screen() instanceof PhoneLoginFragment);
        // This ten-digit number starting with 2 is refused before any code is requested.
        text("wy_phone_num_et", "2380013800");
        click("wy_get_verification_code_btn");
        assertEquals(string("wy_please_enter_the_correct_phone_number"), lastToast());
        text("wy_phone_num_et", "13800138000");
        click("wy_get_verification_code_btn");
        // The toast comes back asynchronously once the server accepts the request, so it is waited
        // for.
        waitUntil(() -> string("wy_verification_code_sent").equals(lastToast()));
        assertFalse(view("wy_get_verification_code_btn").isEnabled());
        // After the send, the button is disabled and counts down from 60.
        assertEquals("60", ((TextView) view("wy_get_verification_code_btn")).getText().toString());
        click("wy_login_btn");
        assertEquals(string("wy_please_enter_verification_code"), lastToast());
        // The code is read back from what the server recorded for this number, so the login uses
        // the code that was actually issued.
        text("wy_verification_code_et", server.smsCode("13800138000"));
        click("wy_login_btn");
        waitUntil(login::done);
        assertEquals(login.successes.get(0).getUid(), registered.get(0).getUid());
        // A phone login saves the account together with its phone number.
        assertEquals("13800138000", accounts().get(0).getPhone());
    }

    @Test
    public void loginViewOpensPhoneLoginInItsOwnContainer() throws Exception {
        begin();
        open("0");
        // showPhoneLogin is called directly on the frame that is already open; the phone field of
        // the passed AccountInfo is prefilled into the number box.
        LoginViewDialogFrame.get().showPhoneLogin(new AccountInfo("1", "a", "", "", "", "13800138000", 0));
        idle();
        assertTrue(screen() instanceof PhoneLoginFragment);
        assertEquals("13800138000", ((TextView) view("wy_phone_num_et")).getText().toString());
        close();
    }

    @Test
    public void secondCopiesOfTheLoginParts() {
        begin();
        // With the database emptied by begin, AccountRepository finds no saved account.
        assertNull(new com.lorlenix.wygamesdk.login.AccountRepository().getSavedAccount());
        // the legacy presenter puts itself between the first-login view and its presenter
        List<Object> presenters = new ArrayList<>();
        // The proxy records every argument passed to setPresenter and returns null from all other
        // view calls. Index 1 is checked because the inner presenter registers first and the
        // legacy presenter, which wraps it, registers second.
        FirstLoginContract.FirstLoginView view = (FirstLoginContract.FirstLoginView) Proxy.newProxyInstance(
                getClass().getClassLoader(), new Class<?>[]{FirstLoginContract.FirstLoginView.class},
                (proxy, method, args) -> {
                    if (method.getName().equals("setPresenter")) {
                        presenters.add(args[0]);
                    }
                    return null;
                });
        LegacyLoginPresenter legacy = new LegacyLoginPresenter(new FirstLoginPresenterImpl(view, new LegacyLoginContract()), null);
        assertSame(legacy, presenters.get(1));
    }

    @Test
    public void savedAccountLogsInAgainAfterDelay() throws Exception {
        Result<LoginInfo> login = begin();
        register("player2", "secret2", login);
        login.successes.clear();
        String uid = accounts().get(0).getUid();
        open("0");
        // The saved account is not logged in at once.
        assertFalse(login.done());
        // Advancing the clock by the integer resource wy_delayed_login_duration runs the delayed
        // login; the wait then covers the server's answer.
        idleFor(SdkUtils.getInteger(SdkUtils.getResourceId("wy_delayed_login_duration", "integer")));
        waitUntil(login::done);
        assertEquals(uid, login.successes.get(0).getUid());

        // a refused check-token login falls back to the saved-account screen
        AccountInfo saved = accounts().get(0);
        // The saved row is written again with "stale" as its third field, so the next check-token
        // login made with it is refused.
        AccountDatabase.saveAccount(uid, saved.getAccount(), "stale", saved.getToken(), saved.getLoginType(), "");
        open("0");
        // The clock is moved 2000 ms so the delayed attempt runs, and the wait then covers the
        // refusal and the switch to the saved-account screen.
        idleFor(2000);
        waitUntil(() -> screen() instanceof SwitchLoggedinAccountFragment);
        assertEquals("登录已失效，请重新登录", lastToast());
        // The fallback screen still shows the saved account's name.
        assertEquals("player2", ((TextView) view("xx_account_tv")).getText().toString());
        close();
    }

    @Test
    public void switchAccount() throws Exception {
        Result<LoginInfo> login = begin();
        open("1");
        // With nothing saved, type "1" also falls back to the first-login screen.
        assertTrue(screen() instanceof FirstLoginFragment);
        close();
        register("player3", "secret3", login);
        register("player4", "secret4", login);
        login.successes.clear();
        open("1");
        // The most recently registered account, player4, is the one preselected.
        assertEquals("player4", ((TextView) view("xx_account_tv")).getText().toString());
        click("wy_switch_account_ll");
        ViewGroup list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // The account list is a popup window, read through Robolectric's latest popup; it has one
        // row per saved account.
        assertEquals(2, list.getChildCount());
        // Row 1 is the older account, player3.
        list.getChildAt(1).performClick();
        idle();
        assertEquals("player3", ((TextView) view("xx_account_tv")).getText().toString());
        click("wy_login_btn");
        idleFor(2000);
        waitUntil(login::done);
        // After logging in as player3, that account comes first in accounts(), so the list is
        // ordered by most recent login.
        assertEquals("player3", accounts().get(0).getAccount());
        assertEquals(accounts().get(0).getUid(), login.successes.get(0).getUid());

        // deleting removes the row from the popup and from the database
        open("1");
        click("wy_switch_account_ll");
        list = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Each row has its own clear button; pressing it in row 1 removes player4.
        list.getChildAt(1).findViewById(id("wy_clear_btn")).performClick();
        idle();
        assertEquals(1, list.getChildCount());
        assertEquals(1, accounts().size());
        assertEquals("player3", accounts().get(0).getAccount());
        close();
    }
}
