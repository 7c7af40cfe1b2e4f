/*
 * Drives annotation undo and redo on a one-line PDF through the editor's redo_undo_annotation
 * button. Each UI test builds an Editor over a temporary folder, adds markup with a highlight or
 * pencil drag, then clicks or long-presses the button and checks annotation counts and ids on page
 * 0. highlight and undoButton are the shared steps, and undoButton settles after clicking so the
 * assertions see the finished result. One test skips the UI and round-trips an undo record and an
 * annotation through PDFViewPreferenceUtil's serializer.
 */
package jobs.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.PointF;
import android.graphics.RectF;
import android.view.View;

import com.lannorel.pdf.model.annotate.AnnotationRedoUndo;
import com.lannorel.pdf.model.annotate.PDFAnno;
import com.lannorel.pdf.utils.PDFViewPreferenceUtil;
import com.vallenia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;
import java.util.Collections;

import support.AppTest;
import support.Ui;

/** Annotation undo and redo from AnnotationMenu's undo button and its redo/undo window. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UndoRedoTest extends AppTest {
    /**
     * The PDF's only line of text; the offsets passed to e.text below index into it.
     */
    private static final String LINE = "Hello annotated world";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Drags from offset 5 (the space before "annotated") through 6 to 14 (its final "d"), so the
     * highlight covers "annotated"; the tap at offset 9 in undoDeleteAndMove falls inside it.
     */
    private static void highlight(Editor e) throws Exception {
        e.mode("高亮");
        e.drag(e.text(0, 0, LINE, 5), e.text(0, 0, LINE, 6), e.text(0, 0, LINE, 14));
    }

    private static void undoButton(Editor e) {
        // A plain click undoes, while a long press opens the redo/undo window instead.
        e.activity.findViewById(R.id.redo_undo_annotation).performClick();
        e.settle();
    }

    /** The undo button takes back the last markup; its window (long press) redoes and undoes it again. */
    @Test
    public void undoAndRedoAdd() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        highlight(e);
        // The id is kept so the redo below can be checked to bring back this same annotation, not
        // a new one.
        long added = e.only(0);
        undoButton(e);
        assertEquals(0, e.annotations(0).size());
        e.activity.findViewById(R.id.redo_undo_annotation).performLongClick();
        Ui.idle();
        // The window lists 重做 before 撤销, in that order.
        assertEquals(Arrays.asList("重做", "撤销"), Ui.texts(e.popup()));
        e.tapPopup("重做");
        assertEquals(added, e.only(0));
        e.tapPopup("撤销");
        assertEquals(0, e.annotations(0).size());
    }

    /** Undo brings back a deleted markup, and puts a moved stroke back where it was. */
    @Test
    public void undoDeleteAndMove() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        highlight(e);
        // Tapping inside the highlight opens its window, whose 删除 removes it.
        e.tap(e.text(0, 0, LINE, 9));
        e.tapPopup("删除");
        assertEquals(0, e.annotations(0).size());
        undoButton(e);
        assertEquals(1, e.annotations(0).size());

        e.mode("铅笔");
        e.drag(e.at(0, 100, 500), e.at(0, 200, 400), e.at(0, 300, 300));
        e.mode("铅笔");
        // Index 1, because the highlight restored by the undo above is still annotation 0.
        long ink = e.annotations(0).get(1);
        RectF before = e.points(ink);
        e.tap(e.at(0, 200, 400));
        e.drag(e.at(0, 200, 400), e.at(0, 220, 380), e.at(0, 250, 350));
        // The drag goes from x 200 to x 250, so the stroke's bounds should move 50 to the right,
        // within 2.
        assertEquals(before.left + 50, e.points(ink).left, 2);
        undoButton(e);
        // Undoing the move restores the exact earlier bounds, not just an approximation.
        assertEquals(before, e.points(ink));
    }

    /** A new stroke after an undo: the undone markup can no longer be redone. */
    @Test
    public void newStrokeAfterUndoLeavesNothingToRedo() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        highlight(e);
        undoButton(e);
        e.mode("铅笔");
        e.drag(e.at(0, 100, 500), e.at(0, 200, 400), e.at(0, 300, 300));
        e.mode("铅笔");
        // The new stroke is the page's only annotation, because the highlight stayed undone.
        long ink = e.only(0);
        e.activity.findViewById(R.id.redo_undo_annotation).performLongClick();
        Ui.idle();
        // Redo after a new stroke brings nothing back: the stroke is still the only annotation.
        e.tapPopup("重做");
        assertEquals(ink, e.only(0));
    }

    /** A stroke's undo record and an annotation's rectangle come back whole from the engine's serializer. */
    @Test
    public void strokesAndRectanglesSurviveSerializing() {
        AnnotationRedoUndo record = new AnnotationRedoUndo();
        record.setAnnotationPointsBefore(Collections.singletonList(Arrays.asList(new PointF(1, 2), new PointF(3, 4))));
        com.lannorel.pdf.model.RectF rect = new com.lannorel.pdf.model.RectF();
        rect.set(10, 20, 30, 40);
        PDFAnno anno = new PDFAnno();
        anno.setRectF(rect);
        // The record and the annotation are written as one array under a single key and read back
        // from the same key.
        PDFViewPreferenceUtil.serializePreferences(RuntimeEnvironment.getApplication(), new Object[]{record, anno}, "undoRecords");
        Object[] back = (Object[]) PDFViewPreferenceUtil.getSerializePreferences(RuntimeEnvironment.getApplication(), "undoRecords");
        // Checks the second point (3, 4) of the first stroke, so the nested lists come back with
        // their order intact.
        assertEquals(new PointF(3, 4), ((AnnotationRedoUndo) back[0]).getAnnotationPointsBefore().get(0).get(1));
        assertEquals(new RectF(10, 20, 30, 40), new RectF(((PDFAnno) back[1]).getRectF()));
    }

    /** With nothing to undo the button changes nothing and shows the redo/undo window. */
    @Test
    public void nothingToUndo() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        // No window is showing before the button is pressed.
        assertNull(e.popup());
        undoButton(e);
        // With an empty history, a plain click opens the same window a long press would.
        View window = e.popup();
        assertNotNull(window);
        assertEquals(Arrays.asList("重做", "撤销"), Ui.texts(window));
        assertEquals(0, e.annotations(0).size());
    }
}
