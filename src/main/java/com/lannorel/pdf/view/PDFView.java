/*
 * Shows a PDF document and handles scrolling, zooming and touch for it. load() runs a
 * DocumentLoadTask in the background, and waits for the view to have a size first. The result
 * comes back through loadComplete, loadError or loadErrorPassword, and recycle() drops all state
 * belonging to the previous document. Position is a zoom factor plus x/y offsets, and scrolling,
 * flinging, animating and zooming all end in moveTo, which clamps the offsets, derives the current
 * page, notifies the scroll listener and loads or redraws. Touches go first to the tool for the
 * current PDFMode, then to text selection, then to the scale and gesture detectors; a hidden 1x1
 * edit text receives input-method text.
 */
package com.lannorel.pdf.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.OverScroller;
import android.widget.RelativeLayout;

import com.lannorel.pdf.core.androidfont.AndroidFontInfoTool;
import com.lannorel.pdf.exception.PageOpenException;
import com.lannorel.pdf.exception.PasswordErrorException;
import com.lannorel.pdf.manager.BitmapCacheManager;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.PDFFolderFont;
import com.lannorel.pdf.model.RenderedPart;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.DrawMagnifier;
import com.lannorel.pdf.tools.drawtool.DrawSelectRectTool;
import com.lannorel.pdf.tools.drawtool.DrawToolController;
import com.lannorel.pdf.tools.gesturetool.EditImageTouchTool;
import com.lannorel.pdf.tools.gesturetool.EditTextTouchTool;
import com.lannorel.pdf.tools.gesturetool.annotation.AnnotationTouchTool;
import com.lannorel.pdf.tools.task.BookmarkTaskTool;
import com.lannorel.pdf.tools.task.DocumentRenderTool;
import com.lannorel.pdf.tools.task.SelectTextTaskTool;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.FitPolicy;
import com.lannorel.pdf.utils.PDFMode;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.utils.tool.SoftInputUtil;
import com.lannorel.pdf.view.listener.Callbacks;
import com.lannorel.pdf.view.listener.OnPageScrollListener;
import com.lannorel.pdf.view.otherview.PdfEditText;

import java.util.ArrayList;
import java.util.List;

import app.pdf.load.DocumentLoadTask;

/**
 * PDF 显示控件：加载文档、布局、分块渲染、滚动缩放，并把触摸交给当前模式的工具
 */
public class PDFView extends RelativeLayout {

    private static final String TAG = PDFView.class.getSimpleName();
    /**
     * zoomCenteredTo keeps zoom between MIN_ZOOM and MAX_ZOOM, and a double tap switches between
     * MID_ZOOM and MIN_ZOOM.
     */
    private static final float MIN_ZOOM = 1f;
    private static final float MID_ZOOM = 1.75f;
    private static final float MAX_ZOOM = 3f;
    private static final String FONT_FOLDER = "/system/fonts";

    /**
     * Set by loadComplete and nulled by recycle; rendering, moving and touch handling return early
     * while it is null.
     */
    public PDFLayoutManager pdfLayoutManager;
    public final Callbacks callbacks = new Callbacks();
    public final BitmapCacheManager bitmapCacheManager = new BitmapCacheManager();
    public final DocumentRenderTool pageLoaderTool = new DocumentRenderTool(this);
    /**
     * Starts true, so nothing is drawn or handled before the first loadComplete; while true,
     * onBitmapRendered recycles late bitmaps instead of caching them.
     */
    public boolean recycled = true;
    // 已清晰绘制过的页码
    public final List<Integer> onDrawPagesNums = new ArrayList<>();

    /**
     * Page sizes are multiplied by zoom (see toCurrentScale). Offsets are view pixels: zero or
     * negative when the content is larger than the view, and a positive centering margin when it
     * is smaller.
     */
    private float zoom = MIN_ZOOM;
    private float currentXOffset = 0;
    private float currentYOffset = 0;
    /**
     * Page under the middle of the view, recomputed by every moveTo.
     */
    private int currentPage = 0;
    private int selectPage = 0;
    private final boolean swipeVertical = true;
    private final int spacingPx;
    private final FitPolicy pageFitType = FitPolicy.WIDTH;
    private AnnotationMode annotationMode = AnnotationMode.none;
    private PDFMode pdfMode = PDFMode.Common;
    private boolean removeTrailMark = false;
    private List<PDFFolderFont> pdfFolderFonts;
    /**
     * Makes the onDrawAll callback fire at most once per document; recycle resets it.
     */
    private boolean drawAllCalled = false;

    private final PdfEditText textView;
    private final AnnotationTouchTool annotationTouchTool;
    private final EditTextTouchTool editTextTouchTool;
    private final EditImageTouchTool editImageTouchTool;
    private final GestureDetector gestureDetector;
    private final ScaleGestureDetector scaleGestureDetector;
    private final OverScroller scroller;
    private ValueAnimator animator;
    private DocumentLoadTask loadTask;
    /**
     * Arguments of a load() call made while the view had no size; onSizeChanged replays them.
     */
    private String[] pendingLoad;

    /**
     * toolConsumed routes the rest of a gesture to the mode tool. scrolling brackets the start and
     * end scroll callbacks. scaling blocks scroll, fling and long press during a pinch.
     * selectingText makes drags extend the text selection.
     */
    private boolean toolConsumed, scrolling, scaling, selectingText;
    /**
     * Fixed anchor of the text selection; every move sends it together with the current finger
     * position.
     */
    private float selectStartX, selectStartY;

    public PDFView(Context context) {
        this(context, null);
    }

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // A ViewGroup skips onDraw by default, so without this the selection tools and magnifier
        // would never be drawn.
        setWillNotDraw(false);
        spacingPx = Util.dp2px(context, 8);
        // 接收输入法输入的编辑框
        textView = new PdfEditText(context);
        // Sized 1x1 with no background or cursor, so it can take focus and input-method text
        // without being visible.
        textView.setBackground(null);
        textView.setCursorVisible(false);
        addView(textView, new LayoutParams(1, 1));
        annotationTouchTool = new AnnotationTouchTool(this);
        editTextTouchTool = new EditTextTouchTool(this);
        editImageTouchTool = new EditImageTouchTool(this);
        // One listener serves both detectors, so it sees scroll, fling, long press, double tap and
        // pinch.
        GestureListener listener = new GestureListener();
        gestureDetector = new GestureDetector(context, listener);
        gestureDetector.setOnDoubleTapListener(listener);
        scaleGestureDetector = new ScaleGestureDetector(context, listener);
        scroller = new OverScroller(context);
    }

    /**
     * 打开文档：path 文件路径，password 密码（可空），license SDK 授权
     */
    public void load(String path, String password, String license) {
        // Cancels an earlier load so its result cannot arrive after this one.
        if (loadTask != null) loadTask.cancel(true);
        recycle();
        BackgroundThread.prepareThread();
        // Pages cannot be laid out in a zero-sized view. The arguments are kept and onSizeChanged
        // calls load again once both sides are positive.
        if (getWidth() == 0 || getHeight() == 0) {
            // 等布局完成后再加载
            pendingLoad = new String[]{path, password, license};
            return;
        }
        // Cleared so a later size change does not start the same load again.
        pendingLoad = null;
        loadTask = new DocumentLoadTask(path, password, null, this, license);
        // THREAD_POOL_EXECUTOR runs the load in parallel instead of queuing it behind other
        // AsyncTasks on the default serial executor.
        loadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (pendingLoad != null && w > 0 && h > 0) {
            String[] args = pendingLoad;
            // Posted so the reload runs after the current layout pass rather than inside
            // onSizeChanged.
            post(() -> load(args[0], args[1], args[2]));
        }
        // 视图大小变了（如批注菜单出现）：偏移按新的大小重新限定
        if (pdfLayoutManager != null) moveTo(currentXOffset, currentYOffset, true);
    }

    /**
     * Order matters here. The manager must be set and recycled cleared before moveTo and
     * loadPages, because both return early otherwise. moveTo(0, 0, false) only positions the view,
     * and the single page load happens in the final loadPages.
     */
    public void loadComplete(PDFLayoutManager layoutManager) {
        LogTool.d(TAG, "loadComplete");
        pdfLayoutManager = layoutManager;
        recycled = false;
        zoom = MIN_ZOOM;
        moveTo(0, 0, false);
        // Listeners get the page count before any page is rendered.
        callbacks.callOnLoadComplete(layoutManager.getPagesCount());
        // 批注的增删经由本视图的回调通知使用方
        AnnotationTaskTool.getInstance().setPdfView(this);
        BookmarkTaskTool.getInstance().deal(this);
        // Starts rendering the visible pages once the callbacks and tools are set up.
        loadPages();
    }

    public void loadError(Exception e) {
        LogTool.d(TAG, "loadError " + e);
        // Clears partial state first, so the view stays empty after a failed load.
        recycle();
        callbacks.callOnError(e);
    }

    public void loadErrorPassword(PasswordErrorException e) {
        LogTool.d(TAG, "loadErrorPassword");
        recycle();
        // Password failures use their own callback, so a caller can tell them apart from other
        // errors and call load again with another password.
        callbacks.callOnPasswordError(e);
    }

    /**
     * 释放已加载的内容
     */
    private void recycle() {
        // Set first, so renders finishing on other threads after this point are thrown away in
        // onBitmapRendered.
        recycled = true;
        // Stops any fling; otherwise computeScroll would keep moving an empty view.
        scroller.forceFinished(true);
        if (animator != null) animator.cancel();
        pageLoaderTool.clean();
        bitmapCacheManager.clearCache();
        onDrawPagesNums.clear();
        // 选中的批注、撤销记录和笔迹属于旧文档
        AnnotationTaskTool.getInstance().clean();
        AnnotationTaskTool.getInstance().forceClean();
        drawAllCalled = false;
        // With no manager, moveTo, loadPages, onDraw and touch handling do nothing until the next
        // loadComplete.
        pdfLayoutManager = null;
        currentXOffset = currentYOffset = 0;
        currentPage = selectPage = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the background load so it cannot call back into a detached view.
        if (loadTask != null) loadTask.cancel(true);
        recycle();
        super.onDetachedFromWindow();
    }

    // ---------------------------------------------------------------- 渲染

    /**
     * 为可见区域加载页面
     */
    public void loadPages() {
        if (recycled || pdfLayoutManager == null) return;
        pageLoaderTool.loadPages();
        redraw();
    }

    /**
     * 页数变化后（如插入空白页）重新布局并加载
     */
    public void loadPageByOffset() {
        // Page sizes are measured again and render state is dropped. moveTo with loadPages=true
        // then clamps the old offsets to the new document length (for example after a page is
        // added) and renders what is now visible.
        if (pdfLayoutManager == null) return;
        pdfLayoutManager.loadPageSizes();
        pageLoaderTool.clean();
        onDrawPagesNums.clear();
        moveTo(currentXOffset, currentYOffset, true);
    }

    public void onBitmapRendered(RenderedPart part) {
        // The cache was already cleared, so nothing would draw this bitmap; its memory is released
        // at once.
        if (recycled) {
            part.getBitmap().recycle();
            return;
        }
        bitmapCacheManager.cachePart(part);
        // callOnRenderOther fires only for a full-quality (non-thumbnail) part, and only when
        // onRendered returns false for it.
        boolean pagePending = pageLoaderTool.onRendered(part);
        if (!part.isThumbnail() && !pagePending) {
            callbacks.callOnRenderOther(part.getPage());
        }
        redraw();
    }

    public void onPageError(PageOpenException e) {
        LogTool.d(TAG, "onPageError " + e.getMessage());
    }

    /**
     * 批注变化后重新渲染可见页面
     */
    public void refreshAnno() {
        // Posted so the refresh runs on the UI thread, after the change that triggered it.
        post(() -> {
            for (DocumentRenderTool.RenderRange range : pageLoaderTool.getVisiblePage(true)) {
                refreshPage(range.getPage(), false);
            }
        });
    }

    public void refreshAnno(int page) {
        refreshAnno(page, false);
    }

    public void refreshAnno(int page, boolean isEdit) {
        // isEdit=true is passed on to DocumentRenderTool.refreshPage, as refreshEditorView does.
        post(() -> refreshPage(page, isEdit));
    }

    /**
     * 编辑文字或图片后重新渲染可见页面
     */
    public void refreshEditorView() {
        post(() -> {
            for (DocumentRenderTool.RenderRange range : pageLoaderTool.getVisiblePage(true)) {
                refreshPage(range.getPage(), true);
            }
        });
    }

    private void refreshPage(int page, boolean isEdit) {
        if (recycled || pdfLayoutManager == null) return;
        // The page's cached bitmaps are marked first, then new renders are requested for it.
        bitmapCacheManager.markPageRedraw(page);
        pageLoaderTool.refreshPage(page, isEdit);
        redraw();
    }

    public void redraw() {
        // invalidate() may only be called on the UI thread, and postInvalidate() can be called
        // from any thread, so the current looper decides which one is used.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            invalidate();
        } else {
            postInvalidate();
        }
    }

    public void postRedraw() {
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (recycled || pdfLayoutManager == null) return;
        // The selection tools and magnifier draw in content coordinates. The canvas is shifted by
        // the offsets and shifted back afterwards, so drawing done after this is not displaced.
        canvas.translate(currentXOffset, currentYOffset);
        DrawToolController.getInstance().drawSelectTools(DrawToolController.needShow, canvas, this);
        DrawMagnifier.getInstance().drawMagnifier(canvas, this);
        canvas.translate(-currentXOffset, -currentYOffset);
        // Fires once onDrawPagesNums holds at least as many entries as the document has pages.
        if (!drawAllCalled && callbacks.getOnDrawAll() != null
                && onDrawPagesNums.size() >= pdfLayoutManager.getPagesCount()) {
            drawAllCalled = true;
            callbacks.getOnDrawAll().onDrawAll();
        }
    }

    // ---------------------------------------------------------------- 滚动与缩放

    /**
     * 移动到偏移 (x, y)（内容比视图小时居中），loadPages 为 true 时加载可见页面
     */
    public void moveTo(float x, float y, boolean loadPages) {
        if (pdfLayoutManager == null) return;
        // With vertical swiping, the content width is the widest page times zoom and the content
        // height is the whole document length at the current zoom.
        float contentWidth = swipeVertical ? toCurrentScale(pdfLayoutManager.getMaxPageWidth()) : pdfLayoutManager.getDocLen(zoom);
        float contentHeight = swipeVertical ? pdfLayoutManager.getDocLen(zoom) : toCurrentScale(pdfLayoutManager.getMaxPageHeight());
        // clampOffset keeps the content covering the view, or centers content that is smaller than
        // the view.
        currentXOffset = clampOffset(x, contentWidth, getWidth());
        currentYOffset = clampOffset(y, contentHeight, getHeight());
        float offset = swipeVertical ? currentYOffset : currentXOffset;
        float viewLength = swipeVertical ? getHeight() : getWidth();
        float contentLength = swipeVertical ? contentHeight : contentWidth;
        // -offset + viewLength / 2 is the content coordinate at the middle of the view. Example:
        // offset -1200 and height 800 give 1600, and the page at 1600 becomes currentPage.
        currentPage = pdfLayoutManager.getPageAtOffset(-offset + viewLength / 2, zoom);
        OnPageScrollListener scrollListener = callbacks.getOnPageScroll();
        if (scrollListener != null) {
            // Scroll progress from 0 to 1. Example: content 2000, view 800, offset -600 gives 600
            // / 1200 = 0.5. It is 0 when the content fits in the view.
            float positionOffset = contentLength <= viewLength ? 0 : -offset / (contentLength - viewLength);
            scrollListener.onPageScrolled(currentPage, positionOffset);
            scrollListener.onViewScrolled(currentXOffset, currentYOffset);
        }
        // Callers moving every frame pass false and redraw only, then load pages once when the
        // motion ends.
        if (loadPages) {
            loadPages();
        } else {
            redraw();
        }
    }

    private static float clampOffset(float offset, float content, float view) {
        // Example: content 600 in a view of 800 gives an offset of 100, which centers it.
        if (content <= view) return (view - content) / 2;
        // Example: content 2000 in a view of 800 allows offsets from -1200 to 0, so 100 becomes 0
        // and -1500 becomes -1200.
        return Math.max(view - content, Math.min(0, offset));
    }

    /**
     * 沿一个方向动画滚动到偏移 to
     */
    public void moveToWithAnimation(boolean vertical, float to) {
        // Cancels a running animation so two animators do not move the view against each other.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(vertical ? currentYOffset : currentXOffset, to);
        animator.addUpdateListener(animation -> {
            float value = (float) animation.getAnimatedValue();
            // Frames only redraw. The end listener loads pages, and ValueAnimator also calls
            // onAnimationEnd after cancel().
            moveTo(vertical ? currentXOffset : value, vertical ? value : currentYOffset, false);
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                loadPages();
            }
        });
        animator.setDuration(300);
        animator.start();
    }

    /**
     * Keeps the content point under the pivot in place. Example: zoom goes from 1 to 2 with pivot
     * 400 and offset 0; the new offset is 400 - 400 * 2 = -400, and the point at content 400, now
     * at 800, still shows at screen 400.
     */
    private void zoomCenteredTo(float newZoom, float pivotX, float pivotY) {
        newZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, newZoom));
        float ratio = newZoom / zoom;
        // zoom is updated before moveTo, because moveTo computes the content size from it.
        zoom = newZoom;
        moveTo(pivotX - (pivotX - currentXOffset) * ratio, pivotY - (pivotY - currentYOffset) * ratio, false);
    }

    public float toCurrentScale(float size) {
        return size * zoom;
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        // Called during drawing. While a fling runs, each step moves the content and loads pages;
        // endScroll runs once the scroller reports it is finished.
        if (scroller.computeScrollOffset()) {
            moveTo(scroller.getCurrX(), scroller.getCurrY(), true);
            if (scroller.isFinished()) endScroll();
        }
    }

    private void endScroll() {
        // The end callback fires only if onScroll reported a start, but pages are loaded in every
        // case.
        if (scrolling) {
            scrolling = false;
            OnPageScrollListener scrollListener = callbacks.getOnPageScroll();
            if (scrollListener != null) scrollListener.onPageEndScrolled();
        }
        loadPages();
    }

    // ---------------------------------------------------------------- 触摸

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (recycled || pdfLayoutManager == null) {
            return super.onTouchEvent(event);
        }
        int action = event.getActionMasked();
        boolean end = action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL;
        // A new touch resets tool ownership and stops a fling, so a finger grabs moving content.
        if (action == MotionEvent.ACTION_DOWN) {
            toolConsumed = false;
            scroller.forceFinished(true);
        }
        // 先交给当前模式的工具（工具接手后，这组触摸的其余事件也都交给它）
        if (dealToolTouch(event) || toolConsumed) {
            // The first time a tool takes a gesture, a synthetic CANCEL is sent to both detectors.
            // This clears half-tracked scroll, long-press or scale state, so it does not fire
            // later.
            if (!toolConsumed) {
                toolConsumed = true;
                MotionEvent cancel = MotionEvent.obtain(event);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                gestureDetector.onTouchEvent(cancel);
                scaleGestureDetector.onTouchEvent(cancel);
                cancel.recycle();
            }
            // Ownership ends with the gesture, and the next DOWN resets it as well.
            if (end) toolConsumed = false;
            return true;
        }
        // Text selection sees the event before the detectors, so a handle drag does not also
        // scroll the page.
        if (selectText(event)) {
            return true;
        }
        // The scale detector runs first, so onScaleBegin sets scaling before onScroll sees the
        // same event.
        scaleGestureDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        // If lifting the finger started no fling, the scroll ends now; otherwise computeScroll
        // ends it when the fling stops.
        if (end && scroller.isFinished()) {
            endScroll();
        }
        return true;
    }

    private boolean dealToolTouch(MotionEvent event) {
        // EditText and EditImage have their own tools, and Read mode has none. Every other mode
        // goes to the annotation tool.
        switch (pdfMode) {
            case EditText:
                return editTextTouchTool.dealTouch(this, event);
            case EditImage:
                return editImageTouchTool.dealTouch(this, event);
            case Read:
                return false;
            default:
                return annotationTouchTool.dealTouch(this, event);
        }
    }

    private boolean canSelectText() {
        return (pdfMode == PDFMode.Common || pdfMode == PDFMode.Anno) && annotationMode == AnnotationMode.none;
    }

    /**
     * 选择文字：长按开始，拖动扩展，拖动两端把手调整，抬起后显示操作窗
     */
    private boolean selectText(MotionEvent event) {
        SelectTextTaskTool selectTool = SelectTextTaskTool.getInstance();
        float x = event.getX(), y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // When needClean() is false, a DOWN is not handled here and the touch goes on to
                // the gesture detectors.
                if (!selectTool.needClean()) return false;
                RectF left = DrawSelectRectTool.getInstance().getLeftHandleRect();
                RectF right = DrawSelectRectTool.getInstance().getRightHandleRect();
                boolean onLeft = left != null && left.contains(x, y);
                // Grabbing either handle keeps the opposite end of the selection fixed as the new
                // anchor.
                if (canSelectText() && (onLeft || (right != null && right.contains(x, y)))) {
                    // 以另一端光标为起点
                    List<PointF> caret = CommonTool.getInstance().getScreenPoint(
                            onLeft ? selectTool.getCaretPositionEnd() : selectTool.getCaretPositionStart(), this);
                    // getScreenPoint must return two points. The anchor takes the first point's x
                    // and the midpoint of the two y values, plus the current offsets.
                    if (caret.size() == 2) {
                        selectStartX = caret.get(0).x + currentXOffset;
                        selectStartY = (caret.get(0).y + caret.get(1).y) / 2 + currentYOffset;
                        selectingText = true;
                        return true;
                    }
                }
                // A touch away from the handles clears the selection and falls through to the
                // normal gestures.
                selectTool.clean();
                return false;
            case MotionEvent.ACTION_MOVE:
                if (!selectingText) return false;
                selectTool.deal(new SelectTextTaskTool.SelectViewTask(selectStartX, selectStartY, x, y), this);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!selectingText) return false;
                selectingText = false;
                // 选择在后台线程计算完成后再显示操作窗
                BackgroundThread.post(() -> post(() ->
                        selectTool.showOperateWindow(this, selectTool.getOriginSelectRectFWhole())));
                return true;
        }
        return false;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener
            implements ScaleGestureDetector.OnScaleGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            // Returning true from onDown makes GestureDetector keep delivering scroll and fling
            // events for the gesture.
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Two-finger movement during a pinch belongs to scaling, not scrolling.
            if (scaling) return false;
            if (!scrolling) {
                scrolling = true;
                OnPageScrollListener scrollListener = callbacks.getOnPageScroll();
                if (scrollListener != null) scrollListener.onPageStartScrolled();
            }
            // The distances are previous position minus current position, so subtracting them
            // moves the content with the finger.
            moveTo(currentXOffset - distanceX, currentYOffset - distanceY, true);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            if (scaling || pdfLayoutManager == null) return false;
            float contentWidth = swipeVertical ? toCurrentScale(pdfLayoutManager.getMaxPageWidth()) : pdfLayoutManager.getDocLen(zoom);
            float contentHeight = swipeVertical ? pdfLayoutManager.getDocLen(zoom) : toCurrentScale(pdfLayoutManager.getMaxPageHeight());
            // The fling limits are the same range clampOffset allows, from view size minus content
            // size up to 0.
            scroller.fling((int) currentXOffset, (int) currentYOffset, (int) velocityX, (int) velocityY,
                    (int) Math.min(0, getWidth() - contentWidth), 0, (int) Math.min(0, getHeight() - contentHeight), 0);
            // Schedules a frame, so computeScroll starts stepping the fling.
            postInvalidateOnAnimation();
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            // The long-press point becomes both the anchor and the current point of the new
            // selection.
            if (!canSelectText() || scaling) return;
            selectingText = true;
            selectStartX = e.getX();
            selectStartY = e.getY();
            SelectTextTaskTool.getInstance().deal(
                    new SelectTextTaskTool.SelectViewTask(selectStartX, selectStartY, selectStartX, selectStartY, true), PDFView.this);
        }

        @Override
        public boolean onDoubleTap(MotionEvent e) {
            // Below MID_ZOOM it zooms to MID_ZOOM, otherwise back to MIN_ZOOM. Example: 1 becomes
            // 1.75, and 2.5 becomes 1.
            zoomCenteredTo(zoom < MID_ZOOM ? MID_ZOOM : MIN_ZOOM, e.getX(), e.getY());
            // zoomCenteredTo only redraws, so the pages for the new scale are requested here.
            loadPages();
            return true;
        }

        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // getScaleFactor is relative to the previous scale event, so it multiplies the current
            // zoom.
            zoomCenteredTo(zoom * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
            return true;
        }

        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            scaling = true;
            return true;
        }

        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            scaling = false;
            // Pages are loaded once the pinch ends, since zoom changes during it only redraw.
            loadPages();
        }
    }

    // ---------------------------------------------------------------- 输入法

    public PdfEditText getTextView() {
        return textView;
    }

    public void showInput() {
        // The edit text must be focusable and focused before the soft keyboard is shown, because
        // the input method connects to the focused view.
        textView.setFocusable(true);
        textView.setFocusableInTouchMode(true);
        textView.requestFocus();
        SoftInputUtil.showSoftInput(textView);
    }

    public void hideInput() {
        SoftInputUtil.hideSoftInput(textView);
        textView.clearFocus();
    }

    // ---------------------------------------------------------------- 属性

    /**
     * 系统字体（编辑文字时可选）
     */
    public synchronized List<PDFFolderFont> getPdfFolderFonts() {
        // The font folder is scanned on the first call only; synchronized stops two threads from
        // scanning it at the same time.
        if (pdfFolderFonts == null) {
            pdfFolderFonts = AndroidFontInfoTool.getAndroidFontInfoToolInstance().showLocalFont(FONT_FOLDER);
        }
        return pdfFolderFonts;
    }

    /**
     * 是否去除试用水印：由使用方按用户权限设置（VIP 去水印权限），默认不去除
     */
    public void setRemoveTrailMark(boolean removeTrailMark) {
        this.removeTrailMark = removeTrailMark;
    }

    public boolean isRemoveTrailMark() {
        return removeTrailMark;
    }

    public void setPdfMode(PDFMode pdfMode) {
        // The new mode decides which tool dealToolTouch uses from the next touch event.
        this.pdfMode = pdfMode;
        redraw();
    }

    public void setAnnotationMode(AnnotationMode annotationMode) {
        this.annotationMode = annotationMode;
        // Any annotation mode makes canSelectText false, so an existing text selection is cleared
        // at once.
        if (annotationMode != AnnotationMode.none) SelectTextTaskTool.getInstance().clean();
        redraw();
    }

    public AnnotationMode getAnnotationMode() {
        return annotationMode;
    }

    public float getZoom() {
        return zoom;
    }

    public float getCurrentXOffset() {
        return currentXOffset;
    }

    public float getCurrentYOffset() {
        return currentYOffset;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public int getSelectPage() {
        return selectPage;
    }

    public void setSelectPage(int selectPage) {
        this.selectPage = selectPage;
    }

    public boolean isSwipeVertical() {
        return swipeVertical;
    }

    public int getSpacingPx() {
        return spacingPx;
    }

    public boolean isAutoSpacingEnabled() {
        return false;
    }

    public boolean isFitEachPage() {
        return false;
    }

    public FitPolicy getPageFitType() {
        return pageFitType;
    }
}
