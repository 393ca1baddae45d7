/*
 * Drives the SDK's account screens hosted in LoginViewDialogFrame: bind prompt, bind phone, real
 * name, change password and privacy policy. Most tests init and do a channel login, open a screen
 * through WyGameHandler or WyGame, then fill fields and click views found by resource name.
 * Results are checked through toasts, Result callbacks, SharedPrefsUtils and the GameServer's
 * recorded state. The type and click helpers always act on whichever fragment currently fills
 * wy_content_fl, so a click that moves to another screen changes what the next call reaches.
 * request() calls RetrofitUtils directly and waits for the parsed body, which lets tests check
 * server-side effects without going through the UI.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.widget.EditText;

import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.RealNameInfo;
import com.lorlenix.wygamesdk.bean.result.ResultLogin.ResultLoginBody;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.login.LoginViewDialogFrame;
import com.lorlenix.wygamesdk.login.phone.bind.AskBindPhoneFragment;
import com.lorlenix.wygamesdk.login.phone.bind.BindPhoneFragment;
import com.lorlenix.wygamesdk.login.realname.RealNameFragment;
import com.lorlenix.wygamesdk.login.wyaccount.WyPrivacyPolicyFragment;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.EncryptUtils;
import com.lorlenix.wygamesdk.utils.RequestParamsBuilder;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import org.junit.After;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import java.util.function.Consumer;

/** Screens of LoginViewDialogFrame types 2 to 6, opened after init and a channel login. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AccountScreensTest extends SdkTestBase {
    /**
     * Eleven digits. bindPhone types it with the last digit dropped to provoke the invalid-number
     * toast.
     */
    private static final String PHONE = "13800138000";

    @After
    public void closeLoginView() {
        // Tests share the SDK's statics, so a login view left open by a failed test is closed
        // here; otherwise its pending state would carry into the next test.
        if (LoginViewDialogFrame.sPendingFlag) {
            WyGameHandler.onLoginViewClosed(false, null, "");
        }
    }

    @Test
    public void askBindPhone() {
        // The channel login gives one success. Each finished bind prompt adds another success to
        // the same Result: skip makes 2, no-remind makes 3, and bind plus real name makes 4.
        Result<LoginInfo> login = login();
        WyGameHandler.showAskBindPhone(true);
        idle();
        assertTrue(screen() instanceof AskBindPhoneFragment);
        click("wy_skip_tv");
        assertEquals(2, login.successes.size());

        WyGameHandler.showAskBindPhone(true);
        idle();
        // The time is taken before the click, so the saved no-remind time must be at or after it.
        long before = System.currentTimeMillis();
        click("wy_no_remind_tv");
        assertEquals(3, login.successes.size());
        // the keys the login presenters read to skip the prompt for a day
        assertTrue(SharedPrefsUtils.getInstance().getBoolean(string("wy_key_no_remind_again"), false));
        assertTrue(SharedPrefsUtils.getInstance().getLong("key_no_remind_again_time") >= before);

        // a channel login saves no account: binding still uses the logged-in one, and real name follows when the
        // login actions ask for it (as the login presenters leave them)
        GameConfig.loginActions = "mobile&real_name";
        WyGameHandler.showAskBindPhone(true);
        idle();
        click("wy_bind_phone_btn");
        assertTrue(screen() instanceof BindPhoneFragment);
        bind(PHONE);
        // bind() ends by submitting the correct code. Because the actions include real_name, the
        // view moves on to RealNameFragment instead of closing.
        waitUntil(() -> screen() instanceof RealNameFragment);
        type("wy_name_et", "张三");
        type("wy_id_card_et", "11010519491231002X");
        click("wy_confirm_btn");
        waitUntil(() -> login.successes.size() == 4);
        // The final success carries the channel-logged-in user's id, showing that the binding
        // applied to that account.
        assertEquals(GameConfig.userId, login.successes.get(3).getUid());
        assertFalse(LoginViewDialogFrame.sPendingFlag);
    }

    @Test
    public void bindPhone() {
        Result<LoginInfo> login = login();
        WyGameHandler.showBindPhone(true);
        idle();
        // Ten digits, rejected on the screen before any code request.
        type("wy_phone_num_et", "1380013800");
        click("wy_get_verification_code_btn");
        assertEquals(string("wy_please_enter_the_correct_phone_number"), lastToast());
        type("wy_phone_num_et", PHONE);
        // The number is valid now, but the code field is empty, which gives the enter-code toast.
        click("wy_bind_phone_btn");
        assertEquals(string("wy_please_enter_verification_code"), lastToast());
        bind(PHONE);
        // sPendingFlag clears when the login view closes, so this waits for the bind request to
        // finish.
        waitUntil(() -> !LoginViewDialogFrame.sPendingFlag);
        assertEquals(string("wy_bind_phone_success"), lastToast());
        assertEquals(2, login.successes.size());
        // the stand-in now logs this phone in as the same user
        request(o -> RetrofitUtils.getInstance().getVerificationCode(RequestParamsBuilder.getInstance().buildSmsCodeParams(PHONE, "login"), o));
        // A phone login with that code returning GameConfig.userId shows the bound phone now
        // belongs to the channel user.
        assertEquals(GameConfig.userId, request(o -> RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance()
                .buildLoginParams("", "", "", "", "phone", "", PHONE, server.smsCode(PHONE), "", "", null), "phone", o)).getUser().getId());
    }

    @Test
    public void realName() {
        login();
        Result<RealNameInfo> result = new Result<>();
        WyGame.realName(result);
        idle();
        assertTrue(screen() instanceof RealNameFragment);
        type("wy_name_et", "张三");
        // This is 17 characters, one short of the accepted 18-character value below. An unchanged
        // server request count proves it was rejected locally.
        type("wy_id_card_et", "11010519491231002");
        int requests = server.requests();
        click("wy_confirm_btn");
        assertEquals(string("wy_please_enter_correct_id_card"), lastToast());
        assertEquals(requests, server.requests());
        type("wy_id_card_et", "11010519491231002X");
        click("wy_confirm_btn");
        waitUntil(result::done);
        assertEquals("11010519491231002X", result.successes.get(0).getIdCard());
        // The server stores real names keyed by user id, so this checks that the submitted name
        // reached the logged-in user.
        assertEquals("张三", server.realNames().get(GameConfig.userId).get("name"));
        assertFalse(LoginViewDialogFrame.sPendingFlag);
    }

    @Test
    public void changePassword() {
        startAndInit();
        // an account registered and logged in as the account screen does it
        ResultLoginBody account = request(o -> RetrofitUtils.getInstance().register(
                RequestParamsBuilder.getInstance().buildRegisterParams("player01", EncryptUtils.encrypt("secret1")), o));
        SdkUtils.saveLoginInfo(account, null);
        WyGameHandler.showChangePwd(true);
        idle();
        type("wy_old_pwd_et", "secret1");
        click("wy_confirm_btn");
        // Only the old password is filled, so the missing-new-password toast comes first.
        assertEquals(string("wy_please_enter_the_pwd"), lastToast());
        type("wy_new_pwd_et", "new12");
        click("wy_confirm_btn");
        // "new12" is five characters, enough to trip the length rule.
        assertEquals(string("wy_pwd_length"), lastToast());
        type("wy_old_pwd_et", "secret9");
        type("wy_new_pwd_et", "secret2");
        click("wy_confirm_btn");
        // A wrong old password passes the local checks, so the toast here is the server's answer.
        waitUntil(() -> "原密码错误".equals(lastToast()));
        type("wy_old_pwd_et", "secret1");
        click("wy_confirm_btn");
        waitUntil(() -> !LoginViewDialogFrame.sPendingFlag);
        assertEquals(string("wy_change_pwd_success"), lastToast());
        // After the change, the old password gives status bad_password and the new one gives ok.
        assertEquals("bad_password", accountLogin("player01", "secret1"));
        assertEquals("ok", accountLogin("player01", "secret2"));
    }

    @Test
    public void privacyPolicy() {
        startGame();
        Result<String> declined = new Result<>();
        WyGame.showPrivacyPolicy(game, declined);
        idle();
        // Refusing reports a failure and closes the view.
        click("wy_refuse_btn");
        assertEquals(1, declined.failures.size());
        assertFalse(LoginViewDialogFrame.sPendingFlag);

        Result<String> agreed = new Result<>();
        WyGame.showPrivacyPolicy(game, agreed);
        idle();
        assertTrue(screen() instanceof WyPrivacyPolicyFragment);
        click("wy_agree_btn");
        assertEquals(1, agreed.successes.size());
        // Agreeing stores showPrivacyPolicy as true. The next call then succeeds at once, without
        // idling and without a screen.
        assertTrue(SharedPrefsUtils.getInstance().getBoolean("showPrivacyPolicy", false));

        Result<String> later = new Result<>();
        WyGame.showPrivacyPolicy(game, later);
        assertEquals(1, later.successes.size());
        assertFalse(LoginViewDialogFrame.sPendingFlag);

        // With the extra false argument the screen is shown again despite the stored agreement,
        // and refusing adds a second failure to the same Result.
        WyGame.showPrivacyPolicy(game, false, declined);
        idle();
        click("wy_refuse_btn");
        assertEquals(2, declined.failures.size());
    }

    /** On the bind screen: gets a code, tries a wrong one (the stand-in's message), then binds. */
    private void bind(String phone) {
        type("wy_phone_num_et", phone);
        click("wy_get_verification_code_btn");
        // Waiting for the sent toast ensures the server has issued a code before smsCode reads it.
        waitUntil(() -> string("wy_verification_code_sent").equals(lastToast()));
        // Appending "1" makes the code one digit longer, so it can never match.
        type("wy_verification_code_et", server.smsCode(phone) + "1");
        click("wy_bind_phone_btn");
        waitUntil(() -> "验证码错误".equals(lastToast()));
        type("wy_verification_code_et", server.smsCode(phone));
        // This last click is not awaited; callers wait for the next screen or for the view to
        // close.
        click("wy_bind_phone_btn");
    }

    /**
     * Starts and inits the game, then does a channel login and requires exactly one success before
     * returning that Result for later counts.
     */
    private Result<LoginInfo> login() {
        startAndInit();
        Result<LoginInfo> login = new Result<>();
        WyGame.login(game, login);
        waitUntil(login::done);
        assertEquals(1, login.successes.size());
        return login;
    }

    /**
     * Returns the status the server gives for an account login.
     */
    private String accountLogin(String name, String pwd) {
        return request(o -> RetrofitUtils.getInstance().login(RequestParamsBuilder.getInstance().buildLoginParams(
                "", "", name, EncryptUtils.encrypt(pwd), "account", "", "", "", "", "", null), "account", o)).getStatus();
    }

    /**
     * The one-element array lets the anonymous observer hand the parsed body back to the lambda
     * polled by waitUntil. super.onNext runs before getBody reads ResultLoginBody.
     */
    private static ResultLoginBody request(Consumer<WyObserver<ResponseBody>> call) {
        ResultLoginBody[] body = new ResultLoginBody[1];
        call.accept(new WyObserver<ResponseBody>() {
            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                body[0] = getBody(ResultLoginBody.class);
            }
        });
        waitUntil(() -> body[0] != null);
        return body[0];
    }

    /**
     * Looks up the resource by name with type "id", the same way for every view the helpers touch.
     */
    private static int id(String name) {
        return SdkUtils.getResourceId(name, "id");
    }

    /**
     * Returns null when no fragment fills wy_content_fl, so type and click need a screen to be
     * open.
     */
    private static Fragment screen() {
        return LoginViewDialogFrame.get().getChildFragmentManager().findFragmentById(id("wy_content_fl"));
    }

    /**
     * setText replaces earlier text, so typing again into a field, as changePassword does,
     * overwrites it.
     */
    private static void type(String field, String text) {
        ((EditText) screen().getView().findViewById(id(field))).setText(text);
    }

    private static void click(String view) {
        // Idling after the click runs posted work, such as screen changes and toasts, before the
        // caller checks anything.
        screen().getView().findViewById(id(view)).performClick();
        idle();
    }
}
