/*
 * Routes single-finger touch events on a PDF view for paragraph text editing: tapping to add,
 * select or start editing a paragraph; dragging a paragraph's side edges or body to resize or move
 * it; dragging the water caret handle or the selection handles; and long-press selection.
 * dealTouch first feeds each event to a GestureDetector, whose tap and long-press callbacks change
 * state, and then runs touch(). On down, move and up, touch() passes the coordinates to the
 * handler methods in a fixed order and consumes the event if any handler claims it. Fields carry
 * state across one gesture: the down point and direction, the drag offsets, and the controlWater,
 * longPress and reSelect flags. A resize or move is previewed through offsets written to
 * DrawEditTextTool during the moves, and committed through EditTextTaskTool only on up.
 */
package com.lannorel.pdf.tools.gesturetool;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.DrawEditTextTool;
import com.lannorel.pdf.tools.task.EditImageTaskTool;
import com.lannorel.pdf.tools.task.EditTextTaskTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class EditTextTouchTool implements GestureDetector.OnGestureListener {

    private static final String TAG = EditTextTouchTool.class.getSimpleName();
    // 触摸方向定义
    public static final int LEFT_TOP = 23;
    public static final int RIGHT_TOP = 24;
    public static final int LEFT_BOTTOM = 25;
    public static final int RIGHT_BOTTOM = 32;
    public static final int TOP = 33;
    /**
     * getDirection returns only LEFT, RIGHT, CENTER or OUT, and these same codes are passed as the
     * direction argument to controlParaText and MoveParaText.
     */
    public static final int LEFT = 34;
    public static final int BOTTOM = 35;
    public static final int RIGHT = 36;
    public static final int CENTER = 37;
    public static final int OUT = 38;
    // 可移动标准距离
    private final static int MOVE_STANDARD = 5;
    /**
     * Static, so it is shared by every instance: true while a drag preview is being applied
     * through DrawEditTextTool offsets, and cleared on an OUT direction or on finger up.
     */
    public static boolean transform = false;
    /**
     * When true, the next touch() call reads the pointer count again; it is set back to true only
     * in transformControlUp, and only when control was set.
     */
    private boolean eventEnd = true;
    // 是否准备移动
    private boolean ready;
    // 单击间隔
    private int tapDuration = 500;
    // 模式
    private EditTextTouchTool.EditMode mode = EditTextTouchTool.EditMode.NONE;
    // 边距偏移
    public int offset = 30;
    private PDFView pdfView;
    // 是否控制移动
    private boolean control;
    // 当前方向
    private int currentDirection;
    /**
     * Screen position of the down point, recorded only when a paragraph rect is shown; it is the
     * origin of the drag offsets and of the committed transform.
     */
    private float xDown;
    private float yDown;
    /**
     * Drag delta from the down point, which dealMoveCorrection may clamp before it is previewed or
     * committed.
     */
    private float offsetX;
    private float offsetY;
    private int currentPointCount;
    /**
     * Set by onLongPress in edit mode or by grabbing a selection handle; cleared on up and
     * whenever the water handle is dragged.
     */
    private boolean longPress = false; //长按
    private GestureDetector gestureDetector;
    private float startX; //长按点击事件后
    private float startY;
    /**
     * True when an existing selection handle is being dragged rather than a new long-press
     * selection being made.
     */
    private boolean reSelect = false; //重选
    /**
     * Screen centre of the opposite caret, which stays fixed while one selection handle is
     * dragged.
     */
    private float xSelect;
    private float ySelect;
    private boolean isLeftSelect = false;
    /**
     * The detector uses this object as its listener, so the callbacks below receive exactly the
     * events passed to dealTouch.
     */
    public EditTextTouchTool(PDFView pdfView) {
        ready = false;
        this.pdfView = pdfView;
        gestureDetector = new GestureDetector(pdfView.getContext(), this);
    }

    /**
     * Clamps the drag offsets so the moved rect stays inside the rect of the page under the down
     * point. Example: rect left 110, page left 100, offsetX -20 gives 110-20-100 = -10 <= 0, so
     * offsetX becomes 100-110 = -10. Nothing is clamped if either rect is null or empty.
     */
    private void dealMoveCorrection() {
        RectF currentRectF = EditTextTaskTool.getInstance().getCurrentRectF(false);
        RectF currentPageRectF = CommonTool.getInstance().getSelectPageRectF(pdfView, pointPage);
        if (currentRectF != null && !currentRectF.isEmpty() && currentPageRectF != null && !currentPageRectF.isEmpty()) {
            if (currentRectF.left + offsetX - currentPageRectF.left <= 0) {
                offsetX = currentPageRectF.left - currentRectF.left;
            } else if (currentRectF.right + offsetX - currentPageRectF.right >= 0) {
                offsetX = currentPageRectF.right - currentRectF.right;
            }
            if (currentRectF.top + offsetY - currentPageRectF.top <= 0) {
                offsetY = currentPageRectF.top - currentRectF.top;
            } else if (currentRectF.bottom + offsetY - currentPageRectF.bottom >= 0) {
                offsetY = currentPageRectF.bottom - currentRectF.bottom;
            }
        }
    }

    /**
     * Previews the drag without changing the document: LEFT and RIGHT write a width offset and
     * CENTER writes a move offset into DrawEditTextTool, then the view is redrawn. It returns
     * false when no handle was grabbed.
     */
    private boolean dealMoveTransform(float offsetX, float offsetY) {
        if (control) {
            EditImageTaskTool.getInstance().dismissOperateWindow();
            switch (currentDirection) {
                case LEFT:
                    transform = true;
                    DrawEditTextTool.getInstance().leftOffset = offsetX;
                    pdfView.redraw();
                    LogTool.d("direction LEFT");
                    break;
                case RIGHT:
                    transform = true;
                    DrawEditTextTool.getInstance().rightOffset = offsetX;
                    pdfView.redraw();
                    LogTool.d("direction RIGHT");
                    break;
                case CENTER:
                    // The body is only moved while not in text edit mode; in edit mode the drag is
                    // left to caret and selection handling.
                    if (!EditTextTaskTool.getInstance().isEditMode()) {
                        transform = true;
                        DrawEditTextTool.getInstance().offsetX = offsetX;
                        DrawEditTextTool.getInstance().offsetY = offsetY;
                        pdfView.redraw();
                    }
                    LogTool.d("direction CENTER");
                    break;
                case OUT:
                    LogTool.d("direction OUT");
                    transform = false;
                    return false;
            }
            // LEFT, RIGHT and CENTER all consume the move, even when the CENTER preview was
            // skipped.
            return true;
        }
        return false;
    }

    /**
     * Commits the gesture using the down point and the final, already clamped, point: LEFT and
     * RIGHT resize the paragraph, and CENTER moves it unless edit mode is on.
     */
    private void dealTransform(float currentX, float currentY) {
        switch (currentDirection) {
            case LEFT:
                EditTextTaskTool.getInstance().controlParaText(pdfView, xDown, yDown, currentX, currentY, LEFT);
                LogTool.d("direction LEFT");
                break;
            case RIGHT:
                EditTextTaskTool.getInstance().controlParaText(pdfView, xDown, yDown, currentX, currentY, RIGHT);
                LogTool.d("direction RIGHT");
                break;
            case CENTER:
                LogTool.d("direction CENTER");
                if (!EditTextTaskTool.getInstance().isEditMode()) {
                    EditTextTaskTool.getInstance().MoveParaText(pdfView, xDown, yDown, currentX, currentY, CENTER);
                }
                break;
        }
    }

    /**
     * Hit-tests a point in page coordinates against the paragraph rect. LEFT and RIGHT are checked
     * first, so a narrow rect resolves to an edge. Example with left 100, right 300, top 50,
     * bottom 150: x 128 gives LEFT (|100-128| = 28 < 30), x 200 gives CENTER, and x 130 gives OUT,
     * because it is neither within 30 of the edge nor greater than 130.
     */
    private int getDirection(RectF rect, float x, float y) {
        float left = rect.left;
        float right = rect.right;
        float bottom = rect.bottom;
        float top = rect.top;
        // 左
        if ((Math.abs(left - x) < offset) && (y >= top && y <= bottom)) {
            return LEFT;
        }
        // 右
        if ((Math.abs(right - x) < offset) && (y >= top && y <= bottom)) {
            return RIGHT;
        }
        // 中
        if ((x > left + offset && x < right - offset) && (y >= top && y < bottom)) {
            return CENTER;
        }
        return OUT;
    }

    private enum EditMode {
        ADD, NONE
    }

    // 手指按下的点水滴光标系统偏移量
    private float waterOffsetX;
    // 手指按下的点水滴光标系统偏移量
    private float waterOffsetY;
    // 手指按下的点时间
    private long pointWaterTime;
    // 点击水滴操作模式
    private boolean controlWater;



    /**
     * Page index under the down point, set in tapDownInParagraph; dealMoveCorrection clamps
     * against this page's rect.
     */
    private int pointPage;

    /**
     * 点击选择手柄手势
     */
    private boolean pointSelectHandle(float x, float y) {
        long startTime = System.currentTimeMillis();
        DrawEditTextTool drawEditTextTool = DrawEditTextTool.getInstance();
        EditTextTaskTool editTextTaskTool = EditTextTaskTool.getInstance();
        RectF leftRectF = drawEditTextTool.getLeftHandleRect();
        RectF rightRectF = drawEditTextTool.getRightHandleRect();

        float offsetX = pdfView.getCurrentXOffset();
        float offsetY = pdfView.getCurrentYOffset();

        // The handle rects are tested against raw screen coordinates, unlike ourRect and
        // waterRect, which are tested after subtracting the view offsets. A touch outside both
        // handles returns false before any caret lookup.
        if (leftRectF.contains(x, y) || rightRectF.contains(x, y)) {
            LogTool.d(TAG, "dealTouch 都不包含");
        } else {
            return false;
        }

        // In the returned list, index 0 is the caret top and index 1 its bottom; an empty list
        // aborts.
        List<PointF> pointFSRect1 = CommonTool.getInstance().getScreenPoint(editTextTaskTool.getStartCaretPosition(), pdfView);
        if (pointFSRect1.size() <= 0) {
            return false;
        }
        PointF startCaretBottom = pointFSRect1.get(1);
        PointF startCaretTop = pointFSRect1.get(0);

        List<PointF> pointFSRect2 = CommonTool.getInstance().getScreenPoint(editTextTaskTool.getEndCaretPosition(), pdfView);
        if (pointFSRect2.size() <= 0) {
            return false;
        }
        PointF endCaretBottom = pointFSRect2.get(1);
        PointF endCaretTop = pointFSRect2.get(0);

        // Handle centre = caret x plus the view x offset, and the vertical midpoint plus the view
        // y offset. Example: top 100, bottom 140, offsetY -20 gives 140 - 20 - 20 = 100.
        PointF leftPointCenter = new PointF(startCaretTop.x  + offsetX, startCaretBottom.y - (startCaretBottom.y - startCaretTop.y) / 2 + offsetY);
        PointF rightPointCenter = new PointF(endCaretTop.x + offsetX, endCaretBottom.y - (endCaretBottom.y - endCaretTop.y) / 2 + offsetY);

        LogTool.d(TAG, "pointSelectHandle " + (System.currentTimeMillis() - startTime));
        // Grabbing the left handle makes the right caret centre the fixed anchor. waterOffset
        // stores the vector from the finger to the left centre, so later moves track the caret
        // centre and not the finger. longPress is set so that selectHandlerMove runs without a
        // real long press.
        if (leftRectF.contains(x, y)) {
            LogTool.d(TAG, "dealTouch: 点击了左边" + leftRectF);
            xSelect = rightPointCenter.x;
            ySelect = rightPointCenter.y;
            LogTool.d(TAG, "dealTouch: 点击了水滴");
            waterOffsetX = leftPointCenter.x - x;
            waterOffsetY = leftPointCenter.y - y;
            reSelect = true;
            longPress = true; //满足长按条件
            isLeftSelect = true;
            return true;
        }
        else if (rightRectF.contains(x, y)) {
            xSelect = leftPointCenter.x;
            ySelect = leftPointCenter.y;
            LogTool.d(TAG, "dealTouch: 点击了右边" + rightRectF);
            waterOffsetX = rightPointCenter.x - x;
            waterOffsetY = rightPointCenter.y - y;
            reSelect = true;
            longPress = true; //满足长按条件
            isLeftSelect = false;
            return true;
        }
        return false;
     }

    /**
     * 点击水滴手势
     */
    private boolean pointWaterCursor(float x, float y) {
        // 获取水滴矩形
        DrawEditTextTool drawEditTextTool = DrawEditTextTool.getInstance();
        RectF waterRect = drawEditTextTool.getWaterRect();
        LogTool.d(TAG, "waterRect " + waterRect.toString());
        LogTool.d(TAG, "waterRect point x " + x + " y " + y);
        float xOffset = pdfView.getCurrentXOffset();
        float yOffset = pdfView.getCurrentYOffset();
        // The touch is converted to page coordinates, the same space that waterRect is compared
        // in.
        float pointX = x - xOffset;
        float pointY = y - yOffset;
        LogTool.d(TAG, "waterRect point pdf x " + pointX + " y " + pointY);
        if (waterRect.contains(pointX, pointY)) {
            LogTool.d(TAG, "dealTouch: 包含");
            PointF bottom, top;
            List<PointF> pointList = EditTextTaskTool.getInstance().getCaretPositionScreen();
            bottom = pointList.get(1);
            top = pointList.get(0);
            if (bottom != null && top != null) {
                // The press time is kept so that pointWaterCursorUp can tell a quick tap from a
                // drag.
                pointWaterTime = System.currentTimeMillis();
                controlWater = true;
                PointF point = new PointF(top.x + xOffset, bottom.y - (bottom.y - top.y) / 2 + yOffset);
                LogTool.d(TAG, "dealTouch: 点击了水滴");
                LogTool.d(TAG, "screenCursorCenter: screenCursorCenter" + point);
                waterOffsetX = point.x - x;
                waterOffsetY = point.y - y;
                LogTool.d(TAG, "dealTouch offsetX " + waterOffsetX);
                LogTool.d(TAG, "dealTouch offsetY " + waterOffsetY);
                return true;
            }
        } else {
            controlWater = false;
            LogTool.d(TAG, "dealTouch: 不包含");
            return false;
        }
        // Reached when a caret point is null; returns false and leaves controlWater unchanged.
        return false;
    }

    /**
     * 点击水滴并移动
     */
    private boolean pointWaterCursorMove(float x, float y) {
        // Clearing longPress here means selectHandlerMove, which runs later for the same move
        // event, skips selection while the water handle is dragged.
        if (controlWater) {
            longPress = false;
            LogTool.d(TAG, "point x " + x);
            LogTool.d(TAG, "point y " + y);
            LogTool.d(TAG, "deal x " + (x + waterOffsetX));
            LogTool.d(TAG, "deal y " + (y + waterOffsetY));
            EditTextTaskTool.getInstance().startEditWater(x + waterOffsetX, y + waterOffsetY);
            return true;
        }
        return false;
    }

    /**
     * 点击水滴抬起
     */
    private boolean pointWaterCursorUp(float x, float y) {
        if (controlWater) {
            controlWater = false;
            // 获取当前时间
            if ((System.currentTimeMillis() - pointWaterTime) < tapDuration) {
                EditTextTaskTool.getInstance().showPauseText(pdfView, x, y);
            }
            LogTool.d(TAG, "dealTouch 点击水滴抬起手势 时间" + (System.currentTimeMillis() - pointWaterTime));
            return true;
        } else {
            LogTool.d(TAG, "dealTouch 点击水滴外 不拦截手势操作");
            return false;
        }
    }

    //选择
    private boolean selectHandlerMove(float x, float y) {
        // Runs only in edit mode after a long press or a handle grab.
        if (EditTextTaskTool.getInstance().isEditMode() && longPress) {
                // A fresh long-press selection spans from the long-press point to the finger.
                if (!reSelect) {
                    EditTextTaskTool.getInstance().getSelectBox(pdfView, startX, startY, x, y);
                } else {
                    // The offset shifts the finger position to the dragged caret centre.
                    x += waterOffsetX;
                    y += waterOffsetY;
                    boolean isCaretChanged = EditTextTaskTool.getInstance().isChangeCaret(); //判断当前水滴位置，是否发生变化
                    // The argument order of the anchor and the moving point depends on which
                    // handle is held and on whether isChangeCaret reports a change: for the left
                    // handle, a change puts the anchor first; for the right handle, a change puts
                    // the finger first.
                    if (isLeftSelect) {
                        if (isCaretChanged) {
                            EditTextTaskTool.getInstance().getSelectBox(pdfView, xSelect, ySelect, x, y);
                        } else {
                            EditTextTaskTool.getInstance().getSelectBox(pdfView, x, y, xSelect, ySelect);
                        }
                    } else {
                        if (isCaretChanged) {
                            EditTextTaskTool.getInstance().getSelectBox(pdfView, x, y, xSelect, ySelect);
                        } else {
                            EditTextTaskTool.getInstance().getSelectBox(pdfView, xSelect, ySelect, x, y);
                        }
                    }
                }
                return true;
            }
        return false;
    }

    /**
     * Always returns false, so by itself it never consumes the up event.
     */
    private boolean selectUp(float x, float y) {
        longPress = false;
        reSelect = false;
        return false;
    }

    /**
     * 原处理手势
     */
    private boolean touch(View view, MotionEvent event) {
        boolean touchTransform = false;
        boolean pointWater = false;
        boolean selectHandle = false;
        // The pointer count is latched from the first event after eventEnd was set, and then held
        // until transformControlUp resets it.
        if (eventEnd) {
            // 重新获取点击点数
            currentPointCount = event.getPointerCount();
            eventEnd = false;
        }
        // Only single-pointer gestures are handled; any other count falls through and returns
        // false.
        switch (currentPointCount) {
            case 1:
                // 获取点击位置
                float x = event.getX();
                float y = event.getY();
                switch (event.getAction()) {
                    // tapDownInParagraph runs first and unconditionally, so direction and control
                    // are set even when a handle is hit.
                    case MotionEvent.ACTION_DOWN:
                        tapDownInParagraph(event);
                        pointWater = pointWaterCursor(x, y); //点击水滴
                        selectHandle = pointSelectHandle(x, y); //点击光标
                        if (pointWater || selectHandle) {
                            return true;
                        }
                        break;
                    // pointWaterCursorMove must run before selectHandlerMove so that its longPress
                    // reset takes effect in the same event.
                    case MotionEvent.ACTION_MOVE:
                        pointWater = pointWaterCursorMove(x, y);
                        touchTransform = transformControlMove(x, y);
                        selectHandle = selectHandlerMove(x, y);
                        if (touchTransform || pointWater || selectHandle) {
                            return true;
                        }
                        break;
                    // Every up handler runs, so each one can reset its own state even when an
                    // earlier one consumed the event.
                    case MotionEvent.ACTION_UP:
                        pointWater = pointWaterCursorUp(x, y);
                        touchTransform = transformControlUp(x, y);
                        selectHandle = selectUp(x, y);
                        if (touchTransform || pointWater || selectHandle) {
                            return true;
                        }
                        break;
                }
                break;
        }
        return false;
    }

    /**
     * touch回调
     */
    public boolean dealTouch(View view, MotionEvent event) {
        // The detector runs before touch(), so onSingleTapUp sees controlWater still true on the
        // up of a water tap, before pointWaterCursorUp clears it. The detector's return value is
        // ignored.
        gestureDetector.onTouchEvent(event);
        return touch(view, event);
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    /**
     * The checks run in priority order: add mode inserts a paragraph, a water press is ignored, no
     * shown rect selects a paragraph, and otherwise a tap inside the rect starts editing and a tap
     * outside clears it.
     */
    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        RectF ourRect = DrawEditTextTool.getInstance().ourRect;
        if (EditTextTaskTool.getInstance().isAddMode()) {
            LogTool.d(TAG, "插入文本");
            EditTextTaskTool.getInstance().addNewParaGraph(pdfView, e.getX(), e.getY());
            return false;
        }
        if (controlWater) {
            return false;
        }
        if (ourRect == null || ourRect.isEmpty()) {
            EditTextTaskTool.getInstance().getSelectPara(pdfView, e.getX(), e.getY());
            LogTool.d(TAG, "点击段落选择");
            return false;
        }
        float offsetX = pdfView.getCurrentXOffset();
        float offsetY = pdfView.getCurrentYOffset();
        // ourRect is in page coordinates, so the view offsets are removed from the tap first.
        if (ourRect.contains(e.getX() - offsetX, e.getY() - offsetY)) {
            EditTextTaskTool.getInstance().startEdit(e.getX(), e.getY());
            LogTool.d(TAG, "点击段落内编辑");
            return false;
        } else {
            EditTextTaskTool.getInstance().cleanInfo();
            LogTool.d(TAG, "点击段落外去除显示");
            return false;
        }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Records the long-press point as the fixed start of the selection; outside edit mode it does
     * nothing.
     */
    @Override
    public void onLongPress(MotionEvent e) {
        if (EditTextTaskTool.getInstance().isEditMode()) {
            longPress = true;
            startX = e.getX();
            startY = e.getY();
        }
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    /**
     * A shown rect sets pointPage, currentDirection and the down point; control becomes true only
     * for a direction other than OUT, and an OUT touch leaves it unchanged. With no rect, control
     * is cleared.
     */
    public void tapDownInParagraph(MotionEvent e) {
        ready = false;
        RectF ourRect = DrawEditTextTool.getInstance().ourRect;
        if (ourRect != null && !ourRect.isEmpty()) {
            float x = pdfView.getCurrentXOffset();
            float y = pdfView.getCurrentYOffset();
            pointPage = CommonTool.getInstance().getPointPage(pdfView, e.getX(), e.getY());
            currentDirection = getDirection(ourRect, e.getX() - x, e.getY() - y);
            if (currentDirection != OUT) {
                control = true;
            }
            xDown = e.getX();
            yDown = e.getY();
        } else {
            control = false;
        }
    }

    /**
     * Example: down at (200,300); a move to (203,302) stays under the 5 px threshold and does
     * nothing, while (206,300) sets ready, clamps the offsets and previews them. In edit mode it
     * returns false before ready is set, so the matching up does not commit.
     */
    public boolean transformControlMove(float x, float y) {
        boolean touchMove = false;
        offsetX = x - xDown;
        offsetY = y - yDown;
        if (Math.abs(offsetX) >= MOVE_STANDARD || Math.abs(offsetY) >= MOVE_STANDARD) {
            touchMove = true;
        }
        if (EditTextTaskTool.getInstance().isEditMode()) {
            return false;
        }
        if (touchMove) {
            ready = true;
            dealMoveCorrection();
            return dealMoveTransform(offsetX, offsetY);
        }
        return false;
    }

    /**
     * Commits only if a move passed the threshold. A tap without movement still clears control and
     * transform and sets eventEnd, but returns false so the event is not consumed here.
     */
    public boolean transformControlUp(float x, float y) {
        if (control) {
            transform = false;
            control = false;
            eventEnd = true;
            if (ready) {
                dealMoveCorrection();
                dealTransform(xDown + offsetX, yDown + offsetY);
                ready = false;
                return true;
            }
        }
        return false;
    }

}
