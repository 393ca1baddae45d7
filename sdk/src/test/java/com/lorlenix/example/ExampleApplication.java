/*
 * Sample Application that initializes the SDK in onCreate, after the framework's own onCreate, so
 * the SDK is ready before any activity starts.
 */
package com.lorlenix.example;

import android.app.Application;

import com.lorlenix.wygamesdk.utils.AppInitializer;

/**
 * 示例游戏的 Application：接入 SDK 时第一步调用 AppInitializer。
 */
public class ExampleApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        new AppInitializer().init(this);
    }
}
