package com.tencent.tendinsv;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.tencent.tendinsv.listener.GetPhoneInfoListener;
import com.tencent.tendinsv.listener.InitListener;
import com.tencent.tendinsv.listener.OneKeyLoginListener;
import com.tencent.tendinsv.listener.OpenLoginAuthListener;
import com.tencent.tendinsv.tool.TenDINsvUIConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the carrier one-key sign-in SDK's manager (not the real SDK). Answers are posted on the main
 * looper: init 1022 for a non-empty app id (else 1023), getPhoneInfo 1022 after init, openLoginAuth 1000 and then
 * a token {"token":"onekey-N"}. Test hooks: failNextInits makes init answer 1023; takeCalls lists the calls made.
 */
public class OneKeyLoginManager {
    private static volatile OneKeyLoginManager instance;
    private static int tokenCounter;
    private static int failInits;
    private static final List<String> calls = new ArrayList<>();
    private boolean initialized;
    private TenDINsvUIConfig authThemeConfig;

    public static OneKeyLoginManager getInstance() {
        if (instance == null) {
            synchronized (OneKeyLoginManager.class) {
                if (instance == null) {
                    instance = new OneKeyLoginManager();
                }
            }
        }
        return instance;
    }

    /** Test hook: the next count init calls answer 1023. */
    public static synchronized void failNextInits(int count) {
        failInits = count;
    }

    /** Test hook: the calls made since the last takeCalls ("init:appId", "getPhoneInfo"). */
    public static synchronized List<String> takeCalls() {
        List<String> made = new ArrayList<>(calls);
        calls.clear();
        return made;
    }

    public void init(Context context, String appId, final InitListener listener) {
        synchronized (OneKeyLoginManager.class) {
            calls.add("init:" + appId);
            initialized = !TextUtils.isEmpty(appId) && failInits <= 0;
            failInits--;
        }
        answer(listener, initialized ? 1022 : 1023, initialized ? desc("init ok") : desc("init failed"));
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        synchronized (OneKeyLoginManager.class) {
            calls.add("getPhoneInfo");
        }
        // Success here depends only on whether init succeeded. The real SDK's pre-fetch asks the
        // carrier over the mobile network, so it can fail with no SIM or no mobile data.
        answer(listener, initialized ? 1022 : 1023, initialized ? desc("ok") : desc("not initialized"));
    }

    public void setAuthThemeConfig(TenDINsvUIConfig config) {
        // The config is only stored and never read, because this stub draws no auth page. The real
        // SDK uses it to lay out its auth page.
        authThemeConfig = config;
    }

    public void openLoginAuth(boolean finishAuthPage, final OpenLoginAuthListener authListener, final OneKeyLoginListener loginListener) {
        if (!initialized) {
            answer(authListener, 1023, desc("not initialized"));
            return;
        }
        // Both answers are posted at once with no page shown, so a token comes without any user
        // tap. The real SDK opens its auth page and gives the token only after the user confirms
        // there.
        answer(authListener, 1000, desc("auth page opened"));
        answer(loginListener, 1000, "{\"token\":\"onekey-" + (++tokenCounter) + "\"}");
    }

    private static String desc(String text) {
        return "{\"innerDesc\":\"" + text + "\"}";
    }

    private static void answer(final Object listener, final int code, final String result) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener instanceof InitListener) {
                    ((InitListener) listener).a(code, result);
                } else if (listener instanceof GetPhoneInfoListener) {
                    ((GetPhoneInfoListener) listener).a(code, result);
                } else if (listener instanceof OpenLoginAuthListener) {
                    ((OpenLoginAuthListener) listener).a(code, result);
                } else if (listener instanceof OneKeyLoginListener) {
                    ((OneKeyLoginListener) listener).a(code, result);
                }
            }
        });
    }
}
