/*
 * Downloads an image over HttpURLConnection and decodes it to a Bitmap. loadImage runs loadBitmap
 * on a new thread for every call and posts the result to the main looper, because views may only
 * be changed there. Nothing is cached, so loading the same URL twice downloads it twice.
 */
package com.lorlenix.wygamesdk.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 网络图片加载
 */
public class ImageLoaderUtils {

    //子线程下载，主线程显示
    public static void loadImage(final String url, final ImageView imageView) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Bitmap bitmap = loadBitmap(url);
                // A failed download or undecodable data gives null; in that case nothing is posted
                // and the view keeps whatever it showed before.
                if (bitmap != null) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            imageView.setImageBitmap(bitmap);
                        }
                    });
                }
            }
        }).start();
    }

    //阻塞下载图片，失败返回null
    public static Bitmap loadBitmap(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            // The connect and each read time out after 10 seconds; a timeout throws and is caught
            // below, giving null.
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(10000);
            InputStream is = conn.getInputStream();
            try {
                // decodeStream returns null rather than throwing when the bytes are not an image.
                return BitmapFactory.decodeStream(is);
            } finally {
                is.close();
            }
        } catch (Exception e) {
            LogUtils.logError("loadBitmap failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                // Disconnect runs on every path, after the stream has been closed.
                conn.disconnect();
            }
        }
    }
}
