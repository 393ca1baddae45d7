/*
 * A prompt dialog built in code: a hidden title, the content text and a row of two hidden buttons.
 * setTitle, setPositiveButton and setNegativeButton show each part only when given non-empty text,
 * and return the dialog for chaining. Clicks go to OnCloseListener along with whether the positive
 * button was pressed; the dialog does not dismiss itself on click.
 */
package com.lorlenix.wygamesdk.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorlenix.wygamesdk.utils.DensityUtils;

/**
 * 通用提示框：标题、内容、确定/取消按钮（按钮文字为空时隐藏该按钮）
 */
public class CommonDialog extends Dialog implements View.OnClickListener {
    private final TextView titleText;
    private final Button positiveButton;
    private final Button negativeButton;
    private final OnCloseListener listener;

    public CommonDialog(Context context, boolean cancelable, int themeResId, String content, OnCloseListener listener) {
        super(context, themeResId);
        this.listener = listener;
        // Window features must be requested before setContentView, so this call comes before the
        // layout is built.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(cancelable);
        int padding = DensityUtils.dp2px(15);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        titleText = new TextView(context);
        titleText.setGravity(Gravity.CENTER);
        titleText.setTextSize(17);
        titleText.setTextColor(Color.BLACK);
        titleText.setVisibility(View.GONE);
        root.addView(titleText);

        TextView contentText = new TextView(context);
        contentText.setText(content);
        contentText.setTextColor(Color.DKGRAY);
        contentText.setPadding(0, padding, 0, padding);
        root.addView(contentText);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        // The negative button is added first, so it sits on the left and the positive button on
        // the right.
        negativeButton = addButton(buttons);
        positiveButton = addButton(buttons);
        root.addView(buttons);
        setContentView(root);
    }

    private Button addButton(LinearLayout parent) {
        Button button = new Button(getContext());
        button.setOnClickListener(this);
        button.setVisibility(View.GONE);
        // Width 0 with weight 1 splits the row equally between the visible buttons. A GONE button
        // takes no space, so a single visible button fills the row.
        parent.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        return button;
    }

    public CommonDialog setPositiveButton(String text) {
        setButtonText(positiveButton, text);
        return this;
    }

    public CommonDialog setNegativeButton(String text) {
        setButtonText(negativeButton, text);
        return this;
    }

    /**
     * Overloads Dialog.setTitle for a String and sets the title inside the layout, because the
     * window title bar is removed.
     */
    public CommonDialog setTitle(String title) {
        titleText.setText(title);
        titleText.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        return this;
    }

    private void setButtonText(Button button, String text) {
        button.setText(text);
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        if (listener != null) {
            // confirm is true only for the positive button; closing the dialog is left to the
            // listener.
            listener.onClick(this, v == positiveButton);
        }
    }

    public interface OnCloseListener {
        void onClick(Dialog dialog, boolean confirm);
    }
}
