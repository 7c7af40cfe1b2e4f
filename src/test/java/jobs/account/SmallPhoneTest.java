/*
 * Checks on a 360 by 740 dp screen, rendered with native graphics so views get real sizes and
 * positions, that each screen from launch onward is reached by touch events dispatched at
 * on-screen coordinates. touch runs usable on a window before pressing anything in it. usable
 * walks the view tree through check, asserting that each visible view that shows something has a
 * non-zero size and lies within the window. Scrolling containers are not descended, since their
 * children may lie beyond the window by design. fresh runs before each test.
 */
package jobs.account;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.AboutActivity;
import com.vallenia.activity.ui.activity.kt.FileListActivity;
import com.vallenia.activity.ui.activity.kt.StartPageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import support.AppTest;
import support.Ui;

/** A phone of 360 by 740 dp, drawn as a phone draws: from the start, each way in is reached by a touch on what the screen shows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SmallPhoneTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
    }

    @Test
    public void fromTheStartEachWayInIsReachedByTouch() {
        StartPageActivity start = Phone.launch();
        // Each touch looks up the topmost showing dialog with that label, since an answer may
        // change which dialog is on top.
        touch(Phone.showing("不同意"), "不同意");
        touch(Phone.showing("再想想"), "再想想");
        touch(Phone.showing("同意"), "同意");
        MainActivity main = Ui.follow(start);
        View screen = main.getWindow().getDecorView();
        touch(screen, "文档");
        // The document tab is checked by the text it shows to a user who is not signed in.
        assertNotNull(Ui.find(screen, "请登录后查看转换文档列表"));
        touch(screen, "工具");
        touch(screen, "PDF编辑");
        FileListActivity files = Ui.follow(main);
        usable(files.getWindow().getDecorView());
        // Finishing the file list returns to the main screen, so the later touches on screen reach
        // the main window again.
        files.finish();
        touch(screen, "我的");
        touch(screen, "立即登录");
        touch(Phone.dialog(), "手机号登录");
        usable(Phone.dialog());
        assertNotNull(Ui.find(Phone.dialog(), "发送验证码"));
        // Back on the dialog dismisses it, so the next touch reaches the main screen beneath it.
        ShadowDialog.getLatestDialog().onBackPressed();
        touch(screen, "关于我们");
        AboutActivity about = Ui.follow(main);
        usable(about.getWindow().getDecorView());
    }

    /** A finger on the middle of the view showing this text, after checking that what the window shows is usable. */
    private static void touch(View window, String text) {
        usable(window);
        View view = Ui.find(window, text);
        assertNotNull("no \"" + text + "\" on screen: " + Ui.texts(window), view);
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The centre is taken in window coordinates: a view at (40, 600) that is 100 by 48 is
        // touched at (90, 624).
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long time = SystemClock.uptimeMillis();
        // Down and up go to the same point 50 ms apart, which the window handles as a click rather
        // than a long press.
        window.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        window.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        Ui.idle();
    }

    /** Each control or text the window shows has room and lies on the screen (or in a list the user scrolls). */
    private static void usable(View window) {
        Ui.idle();
        check(window, window);
    }

    private static void check(View view, View window) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) return;
        // A view counts as showing something if it is clickable, a TextView with text, or an
        // ImageView with a drawable; empty layout containers are exempt from the checks.
        boolean shows = view.isClickable() || (view instanceof TextView && ((TextView) view).getText().length() > 0)
                || (view instanceof ImageView && ((ImageView) view).getDrawable() != null);
        if (shows) {
            String name = view.getClass().getSimpleName() + (view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "");
            assertTrue(name + " has no room", view.getWidth() > 0 && view.getHeight() > 0);
            int[] at = new int[2];
            view.getLocationInWindow(at);
            // The view must lie fully inside the window: a view at x 300 that is 100 wide, in a
            // window 360 wide, fails because 400 exceeds 360.
            assertTrue(name + " is off the screen", at[0] >= 0 && at[1] >= 0
                    && at[0] + view.getWidth() <= window.getWidth() && at[1] + view.getHeight() <= window.getHeight());
        }
        // Lists, scroll views and refresh layouts are not descended, since their content may
        // extend past the window and is reached by scrolling.
        if (view instanceof ViewGroup && !(view instanceof RecyclerView || view instanceof ScrollView || view instanceof SmartRefreshLayout)) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) check(((ViewGroup) view).getChildAt(i), window);
        }
    }
}
