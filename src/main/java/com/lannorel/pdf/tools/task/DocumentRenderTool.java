/*
 * Works out which pages intersect the view and what fraction of each is showing. It then asks
 * RenderBitmapTaskTool for whatever BitmapCacheManager lacks: one thumbnail per visible page, plus
 * the tiles of at most PART_SIZE pixels that cover the visible part at the current zoom. Each pass
 * raises cacheOrder, so parts touched in that pass outrank older ones when the cache evicts. Keys
 * of pending tasks stop the same part from being queued twice until onRendered reports it back.
 */
package com.lannorel.pdf.tools.task;

import android.graphics.RectF;

import com.lannorel.pdf.manager.BitmapCacheManager;
import com.lannorel.pdf.manager.PDFLayoutManager;
import com.lannorel.pdf.model.RenderedPart;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.view.PDFView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 计算可见页面及其可见范围，并为缺少的缩略图和分块提交渲染任务
 */
public class DocumentRenderTool {

    // 分块边长（像素）
    private static final int PART_SIZE = 512;
    // 缩略图相对页面显示尺寸的比例
    private static final float THUMBNAIL_RATIO = 0.3f;

    public static class RenderRange {
        private final int page;
        // 页面中可见的部分，相对页面尺寸 0~1
        private final RectF visibleBounds;

        RenderRange(int page, RectF visibleBounds) {
            this.page = page;
            this.visibleBounds = visibleBounds;
        }

        public int getPage() {
            return page;
        }

        public RectF getVisibleBounds() {
            return visibleBounds;
        }
    }

    private final PDFView pdfView;
    private List<RenderRange> visibleRanges = new ArrayList<>();
    // 已提交、尚未返回的渲染任务
    private final Set<String> pending = new HashSet<>();
    /**
     * Raised once per load or refresh and handed to every task and cache hit in that pass.
     */
    private int cacheOrder = 0;

    public DocumentRenderTool(PDFView pdfView) {
        this.pdfView = pdfView;
    }

    /**
     * 可见页面；calculate 为 false 时返回上次加载时算出的结果
     */
    public List<RenderRange> getVisiblePage(boolean calculate) {
        if (calculate) {
            return calculateVisiblePage();
        }
        return visibleRanges;
    }

    private List<RenderRange> calculateVisiblePage() {
        List<RenderRange> ranges = new ArrayList<>();
        PDFLayoutManager layoutManager = pdfView.pdfLayoutManager;
        if (layoutManager == null) return ranges;
        float zoom = pdfView.getZoom();
        boolean vertical = pdfView.isSwipeVertical();
        // The content-space viewport is the negated current offsets. For example, x offset -300
        // with width 1080 gives left 300 and right 1380.
        RectF view = new RectF(-pdfView.getCurrentXOffset(), -pdfView.getCurrentYOffset(),
                -pdfView.getCurrentXOffset() + pdfView.getWidth(), -pdfView.getCurrentYOffset() + pdfView.getHeight());
        float start = vertical ? view.top : view.left;
        // Starts at the page whose offset is at or before the view start, instead of scanning from
        // page 0.
        for (int page = layoutManager.getPageAtOffset(start, zoom); page < layoutManager.getPagesCount(); page++) {
            SizeF size = layoutManager.getScaledPageSize(page, zoom);
            float main = layoutManager.getPageOffset(page, zoom);
            float secondary = layoutManager.getSecondaryPageOffset(page, zoom);
            RectF pageRect = vertical
                    ? new RectF(secondary, main, secondary + size.getWidth(), main + size.getHeight())
                    : new RectF(main, secondary, main + size.getWidth(), secondary + size.getHeight());
            // Stops once a page begins at or after the view's far edge, because later pages start
            // further along.
            if ((vertical ? pageRect.top : pageRect.left) >= (vertical ? view.bottom : view.right)) break;
            RectF visible = new RectF(pageRect);
            // intersect shrinks visible to the overlap. Zero-size pages and pages outside the view
            // on the other axis are skipped.
            if (size.getWidth() <= 0 || size.getHeight() <= 0 || !visible.intersect(view)) continue;
            // Example: page top 1000 with height 2000, and view top 1500 with bottom 3420. The
            // visible span on that axis is 0.25 to 1.0.
            ranges.add(new RenderRange(page, new RectF(
                    (visible.left - pageRect.left) / size.getWidth(), (visible.top - pageRect.top) / size.getHeight(),
                    (visible.right - pageRect.left) / size.getWidth(), (visible.bottom - pageRect.top) / size.getHeight())));
        }
        return ranges;
    }

    /**
     * 加载可见页面：缺少的缩略图和分块交给 RenderBitmapTaskTool 渲染
     */
    public void loadPages() {
        // Stored so that getVisiblePage(false) can return this pass's result.
        visibleRanges = calculateVisiblePage();
        cacheOrder++;
        for (RenderRange range : visibleRanges) {
            loadPage(range, false, false);
        }
    }

    /**
     * 重新渲染一页（批注或内容变化后）
     */
    public void refreshPage(int page, boolean isEdit) {
        cacheOrder++;
        for (RenderRange range : calculateVisiblePage()) {
            // force bypasses both the cache check and the pending check, so this page's parts are
            // always queued again.
            if (range.getPage() == page) loadPage(range, true, isEdit);
        }
    }

    private void loadPage(RenderRange range, boolean force, boolean isEdit) {
        BitmapCacheManager cacheManager = pdfView.bitmapCacheManager;
        int page = range.getPage();
        SizeF size = pdfView.pdfLayoutManager.getPageSize(page);
        RectF whole = new RectF(0, 0, 1, 1);
        if (force || !cacheManager.upPartIfContained(page, whole, true, cacheOrder)) {
            // The thumbnail always covers the whole page at 0.3 of its zoom-1 layout size.
            submit(new RenderBitmapTaskTool.RenderingTask(size.getWidth() * THUMBNAIL_RATIO, size.getHeight() * THUMBNAIL_RATIO,
                    whole, page, true, cacheOrder, false, true, isEdit), force);
        }
        SizeF scaled = pdfView.pdfLayoutManager.getScaledPageSize(page, pdfView.getZoom());
        // Example: a scaled page of 1526x2000 gives 3 columns and 4 rows, each tile about
        // 508.7x500.
        int cols = (int) Math.ceil(scaled.getWidth() / PART_SIZE);
        int rows = (int) Math.ceil(scaled.getHeight() / PART_SIZE);
        RectF visible = range.getVisibleBounds();
        // The fractions are mapped to grid rows, and ceil keeps partly visible tiles. Example:
        // visible 0.25 to 1.0 with 4 rows covers rows 1 to 3.
        for (int row = (int) (visible.top * rows); row < Math.min(rows, Math.ceil(visible.bottom * rows)); row++) {
            for (int col = (int) (visible.left * cols); col < Math.min(cols, Math.ceil(visible.right * cols)); col++) {
                // Tile bounds are fractions of the page. They match cached tiles exactly while the
                // grid is unchanged; a new zoom that changes the grid produces different bounds.
                RectF bounds = new RectF((float) col / cols, (float) row / rows, (float) (col + 1) / cols, (float) (row + 1) / rows);
                if (force || !cacheManager.upPartIfContained(page, bounds, false, cacheOrder)) {
                    submit(new RenderBitmapTaskTool.RenderingTask(scaled.getWidth() / cols, scaled.getHeight() / rows,
                            bounds, page, false, cacheOrder, true, true, isEdit), force);
                }
            }
        }
    }

    private void submit(RenderBitmapTaskTool.RenderingTask task, boolean force) {
        String key = key(task.page, task.bounds, task.thumbnail);
        // add returns false for a key already pending, which skips the task unless force is set.
        // With force, the key stays in place.
        if (pending.add(key) || force) {
            RenderBitmapTaskTool.getInstance().deal(task, pdfView);
        }
    }

    /**
     * 渲染结果返回，返回该页是否还有未完成的任务
     */
    public boolean onRendered(RenderedPart part) {
        pending.remove(key(part.getPage(), part.getBounds(), part.isThumbnail()));
        // The prefix includes the colon, so page 1 does not match keys belonging to page 12.
        String prefix = part.getPage() + ":";
        for (String key : pending) {
            if (key.startsWith(prefix)) return true;
        }
        return false;
    }

    public void clean() {
        // Tasks already submitted still arrive through onRendered later; removing their keys then
        // finds nothing.
        pending.clear();
        visibleRanges = new ArrayList<>();
    }

    private static String key(int page, RectF bounds, boolean thumbnail) {
        // The key combines page, kind and bounds.toShortString(), so equal bounds always give the
        // same key.
        return page + ":" + thumbnail + ":" + bounds.toShortString();
    }
}
