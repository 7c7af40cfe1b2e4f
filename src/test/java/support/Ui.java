package support;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lannorel.pdf.task.BackgroundThread;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;
import com.vallenia.bean.FileInForBean;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.encryption.AccessPermission;
import org.apache.pdfbox.pdmodel.encryption.StandardProtectionPolicy;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** What a user does on the phone (tap, read the screen, follow to the next screen), and the files a test hands the app. */
public final class Ui {

    private Ui() {
    }

    /** Runs what is due on the main thread. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the PDF engine's thread has run what was posted to it before now (waits up to 10 s for it). */
    public static boolean engineDone() {
        CountDownLatch done = new CountDownLatch(1);
        BackgroundThread.post(done::countDown);
        try {
            // When the engine thread is not running, nothing can be pending. Otherwise the latch
            // counts down only after everything posted before it has run.
            return !BackgroundThread.running || done.await(10, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main thread until the condition holds (network and render threads run for real meanwhile). */
    public static void waitFor(String what, BooleanSupplier condition) {
        // A 20 s wall-clock limit. The 20 ms sleeps between polls give the real background threads
        // time to progress.
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The texts a user sees in a view tree, in order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // Hidden or gone views are skipped together with all their children.
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), out);
        }
    }

    /** The texts of the activity's window and of the dialog over it. */
    public static List<String> screen(Activity activity) {
        List<String> out = texts(activity.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) out.addAll(texts(dialog.getWindow().getDecorView()));
        return out;
    }

    /** The visible view showing exactly this text, searched under root. */
    public static View find(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) return null;
        // Matches only the whole text, never a part of it.
        if (root instanceof TextView && text.contentEquals(((TextView) root).getText())) return root;
        if (root instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) root;
            for (int i = 0; i < g.getChildCount(); i++) {
                View found = find(g.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Taps the view showing this text (or its clickable parent), then lets the main thread run. */
    public static void tap(View root, String text) {
        View v = find(root, text);
        assertNotNull("no \"" + text + "\" on screen: " + texts(root), v);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        v.performClick();
        idle();
    }

    /** Taps a text in the latest dialog. */
    public static void tapInDialog(String text) {
        tap(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
    }

    /** Starts, as the system would, the activity that `from` asked for last. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T follow(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity was started from " + from.getClass().getSimpleName(), intent);
        try {
            // An unchecked cast, so a wrong T shows up as a ClassCastException in the caller.
            Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
            T next = Robolectric.buildActivity(type, intent).setup().get();
            idle();
            return next;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** PDFEditActivity opened on the file the way FileListActivity opens it (type pdfedit), once the document has loaded. */
    public static PDFEditActivity openEditor(File pdf, String password) {
        FileInForBean bean = new FileInForBean();
        bean.setName(pdf.getName());
        bean.setPath(pdf.getPath());
        bean.setTime(pdf.lastModified());
        bean.setSize(pdf.length());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PDFEditActivity.class)
                .putExtra("data", new Gson().toJson(bean)).putExtra("password", password)
                .putExtra("title", "PDF编辑").putExtra("type", "pdfedit").putExtra("path", pdf.getPath());
        PDFEditActivity editor = Robolectric.buildActivity(PDFEditActivity.class, intent).setup().visible().get();
        PDFView view = editor.findViewById(R.id.pdf);
        // The document counts as loaded once the layout manager exists and at least one rendered
        // part is cached.
        waitFor("the document to load", () -> view.pdfLayoutManager != null && !view.bitmapCacheManager.getCachedParts().isEmpty());
        return editor;
    }

    /** A PDF of text pages (one string a page, lines split on \n), encrypted when a password is given. */
    public static File pdf(File file, String password, String... pages) throws Exception {
        // Creates the parent folders first so that save has a place to write.
        file.getParentFile().mkdirs();
        try (PDDocument doc = new PDDocument()) {
            for (String text : pages) {
                PDPage page = new PDPage();
                doc.addPage(page);
                try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
                    cs.beginText();
                    cs.setFont(PDType1Font.HELVETICA, 14);
                    // Text starts 72 pt from the left and 700 pt from the bottom. Each line break
                    // moves down by the 20 pt leading.
                    cs.newLineAtOffset(72, 700);
                    cs.setLeading(20);
                    for (String line : text.split("\n")) {
                        cs.showText(line);
                        cs.newLine();
                    }
                    cs.endText();
                }
            }
            if (password != null) {
                // The same password is used as owner and user password, with default permissions.
                StandardProtectionPolicy policy = new StandardProtectionPolicy(password, password, new AccessPermission());
                policy.setEncryptionKeyLength(128);
                doc.protect(policy);
            }
            doc.save(file);
        }
        return file;
    }
}
