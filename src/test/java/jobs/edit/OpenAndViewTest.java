/*
 * Opens PDFs written by Ui.pdf in the editor and checks what the view shows: page count, current
 * page, scroll offset, zoom, and whether a page's first text line is drawn. Successful opens go
 * through Ui.openEditor, while start builds the activity from intent extras so that a failed load
 * can be seen as the activity finishing after a toast. Gestures use Hand's tap, touch, drag and
 * pinch, and the drawn frame is scanned for dark pixels to show that text is on screen.
 */
package jobs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import support.AppTest;
import support.Ui;

/** Opening a PDF in the editor (with its password), and viewing it: the pages drawn, scrolled, zoomed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OpenAndViewTest extends AppTest {

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
    }

    private static PDFView open(File pdf, String password) {
        return Ui.openEditor(pdf, password).findViewById(R.id.pdf);
    }

    /** Whether the screen shows ink (dark pixels) where a page's first line of text is (from (72, 700), 14 pt). */
    private static boolean showsFirstLine(PDFView view, int page) {
        Bitmap frame = Hand.settle(view);
        // PDF y grows upward, so (72, 712) sits above the baseline and maps to the box's top-left
        // in view pixels, and (130, 698) maps to its bottom-right.
        PointF a = Hand.at(view, page, 72, 712), b = Hand.at(view, page, 130, 698);
        for (int x = (int) a.x; x <= b.x; x++) {
            for (int y = (int) a.y; y <= b.y; y++) {
                // Pixels outside the frame are skipped, so a line that is partly scrolled off
                // counts if its visible part has ink. A red channel under 100 counts as dark
                // against a white page.
                if (x >= 0 && y >= 0 && x < frame.getWidth() && y < frame.getHeight() && Color.red(frame.getPixel(x, y)) < 100) return true;
            }
        }
        return false;
    }

    /** The editor started as FileListActivity starts it, before the document has loaded. */
    private static PDFEditActivity start(File pdf, String password) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFEditActivity.class)
                .putExtra("password", password).putExtra("title", "PDF编辑").putExtra("type", "pdfedit").putExtra("path", pdf.getPath());
        return Robolectric.buildActivity(PDFEditActivity.class, intent).setup().visible().get();
    }

    @Test
    public void openShowsTheFirstPage() throws Exception {
        PDFView view = open(Ui.pdf(file("three.pdf"), null, "Page one", "Page two", "Page three"), null);
        assertEquals(3, view.pdfLayoutManager.getPagesCount());
        assertEquals(0, view.getCurrentPage());
        assertTrue(showsFirstLine(view, 0));
    }

    @Test
    public void openWithItsPassword() throws Exception {
        PDFView view = open(Ui.pdf(file("locked.pdf"), "secret", "Locked page"), "secret");
        assertTrue(showsFirstLine(view, 0));
    }

    @Test
    public void aWrongOrMissingPasswordOrABrokenFileClosesTheEditor() throws Exception {
        File locked = Ui.pdf(file("locked.pdf"), "secret", "Locked page");
        // Both a wrong and an empty password must close the editor with the same toast.
        for (String password : new String[]{"wrong", ""}) {
            PDFEditActivity editor = start(locked, password);
            // The load fails after setup, so the test waits for the activity to finish instead of
            // checking at once.
            Ui.waitFor("the editor to close", editor::isFinishing);
            assertEquals("密码错误!", ShadowToast.getTextOfLatestToast());
        }
        File broken = file("broken.pdf");
        try (FileOutputStream out = new FileOutputStream(broken)) {
            // Bytes that are not a PDF must give a different toast from a password failure.
            out.write("not a PDF".getBytes("UTF-8"));
        }
        PDFEditActivity editor = start(broken, "");
        Ui.waitFor("the editor to close", editor::isFinishing);
        assertEquals("文件打开失败!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dragUpToTheNextPage() throws Exception {
        PDFView view = open(Ui.pdf(file("three.pdf"), null, "Page one", "Page two", "Page three"), null);
        Hand.drag(view, new PointF(160, 350), new PointF(160, 50), false);
        // The 300-pixel upward drag becomes a y offset of about -300, within 20 pixels.
        assertEquals(-300, view.getCurrentYOffset(), 20);
        assertEquals(1, view.getCurrentPage());
        assertTrue(showsFirstLine(view, 1));
    }

    @Test
    public void doubleTapZoomsInAndBackOut() throws Exception {
        PDFView view = open(Ui.pdf(file("three.pdf"), null, "Page one", "Page two", "Page three"), null);
        PointF centre = Hand.at(view, 0, 80, 705);
        for (float zoom : new float[]{1.75f, 1f}) {
            // Hand.tap waits 400 ms before its touch, so this pair is not joined to an earlier
            // tap. The second down and up, 100 ms later, complete a double tap, which first zooms
            // to 1.75 and then back to 1.
            Hand.tap(view, centre);
            Hand.pass(100);
            Hand.touch(view, MotionEvent.ACTION_DOWN, centre);
            Hand.touch(view, MotionEvent.ACTION_UP, centre);
            assertEquals(zoom, view.getZoom(), 0.01);
            assertEquals(0, view.getCurrentPage());
            assertTrue(showsFirstLine(view, 0));
        }
    }

    @Test
    public void pinchZoomsIn() throws Exception {
        PDFView view = open(Ui.pdf(file("three.pdf"), null, "Page one", "Page two", "Page three"), null);
        // Fingers move from 170 to 310 pixels apart, a ratio of about 1.8; only a zoom above 1.3
        // is required.
        Hand.pinch(view, new PointF(160, 60), 170, 310);
        assertTrue("zoom " + view.getZoom(), view.getZoom() > 1.3);
        assertTrue(showsFirstLine(view, 0));
        // A narrower second pinch must bring the zoom back to 1.
        Hand.pinch(view, new PointF(160, 60), 300, 170);
        assertEquals(1, view.getZoom(), 0.01);
        assertTrue(showsFirstLine(view, 0));
    }
}
