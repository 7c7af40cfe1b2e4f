/*
 * Robolectric tests of the tools tab's PDF-edit file list and its file search, driven through the
 * real screens by taps. Each test first calls Phone.prepare with an empty token, so the user is
 * signed out, and writes the files it needs. It then reaches its screen through fileList or
 * search, and each of those starts a fresh MainActivity and switches to the tools tab. Assertions
 * read on-screen texts, view visibilities, toasts, the password dialog and the intent a tap would
 * start next.
 */
package jobs.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.lannorel.pdf.view.PDFView;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.FileListActivity;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity;
import com.vallenia.activity.ui.activity.kt.SearchActivity;
import com.vallenia.activity.ui.activity.kt.TbsWebviewActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import support.AppTest;
import support.Ui;

@RunWith(RobolectricTestRunner.class)
public class FunctionTabTest extends AppTest {
    /**
     * Assigned by fileList and search to the MainActivity each one starts, and replaced on every
     * call; the helper's taps and its Ui.follow read it.
     */
    private MainActivity main;

    @Test
    public void pdfEdit_listsThePdfsOfTheAppAndTheChatApps_andOpensOneInTheEditor() throws Exception {
        // Four PDFs: one in the app's download folder and one in each folder named by
        // WEIXIN_DOWN_PATH2, QQ_DOWN_PAHT2 and DINGDING_DOWN_PATH. Passing null as the second
        // Ui.pdf argument leaves them unprotected, as the password test below shows by passing a
        // password there.
        Phone.prepare("");
        Ui.pdf(Phone.down("本地.pdf"), null, "a");
        Ui.pdf(new File(App.WEIXIN_DOWN_PATH2, "微信收到.pdf"), null, "b");
        Ui.pdf(new File(App.QQ_DOWN_PAHT2, "QQ收到.pdf"), null, "c");
        Ui.pdf(new File(App.DINGDING_DOWN_PATH, "钉钉收到.pdf"), null, "d");
        // A text file in the same download folder, so the list must filter by file type and not
        // only by folder.
        Files.write(Phone.down("笔记.txt").toPath(), "not a pdf".getBytes());
        FileListActivity files = fileList();
        List<String> screen = Ui.texts(Phone.root(files));
        // The full count is 4 and each of the two per-folder tabs counts 1. No count is asserted
        // for the DINGDING_DOWN_PATH folder, yet its file is still listed with its origin line.
        assertTrue(screen.toString(), screen.containsAll(Arrays.asList("全部文件(4)", "微信文件(1)", "QQ文件(1)",
                "本地.pdf", "来自：本App", "微信收到.pdf", "来自：微信", "QQ收到.pdf", "来自：QQ", "钉钉收到.pdf", "来自：钉钉")));
        assertTrue(!screen.contains("笔记.txt"));

        // Tapping a folder tab narrows the rows to that folder's file, so the local PDF is gone.
        Ui.tap(Phone.root(files), "微信文件(1)");
        assertTrue(!Ui.texts(Phone.root(files)).contains("本地.pdf"));
        Ui.tap(Phone.root(files), "微信收到.pdf");
        // getNextStartedActivity returns the intent the tap asked for without running it. The
        // editor gets the absolute path and the pdfedit type as extras.
        Intent edit = shadowOf(files).getNextStartedActivity();
        assertEquals(PDFEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(new File(App.WEIXIN_DOWN_PATH2, "微信收到.pdf").getAbsolutePath(), edit.getStringExtra("path"));
        assertEquals("pdfedit", edit.getStringExtra("type"));
    }

    @Test
    public void pdfEdit_protectedPdf_asksForThePasswordUntilItIsRight() throws Exception {
        Phone.prepare("");
        // Protected with 1234, so tapping it shows the password dialog instead of starting the
        // editor.
        File locked = Ui.pdf(Phone.down("加密.pdf"), "1234", "locked");
        FileListActivity files = fileList();
        Ui.tap(Phone.root(files), "加密.pdf");
        EditText pwd = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_edit_edit1);
        pwd.setText("0000");
        // A wrong password keeps the dialog open and shows the error text. The null next intent
        // proves nothing was started.
        Ui.tapInDialog("确定");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(Ui.screen(files).contains("密码错误，请重新输入"));
        assertNull(shadowOf(files).getNextStartedActivity());
        // The same EditText is used again because the dialog stayed open. Confirming with the
        // right password starts the editor and passes the password along as an extra.
        pwd.setText("1234");
        Ui.tapInDialog("确定");
        Intent edit = shadowOf(files).getNextStartedActivity();
        assertEquals(PDFEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(locked.getAbsolutePath(), edit.getStringExtra("path"));
        assertEquals("1234", edit.getStringExtra("password"));
    }

    @Test
    public void pdfEdit_noPdfs_showsTheEmptyState() throws Exception {
        Phone.prepare("");
        FileListActivity files = fileList();
        // With no PDFs anywhere the heading reads 0. The no-file view shows and the list layout is
        // GONE, not merely invisible.
        assertTrue(Ui.texts(Phone.root(files)).contains("全部文件(0)"));
        assertEquals(View.VISIBLE, files.findViewById(R.id.activity_file_list_nofile).getVisibility());
        assertEquals(View.GONE, files.findViewById(R.id.activity_file_list_rv_layout).getVisibility());
    }

    @Test
    public void search_findsAFileByName_andOpensIt() throws Exception {
        Phone.prepare("");
        // Two names share the word 总结, one in the download folder and one in the QQ_DOWN_PAHT2
        // folder, so the search must cover both folders. 发票.pdf is the non-match, and the two page
        // texts make 年度总结.pdf two pages long.
        Ui.pdf(Phone.down("年度总结.pdf"), null, "one", "two");
        Ui.pdf(new File(App.QQ_DOWN_PAHT2, "季度总结.pdf"), null, "x");
        Ui.pdf(Phone.down("发票.pdf"), null, "x");
        SearchActivity search = search();
        ((EditText) search.findViewById(R.id.activity_search_edit)).setText("总结");
        Ui.tap(Phone.root(search), "搜索");
        // Texts are read from the result list only, so the word typed in the search box is not
        // counted among them.
        List<String> screen = Ui.texts(search.findViewById(R.id.activity_search_rv));
        assertTrue(screen.toString(), screen.contains("年度总结.pdf") && screen.contains("季度总结.pdf") && !screen.contains("发票.pdf"));
        Ui.tap(Phone.root(search), "年度总结.pdf");
        PDFViewerActivity viewer = Ui.follow(search);
        PDFView pdf = viewer.findViewById(R.id.activity_pdf_viewer_pdf);
        // pdfLayoutManager stays null until the document is laid out, so the wait polls it before
        // the page count of 2 is read.
        Ui.waitFor("the PDF to load", () -> pdf.pdfLayoutManager != null);
        assertEquals(2, pdf.pdfLayoutManager.getPagesCount());
    }

    @Test
    public void search_emptyWord_noMatch_andFilesItCannotShow() throws Exception {
        Phone.prepare("");
        Files.write(Phone.down("说明.txt").toPath(), "hello".getBytes());
        Files.write(Phone.down("说明.zip").toPath(), new byte[]{1});
        SearchActivity search = search();
        // Searching with the box still empty only gives a toast.
        Ui.tap(Phone.root(search), "搜索");
        assertEquals("请输入文件名!", ShadowToast.getTextOfLatestToast());
        EditText word = search.findViewById(R.id.activity_search_edit);
        word.setText("没有这个");
        Ui.tap(Phone.root(search), "搜索");
        // A word that matches nothing shows the no-file view.
        assertEquals(View.VISIBLE, search.findViewById(R.id.activity_search_nofile).getVisibility());
        word.setText("说明");
        Ui.tap(Phone.root(search), "搜索");
        // Both 说明 files match. The zip is refused with a toast, while the text file opens in
        // TbsWebviewActivity on its path.
        Ui.tap(Phone.root(search), "说明.zip");
        assertEquals("该文件不支持预览!", ShadowToast.getTextOfLatestToast());
        Ui.tap(Phone.root(search), "说明.txt");
        TbsWebviewActivity txt = Ui.follow(search);
        assertEquals(Phone.down("说明.txt").getPath(), txt.getPath());
    }

    /**
     * Waits until a heading starting with 全部文件( appears, because it may not be there when the
     * screen first opens. Callers therefore get the finished list.
     */
    private FileListActivity fileList() throws Exception {
        main = Phone.main("");
        Ui.tap(Phone.root(main), "工具");
        Ui.tap(Phone.root(main), "PDF编辑");
        FileListActivity files = Ui.follow(main);
        Ui.waitFor("the files", () -> Ui.texts(Phone.root(files)).stream().anyMatch(t -> t.startsWith("全部文件(")));
        return files;
    }

    /**
     * Clicks the search entry by its view id rather than by a text, then returns the started
     * SearchActivity without waiting; callers type and tap themselves.
     */
    private SearchActivity search() throws Exception {
        main = Phone.main("");
        Ui.tap(Phone.root(main), "工具");
        main.findViewById(R.id.fragment_function_search).performClick();
        return Ui.follow(main);
    }
}
