/*
 * A plain Dialog with a theme; callers set its content and behaviour through the usual Dialog
 * methods.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;

/**
 * 自定义对话框
 */
public class CustomMyDialog extends Dialog {

    public CustomMyDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
