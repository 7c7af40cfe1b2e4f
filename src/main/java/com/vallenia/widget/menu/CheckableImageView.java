/*
 * ImageView that carries a checked state and reflects it in its drawable state. Changing the flag
 * triggers refreshDrawableState, which calls onCreateDrawableState, where state_checked is added,
 * so state-list drawables switch their images.
 */
package com.vallenia.widget.menu;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * 可选中的ImageView，选中时带 state_checked 状态
 */
public class CheckableImageView extends ImageView implements Checkable {
    /**
     * One-element set merged into the drawable state while the view is checked.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};
    private boolean checked;

    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // Skips the refresh when nothing changes, so repeated calls with the same value cost
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that mergeDrawableStates has room for state_checked.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        // Unchecked views return the parent's state unchanged.
        if (checked) mergeDrawableStates(state, CHECKED_STATE_SET);
        return state;
    }
}
