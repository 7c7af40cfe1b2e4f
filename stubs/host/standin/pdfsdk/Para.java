/*
 * Holds an editable text block as a list of styled characters and lays them out in page
 * coordinates. layout() ends a line at a hard newline or, when the next character would pass the
 * width, after the line's last space, and stores each character's x and baseline. The caret,
 * hit-test and box methods rely on that layout, and ops() turns it into BT…ET operators with one
 * Tf, rg, Tm and hex Tj for each character that is not a space or newline. save() pushes a deep
 * copy of the characters, position, width, deleted flag and caret onto the undo stack and clears
 * redo. undo() and redo() swap whole states between the two stacks.
 */
package standin.pdfsdk;

import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.font.PDFont;

import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the native PDF SDK's page-graph paragraph (the text block PageGraph edits): styled
 * characters laid out from a top-left origin, wrapping at the paragraph's width, with a caret,
 * undo/redo, and the content operators that draw it. A page's paragraphs come from its text; a
 * free-text annotation's paragraph holds the annotation's contents.
 */
final class Para {
    static final class Ch {
        final char c;
        long font;
        float size;
        int color; // ARGB
        boolean bold, italic;

        Ch(char c, long font, float size, int color, boolean bold, boolean italic) {
            this.c = c;
            this.font = font;
            this.size = size;
            this.color = color;
            this.bold = bold;
            this.italic = italic;
        }

        Ch copy(char c) {
            return new Ch(c, font, size, color, bold, italic);
        }
    }

    float x, top, width, lineSpace;
    float defSize = 12;
    int defColor = 0xFF000000;
    List<Ch> chars = new ArrayList<>();
    final Set<Integer> ops = new HashSet<>(); // the page content operators that drew it originally
    boolean dirty, deleted;
    int caret;
    final int[] range = new int[2];
    private final Deque<Object[]> undo = new ArrayDeque<>(), redo = new ArrayDeque<>();
    List<float[]> sel = new ArrayList<>();

    // layout: per character its x and baseline; per line {start, end, baseline, size}
    private float[] xs = new float[0], bases = new float[0];
    private final List<float[]> lines = new ArrayList<>();

    int n() {
        return chars.size();
    }

    static float adv(Ch c) {
        Sdk.Font f = Sdk.get(c.font, Sdk.Font.class);
        return c.c == '\n' ? 0 : (f == null ? 500 : f.width(c.c)) / 1000 * c.size;
    }

    void layout() {
        int n = n();
        xs = new float[n + 1];
        bases = new float[n + 1];
        lines.clear();
        float base = Float.NaN;
        int i = 0;
        while (true) {
            int s = i, space = -1;
            float w = 0;
            while (i < n && chars.get(i).c != '\n') {
                float a = adv(chars.get(i));
                if (w + a > width && i > s) {
                    if (space >= s && space + 1 < i) i = space + 1;
                    break;
                }
                if (chars.get(i).c == ' ') space = i;
                xs[i] = x + w;
                w += a;
                i++;
            }
            int e = i;
            float size = 0;
            for (int k = s; k < e; k++) size = Math.max(size, chars.get(k).size);
            if (size == 0) size = e < n ? chars.get(e).size : s > 0 ? chars.get(s - 1).size : defSize;
            float lh = lineSpace > 0 ? lineSpace : size * 1.2f;
            base = Float.isNaN(base) ? top - size * 0.8f : base - lh;
            for (int k = s; k <= e && k <= n; k++) bases[k] = base;
            float end = s < e ? xs[e - 1] + adv(chars.get(e - 1)) : x;
            boolean hard = e < n && chars.get(e).c == '\n';
            if (hard || e == n) xs[e] = end;
            lines.add(new float[]{s, e, base, size, end});
            if (hard) i = e + 1;
            else if (i >= n) break;
        }
    }

    /** Caret position {x, baseline, size}. */
    float[] caretAt(int k) {
        k = Math.max(0, Math.min(k, n()));
        for (float[] l : lines) {
            if (k >= l[0] && k <= l[1]) {
                boolean last = l == lines.get(lines.size() - 1);
                if (k < l[1] || last || (k < n() && chars.get(k).c == '\n')) return new float[]{k < l[1] ? xs[k] : l[4], l[2], l[3]};
            }
        }
        float[] l = lines.get(lines.size() - 1);
        return new float[]{l[4], l[2], l[3]};
    }

    /** The caret nearest to a point in page coordinates. */
    int caretNear(float px, float py) {
        layout();
        float[] best = null;
        for (float[] l : lines) {
            if (best == null || Math.abs(l[2] + l[3] * 0.3f - py) < Math.abs(best[2] + best[3] * 0.3f - py)) best = l;
        }
        int r = (int) best[0];
        float d = Float.MAX_VALUE;
        for (int k = (int) best[0]; k <= (int) best[1]; k++) {
            float cx = caretAt(k)[0];
            if (Math.abs(cx - px) < d) {
                d = Math.abs(cx - px);
                r = k;
            }
        }
        return r;
    }

    /** Text extent {left, bottom, right, top}. */
    float[] bbox() {
        layout();
        float right = x + 8, bottom = top;
        for (float[] l : lines) {
            right = Math.max(right, l[4]);
            bottom = Math.min(bottom, l[2] - l[3] * 0.25f);
        }
        return new float[]{x, bottom, right, top};
    }

    static void quad(float[] r, float[] out) {
        float[] q = {r[0], r[1], r[2], r[1], r[2], r[3], r[0], r[3]};
        System.arraycopy(q, 0, out, 0, Math.min(out.length, 8));
    }

    /** Line boxes of the characters start..end-1. */
    List<float[]> boxes(int start, int end) {
        layout();
        List<float[]> out = new ArrayList<>();
        for (float[] l : lines) {
            int s = Math.max(start, (int) l[0]), e = Math.min(end, (int) l[1]);
            if (s >= e) continue;
            out.add(new float[]{xs[s], l[2] - l[3] * 0.25f, e < l[1] ? xs[e] : l[4], l[2] + l[3] * 0.85f});
        }
        return out;
    }

    /** The character whose style the caret takes: the one before it, else the first. */
    Ch styleAt(int k) {
        if (chars.isEmpty()) return null;
        return chars.get(Math.max(0, Math.min(k > 0 ? k - 1 : 0, n() - 1)));
    }

    String text(int s, int e) {
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, s); i < Math.min(e, n()); i++) sb.append(chars.get(i).c);
        return sb.toString();
    }

    // ---- edits: each one keeps the state before it for undo
    void save() {
        List<Ch> copy = new ArrayList<>();
        for (Ch c : chars) copy.add(c.copy(c.c));
        undo.push(new Object[]{copy, x, top, width, deleted, caret});
        redo.clear();
        dirty = true;
    }

    private Object[] state() {
        return new Object[]{new ArrayList<>(chars), x, top, width, deleted, caret};
    }

    @SuppressWarnings("unchecked")
    private void restore(Object[] s) {
        chars = (List<Ch>) s[0];
        x = (Float) s[1];
        top = (Float) s[2];
        width = (Float) s[3];
        deleted = (Boolean) s[4];
        caret = (Integer) s[5];
        dirty = true;
    }

    void undo() {
        if (undo.isEmpty()) return;
        redo.push(state());
        restore(undo.pop());
    }

    void redo() {
        if (redo.isEmpty()) return;
        undo.push(state());
        restore(redo.pop());
    }

    // ---- the content operators that draw it
    String ops(Sdk.Doc d, PDResources res) throws IOException {
        layout();
        StringBuilder sb = new StringBuilder("BT\n");
        for (int i = 0; i < n(); i++) {
            Ch c = chars.get(i);
            if (c.c == '\n' || c.c == ' ') continue;
            Sdk.Font f = Sdk.get(c.font, Sdk.Font.class);
            PDFont pf = f == null ? Sdk.std("Helvetica", c.bold, c.italic) : f.writable(d, c.bold, c.italic);
            byte[] b;
            try {
                b = pf.encode(String.valueOf(c.c));
            } catch (IllegalArgumentException | IOException e) {
                continue;
            }
            StringBuilder hex = new StringBuilder();
            for (byte v : b) hex.append(String.format("%02X", v & 0xff));
            sb.append(String.format(Locale.US, "/%s %.2f Tf %.3f %.3f %.3f rg 1 0 0 1 %.3f %.3f Tm <%s> Tj\n",
                    res.add(pf).getName(), c.size, (c.color >> 16 & 0xff) / 255f, (c.color >> 8 & 0xff) / 255f, (c.color & 0xff) / 255f,
                    xs[i], bases[i], hex));
        }
        return sb.append("ET\n").toString();
    }
}
