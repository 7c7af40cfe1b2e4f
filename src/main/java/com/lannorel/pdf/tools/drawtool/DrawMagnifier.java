/*
 * Draws a magnifier lens when showMagnifier is set: a bitmap placed above the point (x, y) and
 * framed by a rounded outline. Callers supply the bitmap through setBitmap and set x, y and
 * showMagnifier directly; the lens size comes from magW and magH.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lannorel.pdf.R;
import com.lannorel.pdf.view.PDFView;

/**
 * One shared instance, so the bitmap, position and visibility flag are shared by all callers.
 */
public class DrawMagnifier {

    private int magW = 280;
    private int magH = 140;
    public boolean showMagnifier = false;
    private Drawable PageCacheDrawable;
    private Bitmap PageCache;
    private Bitmap bitmap;
    private Canvas canvas;
    private Paint paint = new Paint();
    public int x;
    public int y;
    private Drawable frameDrawable;
    private float framew;
    private RectF magClipperR;
    private Paint outLinePaint = new Paint();

    /**
     * 单例
     *
     * @return
     */
    public static DrawMagnifier getInstance() {
        return DrawMagnifierHolder.INSTANCE;
    }

    private static class DrawMagnifierHolder {
        public static final DrawMagnifier INSTANCE = new DrawMagnifier();
    }

    /**
     * 构造函数
     */
    private DrawMagnifier() {
        outLinePaint.setStrokeWidth(1);
        outLinePaint.setAntiAlias(true);
        outLinePaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 获取放大镜的高度
     *
     * @return
     */
    public int getMagH() {
        return magH;
    }

    /**
     * 获取放大镜的宽度
     *
     * @return
     */
    public int getMagW() {
        return magW;
    }

    /**
     * 设置当前bitMap
     *
     * @param bitmap
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /**
     * 设置放大镜高度
     *
     * @param magH
     */
    public void setMagH(int magH) {
        this.magH = magH;
    }

    /**
     * 设置放大镜宽度
     *
     * @param magW
     */
    public void setMagW(int magW) {
        this.magW = magW;
    }

    /**
     * 展示放大镜
     *
     * @param canvas
     * @param pdfView
     */
    public void drawMagnifier(Canvas canvas, PDFView pdfView) {
        if (showMagnifier) {
            // Undoes the view's current offsets so x and y are used in unshifted space; the
            // translate at the end restores the canvas so later drawing is not shifted.
            canvas.translate(-pdfView.getCurrentXOffset(), -pdfView.getCurrentYOffset());
            framew = pdfView.getContext().getResources().getDimension(R.dimen.framew);
            // The lens is centred on x, and its bottom edge sits magH/2 above y. Example with 280
            // × 140 at (500, 600): rect (360, 390)–(640, 530).
            int starx = x - magW / 2;
            int stary = y - magH * 3 / 2;
            magClipperR = new RectF(starx, stary, magW + starx, stary + magH);
            // The bitmap is drawn at its own size, not scaled to magW × magH, and nothing is drawn
            // until a bitmap is set; the outline uses framew as its corner radius.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, starx, stary, paint);
                canvas.drawRoundRect(magClipperR, framew, framew, outLinePaint);
            }
            canvas.translate(pdfView.getCurrentXOffset(), pdfView.getCurrentYOffset());
        }
    }
}
