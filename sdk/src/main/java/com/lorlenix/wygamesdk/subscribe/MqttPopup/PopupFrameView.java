/*
 * A single shared instance lays a WebView popup over the current content view, optionally dimmed,
 * closable and sized. add first clears any older popup. The close button and the blank-area tap
 * both go through WyGameHandler.removePopupView(false). It also remembers whether it hid the float
 * ball, so remove can bring the ball back once.
 */
package com.lorlenix.wygamesdk.subscribe.MqttPopup;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.ball.FloatUtils;
import com.lorlenix.wygamesdk.common.WyGameHandler;

/**
 * 弹屏webview
 */
public class PopupFrameView {
    private static volatile PopupFrameView instance;
    private FrameLayout root;
    private WebView webView;
    private boolean hideFloatBall;

    public static PopupFrameView get() {
        if (instance == null) {
            synchronized (PopupFrameView.class) {
                if (instance == null) {
                    instance = new PopupFrameView();
                }
            }
        }
        return instance;
    }

    /**
     * 宽高为px，不大于0时铺满；hintFloatBall为true时展示期间隐藏悬浮球。landscape未使用
     */
    public PopupFrameView add(int width, int height, String url, boolean isClickBlank, boolean hasBackground, boolean showCloseButton, String landscape, boolean hintFloatBall) {
        // remove(true) also destroys the old WebView before a new one is made.
        remove(true);
        ViewGroup content = FloatUtils.content();
        if (content == null) {
            return this;
        }
        Context context = content.getContext();
        View.OnClickListener close = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WyGameHandler.removePopupView(false);
            }
        };
        root = new FrameLayout(context);
        if (hasBackground) {
            root.setBackgroundColor(0x99000000);
        }
        // 遮住下面的游戏界面；允许时点击空白处关闭
        root.setClickable(true);
        // Without isClickBlank the backdrop still takes touches, but only the close button, if
        // shown, closes the popup.
        if (isClickBlank) {
            root.setOnClickListener(close);
        }
        FrameLayout box = new FrameLayout(context);
        webView = FloatUtils.webView(context, url);
        box.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (showCloseButton) {
            FloatUtils.closeButton(context, box, close);
        }
        // For example, width 0 and height 600 give a full-width box 600px tall, centered.
        root.addView(box, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT, height > 0 ? height : ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        content.addView(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        hideFloatBall = hintFloatBall;
        if (hideFloatBall) {
            WyGameHandler.hideFloatBall();
        }
        return this;
    }

    /**
     * totally为true时同时销毁webview
     */
    public void remove(boolean totally) {
        FloatUtils.detach(root);
        root = null;
        // Restores the ball only if this popup hid it, and clears the flag so a second remove does
        // nothing more.
        if (hideFloatBall) {
            hideFloatBall = false;
            WyGameHandler.showFloatBallIfAllowed();
        }
        // With totally false the WebView is detached but kept in the field until the next add or
        // remove(true).
        if (totally && webView != null) {
            webView.destroy();
            webView = null;
        }
    }
}
