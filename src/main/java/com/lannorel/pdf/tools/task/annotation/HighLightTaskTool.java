/*
 * Turns text selections on a PDF page into highlight annotations, and loads an existing highlight
 * so its action popup can be shown. Taps feed getPointSelectRect, which builds a character range
 * and per-character boxes, merges them and redraws. highLightSelectRect or the public
 * highLightSelect then write the merged boxes as quad points through the native core on
 * BackgroundThread, and post refresh and clean back to the view's thread. pointHighLight goes the
 * other way: it reads quad points from an annotation handle into rectangles and anchors
 * HighlightMarkupWindow on them. The native handles, cursors and rectangle lists live in one
 * shared singleton and are cleared together by clean.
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
import com.lannorel.pdf.view.otherview.popupwindow.annotation.highlight.HighlightMarkupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton shared by the view and the popup window; all selection and annotation state lives in
 * its fields, so only one highlight can be in progress at a time.
 */
public class HighLightTaskTool implements TaskDeal {

    private static final String TAG = HighLightTaskTool.class.getSimpleName();

    /**
     * Uses the holder idiom: the instance is built on first call, and the JVM's class
     * initialisation makes that creation happen once even across threads.
     */
    public static HighLightTaskTool getInstance() {
        return HighLightTaskTool.HighLightHolder.INSTANCE;
    }

    /**
     * Raw character boxes of the current range, from the native core, in the coordinate space of
     * the page-size render matrix.
     */
    public List<RectF> selectCharRect = new ArrayList();
    /**
     * Boxes from selectCharRect after CommonTool.mergeSelectRect; these are what get drawn and
     * written into a new annotation.
     */
    public List<RectF> mergeSelectCharRect = new ArrayList<>();
    /**
     * Native handles of the current annotation and of its page's annotation list; 0 means none is
     * held.
     */
    private long annotate = 0;
    private long annotationList = 0;

    /**
     * Rectangles of a loaded annotation after transformation by the render matrix, used for
     * on-screen drawing; null until pointHighLight first reads points.
     */
    private CopyOnWriteArrayList<RectF> originListRect;

    /**
     * The same rectangles before transformation, as read from the annotation's points;
     * getSelectText uses these.
     */
    private CopyOnWriteArrayList<RectF> pdfOriginListRect;

    private PDFDocument pdfDocument;

    private int page;

    private PDFView pdfView;

    private HighlightMarkupWindow markupWindow;

    /**
     * Character indices of the two selection ends; -1 marks an end not chosen yet.
     */
    private int startCursor = -1;
    private int endCursor = -1;

    /**
     * Copy of the last range that produced boxes.
     */
    private int SelectCursorStart = -1;
    private int SelectCursorEnd = -1;

    /**
     * Resets cursors to -1, drops both native handles and all rectangle lists, and sets page to 0,
     * so the next tap starts a fresh selection.
     */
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
        if (selectCharRect != null) {
            selectCharRect.clear();
        }
        if (mergeSelectCharRect != null) {
            mergeSelectCharRect.clear();
        }
        startCursor = -1;
        endCursor = -1;
        SelectCursorStart = -1;
        SelectCursorEnd = -1;
        page = 0;
        dismissOperateWindow();
    }

    /**
     * Posts to the view's thread, since the popup may only be touched there; does nothing when no
     * view has been stored by pointHighLight yet.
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
     * Returns the union of all loaded rectangles, or an empty RectF when there are none. Example:
     * (0,0,10,5) and (0,8,20,12) give (0,0,20,12); the first union copies its argument because the
     * new RectF starts empty.
     */
    public RectF getOriginSelectRectFWhole() {
        if (originListRect != null && originListRect.size() > 0) {
            RectF rect = new RectF();
            for (RectF rectf : originListRect) {
                rect.union(rectf);
            }
            return rect;
        } else {
            return new RectF();
        }
    }

    /**
     * Handles one tap at screen point (x, y). The first tap only sets startCursor and returns;
     * every later tap replaces endCursor. Example: taps on characters 12, then 5, then 20 give
     * ranges 5..12 and then 5..20, because the swap keeps the smaller index as the start.
     */
    public void getPointSelectRect(final PDFView pdfView, float x, float y) {
        if (pdfView == null) {
            return;
        }
        if (pdfView.pdfLayoutManager == null) {
            return;
        }
        // Offsets are negative as the content scrolls, so their absolute value plus the tap
        // coordinate gives the position along the scroll axis used to find the page.
        float xOffset = Math.abs(pdfView.getCurrentXOffset());
        float yOffset = Math.abs(pdfView.getCurrentYOffset());
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();

        if (pdfView.isSwipeVertical()) {
            page = pdfView.pdfLayoutManager.getPageAtOffset(yOffset + y, pdfView.getZoom());
        } else {
            page = pdfView.pdfLayoutManager.getPageAtOffset(xOffset + x, pdfView.getZoom());
        }
        pdfView.setSelectPage(page);
        PointF pointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
        if (pointF == null) {
            return;
        }
        // Maps the tap to a character index; a negative result means no character there, and the
        // tap is ignored without touching the cursors.
        int charCount = PDFCoreTool.getInstance().getPointCursor(pdfDocument, page, pointF);
        if (charCount < 0) {
            return;
        }
        if (startCursor == -1) {
            startCursor = charCount;
        } else {
            endCursor = charCount;
        }
        // Still true after the first tap, because endCursor remains -1 until a second tap.
        if (startCursor < 0 || endCursor < 0) {
            return;
        }
        if (endCursor < startCursor) {
            int temp = endCursor;
            endCursor = startCursor;
            startCursor = temp;
        }
        // Asks the core to compute the boxes for the range and returns their count; the boxes are
        // then fetched by getSelectCharBoxRect using that count.
        int selectCount = PDFCoreTool.getInstance().getSelectCharBox(pdfDocument, page, new int[]{startCursor, endCursor});
        if (selectCount < 0) {
            return;
        }
        SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(page);
        float pageSizeWidth = sizeF.getWidth();
        float pageSizeHeight = sizeF.getHeight();
        // Matrix for rendering the page at its layout size with no offset, so the boxes come out
        // in page-size coordinates that CommonTool later maps to the screen.
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) pageSizeWidth, (int) pageSizeHeight);
        RectF[] rectFS = PDFCoreTool.getInstance().getSelectCharBoxRect(pdfDocument, page, matrix, selectCount);
        selectCharRect = new ArrayList<>(Arrays.asList(rectFS));
        SelectCursorStart = startCursor;
        SelectCursorEnd = endCursor;
        // Fills mergeSelectCharRect from the fresh boxes; the redraw is posted because this method
        // may run off the view's thread.
        CommonTool.getInstance().mergeSelectRect(selectCharRect, mergeSelectCharRect);
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                pdfView.redraw();
            }
        });
    }

    /**
     * Null when no annotation has been loaded or no view is given; otherwise the loaded rectangles
     * mapped to screen coordinates.
     */
    public List<RectF> getScreenAnnotationListRect(PDFView pdfView) {
        if (originListRect == null) {
            return null;
        }
        if (pdfView == null) {
            return null;
        }
        return CommonTool.getInstance().getScreenListRect(originListRect, pdfView);
    }

    /**
     * Same mapping for the merged selection boxes that are drawn while the user is selecting.
     */
    public List<RectF> getSelectAnnotationRect(PDFView pdfView) {
        if (mergeSelectCharRect == null) {
            return null;
        }
        if (pdfView == null) {
            return null;
        }
        return CommonTool.getInstance().getScreenListRect(mergeSelectCharRect, pdfView);
    }

    /**
     * Rebuilds the annotation's text from its untransformed rectangles: for each one, a line is
     * run through its vertical middle from left to right edge, the core turns the two end points
     * into a cursor range, and the characters in that range are appended in list order. Returns an
     * empty string when no rectangles or no view are held.
     */
    public String getSelectText() {
        if (pdfOriginListRect == null || pdfOriginListRect.size() <= 0) {
            return "";
        }
        if (pdfView == null) {
            return "";
        }
        if (pdfView.pdfLayoutManager == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        for (RectF rectFS : pdfOriginListRect) {
            LogTool.d(TAG, "rectf " + rectFS.toString() + " " + rectFS.height());
            PointF startPointF = new PointF(rectFS.left, rectFS.top + rectFS.height() / 2);
            PointF endPointF = new PointF(rectFS.right, rectFS.top + rectFS.height() / 2);
            LogTool.d(TAG, "start " + startPointF.toString() + " end " + endPointF.toString());
            int[] selectCursor = PDFCoreTool.getInstance().getSelectCursor(pdfView.pdfLayoutManager.getPdfDocument(), pdfView.getSelectPage(), startPointF, endPointF);
            LogTool.d(TAG, "page " + pdfView.getSelectPage());
            LogTool.d(TAG, "selectCursor " + selectCursor[0] + " " + selectCursor[1]);
            stringBuilder.append(PDFCoreTool.getInstance().getSelectChar(pdfView.pdfLayoutManager.getPdfDocument(), pdfView.getSelectPage(), selectCursor));
        }
        return stringBuilder.toString();
    }

    /**
     * Writes the current merged selection as a new highlight with no contents.
     */
    public void highLightSelectRect(PDFView pdfView) {
        highLightSelect(pdfView, mergeSelectCharRect);
    }

    /**
     * Loads an existing highlight. Returns at once if the view is null or either handle is 0;
     * otherwise stores the view and handles, converts the points into rectangles, and posts a
     * redraw plus the popup. With no points at all it posts clean and a redraw instead.
     */
    public void pointHighLight(final PDFView pdfView, long annotationList, long annotate) {
        if (pdfView == null) {
            return;
        }
        if (annotationList == 0) {
            return;
        }
        if (annotate == 0) {
            return;
        }
        this.pdfView = pdfView;
        this.annotate = annotate;
        this.annotationList = annotationList;
        int pointCounts = PDFAnnotation.getInstance().getPointCounts(annotate);
        LogTool.d(TAG, "pointCounts " + pointCounts);
        if (pointCounts > 0) {
            // Each point takes two floats, so the buffer holds pointCounts * 2 values.
            float[] pointArray = new float[pointCounts * 2];
            SizeF size = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
            PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
            int pointCount = PDFAnnotation.getInstance().getPoints(annotate, pointArray, pointCounts * 2);
            if (pointCount > 0) {
                originListRect = new CopyOnWriteArrayList<>();
                pdfOriginListRect = new CopyOnWriteArrayList<>();
                // Each rectangle is one quad of four points (eight floats): top-left, top-right,
                // bottom-left, bottom-right. Example: 8 points give 2 rectangles, read from floats
                // 0..7 and 8..15.
                int rectCount = pointCounts / 4;
                LogTool.d(TAG, "rectCount " + rectCount);
                for (int i = 0; i < rectCount; i++) {
                    RectF rectF = new RectF();
                    rectF.left = pointArray[i * 8]; // 左上
                    rectF.top = pointArray[i * 8 + 1];
                    rectF.right = pointArray[i * 8 + 2]; // 右上
                    // Float 5 is the y of the bottom-left point; floats 3, 4, 6 and 7 repeat
                    // values already read.
                    rectF.bottom = pointArray[i * 8 + 5]; // 左下
                    LogTool.d(TAG, "before " + rectF);
                    pdfOriginListRect.add(rectF);
                    long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) size.getWidth(), (int) size.getHeight());
                    // The false flag is the direction used for points read from the annotation;
                    // highLightSelect passes true when writing boxes into one.
                    rectF = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, rectF, false);
                    LogTool.d(TAG, "after " + rectF.toString());
                    originListRect.add(rectF);
                }
            }
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    // The popup is anchored on AnnotationTaskTool's origin rectangle mapped to the
                    // screen; when that mapping gives null the popup is dismissed instead of
                    // shown.
                    RectF rectF = AnnotationTaskTool.getInstance().getOriginRect();
                    rectF = CommonTool.getInstance().getScreenRect(rectF, pdfView);
                    if (rectF != null) {
                        LogTool.d(TAG, "有数据");
                        // The window is created once and reused; the current handles are set on it
                        // each time so its actions act on this annotation.
                        if (markupWindow == null) {
                            markupWindow = new HighlightMarkupWindow(pdfView);
                        }
                        markupWindow.setAnnotationList(annotationList);
                        markupWindow.setAnnotation(annotate);
                        showOperateWindow(pdfView, rectF);
                    } else {
                        LogTool.d(TAG, "无数据");
                        dismissOperateWindow();
                    }
                }
            });
        } else {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    clean();
                    pdfView.redraw();
                }
            });
        }
    }

    /**
     * Creates the window on first use; the last argument is true only when the window is not
     * already showing, so an open window is updated in place.
     */
    public void showOperateWindow(PDFView pdfView, RectF rectF) {
        if (pdfView != null) {
            if (markupWindow == null) {
                markupWindow = new HighlightMarkupWindow(pdfView);
            }
            markupWindow.showOrUpdate(pdfView, rectF, !markupWindow.isShowing());
        }
    }

    /**
     * 高亮選區
     */
    private void highLightSelect(final PDFView pdfView, final List<RectF> select) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                if (pdfView.pdfLayoutManager == null) {
                    return;
                }
                if (select != null && select.size() > 0) {
                    // Reads the characters of the last selected range on the stored document and
                    // page; the result is not kept.
                    PDFCoreTool.getInstance().getSelectChar(pdfDocument, page, new int[]{
                            SelectCursorStart, SelectCursorEnd
                    });
                    PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    // The local page holds the handle of the page's annotation list, not a page
                    // number, and hides the field of the same name.
                    long page = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                    // The new annotation and its popup are created in that list and linked;
                    // nothing else is written unless both handles are non-zero.
                    long annotate = AnnotationTaskTool.getInstance().addAnnotation(page, 10);
                    long popup = AnnotationTaskTool.getInstance().addPopup(page);
                    if (annotate != 0 && popup != 0) {
                        // Handles are stored on the singleton so the annotation stays reachable
                        // after creation.
                        HighLightTaskTool.getInstance().annotate = annotate;
                        HighLightTaskTool.getInstance().annotationList = page;
                        AnnotationTaskTool.getInstance().linkPopup(annotate, popup);
                        // Each box becomes one quad of eight floats in the order top-left,
                        // top-right, bottom-left, bottom-right, matching what pointHighLight reads
                        // back. A null box leaves its eight floats at 0.
                        float[] f = new float[select.size() * 8];
                        for (int i = 0; i < select.size(); i++) {
                            RectF rectF = select.get(i);
                            if (rectF != null) {
                                SizeF size = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                                long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) size.getWidth(), (int) size.getHeight());
                                rectF = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, rectF, true);
                                LogTool.d(TAG, rectF.toString());
                                f[i * 8] = rectF.left;
                                f[i * 8 + 1] = rectF.top;
                                f[i * 8 + 2] = rectF.right;
                                f[i * 8 + 3] = rectF.top;
                                f[i * 8 + 4] = rectF.left;
                                f[i * 8 + 5] = rectF.bottom;
                                f[i * 8 + 6] = rectF.right;
                                f[i * 8 + 7] = rectF.bottom;
                            }
                        }
                        PDFAnno annotation = new PDFAnno();
                        annotation.setAnnotationInstance(annotate);
                        // The name is the current time in milliseconds; colour comes from the
                        // highlight preference with Const.annotationHighlightColor as its default.
                        annotation.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                        annotation.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                        annotation.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.Highlight.name(), Const.annotationHighlightColor));
                        annotation.setDate(Util.getTimePDFAnnotation());
                        annotation.setCreateOrModify(0);
                        annotation.setPoints(f);
                        // Points count is half the float count, i.e. four per box: 3 boxes give 24
                        // floats and 12 points.
                        annotation.setPointsCount(f.length / 2);
                        PDFAnnotationTool.getInstance().setAnnotationCommonInfo(annotation);
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.refreshAnno();
                                // Clearing the list passed in empties mergeSelectCharRect when
                                // called from highLightSelectRect; clean then resets cursors and
                                // handles for the next selection.
                                select.clear();
                                clean();
                            }
                        });
                    }
                }

            }
        });
    }

    /**
     * @param content 批注内容
     */
    public void highLightSelect(final PDFView pdfView, final List<RectF> select, final String content) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                if (pdfView.pdfLayoutManager == null) {
                    return;
                }
                if (select != null && select.size() > 0) {
                    PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    long page = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                    long annotate = AnnotationTaskTool.getInstance().addAnnotation(page, 10);
                    long popup = AnnotationTaskTool.getInstance().addPopup(page);
                    if (annotate != 0 && popup != 0) {
                        HighLightTaskTool.getInstance().annotate = annotate;
                        HighLightTaskTool.getInstance().annotationList = page;
                        AnnotationTaskTool.getInstance().linkPopup(annotate, popup);
                        float[] f = new float[select.size() * 8];
                        for (int i = 0; i < select.size(); i++) {
                            // The page size and matrix depend only on the selected page, so each
                            // loop pass computes the same matrix.
                            SizeF size = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                            long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) size.getWidth(), (int) size.getHeight());
                            RectF rectF = select.get(i);
                            if (rectF != null) {
                                rectF = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, rectF, true);
                                LogTool.d(TAG, rectF.toString());
                                f[i * 8] = rectF.left;
                                f[i * 8 + 1] = rectF.top;
                                f[i * 8 + 2] = rectF.right;
                                f[i * 8 + 3] = rectF.top;
                                f[i * 8 + 4] = rectF.left;
                                f[i * 8 + 5] = rectF.bottom;
                                f[i * 8 + 6] = rectF.right;
                                f[i * 8 + 7] = rectF.bottom;
                            }
                        }
                        PDFAnno annotation = new PDFAnno();
                        annotation.setAnnotationInstance(annotate);
                        annotation.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                        annotation.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                        annotation.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.Highlight.name(), Const.annotationHighlightColor));
                        annotation.setDate(Util.getTimePDFAnnotation());
                        annotation.setCreateOrModify(0);
                        annotation.setPoints(f);
                        // Four points per box, the same count as f.length / 2 in the private form.
                        annotation.setPointsCount(select.size() * 4);
                        PDFAnnotationTool.getInstance().setAnnotationCommonInfo(annotation);
                        // Contents are set after the common info, on the same annotation handle.
                        PDFAnnotationTool.getInstance().setAnnotationContents(annotate, content);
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

            }
        });
    }

    /**
     * Holds the instance so it is built on first access to getInstance, not when the outer class
     * loads.
     */
    private static class HighLightHolder {
        public static final HighLightTaskTool INSTANCE = new HighLightTaskTool();
    }
}
