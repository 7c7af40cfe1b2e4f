/*
 * List decoration that reserves a gap after each item and fills it with a solid colour.
 * getItemOffsets makes room for the gap, and onDraw paints a rectangle of the same thickness into
 * that room. The orientation picks between a band under each item and a strip to the right of each
 * item. Thickness and colour are fixed at construction.
 */
package com.vallenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表分割线：orientation 为线的方向，HORIZONTAL 画在每项下方，VERTICAL 画在每项右侧
 */
public class MyRecyclerViewDivider extends RecyclerView.ItemDecoration {
    private final int orientation;
    /**
     * Thickness in pixels, used both for the reserved offset and for the painted rectangle, so the
     * two always match.
     */
    private final int height;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MyRecyclerViewDivider(Context context, int orientation, int height, int color) {
        this.orientation = orientation;
        this.height = height;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // HORIZONTAL reserves space at the bottom of each item; any other value reserves it on the
        // right.
        if (orientation == LinearLayoutManager.HORIZONTAL) outRect.set(0, 0, 0, height);
        else outRect.set(0, 0, height, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // Draws only for children that are currently laid out, including the last one.
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                // Starts past the child's bottom margin so the line sits inside the reserved
                // offset, not over the item.
                int top = child.getBottom() + lp.bottomMargin;
                // Spans the parent's width inside its left and right padding.
                c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, paint);
            } else {
                // Vertical strip just right of the child, past its right margin, spanning the
                // parent's height inside its padding.
                int left = child.getRight() + lp.rightMargin;
                c.drawRect(left, parent.getPaddingTop(), left + height, parent.getHeight() - parent.getPaddingBottom(), paint);
            }
        }
    }
}
