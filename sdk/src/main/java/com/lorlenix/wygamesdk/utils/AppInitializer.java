/*
 * Sets up the SDK from Application.onCreate: SdkUtils.init runs first, then the server address is
 * filled in from the string resource named wy_server_url if it is not already set.
 */
package com.lorlenix.wygamesdk.utils;

import android.app.Application;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.GameConfig;

/**
 * SDK 初始化入口，在 Application.onCreate 中调用 new AppInitializer().init(this)
 */
public class AppInitializer {

    public void init(Application application) {
        SdkUtils.init(application);
        //服务器地址未设置时取配置
        if (TextUtils.isEmpty(GameConfig.serverUrl)) {
            GameConfig.serverUrl = SdkUtils.getString(SdkUtils.getResourceId("wy_server_url", "string"));
        }
    }
}
