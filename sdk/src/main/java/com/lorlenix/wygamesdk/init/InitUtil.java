/*
 * Runs the SDK's startup configuration request and copies the server's config map into GameConfig.
 * onCreate marks init as in progress, posts imei, channel number and campaign id to "init", and
 * parses the reply into InitBody. A reply counts as success only if its status is "ok" and it
 * carries a config map. On success saveConfig fills GameConfig and WyGameHandler.initCallback gets
 * onSuccess; any other outcome, including a transport error, ends in initCallback.onFail. The
 * float-ball helpers read the shared static isShowFloatBall flag.
 */
package com.lorlenix.wygamesdk.init;

import android.app.Activity;

import com.lorlenix.io.reactivex.disposables.Disposable;
import com.lorlenix.okhttp3.ResponseBody;
import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.fusion.FusionUtil;
import com.lorlenix.wygamesdk.result.WyObserver;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.RetrofitUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.lorlenix.wygamesdk.utils.SharedPrefsUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 初始化请求：从服务器取配置，填入 GameConfig 后回调 WyGameHandler.initCallback
 */
public class InitUtil {
    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile InitUtil sInstance;
    /**
     * 悬浮球是否可以显示（登录、支付、弹窗时置为 false）
     */
    public static boolean isShowFloatBall = true;

    /**
     * 初始化应答
     */
    static class InitBody {
        /**
         * Must equal "ok" exactly for the reply to count as success.
         */
        String status;
        String errmsg;
        /**
         * A null map counts as failure even when status is "ok".
         */
        Map<String, String> config;
    }

    /**
     * Double-checked lazy singleton: the outer null check avoids locking after the first call, and
     * the inner one stops two threads from both creating an instance.
     */
    public static InitUtil getInstance() {
        if (sInstance == null) {
            synchronized (InitUtil.class) {
                if (sInstance == null) {
                    sInstance = new InitUtil();
                }
            }
        }
        return sInstance;
    }

    /**
     * 请求初始化配置
     */
    public void onCreate(Activity activity) {
        // 初始化中，之后的登录请求排队等待
        WyGameHandler.setInitState(1);
        Map<String, String> params = new HashMap<>();
        params.put("imei", GameConfig.imei);
        params.put("channel", FusionUtil.getInstance().channelNum);
        params.put("package_id", GameConfig.campaignId);
        RetrofitUtils.getInstance().post("init", params, new WyObserver<ResponseBody>() {
            @Override
            public void onSubscribe(Disposable d) {
            }

            @Override
            public void onNext(ResponseBody responseBody) {
                super.onNext(responseBody);
                // Stays null if parsing throws, which sends the reply down the failure branch
                // below.
                InitBody body = null;
                try {
                    body = getBody(InitBody.class);
                } catch (Exception e) {
                    // A parse failure is logged and not rethrown, so the caller still receives
                    // onFail with the generic network error text.
                    LogUtils.logError("init: " + e);
                }
                if (body != null && "ok".equals(body.status) && body.config != null) {
                    saveConfig(body.config);
                    WyGameHandler.initCallback.onSuccess("初始化成功");
                } else {
                    // Uses the server's errmsg when there is one. If the body is null or has no
                    // errmsg, it falls back to the wy_net_work_error string resource.
                    WyGameHandler.initCallback.onFail(body != null && body.errmsg != null ? body.errmsg
                            : SdkUtils.getString(SdkUtils.getResourceId("wy_net_work_error", "string")));
                }
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
                // Appends the throwable's toString to the network error text, so the callback
                // message carries the cause.
                WyGameHandler.initCallback.onFail(SdkUtils.getString(SdkUtils.getResourceId("wy_net_work_error", "string")) + ",msg:" + e);
            }
        });
    }

    /**
     * Missing string keys become "" through value(), never null. Boolean flags are true only for
     * the exact string "1", so "true" or "01" reads as false. wxAppId is also written to shared
     * preferences so it outlives this process.
     */
    private static void saveConfig(Map<String, String> config) {
        GameConfig.h5GameUrl = value(config, "h5_game_url");
        GameConfig.wxAppId = value(config, "wx_app_id");
        SharedPrefsUtils.getInstance().putString("wxAppId", GameConfig.wxAppId);
        GameConfig.mqttEnabled = "1".equals(config.get("mqtt_enabled"));
        GameConfig.mqttUrl = value(config, "mqtt_url");
        GameConfig.environment = value(config, "environment");
        GameConfig.fastLoginEnabled = "1".equals(config.get("fast_login"));
        GameConfig.oneKeyAppId = value(config, "one_key_app_id");
        GameConfig.oneKeyAppKey = value(config, "one_key_app_key");
        GameConfig.privacyUrl = value(config, "privacy_url");
        GameConfig.floatBallDisabled = "1".equals(config.get("float_ball_disabled"));
        GameConfig.gameName = value(config, "game_name");
        GameConfig.logoImageUrl = value(config, "logo_image_url");
    }

    /**
     * Turns an absent key or a null value into an empty string.
     */
    private static String value(Map<String, String> config, String key) {
        String value = config.get(key);
        return value == null ? "" : value;
    }

    /**
     * 回到前台时，允许的话恢复悬浮球
     */
    public void initOnResume(Activity activity) {
        // The flag is cleared during login, payment and dialogs, so resuming at those times leaves
        // the ball hidden.
        if (isShowFloatBall) {
            WyGameHandler.showFloatBallIfAllowed();
        }
    }

    /**
     * 进入后台时隐藏悬浮球
     */
    public void initOnStop() {
        // Hides the ball only when the whole app has gone to the background, so an activity
        // stopping behind another foreground screen keeps it.
        if (!SdkUtils.isAppInForeground()) {
            WyGameHandler.hideFloatBall();
        }
    }
}
