/*
 * Grid decoration that puts equal spacing around every item.
 */
package com.vallenia.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

//网格列表的间距
public class RecycleGridDivider extends RecyclerView.ItemDecoration {
    private final int space;

    public RecycleGridDivider(int space) {
        this.space = space;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Half the space on each side: with space 20, each side gets 10, so two neighbours
        // together are 20 apart while the outer edges get only 10. Integer division drops odd
        // remainders, so 15 gives 7 per side.
        outRect.set(space / 2, space / 2, space / 2, space / 2);
    }
}
