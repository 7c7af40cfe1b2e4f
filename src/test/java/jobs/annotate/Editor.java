package jobs.annotate;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.lannorel.pdf.core.annots.PDFAnnotation;
import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.model.PDFDocument;
import com.lannorel.pdf.model.SizeF;
import com.lannorel.pdf.utils.tool.AppGlobals;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;

import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import support.Ui;

/** The editor as a user drives it in these tests: its menu, touches at places of the page, and the page's annotations read back. */
final class Editor {
    final PDFEditActivity activity;
    final PDFView view;
    private long downTime;

    Editor(File dir, String... pages) throws Exception {
        // the tools' colours, widths and opacities a user chose in an earlier test (the engine keeps its first Application)
        for (String prefs : new String[]{"annotationColor", "annotationWidth", "annotationAlpha", "annotationControlType"}) {
            AppGlobals.getApplication().getSharedPreferences(prefs, Context.MODE_PRIVATE).edit().clear().commit();
        }
        activity = Ui.openEditor(Ui.pdf(new File(dir, "a.pdf"), null, pages), null);
        view = activity.findViewById(R.id.pdf);
    }

    /** Taps 批注, then the menu's item showing this text. */
    Editor mode(String item) {
        View root = activity.getWindow().getDecorView();
        if (Ui.find(root, item) == null) Ui.tap(root, "批注");
        Ui.tap(activity.findViewById(R.id.pdf_annotate_menu), item);
        return this;
    }

    /** Taps the expanded menu item's properties (the item under the mode's item) to open its window. */
    void properties() {
        View item = activity.findViewById(R.id.pdf_annotate_menu).findViewById(R.id.rl_prop_bg);
        assertNotNull("no properties item in the menu", item);
        item.performClick();
        Ui.idle();
    }

    /** The view point of a page point (PDF units, origin bottom-left). */
    PointF at(int page, float x, float y) {
        PDFDocument doc = view.pdfLayoutManager.getPdfDocument();
        SizeF size = view.pdfLayoutManager.getScaledPageSize(page, view.getZoom());
        long m = PDFCoreTool.getInstance().getRenderMatrix(doc, page, 0, 0, (int) size.getWidth(), (int) size.getHeight());
        PointF p = PDFCoreTool.getInstance().transformCoordinatePointF(m, new PointF(x, y), false);
        return new PointF(p.x + view.pdfLayoutManager.getSecondaryPageOffset(page, view.getZoom()) + view.getCurrentXOffset(),
                p.y + view.pdfLayoutManager.getPageOffset(page, view.getZoom()) + view.getCurrentYOffset());
    }

    /** The middle of character `from` of line `line` (0 first) of a page made by Ui.pdf. */
    PointF text(int page, int line, String lineText, int from) throws Exception {
        return at(page, (x(lineText, from) + x(lineText, from + 1)) / 2, 700 - 20 * line + 5);
    }

    /** The page x where character n of a line made by Ui.pdf starts. */
    static float x(String lineText, int n) throws Exception {
        return 72 + PDType1Font.HELVETICA.getStringWidth(lineText.substring(0, n)) / 1000 * 14;
    }

    void touch(int action, PointF p) {
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) downTime = now;
        MotionEvent e = MotionEvent.obtain(downTime, now, action, p.x, p.y, 0);
        view.dispatchTouchEvent(e);
        e.recycle();
        Ui.idle();
    }

    /** A finger put down at the first point, moved through the others and lifted at the last. */
    void drag(PointF... points) {
        touch(MotionEvent.ACTION_DOWN, points[0]);
        for (int i = 1; i < points.length; i++) {
            SystemClock.sleep(20);
            touch(MotionEvent.ACTION_MOVE, points[i]);
        }
        touch(MotionEvent.ACTION_UP, points[points.length - 1]);
        settle();
    }

    /** A tap, then the time a phone waits to tell it from a double tap. */
    void tap(PointF p) {
        touch(MotionEvent.ACTION_DOWN, p);
        touch(MotionEvent.ACTION_UP, p);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getDoubleTapTimeout() + 50));
        settle();
    }

    /** Types as a keyboard does, through the input connection of the view that has the input. */
    void type(String text) {
        view.getTextView().onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        settle();
    }

    /** Slides a seek bar of the latest dialog to a value, as a finger does. */
    void slide(int seekBarId, int progress) {
        SeekBar bar = dialog().findViewById(seekBarId);
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
            MotionEvent e = MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0);
            bar.dispatchTouchEvent(e);
            e.recycle();
        }
        Ui.idle();
        settle();
    }

    /** Taps colour n of the colour row (a RecyclerView) of the latest dialog. */
    void pickColor(int rowId, int n) {
        RecyclerView row = dialog().findViewById(rowId);
        row.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.annotate_color_choose).performClick();
        settle();
    }

    /** The view of the latest dialog, if it shows. */
    View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d.getWindow().getDecorView() : null;
    }

    /** Lets the engine's thread and the main thread finish what the last touch started. */
    void settle() {
        for (int i = 0; i < 4; i++) {
            Ui.engineDone();
            Ui.idle();
        }
        frame();
    }

    /** Draws the editor's view once, as the phone's display does after the view asked to be redrawn. */
    void frame() {
        Bitmap screen = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(screen));
        screen.recycle();
    }

    /** The page's annotations (handles), popups left out. */
    List<Long> annotations(int page) {
        long list = PDFCoreTool.getInstance().getAnnotationList(view.pdfLayoutManager.getPdfDocument(), page);
        List<Long> out = new ArrayList<>();
        for (long a : PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationListNoHandler(list)) {
            if (PDFAnnotationTool.getInstance().getAnnotationType(a) != 16) out.add(a);
        }
        return out;
    }

    long only(int page) {
        List<Long> a = annotations(page);
        if (a.size() != 1) throw new AssertionError("annotations on page " + page + ": " + a.size());
        return a.get(0);
    }

    /** The annotation's rect in page units (top above bottom, as PDF's y grows upwards). */
    RectF rect(long annotation) {
        return PDFAnnotationTool.getInstance().getAnnotationRect(annotation);
    }

    /** The bounds of the annotation's points (a markup's quads, an ink's strokes), top above bottom. */
    RectF points(long annotation) {
        float[] p = new float[PDFAnnotation.getInstance().getPointCounts(annotation) * 2];
        int n = PDFAnnotation.getInstance().getPoints(annotation, p, p.length);
        RectF r = new RectF(p[0], p[1], p[0], p[1]);
        for (int i = 0; i < n; i++) r.union(p[2 * i], p[2 * i + 1]);
        return new RectF(r.left, r.bottom, r.right, r.top);
    }

    int type(long annotation) {
        return PDFAnnotationTool.getInstance().getAnnotationType(annotation);
    }

    int color(long annotation) {
        return PDFAnnotationTool.getInstance().getAnnotationColor(annotation);
    }

    /** The content of the popup window showing now (the markup and operate windows), or null. */
    View popup() {
        PopupWindow w = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return w != null && w.isShowing() ? w.getContentView() : null;
    }

    /** Taps a text of the popup window showing now. */
    void tapPopup(String text) {
        View p = popup();
        assertNotNull("no popup window shows", p);
        Ui.tap(p, text);
        settle();
    }
}
