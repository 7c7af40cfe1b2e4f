package standin.pdfsdk;

import com.lannorel.pdf.core.pagegraph.PageGraph;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the native side of com.lannorel.pdf.core.pagegraph.PageGraph (libpdfsdk): the
 * logical-structure analyser finds a page's paragraphs in its text, and each paragraph is edited in
 * memory (Para); generateContentPage writes the edited ones back into the page. Argument orders
 * follow the callers (ParaGraphTool, EditTextTaskTool). Quads are {LB, RB, RT, LT} in page coordinates.
 */
@Implements(PageGraph.class)
public class ShadowPageGraph {

    /** A page's analyser (BaseSDK.createLogicalStructAnalyser, bound by doAnalyse). */
    static final class Analyser {
        Sdk.Page page;
    }

    static Para para(long h) {
        return Sdk.get(h, Para.class);
    }

    /** The style of the character before the caret, or null. */
    private static Para.Ch styleAt(long pg, int caret) {
        Para p = para(pg);
        return p == null ? null : p.styleAt(caret);
    }

    static List<Para> paras(long analyser) {
        Analyser a = Sdk.get(analyser, Analyser.class);
        List<Para> out = new ArrayList<>();
        if (a == null || a.page == null || a.page.edit == null || a.page.edit.paras == null) return out;
        for (Para p : a.page.edit.paras) if (!p.deleted) out.add(p);
        return out;
    }

    /** Binds the analyser to the page and finds its paragraphs: lines of text close below each other, left-aligned. */
    @Implementation
    protected int doAnalyse(long analyser, long pagePtr) {
        Analyser a = Sdk.get(analyser, Analyser.class);
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        if (a == null || p == null) return 0;
        a.page = p;
        Sdk.Edit e = Sdk.edit(p);
        synchronized (p.doc) {
            if (e.paras != null) return 1;
            e.paras = new ArrayList<>();
            List<List<Sdk.TChar>> lines = new ArrayList<>();
            List<Sdk.TChar> cur = new ArrayList<>();
            for (Sdk.TChar c : e.chars) {
                if (c.c == '\n') {
                    if (!cur.isEmpty()) lines.add(cur);
                    cur = new ArrayList<>();
                } else cur.add(c);
            }
            if (!cur.isEmpty()) lines.add(cur);
            Para para = null;
            float lastBase = 0, lastSize = 0, lastLeft = 0;
            for (List<Sdk.TChar> line : lines) {
                Sdk.TChar first = null;
                float right = 0;
                for (Sdk.TChar c : line) {
                    if (c.box()) {
                        if (first == null) first = c;
                        right = c.r;
                    }
                }
                if (first == null) continue;
                float gap = lastBase - first.base;
                boolean join = para != null && gap > 0 && gap < 2 * lastSize && Math.abs(first.l - lastLeft) < 2 * lastSize
                        && Math.abs(first.size - lastSize) < 0.3f * lastSize;
                if (!join) {
                    para = new Para();
                    para.x = first.l;
                    para.top = first.base + first.size * 0.8f;
                    para.defSize = first.size;
                    e.paras.add(para);
                } else {
                    para.lineSpace = gap;
                    Para.Ch last = para.chars.get(para.n() - 1);
                    if (last.c != ' ' && last.c != '-') para.chars.add(last.copy(' '));
                }
                para.width = Math.max(para.width, right - para.x + first.size * 0.5f);
                Para.Ch prev = null;
                for (Sdk.TChar c : line) {
                    Para.Ch ch;
                    if (c.box()) {
                        Sdk.Font f = Sdk.pageFont(c.font);
                        ch = new Para.Ch(c.c, Sdk.id(f), c.size, c.color, f.bold, f.italic);
                        if (c.op >= 0) para.ops.add(c.op);
                    } else if (prev != null) ch = prev.copy(c.c);
                    else continue;
                    para.chars.add(ch);
                    prev = ch;
                }
                lastBase = first.base;
                lastSize = first.size;
                lastLeft = first.l;
            }
            return 1;
        }
    }

    @Implementation
    protected int getParagraphCount(long analyser) {
        return paras(analyser).size();
    }

    @Implementation
    protected long getParagraph(long analyser, int index) {
        List<Para> l = paras(analyser);
        return index < 0 || index >= l.size() ? 0 : Sdk.id(l.get(index));
    }

    /** The paragraph at a point in page coordinates. */
    @Implementation
    protected long getParagraph(long analyser, float x, float y) {
        for (Para p : paras(analyser)) {
            float[] b = p.bbox();
            if (x >= b[0] - 2 && x <= b[2] + 2 && y >= b[1] - 2 && y <= b[3] + 2) return Sdk.id(p);
        }
        return 0;
    }

    /** A new empty paragraph with its top-left at (x, y), as wide as asked but within the page. */
    @Implementation
    protected long newParagraphAt(long analyser, float x, float y, float width, float height) {
        Analyser a = Sdk.get(analyser, Analyser.class);
        if (a == null || a.page == null) return 0;
        Sdk.Edit e = Sdk.edit(a.page);
        if (e.paras == null) doAnalyse(analyser, Sdk.id(a.page));
        Para p = new Para();
        p.x = x;
        p.top = y;
        float right = a.page.pg.getCropBox().getUpperRightX() - 10;
        p.width = Math.max(20, Math.min(width, right - x));
        p.dirty = true;
        e.paras.add(p);
        return Sdk.id(p);
    }

    @Implementation
    protected int deleteParagraph(long analyser, long paragraph) {
        Para p = para(paragraph);
        if (p == null || p.deleted) return 0;
        p.save();
        p.deleted = true;
        return 1;
    }

    @Implementation
    protected void getBBoxPageGraph(long pg, float[] bbox) {
        Para p = para(pg);
        if (p != null && bbox != null) Para.quad(p.bbox(), bbox);
    }

    @Implementation
    protected void offsetPageGraph(long pg, float dx, float dy) {
        Para p = para(pg);
        if (p == null) return;
        p.save();
        p.x += dx;
        p.top += dy;
    }

    @Implementation
    protected void resizeWidthPageGraph(long pg, int caret, float width) {
        Para p = para(pg);
        if (p == null || width <= 0) return;
        p.save();
        p.width = width;
    }

    @Implementation
    protected void unDoPageGraph(long pg) {
        Para p = para(pg);
        if (p != null) p.undo();
    }

    @Implementation
    protected void reDoPageGraph(long pg) {
        Para p = para(pg);
        if (p != null) p.redo();
    }

    // ---- carets: 0..n, caret k stands before character k
    @Implementation
    protected int getCaretAtPageGraph(long pg, float x, float y) {
        Para p = para(pg);
        return p == null ? -1 : p.caretNear(x, y);
    }

    /** start = the caret line's foot, end = its head, page coordinates. */
    @Implementation
    protected int getCaretPosPageGraph(long pg, int caret, float[] start, float[] end) {
        Para p = para(pg);
        if (p == null) return 0;
        p.layout();
        float[] c = p.caretAt(caret);
        start[0] = end[0] = c[0];
        start[1] = c[1] - c[2] * 0.25f;
        end[1] = c[1] + c[2] * 0.85f;
        return 1;
    }

    @Implementation
    protected int getCurrentCaretPageGraph(long pg) {
        Para p = para(pg);
        return p == null ? -1 : p.caret;
    }

    @Implementation
    protected void getCurrentCaretRangePageGraph(long pg, int[] range) {
        Para p = para(pg);
        if (p != null && range != null && range.length >= 2) {
            range[0] = p.range[0];
            range[1] = p.range[1];
        }
    }

    @Implementation
    protected int isHeaderCaretPageGraph(long pg, int caret) {
        return caret <= 0 ? 1 : 0;
    }

    @Implementation
    protected int isTailCaretPageGraph(long pg, int caret) {
        Para p = para(pg);
        return p == null || caret >= p.n() ? 1 : 0;
    }

    /** The caret one step from caret: PDF_CARET_LEFT/RIGHT by a character, UP/DOWN by a line. */
    @Implementation
    protected int getNextCaretPageGraph(long pg, int caret, int direction) {
        Para p = para(pg);
        if (p == null) return caret;
        if (direction == PageGraph.PDF_CARET_LEFT) return Math.max(0, caret - 1);
        if (direction == PageGraph.PDF_CARET_RIGHT) return Math.min(p.n(), caret + 1);
        p.layout();
        float[] c = p.caretAt(caret);
        float lh = p.lineSpace > 0 ? p.lineSpace : c[2] * 1.2f;
        return p.caretNear(c[0], c[1] + c[2] * 0.3f + (direction == PageGraph.PDF_CARET_UP ? lh : -lh));
    }

    // ---- text
    /** Characters start..end-1; (-1, -1) for all. */
    @Implementation
    protected String getTextPageGraph(long pg, int start, int end) {
        Para p = para(pg);
        if (p == null) return "";
        return start < 0 && end < 0 ? p.text(0, p.n()) : p.text(start, end);
    }

    /** Inserts str at caret in font/size/color (ARGB); style: 1 bold, 2 italic, 3 both. */
    @Implementation
    protected int insertTextPageGraph(long pg, int caret, long font, float fontSize, int fontColor, String str, int style, int type1, int type2) {
        Para p = para(pg);
        if (p == null || font == 0 || str == null || caret < 0 || caret > p.n()) return 0;
        p.save();
        for (int i = 0; i < str.length(); i++) {
            p.chars.add(caret + i, new Para.Ch(str.charAt(i), font, fontSize, fontColor, (style & 1) != 0, (style & 2) != 0));
        }
        p.range[0] = caret;
        p.caret = p.range[1] = caret + str.length();
        return 1;
    }

    @Implementation
    protected int insertReturnPageGraph(long pg, int caret) {
        Para p = para(pg);
        if (p == null || caret < 0 || caret > p.n()) return 0;
        p.save();
        Para.Ch s = p.styleAt(caret);
        p.chars.add(caret, s == null ? new Para.Ch('\n', Sdk.id(Sdk.stdFont("Helvetica")), p.defSize, p.defColor, false, false) : s.copy('\n'));
        p.range[0] = caret;
        p.caret = p.range[1] = caret + 1;
        return 1;
    }

    @Implementation
    protected int deleteTextPageGraph(long pg, int start, int end) {
        Para p = para(pg);
        if (p == null) return 0;
        start = Math.max(0, start);
        end = Math.min(end, p.n());
        if (end <= start) return 0;
        p.save();
        p.chars.subList(start, end).clear();
        p.caret = p.range[0] = p.range[1] = start;
        return 1;
    }

    @Implementation
    protected int backSpaceAtPageGraph(long pg, int caret) {
        Para p = para(pg);
        if (p == null || caret <= 0 || caret > p.n()) return 0;
        p.save();
        p.chars.remove(caret - 1);
        p.caret = p.range[0] = p.range[1] = caret - 1;
        return 1;
    }

    // ---- selection boxes
    @Implementation
    protected int countSelBoxPageGraph(long pg, int start, int end) {
        Para p = para(pg);
        if (p == null) return 0;
        p.sel = p.boxes(Math.min(start, end), Math.max(start, end));
        return p.sel.size();
    }

    @Implementation
    protected int getSelBoxPageGraph(long pg, int index, float[] box) {
        Para p = para(pg);
        if (p == null || index < 0 || index >= p.sel.size() || box == null) return 0;
        Para.quad(p.sel.get(index), box);
        return 1;
    }

    // ---- style of the character before the caret
    @Implementation
    protected long getFontPageGraph(long pg, int caret) {
        Para.Ch c = styleAt(pg, caret);
        return c == null ? 0 : c.font;
    }

    @Implementation
    protected float getFontSizePageGraph(long pg, int caret) {
        Para.Ch c = styleAt(pg, caret);
        return c == null ? 0 : c.size;
    }

    @Implementation
    protected int getFontColorPageGraph(long pg, int caret) {
        Para.Ch c = styleAt(pg, caret);
        return c == null ? 0 : c.color;
    }

    @Implementation
    protected int isBoldPageGraph(long pg, int caret) {
        Para.Ch c = styleAt(pg, caret);
        return c != null && c.bold ? 1 : 0;
    }

    @Implementation
    protected int isItalicPageGraph(long pg, int caret) {
        Para.Ch c = styleAt(pg, caret);
        return c != null && c.italic ? 1 : 0;
    }

    // ---- setting the style of characters start..end-1
    private interface Setter {
        void set(Para.Ch c, boolean all);
    }

    private static int apply(long pg, int start, int end, boolean bold, Setter s) {
        Para p = para(pg);
        if (p == null) return 0;
        start = Math.max(0, start);
        end = Math.min(end, p.n());
        if (end <= start) return 0;
        p.save();
        boolean all = true;
        for (int i = start; i < end; i++) all &= bold ? p.chars.get(i).bold : p.chars.get(i).italic;
        for (int i = start; i < end; i++) s.set(p.chars.get(i), all);
        p.range[0] = start;
        p.range[1] = end;
        return 1;
    }

    /** Turns bold on for the range, or off when all of it is bold already. */
    @Implementation
    protected int setBoldPageGraph(long pg, int start, int end) {
        return apply(pg, start, end, true, (c, all) -> c.bold = !all);
    }

    @Implementation
    protected int setItalicPageGraph(long pg, int start, int end) {
        return apply(pg, start, end, false, (c, all) -> c.italic = !all);
    }

    @Implementation
    protected int setFontPageGraph(long pg, int start, int end, long font) {
        return font == 0 ? 0 : apply(pg, start, end, true, (c, all) -> c.font = font);
    }

    @Implementation
    protected int setFontSizePageGraph(long pg, int start, int end, float fontSize) {
        return fontSize <= 0 ? 0 : apply(pg, start, end, true, (c, all) -> c.size = fontSize);
    }

    @Implementation
    protected int setTextColorPageGraph(long pg, int start, int end, int color) {
        return apply(pg, start, end, true, (c, all) -> c.color = color);
    }
}
