/*
 * Draws text-highlight annotations in two styles. drawList outlines every stored highlight with a
 * dashed 2 px border. drawHighlight fills the rectangles of the selected highlight in translucent
 * blue. Both take screen rectangles from HighLightTaskTool for the view. DrawAnnotationTool calls
 * drawList in its first pass and drawHighlight in its second, so the fill lands on top of the
 * outline.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.HighLightTaskTool;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class DrawHighlightTool {
    private int boxColor = Color.parseColor("#3993F4");
    private Paint paint;
    private Paint selectBoxPaint;



    private DrawHighlightTool(){
        if (null == paint) {
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // Dash pattern of 10 px drawn, 10 px gap, starting at phase 0.
            PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
            paint.setPathEffect(effects);
            paint.setColor(boxColor);
            paint.setStrokeWidth(2);
        }
        if (null == selectBoxPaint) {
            this.selectBoxPaint = new Paint();
            selectBoxPaint.setAntiAlias(true);
            selectBoxPaint.setStyle(Paint.Style.FILL_AND_STROKE);
            selectBoxPaint.setColor(boxColor);
            // Alpha 140 of 255 is set after the color, so the fill is a little over half opaque
            // and the text underneath stays readable.
            selectBoxPaint.setAlpha(140);
            selectBoxPaint.setStrokeWidth(2);
        }
    }

    private static class DrawHighlightHolder{
        public static final DrawHighlightTool INSTANCE = new DrawHighlightTool();
    }

    public static DrawHighlightTool getInstance(){
        return DrawHighlightHolder.INSTANCE;
    }

    /**
     * A null list draws nothing; each rect is drawn exactly as given, already in screen
     * coordinates.
     */
    public void drawHighlight(Canvas canvas, PDFView pdfView){
        List<RectF> selectRect = HighLightTaskTool.getInstance().getSelectAnnotationRect(pdfView);
        if(null != selectRect){
            for (RectF rect : selectRect){
                canvas.drawRect(rect.left,rect.top,rect.right,rect.bottom, selectBoxPaint);
            }
        }
    }

    /**
     * Outlines every stored highlight, not only the selected one.
     */
    public void drawList(Canvas canvas, PDFView pdfView){
        List<RectF> annotationList = HighLightTaskTool.getInstance().getScreenAnnotationListRect(pdfView);
        //screen rect
        if(null != annotationList){
            for (RectF rect : annotationList){
                canvas.drawRect(rect.left,rect.top,rect.right,rect.bottom, paint);
            }
        }
    }
}
