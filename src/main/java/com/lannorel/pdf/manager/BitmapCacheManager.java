/*
 * Holds rendered bitmaps in two bounded lists, one for whole-page thumbnails and one for
 * zoom-level tiles, and recycles a bitmap whenever it leaves the cache. cachePart replaces an
 * equal entry or appends a new one, then evicts the entry with the lowest cacheOrder until the
 * list fits. upPartIfContained raises the order of an entry that is still wanted, so the next
 * eviction spares it. Refreshing a page takes two steps: markPageRedraw flags its tiles, and
 * removeCachedPage later drops only the flagged ones.
 */
package com.lannorel.pdf.manager;

import android.graphics.RectF;

import com.lannorel.pdf.model.RenderedPart;

import java.util.ArrayList;
import java.util.List;

/**
 * 已渲染位图的缓存：每页一张整页缩略图（先画，垫底），以及当前缩放下的清晰分块（后画）。
 * 超出容量时淘汰 cacheOrder 最小的。只在主线程使用。
 */
public class BitmapCacheManager {

    private static final int THUMBNAIL_CAPACITY = 16;
    private static final int PART_CAPACITY = 64;

    private final List<RenderedPart> thumbnails = new ArrayList<>();
    private final List<RenderedPart> parts = new ArrayList<>();

    /**
     * 整页缩略图
     */
    public List<RenderedPart> getVisibleParts() {
        // Both getters return copies, so callers can iterate them while the cache changes.
        return new ArrayList<>(thumbnails);
    }

    /**
     * 清晰分块
     */
    public List<RenderedPart> getCachedParts() {
        return new ArrayList<>(parts);
    }

    public void cachePart(RenderedPart part) {
        List<RenderedPart> list = part.isThumbnail() ? thumbnails : parts;
        // The entry to replace is found through RenderedPart.equals. The replaced entry's bitmap
        // is recycled.
        int index = list.indexOf(part);
        if (index >= 0) {
            recycle(list.set(index, part));
        } else {
            list.add(part);
        }
        int capacity = part.isThumbnail() ? THUMBNAIL_CAPACITY : PART_CAPACITY;
        // Example: a 17th thumbnail removes the one with the smallest cacheOrder. The strict <
        // means the earliest of tied entries goes first, and the new part itself is evicted if its
        // order is the lowest.
        while (list.size() > capacity) {
            RenderedPart oldest = list.get(0);
            for (RenderedPart p : list) {
                if (p.getCacheOrder() < oldest.getCacheOrder()) oldest = p;
            }
            list.remove(oldest);
            recycle(oldest);
        }
    }

    /**
     * 是否已缓存该块；已缓存时更新其顺序，避免被淘汰
     */
    public boolean upPartIfContained(int page, RectF bounds, boolean thumbnail, int cacheOrder) {
        for (RenderedPart part : thumbnail ? thumbnails : parts) {
            // RectF.equals is an exact float comparison, so callers must compute the same bounds
            // fractions in the same way each time.
            if (part.getPage() == page && part.getBounds().equals(bounds)) {
                part.setCacheOrder(cacheOrder);
                return true;
            }
        }
        return false;
    }

    /**
     * 标记页面的缓存需要重新渲染（批注或内容变化后）
     */
    public void markPageRedraw(int page) {
        // Only tiles are flagged; thumbnails are not.
        for (RenderedPart part : parts) {
            if (part.getPage() == page) part.setNeedsRedraw(true);
        }
    }

    /**
     * 移除页面中待重新渲染的分块
     */
    public void removeCachedPage(int page) {
        // Matches are collected first and removed afterwards, so the list is not changed while it
        // is being iterated.
        List<RenderedPart> removed = new ArrayList<>();
        for (RenderedPart part : parts) {
            if (part.getPage() == page && part.isNeedsRedraw()) removed.add(part);
        }
        parts.removeAll(removed);
        for (RenderedPart part : removed) recycle(part);
    }

    public void clearCache() {
        for (RenderedPart part : thumbnails) recycle(part);
        for (RenderedPart part : parts) recycle(part);
        thumbnails.clear();
        parts.clear();
    }

    private void recycle(RenderedPart part) {
        // Null bitmaps and already recycled bitmaps are skipped.
        if (part != null && part.getBitmap() != null && !part.getBitmap().isRecycled()) {
            part.getBitmap().recycle();
        }
    }
}
