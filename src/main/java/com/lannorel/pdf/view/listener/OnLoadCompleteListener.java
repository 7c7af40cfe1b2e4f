/*
 * Receives the page count after a document has loaded.
 */
package com.lannorel.pdf.view.listener;

/**
 * 文档加载完成回调
 */
public interface OnLoadCompleteListener {
    void loadComplete(int pageCount);
}
