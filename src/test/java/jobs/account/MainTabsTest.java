/*
 * Checks MainActivity's tab switching, the config and user info it loads at start, and the update
 * check with its download and md5 check. setUp resets the phone and sets the server's version to
 * 1, "1.0", with no notes or APK, so an update is offered only when a test raises the version.
 * shown reports the one visible fragment after idling, and waitForStarted takes started activities
 * off the application until one has the wanted action.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;

import com.vallenia.App;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.fragment.kt.FilesFragment;
import com.vallenia.activity.ui.fragment.kt.FunctionFragment;
import com.vallenia.activity.ui.fragment.kt.HomePageFragment;
import com.vallenia.activity.ui.fragment.kt.MyFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

/** MainActivity: the tabs, the config and the user's info loaded, the update check with its download and md5 check. */
@RunWith(RobolectricTestRunner.class)
public class MainTabsTest extends AppTest {

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
        // Version 1 is the installed one, so by default the check answers that the app is up to
        // date.
        AppServer.setVersion(1, "1.0", "", null);
    }

    @Test
    public void tabsSwitchTheirFragments() {
        // Each tab tap must leave exactly one visible fragment, which shown asserts.
        MainActivity main = Phone.main();
        assertEquals(HomePageFragment.class, shown(main));
        Ui.tap(main.getWindow().getDecorView(), "文档");
        assertEquals(FilesFragment.class, shown(main));
        Ui.tap(main.getWindow().getDecorView(), "工具");
        assertEquals(FunctionFragment.class, shown(main));
        Ui.tap(main.getWindow().getDecorView(), "我的");
        assertEquals(MyFragment.class, shown(main));
        Ui.tap(main.getWindow().getDecorView(), "首页");
        assertEquals(HomePageFragment.class, shown(main));
    }

    @Test
    public void configAndUserInfoAreLoaded() {
        // All five limits are set to -1 first so the wait can tell when the config has arrived;
        // userlimit changing is taken as the signal.
        App.youkecishu = App.usercishu = App.youkelimit = App.userlimit = App.Viplimit = -1;
        MainActivity main = Phone.main();
        Ui.waitFor("the config", () -> App.userlimit != -1);
        // The values the server's config gives for the guest and user counts and limits, and the
        // VIP limit.
        assertEquals(1, App.youkecishu);
        assertEquals(3, App.usercishu);
        assertEquals(10, App.youkelimit);
        assertEquals(20, App.userlimit);
        assertEquals(200, App.Viplimit);

        Ui.tap(main.getWindow().getDecorView(), "我的");
        Ui.tap(main.getWindow().getDecorView(), "立即登录");
        String token = Phone.phoneLogin(main, "13800000001");
        // The user fields are cleared so the next start must load them from the server with the
        // saved token.
        App.name = App.mobile = "";
        App.isVip = "";
        MainActivity next = Ui.follow(Phone.launch()); // the next start, signed in
        Ui.waitFor("the user's info", () -> !App.name.isEmpty());
        assertEquals(token, next.mApp.getToken());
        // The name is the masked number, first three and last four digits kept: 13800000001 gives
        // 138****0001.
        assertEquals("138****0001", App.name);
        assertEquals("13800000001", App.mobile);
        assertEquals("0", App.isVip);
    }

    @Test
    public void updateDownloadsTheApkAndOpensTheInstaller() throws Exception {
        // The bytes served as version 2's APK; the file written must match them exactly.
        byte[] apk = "PK\3\4 the new version".getBytes(StandardCharsets.UTF_8);
        AppServer.setVersion(2, "2.0", "<p>修复了一些问题</p>", apk);
        // With installs from this app allowed, the download goes straight on to the installer.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(true);
        MainActivity main = Phone.main();
        Phone.downloadService();
        Ui.tap(main.getWindow().getDecorView(), "我的");
        // The my tab hints at the new version before any check is tapped.
        Ui.waitFor("the new version's hint", () -> Ui.find(main.getWindow().getDecorView(), "发现新版本") != null);
        Ui.tap(main.getWindow().getDecorView(), "检查更新");
        Ui.waitFor("the update dialog", () -> Ui.screen(main).contains("V2.0"));
        assertTrue(String.join("|", Ui.screen(main)).contains("修复了一些问题"));
        Ui.tapInDialog("立即更新");
        // The download is saved under APK_DOWN_PATH as zzds plus the version code, here zzds2.apk.
        File file = new File(App.APK_DOWN_PATH + "zzds2.apk");
        // The installer is opened with ACTION_VIEW and the APK mime type.
        Intent install = waitForStarted(Intent.ACTION_VIEW);
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertTrue(java.util.Arrays.equals(apk, Files.readAllBytes(file.toPath())));
    }

    @Test
    public void updateRulesAndErrors() throws Exception {
        MainActivity main = Phone.main();
        Phone.downloadService();
        Ui.tap(main.getWindow().getDecorView(), "我的");
        Ui.tap(main.getWindow().getDecorView(), "检查更新"); // same version
        Ui.waitFor("the answer", () -> "当前已经是最新版本!".equals(ShadowToast.getTextOfLatestToast()));

        // the server announces one APK's md5 and then serves other bytes: refused, the file deleted
        AppServer.setVersion(3, "3.0", "新版本", "the announced apk".getBytes(StandardCharsets.UTF_8));
        File stale = new File(App.APK_DOWN_PATH + "zzds3.apk"); // an earlier download that doesn't match: not offered for install
        stale.getParentFile().mkdirs();
        Files.write(stale.toPath(), "broken".getBytes(StandardCharsets.UTF_8));
        // The check finds the earlier file, which doesn't match version 3's md5, and deletes it
        // before offering the update.
        Ui.tap(main.getWindow().getDecorView(), "检查更新");
        Ui.waitFor("the update dialog", () -> Ui.screen(main).contains("V3.0"));
        assertTrue(Ui.screen(main).contains("立即更新"));
        assertFalse(stale.exists());
        // The served bytes change after the dialog is shown, so the download won't match the md5
        // announced before.
        AppServer.setVersion(3, "3.0", "新版本", "other bytes".getBytes(StandardCharsets.UTF_8));
        Ui.tapInDialog("立即更新");
        Phone.waitFor("the md5 check", () -> "APK文件MD5校验失败!".equals(ShadowToast.getTextOfLatestToast()));
        // A download that fails the md5 check is deleted.
        assertFalse(new File(App.APK_DOWN_PATH + "zzds3.apk").exists());
    }

    /**
     * Idles first so pending fragment changes are done, then returns the class of the one added,
     * unhidden fragment, failing if two are visible, or null if none is.
     */
    private static Class<?> shown(MainActivity main) {
        Ui.idle();
        Class<?> shown = null;
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f.isAdded() && !f.isHidden()) {
                assertEquals(null, shown);
                shown = f.getClass();
            }
        }
        return shown;
    }

    /**
     * Polls until an intent with the given action is started; the one-element array lets the
     * lambda hand the found intent out.
     */
    private static Intent waitForStarted(String action) {
        Intent[] found = new Intent[1];
        // Started activities with another action are taken off and dropped while searching.
        Phone.waitFor(action, () -> {
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            while (i != null && !action.equals(i.getAction())) i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            found[0] = i;
            return i != null;
        });
        return found[0];
    }
}
