/*
 * Encodes byte arrays to Base64 text and decodes such text back, using the standard 64-character
 * alphabet and '=' padding. encode packs each three input bytes into a 24-bit int and emits four
 * 6-bit indices into ALPHABET. decode runs the reverse through decodeTo, which writes bytes into a
 * ByteArrayOutputStream. Whitespace between groups is skipped while decoding, so the spaces that
 * encode inserts decode back cleanly.
 */
package com.lorlenix.wygamesdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * base64编码工具类
 */
public class Base64Util {

    /**
     * Index i holds the character for the 6-bit value i; decodeChar computes the inverse mapping.
     */
    private static final char[] ALPHABET;

    static {
        ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
    }

    /**
     * Translates the specified byte array into Base64 string.
     * A space is appended after every 15 encoded groups.
     *
     * @param buf the byte array (not null)
     * @return the translated Base64 string (not null)
     */
    public static String encode(byte[] buf) {
        int size = buf.length;
        StringBuffer sb = new StringBuffer(size * 3 / 2);
        // end is the last index at which a full 3-byte group can start. With size 5, end is 2: one
        // group is read at i=0, and then i=3 equals size-2, so the tail branch handles the last
        // two bytes. With size 0 or 1, end is negative and the loop is skipped.
        int end = size - 3;
        int i = 0;
        int groups = 0;
        while (i <= end) {
            // The & 0xFF masks stop negative bytes from sign-extending. Without them, byte -1
            // would become 0xFFFFFFFF and overwrite the higher fields.
            int tri = ((buf[i] & 0xFF) << 16) | ((buf[i + 1] & 0xFF) << 8) | (buf[i + 2] & 0xFF);

            int mask = 0x3F;
            // The shifts 18, 12, 6 and 0 take the four 6-bit fields from high to low. For example,
            // "Man" (0x4D,0x61,0x6E) gives tri 0x4D616E, then the indices 19, 22, 5 and 46, which
            // encode as "TWFu".
            sb.append(ALPHABET[(tri >> 18) & mask]);
            sb.append(ALPHABET[(tri >> 12) & mask]);
            sb.append(ALPHABET[(tri >> 6) & mask]);
            sb.append(ALPHABET[tri & mask]);
            i += 3;
            // The post-increment adds a space after every 15th group (every 60 characters) and
            // then resets the counter. The space can also fall just before the padded tail.
            if (groups++ >= 14) {
                groups = 0;
                sb.append(" ");
            }
        }
        // Two leftover bytes give three characters plus "=". One leftover byte gives two
        // characters plus "==". For example, a single 0x4D gives tri 0x4D0000, the indices 19 and
        // 16, and the output "TQ==".
        if (i == size - 2) {
            int tri = ((buf[i] & 0xFF) << 16) | ((buf[i + 1] & 0xFF) << 8);
            sb.append(ALPHABET[(tri >> 18) & 0x3F]);
            sb.append(ALPHABET[(tri >> 12) & 0x3F]);
            sb.append(ALPHABET[(tri >> 6) & 0x3F]);
            sb.append("=");
        } else if (i == size - 1) {
            int tri = (buf[i] & 0xFF) << 16;
            sb.append(ALPHABET[(tri >> 18) & 0x3F]);
            sb.append(ALPHABET[(tri >> 12) & 0x3F]);
            sb.append("==");
        }
        return sb.toString();
    }

    /**
     * Computes the index from ASCII offsets. '=' maps to 0, so padded positions add no bits. Any
     * other character throws RuntimeException; whitespace never arrives here because decodeTo
     * skips it.
     */
    private static int decodeChar(char c) {
        if (c >= 'A' && c <= 'Z') return ((int) c) - 65;
        else if (c >= 'a' && c <= 'z') return ((int) c) - 97 + 26;
        else if (c >= '0' && c <= '9') return ((int) c) - 48 + 26 + 26;
        else
            switch (c) {
                case '+':
                    return 62;
                case '/':
                    return 63;
                case '=':
                    return 0;
                default:
                    throw new RuntimeException("unexpected code: " + c);
            }
    }

    /**
     * Malformed characters throw RuntimeException from decodeChar. The IOException path is
     * rethrown as a RuntimeException with no message.
     */
    public static byte[] decode(String s) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            decodeTo(s, bos);
        } catch (IOException e) {
            throw new RuntimeException();
        }
        byte[] decodedBytes = bos.toByteArray();
        try {
            bos.close();
        } catch (IOException ex) {
            System.err.println("Error while decoding BASE64: " + ex.toString());
        }
        return decodedBytes;
    }

    private static void decodeTo(String s, OutputStream out)
            throws IOException {
        int i = 0;
        int len = s.length();
        while (true) {
            while (i < len && s.charAt(i) <= ' ') i++;
            if (i == len) break;
            // Reads four characters starting at i, so the input must hold complete 4-character
            // groups. Whitespace is skipped only between groups, not inside one.
            int tri = (decodeChar(s.charAt(i)) << 18)
                    + (decodeChar(s.charAt(i + 1)) << 12)
                    + (decodeChar(s.charAt(i + 2)) << 6)
                    + (decodeChar(s.charAt(i + 3)));
            out.write((tri >> 16) & 255);
            // '=' in the third position means the group carries one byte, and in the fourth
            // position two bytes. Decoding stops at the first padding.
            if (s.charAt(i + 2) == '=') break;
            out.write((tri >> 8) & 255);
            if (s.charAt(i + 3) == '=') break;
            out.write(tri & 255);
            i += 4;
        }
    }
}
