/*
 * Applies fixed text sizes, scale type and padding to SDK views, with padding converted from dp
 * through DensityUtils.dp2px.
 */
package com.lorlenix.wygamesdk.utils;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 控件适配：按屏幕密度统一文字大小和内边距
 */
public class ViewUtils {

    //文字控件统一14sp，图片控件居中缩放
    public static void applyDefaultStyle(View view) {
        // Button and EditText extend TextView, so they also get 14sp; any other view is left
        // unchanged.
        if (view instanceof TextView) {
            ((TextView) view).setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        } else if (view instanceof ImageView) {
            ((ImageView) view).setScaleType(ImageView.ScaleType.FIT_CENTER);
        }
    }

    public static void applyContainerStyle(ViewGroup container) {
        // 15dp on the left and right, 10dp on the top and bottom.
        int h = DensityUtils.dp2px(15);
        int v = DensityUtils.dp2px(10);
        container.setPadding(h, v, h, v);
    }

    //换背景后需重新调用，背景会重置内边距
    public static void adaptButton(Button button) {
        int h = DensityUtils.dp2px(10);
        // Top and bottom padding are set to 0; only the sides keep 10dp.
        button.setPadding(h, 0, h, 0);
        button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    }
}
