/*
 * Shows a Toast from any thread. When the caller is not on the main thread, the toast is posted to
 * the main looper.
 */
package com.lorlenix.wygamesdk.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 提示工具类，在主线程弹出Toast
 */
public class ToastUtils {

    public static void showShort(String msg) {
        show(msg, Toast.LENGTH_SHORT);
    }

    public static void showLong(String msg) {
        show(msg, Toast.LENGTH_LONG);
    }

    //错误提示，同时记录日志
    public static void showError(String msg) {
        LogUtils.logError(msg);
        show(msg, Toast.LENGTH_SHORT);
    }

    private static void show(final String msg, final int duration) {
        // On the main thread the toast is shown at once. Toast.makeText needs a looper thread, so
        // calls from other threads are handed over instead.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(SdkUtils.getContext(), msg, duration).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(SdkUtils.getContext(), msg, duration).show();
                }
            });
        }
    }
}
