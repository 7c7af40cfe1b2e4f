/*
 * Robolectric tests of the screens the Files tab opens for a downloaded job result. These are the
 * picture grid and pager for a zip of images, the folder list for a zip of web files, and
 * TbsWebviewActivity showing and sharing a PDF. Every path runs signedIn, then adds a document
 * with a one-byte placeholder body to AppServer for that token, then writes the real content under
 * the same name in the download folder. It then calls filesTab and taps the row. Each test uses a
 * different job type (pdf2img, pdf2html, word2pdf) and follows to a different screen. press and
 * swipe send raw MotionEvents where a plain click would not do.
 */
package jobs.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.github.barteksc.pdfviewer.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.CadListActivity;
import com.vallenia.activity.ui.activity.kt.ImageDetailsActivity;
import com.vallenia.activity.ui.activity.kt.ImageYuLanActivity;
import com.vallenia.activity.ui.activity.kt.TbsWebviewActivity;
import com.vallenia.utils.MyUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

@RunWith(RobolectricTestRunner.class)
public class ViewersTest extends AppTest {

    @Test
    public void imagePreview_selectSelectAllAndSaveToTheAlbum() throws Exception {
        ImageYuLanActivity images = pictures("相册.zip", 3);
        // All three pictures start selected, so the save button counts 3.
        assertEquals("保存到相册（3）", text(images, R.id.activity_image_yulan_daochu));
        RecyclerView grid = images.findViewById(R.id.activity_image_yulan_rv);
        // Unticking one with a real touch drops the count to 2 and turns the toggle back to 全选.
        press(grid.getChildAt(1).findViewById(R.id.item_image_yulan_ck));
        assertEquals("保存到相册（2）", text(images, R.id.activity_image_yulan_daochu));
        assertEquals("全选", text(images, R.id.activity_image_yulan_quanxuan));
        // Select-all brings the count back to 3. The same toggle then reads 取消全选 and clears all,
        // giving 0.
        Ui.tap(Phone.root(images), "全选");
        assertEquals("保存到相册（3）", text(images, R.id.activity_image_yulan_daochu));
        Ui.tap(Phone.root(images), "取消全选");
        assertEquals("保存到相册（0）", text(images, R.id.activity_image_yulan_daochu));
        // Ticking the first and third pictures leaves the middle one out. The button then reads
        // 保存到相册（2）, which is the text tapped next.
        press(grid.getChildAt(0).findViewById(R.id.item_image_yulan_ck));
        press(grid.getChildAt(2).findViewById(R.id.item_image_yulan_ck));
        Ui.tap(Phone.root(images), "保存到相册（2）");
        // The screen finishes once the export is done, so isFinishing serves as the completion
        // signal.
        Ui.waitFor("the export", images::isFinishing);
        assertEquals("导出完成!", ShadowToast.getTextOfLatestToast());
        File album = new File(MyUtils.getSaveImagePath());
        // Saved names are the zip's base name plus the zero-based grid position. Picking positions
        // 0 and 2 gives 相册_0.jpg and 相册_2.jpg, and the unticked 相册_1.jpg is absent.
        assertTrue(new File(album, "相册_0.jpg").exists() && new File(album, "相册_2.jpg").exists());
        assertFalse(new File(album, "相册_1.jpg").exists());
    }

    @Test
    public void imageDetails_pagesThroughTheChosenImages() throws Exception {
        ImageYuLanActivity images = pictures("翻页.zip", 2);
        // 预览 opens the pager on the chosen pictures, at 1 of 2.
        Ui.tap(Phone.root(images), "预览");
        ImageDetailsActivity details = Ui.follow(images);
        assertEquals("1/2", text(details, R.id.activity_image_details_page));
        View pager = details.findViewById(R.id.activity_image_details_rv);
        // A negative dx drags from right to left by three quarters of the width, which moves the
        // pager to the next page.
        swipe(pager, -pager.getWidth() * 3 / 4f);
        assertEquals("2/2", text(details, R.id.activity_image_details_page));
    }

    @Test
    public void folder_listsItsFiles_andOpensOne() throws Exception {
        CadListActivity folder = folder();
        // All three zip entries are listed.
        assertTrue(Ui.texts(Phone.root(folder)).containsAll(java.util.Arrays.asList("图纸.dwg", "首页.html", "封面.png")));
        Ui.tap(Phone.root(folder), "图纸.dwg");
        // A .dwg is handed to other apps: an ACTION_VIEW intent on a FileProvider content URI
        // whose path ends in the file's name.
        Intent view = shadowOf(folder).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("com.example.yinleme.pdfbj.fileprovider", view.getData().getAuthority());
        assertTrue(view.getData().getPath().endsWith("/图纸.dwg"));
    }

    @Test
    public void folder_showsPicturesInADialog_andCopiesWebPagesForTheBrowser() throws Exception {
        CadListActivity folder = folder();
        // A picture opens in a dialog holding the big-image view, which is dismissed before the
        // next tap.
        Ui.tap(Phone.root(folder), "封面.png");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_big_image_image) != null);
        ShadowDialog.getLatestDialog().dismiss();
        Ui.tap(Phone.root(folder), "首页.html");
        // A web page is not opened, only a toast. The long press has to go to the row layout two
        // parents above the name text, which the id check confirms.
        assertEquals("请长按复制到浏览器打开!", ShadowToast.getTextOfLatestToast());
        View row = (View) Ui.find(Phone.root(folder), "首页.html").getParent().getParent();
        assertEquals(R.id.item_files_list1_layout, row.getId());
        row.performLongClick();
        ClipboardManager clip = (ClipboardManager) folder.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
        assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().matches("file://.*/首页\\.html"));
    }

    @Test
    public void webviewScreen_showsAPdf_andSharesIt() throws Exception {
        // The server document is a placeholder. The four-page local PDF of the same name is what
        // the screen shows, and getPageCount reaching 4 proves it.
        String token = signedIn();
        AppServer.addUserDocument(token, "手册.pdf", "word2pdf", new byte[]{1});
        File pdf = Ui.pdf(Phone.down("手册.pdf"), null, "one", "two", "three", "four");
        MainActivity main = filesTab(token);
        main.findViewById(R.id.fragment_files_moshi_layout).performClick(); // the grid, where PDFs open in this screen
        Ui.waitFor("the grid", () -> Ui.find(Phone.root(main), "手册.pdf") != null);
        Ui.tap(Phone.root(main), "手册.pdf");
        TbsWebviewActivity screen = Ui.follow(main);
        PDFView view = screen.findViewById(R.id.activity_tbs_webview_pdfView);
        Ui.waitFor("the pages", () -> view.getPageCount() == 4);

        Ui.tap(Phone.root(screen), "分享");
        // Sharing starts a chooser titled with the file name. It wraps an intent of type
        // application/pdf whose stream is a FileProvider content URI.
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("分享手册.pdf到", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.example.yinleme.pdfbj.fileprovider", uri.getAuthority());
        // Reading the URI through the content resolver checks that it yields as many bytes as the
        // local file. If available() is 0 the count is taken as 0, which fails for the non-empty
        // PDF.
        try (java.io.InputStream in = screen.getContentResolver().openInputStream(uri)) {
            assertEquals(pdf.length(), in.available() > 0 ? readAll(in) : 0);
        }
    }

    // ---- reaching the viewers from the Files tab

    private static String signedIn() throws Exception {
        // Phone.signIn numbers its mobiles, so each call makes a new user with no documents of its
        // own, and prepare then runs with that user's token.
        String token = Phone.signIn();
        Phone.prepare(token);
        return token;
    }

    private static MainActivity filesTab(String token) {
        // The rows load asynchronously, so callers wait for the row they need before tapping.
        MainActivity main = Phone.main(token);
        Ui.tap(Phone.root(main), "文档");
        return main;
    }

    /** A zip of pictures from a PDF-to-image job, downloaded, opened from the Files tab. */
    private static ImageYuLanActivity pictures(String name, int count) throws Exception {
        String token = signedIn();
        AppServer.addUserDocument(token, name, "pdf2img", new byte[]{1});
        // entries alternates name and bytes, as Phone.zip reads it, so count pictures need 2 ×
        // count slots. For count 3 the names 1.png, 2.png and 3.png sit at 0, 2 and 4.
        Object[] entries = new Object[count * 2];
        for (int i = 0; i < count; i++) {
            entries[2 * i] = (i + 1) + ".png";
            entries[2 * i + 1] = Phone.png();
        }
        Phone.zip(Phone.down(name), entries);
        MainActivity main = filesTab(token);
        Ui.waitFor("the list", () -> Ui.find(Phone.root(main), name) != null);
        Ui.tap(Phone.root(main), name);
        ImageYuLanActivity images = Ui.follow(main);
        RecyclerView grid = images.findViewById(R.id.activity_image_yulan_rv);
        // Waits for one laid-out child per picture, so callers can reach every cell by getChildAt.
        Ui.waitFor("the pictures", () -> grid.getChildCount() == count);
        return images;
    }

    /** A zip from a PDF-to-HTML job, downloaded, opened from the Files tab as a folder. */
    private static CadListActivity folder() throws Exception {
        String token = signedIn();
        AppServer.addUserDocument(token, "网页.zip", "pdf2html", new byte[]{1});
        // Three entries of different kinds: a web page, a picture and a .dwg, each handled
        // differently by the folder screen.
        Phone.zip(Phone.down("网页.zip"), "首页.html", "<html></html>".getBytes("UTF-8"), "封面.png", Phone.png(), "图纸.dwg", new byte[]{7});
        MainActivity main = filesTab(token);
        Ui.waitFor("the list", () -> Ui.find(Phone.root(main), "网页.zip") != null);
        Ui.tap(Phone.root(main), "网页.zip");
        return Ui.follow(main);
    }

    // ---- fingers

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** A finger's tap (down and up), which leaves the view pressed while its click runs. */
    private static void press(View v) {
        // Both events share down time t, and the up comes 50 ms later, a short tap rather than a
        // long press. Ui.idle then runs what the click posted.
        long t = SystemClock.uptimeMillis();
        float x = v.getWidth() / 2f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle();
    }

    /** A horizontal swipe by dx, then the list settles. */
    private static void swipe(View v, float dx) {
        long t = SystemClock.uptimeMillis();
        // Starts at 90% of the width, so a leftward dx stays inside the view.
        float x = v.getWidth() * 0.9f, y = v.getHeight() / 2f;
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten MOVE events 30 ms apart, each a tenth further, so the pager sees a drag with speed
        // rather than a jump. For dx = -300 the points are x-30, x-60 and so on up to x-300.
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, x + dx * i / 10, y, 0));
        }
        // The UP lands at the full dx, 30 ms after the last move.
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Idles the main looper for two seconds of clock time so the fling settles before the page
        // label is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static long readAll(java.io.InputStream in) throws java.io.IOException {
        long n = 0;
        byte[] buf = new byte[8192];
        // Sums what each read returns and stops at the first result that is not positive, which is
        // -1 at end of stream. Closing is left to the caller's try.
        for (int r; (r = in.read(buf)) > 0; ) n += r;
        return n;
    }
}
