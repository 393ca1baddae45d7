/*
 * Checks the one-key login setup that WyGame.init starts, which depends on the server's
 * fast_login, one_key_app_id and one_key_app_key values and on FusionUtil's isShowFloat flag.
 * OneKeyLoginManager records each call as a string; takeCalls returns and clears them, so it is
 * called once before startAndInit to drop calls left over from earlier tests. Retries are posted
 * on the main looper with a delay, so afterSeconds advances that looper's clock before the
 * recorded calls are compared.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.tencent.tendinsv.OneKeyLoginManager;

import org.junit.Test;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** One-key login init after WyGame.init: OneClickUtils (one_key_app_id) and OneKeyLoginHelper (one_key_app_key). */
public class OneKeyInitTest extends SdkTestBase {

    @Test
    public void initsAndPrefetchesOnce() {
        server.config("fast_login", "1").config("one_key_app_id", "id-1").config("one_key_app_key", "key-1");
        FusionUtil.getInstance().isShowFloat = true;
        OneKeyLoginManager.takeCalls();
        startAndInit();
        afterSeconds(3);
        // both succeed, so OneClickUtils answers onSuccess and initFastLogin tries no more
        assertEquals(Arrays.asList("init:id-1", "init:key-1", "getPhoneInfo", "getPhoneInfo"), OneKeyLoginManager.takeCalls());
    }

    @Test
    public void failuresAreRetriedThreeTimes() {
        server.config("fast_login", "1").config("one_key_app_id", "id-1");
        FusionUtil.getInstance().isShowFloat = true;
        // With four failures lined up, the first try and three retries give four inits, all of
        // them failing, and getPhoneInfo is never called.
        OneKeyLoginManager.failNextInits(4);
        OneKeyLoginManager.takeCalls();
        startAndInit();
        // Six seconds of looper clock leave room for three retries that are 1000 ms apart.
        afterSeconds(6);
        assertEquals(Collections.nCopies(4, "init:id-1"), OneKeyLoginManager.takeCalls());
    }

    @Test
    public void nothingWithoutFastLoginOrFloat() {
        server.config("fast_login", "0").config("one_key_app_id", "id-1").config("one_key_app_key", "key-1");
        FusionUtil.getInstance().isShowFloat = true;
        OneKeyLoginManager.takeCalls();
        startAndInit();
        // The second run turns fast_login on but the float flag off; neither run may make any
        // call.
        server.config("fast_login", "1");
        FusionUtil.getInstance().isShowFloat = false;
        startAndInit();
        afterSeconds(2);
        assertEquals(Collections.emptyList(), OneKeyLoginManager.takeCalls());
    }

    /** Runs the main looper's tasks for this many seconds of its clock (retries wait 1000 ms). */
    private static void afterSeconds(int seconds) {
        for (int i = 0; i < seconds; i++) {
            // idle first runs the tasks that are due now; the clock step then runs those due
            // within the next second.
            idle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
    }
}
