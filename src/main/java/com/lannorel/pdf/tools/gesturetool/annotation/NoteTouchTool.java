/*
 * Drives note-annotation touch handling for a PDFView. Each event goes first to a GestureDetector,
 * whose confirmed single tap either clears the shown note when tapped outside its rectangle or
 * asks NoteTaskTool to pick a note at the tap point. Events the detector does not report as
 * handled fall through to touch(). There, a down inside the note rectangle arms dragging, each
 * move stores a page-clamped offset on AnnotationTaskTool and redraws, and the up commits the
 * move. canControl, the down point, the offsets and pointPage are shared across one gesture, so a
 * DOWN must come before its MOVE and UP events.
 */
package com.lannorel.pdf.tools.gesturetool.annotation;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.tools.task.annotation.NoteTaskTool;
import com.lannorel.pdf.utils.AnnotationMode;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

public class NoteTouchTool implements GestureDetector.OnGestureListener, GestureDetector.OnDoubleTapListener {
    private static final String TAG = NoteTouchTool.class.getSimpleName();
    /**
     * 是否多点触控
     */
    private boolean multiPoint = false;
    /**
     * 是否可以操作这个对象
     */
    private boolean canControl = false;
    private float down_X;
    private float down_Y;
    private float offsetX;
    private float offsetY;
    private float Touch_X;
    private float Touch_Y;
    private PDFView pdfView;
    /**
     * 手机触控
     */
    private GestureDetector gestureDetector;
    /**
     * 点击点所在页
     */
    private int pointPage;

    public NoteTouchTool(PDFView pdfView) {
        this.pdfView = pdfView;
        gestureDetector = new GestureDetector(pdfView.getContext(), this);
    }

    /**
     * 处理按下事件
     * 触点在标注范围内时才允许拖动标注
     *
     * @param event
     */
    private void dealDown(MotionEvent event) {
        // These locals shadow the drag offset fields and hold the absolute scroll offsets, which
        // turn view coordinates into the note rectangle's coordinates.
        float offsetX = Math.abs(pdfView.getCurrentXOffset());
        float offsetY = Math.abs(pdfView.getCurrentYOffset());
        RectF rectF = NoteTaskTool.getInstance().getOriginListRect();
        SizeF sizeF = pdfView.pdfLayoutManager.getScaledPageSize(pdfView.getSelectPage(), pdfView.getZoom());
        boolean swipeVertical = pdfView.isSwipeVertical();
        pointPage = CommonTool.getInstance().getPointPage(pdfView, event.getX(), event.getY());
        float Y;
        // The scroll offset is subtracted when the content is shorter than the view and added
        // otherwise. The content is the whole document when swiping vertically and one scaled page
        // when swiping horizontally. For example, Touch_Y 300 with offsetY 100 gives 200 in the
        // first case and 400 in the second.
        if ((swipeVertical && pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) < pdfView.getHeight())
                || !swipeVertical && sizeF.getHeight() < pdfView.getHeight()) {
            Y = Touch_Y - offsetY;
        } else {
            Y = Touch_Y + offsetY;
        }
        float X = Touch_X + offsetX;
        if (rectF != null) {
            if (rectF.contains(X, Y)) {
                down_X = event.getX();
                down_Y = event.getY();
                // Offsets are reset so a press released without moving commits a zero
                // displacement.
                this.offsetX = 0f;
                this.offsetY = 0f;
                canControl = true;
            } else {
                canControl = false;
            }
        } else {
            canControl = false;
        }
    }

    private void dealMove(MotionEvent event) {
        if (!canControl) {
            return;
        }
        float X = event.getX();
        float Y = event.getY();
        // Offsets are measured from the down point, not from the previous move. A down at x 100
        // followed by a move to 130 gives offsetX 30.
        offsetX = X - down_X;
        offsetY = Y - down_Y;
        dealMoveCorrection();
        AnnotationTaskTool.getInstance().setX(offsetX);
        AnnotationTaskTool.getInstance().setY(offsetY);
        pdfView.redraw();
    }

    /**
     * 移动修正,不让标注完全跑到pdf展示范围外
     */
    private void dealMoveCorrection() {
        //原始的位置
        RectF originRect = NoteTaskTool.getInstance().getOriginListRectNoMove();
        //选择的页面
        RectF pageRect = CommonTool.getInstance().getSelectPageRectF(pdfView, pointPage);
        if (originRect == null || originRect.isEmpty() || pageRect == null || pageRect.isEmpty()) {
            return;
        }
        // Each axis is clamped so the moved rectangle stays inside the page, touching the edge at
        // most. For example, left 50, page left 40 and offsetX -20 give -10, which sets offsetX to
        // -10 and puts the left edge exactly on the page edge.
        if (originRect.left + offsetX - pageRect.left <= 0) {
            offsetX = pageRect.left - originRect.left;
        } else if (originRect.right + offsetX - pageRect.right >= 0) {
            offsetX = pageRect.right - originRect.right;
        }
        if (originRect.top + offsetY - pageRect.top <= 0) {
            offsetY = pageRect.top - originRect.top;
        } else if (originRect.bottom + offsetY - pageRect.bottom >= 0) {
            offsetY = pageRect.bottom - originRect.bottom;
        }
    }

    private void dealUp(MotionEvent event) {
        if (canControl) {
            // The clamp is applied again before committing, so the end point passed on stays
            // within the page bounds.
            dealMoveCorrection();
            // The start and end points are sent in view coordinates. The end is the down point
            // shifted by the clamped offset.
            AnnotationTaskTool.getInstance().moveAnnotation(AnnotationMode.note, pdfView, down_X, down_Y, down_X + offsetX, down_Y + offsetY);
            canControl = false;
        }
    }

    /**
     * 处理点击
     *
     * @param event
     */
    public boolean dealTouch(View v, MotionEvent event) {
        // The detector sees every event first. touch() runs only when the detector does not report
        // the event as handled.
        boolean handled = gestureDetector.onTouchEvent(event);
        if (!handled) {
            handled = touch(v, event);
        }
        return handled;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent event) {
        if (pdfView != null && pdfView.getAnnotationMode() == AnnotationMode.note) {
            RectF rectF = NoteTaskTool.getInstance().getOriginListRect();
            if (rectF != null && !rectF.isEmpty()) {
                // Here the raw current offsets are subtracted from the tap point, rather than the
                // absolute values that dealDown adds.
                float pdfX = pdfView.getCurrentXOffset();
                float pdfY = pdfView.getCurrentYOffset();
                if (rectF.contains(event.getX() - pdfX, event.getY() - pdfY)) {
                    LogTool.d(TAG, "点击标注内");
                    return false;
                } else {
                    LogTool.d(TAG, "点击标注外去除显示");
                    NoteTaskTool.getInstance().clean();
                }
            } else {
                // When no note rectangle is shown, the tap point is handed to NoteTaskTool to find
                // a note there.
                NoteTaskTool.getInstance().getPointSelectRect(pdfView, event.getX(), event.getY());
                LogTool.d(TAG, "点击添加标注");
            }
            // Returns true for any tap that cleared or requested a selection in note mode.
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        return false;
    }

    /**
     * 控件点击操作
     *
     * @param event
     */
    public boolean touch(View v, MotionEvent event) {
        // The position is stored before dispatch because dealDown reads Touch_X and Touch_Y.
        Touch_X = event.getX();
        Touch_Y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dealDown(event);
                break;
            case MotionEvent.ACTION_MOVE:
                dealMove(event);
                // Every move dismisses the annotation windows, even when no drag is armed.
                AnnotationTaskTool.getInstance().dismissAllWindow();
                break;
            case MotionEvent.ACTION_UP:
                dealUp(event);
                break;
        }
        // The event counts as consumed only while a drag is armed. After an UP, canControl is
        // false, so the result is false.
        return canControl;
    }

}
