/*
 * Receives scroll start and end, the page with its fractional offset, and view offsets.
 */
package com.lannorel.pdf.view.listener;

/**
 * 页面滚动回调
 */
public interface OnPageScrollListener {
    void onPageStartScrolled();

    void onPageScrolled(int page, float positionOffset);

    void onPageEndScrolled();

    void onViewScrolled(float xOffset, float yOffset);
}
