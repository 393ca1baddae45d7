/*
 * Returns the first WeChat AppID found anywhere in the text by regex, or "" when the text is empty
 * or has none.
 */
package com.lorlenix.wygamesdk.utils;

import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 从分享链接的appid参数中取出微信AppID（wx加16位十六进制）
 */
public class AppIdParser {
    private static final Pattern WX_APP_ID = Pattern.compile("wx[0-9a-fA-F]{16}");

    //没有合法的AppID时返回""
    public static String parse(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        Matcher matcher = WX_APP_ID.matcher(text);
        // find() scans the whole text. In "appid=wx0123456789abcdefZ" it matches the 18 characters
        // from "wx" onward, and upper- or lower-case hex both count.
        return matcher.find() ? matcher.group() : "";
    }
}
