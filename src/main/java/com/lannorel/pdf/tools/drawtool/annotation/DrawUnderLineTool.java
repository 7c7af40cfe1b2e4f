/*
 * Paints underline-annotation overlays onto a page canvas, using rectangles that UnderlineTaskTool
 * has already converted to screen space. drawList outlines each existing annotation rectangle with
 * a thin dashed box. drawUnderline fills each currently selected rectangle with translucent blue.
 * A null list draws nothing in either method.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.UnderlineTaskTool;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class DrawUnderLineTool {
    private Paint paint;
    private int boxColor = Color.parseColor("#3993F4");
    private Paint selectBoxPaint;

    /**
     * Holder idiom: one instance, created on first use when DrawUnderLineHolder loads.
     */
    public static DrawUnderLineTool getInstance() {
        return DrawUnderLineHolder.INSTANCE;
    }

    public void drawList(Canvas canvas, PDFView pdfView) {
        List<RectF> list = UnderlineTaskTool.getInstance().getScreenAnnotationListRect(pdfView);
        if (list != null) {
            for (RectF rect : list) {
                canvas.drawRect(rect.left,rect.top,rect.right,rect.bottom,paint);
            }
        }

    }

    public void drawUnderline(Canvas canvas, PDFView pdfView) {
        List<RectF> list = UnderlineTaskTool.getInstance().getSelectAnnotationRect(pdfView);
        if (list != null) {
            for (RectF rect : list) {
                canvas.drawRect(rect.left,rect.top,rect.right,rect.bottom,selectBoxPaint);
            }
        }
    }


    private DrawUnderLineTool() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // Dash pattern: 10 px drawn, then a 10 px gap, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            paint.setColor(boxColor);
            paint.setStrokeWidth(2f);
        }

        if (selectBoxPaint == null) {
            selectBoxPaint = new Paint();
            selectBoxPaint.setAntiAlias(true);
            selectBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            selectBoxPaint.setColor(boxColor);
            // Alpha 140 of 255 (about 55% opaque) lets the page show through the selection fill.
            selectBoxPaint.setAlpha(140);
            selectBoxPaint.setStrokeWidth(2f);
        }
    }


    private static class DrawUnderLineHolder {
        public static final DrawUnderLineTool INSTANCE = new DrawUnderLineTool();

    }

}
