/*
 * Item animator with change animations turned off, so updated items rebind in place instead of
 * cross-fading.
 */
package com.vallenia.widget.menu;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * 刷新时不做透明度渐变的动画
 */
public class NoAlphaItemAnimator extends DefaultItemAnimator {
    public NoAlphaItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
