/*
 * Application subclass that publishes itself through the static getApp() once onCreate has run, so
 * the rest of the app can reach shared session state. Per-instance fields hold the token, auth
 * code, user id, channel, IMEI, the OkHttpClient and the share API handles, each with a plain
 * getter and setter. Public static fields hold membership flags, prices, usage limits, request
 * codes and storage paths. onCreate pre-initialises UMeng, switches on MyLogUtils debug output and
 * builds the allRule string. The storage paths are computed once, when the class loads.
 */
package com.vallenia;

import android.app.Application;
import android.text.TextUtils;

import com.android.dingtalk.share.ddsharemodule.IDDShareApi;
import com.blankj.utilcode.util.SDCardUtils;
import com.vallenia.manager.FilesImageManager;
import com.vallenia.utils.MyLogUtils;
import com.vallenia.utils.MyUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.commonsdk.UMConfigure;

import java.math.BigDecimal;

import okhttp3.OkHttpClient;

public class App extends Application {
    /**
     * Assigned only in onCreate, so getApp() returns null until the framework has created the
     * Application.
     */
    private static App app;
    /**
     * Token and auth_code start as empty strings, so their getters return "" rather than null
     * until a setter stores something else.
     */
    private String Token = "";
    private String auth_code="";

    private String fileNameRule = "";
    /**
     * Holds null until onCreate fills it. After that it is the seven FilesImageManager values
     * joined by "/", followed by ".epub/.mobi/.txt/.xps".
     */
    public static StringBuffer allRule;
    /**
     * Starts null, and nothing in this class assigns it.
     */
    public static BigDecimal payMoney;

    /**
     * fileNameRule is private and set only where it is declared, so this returns "".
     */
    public String getFileNameRule() {
        return fileNameRule;
    }


    OkHttpClient client;

    /**
     * getOkhttp and getClient return the same field, which stays null until setClient is called.
     */
    public OkHttpClient getOkhttp() {
        return client;
    }
    public OkHttpClient getClient() { return client; }


    public static App getApp() {
        return app;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        // Set before the SDK and string setup below, so getApp() already works while those steps
        // run.
        app = this;
        //初始化参数依次为 this, AppKey, Channel
        UMConfigure.preInit(this, "", "");
        //打开调试日志
        MyLogUtils.isDebug = true;
        // A fresh buffer is created on every onCreate, so the sequence appears only once and is
        // never appended twice.
        allRule = new StringBuffer();
        allRule.append(FilesImageManager.pdf);

        allRule.append("/");
        allRule.append(FilesImageManager.word);
        allRule.append("/");

        allRule.append(FilesImageManager.ppt);
        allRule.append("/");

        allRule.append(FilesImageManager.excel);
        allRule.append("/");

        allRule.append(FilesImageManager.cad);
        allRule.append("/");

        allRule.append(FilesImageManager.video);
        allRule.append("/");

        allRule.append(FilesImageManager.html);
        allRule.append("/");


        // The last segment has no trailing "/", so the finished string does not end with a
        // separator.
        allRule.append(".epub/.mobi/.txt/.xps");

    }

    /**
     * Not final, so other code can reassign it. Permission results must be matched against its
     * current value.
     */
    public static int MY_PERMISSION_REQUEST_CODE = 10023;
    /**
     * Matches "1" followed by exactly ten digits, 11 digits in all. For example, "12345678901"
     * matches, while "1234567890" (10 digits) and "22345678901" do not.
     */
    public static final String REGEX_MOBILE = "^(1)\\d{10}$";

    public String getToken() {
        return Token;
    }

    public void setToken(String token) {
        Token = token;
    }

    /**
     * Defaults to "0" until setUserId stores another value. Because the field is public, it can
     * also be changed directly.
     */
    public String userId = "0";

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserId_2() {
        return userId;
    }

    public static String savepaht = "zhuanzhuandashi";


    /**
     * These paths are evaluated once, at class load, from
     * SDCardUtils.getSDCardPathByEnvironment(). Each ends in "/", so a file name can be appended
     * directly. APP_ZIP_PATH is nested inside the down directory.
     */
    public static String APP_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/" + savepaht + "/down/";
    public static String APP_Image_CaChe = SDCardUtils.getSDCardPathByEnvironment() + "/" + savepaht + "/temp/";

    public static String APP_ZIP_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/" + savepaht + "/down/zip/";
    public static String APK_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/" + savepaht + "/apk/";
    public static String ZT_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/" + savepaht + "/ttf/";
    public static String APP_IMAGE_CACHE_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/" + savepaht + "/imagecache/";

    /**
     * These three folders sit under the same storage root as the app's own paths. Unlike the app's
     * own paths, they are final.
     */
    public static final String WEIXIN_DOWN_PATH2 = SDCardUtils.getSDCardPathByEnvironment() + "/android/data/com.tencent.mm/micromsg/download/";
    public static final String DINGDING_DOWN_PATH = SDCardUtils.getSDCardPathByEnvironment() + "/DingTalk/";
    public static final String QQ_DOWN_PAHT2 = SDCardUtils.getSDCardPathByEnvironment() + "/android/data/com.tencent.mobileqq/tencent/qqfile_recv/";

    //微信IWXAPI是第三方app和微信通信的openapi接口
    private IWXAPI msgApi;

    //QQ
    private Tencent mTencent;

    public IWXAPI getMsgApi() {
        return msgApi;
    }

    public void setMsgApi(IWXAPI msgApi) {
        this.msgApi = msgApi;
    }

    public Tencent getmTencent() {
        return mTencent;
    }

    public void setmTencent(Tencent mTencent) {
        this.mTencent = mTencent;
    }

    public static String license = "YOUR_LICENSE_KEY";

    /**
     * Membership state is kept as strings such as "0" and "1", so compare it with equals rather
     * than as numbers.
     */
    public static String isVip = "0";//是否是会员 0不是  1是
    public static String vip_type = "0";//会员类型  1周会员 2超级会员 3年度会员
    public static String vip_times = "0";//会员次数
    public static String free_times = "0";//免费转换次数 已经用掉的
    public static String name = "";//用户名称
    public static String vipTime = "";
    public static String vipTimeText = "您尚不是会员";
    public static String head = "";//用户头像
    public static String mobile = "";//用户手机号
    public static String wxCode = "";//微信登录验证码
    public static String wxId = "YOUR_WX_APP_ID";
    public static String qqId = "YOUR_QQ_APP_ID";

    public static boolean isSuperPack = false;//是否超级套餐
    public static boolean isVideoOpen = true;

    /**
     * Mutable static int defaults for free files, VIP limits and per-day counts. Nothing here
     * resets them.
     */
    public static int mianfeiwenjian = 0;
    public static int Viplimit = 100;
    public static int HintViplimit = 100;
    public static int VipDayCiShu = 10;

    public static int youkelimit = 100;
    public static int userlimit = 100;

    /**
     * Both counters start at 0.
     */
    public static int youkecishu = 0;
    public static int usercishu = 0;

    public static int VipShuiYin = 0;
    public static int VipHeBing = 0;
    public static int VipPiLiang = 0;

    public static String buySingPack = "0";//单买套餐 0或者次数  此时1元套餐
    public static String vipName = "";
    public static String goodsName = "";
    public static String goodsId = "";
    public static int goodsNumber = 1;
    public static String yeartime = "15";
    public static String yearSize = "2年";

    public static String cjSize = "15";
    public static String cjPrice = "9.9";
    public static String yearPrice = "9.9";
    public static String WeekPrice = "9.9";

    public static String WeekNumber = "5份/日";
    public static String CJNumber = "无限制";
    public static String YearNumber = "无限制";

    public static String Weektitle = "周会员";
    public static String CJtitle = "超级会员";
    public static String Yeartitle = "年度会员";
    public static String WeekSize = "15";
    public static String WeekDay = "7天";


    public static String cjYaer = "两年";


    /**
     * Four distinct codes from 0 to 3, one for each drawable side.
     */
    public static int DrawableTop = 0;
    public static int DrawableBottom = 1;
    public static int DrawableLeft = 2;
    public static int DrawableRight = 3;

    /**
     * Share-target codes 1 to 3. They are not final, so compare against the current value.
     */
    public static int WEIXIN = 1;
    public static int DINGDING = 2;
    public static int QQ = 3;

    /**
     * User-flow codes 1 to 4.
     */
    public static int USER_Register = 1;
    public static int USER_PWD = 2;
    public static int USER_LOGIN = 3;
    public static int USER_BIND = 4;

    //渠道
    private String appChannel = "";

    /**
     * Falls back to MyUtils.getQuDao() whenever the stored channel is null or empty. The fallback
     * is not cached, so it runs on every call until setAppChannel stores a non-empty value.
     * Setting "" restores the fallback.
     */
    public String getAppChannel() {
        if (TextUtils.isEmpty(appChannel)) {//获取本机的渠道
            return MyUtils.getQuDao();
        }
        return appChannel;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setClient(OkHttpClient client) {
        this.client = client;
    }

    /**
     * Starts as "", so getImei returns an empty string until setImei is called.
     */
    private String imei = "";

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    /**
     * Stays null until setIddShareApi is called.
     */
    private IDDShareApi iddShareApi;

    public IDDShareApi getIddShareApi() {
        return iddShareApi;
    }

    public void setIddShareApi(IDDShareApi iddShareApi) {
        this.iddShareApi = iddShareApi;
    }

    public String getAuth_code() {
        return auth_code;
    }

    public void setAuth_code(String auth_code) {
        this.auth_code = auth_code;
    }
}
