/*
 * Paints the annotation-selection overlay: a translucent rounded highlight with a solid outline
 * over the selected area, then a dashed box around the rectangle from getShowRect. drawCanvas is
 * the single public drawing entry; both rectangles come from SelectAnnotationTool, and each is
 * skipped when null or empty.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.SelectAnnotationTool;
import com.lannorel.pdf.view.PDFView;

/**
 * 批注 选择工具
 */
public class DrawSelectAnnotationTool {

    /**
     * Solid outline colour, used for the highlight border and the dashed box.
     */
    private int boxColor = Color.parseColor("#3993F4");
    /**
     * Same blue with a leading alpha byte of 0x90 (144 of 255), so the fill stays see-through.
     */
    private int TextSelectColor = Color.parseColor("#903993F4");

    /**
     * 选中区域填充
     *
     */
    private Paint circlePaint;

    /**
     * 选中区域边框
     *
     */
    private Paint circlePaint_bg;

    /**
     * 绘制矩形
     *
     */
    private Paint paint;

    /**
     * 选择
     */
    private void drawSelect(Canvas canvas, PDFView pdfView) {
        // Fill first, then outline, so the border sits on top; both use 10 px corner radii.
        RectF selectRect = SelectAnnotationTool.getInstance().getRectF();
        if (selectRect != null && !selectRect.isEmpty()) {
            canvas.drawRoundRect(selectRect, 10, 10, circlePaint);
            canvas.drawRoundRect(selectRect, 10, 10, circlePaint_bg);
        }
    }

    //选择方框
    private void drawSelectRect(Canvas canvas, PDFView pdfView) {
        // Drawn only for a non-empty rectangle, with the dashed paint.
        RectF r = SelectAnnotationTool.getInstance().getShowRect(pdfView);
        if (r != null && !r.isEmpty()) {
            canvas.drawRect(r, paint);
        }
    }


    public static DrawSelectAnnotationTool getInstance() {
        return DrawSelectHolder.INSTANCE;
    }

    private static class DrawSelectHolder {
        public static final DrawSelectAnnotationTool INSTANCE = new DrawSelectAnnotationTool();
    }

    /**
     * Highlight first, then the dashed box, so the box is never covered by the fill.
     */
    public void drawCanvas(Canvas canvas, PDFView pdfView) {
        //选中
        drawSelect(canvas, pdfView);
        //选择方框
        drawSelectRect(canvas, pdfView);
    }

    /**
     * The constructor only configures paints; all colours are fixed here and no setter changes
     * them.
     */
    private DrawSelectAnnotationTool() {
        //选中填充
        {
            if (circlePaint == null) {
                circlePaint = new Paint();
            }
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.FILL);
            circlePaint.setColor(TextSelectColor);
        }
        {
            if (circlePaint_bg == null) {
                circlePaint_bg = new Paint();
            }
            circlePaint_bg.setAntiAlias(true);
            circlePaint_bg.setStyle(Paint.Style.STROKE);
            circlePaint_bg.setStrokeWidth(4);
            circlePaint_bg.setColor(boxColor);
        }
        //边框
        {
            if (paint == null) {
                paint = new Paint();
            }
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // 10 px dashes with 10 px gaps.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            paint.setStrokeWidth(4);
            paint.setColor(boxColor);
        }
    }
}
