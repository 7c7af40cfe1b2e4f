/*
 * Turns a text selection on a PDF page into a strike-out markup annotation, and reloads an
 * existing strike-out so its rectangles can be drawn and acted on. getPointSelectRect is called
 * once per tap: the first tap fixes a start character cursor, later taps set the end, and each
 * complete range yields per-character boxes merged into mergeSelectCharRect for drawing.
 * strikeThroughSelect then, on a background thread, creates the annotation and popup, writes the
 * rectangles as quad points, and posts a refresh and clean() to the UI thread. pointStrikeThrough
 * reads the quad points back, fills the PDF-space and transformed rectangle lists, and shows the
 * operation window. All state lives in one shared singleton, so clean() between operations resets
 * its cursors, handles and lists.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.annots.PDFAnnotation;
import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.model.annotate.PDFAnno;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.annotation.strikeout.StrikeoutMarkupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements TaskDeal so callers can reset it via clean(); obtain it through getInstance(), since
 * the background tasks write their results back into that shared instance.
 */
public class StrikeThroughTaskTool implements TaskDeal {
    private static final String TAG = "StrikeThroughTaskTool";
    /**
     * Unmerged character boxes from the last complete cursor range, replaced by a new list on each
     * successful getPointSelectRect call.
     */
    public List<RectF> selectCharRect = new ArrayList<>();
    /**
     * Merged form of selectCharRect built by CommonTool.mergeSelectRect; StrikeoutSelectRect
     * annotates from this list, and the posted cleanup in strikeThroughSelect clears it when it is
     * the list passed in.
     */
    public List<RectF> mergeSelectCharRect = new ArrayList<>();
    /**
     * Handles of the current strike-out annotation and of the page's annotation list; 0 means
     * none, and clean() resets both to 0.
     */
    private long annotate = 0;
    private long annotationList = 0;
    /**
     * Tap cursors, -1 meaning not yet set. The first valid tap fills startCursor, each later one
     * overwrites endCursor.
     */
    private int startCursor = -1;
    private int endCursor = -1;
    private int page;
    private PDFDocument pdfDocument;
    private PDFView pdfView;
    /**
     * Copy of the last ordered range that produced boxes; strikeThroughSelect reads these rather
     * than startCursor and endCursor.
     */
    private int SelectCursorStart = -1;
    private int SelectCursorEnd = -1;
    private StrikeoutMarkupWindow markupWindow;
    /**
     * Rectangles of a loaded annotation after transformCoordinateRectF with false; these are what
     * getScreenAnnotationListRect maps to the screen.
     */
    private CopyOnWriteArrayList<RectF> originListRect;
    /**
     * The same rectangles in the annotation's own point coordinates, used by getSelectText to find
     * the struck-through characters.
     */
    private CopyOnWriteArrayList<RectF> pdfOriginListRect;

    /**
     * Holder-class idiom: the instance is created when StrikeThroughHolder is first loaded, on the
     * first call here.
     */
    public static StrikeThroughTaskTool getInstance() {
        return StrikeThroughHolder.INSTANCE;
    }

    /**
     * Strikes out the current merged selection; the list is read on a background thread and
     * cleared later on the UI thread.
     */
    public void StrikeoutSelectRect(PDFView pdfView) {
        strikeThroughSelect(pdfView, mergeSelectCharRect);
    }

    @Override
    public void clean() {
        if (originListRect != null) {
            originListRect.clear();
        }
        if (pdfOriginListRect != null) {
            pdfOriginListRect.clear();
        }
        annotate = 0;
        annotationList = 0;
        if (selectCharRect != null)
            selectCharRect.clear();
        if (mergeSelectCharRect != null)
            mergeSelectCharRect.clear();
        startCursor = -1;
        endCursor = -1;
        SelectCursorStart = -1;
        SelectCursorEnd = -1;
        page = 0;
        // Dismissal is posted, so the window closes after this returns; nothing happens if no
        // pdfView has been recorded yet.
        dismissOperateWindow();
    }

    /**
     * Posts the dismissal to pdfView's thread, so it can be called from any thread once
     * pointStrikeThrough has stored a view.
     */
    public void dismissOperateWindow() {
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if (markupWindow != null && markupWindow.isShowing())
                        markupWindow.dismiss();
                }
            });
        }
    }

    public long getAnnotate() {
        return annotate;
    }

    public long getAnnotationList() {
        return annotationList;
    }

    public List<RectF> getOriginSelectRectF() {
        return originListRect;
    }

    /**
     * Bounding box of all loaded annotation rectangles; RectF.union on an empty rectangle takes
     * the other rectangle, so the first element seeds the result. An absent or empty list gives an
     * empty RectF.
     */
    public RectF getOriginSelectRectFWhole() {
        if (originListRect != null && originListRect.size() > 0) {
            RectF rectF = new RectF();
            for (RectF r : originListRect) {
                rectF.union(r);
            }
            return rectF;
        } else {
            return new RectF();
        }

    }

    /**
     * @param pdfView PdfView
     * @param downX   X
     * @param downY   Y
     */
    public void getPointSelectRect(final PDFView pdfView, float downX, float downY) {
        // Scroll offsets are taken as absolute values so adding the tap position gives the
        // document-wide offset along the scroll axis, from which the page under the tap is found.
        float offsetX = Math.abs(pdfView.getCurrentXOffset());
        float offsetY = Math.abs(pdfView.getCurrentYOffset());
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfView.isSwipeVertical()) {
            page = pdfView.pdfLayoutManager.getPageAtOffset(offsetY + downY, pdfView.getZoom());
        } else {
            page = pdfView.pdfLayoutManager.getPageAtOffset(offsetX + downX, pdfView.getZoom());
        }
        // Records the page so later getSelectPage() calls, such as in strikeThroughSelect and
        // getSelectText, use it.
        pdfView.setSelectPage(page);
        PointF selectPdfPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, downX, downY);
        // A null point means the tap could not be mapped onto the page; the cursors are left
        // unchanged.
        if (selectPdfPoint == null) {
            return;
        }
        int thisIndex = PDFCoreTool.getInstance().getPointCursor(pdfDocument, page, selectPdfPoint);
        // A negative cursor means no character under the tap, so the tap is ignored rather than
        // used as start or end.
        if (thisIndex < 0) {
            return;
        }
        if (startCursor == -1) {
            startCursor = thisIndex;
        } else {
            endCursor = thisIndex;
        }
        if (startCursor < 0) {
            return;
        }
        // On the first tap only startCursor is set, so the method stops here and waits for another
        // tap.
        if (endCursor < 0) {
            return;
        }
        // Keeps startCursor no greater than endCursor whatever the tap order; taps at cursor 40
        // then 12 give start 12, end 40. A third tap replaces only endCursor and may be swapped
        // again.
        if (endCursor < startCursor) {
            int Swap = startCursor;
            startCursor = endCursor;
            endCursor = Swap;
        }
        // The core call takes the cursor range and returns the box count; a negative count aborts
        // and leaves the previous boxes in place.
        int charCounts = PDFCoreTool.getInstance().getSelectCharBox(pdfDocument, page, new int[]{startCursor, endCursor});
        if (charCounts < 0) {
            return;
        }
        SizeF pdfPageSizeF = pdfView.pdfLayoutManager.getPageSize(page);
        float width = pdfPageSizeF.getWidth();
        float height = pdfPageSizeF.getHeight();
        // A render matrix for the whole page at origin 0,0 and the page's layout size, passed with
        // the count to fetch the box rectangles.
        long iMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) width, (int) height);
        RectF[] rectFS = PDFCoreTool.getInstance().getSelectCharBoxRect(pdfDocument, page, iMatrix, charCounts);
        selectCharRect = new ArrayList<>(Arrays.asList(rectFS));
        SelectCursorStart = startCursor;
        SelectCursorEnd = endCursor;
        // Merges the per-character boxes into mergeSelectCharRect for drawing and for
        // StrikeoutSelectRect.
        CommonTool.getInstance().mergeSelectRect(selectCharRect, mergeSelectCharRect);
        // Redraw goes through post so it runs on the view's thread after the lists are updated.
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                pdfView.redraw();
            }
        });
    }

    /**
     * Returns null until an annotation has been loaded by pointStrikeThrough.
     */
    public List<RectF> getScreenAnnotationListRect(PDFView pdfView) {
        if (originListRect == null || pdfView == null)
            return null;
        return CommonTool.getInstance().getScreenListRect(originListRect, pdfView);
    }

    /**
     * Screen form of the merged selection; null if the view is null.
     */
    public List<RectF> getSelectAnnotationRect(PDFView pdfView) {
        if (mergeSelectCharRect == null || pdfView == null)
            return null;
        return CommonTool.getInstance().getScreenListRect(mergeSelectCharRect, pdfView);
    }

    /**
     * Recovers the text under a loaded annotation: for each stored rectangle a horizontal segment
     * through its vertical middle becomes a cursor pair on the selected page, and the characters
     * are appended in rectangle order. Empty string when nothing is loaded.
     */
    public String getSelectText() {
        StringBuilder StringBuilder = new StringBuilder();
        if (pdfOriginListRect != null && pdfOriginListRect.size() > 0) {
            if (pdfView != null && pdfView.pdfLayoutManager != null) {
                for (RectF r : pdfOriginListRect) {
                    //求出选中矩形框中间位置线段
                    LogTool.d(TAG, "rectf " + r.toString() + " " + r.height());
                    // A rectangle with top 100 and bottom 112 gives a segment at y = 106 from its
                    // left to its right edge.
                    PointF start = new PointF(r.left, r.top + r.height() / 2f);
                    PointF end = new PointF(r.right, r.top + r.height() / 2f);
                    LogTool.d(TAG, "start " + start.toString() + " end " + end.toString());
                    int[] selectCursor = PDFCoreTool.getInstance().getSelectCursor(pdfView.pdfLayoutManager.getPdfDocument(), pdfView.getSelectPage(), start, end);
                    LogTool.d(TAG, "page " + pdfView.getSelectPage());
                    LogTool.d(TAG, "selectCursor " + selectCursor[0] + " " + selectCursor[1]);
                    StringBuilder.append(PDFCoreTool.getInstance().getSelectChar(pdfView.pdfLayoutManager.getPdfDocument(), pdfView.getSelectPage(), selectCursor));
                }
            }
        }
        return StringBuilder.toString();
    }

    /**
     * Loads an existing strike-out annotation for display and editing; a null view or a 0 handle
     * returns at once and leaves current state untouched.
     */
    public void pointStrikeThrough(final PDFView pdfView, final long annotationList, final long annotation) {
        if (pdfView == null)
            return;
        if (annotationList == 0 || annotation == 0) {
            return;
        }
        // clean() runs before the new view is stored, so any pending window dismissal goes through
        // the previously recorded view.
        clean();
        this.pdfView = pdfView;
        this.annotate = annotation;
        this.annotationList = annotationList;
        // Each rectangle is stored as four points, that is eight floats.
        int pointCounts = PDFAnnotation.getInstance().getPointCounts(annotation);
        LogTool.d(TAG, "pointCounts " + pointCounts);
        if (pointCounts > 0) {
            // Two floats per point.
            float[] pointArray = new float[pointCounts * 2];
            //获取PDF大小参数
            SizeF sizeF = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
            PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();

            int counts = PDFAnnotation.getInstance().getPoints(annotation, pointArray, pointArray.length);
            if (counts > 0) {
                originListRect = new CopyOnWriteArrayList<>();
                pdfOriginListRect = new CopyOnWriteArrayList<>();
                // With 8 points there are 2 rectangles; rectangle 1 takes left and top from floats
                // 8 and 9, right from 10 and bottom from 13, matching the top-left, top-right,
                // bottom-left order written by strikeThroughSelect.
                int rectCounts = pointCounts / 4;
                LogTool.d(TAG, "rectCount " + rectCounts);
                //绘制不同段的highlight数据
                for (int i = 0; i < rectCounts; i++) {
                    RectF rectF = new RectF();
                    rectF.left = pointArray[i * 8];
                    rectF.top = pointArray[i * 8 + 1];
                    rectF.right = pointArray[i * 8 + 2];
                    rectF.bottom = pointArray[i * 8 + 5];
                    pdfOriginListRect.add(rectF);
                    LogTool.d(TAG, "before " + rectF);
                    // The false flag is the opposite setting to the true used when creating, and
                    // gives the rectangle kept in originListRect.
                    long iMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) sizeF.getWidth(), (int) sizeF.getHeight());
                    RectF originF = PDFCoreTool.getInstance().transformCoordinateRectF(iMatrix, rectF, false);
                    //逆向转换坐标
                    LogTool.d(TAG, "after " + originF.toString());
                    originListRect.add(originF);
                }
            }
            // The window is placed at the screen rectangle of AnnotationTaskTool's origin
            // rectangle; if that cannot be mapped, any shown window is dismissed.
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    RectF screenRect = CommonTool.getInstance()
                            .getScreenRect(AnnotationTaskTool.getInstance()
                                    .getOriginRect(), pdfView);
                    if (screenRect != null) {
                        if (markupWindow == null) {
                            markupWindow = new StrikeoutMarkupWindow(pdfView);
                        }
                        // The window is told which annotation and list it acts on before being
                        // shown.
                        markupWindow.setAnnotationList(annotationList);
                        markupWindow.setAnnotation(annotation);
                        showOperateWindow(pdfView, screenRect);
                    } else {
                        dismissOperateWindow();
                    }
                }
            });
        } else {
            // An annotation with no points clears state again and only redraws, so no window is
            // shown.
            clean();
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                }
            });
        }
    }

    /**
     * Creates the window lazily, then shows it at viewRect or moves it there.
     */
    public void showOperateWindow(PDFView pdfView, RectF viewRect) {
        if (pdfView == null) {
            return;
        }
        StrikeoutMarkupWindow strikeoutAnnotationWindow = null;
        if (markupWindow == null) {
            markupWindow = new StrikeoutMarkupWindow(pdfView);
            strikeoutAnnotationWindow = markupWindow;
        } else {
            strikeoutAnnotationWindow = markupWindow;
        }
        // The third argument is true only when the window is not yet showing.
        strikeoutAnnotationWindow.showOrUpdate(pdfView, viewRect, !strikeoutAnnotationWindow.isShowing());
    }

    /**
     * Creates a strike-out annotation from the given rectangles on a background thread; a null or
     * empty list does nothing. The annotation goes on the page from pdfView.getSelectPage(), which
     * getPointSelectRect sets.
     */
    public void strikeThroughSelect(final PDFView pdfView, final List<RectF> select) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null)
                    return;
                if (pdfView.pdfLayoutManager == null)
                    return;
                if (select != null && select.size() > 0) {
                    PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    PDFCoreTool.getInstance().getSelectChar(pdfDocument, page, new int[]{SelectCursorStart, SelectCursorEnd});
                    // Annotation list of the selected page; the new annotation and its popup are
                    // both added to it.
                    long annotation = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                    // 13: strike-out annotation type
                    long strike = AnnotationTaskTool.getInstance().addAnnotation(annotation, 13);
                    long popup = AnnotationTaskTool.getInstance().addPopup(annotation);
                    // If either creation returns 0 the task stops; the list is not cleared and
                    // clean() is not run.
                    if (strike == 0 || popup == 0) {
                        return;
                    }
                    // Writes through getInstance() so the shared instance reports the new handles
                    // until the posted clean() resets them.
                    StrikeThroughTaskTool.getInstance().annotate = strike;
                    StrikeThroughTaskTool.getInstance().annotationList = annotation;
                    AnnotationTaskTool.getInstance().linkPopup(strike, popup);
                    // Eight floats per rectangle: top-left, top-right, bottom-left and
                    // bottom-right corners after transforming with true. Three rectangles give 24
                    // floats and a point count of 12.
                    float[] highlightPointArray = new float[select.size() * 8];
                    for (int i = 0; i < select.size(); i++) {
                        //获取PDF大小参数
                        SizeF sizeF = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                        long iMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) sizeF.getWidth(), (int) sizeF.getHeight());
                        RectF rectF = select.get(i);
                        if (rectF == null)
                            continue;
                        //重置坐标位置
                        RectF originF = PDFCoreTool.getInstance().transformCoordinateRectF(iMatrix, rectF, true);
                        LogTool.d("高亮 ", originF.toString());
                        highlightPointArray[i * 8] = originF.left;
                        highlightPointArray[i * 8 + 1] = originF.top;
                        highlightPointArray[i * 8 + 2] = originF.right;
                        highlightPointArray[i * 8 + 3] = originF.top;
                        highlightPointArray[i * 8 + 4] = originF.left;
                        highlightPointArray[i * 8 + 5] = originF.bottom;
                        highlightPointArray[i * 8 + 6] = originF.right;
                        highlightPointArray[i * 8 + 7] = originF.bottom;
                    }
                    PDFAnno pdfAnno = new PDFAnno();
                    pdfAnno.setAnnotationInstance(strike);
                    // The current time in milliseconds serves as the annotation's name.
                    pdfAnno.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                    pdfAnno.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                    pdfAnno.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.strikeout.name(), Const.annotationStrikeoutColor));
                    pdfAnno.setDate(Util.getTimePDFAnnotation());
                    pdfAnno.setCreateOrModify(0);
                    pdfAnno.setPoints(highlightPointArray);
                    pdfAnno.setPointsCount(select.size() * 4);
                    // Hands the collected name, author, colour, date and quad points to the
                    // annotation tool in one call.
                    PDFAnnotationTool.getInstance().setAnnotationCommonInfo(pdfAnno);
                    // Back on the UI thread: refresh annotations, empty the caller's list and
                    // reset the selection state.
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.refreshAnno();
                            select.clear();
                            clean();
                        }
                    });
                }

            }
        });
    }

    /**
     * Same steps as the two-argument form, but also stores plainText as the new annotation's
     * contents.
     */
    public void strikeThroughSelect(final PDFView pdfView, final List<RectF> select, final String plainText) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (select != null && select.size() > 0) {
                    PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    long annotation = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                    // 13: strike-out annotation type
                    long strike = AnnotationTaskTool.getInstance().addAnnotation(annotation, 13);
                    long popup = AnnotationTaskTool.getInstance().addPopup(annotation);
                    if (strike == 0 || popup == 0) {
                        return;
                    }
                    StrikeThroughTaskTool.getInstance().annotate = strike;
                    StrikeThroughTaskTool.getInstance().annotationList = annotation;
                    AnnotationTaskTool.getInstance().linkPopup(strike, popup);
                    float[] highlightPointArray = new float[select.size() * 8];
                    for (int i = 0; i < select.size(); i++) {
                        //获取PDF大小参数
                        SizeF sizeF = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                        long iMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) sizeF.getWidth(), (int) sizeF.getHeight());
                        RectF rectF = select.get(i);
                        if (rectF == null)
                            continue;
                        //重置坐标位置
                        RectF originF = PDFCoreTool.getInstance().transformCoordinateRectF(iMatrix, rectF, true);
                        LogTool.d("高亮 ", originF.toString());
                        highlightPointArray[i * 8] = originF.left;
                        highlightPointArray[i * 8 + 1] = originF.top;
                        highlightPointArray[i * 8 + 2] = originF.right;
                        highlightPointArray[i * 8 + 3] = originF.top;
                        highlightPointArray[i * 8 + 4] = originF.left;
                        highlightPointArray[i * 8 + 5] = originF.bottom;
                        highlightPointArray[i * 8 + 6] = originF.right;
                        highlightPointArray[i * 8 + 7] = originF.bottom;
                    }
                    PDFAnno pdfAnno = new PDFAnno();
                    pdfAnno.setAnnotationInstance(strike);
                    pdfAnno.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                    pdfAnno.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                    pdfAnno.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.strikeout.name(), Const.annotationStrikeoutColor));
                    pdfAnno.setDate(Util.getTimePDFAnnotation());
                    pdfAnno.setCreateOrModify(0);
                    pdfAnno.setPoints(highlightPointArray);
                    pdfAnno.setPointsCount(select.size() * 4);
                    PDFAnnotationTool.getInstance().setAnnotationCommonInfo(pdfAnno);
                    // Contents are set on the new strike handle after the common info.
                    PDFAnnotationTool.getInstance().setAnnotationContents(strike, plainText);
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            pdfView.refreshAnno();
                            select.clear();
                            clean();
                        }
                    });
                }
            }
        });
    }

    /**
     * Holds the lazily created singleton; class initialisation makes the creation happen once.
     */
    private static class StrikeThroughHolder {
        public static final StrikeThroughTaskTool INSTANCE = new StrikeThroughTaskTool();

    }
}
