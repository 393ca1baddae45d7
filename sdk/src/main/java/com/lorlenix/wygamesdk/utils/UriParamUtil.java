/*
 * Reads query parameters and the scheme from links, returning "" rather than null.
 */
package com.lorlenix.wygamesdk.utils;

import android.net.Uri;
import android.text.TextUtils;

/**
 * 链接参数解析
 */
public class UriParamUtil {

    //取链接参数，没有时返回""
    public static String getParam(Uri uri, String key) {
        // uri must be hierarchical; Uri.getQueryParameter throws for opaque URIs such as
        // "mailto:x".
        String value = uri.getQueryParameter(key);
        return value == null ? "" : value;
    }

    //取链接的 scheme（"://" 或 ":" 之前的部分），没有时返回""
    public static String getScheme(String url) {
        if (TextUtils.isEmpty(url)) {
            return "";
        }
        int index = url.indexOf(':');
        return index > 0 ? url.substring(0, index) : "";
    }
}
