/*
 * Exercises text search and text selection on a two-page PDF opened in the editor. Searches run
 * through the search task singleton: its callback hands over each hit, and the task also keeps its
 * own list until it is cleaned. Selections are made by dragging on the view, after which the
 * operate window's buttons copy, mark or share the chosen text. Native graphics mode makes the
 * view render real pixels, which the yellow check samples.
 */
package jobs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.SearchText;
import com.lannorel.pdf.tools.drawtool.DrawSelectRectTool;
import com.lannorel.pdf.tools.task.SearchTextTaskTool;
import com.lannorel.pdf.tools.task.SelectTextTaskTool;
import com.lannorel.pdf.view.PDFView;
import com.lannorel.pdf.view.otherview.popupwindow.operateview.OperateWindow;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import support.AppTest;
import support.Ui;

/** Searching the document, and selecting text (long press, handles) with its window: copy, highlight, underline, strikeout, share. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SearchAndSelectTest extends AppTest {
    private PDFEditActivity editor;
    private PDFView view;

    @Before
    public void open() throws Exception {
        // Page 0 holds "Hello world line one" and "Second line here", and page 1 holds "Third
        // line", so "line" occurs three times across two pages.
        File pdf = Ui.pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "words.pdf"), null,
                "Hello world line one\nSecond line here", "Third line");
        editor = Ui.openEditor(pdf, null);
        view = editor.findViewById(R.id.pdf);
    }

    private List<SearchText> search(String word) {
        List<SearchText> found = new ArrayList<>();
        // The callback receives each hit as it is found; the list is returned only after the view
        // has settled.
        SearchTextTaskTool.getInstance().deal(new SearchTextTaskTool.SearchTextInfo(0, word, true, (hit, more) -> found.add(hit)), view);
        Hand.settle(view);
        return found;
    }

    /** Long press on "Hello" and drag to "world" of the first line. */
    private void selectHelloWorld() {
        // Both points lie on page 0 at the height of the first line, near where "Hello" starts and
        // "world" ends.
        Hand.drag(view, Hand.at(view, 0, 76, 704), Hand.at(view, 0, 138, 704), true);
        Hand.settle(view);
    }

    private String clipboard() {
        ClipboardManager clipboard = (ClipboardManager) editor.getSystemService(Context.CLIPBOARD_SERVICE);
        // Reads the text of the first item of the current clip.
        return clipboard.getPrimaryClip().getItemAt(0).getText().toString();
    }

    /** The subtypes of the annotations of the first page (PDFAnnotation.ANNOT_TYPE_*), popups left out. */
    private List<Integer> annotations() {
        long list = PDFCoreTool.getInstance().getAnnotationList(view.pdfLayoutManager.getPdfDocument(), 0);
        List<Integer> out = new ArrayList<>();
        for (Long[] a : PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationList(list)) {
            int type = PDFAnnotationTool.getInstance().getAnnotationType(a[1]);
            if (type != 16) out.add(type);
        }
        return out;
    }

    @Test
    public void searchFindsEveryHitAndMarksThem() {
        List<SearchText> found = search("line");
        // Two hits come from page 0 and one from page 1, which is the third to be found.
        assertEquals(3, found.size());
        assertEquals(3, SearchTextTaskTool.getInstance().searchTexts.size());
        assertEquals(1, found.get(2).getPage());
        // the hits of the shown page are marked in yellow over the page
        assertTrue(yellowIn(found.get(0).getRectF().get(0)));
        // After clean, the redrawn page no longer shows the marks.
        SearchTextTaskTool.getInstance().clean();
        assertTrue(!yellowIn(found.get(0).getRectF().get(0)));
    }

    /** Whether the screen shows yellow within a rect of the first page (in the page's display size). */
    private boolean yellowIn(RectF r) {
        // Settles the view and takes the rendered frame. Page coordinates become pixels by scaling
        // with the zoom and adding the view's offsets: at zoom 2 with an x offset of 10, x 50
        // samples pixel 110. Only the row through the rect's centre is scanned.
        Bitmap frame = Hand.settle(view);
        float zoom = view.getZoom();
        for (float x = r.left; x < r.right; x++) {
            int c = frame.getPixel((int) (x * zoom + view.getCurrentXOffset()), (int) (r.centerY() * zoom + view.getCurrentYOffset()));
            // A pixel counts as yellow when red and green are high and blue is well below red:
            // (255, 235, 0) passes, and white (255, 255, 255) fails because its blue is not under
            // 195.
            if (Color.red(c) > 200 && Color.green(c) > 180 && Color.blue(c) < Color.red(c) - 60) return true;
        }
        return false;
    }

    @Test
    public void anEmptyOrMissingWordFindsNothing() {
        assertEquals(0, search("").size());
        assertEquals(0, search("absent").size());
        // The task's own list stays empty after both searches.
        assertTrue(SearchTextTaskTool.getInstance().searchTexts.isEmpty());
    }

    @Test
    public void longPressAndDragSelectsThenCopyPutsItOnTheClipboard() {
        selectHelloWorld();
        assertNotNull(Hand.popup("复制"));
        Hand.tapPopup("复制");
        Hand.settle(view);
        assertEquals("Hello world", clipboard());
        // Tapping copy closes the window.
        assertNull(Hand.popup("复制"));
    }

    @Test
    public void dragTheRightHandleToSelectMore() {
        selectHelloWorld();
        // A copy of the handle's rect is taken before the drag moves the handle, and its centre is
        // where the finger lands.
        RectF handle = new RectF(DrawSelectRectTool.getInstance().getRightHandleRect());
        // Dragging to x 163 on the same line extends the selection by the word "line".
        Hand.drag(view, new PointF(handle.centerX(), handle.centerY()), Hand.at(view, 0, 163, 704), false);
        Hand.settle(view);
        Hand.tapPopup("复制");
        Hand.settle(view);
        assertEquals("Hello world line", clipboard());
    }

    @Test
    public void highlightUnderlineAndStrikeoutTheSelection() {
        for (String button : new String[]{"高亮", "下划线", "删除线"}) {
            // The selection is made again before each button, since an action closes the window,
            // as the copy test shows; the three marks must come out in the order the buttons were
            // tapped.
            selectHelloWorld();
            Hand.tapPopup(button);
            Hand.settle(view);
        }
        assertEquals(Arrays.asList(10, 11, 13), annotations());
    }

    @Test
    public void shareTheSelection() {
        selectHelloWorld();
        // The share is requested directly through a new operate window instead of a tap.
        SelectTextTaskTool.getInstance().getSelectText(new OperateWindow(view), SelectTextTaskTool.TextTaskInfo.SHARE);
        Hand.settle(view);
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Hello world", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aLongPressOnNothingSelectsNothing() {
        // A long press far from the text lines, which lie near y 704, leaves the selection rect
        // empty and shows no window.
        Hand.drag(view, Hand.at(view, 0, 300, 300), Hand.at(view, 0, 310, 300), true);
        Hand.settle(view);
        assertTrue(SelectTextTaskTool.getInstance().getOriginSelectRectF().isEmpty());
        assertNull(Hand.popup("复制"));
    }
}
