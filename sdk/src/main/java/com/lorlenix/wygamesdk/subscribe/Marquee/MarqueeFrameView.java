/*
 * A single shared instance shows one scrolling text line at the bottom of the current content
 * view. add always removes the old line first, so each call replaces it. remove detaches the line
 * without showing anything new.
 */
package com.lorlenix.wygamesdk.subscribe.Marquee;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.ball.FloatUtils;
import com.lorlenix.wygamesdk.utils.DensityUtils;
import com.lorlenix.wygamesdk.utils.SdkUtils;

/**
 * 跑马灯
 */
public class MarqueeFrameView {
    private static volatile MarqueeFrameView instance;
    private TextView textView;

    public static MarqueeFrameView get() {
        if (instance == null) {
            synchronized (MarqueeFrameView.class) {
                if (instance == null) {
                    instance = new MarqueeFrameView();
                }
            }
        }
        return instance;
    }

    /**
     * 展示跑马灯，hide为true时只移除。textType为html时按html解析内容；loop为滚动次数（不大于0时一直滚动）；
     * margin为左右边距，bottom为离底部距离（dp）；align为left、center或right。
     * speed和interval未使用：系统跑马灯的速度和间隔是固定的
     */
    public MarqueeFrameView add(Context context, String content, String fontColor, String textType, String margin, String bottom, String borderColor, String loop, String interval, boolean hide, String speed, String align) {
        remove();
        ViewGroup parent = FloatUtils.content();
        // hide only clears the old line. With no content view there is nowhere to add, so nothing
        // is shown either.
        if (hide || parent == null) {
            return this;
        }
        textView = new TextView(context);
        textView.setText("html".equals(textType) ? Html.fromHtml(content) : content);
        textView.setTextColor(TextUtils.isEmpty(fontColor) ? Color.WHITE : SdkUtils.parseColor(fontColor));
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        int times = SdkUtils.parseInt(loop);
        // -1 makes TextView repeat the marquee forever. For example, loop "3" scrolls three times,
        // while a value of 0 or below keeps scrolling.
        textView.setMarqueeRepeatLimit(times > 0 ? times : -1);
        // Vertical centering always applies. "center" and "right" pick the horizontal side, and
        // any other align value falls back to the start.
        textView.setGravity(Gravity.CENTER_VERTICAL | ("center".equals(align) ? Gravity.CENTER_HORIZONTAL : "right".equals(align) ? Gravity.END : Gravity.START));
        int pad = DensityUtils.dp2px(6);
        textView.setPadding(pad, pad, pad, pad);
        GradientDrawable background = new GradientDrawable();
        background.setColor(0x66000000);
        // The corner radius reuses the 6dp padding, and the backdrop is translucent black.
        background.setCornerRadius(pad);
        // With no border color the 1dp stroke is transparent, so the line keeps the same size
        // either way.
        background.setStroke(DensityUtils.dp2px(1), TextUtils.isEmpty(borderColor) ? Color.TRANSPARENT : SdkUtils.parseColor(borderColor));
        textView.setBackground(background);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        // Margin and bottom are in dp; for example, margin "10" gives 10dp on both left and right.
        int side = DensityUtils.dp2px(SdkUtils.parseInt(margin));
        params.setMargins(side, 0, side, DensityUtils.dp2px(SdkUtils.parseInt(bottom)));
        parent.addView(textView, params);
        // 选中后才开始滚动
        textView.setSelected(true);
        return this;
    }

    public void remove() {
        FloatUtils.detach(textView);
        textView = null;
    }
}
