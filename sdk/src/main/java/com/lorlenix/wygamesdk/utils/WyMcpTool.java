/*
 * Reads channel information stored as the comment of the installed APK's zip archive.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

/**
 * 从APK的zip注释中读取渠道信息
 */
public class WyMcpTool {

    //没有渠道信息或读取失败时返回默认值
    public static String getChannelInfo(Context context, Object unused, String defaultValue) {
        try {
            // sourceDir is the path of the installed base APK; ZipFile.getComment returns the
            // archive comment, or null when there is none.
            ZipFile apk = new ZipFile(context.getApplicationInfo().sourceDir);
            try {
                String comment = apk.getComment();
                return TextUtils.isEmpty(comment) ? defaultValue : comment;
            } finally {
                apk.close();
            }
        } catch (Exception e) {
            LogUtils.log("getChannelInfo: " + e);
            // Any failure, such as an unreadable file, gives the default value; the second
            // argument is never read.
            return defaultValue;
        }
    }
}
