/*
 * Draws the note annotation being placed: an outline from the NoteTaskTool rectangle and, when a
 * live bitmap is available, that bitmap stretched to fill the same rectangle. One lazily created
 * instance holds both paints.
 */
package com.lannorel.pdf.tools.drawtool.annotation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lannorel.pdf.tools.task.annotation.NoteTaskTool;
import com.lannorel.pdf.view.PDFView;

public class DrawNoteTool {
    private int boxColor = Color.parseColor("#3993F4");

    /**
     * 绘制矩形
     */
    private Paint paint;

    /**
     * 绘制图片
     */
    private Paint bitmapPaint;


    public static DrawNoteTool getInstance() {
        return DrawNoteHolder.INSTANCE;
    }

    private static class DrawNoteHolder {
        public static final DrawNoteTool INSTANCE = new DrawNoteTool();
    }

    /**
     * The outline is a solid 3 px stroke in the fixed box colour; bitmapPaint keeps all defaults.
     */
    private DrawNoteTool() {
        if (paint == null) {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(boxColor);
            paint.setStrokeWidth(3);
        }
        if (bitmapPaint == null) {
            bitmapPaint = new Paint();
        }
    }

    public void drawOne(Canvas canvas, PDFView pdfView) {
        RectF rect = NoteTaskTool.getInstance().getOriginListRect();
        // Nothing is drawn without a rectangle; the outline goes first, so the bitmap covers the
        // inner half of its stroke.
        if (rect != null) {
            canvas.drawRect(rect, paint);

            Bitmap bitmap = NoteTaskTool.getInstance().getBitmap();
            // Recycled bitmaps are skipped, because Canvas throws when asked to draw one.
            if (bitmap != null && !bitmap.isRecycled()) {
                // Marks the bitmap as carrying transparency so its transparent pixels are blended,
                // not drawn opaque.
                bitmap.setHasAlpha(true);
                // The whole bitmap is scaled into the rectangle without keeping its aspect, e.g. a
                // 64×64 bitmap into a 200×100 rectangle scales by 3.125 across and 1.5625 down.
                Rect rect2 = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                canvas.drawBitmap(bitmap, rect2, rect, bitmapPaint);
            }
        }
    }
}
