/*
 * Converts between dp or sp and pixels using the display density for dp and scaledDensity for sp
 * (which also reflects the user's font scale). Each result adds 0.5 before the int cast so
 * positive values round to nearest. Each method reads the Context from SdkUtils, so init must have
 * run.
 */
package com.lorlenix.wygamesdk.utils;

/**
 * 屏幕密度换算工具类
 */
public class DensityUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dp2px(float dpValue) {
        float scale = SdkUtils.getContext().getResources().getDisplayMetrics().density;
        // With density 2.75, 10dp gives 27.5 + 0.5 = 28.0 and returns 28.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 根据手机的分辨率，从像素转化为dp
     */
    public static int px2dp(float pxValue) {
        float scale = SdkUtils.getContext().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率，从像素转化为sp
     */
    public static int px2sp(float pxValue) {
        float scale = SdkUtils.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (pxValue / scale + 0.5f);
    }

    /**
     * 根据手机的分辨率从 sp 的单位 转成为 px(像素)
     */
    public static int sp2px(float spValue) {
        float scale = SdkUtils.getContext().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }
}
