package standin.pdfsdk;

import com.lannorel.pdf.core.annots.PDFAnnotation;

import org.apache.pdfbox.cos.COSArray;
import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.cos.COSFloat;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.cos.COSNumber;
import org.apache.pdfbox.cos.COSStream;
import org.apache.pdfbox.cos.COSString;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceDictionary;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAppearanceStream;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.geom.AffineTransform;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the native side of com.lannorel.pdf.core.annots.PDFAnnotation (libpdfsdk). Annotations
 * are the page's PDF annotations (PDFBox COS dictionaries), so what is set here is what the saved file
 * holds; a handle names one annotation dictionary (the SDK's annotation and its handler alike), and
 * an annotation list is a page's /Annots. Colours are the SDK's COLORREF (r | g << 8 | b << 16).
 */
@Implements(PDFAnnotation.class)
public class ShadowPDFAnnotation {
    static final String[] TYPES = {"", "Text", "Link", "FreeText", "Line", "Square", "Circle", "Polygon", "PolyLine", "Ink",
            "Highlight", "Underline", "Squiggly", "StrikeOut", "Caret", "Stamp", "Popup", "FileAttachment", "Sound", "Movie",
            "Widget", "Screen", "PrinterMark", "TrapNet", "Watermark", "3D"};
    private static final COSName SUBTYPE = COSName.getPDFName("SdkSubType"), DATA = COSName.getPDFName("SdkData"),
            ID = COSName.getPDFName("SdkID"), QUADS = COSName.getPDFName("QuadPoints"), INK = COSName.getPDFName("InkList");
    /** The paragraph a free-text annotation is edited through (startEditText). */
    static final Map<COSDictionary, Para> texts = new HashMap<>();

    static COSDictionary d(long h) {
        return Sdk.get(h, COSDictionary.class);
    }

    static Sdk.Annots list(long h) {
        Sdk.Annots a = Sdk.get(h, Sdk.Annots.class);
        if (a == null && Sdk.get(h, Sdk.Page.class) != null) a = Sdk.get(h, Sdk.Page.class).annots;
        return a;
    }

    static int type(COSDictionary d) {
        String s = d.getNameAsString(COSName.SUBTYPE);
        for (int i = 1; i < TYPES.length; i++) if (TYPES[i].equals(s)) return i;
        return 0;
    }

    static boolean quads(COSDictionary d) {
        int t = type(d);
        return t >= 10 && t <= 13;
    }

    static float[] rect(COSDictionary d) {
        COSArray a = d.getCOSArray(COSName.RECT);
        if (a == null || a.size() < 4) return new float[4];
        float[] r = a.toFloatArray();
        return new float[]{Math.min(r[0], r[2]), Math.min(r[1], r[3]), Math.max(r[0], r[2]), Math.max(r[1], r[3])};
    }

    static void setRect(COSDictionary d, float l, float b, float r, float t) {
        COSArray a = new COSArray();
        a.setFloatArray(new float[]{Math.min(l, r), Math.min(b, t), Math.max(l, r), Math.max(b, t)});
        d.setItem(COSName.RECT, a);
    }

    static float[][] ink(COSDictionary d) {
        COSArray a = d.getCOSArray(INK);
        List<float[]> l = new ArrayList<>();
        for (int i = 0; a != null && i < a.size(); i++) if (a.getObject(i) instanceof COSArray) l.add(((COSArray) a.getObject(i)).toFloatArray());
        return l.toArray(new float[0][]);
    }

    static void setInk(COSDictionary d, List<float[]> strokes) {
        COSArray a = new COSArray();
        float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
        for (float[] s : strokes) {
            COSArray c = new COSArray();
            c.setFloatArray(s);
            a.add(c);
            for (int i = 0; i + 1 < s.length; i += 2) {
                l = Math.min(l, s[i]);
                r = Math.max(r, s[i]);
                b = Math.min(b, s[i + 1]);
                t = Math.max(t, s[i + 1]);
            }
        }
        d.setItem(INK, a);
        float w = width(d) / 2f + 1;
        if (l <= r) setRect(d, l - w, b - w, r + w, t + w);
    }

    static List<float[]> inkList(COSDictionary d) {
        List<float[]> l = new ArrayList<>();
        for (float[] s : ink(d)) l.add(s);
        return l;
    }

    static int width(COSDictionary d) {
        COSDictionary bs = d.getCOSDictionary(COSName.BS);
        if (bs != null) return bs.getInt(COSName.W, 1);
        COSArray b = d.getCOSArray(COSName.BORDER);
        return b != null && b.size() > 2 && b.getObject(2) instanceof COSNumber ? ((COSNumber) b.getObject(2)).intValue() : 1;
    }

    static COSArray rgb(int colorref) {
        COSArray a = new COSArray();
        a.setFloatArray(new float[]{(colorref & 0xff) / 255f, (colorref >> 8 & 0xff) / 255f, (colorref >> 16 & 0xff) / 255f});
        return a;
    }

    static int colorref(COSArray a) {
        if (a == null || a.size() < 3) return 0;
        float[] c = a.toFloatArray();
        return Math.round(c[0] * 255) | Math.round(c[1] * 255) << 8 | Math.round(c[2] * 255) << 16;
    }

    /** Applies a point transform to every point the annotation has (rect, quads, ink strokes). */
    static void transform(COSDictionary d, AffineTransform t) {
        float[] r = rect(d);
        float[] c = {r[0], r[1], r[2], r[3]};
        t.transform(c, 0, c, 0, 2);
        setRect(d, c[0], c[1], c[2], c[3]);
        COSArray q = d.getCOSArray(QUADS);
        if (q != null) {
            float[] v = q.toFloatArray();
            t.transform(v, 0, v, 0, v.length / 2);
            q.setFloatArray(v);
        }
        if (d.getCOSArray(INK) != null) {
            List<float[]> l = inkList(d);
            for (float[] s : l) t.transform(s, 0, s, 0, s.length / 2);
            setInk(d, l);
        }
        Para p = texts.get(d);
        if (p != null) {
            float[] o = {p.x, p.top, p.x + p.width, p.top};
            t.transform(o, 0, o, 0, 2);
            p.x = o[0];
            p.top = o[1];
            p.width = Math.abs(o[2] - o[0]);
        }
    }

    // ---- the annotation list of a page
    @Implementation
    protected int countAnnotationList(long listPtr) {
        Sdk.Annots l = list(listPtr);
        return l == null ? 0 : l.list().size();
    }

    @Implementation
    protected long getAnnotation(long listPtr, int index) {
        Sdk.Annots l = list(listPtr);
        List<COSDictionary> a = l == null ? null : l.list();
        return a == null || index < 0 || index >= a.size() ? 0 : Sdk.id(a.get(index));
    }

    @Implementation
    protected int getAnnotationIndex(long listPtr, long annot) {
        Sdk.Annots l = list(listPtr);
        return l == null ? -1 : l.list().indexOf(d(annot));
    }

    @Implementation
    protected long getAnnotationHandler(long annot) {
        return d(annot) == null ? 0 : annot;
    }

    @Implementation
    protected long addAnnotation(long listPtr, int type) {
        Sdk.Annots l = list(listPtr);
        if (l == null || type <= 0 || type >= TYPES.length) return 0;
        COSDictionary d = new COSDictionary();
        d.setItem(COSName.TYPE, COSName.ANNOT);
        d.setName(COSName.SUBTYPE, TYPES[type]);
        setRect(d, 0, 0, 0, 0);
        d.setItem(COSName.P, l.page.pg.getCOSObject());
        d.setInt(COSName.F, 4);
        l.array().add(d);
        return Sdk.id(d);
    }

    /** Puts an annotation (known by its handler) back into the list at index, with its popup. */
    @Implementation
    protected long AddAnnotationByHandler(long listPtr, int index, long handler) {
        Sdk.Annots l = list(listPtr);
        COSDictionary d = d(handler);
        if (l == null || d == null) return 0;
        List<COSDictionary> a = l.list();
        if (!a.contains(d)) {
            l.array().add(Math.max(0, Math.min(index, a.size())), d);
            COSDictionary pop = d.getCOSDictionary(COSName.POPUP);
            if (pop != null && !a.contains(pop)) l.array().add(pop);
        }
        return handler;
    }

    @Implementation
    protected void removeAnnotation(long listPtr, long annot) {
        Sdk.Annots l = list(listPtr);
        COSDictionary d = d(annot);
        if (l == null || d == null) return;
        l.remove(d);
        if (d.getCOSDictionary(COSName.POPUP) != null) l.remove(d.getCOSDictionary(COSName.POPUP));
    }

    /** The topmost annotation whose rect holds the point (page coordinates); popups and links are not picked. */
    @Implementation
    protected long getAnnotationAt(long listPtr, float x, float y) {
        Sdk.Annots l = list(listPtr);
        if (l == null) return 0;
        List<COSDictionary> a = l.list();
        for (int i = a.size() - 1; i >= 0; i--) {
            COSDictionary d = a.get(i);
            int t = type(d);
            if (t == 16 || t == 2 || t == 20 || (d.getInt(COSName.F, 0) & 34) != 0) continue;
            float[] r = rect(d);
            if (x >= r[0] - 2 && x <= r[2] + 2 && y >= r[1] - 2 && y <= r[3] + 2) return Sdk.id(d);
        }
        return 0;
    }

    @Implementation
    protected int isPointInEditArea(long annot, float x, float y) {
        COSDictionary d = d(annot);
        if (d == null || type(d) != 3) return 0;
        float[] r = rect(d);
        return x >= r[0] && x <= r[2] && y >= r[1] && y <= r[3] ? 1 : 0;
    }

    // ---- what an annotation is
    @Implementation
    protected int getAnnotationType(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : type(d);
    }

    @Implementation
    protected void setAnnotationSubType(long annot, int subtype) {
        COSDictionary d = d(annot);
        if (d != null) d.setInt(SUBTYPE, subtype);
    }

    @Implementation
    protected int getAnnotationSubType(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : d.getInt(SUBTYPE, 0);
    }

    /** {left, bottom, right, top} in page coordinates. */
    @Implementation
    protected void getAnnotationRect(long annot, float[] rects) {
        COSDictionary d = d(annot);
        if (d != null && rects != null) System.arraycopy(rect(d), 0, rects, 0, Math.min(4, rects.length));
    }

    // ---- properties
    @Implementation
    protected void setAnnotationName(long annot, String name) {
        COSDictionary d = d(annot);
        if (d != null) d.setString(COSName.NM, name);
    }

    @Implementation
    protected void setAuthor(long annot, String author) {
        COSDictionary d = d(annot);
        if (d != null) d.setString(COSName.T, author);
    }

    /** which 0: creation date, otherwise: modification date. */
    @Implementation
    protected void setDate(long annot, String date, int which) {
        COSDictionary d = d(annot);
        if (d != null && date != null) d.setItem(which == 0 ? COSName.CREATION_DATE : COSName.M, new COSString(date));
    }

    @Implementation
    protected void setAnnotationFlags(long annot, int flags) {
        COSDictionary d = d(annot);
        if (d != null) d.setInt(COSName.F, flags);
    }

    @Implementation
    protected void setColor(long annot, int color) {
        COSDictionary d = d(annot);
        if (d != null) d.setItem(COSName.C, rgb(color));
    }

    @Implementation
    protected int getColor(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : colorref(d.getCOSArray(COSName.C));
    }

    @Implementation
    protected void setFillColor(long annot, int color) {
        COSDictionary d = d(annot);
        if (d != null) d.setItem(COSName.IC, rgb(color));
    }

    @Implementation
    protected void setOpacity(long annot, float opacity) {
        COSDictionary d = d(annot);
        if (d != null) d.setItem(COSName.CA, new COSFloat(opacity));
    }

    @Implementation
    protected float getOpacity(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : d.getFloat(COSName.CA, 1);
    }

    @Implementation
    protected void setBorderWidth(long annot, int width) {
        COSDictionary d = d(annot);
        if (d == null) return;
        COSDictionary bs = d.getCOSDictionary(COSName.BS);
        if (bs == null) d.setItem(COSName.BS, bs = new COSDictionary());
        bs.setInt(COSName.W, width);
    }

    @Implementation
    protected int getBorderWidth(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : width(d);
    }

    /** 1 solid, 2 beveled, 3 inset, 4 underline, 5 dashed. */
    @Implementation
    protected void setBorderStyle(long annot, int style) {
        COSDictionary d = d(annot);
        if (d == null) return;
        COSDictionary bs = d.getCOSDictionary(COSName.BS);
        if (bs == null) d.setItem(COSName.BS, bs = new COSDictionary());
        bs.setName(COSName.S, new String[]{"S", "S", "B", "I", "U", "D"}[Math.max(0, Math.min(style, 5))]);
    }

    /** Line endings (/LE) belong to line annotations; on the others there is nothing to set. */
    @Implementation
    protected void setLineStartingStyle(long annot, int style) {
        setEnding(d(annot), 0, style);
    }

    @Implementation
    protected void setLineEndingStyle(long annot, int style) {
        setEnding(d(annot), 1, style);
    }

    private static void setEnding(COSDictionary d, int which, int style) {
        if (d == null || (type(d) != 4 && type(d) != 8)) return;
        String[] names = {"None", "Square", "Circle", "Diamond", "OpenArrow", "ClosedArrow", "Butt", "ROpenArrow", "RClosedArrow", "Slash"};
        COSArray le = d.getCOSArray(COSName.LE);
        if (le == null || le.size() < 2) {
            le = new COSArray();
            le.add(COSName.getPDFName("None"));
            le.add(COSName.getPDFName("None"));
            d.setItem(COSName.LE, le);
        }
        le.set(which, COSName.getPDFName(names[Math.max(0, Math.min(style, 9))]));
    }

    @Implementation
    protected void setContents(long annot, String text, int length) {
        COSDictionary d = d(annot);
        if (d != null) d.setString(COSName.CONTENTS, text == null ? "" : text);
    }

    @Implementation
    protected String getContents(long annot) {
        COSDictionary d = d(annot);
        String s = d == null ? null : d.getString(COSName.CONTENTS);
        return s == null ? "" : s;
    }

    @Implementation
    protected void setAnnotateID(long annot, String id) {
        COSDictionary d = d(annot);
        if (d != null && id != null) d.setString(ID, id);
    }

    @Implementation
    protected String getAnnotateID(long annot) {
        COSDictionary d = d(annot);
        return d == null ? "" : d.getString(ID, "");
    }

    @Implementation
    protected void setPrivateData(long annot, String key, String value) {
        COSDictionary d = d(annot);
        if (d == null || key == null) return;
        COSDictionary p = d.getCOSDictionary(DATA);
        if (p == null) d.setItem(DATA, p = new COSDictionary());
        p.setString(key, value);
    }

    @Implementation
    protected String getPrivateData(long annot, String key) {
        COSDictionary d = d(annot);
        COSDictionary p = d == null ? null : d.getCOSDictionary(DATA);
        return p == null ? "" : p.getString(key, "");
    }

    // ---- popups
    @Implementation
    protected void setParent(long annot, long parent) {
        COSDictionary d = d(annot), p = d(parent);
        if (d != null && p != null) d.setItem(COSName.PARENT, p);
    }

    @Implementation
    protected void setPopup(long annot, long popup) {
        COSDictionary d = d(annot), p = d(popup);
        if (d != null && p != null) d.setItem(COSName.POPUP, p);
    }

    @Implementation
    protected long getPopup(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : Sdk.id(d.getCOSDictionary(COSName.POPUP));
    }

    // ---- points: text markup quads (4 points each), ink strokes, or the rect's two corners
    @Implementation
    protected int setPoints(long annot, float[] points, int count, int whichKey) {
        COSDictionary d = d(annot);
        if (d == null || points == null) return 0;
        int n = Math.max(0, Math.min(count, points.length / 2));
        float[] p = new float[n * 2];
        System.arraycopy(points, 0, p, 0, p.length);
        if (quads(d)) {
            COSArray q = new COSArray();
            q.setFloatArray(p);
            d.setItem(QUADS, q);
            float l = Float.MAX_VALUE, b = Float.MAX_VALUE, r = -Float.MAX_VALUE, t = -Float.MAX_VALUE;
            for (int i = 0; i + 1 < p.length; i += 2) {
                l = Math.min(l, p[i]);
                r = Math.max(r, p[i]);
                b = Math.min(b, p[i + 1]);
                t = Math.max(t, p[i + 1]);
            }
            if (n > 0) setRect(d, l, b, r, t);
        } else if (type(d) == 9) {
            List<float[]> l = new ArrayList<>();
            l.add(p);
            setInk(d, l);
        } else if (n >= 2) {
            setRect(d, p[0], p[1], p[2], p[3]);
        }
        return n;
    }

    @Implementation
    protected int getPointCounts(long annot) {
        COSDictionary d = d(annot);
        if (d == null) return 0;
        if (quads(d)) return d.getCOSArray(QUADS) == null ? 0 : d.getCOSArray(QUADS).size() / 2;
        if (type(d) == 9) {
            int n = 0;
            for (float[] s : ink(d)) n += s.length / 2;
            return n;
        }
        return 2;
    }

    /** Fills up to length floats; returns the number of points written. */
    @Implementation
    protected int getPoints(long annot, float[] points, int length) {
        COSDictionary d = d(annot);
        if (d == null || points == null) return 0;
        float[] v;
        if (quads(d)) v = d.getCOSArray(QUADS) == null ? new float[0] : d.getCOSArray(QUADS).toFloatArray();
        else if (type(d) == 9) {
            List<Float> l = new ArrayList<>();
            for (float[] s : ink(d)) for (float f : s) l.add(f);
            v = new float[l.size()];
            for (int i = 0; i < v.length; i++) v[i] = l.get(i);
        } else v = rect(d);
        int n = Math.min(Math.min(length, points.length), v.length) / 2 * 2;
        System.arraycopy(v, 0, points, 0, n);
        return n / 2;
    }

    // ---- ink
    @Implementation
    protected void appendInkPoints(long annot, float[] points, int count) {
        COSDictionary d = d(annot);
        if (d == null || points == null) return;
        float[] p = new float[Math.max(0, Math.min(count, points.length / 2)) * 2];
        System.arraycopy(points, 0, p, 0, p.length);
        List<float[]> l = inkList(d);
        l.add(p);
        setInk(d, l);
    }

    @Implementation
    protected int countInkPointsSegment(long annot) {
        COSDictionary d = d(annot);
        return d == null ? 0 : ink(d).length;
    }

    @Implementation
    protected int countInkSegPoints(long annot, int segment) {
        COSDictionary d = d(annot);
        float[][] s = d == null ? new float[0][] : ink(d);
        return segment < 0 || segment >= s.length ? 0 : s[segment].length / 2;
    }

    @Implementation
    protected int GetInkPointsSegment(long annot, int segment, float[] points, int length) {
        COSDictionary d = d(annot);
        float[][] s = d == null ? new float[0][] : ink(d);
        if (segment < 0 || segment >= s.length || points == null) return 0;
        int n = Math.min(Math.min(length, points.length), s[segment].length) / 2 * 2;
        System.arraycopy(s[segment], 0, points, 0, n);
        return n / 2;
    }

    /** Whether any stroke of the ink passes through the rect (left, bottom, right, top). */
    @Implementation
    protected int isInkPointsInRect(long annot, float left, float bottom, float right, float top) {
        COSDictionary d = d(annot);
        if (d == null) return 0;
        Rectangle2D r = box(left, bottom, right, top);
        for (float[] s : ink(d)) {
            for (int i = 0; i + 1 < s.length; i += 2) {
                if (r.contains(s[i], s[i + 1])) return 1;
                if (i + 3 < s.length && r.intersectsLine(new Line2D.Float(s[i], s[i + 1], s[i + 2], s[i + 3]))) return 1;
            }
        }
        return 0;
    }

    /** Erases the ink's points inside the rect (left, bottom, right, top), splitting its strokes; 1 if any went. */
    @Implementation
    protected int doEraser(long annot, float left, float bottom, float right, float top) {
        COSDictionary d = d(annot);
        if (d == null || type(d) != 9) return 0;
        Rectangle2D r = box(left, bottom, right, top);
        List<float[]> out = new ArrayList<>();
        boolean erased = false;
        for (float[] s : ink(d)) {
            List<Float> cur = new ArrayList<>();
            for (int i = 0; i + 1 < s.length; i += 2) {
                if (r.contains(s[i], s[i + 1])) {
                    erased = true;
                    flush(cur, out);
                } else {
                    cur.add(s[i]);
                    cur.add(s[i + 1]);
                }
            }
            flush(cur, out);
        }
        if (erased) setInk(d, out);
        return erased ? 1 : 0;
    }

    private static void flush(List<Float> cur, List<float[]> out) {
        if (cur.size() >= 2) {
            float[] f = new float[cur.size()];
            for (int i = 0; i < f.length; i++) f[i] = cur.get(i);
            out.add(f);
        }
        cur.clear();
    }

    private static Rectangle2D box(float l, float b, float r, float t) {
        return new Rectangle2D.Float(Math.min(l, r), Math.min(b, t), Math.abs(r - l), Math.abs(t - b));
    }

    // ---- moving and sizing
    @Implementation
    protected void moveAnnotation(long annot, float dx, float dy) {
        COSDictionary d = d(annot);
        if (d != null) transform(d, AffineTransform.getTranslateInstance(dx, dy));
    }

    /** Scales the annotation from its rect onto (left, bottom, right, top). */
    @Implementation
    protected void scaleToRect(long annot, float left, float bottom, float right, float top) {
        COSDictionary d = d(annot);
        if (d == null) return;
        float[] r = rect(d);
        Rectangle2D to = box(left, bottom, right, top);
        if (r[2] - r[0] <= 0 || r[3] - r[1] <= 0) {
            setRect(d, left, bottom, right, top);
            return;
        }
        AffineTransform t = AffineTransform.getTranslateInstance(to.getX(), to.getY());
        t.scale(to.getWidth() / (r[2] - r[0]), to.getHeight() / (r[3] - r[1]));
        t.translate(-r[0], -r[1]);
        transform(d, t);
    }

    // ---- appearance and drawing
    @Implementation
    protected void generateAppearance(long annot) {
        COSDictionary d = d(annot);
        if (d == null) return;
        try {
            Para p = texts.get(d);
            if (type(d) == 3 && p != null) freeTextAppearance(d, p);
            else if (type(d) != 16) PDAnnotation.createAnnotation(d).constructAppearances();
        } catch (IOException | RuntimeException ignored) {
        }
    }

    /** A free text's appearance: its fill, border and paragraph; its rect is fitted to the text. */
    private static void freeTextAppearance(COSDictionary d, Para p) throws IOException {
        float[] r = rect(d), b = p.bbox();
        float w = width(d);
        float left = r[0], top = r[3], right = Math.max(r[2], b[2] + 1 + w), bottom = Math.min(b[1] - 1 - w, top - 8);
        setRect(d, left, bottom, right, top);
        d.setString(COSName.CONTENTS, p.text(0, p.n()));
        Para.Ch c = p.styleAt(p.n());
        int color = c == null ? p.defColor : c.color;
        d.setString(COSName.DA, String.format(Locale.US, "/Helv %.1f Tf %.3f %.3f %.3f rg", c == null ? p.defSize : c.size,
                (color >> 16 & 0xff) / 255f, (color >> 8 & 0xff) / 255f, (color & 0xff) / 255f));
        StringBuilder sb = new StringBuilder();
        if (d.getCOSArray(COSName.IC) != null) {
            float[] f = d.getCOSArray(COSName.IC).toFloatArray();
            sb.append(String.format(Locale.US, "%.3f %.3f %.3f rg %.2f %.2f %.2f %.2f re f\n", f[0], f[1], f[2], left, bottom, right - left, top - bottom));
        }
        if (d.getCOSArray(COSName.C) != null && w > 0) {
            float[] f = d.getCOSArray(COSName.C).toFloatArray();
            sb.append(String.format(Locale.US, "%.3f %.3f %.3f RG %.1f w %.2f %.2f %.2f %.2f re S\n", f[0], f[1], f[2], w,
                    left + w / 2, bottom + w / 2, right - left - w, top - bottom - w));
        }
        PDResources res = new PDResources();
        Sdk.Page page = Sdk.pageOf(d.getCOSDictionary(COSName.P));
        sb.append(p.ops(page == null ? null : page.doc, res));
        COSStream s = new COSStream();
        OutputStream o = s.createOutputStream();
        o.write(sb.toString().getBytes("ISO-8859-1"));
        o.close();
        s.setItem(COSName.TYPE, COSName.XOBJECT);
        s.setItem(COSName.SUBTYPE, COSName.FORM);
        PDAppearanceStream as = new PDAppearanceStream(s);
        as.setBBox(new PDRectangle(left, bottom, right - left, top - bottom));
        as.setResources(res);
        PDAppearanceDictionary ap = new PDAppearanceDictionary();
        ap.setNormalAppearance(as);
        d.setItem(COSName.AP, ap);
    }

    /** A free text annotation's contents as a paragraph to edit, styled by its /DA. */
    @Implementation
    protected long startEditText(long annot) {
        COSDictionary d = d(annot);
        if (d == null || type(d) != 3) return 0;
        Para p = texts.get(d);
        if (p == null) {
            p = new Para();
            float[] r = rect(d);
            float w = width(d);
            p.x = r[0] + w + 1;
            p.top = r[3] - w - 1;
            p.width = Math.max(20, r[2] - r[0] - 2 * w - 2);
            String da = d.getString(COSName.DA, "");
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("([\\d.]+)\\s+Tf").matcher(da);
            if (m.find()) p.defSize = Float.parseFloat(m.group(1));
            m = java.util.regex.Pattern.compile("([\\d.]+)\\s+([\\d.]+)\\s+([\\d.]+)\\s+rg").matcher(da);
            if (m.find()) p.defColor = 0xFF000000 | Math.round(Float.parseFloat(m.group(1)) * 255) << 16
                    | Math.round(Float.parseFloat(m.group(2)) * 255) << 8 | Math.round(Float.parseFloat(m.group(3)) * 255);
            long font = Sdk.id(Sdk.stdFont("Helvetica"));
            for (char c : getContentsOf(d).toCharArray()) p.chars.add(new Para.Ch(c, font, p.defSize, p.defColor, false, false));
            texts.put(d, p);
        }
        return Sdk.id(p);
    }

    private static String getContentsOf(COSDictionary d) {
        String s = d.getString(COSName.CONTENTS);
        return s == null ? "" : s;
    }

    /** Draws one annotation into an SDK bitmap through the matrix. */
    @Implementation
    protected void drawAnnotation(long annot, long pagePtr, long bitmapPtr, long matrixPtr, int flag) {
        COSDictionary d = d(annot);
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        AffineTransform m = Sdk.get(matrixPtr, AffineTransform.class);
        if (d != null && p != null && b != null && m != null) Sdk.renderAnnots(p, b, m, d);
    }

    /** Draws a page's annotations (page or annotation list handle) into an SDK bitmap through the matrix. */
    @Implementation
    protected void displayAnnotations(long bitmapPtr, long pagePtr, long matrixPtr, long clipRect, int appearanceMode) {
        Sdk.Annots l = list(pagePtr);
        BufferedImage b = Sdk.get(bitmapPtr, BufferedImage.class);
        AffineTransform m = Sdk.get(matrixPtr, AffineTransform.class);
        if (l != null && b != null && m != null) Sdk.renderAnnots(l.page, b, m, null);
    }
}
