/*
 * Handles eraser touches on the PDF view, each queued on BackgroundThread. A touch is mapped to
 * page coordinates, a square of half-side pdfWidth/zoom is built around it, and annotations on
 * that page whose bounds meet the square go to AnnotationTaskTool.doEraserV2 with the current
 * State; on END every annotation on the page goes. pointStart must come first: it fixes the page,
 * the annotation snapshot, width and render matrix, and starts the Path. pointMove reuses these
 * and extends the Path. pointUp finishes the stroke and refreshes the page, and clean resets the
 * shared singleton state.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.annotation.DrawEraserV2Tool;
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnRenderOtherListener;
import com.lannorel.pdf.view.otherview.popupwindow.annotation.pencil.PencilWindow;

import java.util.ArrayList;
import java.util.List;

public class EraserTaskV2Tool implements TaskDeal, OnRenderOtherListener {

    private static final String TAG = EraserTaskV2Tool.class.getSimpleName();

    /**
     * Minimum screen-pixel change on x or y before pointMove adds a curve segment; a move of 3 px
     * on both axes is skipped and the anchor stays put.
     */
    private static final float TOUCH_TOLERANCE = 4;
    private Path currentPath;
    private final List<Object[]> drawPaths = new ArrayList<>();
    private boolean showEraser;//是否需要显示橡皮擦的路径
    private PointF currentPoint;
    /**
     * Handle from PDFCoreTool for the page picked at the last START or END; while it is 0,
     * getScreenPoint returns null after erasing.
     */
    private long renderMatrix;
    /**
     * Last anchor of the Path in screen coordinates, used as the quadTo control point.
     */
    private float x, y;
    /**
     * Eraser radius read from preferences; it is divided by zoom for the hit square and for width.
     */
    private float pdfWidth;
    private float scaleInfo;
    private float width;
    private PDFDocument pdfDocument;

    /**
     * -1 until a START or END lands on a page, and reset by clean; getScreenPoint returns null
     * while it is negative.
     */
    private int page = -1;
    public enum State {
        START, MOVE, END, NONE
    }

    /**
     * Set by each touch handler before getScreenPoint so doEraserV2 gets the stroke phase; END
     * also makes getMatchAnnotation pass every annotation.
     */
    private State startEraser = State.NONE;
    private int type;
    private boolean readyToCleanAll = false;

    private PencilWindow pencilWindow;

    /**
     * Private, so the only instance is EraserHolder.INSTANCE; width and control type come from
     * preferences with the Const defaults.
     */
    private EraserTaskV2Tool() {
        pdfWidth = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.eraser.name(), Const.annotationEraserWidth);
        type = PDFViewPreferenceUtil.getAnnotationControlType(AnnotationMode.eraser.name(), Const.annotationEraserControlType);
    }

    public static EraserTaskV2Tool getInstance() {

        return EraserTaskV2Tool.EraserHolder.INSTANCE;
    }

    /**
     * The instance is created when getInstance first loads this holder class.
     */
    private static class EraserHolder {
        public static final EraserTaskV2Tool INSTANCE = new EraserTaskV2Tool();
    }

    /**
     * Entries for the selected page: element 0 is a Long passed to doEraserV2 and element 1 its
     * RectF bounds. The list is replaced on each START or END.
     */
    private ArrayList<Object[]> allSelectPageAnnotation = new ArrayList<>();

    private void getMatchAnnotation(RectF rectFF, boolean isStart) {
        // Iterates a copy, so replacing the field during the loop does not change what is visited.
        ArrayList<Object[]> poitemList = new ArrayList<>(allSelectPageAnnotation);
        for (Object[] item : poitemList) {
            Long co = (Long) item[0];
            RectF rectF = (RectF) item[1];
            // The stored bounds are passed to Util.normalRect in place before RectF.intersects,
            // which compares edges directly.
            Util.normalRect(rectF);
            boolean is = RectF.intersects((RectF) item[1], rectFF);
            LogTool.d(TAG, "getMatchAnnotation " + is + "rect 1 " + ((RectF) item[1]).toString() + " rect 2 " + rectFF.toString());
            if (is || startEraser == State.END) {
                AnnotationTaskTool.getInstance().doEraserV2(
                        AnnotationTaskTool.getInstance().getCurrentAnnotationList(), co, rectFF, type, startEraser);
            }
        }
    }

    /**
     * Returns the touch mapped through renderMatrix, or null if the view, page or matrix is
     * missing. With isAction true, as on START and END, it first refreshes page, the snapshot,
     * width, the view's selected page and the render matrix; with false, as on MOVE, it reuses
     * them.
     */
    private PointF getScreenPoint(PDFView pdfView, float x, float y, boolean isAction) {
        if (pdfView == null || pdfView.pdfLayoutManager == null || pdfView.pdfLayoutManager.getPdfDocument() == null)
            return null;
        float zoom = pdfView.getZoom();
        if (isAction) {
            int page = CommonTool.getInstance().getPointPage(pdfView, x, y);
            if (this.page != page) {
                this.page = page;
            }

            allSelectPageAnnotation = new ArrayList<Object[]>(AnnotationTaskTool.getInstance().getAllSelectPageAnnotation(pdfView, page));

            // For example, pdfWidth 10 at zoom 2 gives 5, which is then turned into pixels for the
            // screen density.
            width = Util.toPxValue(Util.getDensityDPI(pdfView.getContext()), pdfWidth / zoom);
            pdfView.setSelectPage(page);
            SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(page);
            float left = sizeF.getWidth();
            float height = sizeF.getHeight();
            // Page size is rounded to the nearest int, so a width of 595.3 becomes 595.
            renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(),
                    page, 0, 0, (int) (left + 0.5f), (int) (height + 0.5f));
        }
        if (page < 0) return null;
        PointF pointF = CommonTool.getInstance().getPointInPage(pdfView, x, y, 0, page);
        if (pointF == null) return null;
        pointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, pointF.x, pointF.y);
        if (pointF == null) return null;

        // With pdfWidth 10, zoom 2 and point (100, 200) the square is (95, 195)–(105, 205).
        RectF rectFF = new RectF(pointF.x - pdfWidth / zoom, pointF.y - pdfWidth / zoom,
                pointF.x + pdfWidth / zoom, pointF.y + pdfWidth / zoom);
        // Erasing happens here, before the render-matrix check, so it still runs when the final
        // point cannot be mapped.
        getMatchAnnotation(rectFF, isAction);
        if (renderMatrix == 0) return null;
        PointF pdfPoint = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderMatrix, pointF, false);
        return pdfPoint;
    }


    /**
     * renderMatrix, width and pdfView are kept; only stroke state, page and the snapshot are
     * reset.
     */
    @Override
    public void clean() {
        currentPath = null;
        drawPaths.clear();
        allSelectPageAnnotation.clear();
        showEraser = false;
        startEraser = State.NONE;
        page = -1;
        dismissOperateWindow();
    }

    /**
     * Posted to the view's thread because callers may run on BackgroundThread; nothing happens
     * until pointStart has stored a view.
     */
    public void dismissOperateWindow() {
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if (pencilWindow != null && pencilWindow.isShowing()) {
                        pencilWindow.dismiss();
                    }
                }
            });
        }
    }

    public Path getCurrentPath() {
        return currentPath;
    }

    public PointF getCurrentPoint() {
        return currentPoint;
    }

    public float getPdfWidth() {
        return pdfWidth;
    }

    /**
     * Scaled page width over original width: 1190 over 595 gives 2. With no page or view the last
     * computed value is returned.
     */
    public float getScaleInfo(PDFView pdfView) {
        if (pdfView != null && pdfView.pdfLayoutManager != null && page >= 0) {
            SizeF currSizefF = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom());
            scaleInfo = currSizefF.getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(page).getWidth();
        }
        return scaleInfo;
    }

    public int getType() {
        return type;
    }

    public float getWidth() {
        return width;
    }

    public boolean isShowEraser() {
        return showEraser;
    }

    @Override
    public void onRenderedComplete(int page) {
        LogTool.d(TAG, "onRenderedComplete");
    }

    /**
     * Passes false, so page and snapshot from pointStart are reused and the page cannot change
     * mid-stroke.
     */
    public void pointMove(final PDFView pdfView, final float x, final float y) {
        final Boolean isSave = false;
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                startEraser = State.MOVE;
                //获取目标页的坐标
                PointF pdfPoint = getScreenPoint(pdfView, x, y, isSave);
                if (pdfPoint == null) return;
                //把所在页坐标转化为屏幕坐标
                PointF screenPoint = CommonTool.getInstance().getScreenPoint(pdfPoint, pdfView, page);
                float currentX = screenPoint.x;
                float currentY = screenPoint.y;
                currentPoint = pdfPoint;
                showEraser = true;
                // The cursor point is still updated when there is no Path, that is when START
                // failed or after END.
                if (currentPath == null) return;

                float dx = Math.abs(currentX - EraserTaskV2Tool.this.x);
                float dy = Math.abs(currentY - EraserTaskV2Tool.this.y);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // The old anchor is the control point and the midpoint is the end, which
                    // smooths the stroke between samples.
                    currentPath.quadTo(EraserTaskV2Tool.this.x, EraserTaskV2Tool.this.y,
                            (currentX + EraserTaskV2Tool.this.x) / 2, (currentY + EraserTaskV2Tool.this.y) / 2);
                    EraserTaskV2Tool.this.x = currentX;
                    EraserTaskV2Tool.this.y = currentY;
                }
                pdfView.postRedraw();
            }
        });
    }

    /**
     * Must run before pointMove, which needs currentPath and the fields set here.
     */
    public void pointStart(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfView.pdfLayoutManager == null)
                    return;
                // Kept for dismissOperateWindow, and this tool is registered as the view's render
                // listener.
                EraserTaskV2Tool.this.pdfView = pdfView;
                EraserTaskV2Tool.this.pdfView.callbacks.setOnRenderOther(EraserTaskV2Tool.this);

                startEraser = State.START;
                PointF pdfPoint = getScreenPoint(pdfView, x, y, true);
                if (pdfPoint == null) return;
                //把所在页坐标转化为屏幕坐标
                PointF screenPoint = CommonTool.getInstance().getScreenPoint(pdfPoint, pdfView, page);
                final float currentX = screenPoint.x;
                final float currentY = screenPoint.y;
                currentPath = new Path();
                currentPath.moveTo(currentX, currentY);
                EraserTaskV2Tool.this.x = currentX;
                EraserTaskV2Tool.this.y = currentY;

                Paint paint = DrawEraserV2Tool.getInstance().getCirclePaintPath();
                if (paint != null) {
                    // Stroke is a diameter on screen: width 5 and scale 2 give 20.
                    paint.setStrokeWidth(EraserTaskV2Tool.getInstance().getWidth() *
                            EraserTaskV2Tool.getInstance().getScaleInfo(pdfView) * 2);
                }
                currentPoint = pdfPoint;
                showEraser = true;
                pdfView.postRedraw();
            }
        });
    }

    /**
     * With State END, getScreenPoint hands every annotation on the page to doEraserV2 before the
     * stroke is cleared and the page refreshed.
     */
    public void pointUp(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                startEraser = State.END;
                final Boolean isSave = true;
                getScreenPoint(pdfView, x, y, isSave);
                showEraser = false;
                currentPath = null;
                pdfView.refreshAnno(page);
            }
        });
    }

    public void setCurrentPoint(PointF currentPoint) {

        this.currentPoint = currentPoint;
    }

    public void setPdfWidth(float pdfWidth) {
        this.pdfWidth = pdfWidth;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setWidth(float width) {
        this.width = width;
    }

    /**
     * Created once and reused; the flag passed to showOrUpdate is true only while the window is
     * not showing.
     */
    public void showOperateWindow(PDFView pdfView, final RectF rectF) {
        if (pdfView != null) {
            if (pencilWindow == null) {
                pencilWindow = new PencilWindow(pdfView);
            }
            pencilWindow.showOrUpdate(pdfView, rectF, !pencilWindow.isShowing());
        }
    }

    /**
     * Set by pointStart; null until the first stroke starts.
     */
    private PDFView pdfView;
}
