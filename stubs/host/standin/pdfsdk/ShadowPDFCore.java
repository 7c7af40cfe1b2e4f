package standin.pdfsdk;

import android.graphics.Bitmap;

import com.lannorel.pdf.core.pdf.PDFCore;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitHeightDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitRectangleDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageFitWidthDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageXYZDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDDocumentOutline;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineItem;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.outline.PDOutlineNode;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.cos.COSDictionary;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.Color;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Locale;

/**
 * Stands in for the native side of com.lannorel.pdf.core.pdf.PDFCore (libpdfsdk): documents, pages,
 * matrices, bitmaps, rendering, page text and search, bookmarks, the page organizer, the trial mark
 * and saving, handed on to PDFBox. Unlicensed: it runs as the SDK's trial, every page carrying the mark.
 */
@Implements(PDFCore.class)
public class ShadowPDFCore {

    static Sdk.Doc doc(long h) {
        Sdk.Doc d = Sdk.get(h, Sdk.Doc.class);
        return d == null || d.pd == null ? null : d;
    }

    static Sdk.Page page(long h) {
        return Sdk.get(h, Sdk.Page.class);
    }

    static AffineTransform mat(long h) {
        return Sdk.get(h, AffineTransform.class);
    }

    static Sdk.PText text(long h) {
        Sdk.Page p = page(h);
        return p != null ? p.ptext : Sdk.get(h, Sdk.PText.class);
    }

    static final class Organizer {
        final Sdk.Doc doc;

        Organizer(Sdk.Doc doc) {
            this.doc = doc;
        }
    }

    static final class RenderContext {
        Sdk.Page page;
        AffineTransform matrix;
    }

    static final class Create {
        Sdk.Doc doc;
    }

    /** The licence check: no key is accepted, so the SDK stays in trial mode (the mark on every page). */
    @Implementation
    protected void loadSDKPDF(String key) {
    }

    // ---- documents
    @Implementation
    protected long newDocumentSDK() {
        return Sdk.id(new Sdk.Doc());
    }

    @Implementation
    protected int openDocument(long docPtr, String filePath, int nPageCount) {
        Sdk.Doc d = Sdk.get(docPtr, Sdk.Doc.class);
        if (d == null) return PDFCore.PDF_OPEN_ERROR_HANDLER;
        File f = filePath == null ? null : new File(filePath);
        if (f == null || !f.isFile() || !f.canRead()) return PDFCore.PDF_OPEN_ERROR_FILE;
        try {
            return Sdk.open(d, Files.readAllBytes(f.toPath()), "");
        } catch (java.io.IOException e) {
            return PDFCore.PDF_OPEN_ERROR_FILE;
        }
    }

    @Implementation
    protected int inputPasswordDocument(long docPtr, String password) {
        Sdk.Doc d = Sdk.get(docPtr, Sdk.Doc.class);
        if (d == null || d.bytes == null) return PDFCore.PDF_OPEN_ERROR_HANDLER;
        return Sdk.open(d, d.bytes, password);
    }

    @Implementation
    protected int getPageCountDocument(long docPtr) {
        Sdk.Doc d = doc(docPtr);
        return d == null ? 0 : d.pd.getNumberOfPages();
    }

    @Implementation
    protected long getPageDocument(long docPtr, int page) {
        Sdk.Doc d = doc(docPtr);
        return d == null ? 0 : Sdk.id(d.page(page));
    }

    @Implementation
    protected void EnumPageSizeDocument(long docPtr, int pageIndex, float[] widths, float[] heights) {
        Sdk.Doc d = doc(docPtr);
        if (d == null) return;
        for (int k = 0; k < Math.min(widths.length, heights.length); k++) {
            Sdk.Page p = d.page(pageIndex + k);
            if (p == null) break;
            widths[k] = p.width();
            heights[k] = p.height();
        }
    }

    @Implementation
    protected void closeDocument(long docPtr) {
        Sdk.Doc d = doc(docPtr);
        if (d == null) return;
        try {
            d.pd.close();
        } catch (java.io.IOException ignored) {
        }
        d.pd = null;
    }

    @Implementation
    protected void releaseDocumentSDK(long docPtr) {
        Sdk.drop(docPtr);
    }

    // ---- pages
    @Implementation
    protected float getWidthPage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        return p == null ? 0 : p.width();
    }

    @Implementation
    protected float getHeightPage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        return p == null ? 0 : p.height();
    }

    @Implementation
    protected int getRotatePage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        return p == null ? 0 : Sdk.rot(p.pg) / 90;
    }

    @Implementation
    protected int isParsedPage(long pagePtr) {
        return page(pagePtr) == null ? 0 : 1;
    }

    @Implementation
    protected void generateContentPage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        if (p != null) Sdk.generate(p);
    }

    @Implementation
    protected long loadAnnotationList(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        return p == null ? 0 : Sdk.id(p.annots);
    }

    @Implementation
    protected void getDisplayMatrixPage(long pagePtr, long matrixPtr, int left, int top, int width, int height, int rotate) {
        Sdk.Page p = page(pagePtr);
        AffineTransform m = mat(matrixPtr);
        if (p != null && m != null) m.setTransform(Sdk.display(p, left, top, width, height, rotate));
    }

    // ---- matrices {a, b, c, d, e, f}: x' = a*x + c*y + e, y' = b*x + d*y + f
    @Implementation
    protected long newMatrixSDK() {
        return Sdk.id(new AffineTransform());
    }

    @Implementation
    protected void releaseMatrix(long matrixPtr) {
        Sdk.drop(matrixPtr);
    }

    @Implementation
    protected void getMatrix(long matrixPtr, float[] mat) {
        AffineTransform m = mat(matrixPtr);
        if (m == null || mat == null) return;
        double[] v = new double[6];
        m.getMatrix(v);
        for (int i = 0; i < Math.min(6, mat.length); i++) mat[i] = (float) v[i];
    }

    @Implementation
    protected void setMatrix(long matrixPtr, float a, float b, float c, float d, float e, float f) {
        AffineTransform m = mat(matrixPtr);
        if (m != null) m.setTransform(a, b, c, d, e, f);
    }

    @Implementation
    protected void setReverseMatrix(long matrixPtr, long srcMatrixPtr) {
        AffineTransform m = mat(matrixPtr), s = mat(srcMatrixPtr);
        if (m != null && s != null) m.setTransform(Sdk.inverse(s));
    }

    @Implementation
    protected void transformPointByMatrix(long matrixPtr, float x, float y, float[] pf) {
        AffineTransform m = mat(matrixPtr);
        if (m == null) return;
        Point2D p = m.transform(new Point2D.Float(x, y), null);
        pf[0] = (float) p.getX();
        pf[1] = (float) p.getY();
    }

    @Implementation
    protected void transformPointByMatrix(long matrixPtr, int x, int y, int[] pf) {
        float[] f = new float[2];
        transformPointByMatrix(matrixPtr, (float) x, (float) y, f);
        pf[0] = Math.round(f[0]);
        pf[1] = Math.round(f[1]);
    }

    /** The SDK's order: (left, right, top, bottom) in, {left, right, top, bottom} out = {min x, max x, max y, min y}. */
    @Implementation
    protected void transformRectByMatrix(long matrixPtr, float left, float right, float top, float bottom, float[] rect) {
        AffineTransform m = mat(matrixPtr);
        if (m == null) return;
        Rectangle2D r = m.createTransformedShape(new Rectangle2D.Float(Math.min(left, right), Math.min(top, bottom),
                Math.abs(right - left), Math.abs(top - bottom))).getBounds2D();
        rect[0] = (float) r.getMinX();
        rect[1] = (float) r.getMaxX();
        rect[2] = (float) r.getMaxY();
        rect[3] = (float) r.getMinY();
    }

    @Implementation
    protected void transformRectByMatrix(long matrixPtr, int left, int right, int top, int bottom, int[] rect) {
        float[] f = new float[4];
        transformRectByMatrix(matrixPtr, (float) left, (float) right, (float) top, (float) bottom, f);
        for (int i = 0; i < 4; i++) rect[i] = Math.round(f[i]);
    }

    // ---- bitmaps (ARGB) and rendering
    @Implementation
    protected long newBitmapSDK(int format, int width, int height) {
        return width <= 0 || height <= 0 ? 0 : Sdk.id(new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB));
    }

    @Implementation
    protected int getWidthBitmap(long bitmapPtr) {
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        return b == null ? 0 : b.getWidth();
    }

    @Implementation
    protected int getHeightBitmap(long bitmapPtr) {
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        return b == null ? 0 : b.getHeight();
    }

    @Implementation
    protected void clearBitmap(long bitmapPtr, long color) {
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        if (b == null) return;
        java.awt.Graphics2D g = b.createGraphics();
        g.setComposite(java.awt.AlphaComposite.Src);
        g.setColor(new Color((int) color, true));
        g.fillRect(0, 0, b.getWidth(), b.getHeight());
        g.dispose();
    }

    /** Copies the SDK bitmap's pixels into the Android bitmap; returns the SDK bitmap. */
    @Implementation
    protected long getPixelsBitmap(Bitmap bitmap, long bitmapPtr) {
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        if (b == null || bitmap == null) return 0;
        Sdk.toBitmap(b, bitmap);
        return bitmapPtr;
    }

    @Implementation
    protected void releaseBitmap(long bitmapPtr) {
        Sdk.drop(bitmapPtr);
    }

    @Implementation
    protected long newRenderContextSDK() {
        return Sdk.id(new RenderContext());
    }

    @Implementation
    protected void createRenderContext(long contextPtr, long pagePtr, long matrixPtr) {
        RenderContext c = Sdk.get(contextPtr, RenderContext.class);
        if (c == null) return;
        c.page = page(pagePtr);
        AffineTransform m = mat(matrixPtr);
        c.matrix = m == null ? null : new AffineTransform(m);
    }

    /** Draws the page's content (and the trial mark) into an SDK bitmap; clip {left, top, right, bottom} in pixels or null. */
    @Implementation
    protected void renderPageRenderContext(long contextPtr, long bitmapPtr, long matrixPtr, long[] clip, int flag) {
        RenderContext c = Sdk.get(contextPtr, RenderContext.class);
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        AffineTransform m = mat(matrixPtr) != null ? mat(matrixPtr) : c == null ? null : c.matrix;
        if (c == null || c.page == null || b == null || m == null) return;
        Rectangle r = clip != null && clip.length >= 4 ? new Rectangle((int) clip[0], (int) clip[1], (int) (clip[2] - clip[0]), (int) (clip[3] - clip[1])) : null;
        Sdk.render(c.page, b, m, r, false);
    }

    @Implementation
    protected void releaseRenderContext(long contextPtr) {
        Sdk.drop(contextPtr);
    }

    // ---- page text
    @Implementation
    protected long getPageTextPage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        return p == null ? 0 : Sdk.id(p.ptext);
    }

    @Implementation
    protected int parseTextPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        if (t == null) return 0;
        Sdk.text(t.page);
        return 1;
    }

    @Implementation
    protected int isParsedPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        return t != null && t.page.text != null ? 1 : 0;
    }

    @Implementation
    protected int getCountCharsPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        return t == null ? 0 : Sdk.text(t.page).size();
    }

    @Implementation
    protected String getAllTextPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        return t == null ? "" : Sdk.chars(Sdk.text(t.page), 0, Integer.MAX_VALUE);
    }

    @Implementation
    protected String getSelectCharsPageText(long textPtr, int startIndex, int count) {
        Sdk.PText t = text(textPtr);
        return t == null ? "" : Sdk.chars(Sdk.text(t.page), startIndex, startIndex + count);
    }

    @Implementation
    protected String getTextAbstractPageText(long textPtr, int startIndex, int count) {
        return getSelectCharsPageText(textPtr, startIndex, count);
    }

    /** Index of the character at (x, y) in page coordinates, within the tolerances; -1 if none. */
    @Implementation
    protected int getCaretPageText(long textPtr, float x, float y, float width, float height) {
        Sdk.PText t = text(textPtr);
        if (t == null) return -1;
        List<Sdk.TChar> cs = Sdk.text(t.page);
        int best = -1;
        double d = Double.MAX_VALUE;
        for (int i = 0; i < cs.size(); i++) {
            Sdk.TChar c = cs.get(i);
            if (!c.box() || x < c.l - width || x > c.r + width || y < c.b - height || y > c.t + height) continue;
            double e = Math.hypot(x - (c.l + c.r) / 2, y - (c.b + c.t) / 2);
            if (e < d) {
                d = e;
                best = i;
            }
        }
        return best;
    }

    @Implementation
    protected int getCaretPositionPageText(long textPtr, int index, float[] rect) {
        Sdk.PText t = text(textPtr);
        List<Sdk.TChar> cs = t == null ? null : Sdk.text(t.page);
        if (cs == null || index < 0 || index >= cs.size() || !cs.get(index).box()) return 0;
        Sdk.TChar c = cs.get(index);
        put(rect, new float[]{c.l, c.b, c.r, c.t});
        return 1;
    }

    @Implementation
    protected int getSelectCharBoxCountPageText(long textPtr, int startIndex, int count) {
        Sdk.PText t = text(textPtr);
        if (t == null) return 0;
        t.sel = Sdk.boxes(Sdk.text(t.page), startIndex, startIndex + count);
        return t.sel.size();
    }

    @Implementation
    protected int getSelectCharBoxRectPageText(long textPtr, int index, float[] arr) {
        Sdk.PText t = text(textPtr);
        if (t == null || index < 0 || index >= t.sel.size()) return 0;
        put(arr, t.sel.get(index));
        return 1;
    }

    /** The text of the characters whose centres lie in rect {left, bottom, right, top}. */
    @Implementation
    protected String getTextByRectPageText(long textPtr, float[] arr) {
        Sdk.PText t = text(textPtr);
        if (t == null || arr == null || arr.length < 4) return "";
        Rectangle2D r = new Rectangle2D.Float(Math.min(arr[0], arr[2]), Math.min(arr[1], arr[3]), Math.abs(arr[2] - arr[0]), Math.abs(arr[3] - arr[1]));
        List<Sdk.TChar> cs = Sdk.text(t.page);
        StringBuilder sb = new StringBuilder();
        boolean in = false;
        StringBuilder gap = new StringBuilder();
        for (Sdk.TChar c : cs) {
            if (!c.box()) {
                if (in) gap.append(c.c);
            } else if (r.contains((c.l + c.r) / 2, (c.b + c.t) / 2)) {
                sb.append(gap).append(c.c);
                gap.setLength(0);
                in = true;
            }
        }
        return sb.toString();
    }

    // ---- search: flag 1 = match case, 2 = whole word
    @Implementation
    protected int searchFindFirstPageText(long textPtr, String content, int flag, int startIndex) {
        Sdk.PText t = text(textPtr);
        if (t == null) return 0;
        t.matches.clear();
        t.cur = -1;
        t.query = content;
        t.flags = flag;
        if (content == null || content.isEmpty()) return 0;
        String all = Sdk.chars(Sdk.text(t.page), 0, Integer.MAX_VALUE), q = content;
        if ((flag & 1) == 0) {
            all = all.toLowerCase(Locale.ROOT);
            q = q.toLowerCase(Locale.ROOT);
        }
        for (int i = all.indexOf(q); i >= 0; i = all.indexOf(q, i + 1)) {
            int e = i + q.length();
            if ((flag & 2) != 0 && ((i > 0 && Character.isLetterOrDigit(all.charAt(i - 1))) || (e < all.length() && Character.isLetterOrDigit(all.charAt(e))))) continue;
            t.matches.add(new int[]{i, q.length()});
            if (t.cur < 0 && i >= startIndex) t.cur = t.matches.size() - 1;
        }
        return t.cur >= 0 ? 1 : 0;
    }

    @Implementation
    protected int searchFindNextPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        if (t == null || t.cur + 1 >= t.matches.size()) return 0;
        t.cur++;
        return 1;
    }

    @Implementation
    protected int searchFindPrevPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        if (t == null || t.cur <= 0) return 0;
        t.cur--;
        return 1;
    }

    @Implementation
    protected int getCurFindOrderPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        return t == null || t.cur < 0 ? -1 : t.matches.get(t.cur)[0];
    }

    @Implementation
    protected int getMatchedCountPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        return t == null || t.cur < 0 ? 0 : t.matches.get(t.cur)[1];
    }

    @Implementation
    protected int getMatchedTextRectCountPageText(long textPtr) {
        Sdk.PText t = text(textPtr);
        if (t == null || t.cur < 0) return 0;
        int[] m = t.matches.get(t.cur);
        t.sel = Sdk.boxes(Sdk.text(t.page), m[0], m[0] + m[1]);
        return t.sel.size();
    }

    @Implementation
    protected void getMatchedTextRectPageText(long textPtr, int index, float[] arr) {
        Sdk.PText t = text(textPtr);
        if (t == null || t.cur < 0) return;
        int[] m = t.matches.get(t.cur);
        List<float[]> b = Sdk.boxes(Sdk.text(t.page), m[0], m[0] + m[1]);
        if (index >= 0 && index < b.size()) put(arr, b.get(index));
    }

    private static void put(float[] out, float[] v) {
        if (out != null) System.arraycopy(v, 0, out, 0, Math.min(out.length, v.length));
    }

    // ---- bookmarks: the document outline
    @Implementation
    protected long getBookmarkTreeDocument(long docPtr) {
        Sdk.Doc d = doc(docPtr);
        PDDocumentOutline o = d == null ? null : d.pd.getDocumentCatalog().getDocumentOutline();
        return o == null ? 0 : Sdk.id(o.getCOSObject());
    }

    /** The first child of a bookmark, or with bookmark 0 the first top-level one; 0 if none. */
    @Implementation
    protected long getFirstChildBookmarkTree(long treePtr, long bookmarkPtr) {
        COSDictionary parent = Sdk.get(bookmarkPtr == 0 ? treePtr : bookmarkPtr, COSDictionary.class);
        if (parent == null) return 0;
        PDOutlineItem c = (bookmarkPtr == 0 ? new PDDocumentOutline(parent) : (PDOutlineNode) new PDOutlineItem(parent)).getFirstChild();
        return c == null ? 0 : Sdk.id(c.getCOSObject());
    }

    @Implementation
    protected long getNextSiblingBookmarkTree(long treePtr, long bookmarkPtr) {
        COSDictionary b = Sdk.get(bookmarkPtr, COSDictionary.class);
        PDOutlineItem n = b == null ? null : new PDOutlineItem(b).getNextSibling();
        return n == null ? 0 : Sdk.id(n.getCOSObject());
    }

    @Implementation
    protected String getTitleUTF8Bookmark(long bookmarkPtr) {
        COSDictionary b = Sdk.get(bookmarkPtr, COSDictionary.class);
        String t = b == null ? null : new PDOutlineItem(b).getTitle();
        return t == null ? "" : t;
    }

    /** flag {page index or -1, view: 1 XYZ, 2 Fit, 3 FitH, 4 FitV, 5 FitR}; position {left, top, zoom}. */
    @Implementation
    protected void getDestInfoBookmark(long bookmarkPtr, int[] flag, float[] position, long docPtr) {
        COSDictionary b = Sdk.get(bookmarkPtr, COSDictionary.class);
        Sdk.Doc d = doc(docPtr);
        if (flag != null && flag.length > 0) flag[0] = -1;
        if (b == null || d == null) return;
        try {
            PDOutlineItem item = new PDOutlineItem(b);
            PDPage p = item.findDestinationPage(d.pd);
            if (flag != null && flag.length > 0 && p != null) flag[0] = d.pd.getPages().indexOf(p);
            PDDestination dest = item.getDestination();
            if (dest == null && item.getAction() instanceof PDActionGoTo) dest = ((PDActionGoTo) item.getAction()).getDestination();
            if (!(dest instanceof PDPageDestination)) return;
            int view = 2;
            float[] pos = {0, 0, 0};
            if (dest instanceof PDPageXYZDestination) {
                PDPageXYZDestination x = (PDPageXYZDestination) dest;
                view = 1;
                pos = new float[]{x.getLeft(), x.getTop(), x.getZoom()};
            } else if (dest instanceof PDPageFitWidthDestination) {
                view = 3;
                pos[1] = ((PDPageFitWidthDestination) dest).getTop();
            } else if (dest instanceof PDPageFitHeightDestination) {
                view = 4;
                pos[0] = ((PDPageFitHeightDestination) dest).getLeft();
            } else if (dest instanceof PDPageFitRectangleDestination) {
                view = 5;
                pos = new float[]{((PDPageFitRectangleDestination) dest).getLeft(), ((PDPageFitRectangleDestination) dest).getTop(), 0};
            }
            if (flag != null && flag.length > 1) flag[1] = view;
            if (position != null) put(position, pos);
        } catch (java.io.IOException ignored) {
        }
    }

    // ---- the page organizer
    @Implementation
    protected long getPageOrganizer(long docPtr) {
        Sdk.Doc d = doc(docPtr);
        return d == null ? 0 : Sdk.id(new Organizer(d));
    }

    @Implementation
    protected void insertBlankAtPageOrganizer(long organizerPtr, int index, float width, float height) {
        Organizer o = Sdk.get(organizerPtr, Organizer.class);
        if (o == null || o.doc.pd == null) return;
        PDPage p = new PDPage(new PDRectangle(width, height));
        int n = o.doc.pd.getNumberOfPages();
        if (index >= 0 && index < n) o.doc.pd.getPages().insertBefore(p, o.doc.pd.getPage(index));
        else o.doc.pd.addPage(p);
    }

    @Implementation
    protected void deletePagesPageOrganizer(long organizerPtr, int index, int count) {
        Organizer o = Sdk.get(organizerPtr, Organizer.class);
        if (o == null || o.doc.pd == null) return;
        for (int i = 0; i < count && index < o.doc.pd.getNumberOfPages(); i++) o.doc.pd.removePage(index);
    }

    @Implementation
    protected void swapPagesPageOrganizer(long organizerPtr, int index1, int index2) {
        Organizer o = Sdk.get(organizerPtr, Organizer.class);
        if (o == null || o.doc.pd == null) return;
        int n = o.doc.pd.getNumberOfPages(), a = Math.min(index1, index2), b = Math.max(index1, index2);
        if (a < 0 || b >= n || a == b) return;
        PDPage pa = o.doc.pd.getPage(a), pb = o.doc.pd.getPage(b);
        o.doc.pd.getPages().remove(pb);
        o.doc.pd.getPages().insertBefore(pb, pa);
        o.doc.pd.getPages().remove(pa);
        if (b < n - 1) o.doc.pd.getPages().insertBefore(pa, o.doc.pd.getPage(b));
        else o.doc.pd.addPage(pa);
    }

    @Implementation
    protected void releasePageOrganizer(long organizerPtr) {
        Sdk.drop(organizerPtr);
    }

    // ---- the trial mark
    @Implementation
    protected int pointInTrailMark(long pagePtr, float x, float y) {
        Sdk.Page p = page(pagePtr);
        return p != null && p.mark && p.markRect().contains(x, y) ? 1 : 0;
    }

    @Implementation
    protected int removeTrailMarkPage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        if (p == null || !p.mark) return 0;
        p.mark = false;
        return 1;
    }

    /** Whether the page still carries the trial mark. */
    @Implementation
    protected int exitTrailMarkPage(long pagePtr) {
        Sdk.Page p = page(pagePtr);
        return p != null && p.mark ? 1 : 0;
    }

    // ---- saving: the document with its annotations and edits; pages still carrying the trial mark keep it in the file
    @Implementation
    protected long newPDFCreateSDK() {
        return Sdk.id(new Create());
    }

    @Implementation
    protected void initPdfCreate(long createPtr, long docPtr, int option) {
        Create c = Sdk.get(createPtr, Create.class);
        if (c != null) c.doc = doc(docPtr);
    }

    /** Writes the file; returns 1 when written, 0 if not. */
    @Implementation
    protected int createPDFFilePdfCreate(long createPtr, String filePath, int flag, int version) {
        Create c = Sdk.get(createPtr, Create.class);
        if (c == null || c.doc == null || c.doc.pd == null || filePath == null) return 0;
        synchronized (c.doc) {
            try {
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                PDDocument src = c.doc.pd;
                boolean encrypted = src.isEncrypted();
                src.setAllSecurityToBeRemoved(true);
                src.save(bo);
                PDDocument out = PDDocument.load(bo.toByteArray());
                for (int i = 0; i < out.getNumberOfPages(); i++) {
                    Sdk.Page p = c.doc.page(i);
                    if (p != null && p.mark) stamp(out, out.getPage(i), p.markRect());
                }
                if (encrypted) {
                    StandardProtectionPolicy pp = new StandardProtectionPolicy(c.doc.password, c.doc.password, src.getCurrentAccessPermission());
                    out.protect(pp);
                }
                out.save(new File(filePath));
                out.close();
                return 1;
            } catch (java.io.IOException | RuntimeException e) {
                return 0;
            }
        }
    }

    private static void stamp(PDDocument d, PDPage p, Rectangle2D r) throws java.io.IOException {
        PDPageContentStream cs = new PDPageContentStream(d, p, PDPageContentStream.AppendMode.APPEND, true, true);
        PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
        gs.setNonStrokingAlphaConstant(0.16f);
        cs.saveGraphicsState();
        cs.setGraphicsStateParameters(gs);
        cs.setNonStrokingColor(255, 0, 0);
        cs.addRect((float) r.getX(), (float) r.getY(), (float) r.getWidth(), (float) r.getHeight());
        cs.fill();
        cs.restoreGraphicsState();
        cs.beginText();
        cs.setFont(PDType1Font.HELVETICA_BOLD, 14);
        cs.setNonStrokingColor(220, 0, 0);
        cs.newLineAtOffset((float) r.getX() + 8, (float) r.getY() + 7);
        cs.showText("PDF SDK trial version");
        cs.endText();
        cs.close();
    }

    @Implementation
    protected void releasePDFCreate(long createPtr) {
        Sdk.drop(createPtr);
    }
}
