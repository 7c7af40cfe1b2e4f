/*
 * Exercises the account pages reached from the my tab: the order records list, the two-step
 * log-off with its reasons page, and binding a phone number to a WeChat sign-in. setUp resets the
 * phone, launches MainActivity and taps the my tab, so each test starts there signed out. Tests
 * seed server state through Phone.ask and AppServer, sign in through the UI, follow each started
 * activity with Ui.follow, and check screen texts, toasts and the server's own answers. The bind
 * tests share the infor and bindIntent fields: openBindPhone sets them, and
 * bindPhoneFromPersonalInfo later uses them to hand the bind page's result back to personal info.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.pdfbj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.BindPhoneActivity;
import com.vallenia.activity.ui.activity.kt.LogOutActivity;
import com.vallenia.activity.ui.activity.kt.LogOutSuccessActivity;
import com.vallenia.activity.ui.activity.kt.OrderRecordActivity;
import com.vallenia.activity.ui.activity.kt.PersonalInforActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

/** The account's pages: order records, log off, bind phone. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTest {
    /**
     * The launched main activity and its decor view, set in setUp; every test taps and searches
     * texts through screen.
     */
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        // The phone is reset before MainActivity is launched, so the activity starts from the
        // reset state.
        Phone.fresh();
        main = Phone.main();
        screen = main.getWindow().getDecorView();
        // Each test begins on the my tab, where the sign-in, order and user entries are.
        Ui.tap(screen, "我的");
    }

    @Test
    public void orderRecordsAreListed() throws Exception {
        String elsewhere = Phone.accountElsewhere("13600000001"); // a weekly package paid, then a super one left unpaid
        // Package 11 paid by Alipay becomes the weekly order shown in use; package 13 by WeChat
        // stays unpaid.
        Phone.ask("wxapp/order/create?token=" + elsewhere + "&package_id=11&paytype=alipay&num=1");
        // Read before the second create, so the id names the paid order and not the unpaid one.
        String paid = AppServer.lastOrderId();
        AppServer.markPaid(paid);
        Phone.ask("wxapp/order/create?token=" + elsewhere + "&package_id=13&paytype=wechat&num=1");
        // The orders exist on the server before this number signs in, so the list loads for an
        // account that already has them.
        Ui.tap(screen, "立即登录");
        Phone.phoneLogin(main, "13600000001");
        // The weekly VIP label on the my tab shows that the paid order has taken effect.
        Ui.waitFor("the VIP on the my tab", () -> Ui.find(screen, "周卡会员") != null);

        Ui.tap(screen, "订单记录");
        OrderRecordActivity orders = Ui.follow(main);
        RecyclerView list = orders.findViewById(R.id.activity_order_record_rv);
        // Two rows, one for each order made above.
        Ui.waitFor("the orders", () -> list.getChildCount() == 2);
        // The expected expiry is now plus seven days (7 × 86,400,000 ms) in yyyy-MM-dd, the form
        // the page shows.
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400_000L));
        assertTrue(Ui.screen(orders).containsAll(Arrays.asList("共2条记录", "周卡会员", "有效期至" + expiry, "立即续费")));
        // Both rows are joined into one text so the checks below don't depend on which order comes
        // first; the text is also the failure message.
        String rows = String.join("|", Ui.texts(list.getChildAt(0))) + "\n" + String.join("|", Ui.texts(list.getChildAt(1)));
        // The unpaid super package row shows WeChat Pay, 99.00 and pending; the paid weekly row
        // shows Alipay, 9.90, in use and the paid order's id.
        assertTrue(rows, rows.contains("超级会员|支付方式：微信支付|¥99.00|待支付|"));
        assertTrue(rows, rows.contains("周会员|支付方式：支付宝|¥9.90|使用中|订单号：" + paid + "|"));
    }

    @Test
    public void logOffAfterBothConfirmationsClearsTheAccount() throws Exception {
        Ui.tap(screen, "立即登录");
        // The token is kept so the server can be asked afterwards whether the account still
        // exists.
        String token = Phone.phoneLogin(main, "13600000002");
        Ui.waitFor("the user", () -> Ui.find(screen, "136****0002") != null);
        Ui.tap(screen, "136****0002");
        PersonalInforActivity info = Ui.follow(main);
        Ui.tap(info.getWindow().getDecorView(), "注销账号");
        LogOutActivity logOut = Ui.follow(info);
        View page = logOut.getWindow().getDecorView();
        // With neither box checked, the apply button only toasts and opens nothing.
        Ui.tap(page, "申请注销");
        assertEquals("请先确认上述条件是否满足", ShadowToast.getTextOfLatestToast());
        ((CheckBox) logOut.findViewById(R.id.activity_logout_ck1)).setChecked(true);
        Ui.tap(page, "申请注销");
        assertEquals(null, shadowOf(logOut).getNextStartedActivity()); // one confirmation is not enough
        ((CheckBox) logOut.findViewById(R.id.activity_logout_ck2)).setChecked(true);
        // Only with both boxes checked does the reasons page open.
        Ui.tap(page, "申请注销");
        LogOutSuccessActivity reasons = Ui.follow(logOut);
        // A reason is picked before confirming; the wait covers the server call that deletes the
        // account.
        Ui.tap(reasons.getWindow().getDecorView(), "不经常使用");
        Ui.tap(reasons.getWindow().getDecorView(), "确认注销");
        Ui.waitFor("the server's answer", () -> Ui.find(reasons.getWindow().getDecorView(), "账号已注销") != null);
        assertTrue(Phone.ask("wxapp/my?token=" + token).contains("\"code\":401")); // the account is gone

        // Done finishes both the reasons page and personal info and clears the sign-in everywhere:
        // the app's token, the token saved in SPUtils, the VIP flag back to "0", the mobile, and
        // the my tab offers sign-in again.
        Ui.tap(reasons.getWindow().getDecorView(), "完成");
        assertTrue(reasons.isFinishing());
        assertTrue(info.isFinishing());
        assertEquals("", main.mApp.getToken());
        assertEquals("", SPUtils.getInstance().getString("token"));
        assertEquals("0", App.isVip);
        assertEquals("", App.mobile);
        assertTrue(Ui.texts(screen).contains("立即登录"));
    }

    /** The back key on the reasons page, before the log-off is asked for, only leaves the page. */
    @Test
    public void backBeforeLoggingOffKeepsTheAccount() throws Exception {
        Ui.tap(screen, "立即登录");
        String token = Phone.phoneLogin(main, "13600000004");
        // Built directly instead of reached through log-off, so no confirmation was ever given.
        LogOutSuccessActivity reasons = Robolectric.buildActivity(LogOutSuccessActivity.class).setup().get();
        reasons.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Idling lets the key event's effects run before the checks.
        Ui.idle();
        assertTrue(reasons.isFinishing());
        // The token is unchanged, so the account and the sign-in are kept.
        assertEquals(token, main.mApp.getToken());
    }

    @Test
    public void bindPhoneFromPersonalInfo() throws Exception {
        // A WeChat sign-in has no phone number, so personal info offers binding one.
        String token = weChatUser("wx-openid-bind");
        BindPhoneActivity bind = openBindPhone();
        Phone.type(bind.getWindow().getDecorView(), R.id.activity_bind_phone_phone, "13600000003");
        Ui.tap(bind.getWindow().getDecorView(), "发送验证码");
        Ui.waitFor("the SMS code", () -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The code typed is the one AppServer issued for this number.
        Phone.type(bind.getWindow().getDecorView(), R.id.activity_bind_phone_code, AppServer.codeFor("13600000003"));
        Ui.tap(bind.getWindow().getDecorView(), "绑定");
        // After the success toast the bind page finishes and the server reports the new mobile.
        Ui.waitFor("the binding", () -> "绑定成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(bind.isFinishing());
        assertTrue(Phone.ask("wxapp/my?token=" + token).contains("\"mobile\":\"13600000003\""));

        // The bind page's result code and intent are handed to personal info by hand, with the
        // intent it started, so personal info handles the result and shows the number.
        shadowOf(infor).receiveResult(bindIntent, shadowOf(bind).getResultCode(), shadowOf(bind).getResultIntent()); // back on personal info
        assertEquals("13600000003", ((TextView) infor.findViewById(R.id.activity_personal_infor_phone)).getText().toString());
        assertEquals("13600000003", App.mobile);
    }

    @Test
    public void bindPhoneRules() throws Exception {
        Phone.accountElsewhere("13600000004"); // a number another account holds
        weChatUser("wx-openid-rules");
        BindPhoneActivity bind = openBindPhone();
        View page = bind.getWindow().getDecorView();
        // An empty number is refused by both bind and send with the same toast, and so is a
        // five-digit one.
        Ui.tap(page, "绑定");
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        Phone.type(page, R.id.activity_bind_phone_phone, "12345");
        Ui.tap(page, "发送验证码");
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        Phone.type(page, R.id.activity_bind_phone_phone, "13600000004");
        Ui.tap(page, "发送验证码");
        // A number another account holds is refused by the server, so the toast comes after a
        // wait.
        Ui.waitFor("the refusal", () -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));

        Phone.type(page, R.id.activity_bind_phone_phone, "13600000005");
        // A valid number with no code is refused before reaching the server.
        Ui.tap(page, "绑定");
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        // A wrong code is refused by the server; the page stays open and App.mobile stays empty.
        Phone.type(page, R.id.activity_bind_phone_code, "000000");
        Ui.tap(page, "绑定");
        Ui.waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, bind.isFinishing());
        assertEquals("", App.mobile);
    }

    /**
     * Set by openBindPhone for the current test and read after binding to deliver the result to
     * personal info.
     */
    private PersonalInforActivity infor;
    private Intent bindIntent;

    /** Signed in with WeChat (no phone number yet); returns the token. */
    private String weChatUser(String openid) {
        // A successful SendAuth answer whose code AppServer links to the given openid is delivered
        // to WXEntryActivity, as WeChat would deliver it.
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = AppServer.wechatCode(openid);
        Phone.weChatAnswers(resp, WXEntryActivity.class);
        Ui.waitFor("the sign-in", () -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        // The my tab shows App.name once the user's info has loaded.
        Ui.waitFor("the user", () -> Ui.find(screen, App.name) != null);
        return main.mApp.getToken();
    }

    /**
     * Taps the user's name to open personal info, then its bind entry; records personal info and
     * the started intent in the fields and returns the bind page.
     */
    private BindPhoneActivity openBindPhone() {
        Ui.tap(screen, App.name);
        infor = Ui.follow(main);
        Ui.tap(infor.getWindow().getDecorView(), "去绑定");
        // The intent is only peeked, so Ui.follow can still take the started activity; it is kept
        // to match the result later.
        bindIntent = shadowOf(infor).peekNextStartedActivityForResult().intent;
        assertEquals(BindPhoneActivity.class.getName(), bindIntent.getComponent().getClassName());
        return Ui.follow(infor);
    }
}
