/*
 * Records freehand marker-pen strokes on PDF pages, turns them into stored annotations, and shows
 * an existing marker annotation as selected. Touch input runs pencilStart, then pencilMove, then
 * pencilUp; each step posts work to BackgroundThread, maps the screen point into page space
 * through getScreenPoint and a native render matrix, and grows a Path kept in drawPaths with its
 * paint and page. On pencilUp the stroke is sampled along its length and either written to a new
 * annotation (addPathInfo) or appended to the current one (addMorePathInfo). pointNote loads an
 * existing annotation's outline and opens a MarkerPenWindow. clean and deleteAnnotation set flags
 * that onRenderedComplete reads to drop the cached overlays once the page has re-rendered.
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
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnRenderOtherListener;
import com.lannorel.pdf.view.otherview.popupwindow.annotation.pencil.MarkerPenWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Registers itself as the view's render listener in pencilStart and pointNote, so
 * onRenderedComplete is called after page renders and can clear the overlays.
 */
public class MarkerPenTaskTool implements TaskDeal, OnRenderOtherListener {

    private static final String TAG = "MarkerPenTaskTool";

    /**
     * Each entry is {Path, Paint, Integer page}; written on the background thread while
     * getDrawPaths copies it and onRenderedComplete iterates it, and entries stay until a render
     * of their page removes them.
     */
    private final CopyOnWriteArrayList<Object[]> drawPaths = new CopyOnWriteArrayList<>();
    /**
     * Outline of the selected existing annotation in page coordinates, one Path per stroke;
     * rebuilt by showLine and cleared in onRenderedComplete or forceClean.
     */
    private final List<Path> pointPaths = new ArrayList<>();
    /**
     * Native matrix handle made on stroke start and released in pencilUp; 0 means none, and
     * getScreenPoint then returns null.
     */
    private long renderMatrix;
    /**
     * Last accepted stroke point in page coordinates, used as the quad control point in pencilMove
     * and as the final lineTo target in pencilUp.
     */
    private float x, y;
    private Path currentPath;
    private PDFDocument pdfDocument;
    private Paint currentPaint;
    private MarkerPenWindow pencilWindow;
    private PDFView pdfView;
    /**
     * Native handles of the annotation being drawn or selected; 0 means none, and pencilUp creates
     * a new annotation when annotate is 0 and appends otherwise.
     */
    private long annotate = 0;
    private long annotationList = 0;
    /**
     * Page of the current stroke or selection; every conversion, matrix and refresh here uses it.
     */
    private int page;
    private float alpha;
    private float scaleInfo;
    private RectF originListRect;
    /**
     * Minimum movement on either axis before the path grows, so a move of (3, 3) from the last
     * point is ignored while (4, 0) is taken.
     */
    private static final float TOUCH_TOLERANCE = 4;
    /**
     * Sampling step along the path when saving; a path of length 25 gives samples at 0, 10 and 20,
     * plus the end point at 25, so 4 points.
     */
    private final float distance = 10;

    /**
     * Deferred-cleanup flags: set by clean, pointNote and deleteAnnotation and consumed in
     * onRenderedComplete, so overlays stay on screen until the page has been redrawn with the
     * stored annotation.
     */
    private boolean readyToCleanPoint = false;
    private boolean readyToCleanAll = false;
    /**
     * Page of every stroke start, duplicates included; clean deduplicates it and refreshes each
     * listed page.
     */
    private List<Integer> pointPages = new ArrayList<>();

    /**
     * Holder idiom: the single instance is built on the first getInstance call, with class
     * initialisation making that step thread-safe.
     */
    private static class PencilHolder {
        public static final MarkerPenTaskTool INSTANCE = new MarkerPenTaskTool();
    }

    public static MarkerPenTaskTool getInstance() {
        return PencilHolder.INSTANCE;
    }

    /**
     * Loads the stored lock-line setting into Const once, when the instance is created.
     */
    private MarkerPenTaskTool() {
        Const.markPenLockLine = PDFViewPreferenceUtil.isMarkPenLockLine();
    }

    /**
     * Only rebuilds pointPaths; the selection rect and window are left as they are.
     */
    public void refreshPencilPath(PDFView pdfView, long annotationList, long annotate) {
        showLine(pdfView, annotationList, annotate);
    }

    /**
     * Ratio of zoomed to original page width, e.g. 1200 / 600 = 2; if the view or layout manager
     * is missing, the last cached value is returned.
     */
    public float getScaleInfo(PDFView pdfView) {
        if (pdfView != null && pdfView.pdfLayoutManager != null) {
            scaleInfo = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom()).getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(page).getWidth();
        }
        return scaleInfo;
    }

    /**
     * Starts a stroke from screen coordinates. The one-element arrays let the runnable overwrite
     * them with converted values. It must run before pencilMove, which relies on the page, matrix
     * and currentPath set here.
     */
    public void pencilStart(final PDFView pdfView, float x, float y) {
        final float[] finalX = {x};
        final float[] finalY = {y};
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                MarkerPenTaskTool.this.pdfView = pdfView;
                MarkerPenTaskTool.this.pdfView.callbacks.setOnRenderOther(MarkerPenTaskTool.this);
                // down = true picks the page under the touch and creates renderMatrix, which
                // pencilMove then reuses.
                PointF point = getScreenPoint(pdfView, finalX[0], finalY[0], true);
                if (point == null) {
                    return;
                }
                finalX[0] = point.x;
                finalY[0] = point.y;
                float width = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.markerPen.name(), Const.annotationMarkerPenWidth);
                float pixel = Util.toPxValue(Util.getDensityDPI(pdfView.getContext()), width);
                // The paint is built once per annotation and shared by later strokes;
                // addNewAnnotation, forceClean and onRenderedComplete null it so the next start
                // reads the preferences again.
                if (currentPaint == null) {
                    int color = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.markerPen.name(), Const.annotationMarkerPenColor);
                    float opacity = PDFViewPreferenceUtil.getAnnotationOpacity(AnnotationMode.markerPen.name(), Const.annotationMarkerPenOpacity);
                    // The stroke width is scaled by the zoom ratio so it matches the page at the
                    // current zoom, e.g. 3 px at ratio 2 draws 6 px.
                    float scale = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom()).getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(page).getWidth();
                    currentPaint = DrawMarkPenTool.getInstance().getNewPaint();
                    if (currentPaint != null) {
                        currentPaint.setColor(color);
                        currentPaint.setStrokeWidth(pixel * scale);
                        // Opacity in 0..1 becomes 0..255 with rounding, e.g. 0.5 gives 128.
                        currentPaint.setAlpha((int) (opacity * 255 + 0.5f));
                    }
                }
                currentPath = new Path();
                // The entry is added before any points, and the same Path object is later
                // extended, so each redraw shows the stroke as it grows.
                drawPaths.add(new Object[]{currentPath, currentPaint, page});
                if (currentPath == null) {
                    return;
                }
                currentPath.moveTo(finalX[0], finalY[0]);
                MarkerPenTaskTool.this.x = finalX[0];
                MarkerPenTaskTool.this.y = finalY[0];
                pdfView.postRedraw();
            }
        });
    }

    /**
     * Uses down = false, so the page and matrix chosen at stroke start are kept even if the finger
     * crosses onto another page.
     */
    public void pencilMove(final PDFView pdfView, float x, float y) {
        final float[] finalX = {x};
        final float[] finalY = {y};
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PointF point = getScreenPoint(pdfView, finalX[0], finalY[0], false);
                if (point == null) {
                    return;
                }
                finalX[0] = point.x;
                finalY[0] = point.y;
                if (currentPath == null) {
                    return;
                }
                float dx = Math.abs(finalX[0] - MarkerPenTaskTool.this.x);
                float dy = Math.abs(finalY[0] - MarkerPenTaskTool.this.y);
                // Smoothing: a quadratic curve uses the last point as control and ends at the
                // midpoint, e.g. last (0,0) and new (10,0) give quadTo(0,0,5,0), and the last
                // point becomes (10,0).
                if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
                    currentPath.quadTo(MarkerPenTaskTool.this.x, MarkerPenTaskTool.this.y, (finalX[0] + MarkerPenTaskTool.this.x) / 2, (finalY[0] + MarkerPenTaskTool.this.y) / 2);
                    MarkerPenTaskTool.this.x = finalX[0];
                    MarkerPenTaskTool.this.y = finalY[0];
                }
                pdfView.postRedraw();
            }
        });
    }

    /**
     * Ends the stroke: the matrix is released first, then lineTo closes the gap from the last
     * midpoint to the last accepted point before the path is saved.
     */
    public void pencilUp() {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Once released, getScreenPoint yields null until the next pencilStart makes a new
                // matrix, so late moves are dropped.
                if (renderMatrix != 0) {
                    PDFCoreTool.getInstance().releaseMatrix(renderMatrix);
                    renderMatrix = 0;
                }
                if (currentPath == null) {
                    return;
                }
                currentPath.lineTo(x, y);
                if (annotate == 0) {
                    addPathInfo(pdfView, currentPath, x, y);
                } else {
                    addMorePathInfo(pdfView, currentPath, x, y);
                }
                pdfView.postRedraw();
            }
        });

    }

    /**
     * Takes the selection outline from AnnotationTaskTool, keeps a page-space copy in
     * originListRect, and opens the window on the UI thread; a null outline instead resets state
     * through clean.
     */
    private void showRect(PDFView pdfView, long annotationList, long annotation) {
        if (pdfView == null) {
            return;
        }
        if (annotationList == 0 || annotation == 0) {
            return;
        }
        RectF rect = AnnotationTaskTool.getInstance().getOriginRect();
        int color = PDFAnnotationTool.getInstance().getAnnotationColor(annotation);
        int r = Color.red(color);
        int g = Color.green(color);
        int b = Color.blue(color);
        // Rebuilding the colour from its channels drops the annotation's alpha, so the selection
        // paint is fully opaque.
        color = Color.rgb(r, g, b);
        DrawMarkPenTool.getInstance().setSelectPaintColor(color);
        Util.normalRect(rect);
        if (rect != null) {
            originListRect = new RectF(rect);
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    if (pencilWindow == null) {
                        pencilWindow = new MarkerPenWindow(pdfView);
                    }
                    pencilWindow.setAnnotationList(annotationList);
                    pencilWindow.setAnnotation(annotation);
                    showOperateWindow(pdfView, getOriginListRect());
                }
            });
        } else {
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
     * Reads the annotation's point lists, turns each list into one Path in page coordinates
     * through a page-sized matrix, and sets the selection paint width from the annotation width
     * converted to pixels.
     */
    private void showLine(PDFView pdfView, long annotationList, long annotate) {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }
        if (annotationList == 0 || annotate == 0) {
            return;
        }
        List<List<PointF>> pointFS = PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotate);
        int width = PDFAnnotationTool.getInstance().getAnnotationWidth(annotate);
        float pixel = Util.toPxValue(Util.getDensityDPI(pdfView.getContext()), width);
        DrawMarkPenTool.getInstance().setSelectPaintWidth(pixel);
        SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(page);
        float w = sizeF.getWidth();
        float h = sizeF.getHeight();
        long renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), page, 0, 0, (int) (w + 0.5f), (int) (h + 0.5f));
        scaleInfo = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom()).getWidth() / pdfView.pdfLayoutManager.originalPageSizes.get(page).getWidth();
        pointPaths.clear();
        for (List<PointF> pointFList : pointFS) {
            Path path = new Path();
            for (int i = 0; i < pointFList.size(); i++) {
                PointF point = pointFList.get(i);
                point = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderMatrix, point, false);
                // The first point gets moveTo and then lineTo to itself, so a one-point list still
                // yields a zero-length segment.
                if (i == 0) {
                    path.moveTo(point.x, point.y);
                }
                path.lineTo(point.x, point.y);
            }
            pointPaths.add(path);
        }
    }

    /**
     * Converts a touch point into render-matrix page coordinates. It returns null when the view
     * has no document, the page is negative, the point falls outside the page, or no matrix
     * exists.
     */
    private PointF getScreenPoint(PDFView pdfView, float x, float y, boolean down) {
        if (pdfView == null || pdfView.pdfLayoutManager == null || pdfView.pdfLayoutManager.getPdfDocument() == null) {
            return null;
        }
        if (down) {
            int pointPage = CommonTool.getInstance().getPointPage(pdfView, x, y);
            // Moving to another page resets the annotation handles, so the next pencilUp creates
            // an annotation on the new page instead of appending to one on the old page.
            if (page != pointPage) {
                addNewAnnotation();
            }
            page = pointPage;
            pointPages.add(page);
            pdfView.setSelectPage(page);

            SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(page);
            float w = sizeF.getWidth();
            float h = sizeF.getHeight();

            // The matrix is sized to the page size rounded to whole units, e.g. 595.3 x 841.9
            // becomes 595 x 842.
            renderMatrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), page, 0, 0, (int) (w + 0.5f), (int) (h + 0.5f));
        }
        if (page < 0) {
            return null;
        }
        PointF pdfPoint = CommonTool.getInstance().getPointInPage(pdfView, x, y, 0, page);
        if (pdfPoint == null) {
            return null;
        }
        // Two steps: the point inside the page is offset to PDF space by CommonTool, then mapped
        // through renderMatrix with the flag false.
        PointF pageOffsetPointF = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, pdfPoint.x, pdfPoint.y);
        if (renderMatrix != 0 && pageOffsetPointF != null) {
            PointF point = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(renderMatrix, pageOffsetPointF, false);
            return point;
        }
        return null;
    }

    /**
     * Appends the finished stroke to the existing annotation annotate; annotate is checked inside
     * the runnable, so a reset between posting and running makes it skip.
     */
    public void addMorePathInfo(final PDFView pdfView, final Path path, final float endX, final float endY) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (path == null || annotate == 0) {
                    return;
                }
                PathMeasure pathMeasure = new PathMeasure(path, false);
                float lengths = pathMeasure.getLength();
                List<float[]> list = new ArrayList<>();
                float[] coords = null;
                SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(page);
                float w = sizeF.getWidth();
                float h = sizeF.getHeight();
                long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), page, 0, 0, (int) (w + 0.5f), (int) (h + 0.5f));
                // Sample the path every `distance` units and convert each sample to PDF coordinates
                for (float index = 0; index <= lengths; index += distance) {
                    coords = new float[2];
                    // A zero-length path (a tap without movement) runs the loop once at index 0
                    // and stores the end point given by pencilUp.
                    if (lengths == 0) {
                        coords[0] = endX;
                        coords[1] = endY;
                    } else {
                        pathMeasure.getPosTan(index, coords, null);
                    }
                    // The transform flag here is true, unlike getScreenPoint, which maps
                    // page-space path samples back into the annotation's coordinate space.
                    PointF point = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(matrix, new PointF(coords[0], coords[1]), true);
                    coords[0] = point.x;
                    coords[1] = point.y;
                    list.add(coords);
                }
                // The exact end point is added so the stroke end survives when the length isn't a
                // multiple of distance; at length 20 the samples are 0, 10 and 20, and then 20
                // again.
                if (lengths > 0) {
                    coords = new float[2];
                    pathMeasure.getPosTan(lengths, coords, null);
                    PointF point = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(matrix, new PointF(coords[0], coords[1]), true);
                    coords[0] = point.x;
                    coords[1] = point.y;
                    list.add(coords);
                }
                // The per-call matrix is released here; it is independent of renderMatrix.
                PDFCoreTool.getInstance().releaseMatrix(matrix);
                // Flattened as x0, y0, x1, y1, …, so the point count passed on is values.length /
                // 2.
                float[] values = new float[list.size() * 2];
                for (int i = 0; i < list.size(); i++) {
                    values[i + i] = list.get(i)[0];
                    values[i + i + 1] = list.get(i)[1];
                }
                LogTool.d(TAG, "add path more length " + values.length / 2);
                long time = System.currentTimeMillis();
                PDFAnnotationTool.getInstance().addMorePathInfo(annotate, values, values.length / 2);
                LogTool.d(TAG, "add path more " + (System.currentTimeMillis() - time));
            }
        });
    }

    /**
     * Creates a new annotation and popup on the page's list, links them, and stores the handles,
     * so later strokes on this page append through addMorePathInfo. It then samples the path as
     * addMorePathInfo does and passes a filled PDFAnno to setAnnotationPencilInfo.
     */
    private void addPathInfo(final PDFView pdfView, final Path path, final float endX, final float endY) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                MarkerPenTaskTool.this.pdfView = pdfView;
                if (path == null || pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                long startTime = System.currentTimeMillis();
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                long list = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, page);
                long annotation = AnnotationTaskTool.getInstance().addAnnotation(list, 9);
                long popup = AnnotationTaskTool.getInstance().addPopup(list);
                // On failure the handles stay 0, so the next pencilUp tries again to create an
                // annotation.
                if (annotation == 0 || popup == 0) {
                    return;
                }
                annotate = annotation;
                annotationList = list;
                AnnotationTaskTool.getInstance().linkPopup(annotation, popup);

                PathMeasure pathMeasure = new PathMeasure(path, false);
                float lengths = pathMeasure.getLength();
                List<float[]> list1 = new ArrayList<>();
                float[] coords = null;
                SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(page);
                float w = sizeF.getWidth();
                float h = sizeF.getHeight();
                long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfView.pdfLayoutManager.getPdfDocument(), page, 0, 0, (int) (w + 0.5f), (int) (h + 0.5f));
                // Sample the path every `distance` units and convert each sample to PDF coordinates
                for (float index = 0; index <= lengths; index += distance) {
                    coords = new float[2];
                    if (lengths == 0) {
                        coords[0] = endX;
                        coords[1] = endY;
                    } else {
                        pathMeasure.getPosTan(index, coords, null);
                    }
                    PointF point = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(matrix, new PointF(coords[0], coords[1]), true);
                    coords[0] = point.x;
                    coords[1] = point.y;
                    list1.add(coords);
                }
                if (lengths > 0) {
                    coords = new float[2];
                    pathMeasure.getPosTan(lengths, coords, null);
                    PointF point = PDFCoreTool.getInstance().transformCoordinatePointFNoRelease(matrix, new PointF(coords[0], coords[1]), true);
                    coords[0] = point.x;
                    coords[1] = point.y;
                    list1.add(coords);
                }
                PDFCoreTool.getInstance().releaseMatrix(matrix);
                float[] values = new float[list1.size() * 2];
                for (int i = 0; i < list1.size(); i++) {
                    values[i + i] = list1.get(i)[0];
                    values[i + i + 1] = list1.get(i)[1];
                }

                PDFAnno anno = new PDFAnno();
                anno.setAnnotationInstance(annotation);
                // The annotation name is the current time in milliseconds.
                anno.setAnnotationName(String.valueOf(System.currentTimeMillis()));
                anno.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                int color = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.markerPen.name(), Const.annotationMarkerPenColor);
                anno.setColor(color);
                anno.setDate(Util.getTimePDFAnnotation());
                anno.setCreateOrModify(0);
                float width = PDFViewPreferenceUtil.getAnnotationWidth(AnnotationMode.markerPen.name(), Const.annotationMarkerPenWidth);
                LogTool.d(TAG, "PencilPoint " + width);
                // The width is rounded to a whole number, e.g. 2.6 gives 3.
                width = (int) (width + 0.5f);
                anno.setBorderWidth((int) width);
                float opacity = PDFViewPreferenceUtil.getAnnotationOpacity(AnnotationMode.markerPen.name(), Const.annotationMarkerPenOpacity);
                anno.setAlpha(opacity);
                anno.setPoints(values);
                // The count is the number of coordinate pairs, matching values.length / 2.
                anno.setPointsCount(list1.size());
                anno.setSubType(5);
                PDFAnnotationTool.getInstance().setAnnotationPencilInfo(anno);

                color = anno.getColor();
                int r = Util.getColorR(color);
                int g = Util.getColorG(color);
                int b = Util.getColorB(color);
                color = Util.makeRGBColor(b, g, r);

                LogTool.d(TAG, "add path " + (System.currentTimeMillis() - startTime));
            }
        });
    }

    /**
     * Selects an existing annotation. If a selection rect is already held, it only marks it for
     * clearing on the next render and returns, so a second tap deselects. Otherwise it stores the
     * handles, shows the rect and outline, saves the annotation's opacity in alpha, and sets the
     * stored opacity to 0 so only the overlay is visible; clean restores it.
     */
    public void pointNote(PDFView pdfView, long annotationList, long annotate) {
        if (pdfView == null) {
            return;
        }
        if (annotationList == 0 || annotate == 0) {
            return;
        }
        if (this.originListRect != null) {
            readyToCleanPoint = true;
            return;
        }
        this.annotate = annotate;
        this.annotationList = annotationList;
        this.pdfView = pdfView;
        this.pdfView.callbacks.setOnRenderOther(MarkerPenTaskTool.this);
        page = pdfView.getSelectPage();
        LogTool.d(TAG, "点击已有标注");
        showRect(pdfView, annotationList, annotate);
        showLine(pdfView, annotationList, annotate);
        alpha = PDFAnnotationTool.getInstance().getAnnotationOpacity(annotate);
        DrawMarkPenTool.getInstance().setSelectPaintAlpha(alpha);
        // Opacity 0 is the marker clean looks for to restore the saved alpha.
        PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, 0, false);
        pdfView.post(new Runnable() {
            @Override
            public void run() {
                pdfView.refreshAnno();
            }
        });
    }

    /**
     * Makes the next pencilUp create a fresh annotation and the next pencilStart build a new
     * paint.
     */
    public void addNewAnnotation() {
        this.annotate = 0;
        this.annotationList = 0;
        currentPaint = null;
    }

    /**
     * Resets everything at once, without waiting for a render, refreshing pages or dismissing the
     * window.
     */
    public void forceClean() {
        readyToCleanPoint = false;
        readyToCleanAll = false;
        if (this.originListRect != null) {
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
     * Finishes a session: deduplicates pointPages, restores a hidden annotation's opacity,
     * refreshes the touched pages so the stored strokes render, and sets the flags so
     * onRenderedComplete drops the overlays. The handles are reset and the window dismissed even
     * when pdfView is null.
     */
    @Override
    public void clean() {
        if (pdfView != null) {
            pointPages = (List<Integer>) Util.getDuplicateList(pointPages);
            if (annotate != 0) {
                float opacity = PDFAnnotation.getInstance().getOpacity(annotate);
                // Opacity 0 means pointNote hid the annotation, so the saved alpha is written
                // back; apart from that, both branches do the same refresh and flagging.
                if (opacity == 0) {
                    PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, alpha, false);
                    annotate = 0;
                    annotationList = 0;
                    if (pointPages.size() > 0) {
                        for (Integer page : pointPages) {
                            LogTool.d(TAG, "refreshPage" + page);
                            pdfView.refreshAnno(page, false);
                        }
                    } else {
                        pdfView.refreshAnno(page, false);
                    }
                    if (this.originListRect != null) {
                        readyToCleanPoint = true;
                    }
                    readyToCleanAll = true;
                    LogTool.d(TAG, "opacity = 0");
                } else {
                    if (pointPages.size() > 0) {
                        for (Integer page : pointPages) {
                            LogTool.d(TAG, "refreshPage" + page);
                            pdfView.refreshAnno(page, false);
                        }
                    } else {
                        pdfView.refreshAnno(page, false);
                    }
                    if (this.originListRect != null) {
                        readyToCleanPoint = true;
                    }
                    readyToCleanAll = true;
                    LogTool.d(TAG, "opacity != 0");
                }
            }
        }
        pointPages.clear();
        this.annotate = 0;
        this.annotationList = 0;
        scaleInfo = 1;
        dismissOperateWindow();
    }

    /**
     * After an annotation is removed, it clears the handle and refreshes the pages so the overlays
     * go on the next render; annotationList is left unchanged.
     */
    public void deleteAnnotation() {
        annotate = 0;
        readyToCleanAll = true;
        if (pointPages.size() > 0) {
            for (Integer page : pointPages) {
                LogTool.d(TAG, "refreshPage" + page);
                if (pdfView != null) {
                    pdfView.refreshAnno(page, false);
                }
            }
        } else {
            if (pdfView != null) {
                pdfView.refreshAnno(page, false);
            }
        }
        scaleInfo = 1;
        dismissOperateWindow();
    }

    /**
     * Dismissed through pdfView.post because this can be called from the background thread.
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

    public void showOperateWindow(PDFView pdfView, RectF originListRect) {
        if (pdfView == null) {
            return;
        }
        if (pencilWindow == null) {
            pencilWindow = new MarkerPenWindow(pdfView);
        }
        // The last argument is true only when the window is not yet showing.
        pencilWindow.showOrUpdate(pdfView, originListRect, !pencilWindow.isShowing());
    }

    public long getAnnotate() {
        return annotate;
    }

    public long getAnnotationList() {
        return annotationList;
    }

    /**
     * Returns null, not an empty list, when nothing is selected; a copy of the list is converted
     * to screen space for the current page.
     */
    public List<Path> getPointPaths(PDFView pdfView) {
        if (pointPaths != null && pointPaths.size() > 0) {
            List<Path> paths = new ArrayList<>(pointPaths);
            paths = CommonTool.getInstance().getScreenPath(paths, pdfView, page);
            return paths;
        }
        return null;
    }

    /**
     * Each entry carries its own page, so getScreenPathD can place strokes from several pages; a
     * copy of the list is passed.
     */
    public List<Object[]> getDrawPaths(PDFView pdfView) {
        if (drawPaths != null && drawPaths.size() > 0) {
            List<Object[]> list = new ArrayList<>(drawPaths);
            return CommonTool.getInstance().getScreenPathD(list, pdfView);
        }
        return null;
    }


    /**
     * Recomputed on each call from the page-space rect, so the window position follows zoom and
     * scroll.
     */
    public RectF getOriginListRect() {
        RectF rect = CommonTool.getInstance().getScreenRect(originListRect, pdfView, page);
        Util.normalRect(rect);
        return rect;
    }

    public RectF getOriginListRectInfo() {
        return originListRect;
    }

    public float getAlpha() {
        return alpha;
    }

    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }

    /**
     * Re-reads the outline from AnnotationTaskTool, for use after the selected annotation has
     * changed.
     */
    public void refreshListRect() {
        RectF rect = AnnotationTaskTool.getInstance().getOriginRect();
        Util.normalRect(rect);
        originListRect = new RectF(AnnotationTaskTool.getInstance().getOriginRect());
    }

    /**
     * Re-reads the preference on each call so Const stays in step with the stored value.
     */
    public boolean isDrawHorizontalLine() {
        Const.markPenLockLine = PDFViewPreferenceUtil.isMarkPenLockLine();
        return Const.markPenLockLine;
    }

    /**
     * Updates both the in-memory flag and the stored preference.
     */
    public void enableDrawHorizontalLine(boolean enable) {
        Const.markPenLockLine = enable;
        PDFViewPreferenceUtil.enableMarkPenLockLine(enable);
    }

    /**
     * A pending point cleanup drops the selection after any page render. The full cleanup removes
     * only the strokes of the rendered page and stays pending while others remain; e.g. with
     * strokes on pages 1 and 2, the page 1 render removes its entries, and the page 2 render
     * clears the rest and the flag.
     */
    @Override
    public void onRenderedComplete(int page) {
        if (readyToCleanPoint) {
            readyToCleanPoint = false;
            if (this.originListRect != null) {
                originListRect = null;
            }
            pointPaths.clear();
        }
        if (readyToCleanAll) {
            LogTool.d(TAG, "onRenderedComplete" + page);
            LogTool.d(TAG, "onRenderedComplete size start " + drawPaths.size());
            List<Object[]> list = new ArrayList<>();
            for (Object[] p : drawPaths) {
                // p[2] is the boxed page stored in pencilStart, unboxed here for the comparison.
                if ((int) p[2] == page) {
                    list.add(p);
                }
            }
            if (list.size() > 0) {
                drawPaths.removeAll(list);
            }
            LogTool.d(TAG, "onRenderedComplete size start " + drawPaths.size());
            readyToCleanAll = false;

            if (drawPaths.size() != 0) {
                readyToCleanAll = true;
            }

            // The stroke in progress and its paint are dropped on every full-cleanup pass, even
            // when other pages still have entries.
            if (currentPath != null) {
                currentPath.reset();
                currentPath = null;
            }
            currentPaint = null;
        }
    }
}
