/*
 * Robolectric tests of sign-in from the main screen's my tab. setUp resets the phone, keeps the
 * main activity in `main`, and shows the my tab, so each test starts signed out and taps 立即登录 to
 * open the login dialog. Phone helpers drive the dialog, and AppServer supplies SMS codes and
 * WeChat codes and answers what the server holds. WeChat and DingTalk replies are handed straight
 * to WXEntryActivity and DDShareActivity, as those apps would send them. The checks read the token
 * and flags kept through SPUtils, the toasts and the my tab.
 */
package jobs.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;

import com.blankj.utilcode.util.SPUtils;
import com.example.yinleme.pdfbj.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.activity.MainActivity;
import com.vallenia.base.RetrofitManager;
import com.vallenia.retrofitService.MyApi;
import com.vallenia.ddshare.DDShareActivity;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.server.AppServer;
import support.AppTest;
import support.Ui;

/** Sign-in from the login dialog: SMS code and phone, WeChat through WXEntryActivity; the device's documents synced after;
 *  DingTalk's answers through DDShareActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AppTest {
    /**
     * Set before each test; every tap outside the login dialog goes through its decor view.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // The reset comes before the main activity is fetched, so the activity starts from the
        // reset state.
        Phone.fresh();
        main = Phone.main();
        Ui.tap(main.getWindow().getDecorView(), "我的");
    }

    @Test
    public void phoneSignInSyncsTheDevicesDocumentsAndShowsTheUser() throws Exception {
        // Set to true first, so the check at the end proves that signing in cleared it.
        SPUtils.getInstance().put("isconvertsuccess", true); // converted before signing in
        // The document is filed under the device's IMEI, not a user, so only a sync after sign-in
        // can move it to the user.
        AppServer.addDeviceDocument(main.mApp.getImei(), "合同.pdf", "pdf2word", new byte[]{1, 2, 3});
        Ui.tap(main.getWindow().getDecorView(), "立即登录");
        // phoneLogin returns the session token, which must match the token kept in SPUtils.
        String token = Phone.phoneLogin(main, "13800000002");
        assertEquals(token, SPUtils.getInstance().getString("token"));
        // Waited for because the my tab fills in after the login call returns; the number shows
        // with its middle four digits masked, so 13800000002 becomes 138****0002.
        Ui.waitFor("the user on the my tab", () -> Ui.find(main.getWindow().getDecorView(), "138****0002") != null);
        // The server's list for this token now holds the device's file, which shows the device's
        // documents were synced to the user.
        assertTrue(Phone.ask("wxapp/document?token=" + token).contains("\"new_file_name\":\"合同.pdf\""));
        assertFalse(SPUtils.getInstance().getBoolean("isconvertsuccess"));
    }

    /** Once signed in, the app's calls carry the session's token in a header, not in their address, and the server knows the user. */
    @Test
    public void theTokenTravelsInAHeaderNotInTheAddress() throws Exception {
        Ui.tap(main.getWindow().getDecorView(), "立即登录");
        String token = Phone.phoneLogin(main, "13800000003");
        List<Request> sent = new ArrayList<>();
        // The interceptor is added after anything already on the app's builder, so the request it
        // records carries the headers those earlier interceptors added.
        OkHttpClient client = RetrofitManager.createOkHttpClientBuilder().addInterceptor(chain -> {
            sent.add(chain.request());
            return chain.proceed(chain.request());
        }).build();
        // The request is built with no token, so a token found afterwards was added by the client.
        try (Response answer = client.newCall(new Request.Builder().url(MyApi.BASE_URL + "wxapp/my").build()).execute()) {
            assertTrue(answer.body().string().contains("\"user_id\""));
        }
        // The token is read from the first recorded request, the one made just above.
        assertEquals(token, sent.get(0).header("token"));
        assertNull(sent.get(0).url().queryParameter("token"));
    }

    @Test
    public void weChatSignInThroughWXEntryActivity() {
        Ui.tap(main.getWindow().getDecorView(), "立即登录");
        // The agreement box must be checked, or the WeChat button stops at the agreement toast
        // instead.
        View d = Phone.dialog();
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        Ui.tap(d, "微信登录");
        // With no WeChat app present, the app goes no further than this toast, so the test sends
        // WeChat's answer itself below.
        assertEquals("您还未安装微信客户端!", ShadowToast.getTextOfLatestToast()); // no WeChat app on this phone: the app's edge

        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        // The code comes from AppServer for this openid, so the server can turn it into a user and
        // a token.
        resp.code = AppServer.wechatCode("wx-openid-1");
        resp.state = "ufile_wx_login";
        Phone.weChatAnswers(resp, WXEntryActivity.class);
        Ui.waitFor("the sign-in", () -> "登录成功!".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(main.mApp.getToken().isEmpty());
        // A new WeChat user gets a name beginning with 微信用户, which the my tab then shows.
        assertTrue(App.name.startsWith("微信用户"));
        Ui.waitFor("the user on the my tab", () -> Ui.find(main.getWindow().getDecorView(), App.name) != null);
    }

    @Test
    public void loginDialogRules() {
        // The dialog checks in a fixed order: agreement first, then the phone number, then the
        // code. The login tap below therefore meets the agreement toast even though the phone
        // field is still empty.
        Ui.tap(main.getWindow().getDecorView(), "立即登录");
        View d = Phone.dialog();
        Ui.tap(d, "手机号登录");
        Ui.tap(d, "登录");
        assertEquals("请先同意协议内容", ShadowToast.getTextOfLatestToast());
        ((CheckBox) d.findViewById(R.id.dialog_login_phonelogin_xieyi_ok)).setChecked(true);
        Ui.tap(d, "登录");
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        // Seven digits fail the phone check for sending a code as well; the 11-digit number below
        // passes it.
        Phone.type(d, R.id.dialog_login_phonelogin_phone, "1380000");
        Ui.tap(d, "发送验证码");
        assertEquals("请输入正确的手机号!", ShadowToast.getTextOfLatestToast());
        Phone.type(d, R.id.dialog_login_phonelogin_phone, "13800000003");
        Ui.tap(d, "登录");
        assertEquals("请输入验证码!", ShadowToast.getTextOfLatestToast());
        Ui.tap(d, "发送验证码");
        Ui.waitFor("the SMS code", () -> AppServer.codeFor("13800000003") != null);
        String code = AppServer.codeFor("13800000003");
        // Picks a code certain to be wrong: 111111 if the server sent 000000, else 000000.
        Phone.type(d, R.id.dialog_login_phonelogin_code_text, code.equals("000000") ? "111111" : "000000");
        Ui.tap(d, "登录");
        Ui.waitFor("the refusal", () -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast()));
        // A refused sign-in leaves the token as the empty string.
        assertEquals("", main.mApp.getToken());

        SendAuth.Resp denied = new SendAuth.Resp(); // the user refuses in WeChat
        denied.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        Phone.weChatAnswers(denied, WXEntryActivity.class);
        assertEquals("用户拒绝授权登录!", ShadowToast.getTextOfLatestToast());
        // Lets queued work run, so a sign-in started by the refusal would show in the token
        // checked next.
        Ui.idle();
        assertEquals("", main.mApp.getToken());
    }

    @Test
    public void dingTalkAnswersReachDDShareActivity() {
        // Type 1 with errCode 0 is a finished share and −2 a cancelled one; both are shown as
        // toasts.
        assertEquals("分享成功", dingTalkAnswers(1, 0)); // a share's answer
        assertEquals("分享取消", dingTalkAnswers(1, -2));
        // Named in full because the WeChat SendAuth is already imported.
        assertEquals("授权成功", dingTalkAnswers(com.android.dingtalk.share.ddsharemodule.message.SendAuth.Resp.TYPE, 0));
    }

    /** DingTalk's answer in the intent it starts DDShareActivity with; the screen finishes; the toast it showed. */
    private static String dingTalkAnswers(int type, int errCode) {
        // DDShareActivity reads DingTalk's answer from these three extras; setup() takes it
        // through create and resume before the finishing check.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DDShareActivity.class)
                .putExtra("dd_resp_type", type).putExtra("dd_resp_errcode", errCode).putExtra("dd_resp_code", "dd-code");
        assertTrue(Robolectric.buildActivity(DDShareActivity.class, intent).setup().get().isFinishing());
        return ShadowToast.getTextOfLatestToast();
    }
}
