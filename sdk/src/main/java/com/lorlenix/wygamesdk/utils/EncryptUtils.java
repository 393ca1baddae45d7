/*
 * Hashes a string with MD5 and returns 32 lowercase hex characters. Null input is hashed as "",
 * and "" is returned if hashing throws.
 */
package com.lorlenix.wygamesdk.utils;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * 加密工具类：密码以 MD5 小写十六进制发送给服务器
 */
public class EncryptUtils {

    public static String encrypt(String str) {
        try {
            byte[] bytes = MessageDigest.getInstance("MD5").digest((str == null ? "" : str).getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                // b & 0xff turns the signed byte into 0–255, so every byte prints as exactly two
                // digits; for example, byte -1 prints as "ff".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            LogUtils.logError("encrypt: " + e);
            return "";
        }
    }
}
