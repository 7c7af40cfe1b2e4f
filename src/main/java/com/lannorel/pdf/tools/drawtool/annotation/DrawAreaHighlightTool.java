/*
 * Draws area highlights. drawHighlight outlines every stored area annotation with a 4 px stroke.
 * drawCanvas draws the area currently shown as a translucent filled round rectangle with a
 * matching border. Both use screen rectangles already computed by AreaHighLightTaskTool for the
 * given view.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.AreaHighLightTaskTool;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class DrawAreaHighlightTool {
    private int boxColor = Color.parseColor("#3993F4");
    /**
     * Same blue as boxColor with alpha 0x90, used for the translucent fill.
     */
    private int TextSelectColor = Color.parseColor("#903993F4");
    private Paint selectBoxPaint;
    private Paint circlePaint;
    private Paint circlePaint_bg;

    /**
     * Field initializers run before this body, so both colors are set when the paints read them.
     */
    private DrawAreaHighlightTool(){
        if (null == circlePaint) {
            circlePaint = new Paint();
        }
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(TextSelectColor);
        if (null == circlePaint_bg) {
            circlePaint_bg = new Paint();
        }
        circlePaint_bg.setAntiAlias(true);
        circlePaint_bg.setStyle(Paint.Style.STROKE);
        circlePaint_bg.setStrokeWidth(4f);
        circlePaint_bg.setColor(boxColor);
        if(null == selectBoxPaint){
            this.selectBoxPaint = new Paint();
            selectBoxPaint.setAntiAlias(true);
            selectBoxPaint.setStyle(Paint.Style.STROKE);
            selectBoxPaint.setColor(boxColor);
            selectBoxPaint.setStrokeWidth(4);
        }
    }

    private static class DrawHighlightHolder{
        public static final DrawAreaHighlightTool INSTANCE = new DrawAreaHighlightTool();
    }

    public static DrawAreaHighlightTool getInstance(){
        return DrawHighlightHolder.INSTANCE;
    }

    public void drawCanvas(Canvas canvas, PDFView pdfView){
        RectF circleRect = AreaHighLightTaskTool.getInstance().getShowRect(pdfView);
        // A null or empty rect draws nothing. The fill goes first and the border stroke second on
        // the same rect, both with 10 px corner radii, so the border stays sharp over the fill.
        if (circleRect != null && !circleRect.isEmpty()) {
            canvas.drawRoundRect(circleRect,10,10,circlePaint);
            canvas.drawRoundRect(circleRect,10,10,circlePaint_bg);
        }
    }

    /**
     * Called in the stored-annotation pass; a null list draws nothing.
     */
    public void drawHighlight(Canvas canvas, PDFView pdfView){
        List<RectF> annotationList = AreaHighLightTaskTool.getInstance().getScreenAnnotationListRect(pdfView);
        //screen rect
        if(null != annotationList){
            for (RectF rect : annotationList){
                canvas.drawRect(rect.left,rect.top,rect.right,rect.bottom, selectBoxPaint);
            }
        }
    }

}
