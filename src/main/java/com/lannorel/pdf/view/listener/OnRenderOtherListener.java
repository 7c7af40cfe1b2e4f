/*
 * Receives the page number each time a page finishes rendering.
 */
package com.lannorel.pdf.view.listener;

/**
 * 页面渲染完成回调
 */
public interface OnRenderOtherListener {
    void onRenderedComplete(int page);
}
