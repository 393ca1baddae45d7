/*
 * Singleton label that marks the test environment. add() puts a small red TextView in the top-end
 * corner of the current content, and remove() takes it away. The text joins a fixed prefix with
 * GameConfig.roleInfoText as read when add() runs, so a changed roleInfoText shows only after
 * add() is called again.
 */
package com.lorlenix.wygamesdk.ball.TestEnv;

import android.graphics.Color;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatUtils;
import com.lorlenix.wygamesdk.config.GameConfig;

/**
 * 测试环境悬浮层
 */
public class TestFrameView {
    private static volatile TestFrameView instance;
    private TextView textView;

    public static TestFrameView get() {
        if (instance == null) {
            synchronized (TestFrameView.class) {
                if (instance == null) {
                    instance = new TestFrameView();
                }
            }
        }
        return instance;
    }

    public TestFrameView add() {
        // Clearing the old label first leaves at most one on screen.
        remove();
        ViewGroup content = FloatUtils.content();
        if (content == null) {
            return this;
        }
        textView = new TextView(content.getContext());
        textView.setText("测试环境 " + GameConfig.roleInfoText);
        textView.setTextSize(12);
        textView.setTextColor(Color.RED);
        textView.setBackgroundColor(0x66000000);
        content.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        return this;
    }

    public void remove() {
        FloatUtils.detach(textView);
        textView = null;
    }
}
