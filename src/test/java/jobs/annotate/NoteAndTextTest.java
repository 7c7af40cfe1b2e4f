/*
 * Robolectric tests of notes and free text, driven through Editor. In 笔记 mode a tap places a note
 * and opens its content dialog, which writeNote fills and confirms; 文字 mode takes typed text
 * through the keyboard's input connection. Each result is read back from the engine's annotations:
 * type, colour, rect, content and font size. Tapping the mode's item again closes the mode, so the
 * next tap selects an annotation instead of adding one. One test counts the native SDK's live
 * handles by reflection, to show that tapping a note leaks none.
 */
package jobs.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.widget.EditText;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pagegraph.ParaGraphTool;
import com.lannorel.pdf.utils.Const;
import com.vallenia.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Map;

import support.AppTest;
import support.Ui;

/** Notes with their content dialog, and free text typed through the keyboard. */
@RunWith(RobolectricTestRunner.class)
public class NoteAndTextTest extends AppTest {
    /**
     * Each test gets a new folder, in which Editor writes a.pdf.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Writes into the note dialog showing now and taps 完成. */
    private static void writeNote(Editor e, String before, String text) {
        assertNotNull("no note dialog", e.dialog());
        EditText input = e.dialog().findViewById(R.id.annotate_note_text);
        // The field holds "" for a new note and the current content when the note is opened again
        // from its window.
        assertEquals(before, input.getText().toString());
        input.setText(text);
        Ui.tapInDialog("完成");
        // Settles after 完成, so the engine has stored the content before it is read.
        e.settle();
    }

    private static String content(long annotation) {
        return PDFAnnotationTool.getInstance().getAnnotationContent(annotation);
    }

    @Test
    public void note() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Notes");
        e.mode("笔记");
        e.tap(e.at(0, 200, 400));
        writeNote(e, "", "Check this");
        long note = e.only(0);
        // Type 1 is a note. The colour check forces the alpha byte to FF, so the annotation must
        // be fully opaque.
        assertEquals(1, e.type(note));
        assertEquals(Const.annotationNoteColor | 0xFF000000, e.color(note));
        assertEquals("Check this", content(note));
        RectF r = e.rect(note);
        // The rect's left and top sit at the tapped point within 2 units; top is used because page
        // y grows upward, so the note hangs below the tap.
        assertTrue(r.toString(), Math.abs(r.left - 200) < 2 && Math.abs(r.top - 400) < 2);
    }

    /** Tapping a note shows its window; 备注 opens its content to change. */
    @Test
    public void noteContentChanged() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Notes");
        e.mode("笔记");
        e.tap(e.at(0, 200, 400));
        writeNote(e, "", "first");
        // (210, 390) lies inside the note, which starts at (200, 400) and runs right and down.
        e.tap(e.at(0, 210, 390));
        assertEquals(Arrays.asList("删除", "备注"), Ui.texts(e.popup()));
        e.tapPopup("备注");
        writeNote(e, "first", "second");
        assertEquals("second", content(e.only(0)));
    }

    /** A tap on a note draws it into an engine bitmap under a matrix, and gives both back: taps hold no more of the engine. */
    @Test
    public void tappingANoteGivesBackWhatItDrewWith() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Notes");
        e.mode("笔记");
        e.tap(e.at(0, 200, 400));
        writeNote(e, "", "first");
        // Taps the item again to close note mode, so the taps below select the note instead of
        // adding notes.
        e.mode("笔记");
        PointF note = e.at(0, 210, 390), away = e.at(0, 400, 200);
        e.tap(note);
        e.tap(away);
        // Counted after one full tap cycle, so anything made once by the first tap is already in
        // the baseline that the second cycle must keep.
        int held = engineHandles();
        e.tap(note);
        e.tap(away);
        assertEquals(held, engineHandles());
    }

    /** How many handles the native SDK (its stand-in) holds now. */
    private static int engineHandles() throws Exception {
        // objects is a static map in the SDK class, so it is read from null; its size is the
        // number of handles alive.
        Field objects = Class.forName("standin.pdfsdk.Sdk").getDeclaredField("objects");
        objects.setAccessible(true);
        return ((Map<?, ?>) objects.get(null)).size();
    }

    @Test
    public void freeText() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Text");
        e.mode("文字");
        e.tap(e.at(0, 100, 400));
        e.type("Hello PDF");
        long text = e.only(0);
        // Type 3 is free text.
        assertEquals(3, e.type(text));
        assertEquals("Hello PDF", content(text));
        RectF r = e.rect(text);
        // right > 150 shows that the box widened from x = 100 to fit "Hello PDF".
        assertTrue(r.toString(), Math.abs(r.left - 100) < 2 && Math.abs(r.top - 400) < 2 && r.right > 150);
    }

    /** Tapping a free text shows its window; 属性 opens its text size. */
    @Test
    public void freeTextSizeFromWindow() throws Exception {
        Editor e = new Editor(tmp.getRoot(), "Text");
        e.mode("文字");
        e.tap(e.at(0, 100, 400));
        e.type("Hello PDF");
        e.mode("文字");
        // (110, 395) lies inside the text box that starts at (100, 400).
        e.tap(e.at(0, 110, 395));
        assertEquals(Arrays.asList("删除", "属性", "编辑"), Ui.texts(e.popup()));
        e.tapPopup("属性");
        // Slider progress 20 must give a 24-point font.
        e.slide(R.id.seek_pencil_wight, 20);
        // The paragraph handle lets the caret's font at position 0 be read back.
        long paragraph = PDFAnnotationTool.getInstance().startEditTextAnnotation(e.only(0));
        assertEquals(24f, ParaGraphTool.getParaGraphInstance().getCaretFontInfo(paragraph, 0).getFontSize(), 0.01);
    }
}
