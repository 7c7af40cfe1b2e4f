/*
 * Signals that every page of the document has been drawn.
 */
package com.lannorel.pdf.view.listener;

/**
 * 文档所有页都已绘制完成回调
 */
public interface OnDrawAllListener {
    void onDrawAll();
}
