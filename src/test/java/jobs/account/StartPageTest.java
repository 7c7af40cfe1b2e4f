/*
 * Tests the start page's privacy consent. Phone.launch starts StartPageActivity; dialog buttons
 * are tapped by their text, and the screen started next is read from Robolectric's shadow of the
 * start page. Agreeing leads to MainActivity and is remembered across launches. Refusing shows a
 * second hint that offers to return to the privacy dialog or to leave. The links in the dialog's
 * text are clicked as spans and the opened LookTextActivity is checked.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.LookTextActivity;
import com.vallenia.activity.ui.activity.kt.StartPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import support.AppTest;
import support.Ui;

/** The start page: the privacy dialog on first start, agree, refuse, the agreement links. */
@RunWith(RobolectricTestRunner.class)
public class StartPageTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        // The reset makes each test's first launch show the privacy dialog.
        Phone.fresh();
    }

    @Test
    public void agreeingOpensTheMainScreenAndIsRemembered() {
        StartPageActivity start = Phone.launch();
        // Ui.screen lists the shown texts; joining them with "|" lets one substring search run
        // across them.
        assertTrue(String.join("|", Ui.screen(start)).contains("请您在使用转转大师PDF编辑器前仔细阅读并同意《服务条款》及《隐私政策》"));
        Ui.tapInDialog("同意");
        // After agreeing, the next started activity must be MainActivity, and the start page must
        // finish.
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(start.isFinishing());

        StartPageActivity again = Phone.launch(); // the second start asks no more
        // The latest dialog created is not showing, so the second launch shows no privacy dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(MainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        // No toast at all was shown across both launches.
        assertEquals(0, ShadowToast.shownToastCount()); // Umeng starts with all its parts (no "umeng-asms" failure toast)
    }

    /** Started by another app to open a document (a view intent): after agreeing, the main screen follows. */
    @Test
    public void openingADocumentFromAnotherAppGoesOnToTheMainScreen() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("file:///sdcard/Download/合同.pdf"));
        // Built directly with the view intent instead of Phone.launch; Ui.idle then lets the
        // privacy dialog appear.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, view).setup().get();
        Ui.idle();
        Ui.tapInDialog("同意");
        Intent next = shadowOf(start).getNextStartedActivity();
        // The null check turns a missing start into an assertion failure instead of a
        // NullPointerException.
        assertEquals(MainActivity.class.getName(), next == null ? null : next.getComponent().getClassName());
    }

    @Test
    public void refusingShowsTheSecondHintThenLeaves() {
        StartPageActivity start = Phone.launch();
        Ui.tapInDialog("不同意");
        assertTrue(Ui.screen(start).contains("您需要同意《服务条款》及《隐私政策》后才能使用本软件"));
        // "再想想" returns to the privacy dialog, so the start page must not be finishing yet.
        Ui.tapInDialog("再想想"); // back to the privacy dialog
        assertFalse(start.isFinishing());
        // Phone.tapShowing taps "不同意" in the dialog that is showing now, the reopened privacy
        // dialog.
        Phone.tapShowing("不同意");
        Ui.tapInDialog("退出应用");
        assertTrue(start.isFinishing());
        // Leaving starts no other screen.
        assertEquals(null, shadowOf(start).getNextStartedActivity());
    }

    @Test
    public void agreementLinksOpenTheirTexts() {
        StartPageActivity start = Phone.launch();
        // The dialog's agreement text holds both links as clickable spans.
        TextView text = ShadowDialog.getLatestDialog().getWindow().findViewById(R.id.dialog_yinsi_selecttext);
        tapLink(text, "《服务条款》");
        // Ui.follow returns the LookTextActivity the link started.
        LookTextActivity terms = Ui.follow(start);
        assertEquals("用户协议", ((TextView) terms.findViewById(R.id.acitvity_look_text_title)).getText().toString());
        assertTrue(((TextView) terms.findViewById(R.id.acitvity_look_text_content)).getText().toString().startsWith("欢迎使用PDF编辑器。"));

        tapLink(text, "《隐私政策》");
        LookTextActivity privacy = Ui.follow(start);
        assertEquals("隐私政策", ((TextView) privacy.findViewById(R.id.acitvity_look_text_title)).getText().toString());
        assertTrue(((TextView) privacy.findViewById(R.id.acitvity_look_text_content)).getText().toString().startsWith("PDF编辑器重视您的隐私"));
    }

    /** A tap on the link text: the span under it is clicked, as LinkMovementMethod does. */
    private static void tapLink(TextView view, String link) {
        Spanned text = (Spanned) view.getText();
        // Adding 1 puts the offset inside the link, so getSpans(at, at) cannot also catch a span
        // that ends exactly where this link starts.
        int at = text.toString().indexOf(link) + 1;
        ClickableSpan[] spans = text.getSpans(at, at, ClickableSpan.class);
        // Exactly one span must be under the link, otherwise the tap would be ambiguous.
        assertEquals(1, spans.length);
        spans[0].onClick(view);
        // Idling lets the started activity be recorded before the caller reads it.
        Ui.idle();
    }
}
