package com.lannorel.pdf.view.otherview.seekbar;

import com.lannorel.pdf.view.PDFView;

/**
 * Seek bar control bound to a PDFView, which it receives through setupLayout.
 */
public interface SeekBarHandle {

    /**
     * 设置滚动
     * @param offset 滚动
     */
    void setScroll(float offset);

    /**
     * 设置展示指定页
     * @param pageNum 指定页
     */
    void setPageNum(int pageNum);

    void setupLayout(PDFView pdfView);

    void destroyLayout();

    void show();

    void hide();

    void hideDelayed();

    /**
     * 重置 layout
     */
    void resetLayout();

    /**
     * 是否正在展示
     * @return true-正在展示
     */
    boolean shown();
}
