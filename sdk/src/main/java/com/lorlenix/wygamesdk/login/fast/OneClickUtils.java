/*
 * Prepares one-key phone login in two chained steps. It first initialises the one-key login
 * manager with GameConfig.oneKeyAppId. Only if that reports code 1022 does it pre-fetch the phone
 * info. A code other than 1022 at either step goes to fail(), which logs and notifies the optional
 * callback. Success reaches the callback only after both steps.
 */
package com.lorlenix.wygamesdk.login.fast;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.IResult;
import com.lorlenix.wygamesdk.utils.LogUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;
import com.tencent.tendinsv.OneKeyLoginManager;
import com.tencent.tendinsv.listener.GetPhoneInfoListener;
import com.tencent.tendinsv.listener.InitListener;

/**
 * 一键登录预初始化：初始化后预取号，两步都返回 1022 即成功
 */
public class OneClickUtils {
    /**
     * volatile supports the double-checked locking in getInstance.
     */
    private static volatile OneClickUtils sInstance;

    public static OneClickUtils getInstance() {
        if (sInstance == null) {
            synchronized (OneClickUtils.class) {
                if (sInstance == null) {
                    sInstance = new OneClickUtils();
                }
            }
        }
        return sInstance;
    }

    public void start() {
        // Fire-and-forget variant. With a null callback, failures are only logged and success is
        // silent.
        start(null);
    }

    public void start(final IResult<String> result) {
        OneKeyLoginManager.getInstance().init(SdkUtils.getContext(), GameConfig.oneKeyAppId, new InitListener() {
            @Override
            public void a(int code, String msg) {
                // Any code other than 1022 stops here, so getPhoneInfo never runs after a failed
                // init.
                if (code != 1022) {
                    fail(result, msg);
                    return;
                }
                OneKeyLoginManager.getInstance().getPhoneInfo(new GetPhoneInfoListener() {
                    @Override
                    public void a(int code, String msg) {
                        if (code != 1022) {
                            fail(result, msg);
                        } else if (result != null) {
                            result.onSuccess(msg);
                        }
                    }
                });
            }
        });
    }

    /**
     * Always logs, even when no callback was given.
     */
    private static void fail(IResult<String> result, String msg) {
        LogUtils.log("one click init fail：" + msg);
        if (result != null) {
            result.onFail(msg);
        }
    }
}
