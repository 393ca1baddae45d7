/*
 * Makes an EditText a single line that scrolls sideways, with faded edges, when its text is longer
 * than the box.
 */
package com.lorlenix.wygamesdk.utils;

import android.widget.EditText;

/**
 * 单行输入框，内容过长时横向滚动
 */
public class MarqueTextView {

    public static void setupEditText(EditText editText) {
        editText.setSingleLine(true);
        editText.setHorizontallyScrolling(true);
        editText.setHorizontalFadingEdgeEnabled(true);
    }
}
