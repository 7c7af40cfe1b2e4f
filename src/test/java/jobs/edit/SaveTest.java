/*
 * Drives saving in the editor as a user would: a highlight is added through the menus and a drag,
 * then the save button is tapped. For a guest this opens the membership prompt; for a member it
 * writes the annotated file and a document record on AppServer. Membership comes from a real
 * sign-in and a paid order against AppServer. The saved file is checked with PDFBox and again by
 * reopening it in the editor, and a third case checks the prompt shown when leaving with unsaved
 * changes.
 */
package jobs.edit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Build;
import android.view.View;

import com.lannorel.pdf.core.annots.PDFAnnotationTool;
import com.lannorel.pdf.core.pdf.PDFCoreTool;
import com.lannorel.pdf.view.PDFView;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.OpenVipActivity;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;
import com.vallenia.bean.FilesListBean;
import com.vallenia.retrofitService.ApiManage;
import com.vallenia.retrofitService.MyApi;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

/** Saving the edited document: behind the VIP gate; a VIP's save writes the file and the server's document record. */
@RunWith(RobolectricTestRunner.class)
public class SaveTest extends AppTest {
    private File pdf;

    @Before
    public void aDocument() throws Exception {
        // Every test starts as a signed-out guest: the server runs, the membership flag is "0" and
        // the token is empty, and the one-page report is written again into the cache.
        AppServer.start();
        App.isVip = "0";
        App.getApp().setToken("");
        pdf = Ui.pdf(new File(RuntimeEnvironment.getApplication().getCacheDir(), "report.pdf"), null, "Hello world line one\nSecond line here");
    }

    /** A highlight over "Hello world", as a user adds it: 批注, 高亮 in the menu, a drag over the text, 完成. */
    private static void highlightHelloWorld(PDFEditActivity editor) {
        View screen = editor.getWindow().getDecorView();
        PDFView view = editor.findViewById(R.id.pdf);
        Ui.tap(screen, "批注");
        Hand.frame(screen);
        Ui.tap(editor.findViewById(R.id.pdf_annotate_menu), "高亮");
        // Both points lie on page 0 at the height of the first line; false means a plain drag,
        // which the active highlight tool turns into the mark before 完成 is tapped.
        Hand.drag(view, Hand.at(view, 0, 74, 704), Hand.at(view, 0, 138, 704), false);
        Hand.settle(view);
        Ui.tap(screen, "完成");
    }

    /** The types of the annotations (PDFAnnotation.ANNOT_TYPE_*) on the editor's first page, popups left out. */
    private static List<Integer> annotations(PDFView view) {
        // The page's annotation list is a native handle, and the second element of each entry is
        // the handle that getAnnotationType reads.
        long list = PDFCoreTool.getInstance().getAnnotationList(view.pdfLayoutManager.getPdfDocument(), 0);
        List<Integer> out = new ArrayList<>();
        for (Long[] a : PDFAnnotationTool.getInstance().getAllAnnotationByAnnotationList(list)) {
            int type = PDFAnnotationTool.getInstance().getAnnotationType(a[1]);
            if (type != 16) out.add(type);
        }
        return out;
    }

    /**
     * What the server holds after a paid order: the user signs in with an SMS code, buys a year (the pay
     * platform's notice marks it paid), and the app's info refresh reads the membership, as BaseActivity's does.
     */
    private static String signInAsVip(String mobile) {
        MyApi api = ApiManage.getApi();
        // The order matters: the code must be requested before codeFor can return it, the login
        // gives the token the purchase needs, and the order is marked paid before getMy so that
        // its isvip reports the membership.
        api.getCode(mobile, "login").blockingFirst();
        String token = api.getLoginInfor(mobile, AppServer.codeFor(mobile), "", "").blockingFirst().getData().getUserInfo().getToken();
        api.buyPack("12", "1", "wechat", "", "", Build.MODEL, token).blockingFirst();
        AppServer.markPaid(AppServer.lastOrderId());
        App.getApp().setToken(token);
        App.isVip = api.getMy(token).blockingFirst().getData().getIsvip();
        return token;
    }

    @Test
    public void aGuestIsAskedToBecomeAMember() {
        PDFEditActivity editor = Ui.openEditor(pdf, null);
        highlightHelloWorld(editor);
        Ui.tap(editor.getWindow().getDecorView(), "保存");
        assertTrue(Ui.screen(editor).contains("开通会员后即可保存编辑后的文件"));
        Ui.tapInDialog("开通会员");
        assertEquals(OpenVipActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
        // No file was written to the download folder under the report's name, so a guest's save
        // stops at the prompt.
        assertFalse(new File(App.APP_DOWN_PATH, pdf.getName()).exists());
    }

    @Test
    public void aMembersSaveWritesTheFileAndTheServersRecord() throws Exception {
        String token = signInAsVip("15900000001");
        assertEquals("1", App.isVip);
        PDFEditActivity editor = Ui.openEditor(pdf, null);
        highlightHelloWorld(editor);
        Ui.tap(editor.getWindow().getDecorView(), "保存");
        Hand.pass(1100);
        Ui.waitFor("the save", () -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("已保存到："));
        // The toast ends with the saved path, and cutting off the prefix by its length gives the
        // file to load: 已保存到：/x/report.pdf yields /x/report.pdf.
        File saved = new File(ShadowToast.getTextOfLatestToast().substring("已保存到：".length()));
        try (PDDocument doc = PDDocument.load(saved)) {
            List<String> subtypes = new ArrayList<>();
            for (PDAnnotation a : doc.getPage(0).getAnnotations()) subtypes.add(a.getSubtype());
            assertTrue(subtypes.toString(), subtypes.contains("Highlight"));
        }
        Ui.waitFor("the server's record", () -> {
            // Reads the first page of up to 20 records with -1 as the read filter; exactly one
            // record must appear, with status "1" and the same name as the original.
            List<FilesListBean.Data.mData> docs = ApiManage.getApi().getFileList("", "1", "20", "", "", "", -1, token)
                    .blockingFirst().getData().getData();
            return docs.size() == 1 && "1".equals(docs.get(0).getStatus()) && pdf.getName().equals(docs.get(0).getNew_file_name());
        });
        // the saved file, opened again, shows the highlight
        PDFView reopened = Ui.openEditor(saved, null).findViewById(R.id.pdf);
        // Type 10 is the one a highlight produces in the selection tests.
        assertTrue(annotations(reopened).contains(10));
    }

    @Test
    public void leavingWithChangesAsksToSave() {
        PDFEditActivity editor = Ui.openEditor(pdf, null);
        highlightHelloWorld(editor);
        // Going back while the highlight is unsaved raises the modified-file question, and
        // choosing 不保存 closes the editor.
        editor.onBackPressed();
        Ui.idle();
        assertTrue(Ui.screen(editor).contains("文件已修改，是否保存？"));
        Ui.tapInDialog("不保存");
        assertTrue(editor.isFinishing());
    }
}
