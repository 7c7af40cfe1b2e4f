/*
 * Answers the PdfiumCore natives from PDFBox data. Documents, pages and link annotations go out as
 * long handles from Sdk.id and come back through Sdk.get or ShadowPDFCore.doc. An unknown handle
 * gives 0, null, an empty size, array or point, or does nothing. A file is opened by reading its
 * whole descriptor into memory and handing the bytes to the in-memory open.
 */
package standin.pdfsdk;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.RectF;
import android.os.ParcelFileDescriptor;

import com.shockwave.pdfium.PdfPasswordException;
import com.shockwave.pdfium.util.Size;

import org.apache.pdfbox.cos.COSDictionary;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.action.PDAction;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionGoTo;
import org.apache.pdfbox.pdmodel.interactive.action.PDActionURI;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationLink;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDNamedDestination;
import org.apache.pdfbox.pdmodel.interactive.documentnavigation.destination.PDPageDestination;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the natives of pdfium-android 1.9.0 (com.shockwave.pdfium.PdfiumCore) that the
 * barteksc PDF viewer uses: open (file descriptor or bytes), page count and sizes, render into a
 * bitmap, page links. PDFBox does the work. getNumFd is shadowed too: its reflection into
 * java.io.FileDescriptor is refused on this JVM, so the descriptor is handed over by a number of ours.
 */
@Implements(className = "com.shockwave.pdfium.PdfiumCore")
public class ShadowPdfiumCore {
    private static final Map<Integer, ParcelFileDescriptor> fds = new HashMap<>();
    private static int nextFd = 1;

    @Implementation
    protected static synchronized int getNumFd(ParcelFileDescriptor pfd) {
        // Unlike the real PdfiumCore, where this number is the OS descriptor, here it only keys
        // this map. nativeOpenDocument removes the entry, so each number opens one document, and a
        // second open of the same number throws IOException.
        fds.put(nextFd, pfd);
        return nextFd++;
    }

    @Implementation
    protected long nativeOpenDocument(int fd, String password) throws IOException {
        ParcelFileDescriptor pfd;
        synchronized (ShadowPdfiumCore.class) {
            pfd = fds.remove(fd);
        }
        if (pfd == null) throw new IOException("File not in PDF format or corrupted.");
        FileInputStream in = new FileInputStream(pfd.getFileDescriptor());
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return nativeOpenMemDocument(bo.toByteArray(), password);
    }

    @Implementation
    protected long nativeOpenMemDocument(byte[] data, String password) throws IOException {
        Sdk.Doc d = new Sdk.Doc();
        d.trial = false;
        int status = Sdk.open(d, data, password);
        if (status == 3) throw new PdfPasswordException("Password required or incorrect password.");
        if (status != 0) throw new IOException("File not in PDF format or corrupted.");
        return Sdk.id(d);
    }

    @Implementation
    protected void nativeCloseDocument(long docPtr) {
        Sdk.Doc d = Sdk.get(docPtr, Sdk.Doc.class);
        if (d == null) return;
        try {
            if (d.pd != null) d.pd.close();
        } catch (IOException ignored) {
        }
        Sdk.drop(docPtr);
    }

    @Implementation
    protected int nativeGetPageCount(long docPtr) {
        Sdk.Doc d = ShadowPDFCore.doc(docPtr);
        return d == null ? 0 : d.pd.getNumberOfPages();
    }

    @Implementation
    protected long nativeLoadPage(long docPtr, int pageIndex) {
        Sdk.Doc d = ShadowPDFCore.doc(docPtr);
        return d == null ? 0 : Sdk.id(d.page(pageIndex));
    }

    /** The page's size in pixels at dpi. */
    @Implementation
    protected Size nativeGetPageSizeByIndex(long docPtr, int pageIndex, int dpi) {
        Sdk.Doc d = ShadowPDFCore.doc(docPtr);
        Sdk.Page p = d == null ? null : d.page(pageIndex);
        return p == null ? new Size(0, 0) : new Size((int) (p.width() * dpi / 72), (int) (p.height() * dpi / 72));
    }

    /** Renders the page on white so that it fills (startX, startY, sizeX, sizeY) of the bitmap. */
    @Implementation
    protected void nativeRenderPageBitmap(long pagePtr, Bitmap bitmap, int dpi, int startX, int startY, int sizeX, int sizeY, boolean annotation) {
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        if (p == null || bitmap == null || bitmap.getWidth() <= 0 || bitmap.getHeight() <= 0) return;
        BufferedImage img = new BufferedImage(bitmap.getWidth(), bitmap.getHeight(), BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = img.createGraphics();
        g.setColor(java.awt.Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        Sdk.render(p, img, Sdk.display(p, startX, startY, sizeX, sizeY, 0), null, annotation);
        Sdk.toBitmap(img, bitmap);
    }

    @Implementation
    protected long[] nativeGetPageLinks(long pagePtr) {
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        List<Long> l = new ArrayList<>();
        if (p != null) for (COSDictionary d : p.annots.list()) if ("Link".equals(d.getNameAsString(org.apache.pdfbox.cos.COSName.SUBTYPE))) l.add(Sdk.id(d));
        long[] out = new long[l.size()];
        for (int i = 0; i < out.length; i++) out[i] = l.get(i);
        return out;
    }

    @Implementation
    protected Integer nativeGetDestPageIndex(long docPtr, long linkPtr) {
        Sdk.Doc d = ShadowPDFCore.doc(docPtr);
        COSDictionary l = Sdk.get(linkPtr, COSDictionary.class);
        if (d == null || l == null) return null;
        try {
            PDAnnotationLink link = new PDAnnotationLink(l);
            PDDestination dest = link.getDestination();
            PDAction a = link.getAction();
            if (dest == null && a instanceof PDActionGoTo) dest = ((PDActionGoTo) a).getDestination();
            if (dest instanceof PDNamedDestination) dest = d.pd.getDocumentCatalog().findNamedDestinationPage((PDNamedDestination) dest);
            if (!(dest instanceof PDPageDestination)) return null;
            PDPage page = ((PDPageDestination) dest).getPage();
            int i = page != null ? d.pd.getPages().indexOf(page) : ((PDPageDestination) dest).getPageNumber();
            return i >= 0 ? i : null;
        } catch (IOException e) {
            return null;
        }
    }

    @Implementation
    protected String nativeGetLinkURI(long docPtr, long linkPtr) {
        COSDictionary l = Sdk.get(linkPtr, COSDictionary.class);
        PDAction a = l == null ? null : new PDAnnotationLink(l).getAction();
        return a instanceof PDActionURI ? ((PDActionURI) a).getURI() : null;
    }

    /** The link's rect in page coordinates (top above bottom). */
    @Implementation
    protected RectF nativeGetLinkRect(long linkPtr) {
        COSDictionary l = Sdk.get(linkPtr, COSDictionary.class);
        if (l == null) return null;
        float[] r = ShadowPDFAnnotation.rect(l);
        return new RectF(r[0], r[3], r[2], r[1]);
    }

    @Implementation
    protected Point nativePageCoordsToDevice(long pagePtr, int startX, int startY, int sizeX, int sizeY, int rotate, double pageX, double pageY) {
        Sdk.Page p = Sdk.get(pagePtr, Sdk.Page.class);
        if (p == null) return new Point();
        AffineTransform t = Sdk.display(p, startX, startY, sizeX, sizeY, rotate);
        Point2D q = t.transform(new Point2D.Double(pageX, pageY), null);
        return new Point((int) Math.round(q.getX()), (int) Math.round(q.getY()));
    }
}
