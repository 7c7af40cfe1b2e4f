/*
 * Clickable text span that draws its link text in a fixed colour with no underline; subclasses
 * supply onClick.
 */
package com.vallenia.widget;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;

//协议、政策链接文字：主题蓝色，无下划线
public abstract class RecordClickSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        // The colour string is parsed again on every draw-state update, and no underline is drawn.
        ds.setColor(Color.parseColor("#3993F4"));
        ds.setUnderlineText(false);
    }
}
