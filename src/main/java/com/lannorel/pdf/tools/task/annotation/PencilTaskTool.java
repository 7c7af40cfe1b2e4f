/*
 * Records freehand pencil strokes on PDF pages and stores them as pencil annotations in the native
 * document. Touch input arrives through pencilStart, pencilMove and pencilUp, each of which runs
 * its work on BackgroundThread. Each screen point is converted to page coordinates through a
 * native render matrix and collected into live Path entries in drawPaths, which the view draws as
 * the stroke grows. On pen up, the stroke is sampled into points and either creates a new
 * annotation or is appended to the one held in annotate. Selecting an existing annotation through
 * pointNote sets that annotation's alpha to 0, rebuilds its strokes into pointPaths and shows a
 * PencilWindow. clean, deleteAnnotation and onRenderedComplete tear down this shared state, with
 * some cleanup deferred until a page finishes re-rendering.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathMeasure;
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
import com.lannorel.pdf.tools.drawtool.annotation.DrawMarkPenTool;
import com.lannorel.pdf.tools.drawtool.annotation.DrawPenTool;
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
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Implements OnRenderOtherListener so that pencilStart and pointNote can register it with the view
 * and receive onRenderedComplete after each page render.
 */
public class PencilTaskTool implements TaskDeal, OnRenderOtherListener {
    private static final String TAG = "PencilTaskTool";

    /**
     * Last point accepted into currentPath, in the page coordinates that getScreenPoint returns;
     * pencilMove curves from it and pencilUp ends the stroke at it.
     */
    private float x, y;
    /**
     * Minimum movement on either axis before a move extends the path; e.g. from (10,10), a move to
     * (12,13) is dropped (dx 2, dy 3), while a move to (15,11) passes because dx is 5.
     */
    private static final float TOUCH_TOLERANCE = 4;

    private Path currentPath;
    private Paint currentPaint;

    /**
     * Native matrix handle created on each pen down in getScreenPoint and released in pencilUp; 0
     * means none, and getScreenPoint then returns null.
     */
    private long renderMatrix;

    /**
     * Each entry is {Path, Paint, Integer page}; onRenderedComplete casts index 2 to Integer. The
     * copy-on-write list lets getDrawPaths and the render callback iterate while strokes are added
     * from the background thread.
     */
    private final CopyOnWriteArrayList<Object[]> drawPaths = new CopyOnWriteArrayList<>(); // 添加进入注释列表的笔迹
    /**
     * Strokes of the selected existing annotation, rebuilt by showLine and cleared in
     * onRenderedComplete once readyToCleanPoint is set.
     */
    private final List<Path> pointPaths = new ArrayList<>();
    /**
     * Native handles of the pencil annotation being written and its page's annotation list; 0
     * means none, which makes the next pencilUp create a new annotation instead of appending.
     */
    private long annotate = 0;
    private long annotationList = 0;

    private PencilWindow pencilWindow;

    private RectF originListRect;

    private int page;
    private float scaleInfo;
    /**
     * Sampling step along a stroke in addPathInfo, divided by zoom; at zoom 2, a point is taken
     * every 5 units of path length.
     */
    private final float distance = 10;

    private PDFView pdfView;
    /**
     * Flags set by clean and deleteAnnotation so that onRenderedComplete clears the overlay paths
     * only after the page has been redrawn.
     */
    private boolean readyToCleanPoint = false;
    private boolean readyToCleanAll = false;
    /**
     * Pages that received a stroke since the last clean; clean, deleteAnnotation and forceClean
     * use or empty it, and a page is added once per pen down.
     */
    private List<Integer> pointPages = new ArrayList<>(); // 已有注释重绘时的页码

    private PDFDocument pdfDocument;

    /**
     * Lazily built singleton through the holder class; addPathInfo writes its results to this
     * instance.
     */
    public static PencilTaskTool getInstance() {
        return PencilHolder.INSTANCE;
    }

    private static class PencilHolder {
        public static final PencilTaskTool INSTANCE = new PencilTaskTool();
    }

    public PencilTaskTool() {

    }

    /**
     * Normalises AnnotationTaskTool's rect in place, then keeps a copy, so later changes to that
     * shared rect do not move originListRect.
     */
    public void refreshListRect() {
        Util.normalRect(AnnotationTaskTool.getInstance().getOriginRect());
        this.originListRect = new RectF(AnnotationTaskTool.getInstance().getOriginRect());
    }

    // 刷新笔迹
    public void refreshPencilPath(PDFView pdfView, long listAnnotate, long annotate) {
        // 显示点击注释的笔迹
        showLine(pdfView, listAnnotate, annotate);
    }

    /**
     * 显示注释框
     */
    private void showRect(final PDFView pdfView, final long listAnnotate, final long annotate) {
        // Both native handles must be nonzero; 0 means no annotation.
        if (pdfView == null || listAnnotate == 0 || annotate == 0) {
            return;
        }
        RectF listRect = AnnotationTaskTool.getInstance().getOriginRect();
        // The annotation colour is rebuilt with Color.rgb from its red, green and blue parts,
        // which drops its alpha before it is used as the selection colour.
        int listColor = PDFAnnotationTool.getInstance().getAnnotationColor(annotate);
        int r1 = Color.red(listColor);
        int g1 = Color.green(listColor);
        int b1 = Color.blue(listColor);
        DrawPenTool.getInstance().setSelectPaintColor(Color.rgb(r1, g1, b1));

        Util.normalRect(listRect);
        if (listRect != null) {
            this.originListRect = new RectF(listRect);
            // Window work is posted to the view's thread; the PencilWindow is created once and
            // reused, and it receives the handles before it is shown at the on-screen rect.
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    if (pencilWindow == null) {
                        pencilWindow = new PencilWindow(pdfView); // 展示显示的操作
                    }
                    pencilWindow.setAnnotationList(listAnnotate);
                    pencilWindow.setAnnotation(annotate);
                    showOperateWindow(pdfView, getOriginListRect());
                }
            });
        } else {
            // When there is no rect, clean() resets the selection state and the view is only
            // redrawn.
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
     * 批注图形
     *
     * @param annotation 笔迹注释
     */
    private void showLine(final PDFView pdfView, final long listAnnotation, final long annotation) {
        // Converts the stored stroke points of an existing annotation into pointPaths for drawing;
        // it relies on this.page already being set, as pointNote does before calling it.
        if (pdfView == null || pdfView.pdfLayoutManager == null || listAnnotation == 0 || annotation == 0) {
            return;
        }

        List<List<PointF>> drawPathPolygon = PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotation);

        int listWidth = PDFAnnotationTool.getInstance().getAnnotationWidth(annotation);

        // The stored width is converted to pixels using the device density, and the selection
        // paint uses that width.
        float width = Util.toPxValue(Util.getDensityDPI(pdfView.getContext()), (float) listWidth);
        DrawPenTool.getInstance().setSelectPaintWidth(width);
        SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(this.page);
        float iWidth = pageSize.getWidth();
        float iHeight = pageSize.getHeight();
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        // Page size is rounded to whole pixels by adding 0.5 before the int cast; e.g. 595.3
        // becomes 595 and 841.9 becomes 842.
        long renderM = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, this.page,
                0, 0, (int) (iWidth + 0.5f),
                (int) (iHeight + 0.5f));
        SizeF iSize = pdfView.pdfLayoutManager.getScaledPageSize(this.page, pdfView.getZoom());
        // Ratio of the zoomed page width to the original page width; e.g. 1200 over 600 gives 2.
        float scaleInfo = iSize.getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(this.page).getWidth();
        this.scaleInfo = scaleInfo;
        // Cleared first so pointPaths holds only the strokes of the latest selection.
        pointPaths.clear();
        for (List<PointF> allPoint :
                drawPathPolygon) {
            Path points = new Path();
            for (int i = 0; i < allPoint.size(); i++) {
                PointF pointF = allPoint.get(i);
                pointF = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderM, pointF, false);
                // The first point both starts the path and adds a zero-length line, so a stroke
                // with a single point still has a segment.
                if (i == 0) {
                    points.moveTo(pointF.x, pointF.y);
                }
                points.lineTo(pointF.x, pointF.y);
            }
            pointPaths.add(points);
        }
    }

    /**
     * @description:笔迹事件
     * @param: x, y 落笔的屏幕坐标
     */
    public void pencilStart(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                // Stores the view and registers for render callbacks, which onRenderedComplete
                // needs in order to clean up drawn strokes later.
                PencilTaskTool.this.pdfView = pdfView;
                PencilTaskTool.this.pdfView.callbacks.setOnRenderOther(PencilTaskTool.this);
                // 每页只能有一个注释
                PointF pointF = getScreenPoint(pdfView, x, y, true); // (x,y) -> (x1, y1)
                if (pointF == null) {
                    return;
                }
                float x1 = pointF.x;
                float y1 = pointF.y;

                // Stroke width is read from preferences for the pencil mode and converted to
                // pixels before it is scaled by zoom.
                float width = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.pencil.name(), Const.annotationPencilWidth);
                float pxWidth = Util.toPxValue(Util.getDensityDPI(pdfView.getContext()), width);

                // The paint is built only once per annotation; addNewAnnotation and cleanup set it
                // back to null so that the next stroke picks up the current colour and zoom.
                if (currentPaint == null) { // 初始化画笔
                    int color = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.pencil.name(), Const.annotationMarkerPenColor);
                    SizeF iSize = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom());
                    float scaleInfo = iSize.getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(page).getWidth();
                    // 画笔
                    currentPaint = DrawMarkPenTool.getInstance().getNewPaint();
                    if (currentPaint != null) {
                        currentPaint.setColor(color);
                        // Width follows the current zoom ratio; e.g. 6 px at a ratio of 1.5
                        // becomes 9.
                        currentPaint.setStrokeWidth(pxWidth * scaleInfo);
                    }
                }
                currentPath = new Path();
                // The entry is added before any point exists and is tagged with page, which
                // getScreenPoint has just updated; onRenderedComplete later removes it by that
                // page.
                drawPaths.add(new Object[]{currentPath, currentPaint, page});

                if (currentPath == null) {
                    return;
                }
                // The stroke begins at the converted point, and x and y remember it as the anchor
                // for the next move.
                currentPath.moveTo(x1, y1);
                PencilTaskTool.this.x = x1;
                PencilTaskTool.this.y = y1;
                pdfView.postRedraw();
            }
        });


    }


    public void pencilMove(final PDFView pdfView, final float mx, final float my) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Move points use the page and matrix chosen at pen down, so a finger that crosses
                // onto another page is still mapped onto the starting page.
                PointF pointF = getScreenPoint(pdfView, mx, my, false); // (x,y) -> (x1, y1)
                if (pointF == null) {
                    return;
                }
                float x1 = pointF.x;
                float y1 = pointF.y;
                if (currentPath == null) {
                    return;
                }
                float dx = Math.abs(x1 - x);
                float dy = Math.abs(y1 - y);
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    // The path curves to the midpoint, using the previous point as control; e.g.
                    // from (10,10) to (15,11) it curves to (12.5,10.5). pencilUp adds the last
                    // straight piece.
                    currentPath.quadTo(x, y, (x + x1) / 2, (y + y1) / 2);
                    x = x1;
                    y = y1;
                }
                pdfView.postRedraw();
            }
        });

        // A redraw is requested at once, and again from the background step after the path has
        // changed.
        pdfView.postRedraw();
    }

    /**
     * Maps a screen point to page coordinates: finds the point within the page, converts it with
     * getScreenToPdfPoint and then applies renderMatrix. Returns null when any step yields
     * nothing.
     */
    private PointF getScreenPoint(PDFView pdfView, float mx, float my, boolean newPoint) {
        if (pdfView == null || pdfView.pdfLayoutManager == null || pdfView.pdfLayoutManager.getPdfDocument() == null) {
            return null;
        }
        if (newPoint) { // 新的一次落点
            int page = CommonTool.getInstance().getPointPage(pdfView, mx, my);
            // A pen down on a different page resets annotate and annotationList, so the next
            // pencilUp starts a new annotation on that page.
            if (this.page != page) {
                addNewAnnotation();
            }
            this.page = page;
            pointPages.add(page);
            pdfView.setSelectPage(page);
            SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(this.page);
            float iWidth = pageSize.getWidth();
            float iHeight = pageSize.getHeight();
            this.renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), this.page,
                    0, 0, (int) (iWidth + 0.5f),
                    (int) (iHeight + 0.5f));
        }
        // A negative page from getPointPage stops the conversion.
        if (page < 0) {
            return null;
        }
        PointF screenPoint = new PointF(mx, my);
        PointF pointF = CommonTool.getInstance().getPointInPage(pdfView, screenPoint.x, screenPoint.y, 0f, page);
        if (pointF == null) {
            return null;
        }
        PointF pdfPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, pointF.x, pointF.y);
        if (renderMatrix == 0 || pdfPoint == null) {
            return null;
        }
        pdfPoint = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderMatrix, pdfPoint, false);
        return pdfPoint;
    }

    public void pencilUp() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // The matrix is released first; moves that arrive after this get null from
                // getScreenPoint until the next pen down builds a new one.
                if (renderMatrix != 0) {
                    PDFCoreTool.getInstance().releaseMatrix(renderMatrix);
                    renderMatrix = 0;
                }
                if (currentPath == null) {
                    return;
                }
                // Adds a straight line to the last accepted point, because the quadTo curves in
                // pencilMove stop at midpoints.
                currentPath.lineTo(x, y);
                pdfView.postRedraw();
                // With no annotation yet, the stroke creates one; otherwise it is added to the
                // same annotation, so strokes on one page build up a single annotation.
                if (annotate == 0) {
                    addPathInfo(pdfView, currentPath, x, y);
                } else {
                    addMorePathInfo(pdfView, currentPath, x, y);
                }
            }
        });
    }

    /**
     * Creates the native annotation and its popup, links them, and stores the stroke as sampled
     * points; the handles are saved on the singleton so that later strokes go through
     * addMorePathInfo.
     */
    private void addPathInfo(final PDFView pdfView, final Path path, final float curX, final float curY) {

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PencilTaskTool.getInstance().pdfView = pdfView;
                if (path == null || pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                long s = System.currentTimeMillis();
                // 当前文件
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                long listAnnotation = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, page);
                // 9 is the annotation kind passed to AnnotationTaskTool; if either the annotation
                // or the popup comes back as 0, nothing is stored and annotate stays 0.
                long annotation = AnnotationTaskTool.getInstance().addAnnotation(listAnnotation, 9);
                // 创建批注窗口对象
                long popupAnnotation = AnnotationTaskTool.getInstance().addPopup(listAnnotation);
                if (annotation == 0 || popupAnnotation == 0) {
                    return;
                }
                PencilTaskTool.getInstance().annotate = annotation;
                PencilTaskTool.getInstance().annotationList = listAnnotation;

                // 关联父注释与创建的popup annotation
                AnnotationTaskTool.getInstance().linkPopup(annotation, popupAnnotation);

                PathMeasure pathMeasure = new PathMeasure(path, false);
                float length = pathMeasure.getLength();
                // 添加注释
                List<float[]> pointFLit = new ArrayList<float[]>();
                SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
                float iWidth = pageSize.getWidth();
                float iHeight = pageSize.getHeight();
                long renderM = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), page,
                        0, 0, (int) (iWidth + 0.5f),
                        (int) (iHeight + 0.5f));
                // Samples the path every distance/zoom units; e.g. at length 23 and zoom 1, points
                // are taken at 0, 10 and 20, and the end point added below makes 4.
                for (float i = 0.0f; i <= length; i += (distance / pdfView.getZoom())) {
                    float[] annoPoints = new float[2];
                    // A tap gives a path of length 0; the loop then runs once and records the tap
                    // point passed in as curX and curY.
                    if (length == 0.0f) {
                        annoPoints[0] = curX;
                        annoPoints[1] = curY;
                    } else {
                        pathMeasure.getPosTan(i, annoPoints, null);
                    }
                    PointF pointF = new PointF(annoPoints[0], annoPoints[1]);
                    // Each sample goes through the matrix with the flag true, where getScreenPoint
                    // passed false.
                    pointF = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderM, pointF, true);
                    annoPoints[0] = pointF.x;
                    annoPoints[1] = pointF.y;
                    pointFLit.add(annoPoints);
                }
                // The exact end of the path is added because the step rarely lands on it.
                if (length > 0) {
                    float[] annoPoints = new float[2];
                    pathMeasure.getPosTan(length, annoPoints, null);
                    PointF pointF = new PointF(annoPoints[0], annoPoints[1]);
                    pointF = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderM, pointF, true);
                    annoPoints[0] = pointF.x;
                    annoPoints[1] = pointF.y;
                    pointFLit.add(annoPoints);
                }
                PDFCoreTool.getInstance().releaseMatrix(renderM);
                // Points are interleaved; point i goes to coords[2i] and coords[2i+1].
                float[] coords = new float[pointFLit.size() * 2];
                for (int i = 0; i < pointFLit.size(); i++) {
                    coords[i + i] = pointFLit.get(i)[0];
                    coords[i + i + 1] = pointFLit.get(i)[1];
                }
                PDFAnno pdfAnno = new PDFAnno();
                pdfAnno.setAnnotationInstance(annotation);
                // The annotation name is the current time in milliseconds.
                pdfAnno.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                pdfAnno.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                int color = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.pencil.name(), Const.annotationPencilColor);
                pdfAnno.setColor(color);

                pdfAnno.setDate(Util.getTimePDFAnnotation()); // 批注时间
                // 0 marks a new annotation; the existing comment gives 1 for a modified one.
                pdfAnno.setCreateOrModify(0); // 0新建，1 修改
                float width = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.pencil.name(), Const.annotationPencilWidth);
                LogTool.d(TAG, "PencilPoint " + width);
                // Width is rounded to the nearest int; e.g. 2.6 becomes 3.
                pdfAnno.setBorderWidth((int) (width + 0.5f));

                pdfAnno.setPoints(coords);
                pdfAnno.setPointsCount(pointFLit.size());
                PDFAnnotationTool.getInstance().setAnnotationPencilInfo(pdfAnno);
                LogTool.d(TAG, "add path length " + coords.length / 2);
                int colorR = Util.getColorR(pdfAnno.getColor());
                int colorG = Util.getColorG(pdfAnno.getColor());
                int colorB = Util.getColorB(pdfAnno.getColor());
                color = Util.makeRGBColor(colorB, colorG, colorR);

                LogTool.d(TAG, "add path " + (System.currentTimeMillis() - s));

            }
        });
    }

    /**
     * Same sampling as addPathInfo, with a fixed step of 10/zoom, but the points are appended to
     * the existing annotation in annotate; it does nothing when annotate is 0.
     */
    public void addMorePathInfo(final PDFView pdfView, final Path path, final float curX, final float curY) {

        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (path == null || annotate == 0 || pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                PathMeasure pathMeasure = new PathMeasure(path, false);
                float length = pathMeasure.getLength();
                // 添加注释
                List<float[]> pointFLit = new ArrayList<float[]>();
                SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
                float iWidth = pageSize.getWidth();
                float iHeight = pageSize.getHeight();
                long renderM = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), page,
                        0, 0, (int) (iWidth + 0.5f),
                        (int) (iHeight + 0.5f));
                for (float i = 0.0f; i <= length; i += (10 / pdfView.getZoom())) {
                    float[] annoPoints = new float[2];
                    if (length == 0.0f) {
                        annoPoints[0] = curX;
                        annoPoints[1] = curY;
                    } else {
                        pathMeasure.getPosTan(i, annoPoints, null);
                    }
                    PointF pointF = new PointF(annoPoints[0], annoPoints[1]);
                    pointF = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderM, pointF, true);
                    annoPoints[0] = pointF.x;
                    annoPoints[1] = pointF.y;
                    pointFLit.add(annoPoints);
                }
                if (length > 0) {
                    float[] annoPoints = new float[2];
                    pathMeasure.getPosTan(length, annoPoints, null);
                    PointF pointF = new PointF(annoPoints[0], annoPoints[1]);
                    pointF = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderM, pointF, true);
                    annoPoints[0] = pointF.x;
                    annoPoints[1] = pointF.y;
                    pointFLit.add(annoPoints);
                }
                PDFCoreTool.getInstance().releaseMatrix(renderM);
                float[] coords = new float[pointFLit.size() * 2];
                for (int i = 0; i < pointFLit.size(); i++) {
                    coords[i + i] = pointFLit.get(i)[0];
                    coords[i + i + 1] = pointFLit.get(i)[1];
                }
                LogTool.d(TAG, "add path more length " + coords.length / 2);
                long s = System.currentTimeMillis();
                PDFAnnotationTool.getInstance().addMorePathInfo(annotate, coords, coords.length / 2);
                LogTool.d(TAG, "add path more " + (System.currentTimeMillis() - s));


            }
        });

    }

    @Override
    public void clean() {
        if (pdfView != null) {
            // The page list is replaced by what Util.getDuplicateList returns before the pages are
            // refreshed.
            pointPages = Util.getDuplicateList(pointPages);
            if (annotate != 0) {
                if (PDFAnnotation.getInstance().getOpacity(annotate) == 0) {
                    PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, 1f, false);
                    annotate = 0;
                    annotationList = 0;
                    if (pointPages.size() > 0) {
                        for (Integer page :
                                pointPages) {
                            LogTool.d(TAG, "refreshPage" + page);
                            pdfView.refreshAnno(page, false);
                        }
                    } else {
                        pdfView.refreshAnno(this.page, false);
                    }
                    if (this.originListRect != null) {
                        readyToCleanPoint = true;
                    }
                    readyToCleanAll = true;
                    LogTool.d(TAG, "opacity = 0");
                } else {
                    if (pointPages.size() > 0) {
                        for (Integer page :
                                pointPages) {
                            LogTool.d(TAG, "refreshPage" + page);
                            pdfView.refreshAnno(page, false);
                        }
                    } else {
                        pdfView.refreshAnno(this.page, false);
                    }
                    if (this.originListRect != null) {
                        readyToCleanPoint = true;
                    }
                    readyToCleanAll = true;
                    LogTool.d(TAG, "opacity != 0");
                }
            }
        }
        // Whatever the branch, the page list, handles and scale are reset, so the next stroke
        // starts a new annotation.
        pointPages.clear();

        annotate = 0;
        annotationList = 0;
        scaleInfo = 1.0f;
        dismissOperateWindow();
    }

    /**
     * Posts to the view's thread and hides the window only if it exists and is showing; with no
     * view stored, it does nothing.
     */
    public void dismissOperateWindow() {
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if (pencilWindow != null) {
                        if (pencilWindow.isShowing()) {
                            pencilWindow.dismiss();
                        }
                    }
                }
            });
        }
    }

    public void showOperateWindow(PDFView pdfView, RectF oldRect) {
        if (pdfView != null) {
            if (this.pencilWindow == null) {
                this.pencilWindow = new PencilWindow(pdfView); // 展示显示的操作
            }
            // The last argument is true only when the window is not yet showing.
            this.pencilWindow.showOrUpdate(pdfView, oldRect, !this.pencilWindow.isShowing());
        }
    }

    /**
     * Drops the in-progress drawing and refreshes the touched pages; readyToCleanAll makes
     * onRenderedComplete remove the drawn strokes page by page as each one re-renders.
     */
    public void deleteAnnotation() {
        annotate = 0;
        annotationList = 0;
        readyToCleanAll = true;
        if (originListRect != null) {
            originListRect = null;
        }
        if (currentPath != null) {
            currentPath.reset();
            currentPath = null;
        }
        if (currentPaint != null) {
            currentPaint = null;
        }
        if (pointPages.size() > 0) {
            for (Integer page :
                    pointPages) {
                LogTool.d(TAG, "refreshPage" + page);
                if (pdfView != null) {
                    pdfView.refreshAnno(page, false);
                }
            }
        } else {
            if (pdfView != null) {
                pdfView.refreshAnno(this.page, false);
            }
        }
        scaleInfo = 1.0f;
        dismissOperateWindow();
    }

    /**
     * Resets all drawing and selection state at once, without waiting for a render, and clears
     * both flags so that no deferred cleanup follows.
     */
    public void forceClean() {
        readyToCleanPoint = false;
        readyToCleanAll = false;
        // 删除完成，数据刷新
        if (originListRect != null) {
            originListRect = null;
        }
        if (currentPath != null) {
            currentPath.reset();
            currentPath = null;
        }
        if (currentPaint != null) {
            currentPaint = null;
        }
        drawPaths.clear();
        pointPaths.clear();
        annotate = 0;
        annotationList = 0;
        pointPages.clear();
    }

    /**
     * Returns screen-space copies of the live strokes, taken from a snapshot of the list; returns
     * null when there are none.
     */
    public List<Object[]> getDrawPaths(PDFView pdfView) {
        if (drawPaths != null && drawPaths.size() > 0) {
            List<Object[]> allItem = new ArrayList<>(drawPaths);
            return CommonTool.getInstance().getScreenPathD(allItem, pdfView);
        }
        return null;
    }

    /**
     * Converts all selection strokes to screen coordinates using the current page; returns null
     * when there are none.
     */
    public List<Path> getPointPaths(PDFView pdfView) {
        if (pointPaths != null && pointPaths.size() > 0) {
            List<Path> allItem = new ArrayList<>(pointPaths);
            return CommonTool.getInstance().getScreenPath(allItem, pdfView, page);
        }
        return null;
    }

    public long getAnnotate() {
        return annotate;
    }

    public long getAnnotationList() {
        return annotationList;
    }

    /**
     * Recomputes the screen rect from the stored page rect on each call, so it follows zoom and
     * scroll.
     */
    public RectF getOriginListRect() {
        RectF originRect = CommonTool.getInstance().getScreenRect(this.originListRect, this.pdfView, page);
        Util.normalRect(originRect);
        return originRect;
    }

    public RectF getOriginListRectInfo() {
        return originListRect;
    }

    public void addNewAnnotation() {
        annotate = 0;
        annotationList = 0;
        currentPaint = null;
    }

    /**
     * 点击已有注释时联动高亮列表注释
     *
     * @param listAnnotate
     * @param annotate
     */
    public void pointNote(PDFView pdfView, long listAnnotate, long annotate) {
        if (pdfView == null || listAnnotate == 0 || annotate == 0) {
            return;
        }
        // While a selection rect is stored, another selection is ignored until cleanup clears it.
        if (originListRect != null) {
            return;
        }
        this.annotate = annotate;
        this.annotationList = listAnnotate;
        this.pdfView = pdfView;
        pdfView.callbacks.setOnRenderOther(this);
        // The page is taken from the view's selected page, because showLine reads this.page.
        this.page = pdfView.getSelectPage();
        LogTool.d(TAG, "点击已有标注");
        // 显示点击高亮注释
        showRect(pdfView, listAnnotate, annotate);
        // 显示笔迹
        showLine(pdfView, listAnnotate, annotate);
        // 调整原本可写不可见的透明度
        PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, 0f, false);
        // The annotation refresh is posted after its alpha has been set to 0; clean restores alpha
        // 1 when it later finds opacity 0.
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                pdfView.refreshAnno();
            }
        });
    }

    /**
     * Recomputes the zoom ratio when the view is available; otherwise it returns the last stored
     * value, which clean and deleteAnnotation reset to 1.0.
     */
    public float getScaleInfo(PDFView pdfView) {
        if (pdfView != null && pdfView.pdfLayoutManager != null) {
            SizeF pageSize = pdfView.pdfLayoutManager.getScaledPageSize(this.page, pdfView.getZoom());
            this.scaleInfo = pageSize.getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(this.page).getWidth();
        }
        return scaleInfo;
    }

    @Override
    public void onRenderedComplete(int page) {
        if (readyToCleanPoint) {
            readyToCleanPoint = false;
            if (originListRect != null) {
                originListRect = null;
            }
            pointPaths.clear();
        }
        if (readyToCleanAll) {
            LogTool.d(TAG, "onRenderedComplete" + page);
            LogTool.d(TAG, "onRenderedComplete size start " + drawPaths.size());
            // 删除完成，数据刷新
            // 删除此页的注释
            List<Object[]> pageList = new ArrayList<>();
            for (Object[] obj : drawPaths) {
                if ((Integer) obj[2] == page) {
                    pageList.add(obj);
                }
            }
            drawPaths.removeAll(pageList);
            LogTool.d(TAG, "onRenderedComplete size start " + drawPaths.size());
            // The flag stays set until every page's strokes are gone; e.g. with strokes on pages 2
            // and 3, rendering page 2 removes its strokes and leaves the flag set until page 3
            // renders.
            readyToCleanAll = drawPaths.size() == 0 ? false : true;
            if (currentPath != null) {
                currentPath.reset();
                currentPath = null;
            }
            if (currentPaint != null) {
                currentPaint = null;
            }
        }
    }

}
