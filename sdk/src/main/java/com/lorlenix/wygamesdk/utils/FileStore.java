/*
 * Writes a string as UTF-8 to a private file in the app's files directory, logging instead of
 * throwing on any failure.
 */
package com.lorlenix.wygamesdk.utils;

import android.content.Context;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * 文件存储：写入应用的 files 目录
 */
public class FileStore {

    public static void save(String fileName, String content) {
        try {
            // MODE_PRIVATE replaces any existing content of the file rather than appending to it.
            FileOutputStream out = SdkUtils.getContext().openFileOutput(fileName, Context.MODE_PRIVATE);
            try {
                out.write(content.getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
        } catch (Exception e) {
            // Failures such as null content or a file name containing a path separator end up
            // here.
            LogUtils.logError("save file failed: " + e);
        }
    }
}
