/*
 * Drives the SDK's login screens under Robolectric by opening the login dialog through the
 * handler's private showLoginView, then acting on whatever fragment currently sits in the dialog's
 * wy_content_fl container. Each test calls begin first: it inits, finishes one game login so the
 * game's listener is set, clears that success and empties the account database. screen, view, text
 * and click look views up by resource name on every call, so they follow the current fragment
 * after each navigation. open, click and close run the main looper afterwards, so the next screen
 * is in place before the following lookup.
 */
package com.lorlenix.wygamesdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.AccountInfo;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.db.AccountDatabase;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.second.select.AccountModelImpl;
import com.lorlenix.wygamesdk.login.second.select.SwitchLoggedinAccountFragment;
import com.lorlenix.wygamesdk.utils.SdkUtils;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Opens the SDK's login screens as WyGameHandler.showLoginView does, after init and a game login call. */
public abstract class LoginScreensBase extends SdkTestBase {

    /** Init, a game login call (sets the game's listener), then no saved account. */
    protected Result<LoginInfo> begin() {
        startAndInit();
        Result<LoginInfo> login = new Result<>();
        WyGame.login(game, login);
        waitUntil(login::done);
        // The game login's own success is cleared so that later waits on login.done or on
        // successes.size only see results produced by the screens under test.
        login.successes.clear();
        AccountDatabase.delete(null, null);
        return login;
    }

    /**
     * Each registration the SDK reports is added to the returned list, so a test can compare its
     * uid with the uid the game login listener received.
     */
    static List<LoginInfo> registerListener() {
        List<LoginInfo> registered = new ArrayList<>();
        WyGame.setRegisterAccountListener(registered::add);
        return registered;
    }

    /** Registers through first login -> register, as a user would. */
    static void register(String account, String pwd, Result<LoginInfo> login) throws Exception {
        // The count is taken before opening, so the wait ends on this registration's success and
        // not on an older one. When register is called twice in a row, the second call waits for
        // the size to grow from 1 to 2.
        int before = login.successes.size();
        openFirstLogin();
        click("wy_register_tv");
        submit(account, pwd);
        waitUntil(() -> login.successes.size() > before);
    }

    /** Opens the first-login screen, also with saved accounts (switch account -> other ways). */
    static void openFirstLogin() throws Exception {
        // Type "1" with saved accounts shows the switch-account screen rather than logging in, so
        // the other-ways button is clicked to reach first login.
        open("1");
        if (screen() instanceof SwitchLoggedinAccountFragment) {
            click("wy_other_login_way_iv");
        }
    }

    /** WyGameHandler.showLoginView: the handler's own path to LoginViewDialogFrame.get().showDialog. */
    static void open(String type) throws Exception {
        // showLoginView is not public, so it is reached by reflection; the null receiver works
        // because the method is static.
        Method show = WyGameHandler.class.getDeclaredMethod("showLoginView", String.class, boolean.class);
        show.setAccessible(true);
        show.invoke(null, type, true);
        // Idling runs the posted fragment transaction, so screen() returns the new fragment.
        idle();
    }

    static void idleFor(long ms) {
        // Advances the main looper's clock by ms, running tasks that were posted with a delay,
        // such as the saved account's delayed login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void close() {
        // Closes through the handler's onLoginViewClosed callback, the same way the dialog itself
        // reports a close, then idles so the dialog's removal is applied.
        WyGameHandler.onLoginViewClosed(false, null, "");
        idle();
    }

    static Fragment screen() {
        // findFragmentById gives null while no screen has been placed in the container yet.
        return LoginViewDialogFrame.get().getChildFragmentManager().findFragmentById(id("wy_content_fl"));
    }

    static List<AccountInfo> accounts() {
        // A new AccountModelImpl is made on every call, so the list always reflects the database
        // as it is now.
        return new AccountModelImpl().loadAccounts();
    }

    static int id(String name) {
        return SdkUtils.getResourceId(name, "id");
    }

    static View view(String name) {
        // Needs the current screen to have a view; before any screen is shown, screen() is null
        // and this throws.
        return screen().getView().findViewById(id(name));
    }

    static void text(String name, String value) {
        ((TextView) view(name)).setText(value);
    }

    /**
     * Both fields are always overwritten before the click, so a test can submit invalid pairs one
     * after another and read each validation toast.
     */
    static void submit(String account, String pwd) {
        text("wy_account_et", account);
        text("wy_pwd_et", pwd);
        click("wy_login_btn");
    }

    static void click(String name) {
        view(name).performClick();
        idle();
    }
}
