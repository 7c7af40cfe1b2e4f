/*
 * Tests ink annotations drawn with the pencil and the marker pen, and the eraser in its
 * whole-stroke and part modes. Each test writes a one-page PDF into a temporary folder through
 * Editor, picks a mode from the annotate menu, drags strokes given in page coordinates, and reads
 * the page's annotations back from the engine. Strokes run level from x 100 to 300, so checking a
 * stroke's point bounds shows where it lies.
 */
package jobs.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.utils.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

import support.AppTest;
import support.Ui;

/** Pencil, marker pen, and the eraser over whole strokes and parts of strokes (strokes are measured with PathMeasure: the phone's graphics). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class InkTest extends AppTest {
    /**
     * A fresh folder for each test, holding the PDF that Editor writes.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A stroke across the page at height y, from x 100 to 300. */
    private static void stroke(Editor e, float y) {
        // Five points 50 units apart, so the stroke is made of several moves rather than one.
        e.drag(e.at(0, 100, y), e.at(0, 150, y), e.at(0, 200, y), e.at(0, 250, y), e.at(0, 300, y));
    }

    /**
     * Passes only if the stroke's points lie along the line: bounds within 2 units of x 100 to
     * 300, with both top and bottom within 2 units of y.
     */
    private static void assertAlong(Editor e, long ink, float y) {
        RectF r = e.points(ink);
        assertTrue(r.toString(), Math.abs(r.left - 100) < 2 && Math.abs(r.right - 300) < 2 && Math.abs(r.top - y) < 2 && Math.abs(r.bottom - y) < 2);
    }

    @Test
    public void pencil() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        e.mode("铅笔");
        stroke(e, 300);
        long ink = e.only(0);
        // Both pens make annotations of type 9; the marker pen is told apart by subtype 5.
        assertEquals(9, e.type(ink));
        // The engine's colour carries a full alpha byte, so the constant is ORed with 0xFF000000
        // before comparing.
        assertEquals(Const.annotationPencilColor | 0xFF000000, e.color(ink));
        assertEquals(1f, PDFAnnotationTool.getInstance().getAnnotationOpacity(ink), 0);
        // The width is read back as an int, so the constant is truncated for the comparison.
        assertEquals((int) Const.annotationPencilWidth, PDFAnnotationTool.getInstance().getAnnotationWidth(ink));
        assertAlong(e, ink, 300);
    }

    @Test
    public void markerPen() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        e.mode("马克笔");
        stroke(e, 300);
        long ink = e.only(0);
        assertEquals(9, e.type(ink));
        assertEquals(5, PDFAnnotationTool.getInstance().getAnnotationSubType(ink));
        assertEquals(Const.annotationMarkerPenColor | 0xFF000000, e.color(ink));
        assertEquals(Const.annotationMarkerPenOpacity, PDFAnnotationTool.getInstance().getAnnotationOpacity(ink), 0.01);
        assertAlong(e, ink, 300);
    }

    /** The whole-stroke eraser takes the stroke it touches and leaves the others; over empty space it takes nothing. */
    @Test
    public void eraseWholeStrokes() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        e.mode("铅笔");
        stroke(e, 300);
        e.mode("马克笔");
        stroke(e, 500);
        e.mode("橡皮擦");
        // properties opens the eraser's window, where the whole-stroke mode is chosen.
        e.properties();
        Ui.tapInDialog("整笔擦除");
        // A vertical drag at x 400 passes right of both strokes, which end at 300, so both remain.
        e.drag(e.at(0, 400, 200), e.at(0, 400, 400), e.at(0, 400, 600));
        assertEquals(2, e.annotations(0).size());
        // This drag crosses the pencil stroke at y 300 near x 200, so only the marker stroke at
        // 500 stays, still with subtype 5.
        e.drag(e.at(0, 200, 250), e.at(0, 200, 300), e.at(0, 210, 320));
        long left = e.only(0);
        assertAlong(e, left, 500);
        assertEquals(5, PDFAnnotationTool.getInstance().getAnnotationSubType(left));
    }

    /** The part eraser cuts the points it passes over out of the stroke, which stays in two pieces. */
    @Test
    public void erasePartOfStroke() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Ink");
        e.mode("铅笔");
        stroke(e, 300);
        e.mode("橡皮擦");
        e.properties();
        Ui.tapInDialog("局部擦除");
        // A vertical pass at x 200 across the stroke at height 300.
        e.drag(e.at(0, 200, 320), e.at(0, 200, 300), e.at(0, 200, 280));
        List<List<PointF>> pieces = PDFAnnotationTool.getInstance().getPencilAnnotationPoints(e.only(0));
        assertEquals(2, pieces.size());
        // getPencilAnnotationPoints gives one list per piece; no remaining point lies within 15
        // units of x 200, so a gap was cut where the eraser passed.
        for (List<PointF> piece : pieces) for (PointF p : piece) assertTrue(p.toString(), Math.abs(p.x - 200) > 15);
    }
}
