package jobs.edit;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManagerGlobal;

import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.view.PDFView;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicBoolean;

import support.Ui;

/** A finger on the editor's PDFView (taps, presses, drags at PDF points), its pop-up windows, and a PDF with an image. */
final class Hand {
    private Hand() {
    }

    /** The view point showing the PDF point (x, y) of a page: the page's display matrix, then the page's place and the scroll. */
    static PointF at(PDFView v, int page, float x, float y) {
        // The render matrix maps PDF points (y up) to pixels of the page at this zoom. The page's
        // offsets and the scroll then give view coordinates.
        float zoom = v.getZoom();
        SizeF size = v.pdfLayoutManager.getScaledPageSize(page, zoom);
        long m = PDFCoreTool.getInstance().getRenderMatrix(v.pdfLayoutManager.getPdfDocument(), page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        PointF p = PDFCoreTool.getInstance().transformCoordinatePointF(m, new PointF(x, y), false);
        // getSecondaryPageOffset is added on x and getPageOffset on y.
        return new PointF(p.x + v.pdfLayoutManager.getSecondaryPageOffset(page, zoom) + v.getCurrentXOffset(),
                p.y + v.pdfLayoutManager.getPageOffset(page, zoom) + v.getCurrentYOffset());
    }

    /**
     * Shared down time of the gesture. It is set only on ACTION_DOWN, so MOVE and UP must follow a
     * DOWN.
     */
    private static long down;

    static void touch(View v, int action, PointF p) {
        if (action == MotionEvent.ACTION_DOWN) down = SystemClock.uptimeMillis();
        // Every event of one gesture carries the same down time, so its length can be measured
        // from it.
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, p.x, p.y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
        Ui.idle();
    }

    /** Waits until the engine's background thread and the main thread have nothing left to do, then draws a frame. */
    static Bitmap settle(PDFView v) {
        // Three rounds: work on one thread may post more to the other, and each round drains one
        // more such hop.
        for (int i = 0; i < 3; i++) {
            AtomicBoolean done = new AtomicBoolean();
            BackgroundThread.post(() -> done.set(true));
            Ui.waitFor("the engine's work", done::get);
            Ui.idle(); // what the engine posted to the main thread before the marker ran
        }
        return frame(v);
    }

    /** Draws the view as the screen would (the tools note what they show while drawing). */
    static Bitmap frame(View v) {
        // The view must be laid out: createBitmap throws for a zero width or height.
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(b));
        // Runs what the drawing posted to the main thread.
        Ui.idle();
        return b;
    }

    /** Lets time pass on the main thread (gesture timeouts). */
    static void pass(long ms) {
        // Moves the paused main looper's clock on and runs the tasks that come due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    static void tap(View v, PointF p) {
        pass(400); // not a second tap of a double tap
        touch(v, MotionEvent.ACTION_DOWN, p);
        // 50 ms between down and up, well short of a long press.
        pass(50);
        touch(v, MotionEvent.ACTION_UP, p);
    }

    /** Down at from, moved in steps to to, up (held first when hold is set: a long press). */
    static void drag(View v, PointF from, PointF to, boolean hold) {
        pass(400);
        touch(v, MotionEvent.ACTION_DOWN, from);
        // 800 ms holds past the long-press timeout; 30 ms does not.
        pass(hold ? 800 : 30);
        for (int i = 1; i <= 5; i++) {
            // Five equal steps, the last landing on to, so the UP at to does not jump.
            touch(v, MotionEvent.ACTION_MOVE, new PointF(from.x + (to.x - from.x) * i / 5, from.y + (to.y - from.y) * i / 5));
            pass(30);
        }
        touch(v, MotionEvent.ACTION_UP, to);
    }

    /** Two fingers about centre, moved apart from span to span (pixels between them), then lifted: a pinch. */
    static void pinch(View v, PointF centre, float from, float to) {
        pass(400);
        long t0 = SystemClock.uptimeMillis();
        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        props[1].id = 1;
        int steps = 6;
        // steps + 2 rounds: round 0 puts the second finger down, 1..6 move, 7 lifts it. min()
        // keeps the last span at to.
        for (int i = 0; i <= steps + 1; i++) {
            float span = from + (to - from) * Math.min(i, steps) / steps;
            MotionEvent.PointerCoords a = new MotionEvent.PointerCoords(), b = new MotionEvent.PointerCoords();
            a.x = centre.x - span / 2;
            b.x = centre.x + span / 2;
            a.y = b.y = centre.y;
            a.pressure = b.pressure = a.size = b.size = 1;
            // Pointer index 1 in the action bits says the second finger went down or up.
            int action = i == 0 ? MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT
                    : i > steps ? MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT : MotionEvent.ACTION_MOVE;
            // The first finger goes down alone before the two-finger events, as in a real pinch.
            if (i == 0) send(v, MotionEvent.obtain(t0, t0, MotionEvent.ACTION_DOWN, 1, props, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
            send(v, MotionEvent.obtain(t0, SystemClock.uptimeMillis(), action, 2, props, new MotionEvent.PointerCoords[]{a, b}, 0, 0, 1, 1, 0, 0, 0, 0));
            // After the second finger lifts, the first finger's ACTION_UP ends the gesture.
            if (i > steps) send(v, MotionEvent.obtain(t0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, props, new MotionEvent.PointerCoords[]{a}, 0, 0, 1, 1, 0, 0, 0, 0));
            pass(30);
        }
    }

    private static void send(View v, MotionEvent e) {
        v.dispatchTouchEvent(e);
        e.recycle();
        Ui.idle();
    }

    /** The pop-up window (PopupWindow over the activity) showing this text, or null. */
    static View popup(String text) {
        WindowManagerGlobal g = WindowManagerGlobal.getInstance();
        String[] names = g.getViewRootNames();
        // Searched from the end, so the newest window is tried first.
        for (int i = names.length - 1; i >= 0; i--) {
            View root = g.getRootView(names[i]);
            // isShown skips roots still registered but not showing.
            if (root != null && root.isShown() && Ui.find(root, text) != null) return root;
        }
        return null;
    }

    /**
     * Drops the pop-up window an engine singleton keeps for the process's life: it was made on an earlier
     * test's activity, and Robolectric gives each test a new window manager, where that window can't show.
     */
    static void forgetWindow(Object tool, String field) throws Exception {
        // Looks only at fields declared on the tool's own class and throws NoSuchFieldException
        // otherwise.
        Field f = tool.getClass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(tool, null);
    }

    /** Taps a button of a pop-up window. */
    static void tapPopup(String text) {
        View root = popup(text);
        assertNotNull("no pop-up shows \"" + text + "\"", root);
        Ui.tap(root, text);
    }

    /** A one-page PDF with a line of text at (72, 700) and images, each {x, y, w, h, rgb}: a plain colour, lower-left corner at (x, y). */
    static File pdfWithImages(File file, float[]... images) throws Exception {
        // The file's directory must exist before save; mkdirs' result is ignored.
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            // PDPage() is US Letter, 612 x 792 points, which pt() in EditImageTest relies on.
            PDPage page = new PDPage();
            doc.addPage(page);
            try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                cs.beginText();
                cs.setFont(PDType1Font.HELVETICA, 14);
                cs.newLineAtOffset(72, 700);
                cs.showText("Pictures");
                cs.endText();
                for (float[] i : images) {
                    // A 40 x 30 plain-coloured image, stretched to w x h when drawn.
                    BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
                    Graphics2D g = img.createGraphics();
                    // Any 24-bit RGB is below 2^24, so it survives being stored in a float
                    // exactly.
                    g.setColor(new Color((int) i[4]));
                    g.fillRect(0, 0, 40, 30);
                    g.dispose();
                    PDImageXObject image = LosslessFactory.createFromImage(doc, img);
                    // Images are drawn in the given order, so each later one covers the earlier
                    // ones.
                    cs.drawImage(image, i[0], i[1], i[2], i[3]);
                }
            }
            doc.save(file);
        }
        return file;
    }
}
