/*
 * Keeps static, synchronized tables that map long handles to objects and page dictionaries to page
 * state, and builds every operation on PDFBox. open() loads the bytes with a password and returns
 * 0, 3 for a wrong password or 2 for any other failure. render() draws a page through a device
 * matrix such as display() builds, adding a red trial band while the page's mark flag is set.
 * extract() tags each character with the index of the top-level content operator that drew it.
 * edit() parses a page's tokens once and records its image draws, and generate() rewrites the
 * content, dropping or replacing edited operators and appending images and changed paragraphs.
 */
package standin.pdfsdk;

import android.graphics.Bitmap;

import org.apache.fontbox.ttf.OTFParser;
import org.apache.fontbox.ttf.TTFParser;
import org.apache.fontbox.ttf.TrueTypeFont;
import org.apache.pdfbox.contentstream.operator.Operator;
import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSBase;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.pdfparser.PDFStreamParser;
import org.apache.pdfbox.pdfwriter.ContentStreamWriter;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.common.PDStream;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.apache.pdfbox.pdmodel.font.PDFontDescriptor;
import org.apache.pdfbox.pdmodel.font.PDType0Font;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.PDXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.pdfbox.pdmodel.graphics.form.PDTransparencyGroup;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.apache.pdfbox.pdmodel.graphics.state.PDExtendedGraphicsState;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationPopup;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.apache.pdfbox.text.PDFTextStripper;
import org.apache.pdfbox.text.TextPosition;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.GeneralPath;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stands in for the state the proprietary native PDF SDK (libpdfsdk) keeps behind its JNI classes
 * (com.lannorel.pdf.core.*): the handles it gives out, documents (handed on to PDFBox), pages with
 * their trial mark, page text, page edits (images and paragraphs written back into the content),
 * fonts and rendering. The shadows in this package share it; pdfium's stand-in reuses documents and rendering.
 */
final class Sdk {
    private Sdk() {
    }

    // ---- handles: every object the SDK hands out gets one long, kept until released
    private static final Map<Long, Object> objects = new HashMap<>();
    private static final Map<Object, Long> ids = new IdentityHashMap<>();
    private static long next = 0x1000;

    static synchronized long id(Object o) {
        if (o == null) return 0;
        Long h = ids.get(o);
        if (h == null) {
            h = next++;
            ids.put(o, h);
            objects.put(h, o);
        }
        return h;
    }

    static synchronized <T> T get(long h, Class<T> c) {
        Object o = objects.get(h);
        return c.isInstance(o) ? c.cast(o) : null;
    }

    static synchronized void drop(long h) {
        Object o = objects.remove(h);
        if (o != null) ids.remove(o);
    }

    private static final Map<COSDictionary, Page> allPages = new IdentityHashMap<>();

    /** The page state of a page dictionary, if its document is open here. */
    static synchronized Page pageOf(COSDictionary d) {
        return d == null ? null : allPages.get(d);
    }

    // ---- documents and pages
    static final class Doc {
        PDDocument pd;
        String password;
        boolean trial = true; // the SDK's own documents carry the trial mark; pdfium's don't
        byte[] bytes;
        final Map<COSDictionary, Page> pages = new IdentityHashMap<>();
        final Map<Font, PDFont> written = new HashMap<>();
        PDFRenderer renderer;

        Page page(int i) {
            return pd == null || i < 0 || i >= pd.getNumberOfPages() ? null : page(pd.getPage(i));
        }

        synchronized Page page(PDPage p) {
            Page s = pages.get(p.getCOSObject());
            if (s == null) {
                pages.put(p.getCOSObject(), s = new Page(this, p));
                synchronized (Sdk.class) {
                    allPages.put(p.getCOSObject(), s);
                }
            }
            return s;
        }
    }

    static final class Page {
        final Doc doc;
        final PDPage pg;
        boolean mark;
        List<TChar> text;
        Edit edit;
        final Annots annots = new Annots(this);
        final PText ptext = new PText(this);

        Page(Doc doc, PDPage pg) {
            this.doc = doc;
            this.pg = pg;
            mark = doc.trial;
        }

        int index() {
            return doc.pd.getPages().indexOf(pg);
        }

        /** Width and height as shown: the crop box, turned by the page's /Rotate. */
        float width() {
            return rot(pg) % 180 == 0 ? pg.getCropBox().getWidth() : pg.getCropBox().getHeight();
        }

        float height() {
            return rot(pg) % 180 == 0 ? pg.getCropBox().getHeight() : pg.getCropBox().getWidth();
        }

        /** The trial band: across the top of the crop box, in page coordinates. */
        Rectangle2D markRect() {
            PDRectangle c = pg.getCropBox();
            return new Rectangle2D.Float(c.getLowerLeftX() + 12, c.getUpperRightY() - 40, c.getWidth() - 24, 24);
        }
    }

    /** The annotation list of a page (PDFCore.loadAnnotationList): the page's /Annots. */
    static final class Annots {
        final Page page;

        Annots(Page page) {
            this.page = page;
        }

        COSArray array() {
            COSBase a = page.pg.getCOSObject().getDictionaryObject(COSName.ANNOTS);
            if (!(a instanceof COSArray)) page.pg.getCOSObject().setItem(COSName.ANNOTS, a = new COSArray());
            return (COSArray) a;
        }

        List<COSDictionary> list() {
            COSArray a = array();
            List<COSDictionary> l = new ArrayList<>();
            for (int i = 0; i < a.size(); i++) if (a.getObject(i) instanceof COSDictionary) l.add((COSDictionary) a.getObject(i));
            return l;
        }

        void remove(COSDictionary d) {
            COSArray a = array();
            for (int i = a.size() - 1; i >= 0; i--) if (a.getObject(i) == d) a.remove(i);
        }
    }

    /** The text of a page (PDFCore.getPageTextPage) with its search state. */
    static final class PText {
        final Page page;
        String query;
        int flags;
        final List<int[]> matches = new ArrayList<>();
        int cur = -1;
        List<float[]> sel = new ArrayList<>();

        PText(Page page) {
            this.page = page;
        }
    }

    static int rot(PDPage p) {
        return ((p.getRotation() % 360) + 360) % 360;
    }

    /** Opens a document from bytes; returns PDFCore's PDF_OPEN_ERROR_* code. */
    static int open(Doc d, byte[] bytes, String password) {
        d.bytes = bytes;
        d.password = password;
        try {
            d.pd = PDDocument.load(bytes, password == null ? "" : password);
            d.renderer = new PDFRenderer(d.pd);
            for (PDPage p : d.pd.getPages()) {
                for (PDAnnotation a : p.getAnnotations()) {
                    if (a.getAppearance() == null && !(a instanceof PDAnnotationPopup)) a.constructAppearances(d.pd);
                }
            }
            return 0;
        } catch (org.apache.pdfbox.pdmodel.encryption.InvalidPasswordException e) {
            return 3;
        } catch (IOException | RuntimeException e) {
            return 2;
        }
    }

    // ---- matrices: page space (points, origin bottom-left) to device space (pixels, origin top-left)

    /** PDFBox's own page transform at scale 1 (crop box, /Rotate, y flipped). */
    static AffineTransform base(PDPage p) {
        PDRectangle c = p.getCropBox();
        int r = rot(p);
        AffineTransform b = new AffineTransform();
        if (r == 90) b.translate(c.getHeight(), 0);
        else if (r == 270) b.translate(0, c.getWidth());
        else if (r == 180) b.translate(c.getWidth(), c.getHeight());
        if (r != 0) b.rotate(Math.toRadians(r));
        b.translate(0, c.getHeight());
        b.scale(1, -1);
        b.translate(-c.getLowerLeftX(), -c.getLowerLeftY());
        return b;
    }

    /** The display matrix of a page shown in the device rect (left, top, width, height), turned rotate quarter turns. */
    static AffineTransform display(Page p, float left, float top, float width, float height, int rotate) {
        float w = p.width(), h = p.height(), right = left + width, bottom = top + height;
        float x0, y0, x1, y1, x2, y2;
        switch (((rotate % 4) + 4) % 4) {
            case 1: x0 = left; y0 = top; x1 = right; y1 = top; x2 = left; y2 = bottom; break;
            case 2: x0 = right; y0 = top; x1 = right; y1 = bottom; x2 = left; y2 = top; break;
            case 3: x0 = right; y0 = bottom; x1 = left; y1 = bottom; x2 = right; y2 = top; break;
            default: x0 = left; y0 = bottom; x1 = left; y1 = top; x2 = right; y2 = bottom; break;
        }
        AffineTransform m = new AffineTransform((x2 - x0) / w, (y2 - y0) / w, (x1 - x0) / h, (y1 - y0) / h, x0, y0);
        AffineTransform up = new AffineTransform(1, 0, 0, -1, 0, h); // page in y-up (0..w, 0..h)
        up.concatenate(base(p.pg));
        m.concatenate(up);
        return m;
    }

    static AffineTransform inverse(AffineTransform t) {
        try {
            return t.createInverse();
        } catch (NoninvertibleTransformException e) {
            return new AffineTransform();
        }
    }

    // ---- rendering

    /** Renders the page (content, annotations, and the trial mark while the page carries it) into img through dev. */
    static void render(Page p, BufferedImage img, AffineTransform dev, Rectangle clip, boolean annots) {
        synchronized (p.doc) {
            Graphics2D g = img.createGraphics();
            try {
                if (clip != null) g.clip(clip);
                g.setBackground(Color.WHITE);
                AffineTransform t = new AffineTransform(dev);
                t.concatenate(inverse(base(p.pg)));
                g.transform(t);
                p.doc.renderer.setAnnotationsFilter(a -> annots && !(a instanceof PDAnnotationPopup));
                p.doc.renderer.renderPageToGraphics(p.index(), g, 1f);
                if (p.mark) drawMark(p, img, dev, clip);
            } catch (IOException e) {
                // a page that can't be drawn stays as cleared
            } finally {
                g.dispose();
            }
        }
    }

    /** Renders a page's annotations (or just one) over img through dev: PDFBox draws their appearance streams. */
    static void renderAnnots(Page p, BufferedImage img, AffineTransform dev, COSDictionary only) {
        synchronized (p.doc) {
            try {
                PDDocument tmp = new PDDocument();
                PDPage tp = new PDPage(p.pg.getMediaBox());
                tp.setCropBox(p.pg.getCropBox());
                tp.setRotation(p.pg.getRotation());
                COSArray a = new COSArray();
                for (COSDictionary d : p.annots.list()) if (only == null || only == d) a.add(d);
                tp.getCOSObject().setItem(COSName.ANNOTS, a);
                tmp.addPage(tp);
                BufferedImage layer = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
                Graphics2D g = layer.createGraphics();
                g.setBackground(new Color(0, 0, 0, 0));
                AffineTransform t = new AffineTransform(dev);
                t.concatenate(inverse(base(p.pg)));
                g.transform(t);
                PDFRenderer r = new PDFRenderer(tmp);
                r.setAnnotationsFilter(x -> !(x instanceof PDAnnotationPopup));
                r.renderPageToGraphics(0, g, 1f);
                g.dispose();
                g = img.createGraphics();
                g.drawImage(layer, 0, 0, null);
                g.dispose();
            } catch (IOException ignored) {
            }
        }
    }

    private static void drawMark(Page p, BufferedImage img, AffineTransform dev, Rectangle clip) throws IOException {
        Graphics2D g = img.createGraphics();
        if (clip != null) g.clip(clip);
        g.transform(dev);
        Rectangle2D r = p.markRect();
        g.setColor(new Color(255, 0, 0, 40));
        g.fill(r);
        g.setColor(new Color(220, 0, 0));
        String s = "PDF SDK trial version";
        float size = 14, x = (float) r.getX() + 8, y = (float) r.getY() + 7;
        PDType1Font f = PDType1Font.HELVETICA_BOLD;
        for (char c : s.toCharArray()) {
            String name = f.getEncoding().getName(c);
            GeneralPath gp = f.getPath(name);
            AffineTransform at = new AffineTransform(size / 1000, 0, 0, size / 1000, x, y);
            g.fill(at.createTransformedShape(gp));
            x += f.getWidth(c) / 1000 * size;
        }
        g.dispose();
    }

    /** Copies an SDK bitmap into an Android bitmap (as far as both reach). */
    static void toBitmap(BufferedImage img, Bitmap dst) {
        int w = Math.min(img.getWidth(), dst.getWidth()), h = Math.min(img.getHeight(), dst.getHeight());
        if (w <= 0 || h <= 0) return;
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        dst.setPixels(px, 0, w, 0, 0, w, h);
    }

    // ---- page text: the characters with their boxes in page coordinates, '\n' and ' ' between lines and words

    static final class TChar {
        final char c;
        final float l, b, r, t, base, size;
        final int op, color;
        final PDFont font;

        TChar(char c, float l, float b, float r, float t, float base, float size, int op, int color, PDFont font) {
            this.c = c;
            this.l = l;
            this.b = b;
            this.r = r;
            this.t = t;
            this.base = base;
            this.size = size;
            this.op = op;
            this.color = color;
            this.font = font;
        }

        boolean box() {
            return r > l;
        }
    }

    static List<TChar> text(Page p) {
        synchronized (p.doc) {
            if (p.text == null) p.text = extract(p);
            return p.text;
        }
    }

    /** Extracts the page's characters; each knows the top-level content operator that drew it. */
    static List<TChar> extract(final Page p) {
        final List<TChar> out = new ArrayList<>();
        try {
            PDFTextStripper s = new PDFTextStripper() {
                int depth, nested, op = -1;
                final Map<TextPosition, int[]> info = new IdentityHashMap<>();

                @Override
                public void processOperator(String name, List<COSBase> args) throws IOException {
                    nested++; // an operator run by another (T* runs Td, ' runs T* and Tj): not one of the content's own
                    try {
                        super.processOperator(name, args);
                    } finally {
                        nested--;
                    }
                }

                @Override
                protected void processOperator(Operator o, List<COSBase> args) throws IOException {
                    if (depth == 0 && nested == 0) op++;
                    super.processOperator(o, args);
                }

                @Override
                public void showForm(PDFormXObject f) throws IOException {
                    depth++;
                    try {
                        super.showForm(f);
                    } finally {
                        depth--;
                    }
                }

                @Override
                public void showTransparencyGroup(PDTransparencyGroup f) throws IOException {
                    depth++;
                    try {
                        super.showTransparencyGroup(f);
                    } finally {
                        depth--;
                    }
                }

                @Override
                protected void processTextPosition(TextPosition t) {
                    int color = 0xFF000000;
                    try {
                        color |= getGraphicsState().getNonStrokingColor().toRGB();
                    } catch (IOException | RuntimeException ignored) {
                    }
                    info.put(t, new int[]{depth == 0 ? op : -1, color});
                    super.processTextPosition(t);
                }

                @Override
                protected void writeString(String text, List<TextPosition> ps) {
                    for (TextPosition t : ps) {
                        String u = t.getUnicode();
                        if (u == null || u.isEmpty()) continue;
                        int[] in = info.get(t);
                        float size = t.getFontSizeInPt(), x = t.getTextMatrix().getTranslateX(), y = t.getTextMatrix().getTranslateY();
                        float w = t.getWidthDirAdj() / u.length();
                        for (int i = 0; i < u.length(); i++) {
                            float l = x + i * w;
                            out.add(new TChar(u.charAt(i), l, y - 0.2f * size, l + Math.max(w, 0.1f), y + 0.8f * size, y, size,
                                    in == null ? -1 : in[0], in == null ? 0xFF000000 : in[1], t.getFont()));
                        }
                    }
                }

                @Override
                protected void writeWordSeparator() {
                    out.add(new TChar(' ', 0, 0, 0, 0, 0, 0, -1, 0, null));
                }

                @Override
                protected void writeLineSeparator() {
                    out.add(new TChar('\n', 0, 0, 0, 0, 0, 0, -1, 0, null));
                }
            };
            s.setSortByPosition(true);
            int i = p.index() + 1;
            s.setStartPage(i);
            s.setEndPage(i);
            s.getText(p.doc.pd);
        } catch (IOException | RuntimeException e) {
            // no text
        }
        while (!out.isEmpty() && !out.get(out.size() - 1).box()) out.remove(out.size() - 1);
        return out;
    }

    static String chars(List<TChar> t, int start, int end) {
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(0, start); i < Math.min(end, t.size()); i++) sb.append(t.get(i).c);
        return sb.toString();
    }

    /** Line boxes {left, bottom, right, top} of the characters start..end-1. */
    static List<float[]> boxes(List<TChar> t, int start, int end) {
        List<float[]> out = new ArrayList<>();
        float[] cur = null;
        float base = 0;
        for (int i = Math.max(0, start); i < Math.min(end, t.size()); i++) {
            TChar c = t.get(i);
            if (!c.box()) continue;
            if (cur != null && Math.abs(c.base - base) < c.size / 2 && c.l >= cur[0] - c.size) {
                cur[0] = Math.min(cur[0], c.l);
                cur[1] = Math.min(cur[1], c.b);
                cur[2] = Math.max(cur[2], c.r);
                cur[3] = Math.max(cur[3], c.t);
            } else {
                out.add(cur = new float[]{c.l, c.b, c.r, c.t});
                base = c.base;
            }
        }
        return out;
    }

    // ---- page edits: images (page objects) and paragraphs (page graph), written back by generateContentPage

    static final class Img {
        PDImageXObject x;
        AffineTransform m0, m; // the CTM where the page's content drew it (null when added), and its place now
        int op = -1;
        Rectangle2D clip;
        float alpha = 1;

        Img copy() {
            Img i = new Img();
            i.x = x;
            i.m0 = m0 == null ? null : new AffineTransform(m0);
            i.m = new AffineTransform(m);
            i.op = op;
            i.clip = clip == null ? null : (Rectangle2D) clip.clone();
            i.alpha = alpha;
            return i;
        }

        Rectangle2D bbox() {
            Rectangle2D r = m.createTransformedShape(new Rectangle2D.Float(0, 0, 1, 1)).getBounds2D();
            return clip == null ? r : r.createIntersection(clip);
        }
    }

    static final class Edit {
        List<Object> tokens;
        final Set<Integer> imageOps = new HashSet<>();
        final List<Img> imgs = new ArrayList<>();
        List<TChar> chars;
        List<Para> paras;
    }

    /** The page's original content, read once before its first edit. */
    static Edit edit(Page p) {
        synchronized (p.doc) {
            if (p.edit != null) return p.edit;
            Edit e = new Edit();
            e.tokens = new ArrayList<>();
            try {
                PDFStreamParser ps = new PDFStreamParser(p.pg);
                ps.parse();
                e.tokens = ps.getTokens();
            } catch (IOException | RuntimeException ignored) {
            }
            Deque<AffineTransform> stack = new ArrayDeque<>();
            AffineTransform ctm = new AffineTransform();
            List<COSBase> args = new ArrayList<>();
            PDResources res = p.pg.getResources();
            int op = -1;
            for (Object t : e.tokens) {
                if (t instanceof COSBase) {
                    args.add((COSBase) t);
                    continue;
                }
                op++;
                String n = ((Operator) t).getName();
                if ("q".equals(n)) stack.push(new AffineTransform(ctm));
                else if ("Q".equals(n) && !stack.isEmpty()) ctm = stack.pop();
                else if ("cm".equals(n) && args.size() == 6) ctm.concatenate(new AffineTransform(num(args, 0), num(args, 1), num(args, 2), num(args, 3), num(args, 4), num(args, 5)));
                else if ("Do".equals(n) && args.size() == 1 && args.get(0) instanceof COSName && res != null) {
                    try {
                        PDXObject x = res.getXObject((COSName) args.get(0));
                        if (x instanceof PDImageXObject) {
                            Img i = new Img();
                            i.x = (PDImageXObject) x;
                            i.m0 = new AffineTransform(ctm);
                            i.m = new AffineTransform(ctm);
                            i.op = op;
                            e.imgs.add(i);
                            e.imageOps.add(op);
                        }
                    } catch (IOException ignored) {
                    }
                }
                args.clear();
            }
            e.chars = extract(p);
            return p.edit = e;
        }
    }

    private static float num(List<COSBase> a, int i) {
        return a.get(i) instanceof COSNumber ? ((COSNumber) a.get(i)).floatValue() : 0;
    }

    /** Writes the page's content again: the original, less the edited text and images, plus them as they are now. */
    static void generate(Page p) {
        Edit e = p.edit;
        if (e == null) return;
        synchronized (p.doc) {
            try {
                PDResources res = p.pg.getResources();
                if (res == null) p.pg.setResources(res = new PDResources());
                Set<Integer> drop = new HashSet<>(e.imageOps);
                Map<Integer, String> repl = new HashMap<>();
                StringBuilder pre = new StringBuilder(), post = new StringBuilder();
                int last = -1;
                for (Img i : e.imgs) {
                    if (i.op >= 0 && i.op > last && e.imageOps.contains(i.op)) {
                        repl.put(i.op, imgOps(i, res, i.m0));
                        last = i.op;
                    } else {
                        (last < 0 ? pre : post).append(imgOps(i, res, null));
                    }
                }
                if (e.paras != null) {
                    for (Para a : e.paras) {
                        if (!a.dirty) continue;
                        drop.addAll(a.ops);
                        if (!a.deleted) post.append(a.ops(p.doc, res));
                    }
                }
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                out.write(("q\n" + pre + "Q\nq\n").getBytes("ISO-8859-1"));
                ContentStreamWriter w = new ContentStreamWriter(out);
                List<Object> args = new ArrayList<>();
                int op = -1;
                for (Object t : e.tokens) {
                    if (!(t instanceof Operator)) {
                        args.add(t);
                        continue;
                    }
                    op++;
                    String n = ((Operator) t).getName();
                    if (repl.containsKey(op)) {
                        out.write(repl.get(op).getBytes("ISO-8859-1"));
                    } else if (drop.contains(op)) {
                        if ("'".equals(n)) out.write("T*\n".getBytes("ISO-8859-1"));
                        if ("\"".equals(n) && args.size() == 3) {
                            w.writeTokens(args.get(0), Operator.getOperator("Tw"), args.get(1), Operator.getOperator("Tc"), Operator.getOperator("T*"));
                        }
                    } else {
                        w.writeTokens(args);
                        w.writeToken((Operator) t);
                    }
                    args.clear();
                }
                out.write(("\nQ\n" + post).getBytes("ISO-8859-1"));
                p.pg.setContents(new PDStream(p.doc.pd, new ByteArrayInputStream(out.toByteArray())));
                p.text = null;
            } catch (IOException ignored) {
            }
        }
    }

    private static String imgOps(Img i, PDResources res, AffineTransform m0) {
        StringBuilder sb = new StringBuilder("q\n");
        if (m0 != null) sb.append(cm(inverse(m0)));
        if (i.clip != null) sb.append(String.format(Locale.US, "%.3f %.3f %.3f %.3f re W n\n", i.clip.getX(), i.clip.getY(), i.clip.getWidth(), i.clip.getHeight()));
        sb.append(cm(i.m));
        if (i.alpha < 1) {
            PDExtendedGraphicsState gs = new PDExtendedGraphicsState();
            gs.setNonStrokingAlphaConstant(i.alpha);
            sb.append('/').append(res.add(gs).getName()).append(" gs\n");
        }
        return sb.append('/').append(res.add(i.x).getName()).append(" Do\nQ\n").toString();
    }

    private static String cm(AffineTransform t) {
        double[] m = new double[6];
        t.getMatrix(m);
        return String.format(Locale.US, "%.5f %.5f %.5f %.5f %.4f %.4f cm\n", m[0], m[1], m[2], m[3], m[4], m[5]);
    }

    // ---- fonts: the standard 14, fonts of a folder (device fonts), and the fonts a page's text uses

    static final class Font {
        PDFont pdf;        // standard 14 or the page's font
        String path;       // a font file of a folder
        TrueTypeFont ttf;
        String base, family, face;
        boolean bold, italic, fixed;
        int charset, type = 1;
        final List<Integer> charsets = new ArrayList<>();

        /** Glyph width in 1/1000 em. */
        float width(char c) {
            try {
                if (ttf != null) {
                    int g = ttf.getUnicodeCmapLookup().getGlyphId(c);
                    return ttf.getAdvanceWidth(g) * 1000f / ttf.getUnitsPerEm();
                }
                byte[] b = pdf.encode(String.valueOf(c));
                return pdf.getWidth(pdf.readCode(new ByteArrayInputStream(b)));
            } catch (IOException | RuntimeException e) {
                return c >= 0x2E80 ? 1000 : 500;
            }
        }

        boolean has(char c) {
            try {
                if (ttf != null) return ttf.getUnicodeCmapLookup().getGlyphId(c) != 0;
                pdf.encode(String.valueOf(c));
                return true;
            } catch (IOException | RuntimeException e) {
                return false;
            }
        }

        float ascent() {
            try {
                if (ttf != null) return ttf.getHorizontalHeader().getAscender() * 1000f / ttf.getUnitsPerEm();
                PDFontDescriptor fd = pdf.getFontDescriptor();
                if (fd != null && fd.getAscent() > 0) return fd.getAscent();
            } catch (IOException | RuntimeException ignored) {
            }
            return 800;
        }

        float descent() {
            try {
                if (ttf != null) return ttf.getHorizontalHeader().getDescender() * 1000f / ttf.getUnitsPerEm();
                PDFontDescriptor fd = pdf.getFontDescriptor();
                if (fd != null && fd.getDescent() < 0) return fd.getDescent();
            } catch (IOException | RuntimeException ignored) {
            }
            return -200;
        }

        int flags() {
            try {
                if (pdf != null && pdf.getFontDescriptor() != null) return pdf.getFontDescriptor().getFlags();
            } catch (RuntimeException ignored) {
            }
            return (fixed ? 1 : 0) | 32 | (italic ? 64 : 0) | (bold ? 0x40000 : 0);
        }

        /** The font written into content for this font, bold and italic as asked. */
        PDFont writable(Doc d, boolean b, boolean i) throws IOException {
            if (path != null && d != null) {
                PDFont f = d.written.get(this);
                if (f == null) d.written.put(this, f = PDType0Font.load(d.pd, new File(path)));
                return f;
            }
            return std(family, b || bold, i || italic);
        }
    }

    private static final Map<String, Font> stdFonts = new HashMap<>();
    private static final Map<Object, Font> pageFonts = new IdentityHashMap<>();

    static PDType1Font std(String name, boolean b, boolean i) {
        String n = name == null ? "" : name.replace(" ", "");
        if (n.startsWith("Symbol")) return PDType1Font.SYMBOL;
        if (n.startsWith("Zapf")) return PDType1Font.ZAPF_DINGBATS;
        b |= n.contains("Bold");
        i |= n.contains("Italic") || n.contains("Oblique");
        if (n.startsWith("Times")) return b ? (i ? PDType1Font.TIMES_BOLD_ITALIC : PDType1Font.TIMES_BOLD) : (i ? PDType1Font.TIMES_ITALIC : PDType1Font.TIMES_ROMAN);
        if (n.startsWith("Courier")) return b ? (i ? PDType1Font.COURIER_BOLD_OBLIQUE : PDType1Font.COURIER_BOLD) : (i ? PDType1Font.COURIER_OBLIQUE : PDType1Font.COURIER);
        return b ? (i ? PDType1Font.HELVETICA_BOLD_OBLIQUE : PDType1Font.HELVETICA_BOLD) : (i ? PDType1Font.HELVETICA_OBLIQUE : PDType1Font.HELVETICA);
    }

    /** One of the standard 14 fonts, by (a name close to) its name. */
    static synchronized Font stdFont(String name) {
        PDType1Font f = std(name, false, false);
        Font s = stdFonts.get(f.getName());
        if (s == null) {
            s = new Font();
            s.pdf = f;
            s.base = s.face = f.getName();
            s.family = f.getName().split("-")[0];
            s.bold = s.base.contains("Bold");
            s.italic = s.base.contains("Italic") || s.base.contains("Oblique");
            s.fixed = s.family.equals("Courier");
            stdFonts.put(f.getName(), s);
        }
        return s;
    }

    /** The font a page's text is drawn with. */
    static synchronized Font pageFont(PDFont f) {
        if (f == null) return stdFont("Helvetica");
        Font s = pageFonts.get(f.getCOSObject());
        if (s == null) {
            s = new Font();
            s.pdf = f;
            String n = f.getName() == null ? "Helvetica" : f.getName();
            if (n.length() > 7 && n.charAt(6) == '+') n = n.substring(7);
            s.base = s.face = n;
            s.family = n.split("[-,]")[0];
            String l = n.toLowerCase(Locale.US);
            s.bold = l.contains("bold") || l.contains("black") || l.contains("heavy");
            s.italic = l.contains("italic") || l.contains("oblique");
            s.type = f instanceof PDType0Font ? 4 : f instanceof org.apache.pdfbox.pdmodel.font.PDTrueTypeFont ? 2 : f instanceof org.apache.pdfbox.pdmodel.font.PDType3Font ? 3 : 1;
            pageFonts.put(f.getCOSObject(), s);
        }
        return s;
    }

    /** A font file (.ttf/.otf) of a font folder, with its names, style and charsets. */
    static Font fileFont(File file) {
        try {
            TrueTypeFont t = file.getName().toLowerCase(Locale.US).endsWith(".otf") ? new OTFParser().parse(file) : new TTFParser().parse(file);
            Font s = new Font();
            s.path = file.getAbsolutePath();
            s.ttf = t;
            s.type = 2;
            s.family = t.getNaming() != null && t.getNaming().getFontFamily() != null ? t.getNaming().getFontFamily() : file.getName();
            s.base = s.face = t.getName() != null ? t.getName() : s.family;
            long pages = 1;
            if (t.getOS2Windows() != null) {
                int sel = t.getOS2Windows().getFsSelection();
                s.italic = (sel & 1) != 0;
                s.bold = (sel & 32) != 0 || t.getOS2Windows().getWeightClass() >= 600;
                pages = t.getOS2Windows().getCodePageRange1();
            }
            s.fixed = t.getPostScript() != null && t.getPostScript().getIsFixedPitch() != 0;
            // OS/2 code page bits: Latin 1, Latin 2, Japanese, Simplified Chinese, Korean, Traditional Chinese
            int[][] cp = {{0, 0}, {1, 238}, {17, 128}, {18, 134}, {19, 129}, {20, 136}};
            for (int[] c : cp) if ((pages >> c[0] & 1) != 0) s.charsets.add(c[1]);
            if (s.charsets.isEmpty()) s.charsets.add(0);
            s.charset = s.charsets.get(0);
            return s;
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    /** Every font file read so far from a font folder. */
    static final List<Font> folderFonts = new ArrayList<>();
}
