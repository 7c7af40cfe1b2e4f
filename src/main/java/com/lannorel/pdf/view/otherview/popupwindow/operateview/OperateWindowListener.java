/*
 * Callbacks that receive extracted text, one for each action: copying, translating, sharing, or
 * adding highlight, underline and strikeout annotations.
 */
package com.lannorel.pdf.view.otherview.popupwindow.operateview;

public interface OperateWindowListener {
    void getAllText(String text);

    void getSelectText(String text);

    void getTranslateText(String text);

    void highlightText(String text);

    void strikeoutText(String text);

    void shareText(String text);

    void underLineText(String text);
}
