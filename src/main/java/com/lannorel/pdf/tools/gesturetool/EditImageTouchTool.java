/*
 * Turns touches on a PDFView into live resizing or moving of an image box and then commits the
 * result. dealTouch hands each event first to a GestureDetector, whose tap and long-press
 * callbacks go to EditImageTaskTool, and then to touch(). On ACTION_DOWN, touch() works out which
 * corner, edge, centre or outside zone of DrawEditImageTool.ourRect was hit. Once a one-finger
 * drag passes 10 pixels, each move writes the drag delta into DrawEditImageTool's edge or offset
 * fields and redraws, and ACTION_UP passes the down and up points to controlImage or moveImage.
 * The static transform flag is true while such a drag is changing the image.
 */
package com.lannorel.pdf.tools.gesturetool;

import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.drawtool.DrawEditImageTool;
import com.lannorel.pdf.tools.task.EditImageTaskTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

public class EditImageTouchTool implements GestureDetector.OnGestureListener {

    private static final String TAG = EditImageTouchTool.class.getSimpleName();

    /**
     * Set true while a drag in a control zone is changing the image, and set false on ACTION_UP or
     * when the zone is OUT; being static, it is shared by every instance.
     */
    public static boolean transform = false;

    private PDFView pdfView;
    /**
     * Stored on ACTION_DOWN in raw view coordinates; later move deltas and the committed gesture
     * are both measured from this point.
     */
    private float xDown;//按下时的坐标
    private float yDown;
    /**
     * Page index used by dealMoveCorrection to fetch the page bounds that the clamping works
     * against.
     */
    private int pointPage;

    /**
     * Drag offsets that dealMoveCorrection clamps in place.
     */
    private float offsetX;//横向偏移量
    private float offsetY;

    /**
     * One of the zone constants below, chosen on ACTION_DOWN and reused by every later move and by
     * the final commit of the same gesture.
     */
    private int currentDirection;//控制区域

    private boolean control;//控制模式开启标识
    /**
     * Captured only on the first event seen while eventEnd is true, so a whole sequence is judged
     * by the finger count it started with.
     */
    private int currentPointCount; //当前event序列手指数量

    /**
     * Zone ids returned by getDirection and passed on to controlImage; only their being distinct
     * matters to the code here.
     */
    public final static int LEFT_TOP = 23;
    public final static int RIGHT_TOP = 24;
    public final static int LEFT_BOTTOM = 25;
    public final static int RIGHT_BOTTOM = 32;

    public final static int BOTTOM = 35;
    public final static int TOP = 33;
    public final static int LEFT = 34;
    public final static int RIGHT = 36;
    public final static int OUT = 38;
    public final static int CENTER = 37;

    /**
     * Gates the pointer-count capture in touch(); it is set back to true in the ACTION_UP branch
     * after a control gesture.
     */
    private boolean eventEnd = true;

    private ControlMode mode = ControlMode.NONE;
    private GestureDetector gestureDetector;
    /**
     * Hit margin in pixels around each edge of the image box; getDirection treats a touch within
     * this distance as grabbing that edge or corner.
     */
    public int offset = 30;
    /**
     * Becomes true once a move passes the 10 pixel threshold, so a tap with no drag commits
     * nothing on ACTION_UP.
     */
    private boolean ready = false;

    public EditImageTouchTool(PDFView pdfView) {
        this.pdfView = pdfView;
        gestureDetector = new GestureDetector(pdfView.getContext(), this);
    }

    /**
     * 移动图片时矫正
     *
     * @param offset 控制角点时的边距
     */
    private void dealMoveCorrection(float offset) {
        // The clamp assumes the offsets are relative to this rect's edges: moving the dragged edge
        // may not cross the page edge, and it must stay at least offset pixels inside the opposite
        // edge.
        RectF ourRect = EditImageTaskTool.getInstance().getRectNoBorder();
        RectF pageRectF = CommonTool.getInstance().getSelectPageRectF(pdfView, pointPage);

        if (ourRect != null && !ourRect.isEmpty() && pageRectF != null && !pageRectF.isEmpty()) {
            switch (currentDirection) {
                case LEFT_TOP:
                    // Example: left 100, width 200, page left 50, offset 30. An offsetX of -60
                    // gives 100-60-50 = -10, which is not above 0, so offsetX becomes -50 and the
                    // edge stops at the page. An offsetX of 190 gives 190+30 = 220 > 200, so
                    // offsetX becomes 170.
                    if (ourRect.left + offsetX - pageRectF.left <= 0) {
                        offsetX = pageRectF.left - ourRect.left;
                    } else if (offsetX + offset > ourRect.width()) {
                        offsetX = ourRect.width() - offset;
                    }
                    if (ourRect.top + offsetY - pageRectF.top <= 0) {
                        offsetY = pageRectF.top - ourRect.top;
                    } else if (offsetY + offset > ourRect.height()) {
                        offsetY = ourRect.height() - offset;
                    }
                    break;
                case RIGHT_TOP:
                    // Right-side handles mirror the left checks: the page's right edge is the
                    // outer limit, and offsetX may go no lower than offset minus the width.
                    if (ourRect.right + offsetX - pageRectF.right >= 0) {
                        offsetX = pageRectF.right - ourRect.right;
                    } else if (offsetX - offset + ourRect.width() < 0) {
                        offsetX = offset - ourRect.width();
                    }
                    if (ourRect.top + offsetY - pageRectF.top <= 0) {
                        offsetY = pageRectF.top - ourRect.top;
                    } else if (offsetY + offset > ourRect.height()) {
                        offsetY = ourRect.height() - offset;
                    }
                    break;
                case LEFT_BOTTOM:
                    if (ourRect.left + offsetX - pageRectF.left <= 0) {
                        offsetX = pageRectF.left - ourRect.left;
                    } else if (offsetX + offset > ourRect.width()) {
                        offsetX = ourRect.width() - offset;
                    }
                    if (ourRect.bottom + offsetY - pageRectF.bottom >= 0) {
                        offsetY = pageRectF.bottom - ourRect.bottom;
                    } else if (offsetY - offset + ourRect.height() < 0) {
                        offsetY = offset - ourRect.height();
                    }
                    break;
                case RIGHT_BOTTOM:
                    if (ourRect.right + offsetX - pageRectF.right >= 0) {
                        offsetX = pageRectF.right - ourRect.right;
                    } else if (offsetX - offset + ourRect.width() < 0) {
                        offsetX = offset - ourRect.width();
                    }
                    if (ourRect.bottom + offsetY - pageRectF.bottom >= 0) {
                        offsetY = pageRectF.bottom - ourRect.bottom;
                    } else if (offsetY - offset + ourRect.height() < 0) {
                        offsetY = offset - ourRect.height();
                    }
                    break;
                case LEFT:
                    if (ourRect.left + offsetX - pageRectF.left <= 0) {
                        offsetX = pageRectF.left - ourRect.left;
                    } else if (offsetX + offset > ourRect.width()) {
                        offsetX = ourRect.width() - offset;
                    }
                    break;
                case TOP:
                    if (ourRect.top + offsetY - pageRectF.top <= 0) {
                        offsetY = pageRectF.top - ourRect.top;
                    } else if (offsetY + offset > ourRect.height()) {
                        offsetY = ourRect.height() - offset;
                    }
                    break;
                case RIGHT:
                    if (ourRect.right + offsetX - pageRectF.right >= 0) {
                        offsetX = pageRectF.right - ourRect.right;
                    } else if (offsetX - offset + ourRect.width() < 0) {
                        offsetX = offset - ourRect.width();
                    }
                    break;
                case BOTTOM:
                    if (ourRect.bottom + offsetY - pageRectF.bottom >= 0) {
                        offsetY = pageRectF.bottom - ourRect.bottom;
                    } else if (offsetY - offset + ourRect.height() < 0) {
                        offsetY = offset - ourRect.height();
                    }
                    break;
                case CENTER:
                    // A centre drag moves the whole box, so each axis is only pushed back inside
                    // the page, with no minimum size to keep.
                    if (ourRect.left + offsetX - pageRectF.left <= 0) {
                        offsetX = pageRectF.left - ourRect.left;
                    } else if (ourRect.right + offsetX - pageRectF.right >= 0) {
                        offsetX = pageRectF.right - ourRect.right;
                    }
                    if (ourRect.top + offsetY - pageRectF.top <= 0) {
                        offsetY = pageRectF.top - ourRect.top;

                    } else if (ourRect.bottom + offsetY - pageRectF.bottom >= 0) {
                        offsetY = pageRectF.bottom - ourRect.bottom;
                    }
                    break;
            }
        }
    }

    /**
     * Corners are tested before edges, so a touch near a corner wins over the two edges that meet
     * there. The bands reach offset pixels on both sides of each edge, so a touch just outside the
     * box can still grab it.
     */
    private int getDirection(RectF inputRectF, float x, float y) {
        float left = inputRectF.left;
        float right = inputRectF.right;
        float bottom = inputRectF.bottom;
        float top = inputRectF.top;
        if (Math.abs(left - x) < offset && Math.abs(top - y) < offset) {
            return LEFT_TOP;
        }
        if (Math.abs(right - x) < offset && Math.abs(top - y) < offset) {
            return RIGHT_TOP;
        }
        if (Math.abs(left - x) < offset && Math.abs(bottom - y) < offset) {
            return LEFT_BOTTOM;
        }
        if (Math.abs(right - x) < offset && Math.abs(bottom - y) < offset) {
            return RIGHT_BOTTOM;
        }
        // The side bands need y strictly between top and bottom, and the top and bottom bands need
        // x strictly between left and right.
        if (Math.abs(left - x) < offset && y > top && y < bottom) {
            return LEFT;
        }
        if (Math.abs(top - y) < offset && x > left && x < right) {
            return TOP;
        }
        if (Math.abs(right - x) < offset && y > top && y < bottom) {
            return RIGHT;
        }
        if (Math.abs(bottom - y) < offset && x > left && x < right) {
            return BOTTOM;
        }
        // Example with offset 30 and box (100,100)-(300,200): (110,190) is LEFT_BOTTOM, (200,120)
        // is TOP, and (200,150) is CENTER because 130 < 200 < 270 and 130 < 150 < 170. A point
        // exactly offset pixels inside an edge fails both the band test and this strict test, so
        // it falls to OUT.
        if (x > left + offset && x < right - offset && y > top + offset && y < bottom - offset) {
            return CENTER;
        }
        return OUT;

    }


    /**
     * The detector runs first so tap and long-press callbacks fire in the same pass, but the
     * caller only gets touch()'s result.
     */
    public boolean dealTouch(View view, MotionEvent event) {
        gestureDetector.onTouchEvent(event);
        return touch(view, event);
    }

    private boolean touch(View view, MotionEvent event) {
        if (eventEnd) {
            currentPointCount = event.getPointerCount();
            eventEnd = false;
        }

        // Only single-finger sequences are handled, so a gesture that began with more fingers
        // always returns false.
        if (currentPointCount == 1) {
            float moveX = event.getX();
            float moveY = event.getY();
            // These deltas are only meaningful in ACTION_MOVE; on ACTION_DOWN, xDown and yDown
            // still hold the previous gesture's point.
            float xOffset = moveX - xDown;
            float yOffset = moveY - yDown;
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    ready = false;
                    RectF outRect = DrawEditImageTool.getInstance().ourRect;
                    // With no image box there is nothing to grab, so control is cleared and the
                    // event is left to other handlers.
                    if (outRect == null || outRect.isEmpty()) {
                        control = false;
                        return false;
                    }
                    float xOffset2 = pdfView.getCurrentXOffset();
                    float yOffset2 = pdfView.getCurrentYOffset();
                    // The touch point is shifted by the view's current X and Y offsets so it lies
                    // in the same space as outRect before the zone test.
                    currentDirection = getDirection(outRect, event.getX() - xOffset2, event.getY() - yOffset2);
                    if (currentDirection != OUT) {
                        control = true;
                    }
                    xDown = event.getX();
                    yDown = event.getY();
                    return false;

                case MotionEvent.ACTION_MOVE:
                    boolean changed = false;
                    // The 10 pixel threshold keeps small finger jitter from changing the image or
                    // setting ready.
                    if (Math.abs(xOffset) >= 10 || Math.abs(yOffset) >= 10) {
                        ready = true;
                        changed = dealMoveTransform(xOffset, yOffset);
                    }
                    if (changed) {
                        // Returning true marks the move as consumed whenever an edge, corner or
                        // centre drag was applied.
                        return true;
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    // Without control this up ends a gesture that never grabbed the box, so it
                    // returns at once.
                    if (control) {
                        transform = false;
                        control = false;
                    } else {
                        return false;
                    }
                    eventEnd = true;
                    // A tap on the box that never passed the move threshold falls through to
                    // default and returns false; only a real drag reaches the commit.
                    if(ready){
                        dealTransform(moveX, moveY);
                        ready = false;
                        return true;
                    }

                default:
                    break;

            }
        }
        return false;
    }

    /**
     * The arguments are deltas from the down point, not positions. Corners set two
     * DrawEditImageTool fields, edges set one, and CENTER sets the box offsets unless clip mode is
     * on. Each case redraws so the preview follows the finger.
     */
    private boolean dealMoveTransform(float moveX, float moveY) {
        if (control) {
            transform = true;
            // The operate window is dismissed as soon as a drag starts changing the image.
            EditImageTaskTool.getInstance().dismissOperateWindow();
            switch (currentDirection) {
                case LEFT_TOP:
                    DrawEditImageTool.getInstance().leftOffset = moveX;
                    DrawEditImageTool.getInstance().topOffset = moveY;
                    pdfView.redraw();
                    LogTool.d("direction LEFT_TOP");
                    return true;
                case RIGHT_TOP:
                    DrawEditImageTool.getInstance().rightOffset = moveX;
                    DrawEditImageTool.getInstance().topOffset = moveY;
                    pdfView.redraw();
                    LogTool.d("direction RIGHT_TOP");
                    return true;
                case LEFT_BOTTOM:
                    DrawEditImageTool.getInstance().leftOffset = moveX;
                    DrawEditImageTool.getInstance().bottomOffset = moveY;
                    pdfView.redraw();
                    LogTool.d("direction LEFT_BOTTOM");
                    return true;

                case RIGHT_BOTTOM:
                    DrawEditImageTool.getInstance().rightOffset = moveX;
                    DrawEditImageTool.getInstance().bottomOffset = moveY;
                    pdfView.redraw();
                    LogTool.d("direction RIGHT_BOTTOM");
                    return true;

                case LEFT:
                    DrawEditImageTool.getInstance().leftOffset = moveX;
                    pdfView.redraw();
                    LogTool.d("direction LEFT");
                    return true;

                case TOP:
                    DrawEditImageTool.getInstance().topOffset = moveY;
                    pdfView.redraw();
                    LogTool.d("direction TOP");
                    return true;

                case RIGHT:
                    DrawEditImageTool.getInstance().rightOffset = moveX;
                    pdfView.redraw();
                    LogTool.d("direction RIGHT");
                    return true;

                case BOTTOM:
                    DrawEditImageTool.getInstance().bottomOffset = moveY;
                    pdfView.redraw();
                    LogTool.d("direction BOTTOM");
                    return true;

                case CENTER:
                    if (!EditImageTaskTool.getInstance().clipMode) {
                        DrawEditImageTool.getInstance().offsetX = moveX;
                        DrawEditImageTool.getInstance().offsetY = moveY;
                        pdfView.redraw();
                    }
                    LogTool.d("direction CENTER");
                    // In clip mode a centre drag still returns true, so the move is consumed even
                    // though the box does not move.
                    return true;

                case OUT:
                    LogTool.d("direction OUT");
                    // A drag that started outside the box changes nothing and clears the flag set
                    // on entry.
                    transform = false;
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Commits the finished drag using the down point and the final up point. Each edge or corner
     * passes its zone id to controlImage, CENTER calls moveImage unless clip mode is on, and OUT
     * matches no case, so it does nothing.
     */
    private void dealTransform(float x, float y) {
        switch (currentDirection) {
            case LEFT_TOP:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, LEFT_TOP);
                LogTool.d("direction LEFT_TOP");
                break;

            case RIGHT_TOP:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, RIGHT_TOP);
                LogTool.d("direction RIGHT_TOP");
                break;

            case LEFT_BOTTOM:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, LEFT_BOTTOM);
                LogTool.d("direction LEFT_BOTTOM");
                break;

            case RIGHT_BOTTOM:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, RIGHT_BOTTOM);
                LogTool.d("direction RIGHT_BOTTOM");
                break;

            case LEFT:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, LEFT);
                LogTool.d("direction LEFT");
                break;

            case TOP:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, TOP);
                LogTool.d("direction TOP");
                break;

            case RIGHT:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, RIGHT);
                LogTool.d("direction RIGHT");
                break;

            case BOTTOM:
                EditImageTaskTool.getInstance().controlImage(pdfView, xDown, yDown, x, y, BOTTOM);
                LogTool.d("direction BOTTOM");
                break;

            case CENTER:
                LogTool.d("direction CENTER");
                if (!EditImageTaskTool.getInstance().clipMode) {
                    EditImageTaskTool.getInstance().moveImage(pdfView, xDown, yDown, x, y);
                }
                break;

        }


    }


    @Override
    public boolean onDown(MotionEvent e) {
        // The return value has no effect here, because dealTouch ignores what the detector
        // returns.
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        LogTool.d(TAG, "onSingleTapUp");
        // Raw view coordinates are passed, without the offset shift that touch() applies for its
        // zone test.
        EditImageTaskTool.getInstance().deal(pdfView, e.getX(), e.getY());
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
        // A long press pastes at the pressed point, using the same raw view coordinates as
        // onSingleTapUp.
        EditImageTaskTool.getInstance().pasteImage(pdfView, e.getX(), e.getY());
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    private enum ControlMode {
        MOVE,
        SCALE,
        NONE,
    }

}
