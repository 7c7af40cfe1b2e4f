/*
 * Receives the touch event that hit the trial watermark.
 */
package com.lannorel.pdf.view.listener;

import android.view.MotionEvent;

/**
 * 点中试用水印回调
 */
public interface OnTrailMarkListener {
    void onTrailMark(MotionEvent event);
}
