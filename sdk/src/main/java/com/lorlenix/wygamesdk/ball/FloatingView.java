/*
 * Singleton floating ball. add() attaches a 48dp circle at the vertical middle of the start edge
 * of the current content, with a 10dp red dot in its top-end corner that starts hidden. Tapping
 * the ball opens the personal-center sidebar through FloatingMagnetView. ball and redDot are null
 * while nothing is attached, so setVisibility and floatBallNotification do nothing until add()
 * succeeds.
 */
package com.lorlenix.wygamesdk.ball;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.lorlenix.wygamesdk.utils.DensityUtils;

/**
 * 悬浮球
 */
public class FloatingView {
    /**
     * volatile so the double-checked locking in get() publishes a fully built instance.
     */
    private static volatile FloatingView instance;
    private FrameLayout ball;
    private View redDot;

    public static FloatingView get() {
        if (instance == null) {
            synchronized (FloatingView.class) {
                if (instance == null) {
                    instance = new FloatingView();
                }
            }
        }
        return instance;
    }

    /**
     * 添加到当前Activity
     */
    public FloatingView add() {
        // Removing first means that calling add() again, for example on a new Activity, moves the
        // ball instead of leaving a second one behind.
        remove();
        ViewGroup content = FloatUtils.content();
        if (content == null) {
            return this;
        }
        Context context = content.getContext();
        int size = DensityUtils.dp2px(48);
        ball = new FrameLayout(context);
        ball.setBackground(circle(0xFFFF8C00));
        ball.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty url makes the sidebar fall back to the personal-center page.
                FloatingMagnetView.initFloatBallSidebar("");
            }
        });
        redDot = new View(context);
        redDot.setBackground(circle(Color.RED));
        redDot.setVisibility(View.GONE);
        int dot = DensityUtils.dp2px(10);
        ball.addView(redDot, new FrameLayout.LayoutParams(dot, dot, Gravity.TOP | Gravity.END));
        content.addView(ball, new FrameLayout.LayoutParams(size, size, Gravity.START | Gravity.CENTER_VERTICAL));
        return this;
    }

    private static GradientDrawable circle(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    public void remove() {
        FloatUtils.detach(ball);
        ball = null;
        redDot = null;
    }

    public void setVisibility(boolean visible) {
        if (ball != null) {
            ball.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 悬浮球红点通知
     */
    public void floatBallNotification(String icon, String redPoint) {
        if (redDot != null) {
            // Only the exact string "1" shows the dot; null, "0" or any other value hides it.
            redDot.setVisibility("1".equals(redPoint) ? View.VISIBLE : View.GONE);
        }
    }
}
