/*
 * Singleton that turns a two-tap text selection into an underline annotation and loads existing
 * underlines back for display. getPointSelectRect maps each tap to a character index. Once a start
 * and an end are known, it fetches the character boxes for that range, merges them into
 * mergeSelectCharRect and redraws. underlineSelect runs on BackgroundThread: it creates an
 * annotation and a linked popup, writes each merged rectangle back as four corner points with
 * author, color and date, then on the UI thread refreshes and calls clean. pointUnderLine fills
 * originListRect and pdfOriginListRect from a stored annotation and shows UnderLineMarkupWindow.
 * The instance fields are written both from background runnables and from runnables posted to the
 * view.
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
import com.lannorel.pdf.view.otherview.popupwindow.annotation.underline.UnderLineMarkupWindow;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 下划线
 */
public class UnderlineTaskTool implements TaskDeal {
    private static final String TAG = "UnderlineTaskTool";
    /**
     * Created lazily the first time a window is shown and then reused. It is only touched inside
     * runnables posted to the PDFView.
     */
    private UnderLineMarkupWindow markupWindow;

    /**
     * Holder idiom: INSTANCE is built when getInstance first loads this nested class, so creation
     * is lazy and happens once.
     */
    private static class UnderlineHolder {
        public static final UnderlineTaskTool INSTANCE = new UnderlineTaskTool();
    }

    public static UnderlineTaskTool getInstance() {
        return UnderlineHolder.INSTANCE;
    }

    //保存选区在屏幕上的坐标
    public List<RectF> selectCharRect = new ArrayList<>();//选区中每个字符的矩形
    /**
     * Filled by CommonTool.mergeSelectRect from selectCharRect. UnderlineSelectRect passes this
     * same list object to underlineSelect, whose UI step clears it after saving.
     */
    public List<RectF> mergeSelectCharRect = new ArrayList<>();//合并后的选区矩形
    private PDFView pdfView;
    private PDFDocument pdfDocument;
    /**
     * Zero means no annotation. It is set by pointUnderLine or after a successful create in
     * underlineSelect, and reset to zero by clean.
     */
    private long annotate = 0;//新添加的标注的指针实例
    private long annotationList = 0;//标注所在单链表
    private int page;
    //当前标注选区的原始矩形
    private CopyOnWriteArrayList<RectF> originListRect;
    //pdf大小的标注选区的原始矩形
    private CopyOnWriteArrayList<RectF> pdfOriginListRect;
    /**
     * -1 means no first tap yet. After a range is computed, startCursor <= endCursor holds.
     */
    private int startCursor = -1;//起始点索引
    private int endCursor = -1;//结束点索引
    /**
     * Copies of the ordered range, taken only after character boxes were found. The three-argument
     * underlineSelect reads them.
     */
    private int SelectCursorStart = -1;//后端选区索引
    private int SelectCursorEnd = -1;

    /**
     * Saves the current merged selection. Because the list itself is passed, the save empties it
     * afterwards.
     */
    public void UnderlineSelectRect(PDFView pdfView) {
        underlineSelect(pdfView, mergeSelectCharRect);
    }

    @Override
    public void clean() {
        if (originListRect != null)
            originListRect.clear();
        if (pdfOriginListRect != null) {
            pdfOriginListRect.clear();
        }
        annotate = 0;
        annotationList = 0;
        if (selectCharRect != null)
            selectCharRect.clear();
        if (mergeSelectCharRect != null)
            mergeSelectCharRect.clear();
        startCursor = -1;//起始点索引
        endCursor = -1;//结束点索引
        SelectCursorStart = -1;//后端选区索引
        SelectCursorEnd = -1;
        page = 0;
        dismissOperateWindow();
    }

    /**
     * Does nothing when pdfView was never set; only pointUnderLine assigns that field. The
     * isShowing check runs on the view's thread.
     */
    public void dismissOperateWindow(){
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
     * Returns the bounding box of all loaded rectangles, or an empty RectF when none are loaded.
     * RectF.union replaces an empty rect with its argument, so (0,0,10,10) and (20,5,30,15) give
     * (0,0,30,15).
     */
    public RectF getOriginSelectRectFWhole() {
        if (originListRect != null && originListRect.size() > 0) {
            RectF tempRectF = new RectF();
            // 把 List 中的所有矩形合并成一个最大的矩形
            for (RectF rectF : originListRect) {
                tempRectF.union(rectF);
            }
            return tempRectF;
        }

        return new RectF();
    }

    /**
     * @param pdfView
     * @param x       相对屏幕的点击坐标
     * @param y
     */
    public void getPointSelectRect(final PDFView pdfView, final float x, final float y) {
        // The page is looked up along the scroll axis. In vertical mode, a tap at y=200 with a y
        // offset of -1500 looks up offset 1700 at the current zoom.
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        float offsetX = Math.abs(pdfView.getCurrentXOffset());
        float offsetY = Math.abs(pdfView.getCurrentYOffset());

        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfView.isSwipeVertical()) {//垂直
            page = pdfView.pdfLayoutManager.getPageAtOffset(y + offsetY, pdfView.getZoom());
        } else {//水平
            page = pdfView.pdfLayoutManager.getPageAtOffset(x + offsetX, pdfView.getZoom());
        }
        pdfView.setSelectPage(page);
        PointF mPointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
        //将屏幕上的点击坐标转化pdf，然后根据（pdf上的坐标）获取点击字符索引
        if (mPointF == null) {
            return;
        }
        int cursor = PDFCoreTool.getInstance().getPointCursor(pdfDocument, page, mPointF);
        // A tap that hits no character returns here and leaves both cursors as they were.
        if (cursor < 0) {
            return;
        }
        // The first valid tap sets the start. Every later tap replaces the end, so a third tap
        // moves the range end while keeping the (possibly swapped) start.
        if (startCursor == -1)
            startCursor = cursor;
        else
            endCursor = cursor;
        if (startCursor >= 0 && endCursor >= 0) {
            // Orders the range: taps on index 40 then 12 become start 12, end 40.
            if (endCursor < startCursor) {
                int temp = startCursor;
                startCursor = endCursor;
                endCursor = temp;
            }
            //获取选区所有字符的矩形集
            int charBox = PDFCoreTool.getInstance().getSelectCharBox(pdfDocument, page, new int[]{startCursor, endCursor});
            // No boxes for the range: returns before selectCharRect or the SelectCursor copies
            // change.
            if (charBox < 0) {
                return;
            }
            SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
            float w = pageSize.getWidth();
            float h = pageSize.getHeight();
            // The boxes are mapped through a render matrix for the page at its layout size, drawn
            // from origin (0,0).
            long mRenderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, page, 0, 0, (int) w, (int) h);
            //将rectF[]转化为屏幕坐标系中的矩形集合
            RectF[] chars = PDFCoreTool.getInstance().getSelectCharBoxRect(pdfDocument, page, mRenderMatrix, charBox);
            // Replaces the list object rather than filling the old one, so earlier references keep
            // the previous boxes.
            selectCharRect = new ArrayList<>(Arrays.asList(chars));
            SelectCursorStart = startCursor;
            SelectCursorEnd = endCursor;
            CommonTool.getInstance().mergeSelectRect(selectCharRect,mergeSelectCharRect);
            // The redraw is posted so it runs on the view's thread.
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                }
            });
        }
    }

    /**
     * 获取 当前标注选区 原始标注框坐标点 在屏幕上的坐标
     *
     * @param pdfView
     * @return
     */
    public List<RectF> getScreenAnnotationListRect(PDFView pdfView) {
        // Returns null until pointUnderLine has loaded an annotation.
        if (originListRect != null && pdfView != null) {
            return CommonTool.getInstance().getScreenListRect(originListRect, pdfView);
        }
        return null;
    }

    /**
     * 获取选区在屏幕上的矩形坐标
     *
     * @param pdfView
     * @return
     */
    public List<RectF> getSelectAnnotationRect(PDFView pdfView) {
        if (mergeSelectCharRect != null && pdfView != null) {
            return CommonTool.getInstance().getScreenListRect(mergeSelectCharRect, pdfView);
        }
        return null;
    }

    /**
     * For each stored rectangle, a horizontal line through its vertical middle is turned into a
     * character range on the selected page, and that text is appended. For top 100 and bottom 120
     * the line runs at y=110 from left to right. Returns "" when nothing is loaded or pdfView is
     * unset.
     */
    public String getSelectText() {
        StringBuilder sb = new StringBuilder();
        if (pdfOriginListRect != null && pdfOriginListRect.size() > 0 && pdfView != null && pdfView.pdfLayoutManager != null) {
            for (RectF rectF : pdfOriginListRect) {
                LogTool.d(TAG, "rectf " + rectF.toString() + " " + rectF.height());
                PointF startPointF = new PointF(rectF.left, rectF.top + rectF.height() / 2);
                PointF endPointF = new PointF(rectF.right, rectF.top + rectF.height() / 2);
                LogTool.d(TAG, "start " + startPointF.toString() + " end " + endPointF.toString());
                int[] selectCursor = PDFCoreTool.getInstance().getSelectCursor(pdfView.pdfLayoutManager.getPdfDocument(), pdfView.getSelectPage(), startPointF, endPointF);
                LogTool.d(TAG, "page " + pdfView.getSelectPage());
                LogTool.d(TAG, "selectCursor " + selectCursor[0] + " " + selectCursor[1]);
                String selectStr = PDFCoreTool.getInstance().getSelectChar(pdfView.pdfLayoutManager.getPdfDocument(), pdfView.getSelectPage(), selectCursor);
                sb.append(selectStr);
            }
            return sb.toString();
        }
        return "";
    }

    /**
     * 选中指定的下划线标注
     *
     * @param pdfView
     */
    public void pointUnderLine(final PDFView pdfView, long annotationList, long annotation) {
        // Both native handles must be nonzero. The page is taken to be pdfView.getSelectPage().
        if (annotationList == 0 || annotation == 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        // Drops any previous selection and window before the new fields are set.
        clean();
        this.pdfView = pdfView;
        annotate = annotation;
        this.annotationList = annotationList;
        //获取原始的pdf坐标系中的点集
        int pointCounts = PDFAnnotation.getInstance().getPointCounts(annotation);
        LogTool.d(TAG, "pointCounts " + pointCounts);
        if (pointCounts > 0) {
            // Two floats (x, y) per point.
            float[] points = new float[2 * pointCounts];
            SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
            PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
            int pdfPoints = PDFAnnotation.getInstance().getPoints(annotation, points, 2 * pointCounts);
            if (pdfPoints > 0) {
                originListRect = new CopyOnWriteArrayList<>();
                pdfOriginListRect = new CopyOnWriteArrayList<>();
                //矩形集合的元素个数
                int rectCounts = pointCounts / 4;
                LogTool.d(TAG, "rectCount " + rectCounts);
                for (int i = 0; i < rectCounts; i++) {
                    RectF rectF = new RectF();
                    // This matches the Z order that underlineSelect writes. Left and top come from
                    // point 0, right from point 1's x, and bottom from point 2's y. For i=1 the
                    // indexes are 8, 9, 10 and 13.
                    rectF.left = points[i * 8];
                    rectF.top = points[i * 8 + 1];
                    rectF.right = points[i * 8 + 2];
                    rectF.bottom = points[i * 8 + 5];
                    pdfOriginListRect.add(rectF);//保存到PDF坐标系大小的原始标注区域
                    // Built with the same page-size arguments as in underlineSelect.
                    long pdfRenderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
                    // false converts in the opposite direction from the true used when saving; the
                    // result is kept for drawing.
                    rectF = PDFCoreTool.getInstance().transformCoordinateRectF(pdfRenderMatrix, rectF, false);
                    originListRect.add(rectF);//保存到屏幕坐标系大小的原始标注区域
                }
            }
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();

                    //获取选区所占用屏幕的矩形
                    RectF rectF = CommonTool.getInstance().getScreenRect(AnnotationTaskTool.getInstance().getOriginRect(), pdfView);
                    if (rectF != null) {
                        if (markupWindow == null)
                            markupWindow = new UnderLineMarkupWindow(pdfView);
                        // These are the method parameters captured by the runnable, not the
                        // fields.
                        markupWindow.setAnnotationList(annotationList);
                        markupWindow.setAnnotation(annotation);
                        showOperateWindow(pdfView, rectF);
                    } else {
                        dismissOperateWindow();
                    }
                }
            });
        } else {
            // With no points, the state stays reset and the view only redraws, with no window.
            clean();
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                }
            });
        }
    }

    public void showOperateWindow(PDFView pdfView, RectF rectF) {
        if (pdfView != null) {
            if (markupWindow == null)
                markupWindow = new UnderLineMarkupWindow(pdfView);//显示第一次
            // The last argument is true only while the window is not showing, which separates a
            // first show from an update.
            markupWindow.showOrUpdate(pdfView, rectF, !markupWindow.isShowing());
        }
    }

    /**
     * 下划线标注并保存
     *
     * @param pdfView
     * @param select
     */
    public void underlineSelect(final PDFView pdfView, final List<RectF> select) {
        // All checks run inside the background runnable, so a rejected call returns silently and
        // later than the caller.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (select == null || select.size() <= 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                PDFCoreTool.getInstance().getSelectChar(pdfDocument, page,
                        new int[]{SelectCursorStart, SelectCursorEnd});
                long annotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                // Both handles must be nonzero; otherwise it returns before any points or fields
                // are written.
                long annot = AnnotationTaskTool.getInstance().addAnnotation(annotationList, 11);
                long popup = AnnotationTaskTool.getInstance().addPopup(annotationList);
                if (annot == 0 || popup == 0) {
                    return;
                }
                // Stored on the singleton so other code can reach the new annotation until clean
                // resets it at the end of the save.
                UnderlineTaskTool.getInstance().annotate = annot;
                UnderlineTaskTool.getInstance().annotationList = annotationList;
                AnnotationTaskTool.getInstance().linkPopup(annot, popup);

                // Eight floats per rectangle: four corners as x, y pairs. A null entry leaves its
                // 8 slots at 0.
                float[] unders = new float[select.size() * 8]; //四边形区域，每个元素都是点在pdf上的坐标
                for (int i = 0; i < select.size(); i++) {
                    SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                    long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
                    RectF rectF = select.get(i);
                    if (rectF != null) {
                        // true converts the selection rectangle back into PDF page coordinates,
                        // reversing the mapping used when the boxes were fetched.
                        RectF pdfRectF = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, rectF, true);
                        //四边形顶点沿 Z 字形顺序排列：(left,top)、(right,top)、(left,bottom)、(right,bottom)
                        unders[8 * i] = pdfRectF.left;//x
                        unders[8 * i + 1] = pdfRectF.top;//y
                        unders[8 * i + 2] = pdfRectF.right;//x
                        unders[8 * i + 3] = pdfRectF.top;//y
                        unders[8 * i + 4] = pdfRectF.left;//x
                        unders[8 * i + 5] = pdfRectF.bottom;//y
                        unders[8 * i + 6] = pdfRectF.right;//x
                        unders[8 * i + 7] = pdfRectF.bottom;//y
                    }
                }
                PDFAnno annotation = new PDFAnno();
                annotation.setAnnotationInstance(annot);
                // The annotation name is the current time in milliseconds, as text.
                annotation.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                annotation.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                annotation.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.underline.name(), Const.annotationUnderlineColor));
                annotation.setDate(Util.getTimePDFAnnotation());
                annotation.setCreateOrModify(0);
                annotation.setPoints(unders);
                // Four points per rectangle: 3 rectangles give 12 points over 24 floats.
                annotation.setPointsCount(select.size() * 4);
                // Every field collected in PDFAnno is handed over in this one call.
                PDFAnnotationTool.getInstance().setAnnotationCommonInfo(annotation);
                // On the UI thread: annotations are refreshed, the caller's list is cleared, then
                // clean resets the cursors so the next tap starts a new selection.
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.refreshAnno();
                        select.clear();
                        clean();

                    }
                });
            }
        });
    }

    /**
     * 下划线标注并保存
     *
     * @param pdfView
     * @param select
     */
    public void underlineSelect(final PDFView pdfView, final List<RectF> select, final String content) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (select == null || select.size() <= 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                // Only pdfView.getSelectPage() is used here; the page field is never read.
                long annotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                long annot = AnnotationTaskTool.getInstance().addAnnotation(annotationList, 11);
                long popup = AnnotationTaskTool.getInstance().addPopup(annotationList);
                if (annot == 0 || popup == 0) {
                    return;
                }
                UnderlineTaskTool.getInstance().annotate = annot;
                UnderlineTaskTool.getInstance().annotationList = annotationList;
                AnnotationTaskTool.getInstance().linkPopup(annot, popup);

                float[] unders = new float[select.size() * 8]; //四边形区域，每个元素都是点在pdf上的坐标
                for (int i = 0; i < select.size(); i++) {
                    SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                    long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
                    RectF rectF = select.get(i);
                    if (rectF != null) {
                        RectF pdfRectF = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, rectF, true);
                        //四边形顶点沿 Z 字形顺序排列：(left,top)、(right,top)、(left,bottom)、(right,bottom)
                        unders[8 * i] = pdfRectF.left;//x
                        unders[8 * i + 1] = pdfRectF.top;//y
                        unders[8 * i + 2] = pdfRectF.right;//x
                        unders[8 * i + 3] = pdfRectF.top;//y
                        unders[8 * i + 4] = pdfRectF.left;//x
                        unders[8 * i + 5] = pdfRectF.bottom;//y
                        unders[8 * i + 6] = pdfRectF.right;//x
                        unders[8 * i + 7] = pdfRectF.bottom;//y
                    }
                }
                PDFAnno annotation = new PDFAnno();
                annotation.setAnnotationInstance(annot);
                annotation.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                annotation.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                annotation.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.underline.name(), Const.annotationUnderlineColor));
                annotation.setDate(Util.getTimePDFAnnotation());
                annotation.setCreateOrModify(0);
                annotation.setPoints(unders);
                annotation.setPointsCount(select.size() * 4);
                PDFAnnotationTool.getInstance().setAnnotationCommonInfo(annotation);
                // Contents are written after the common info, on the same annotation handle.
                PDFAnnotationTool.getInstance().setAnnotationContents(annot, content);
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.refreshAnno();
                        select.clear();
                        clean();

                    }
                });
            }
        });
    }
}
