/*
 * Tests the documents tab of the main screen against AppServer. It covers listing, keyword search,
 * the type, read-state and sort popups, paging with pull gestures, rename, delete, read marks,
 * sharing, opening each file type, password prompts, the bulk operate screen, and the error and
 * empty paths. Each test signs in afresh, adds documents on the server for that token, opens the
 * main screen on the tab and waits for the visible rows to match. Local copies are written into
 * the download folder under the same names so that the actions touching them can be checked.
 * Server state is read back through the same API the app uses.
 */
package jobs.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lannorel.pdf.view.PDFView;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.CadListActivity;
import com.vallenia.activity.ui.activity.kt.FilesOperateActivity;
import com.vallenia.activity.ui.activity.kt.ImageYuLanActivity;
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity;
import com.vallenia.activity.ui.activity.kt.TbsWebviewActivity;
import com.vallenia.bean.FilesListBean;
import com.vallenia.retrofitService.ApiManage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

@RunWith(RobolectricTestRunner.class)
public class FilesTabTest extends AppTest {
    /**
     * The signed-in user's token, used both to add documents and to query the server.
     */
    private String token;
    /**
     * Set by open(); most helpers read this activity, so open must run first.
     */
    private MainActivity main;

    @Before
    public void signIn() throws Exception {
        // A new sign-in for each test; prepare runs before any document is added.
        token = Phone.signIn();
        Phone.prepare(token);
    }

    // ---- the jobs

    @Test
    public void listsTheServersDocuments_newestFirst() throws Exception {
        doc("一月.docx", "pdf2word");
        doc("二月.pdf", "word2pdf");
        open();
        // The document added later heads the list, so rows come newest first.
        waitNames("二月.pdf", "一月.docx");
    }

    @Test
    public void aNameWithoutADotIsListedAsItIs() throws Exception {
        doc("说明书", "word2pdf");
        open();
        waitNames("说明书");
    }

    @Test
    public void keywordSearch() throws Exception {
        doc("合同.pdf", "word2pdf");
        doc("报告.pdf", "word2pdf");
        open();
        waitNames("报告.pdf", "合同.pdf");
        ((EditText) main.findViewById(R.id.fragment_files_edit)).setText("合同");
        // The search runs on the seek tap and not while typing; only the match remains.
        main.findViewById(R.id.fragment_files_seek).performClick();
        waitNames("合同.pdf");
    }

    @Test
    public void typePopup_showsOnlyThatType() throws Exception {
        doc("表格.xlsx", "pdf2excel");
        doc("报告.pdf", "word2pdf");
        open();
        waitNames("报告.pdf", "表格.xlsx");
        Ui.tap(Phone.root(main), "所有文档");
        // The type label then shows the chosen entry, and only PDF rows remain.
        Ui.tap(popup(), "仅PDF");
        assertEquals("仅PDF", text(R.id.fragment_files_type));
        waitNames("报告.pdf");
    }

    @Test
    public void readStatePopup_showsOnlyUnread() throws Exception {
        String read = doc("已看.pdf", "word2pdf");
        doc("没看.pdf", "word2pdf");
        // setRead takes the value that doc returned and marks that one document read on the server
        // before the list loads.
        ApiManage.getApi().setRead(read).blockingFirst();
        open();
        waitNames("没看.pdf", "已看.pdf");
        Ui.tap(Phone.root(main), "全部");
        Ui.tap(popup(), "未读");
        waitNames("没看.pdf");
        // The read-state label now shows 未读, so that text opens the popup again.
        Ui.tap(Phone.root(main), "未读");
        Ui.tap(popup(), "已读");
        waitNames("已看.pdf");
    }

    @Test
    public void orderPopup_byNameOneWayThenTheOther() throws Exception {
        doc("b.pdf", "word2pdf");
        doc("c.pdf", "word2pdf");
        doc("a.pdf", "word2pdf");
        open();
        waitNames("a.pdf", "c.pdf", "b.pdf"); // the list is there before the user sorts it
        Ui.tap(Phone.root(main), "排序");
        Ui.tap(popup(), "按名称排序");
        // The first name sort runs descending (c, b, a), and the ascending entry then reverses it.
        waitNames("c.pdf", "b.pdf", "a.pdf");
        Ui.tap(Phone.root(main), "排序");
        Ui.tap(popup(), "按名称(升序)");
        waitNames("a.pdf", "b.pdf", "c.pdf");
    }

    @Test
    public void pullDown_refreshes() throws Exception {
        doc("旧.pdf", "word2pdf");
        open();
        waitNames("旧.pdf");
        doc("新.pdf", "word2pdf");
        // A 300-pixel pull down reloads the list and picks up the document added after the first
        // load.
        drag(+300);
        waitNames("新.pdf", "旧.pdf");
    }

    @Test
    public void pullUp_loadsTheNextPage() throws Exception {
        for (int i = 1; i <= 12; i++) doc(String.format("d%02d.pdf", i), "word2pdf");
        open();
        // Only ten of the twelve documents arrive with the first page.
        Ui.waitFor("the first page", () -> count() == 10);
        // Scrolls to the last loaded row so that the list is at its end before the pull up.
        list().scrollToPosition(9);
        Ui.idle();
        drag(-300);
        Ui.waitFor("the second page", () -> count() == 12);
    }

    @Test
    public void rename_onTheServerAndTheLocalCopy() throws Exception {
        doc("草稿.pdf", "word2pdf");
        // A local copy in the download folder under the same name, so the rename can be seen to
        // move it.
        File local = Ui.pdf(Phone.down("草稿.pdf"), null, "draft");
        open();
        waitNames("草稿.pdf");
        Ui.tap(list(), "重命名");
        EditText edit = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit);
        // The dialog offers the name without its extension, and the extension is kept on the new
        // name.
        assertEquals("草稿", edit.getText().toString());
        edit.setText("定稿");
        Ui.tapInDialog("确定");
        waitNames("定稿.pdf");
        assertEquals(Arrays.asList("定稿.pdf"), serverNames());
        // The old local file is gone, and one now exists under the new name.
        assertFalse(local.exists());
        assertTrue(Phone.down("定稿.pdf").exists());
    }

    @Test
    public void delete_withTheLocalCopy() throws Exception {
        doc("留下.pdf", "word2pdf");
        doc("删掉.pdf", "word2pdf");
        File local = Ui.pdf(Phone.down("删掉.pdf"), null, "gone");
        open();
        waitNames("删掉.pdf", "留下.pdf");
        // Row 0 is the newest document, 删掉.pdf.
        Ui.tap(list().getChildAt(0), "删除");
        // Ticking the local-file option before confirming makes the delete remove the local copy
        // as well.
        Ui.tapInDialog("同时删除本地文件");
        Ui.tapInDialog("确定");
        waitNames("留下.pdf");
        assertEquals(Arrays.asList("留下.pdf"), serverNames());
        assertFalse(local.exists());
    }

    @Test
    public void tappingAnUnreadDocument_marksItRead() throws Exception {
        doc("新文档.pdf", "word2pdf");
        // Opening needs a local copy; without one the tap only shows a toast, as the last test
        // checks.
        Ui.pdf(Phone.down("新文档.pdf"), null, "x");
        open();
        waitNames("新文档.pdf");
        View dot = list().getChildAt(0).findViewById(R.id.item_files_list1_read_view);
        assertEquals(View.VISIBLE, dot.getVisibility());
        Ui.tap(list(), "新文档.pdf");
        Ui.waitFor("the read mark", () -> list().getChildAt(0).findViewById(R.id.item_files_list1_read_view).getVisibility() == View.GONE);
        // The server now counts one document under the read filter 1.
        assertEquals(1, serverList(1).size());
    }

    @Test
    public void share_sendsTheLocalFileThroughTheFileProvider() throws Exception {
        doc("分享.pdf", "word2pdf");
        Ui.pdf(Phone.down("分享.pdf"), null, "x");
        open();
        waitNames("分享.pdf");
        list().getChildAt(0).findViewById(R.id.item_files_list1_fenxiang).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("application/pdf", send.getType());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The URI comes from the app's file provider and ends with the file's path under the
        // download folder.
        assertEquals("com.example.yinleme.pdfbj.fileprovider", uri.getAuthority());
        assertTrue(uri.toString(), uri.getPath().endsWith("/zhuanzhuandashi/down/分享.pdf"));
    }

    @Test
    public void eachTypeOpensInItsScreen() throws Exception {
        doc("报告.pdf", "word2pdf");
        Ui.pdf(Phone.down("报告.pdf"), null, "one", "two", "three");
        doc("图集.zip", "pdf2img");
        // The image zip holds two pictures, and the preview's save label counts them.
        Phone.zip(Phone.down("图集.zip"), "1.png", Phone.png(), "2.png", Phone.png());
        doc("网页.zip", "pdf2html");
        Phone.zip(Phone.down("网页.zip"), "index.html", "<html></html>".getBytes());
        doc("合同.docx", "pdf2word");
        // The content is arbitrary bytes; only the path handed to the web view is checked.
        Files.write(Phone.down("合同.docx").toPath(), new byte[]{1, 2, 3});
        doc("说明.txt", "pdf2txt");
        Files.write(Phone.down("说明.txt").toPath(), "text".getBytes());
        doc("页面.html", "pdf2html");
        Files.write(Phone.down("页面.html").toPath(), "<html></html>".getBytes());
        open();
        // The six rows may not all fit on screen, so rows are reached through tapRow.
        Ui.waitFor("the list", () -> count() == 6);

        tapRow("报告.pdf");
        PDFViewerActivity viewer = Ui.follow(main);
        PDFView pdf = viewer.findViewById(R.id.activity_pdf_viewer_pdf);
        Ui.waitFor("the PDF to load", () -> pdf.pdfLayoutManager != null);
        // The viewer lays out all three pages.
        assertEquals(3, pdf.pdfLayoutManager.getPagesCount());

        tapRow("图集.zip");
        ImageYuLanActivity images = Ui.follow(main);
        Ui.waitFor("the pictures", () -> Ui.texts(Phone.root(images)).contains("保存到相册（2）"));

        tapRow("网页.zip");
        // An html zip is unpacked first, and its folder is then listed.
        assertEquals("解压成功!", ShadowToast.getTextOfLatestToast());
        CadListActivity folder = Ui.follow(main);
        assertTrue(Ui.texts(Phone.root(folder)).contains("index.html"));

        for (String name : new String[]{"合同.docx", "说明.txt", "页面.html"}) {
            tapRow(name);
            TbsWebviewActivity office = Ui.follow(main);
            // Each office or text file opens in the web view with its path in the download folder.
            assertEquals(Phone.down(name).getPath(), office.getPath());
        }
    }

    @Test
    public void protectedPdf_asksForThePassword() throws Exception {
        doc("加密.pdf", "word2pdf");
        // The second argument sets the file's password.
        Ui.pdf(Phone.down("加密.pdf"), "secret", "locked");
        open();
        waitNames("加密.pdf");
        Ui.tap(list(), "加密.pdf");
        EditText pwd = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_pwd_edit_edit1);
        Ui.tapInDialog("确定");
        // An empty password is refused before any attempt to open the file.
        assertEquals("请输入密码!", ShadowToast.getTextOfLatestToast());
        pwd.setText("wrong");
        Ui.tapInDialog("确定");
        assertTrue(Ui.screen(main).contains("密码错误，请重新输入"));
        // A wrong password starts no activity.
        assertTrue(shadowOf(main).getNextStartedActivity() == null);
        pwd.setText("secret");
        Ui.tapInDialog("确定");
        PDFViewerActivity viewer = Ui.follow(main);
        PDFView pdf = viewer.findViewById(R.id.activity_pdf_viewer_pdf);
        Ui.waitFor("the PDF to load", () -> pdf.pdfLayoutManager != null);
    }

    @Test
    public void operate_selectAllAndDelete() throws Exception {
        doc("甲.pdf", "word2pdf");
        doc("乙.pdf", "word2pdf");
        File local = Ui.pdf(Phone.down("甲.pdf"), null, "x");
        open();
        Ui.waitFor("the list", () -> count() == 2);
        Ui.tap(Phone.root(main), "操作");
        FilesOperateActivity operate = Ui.follow(main);
        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        // Deleting with nothing selected only shows a toast.
        assertEquals("请先选择要删除的文件!", ShadowToast.getTextOfLatestToast());
        Ui.tap(Phone.root(operate), "全选");
        // Select all changes the button to its cancel label.
        assertTrue(Ui.texts(Phone.root(operate)).contains("取消全选"));
        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        Ui.tapInDialog("同时删除本地文件");
        Ui.tapInDialog("确定");
        // The operate screen finishes once the server accepts the delete.
        Ui.waitFor("the deletion", operate::isFinishing);
        assertEquals("删除成功!", ShadowToast.getTextOfLatestToast());
        assertEquals(new ArrayList<String>(), serverNames());
        assertFalse(local.exists());
    }

    // ---- rules and error paths

    /** The server refuses the deletion (the session has run out): no success is shown and the local copy stays. */
    @Test
    public void operate_deleteRefused_keepsTheLocalCopy() throws Exception {
        doc("甲.pdf", "word2pdf");
        File local = Ui.pdf(Phone.down("甲.pdf"), null, "x");
        open();
        Ui.waitFor("the list", () -> count() == 1);
        Ui.tap(Phone.root(main), "操作");
        FilesOperateActivity operate = Ui.follow(main);
        Ui.tap(Phone.root(operate), "全选");
        // The token is replaced only after the list has loaded, so the listing works and only the
        // delete is refused.
        App.getApp().setToken("expired");
        operate.findViewById(R.id.activity_files_operate_delete).performClick();
        Ui.tapInDialog("同时删除本地文件");
        Ui.tapInDialog("确定");
        Ui.waitFor("the answer", () -> "服务异常!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(operate.isFinishing());
        assertTrue(local.exists());
        // The server still holds the document.
        assertEquals(Arrays.asList("甲.pdf"), serverNames());
    }

    @Test
    public void signedOut_asksToSignIn() throws Exception {
        // An empty token opens the main screen signed out.
        main = Phone.main("");
        Ui.tap(Phone.root(main), "文档");
        List<String> screen = Ui.texts(Phone.root(main));
        assertTrue(screen.toString(), screen.contains("请登录后查看转换文档列表") && screen.contains("登录"));
    }

    @Test
    public void nothingFound_orNotDownloaded_orNoMorePages() throws Exception {
        doc("云端.pdf", "word2pdf");
        open();
        waitNames("云端.pdf");
        Ui.tap(list(), "云端.pdf");
        // 云端.pdf has no local copy, so tapping it opens nothing.
        assertEquals("本地文件不存在!", ShadowToast.getTextOfLatestToast());
        drag(-300);
        // With one document there is no next page to load.
        Ui.waitFor("no more pages", () -> "没有更多数据!".equals(ShadowToast.getTextOfLatestToast()));
        Ui.tap(list(), "重命名");
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_rename_edit)).setText("");
        Ui.tapInDialog("确定");
        // An empty new name is refused; the dialog is then dismissed by hand so the search box can
        // be used.
        assertEquals("请输入新文件名", ShadowToast.getTextOfLatestToast());
        ShadowDialog.getLatestDialog().dismiss();
        ((EditText) main.findViewById(R.id.fragment_files_edit)).setText("不存在");
        main.findViewById(R.id.fragment_files_seek).performClick();
        Ui.waitFor("the empty result", () -> Ui.texts(Phone.root(main)).contains("暂无相关文档"));
    }

    // ---- helpers

    private String doc(String name, String handleType) throws Exception {
        // Adds a document owned by the token's user, with its name as the content bytes, and
        // returns the value the server gives back, which setRead accepts.
        return AppServer.addUserDocument(token, name, handleType, name.getBytes("UTF-8"));
    }

    private void open() throws Exception {
        // Starts the main screen for the token and switches to the documents tab; everything that
        // reads main depends on this.
        main = Phone.main(token);
        Ui.tap(Phone.root(main), "文档");
    }

    private RecyclerView list() {
        return main.findViewById(R.id.fragment_files_rv1);
    }

    /** Scrolls the list until the row shows, then taps it. */
    private void tapRow(String name) {
        // Scrolls to positions 0, 1, 2 and so on until the row is attached, or until every
        // position has been tried.
        for (int p = 0; Ui.find(list(), name) == null && p < count(); p++) {
            list().scrollToPosition(p);
            Ui.idle();
        }
        Ui.tap(list(), name);
    }

    private int count() {
        RecyclerView.Adapter<?> a = list().getAdapter();
        // Returns zero before the adapter is set, so waits on the count can start early.
        return a == null ? 0 : a.getItemCount();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private List<String> names() {
        List<String> out = new ArrayList<>();
        // While the list layout is hidden, no names count, even if rows are still attached.
        if (main.findViewById(R.id.fragment_files_list_layout).getVisibility() != View.VISIBLE) return out;
        RecyclerView rv = list();
        // Only the attached rows are read, so this reflects what is on screen and not the whole
        // adapter.
        for (int i = 0; i < rv.getChildCount(); i++) {
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.item_files_list1_name)).getText().toString());
        }
        return out;
    }

    private void waitNames(String... expected) {
        List<String> want = Arrays.asList(expected);
        try {
            // waitFor signals a timeout with AssertionError; the catch asserts again so that the
            // failure shows the expected and actual lists.
            Ui.waitFor("the list " + want, () -> names().equals(want));
        } catch (AssertionError timedOut) {
            assertEquals("the list at the timeout", want, names());
        }
    }

    private View popup() {
        // The latest popup the app showed must still be visible; idling lets its rows lay out
        // before they are searched.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        Ui.idle();
        return popup.getContentView();
    }

    /** The finger pulls the list down (dy > 0) or up (dy < 0). */
    private void drag(int dy) {
        View layout = main.findViewById(R.id.fragment_files_refreshLayout);
        // Starts at the centre of the refresh layout, makes ten moves of dy/10 at 10 ms steps,
        // then releases at the full distance: for dy 300 the finger passes y+30, y+60 and on to
        // y+300.
        float x = layout.getWidth() / 2f, y = layout.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            layout.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y + dy, 0));
        Ui.idle();
    }

    private List<FilesListBean.Data.mData> serverList(int isread) {
        // Page 1 with 50 per page covers every document the tests add; isread 1 gives the read
        // ones and -1 all of them, and a null data list becomes empty.
        List<FilesListBean.Data.mData> list = ApiManage.getApi().getFileList("", "1", "50", "", "", "", isread, token).blockingFirst().getData().getData();
        return list == null ? new ArrayList<>() : list;
    }

    private List<String> serverNames() {
        List<String> out = new ArrayList<>();
        // Names in server order, compared with the expected lists.
        for (FilesListBean.Data.mData d : serverList(-1)) out.add(d.getNew_file_name());
        return out;
    }
}
