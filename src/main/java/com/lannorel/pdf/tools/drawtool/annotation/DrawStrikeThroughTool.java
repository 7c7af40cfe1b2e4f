/*
 * Draws strike-through annotations: dashed outlines around every on-screen strike-through
 * rectangle, and translucent filled boxes over the selected one. Rectangles come from
 * StrikeThroughTaskTool on each call, and a null list draws nothing.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.StrikeThroughTaskTool;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class DrawStrikeThroughTool {
    private int boxColor = Color.parseColor("#3993F4");

    /**
     * 绘制矩形
     *
     */
    private Paint paint;

    /**
     * 绘制选中框
     *
     */
    private Paint selectBoxPaint;

    public static DrawStrikeThroughTool getInstance() {
        return DrawToolStrikeThroughHolder.INSTANCE;
    }

    private static class DrawToolStrikeThroughHolder {
        public static final DrawStrikeThroughTool INSTANCE = new DrawStrikeThroughTool();
    }

    /**
     * paint draws 2 px dashed outlines; selectBoxPaint both fills and strokes in the same blue.
     */
    private DrawStrikeThroughTool() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            paint.setColor(boxColor);
            paint.setStrokeWidth(2);
        }
        if (selectBoxPaint == null) {
            selectBoxPaint = new Paint();
            selectBoxPaint.setAntiAlias(true);
            selectBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            selectBoxPaint.setColor(boxColor);
            // Set after setColor, because setColor would replace the alpha; 140 of 255 keeps the
            // text under the box visible.
            selectBoxPaint.setAlpha(140);
            selectBoxPaint.setStrokeWidth(2);
        }
    }

    /**
     * One dashed outline for each rectangle in the screen list, each in full.
     */
    public void drawList(Canvas canvas, PDFView pdfView) {
        List<RectF> rectFList = StrikeThroughTaskTool.getInstance().getScreenAnnotationListRect(pdfView);
        if (rectFList != null) {
            for (RectF rectF : rectFList) {
                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, paint);
            }
        }
    }

    /**
     * Each rectangle of the selected annotation gets a filled translucent box, so a selection made
     * of several rectangles draws them all.
     */
    public void drawStrikeout(Canvas canvas, PDFView pdfView) {
        List<RectF> rectFList = StrikeThroughTaskTool.getInstance().getSelectAnnotationRect(pdfView);
        if (rectFList != null) {
            for (RectF rectF : rectFList) {
                canvas.drawRect(rectF.left, rectF.top, rectF.right, rectF.bottom, selectBoxPaint);
            }
        }
    }
}
