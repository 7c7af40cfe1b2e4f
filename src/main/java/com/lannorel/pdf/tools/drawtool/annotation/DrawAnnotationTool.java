/*
 * Draws every annotation layer for a PDF view in two passes. The first pass draws stored
 * annotations: highlight, underline and strike-through lists, notes and area highlights. The
 * second draws each tool's selected or in-progress state: pens, eraser, annotation selection, text
 * and the area being dragged. Each step delegates to a tool singleton, and later calls paint over
 * earlier ones.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;

import com.lannorel.pdf.view.PDFView;

public class DrawAnnotationTool {
    /**
     * Field initializers run before this body even though they are declared below it, so boxColor
     * is already set when the dashed outline paint takes it.
     */
    private DrawAnnotationTool() {
        if (null == paint) {
            this.paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
            paint.setPathEffect(effects);
            paint.setColor(boxColor);
            paint.setStrokeWidth(2);
        }
    }

    private int boxColor = Color.parseColor("#3993F4");
    private Paint paint;
    public Paint cursorPaint;
    public Paint waterPaint;

    /**
     * Both passes return at once on a null view, drawing nothing.
     */
    private void drawAnnotationRect(Canvas canvas, PDFView view){
        if(null == view){
            return;
        }
        DrawHighlightTool.getInstance().drawList(canvas,view);
        DrawUnderLineTool.getInstance().drawList(canvas,view);
        DrawStrikeThroughTool.getInstance().drawList(canvas,view);
        DrawNoteTool.getInstance().drawOne(canvas,view);
        DrawAreaHighlightTool.getInstance().drawHighlight(canvas,view);
    }

    /**
     * Runs after drawAnnotationRect, so selections and live strokes appear above stored
     * annotations. DrawNoteTool.drawOne is called in both passes.
     */
    private void drawAnnotationSelect(Canvas canvas, PDFView view){
        if(null == view){
            return;
        }
        DrawHighlightTool.getInstance().drawHighlight(canvas,view);
        DrawUnderLineTool.getInstance().drawUnderline(canvas,view);
        DrawStrikeThroughTool.getInstance().drawStrikeout(canvas,view);
        DrawNoteTool.getInstance().drawOne(canvas,view);
        DrawPenTool.getInstance().drawPenPath(canvas,view);
        DrawMarkPenTool.getInstance().drawPenPath(canvas,view);
        DrawEraserV2Tool.getInstance().drawCanvas(canvas,view);
        DrawSelectAnnotationTool.getInstance().drawCanvas(canvas,view);
        DrawTextTool.getInstance().drawOne(canvas,view);
        DrawAreaHighlightTool.getInstance().drawCanvas(canvas,view);
    }


    private static class DrawAnnotationHolder{
        public static final DrawAnnotationTool INSTANCE = new DrawAnnotationTool();
    }

    public static DrawAnnotationTool getInstance(){
        return DrawAnnotationHolder.INSTANCE;
    }

    /**
     * Stored annotations are drawn first, then the selection layer on top.
     */
    public void drawAnnotation(Canvas canvas, PDFView view){
        drawAnnotationRect(canvas,view);
        drawAnnotationSelect(canvas,view);
    }

}
