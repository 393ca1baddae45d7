/*
 * Calls a listener every time the screen turns on, through a receiver registered at runtime on the
 * given context.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * 监听亮屏广播
 */
public class ScreenStateWatcher {
    private final Context context;

    public ScreenStateWatcher(Context context) {
        this.context = context;
    }

    public void register(final OnScreenStateListener listener) {
        // Each call registers a new receiver and keeps no reference to it, so calling register
        // twice gives two callbacks per screen-on.
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context ctx, Intent intent) {
                if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                    listener.onScreenOn();
                }
            }
        }, new IntentFilter(Intent.ACTION_SCREEN_ON));
    }

    public interface OnScreenStateListener {
        void onScreenOn();
    }
}
