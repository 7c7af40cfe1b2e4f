/*
 * Describes one rendered tile of a page. The page index, bitmap, page-relative bounds, thumbnail
 * flag and cache order all come from the constructor; last-page, redraw and edit flags are set
 * afterwards. Equality depends only on the page and the four bound edges, so a thumbnail and a
 * full render of the same area count as equal.
 */
package com.lannorel.pdf.model;

import android.graphics.Bitmap;

public class RenderedPart {
  /**
   * Page index for the PDF document.
   */
  private int page;

  private Bitmap renderedBitmap;
  /**
   * Bounds of the part relative to its page.
   */
  private android.graphics.RectF pageRelativeBounds;

  private boolean thumbnail;

  private int cacheOrder;

  private float zoom;

  private boolean pageLast;

  private boolean needsRedraw, edit;

  public RenderedPart(int page, Bitmap renderedBitmap, android.graphics.RectF pageRelativeBounds, boolean thumbnail,
                      int cacheOrder) {
    this.page = page;
    this.renderedBitmap = renderedBitmap;
    this.pageRelativeBounds = pageRelativeBounds;
    this.thumbnail = thumbnail;
    this.cacheOrder = cacheOrder;
  }

  public void setPageLast(boolean pageLast) {
    this.pageLast = pageLast;
  }

  public int getPage() {
    return page;
  }

  public android.graphics.RectF getPageRelativeBounds() {
    return pageRelativeBounds;
  }

  public Bitmap getRenderedBitmap() {
    return renderedBitmap;
  }

  /**
   * Returns the same field as getRenderedBitmap; getBounds likewise returns pageRelativeBounds.
   */
  public Bitmap getBitmap() {
    return renderedBitmap;
  }

  public android.graphics.RectF getBounds() {
    return pageRelativeBounds;
  }

  public boolean isNeedsRedraw() {
    return needsRedraw;
  }

  public void setNeedsRedraw(boolean needsRedraw) {
    this.needsRedraw = needsRedraw;
  }

  public void setEdit(boolean edit) {
    this.edit = edit;
  }

  public boolean isPageLast() {
    return pageLast;
  }

  /**
   * Compares floats with ==, so bounds must match exactly. The bitmap, thumbnail flag and
   * cacheOrder are ignored: for example, two parts on page 3 with bounds 0, 0, 0.5, 0.5 are equal
   * even if only one of them is a thumbnail.
   */
  @Override
  public boolean equals(Object o) {
    // instanceof is false for null, so equals(null) returns false without reading any bounds.
    if (!(o instanceof RenderedPart)) {
      return false;
    }

    RenderedPart other = (RenderedPart) o;
    return other.getPage() == page &&
        other.getPageRelativeBounds().left == pageRelativeBounds.left &&
        other.getPageRelativeBounds().right == pageRelativeBounds.right &&
        other.getPageRelativeBounds().top == pageRelativeBounds.top &&
        other.getPageRelativeBounds().bottom == pageRelativeBounds.bottom;
  }

  public boolean isThumbnail() {
    return thumbnail;
  }

  @Override
  public String toString() {
    // Uses the label PagePart rather than the class name.
    return "PagePart{" +
        "page=" + page +
        ", renderedBitmap=" + renderedBitmap +
        ", pageRelativeBounds=" + pageRelativeBounds +
        ", thumbnail=" + thumbnail +
        ", cacheOrder=" + cacheOrder +
        ", zoom=" + zoom +
        ", isPageLast=" + pageLast +
        '}';
  }

  public int getCacheOrder() {
    return cacheOrder;
  }

  public void setCacheOrder(int cacheOrder) {
    this.cacheOrder = cacheOrder;
  }
}
