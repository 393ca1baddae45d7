/*
 * Checks WyGame.init: config filled from the server's answer, refusals that send no request, a
 * wrong secret, and init resuming after a permission request. The methods share the SDK's statics,
 * so the refusal test must run before any game is created.
 */
package com.lorlenix.wygamesdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.Button;

import com.lorlenix.example.ExampleGameActivity;
import com.lorlenix.wygamesdk.common.WyGame;
import com.lorlenix.wygamesdk.config.GameConfig;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Methods share the SDK's statics within this class: the refusal before onCreate must run first. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InitTest extends SdkTestBase {

    @Test
    public void initFillsConfigFromServerAnswer() {
        // config returns the server, so the calls chain. The values come back through getH5GameUrl
        // and GameConfig.environment after init.
        server.config("h5_game_url", "http://127.0.0.1/h5").config("environment", "test");
        startAndInit();
        assertEquals("http://127.0.0.1/h5", WyGame.getH5GameUrl());
        assertEquals("test", GameConfig.environment);
    }

    @Test
    public void a_refusalsBeforeAnyRequest() {
        // init before WyGame.onCreate is refused with its toast and no callback
        ExampleGameActivity notCreated = Robolectric.buildActivity(ExampleGameActivity.class).get();
        Result<String> early = new Result<>();
        WyGame.init(APP_ID, APP_SECRET, notCreated, early);
        assertEquals("接入错误，WyGame.onCreate()方法未调用", lastToast());
        assertFalse(early.done());

        startGame();
        Result<String> empty = new Result<>();
        // An empty app id is refused with a toast and no callback.
        WyGame.init("", APP_SECRET, game, empty);
        idle();
        assertEquals(string("wy_init_parameter_error"), lastToast());
        assertFalse(empty.done());
        // Zero requests proves that neither refusal reached the server.
        assertEquals(0, server.requests());
    }

    @Test
    public void wrongSecretFails() {
        startGame();
        Result<String> init = new Result<>();
        WyGame.init(APP_ID, "wrong-secret", game, init);
        waitUntil(init::done);
        // The Result is finished but has no successes, so a wrong secret ends in a failure
        // callback.
        assertTrue(init.successes.isEmpty());
    }

    @Test
    public void initGoesOnAfterPermissionRequest() {
        shadowOf(RuntimeEnvironment.getApplication())
                .denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        startGame();
        Result<String> init = new Result<>();
        WyGame.init(APP_ID, APP_SECRET, game, init);
        // the channel package first explains the permissions; "继续" asks the system
        Dialog explain = ShadowDialog.getLatestDialog();
        find(explain.getWindow().getDecorView(), Button.class, string("wy_continue")).performClick();
        String[] asked = shadowOf(game).getLastRequestedPermission().requestedPermissions;
        // Init stays pending until the permission answer arrives.
        assertFalse(init.done());
        // The grant results line up with asked by index: the first is granted, the second denied.
        // Init still succeeds.
        game.onRequestPermissionsResult(shadowOf(game).getLastRequestedPermission().requestCode, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        waitUntil(init::done);
        assertEquals(1, init.successes.size());
        assertTrue(GameConfig.hasStoragePermission);
    }
}
