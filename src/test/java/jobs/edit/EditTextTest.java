/*
 * Exercises page text editing on a two-line PDF through the shared EditTextTaskTool instance.
 * openInTextMode writes the PDF, opens the editor, taps 编辑 then 编辑文字 and waits for paragraph info,
 * and finish taps 完成 after every test. Tests tap the paragraph at page point (100, 705), pick a
 * button from its window, type through an input connection from the view's text view, and then
 * compare pageText or the tool's currentParaGraph and currentRectF. The tool persists across
 * tests, so setup resets its editTextWindow before opening a new editor.
 */
package jobs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.lannorel.pdf.core.pagegraph.ParaGraphTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFFont;
import com.lannorel.pdf.tools.task.EditTextTaskTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import support.AppTest;
import support.Ui;

/** Editing a page's text: 编辑 > 编辑文字, tap a paragraph, its window, typing through the input connection. */
@RunWith(RobolectricTestRunner.class)
public class EditTextTest extends AppTest {
    private final EditTextTaskTool tool = EditTextTaskTool.getInstance();
    private PDFEditActivity editor;
    private PDFView view;

    @Before
    public void openInTextMode() throws Exception {
        Hand.forgetWindow(tool, "editTextWindow");
        File pdf = Ui.pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.pdf"), null,
                "Hello world line one\nSecond line here");
        editor = Ui.openEditor(pdf, null);
        view = editor.findViewById(R.id.pdf);
        Ui.tap(editor.getWindow().getDecorView(), "编辑");
        Ui.tap(editor.getWindow().getDecorView(), "编辑文字");
        // Taps made before the tool has a non-empty paragraph list would find no paragraph to
        // select.
        Ui.waitFor("the paragraphs", () -> tool.getParaInfo() != null && !tool.getParaInfo().isEmpty());
        Hand.settle(view);
    }

    /** 完成 leaves the edit mode (and closes the paragraph's window). */
    @After
    public void finish() {
        Ui.tap(editor.getWindow().getDecorView(), "完成");
        Hand.settle(view);
    }

    private String pageText() {
        // Newlines become spaces, so the two lines compare as "Hello world line one Second line
        // here".
        return PDFCoreTool.getInstance().getSelectAllText(view.pdfLayoutManager.getPdfDocument(), 0).replace('\n', ' ');
    }

    /** Taps the paragraph, then its window's button (编辑 puts the caret at its end and opens the keyboard). */
    private void selectParagraph(String button) {
        // Page point (100, 705) lies on the paragraph's text; the move test below finds a
        // character at y 704.
        Hand.tap(view, Hand.at(view, 0, 100, 705));
        Hand.settle(view);
        Hand.tapPopup(button);
        Hand.settle(view);
    }

    private InputConnection keyboard() {
        // A new EditorInfo is passed on each call, so every call gets its own connection.
        return view.getTextView().onCreateInputConnection(new EditorInfo());
    }

    @Test
    public void typeAndDeleteAtTheParagraphsEnd() {
        selectParagraph("编辑");
        assertTrue(tool.isEditMode());
        InputConnection keyboard = keyboard();
        // Text is committed at the caret, which 编辑 placed at the paragraph's end, so "XYZ" is
        // appended.
        keyboard.commitText("XYZ", 1);
        Hand.settle(view);
        assertEquals("Hello world line one Second line hereXYZ", pageText());
        // deleteSurroundingText(1, 0) removes "Z", and the DEL key-up below removes "Y", leaving
        // "hereX".
        keyboard.deleteSurroundingText(1, 0);
        Hand.settle(view);
        keyboard.sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        Hand.settle(view);
        assertEquals("Hello world line one Second line hereX", pageText());
        // A committed "\n" starts a new line, which pageText shows as the space before "Third".
        keyboard.commitText("\n", 1);
        keyboard.commitText("Third", 1);
        Hand.settle(view);
        assertEquals("Hello world line one Second line hereX Third", pageText());
    }

    @Test
    public void pasteOfSeveralLines() {
        selectParagraph("编辑");
        // One commit holding a newline adds both lines, as a multi-line paste would.
        keyboard().commitText("One\nTwo", 1);
        Hand.settle(view);
        assertEquals("Hello world line one Second line hereOne Two", pageText());
    }

    @Test
    public void moveTheParagraphByDraggingIt() {
        Hand.tap(view, Hand.at(view, 0, 100, 705));
        Hand.settle(view);
        // Copied because the tool updates currentRectF in place during the drag.
        RectF before = new RectF(tool.currentRectF);
        PointF from = Hand.at(view, 0, 120, 690);
        Hand.drag(view, from, new PointF(from.x, from.y + 100), false);
        Hand.settle(view);
        assertEquals(before.top + 100, tool.currentRectF.top, 2);
        assertEquals(before.left, tool.currentRectF.left, 2);
        assertEquals("Hello world line one Second line here", pageText());
        // the page's text is now 100 view pixels lower
        PDFCoreTool core = PDFCoreTool.getInstance();
        // Converts 100 view pixels to page units for a page 612 units wide; with a view 1080
        // pixels wide that is about 56.7. PDF y grows upward, so text shown lower on screen has a
        // smaller y.
        float down = 100 * 612f / view.getWidth();
        assertTrue(core.getPointCursor(view.pdfLayoutManager.getPdfDocument(), 0, new PointF(80, 704 - down)) >= 0);
        // The old spot at y 704 now has no character under it, so the cursor lookup returns -1.
        assertEquals(-1, core.getPointCursor(view.pdfLayoutManager.getPdfDocument(), 0, new PointF(80, 704)));
    }

    @Test
    public void styleTheSelectedText() {
        selectParagraph("全选");
        tool.setCurrentSelectFontBold(1);
        tool.setCurrentSelectFontItalic(1);
        tool.setCurrentSelectFontSize(20);
        tool.setCurrentSelectFontColor(Color.RED);
        tool.setCurrentSelectFont("Courier");
        Hand.settle(view);
        // Offset 3 falls inside the text that 全选 selected, so the caret font shows the applied
        // style.
        PDFFont font = ParaGraphTool.getParaGraphInstance().getCaretFontInfo(tool.currentParaGraph, 3);
        assertEquals(1, font.getCaretBold());
        assertEquals(1, font.getCaretItalic());
        assertEquals(20, font.getFontSize(), 0.01);
        // Alpha is forced to full, so the stored color is compared by its RGB only.
        assertEquals(Color.RED, font.getFontColor() | 0xFF000000);
        // The font name is passed as the failure message and is only required to start with
        // "Courier".
        assertTrue(font.getBaseFontName(), font.getBaseFontName().startsWith("Courier"));
        assertEquals("Hello world line one Second line here", pageText());
    }

    /** Cut (what the window's 剪切 runs; no window shows that button) with the paragraph's text selected:
     *  the text goes to the clipboard and off the page. */
    @Test
    public void cutTheSelectedText() {
        selectParagraph("全选");
        // copySelectText performs the cut, so the clipboard fills and the selected text leaves the
        // page.
        tool.copySelectText();
        Hand.settle(view);
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello world line one Second line here", clipboard.getPrimaryClip().getItemAt(0).getText().toString().replace('\n', ' '));
        assertEquals("", pageText());
    }

    @Test
    public void undoAndRedoTyping() {
        selectParagraph("编辑");
        keyboard().commitText("Z", 1);
        Hand.settle(view);
        ParaGraphTool paragraphs = ParaGraphTool.getParaGraphInstance();
        assertTrue(paragraphs.getAllText(tool.currentParaGraph).endsWith("hereZ"));
        // Undo and redo act on the current paragraph, dropping and then restoring the typed "Z".
        tool.undoParaGraph();
        assertTrue(paragraphs.getAllText(tool.currentParaGraph).endsWith("here"));
        tool.redoParaGraph();
        assertTrue(paragraphs.getAllText(tool.currentParaGraph).endsWith("hereZ"));
    }

    @Test
    public void addANewParagraphWhereTapped() {
        // In add mode, a tap on an empty spot creates a paragraph there and enters edit mode, so
        // typing fills it.
        tool.changeAddMode(true);
        Hand.settle(view);
        Hand.tap(view, Hand.at(view, 0, 100, 400));
        Hand.settle(view);
        assertTrue(tool.isEditMode());
        keyboard().commitText("New", 1);
        Hand.settle(view);
        assertEquals("Hello world line one Second line here New", pageText());
    }

    @Test
    public void deleteTheParagraphFromItsWindow() {
        selectParagraph("删除");
        assertEquals("", pageText());
        // currentParaGraph returns to 0 once the paragraph is deleted, the same value as when
        // nothing is selected.
        assertEquals(0, tool.currentParaGraph);
    }

    @Test
    public void aTapOnNothingSelectsNoParagraph() {
        Hand.tap(view, Hand.at(view, 0, 300, 300));
        Hand.settle(view);
        assertEquals(0, tool.currentParaGraph);
        // No paragraph window opened, since none showing 全选 exists.
        assertNull(Hand.popup("全选"));
        // typing with nothing selected changes nothing
        keyboard().commitText("Q", 1);
        Hand.settle(view);
        assertEquals("Hello world line one Second line here", pageText());
    }
}
