/*
 * Shows one full-screen overlay on the current Activity, holding a 320dp web page on the start
 * edge. The static sidebar field holds the only open overlay. Opening a new one and tapping the
 * overlay both go through removeFloatBallSidebar, so two overlays never stack.
 */
package com.lorlenix.wygamesdk.ball;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.config.GameConfig;
import com.lorlenix.wygamesdk.utils.DensityUtils;

/**
 * 悬浮球侧边栏（个人中心）
 */
public class FloatingMagnetView {
    @SuppressLint("StaticFieldLeak")
    private static FrameLayout sidebar;

    /**
     * 打开侧边栏，url为空时打开个人中心
     */
    public static void initFloatBallSidebar(String url) {
        removeFloatBallSidebar();
        ViewGroup content = FloatUtils.content();
        if (content == null) {
            return;
        }
        Context context = content.getContext();
        sidebar = new FrameLayout(context);
        sidebar.setBackgroundColor(0x66000000);
        // 点击空白处关闭
        sidebar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeFloatBallSidebar();
            }
        });
        // A null or empty url opens serverUrl + "center", which relies on serverUrl ending in "/".
        // For example, a serverUrl ending in "/api/" gives ".../api/center".
        String link = TextUtils.isEmpty(url) ? GameConfig.serverUrl + "center" : url;
        sidebar.addView(FloatUtils.webView(context, link), new FrameLayout.LayoutParams(DensityUtils.dp2px(320), ViewGroup.LayoutParams.MATCH_PARENT, Gravity.START));
        content.addView(sidebar, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 关闭侧边栏
     */
    public static void removeFloatBallSidebar() {
        FloatUtils.detach(sidebar);
        sidebar = null;
    }
}
