/*
 * Receives a tapped annotation's mode, note text, colour and two long values.
 */
package com.lannorel.pdf.view.listener;

import com.lannorel.pdf.utils.AnnotationMode;

/**
 * 点中注释的便签内容回调
 */
public interface OnAnnotateNoteListener {
    void onAnnotateNote(AnnotationMode mode, String content, int color, long annotationList, long annotation);
}
