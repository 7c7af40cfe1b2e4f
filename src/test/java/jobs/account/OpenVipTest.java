/*
 * Tests the VIP page opened from the my tab: the three packages loaded from the server, choosing
 * one, and paying. Each pay path here ends with an unpaid order on the server and App.isVip still
 * "0": WeChat Pay stops at the app's no-WeChat toast and Alipay answers without paying. WeChat's
 * cancelled and failed pay answers are delivered straight to WXPayEntryActivity. openVip waits
 * until the list shows three packages, and signIn goes through the my tab's login.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.example.yinleme.pdfbj.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.activity.ui.activity.kt.OpenVipActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

/** Open VIP from the my tab: the packages from the server, an unpaid order made, WeChat Pay and Alipay answering unpaid;
 *  WeChat's pay answer reaching WXPayEntryActivity. */
@RunWith(RobolectricTestRunner.class)
public class OpenVipTest extends AppTest {
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        Phone.fresh();
        main = Phone.main();
        Ui.tap(main.getWindow().getDecorView(), "我的");
    }

    private OpenVipActivity openVip() {
        Ui.tap(main.getWindow().getDecorView(), "立即开通");
        OpenVipActivity vip = Ui.follow(main);
        RecyclerView list = vip.findViewById(R.id.activity_open_vip_rv);
        // The adapter is set once the server answers, and then the three package rows are laid
        // out.
        Ui.waitFor("the packages", () -> list.getAdapter() != null && list.getChildCount() == 3);
        return vip;
    }

    private String signIn(String mobile) {
        Ui.tap(main.getWindow().getDecorView(), "立即登录");
        return Phone.phoneLogin(main, mobile);
    }

    @Test
    public void packagesAreListedAndOneIsChosen() {
        OpenVipActivity vip = openVip();
        View screen = vip.getWindow().getDecorView();
        assertTrue(Ui.texts(screen).containsAll(java.util.Arrays.asList("超级会员", "年度会员", "周会员", "99.00", "59.00", "9.90")));
        // The super package is chosen at first: 99.00 for two years, originally 298.00.
        assertEquals("99.00元/两年", text(vip, R.id.tv_jiage_sure)); // the recommended one
        assertEquals("原价：298.00", text(vip, R.id.tv_yuanjia_sure));
        // Choosing the weekly package updates the price line, the total and the pack id to 11.
        Ui.tap(screen, "周会员");
        assertEquals("9.90元/7天", text(vip, R.id.tv_jiage_sure));
        assertEquals("9.90", text(vip, R.id.activity_open_vip_buy_allmoney));
        assertEquals("11", vip.getPackId());
    }

    @Test
    public void weChatPayMakesAnUnpaidOrderUpToWeChat() throws Exception {
        String token = signIn("13700000001");
        OpenVipActivity vip = openVip();
        // With the default super package and WeChat Pay, the order is made on the server before
        // WeChat is looked for.
        Ui.tap(vip.getWindow().getDecorView(), "立即开通");
        Ui.waitFor("the answer", () -> "该设备没有安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        String orders = Phone.ask("wxapp/order?token=" + token);
        // The listed order is the one just made, still pending.
        assertTrue(orders, orders.contains("\"order_id\":\"" + AppServer.lastOrderId() + "\""));
        assertTrue(orders.contains("\"name\":\"超级会员\",\"money\":\"99.00\",\"status\":\"待支付\",\"paytype\":\"微信支付\""));
        assertEquals("0", App.isVip);
    }

    @Test
    public void alipayAnswersUnpaid() throws Exception {
        String token = signIn("13700000002");
        OpenVipActivity vip = openVip();
        Ui.tap(vip.getWindow().getDecorView(), "周会员");
        Ui.tap(vip.getWindow().getDecorView(), "支付宝支付");
        // The toast count is kept so the wait sees Alipay's new toast, whatever its text.
        int toasts = ShadowToast.shownToastCount();
        Ui.tap(vip.getWindow().getDecorView(), "立即开通");
        Ui.waitFor("Alipay's answer", () -> ShadowToast.shownToastCount() > toasts);
        assertNotEquals("支付成功", ShadowToast.getTextOfLatestToast()); // the SDK's memo for an unpaid answer
        // An unpaid answer leaves the VIP page open and the order pending.
        assertFalse(vip.isFinishing());
        assertTrue(Phone.ask("wxapp/order?token=" + token).contains("\"name\":\"周会员\",\"money\":\"9.90\",\"status\":\"待支付\",\"paytype\":\"支付宝\""));
        assertEquals("0", App.isVip);
    }

    @Test
    public void weChatPayAnswersCancelledOrFailedGrantNoVip() {
        OpenVipActivity vip = openVip();
        PayResp cancelled = new PayResp();
        // A cancelled answer and a failed one each give their own toast.
        cancelled.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        Phone.weChatAnswers(cancelled, WXPayEntryActivity.class);
        assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
        PayResp failed = new PayResp();
        failed.errCode = BaseResp.ErrCode.ERR_COMM;
        Phone.weChatAnswers(failed, WXPayEntryActivity.class);
        assertEquals("支付失败!", ShadowToast.getTextOfLatestToast());
        assertEquals("0", App.isVip);
        assertFalse(vip.isFinishing()); // only a paid answer closes the VIP page
    }

    @Test
    public void signingInOnTheVipPageGoesOnWithTheOrder() throws Exception {
        OpenVipActivity vip = openVip();
        // Signed out, paying opens the login dialog instead.
        Ui.tap(vip.getWindow().getDecorView(), "立即开通");
        assertTrue(Ui.texts(Phone.dialog()).contains("手机号登录")); // signed out: asked to sign in first
        String token = Phone.phoneLogin(vip, "13700000003"); // the login dialog over the VIP page
        // After login the order goes on without another tap.
        Ui.waitFor("the order's answer", () -> "该设备没有安装微信!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(Phone.ask("wxapp/order?token=" + token).contains("\"name\":\"超级会员\""));
        // The page's user line is refreshed with the masked number and no VIP.
        assertEquals("137****0003", text(vip, R.id.activity_open_vip_id));
        assertEquals("您尚不是会员", text(vip, R.id.activity_open_vip_time));
    }

    /**
     * Reads a TextView's text on the VIP page by its id.
     */
    private static String text(OpenVipActivity vip, int id) {
        return ((TextView) vip.findViewById(id)).getText().toString();
    }
}
