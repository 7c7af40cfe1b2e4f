/*
 * Handles note annotations on a PDFView: a tap either selects an existing note of type 1 or
 * creates a new one on the tapped page. Native work runs on BackgroundThread, and view refreshes
 * and window changes are posted back to the PDFView. Selecting a note records its list and
 * annotation handles, page and source rectangle, and shows a NoteWindow near it. It also renders
 * the note into a Bitmap and sets the note's alpha to 0. clean() restores that alpha and clears
 * the state, so it must run before another note is selected.
 */
package com.lannorel.pdf.tools.task.annotation;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.annots.PDFAnnotation;
import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCore;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.PDFPage;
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
import com.lannorel.pdf.view.otherview.popupwindow.annotation.note.NoteWindow;

public class NoteTaskTool implements TaskDeal {
    private static final String TAG = "NoteTaskTool";

    private PDFView pdfView;
    private PDFDocument pdfDocument;
    private int page;

    /**
     * Native handles of the selected note and of its page's annotation list; 0 means no note is
     * selected.
     */
    private long annotate = 0;
    private long annotationList = 0;
    /**
     * Kept in the coordinates that CommonTool.getScreenRect turns into screen coordinates for the
     * field page.
     */
    private RectF originListRect;
    /**
     * Snapshot of the selected note rendered by showBitmap; set to null by clean and
     * deleteAnnotation.
     */
    private Bitmap bitmap;
    private NoteWindow noteWindow;

    /**
     * The holder class is initialized only on the first getInstance call, and the JVM's class
     * initialization makes that creation happen once.
     */
    private static class NoteHolder {
        public final static NoteTaskTool INSTANCE = new NoteTaskTool();
    }

    public static NoteTaskTool getInstance() {
        return NoteHolder.INSTANCE;
    }

    /**
     * Adds a new note annotation at the given PDF point on the selected page
     *
     * @param pdfView
     * @param pointF
     */
    private void NoteSelectAdd(final PDFView pdfView, final PointF pointF) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                // getInstance() is this same singleton, so these writes update the shared fields
                // that clean and the getters later read.
                getInstance().pdfView = pdfView;
                if (pointF == null) {
                    return;
                }
                PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                final long annotationList = PDFCoreTool.getInstance().getAnnotationList(pdfDocument, pdfView.getSelectPage());
                // Type 1 is the same value getPointSelectRect checks, so a later tap on this note
                // selects it instead of adding another.
                final long annotation = AnnotationTaskTool.getInstance().addAnnotation(annotationList, 1);
                final long popup = AnnotationTaskTool.getInstance().addPopup(annotationList);
                // If either native call returned 0, creation stops before the handles are stored,
                // so the tool stays without a selection.
                if (annotation == 0 || popup == 0) {
                    return;
                }
                getInstance().annotate = annotation;
                getInstance().annotationList = annotationList;
                AnnotationTaskTool.getInstance().linkPopup(annotation, popup);
                // A 30-unit square with its corners at (x, y - 30) and (x + 30, y); for a point
                // (100, 200) that is 100, 170, 130, 200.
                float[] points = new float[4];
                points[0] = pointF.x;
                points[1] = pointF.y - 30;
                points[2] = pointF.x + 30;
                points[3] = pointF.y;

                PDFAnno annotationBean = new PDFAnno();
                annotationBean.setAnnotationInstance(annotation);
                annotationBean.setAnnotationName("Comment");
                annotationBean.setAuthor(PDFViewPreferenceUtil.getAnnotateAuthor(pdfView.getContext()));
                final int color = PDFViewPreferenceUtil.getAnnotationColor(AnnotationMode.note.name(), Const.annotationNoteColor);
                annotationBean.setColor(color);
                annotationBean.setDate(Util.getTimePDFAnnotation());
                annotationBean.setCreateOrModify(0);
                annotationBean.setPoints(points);
                // The four floats count as two x,y pairs.
                annotationBean.setPointsCount(2);
                PDFAnnotationTool.getInstance().setAnnotationCommonInfo(annotationBean);
                // Refresh and callback are posted to the view's thread, and the callback gets
                // empty text plus the chosen color and both new handles.
                pdfView.post(new Runnable() {
                    @Override
                    public void run() {
                        pdfView.refreshAnno();
                        pdfView.callbacks.callAnnotateNote(AnnotationMode.note, "", color, annotationList, annotation);
                    }
                });
            }
        });

    }

    /**
     * Renew the original annotation
     */
    private void renewAnnotation() {
        // showBitmap sets the alpha to 0, so an opacity of 0 here means the note was hidden by
        // selection and must be made visible again before the handles are dropped.
        if (annotate != 0) {
            //如果已经隐藏了就显示
            if (PDFAnnotation.getInstance().getOpacity(annotate) == 0) {
                PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, 1.0f, false);
                annotate = 0;
                annotationList = 0;
                if (pdfView != null)
                    pdfView.refreshAnno();
            } else {
                //如果本来就没有隐藏
                if (pdfView != null)
                    pdfView.refreshAnno();
                annotate = 0;
                annotationList = 0;
            }
        }
        // Also clears the handles when annotate was already 0.
        annotate = 0;
        annotationList = 0;
    }

    /**
     * 显示bitmap
     */
    private void showBitmap(PDFView pdfView, long annotationList, long annotate) {
        // Renders only the selected note, at the current zoom, into a bitmap the size of its
        // on-screen rectangle.
        if (pdfView == null || pdfView.pdfLayoutManager == null || annotationList == 0 || annotate == 0) {
            return;
        }
        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        RectF clear = PDFAnnotationTool.getInstance().getAnnotationRect(annotate);
        if (clear == null) {
            return;
        }
        // The matrix maps the whole selected page, scaled to the current zoom, with its corner at
        // 0,0.
        SizeF scaledSize = pdfView.pdfLayoutManager.getScaledPageSize(pdfView.getSelectPage(), pdfView.getZoom());
        float width = scaledSize.getWidth();
        float height = scaledSize.getHeight();
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, pdfView.getSelectPage(), 0, 0, (int) (width), (int) (height));
        //展示的区域
        RectF clearScreen = PDFCoreTool.getInstance().transformCoordinateRectFNoRelease(matrix, clear, false);
        // Each edge is shifted by half a pixel before normalizing, so the int casts below truncate
        // values that are already moved by half a pixel.
        clearScreen.left += 0.5f;
        clearScreen.top += 0.5f;
        clearScreen.right += 0.5f;
        clearScreen.bottom += 0.5f;
        Util.normalRect(clearScreen);
        float[] value = new float[6];
        PDFCore.getPDFCoreInstance().getMatrix(matrix, value);
        // Moving the translation by -left and -top puts the note's top-left at the bitmap origin;
        // with left 120, top 40 and a translation of 0,0 the new one is -120,-40.
        PDFCore.getPDFCoreInstance().setMatrix(matrix, value[0], value[1], value[2], value[3], value[4] - clearScreen.left, value[5] - clearScreen.top);
        PDFCore.getPDFCoreInstance().getMatrix(matrix, value);
        long newAndroidBitmap = PDFCore.getPDFCoreInstance().newBitmapSDK(2, (int) clearScreen.width(), (int) clearScreen.height());
        // Cleared to the all-zero ARGB value so only the note's own pixels carry color.
        int whiteColor = Util.makeARGBColor(0, 0, 0, 0);
        PDFCore.getPDFCoreInstance().clearBitmap(newAndroidBitmap, whiteColor);
        PDFPage page = PDFCoreTool.getInstance().getSelectPageInfo(pdfDocument, pdfView.getSelectPage(), true);
        // With no native page nothing can be drawn, and the native bitmap and matrix made above
        // are released before returning.
        if (page.nativePagesPtr == 0) {
            PDFCore.getPDFCoreInstance().releaseBitmap(newAndroidBitmap);
            PDFCoreTool.getInstance().releaseMatrix(matrix);
            return;
        }
        PDFAnnotation.getInstance().drawAnnotation(annotate, page.nativePagesPtr, newAndroidBitmap, matrix, 0);
        // Pixels are copied into an ARGB_8888 Bitmap of the same truncated size, then the native
        // bitmap and matrix are released.
        bitmap = Bitmap.createBitmap((int) clearScreen.width(), (int) clearScreen.height(), Bitmap.Config.ARGB_8888);
        PDFCore.getPDFCoreInstance().getPixelsBitmap(bitmap, newAndroidBitmap);
        PDFCore.getPDFCoreInstance().releaseBitmap(newAndroidBitmap);
        PDFCoreTool.getInstance().releaseMatrix(matrix);
        LogTool.d(TAG, "bitmap");
        // With alpha 0 the note itself draws invisibly while selected; renewAnnotation sets it
        // back to 1.0.
        PDFAnnotationTool.getInstance().setAnnotationAlpha(annotate, 0.0f, false);

        pdfView.post(new Runnable() {
            @Override
            public void run() {
                pdfView.refreshAnno();
            }
        });
    }


    /**
     * Stores the annotation's original rectangle and shows the note window around it
     *
     * @param pdfView
     * @param annotationList
     * @param annotate
     */
    private void showRect(PDFView pdfView, long annotationList, long annotate) {
        // Uses the rectangle that AnnotationTaskTool.getOriginAnnotationRect stored for the tapped
        // note.
        if (pdfView == null || annotationList == 0 || annotate == 0) {
            return;
        }
        RectF listRect = AnnotationTaskTool.getInstance().getOriginRect();
        Util.normalRect(listRect);
        if (listRect != null) {
            // A copy is kept, so later changes to AnnotationTaskTool's rectangle do not move this
            // one.
            originListRect = new RectF(listRect);
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    if (noteWindow == null) {
                        noteWindow = new NoteWindow(pdfView);
                    }
                    noteWindow.setAnnotationList(annotationList);
                    noteWindow.setAnnotation(annotate);
                    // The window is placed at the screen rectangle that includes
                    // AnnotationTaskTool's x and y offset.
                    showOperateWindow(pdfView, getOriginListRect());
                }
            });
        } else {
            // With no rectangle, clean() releases the selection and the view is only redrawn.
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
     * Unlike deleteAnnotation, this runs renewAnnotation first, so a hidden note becomes visible
     * again.
     */
    @Override
    public void clean() {
        renewAnnotation();
        if (originListRect != null) {
            originListRect = null;
        }
        bitmap = null;
        dismissOperateWindow();
    }

    /**
     * Drops the handles without touching the note's alpha.
     */
    public void deleteAnnotation() {
        annotate = 0;
        annotationList = 0;
        if (originListRect != null) {
            originListRect = null;
        }
        bitmap = null;
        dismissOperateWindow();
    }

    /**
     * Runs on the view thread; without a stored PDFView there is nothing to post to and nothing
     * happens.
     */
    public void dismissOperateWindow() {
        if (pdfView != null) {
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    if (noteWindow != null && noteWindow.isShowing()) {
                        noteWindow.dismiss();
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

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Converts with the stored page and then moves by AnnotationTaskTool's x and y;
     * getOriginListRectNoMove is the same without that offset.
     */
    public RectF getOriginListRect() {
        RectF originListRect = CommonTool.getInstance().getScreenRect(this.originListRect, pdfView, page);
        Util.normalRect(originListRect);
        originListRect.offset(AnnotationTaskTool.getInstance().getX(), AnnotationTaskTool.getInstance().getY());
        return originListRect;
    }

    public RectF getOriginListRectNoMove() {
        RectF originListRect = CommonTool.getInstance().getScreenRect(this.originListRect, pdfView, page);
        Util.normalRect(originListRect);
        return originListRect;
    }

    /**
     * Finds what lies under the screen point (x, y) and either selects that note or adds a new
     * note there.
     */
    public void getPointSelectRect(final PDFView pdfView, final float x, final float y) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (pdfView == null || pdfView.pdfLayoutManager == null) {
                    return;
                }
                AnnotationTaskTool.getInstance().pointAnnotationInfo(pdfView, x, y);
                long annotationPointer = AnnotationTaskTool.getInstance().getCurrentAnnotation();
                long listPointer = AnnotationTaskTool.getInstance().getCurrentAnnotationList();
                // Only an existing annotation of type 1 is treated as a note; any other hit, or no
                // hit, adds a new note.
                if (annotationPointer != 0 && listPointer != 0 && AnnotationTaskTool.getInstance().getSelectAnnotationType() == 1) {
                    AnnotationTaskTool.getInstance().getOriginAnnotationRect(listPointer, annotationPointer, 1);
                    refreshListRect();
                    //点击了已有的标注
                    pointNote(pdfView, listPointer, annotationPointer);
                } else {
                    //选中点的页码
                    float offX, offY;
                    // The scroll offsets are negative while scrolled, so their absolute values are
                    // added to the tap; scrolling vertically with a y offset of -1500 and y 300
                    // looks up the page at 1800.
                    offX = Math.abs(pdfView.getCurrentXOffset());
                    offY = Math.abs(pdfView.getCurrentYOffset());
                    pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
                    if (pdfView.isSwipeVertical()) {
                        page = pdfView.pdfLayoutManager.getPageAtOffset(offY + y, pdfView.getZoom());
                    } else {
                        page = pdfView.pdfLayoutManager.getPageAtOffset(offX + x, pdfView.getZoom());
                    }
                    pdfView.setSelectPage(page);
                    // A point that does not map onto the page stops the add.
                    PointF pdfPoint = CommonTool.getInstance().getScreenToPdfPoint(pdfView, page, x, y);
                    if (pdfPoint == null)
                        return;
                    NoteSelectAdd(pdfView, pdfPoint);
                }
            }
        });

    }

    /**
     * clean() comes first so the previously selected note gets its alpha back before these fields
     * are replaced. showRect posts the window to the view thread, while showBitmap renders on the
     * calling thread.
     */
    public void pointNote(final PDFView pdfView, long annotationList, final long annotate) {
        if (pdfView != null && annotationList != 0 && annotate != 0) {
            //清除已有的数据
            clean();
            this.annotate = annotate;
            this.annotationList = annotationList;
            this.pdfView = pdfView;
            page = pdfView.getSelectPage();
            LogTool.d(TAG, "点击已有标注" + page);
            showRect(pdfView, annotationList, annotate);
            showBitmap(pdfView, annotationList, annotate);
        }
    }

    /**
     * The normalized listRect is not the one stored; the copy is taken from a second getOriginRect
     * call.
     */
    public void refreshListRect() {
        RectF listRect = AnnotationTaskTool.getInstance().getOriginRect();
        Util.normalRect(listRect);
        originListRect = new RectF(AnnotationTaskTool.getInstance().getOriginRect());
    }


    public void showOperateWindow(PDFView pdfView, RectF rectF) {
        if (pdfView == null) {
            return;
        }
        if (noteWindow == null) {
            noteWindow = new NoteWindow(pdfView);
        }
        // The last argument is true only when the window is not already showing.
        noteWindow.showOrUpdate(pdfView, rectF, !noteWindow.isShowing());
    }
}
