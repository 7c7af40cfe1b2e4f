/*
 * Decides whether a tap on the view lands on a page's watermark. It finds the page under the tap
 * along the scroll axis and marks it as the selected page. It then converts the tap to PDF
 * coordinates and asks the core whether that point lies inside the watermark.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.PointF;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFPage;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.view.PDFView;

/**
 * 水印
 */
public class WaterMarkTaskTool implements TaskDeal {
    /**
     * Overwritten on every clickWaterMark call; clean leaves it untouched.
     */
    private int page;

    private static class WaterMarkTask {
        public static final WaterMarkTaskTool INSTANCE = new WaterMarkTaskTool();
    }

    public static WaterMarkTaskTool getInstance() {
        return WaterMarkTaskTool.WaterMarkTask.INSTANCE;
    }

    @Override
    public void clean() {

    }

    /**
     * Returns false when the view has no layout manager, the tap cannot be mapped to the page, or
     * the page's native pointer is 0. setSelectPage has already run by then, even when the result
     * is false.
     */
    public boolean clickWaterMark(final PDFView pdfView, final float x, final float y) {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return false;
        }
        float offsetX = Math.abs(pdfView.getCurrentXOffset());
        float offsetY = Math.abs(pdfView.getCurrentYOffset());

        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfView.isSwipeVertical()) {//垂直
            // In vertical mode the tap y plus the absolute scroll offset picks the page; in
            // horizontal mode x is used.
            page = pdfView.pdfLayoutManager.getPageAtOffset(y + offsetY, pdfView.getZoom());
        } else {//水平
            page = pdfView.pdfLayoutManager.getPageAtOffset(x + offsetX, pdfView.getZoom());
        }
        pdfView.setSelectPage(page);
        PointF mPointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
        PDFPage pdfPage = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, page, true);
        //将屏幕上的点击坐标转化为pdf坐标，然后判断是否点中水印
        if (mPointF == null || pdfPage.nativePagesPtr == 0) {
            return false;
        }
        return PDFCoreTool.getInstance().clickInWaterMark(pdfPage.nativePagesPtr, mPointF.x, mPointF.y);
    }

}
