package com.lorlenix.multiChannelPackageTool;

import android.content.Context;
import android.text.TextUtils;

import java.util.zip.ZipFile;

/**
 * Stand-in for the multi-channel packaging tool's reader (not the real tool): the channel string is the APK's zip
 * comment.
 */
public class MCPTool {
    /**
     * 读取APK的zip注释作为渠道信息，没有或出错时返回def
     */
    public static String a(Context context, Object password, String def) {
        try {
            String path = context.getApplicationInfo().sourceDir;
            if (TextUtils.isEmpty(path)) {
                path = context.getPackageCodePath();
            }
            ZipFile zip = new ZipFile(path);
            try {
                String comment = zip.getComment();
                return TextUtils.isEmpty(comment) ? def : comment.trim();
            } finally {
                zip.close();
            }
        } catch (Exception e) {
            return def;
        }
    }
}
