/*
 * Names which page dimension a layout fits to the view.
 */
package com.lannorel.pdf.utils;

/**
 * 页面适配方式：按宽、按高、宽高都适配
 */
public enum FitPolicy {
    WIDTH, HEIGHT, BOTH
}
