/*
 * Robolectric tests of the home tab's file list on MainActivity, signed out and signed in. Signed
 * out, the rows come from files in the app's download folder. Signed in, each test registers
 * documents for the token's user with AppServer and expects at most ten rows, the latest added
 * first. A server row opens only when a file of that name exists in the download folder.
 * Phone.prepare always runs before Phone.main, so paths, permissions and token are set when the
 * activity starts, and unlockWith covers the password dialog that both protected-PDF cases reach.
 */
package jobs.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lannorel.pdf.view.PDFView;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

@RunWith(RobolectricTestRunner.class)
public class HomePageTest extends AppTest {

    @Test
    public void signedOut_listsLocalFilesNewestFirst_andOpensAPdf() throws Exception {
        Phone.prepare("");
        File old = Ui.pdf(Phone.down("旧合同.pdf"), null, "old contract");
        // Set one day (86,400,000 ms) back, so the new file sorts first however quickly the two
        // files were written.
        old.setLastModified(System.currentTimeMillis() - 86_400_000L);
        Ui.pdf(Phone.down("新报告.pdf"), null, "new report", "page two");
        MainActivity main = Phone.main("");
        RecyclerView list = main.findViewById(R.id.fragment_home_page_rv);
        List<String> texts = Ui.texts(list);
        // indexOf >= 0 proves the new file is listed, and the smaller index proves newest-first
        // order.
        assertTrue(texts.toString(), texts.indexOf("新报告.pdf") >= 0 && texts.indexOf("新报告.pdf") < texts.indexOf("旧合同.pdf"));

        Ui.tap(list, "新报告.pdf");
        PDFViewerActivity viewer = Ui.follow(main);
        assertEquals("新报告.pdf", ((TextView) viewer.findViewById(R.id.activity_pdf_viewer_title)).getText().toString());
        PDFView pdf = viewer.findViewById(R.id.activity_pdf_viewer_pdf);
        Ui.waitFor("the PDF to load", () -> pdf.pdfLayoutManager != null);
        assertEquals(2, pdf.pdfLayoutManager.getPagesCount());
    }

    @Test
    public void signedIn_listsTheTenNewestServerDocuments_andOpensADownloadedPdf() throws Exception {
        // signIn comes first because prepare stores the token in preferences and in App.
        String token = Phone.signIn();
        Phone.prepare(token);
        // Ten older .docx documents and then one PDF, eleven in all. In a ten-row list the first
        // one added, 旧1.docx, must drop out, and the last one added heads the list.
        for (int i = 1; i <= 10; i++) AppServer.addUserDocument(token, "旧" + i + ".docx", "pdf2word", new byte[]{1});
        AppServer.addUserDocument(token, "季度报告.pdf", "word2pdf", new byte[]{1});
        // The server copy is one placeholder byte. The three-page PDF of the same name in the
        // download folder is what opens, and the page count of 3 below proves it.
        Ui.pdf(Phone.down("季度报告.pdf"), null, "q1", "q2", "q3");
        MainActivity main = Phone.main(token);
        RecyclerView list = main.findViewById(R.id.fragment_home_page_rv);
        // The server reply arrives asynchronously, so this polls until the adapter holds exactly
        // ten rows.
        Ui.waitFor("the documents", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 10);
        assertEquals("季度报告.pdf", ((TextView) list.getChildAt(0).findViewById(R.id.item_files_list1_name)).getText().toString());
        assertTrue(Ui.find(list, "旧1.docx") == null);

        Ui.tap(list, "季度报告.pdf");
        PDFViewerActivity viewer = Ui.follow(main);
        PDFView pdf = viewer.findViewById(R.id.activity_pdf_viewer_pdf);
        Ui.waitFor("the PDF to load", () -> pdf.pdfLayoutManager != null);
        assertEquals(3, pdf.pdfLayoutManager.getPagesCount());
    }

    @Test
    public void signedOut_nothingLocal_orAFileItCannotShow() throws Exception {
        Phone.prepare("");
        MainActivity main = Phone.main("");
        assertEquals(View.VISIBLE, main.findViewById(R.id.fragment_home_page_nofile_layout).getVisibility());
        // Written after the activity started, so it can only appear once the tab switch below
        // makes the list read again.
        Files.write(Phone.down("笔记.txt").toPath(), "x".getBytes());
        Ui.tap(Phone.root(main), "文档");
        Ui.tap(Phone.root(main), "首页"); // back on the home tab, the list is read again
        Ui.tap(main.findViewById(R.id.fragment_home_page_rv), "笔记.txt");
        assertEquals("该文件不支持预览!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signedIn_noDocuments_notDownloaded_orProtected() throws Exception {
        String token = Phone.signIn();
        Phone.prepare(token);
        MainActivity main = Phone.main(token);
        // A new user has no documents, so the empty layout shows once the server reply arrives.
        Ui.waitFor("the empty list", () -> main.findViewById(R.id.fragment_home_page_nofile_layout).getVisibility() == View.VISIBLE);

        // Added after the first load. 云端.pdf has no local copy, while 加密.pdf has a local copy
        // protected with pw.
        AppServer.addUserDocument(token, "云端.pdf", "word2pdf", new byte[]{1});
        AppServer.addUserDocument(token, "加密.pdf", "word2pdf", new byte[]{1});
        Ui.pdf(Phone.down("加密.pdf"), "pw", "locked");
        // Switching tabs and back makes the list fetch again and show the two new documents.
        Ui.tap(Phone.root(main), "文档");
        Ui.tap(Phone.root(main), "首页");
        RecyclerView list = main.findViewById(R.id.fragment_home_page_rv);
        Ui.waitFor("the documents", () -> Ui.find(list, "云端.pdf") != null);
        Ui.tap(list, "云端.pdf");
        // A server document without a file in the download folder gives a toast and opens nothing.
        assertEquals("本地文件不存在!", ShadowToast.getTextOfLatestToast());

        Ui.tap(list, "加密.pdf");
        unlockWith("pw", main);
    }

    @Test
    public void signedOut_anEncryptedPdfAsksForItsPassword() throws Exception {
        Phone.prepare("");
        Ui.pdf(Phone.down("加密.pdf"), "pw", "locked");
        MainActivity main = Phone.main("");
        Ui.tap(main.findViewById(R.id.fragment_home_page_rv), "加密.pdf");
        // getNextStartedActivity is null because the password dialog shows first.
        assertNull(shadowOf(main).getNextStartedActivity()); // asked first, nothing opened yet
        unlockWith("pw", main);
    }

    /** In the password dialog: a wrong password is refused, the right one opens the viewer on the file. */
    private static void unlockWith(String password, MainActivity main) {
        EditText pwd = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_edit_edit1);
        // A wrong password goes first, so every caller also checks the refusal path before the
        // right one.
        pwd.setText("nope");
        Ui.tapInDialog("确定");
        assertTrue(Ui.screen(main).contains("密码错误，请重新输入"));
        pwd.setText(password);
        Ui.tapInDialog("确定");
        // A viewer starts only after the right password. Both protected PDFs in this class have
        // one page text, hence the page count of 1.
        PDFViewerActivity viewer = Ui.follow(main);
        PDFView pdf = viewer.findViewById(R.id.activity_pdf_viewer_pdf);
        Ui.waitFor("the PDF to load", () -> pdf.pdfLayoutManager != null);
        assertEquals(1, pdf.pdfLayoutManager.getPagesCount());
    }
}
