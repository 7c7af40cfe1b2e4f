/*
 * Tests the my tab: the signed-in user's name, VIP label, expiry and today's remaining
 * conversions; the update-hint switch kept in SPUtils across starts; the about, customer service
 * and personal info pages; and the login dialog shown when signed out. setUp resets the phone,
 * launches MainActivity and opens the my tab, so each test starts there signed out.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.blankj.utilcode.util.SPUtils;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.AboutActivity;
import com.vallenia.activity.ui.activity.kt.CustomerServiceActivity;
import com.vallenia.activity.ui.activity.kt.LookTextActivity;
import com.vallenia.activity.ui.activity.kt.PersonalInforActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

/** The my tab: the user's info and today's remaining conversions, the update-hint switch, about, customer service, personal info. */
@RunWith(RobolectricTestRunner.class)
public class MyTabTest extends AppTest {
    private MainActivity main;
    private View screen;

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
        main = Phone.main();
        screen = main.getWindow().getDecorView();
        Ui.tap(screen, "我的");
    }

    @Test
    public void showsTheUserAndTodaysRemainingConversions() throws Exception {
        String elsewhere = Phone.accountElsewhere("13900000001"); // a weekly VIP (5 a day) bought earlier, one conversion made today
        Phone.ask("wxapp/order/create?token=" + elsewhere + "&package_id=11&paytype=alipay&num=1");
        AppServer.markPaid(AppServer.lastOrderId());
        // One document converted today uses one of the weekly VIP's five, so the tab shows 5 − 1 =
        // 4.
        AppServer.addUserDocument(elsewhere, "今天.pdf", "pdf2word", new byte[]{1});

        Ui.tap(screen, "立即登录");
        Phone.phoneLogin(main, "13900000001");
        Ui.waitFor("today's count", () -> Ui.find(screen, "今日剩余转换次数：4次") != null);
        assertTrue(Ui.texts(screen).contains("139****0001"));
        assertTrue(Ui.texts(screen).contains("周卡会员"));
        String expiry = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 7 * 86400_000L));
        assertTrue(Ui.texts(screen).contains(expiry + "到期"));
    }

    @Test
    public void updateHintSwitchIsKept() {
        // The update-hint switch starts checked.
        assertTrue(((Switch) screen.findViewById(R.id.fragment_my_switch)).isChecked());
        // Tapping it saves false under isUpDataHint.
        Ui.tap(screen, "更新提示");
        assertFalse(SPUtils.getInstance().getBoolean("isUpDataHint", true));
        // A fresh start reads the saved value back, so the switch shows unchecked.
        MainActivity next = Ui.follow(Phone.launch());
        Ui.tap(next.getWindow().getDecorView(), "我的");
        assertFalse(((Switch) next.findViewById(R.id.fragment_my_switch)).isChecked());
    }

    @Test
    public void aboutShowsTheVersionAndTheAgreements() {
        Ui.tap(screen, "关于我们");
        AboutActivity about = Ui.follow(main);
        assertTrue(Ui.screen(about).contains("当前版本: 1.0"));
        // Each agreement opens in LookTextActivity with its name as the title.
        Ui.tap(about.getWindow().getDecorView(), "隐私政策");
        LookTextActivity text = Ui.follow(about);
        assertEquals("隐私政策", ((TextView) text.findViewById(R.id.acitvity_look_text_title)).getText().toString());
    }

    @Test
    public void customerServiceContactIsCopied() {
        Ui.tap(screen, "联系客服");
        CustomerServiceActivity service = Ui.follow(main);
        assertTrue(Ui.screen(service).contains("客服邮箱：service@wxapp.example"));
        // The whole line, label included, goes to the clipboard.
        Ui.tap(service.getWindow().getDecorView(), "复制");
        assertEquals("复制成功!", ShadowToast.getTextOfLatestToast());
        ClipboardManager clip = (ClipboardManager) service.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("客服邮箱：service@wxapp.example", clip.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void personalInfoShowsTheUser() {
        Ui.tap(screen, "立即登录");
        Phone.phoneLogin(main, "13900000002");
        Ui.waitFor("the user", () -> Ui.find(screen, "139****0002") != null);
        Ui.tap(screen, "139****0002");
        PersonalInforActivity info = Ui.follow(main);
        assertTrue(Ui.screen(info).contains("139****0002"));
        // A number just signed in by phone has no VIP.
        assertTrue(Ui.screen(info).contains("您尚不是会员"));
        assertTrue(Ui.screen(info).contains("13900000002"));
    }

    @Test
    public void signedOutTapsAskToSignInFirst() {
        // Signed out, order records opens the login dialog instead of its page.
        Ui.tap(screen, "订单记录");
        assertTrue(Ui.texts(Phone.dialog()).contains("手机号登录"));
        // WeChat login is refused until the agreement is accepted.
        Ui.tap(Phone.dialog(), "微信登录");
        assertEquals("请先同意协议内容", ShadowToast.getTextOfLatestToast());
        Phone.dialog().findViewById(R.id.dialog_login_exit).performClick();
        Ui.tap(screen, "立即登录");
        // The sign-in button opens the same dialog, and neither tap starts an activity.
        assertTrue(Ui.texts(Phone.dialog()).contains("PDF编辑器 专业·安全·可靠"));
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getNextStartedActivity());
    }
}
