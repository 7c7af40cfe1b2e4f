/*
 * Draws the eraser cursor and its trail while the eraser is shown: a two-tone circle at the
 * current touch point and the current stroke path. Position, width, scale and path all come from
 * EraserTaskV2Tool. The page point is converted to screen coordinates through CommonTool before
 * drawing.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;

import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.annotation.EraserTaskV2Tool;
import com.lannorel.pdf.view.PDFView;

public class DrawEraserV2Tool {
    /**
     * Field initializers run before this body, so both gray colors are ready when the paints take
     * them.
     */
    private DrawEraserV2Tool() {
        if (null == circlePaint) {
            this.circlePaint = new Paint();
        }
        circlePaint.setAntiAlias(true);
        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setColor(boxColor);
        if (null == circlePaint_bg) {
            circlePaint_bg = new Paint();
        }
        circlePaint_bg.setAntiAlias(true);
        circlePaint_bg.setStyle(Paint.Style.FILL);
        circlePaint_bg.setColor(boxColorBg);
        if(null == circlePaintPath){
            this.circlePaintPath = new Paint();
        }
        circlePaintPath.setColor(boxColorBg);
        circlePaintPath.setAntiAlias(true);
        circlePaintPath.setDither(true); //设置图像抖动处理
        circlePaintPath.setStyle(Paint.Style.STROKE);
        circlePaintPath.setStrokeJoin(Paint.Join.ROUND);// 设置笔刷转弯处的结合 Miter Bevel Round
        circlePaintPath.setStrokeCap(Paint.Cap.ROUND);//线冒样式
        // Set after setColor, so it overrides the color's own alpha: 60 of 255, a faint trail.
        circlePaintPath.setAlpha(60);
    }

    private int boxColor = Color.parseColor("#9e9e9e");
    private int boxColorBg = Color.parseColor("#BFBDBD");
    private Paint circlePaint;
    private Paint circlePaint_bg;
    private Paint circlePaintPath;

    private static class DrawEraserHolder{
        public static final DrawEraserV2Tool INSTANCE = new DrawEraserV2Tool();
    }

    public static DrawEraserV2Tool getInstance(){
        return DrawEraserHolder.INSTANCE;
    }

    public void drawCanvas(Canvas canvas, PDFView pdfView){
        drawEraser(canvas,pdfView);
    }

    public void drawEraser(Canvas canvas, PDFView pdfView){
        if(EraserTaskV2Tool.getInstance().isShowEraser()){
            // Radius is the eraser width times the view's scale factor; for example, width 20 at
            // scale 1.5 gives 30 px.
            float radius = EraserTaskV2Tool.getInstance().getWidth() * EraserTaskV2Tool.getInstance().getScaleInfo(pdfView);
            PointF position = EraserTaskV2Tool.getInstance().getCurrentPoint();
            PointF showPoint = CommonTool.getInstance().getScreenPoint(position,pdfView);
            // The light outer circle is drawn first, then the darker inner circle 10 px smaller,
            // leaving a 10 px light ring. With radius 30 the inner circle is 20.
            canvas.drawCircle(showPoint.x,showPoint.y, radius,circlePaint_bg);
            canvas.drawCircle(showPoint.x,showPoint.y, radius-10f,circlePaint);
            // The path is drawn as stored, with no conversion to screen coordinates here.
            Path currentPath = EraserTaskV2Tool.getInstance().getCurrentPath();
            if (null != currentPath){
                canvas.drawPath(currentPath,circlePaintPath);
            }
        }
    }
    /**
     * Returns the same Paint used for the trail, so changes a caller makes apply to the next draw.
     */
    public Paint getCirclePaintPath(){
        return circlePaintPath;
    }
}
