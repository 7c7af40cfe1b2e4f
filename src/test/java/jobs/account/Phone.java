/*
 * Puts a simulated device into the state a new process would have, then drives the app as a user
 * does. fresh and downloadService clear global state that earlier tests in the same JVM leave
 * behind, so they run first in a test's setup. launch and main start the app, and showing,
 * tapShowing, dialog, type and phoneLogin act on the dialogs it opens. ask and accountElsewhere
 * reach the local server through the proxy, and weChatAnswers delivers an SDK response to an entry
 * activity. waitFor advances the main looper while it polls, because delayed callbacks run only
 * when the looper's clock moves.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.StartPageActivity;
import com.vallenia.manager.CountDownManager;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.function.BooleanSupplier;
import java.util.List;
import java.util.Scanner;

import standin.server.AppServer;
import support.Ui;

/** The phone of the account tests: a fresh start from the launcher icon, and the login dialog as a user fills it. */
final class Phone {
    private Phone() {
    }

    /** What a fresh process has: the server up, permissions granted at install, no event subscribers or countdown left by an earlier test. */
    static void fresh() throws Exception {
        // The server starts before the proxy lines because they copy the http.proxyPort it leaves
        // set; if that property were unset, setProperty would throw a NullPointerException on the
        // null value.
        AppServer.start();
        // the phone's only network is the stand-in: https (Alipay's gateway) ends there too, as with no route out
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", System.getProperty("http.proxyPort"));
        ShadowSystemClock.advanceBy(Duration.ofMinutes(5)); // a phone on for a while (Alipay refuses calls within 3 s of boot)
        Application app = RuntimeEnvironment.getApplication();
        // Every permission the manifest requests is granted at once, so no runtime permission
        // prompt appears during the test.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        // Clearing the static default instance makes the next EventBus.getDefault() build a new
        // bus, so subscribers registered by an earlier test's activities never receive this test's
        // events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        CountDownManager.getInstance().stopCountDown();
        // Static fields outlive a test within one JVM, so the value an earlier test set is put
        // back to "0".
        App.isVip = "0";
    }

    /** The system's part of FileDownloader's service: started in this process, its binder handed to the app's bindService;
     *  what an earlier test left in the library (its binding, its database) dropped, as a new process starts without them. */
    static void downloadService() {
        // A binding left by an earlier test would still point at that test's service, so it is
        // dropped before the new one is registered.
        if (FileDownloader.getImpl().isServiceConnected()) FileDownloader.getImpl().unBindService();
        CustomComponentHolder.getImpl().setInitCustomMaker(null);
        Application app = RuntimeEnvironment.getApplication();
        // The storage at the root path gets 1,048,576 blocks in total, with 524,288 free and
        // 524,288 available.
        ShadowStatFs.registerStats("/", 1 << 20, 1 << 19, 1 << 19); // a storage with room for the download
        Intent bind = new Intent(app, FileDownloadService.SeparateProcessService.class);
        // The service is created in the test process, and its onBind binder is registered for this
        // intent. When the app binds with an intent for SeparateProcessService, it receives this
        // binder and all calls stay in-process.
        FileDownloadService service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
                new ComponentName(app, FileDownloadService.SeparateProcessService.class), service.onBind(bind));
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate()); // one process holds both sides: the app's side receives
    }

    /** Like Ui.waitFor, with the main looper's clock going on as the real one does (FileDownloader posts its callbacks delayed). */
    static void waitFor(String what, BooleanSupplier condition) {
        // The deadline is 20 seconds of wall time. Each round moves the looper's clock 20 ms and
        // sleeps 20 ms of real time, so both delayed posts and background threads progress. That
        // allows at most about a thousand rounds.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // The condition is tested before the deadline, so a condition that already holds
            // returns without idling at all.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            SystemClock.sleep(20);
        }
    }

    /** Taps a text in the topmost dialog still showing that has it. */
    static void tapShowing(String text) {
        Ui.tap(showing(text), text);
    }

    /** The window of the topmost dialog still showing that has this text. */
    static View showing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // The scan runs from the most recently shown dialog backwards, so the topmost match wins.
        // Dismissed dialogs stay in the list, which is why isShowing is checked.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View root = dialogs.get(i).getWindow().getDecorView();
            if (dialogs.get(i).isShowing() && Ui.find(root, text) != null) return root;
        }
        throw new AssertionError("no dialog showing \"" + text + "\"");
    }

    /** The server's answer to a request (the proxy AppServer.start set leads there): what it now holds. */
    static String ask(String pathAndQuery) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://wxapp.example/api/" + pathAndQuery).openConnection();
        // Statuses of 400 and up are read from the error stream, so the server's error body is
        // returned instead of getInputStream throwing an IOException.
        try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
            // The "\A" delimiter makes next() return the whole body as one token; an empty body
            // throws NoSuchElementException.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
    }

    /** The user's account as made on another device: signed in by SMS code there; returns that device's token. */
    static String accountElsewhere(String mobile) throws Exception {
        // The code is requested first so the server holds one for this number; codeFor then reads
        // it back for the captcha parameter.
        ask("wxapp/index/sendsms?mobile=" + mobile);
        String answer = ask("user/mobilelogin?mobile=" + mobile + "&captcha=" + AppServer.codeFor(mobile));
        // Because the leading .* is greedy, this keeps the hex value of the last "token" field,
        // and (?s) lets it span line breaks. If nothing matches, replaceAll returns the whole
        // answer unchanged.
        return answer.replaceAll("(?s).*\"token\":\"([0-9a-f]+)\".*", "$1");
    }

    /** The launcher activity, started as a tap on the app's icon starts it. */
    static StartPageActivity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The package manager's launch intent carries the action and category a launcher tap
        // sends, rather than a bare component intent.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class, launch).setup().get();
        Ui.idle();
        return start;
    }

    /** First start: the privacy terms agreed to, the main screen shown. */
    static MainActivity main() {
        StartPageActivity start = launch();
        Ui.tapInDialog("同意");
        return Ui.follow(start);
    }

    /**
     * Returns the window of the dialog shown last, whether or not it still shows. When no dialog
     * has been shown, getLatestDialog gives null and this throws a NullPointerException.
     */
    static View dialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d.getWindow().getDecorView();
    }

    /**
     * A ClassCastException follows if the id names a view that is not an EditText, and a
     * NullPointerException if root does not contain the id.
     */
    static void type(View root, int id, String text) {
        ((EditText) root.findViewById(id)).setText(text);
    }

    /** In the open login dialog: phone login, the SMS code asked for and typed as received, terms agreed, signed in. Returns the token. */
    static String phoneLogin(Activity on, String mobile) {
        View d = dialog();
        Ui.tap(d, "手机号登录");
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        type(d, R.id.dialog_login_phonelogin_phone, mobile);
        Ui.tap(d, "发送验证码");
        // Both must hold: the server has a code for the number and the success toast has appeared,
        // so the app's request has finished before the code is typed.
        Ui.waitFor("the SMS code", () -> AppServer.codeFor(mobile) != null && "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        type(d, R.id.dialog_login_phonelogin_code_text, AppServer.codeFor(mobile));
        Ui.tap(d, "登录");
        Ui.waitFor("the sign-in", () -> ShadowToast.showedToast("登录成功!")); // the next step's toast may follow at once
        // The activity that opened the dialog must still be running after the sign-in.
        assertFalse(on.isFinishing());
        return App.getApp().getToken();
    }

    /** WeChat hands its answer, written by the SDK's own sender, to the entry activity it names after the app's package
     *  (.wxapi.WXEntryActivity, .wxapi.WXPayEntryActivity); the activity finishes and is destroyed. */
    static void weChatAnswers(BaseResp resp, Class<? extends Activity> entryClass) {
        Application app = RuntimeEnvironment.getApplication();
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The class name is built from the app package, so entryClass must live in its wxapi
        // subpackage. For example, package "a.b" with WXEntryActivity gives
        // "a.b.wxapi.WXEntryActivity", and the assertion on the started intent catches a mismatch.
        args.targetClassName = app.getPackageName() + ".wxapi." + entryClass.getSimpleName();
        args.content = "weixin://sendresp?appid=" + App.wxId;
        args.bundle = bundle;
        assertTrue(MMessageActV2.send(app, args));
        // The start made by send is recorded, not performed, so it is taken from the queue of
        // started activities.
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(entryClass.getName(), intent.getComponent().getClassName());
        // The activity is built from the recorded intent so it sees the bundle, and setup runs its
        // onCreate, where it handles the response and finishes.
        ActivityController<? extends Activity> entry = Robolectric.buildActivity(entryClass, intent).setup();
        assertTrue(entry.get().isFinishing());
        // A finishing activity is not torn down here on its own, so pause, stop and destroy are
        // driven by hand, letting its onDestroy cleanup run.
        entry.pause().stop().destroy();
        Ui.idle();
    }
}
