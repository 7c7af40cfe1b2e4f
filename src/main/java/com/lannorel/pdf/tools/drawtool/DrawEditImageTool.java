/*
 * Draws the selection frame around an image being edited. drawRect fetches the image's rect from
 * EditImageTaskTool and shifts it by a drag offset and per-edge offsets set elsewhere during move
 * and resize gestures. In clip mode it draws a black dashed outline with square handles; otherwise
 * it draws a blue dashed outline with circular handles. While EditImageTouchTool.transform is set
 * it adds a translucent fill. The adjusted rect stays in the public ourRect field, and cleanInfo
 * zeroes all offsets.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.lannorel.pdf.tools.gesturetool.EditImageTouchTool;
import com.lannorel.pdf.tools.task.EditImageTaskTool;
import com.lannorel.pdf.view.PDFView;

/**
 * Singleton whose public offset fields and ourRect are shared state between gesture handling and
 * drawing.
 */
public class DrawEditImageTool {
    private Paint paint, BGPaint;
    private Paint circlePaint, circlePaint_bg;
    private Paint clipRectPaint, clipLinePaint;
    /**
     * Handle radius in canvas units; the same value is used for the white fill and the blue ring.
     */
    private float radius = 10;//圆点的半径
    /**
     * Side length of each square handle drawn in clip mode.
     */
    private float ClipRect = 20;//缩放矩形的大小
    private int TextSelectColor = Color.parseColor("#903993F4");//文字选择背景的颜色；
    private int boxColor = Color.parseColor("#3993F4"); //距形框颜色，与点的颜色

    /**
     * Drag translation added to the whole rect before per-edge adjustments.
     */
    public float offsetX = 0;
    public float offsetY = 0;

    /**
     * Per-edge deltas applied after the drag offset, letting one side move independently while
     * resizing.
     */
    public float leftOffset = 0;
    public float rightOffset = 0;
    public float topOffset = 0;
    public float bottomOffset = 0;

    /**
     * Rect as drawn on the last drawRect call, or null when there was nothing to draw.
     */
    public RectF ourRect;

    public static DrawEditImageTool getInstance() {
        return DrawEditImageTool.DrawEditImageToolHolder.INSTANCE;
    }

    private static class DrawEditImageToolHolder {
        public static final DrawEditImageTool INSTANCE = new DrawEditImageTool();
    }


    /**
     * Zeroes the drag and resize offsets so the next drawRect uses the unadjusted image rect.
     */
    public void cleanInfo(){
        offsetX = 0;
        offsetY = 0;
        leftOffset = 0;
        rightOffset = 0;
        topOffset = 0;
        bottomOffset = 0;
    }

    /**
     * 绘制圆点
     */

    public void drawCircle(Canvas canvas) {
        //画四个点
        canvas.drawCircle(ourRect.left, ourRect.top, radius, circlePaint);
        // Draws eight handles, one at each corner and edge midpoint, as stroked rings. ourRect
        // must be non-null, which drawRect ensures before calling this.
        canvas.drawCircle(ourRect.left, ourRect.bottom, radius, circlePaint);
        canvas.drawCircle(ourRect.right, ourRect.top, radius, circlePaint);
        canvas.drawCircle(ourRect.right, ourRect.bottom, radius, circlePaint);
        //画四个边中点
        canvas.drawCircle(ourRect.left, ourRect.top + ourRect.height() / 2, radius, circlePaint);
        canvas.drawCircle(ourRect.right, ourRect.top + ourRect.height() / 2, radius, circlePaint);
        canvas.drawCircle(ourRect.left + ourRect.width() / 2, ourRect.top, radius, circlePaint);
        canvas.drawCircle(ourRect.left + ourRect.width() / 2, ourRect.bottom, radius, circlePaint);

    }
    /**
     * Same eight positions filled white; drawRect calls this before drawCircle so the ring sits
     * over an opaque centre.
     */
    public void drawCircleBG(Canvas canvas) {
        //画四个点
        canvas.drawCircle(ourRect.left, ourRect.top, radius, circlePaint_bg);
        canvas.drawCircle(ourRect.left, ourRect.bottom, radius, circlePaint_bg);
        canvas.drawCircle(ourRect.right, ourRect.top, radius, circlePaint_bg);
        canvas.drawCircle(ourRect.right, ourRect.bottom, radius, circlePaint_bg);
        //画四个边中点
        canvas.drawCircle(ourRect.left, ourRect.top + ourRect.height() / 2, radius, circlePaint_bg);
        canvas.drawCircle(ourRect.right, ourRect.top + ourRect.height() / 2, radius, circlePaint_bg);
        canvas.drawCircle(ourRect.left + ourRect.width() / 2, ourRect.top, radius, circlePaint_bg);
        canvas.drawCircle(ourRect.left + ourRect.width() / 2, ourRect.bottom, radius, circlePaint_bg);
    }

    /**
     * Squares are anchored inside the rect: corners extend inward from each corner, and mid-edge
     * squares are centred on the edge midpoint.
     */
    public void drawClipRect(Canvas canvas) {
        //画四个角
        canvas.drawRect(ourRect.left, ourRect.top, ourRect.left + ClipRect, ourRect.top + ClipRect, clipRectPaint);
        canvas.drawRect(ourRect.left, ourRect.bottom, ourRect.left + ClipRect, ourRect.bottom - ClipRect, clipRectPaint);
        canvas.drawRect(ourRect.right - ClipRect, ourRect.top, ourRect.right, ourRect.top + ClipRect, clipRectPaint);
        canvas.drawRect(ourRect.right - ClipRect, ourRect.bottom - ClipRect, ourRect.right, ourRect.bottom, clipRectPaint);
        //画四个边中点
        canvas.drawRect(ourRect.left, ourRect.top + ourRect.height() / 2 - ClipRect / 2, ourRect.left + ClipRect, ourRect.top + ourRect.height() / 2 + ClipRect / 2, clipRectPaint);
        canvas.drawRect(ourRect.right - ClipRect, ourRect.top + ourRect.height() / 2 - ClipRect / 2, ourRect.right, ourRect.top + ourRect.height() / 2 + ClipRect / 2, clipRectPaint);
        canvas.drawRect(ourRect.left + ourRect.width() / 2 - ClipRect / 2, ourRect.top, ourRect.left + ourRect.width() / 2 + ClipRect / 2, ourRect.top + ClipRect, clipRectPaint);
        canvas.drawRect(ourRect.left + ourRect.width() / 2 - ClipRect / 2, ourRect.bottom - ClipRect, ourRect.left + ourRect.width() / 2 + ClipRect / 2, ourRect.bottom, clipRectPaint);

    }


    /**
     * Dashed outline in the box colour using `paint`.
     */
    public void drawDottedLine(Canvas canvas) {
        canvas.drawRect(ourRect.left, ourRect.top, ourRect.right, ourRect.bottom, paint);
    }

    /**
     * Dashed outline in black used in clip mode.
     */
    public void drawClipDottedLine(Canvas canvas) {
        canvas.drawRect(ourRect.left, ourRect.top, ourRect.right, ourRect.bottom, clipLinePaint);
    }

    /**
     * 绘制选定矩形框
     */
    public void drawRect(Canvas canvas, PDFView pdfView) {
        // The rect is refetched every frame, so gesture offsets are always applied to the task
        // tool's current rect rather than accumulating on the previous frame's result.
        ourRect = EditImageTaskTool.getInstance().getRect(pdfView);
        if (ourRect != null && !ourRect.isEmpty()) {
            // Move is applied first, then each edge's resize delta.
            ourRect.offset(offsetX,offsetY);

            // 可点击移动、缩放时 影响
            ourRect.left += leftOffset;
            ourRect.right += rightOffset;
            ourRect.top += topOffset;
            ourRect.bottom += bottomOffset;
            // Clip mode selects square handles on a black frame; otherwise circular handles on a
            // blue frame.
            if (EditImageTaskTool.getInstance().clipMode) {
                drawClipDottedLine(canvas);
                drawClipRect(canvas);
            } else {
                drawDottedLine(canvas);
                drawCircleBG(canvas);
                drawCircle(canvas);
            }

            // The translucent fill is drawn last, so it lies over the outline and handles.
            if(EditImageTouchTool.transform){
                canvas.drawRect(ourRect.left, ourRect.top, ourRect.right, ourRect.bottom, BGPaint);
            }
        } else {
            // Clearing the field tells readers of ourRect that no frame is currently shown.
            ourRect = null;
        }
    }

    /**
     * Builds the paints once for the singleton; the colours come from the field initialisers
     * above, which run before this body.
     */
    private DrawEditImageTool(){
        if (paint == null) paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        // Dash pattern of 10 on, 10 off gives the dashed outline; clipLinePaint uses the same
        // pattern.
        PathEffect effect = new DashPathEffect(new float[]{10, 10}, 0);
        paint.setPathEffect(effect);//可虚线，也可实线
        paint.setColor(boxColor);
        paint.setTextSize(19);
        if (BGPaint == null) BGPaint = new Paint();
        BGPaint.setAntiAlias(true);
        BGPaint.setStyle(Paint.Style.FILL);
        BGPaint.setColor(TextSelectColor);

        if (circlePaint == null) circlePaint = new Paint();
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setColor(boxColor);
        circlePaint.setStrokeWidth(2);

        if (circlePaint_bg == null) circlePaint_bg = new Paint();
        circlePaint_bg.setAntiAlias(true);
        circlePaint_bg.setStyle(Paint.Style.FILL);
        circlePaint_bg.setColor(Color.WHITE);

        if (clipRectPaint == null) clipRectPaint = new Paint();
        clipRectPaint.setAntiAlias(true);
        clipRectPaint.setStyle(Paint.Style.FILL);
        clipRectPaint.setColor(Color.BLACK);

        if (clipLinePaint == null) clipLinePaint = new Paint();
        clipLinePaint.setAntiAlias(true);
        clipLinePaint.setStyle(Paint.Style.STROKE);
        PathEffect effect0 = new DashPathEffect(new float[]{10, 10}, 0);
        clipLinePaint.setPathEffect(effect0);
        clipLinePaint.setColor(Color.BLACK);
    }
}
