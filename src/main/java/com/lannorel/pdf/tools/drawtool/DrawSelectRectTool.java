/*
 * Draws the current text selection over a PDF page. Each selected rectangle from
 * SelectTextTaskTool is scaled by the zoom, shifted by that page's offsets and filled. A
 * drop-shaped handle is then drawn below the bottom-left corner of the first rectangle and the
 * bottom-right corner of the last. While drawing the handles it records their touch areas in
 * leftHandle and rightHandle, which callers read through the getters and reset through clean().
 * The class is a lazily created singleton, so these handle rects are shared by all callers and
 * reflect the last drawRect call.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import com.lannorel.pdf.tools.CommonTool;
import com.lannorel.pdf.tools.task.SelectTextTaskTool;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

import java.util.ArrayList;
import java.util.List;

public class DrawSelectRectTool {

    /**
     * Fill paint for the selection rectangles. The constructor gives it the translucent selection
     * color and DARKEN blending, which keeps the darker of source and destination per channel, so
     * dark text under the highlight stays dark.
     */
    private Paint paint;

    /**
     * Paint for both cursor handles, in the opaque handle color with the default fill style.
     */
    private Paint mPaint;

    /**
     * Handle size in pixels and half of it. Both are recomputed at the start of every drawSelect,
     * so they are zero until the first draw.
     */
    private int mCursorHandleSize, mCircleRadius;

    private float mCursorHandleSizeInDp = 24f;

    /**
     * Pixel shift applied to the circle and its square corner inside the translated frame; the
     * touch rects stored below do not include it.
     */
    private int mPadding = 25;

    /**
     * Touch area of the start handle in screen pixels. It is replaced with a new object on each
     * handle draw, so a reference taken earlier from getLeftHandleRect does not see later updates.
     */
    private RectF leftHandle = new RectF();

    private RectF rightHandle = new RectF();

    /**
     * ARGB with alpha 0x90, so the selection fill is partly transparent.
     */
    private int TextSelectColor = Color.parseColor("#903993F4");

    private int mCursorHandleColor = 0xFF1379D6;

    /**
     * Draws the start handle at rect's bottom-left corner, in page units times zoomLevel plus
     * offsets. The caller puts the secondary page offset in screenOffsetY and the page offset in
     * offset. In vertical swipe, x therefore gets the secondary offset and y the page offset,
     * matching the fill rectangles; horizontal swipe swaps them.
     */
    private void drawLeft(Canvas canvas, RectF rect, float zoomLevel, float screenOffsetY, float offset, boolean isSwipeVertical, float xOffset, float yOffset) {
        // The origin moves 3r left of the corner, so the circle centre at r + mPadding lands at
        // corner - 2r + mPadding; with r = 24 that is 23 px left of the corner.
        float densityOffsetFixX = mCircleRadius*3;
        float densityOffsetFixY = mCircleRadius;

        if(isSwipeVertical){
            canvas.translate(
                    rect.left * zoomLevel + screenOffsetY - densityOffsetFixX,
                    rect.bottom * zoomLevel + offset
            );

            canvas.drawCircle(mCircleRadius + mPadding, densityOffsetFixY, mCircleRadius, mPaint);

            // Square covering the circle's top-right quarter, from its centre to its right edge
            // and top, so the drop points up and right toward the corner.
            canvas.drawRect(
                    mCircleRadius + mPadding,
                    0f,
                    mCircleRadius * 2 + mPadding,
                    mCircleRadius,
                    mPaint
            );

            // Undoes the translation by hand; without it every later draw in this frame would be
            // shifted by the handle offset.
            canvas.translate(
                    -(rect.left * zoomLevel + screenOffsetY - densityOffsetFixX),
                    -(rect.bottom * zoomLevel + offset)
            );

            // Touch area is the 2r square just left of and below the corner, with the view's
            // current x and y offsets added. The drawing above does not add them, so this rect is
            // in a frame shifted by those offsets.
            leftHandle = new RectF(
                    rect.left * zoomLevel + screenOffsetY - mCircleRadius*2 + xOffset,
                    rect.bottom * zoomLevel + offset + yOffset,
                    rect.left * zoomLevel + screenOffsetY + xOffset,
                    rect.bottom * zoomLevel + offset + mCircleRadius * 2 + yOffset
            );

        }else{
            canvas.translate(
                    rect.left * zoomLevel + offset - densityOffsetFixX,
                    rect.bottom * zoomLevel + screenOffsetY
            );

            canvas.drawCircle(mCircleRadius + mPadding, densityOffsetFixY, mCircleRadius, mPaint);

            canvas.drawRect(
                    mCircleRadius + mPadding,
                    0f,
                    mCircleRadius * 2 + mPadding,
                    mCircleRadius,
                    mPaint
            );

            canvas.translate(
                    -(rect.left * zoomLevel + offset - densityOffsetFixX),
                    -(rect.bottom * zoomLevel + screenOffsetY)
            );

            leftHandle = new RectF(
                    rect.left * zoomLevel + offset - mCircleRadius*2 + xOffset,
                    rect.bottom * zoomLevel + screenOffsetY + yOffset,
                    rect.left * zoomLevel + offset + xOffset,
                    rect.bottom * zoomLevel + screenOffsetY + mCircleRadius * 2 + yOffset
            );
        }
    }

    private void drawLine(Canvas canvas, PDFView pdfView){
        List<PointF> listEnd = SelectTextTaskTool.getInstance().getCaretPositionEnd();
        List<PointF> listStart = SelectTextTaskTool.getInstance().getCaretPositionStart();
        List<PointF> startPoint = CommonTool.getInstance().getScreenPoint(listStart,pdfView);

        List<PointF> endPoint = CommonTool.getInstance().getScreenPoint(listEnd,pdfView);

        if(startPoint.size()>0){
            if(endPoint.size() > 0){
                PointF startPointDocEnd = startPoint.get(1);
                PointF startPointDocStart = startPoint.get(0);
                PointF endPointDocEnd = endPoint.get(1);
                PointF endPointDocStart = endPoint.get(0);

                LogTool.d("drawLine","startPointDocStart "+startPointDocStart.toString());

                LogTool.d("drawLine","startPointDocEnd "+startPointDocEnd.toString());

                LogTool.d("drawLine","endPointDocStart "+endPointDocStart.toString());

                LogTool.d("drawLine","endPointDocEnd "+endPointDocEnd.toString());

                canvas.drawLine(startPointDocStart.x,startPointDocStart.y,startPointDocEnd.x,startPointDocEnd.y,mPaint);
                canvas.drawLine(endPointDocStart.x,endPointDocStart.y,endPointDocEnd.x,endPointDocEnd.y,mPaint);
            }
        }
    }

    /**
     * Mirror of drawLeft for the end handle below rect's bottom-right corner. The origin moves
     * only r left of the corner, so the circle centre lands at corner + mPadding, 25 px to the
     * right. The square fills the circle's top-left quarter, pointing up and left toward the
     * corner.
     */
    private void drawRight(Canvas canvas, RectF rect, float zoomLevel, float screenOffsetY, float offset, boolean isSwipeVertical,float xOffset, float yOffset) {
        float densityOffsetFixX = mCircleRadius;
        float densityOffsetFixY = mCircleRadius;
        if(isSwipeVertical){
            canvas.translate(
                    rect.right * zoomLevel + screenOffsetY - densityOffsetFixX,
                    rect.bottom * zoomLevel + offset
            );

            canvas.drawCircle(mCircleRadius + mPadding, densityOffsetFixY, mCircleRadius, mPaint);

            canvas.drawRect(
                    mPadding,
                    0f,
                    mPadding + mCircleRadius,
                    mCircleRadius,
                    mPaint
            );

            canvas.translate(
                    -(rect.right * zoomLevel + screenOffsetY - densityOffsetFixX),
                    -(rect.bottom * zoomLevel + offset)
            );

            // Touch area is the 2r square just right of and below the corner, again with the
            // view's current offsets added.
            rightHandle = new RectF(
                    rect.right * zoomLevel + screenOffsetY + xOffset,
                    rect.bottom * zoomLevel + offset + yOffset,
                    rect.right * zoomLevel + screenOffsetY + mCircleRadius * 2 + xOffset,
                    rect.bottom * zoomLevel + offset + mCircleRadius * 2 + yOffset
            );

        }else{
            canvas.translate(
                    rect.right * zoomLevel + offset - densityOffsetFixX,
                    rect.bottom * zoomLevel + screenOffsetY
            );

            canvas.drawCircle(mCircleRadius + mPadding, densityOffsetFixY, mCircleRadius, mPaint);

            canvas.drawRect(
                    mPadding,
                    0f,
                    mPadding + mCircleRadius,
                    mCircleRadius,
                    mPaint
            );

            canvas.translate(
                    -(rect.right * zoomLevel + offset - densityOffsetFixX),
                    -(rect.bottom * zoomLevel + screenOffsetY)
            );

            rightHandle = new RectF(
                    rect.right * zoomLevel + offset + xOffset,
                    rect.bottom * zoomLevel + screenOffsetY + yOffset,
                    rect.right * zoomLevel + offset + mCircleRadius * 2 + xOffset,
                    rect.bottom * zoomLevel + screenOffsetY + mCircleRadius * 2 + yOffset
            );
        }
    }

    /**
     * Fills every selected rectangle, then draws both handles. Page and secondary offsets are
     * taken once for selectCharPage, so every rectangle is placed as if on that one page.
     */
    private void drawSelect(Canvas canvas, PDFView view) {
        // Recomputed from the view's context on every call rather than cached.
        mCursorHandleSize = Util.dp2px(view.getContext(), mCursorHandleSizeInDp);
        mCircleRadius = mCursorHandleSize / 2;
        final float zoomLevel = view.getZoom();
        final float screenOffsetY = view.pdfLayoutManager.getPageOffset(SelectTextTaskTool.getInstance().selectCharPage,zoomLevel);
        final float offset = view.pdfLayoutManager.getSecondaryPageOffset(SelectTextTaskTool.getInstance().selectCharPage,zoomLevel);
        final boolean isSwipeVertical = view.isSwipeVertical();
        // Iterates over a copy, so changes to the tool's list during this pass do not affect it.
        List<RectF> rectFList = new ArrayList<>(SelectTextTaskTool.getInstance().getOriginSelectRectF());

        for(RectF rectF : rectFList){
            // Null entries are skipped. The handles below also need the first and last entries to
            // be non-null and non-empty.
            if (null == rectF){
                continue;
            }
            // Vertical swipe: x = left * zoom + secondary offset and y = top * zoom + page offset.
            // For example, left 100, zoom 2 and offset 30 give x 230.
            if (isSwipeVertical) {
                canvas.drawRect(
                        rectF.left * zoomLevel + offset,
                        rectF.top * zoomLevel + screenOffsetY,
                        rectF.right * zoomLevel + offset,
                        rectF.bottom * zoomLevel + screenOffsetY,
                        paint
                );
            } else {
                canvas.drawRect(
                        rectF.left * zoomLevel + screenOffsetY,
                        rectF.top * zoomLevel + offset,
                        rectF.right * zoomLevel + screenOffsetY,
                        rectF.bottom * zoomLevel + offset,
                        paint
                );
            }
        }

        // If the first or last rectangle is null or empty, no handles are drawn, and leftHandle
        // and rightHandle keep their last values until clean().
        if(rectFList.size() > 0){
            RectF first = rectFList.get(0);
            RectF end = rectFList.get(rectFList.size()-1);

            if((null != first && !first.isEmpty()) && (null != end && !end.isEmpty())){
                float xOffset = view.getCurrentXOffset();
                float yOffset = view.getCurrentYOffset();
                // Arguments go in swapped order relative to drawLeft's parameter names; the
                // resulting positions still line up with the fill rectangles above.
                drawLeft(canvas, first, zoomLevel, offset, screenOffsetY, isSwipeVertical, xOffset, yOffset);
                drawRight(canvas, end, zoomLevel, offset, screenOffsetY, isSwipeVertical, xOffset, yOffset);
            }
        }
    }

    public static DrawSelectRectTool getInstance(){
        return DrawSelectRectHolder.INSTANCE;
    }

    /**
     * Empties both handle rects in place, so references already handed out by the getters also
     * read as empty.
     */
    public void clean(){
        leftHandle.setEmpty();
        rightHandle.setEmpty();
    }

    private DrawSelectRectTool(){
        if(null == paint){
            paint = new Paint();
        }
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TextSelectColor);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        paint.setTextSize(19);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mCursorHandleColor);
        mPaint.setStrokeWidth(10);
    }

    private static class DrawSelectRectHolder{
        public static final DrawSelectRectTool INSTANCE = new DrawSelectRectTool();
    }

    /**
     * Public entry point, reached through DrawToolController for the select-text tool type.
     */
    public void drawRect(Canvas canvas, PDFView pdfView){
        drawSelect(canvas,pdfView);
    }

    /**
     * Returns the live field; the next handle draw replaces it with a new RectF.
     */
    public RectF getLeftHandleRect(){
        return leftHandle;
    }

    public RectF getRightHandleRect(){
        return rightHandle;
    }
}
