/*
 * Draws the on-screen decoration for a text annotation that is being placed or edited. It is a
 * singleton whose paints are built once in the private constructor. drawOne reads the current
 * annotation rectangle from TextAnnotateTaskTool, strokes its outline and puts a filled dot on
 * each corner. Only in edit mode does it also draw the caret, as a line between the two screen
 * points that tool reports. setSelectPaintColor recolours the box and dots after construction, and
 * cleanInfo empties the handle rectangles kept between frames.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.TextAnnotateTaskTool;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class DrawTextTool {
    /**
     * Corner dot radius in raw pixels, used as-is with no density scaling.
     */
    private float radius = 12;
    private float mCursorHandleSizeInDp = 24;
    private int mCursorHandleSize;
    private int mCircleRadius;
    private Paint circlePaint;
    private Paint paint;
    public Paint cursorPaint;
    public Paint waterPaint;

    private RectF leftHandle = new RectF();
    private RectF rightHandle = new RectF();
    /**
     * The handle blue with alpha 0x90 (144 of 255), so the caret line is drawn translucent.
     */
    private int TextSelectColor = Color.parseColor("#903993F4");
    private int mCursorHandleColor = Color.parseColor("#3993F4");
    private int boxColor = Color.parseColor("#55C0FF");
    /**
     * Holds the rectangle read by the latest drawOne call; null or empty when nothing was drawn.
     */
    public RectF ourRect;
    private RectF water = new RectF();

    /**
     * Holder idiom: the instance is created when DrawNoteHolder is first loaded, which the JVM
     * does once and thread-safely.
     */
    public static DrawTextTool getInstance() {
        return DrawNoteHolder.INSTANCE;
    }

    private void showCursor(Canvas canvas, PDFView pdfView) {
        List<PointF> caretPositionScreen = TextAnnotateTaskTool.getInstance().getCaretPositionScreen();
        // The caret is drawn only when it is given as exactly two points, start and end; a null
        // list or one of any other size draws nothing.
        if (null != caretPositionScreen && caretPositionScreen.size() == 2) {
            PointF start = caretPositionScreen.get(0);
            PointF end = caretPositionScreen.get(1);
            canvas.drawLine(start.x, start.y, end.x, end.y,cursorPaint);
        }
    }

    private void showWater(Canvas canvas, PDFView pdfView) {
        mCursorHandleSize = Util.dp2px(pdfView.getContext(), mCursorHandleSizeInDp);
        mCircleRadius = mCursorHandleSize / 2;
        List<PointF> caretPositionScreen = TextAnnotateTaskTool.getInstance().getCaretPositionScreen();
        boolean hasSelect =TextAnnotateTaskTool.getInstance().hasSelect();
        if (null != caretPositionScreen && caretPositionScreen.size() == 2&&!hasSelect) {
            PointF end = caretPositionScreen.get(1);
            canvas.translate(end.x, end.y);
            float t = (float) (mCircleRadius / Math.cos(Math.toRadians(45)));
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(-t / 2, t / 2);
            path.lineTo(t / 2, t / 2);
            path.close();
            canvas.drawPath(path, waterPaint);
            canvas.drawCircle(0, t, mCircleRadius, waterPaint);
            canvas.translate(-end.x, -end.y);
            water.left = end.x - mCircleRadius;
            water.top = end.y;
            water.right = end.x + mCircleRadius;
            water.bottom = end.y + mCircleRadius + t;
        } else {
            water.setEmpty();
        }
    }


    public void cleanInfo() {
        leftHandle.setEmpty();
        rightHandle.setEmpty();
        water.setEmpty();
    }

    public void drawCircle(Canvas canvas, RectF ourRect) {
        // Each dot is centred exactly on a corner, so part of it lies outside the box; with radius
        // 12 every dot spans 24 px.
        canvas.drawCircle(ourRect.left, ourRect.top, radius, circlePaint);
        canvas.drawCircle(ourRect.left, ourRect.bottom, radius, circlePaint);
        canvas.drawCircle(ourRect.right, ourRect.top, radius, circlePaint);
        canvas.drawCircle(ourRect.right, ourRect.bottom, radius, circlePaint);
    }

    public void drawOne(Canvas canvas, PDFView pdfView) {
        ourRect = TextAnnotateTaskTool.getInstance().getOriginListRect();
        // A null or empty rectangle means no annotation is active, so the box, the dots and the
        // caret are all skipped.
        if (ourRect != null && !ourRect.isEmpty()) {
            canvas.drawRect(ourRect, paint);
            drawCircle(canvas, ourRect);
            if (TextAnnotateTaskTool.getInstance().isEditMode()) {
                showCursor(canvas, pdfView);
            }
        }
    }


    /**
     * Recolours only the box outline and the corner dots; cursorPaint and waterPaint keep their
     * colours.
     */
    public void setSelectPaintColor(int systemColor) {
        if (paint != null) {
            paint.setColor(systemColor);
        }
        if (circlePaint != null) {
            circlePaint.setColor(systemColor);
        }
    }

    /**
     * paint strokes the box 6 px wide and circlePaint fills the dots, both in the box blue;
     * waterPaint fills with the opaque handle blue.
     */
    private DrawTextTool() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(boxColor);
            paint.setStrokeWidth(6F);
        }
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(TextSelectColor);
        cursorPaint.setStrokeWidth(6);
        if (circlePaint == null) {
            circlePaint = new Paint();
        }
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        circlePaint.setColor(boxColor);
        circlePaint.setStrokeWidth(4);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(TextSelectColor);
        cursorPaint.setStrokeWidth(6);

        waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waterPaint.setColor(mCursorHandleColor);
    }

    private static class DrawNoteHolder {
        public static final DrawTextTool INSTANCE = new DrawTextTool();

    }


}
