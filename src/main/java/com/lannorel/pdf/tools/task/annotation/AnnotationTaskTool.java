/*
 * Coordinates edits to existing PDF annotations. It hit-tests a tap to find the annotation under
 * it, keeps the selected annotation with its list, type and rectangles, and applies moves,
 * resizes, color, width, opacity, content changes, deletions and eraser strokes through
 * PDFAnnotationTool. Before each edit the affected annotation is captured in an AnnotationRedoUndo
 * record. An array of such records is pushed as one undo entry, so one user action is undone as a
 * unit. Most edits run on BackgroundThread and then ask the PDFView to redraw or refresh
 * annotations. One shared instance holds both the selection, which clean() resets, and the undo
 * and redo stacks, which only forceClean() empties.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.PointF;
import android.graphics.RectF;
import android.text.TextUtils;

import com.lannorel.pdf.core.annots.PDFAnnotation;
import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pagegraph.ParaGraphTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFFont;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.model.annotate.AnnotateCommonInfo;
import com.lannorel.pdf.model.annotate.AnnotationRedoUndo;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.TaskDeal;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.Const;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.listener.OnAnnotationChangeListener;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * One shared instance, reached through getInstance(), holds both the selection state and the edit
 * history; the per-mode task tools are reset and queried through the methods below.
 */
public class AnnotationTaskTool implements TaskDeal {
    /**
     * Values for the eraserType argument of doEraserV2. EraserTypeAll deletes every stroke touched
     * during one gesture. EraserTypeApart passes the eraser rectangle to the native eraser and
     * records each stroke's points before and after.
     */
    public static final int EraserTypeAll = 0;
    public static final int EraserTypeApart = 1;
    private static final String TAG = "AnnotationTaskTool";

    //annotationTool
    private PDFView pdfView;
    //Filter out different annotations
    private int selectAnnotationType = 0;
    //Original Annotation baseline
    private RectF originRect = new RectF();
    /**
     * The same rectangle as originRect but in PDF coordinates. Both are set together by
     * getOriginAnnotationRect and set to null by clean() and cleanExcept(), so readers must handle
     * null after a clean.
     */
    private RectF originPDFRect = new RectF();
    //are point annotation
    private boolean pointAnnotation = false;
    //currentAnnotationList
    private long currentAnnotationList = 0;
    //currentAnnotation
    private long currentAnnotation = 0;

    /**
     * Edge offsets read while a resize handle is dragged; controlAnnotation sets all four back to
     * zero once the new rectangle has been applied.
     */
    private float leftOffset = 0;
    private float rightOffset = 0;
    private float topOffset = 0;
    private float bottomOffset = 0;
    /**
     * Drag position held during a move; moveAnnotation sets both back to zero after applying the
     * offset.
     */
    private float x;
    private float y;

    /**
     * Each entry is one user action, possibly covering several annotations. undoAnnotation pops
     * the last entry and moves it to redo, redoAnnotation does the reverse, and the records inside
     * are rewritten in place so the same array can pass back and forth between the two stacks.
     */
    private final LinkedList<AnnotationRedoUndo[]> undo = new LinkedList<>();
    private final LinkedList<AnnotationRedoUndo[]> redo = new LinkedList<>();
    /**
     * Records collected during one eraser gesture in doEraserV2, at most one per annotation
     * handler; on END they become a single undo entry.
     */
    private final List<AnnotationRedoUndo> annotations = new ArrayList<>();
    /**
     * Annotation pointers touched by an EraserTypeAll gesture, deleted together on END.
     * addToTempDeleteAnnotationList fills it together with annotations, so the two lists grow in
     * step.
     */
    private final List<Long> tempAnnotations = new ArrayList<>();
    /**
     * Holder-class initialisation creates the instance on the first getInstance() call, and the
     * JVM runs a class initialiser only once, so every caller shares one instance.
     */
    private static class AnnotationHolder {
        public static final AnnotationTaskTool INSTANCE = new AnnotationTaskTool();
    }

    private AnnotationTaskTool() {
    }

    public static AnnotationTaskTool getInstance() {
        return AnnotationHolder.INSTANCE;
    }

    /**
     * Kind of change an AnnotationRedoUndo record describes. Undo and redo swap ADD and DELETE on
     * each pass. The other kinds keep their state and pick the before or after value by direction.
     */
    public enum State {
        TRANSFORM,
        ADD,
        DELETE,
        CONTENT,
        COLOR,
        WIDTH,
        OPACITY,
        ERASER
    }

    /**
     * Bind the view used for callbacks and refreshing.
     * @param pdfView pdfView
     */
    public void setPdfView(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    /**
     * Clean up all annotation information
     */
    @Override
    public void clean() {
        // The rectangles are nulled rather than only emptied, so getScreenAnnotationRect and
        // getStrikeNoteRect return null until getOriginAnnotationRect computes a new pair.
        if (null != originRect) {
            originRect.setEmpty();
            originRect = null;
        }

        if (null != originPDFRect) {
            originPDFRect.setEmpty();
            originPDFRect = null;
        }

        x = 0;
        y = 0;
        leftOffset = 0;
        rightOffset = 0;
        topOffset = 0;
        bottomOffset = 0;
        // -1 marks no selection; pointAnnotation tests selectAnnotationType < 0 to decide whether
        // to clean.
        selectAnnotationType = -1;
        currentAnnotation = 0;
        currentAnnotationList = 0;
        // Resets every per-mode tool, including the text annotation tool, then asks for a redraw
        // so the selection handles disappear.
        cleanAll();
        if (pdfView != null) {
            pdfView.postRedraw();
        }
    }

    /**
     * Clear all current notes except text notes.
     */
    public void cleanExcept() {
        if (null != originRect) {
            originRect.setEmpty();
            originRect = null;
        }

        if (null != originPDFRect) {
            originPDFRect.setEmpty();
            originPDFRect = null;
        }

        x = 0;
        y = 0;
        leftOffset = 0;
        rightOffset = 0;
        topOffset = 0;
        bottomOffset = 0;
        selectAnnotationType = -1;
        currentAnnotation = 0;
        currentAnnotationList = 0;
        // Unlike clean(), this leaves TextAnnotateTaskTool untouched, so the text annotation tool
        // keeps its current state.
        cleanExpectText();
        if (pdfView != null) {
            pdfView.postRedraw();
        }
    }

    /**
     * Clear all current notes except text notes.
     */
    public void cleanExpectText() {
        // The same tool list as cleanAll, except TextAnnotateTaskTool.
        HighLightTaskTool.getInstance().clean();
        StrikeThroughTaskTool.getInstance().clean();
        UnderlineTaskTool.getInstance().clean();
        NoteTaskTool.getInstance().clean();
        PencilTaskTool.getInstance().clean();
        MarkerPenTaskTool.getInstance().clean();
        EraserTaskV2Tool.getInstance().clean();
        SelectAnnotationTool.getInstance().clean();
        AreaHighLightTaskTool.getInstance().clean();
    }

    /**
     * Clear the undo/redo history and the temporary eraser state.
     */
    public void forceClean() {
        // After this call, undoAnnotation and redoAnnotation return false until new edits are
        // recorded, and any half-collected eraser gesture is dropped.
        redo.clear();
        undo.clear();
        annotations.clear();
        tempAnnotations.clear();
        cleanTranslateAnnotation();
    }

    /**
     * Force clean the pencil and marker pen state.
     */
    public void cleanTranslateAnnotation() {
        // The two ink tools get forceClean here rather than the clean used by clean() and
        // cleanExcept().
        PencilTaskTool.getInstance().forceClean();
        MarkerPenTaskTool.getInstance().forceClean();
    }

    /**
     * Clear all current comments
     */
    private void cleanAll() {
        HighLightTaskTool.getInstance().clean();
        StrikeThroughTaskTool.getInstance().clean();
        UnderlineTaskTool.getInstance().clean();
        NoteTaskTool.getInstance().clean();
        PencilTaskTool.getInstance().clean();
        MarkerPenTaskTool.getInstance().clean();
        EraserTaskV2Tool.getInstance().clean();
        SelectAnnotationTool.getInstance().clean();
        AreaHighLightTaskTool.getInstance().clean();
        TextAnnotateTaskTool.getInstance().clean();
    }

    /**
     * Dismiss all current windows
     */
    public void dismissAllWindow() {
        // Closes each tool's operate window only; the selection, the rectangles and the history
        // are left as they are.
        HighLightTaskTool.getInstance().dismissOperateWindow();
        StrikeThroughTaskTool.getInstance().dismissOperateWindow();
        UnderlineTaskTool.getInstance().dismissOperateWindow();
        NoteTaskTool.getInstance().dismissOperateWindow();
        PencilTaskTool.getInstance().dismissOperateWindow();
        MarkerPenTaskTool.getInstance().dismissOperateWindow();
        EraserTaskV2Tool.getInstance().dismissOperateWindow();
        SelectAnnotationTool.getInstance().dismissOperateWindow();
        TextAnnotateTaskTool.getInstance().dismissOperateWindow();
        AreaHighLightTaskTool.getInstance().dismissOperateWindow();
    }

    /**
     * Offsets of the selected annotation while it is being transformed
     */
    public float getLeftOffset() {
        return leftOffset;
    }

    public void setLeftOffset(float leftOffset) {
        this.leftOffset = leftOffset;
    }

    public float getRightOffset() {
        return rightOffset;
    }

    public void setRightOffset(float rightOffset) {
        this.rightOffset = rightOffset;
    }

    public float getTopOffset() {
        return topOffset;
    }

    public void setTopOffset(float topOffset) {
        this.topOffset = topOffset;
    }

    public float getBottomOffset() {
        return bottomOffset;
    }

    public void setBottomOffset(float bottomOffset) {
        this.bottomOffset = bottomOffset;
    }

    /**
     * Position of the selected annotation while it is being moved
     */
    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    /**
     * Get the type of the current annotation
     */
    public int getSelectAnnotationType() {
        return this.selectAnnotationType;
    }

    /**
     * Whether the current annotation was selected by tapping on it.
     */
    public boolean isPointAnnotation() {
        return pointAnnotation;
    }

    public void setPointAnnotation(boolean pointAnnotation) {
        this.pointAnnotation = pointAnnotation;
    }

    /**
     * Returns a pointer to the current tag
     */
    public long getCurrentAnnotation() {
        return currentAnnotation;
    }

    /**
     * Returns the tag list pointer to the current tag.
     */
    public long getCurrentAnnotationList() {
        return currentAnnotationList;
    }

    /**
     * Returns the annotation coordinates in the current PDF view coordinates for annotation move, transform.
     */
    public RectF getOriginRect() {
        return originRect;
    }

    /**
     * Returns the coordinates of the annotation in pdf coordinates, used for operations on the annotation.
     */
    public RectF getOriginPDFRect() {
        return originPDFRect;
    }

    /**
     * Create an annotation with the specified type
     *
     * @param annotationList the annotationList
     * @param type the type
     * @return pointer to the current annotation
     */
    public long addAnnotation(long annotationList, int type) {
        // Each editing entry point in this class sets Const.isAnnotation to true before it acts.
        Const.isAnnotation = true;
        long annotation = PDFAnnotationTool.getInstance().addAnnotation(annotationList, type);
        //Popup (type 16) does not rollback
        if (type != 16) {
            if (pdfView != null) {
                OnAnnotationChangeListener onAnnotationChangeListener = pdfView.callbacks.getOnAnnotationChangeListener();
                if (null != onAnnotationChangeListener) {
                    onAnnotationChangeListener.addAnnotation(annotation, annotationList);
                }
            }
            // The private "update" flag is set on every new non-popup annotation; setContentMark
            // sets it again when existing content is replaced.
            PDFAnnotationTool.getInstance().setAnnotationPrivateData(annotation, "update", "1");
            // The record keeps the handler and index rather than relying on the pointer alone,
            // because undo and redo find the annotation again by matching the handler in the list.
            AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(PDFAnnotationTool.getInstance().getAnnotationHandler(annotation), PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotation), annotationList, State.ADD);
            addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});
        }
        return annotation;
    }

    /**
     * Create a popup bubble reference
     *
     * @param annotationList the annotationList
     * @return pointer to the current annotation
     */
    public long addPopup(long annotationList) {
        // Goes through addAnnotation with type 16, so the popup gets no undo entry, then fills in
        // its common info.
        long popup = addAnnotation(annotationList, 16);
        PDFAnnotationTool.getInstance().setPopupCommonInfo(popup);
        return popup;
    }

    /**
     * Link a popup annotation
     *
     * @param annotationList the annotationList
     * @param annotation annotation
     */
    public void linkPopup(long annotationList, long annotation) {
        // A zero pointer means there is no list or no annotation, and linking is skipped without
        // notice.
        if (annotationList == 0 || annotation == 0) {
            return;
        }
        PDFAnnotationTool.getInstance().linkAnnotationPopup(annotationList, annotation);
    }

    /**
     * Dragging the comment bar
     *
     * @param taskMode the taskMode
     * @param pdfView  pdfView
     * @param x0    x0
     * @param y0    y0
     * @param x1    x1
     * @param y1    y1
     */
    public void moveAnnotation(AnnotationMode taskMode, final PDFView pdfView, final float x0, final float y0, final float x1, final float y1) {
        if (pdfView == null) {
            return;
        }
        Const.isAnnotation = true;
        // The selected annotation and its list come from the tool that owns the given mode. Modes
        // outside the switch give 0, and the background step then returns without changing
        // anything.
        long annotate = getSelectAnnotationInstance(taskMode);
        long annotationList = getSelectAnnotationListInstance(taskMode);
        moveAnnotation(annotate, annotationList, pdfView, x0, y0, x1, y1, taskMode);
    }

    /**
     * Dragging the comment bar
     *
     * @param annotate       annotate
     * @param annotationList annotationList
     * @param pdfView        pdfView
     * @param x0             x0
     * @param y0             y0
     * @param x1             x1
     * @param y1             y1
     */
    private void moveAnnotation(long annotate, final long annotationList, final PDFView pdfView, final float x0, final float y0, final float x1, final float y1, AnnotationMode taskMode) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Both screen points are converted on the selected page, so the offset is in PDF
                // units. For example, PDF points (50,80) and (65,70) give offsetX 15 and offsetY
                // -10, which is the shift applied to the annotation.
                PointF origin = CommonTool.getInstance().getScreenToPdfPoint(pdfView, pdfView.getSelectPage(), x0, y0);
                PointF des = CommonTool.getInstance().getScreenToPdfPoint(pdfView, pdfView.getSelectPage(), x1, y1);
                if (origin == null || des == null) {
                    return;
                }
                float offsetX = des.x - origin.x;
                float offsetY = des.y - origin.y;
                // The record is built before the zero check, from the annotation as it is before
                // the move.
                AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(PDFAnnotationTool.getInstance().getAnnotationHandler(annotate), PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotate), annotationList, State.TRANSFORM);
                if (annotate == 0 || annotationList == 0) {
                    return;
                }
                // 1: note, 9: ink, 3: free text
                if (selectAnnotationType == 1) {
                    PDFAnnotationTool.getInstance().moveAnnotation(annotate, offsetX, offsetY);
                    annotationRedoUndo.setX(offsetX);
                    annotationRedoUndo.setY(offsetY);
                    addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});
                    // The rectangles are recomputed after the move so that the selection handles
                    // follow the annotation.
                    getOriginAnnotationRect(annotationList, annotate, selectAnnotationType);
                    NoteTaskTool.getInstance().refreshListRect();
                } else if (selectAnnotationType == 9) {
                    // Ink moves capture every point before and after, so undo and redo set the
                    // points directly instead of applying the offset again.
                    annotationRedoUndo.setAnnotationPointsBefore(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotate));
                    PDFAnnotationTool.getInstance().moveAnnotation(annotate, offsetX, offsetY);
                    annotationRedoUndo.setAnnotationPointsAfter(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotate));
                    addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});
                    getOriginAnnotationRect(annotationList, annotate, selectAnnotationType);
                    if (taskMode == AnnotationMode.pencil) {
                        PencilTaskTool.getInstance().refreshListRect();
                        PencilTaskTool.getInstance().refreshPencilPath(pdfView, annotationList, annotate);
                    } else if (taskMode == AnnotationMode.markerPen) {
                        MarkerPenTaskTool.getInstance().refreshListRect();
                        MarkerPenTaskTool.getInstance().refreshPencilPath(pdfView, annotationList, annotate);
                    }
                } else if (selectAnnotationType == 3) {
                    PDFAnnotationTool.getInstance().moveAnnotation(annotate, offsetX, offsetY);
                    annotationRedoUndo.setX(offsetX);
                    annotationRedoUndo.setY(offsetY);
                    getOriginAnnotationRect(annotationList, annotate, selectAnnotationType);
                    addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});
                    TextAnnotateTaskTool.getInstance().refreshListRect();
                }

                // The drag position is reset, and the redraw is posted to the view because this
                // code runs on the background thread.
                x = 0;
                y = 0;
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.redraw();
                    }
                });
            }
        });
    }

    /**
     * Annotation transformation
     *
     * @param taskMode the taskMode
     * @param pdfView pdfView
     * @param x0    x0
     * @param y0    y0
     * @param x1    x1
     * @param y1    y1
     * @param flag flag
     */
    public void transformAnnotation(AnnotationMode taskMode, final PDFView pdfView, final float x0, final float y0, final float x1, final float y1, int flag) {
        if (pdfView == null) {
            return;
        }
        Const.isAnnotation = true;
        // Resolves the selection for the mode the same way moveAnnotation does, then hands the
        // drag to controlAnnotation with the handle flag.
        long annotate = getSelectAnnotationInstance(taskMode);
        long annotationList = getSelectAnnotationListInstance(taskMode);
        controlAnnotation(annotate, annotationList, pdfView, x0, y0, x1, y1, flag, taskMode);
    }

    /**
     * Remove Comments
     *
     * @param annotationList annotationList
     * @param selectTargets  selectTargets
     */
    public void deleteAnnotation(long annotationList, Long[] selectTargets) {
        // Runs on the background thread. An empty selection array changes nothing and leaves the
        // selection as it is.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (annotationList == 0) {
                    return;
                }
                if (selectTargets.length > 0) {
                    // clean() resets the selection and every tool before any annotation is
                    // removed.
                    clean();
                    Const.isAnnotation = true;
                    AnnotationRedoUndo[] annotationRedoUndos = new AnnotationRedoUndo[selectTargets.length];
                    for (int i = 0; i < selectTargets.length; i++) {
                        long selectTarget = selectTargets[i];
                        // Handler and index are read before deleting, because undo re-inserts each
                        // annotation with addAnnotationByHandler at that index.
                        long annotationHandler = PDFAnnotationTool.getInstance().getAnnotationHandler(selectTarget);
                        int annotationIndex = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, selectTarget);
                        annotationRedoUndos[i] = new AnnotationRedoUndo(annotationHandler, annotationIndex, annotationList, State.DELETE);
                        if (pdfView != null) {
                            OnAnnotationChangeListener onAnnotationChangeListener = pdfView.callbacks.getOnAnnotationChangeListener();
                            if (null != onAnnotationChangeListener) {
                                onAnnotationChangeListener.deleteAnnotation(selectTarget, annotationList);
                            }
                        }
                        PDFAnnotationTool.getInstance().deleteAnnotation(annotationList, selectTarget);
                    }
                    // All records go into one undo entry. Deleting three annotations, for example,
                    // gives one array of three records, and a single undo restores all three.
                    addUndo(annotationRedoUndos);
                    if (pdfView != null) {
                        pdfView.refreshAnno();
                    }
                }
            }
        });
    }

    /**
     * Get the screen container for the current note
     */
    public RectF getScreenAnnotationRect(PDFView pdfView) {
        // Returns null when nothing is selected or after clean(); otherwise the cached page
        // rectangle is mapped to screen space and passed through Util.normalRect.
        if (null == originRect || null == pdfView) {
            return null;
        }
        RectF rectF = CommonTool.getInstance().getScreenRect(originRect, pdfView);
        Util.normalRect(rectF);
        return rectF;
    }

    /**
     * Get the screen container for the current note without zoom
     */
    public RectF getStrikeNoteRect(PDFView pdfView) {
        // Same as getScreenAnnotationRect, but maps with getScreenRectNoZoom.
        if (null == originRect || null == pdfView) {
            return null;
        }
        RectF rectF = CommonTool.getInstance().getScreenRectNoZoom(originRect, pdfView);
        Util.normalRect(rectF);
        return rectF;
    }

    /**
     * Erasers
     *
     * @param annotationList the annotationList
     * @param annotation annotation
     * @param points points
     * @param eraserType eraserType
     * @param state the state
     * @return is doEraser
     */
    public synchronized boolean doEraserV2(long annotationList, long annotation, RectF points, int eraserType, EraserTaskV2Tool.State state) {
        // The method is synchronized on the shared instance, as undoAnnotation and redoAnnotation
        // are, so no two of the three run at the same time.
        if (annotationList == 0 || annotation == 0) {
            return false;
        }
        Const.isAnnotation = true;

        // For EraserTypeAll, START resets both collections. START and MOVE only collect strokes
        // whose ink points fall inside the eraser rectangle, and END records and then deletes
        // them. For example, one stroke hit at START and another hit on two MOVE events give two
        // records, because the repeat is skipped by handler, then one undo entry and two
        // deletions.
        if (eraserType == EraserTypeAll) {
            // Touched strokes are collected while moving and deleted together on END
            if (state == EraserTaskV2Tool.State.START) {
                LogTool.d(TAG, "doEraser START");
                annotations.clear();
                tempAnnotations.clear();
                LogTool.d(TAG, "doEraser delete start " + annotation);
                if (PDFAnnotationTool.getInstance().isInkPointInRect(annotation, points)) {
                    addToTempDeleteAnnotationList(annotation, annotationList, State.DELETE);
                }
            } else if (state == EraserTaskV2Tool.State.MOVE) {
                LogTool.d(TAG, "doEraser MOVE");
                if (PDFAnnotationTool.getInstance().isInkPointInRect(annotation, points)) {
                    addToTempDeleteAnnotationList(annotation, annotationList, State.DELETE);
                }
            } else if (state == EraserTaskV2Tool.State.END) {
                LogTool.d(TAG, "doEraser END");
                if (annotations.size() > 0) {
                    // The undo entry holds each handler and index read at collection time, while
                    // the strokes still existed, and it is pushed before the deletions run.
                    AnnotationRedoUndo[] annotationRedoUndos = annotations.toArray(new AnnotationRedoUndo[annotations.size()]);
                    addUndo(annotationRedoUndos);
                    annotations.clear();
                    // Deletions use the annotationList passed to the END call, not the list stored
                    // in each record.
                    for (Long tempAnnotation : tempAnnotations) {
                        long pt = tempAnnotation;
                        LogTool.d(TAG, "doEraser delete " + pt);
                        PDFAnnotationTool.getInstance().deleteAnnotation(annotationList, pt);
                    }
                    tempAnnotations.clear();
                    // An END with nothing collected falls through and returns false.
                    return true;
                }
            }
        }
        else if (eraserType == EraserTypeApart) {
            // For EraserTypeApart, every phase erases at once. The first touch of a stroke creates
            // a record holding its points before erasing. Later touches of the same stroke get
            // null and add no record.
            if (state == EraserTaskV2Tool.State.START) {
                LogTool.d(TAG, "doEraser START");
                AnnotationRedoUndo annotationRedoUndo = addToTempDeleteAnnotationList(annotation, annotationList, State.ERASER);
                LogTool.d(TAG, "doEraser START " + (annotationRedoUndo != null));
                if (annotationRedoUndo != null) {
                    annotationRedoUndo.setAnnotationPointsBefore(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotation));
                }
                // When the native eraser reports no change, the record just added is removed
                // again, so a stroke that was not touched leaves no history.
                if (!PDFAnnotationTool.getInstance().doEraser(annotation, points)) {
                    if (annotationRedoUndo != null) {
                        annotations.remove(annotationRedoUndo);
                    }
                    return false;
                }
                return true;
            } else if (state == EraserTaskV2Tool.State.MOVE) {
                LogTool.d(TAG, "doEraser MOVE");
                AnnotationRedoUndo annotationRedoUndo = addToTempDeleteAnnotationList(annotation, annotationList, State.ERASER);
                LogTool.d(TAG, "doEraser MOVE " + (annotationRedoUndo != null));
                if (annotationRedoUndo != null) {
                    annotationRedoUndo.setAnnotationPointsBefore(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotation));
                }
                if (!PDFAnnotationTool.getInstance().doEraser(annotation, points)) {
                    if (annotationRedoUndo != null) {
                        annotations.remove(annotationRedoUndo);
                    }
                    return false;
                }
                return true;
            } else if (state == EraserTaskV2Tool.State.END) {
                LogTool.d(TAG, "doEraser END");
                AnnotationRedoUndo annotationRedoUndo = addToTempDeleteAnnotationList(annotation, annotationList, State.ERASER);
                if (annotationRedoUndo != null) {
                    annotationRedoUndo.setAnnotationPointsBefore(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotation));
                }
                // END still erases, and its boolean result is what the method returns, even after
                // the history is committed.
                boolean b = true;
                if (!PDFAnnotationTool.getInstance().doEraser(annotation, points)) {
                    if (annotationRedoUndo != null) {
                        annotations.remove(annotationRedoUndo);
                    }
                    b = false;
                }
                LogTool.d(TAG, "doEraser 大小是 " + annotations.size());
                if (annotations.size() > 0) {
                    // Each record's annotation is found again by handler in the current list, and
                    // its points after erasing are read from that pointer; pairs whose pointer is
                    // 0 are skipped.
                    List<Long[]> list = PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationList(annotationList);
                    for (AnnotationRedoUndo annotation1 : annotations) {
                        for (Long[] pt : list) {
                            if (annotation1.getAnnotationHandler() == pt[1] && pt[0] != 0) {
                                annotation1.setAnnotationPointsAfter(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(pt[0]));
                            }
                        }
                    }
                    // All strokes erased in one gesture become one undo entry.
                    AnnotationRedoUndo[] annotationRedoUndos = new AnnotationRedoUndo[annotations.size()];
                    annotations.toArray(annotationRedoUndos);
                    addUndo(annotationRedoUndos);
                    annotations.clear();
                }

                return b;
            }
        }
        // Eraser types or states not handled above return false.
        return false;
    }

    /**
     * Set the annotation opacity
     *
     * @param mode the mode
     * @param markerPenOpacity markerPenOpacity
     * @param opacity opacity
     * @param need need
     */
    public void setAnnotateAlpha(AnnotationMode mode, float markerPenOpacity, float opacity, boolean need) {
        // The opacity is saved as this mode's preference before the background step, even when no
        // annotation is selected.
        Const.isAnnotation = true;
        final long annotate = getSelectAnnotationInstance(mode);
        final long annotationList = getSelectAnnotationListInstance(mode);
        //Save as preference
        PDFViewPreferenceUtil.setAnnotationOpacity(mode.name(), opacity);
        setAlphaMark(pdfView, markerPenOpacity, opacity, annotate, annotationList, need, mode);
    }

    /**
     * Batch annotations, modify transparency
     *
     * @param pdfView pdfView
     * @param markerPenOpacity markerPenOpacity
     * @param opacity opacity
     * @param annotate annotate
     * @param annotationList annotationList
     * @param isRefreshUI isRefreshUI
     * @param mode the mode
     */
    private void setAlphaMark(final PDFView pdfView, final float markerPenOpacity, final float opacity, final long annotate, final long annotationList, final boolean isRefreshUI, AnnotationMode mode) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || annotate == 0 || annotationList == 0) {
                    return;
                }

                int index = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotate);
                AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(PDFAnnotationTool.getInstance().getAnnotationHandler(annotate), index, annotationList, State.OPACITY);
                // The before value is the markerPenOpacity argument rather than a value read from
                // the annotation, so the caller must pass the opacity being replaced.
                annotationRedoUndo.setOpacityBefore(markerPenOpacity);
                annotationRedoUndo.setOpacityAfter(opacity);
                addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});

                PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, opacity, true);
                // In marker pen mode the tool's own alpha is updated too, besides the annotation.
                if (mode == AnnotationMode.markerPen) MarkerPenTaskTool.getInstance().setAlpha(opacity);
                if (isRefreshUI) {
                    pdfView.refreshAnno();
                }
            }
        });
    }

    /**
     * Set the annotation color
     *
     * @param mode the mode
     * @param color the color
     * @param needRefresh needRefresh
     */
    public void setAnnotateColor(AnnotationMode mode, int color, boolean needRefresh) {
        Const.isAnnotation = true;
        // The color preference is stored under the mode's name even when no annotation is
        // selected.
        final long annotate = getSelectAnnotationInstance(mode);
        final long annotationList = getSelectAnnotationListInstance(mode);
        //Save as preference
        PDFViewPreferenceUtil.setAnnotationColor(mode.name(), color);
        setColorMark(pdfView, color, annotate, annotationList, needRefresh);
    }

    /**
     * For an annotation given directly rather than through a mode. No view is passed, so nothing
     * is refreshed here.
     */
    public void setAnnotateColor(long annotation, long annotationList, int color) {
        Const.isAnnotation = true;
        setColorMark(null, color, annotation, annotationList, false);
    }

    /**
     * Batch annotations, modify the color
     *
     * @param pdfView pdfView
     * @param color color
     * @param annotate annotate
     * @param annotationList annotationList
     * @param needRefresh needRefresh
     */
    private void setColorMark(final PDFView pdfView, final int color, final long annotate, final long annotationList, final boolean needRefresh) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (annotate == 0 || annotationList == 0) {
                    return;
                }

                int index = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotate);
                AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(PDFAnnotationTool.getInstance().getAnnotationHandler(annotate), index, annotationList, State.COLOR);
                // The before color is read from the annotation, unlike opacity, which takes its
                // before value from the caller.
                annotationRedoUndo.setColorBefore(PDFAnnotationTool.getInstance().getAnnotationColor(annotate));
                annotationRedoUndo.setColorAfter(color);
                addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});

                PDFAnnotationTool.getInstance().setAnnotationColor(annotate, color);
                if (null != pdfView && needRefresh) {
                    pdfView.refreshAnno();
                }
            }
        });
    }

    /**
     * For an annotation given directly. The view is not passed, so the edit is recorded and
     * applied without a refresh.
     */
    public void setAnnotateContent(String content, long annotate, long annotationList) {
        Const.isAnnotation = true;
        setContentMark(null, content, annotate, annotationList);
    }

    /**
     * Set the annotation content
     *
     * @param mode the mode
     * @param content the content
     */
    public void setAnnotateContent(AnnotationMode mode, String content) {
        // Requires a bound pdfView; without one it returns before reading the selection.
        if (pdfView == null) {
            return;
        }

        Const.isAnnotation = true;
        long annotate = getSelectAnnotationInstance(mode);
        long annotationList = getSelectAnnotationListInstance(mode);
        setContentMark(pdfView, content, annotate, annotationList);
    }

    /**
     * Add content to annotations
     *
     * @param pdfView pdfView
     * @param content content
     * @param annotate annotate
     * @param annotationList annotationList
     */
    private void setContentMark(final PDFView pdfView, final String content, final long annotate, final long annotationList) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (annotate == 0 || annotationList == 0) {
                    return;
                }
                long annotationHandler = PDFAnnotationTool.getInstance().getAnnotationHandler(annotate);
                int annotationIndex = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotate);
                AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(annotationHandler, annotationIndex, annotationList, State.CONTENT);

                String contentBefore = PDFAnnotationTool.getInstance().getAnnotationContent(annotate);
                annotationRedoUndo.setContentBefore(contentBefore);
                annotationRedoUndo.setContentAfter(content);

                // The update flag is set only when the old content was non-empty and differs. For
                // example, "old" to "new" sets it, but "" to "new" does not.
                if (!TextUtils.isEmpty(contentBefore) && !contentBefore.equals(content)) {
                    PDFAnnotationTool.getInstance().setAnnotationPrivateData(annotate, "update", "1");
                }
                // The undo entry is pushed even when the content is unchanged.
                addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});
                PDFAnnotationTool.getInstance().setAnnotationContents(annotate, content);

                if (null != pdfView) {
                    pdfView.refreshAnno();
                }
            }
        });
    }

    /**
     * Get annotation instance value
     *
     * @param mode the mode
     */
    public long getSelectAnnotationInstance(AnnotationMode mode) {
        // Returns 0 for any mode not listed, and callers treat 0 as no selection.
        long annotate = 0;
        switch (mode) {
            case Highlight:
                annotate = HighLightTaskTool.getInstance().getAnnotate();
                break;
            case underline:
                annotate = UnderlineTaskTool.getInstance().getAnnotate();
                break;
            case strikeout:
                annotate = StrikeThroughTaskTool.getInstance().getAnnotate();
                break;
            case note:
                annotate = NoteTaskTool.getInstance().getAnnotate();
                break;
            case pencil:
                annotate = PencilTaskTool.getInstance().getAnnotate();
                break;
            case markerPen:
                annotate = MarkerPenTaskTool.getInstance().getAnnotate();
                break;
            case areaHighlight:
                annotate = AreaHighLightTaskTool.getInstance().getAnnotate();
                break;
            case text:
                annotate = TextAnnotateTaskTool.getInstance().getAnnotate();
                break;
        }
        return annotate;
    }

    /**
     * Get the manual annotationList value
     *
     * @param mode the mode
     */
    public long getSelectAnnotationListInstance(AnnotationMode mode) {
        // Pairs with getSelectAnnotationInstance; the same modes map to the same tools, and
        // unlisted modes give 0.
        long annotationList = 0;
        switch (mode) {
            case Highlight:
                annotationList = HighLightTaskTool.getInstance().getAnnotationList();
                break;
            case underline:
                annotationList = UnderlineTaskTool.getInstance().getAnnotationList();
                break;
            case strikeout:
                annotationList = StrikeThroughTaskTool.getInstance().getAnnotationList();
                break;
            case note:
                annotationList = NoteTaskTool.getInstance().getAnnotationList();
                break;
            case pencil:
                annotationList = PencilTaskTool.getInstance().getAnnotationList();
                break;
            case markerPen:
                annotationList = MarkerPenTaskTool.getInstance().getAnnotationList();
                break;
            case areaHighlight:
                annotationList = AreaHighLightTaskTool.getInstance().getAnnotationList();
                break;
            case text:
                annotationList = TextAnnotateTaskTool.getInstance().getAnnotationList();
                break;
        }
        return annotationList;
    }

    /**
     * Collects only type 9 annotations (ink, per the type note in moveAnnotation) on the given
     * page, as [pointer, rect, opacity, page] entries. As side effects it rebinds pdfView, selects
     * the page and overwrites currentAnnotationList.
     */
    public List<Object[]> getAllSelectPageAnnotation(PDFView pdfView, int index) {
        List<Object[]> highLightTemps = new ArrayList<>();  // [annotation, rectF, opacity, pageIndex]
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return highLightTemps;
        }

        this.pdfView = pdfView;
        pdfView.setSelectPage(index);
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        this.currentAnnotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, index);
        if (currentAnnotationList == 0) {
            return highLightTemps;
        }
        // Index-based walk over the list; zero pointers are skipped.
        int annotationCount = PDFAnnotation.getInstance().countAnnotationList(currentAnnotationList);
        if (annotationCount > 0) {
            for (int i = 0; i < annotationCount; i++) {
                long annotation = PDFAnnotation.getInstance().getAnnotation(currentAnnotationList, i);
                if (annotation != 0 && PDFAnnotation.getInstance().getAnnotationType(annotation) == 9) {
                    RectF annotationRect = PDFAnnotationTool.getInstance().getAnnotationRect(annotation);
                    float opacity = PDFAnnotationTool.getInstance().getAnnotationOpacity(annotation);
                    highLightTemps.add(new Object[]{annotation, annotationRect, opacity, index});
                }
            }
        }

        return highLightTemps;
    }

    /**
     * Get the value of the current comment and comment parameter list
     *
     * @param taskMode the taskMode
     * @param annotationList the annotationList
     * @param annotate annotate
     * @param prop true to report the properties, false to report the note content
     */
    public void getContent(AnnotationMode taskMode, final long annotationList, final long annotate, final boolean prop) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Only a zero annotation is checked; annotationList is passed through to the note
                // callback unchanged.
                if (annotate == 0) {
                    return;
                }
                final String content = PDFAnnotationTool.getInstance().getAnnotationContent(annotate);
                int color = PDFAnnotationTool.getInstance().getAnnotationColor(annotate);
                int width = PDFAnnotationTool.getInstance().getAnnotationWidth(annotate);
                float opacity = PDFAnnotationTool.getInstance().getAnnotationOpacity(annotate);
                // Free text annotations take size and color from the caret font
                if (PDFAnnotationTool.getInstance().getAnnotationType(annotate) == 3) {
                    // A text edit session is opened to read the caret font at position 0. The font
                    // size is rounded to the nearest integer, so 11.6 becomes 12.
                    long annotationEdit = PDFAnnotationTool.getInstance().startEditTextAnnotation(annotate);
                    PDFFont pdfFont = ParaGraphTool.getParaGraphInstance().getCaretFontInfo(annotationEdit, 0);
                    if (pdfFont != null) {
                        width = (int) (pdfFont.getFontSize() + 0.5f);
                        color = pdfFont.getFontColor();
                    }
                }
                final int finalColor = color;
                final AnnotateCommonInfo commonInfo = new AnnotateCommonInfo(finalColor, width, opacity);
                // Both callbacks are posted to the view so they run on its thread, after the
                // values were read on the background thread.
                if (pdfView != null) {
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (prop) {
                                pdfView.callbacks.callAnnotateProp(taskMode, commonInfo);
                            } else {
                                pdfView.callbacks.callAnnotateNote(taskMode, content, finalColor, annotationList, annotate);
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * The width preference is stored under the mode's name even when no annotation is selected.
     */
    public void setAnnotateWidth(AnnotationMode taskMode, float width, boolean need) {
        Const.isAnnotation = true;
        final long annotate = getSelectAnnotationInstance(taskMode);
        final long annotationList = getSelectAnnotationListInstance(taskMode);

        PDFViewPreferenceUtil.setAnnotationWidth(taskMode.name(), width);
        setWidthMark(pdfView, width, annotate, annotationList, need);
    }

    /**
     * Setting and modifying the annotation width
     *
     * @param pdfView pdfView
     * @param width width
     * @param annotate annotate
     * @param annotationList annotationList
     * @param isRefreshUI isRefreshUI
     */
    private void setWidthMark(final PDFView pdfView, final float width, final long annotate, final long annotationList, final boolean isRefreshUI) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || annotate == 0 || annotationList == 0) {
                    return;
                }
                int index = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotate);
                AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(PDFAnnotationTool.getInstance().getAnnotationHandler(annotate), index, annotationList, State.WIDTH);
                // The before width is the integer read from the annotation; the after width is the
                // requested float.
                annotationRedoUndo.setWidthBefore(PDFAnnotationTool.getInstance().getAnnotationWidth(annotate));
                annotationRedoUndo.setWidthAfter(width);
                addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});

                PDFAnnotationTool.getInstance().setAnnotationWidth(annotate, width);

                if (isRefreshUI) {
                    pdfView.refreshAnno();
                }
            }
        });
    }

    /**
     * Compute the rect of the current annotation in pdf and page coordinates
     */
    public void getOriginAnnotationRect(long annotationList, long annotation, int annotationType) {
        // Needs a bound view with a layout manager and a size for the selected page; otherwise the
        // previous rectangles are kept.
        if (annotation != 0 && annotationList != 0 && pdfView != null && pdfView.pdfLayoutManager != null) {
            SizeF pageSize = pdfView.pdfLayoutManager.pageSizes.get(pdfView.getSelectPage());
            if (pageSize == null) {
                return;
            }

            PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
            originPDFRect = PDFAnnotationTool.getInstance().getAnnotationRect(annotation);
            if (originPDFRect == null) {
                return;
            }
            // The render matrix places the selected page at origin 0,0 at its rounded size. A
            // 595.3 x 841.9 page, for example, gives 595 x 842, so originRect is in page-local
            // units, and getScreenRect later maps it to the screen.
            long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) (pageSize.getWidth() + 0.5f), (int) (pageSize.getHeight() + 0.5f));
            originRect = PDFCoreTool.getInstance().transformCoordinateRectF(matrix, originPDFRect, false);
            LogTool.d(TAG, (originRect.toString()));
        }
    }

    /** 新的操作入撤销栈，可重做的记录作废 */
    private void addUndo(AnnotationRedoUndo[] annotationRedoUndos) {
        // Entries are added at the end, and undo and redo pop from the end, so both stacks are
        // last-in first-out.
        undo.add(annotationRedoUndos);
        redo.clear();
    }

    /**
     * Pops the newest entry and reverses each record in array order, then moves the same array to
     * redo and refreshes the page holding the first record's list.
     */
    public synchronized boolean undoAnnotation(PDFView pdfView) {
        // clean() runs first, even when there is nothing to undo or the view is missing.
        clean();
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return false;
        }
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (undo.size() > 0) {
            AnnotationRedoUndo[] annotationRedoUndo = undo.removeLast();
            for (AnnotationRedoUndo value : annotationRedoUndo) {
                State next = value.getState();
                long ptr = value.getCurrentAnnotationList();
                long annotationHandler = value.getAnnotationHandler();
                // Each pair in the list is [pointer, handler]. The record's handler picks the
                // pair, and its pointer is used for the change.
                List<Long[]> list = PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationList(ptr);
                LogTool.d(TAG, "标注数量 " + list.size());
                long annotationPtr = 0;
                for (Long[] pt : list) {
                    if (pt[1] == annotationHandler) {
                        annotationPtr = pt[0];
                        break;
                    }
                }
                // A missing annotation ends the undo with false, unless the record is DELETE,
                // whose annotation is expected to be absent and is re-created below. In that case
                // the popped entry is not placed on redo.
                if (annotationPtr == 0 && next != State.DELETE) {
                    return false;
                }
                switch (next) {
                    // Undoing an addition deletes the annotation and rewrites the record as DELETE
                    // with its current index, so redo re-inserts it at that index.
                    case ADD:
                        LogTool.d(TAG, "撤销 ADD");
                        if (pdfView != null) {
                            OnAnnotationChangeListener onAnnotationChangeListener = pdfView.callbacks.getOnAnnotationChangeListener();
                            if (null != onAnnotationChangeListener) {
                                onAnnotationChangeListener.deleteAnnotation(annotationPtr, ptr);
                            }
                        }
                        int annotationIndex = PDFAnnotationTool.getInstance().getAnnotationIndex(ptr, annotationPtr);
                        PDFAnnotationTool.getInstance().deleteAnnotation(ptr, annotationPtr);
                        value.setIndex(annotationIndex);
                        value.setState(State.DELETE);
                        LogTool.d(TAG, "删除完成");
                        break;
                    // Re-inserts the annotation from its handler at the stored index, tells the
                    // listener the new pointer, and turns the record back to ADD.
                    case DELETE:
                        LogTool.d(TAG, "撤销 DELETE");
                        int index = value.getIndex();
                        annotationPtr = PDFAnnotationTool.getInstance().addAnnotationByHandler(ptr, index, annotationHandler);
                        if (pdfView != null) {
                            OnAnnotationChangeListener onAnnotationChangeListener = pdfView.callbacks.getOnAnnotationChangeListener();
                            if (null != onAnnotationChangeListener) {
                                onAnnotationChangeListener.addAnnotation(annotationPtr, ptr);
                            }
                        }
                        value.setState(State.ADD);
                        LogTool.d(TAG, "添加完成");
                        break;
                    case COLOR:
                        LogTool.d(TAG, "撤销 COLOR");
                        // The value restored is colorBefore, as read from the annotation when the
                        // change was recorded.
                        int color = value.getColorBefore();
                        int red = Util.getColorR(color);
                        int green = Util.getColorG(color);
                        int blue = Util.getColorB(color);
                        Util.makeRGBColor(blue, green, red);
                        PDFAnnotationTool.getInstance().setAnnotationColor(annotationPtr, color);
                        break;
                    case CONTENT:
                        LogTool.d(TAG, "撤销 CONTENT");
                        String content = value.getContentBefore();
                        PDFAnnotationTool.getInstance().setAnnotationContents(annotationPtr, content);
                        break;
                    // Records with point lists (ink moves, resizes and eraser strokes) get their
                    // before points back. Other records are moved by the negated offset, which is
                    // then stored. For example, a note moved by (15,-10) is moved by (-15,10), and
                    // the record then holds (-15,10).
                    case TRANSFORM:
                    case ERASER:
                        LogTool.d(TAG, "撤销 TRANSFORM|ERASER");
                        List<List<PointF>> annotationPoints = value.getAnnotationPointsBefore();
                        if (annotationPoints != null && annotationPoints.size() > 0) {
                            PDFAnnotationTool.getInstance().setPencilAnnotationPoints(annotationPtr, annotationPoints);
                        } else {
                            PDFAnnotationTool.getInstance().moveAnnotation(annotationPtr, -value.getX(), -value.getY());
                            value.setX(-value.getX());
                            value.setY(-value.getY());
                        }
                        break;
                    case WIDTH:
                        LogTool.d(TAG, "撤销 WIDTH");
                        float width = value.getWidthBefore();
                        PDFAnnotationTool.getInstance().setAnnotationWidth(annotationPtr, width);
                        break;
                    case OPACITY:
                        LogTool.d(TAG, "撤销 OPACITY");
                        float alpha = value.getOpacityBefore();
                        PDFAnnotationTool.getInstance().setAnnotationAlpha(annotationPtr, alpha, true);
                        break;
                }
            }
            // The same array, with its records rewritten, goes onto redo.
            redo.add(annotationRedoUndo);
            long annotationList = annotationRedoUndo[0].getCurrentAnnotationList();
            // Only the page holding the first record's list is refreshed.
            int page = PDFCoreTool.getInstance().getPageByAnnotationList(pdfDocument, annotationList);
            LogTool.d(TAG, "annotation所在页面 " + page);
            pdfView.refreshAnno(page);
            return true;
        }
        return false;
    }

    /**
     * Mirrors undoAnnotation: it pops from redo, applies the after values, and pushes the array
     * back onto undo.
     */
    public synchronized boolean redoAnnotation(PDFView pdfView) {
        clean();
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return false;
        }
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (redo.size() > 0) {
            AnnotationRedoUndo[] annotationRedoUndo = redo.removeLast();
            for (AnnotationRedoUndo undo : annotationRedoUndo) {
                State state = undo.getState();
                //annotationList 原有的AnnotationList的地址
                //原来的Annotation在新文档中的地址不同
                long annotationList = undo.getCurrentAnnotationList();
                long annotationHandler = undo.getAnnotationHandler();

                List<Long[]> list = PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationList(annotationList);
                LogTool.d(TAG, "标注数量 " + list.size());
                long annotationPtr = 0;
                for (Long[] pt : list) {
                    if (pt[1] == annotationHandler) {
                        annotationPtr = pt[0];
                        break;
                    }
                }
                // As in undo, a missing annotation returns false for every state except DELETE,
                // and the popped entry is then not moved back to undo.
                if (annotationPtr == 0 && state != State.DELETE) {
                    return false;
                }
                switch (state) {
                    // A record that undo turned from DELETE into ADD is deleted again here, so the
                    // original deletion is repeated. Flipping the state keeps the two passes
                    // symmetric.
                    case ADD:
                        LogTool.d(TAG, "恢复 ADD");
                        if (pdfView != null) {
                            OnAnnotationChangeListener onAnnotationChangeListener = pdfView.callbacks.getOnAnnotationChangeListener();
                            if (null != onAnnotationChangeListener) {
                                onAnnotationChangeListener.deleteAnnotation(annotationPtr, annotationList);
                            }
                        }
                        int annotationIndex = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotationPtr);
                        PDFAnnotationTool.getInstance().deleteAnnotation(annotationList, annotationPtr);
                        undo.setIndex(annotationIndex);
                        undo.setState(State.DELETE);
                        LogTool.d(TAG, "恢复 ADD 完成");
                        break;
                    // A record that undo turned from ADD into DELETE is re-inserted at the index
                    // undo stored, so the original addition is repeated.
                    case DELETE:
                        LogTool.d(TAG, "恢复 DELETE");
                        int index = undo.getIndex();
                        annotationPtr = PDFAnnotationTool.getInstance().addAnnotationByHandler(annotationList, index, annotationHandler);
                        if (pdfView != null) {
                            OnAnnotationChangeListener onAnnotationChangeListener = pdfView.callbacks.getOnAnnotationChangeListener();
                            if (null != onAnnotationChangeListener) {
                                onAnnotationChangeListener.addAnnotation(annotationPtr, annotationList);
                            }
                        }
                        undo.setState(State.ADD);
                        LogTool.d(TAG, "恢复 DELETE 完成");
                        break;
                    case COLOR:
                        LogTool.d(TAG, "恢复 COLOR");
                        int color = undo.getColorAfter();
                        int red = Util.getColorR(color);
                        int green = Util.getColorG(color);
                        int blue = Util.getColorB(color);
                        Util.makeRGBColor(blue, green, red);
                        PDFAnnotationTool.getInstance().setAnnotationColor(annotationPtr, color);
                        break;
                    case CONTENT:
                        LogTool.d(TAG, "恢复 CONTENT");
                        String content = undo.getContentAfter();
                        PDFAnnotationTool.getInstance().setAnnotationContents(annotationPtr, content);
                        break;
                    // Records with point lists get their after points. Otherwise the stored
                    // offset, already negated by undo, is negated again. After undo a record holds
                    // (-15,10), so redo moves by (15,-10) and stores (15,-10).
                    case TRANSFORM:
                    case ERASER:
                        LogTool.d(TAG, "恢复 TRANSFORM|ERASER");
                        List<List<PointF>> annotationPoints = undo.getAnnotationPointsAfter();
                        if (annotationPoints != null && annotationPoints.size() > 0) {
                            PDFAnnotationTool.getInstance().setPencilAnnotationPoints(annotationPtr, annotationPoints);
                        } else {
                            PDFAnnotationTool.getInstance().moveAnnotation(annotationPtr, -undo.getX(), -undo.getY());
                            undo.setX(-undo.getX());
                            undo.setY(-undo.getY());
                        }
                        break;
                    case WIDTH:
                        LogTool.d(TAG, "恢复 WIDTH");
                        float width = undo.getWidthAfter();
                        PDFAnnotationTool.getInstance().setAnnotationWidth(annotationPtr, width);
                        break;
                    case OPACITY:
                        LogTool.d(TAG, "恢复 OPACITY");
                        float alpha = undo.getOpacityAfter();
                        PDFAnnotationTool.getInstance().setAnnotationAlpha(annotationPtr, alpha, true);
                        break;
                }
            }
            // Pushed onto undo directly rather than through addUndo, so the remaining redo entries
            // are kept.
            undo.add(annotationRedoUndo);
            long annoList = annotationRedoUndo[0].getCurrentAnnotationList();
            int page = PDFCoreTool.getInstance().getPageByAnnotationList(pdfDocument, annoList);
            LogTool.d(TAG, "annotation所在页面 " + page);
            pdfView.refreshAnno(page);
            return true;
        }
        return false;
    }

    /**
     * Resizes by moving the dragged edge or corner of the cached PDF rectangle by the drag offset,
     * then fits the annotation into it. For example, originPDFRect (10,20,110,220) with flag 36
     * and offsetX 30 gives (10,20,140,220).
     */
    public void controlAnnotation(final long annotate, final long annotationList, final PDFView pdfView, final float x0, final float y0, final float x1, final float y1, final int flag, AnnotationMode taskMode) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                PointF origin = CommonTool.getInstance().getScreenToPdfPoint(pdfView, pdfView.getSelectPage(), x0, y0);
                PointF des = CommonTool.getInstance().getScreenToPdfPoint(pdfView, pdfView.getSelectPage(), x1, y1);
                if (origin == null || des == null) {
                    return;
                }

                float offsetX = des.x - origin.x;
                float offsetY = des.y - origin.y;

                // A copy is edited, so originPDFRect is only replaced by the
                // getOriginAnnotationRect call after the fit.
                RectF originRect = new RectF(originPDFRect);

                if (annotate == 0 || annotationList == 0) {
                    return;
                }
                // flag tells which edge or corner is being dragged
                switch (flag) {
                    case 34: // left
                        originRect.left += offsetX;
                        break;
                    case 36: // right
                        originRect.right += offsetX;
                        break;
                    case 33: // top
                        originRect.top += offsetY;
                        break;
                    case 35: // bottom
                        originRect.bottom += offsetY;
                        break;
                    case 23: // top left
                        originRect.left += offsetX;
                        originRect.top += offsetY;
                        break;
                    case 24: // top right
                        originRect.right += offsetX;
                        originRect.top += offsetY;
                        break;
                    case 25: // bottom left
                        originRect.left += offsetX;
                        originRect.bottom += offsetY;
                        break;
                    case 32: // bottom right
                        originRect.right += offsetX;
                        originRect.bottom += offsetY;
                        break;
                }
                // Points are captured just before and after fitAnnotationRect, and undo and redo
                // restore these lists. A flag not listed leaves the rectangle as it was but is
                // still fitted and recorded.
                AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(PDFAnnotationTool.getInstance().getAnnotationHandler(annotate), PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotate), annotationList, State.TRANSFORM);
                annotationRedoUndo.setAnnotationPointsBefore(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotate));
                PDFAnnotationTool.getInstance().fitAnnotationRect(annotate, originRect);
                annotationRedoUndo.setAnnotationPointsAfter(PDFAnnotationTool.getInstance().getPencilAnnotationPoints(annotate));
                addUndo(new AnnotationRedoUndo[]{annotationRedoUndo});
                getOriginAnnotationRect(annotationList, annotate, selectAnnotationType);
                // Only ink selections refresh a tool's cached rectangles and path.
                if (selectAnnotationType == 9) {
                    if (taskMode == AnnotationMode.pencil) {
                        PencilTaskTool.getInstance().refreshListRect();
                        PencilTaskTool.getInstance().refreshPencilPath(pdfView, annotationList, annotate);
                    } else if (taskMode == AnnotationMode.markerPen) {
                        MarkerPenTaskTool.getInstance().refreshListRect();
                        MarkerPenTaskTool.getInstance().refreshPencilPath(pdfView, annotationList, annotate);
                    }
                }

                // All four edge offsets are reset, and the redraw is posted because this code runs
                // on the background thread.
                leftOffset = 0;
                rightOffset = 0;
                topOffset = 0;
                bottomOffset = 0;
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.redraw();
                    }
                });
            }
        });
    }

    /**
     * Gives a new record only the first time a handler appears in the current gesture, and then
     * also stores the pointer in tempAnnotations. A repeat, a zero annotation or a zero list gives
     * null, which doEraserV2 treats as nothing to capture.
     */
    private AnnotationRedoUndo addToTempDeleteAnnotationList(long annotation, long annotationList, State state) {
        if (annotation == 0) {
            return null;
        }

        long annotationHandler = PDFAnnotationTool.getInstance().getAnnotationHandler(annotation);
        boolean isExist = false;
        for (AnnotationRedoUndo annotationRedoUndo : annotations) {
            if (annotationRedoUndo.getAnnotationHandler() == annotationHandler) {
                isExist = true;
                break;
            }
        }
        if (!isExist) {
            if (annotationList == 0) {
                return null;
            }
            int annotationIndex = PDFAnnotationTool.getInstance().getAnnotationIndex(annotationList, annotation);
            AnnotationRedoUndo annotationRedoUndo = new AnnotationRedoUndo(annotationHandler, annotationIndex, annotationList, state);
            annotations.add(annotationRedoUndo);
            tempAnnotations.add(annotation);
            return annotationRedoUndo;
        }
        return null;
    }

    /**
     * Hit-tests on the background thread and hands the hit to the tool for its type. For a type
     * without a case below, the selection and rectangles are still set but no tool is told.
     */
    public void pointAnnotation(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null) {
                    return;
                }
                pointAnnotationInfo(pdfView, x, y);
                // A miss, or a type below zero, clears all selection and tool state.
                if (currentAnnotation == 0 || currentAnnotationList == 0 || selectAnnotationType < 0) {
                    clean();
                    return;
                }
                getOriginAnnotationRect(currentAnnotationList, currentAnnotation, selectAnnotationType);
                LogTool.d(TAG, "annotationType " + selectAnnotationType);
                switch (selectAnnotationType) {
                    case 10:
                        // Type 10 with subtype 6 goes to the area highlight tool; other type 10
                        // annotations go to the text highlight tool.
                        if (PDFAnnotationTool.getInstance().getAnnotationSubType(currentAnnotation) == 6) {
                            AreaHighLightTaskTool.getInstance().pointHighLight(pdfView, currentAnnotationList, currentAnnotation);
                        } else{
                        HighLightTaskTool.getInstance().pointHighLight(pdfView, currentAnnotationList, currentAnnotation);
                        }
                        break;
                    case 13:
                        StrikeThroughTaskTool.getInstance().pointStrikeThrough(pdfView, currentAnnotationList, currentAnnotation);
                        break;
                    case 11:
                        UnderlineTaskTool.getInstance().pointUnderLine(pdfView, currentAnnotationList, currentAnnotation);
                        break;
                    case 1:
                        NoteTaskTool.getInstance().pointNote(pdfView, currentAnnotationList, currentAnnotation);
                        break;
                    case 3:
                        TextAnnotateTaskTool.getInstance().pointText(pdfView, currentAnnotationList, currentAnnotation, x, y);
                        break;
                    case 9:
                        // Opaque ink is a pencil stroke, otherwise a marker pen stroke
                        if (PDFAnnotation.getInstance().getOpacity(currentAnnotation) == 1 && PDFAnnotation.getInstance().getAnnotationSubType(currentAnnotation) != 5) {
                            if (MarkerPenTaskTool.getInstance().getOriginListRectInfo() == null) {
                                PencilTaskTool.getInstance().pointNote(pdfView, currentAnnotationList, currentAnnotation);
                            }
                        } else {
                            if (PencilTaskTool.getInstance().getOriginListRectInfo() == null) {
                                MarkerPenTaskTool.getInstance().pointNote(pdfView, currentAnnotationList, currentAnnotation);
                            }
                        }
                        break;
                }
            }
        });
    }

    /**
     * Finds the page under the screen point, makes it the selected page, and asks the page's
     * annotation list for the annotation at the converted PDF point.
     */
    public void pointAnnotationInfo(PDFView pdfView, float x, float y) {
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }

        this.pdfView = pdfView;

        int page = CommonTool.getInstance().getPointPage(pdfView, x, y);
        pdfView.setSelectPage(page);
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        long annotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, page);
        final PointF pdfPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
        // A page without an annotation list, or a point that cannot be converted, clears the
        // selection.
        if (pdfPoint == null || annotationList == 0) {
            clean();
            return;
        }
        long annotation = PDFAnnotationTool.getInstance().getAnnotationByPoint(annotationList, pdfPoint);

        if (annotation != 0) {
            int annotType = PDFAnnotationTool.getInstance().getAnnotationType(annotation);
            // Any hit other than type 3 (free text) clears the previous state first. A type 3 hit
            // skips clean(), so the text tool is not reset.
            if (3 != annotType) {
                clean();
            }
            // These fields are set after clean(), which would otherwise put them back to 0 and -1.
            this.currentAnnotationList = annotationList;
            this.currentAnnotation = annotation;
            this.pointAnnotation = true;
            this.selectAnnotationType = annotType;
        } else {
            clean();
        }
    }
}
