/*
 * Device identifiers and device-related reports. Identifiers are kept through SharedPrefsUtils.
 * Reports build form maps and post them through RetrofitUtils, which adds app_id, time and sign
 * and sends null values as "". setAppSwitchTime pairs a stored background time with a later
 * foreground time and reports each pair once.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.result.WyObserver;

import com.lorlenix.okhttp3.ResponseBody;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * 设备信息及设备相关上报
 */
public class DeviceInfoUtils {
    private static final String KEY_OAID = "wy_oaid";
    private static final String KEY_FOREGROUND = "wy_foreground_time";
    private static final String KEY_BACKGROUND = "wy_background_time";

    //ANDROID_ID
    public static String getDeviceIdCompat() {
        String id = Settings.Secure.getString(SdkUtils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        // Settings.Secure can return null; this maps it to "" so callers never get null.
        return id == null ? "" : id;
    }

    //设备唯一标识，首次生成后保存
    public static String getDeviceUid() {
        // The random UUID is stored under KEY_OAID, so getOaid returns "" until getDeviceUid has
        // run once, and the same UUID afterwards.
        String uid = SharedPrefsUtils.getInstance().getString(KEY_OAID);
        if (TextUtils.isEmpty(uid)) {
            uid = UUID.randomUUID().toString();
            SharedPrefsUtils.getInstance().putString(KEY_OAID, uid);
        }
        return uid;
    }

    //已保存的标识，没有时返回""
    public static String getOaid() {
        return SharedPrefsUtils.getInstance().getString(KEY_OAID);
    }

    /**
     * 记录前后台切换时间（空值不记录）；回到前台且有切到后台的时间时，上报这段后台时长
     */
    public static void setAppSwitchTime(String foreground, String background) {
        if (!TextUtils.isEmpty(foreground)) {
            SharedPrefsUtils.getInstance().putString(KEY_FOREGROUND, foreground);
        }
        if (!TextUtils.isEmpty(background)) {
            SharedPrefsUtils.getInstance().putString(KEY_BACKGROUND, background);
        }
        // Read back from storage so that a background time saved on an earlier call pairs with
        // this call's foreground time. Example: ("", "100") saves 100, and a later ("160", "")
        // reports foreground 160 with background 100.
        String bg = SharedPrefsUtils.getInstance().getString(KEY_BACKGROUND);
        if (!TextUtils.isEmpty(foreground) && !TextUtils.isEmpty(bg)) {
            sendCloseApp(foreground, bg);
            // Resetting to "" (which reads back as missing) means further foreground-only calls
            // send nothing until a new background time is saved.
            SharedPrefsUtils.getInstance().putString(KEY_BACKGROUND, "");
        }
    }

    public static String getAppName() {
        Context context = SdkUtils.getContext();
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    //上报前后台切换/退出时间
    public static void sendCloseApp(String foreground, String background) {
        Map<String, String> params = new HashMap<>();
        // GameConfig.userId may still be unset; a null value here goes out as "".
        params.put("uid", GameConfig.userId);
        params.put("foreground", foreground);
        params.put("background", background);
        RetrofitUtils.getInstance().post("close_app", params, new WyObserver<ResponseBody>());
    }

    //上报转化事件
    public static void sendAdView(String orderNum, String eventType, String param, String money, String actionName) {
        Map<String, String> params = new HashMap<>();
        params.put("uid", GameConfig.userId);
        params.put("order_num", orderNum);
        params.put("event_type", eventType);
        params.put("param", param);
        params.put("money", money);
        params.put("action_name", actionName);
        RetrofitUtils.getInstance().post("event", params, new WyObserver<ResponseBody>());
    }
}
