/*
 * Builds and edits area-highlight annotations from a touch drag on a PDFView through one shared
 * instance. pointStart picks the page under the finger, caches a render matrix for it and records
 * the start point. pointMove stretches rectF from that start to the current point, using the same
 * page and matrix. pointUp hands rectF to a background thread that creates the annotation and its
 * popup and writes the four corner points; back on the UI thread it refreshes annotations and
 * calls clean. pointHighLight rebuilds the rectangles of an existing annotation from its stored
 * points and shows the AreaHighlightMarkupWindow over it, and clean resets all of this shared
 * state.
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
import com.lannorel.pdf.view.otherview.popupwindow.annotation.highlight.AreaHighlightMarkupWindow;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class AreaHighLightTaskTool implements TaskDeal {

    private static final String TAG = AreaHighLightTaskTool.class.getSimpleName();

    /**
     * 框选高亮
     */
    private AreaHighlightMarkupWindow markupWindow;

    public AreaHighLightTaskTool(){

    }

    /**
     * Holder class: the JVM creates INSTANCE only when getInstance first touches it, and class
     * initialization makes that creation happen once even across threads.
     */
    private static class HighLightHolder{
        public static final AreaHighLightTaskTool INSTANCE = new AreaHighLightTaskTool();
    }

    public static AreaHighLightTaskTool getInstance(){
        return AreaHighLightTaskTool.HighLightHolder.INSTANCE;
    }

    /**
     * 起始坐标点(相对于PDF)
     */
    private float startX;
    /**
     * Together with startX, the fixed corner of rectF for every pointMove until the next
     * pointStart.
     */
    private float startY;

    private float screenStartX, screenStartY;

    /**
     * Rectangles of a selected existing annotation after mapping through its page's render matrix,
     * one per group of four points; read by getScreenAnnotationListRect and
     * getOriginSelectRectFWhole.
     */
    private List<RectF> originListRect;

    /**
     * The same rectangles as read directly from the annotation's points, before mapping.
     */
    private List<RectF> pdfOriginListRect;


    /**
     * Drag rectangle; being final, getRectF and getShowRect always hand out this live object, and
     * clean empties it instead of replacing it.
     */
    private final RectF rectF = new RectF();

    private PDFView pdfView;

    /**
     * Page chosen at pointStart; pointMove reuses it, so a drag that crosses onto another page is
     * still mapped against this page.
     */
    private int page;

    private PDFDocument pdfDocument;

    /**
     * Native matrix handle for page, zero when none is held; getScreenPoint maps every point
     * through it and clean releases it.
     */
    private long renderMatrix;

    /**
     * 注释
     */
    private long annotate = 0;

    /**
     * 注释所在的列表
     */
    private long annotationList = 0;


    /**
     * 注释高亮的选中的文本
     */
    public List<RectF> selectCharRect = new ArrayList<>();
    /**
     * 合并的选中的文本
     */
    public List<RectF> mergeSelectCharRect = new ArrayList<>();


    private int startCursor = -1;

    private int endCursor = -1;

    private int SelectCursorStart = -1;

    private int SelectCursorEnd = -1;


    @Override
    public void clean() {
        if (originListRect != null){
            originListRect.clear();
        }if (pdfOriginListRect != null){
            pdfOriginListRect.clear();
        }
        if (rectF != null){
            rectF.setEmpty();
        }

        // Zeroing after release keeps a later clean from releasing the same handle twice, and
        // makes getScreenPoint return null until pointStart builds a new matrix.
        if (renderMatrix != 0) {
            //需要释放内存
            PDFCoreTool.getInstance().releaseMatrix(renderMatrix);
            renderMatrix = 0;
        }

        annotate = 0;
        annotationList = 0;
        if (selectCharRect != null){
            selectCharRect.clear();
        }
        if (mergeSelectCharRect != null){
            mergeSelectCharRect.clear();
        }
        startCursor = -1;
        endCursor = -1;
        SelectCursorStart = -1;
        SelectCursorEnd = -1;
        page = 0;
        // Goes through the last pdfView's message queue; if no view has been set yet, nothing is
        // dismissed.
        dismissOperateWindow();
    }

    /**
     * 关闭操作窗口
     */
    public void dismissOperateWindow() {
        if (pdfView == null) {
            return;
        }
        // Posted so the window is dismissed on the view's UI thread whichever thread called.
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                if (markupWindow != null && markupWindow.isShowing()) {
                    markupWindow.dismiss();
                }
            }
        });
    }

    public long getAnnotate() {
        return annotate;
    }

    public long getAnnotationList() {
        return annotationList;
    }


    /**
     * Bounding box of originListRect. tempRectF starts empty, and RectF.union replaces an empty
     * receiver with the first non-empty rectangle, so the box is not stretched to the origin; with
     * no rectangles an empty RectF is returned rather than null.
     */
    public RectF getOriginSelectRectFWhole() {
        if (originListRect != null && originListRect.size() > 0) {
            // FIXME 可能会因为rect宽度为0的时候导致rect没有合并起来
            RectF tempRectF = new RectF();
            Iterator<RectF> temp = originListRect.iterator();
            while (temp.hasNext()) {
                RectF rectF = temp.next();
                tempRectF.union(rectF);
            }
            return tempRectF;
        } else {
            return new RectF();
        }
    }

    /**
     * 获得pdf的原始坐标的矩形
     *
     * @return
     */
    public RectF getRectF() {
        return rectF;
    }

    /**
     * 获得pdf坐标转化为屏幕坐标的矩形
     *
     * @param pdfView
     * @return
     */
    public List<RectF> getScreenAnnotationListRect(PDFView pdfView) {
        if (originListRect == null || pdfView == null) {
            return null;
        }
        return CommonTool.getInstance().getScreenListRect(originListRect, pdfView);
    }


    /**
     * Screen form of mergeSelectCharRect; like getScreenAnnotationListRect it returns null, not an
     * empty list, when the view is missing.
     */
    public List<RectF> getSelectAnnotationRect(PDFView pdfView) {
        if (mergeSelectCharRect == null || pdfView == null) {
            return null;
        }
        return CommonTool.getInstance().getScreenListRect(mergeSelectCharRect, pdfView);
    }

    public RectF getShowRect(PDFView pdfView) {
        if (rectF == null) {
            return null;
        }
        return CommonTool.getInstance().getScreenRect(rectF, pdfView);
    }

    /**
     * 显示选中的某一个，通过pdfView 和 annotationList 已经 annotate
     *
     * @param pdfView
     * @param annotationList
     * @param annotate
     */
    public void pointHighLight(final PDFView pdfView, final long annotationList, final long annotate) {
        // A zero handle means there is no annotation, so nothing changes and no window is shown.
        if (pdfView == null || annotationList == 0 || annotate == 0) {
            return;
        }
        this.pdfView = pdfView;
        this.annotate = annotate;
        this.annotationList = annotationList;

        int pointCounts = PDFAnnotation.getInstance().getPointCounts(annotate);

        LogTool.d(TAG, "pointCounts " + pointCounts);

        if (pointCounts > 0) {
            // Each point is an x,y pair, so the buffer holds twice the point count.
            int After = pointCounts * 2;
            float[] floats = new float[After];
            //获取当前渲染页面大小
            SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
            PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
            int i = PDFAnnotation.getInstance().getPoints(annotate, floats, After);
            if (i > 0) {
                originListRect = new ArrayList<>();
                pdfOriginListRect = new ArrayList<>();

                // Four points make one rectangle, laid out as highLightSelect writes them:
                // top-left, top-right, bottom-left, bottom-right. For pointCounts 4, After is 8
                // and count is 1, so j=0 reads left from floats[0], top from [1], right from [2]
                // and bottom from [5], the y of the third point.
                int count = pointCounts/4;
                LogTool.d(TAG, "rectCount " + count);
                for(int j = 0; j<count; j++) {
                    // 获得原始的坐标
                    RectF rectF = new RectF();
                    rectF.left = floats[8*j];
                    rectF.top = floats[8*j + 1];
                    rectF.right = floats[8*j + 2];
                    rectF.bottom = floats[8*j + 5];
                    LogTool.d(TAG, "before " + rectF);

                    pdfOriginListRect.add(rectF);


                    // 转化为真实坐标
                    long renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());
                    RectF rectF1 = PDFCoreTool.getInstance().transformCoordinateRectF(renderMatrix, rectF, false);
                    LogTool.d(TAG, "after " + rectF1.toString());
                    originListRect.add(rectF1);
                }

            }

            // Redraw and window work run on the UI thread. The window is anchored on
            // AnnotationTaskTool's origin rect, not on originListRect, and is closed when that
            // yields no screen rect.
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();

                    RectF pdfWhole = CommonTool.getInstance().getScreenRect(AnnotationTaskTool.getInstance().getOriginRect(), pdfView);
                    if (pdfWhole != null) {
                        LogTool.d(TAG, "有数据");
                        // 显示弹出窗口
                        if(markupWindow == null) {
                            markupWindow = new AreaHighlightMarkupWindow(pdfView);
                        }
                        markupWindow.setAnnotationList(annotationList);
                        markupWindow.setAnnotation(annotate);
                        showOperateWindow(pdfView, pdfWhole);
                    } else {
                        LogTool.d(TAG, "无数据");
                        dismissOperateWindow();
                    }

                }
            });
        } else {
            // With no points there is no area to show, so state is cleared and the view redrawn on
            // the UI thread.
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
     * 移动屏幕的点
     *
     * @param pdfView
     * @param x
     * @param y
     */
    public void pointMove(PDFView pdfView, float x, float y) {
        if (pdfView == null) {
            return;
        }
        this.pdfView = pdfView;
        // 转成真实的坐标
        PointF point = getScreenPoint(pdfView, x, y, false);
        if(point == null) return;
        // The start corner stays fixed and the opposite corner follows the finger, so rectF is
        // rebuilt on each move rather than grown.
        rectF.set(startX, startY, point.x, point.y);
        LogTool.d(TAG, rectF.toString());
        //规范化矩形的左上角和右下角
        Util.normalRect(rectF);
        pdfView.redraw();
    }

    /**
     * 屏幕初始点控制
     *
     * @param pdfView
     * @param x
     * @param y
     */
    public void pointStart(PDFView pdfView, float x, float y) {

        // clean runs before the null check, so a new drag always discards the previous rectangle,
        // matrix, handles and window.
        clean();
        if (pdfView == null) {
            return;
        }
        this.pdfView = pdfView;
        AnnotationTaskTool.getInstance().setPdfView(pdfView);

        // 获得屏幕坐标点
        PointF pointF = getScreenPoint(pdfView, x, y, true);
        if(pointF == null) return;
        //对初始点赋值
        startX = screenStartX = pointF.x;
        startY = screenStartY = pointF.y;

        pdfView.redraw();

    }


    /**
     * 将屏幕坐标转化距离page页原始坐标的坐标点，并且获得矩阵(long)
     * @param pdfView
     * @param x
     * @param y
     * @param needGetPage 是否需要重新获取矩阵
     * @return
     */
    private PointF getScreenPoint(PDFView pdfView, float x, float y, boolean needGetPage) {
        if(pdfView == null || pdfView.pdfLayoutManager == null ||
                pdfView.pdfLayoutManager.getPdfDocument() == null) {
            return null;
        }

        // When true, the page under (x,y) becomes both page and the view's selected page and a
        // fresh render matrix is built for it; otherwise the stored page and matrix are reused.
        if(needGetPage) {
            /**
             * 获取定位的页面
             * 获得Matrix用于转换坐标
             * 计算相对坐标后，转换PDF内的坐标，我们最终需要的是PDF内的坐标！！！
             */
            pdfView.setSelectPage(page = CommonTool.getInstance().getPointPage(pdfView, x, y));
            //获取视图
            SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
            float width = pageSize.getWidth();
            float height = pageSize.getHeight();
            // Sizes are rounded to the nearest int by adding 0.5 before truncation, e.g. width
            // 595.6 gives 596 and 595.4 gives 595.
            renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(),
                    page, 0, 0, (int) (width + 0.5f), (int) (height + 0.5f));
        }
        // A negative page yields null, and pointStart and pointMove then return without touching
        // the start point or rectF.
        if(page < 0) {
            return null;
        }
        // 计算page页的左上角
        PointF pointF = CommonTool.getInstance().getPointInPage(pdfView, x, y, 0f, page);

        if(pointF == null) {
            return null;
        }

        //转换PDF外部的坐标点
        PointF pointCoordinate = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, pointF.x, pointF.y);
        if(renderMatrix != 0 && pointCoordinate != null){
            PointF pointF1 = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderMatrix, pointCoordinate, false);
            return pointF1;
        } else {
            return null;
        }
    }


    /**
     * 框选高亮
     * @param pdfView
     */
    private void highLightSelect(final PDFView pdfView, final RectF select) {
        // Native annotation work runs off the UI thread. The checks run there too, so an empty
        // rectangle, such as a tap with no movement, creates nothing.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                if (pdfView == null || pdfView.pdfLayoutManager == null || select == null ||
                        select.isEmpty()) {
                    return;
                }
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                long annotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                long annotate = AnnotationTaskTool.getInstance().addAnnotation(annotationList, 10);
                long popup = AnnotationTaskTool.getInstance().addPopup(annotationList);
                // If either handle is zero it returns without clean, so rectF and the render
                // matrix stay as they were.
                if(annotate == 0 || popup == 0) return;
                // 保存下来
                AreaHighLightTaskTool.getInstance().annotate = annotate;
                AreaHighLightTaskTool.getInstance().annotationList = annotationList;
                //TODO 此处需要向PopUp设置数据

                /**
                 * 连接注释Annot与弹窗Popup的关系，同时变更了父、子，当前页面最顶层的注释-->>弹出框
                 */
                AnnotationTaskTool.getInstance().linkPopup(annotate,popup);

                float[] floats = new float[8];
                //点一左上，点二右上，点三左下，点四右下
                SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
                long renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) pageSize.getWidth(), (int) pageSize.getHeight());

                // The rectangle is read from the rectF field rather than the select argument, and
                // mapped with flag true, opposite to the false used in getScreenPoint.
                RectF rectF = PDFCoreTool.getInstance().transformCoordinateRectF(renderMatrix, AreaHighLightTaskTool.this.rectF, true);
                // Corners go in the order top-left, top-right, bottom-left, bottom-right, the
                // layout pointHighLight reads back with indexes 0, 1, 2 and 5.
                floats[0] = rectF.left;
                floats[1] = rectF.top;
                floats[2] = rectF.right;
                floats[3] = rectF.top;
                floats[4] = rectF.left;
                floats[5] = rectF.bottom;
                floats[6] = rectF.right;
                floats[7] = rectF.bottom;

                // 设置注释的名字，主要是要设置创建的时间
                PDFAnno pdfAnno = new PDFAnno();
                pdfAnno.setAnnotationInstance(annotate);
                // The current time in milliseconds serves as the name.
                pdfAnno.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                pdfAnno.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                pdfAnno.setColor(PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.areaHighlight.name(), Const.annotationAreaColor));
                pdfAnno.setDate(Util.getTimePDFAnnotation());

                pdfAnno.setCreateOrModify(0);
                pdfAnno.setPoints(floats);
                pdfAnno.setSubType(6);
                // Four points, one rectangle; pointHighLight divides the count by four to get the
                // rectangle count.
                pdfAnno.setPointsCount(4);
                // 保存必要的参数

                PDFAnnotationTool.getInstance().setAnnotationCommonInfo(pdfAnno);

                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        // 关闭这个窗口，需要更新数据
                        pdfView.refreshAnno();
                        clean();
                    }
                });
            }
        });

    }

    public void highLightSelectRect(PDFView pdfView) {
        highLightSelect(pdfView, rectF);
    }

    /**
     * Lifting the finger commits the current rectF; x and y are not used, so the last pointMove
     * position defines the area.
     */
    public void pointUp(PDFView pdfView, float x, float y) {
        if (pdfView == null) {
            return;
        }
        this.pdfView = pdfView;
        highLightSelectRect(pdfView);
    }

    /**
     * 弹出操作窗口
     * @param pdfView
     */
    public void showOperateWindow(PDFView pdfView, RectF screenRectF) {
        if(pdfView == null) return;

        if(markupWindow == null) {
            markupWindow = new AreaHighlightMarkupWindow(pdfView);
        }
        // 检查窗口是否弹出
        boolean isShow = !markupWindow.isShowing();

        markupWindow.showOrUpdate(pdfView, screenRectF, isShow);
    }

}
