/*
 * Lets the user drag a rectangle over a page and picks the annotations it covers. pointStart
 * clears earlier state, records the start point and loads every annotation of the page under it.
 * pointMove updates the drag rectangle in content coordinates for drawing. pointUp maps the start
 * and end points to PDF space and collects matching annotations with their combined bounds. A
 * non-empty result opens a MarkupWindow over those bounds; otherwise everything is cleared. Work
 * runs on the background thread, and window changes are posted through the view.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.annotation.MarkupWindow;

import java.util.ArrayList;
import java.util.List;

public class SelectAnnotationTool implements TaskDeal {
    private final static String TAG = "SelectAnnotationTool";

    private RectF showRect;
    private long annotationList;
    /**
     * Pointers of the annotations hit by the last selection. The list is emptied only by clean.
     */
    private List<Long> selectAnnotation = new ArrayList<>();
    /**
     * The first element of each entry is an annotation pointer. The list is loaded in pointStart
     * for the start page.
     */
    private List<Long[]> allAnnotationByAnnotationList;

    private PDFView pdfView;
    /**
     * Drag rectangle in content coordinates, that is, screen position minus scroll offset. It is
     * read through getRectF and emptied when the finger lifts.
     */
    private final RectF rectF = new RectF();
    /**
     * Raw screen position of the press, from which the start page and the PDF start point are
     * computed.
     */
    private float screenStartX;
    private float screenStartY;
    /**
     * The coordinates without offset
     */
    private float startX;
    private float startY;

    private MarkupWindow markupWindow;

    private static class SelectHolder {
        public final static SelectAnnotationTool INSTANCE = new SelectAnnotationTool();
    }

    public static SelectAnnotationTool getInstance() {
        return SelectHolder.INSTANCE;
    }

    /**
     * Get the annotation in this range
     *
     * @param pdfView
     * @param screenX
     * @param screenY
     */
    private void getSelect(PDFView pdfView, float screenX, float screenY) {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        //start page
        int page = CommonTool.getInstance().getPointPage(pdfView, screenStartX, screenStartY);
        //pdf start point
        PointF pdfStartPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, screenStartX, screenStartY);
        //pdf end point
        PointF pdfEndPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, screenX, screenY);
        if (pdfStartPoint == null || pdfEndPoint == null) {
            return;
        }
        //The rectangle of the pdf selection area
        RectF select = new RectF(pdfStartPoint.x, pdfStartPoint.y, pdfEndPoint.x, pdfEndPoint.y);
        Util.normalRect(select);
        //All selected annotations and encompassing rectangles
        RectF showRect = new RectF();
        if (allAnnotationByAnnotationList != null && allAnnotationByAnnotationList.size() > 0) {
            for (Long[] index : allAnnotationByAnnotationList) {
                long annotation = index[0];
                if (annotation == 0)
                    continue;
                int type = PDFAnnotationTool.getInstance().getAnnotationType(annotation);
                // Types 10, 11, 13 and 1 count when their bounding rectangle intersects the
                // selection. Type 9 is tested by its ink points instead, so a stroke whose bounds
                // overlap but whose points lie outside is not picked.
                if ((type == 10 || type == 11 || type == 13 || type == 1)) {
                    //Comment area
                    RectF annotationRect = PDFAnnotationTool.getInstance().getAnnotationRect(annotation);
                    Util.normalRect(annotationRect);
                    //Intersection with annotations
                    if (RectF.intersects(select, annotationRect)) {
                        selectAnnotation.add(annotation);
                        // union on an empty RectF takes the other rectangle as it is, so the first
                        // hit sets the bounds and later hits grow them.
                        showRect.union(annotationRect);
                    }
                }
                //brush
                if (type == 9) {
                    //graffiti
                    if (PDFAnnotationTool.getInstance().isInkPointInRect(annotation, select)) {
                        RectF annotationRect = PDFAnnotationTool.getInstance().getAnnotationRect(annotation);
                        selectAnnotation.add(annotation);
                        Util.normalRect(annotationRect);
                        showRect.union(annotationRect);
                    }
                }
            }
        }

        SizeF scaledSize = pdfView.pdfLayoutManager.pageSizes.get(page);
        // The render matrix uses the page's unscaled size, rounded by adding 0.5 before truncation
        // (612.4 becomes 612, 612.6 becomes 613). It maps the PDF bounds into page space, and
        // getShowRect later converts them to screen.
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) (scaledSize.getWidth() + 0.5f), (int) (scaledSize.getHeight() + 0.5f));
        this.showRect = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, showRect, false);
        Util.normalRect(this.showRect);
        // An empty result closes the window and redraws, so a drag over empty space dismisses an
        // earlier menu.
        if (this.showRect != null && !this.showRect.isEmpty()) {
            //Create the window once
            if (markupWindow == null) {
                markupWindow = new MarkupWindow(pdfView);
            }
            //Display popup Windows
            markupWindow.setAnnotationList(annotationList);
            markupWindow.setAnnotation(selectAnnotation);
            showOperateWindow(pdfView, getShowRect(pdfView));
        } else {
            clean();
            pdfView.postRedraw();
        }
    }

    private void getSelectAllAnnotation(PDFView pdfView, float screenX, float screenY) {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        //start page
        int page = CommonTool.getInstance().getPointPage(pdfView, screenStartX, screenStartY);
        //Gets all annotations on the selected page
        annotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, page);
        allAnnotationByAnnotationList = PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationList(annotationList);
    }

    @Override
    public void clean() {
        // Resets the selection state. markupWindow is kept for reuse and is only dismissed.
        annotationList = 0;
        rectF.setEmpty();
        selectAnnotation.clear();
        showRect = null;
        //close window
        dismissOperateWindow();
    }

    /**
     * Close the toolbar
     */
    public void dismissOperateWindow() {
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if (markupWindow != null && markupWindow.isShowing()) {
                        markupWindow.dismiss();
                    }
                }
            });
        }
    }

    /**
     * Get the canvas rectangle
     *
     * @return getRectF
     */
    public RectF getRectF() {
        return rectF;
    }

    /**
     * Get the selection rectangle in screen coordinates
     *
     * @return the screen rectangle, or null if nothing is selected
     */
    public RectF getShowRect(PDFView pdfView) {
        // showRect stays null until a selection with non-empty bounds exists.
        if (showRect != null) {
            return CommonTool.getInstance().getScreenRect(showRect, pdfView);
        }
        return null;
    }

    /**
     * Move the finger
     *
     * @param pdfView
     * @param x
     * @param y
     */
    public void pointMove(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                getInstance().pdfView = pdfView;
                // Subtracting the scroll offset keeps the rectangle fixed to the content if the
                // view scrolls during the drag.
                float screenOffX = x - pdfView.getCurrentXOffset();
                float screenOffY = y - pdfView.getCurrentYOffset();
                rectF.set(startX, startY, screenOffX, screenOffY);
                Util.normalRect(rectF);

                if (pdfView != null)
                    pdfView.postRedraw();
            }
        });
    }


    /**
     * Press your finger
     *
     * @param pdfView
     * @param x
     * @param y
     */
    public void pointStart(final PDFView pdfView, final float x, final float y) {
        // clean runs on the caller's thread before the background task is queued, so an earlier
        // selection and window are cleared before the new start point is recorded.
        clean();
        //When you press down the screen to select the artboard
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                getInstance().pdfView = pdfView;
                AnnotationTaskTool.getInstance().setPdfView(pdfView);
                getInstance().screenStartX = x;
                getInstance().screenStartY = y;

                float screenOffX = screenStartX - pdfView.getCurrentXOffset();
                float screenOffY = screenStartY - pdfView.getCurrentYOffset();
                // Loads the page's annotations before storing the start point. The page is taken
                // from the raw screen start.
                getSelectAllAnnotation(pdfView, screenOffX, screenOffY);
                getInstance().startX = screenOffX;
                getInstance().startY = screenOffY;
                if (pdfView != null)
                    pdfView.postRedraw();
            }
        });
    }

    /**
     * Lift your finger to trigger selection
     *
     * @param pdfView
     * @param x
     * @param y
     */
    public void pointUp(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                getInstance().pdfView = pdfView;
                // The drag rectangle is emptied so that the redraw shows only the selection
                // result.
                rectF.setEmpty();
                getSelect(pdfView, x, y);
                pdfView.postRedraw();
            }
        });
    }


    /**
     * Display the TOP window
     *
     * @param pdfView
     * @param rect
     */
    public void showOperateWindow(final PDFView pdfView, final RectF rect) {
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    // The window is created on first use on the view's queue. showOrUpdate gets
                    // true only when the window is not yet visible.
                    if (markupWindow == null) {
                        markupWindow = new MarkupWindow(pdfView);
                    }
                    markupWindow.showOrUpdate(pdfView, rect, !markupWindow.isShowing());
                }
            });
        }
    }
}
