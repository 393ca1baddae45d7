/*
 * Shared helpers for the SDK's overlays. content() finds the root content layout of the current
 * Activity, where FloatingView, FloatingMagnetView and TestFrameView add their views, and detach()
 * takes a view back out. webView() and closeButton() build the parts of a page overlay.
 */
package com.lorlenix.wygamesdk.ball;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.common.WyGameHandler;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.UrlDispatcher;

/**
 * 悬浮层公用方法
 */
public class FloatUtils {
    /**
     * 当前Activity的内容布局，没有Activity时为null
     */
    public static ViewGroup content() {
        Activity activity = WyGameHandler.currentActivity;
        // Returns null when WyGameHandler has no current Activity; every caller checks for this
        // and skips adding its view.
        return activity == null ? null : (ViewGroup) activity.findViewById(android.R.id.content);
    }

    /**
     * 从父布局移除
     */
    public static void detach(View view) {
        // Null-safe and parent-checked, so callers can pass a field that was never set or is
        // already detached.
        if (view != null && view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    /**
     * 加载链接的WebView. 页面中的链接交给UrlDispatcher
     */
    @SuppressLint("SetJavaScriptEnabled")
    public static WebView webView(Context context, String url) {
        WebView webView = new WebView(context);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String link) {
                UrlDispatcher.handleUrl(link);
                // Returning true stops the WebView from navigating by itself. Every link followed
                // inside the page goes to UrlDispatcher, so only the url given to loadUrl is ever
                // shown here.
                return true;
            }
        });
        webView.loadUrl(url);
        return webView;
    }

    /**
     * 关闭按钮，放在父布局右上角
     */
    public static void closeButton(Context context, ViewGroup parent, View.OnClickListener listener) {
        TextView close = new TextView(context);
        close.setText("×");
        close.setTextSize(20);
        close.setTextColor(Color.WHITE);
        close.setGravity(Gravity.CENTER);
        close.setOnClickListener(listener);
        int size = DensityUtils.dp2px(32);
        // The button is a 32dp square; its TOP | END gravity takes effect when parent is a
        // FrameLayout.
        parent.addView(close, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.END));
    }
}
