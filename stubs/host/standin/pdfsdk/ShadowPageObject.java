package standin.pdfsdk;

import com.lannorel.pdf.core.pageobject.PageObject;

import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.geom.AffineTransform;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Stands in for the native side of com.lannorel.pdf.core.pageobject.PageObject (libpdfsdk): a page's
 * objects are its images (the image XObjects its content draws, in drawing order = z-order), kept in
 * memory and moved, sized, clipped, turned, copied, deleted and restacked; generateContentPage writes
 * them back. Rects are {left, bottom, right, top} in page coordinates, argument orders as the callers use.
 */
@Implements(PageObject.class)
public class ShadowPageObject {

    static List<Sdk.Img> objects(long pagePtr) {
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        return p == null ? null : Sdk.edit(p).imgs;
    }

    static Sdk.Img img(long h) {
        return Sdk.get(h, Sdk.Img.class);
    }

    /** An image from a file placed with its bottom-left at (x, y), width by height points; alpha 0..255. */
    @Implementation
    protected long addImage(long pagePtr, String imgPath, float x, float y, float width, float height, float alpha) {
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        if (p == null || imgPath == null || width <= 0 || height <= 0) return 0;
        try {
            Sdk.Img i = new Sdk.Img();
            i.x = PDImageXObject.createFromFile(imgPath, p.doc.pd);
            i.m = new AffineTransform(width, 0, 0, height, x, y);
            i.alpha = Math.max(0, Math.min(1, alpha / 255f));
            Sdk.edit(p).imgs.add(i);
            return Sdk.id(i);
        } catch (Exception e) {
            return 0;
        }
    }

    @Implementation
    protected void addPageObject(long pagePtr, int zOrder, long obj) {
        List<Sdk.Img> l = objects(pagePtr);
        Sdk.Img i = img(obj);
        if (l == null || i == null || l.contains(i)) return;
        l.add(Math.max(0, Math.min(zOrder, l.size())), i);
    }

    @Implementation
    protected void deletePageObject(long pagePtr, long obj) {
        List<Sdk.Img> l = objects(pagePtr);
        if (l != null) l.remove(img(obj));
    }

    @Implementation
    protected long clonePageObject(long obj) {
        Sdk.Img i = img(obj);
        return i == null ? 0 : Sdk.id(i.copy());
    }

    @Implementation
    protected void releasePageObject(long obj) {
        Sdk.drop(obj);
    }

    @Implementation
    protected int getZOrder(long pagePtr, long obj) {
        List<Sdk.Img> l = objects(pagePtr);
        return l == null ? -1 : l.indexOf(img(obj));
    }

    @Implementation
    protected void sendObjectTOFront(long pagePtr, long obj) {
        List<Sdk.Img> l = objects(pagePtr);
        Sdk.Img i = img(obj);
        if (l != null && l.remove(i)) l.add(i);
    }

    @Implementation
    protected void sendObjectTOBack(long pagePtr, long obj) {
        List<Sdk.Img> l = objects(pagePtr);
        Sdk.Img i = img(obj);
        if (l != null && l.remove(i)) l.add(0, i);
    }

    /** The topmost image at a point in page coordinates. */
    @Implementation
    protected long getPageObject(long pagePtr, float x, float y) {
        List<Sdk.Img> l = objects(pagePtr);
        for (int k = l == null ? -1 : l.size() - 1; k >= 0; k--) if (l.get(k).bbox().contains(x, y)) return Sdk.id(l.get(k));
        return 0;
    }

    @Implementation
    protected int getType(long obj) {
        return img(obj) == null ? 0 : PageObject.PDF_PAGEOBJ_IMAGE;
    }

    @Implementation
    protected long getImageObject(long obj) {
        return img(obj) == null ? 0 : obj;
    }

    /** {left, bottom, right, top} of what shows of the image. */
    @Implementation
    protected void getBBox(long obj, float[] rect) {
        Sdk.Img i = img(obj);
        if (i == null || rect == null || rect.length < 4) return;
        Rectangle2D r = i.bbox();
        rect[0] = (float) r.getMinX();
        rect[1] = (float) r.getMinY();
        rect[2] = (float) r.getMaxX();
        rect[3] = (float) r.getMaxY();
    }

    @Implementation
    protected void offset(long obj, float dx, float dy) {
        Sdk.Img i = img(obj);
        if (i != null) move(i, AffineTransform.getTranslateInstance(dx, dy));
    }

    /** Scales what shows of the image onto (left, bottom, right, top). */
    @Implementation
    protected void fitRect(long obj, float left, float bottom, float right, float top) {
        Sdk.Img i = img(obj);
        if (i == null) return;
        Rectangle2D r = i.bbox();
        float l = Math.min(left, right), b = Math.min(bottom, top), w = Math.abs(right - left), h = Math.abs(top - bottom);
        if (r.getWidth() <= 0 || r.getHeight() <= 0 || w <= 0 || h <= 0) return;
        AffineTransform t = AffineTransform.getTranslateInstance(l, b);
        t.scale(w / r.getWidth(), h / r.getHeight());
        t.translate(-r.getMinX(), -r.getMinY());
        move(i, t);
    }

    /** Shows only (left, bottom, right, top) of the image. */
    @Implementation
    protected void setClip(long obj, float left, float bottom, float right, float top) {
        Sdk.Img i = img(obj);
        if (i != null) i.clip = new Rectangle2D.Float(Math.min(left, right), Math.min(bottom, top), Math.abs(right - left), Math.abs(top - bottom));
    }

    /** Turns the image by angle degrees about its centre (negative: clockwise on the page). */
    @Implementation
    protected void rotate(long obj, float angle) {
        Sdk.Img i = img(obj);
        if (i == null) return;
        Rectangle2D r = i.bbox();
        move(i, AffineTransform.getRotateInstance(Math.toRadians(angle), r.getCenterX(), r.getCenterY()));
    }

    private static void move(Sdk.Img i, AffineTransform t) {
        i.m.preConcatenate(t);
        if (i.clip != null) i.clip = t.createTransformedShape(i.clip).getBounds2D();
    }
}
