/*
 * Receives the throwable raised when a document fails to open.
 */
package com.lannorel.pdf.view.listener;

/**
 * 文档打开失败回调
 */
public interface OnErrorListener {
    void onError(Throwable t);
}
