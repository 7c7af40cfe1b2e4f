/*
 * Converts between page-bitmap coordinates and on-screen coordinates for a PDFView, and clamps,
 * merges or re-projects points, rects and paths drawn over pages. Most conversions read the view's
 * zoom and two per-page offsets from its layout manager, one along the scroll axis and one across
 * it, and use whether the view swipes vertically to decide which offset goes to x and which to y.
 * The forward direction multiplies by zoom and then adds the offsets; getBitmapPoint does the
 * reverse. Several overloads use the view's selected page, and getPointPage sets that page, so
 * calling it changes what those overloads compute. getScreenToPdfPoint chains clamping, scroll
 * correction and a native render matrix to reach PDF page coordinates.
 */
package com.lannorel.pdf.tools;

import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

import java.util.ArrayList;
import java.util.List;

/**
 * 通用工具类
 */
public class CommonTool {
    /**
     * Log tag for the debug messages written by the clamping, merging and path methods below.
     */
    private static final String TAG = "CommonTool";

    /**
     * The holder class is initialized only when getInstance first reads it, so the single instance
     * is created lazily, and JVM class initialization makes that creation happen once even when
     * several threads call at the same time.
     */
    private static class CommonToolHolder {
        public static final CommonTool INSTANCE = new CommonTool();
    }

    public static CommonTool getInstance() {
        return CommonToolHolder.INSTANCE;
    }

    /**
     * Private so that code outside the class cannot create instances; the holder's instance is the
     * one shared by every caller.
     */
    private CommonTool() {

    }

    /**
     * 获取选择页的屏幕坐标范围
     */
    public RectF getSelectPageRectF(PDFView pdfView, int pageIndex) {
        // Returns null rather than an empty rect. getPointInPage passes this straight to
        // getPointInRange, which then also returns null.
        if (null == pdfView || null == pdfView.pdfLayoutManager || pageIndex < 0) {
            return null;
        }
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, currentZoomLevel);//页偏移
        float secondaryPageOffset =
                pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, currentZoomLevel);//次页偏移（水平或垂直）
        // The page's unzoomed bitmap size gives a rect at origin (0,0); scaling it by zoom and
        // adding both offsets places the whole page in layout space.
        SizeF pdfBitmapSizeF = pdfView.pdfLayoutManager.getPageSize(pageIndex);//页数据宽高
        RectF pdfBitmapRectF = new RectF(0, 0, pdfBitmapSizeF.getWidth(), pdfBitmapSizeF.getHeight());//Bitmap区域
        RectF screenSelectPageRectF;
        // In vertical mode pageOffset moves y and the secondary offset moves x; horizontal mode
        // swaps them. Example: page 600x800, zoom 2, pageOffset 1700, secondary 40, vertical gives
        // (40, 1700, 1240, 3300).
        if (pdfView.isSwipeVertical()) {//垂直滑动
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.top * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.right * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + pageOffset);
        } else {
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.top * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.right * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + secondaryPageOffset);
        }
        return screenSelectPageRectF;
    }

    /**
     * 根据pdfBitmap页坐标，计算屏幕坐标
     *
     * @param pdfBitmapRectF pdfBitmap页坐标
     */
    public RectF getScreenRect(RectF pdfBitmapRectF, PDFView pdfView) {
        // Bad input yields an empty rect with all four sides at 0, not null, so callers cannot
        // tell a failure from a rect at the origin.
        RectF screenSelectPageRectF = new RectF();
        if (null == pdfBitmapRectF || null == pdfView || null == pdfView.pdfLayoutManager) {
            return screenSelectPageRectF;
        }
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        // Offsets come from the view's currently selected page, so the result is correct only when
        // the rect belongs to that page; the overload that takes pageIndex removes that
        // dependency.
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pdfView.getSelectPage(), currentZoomLevel);//页偏移
        float secondaryPageOffset =
                pdfView.pdfLayoutManager.getSecondaryPageOffset(pdfView.getSelectPage(), currentZoomLevel);//次页偏移（水平或垂直）
        if (pdfView.isSwipeVertical()) {//垂直滑动
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.top * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.right * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + pageOffset);
        } else {
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.top * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.right * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + secondaryPageOffset);
        }
        return screenSelectPageRectF;
    }

    /**
     * 根据pdfBitmap页坐标，计算屏幕坐标
     *
     * @param pdfBitmapRectF pdfBitmap页坐标
     */
    public RectF getScreenRect(RectF pdfBitmapRectF, PDFView pdfView, int pageIndex) {
        // Same scale-then-offset mapping as the overload above, but with an explicit page, so it
        // does not depend on the selected page; a negative index returns an empty rect.
        RectF screenSelectPageRectF = new RectF();
        if (null == pdfBitmapRectF || null == pdfView || null == pdfView.pdfLayoutManager || pageIndex < 0) {
            return screenSelectPageRectF;
        }
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, currentZoomLevel);//页偏移
        float secondaryPageOffset =
                pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, currentZoomLevel);//次页偏移（水平或垂直）
        if (pdfView.isSwipeVertical()) {//垂直滑动
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.top * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.right * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + pageOffset);
        } else {
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.top * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.right * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + secondaryPageOffset);
        }
        return screenSelectPageRectF;
    }

    /**
     * 根据pdfBitmap页坐标，计算屏幕坐标（宽高不随缩放变化）
     *
     * @param pdfBitmapRectF pdfBitmap页坐标
     */
    public RectF getScreenRectNoZoom(RectF pdfBitmapRectF, PDFView pdfView) {
        // Bad input yields an empty rect, as in getScreenRect.
        RectF screenSelectPageRectF = new RectF();
        if (null == pdfBitmapRectF || null == pdfView || null == pdfView.pdfLayoutManager) {
            return screenSelectPageRectF;
        }
        boolean isVerticalLayout = pdfView.isSwipeVertical();
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pdfView.getSelectPage(), currentZoomLevel);//页偏移
        float secondaryPageOffset =
                pdfView.pdfLayoutManager.getSecondaryPageOffset(pdfView.getSelectPage(), currentZoomLevel);//次页偏移（水平或垂直）
        // Only the bottom-left corner is scaled and offset; the rect is then rebuilt upward and
        // rightward using its unscaled width and height, so it keeps a fixed size at every zoom.
        // Example: (10,20,30,50), zoom 2, offsets 0 gives left 20, bottom 100, top 100-30=70,
        // right 20+20=40.
        if (isVerticalLayout) {
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + pageOffset - pdfBitmapRectF.height(),
                    pdfBitmapRectF.left * currentZoomLevel + secondaryPageOffset + pdfBitmapRectF.width(),
                    pdfBitmapRectF.bottom * currentZoomLevel + pageOffset);
        } else {
            screenSelectPageRectF = new RectF(pdfBitmapRectF.left * currentZoomLevel + pageOffset,
                    pdfBitmapRectF.bottom * currentZoomLevel + secondaryPageOffset - pdfBitmapRectF.height(),
                    pdfBitmapRectF.left * currentZoomLevel + pageOffset + pdfBitmapRectF.width(),
                    pdfBitmapRectF.bottom * currentZoomLevel + secondaryPageOffset);
        }
        return screenSelectPageRectF;
    }

    /******************************************************************************************
     *******************************  屏幕坐标         ---->     pdfBitmap坐标                   ************
     *******************************************************************************************
     */

    /**
     * 根据屏幕坐标计算pdfBitmap坐标
     *
     * @param screenPoint 屏幕坐标
     * @param pdfView
     */
    public PointF getBitmapPoint(PointF screenPoint, PDFView pdfView) {
        // Bad input yields the point (0,0) rather than null.
        PointF pdfBitmapPoint = new PointF();
        if (null == screenPoint || null == pdfView || null == pdfView.pdfLayoutManager) {
            return pdfBitmapPoint;
        }
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        float zoom = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pdfView.getSelectPage(), zoom);//页偏移
        float secondaryPageOffset =
                pdfView.pdfLayoutManager.getSecondaryPageOffset(pdfView.getSelectPage(), zoom);//次页偏移（水平或垂直）
        float pdfBitmapX;//pdfBitmap的x轴坐标
        float pdfBitmapY;//pdfBitmap的y轴坐标
        // Inverse of getScreenPoint: subtract the offset on each axis, then divide by zoom.
        // Example, vertical, zoom 2, secondary 40, pageOffset 1700: screen (240, 1900) maps to
        // bitmap (100, 100). A zoom of 0 would give infinite or NaN coordinates.
        if (pdfView.isSwipeVertical()) {//垂直滑动
            pdfBitmapX = (screenPoint.x - secondaryPageOffset) / zoom;//（屏幕坐标x - 次偏移）/缩放值
            pdfBitmapY = (screenPoint.y - pageOffset) / zoom;//（屏幕坐标y - 页偏移）/缩放值
        } else {
            pdfBitmapX = (screenPoint.x - pageOffset) / zoom;//（屏幕坐标x - 页偏移）/缩放值
            pdfBitmapY = (screenPoint.y - secondaryPageOffset) / zoom;//（屏幕坐标y - 次偏移）/缩放值
        }
        pdfBitmapPoint = new PointF(pdfBitmapX, pdfBitmapY);
        return pdfBitmapPoint;
    }

    /**
     * 将屏幕坐标限制在指定页的范围内
     */
    public PointF getPointInPage(PDFView pdfView, float screenX, float screenY,
                                 float degreesForSeparation, int selectPage) {
        // The page's layout rect serves as the clamp range. For a negative page or a view without
        // a layout manager, getSelectPageRectF returns null, so this method returns null too.
        return getPointInRange(pdfView, screenX, screenY, getSelectPageRectF(pdfView, selectPage), degreesForSeparation);
    }

    /**
     * 将屏幕坐标限制在指定范围内
     */
    public PointF getPointInRange(PDFView pdfView, float screenX, float screenY,
                                  RectF rectF, float degreesForSeparation) {
        // Null is returned for a missing view, layout manager or range; there is no fallback
        // point.
        if (pdfView == null || pdfView.pdfLayoutManager == null || rectF == null) {
            return null;
        }
        // Only the magnitudes of the view's scroll offsets are used; their sign is dropped here.
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        SizeF pdfBitmapSizeF = pdfView.pdfLayoutManager.getScaledPageSize(pdfView.getSelectPage(), pdfView.getZoom());
        boolean swipeVertical = pdfView.isSwipeVertical();
        // verGap holds when the view swipes vertically and the whole document at the current zoom
        // is shorter than the view. horGap holds when it swipes horizontally and the selected
        // page's scaled height is shorter than the view. In either case the y scroll is negated,
        // so the rect is shifted down instead of up.
        boolean verGap = (swipeVertical && pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) < pdfView
                .getHeight());
        boolean horGap = (!swipeVertical && pdfBitmapSizeF.getHeight() < pdfView.getHeight());
        if (verGap || horGap) {
            currentYOffset = -currentYOffset;
        }

        LogTool.d(TAG, "currentXOffset " + currentXOffset);
        LogTool.d(TAG, "currentYOffset " + currentYOffset);
        // Subtracting the scroll turns the layout-space rect into the rect the page occupies on
        // screen right now.
        RectF screenCurrentRectF = new RectF(rectF.left - currentXOffset, rectF.top - currentYOffset,
                rectF.right - currentXOffset, rectF.bottom - currentYOffset);
        LogTool.d(TAG, "screenCurrentRectF " + screenCurrentRectF.toString());
        // 超出范围的坐标收回到范围边缘以内
        if (screenX < screenCurrentRectF.left) {
            // A coordinate beyond an edge is pulled inside by degreesForSeparation; one exactly on
            // an edge is left alone. Example: left edge 50, margin 5, x 30 becomes 55. The four
            // checks run in order, so x is tested against the right edge after any left
            // adjustment.
            screenX = screenCurrentRectF.left + degreesForSeparation;
            LogTool.d(TAG, "x轴超出左边");
        }
        if (screenX > screenCurrentRectF.right) {
            screenX = screenCurrentRectF.right - degreesForSeparation;
            LogTool.d(TAG, "x轴超出右边");
        }
        if (screenY < screenCurrentRectF.top) {
            screenY = screenCurrentRectF.top + degreesForSeparation;
            LogTool.d(TAG, "y轴超出上边");
        }
        if (screenY > screenCurrentRectF.bottom) {
            screenY = screenCurrentRectF.bottom - degreesForSeparation;
            LogTool.d(TAG, "y轴超出下边");
        }
        return new PointF(screenX, screenY);
    }

    /**
     * 屏幕坐标转换PDF坐标
     *
     * @param pdfView
     * @param selectPage
     * @param screenX
     * @param screenY
     */
    public PointF getScreenToPdfPoint(PDFView pdfView, int selectPage, float screenX, float screenY) {
        // Returns null for a missing view or layout manager, or for a negative page, before doing
        // any work.
        if (pdfView == null || pdfView.pdfLayoutManager == null || selectPage < 0) {
            return null;
        }
        // The touch point is first clamped onto the page's on-screen rect with no margin, so a
        // point outside the page still maps to the nearest page edge instead of failing.
        PointF mPointInPageA = getPointInPage(pdfView, screenX, screenY, 0, selectPage);
        if (mPointInPageA == null) {
            return null;
        }
        float mScreenX = mPointInPageA.x;
        float mScreenY = mPointInPageA.y;

        // 计算点信息
        float scrollX = Math.abs(pdfView.getCurrentXOffset());
        float scrollY = Math.abs(pdfView.getCurrentYOffset());

        // Offsets are for the page that was passed in, not the selected page; the scroll values
        // above are magnitudes.
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(selectPage, pdfView.getZoom());//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(selectPage,
                pdfView.getZoom());//次页偏移（水平或垂直）
        LogTool.d("secondaryPageOffset" + secondaryPageOffset);
        float pointX;
        float pointY;
        // Vertical mode: x is the screen x minus the cross-axis offset plus the horizontal scroll.
        // The y correction depends on how the document length compares with the view height.
        if (pdfView.isSwipeVertical()) {
            //屏幕坐标x-(页偏移值-当前偏移值）
            pointX = mScreenX - secondaryPageOffset + scrollX;
            // Document shorter than view: y = screenY - (pageOffset + scrollY). Longer: y =
            // screenY - (pageOffset - scrollY); for example pageOffset 1700, scrollY 1600 and
            // screenY 300 give 300 - 100 = 200.
            if (pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) < pdfView.getHeight()) {
                // 如果页面内容高度小于view的高度
                pointY = (mScreenY - (pageOffset + scrollY));
            } else {
                // The equal case is an exact float-to-int comparison, and in it nothing is
                // subtracted, not even the page offset.
                if (pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) == pdfView.getHeight()) {
                    // 如果页面内容高度等于view的高度，不需要减去偏差值
                    pointY = (mScreenY - 0.0f);
                } else {
                    // 如果页面内容高度大于view的高度，则要减去偏差值
                    pointY = (mScreenY - (pageOffset - scrollY));
                }
            }
        } else {
            // Horizontal mode uses the same three-way choice for x, comparing the document length
            // with the view width instead of the height.
            float mOffsetX = 0;
            if (pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) < pdfView.getWidth()) {
                // 如果页面内容宽度小于view的宽度
                mOffsetX = pageOffset + scrollX;
            } else {
                if (pdfView.pdfLayoutManager.getDocLen(pdfView.getZoom()) == pdfView.getWidth()) {
                    // 如果页面内容宽度等于view的宽度，不需要减去偏差值
                    mOffsetX = 0.0f;
                } else {
                    // 如果页面内容宽度大于view的宽度，则要减去偏差值
                    mOffsetX = (pageOffset - scrollX);
                }
            }
            pointX = mScreenX - mOffsetX;

            // In horizontal mode the y correction compares this page's own scaled height, not the
            // document length, with the view height, and uses the secondary offset.
            SizeF pdfBitmapSizeF = pdfView.pdfLayoutManager.getScaledPageSize(selectPage, pdfView.getZoom());
            float heitY = 0.0f;
            if (pdfBitmapSizeF.getHeight() < pdfView.getHeight()) {
                // 如果页面内容高度小于view的高度
                heitY = secondaryPageOffset + scrollY;
            } else {
                if (pdfBitmapSizeF.getHeight() == pdfView.getHeight()) {
                    // 如果页面内容高度等于view的高度，不需要减去偏差值
                    heitY = 0.0f;
                } else {
                    // 如果页面内容高度大于view的高度，则要减去偏差值
                    heitY = (secondaryPageOffset - scrollY);
                }
            }
            pointY = mScreenY - heitY;
        }
        // 按当前缩放值放大后的页面尺寸
        SizeF size = pdfView.pdfLayoutManager.getScaledPageSize(selectPage, pdfView.getZoom());
        // The page size at the current zoom defines the box the render matrix maps onto; it is
        // truncated to whole pixels in the call below.
        float pdfWidth = size.getWidth();
        float pdfHeight = size.getHeight();
        // Without a loaded document no matrix can be built, so null is returned.
        PDFDocument pdfDocument = pdfView.pdfLayoutManager.getPdfDocument();
        if (pdfDocument == null) {
            return null;
        }

        // The native core returns a matrix handle for drawing this page into a box of the scaled
        // size at (0,0). A handle of 0 is treated as failure and gives null.
        long matrix = PDFCoreTool.getInstance().getRenderMatrix(pdfDocument, selectPage, 0, 0, (int) pdfWidth, (int) pdfHeight);
        if (matrix == 0) {
            return null;
        }
        // The page-local point is passed through that matrix handle, and the converted point is
        // returned as is.
        PointF pointF = PDFCoreTool.getInstance().transformCoordinatePointF(matrix, new PointF(pointX, pointY), true);
        return pointF;
    }

    /**
     * 根据屏幕坐标计算pdf所在的页
     *
     * @param pdfView
     * @param screenX
     * @param screenY
     * @return 所在页的索引
     */
    public int getPointPage(PDFView pdfView, float screenX, float screenY) {
        // Bad input returns page 0, which callers cannot tell apart from a real hit on the first
        // page.
        int pageIndex = 0;
        if (null == pdfView || null == pdfView.pdfLayoutManager) {
            return pageIndex;
        }
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        // Adding the scroll magnitude to the screen coordinate along the scroll axis gives a
        // position in the document, which the layout manager maps to a page at the current zoom;
        // the cross axis is ignored.
        if (pdfView.isSwipeVertical()) {//垂直滑动
            pageIndex = pdfView.pdfLayoutManager.getPageAtOffset(currentYOffset + screenY, pdfView.getZoom());
        } else {
            pageIndex = pdfView.pdfLayoutManager.getPageAtOffset(currentXOffset + screenX, pdfView.getZoom());
        }
        // Side effect: the found page becomes the view's selected page, which the selected-page
        // overloads in this class then use for their offsets.
        pdfView.setSelectPage(pageIndex);
        return pageIndex;
    }

    /**
     * 将同一行相邻的矩形合并
     *
     * @param pdfBitmapRectFs 待合并的矩形
     * @param result          合并结果
     */
    public void mergeSelectRect(List<RectF> pdfBitmapRectFs, List<RectF> result) {
        // The result list is cleared first, so it must be a different list from the input; passing
        // the same list would empty the input before the loop reads it.
        result.clear();
        // Starts as an empty rect; RectF.union on an empty rect simply copies the other rect, so
        // the first union takes the first input rect as it is.
        RectF middleRect = new RectF(0, 0, 0, 0);
        for (int i = 0; i < pdfBitmapRectFs.size(); i++) {
            if (i == 0) {
                LogTool.d(TAG, "drawPath: i=0");
                middleRect.union(pdfBitmapRectFs.get(0));
            } else if (pdfBitmapRectFs.get(i - 1).left > pdfBitmapRectFs.get(i).left ||
                    pdfBitmapRectFs.get(i - 1).bottom < pdfBitmapRectFs.get(i).top ||
                    pdfBitmapRectFs.get(i - 1).top > pdfBitmapRectFs.get(i).bottom) {
                // A new line starts when the current rect begins left of the previous input rect
                // or does not overlap it vertically. Example: (0,0,10,10), (10,0,20,10),
                // (0,12,10,22) gives (0,0,20,10) and (0,12,10,22).
                LogTool.d(TAG, "drawPath: 换行");
                result.add(middleRect);
                // A copy is taken so that later unions do not change the caller's rect.
                middleRect = new RectF(pdfBitmapRectFs.get(i));
            } else {
                LogTool.d(TAG, "drawPath: 合并");
                // Each check compares against the previous input rect, not the growing union, so
                // the input order decides where lines break.
                middleRect.union(pdfBitmapRectFs.get(i));
            }
        }
        // The last union is always added, so an empty input produces one empty rect (0,0,0,0)
        // rather than an empty result.
        result.add(middleRect);
    }

    /**
     * 根据pdfBitmap页坐标，计算屏幕坐标
     *
     * @param pdfBitmapPointF
     * @param pdfView
     */
    public PointF getScreenPoint(PointF pdfBitmapPointF, PDFView pdfView) {
        // Bad input yields (0,0). Offsets come from the selected page.
        PointF screenPoint = new PointF();
        if (null == pdfBitmapPointF || null == pdfView || null == pdfView.pdfLayoutManager) {
            return screenPoint;
        }
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pdfView.getSelectPage(), currentZoomLevel);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pdfView.getSelectPage(),
                currentZoomLevel);//次页偏移（水平或垂直）
        // Scale by zoom, then add offsets. Example, horizontal, zoom 1.5, pageOffset 900,
        // secondary 20: bitmap (100, 200) goes to screen (1050, 320).
        if (pdfView.isSwipeVertical()) {//垂直滑动
            screenPoint = new PointF(pdfBitmapPointF.x * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapPointF.y * currentZoomLevel + pageOffset);
        } else {
            screenPoint = new PointF(pdfBitmapPointF.x * currentZoomLevel + pageOffset,
                    pdfBitmapPointF.y * currentZoomLevel + secondaryPageOffset);
        }
        return screenPoint;
    }

    /**
     * 根据pdfBitmap页坐标，计算屏幕坐标
     *
     * @param pdfBitmapPointF
     * @param pdfView
     * @param pageIndex
     */
    public PointF getScreenPoint(PointF pdfBitmapPointF, PDFView pdfView, int pageIndex) {
        // Same mapping with an explicit page; a negative index returns (0,0).
        PointF screenPoint = new PointF();
        if (null == pdfBitmapPointF || null == pdfView || null == pdfView.pdfLayoutManager || pageIndex < 0) {
            return screenPoint;
        }
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, currentZoomLevel);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex,
                currentZoomLevel);//次页偏移（水平或垂直）
        if (pdfView.isSwipeVertical()) {//垂直滑动
            screenPoint = new PointF(pdfBitmapPointF.x * currentZoomLevel + secondaryPageOffset,
                    pdfBitmapPointF.y * currentZoomLevel + pageOffset);
        } else {
            screenPoint = new PointF(pdfBitmapPointF.x * currentZoomLevel + pageOffset,
                    pdfBitmapPointF.y * currentZoomLevel + secondaryPageOffset);
        }
        return screenPoint;
    }

    /**
     * Maps a start/end pair using the selected page. Null input or any count other than exactly
     * two gives an empty list.
     */
    public List<PointF> getScreenPoint(List<PointF> pdfBitmapPointFS, PDFView pdfView) {
        List<PointF> screenPoint = new ArrayList<>();
        if (null == pdfView || null == pdfView.pdfLayoutManager) {
            return screenPoint;
        }
        if (pdfBitmapPointFS == null) {
            return screenPoint;
        }
        if (pdfBitmapPointFS.size() != 2) {
            return screenPoint;
        }
        PointF startPoint = pdfBitmapPointFS.get(0);
        PointF endPoint = pdfBitmapPointFS.get(1);

        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pdfView.getSelectPage(), currentZoomLevel);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pdfView.getSelectPage(),
                currentZoomLevel);//次页偏移（水平或垂直）
        if (pdfView.isSwipeVertical()) {//垂直滑动
            screenPoint.add(new PointF(startPoint.x * currentZoomLevel + secondaryPageOffset,
                    startPoint.y * currentZoomLevel + pageOffset));
            screenPoint.add(new PointF(endPoint.x * currentZoomLevel + secondaryPageOffset,
                    endPoint.y * currentZoomLevel + pageOffset));

        } else {
            screenPoint.add(new PointF(startPoint.x * currentZoomLevel + pageOffset,
                    startPoint.y * currentZoomLevel + secondaryPageOffset));
            screenPoint.add(new PointF(endPoint.x * currentZoomLevel + pageOffset,
                    endPoint.y * currentZoomLevel + secondaryPageOffset));
        }
        return screenPoint;
    }

    /**
     * Returns null, not an empty list, for empty paths, a missing view or a negative page.
     */
    public List<Path> getScreenPath(List<Path> bitmapPaths, PDFView pdfView, int pageIndex) {
        if (bitmapPaths == null || bitmapPaths.size() <= 0) {
            return null;
        }
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        if (pageIndex < 0) {
            return null;
        }
        float zoom = pdfView.getZoom();
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, zoom);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, zoom);//次页偏移（水平或垂直）
        LogTool.d(TAG, "getScreenPath " + pageIndex);
        // postScale and then postTranslate make the matrix scale first and offset second, the same
        // order as the point formulas. Prepending the translate instead would scale the offsets as
        // well.
        Matrix matrix = new Matrix();
        matrix.postScale(zoom, zoom);
        if (pdfView.isSwipeVertical()) {//垂直滑动
            matrix.postTranslate(secondaryPageOffset, pageOffset);
        } else {
            matrix.postTranslate(pageOffset, secondaryPageOffset);
        }

        List<Path> pathList = new ArrayList<>();

        for (int i = 0; i < bitmapPaths.size(); i++) {
            Path path = bitmapPaths.get(i);
            // Null paths are skipped, so the output can be shorter than the input and its indices
            // may not line up with it.
            if (path == null) {
                continue;
            }
            Path newPath = new Path();
            // The source path stays unchanged; the transformed copy goes into a new Path.
            path.transform(matrix, newPath);
            pathList.add(newPath);
        }

        return pathList;
    }

    /**
     * Each entry holds a Path in slot 0. Slot 1 is copied as the same reference into a new
     * two-slot entry, and every entry uses one page's matrix.
     */
    public List<Object[]> getScreenPathD(List<Object[]> data, PDFView pdfView, int pageIndex) {
        if (data == null || data.size() <= 0) {
            return null;
        }
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        if (pageIndex < 0) {
            return null;
        }
        List<Object[]> pathList = new ArrayList<>();
        float zoom = pdfView.getZoom();
        SizeF sizeF = pdfView.pdfLayoutManager.getScaledPageSize(pageIndex, pdfView.getZoom());
        float width = sizeF.getWidth();
        SizeF originalPageSize = pdfView.pdfLayoutManager.originalPageSizes.get(pageIndex);
        float width1 = originalPageSize.getWidth();
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, zoom);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, zoom);//次页偏移（水平或垂直）
        LogTool.d(TAG, "getScreenPath " + pageIndex);
        Matrix matrix = new Matrix();
        matrix.postScale(zoom, zoom);
        if (pdfView.isSwipeVertical()) {//垂直滑动
            matrix.postTranslate(secondaryPageOffset, pageOffset);
        } else {
            matrix.postTranslate(pageOffset, secondaryPageOffset);
        }

        for (int i = 0; i < data.size(); i++) {
            Object[] object = data.get(i);
            if (object == null) {
                continue;
            }
            // A non-Path in slot 0 throws ClassCastException; null entries and null paths are
            // skipped.
            Path path = (Path) object[0];
            Path destPath = new Path();
            if (path == null) {
                continue;
            }
            path.transform(matrix, destPath);
            // Output entries have only two slots, so any extra slots in the input entry are
            // dropped.
            Object[] objects = new Object[2];
            objects[0] = destPath;
            objects[1] = object[1];
            pathList.add(objects);
        }

        return pathList;
    }

    /**
     * 每项的页索引取自 object[2]
     */
    public List<Object[]> getScreenPathD(List<Object[]> data, PDFView pdfView) {
        // Same rules as the overload above, except that each entry carries its own page, so the
        // offsets and the matrix are rebuilt for every entry.
        if (data == null || data.size() <= 0) {
            return null;
        }
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        List<Object[]> pathList = new ArrayList<>();
        float zoom = pdfView.getZoom();
        for (int j = 0; j < data.size(); j++) {
            Object[] object = data.get(j);
            if (object == null) {
                continue;
            }
            // Slot 2 must hold an Integer. A missing slot or a null value throws here, and it is
            // read before the null-path check.
            int pageIndex = (int) object[2];

            SizeF sizeF = pdfView.pdfLayoutManager.getScaledPageSize(pageIndex, pdfView.getZoom());
            float width = sizeF.getWidth();
            SizeF originalPageSize = pdfView.pdfLayoutManager.originalPageSizes.get(pageIndex);
            float width1 = originalPageSize.getWidth();
            float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, zoom);//页偏移
            float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, zoom);//次页偏移（水平或垂直）
            LogTool.d(TAG, "getScreenPath " + pageIndex);
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom);
            if (pdfView.isSwipeVertical()) {//垂直滑动
                matrix.postTranslate(secondaryPageOffset, pageOffset);
            } else {
                matrix.postTranslate(pageOffset, secondaryPageOffset);
            }

            Path path = (Path) object[0];
            Path destPath = new Path();
            if (path == null) {
                continue;
            }
            path.transform(matrix, destPath);
            Object[] objects = new Object[2];
            objects[0] = destPath;
            objects[1] = object[1];
            pathList.add(objects);
        }
        return pathList;
    }

    /**
     * Each entry's slot 0 is a list of paths; every path in it is transformed with the one page
     * matrix, and slot 1 is carried over unchanged.
     */
    public List<Object[]> getScreenAllPathD(List<Object[]> bitmapData, PDFView pdfView, int pageIndex) {
        if (bitmapData == null || bitmapData.size() <= 0) {
            return null;
        }
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        if (pageIndex < 0) {
            return null;
        }
        float zoom = pdfView.getZoom();
        SizeF sizeF = pdfView.pdfLayoutManager.getScaledPageSize(pageIndex, pdfView.getZoom());
        float width = sizeF.getWidth();
        SizeF originalPageSize = pdfView.pdfLayoutManager.originalPageSizes.get(pageIndex);
        float width1 = originalPageSize.getWidth();
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, zoom);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, zoom);//次页偏移（水平或垂直）
        LogTool.d(TAG, "getScreenPath " + pageIndex);
        Matrix matrix = new Matrix();
        matrix.postScale(zoom, zoom);
        if (pdfView.isSwipeVertical()) {//垂直滑动
            matrix.postTranslate(secondaryPageOffset, pageOffset);
        } else {
            matrix.postTranslate(pageOffset, secondaryPageOffset);
        }

        List<Object[]> bitmapPaths = new ArrayList<>();
        for (int j = 0; j < bitmapData.size(); j++) {
            Object[] object = bitmapData.get(j);
            if (object == null) {
                continue;
            }
            List<Path> paths = new ArrayList<>();

            // The cast is unchecked, so element types are only checked when each path is used.
            List<Path> path = (List<Path>) object[0];
            if (path == null) {
                continue;
            }

            for (int i = 0; i < path.size(); i++) {
                Path path1 = path.get(i);
                Path destPath = new Path();
                // Null inner paths are skipped; an entry whose paths are all null is still
                // emitted, with an empty list.
                if (path1 == null) {
                    continue;
                }
                path1.transform(matrix, destPath);
                paths.add(destPath);
            }
            Object[] objects = new Object[2];
            objects[0] = paths;
            objects[1] = object[1];
            bitmapPaths.add(objects);
        }
        return bitmapPaths;
    }

    /**
     * 每项的页索引取自 object[2]
     */
    public List<Object[]> getScreenAllPathD(List<Object[]> bitmapData, PDFView pdfView) {
        // Each entry's page comes from slot 2, so a matrix is built per entry; a missing or
        // non-Integer slot 2 throws.
        if (bitmapData == null || bitmapData.size() <= 0) {
            return null;
        }
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return null;
        }
        List<Object[]> bitmapPaths = new ArrayList<>();

        float zoom = pdfView.getZoom();
        for (int j = 0; j < bitmapData.size(); j++) {
            Object[] object = bitmapData.get(j);
            if (object == null) {
                continue;
            }
            int pageIndex = (int) object[2];

            SizeF sizeF = pdfView.pdfLayoutManager.getScaledPageSize(pageIndex, pdfView.getZoom());
            float width = sizeF.getWidth();
            SizeF originalPageSize = pdfView.pdfLayoutManager.originalPageSizes.get(pageIndex);
            float width1 = originalPageSize.getWidth();
            float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pageIndex, zoom);//页偏移
            float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pageIndex, zoom);//次页偏移（水平或垂直）
            LogTool.d(TAG, "getScreenPath " + pageIndex);
            Matrix matrix = new Matrix();
            matrix.postScale(zoom, zoom);
            if (pdfView.isSwipeVertical()) {//垂直滑动
                matrix.postTranslate(secondaryPageOffset, pageOffset);
            } else {
                matrix.postTranslate(pageOffset, secondaryPageOffset);
            }

            List<Path> paths = new ArrayList<>();

            List<Path> path = (List<Path>) object[0];
            if (path == null) {
                continue;
            }
            // Slot 1 is cast to Paint here, so any other type throws, whereas the page-index
            // overload copies it without a type check.
            Paint paint = (Paint) object[1];

            for (int i = 0; i < path.size(); i++) {
                Path path1 = path.get(i);
                Path destPath = new Path();
                if (path1 == null) {
                    continue;
                }
                path1.transform(matrix, destPath);
                paths.add(destPath);
            }
            Object[] objects = new Object[2];
            objects[0] = paths;
            objects[1] = paint;
            bitmapPaths.add(objects);
        }
        return bitmapPaths;
    }

    public List<RectF> getScreenListRect(List<RectF> pdfBitmapRectFs, PDFView pdfView) {

        // The input is copied before any checks, so a null list throws NullPointerException even
        // when the view is valid.
        List<RectF> screenRect = new ArrayList<>(pdfBitmapRectFs);
        List<RectF> result = new ArrayList<>();

        // A missing view or layout manager gives an empty list rather than null.
        if (pdfView == null || pdfView.pdfLayoutManager == null) {
            return result;
        }
        float currentXOffset = Math.abs(pdfView.getCurrentXOffset());//当前屏幕水平偏移值
        float currentYOffset = Math.abs(pdfView.getCurrentYOffset());//当前屏幕垂直偏移值
        float currentZoomLevel = pdfView.getZoom();//当前的缩放值
        float pageOffset = pdfView.pdfLayoutManager.getPageOffset(pdfView.getSelectPage(), currentZoomLevel);//页偏移
        float secondaryPageOffset = pdfView.pdfLayoutManager.getSecondaryPageOffset(pdfView.getSelectPage(),
                currentZoomLevel);//次页偏移（水平或垂直）
        // Every rect is mapped with the selected page's offsets, using the same scale-then-offset
        // formula as getScreenRect, and the output keeps the input order.
        if (pdfView.isSwipeVertical()) {//垂直滑动
            for (RectF rectF : screenRect
            ) {
                result.add(
                        new RectF(rectF.left * currentZoomLevel + secondaryPageOffset,
                                rectF.top * currentZoomLevel + pageOffset,
                                rectF.right * currentZoomLevel + secondaryPageOffset,
                                rectF.bottom * currentZoomLevel + pageOffset)
                );
            }
        } else {//水平
            for (RectF rectF : screenRect
            ) {
                result.add(
                        new RectF(rectF.left * currentZoomLevel + pageOffset,
                                rectF.top * currentZoomLevel + secondaryPageOffset,
                                rectF.right * currentZoomLevel + pageOffset,
                                rectF.bottom * currentZoomLevel + secondaryPageOffset)
                );

            }
        }
        return result;
    }
}
