/*
 * Robolectric tests that build AllFileActivity and OtherFileActivity directly with
 * Robolectric.buildActivity, putting in the extras those screens read. Both get type and title;
 * OtherFileActivity also gets a Gson-encoded list of FileInForBean under data. Each test writes
 * its files, builds the screen and checks the rows, then taps a PDF and hands the screen to
 * assertEditorOn.
 */
package jobs.files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.kt.AllFileActivity;
import com.vallenia.activity.ui.activity.kt.OtherFileActivity;
import com.vallenia.activity.ui.activity.kt.PDFEditActivity;
import com.vallenia.bean.FileInForBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import support.AppTest;
import support.Ui;

/** The screens only an intent starts (nothing in the app does): AllFileActivity browsing the storage for a PDF,
 *  OtherFileActivity listing the files handed to it; each opens PDFEditActivity on the file tapped. */
@RunWith(RobolectricTestRunner.class)
public class IntentScreensTest extends AppTest {

    @Test
    public void allFile_browsesTheFoldersAndPdfsOfTheStorage_andEditsOne() throws Exception {
        Phone.prepare("");
        // Files go straight into external storage: one PDF inside a 报告 folder, one at the top, and
        // a text file that must be left out.
        File storage = Environment.getExternalStorageDirectory();
        Ui.pdf(new File(storage, "报告/年报.pdf"), null, "annual");
        File readme = Ui.pdf(new File(storage, "说明.pdf"), null, "readme");
        Files.write(new File(storage, "笔记.txt").toPath(), "not a pdf".getBytes());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllFileActivity.class)
                .putExtra("type", "pdfedit").putExtra("title", "PDF编辑");
        AllFileActivity screen = Robolectric.buildActivity(AllFileActivity.class, intent).setup().get();
        View list = screen.findViewById(R.id.activity_all_file_rv);
        List<String> root = Ui.texts(list);
        assertTrue(root.toString(), root.containsAll(Arrays.asList("报告", "说明.pdf")) && !root.contains("笔记.txt"));

        // Opening the folder replaces the rows with its one PDF.
        Ui.tap(list, "报告");
        assertEquals(Collections.singletonList("年报.pdf"), Ui.texts(list));
        // Back goes up one folder instead of closing the screen. After the looper idles, the path
        // label is the storage root again and the rows equal those first read.
        screen.onBackPressed();
        Ui.idle();
        assertEquals(storage.getAbsolutePath(), ((TextView) screen.findViewById(R.id.activity_all_file_path)).getText().toString());
        assertEquals(root, Ui.texts(list));

        Ui.tap(list, "说明.pdf");
        assertEditorOn(readme, screen);
    }

    @Test
    public void otherFile_listsTheFilesHandedInWithTheirOrigin_andEditsOne() throws Exception {
        Phone.prepare("");
        File received = Ui.pdf(Phone.down("微信收到.pdf"), null, "b");
        // The bean carries what a row shows; its origin appears as the 来自： line.
        FileInForBean bean = new FileInForBean();
        bean.setName(received.getName());
        bean.setPath(received.getPath());
        bean.setTime(received.lastModified());
        bean.setSize(received.length());
        bean.setOrigin("微信");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), OtherFileActivity.class)
                .putExtra("data", new Gson().toJson(Collections.singletonList(bean))).putExtra("type", "pdfedit").putExtra("title", "PDF编辑");
        OtherFileActivity screen = Robolectric.buildActivity(OtherFileActivity.class, intent).setup().get();
        View list = screen.findViewById(R.id.activity_other_file_rv);
        assertTrue(Ui.texts(list).containsAll(Arrays.asList("微信收到.pdf", "来自：微信")));

        Ui.tap(list, "微信收到.pdf");
        assertEditorOn(received, screen);
    }

    /**
     * Checks that the tap asked for PDFEditActivity with the file's absolute path and the pdfedit
     * type, the same extras the tools tab's list sends.
     */
    private static void assertEditorOn(File pdf, Activity from) {
        Intent edit = shadowOf(from).getNextStartedActivity();
        assertEquals(PDFEditActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(pdf.getAbsolutePath(), edit.getStringExtra("path"));
        assertEquals("pdfedit", edit.getStringExtra("type"));
    }
}
