/*
 * Lazily created singleton over one private SharedPreferences file that all the SDK's keys share,
 * such as the device id and the switch times.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 工具类，数据保存在 "wy_sdk_sp"
 */
public class SharedPrefsUtils {
    private static volatile SharedPrefsUtils sInstance;
    private final SharedPreferences sp;

    private SharedPrefsUtils() {
        // The context comes from SdkUtils at the first getInstance call, and the same preferences
        // object is used from then on.
        sp = SdkUtils.getContext().getSharedPreferences("wy_sdk_sp", Context.MODE_PRIVATE);
    }

    public static SharedPrefsUtils getInstance() {
        if (sInstance == null) {
            synchronized (SharedPrefsUtils.class) {
                if (sInstance == null) {
                    sInstance = new SharedPrefsUtils();
                }
            }
        }
        return sInstance;
    }

    public void putString(String key, String value) {
        // apply writes to disk in the background, but a read made right afterwards already sees
        // the new value.
        sp.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        // A missing key and a stored "" both read as "", so callers treat "" as absent.
        return sp.getString(key, "");
    }

    public void putBoolean(String key, boolean value) {
        sp.edit().putBoolean(key, value).apply();
    }

    public boolean getBoolean(String key, boolean defValue) {
        return sp.getBoolean(key, defValue);
    }

    public void putLong(String key, long value) {
        sp.edit().putLong(key, value).apply();
    }

    public long getLong(String key) {
        // A missing key reads as 0.
        return sp.getLong(key, 0);
    }
}
