package jobs.annotate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.PointF;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.utils.Const;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import support.AppTest;
import support.Ui;

/** Highlight, underline and strikeout of text selected by a drag, each with its markup window; area highlight. */
@RunWith(RobolectricTestRunner.class)
public class MarkupTest extends AppTest {
    private static final String LINE = "Hello annotated world";
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Drags over "annotated" in the mode of the menu item, checks the markup made, taps it and returns its window. */
    private View markup(String item, int type, int color) throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        e.mode(item);
        e.drag(e.text(0, 0, LINE, 5), e.text(0, 0, LINE, 6), e.text(0, 0, LINE, 11), e.text(0, 0, LINE, 14));
        long a = e.only(0);
        assertEquals(type, e.type(a));
        assertEquals(color | 0xFF000000, e.color(a));
        RectF r = e.points(a); // around "annotated", on the baseline 700
        assertTrue(r.toString(), Math.abs(r.left - Editor.x(LINE, 6)) < 1 && Math.abs(r.right - Editor.x(LINE, 15)) < 1 && r.bottom < 700 && r.top > 706);
        e.tap(e.text(0, 0, LINE, 9));
        View window = e.popup();
        assertNotNull("no markup window after tapping the markup", window);
        assertEquals(Arrays.asList("复制", "颜色", "删除", "备注", "翻译"), Ui.texts(window));
        return window;
    }

    @Test
    public void highlight() throws Exception {
        markup("高亮", 10, Const.annotationHighlightColor);
    }

    @Test
    public void underline() throws Exception {
        markup("下划线", 11, Const.annotationUnderlineColor);
    }

    @Test
    public void strikeout() throws Exception {
        markup("删除线", 13, Const.annotationStrikeoutColor);
    }

    @Test
    public void areaHighlight() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        e.mode("区域高亮");
        e.drag(e.at(0, 100, 500), e.at(0, 150, 450), e.at(0, 200, 400));
        long a = e.only(0);
        assertEquals(10, e.type(a));
        assertEquals(6, PDFAnnotationTool.getInstance().getAnnotationSubType(a));
        assertEquals(Const.annotationAreaColor | 0xFF000000, e.color(a));
        RectF r = e.points(a);
        assertTrue(r.toString(), Math.abs(r.left - 100) < 2 && Math.abs(r.right - 200) < 2 && Math.abs(r.bottom - 400) < 2 && Math.abs(r.top - 500) < 2);
        e.tap(e.at(0, 150, 450));
        assertEquals(Arrays.asList("复制", "颜色", "删除", "备注"), Ui.texts(e.popup()));
    }

    /** A second finger soon after the first (a pinch starting) marks nothing, in each mode that marks what a finger drags over. */
    @Test
    public void secondFingerSoonAfterTheFirstMarksNothing() throws Exception {
        for (String item : new String[]{"区域高亮", "下划线", "删除线"}) {
            Editor e = new Editor(tmp.newFolder(), LINE);
            e.mode(item);
            // down the line's letters from "o" of Hello to the end of "annotated"
            PointF a = e.at(0, Editor.x(LINE, 5), 709), b = e.at(0, Editor.x(LINE, 15), 701), c = e.at(0, 300, 300);
            long down = SystemClock.uptimeMillis();
            fingers(e, down, MotionEvent.ACTION_DOWN, a);
            fingers(e, down, MotionEvent.ACTION_MOVE, e.text(0, 0, LINE, 6));
            fingers(e, down, MotionEvent.ACTION_MOVE, b);
            fingers(e, down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b, c);
            fingers(e, down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), b, c);
            fingers(e, down, MotionEvent.ACTION_UP, b);
            e.settle();
            assertEquals(item, 0, e.annotations(0).size());
        }
    }

    /** One touch event with a finger at each point. */
    private static void fingers(Editor e, long down, int action, PointF... at) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[at.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[at.length];
        for (int i = 0; i < at.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = at[i].x;
            coords[i].y = at[i].y;
            coords[i].pressure = coords[i].size = 1;
        }
        MotionEvent m = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, at.length, props, coords, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        e.view.dispatchTouchEvent(m);
        m.recycle();
        Ui.idle();
    }

    /** A drag over no text marks nothing; a tap on nothing opens no window. */
    @Test
    public void noTextNoMarkup() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        e.mode("高亮");
        e.drag(e.at(0, 100, 400), e.at(0, 150, 400), e.at(0, 250, 400));
        e.tap(e.at(0, 150, 400));
        assertEquals(0, e.annotations(0).size());
        assertNull(e.popup());
    }

    /** A markup is a change: going back asks whether to save. */
    @Test
    public void backAfterMarkupAsksToSave() throws Exception {
        Editor e = new Editor(tmp.getRoot(), LINE);
        e.mode("高亮");
        e.drag(e.text(0, 0, LINE, 5), e.text(0, 0, LINE, 6), e.text(0, 0, LINE, 14));
        e.activity.onBackPressed();
        Ui.idle();
        assertTrue(Ui.texts(e.dialog()).contains("文件已修改，是否保存？"));
    }
}
