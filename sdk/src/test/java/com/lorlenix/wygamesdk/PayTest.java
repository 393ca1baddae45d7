/*
 * Tests WyGame.pay and h5CoinPay as the game's listeners see them: refusals before login and on
 * bad input, a paid and an unpaid channel payment, a channel that is not initialised, repeated
 * order checks, and the pay page shown in a WebView. The methods run in name order over shared
 * statics, and a_refusals has to start with nobody logged in. pay ignores a call made within a
 * second of the previous one, so afterASecond waits in real time between calls. channelOrder ties
 * the channel's pay parameters to an order the server made, which lets a test check amount, uid
 * and product from end to end.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.lorlenix.wygamesdk.bean.cp.LoginInfo;
import com.lorlenix.wygamesdk.bean.cp.PaymentInfo;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.fusion.OtherUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowLog;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;
import java.util.function.Predicate;

import cn.gundam.sdk.shell.param.SDKParams;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.uc.gamesdk.UCGameSdk;

/** Methods share the SDK's statics: the refusals (first one before any login) run first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest extends SdkTestBase {

    @Test
    public void a_refusals() {
        startAndInit();
        Result<String> pay = new Result<>();
        // Before login, pay only shows a toast; nothing is added to pay, as the final count of two
        // failures shows.
        WyGame.pay(game, info("6", null), pay);
        assertEquals(string("wy_please_login_first"), lastToast());
        Result<LoginInfo> login = new Result<>();
        WyGame.login(game, login);
        waitUntil(login::done);
        String uid = login.successes.get(0).getUid();

        afterASecond();
        // "6元" is not a plain number, so the failure is the fill-in-completely message.
        WyGame.pay(game, info("6元", uid), pay);
        assertEquals(Collections.singletonList(string("wy_fill_in_completely")), pay.failures);
        afterASecond();
        // A uid other than the logged-in one gives only a toast, with no failure added.
        WyGame.pay(game, info("6", "10999"), pay);
        assertEquals(string("wy_pay_parameter_error"), lastToast());
        // the server refuses amount 0; a second call within the second is ignored
        afterASecond();
        // Amount 0 is sent to the server, which answers with an amount error. The call that
        // follows within the same second is ignored, so again never completes.
        WyGame.pay(game, info("0", uid), pay);
        Result<String> again = new Result<>();
        WyGame.pay(game, info("6", uid), again);
        waitUntil(() -> pay.failures.size() == 2);
        assertEquals("金额错误", pay.failures.get(1));
        // h5CoinPay's refusals reach the coin listener only
        afterASecond();
        Result<String> coin = new Result<>();
        // Both coin refusals, one from the server and one local, go to the coin Result only; pay
        // keeps its two failures.
        WyGame.h5CoinPay(game, info("0", uid), coin);
        waitUntil(coin::done);
        afterASecond();
        WyGame.h5CoinPay(game, info("x", uid), coin);
        assertEquals(Arrays.asList("金额错误", string("wy_fill_in_completely")), coin.failures);
        assertEquals(2, pay.failures.size());
        assertFalse(again.done());
        // None of the refused calls created an order.
        assertTrue(server.orders().isEmpty());
    }

    @Test
    public void b_paidPayGivesOrderIdAndCoinAnswerGoesToCoinListener() {
        String uid = startInitAndLogin().getUid();
        afterASecond();
        // The channel is told to report this payment as paid, so pay succeeds with the server's
        // order id.
        UCGameSdk.setPayResult(true);
        Result<String> pay = new Result<>();
        WyGame.pay(game, info("6", uid), pay);
        Map<String, String> order = channelOrder();
        // The server's order carries the amount, the uid and the subject as product_name; the
        // channel's params carry the same amount and name.
        assertEquals(Arrays.asList("6", uid, "60钻石"), Arrays.asList(order.get("amount"), order.get("uid"), order.get("product_name")));
        SDKParams params = UCGameSdk.lastPayParams();
        assertEquals(Arrays.asList("6", "60钻石"), Arrays.asList(params.get("order_amount"), params.get("product_name")));
        idle();
        assertEquals(Collections.singletonList(order.get("id")), pay.successes);

        afterASecond();
        Result<String> coin = new Result<>();
        WyGame.h5CoinPay(game, info("30", uid), coin);
        // The coin pay reaches the channel asynchronously; a new params object, compared by
        // reference, marks its arrival.
        waitUntil(() -> UCGameSdk.lastPayParams() != params);
        assertEquals(Arrays.asList("30", uid), Arrays.asList(channelOrder().get("amount"), channelOrder().get("uid")));
        assertEquals("30", UCGameSdk.lastPayParams().get("order_amount"));
        idle();
        // The coin payment's outcome, "unpaid", goes to the coin Result; pay still has its single
        // success and no failure.
        assertEquals(Collections.singletonList("unpaid"), coin.failures);
        assertEquals(1, pay.successes.size());
        assertTrue(pay.failures.isEmpty());
    }

    @Test
    public void c_unpaidPayGivesChannelReason() {
        String uid = startInitAndLogin().getUid();
        afterASecond();
        Result<String> pay = new Result<>();
        WyGame.pay(game, info("6", uid), pay);
        // Here the channel reports the payment as unpaid, and its reason reaches the listener as
        // the only failure.
        channelOrder();
        idle();
        assertEquals(Collections.singletonList("unpaid"), pay.failures);
        assertTrue(pay.successes.isEmpty());
    }

    @Test
    public void c_payFailsWhenChannelCannotOpen() throws Exception {
        String uid = startInitAndLogin().getUid();
        afterASecond();
        channelInitialized(false);
        Result<String> pay = new Result<>();
        WyGame.pay(game, info("6", uid), pay);
        waitUntil(pay::done);
        channelInitialized(true);
        assertEquals(Collections.singletonList(new AliNotInitException().toString()), pay.failures);
        // the fen amount of a price whose double lies just below it
        assertEquals(1999, SdkUtils.parseYuanToFen("19.99"));
    }

    @Test
    public void d_orderCheckAsksAgainUntilPaid() throws Exception {
        String uid = startInitAndLogin().getUid();
        afterASecond();
        WyGame.pay(game, info("6", uid), new Result<>());
        String orderId = channelOrder().get("id");
        int before = server.requests();
        OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        // requestsAfter(1500) runs the looper with one-second clock steps for 1.5 s of real time;
        // an unpaid order is checked three times in that span.
        assertEquals("unpaid: asked three times, a second apart", before + 3, requestsAfter(1500));
        server.markPaid(orderId);
        OtherUtils.getInstance().checkOrderStateForChannel(orderId);
        // Once the server marks the order paid, one check is enough and no more requests follow.
        assertEquals("paid: handed to fusionPayAction, not asked again", before + 4, requestsAfter(1500));

        // The log is cleared so that only the two parameter checks below are searched.
        ShadowLog.clear();
        OtherUtils.getInstance().checkFunsionParameter("4"); // no BD parameter
        OtherUtils.getInstance().checkFunsionParameter("3"); // the channel's appId is set
        assertTrue(logged(m -> m.equals("BD参数异常，请检查 ")));
        assertFalse(logged(m -> m.startsWith("第三方参数异常")));
    }

    @Test
    public void e_payDialogShowsOrderPageAndReopens() throws Exception {
        String uid = startInitAndLogin().getUid();
        // the channel takes every payment in this build, so the dialog path is entered directly
        Method show = WyGameHandler.class.getDeclaredMethod("showPayDialog", Activity.class, PaymentInfo.class, boolean.class);
        show.setAccessible(true);
        show.invoke(null, game, info("6", uid), false);
        ViewGroup content = game.findViewById(android.R.id.content);
        WebView page = find(content, WebView.class, null);
        String url = shadowOf(page).getLastLoadedUrl();
        // The loaded page URL is fetched directly, so the order page's HTML can be checked for
        // product and amount; the HTML is also the assertion message.
        try (InputStream in = new URL(url).openStream()) {
            String html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(html, html.contains("商品：60钻石") && html.contains("金额：6 元"));
        }
        // while paying, pay is refused; back in the game the page opens again
        afterASecond();
        WyGame.pay(game, info("6", uid), new Result<>());
        // While payInProgress is set, pay is refused with the retry toast.
        assertEquals(string("wy_paying_please_retry"), lastToast());
        WyGame.onResume(game);
        // On resume the page is reopened after a delay; moving the clock 700 ms lets that
        // reopening run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        WebView reopened = find(content, WebView.class, null);
        // The reopened page is a new WebView that loads the same URL.
        assertNotSame(page, reopened);
        assertEquals(url, shadowOf(reopened).getLastLoadedUrl());

        // The "×" button removes the page and clears payInProgress, so the next resume reopens
        // nothing.
        find(content, TextView.class, "×").performClick();
        assertNull(find(content, WebView.class, null));
        assertFalse(WyGameHandler.payInProgress);
        WyGame.onResume(game);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertNull(find(content, WebView.class, null));
    }

    private static PaymentInfo info(String amount, String uid) {
        PaymentInfo info = new PaymentInfo();
        info.setUid(uid);
        info.setOrderAmount(amount);
        info.setSubject("60钻石");
        info.setServerName("一区");
        info.setRoleId("r1");
        return info;
    }

    /** pay ignores a call within a second of the last one: lets a second pass, running the main looper. */
    private static void afterASecond() {
        // 1010 ms rather than 1000 leaves a margin past the one-second window, and waitUntil keeps
        // the main looper running meanwhile.
        long end = System.currentTimeMillis() + 1010;
        waitUntil(() -> System.currentTimeMillis() >= end);
    }

    /** Waits until the channel's pay got an order id this server made; returns that order. */
    private Map<String, String> channelOrder() {
        // The order id the channel got must be a key in the server's orders, which proves the
        // order came from this server before it is returned.
        waitUntil(() -> UCGameSdk.lastPayParams() != null
                && server.orders().containsKey(UCGameSdk.lastPayParams().get("cp_order_id")));
        return server.orders().get(UCGameSdk.lastPayParams().get("cp_order_id"));
    }

    /** Runs the main looper, its clock 1 s a step, for ms of real time; returns the server's request count. */
    private int requestsAfter(long ms) throws InterruptedException {
        long end = System.currentTimeMillis() + ms;
        while (System.currentTimeMillis() < end) {
            // Each step moves the looper's clock one second so the delayed rechecks run; the 10 ms
            // sleep gives the server's replies time to arrive between steps.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(10);
        }
        return server.requests();
    }

    private static boolean logged(Predicate<String> error) {
        // Only ERROR-level messages under the WySdk tag are tested.
        return ShadowLog.getLogsForTag("WySdk").stream().anyMatch(l -> l.type == Log.ERROR && error.test(l.msg));
    }
}
