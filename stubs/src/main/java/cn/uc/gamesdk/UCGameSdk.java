package cn.uc.gamesdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import cn.gundam.sdk.shell.even.SDKEventReceiver;
import cn.gundam.sdk.shell.even.Subscribe;
import cn.gundam.sdk.shell.exception.AliLackActivityException;
import cn.gundam.sdk.shell.exception.AliNotInitException;
import cn.gundam.sdk.shell.param.SDKParams;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the channel SDK's UCGameSdk (not the real SDK). Results go, posted on the main looper, to the
 * registered receivers' {@code @Subscribe(event = N)} methods: initSdk 1; login 4 (session id) or 5 (reason);
 * pay 8 (unpaid) or 7 (Bundle) when a test chose paid; exit 15, or 16 when a test chose cancel.
 */
public class UCGameSdk {
    private static final UCGameSdk SDK = new UCGameSdk();
    private static int sidCounter;
    private static boolean nextPayPaid;
    private static boolean exitConfirmed = true;
    private static String loginFailReason;
    private static SDKParams lastPayParams;

    private final List<SDKEventReceiver> receivers = new CopyOnWriteArrayList<>();
    private boolean initialized;

    public static UCGameSdk defaultSdk() {
        return SDK;
    }

    /** Test hook: the next pay answers paid (7) when true; after it pays answer unpaid (8) again. */
    public static void setPayResult(boolean paid) {
        nextPayPaid = paid;
    }

    /** Test hook: false makes exit answer cancelled (16) until set back to true. */
    public static void setExitConfirmed(boolean confirmed) {
        exitConfirmed = confirmed;
    }

    /** Test hook: the next login fails (5) with this reason. */
    public static void failNextLogin(String reason) {
        loginFailReason = reason;
    }

    /** Test hook: the parameters of the last pay call. */
    public static SDKParams lastPayParams() {
        return lastPayParams;
    }

    public void registerSDKEventReceiver(SDKEventReceiver receiver) {
        if (receiver != null && !receivers.contains(receiver)) {
            receivers.add(receiver);
        }
    }

    public void unregisterSDKEventReceiver(SDKEventReceiver receiver) {
        receivers.remove(receiver);
    }

    /**
     * The params argument is ignored here; the real SDK reads the game parameters from it.
     */
    public void initSdk(Activity activity, SDKParams params) throws AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        initialized = true;
        post(1, null);
    }

    /**
     * The real SDK shows its own login window and reports what the user does there. This stub
     * shows nothing and answers at once, either with a made-up session id or with the reason set
     * by failNextLogin.
     */
    public void login(Activity activity, Object param) throws AliNotInitException, AliLackActivityException {
        check(activity);
        if (loginFailReason != null) {
            String reason = loginFailReason;
            loginFailReason = null;
            post(5, reason);
        } else {
            post(4, "uc-sid-" + (++sidCounter));
        }
    }

    public void exit(Activity activity, Object param) throws AliNotInitException, AliLackActivityException {
        check(activity);
        post(exitConfirmed ? 15 : 16, null);
    }

    /**
     * The real SDK opens its payment screen. This stub opens none and answers unpaid unless
     * setPayResult(true) was called first.
     */
    public void pay(Activity activity, SDKParams params) throws AliNotInitException, AliLackActivityException {
        check(activity);
        if (params == null || params.get("cp_order_id") == null || params.get("order_amount") == null) {
            throw new IllegalArgumentException("cp_order_id and order_amount are required");
        }
        lastPayParams = params;
        if (nextPayPaid) {
            nextPayPaid = false;
            Bundle bundle = new Bundle();
            bundle.putString("cp_order_id", String.valueOf(params.get("cp_order_id")));
            bundle.putString("order_amount", String.valueOf(params.get("order_amount")));
            post(7, bundle);
        } else {
            post(8, "unpaid");
        }
    }

    private void check(Activity activity) throws AliNotInitException, AliLackActivityException {
        if (activity == null) {
            throw new AliLackActivityException();
        }
        if (!initialized) {
            throw new AliNotInitException();
        }
    }

    private void post(final int event, final Object arg) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (SDKEventReceiver receiver : receivers) {
                    dispatch(receiver, event, arg);
                }
            }
        });
    }

    private static void dispatch(Object receiver, int event, Object arg) {
        for (Class<?> c = receiver.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                Subscribe subscribe = method.getAnnotation(Subscribe.class);
                if (subscribe == null || subscribe.event() != event) {
                    continue;
                }
                try {
                    method.setAccessible(true);
                    if (method.getParameterTypes().length == 1) {
                        method.invoke(receiver, arg);
                    } else {
                        method.invoke(receiver);
                    }
                } catch (InvocationTargetException e) {
                    throw new RuntimeException(e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
