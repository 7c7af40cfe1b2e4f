/*
 * Callback fired with a boolean after tool, select and undo taps.
 */
package com.vallenia.widget.menu;

/**
 * 获取用户当前选取的模式
 */
public interface OnModeListener {
    void onMode(Boolean expand);
}
