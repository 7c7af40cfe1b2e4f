/*
 * Hands text pulled from a document to one of four uses: all, selected, translate or share.
 */
package com.lannorel.pdf.tools.task;

/**
 * 获取文字后的回调
 */
public interface OnGetTextListener {
    void getAllText(String text);

    void getSelectText(String text);

    void getTranslateText(String text);

    void shareText(String text);
}
