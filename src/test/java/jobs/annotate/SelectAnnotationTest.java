/*
 * Robolectric tests of selecting annotations, with native graphics so that Editor.frame draws into
 * real bitmaps. An annotation is selected either with the select_annotation band dragged across
 * the page or with a tap after its mode is closed. The window that then shows drives deleting,
 * moving, resizing, colour, width and opacity, and each result is read back from the engine. The
 * ink helper leaves a single stroke on page 0 with its mode already closed. One test blocks the
 * engine's background thread to replay a tap made while the engine is busy.
 */
package jobs.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCore;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.view.listener.OnTrailMarkListener;
import com.vallenia.App;
import com.vallenia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import support.AppTest;
import support.Ui;

/** Annotations selected by a rubber band or a tap: deleted, moved, resized, their colour, width and opacity changed from their windows. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SelectAnnotationTest extends AppTest {
    private static final String LINE = "Hello annotated world";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A pencil (or marker pen) stroke from (100, 500) down to (300, 300), then the menu's mode closed again. */
    private static long ink(Editor e, String item) {
        e.mode(item);
        e.drag(e.at(0, 100, 500), e.at(0, 150, 450), e.at(0, 200, 400), e.at(0, 250, 350), e.at(0, 300, 300));
        e.mode(item);
        return e.only(0);
    }

    @Test
    public void rubberBandSelectsAndDeletes() throws Exception {
        // Two lines of text: baselines 700 and 680, both starting at x = 72.
        Editor e = new Editor(tmp.getRoot(), LINE + "\n" + LINE);
        e.mode("高亮");
        e.drag(e.text(0, 0, LINE, 5), e.text(0, 0, LINE, 6), e.text(0, 0, LINE, 14));
        e.mode("下划线");
        e.drag(e.text(0, 1, LINE, 5), e.text(0, 1, LINE, 6), e.text(0, 1, LINE, 14));
        e.activity.findViewById(R.id.select_annotation).performClick();
        // The band runs from (60, 720) to (300, 670) and so covers the highlight on the first line
        // and the underline on the second; 删除 removes both.
        e.drag(e.at(0, 60, 720), e.at(0, 200, 690), e.at(0, 300, 670));
        assertEquals(Arrays.asList("复制", "颜色", "删除", "备注"), Ui.texts(e.popup()));
        e.tapPopup("删除");
        assertEquals(0, e.annotations(0).size());
    }

    /** A band over empty space or a tap on nothing selects nothing. */
    @Test
    public void nothingSelected() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        e.mode("高亮");
        e.drag(e.text(0, 0, LINE, 5), e.text(0, 0, LINE, 6), e.text(0, 0, LINE, 14));
        e.mode("高亮");
        // (300, 400) is far below the text on baseline 700, so the tap hits no annotation.
        e.tap(e.at(0, 300, 400));
        assertNull(e.popup());
        e.activity.findViewById(R.id.select_annotation).performClick();
        // The band (100, 500)–(300, 300) lies well away from the highlight near y 700.
        e.drag(e.at(0, 100, 500), e.at(0, 200, 400), e.at(0, 300, 300));
        assertNull(e.popup());
        assertEquals(1, e.annotations(0).size());
    }

    @Test
    public void moveInk() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        long ink = ink(e, "铅笔");
        e.tap(e.at(0, 200, 400));
        assertEquals(Arrays.asList("删除", "备注", "属性"), Ui.texts(e.popup()));
        RectF before = e.points(ink);
        // Moves by (+50, −50) page units, from (200, 400) to (250, 350); page y grows upward, so
        // top drops by 50.
        e.drag(e.at(0, 200, 400), e.at(0, 220, 380), e.at(0, 250, 350));
        RectF after = e.points(ink);
        assertEquals(before.left + 50, after.left, 2);
        assertEquals(before.top - 50, after.top, 2);
    }

    /** Dragging the bottom right corner of the tapped stroke's frame stretches the stroke from the frame's top left corner. */
    @Test
    public void resizeInk() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        long ink = ink(e, "铅笔");
        RectF r = e.rect(ink), before = e.points(ink);
        e.tap(e.at(0, 200, 400));
        // Drags the frame's bottom-right corner by (+40, −40). Each point then scales away from
        // the top-left corner: x goes to r.left + (x − r.left)·sx. For example, a 200-wide frame
        // at left 100 gives sx = 1.2, so x = 300 goes to 340.
        e.drag(e.at(0, r.right, r.bottom), e.at(0, r.right + 20, r.bottom - 20), e.at(0, r.right + 40, r.bottom - 40));
        RectF after = e.points(ink);
        float sx = (r.width() + 40) / r.width(), sy = (r.top - r.bottom + 40) / (r.top - r.bottom);
        assertEquals(r.left + (before.left - r.left) * sx, after.left, 1);
        assertEquals(r.top - (r.top - before.top) * sy, after.top, 1);
        assertEquals(r.left + (before.right - r.left) * sx, after.right, 1);
        assertEquals(r.top - (r.top - before.bottom) * sy, after.bottom, 1);
    }

    /** After a scroll that grabbed no frame, a still tap on the selected stroke's frame corner changes nothing: undo takes back the stroke. */
    @Test
    public void stillTapOnTheFrameAfterAScroll() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        long ink = ink(e, "马克笔");
        RectF r = e.rect(ink);
        // A drag at x = 450, far from the stroke, scrolls the page without grabbing the frame.
        e.drag(e.at(0, 450, 150), e.at(0, 450, 200), e.at(0, 450, 250));
        e.tap(e.at(0, 200, 400));
        // Computed after the scroll: at() adds the view's current offsets.
        PointF corner = e.at(0, r.right, r.bottom);
        // the engine's thread is still busy when the finger lifts, as on a loaded phone
        CountDownLatch busy = new CountDownLatch(1);
        // Holds the background thread until the latch opens, so the down and up below are handled
        // while the engine is still busy.
        BackgroundThread.post(() -> {
            try {
                busy.await();
            } catch (InterruptedException ignored) {
            }
        });
        e.touch(MotionEvent.ACTION_DOWN, corner);
        e.touch(MotionEvent.ACTION_UP, corner);
        busy.countDown();
        e.settle();
        // If the tap had moved or resized the stroke, undo would take back only that change and
        // one annotation would remain.
        e.activity.findViewById(R.id.redo_undo_annotation).performClick();
        e.settle();
        assertEquals(0, e.annotations(0).size());
    }

    @Test
    public void colourFromWindow() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        e.mode("高亮");
        e.drag(e.text(0, 0, LINE, 5), e.text(0, 0, LINE, 6), e.text(0, 0, LINE, 14));
        e.tap(e.text(0, 0, LINE, 9));
        e.tapPopup("颜色");
        // Colour 1 of the row must set the highlight to 0xFFFF5252.
        e.pickColor(R.id.annotate_color_choose1, 1);
        assertEquals(0xFFFF5252, e.color(e.only(0)));
    }

    @Test
    public void widthFromWindow() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        long ink = ink(e, "铅笔");
        e.tap(e.at(0, 200, 400));
        e.tapPopup("属性");
        // Slider progress 5 must give width 6.
        e.slide(R.id.seek_pencil_wight, 5);
        assertEquals(6, PDFAnnotationTool.getInstance().getAnnotationWidth(ink));
    }

    @Test
    public void opacityFromWindow() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        long ink = ink(e, "马克笔");
        e.tap(e.at(0, 200, 400));
        e.tapPopup("属性");
        // Progress 80 must give opacity 0.8.
        e.slide(R.id.seek_marker_pen_alpha, 80);
        assertEquals(0.8f, PDFAnnotationTool.getInstance().getAnnotationOpacity(ink), 0.01);
    }

    /** A non-VIP taps the trial mark at the top of the page: the engine reports it to its listener, the mark stays. */
    @Test
    public void trialMarkTapped() throws Exception {
        // With App.VipShuiYin at 0, the editor's page carries the trial mark.
        App.VipShuiYin = 0;
        Editor e = new Editor(tmp.getRoot(), LINE);
        List<MotionEvent> taps = new ArrayList<>();
        OnTrailMarkListener listener = taps::add;
        e.view.callbacks.setOnTrailMark(listener);
        // y 764 is near the top of the page, where the mark is; the tap at y 600 below misses it,
        // so the count stays at 1.
        e.tap(e.at(0, 300, 764));
        assertEquals(1, taps.size());
        e.tap(e.at(0, 300, 600));
        assertEquals(1, taps.size());
        long page = PDFCoreTool.getInstance().getSelectPageInfo(e.view.pdfLayoutManager.getPdfDocument(), 0, true).nativePagesPtr;
        // A result of 1 is what the test expects from a page that still carries its mark.
        assertEquals(1, PDFCore.getPDFCoreInstance().exitTrailMarkPage(page));
    }
}
