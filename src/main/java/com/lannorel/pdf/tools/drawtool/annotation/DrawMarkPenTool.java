/*
 * Draws marker-pen strokes onto a page canvas and, when a selection exists, the selected strokes
 * inside a dashed box with round control handles. drawPenPath is the entry point. It first paints
 * every saved path with its own paint through drawPencil. It then reads the unscaled selection
 * rectangle from MarkerPenTaskTool, shifts it by the AnnotationTaskTool position and per-edge
 * offsets into ourTranRect, and draws the point paths mapped into that box, followed by the box,
 * the white handle fills and the handle outlines. The colour, alpha and width given to the setters
 * stay on the one shared instance across every later draw.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool;
import com.lannorel.pdf.tools.task.annotation.MarkerPenTaskTool;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

public class DrawMarkPenTool {
    /**
     * Starting colour of the dashed box and the handle outlines; setSelectPaintColor later
     * replaces it on those paints, not here.
     */
    private int boxColor = Color.parseColor("#3993F4");
    /**
     * Base stroke width from setSelectPaintWidth, multiplied by the page scale in drawPointPencil;
     * it stays 0 until set, which Android draws as a hairline.
     */
    private float width;

    /**
     * 边框
     *
     */
    private Paint paint;

    /**
     * 控制点
     *
     */
    private Paint circlePaint;

    /**
     * 控制点外部
     *
     */
    private Paint circlePaint_bg;

    /**
     * 控制点半径
     */
    private float radius = 16;

    /**
     * 画笔
     *
     */
    private Paint PencilPaint;

    /**
     * Holder idiom: the instance is built when DrawPenHolder is first loaded, which the JVM does
     * once and thread-safely.
     */
    public static DrawMarkPenTool getInstance() {
        return DrawPenHolder.INSTANCE;
    }

    private static class DrawPenHolder {
        public static final DrawMarkPenTool INSTANCE = new DrawMarkPenTool();
    }

    /**
     * Configures the four shared paints once. The stroke paint gets no colour or width here, so it
     * relies on setSelectPaintColor and drawPointPencil for those.
     */
    private DrawMarkPenTool() {
        //边框
        {
            if (paint == null) {
                paint = new Paint();
            }
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            // Dash pattern of 10 px drawn, 10 px gap, starting at phase 0.
            paint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
            paint.setStrokeWidth(4);
            paint.setColor(boxColor);
        }
        //画笔
        {
            if (PencilPaint == null) {
                PencilPaint = new Paint();
            }
            PencilPaint.setAntiAlias(true);// 设置画笔的锯齿效果
            PencilPaint.setDither(true);// 使用更多的颜色进行渐变，位图像素颜色处理
            PencilPaint.setStyle(Paint.Style.STROKE);// 设置样式,空心
            PencilPaint.setStrokeJoin(Paint.Join.ROUND);// 形状,圆角
            PencilPaint.setStrokeCap(Paint.Cap.ROUND);// 线帽效果，圆形
        }
        //控制点
        {
            if (circlePaint == null) {
                circlePaint = new Paint();
            }
            circlePaint.setAntiAlias(true);
            circlePaint.setStyle(Paint.Style.STROKE);
            circlePaint.setColor(boxColor);
            circlePaint.setStrokeWidth(4);
        }
        {
            if (circlePaint_bg == null) {
                circlePaint_bg = new Paint();
            }
            circlePaint_bg.setAntiAlias(true);
            circlePaint_bg.setStyle(Paint.Style.FILL);
            circlePaint_bg.setColor(Color.WHITE);
        }
    }

    /**
     * 初始化画笔样式
     */
    public Paint getNewPaint() {
        // Gives a fresh paint with the same round-join, round-cap stroke style as PencilPaint but
        // default colour and width, so a caller can style it without changing the shared paint.
        Paint dp = new Paint();
        dp.setAntiAlias(true);// 设置画笔的锯齿效果
        dp.setDither(true);// 使用更多的颜色进行渐变，位图像素颜色处理
        dp.setStyle(Paint.Style.STROKE);// 设置样式,空心
        dp.setStrokeJoin(Paint.Join.ROUND);// 形状,圆角
        dp.setStrokeCap(Paint.Cap.ROUND);//线帽效果，圆形
        return dp;
    }

    /**
     * 设置画笔颜色
     *
     */
    public void setSelectPaintColor(int n) {
        // Recolours the box, handle outlines and strokes together; the white handle fill keeps its
        // colour. Paint.setColor also sets alpha from the colour, so calling this after
        // setSelectPaintAlpha replaces that alpha.
        if (paint != null) {
            paint.setColor(n);
        }
        if (circlePaint != null) {
            circlePaint.setColor(n);
        }
        if (PencilPaint != null) {
            PencilPaint.setColor(n);
        }
    }

    /**
     * 设置画笔透明度
     *
     */
    public void setSelectPaintAlpha(float alpha) {
        if (PencilPaint != null) {
            // Maps alpha 0..1 to 0..255 with rounding, e.g. 0.5 gives 127.5 + 0.5 = 128; only the
            // stroke paint is affected.
            PencilPaint.setAlpha((int) (alpha * 255 + 0.5f));
        }
    }

    /**
     * 设置画笔宽度
     *
     */
    public void setSelectPaintWidth(float n) {
        // Only stored; it takes effect at the next drawPointPencil call.
        this.width = n;
    }

    /**
     * 画8个圆
     *
     */
    public void drawCircle(Canvas canvas, RectF r) {
        // The four corner handles are always drawn, even on a tiny box.
        canvas.drawCircle(r.left, r.top, radius, circlePaint);//1
        canvas.drawCircle(r.left, r.bottom, radius, circlePaint);//2
        canvas.drawCircle(r.right, r.top, radius, circlePaint);//3
        canvas.drawCircle(r.right, r.bottom, radius, circlePaint);//4
        // Side-midpoint handles appear only when that side is at least 6 radii (96 px) long; at 96
        // each midpoint sits 48 px from a corner, leaving 16 px between circle edges, while a
        // height of 80 skips handles 5 and 6.
        if (r.height() >= radius * 6) {
            canvas.drawCircle(r.left, r.top + r.height() / 2, radius, circlePaint);//5
            canvas.drawCircle(r.right, r.top + r.height() / 2, radius, circlePaint);//6
        }
        if (r.width() >= radius * 6) {
            canvas.drawCircle(r.left + r.width() / 2, r.top, radius, circlePaint);//7
            canvas.drawCircle(r.left + r.width() / 2, r.bottom, radius, circlePaint);//8
        }
    }

    public void drawCircleBG(Canvas canvas, RectF r) {
        // Uses the same positions and size thresholds as drawCircle so each white fill lines up
        // with its outline; it must run before drawCircle or the fill would cover the outline.
        float r1 = radius;
        canvas.drawCircle(r.left, r.top, r1, circlePaint_bg);//1
        canvas.drawCircle(r.left, r.bottom, r1, circlePaint_bg);//2
        canvas.drawCircle(r.right, r.top, r1, circlePaint_bg);//3
        canvas.drawCircle(r.right, r.bottom, r1, circlePaint_bg);//4
        if (r.height() >= radius * 6) {
            canvas.drawCircle(r.left, r.top + r.height() / 2, r1, circlePaint_bg);//5
            canvas.drawCircle(r.right, r.top + r.height() / 2, r1, circlePaint_bg);//6
        }
        if (r.width() >= radius * 6) {
            canvas.drawCircle(r.left + r.width() / 2, r.top, r1, circlePaint_bg);//7
            canvas.drawCircle(r.left + r.width() / 2, r.bottom, r1, circlePaint_bg);//8
        }
    }

    /**
     * 画边框
     */
    public void drawDottedLine(Canvas canvas, RectF r) {
        // Dashed outline of the selection, in the current box colour.
        canvas.drawRect(r, paint);
    }

    /**
     * 绘制路径，并在选中区域绘制边框和控制点
     */
    public void drawPenPath(Canvas canvas, PDFView pdfView) {
        // Saved paths go first so that the selection, box and handles are painted over them.
        drawPencil(canvas, pdfView);

        // Overwrites the public field on every call; drawPointPencil reads it.
        ourRect = MarkerPenTaskTool.getInstance().getOriginListRect();//未缩放情况下的矩形
        // With no selection, or one with zero width or height, only the saved paths are drawn and
        // ourTranRect keeps its previous value.
        if (ourRect != null && !ourRect.isEmpty()) {
            // Works on a copy so ourRect stays the unshifted source rectangle for the mapping.
            ourTranRect = new RectF(ourRect);
            // Moves the copy by the drag position, then the edge offsets below resize it edge by
            // edge; e.g. ourRect (100,100,200,150) with x=10, y=0 and a right offset of 20 becomes
            // (110,100,230,150).
            ourTranRect.offset(AnnotationTaskTool.getInstance().getX(), AnnotationTaskTool.getInstance().getY());//偏移到正确位置
            //调占位框
            ourTranRect.left += AnnotationTaskTool.getInstance().getLeftOffset();
            ourTranRect.right += AnnotationTaskTool.getInstance().getRightOffset();
            ourTranRect.top += AnnotationTaskTool.getInstance().getTopOffset();
            ourTranRect.bottom += AnnotationTaskTool.getInstance().getBottomOffset();

            // Needs both rectangles set above; it is drawn before the box so the box and handles
            // stay on top.
            drawPointPencil(canvas, pdfView);
            drawDottedLine(canvas, ourTranRect);
            drawCircleBG(canvas, ourTranRect);
            drawCircle(canvas, ourTranRect);
        }
    }

    /**
     * 绘制路径列表，每项为路径和画笔
     *
     */
    public void drawPencil(Canvas canvas, PDFView pdfView) {
        // Each entry pairs a Path at index 0 with the Paint to draw it, and an entry with either
        // one null is skipped.
        List<Object[]> picturePathList = MarkerPenTaskTool.getInstance().getDrawPaths(pdfView);
        if (picturePathList != null && picturePathList.size() > 0) {
            for (Object[] objects : picturePathList) {
                Object o = objects[0];
                if (o == null) {
                    continue;
                }
                Object o1 = objects[1];
                if (o1 == null) {
                    continue;
                }
                canvas.drawPath((Path) o, (Paint) o1);
            }
        }
    }

    /**
     * Selection in unscaled coordinates; the source side of the point-path mapping.
     */
    public RectF ourRect;//从这里缩放
    /**
     * Selection after the drag position and edge offsets; the box and handles are drawn here and
     * the point paths are mapped into it.
     */
    public RectF ourTranRect;//画在这个区域

    /**
     * 绘制点路径，按照ourRect   ourTranRect 进行位置变换
     *
     */
    public void drawPointPencil(Canvas canvas, PDFView pdfView) {
        List<Path> pencilPathList = MarkerPenTaskTool.getInstance().getPointPaths(pdfView);
        // The matrix is built from the two rectangles set by drawPenPath and is applied to every
        // point path below.
        Matrix m = Util.matchRect(ourTranRect, ourRect);//将object path进行位置变换
        if (pencilPathList != null && pencilPathList.size() > 0) {
            if (PencilPaint != null) {
                // Stroke width scales with the page, e.g. width 5 at scale 2 draws 10 px; the
                // paint is left at this width afterwards.
                float f = width * MarkerPenTaskTool.getInstance().getScaleInfo(pdfView);
                PencilPaint.setStrokeWidth(f);// 粗细
            }
            for (Path path : pencilPathList) {
                // Path.transform changes each path in place, so the paths in the returned list are
                // altered, not copies.
                path.transform(m);
                canvas.drawPath(path, PencilPaint);
            }
        }
    }

}
