/*
 * Turns a drag between two screen points into a text selection on one PDF page and serves the
 * selected text to popup actions. deal posts calculateSelectView to the background thread. That
 * method finds the page under the start point, converts both points to page coordinates and asks
 * PDFCoreTool for the character index range. It then fetches the caret positions and per-character
 * boxes and merges the boxes into originSelectRectF. The single shared instance keeps the
 * document, page, cursor pair and view from the last selection, and getSelectText and getAllText
 * read them later, so they deliver nothing before a selection has run. clean resets this state and
 * hides the popup.
 */
package com.lannorel.pdf.tools.task;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.Log;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.DrawSelectRectTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.operateview.OperateWindow;
import com.lannorel.pdf.view.otherview.popupwindow.operateview.OperateWindowListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SelectTextTaskTool implements TaskDeal {

    private static final String TAG = SelectTextTaskTool.class.getSimpleName();


    /**
     * Coordinates are in view pixels. deal copies isFirst into isFirstSelect before computing, so
     * the first redraw of a new drag also hides the popup and gives haptic feedback.
     */
    public static class SelectViewTask {

        boolean isFirst = false;
        float startX, startY, endX, endY;

        public SelectViewTask(float startX, float startY, float endX, float endY) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
        }

        public SelectViewTask(float startX, float startY, float endX, float endY, boolean isFirst) {
            this.startX = startX;
            this.startY = startY;
            this.endX = endX;
            this.endY = endY;
            this.isFirst = isFirst;
        }
    }

    /**
     * Raw per-character boxes of the current selection, replaced on each computation. A non-empty
     * list is what needClean and showOperateWindow treat as an active selection.
     */
    public List<RectF> selectCharRect = new ArrayList<>();
    /**
     * Merged boxes for the current selection. As a CopyOnWriteArrayList, iteration from another
     * thread sees a snapshot and never throws ConcurrentModificationException while the background
     * job clears or refills it.
     */
    private final CopyOnWriteArrayList<RectF> originSelectRectF = new CopyOnWriteArrayList<>();
    public int selectCharPage = 0;


    //定义 光标的坐标 控制游标绘制
    private List<PointF> caretPositionStart, caretPositionEnd;
    /**
     * Start and end character indices, ordered so that start is not greater than end; set to null
     * by clean.
     */
    private int[] selectCursor;
    private boolean isFirstSelect = true;
    /**
     * Set when the drag ran backwards and the indices had to be swapped.
     */
    private boolean changeCaret = false;


    private OperateWindow mOperateWindow;

    private final PDFCoreTool pdfCoreTool = PDFCoreTool.getInstance();
    private PDFDocument pdfDocument;
    private int page;
    private PDFView pdfView;


    /**
     * Every early return leaves the previous selection lists in place, but returns after the page
     * lookup have already updated page and the view's select page.
     */
    private void calculateSelectView(PDFView pdfView, boolean running, float startX, float startY, float endX, float endY) {

        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return;
        }

        //手指所在的位置的页码
        int pageIndex = -1;
        //选择的第x位字符,从0开始
        int selectCharStart;
        int selectCharEnd;

        // Magnitudes of the scroll offsets are used, so adding the touch coordinate gives the
        // position along the scroll axis within the whole document. For example, scrolled 1200 px
        // with a touch at y=300 looks up offset 1500.
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());


        pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();

        if (pdfView.isSwipeVertical()) {
            // Only the start point picks the page; the end point is mapped onto that same page.
            pageIndex = pdfView.pdfLayoutManager.getPageAtOffset(currentYOffset + startY, pdfView.getZoom());
        } else {
            pageIndex = pdfView.pdfLayoutManager.getPageAtOffset(currentXOffset + startX, pdfView.getZoom());
        }
        page = pageIndex;

        pdfView.setSelectPage(pageIndex);

        PointF docPressStart = CommonTool.getInstance().getScreenToPdfPoint(pdfView, pageIndex, startX, startY);
        PointF docPressEnd = CommonTool.getInstance().getScreenToPdfPoint(pdfView, pageIndex, endX, endY);
        if (docPressStart == null || docPressEnd == null) {
            return;
        }
        // A negative index means no character was found for a point, and the check below then
        // aborts.
        int[] selectCursor = pdfCoreTool.getSelectCursor(pdfDocument, pageIndex, docPressStart, docPressEnd);
        selectCharStart = selectCursor[0];
        selectCharEnd = selectCursor[1];

        if (selectCharStart < 0 || selectCharEnd < 0) {
            return;
        }
        //确认起始位置和结束的索引位置
        this.selectCursor = selectCursor;
        // This array is the same object just stored in the field, so the swap is visible there.
        // For example, start 12 and end 5 become [5, 12] with changeCaret set to true.
        if (selectCharEnd < selectCharStart) {
            changeCaret = true;
            //保证起始索引不大于结束索引
            selectCursor[0] = selectCharEnd;
            selectCursor[1] = selectCharStart;
        }


        LogTool.d(TAG, "selectCursor " + selectCursor[0] + " " + selectCursor[1]);
        // A negative result aborts; otherwise the value selects the boxes fetched by
        // getSelectCharBoxRect.
        int index = pdfCoreTool.getSelectCharBox(pdfDocument, pageIndex, selectCursor);
        if (index < 0) {
            return;
        }

        SizeF sizeF = pdfView.pdfLayoutManager.getPageSize(pageIndex);
        float screenMapW = sizeF.getWidth();
        float screenMapH = sizeF.getHeight();
        // Built from the page's layout size truncated to int with zero offsets, and passed to the
        // caret and box queries below.
        long pageDataAddress = pdfCoreTool.getRenderMatrix(pdfDocument, pageIndex, 0, 0, (int) screenMapW, (int) screenMapH);
        caretPositionStart = pdfCoreTool.getSelectCharPosition(pdfDocument, pageIndex, pageDataAddress, selectCursor[0]);
        caretPositionEnd = pdfCoreTool.getSelectCharPosition(pdfDocument, pageIndex, pageDataAddress, selectCursor[1]);

        RectF[] selectText = pdfCoreTool.getSelectCharBoxRect(pdfDocument, pageIndex, pageDataAddress, index);
        selectCharRect = new ArrayList<>(Arrays.asList(selectText));
        ArrayList<RectF> merge = new ArrayList<>();
        // mergeSelectRect fills merge from the per-character boxes; the result replaces the list
        // returned by getOriginSelectRectF.
        CommonTool.getInstance().mergeSelectRect(selectCharRect, merge);
        originSelectRectF.clear();
        originSelectRectF.addAll(merge);
        LogTool.d(TAG, "originSelectRectF length " + originSelectRectF.size());
        LogTool.d(TAG, "originSelectRectF" + originSelectRectF);


        selectCharPage = pageIndex;

        // running comes from BackgroundThread.running. When it is true, the view redraws on the UI
        // thread, and on the first drag of a selection the popup is hidden, haptic feedback is
        // given and isFirstSelect is cleared. When it is false, the selection just computed is
        // discarded.
        if (running) {

            //在 UI 线程中刷新
            pdfView.post(new Runnable() {
                @Override
                public void run() {
                    pdfView.redraw();
                    if (isFirstSelect) {
                        SelectTextTaskTool.this.dismissOperateWindow();
                        pdfView.performHapticFeedback(1, 2);
                        isFirstSelect = false;
                        return;
                    }

                }
            });

        } else {
            if (selectCharRect != null && selectCharRect.size() > 0) {
                selectCharRect.clear();
                originSelectRectF.clear();
                selectCharPage = 0;
            }
        }

    }


    public static SelectTextTaskTool getInstance() {
        return SelectTextTaskHolder.INSTANCE;
    }

    private static class SelectTextTaskHolder {
        public static final SelectTextTaskTool INSTANCE = new SelectTextTaskTool();
    }

    @Override
    public void clean() {
        // The selection lists, cursor and carets are reset only when a selection exists. The flags
        // and popup below are reset on every call.
        if (selectCharRect != null && selectCharRect.size() > 0) {
            selectCharRect.clear();
            originSelectRectF.clear();
            selectCharPage = 0;
            selectCursor = null;
            PDFView m = pdfView;
            //主动刷新
            if (m != null) {
                m.redraw();
            }
            if (caretPositionStart != null) {
                caretPositionStart.clear();
            }
            if (caretPositionEnd != null) {
                caretPositionEnd.clear();
            }

            DrawSelectRectTool.getInstance().clean();
        }
        isFirstSelect = true;
        changeCaret = false;
        dismissOperateWindow();
        // Dropped so that the next showOperateWindow builds a new window for the current view.
        mOperateWindow = null;
    }


    /**
     * 处理选择任务
     *
     * @param selectViewTask
     * @param pdfView
     */
    public void deal(final SelectViewTask selectViewTask, final PDFView pdfView) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                // Remembered for clean and for the UI posts made by getSelectText and getAllText.
                SelectTextTaskTool.this.pdfView = pdfView;
                isFirstSelect = selectViewTask.isFirst;
                calculateSelectView(pdfView, BackgroundThread.running, selectViewTask.startX, selectViewTask.startY, selectViewTask.endX, selectViewTask.endY);
            }
        });
    }


    /**
     * Does nothing without an active selection. The window is created once and reused; the last
     * argument is true only while it is not showing.
     */
    public void showOperateWindow(PDFView pdfView, RectF rectF) {

        if (pdfView == null || selectCharRect.size() <= 0) {
            return;
        }
        if (mOperateWindow == null) {
            mOperateWindow = new OperateWindow(pdfView);
        }
        mOperateWindow.showOrUpdate(pdfView, rectF, !mOperateWindow.isShowing());
    }


    public void dismissOperateWindow() {
        if (mOperateWindow != null && mOperateWindow.isShowing()) {
            mOperateWindow.dismiss();
        }
    }


    public enum TextTaskInfo {
        SELECT,
        SHARE,
        TRANSLATE,
        HIGHLIGHT,
        UNDERLINE,
        STRIKEOUT
    }

    /**
     * 获取选中的文本并按 textInfo 回调
     *
     * @param listener
     */
    public void getSelectText(OperateWindowListener listener, TextTaskInfo textInfo) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                // Read once into a local so that a clean that sets the field to null during this
                // job cannot affect the reads below.
                final int[] cursor = selectCursor;
                if (pdfDocument != null && cursor != null) {
                    // Uses the page of the most recent selection. The text is fetched here on the
                    // background thread and handed to the listener on the UI thread.
                    String selectText = pdfCoreTool.getSelectChar(pdfDocument, page, cursor);
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                Log.d(TAG, "listener: " + selectText);
                                Log.d(TAG, "listener: selectCursor " + cursor[0] + " " + cursor[1]);
                                // Each action maps to exactly one listener method, all of which
                                // receive the same fetched text.
                                switch (textInfo) {
                                    case SELECT:
                                        listener.getSelectText(selectText);
                                        break;
                                    case TRANSLATE:
                                        listener.getTranslateText(selectText);
                                        break;
                                    case HIGHLIGHT:
                                        listener.highlightText(selectText);
                                        break;
                                    case UNDERLINE:
                                        listener.underLineText(selectText);
                                        break;
                                    case SHARE:
                                        listener.shareText(selectText);
                                        break;
                                    case STRIKEOUT:
                                        listener.strikeoutText(selectText);
                                        break;
                                }
                            } else {
                                Log.d(TAG, "listener: null");
                            }
                        }
                    });

                }
            }
        });
    }


    public void getAllText(OnGetTextListener listener) {
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {

                if (pdfDocument != null) {
                    // Returns the whole text of the page from the most recent selection attempt;
                    // it runs only after calculateSelectView has set pdfDocument.
                    String selectAllText = pdfCoreTool.getSelectAllText(pdfDocument, page);
                    pdfView.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.getAllText(selectAllText);
                            }
                        }
                    });

                }
            }
        });
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<RectF> getOriginSelectRectF() {
        return originSelectRectF;
    }


    /**
     * Union of all merged boxes. With no selection, the result is an empty RectF.
     */
    public RectF getOriginSelectRectFWhole() {
        if (originSelectRectF == null || originSelectRectF.size() <= 0) {
            return new RectF();
        }
        RectF rectF = new RectF();
        for (RectF rect : originSelectRectF) {
            rectF.union(rect);
        }
        return rectF;
    }

    /**
     * Null before the first selection and emptied by clean.
     */
    public List<PointF> getCaretPositionEnd() {
        return caretPositionEnd;
    }

    public List<PointF> getCaretPositionStart() {
        return caretPositionStart;
    }

    /**
     * True while per-character boxes are held, meaning clean would clear a selection.
     */
    public boolean needClean() {
        return selectCharRect.size() > 0;
    }

    public void setFirstSelect(boolean firstSelect) {
        isFirstSelect = firstSelect;
    }

    public void setChangeCaret(boolean changeCaret) {
        this.changeCaret = changeCaret;
    }

    public boolean isChangeCaret() {
        return changeCaret;
    }
}
