/*
 * Draws a line of size pixels under each item of a vertical list, except the last one.
 * getItemOffsets reserves that space below each item, and onDraw paints into it with the shared
 * Paint.
 */
package com.lorlenix.wygamesdk.view;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import android.wanyugame.v7.widget.RecyclerView;

/**
 * 竖直列表的分割线（最后一项后面不画）
 */
public class RecyclerViewDivider extends RecyclerView.ItemDecoration {
    /**
     * Height of the line in pixels. The Paint's color is black until setColor is called.
     */
    private int size = 1;
    private final Paint paint = new Paint();

    //orientation 为列表方向，只用到竖直（1）
    public RecyclerViewDivider(int orientation) {
        // The orientation argument is not used.
        paint.setStyle(Paint.Style.FILL);
    }

    public void setSize(int size) {
        this.size = size;
    }

    public void setColor(int color) {
        paint.setColor(color);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Comparing with getItemCount() - 1 skips the last adapter item, so no gap is left after
        // the final row.
        if (parent.getChildAdapterPosition(view) == state.getItemCount() - 1) {
            outRect.set(0, 0, 0, 0);
        } else {
            outRect.set(0, 0, 0, size);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int count = parent.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            if (parent.getChildAdapterPosition(child) == state.getItemCount() - 1) {
                continue;
            }
            // The line spans the list's width inside its side padding, from the child's bottom
            // edge down by size pixels.
            c.drawRect(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size, paint);
        }
    }
}
