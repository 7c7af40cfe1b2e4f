/*
 * Receives selected text for translation with its mode, rectangle and x/y position.
 */
package com.lannorel.pdf.view.listener;

import android.graphics.RectF;

import com.lannorel.pdf.utils.AnnotationMode;

/**
 * 选中文字翻译回调
 */
public interface OnTranslateTextListener {
    void onTranslateText(AnnotationMode mode, String text, RectF rectF, int x, int y);
}
