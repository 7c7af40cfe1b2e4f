/*
 * Draws the text-editing overlay on a PDFView: outlines of every paragraph, the current paragraph
 * box (solid when selected, dashed in edit mode), the caret line, a drop-shaped caret handle,
 * character selection highlights and two selection handles. drawRect is the one public draw entry;
 * it pulls all geometry from the EditTextTaskTool singleton and converts page coordinates using
 * the zoom and per-page offsets. It also applies the public drag and resize offsets to the current
 * box. While drawing, it records hit rectangles for the handles and the drop, which are read back
 * through getLeftHandleRect, getRightHandleRect and getWaterRect.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.tools.gesturetool.EditTextTouchTool;
import com.lannorel.pdf.tools.task.EditTextTaskTool;
import com.lannorel.pdf.utils.Util;
import com.lannorel.pdf.view.PDFView;

import java.util.List;
import java.util.Map;

/**
 * One shared instance holds all paints and per-frame handle state, so every PDFView drawing
 * through it shares the offsets and hit rectangles.
 */
public class DrawEditTextTool {
    //区域选中后的边缘点自定义控件
    private float mCursorHandleSizeInDp = 24;
    /**
     * Handle diameter in pixels; 0 until drawSelectRect runs, which reconverts
     * mCursorHandleSizeInDp through Util.dp2px on every call.
     */
    private int mCursorHandleSize;
    /**
     * Horizontal shift in pixels applied to the drawn handle shapes in drawLeft and drawRight.
     */
    private int mPadding = 25;
    /**
     * Half of mCursorHandleSize, used by both the handles and the drop; showWater runs before
     * drawSelectRect in a frame, so the drop uses the radius from the previous frame (0 on the
     * very first).
     */
    private int mCircleRadius;
    /**
     * Hit rectangles for the two selection handles; drawLeft and drawRight replace them with new
     * objects on each draw, so callers must call the getters again instead of keeping a reference.
     */
    private RectF leftHandle = new RectF();
    private RectF rightHandle = new RectF();
    /**
     * Hit rectangle of the caret drop, updated in place by showWater and emptied when there is no
     * caret or a selection exists.
     */
    private RectF water = new RectF();
    /**
     * Radius of the circles marking the middle of the current box's left and right edges.
     */
    private float circleRadius = 10f;
    //当前选中的框
    public RectF ourRect;
    //移动矩形所需要的偏移
    public float offsetX = 0;
    public float offsetY = 0;
    /**
     * leftOffset and rightOffset move only the left or right edge of the current box, while
     * offsetX and offsetY move the whole box; drawRect adds all four on every draw and cleanInfo
     * zeroes them.
     */
    public float leftOffset = 0;
    public float rightOffset = 0;
    //选择字符区域的颜色
    private int TextSelectColor = Color.parseColor("#903993F4");
    private int mCursorHandleColor = Color.parseColor("#2FA5FF");
    private int boxColor = Color.parseColor("#2FA5FF");
    private int boxColorUnselect = Color.parseColor("#2FA5FF");
    /**
     * paraPaint outlines the paragraphs that are not being edited.
     */
    private Paint paraPaint = new Paint();
    /**
     * paraOutPaint and paraOutCirclePaint draw the solid selected box; the Dash paints draw the
     * edit-mode box, whose circles are a white fill under a stroked ring.
     */
    private Paint paraOutPaint;
    private Paint paraOutCirclePaint;
    private Paint paraOutPaintDash;
    private Paint paraOutCirclePaintDash;
    private Paint paraOutCirclePaintDashWhite;
    /**
     * mPaint fills the selection handles, waterPaint the caret drop, cursorPaint the caret line,
     * BGPaint the overlay shown while transforming, and paint the character highlights.
     */
    private Paint mPaint;
    public Paint cursorPaint;
    private Paint BGPaint;
    public Paint waterPaint;
    private Paint paint;

    /**
     * 单例
     *
     * @return
     */
    public static DrawEditTextTool getInstance() {
        return DrawEditImageToolHolder.INSTANCE;
    }

    private static class DrawEditImageToolHolder {
        public static final DrawEditTextTool INSTANCE = new DrawEditTextTool();
    }

    /**
     * Private so only the holder creates it; every paint is configured once here.
     */
    private DrawEditTextTool() {
        paraPaint.setAntiAlias(true);
        paraPaint.setStyle(Paint.Style.STROKE);
        paraPaint.setColor(boxColorUnselect);
        paraPaint.setStrokeWidth(2);
        paraOutPaint = new Paint();
        paraOutPaint.setAntiAlias(true);
        paraOutPaint.setStyle(Paint.Style.STROKE);
        paraOutPaint.setColor(boxColor);
        paraOutPaint.setStrokeWidth(2);
        paraOutCirclePaint = new Paint();
        paraOutCirclePaint.setAntiAlias(true);
        paraOutCirclePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        paraOutCirclePaint.setColor(boxColor);
        paraOutCirclePaint.setStrokeWidth(2);

        paraOutPaintDash = new Paint();
        paraOutPaintDash.setAntiAlias(true);
        paraOutPaintDash.setStyle(Paint.Style.STROKE);
        // Dash pattern of 10 px drawn, 10 px gap.
        PathEffect effects = new DashPathEffect(new float[]{10, 10}, 0);
        paraOutPaintDash.setPathEffect(effects);
        paraOutPaintDash.setColor(boxColor);
        paraOutPaintDash.setStrokeWidth(2);
        paraOutCirclePaintDash = new Paint();
        paraOutCirclePaintDash.setAntiAlias(true);
        paraOutCirclePaintDash.setStyle(Paint.Style.STROKE);
        paraOutCirclePaintDash.setColor(boxColor);
        paraOutCirclePaintDash.setStrokeWidth(2);
        paraOutCirclePaintDashWhite = new Paint();
        paraOutCirclePaintDashWhite.setAntiAlias(true);
        paraOutCirclePaintDashWhite.setStyle(Paint.Style.FILL);
        paraOutCirclePaintDashWhite.setColor(Color.WHITE);
        BGPaint = new Paint();
        BGPaint.setAntiAlias(true);
        BGPaint.setStyle(Paint.Style.FILL);
        BGPaint.setColor(TextSelectColor);
        cursorPaint = new Paint();
        cursorPaint.setAntiAlias(true);
        cursorPaint.setStyle(Paint.Style.FILL);
        cursorPaint.setColor(TextSelectColor);
        cursorPaint.setStrokeWidth(6);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(TextSelectColor);
        paint.setTextSize(19);
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(mCursorHandleColor);
        mPaint.setAlpha(255);
        waterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waterPaint.setColor(mCursorHandleColor);
    }

    /**
     * 展示段落划线信息
     *
     * @param canvas
     * @param pdfView
     */
    private void showAllRect(Canvas canvas, PDFView pdfView) {
        if (canvas == null || pdfView == null) return;
        PDFLayoutManager pdfLayoutManager = pdfView.pdfLayoutManager;
        if (pdfLayoutManager == null) return;
        PDFDocument pdfDocument = pdfLayoutManager.getPdfDocument();
        if (pdfDocument == null) return;
        Map<Integer, List<RectF>> paraImfo = EditTextTaskTool.getInstance().getParaInfo();
        if (paraImfo != null && paraImfo.size() > 0) {
            for (Map.Entry<Integer, List<RectF>> integerListEntry : paraImfo.entrySet()) {
                // Offsets are recomputed for each page because every page has its own position in
                // the layout.
                float zoom = pdfView.getZoom();
                float localTranslationY = pdfLayoutManager.getPageOffset(integerListEntry.getKey(), zoom);
                float localTranslationX = pdfLayoutManager.getSecondaryPageOffset(integerListEntry.getKey(), zoom);
                List<RectF> based = integerListEntry.getValue();
                if (based == null || based.size() == 0) return;
                for (int i = 0; i < based.size(); i++) {
                    RectF rect = based.get(i);
                    if (rect == null) continue;
                    // Paragraph handle for this rectangle, read from the page's editor paragraph
                    // list at the same index i; it stays 0 when the page or index is missing.
                    Long paraGraph = 0l;
                    // Holds the nativePagesPtr lock across the bounds checks and the reads.
                    synchronized (pdfDocument.nativePagesPtr) {
                        if (pdfDocument.nativePagesPtr.size() > 0 && integerListEntry.getKey() < pdfDocument.nativePagesPtr.size()) {
                            if (pdfDocument.nativePagesPtr.get(integerListEntry.getKey()) != null
                                    && pdfDocument.nativePagesPtr.get(integerListEntry.getKey()).getEditorPara() != null
                                    && pdfDocument.nativePagesPtr.get(integerListEntry.getKey()).getEditorPara().size() > i) {
                                paraGraph = pdfDocument.nativePagesPtr.get(integerListEntry.getKey()).getEditorPara().get(i);
                                if (paraGraph == null) paraGraph = 0l;
                            }
                        }
                    }
                    // The paragraph being edited is skipped here; drawRect draws it separately
                    // from getCurrentRectF.
                    if (paraGraph != EditTextTaskTool.getInstance().currentParaGraph) {
                        // With vertical swipe the page offset goes on y and the secondary offset
                        // on x; horizontal layout swaps them. Example: zoom 2, page offset 1000,
                        // secondary 50, rect.left 10 gives x = 50 + 20 = 70.
                        if (pdfView.isSwipeVertical()) {
                            canvas.drawRect(localTranslationX + rect.left * zoom, localTranslationY + rect.top * zoom, localTranslationX + rect.right * zoom, localTranslationY + rect.bottom * zoom, paraPaint);
                        } else {
                            canvas.drawRect(localTranslationY + rect.left * zoom, localTranslationX + rect.top * zoom, localTranslationY + rect.right * zoom, localTranslationX + rect.bottom * zoom, paraPaint);
                        }
                    }
                }
            }
        }
    }

    /**
     * Dashed box for edit mode, with ring-shaped circles at the middle of the left and right
     * edges.
     */
    private void showEditInfo(Canvas canvas, PDFView pdfView) {
        canvas.drawRect(ourRect.left, ourRect.top, ourRect.right, ourRect.bottom, paraOutPaintDash);
        // White fills are drawn before the stroke rings so the dashed border does not show through
        // the circles.
        canvas.drawCircle(ourRect.left, ourRect.top + ourRect.height() / 2, circleRadius, paraOutCirclePaintDashWhite);
        canvas.drawCircle(ourRect.right, ourRect.top + ourRect.height() / 2, circleRadius, paraOutCirclePaintDashWhite);
        canvas.drawCircle(ourRect.left, ourRect.top + ourRect.height() / 2, circleRadius, paraOutCirclePaintDash);
        canvas.drawCircle(ourRect.right, ourRect.top + ourRect.height() / 2, circleRadius, paraOutCirclePaintDash);
    }

    /**
     * 展示被选中框
     *
     * @param canvas
     * @param pdfView
     */
    private void showSelectInfo(Canvas canvas, PDFView pdfView) {
        // Used when a paragraph is selected but edit mode is off.
        canvas.drawRect(ourRect.left, ourRect.top, ourRect.right, ourRect.bottom, paraOutPaint);
        canvas.drawCircle(ourRect.left, ourRect.top + ourRect.height() / 2, circleRadius, paraOutCirclePaint);
        canvas.drawCircle(ourRect.right, ourRect.top + ourRect.height() / 2, circleRadius, paraOutCirclePaint);
    }

    /**
     * 构造水滴
     *
     * @param canvas
     * @param pdfView
     */
    private void showWater(Canvas canvas, PDFView pdfView) {
        // Index 0 is the caret line's start and index 1 its end (see showCursor); the drop hangs
        // from the end point.
        List<PointF> selectCaret = EditTextTaskTool.getInstance().getCaretPositionScreen();
        boolean hasSelect = EditTextTaskTool.getInstance().hasSelect();
        if (selectCaret != null && selectCaret.size() == 2 && !hasSelect) {
            PointF target = selectCaret.get(1);
            float translateX = target.x;
            float translateY = target.y;
            // The shape is built with the caret end at the origin, and the translation is undone
            // afterwards.
            canvas.translate(translateX, translateY);
            // length = r / cos 45° = r·√2. Example r = 36: length ≈ 50.9, triangle from the apex
            // down to a base at y ≈ 25.5, circle centre at y ≈ 50.9, drop bottom at ≈ 86.9.
            float length = (float) (mCircleRadius / (Math.cos(Math.toRadians(45))));
            Path path = new Path();
            path.moveTo(0, 0);
            path.lineTo(-length / 2, length / 2f);
            path.lineTo(length / 2, length / 2f);
            path.close();
            canvas.drawPath(path, waterPaint);
            canvas.drawCircle(0, length, mCircleRadius, waterPaint);
            canvas.translate(-translateX, -translateY);
            // Hit rectangle in canvas coordinates: as wide as the circle, running from the caret
            // end down by r + length, the same height getWaterHeight returns.
            water.left = translateX - mCircleRadius;
            water.right = translateX + mCircleRadius;
            water.top = translateY;
            water.bottom = translateY + mCircleRadius + length;
        } else {
            water.setEmpty();
        }
    }

    /**
     * 清除所有信息
     */
    public void cleanInfo() {
        offsetX = 0;
        offsetY = 0;
        leftOffset = 0;
        rightOffset = 0;
        leftHandle.setEmpty();
        rightHandle.setEmpty();
        water.setEmpty();
    }

    /**
     * 划框
     *
     * @param canvas
     * @param pdfView
     */
    public void drawRect(Canvas canvas, PDFView pdfView) {
        // Paragraph outlines are drawn first so the current box lies on top of them.
        showAllRect(canvas, pdfView);
        ourRect = EditTextTaskTool.getInstance().getCurrentRectF(true);
        // A null or empty current rectangle skips all remaining drawing, including the handles.
        if (ourRect != null && !ourRect.isEmpty()) {
            //画矩形
            ourRect.offset(offsetX, offsetY);
            ourRect.left += leftOffset;
            ourRect.right += rightOffset;
            //编辑模式
            if (EditTextTaskTool.getInstance().isEditMode()) {
                // Edit-mode order: showWater runs before drawSelectRect updates mCircleRadius.
                showEditInfo(canvas, pdfView);
                showCursor(canvas, pdfView);
                showWater(canvas, pdfView);
                drawSelectRect(canvas, pdfView);
            } else {
                showSelectInfo(canvas, pdfView);
            }
            // While the transform flag is set, the box is also filled with BGPaint on top of the
            // other drawing.
            if (EditTextTouchTool.transform) {
                canvas.drawRect(ourRect.left, ourRect.top, ourRect.right, ourRect.bottom, BGPaint);
            }
        }
    }

    /**
     * 划选中的字
     * @param canvas
     * @param pdfView
     */
    public void drawSelectRect(Canvas canvas, PDFView pdfView) {
        //初始化手柄大小
        mCursorHandleSize = Util.dp2px(pdfView.getContext(), mCursorHandleSizeInDp);
        // Example: if dp2px yields 72 px for 24 dp, the radius is 36.
        mCircleRadius = mCursorHandleSize / 2;
        float zoom = pdfView.getZoom();
        // Every rectangle in selectCharRect belongs to selectCharPage, so one pair of page offsets
        // serves them all.
        float translationYY = pdfView.pdfLayoutManager.getPageOffset(EditTextTaskTool.getInstance().selectCharPage, zoom);
        float translationXX = pdfView.pdfLayoutManager.getSecondaryPageOffset(EditTextTaskTool.getInstance().selectCharPage, zoom);
        List<RectF> rectFList = EditTextTaskTool.getInstance().selectCharRect;
        boolean isSwipeVertical = pdfView.isSwipeVertical();
        for (RectF rect : rectFList) {
            // Null entries are skipped.
            if (rect == null) continue;
            if (isSwipeVertical) {
                canvas.drawRect(translationXX + rect.left * zoom, translationYY + rect.top * zoom, translationXX + rect.right * zoom, translationYY + rect.bottom * zoom, paint);
            } else {
                canvas.drawRect(translationYY + rect.left * zoom, translationXX + rect.top * zoom, translationYY + rect.right * zoom, translationXX + rect.bottom * zoom, paint);
            }
        }
        //画选中的两边
        if (rectFList.size() > 0) {
            RectF leftRect = rectFList.get(0);
            RectF rightRect = rectFList.get(rectFList.size() - 1);
            if (leftRect != null && !leftRect.isEmpty() && rightRect != null && !rightRect.isEmpty()) {
                // The view's current offsets are added only to the stored hit rectangles, not to
                // the drawing.
                float currentXOffset = pdfView.getCurrentXOffset();
                float currentYOffset = pdfView.getCurrentYOffset();
                drawLeft(canvas, leftRect, zoom, translationXX, translationYY, isSwipeVertical, currentXOffset, currentYOffset);
                drawRight(canvas, rightRect, zoom, translationXX, translationYY, isSwipeVertical, currentXOffset, currentYOffset);
            }
        }

    }

    /**
     * 0 until drawSelectRect has run.
     */
    public int getCursorHandleSize() {
        return mCursorHandleSize;
    }

    public RectF getLeftHandleRect() {
        return leftHandle;
    }

    public RectF getRightHandleRect() {
        return rightHandle;
    }

    /**
     * Draws the start handle below the bottom-left corner of the first character: a circle of
     * radius r with a square filling its upper-right quarter, so it points up-right, and stores a
     * 2r × 2r hit rectangle to the lower left of the corner.
     */
    private void drawLeft(Canvas canvas, RectF leftRect, float zoom, float translationXX, float translationYY, boolean isSwipeVertical, float currentXOffset, float currentYOffset) {
        if (isSwipeVertical) {
            float offsetX = translationXX + leftRect.left * zoom;
            float offsetY = translationYY + leftRect.bottom * zoom;
            // Example r = 36, pad 25: origin at offsetX − 108; circle centre at (offsetX − 47,
            // offsetY + 36); square spans x from offsetX − 47 to offsetX − 11 and y from offsetY
            // to offsetY + 36.
            canvas.translate(offsetX - 3 * mCircleRadius, offsetY);
            canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);
            canvas.drawRect(mCircleRadius + mPadding, 0, mCircleRadius * 2 + mPadding, mCircleRadius, mPaint);
            canvas.translate(-(offsetX - 3 * mCircleRadius), -offsetY);
            leftHandle = new RectF(offsetX - mCircleRadius * 2 + currentXOffset, offsetY + currentYOffset, offsetX + currentXOffset, offsetY + mCircleRadius * 2 + currentYOffset);
        } else {
            // Horizontal layout swaps which page offset goes on each axis, as in showAllRect.
            float offsetX = translationYY + leftRect.left * zoom;
            float offsetY = translationXX + leftRect.bottom * zoom;
            canvas.translate(offsetX - 3 * mCircleRadius, offsetY);
            canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);
            canvas.drawRect(mCircleRadius + mPadding, 0, mCircleRadius * 2 + mPadding, mCircleRadius, mPaint);
            canvas.translate(-(offsetX - 3 * mCircleRadius), -offsetY);
            leftHandle = new RectF(offsetX - mCircleRadius * 2 + currentXOffset, offsetY + currentYOffset, offsetX + currentXOffset, offsetY + mCircleRadius * 2 + currentYOffset);
        }
    }

    /**
     * Draws the end handle below the bottom-right corner of the last character: the square fills
     * the circle's upper-left quarter, so it points up-left, and the hit rectangle spans offsetX
     * to offsetX + 2r.
     */
    private void drawRight(Canvas canvas, RectF rightRect, float zoom, float translationXX, float translationYY, boolean isSwipeVertical, float currentXOffset, float currentYOffset) {
        if (isSwipeVertical) {
            float offsetX = translationXX + rightRect.right * zoom;
            float offsetY = translationYY + rightRect.bottom * zoom;
            // Example r = 36, pad 25: circle centre at (offsetX + 25, offsetY + 36); square spans
            // x from offsetX − 11 to offsetX + 25.
            canvas.translate(offsetX - mCircleRadius, offsetY);
            canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);
            canvas.drawRect(mPadding, 0, mPadding + mCircleRadius, mCircleRadius, mPaint);
            canvas.translate(-(offsetX - mCircleRadius), -offsetY);
            rightHandle = new RectF(offsetX + currentXOffset, offsetY + currentYOffset, offsetX + mCircleRadius * 2 + currentXOffset, offsetY + mCircleRadius * 2 + currentYOffset);
        } else {
            float offsetX = translationYY + rightRect.right * zoom;
            float offsetY = translationXX + rightRect.bottom * zoom;
            canvas.translate(offsetX - mCircleRadius, offsetY);
            canvas.drawCircle(mCircleRadius + mPadding, mCircleRadius, mCircleRadius, mPaint);
            canvas.drawRect(mPadding, 0, mPadding + mCircleRadius, mCircleRadius, mPaint);
            canvas.translate(-(offsetX - mCircleRadius), -offsetY);
            rightHandle = new RectF(offsetX + currentXOffset, offsetY + currentYOffset, offsetX + mCircleRadius * 2 + currentXOffset, offsetY + mCircleRadius * 2 + currentYOffset);
        }
    }

    /**
     * Total drop height r + r·√2 below the caret end, matching the water rectangle; it uses the
     * radius from the last drawSelectRect.
     */
    public float getWaterHeight() {
        float length = (float) (mCircleRadius / (Math.cos(Math.toRadians(45))));
        return mCircleRadius + length;
    }

    public RectF getWaterRect() {
        return water;
    }

    /**
     * 展示选中光标
     *
     * @param canvas
     * @param pdfView
     */
    private void showCursor(Canvas canvas, PDFView pdfView) {
        List<PointF> selectCaret = EditTextTaskTool.getInstance().getCaretPositionScreen();
        if (selectCaret != null && selectCaret.size() == 2) {
            PointF start = selectCaret.get(0);
            PointF end = selectCaret.get(1);
            canvas.drawLine(start.x, start.y, end.x, end.y, cursorPaint);
        }
    }
}
