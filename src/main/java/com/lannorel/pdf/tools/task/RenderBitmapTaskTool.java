/*
 * Renders one rectangular slice of a PDF page into a bitmap on the background thread and hands the
 * result to the view on the UI thread. deal posts a job that calls proceed, which opens the page
 * and allocates a bitmap of the requested size. proceed then calls calculateBounds to build a
 * matrix and asks the layout manager to draw the page through the rounded bounds. The matrix and
 * both bounds objects are fields of the single shared instance, so every render reuses them. The
 * view's recycled flag is checked at several points so that no part reaches a view that has been
 * torn down.
 */
package com.lannorel.pdf.tools.task;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.Log;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.exception.PageOpenException;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.RenderedPart;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

public class RenderBitmapTaskTool implements TaskDeal {


    /**
     * One render request. bounds is treated as fractions of the page that select the slice, and
     * width and height are the bitmap size in pixels. page, bounds, thumbnail, cacheOrder and
     * isEdit are copied into the resulting RenderedPart.
     */
    public static class RenderingTask {
        int page;
        float width, height;
        RectF bounds;
        boolean thumbnail;
        int cacheOrder;
        boolean bestQuality;
        boolean annotationRendering;
        boolean isEdit;


        public RenderingTask(float width, float height, RectF bounds, int page, boolean thumbnail, int cacheOrder, boolean bestQuality, boolean annotationRendering, boolean isEdit) {
            this.page = page;
            this.width = width;
            this.height = height;
            this.bounds = bounds;
            this.thumbnail = thumbnail;
            this.cacheOrder = cacheOrder;
            this.bestQuality = bestQuality;
            this.annotationRendering = annotationRendering;
            this.isEdit = isEdit;
        }
    }

    private static final String TAG = RenderBitmapTaskTool.class.getSimpleName();

    /**
     * Scratch objects reused by each call to calculateBounds; proceed reads roundedRenderBounds
     * right after filling it.
     */
    private RectF renderBounds = new RectF();
    private Rect roundedRenderBounds = new Rect();
    private Matrix renderMatrix = new Matrix();


    @Override
    public void clean() {

    }

    /**
     * @param w      bitmap 宽度
     * @param h      bitmap 高度
     * @param bounds 要截取的 pdf 范围大小
     */
    private void calculateBounds(int w, int h, RectF bounds) {
        // pdf页偏移量
        renderMatrix.reset();
        //逐格渲染，bound 是要截取的位置
        renderMatrix.postTranslate(-bounds.left * w, -bounds.top * h);
        //截图之后放大或者缩小
        renderMatrix.postScale(1 / bounds.width(), 1 / bounds.height());
        LogTool.d(TAG, "proceed: " + renderMatrix.toString());

        //计算渲染的边界
        renderBounds.set(0, 0, w, h);
        //将 Matrix 中的坐标信息映射到 renderBounds 中
        renderMatrix.mapRect(renderBounds);
        LogTool.d(TAG, "proceed: " + renderBounds.toString());


        // Rounding gives the integer rectangle the page is drawn into. For example, w=200, h=100
        // and bounds (0.5,0,1,0.5) give translate(-100,0) and then scale(2,2). The rectangle
        // (0,0,200,100) therefore maps to (-200,0,200,200): the page is drawn at 400x200 and
        // shifted left by 200, which leaves its top-right quarter in the bitmap.
        renderBounds.round(roundedRenderBounds);
    }


    public static RenderBitmapTaskTool getInstance() {
        return RenderBitmapTaskHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and the JVM
     * initialises the class only once.
     */
    private static class RenderBitmapTaskHolder {
        public static final RenderBitmapTaskTool INSTANCE = new RenderBitmapTaskTool();
    }

    /**
     * Returns null without drawing when a size rounds to zero, the page is marked as failed, the
     * bitmap can't be allocated or the view was recycled. Any PageOpenException raised here
     * propagates to deal, which reports it.
     */
    private RenderedPart proceed(RenderingTask renderingTask, PDFView pdfView) {
        PDFLayoutManager pdfLayoutManager = pdfView.pdfLayoutManager;
        pdfLayoutManager.openPage(renderingTask.page);
        // Sizes are rounded, so a width below 0.5 px becomes 0 and the next check drops the task.
        int w = Math.round(renderingTask.width);
        int h = Math.round(renderingTask.height);
        if (w == 0 || h == 0 || pdfLayoutManager.pageHasError(renderingTask.page)) {
            return null;
        }
        Bitmap render;
        try {
            LogTool.d(TAG, "proceed: w:" + w + "h:" + h + "RectF:" + renderingTask.bounds);
            // ARGB_8888 keeps alpha at 4 bytes per pixel, while RGB_565 drops alpha and uses 2.
            // Negative sizes pass the zero check and end up in the IllegalArgumentException branch
            // below.
            render = Bitmap.createBitmap(w, h, renderingTask.bestQuality ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "Cannot create bitmap", e);
            return null;
        }

        //计算如何对 pdf 的某一部分进行渲染
        calculateBounds(w, h, renderingTask.bounds);
        LogTool.d(TAG, "proceed: roundedRenderBounds " + roundedRenderBounds.toString());
        // Checked again after the allocation so that a view torn down in the meantime gets no
        // drawing work.
        if (pdfView.recycled) {
            return null;
        }

        //去水印
        if (pdfView.isRemoveTrailMark() && renderingTask.thumbnail) {
            PDFCoreTool.getInstance().removeWaterMark(pdfView.pdfLayoutManager.getPdfDocument(), renderingTask.page);
        }
        LogTool.d(TAG, "proceed: 是否是缩略图" + renderingTask.thumbnail + " page " + renderingTask.page);

        // roundedRenderBounds must already hold this task's values, which is why calculateBounds
        // is called earlier in the same method.
        pdfLayoutManager.renderPageBitmap(render, renderingTask.page, roundedRenderBounds, renderingTask.annotationRendering);
        // The part keeps the fractional bounds from the task, not the pixel rectangle.
        RenderedPart renderedPart = new RenderedPart(renderingTask.page, render, renderingTask.bounds, renderingTask.thumbnail, renderingTask.cacheOrder);
        renderedPart.setEdit(renderingTask.isEdit);
        return renderedPart;
    }

    /**
     * 使用 bitmap 渲染加载 pdf
     *
     * @param renderingTask
     * @param pdfView
     */
    public void deal(final RenderingTask renderingTask, final PDFView pdfView) {
        // The result and any page error are posted back through pdfView.post, so onBitmapRendered
        // and onPageError run on the view's thread.
        BackgroundThread.post(new Runnable() {
            @Override
            public void run() {
                if (!pdfView.recycled) {
                    try {
                        final RenderedPart part = proceed(renderingTask, pdfView);
                        if (part != null) {
                            // If the view was recycled while rendering, the bitmap is recycled
                            // here, because no callback will receive it.
                            if (!pdfView.recycled) {
                                pdfView.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        pdfView.onBitmapRendered(part);
                                    }
                                });
                            } else {
                                part.getBitmap().recycle();
                            }
                        }
                    } catch (final PageOpenException ex) {
                        pdfView.post(new Runnable() {
                            @Override
                            public void run() {
                                pdfView.onPageError(ex);
                            }
                        });
                    }
                }
            }
        });
    }



}
