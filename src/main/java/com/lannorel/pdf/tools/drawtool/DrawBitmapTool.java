/*
 * Paints the PDF view's visible pages onto a canvas. For each page in the visible render ranges it
 * first fills a rectangle with the background colour, then draws the bitmaps of the cache
 * manager's visible parts, then its cached parts. Each draw works out where the page sits in the
 * scrolled document: its offset along the scroll axis, and centring across that axis. It then
 * shifts the canvas there, turns page-relative bounds into a scaled pixel rect and skips rects
 * lying fully outside the view. Each draw that shifts the canvas undoes that shift before
 * returning, so the caller's canvas transform is left unchanged.
 */
package com.lannorel.pdf.tools.drawtool;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.manager.BitmapCacheManager;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.model.RenderedPart;
import com.lannorel.pdf.tools.task.DocumentRenderTool;
import com.lannorel.pdf.utils.tool.LogTool;
import com.lannorel.pdf.view.PDFView;

import java.util.List;

/**
 * Lazily created singleton that holds two Paint objects reused on every frame: `paint` for bitmaps
 * and `testPaint` for page-colour fills.
 */
public class DrawBitmapTool {
    private Paint paint;
    private Paint testPaint;

    /**
     * The holder-class idiom creates the instance on first call, with class-loading guaranteeing a
     * single instance across threads.
     */
    public static DrawBitmapTool getInstance() {
        return DrawBitmapHolder.INSTANCE;
    }

    private static class DrawBitmapHolder {
        public static final DrawBitmapTool INSTANCE = new DrawBitmapTool();
    }

    private DrawBitmapTool() {
        if (paint == null) paint = new Paint();
        if (testPaint == null) testPaint = new Paint();
    }

    /**
     * Order matters: backgrounds are painted first so rendered bitmaps land on top of them. Cached
     * parts are drawn after visible parts, so where both cover the same area the cached bitmap is
     * drawn over the visible one.
     */
    public void drawBitmaps(Canvas canvas, PDFView pdfView) {
        if (pdfView == null) return;
        BitmapCacheManager cacheManager = pdfView.bitmapCacheManager;
        DocumentRenderTool documentRenderTool = pdfView.pageLoaderTool;
        if (documentRenderTool != null) {
            // Backgrounds are drawn with bounds (0,0,1,1), i.e. the whole page, so each visible
            // page shows its colour even before any bitmap for it is ready.
            List<DocumentRenderTool.RenderRange> renderRanges = documentRenderTool.getVisiblePage(false);
            if (renderRanges != null && renderRanges.size() > 0) {
                for (DocumentRenderTool.RenderRange renderRange : renderRanges) {
                    // 绘制背景色
                    drawBackground(canvas, new RectF(0, 0, 1, 1), renderRange.getPage(), pdfView);
                }
            }
        }
        // Without a cache manager only the backgrounds are drawn.
        if (cacheManager == null) return;
        for (RenderedPart part : cacheManager.getVisibleParts()) {
            drawPart(canvas, part, pdfView);
        }

        for (RenderedPart part : cacheManager.getCachedParts()) {
            drawPart(canvas, part, pdfView);
            // A part flagged for redraw is still drawn this frame, then its page is removed from
            // the cache and the flag is cleared.
            if (part.isNeedsRedraw()) {
                cacheManager.removeCachedPage(part.getPage());
                part.setNeedsRedraw(false);
            }
            // 记录已绘制的页码，供绘制回调使用
            if (pdfView.callbacks.getOnDrawAll() != null && !pdfView.onDrawPagesNums.contains(part.getPage())) {
                // Page numbers are recorded only when an on-draw-all callback is registered, and
                // the `contains` check keeps each page number in the list at most once.
                pdfView.onDrawPagesNums.add(part.getPage());
            }
        }
    }

    /**
     * Does nothing when the part, view or layout manager is null, or when the bitmap is null or
     * recycled.
     */
    private void drawPart(Canvas canvas, RenderedPart part, PDFView pdfView){
        if (part != null && pdfView != null && pdfView.pdfLayoutManager != null) {
            RectF pageRelativeBounds = part.getBounds();
            Bitmap renderedBitmap = part.getBitmap();
            if (renderedBitmap != null && !renderedBitmap.isRecycled()) {
                SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(part.getPage());
                float localTranslationX, localTranslationY;
                // Center the page across the scroll direction
                if (pdfView.isSwipeVertical()) {
                    // Vertical scrolling: Y comes from the page's offset at the current zoom,
                    // while X centres the page within the widest page. For example, with a max
                    // width of 600 and a page width of 500, the 100-unit gap is scaled and halved,
                    // so the page starts half that scaled gap from the left.
                    localTranslationY = pdfView.pdfLayoutManager.getPageOffset(part.getPage(), pdfView.getZoom());
                    localTranslationX = pdfView.toCurrentScale(pdfView.pdfLayoutManager.getMaxPageWidth() - pageSize.getWidth()) / 2;
                } else {
                    // Horizontal scrolling mirrors the vertical case: X is the page offset and Y
                    // centres the page within the tallest page.
                    localTranslationX = pdfView.pdfLayoutManager.getPageOffset(part.getPage(), pdfView.getZoom());
                    localTranslationY = pdfView.toCurrentScale(pdfView.pdfLayoutManager.getMaxPageHeight() - pageSize.getHeight()) / 2;
                }
                canvas.translate(localTranslationX, localTranslationY);

                // The whole bitmap is used as the source; scaling to the destination rect is done
                // by drawBitmap.
                Rect srcRect = new Rect(0, 0, renderedBitmap.getWidth(), renderedBitmap.getHeight());

                // Part bounds are fractions of the page. For example, left 0.5 on a page 400 wide
                // gives 200 before scaling to the current zoom.
                float offsetX = pdfView.toCurrentScale(pageRelativeBounds.left * pageSize.getWidth());
                float offsetY = pdfView.toCurrentScale(pageRelativeBounds.top * pageSize.getHeight());
                float width = pdfView.toCurrentScale(pageRelativeBounds.width() * pageSize.getWidth());
                float height = pdfView.toCurrentScale(pageRelativeBounds.height() * pageSize.getHeight());

                // Coordinates are truncated to whole pixels, so adjacent parts share exact integer
                // edges.
                RectF dstRect = new RectF((int) offsetX, (int) offsetY, (int) (offsetX + width), (int) (offsetY + height));

                // Check if bitmap is in the screen
                float translationX = localTranslationX + pdfView.getCurrentXOffset();
                // Adding the view's current scroll offset turns page-local positions into view
                // coordinates for the visibility test.
                float translationY = localTranslationY + pdfView.getCurrentYOffset();
                // A rect is skipped if it lies entirely past any view edge. An edge that only
                // touches the view boundary also counts as outside.
                if (translationX + dstRect.left >= pdfView.getWidth() || translationX + dstRect.right <= 0 ||
                        translationY + dstRect.top >= pdfView.getHeight() || translationY + dstRect.bottom <= 0) {
                    // The translation must be undone on this early exit too, or every later draw
                    // on this canvas would be shifted.
                    canvas.translate(-localTranslationX, -localTranslationY);
                    return;
                }

                if (!renderedBitmap.isRecycled()) {
                    canvas.drawBitmap(renderedBitmap, srcRect, dstRect, paint);
                }
                // Restores the canvas after drawing so the next part's translation starts from the
                // original origin.
                canvas.translate(-localTranslationX, -localTranslationY);
            }
        }
    }

    /**
     * Uses the same placement and visibility steps as drawPart, but fills the rect with the core
     * tool's background colour instead of drawing a bitmap.
     */
    private void drawBackground(Canvas canvas, RectF pageRelativeBounds, int page, PDFView pdfView) {
        SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
        float localTranslationX, localTranslationY;
        // Center the page across the scroll direction
        if (pdfView.isSwipeVertical()) {
            localTranslationY = pdfView.pdfLayoutManager.getPageOffset(page, pdfView.getZoom());
            localTranslationX = pdfView.toCurrentScale(pdfView.pdfLayoutManager.getMaxPageWidth() - pageSize.getWidth()) / 2;
        } else {
            localTranslationX = pdfView.pdfLayoutManager.getPageOffset(page, pdfView.getZoom());
            localTranslationY = pdfView.toCurrentScale(pdfView.pdfLayoutManager.getMaxPageHeight() - pageSize.getHeight()) / 2;
        }
        canvas.translate(localTranslationX, localTranslationY);

        LogTool.d("drawBitmap", "pageRelativeBounds" + pageRelativeBounds.toString());
        float offsetX = pdfView.toCurrentScale(pageRelativeBounds.left * pageSize.getWidth());
        float offsetY = pdfView.toCurrentScale(pageRelativeBounds.top * pageSize.getHeight());
        LogTool.d("drawBitmap", "offsetX" + offsetX);
        LogTool.d("drawBitmap", "offsetY" + offsetY);
        float width = pdfView.toCurrentScale(pageRelativeBounds.width() * pageSize.getWidth());
        float height = pdfView.toCurrentScale(pageRelativeBounds.height() * pageSize.getHeight());
        LogTool.d("drawBitmap", "width" + width);
        LogTool.d("drawBitmap", "height" + height);

        RectF dstRect = new RectF((int) offsetX, (int) offsetY, (int) (offsetX + width), (int) (offsetY + height));

        // Check if bitmap is in the screen
        float translationX = localTranslationX + pdfView.getCurrentXOffset();
        float translationY = localTranslationY + pdfView.getCurrentYOffset();
        if (translationX + dstRect.left >= pdfView.getWidth() || translationX + dstRect.right <= 0 ||
                translationY + dstRect.top >= pdfView.getHeight() || translationY + dstRect.bottom <= 0) {
            canvas.translate(-localTranslationX, -localTranslationY);
            return;
        }

        // The colour is read on every call, so a change to the background colour shows on the next
        // frame.
        testPaint.setColor(PDFCoreTool.getInstance().getBackgroundColor());
        canvas.drawRect(dstRect, testPaint);
        canvas.translate(-localTranslationX, -localTranslationY);
    }

    /**
     * Same placement as drawBackground, but fills with the background colour at a low alpha,
     * giving a faint tint over the page area.
     */
    private void drawForeground(Canvas canvas, RectF pageRelativeBounds, int page, PDFView pdfView) {
        SizeF pageSize = pdfView.pdfLayoutManager.getPageSize(page);
        float localTranslationX, localTranslationY;
        // Center the page across the scroll direction
        if (pdfView.isSwipeVertical()) {
            localTranslationY = pdfView.pdfLayoutManager.getPageOffset(page, pdfView.getZoom());
            localTranslationX = pdfView.toCurrentScale(pdfView.pdfLayoutManager.getMaxPageWidth() - pageSize.getWidth()) / 2;
        } else {
            localTranslationX = pdfView.pdfLayoutManager.getPageOffset(page, pdfView.getZoom());
            localTranslationY = pdfView.toCurrentScale(pdfView.pdfLayoutManager.getMaxPageHeight() - pageSize.getHeight()) / 2;
        }
        canvas.translate(localTranslationX, localTranslationY);

        LogTool.d("drawBitmap", "pageRelativeBounds" + pageRelativeBounds.toString());
        float offsetX = pdfView.toCurrentScale(pageRelativeBounds.left * pageSize.getWidth());
        float offsetY = pdfView.toCurrentScale(pageRelativeBounds.top * pageSize.getHeight());
        LogTool.d("drawBitmap", "offsetX" + offsetX);
        LogTool.d("drawBitmap", "offsetY" + offsetY);
        float width = pdfView.toCurrentScale(pageRelativeBounds.width() * pageSize.getWidth());
        float height = pdfView.toCurrentScale(pageRelativeBounds.height() * pageSize.getHeight());
        LogTool.d("drawBitmap", "width" + width);
        LogTool.d("drawBitmap", "height" + height);

        RectF dstRect = new RectF((int) offsetX, (int) offsetY, (int) (offsetX + width), (int) (offsetY + height));

        // Check if bitmap is in the screen
        float translationX = localTranslationX + pdfView.getCurrentXOffset();
        float translationY = localTranslationY + pdfView.getCurrentYOffset();
        if (translationX + dstRect.left >= pdfView.getWidth() || translationX + dstRect.right <= 0 ||
                translationY + dstRect.top >= pdfView.getHeight() || translationY + dstRect.bottom <= 0) {
            canvas.translate(-localTranslationX, -localTranslationY);
            return;
        }

        testPaint.setColor(PDFCoreTool.getInstance().getBackgroundColor());
        // setAlpha is applied after setColor because setColor also replaces the alpha. The next
        // setColor call in drawBackground therefore resets it.
        testPaint.setAlpha(25);
        canvas.drawRect(dstRect, testPaint);
        canvas.translate(-localTranslationX, -localTranslationY);
    }
}
