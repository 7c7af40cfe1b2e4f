/*
 * Lays pages out in a one-dimensional strip along the swipe direction. Each page size from
 * PDFCoreTool is scaled to the view by the fit policy, given a start offset along the strip, and
 * centred on the other axis. All values are stored for zoom 1, and each getter multiplies by the
 * zoom it is given, so a zoom change needs no relayout. An optional pageIndexes array maps layout
 * positions to document pages. openPage remembers the pages that failed to open.
 */
package com.lannorel.pdf.manager;

import android.graphics.Bitmap;
import android.graphics.Rect;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.exception.PageOpenException;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.Size;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.utils.FitPolicy;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 文档布局：由页面原始尺寸计算适配后的页面尺寸、每页在滚动方向上的偏移，以及偏移处的页码。
 * 页面尺寸(pageSizes)为缩放 1 时的显示尺寸，偏移随缩放等比变化。
 */
public class PDFLayoutManager {

    private final PDFCoreTool coreTool;
    private final PDFDocument pdfDocument;
    private final FitPolicy fitPolicy;
    private final Size viewSize;
    private int[] pageIndexes;
    private final boolean swipeVertical;
    private final int spacingPx;
    private final boolean autoSpacing;
    private final boolean fitEachPage;

    /** 页面原始尺寸（pdf 单位） */
    public List<SizeF> originalPageSizes = new ArrayList<>();
    /** 适配视图后的页面尺寸 */
    public List<SizeF> pageSizes = new ArrayList<>();
    // 每页在滚动方向上的起点（缩放 1）
    private List<Float> pageOffsets = new ArrayList<>();
    private float maxPageWidth, maxPageHeight, docLen;
    private final Set<Integer> errorPages = new HashSet<>();

    public PDFLayoutManager(PDFCoreTool coreTool, PDFDocument pdfDocument, FitPolicy fitPolicy, Size viewSize,
                            int[] pageIndexes, boolean swipeVertical, int spacingPx, boolean autoSpacing, boolean fitEachPage) {
        this.coreTool = coreTool;
        this.pdfDocument = pdfDocument;
        this.fitPolicy = fitPolicy;
        this.viewSize = viewSize;
        this.pageIndexes = pageIndexes;
        this.swipeVertical = swipeVertical;
        this.spacingPx = spacingPx;
        this.autoSpacing = autoSpacing;
        this.fitEachPage = fitEachPage;
        loadPageSizes();
    }

    /**
     * 读取页面尺寸并计算布局（页数变化后再次调用）
     */
    public synchronized void loadPageSizes() {
        // A pageIndexes array longer than the document is dropped, and the layout falls back to
        // every page in order.
        if (pageIndexes != null && pageIndexes.length > pdfDocument.getPageCount()) pageIndexes = null;
        int count = pageIndexes != null ? pageIndexes.length : pdfDocument.getPageCount();
        List<SizeF> original = new ArrayList<>();
        float maxW = 0, maxH = 0;
        for (int i = 0; i < count; i++) {
            SizeF size = coreTool.getPageSize(pdfDocument, documentPage(i));
            original.add(size);
            maxW = Math.max(maxW, size.getWidth());
            maxH = Math.max(maxH, size.getHeight());
        }
        List<SizeF> sizes = new ArrayList<>();
        for (SizeF size : original) {
            // When fitEachPage is false, every page is scaled by the ratio of the largest page, so
            // pages keep their relative sizes. Example: a view 1080 wide with the width policy and
            // pages 595 and 842 wide gives a ratio of 1080/842, so the 595 page becomes about 763.
            // When it is true, each page fills the view on its own.
            sizes.add(fitPageSize(size, fitEachPage ? size.getWidth() : maxW, fitEachPage ? size.getHeight() : maxH));
        }
        float mw = 0, mh = 0;
        for (SizeF size : sizes) {
            mw = Math.max(mw, size.getWidth());
            mh = Math.max(mh, size.getHeight());
        }
        List<Float> offsets = new ArrayList<>();
        float offset = 0;
        for (int i = 0; i < sizes.size(); i++) {
            float length = swipeVertical ? sizes.get(i).getHeight() : sizes.get(i).getWidth();
            float viewLength = swipeVertical ? viewSize.getHeight() : viewSize.getWidth();
            // 自动间距：每页至少占满一屏
            float spacing = autoSpacing ? Math.max(spacingPx, viewLength - length) : spacingPx;
            // No gap follows the last page, so docLen ends at that page's far edge.
            if (i == sizes.size() - 1) spacing = 0;
            offsets.add(offset);
            offset += length + spacing;
        }
        // The new lists are built locally and swapped in at the end. Getters copy the field into a
        // local first, so a reload that runs during a read does not mix old and new lists.
        pageOffsets = offsets;
        originalPageSizes = original;
        pageSizes = sizes;
        maxPageWidth = mw;
        maxPageHeight = mh;
        docLen = offset;
    }

    private SizeF fitPageSize(SizeF size, float refWidth, float refHeight) {
        // A non-positive reference gives a 0x0 page. DocumentRenderTool skips such pages.
        if (refWidth <= 0 || refHeight <= 0) return new SizeF(0, 0);
        float widthRatio = viewSize.getWidth() / refWidth;
        float heightRatio = viewSize.getHeight() / refHeight;
        float ratio;
        switch (fitPolicy) {
            case HEIGHT:
                ratio = heightRatio;
                break;
            case BOTH:
                ratio = Math.min(widthRatio, heightRatio);
                break;
            // Any policy other than HEIGHT or BOTH uses the width ratio.
            default:
                ratio = widthRatio;
                break;
        }
        return new SizeF(size.getWidth() * ratio, size.getHeight() * ratio);
    }

    private int documentPage(int page) {
        return pageIndexes != null ? pageIndexes[page] : page;
    }

    public PDFDocument getPdfDocument() {
        return pdfDocument;
    }

    public int getPagesCount() {
        return pageSizes.size();
    }

    public SizeF getPageSize(int page) {
        List<SizeF> sizes = pageSizes;
        // An out-of-range page gives 0x0 instead of throwing.
        if (page < 0 || page >= sizes.size()) return new SizeF(0, 0);
        return sizes.get(page);
    }

    public SizeF getScaledPageSize(int page, float zoom) {
        SizeF size = getPageSize(page);
        return new SizeF(size.getWidth() * zoom, size.getHeight() * zoom);
    }

    public float getMaxPageWidth() {
        return maxPageWidth;
    }

    public float getMaxPageHeight() {
        return maxPageHeight;
    }

    /**
     * 页面在滚动方向上的起点
     */
    public float getPageOffset(int page, float zoom) {
        List<Float> offsets = pageOffsets;
        // An out-of-range page gives offset 0.
        if (page < 0 || page >= offsets.size()) return 0;
        return offsets.get(page) * zoom;
    }

    /**
     * 页面在另一方向上的居中偏移
     */
    public float getSecondaryPageOffset(int page, float zoom) {
        SizeF size = getPageSize(page);
        if (swipeVertical) {
            // Example: a vertical strip with maximum width 1080, a page 763 wide, zoom 2 gives
            // (1080 - 763) * 2 / 2 = 317.
            return (maxPageWidth - size.getWidth()) * zoom / 2;
        }
        return (maxPageHeight - size.getHeight()) * zoom / 2;
    }

    /**
     * 滚动方向上某偏移处的页码
     */
    public int getPageAtOffset(float offset, float zoom) {
        // Offsets rise with the index, so the scan stops at the first page starting after the
        // offset. Example: offsets 0, 1410, 2820 at zoom 1 and offset 1500 give page 1. An offset
        // before the first page gives 0.
        int page = 0;
        List<Float> offsets = pageOffsets;
        for (int i = 0; i < offsets.size(); i++) {
            if (offsets.get(i) * zoom <= offset) page = i;
            else break;
        }
        return page;
    }

    public float getDocLen(float zoom) {
        return docLen * zoom;
    }

    /**
     * 打开页面，失败时记为错误页
     */
    public void openPage(int page) throws PageOpenException {
        // Only the first failure for a page throws. Later calls return silently, and pageHasError
        // tells such pages apart.
        if (errorPages.contains(page)) return;
        long pagePtr = coreTool.getSelectPageInfo(pdfDocument, documentPage(page), true).nativePagesPtr;
        if (pagePtr == 0) {
            errorPages.add(page);
            throw new PageOpenException("Cannot open page " + page, null);
        }
    }

    public boolean pageHasError(int page) {
        return errorPages.contains(page);
    }

    public void renderPageBitmap(Bitmap bitmap, int page, Rect bounds, boolean annotationRendering) {
        // Converts the layout position to the document page before rendering.
        coreTool.renderPageBitmap(pdfDocument, bitmap, documentPage(page), bounds, annotationRendering);
    }
}
