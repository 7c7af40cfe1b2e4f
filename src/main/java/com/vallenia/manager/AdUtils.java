/*
 * Central store of ad settings and build checks. It holds static ad unit and app identifiers for
 * two ad providers, split by the existing comments, plus paired per-screen string flags. The
 * boolean helpers answer which app variant is running in two ways. One way matches substrings of
 * App's channel string. The other compares the title_name resource against fixed titles. None of
 * the fields is final, so every value here is whatever other code last assigned.
 */
package com.vallenia.manager;

import android.content.Context;

import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.utils.MyUtils;

public class AdUtils {
    /***
     * 设置id
     */
    //穿山甲
    public static String KAI_PING_ID = "YOUR_CSJ_SPLASH_ID";
    public static String BANNER_ID = "YOUR_CSJ_BANNER_ID";
    public static String BANNER_ID2 = "YOUR_CSJ_BANNER_ID_2";
    public static String CHA_PING_ID = "YOUR_CSJ_INTERSTITIAL_ID";
    public static String JI_LI_ID = "YOUR_CSJ_REWARD_ID";
    //信息流
    public static String XINXI_LIU = "YOUR_CSJ_FEED_ID";

    /**
     * App-level identifier for the first provider, kept separate from its unit ids above.
     */
    public static String APP_ID = "YOUR_CSJ_APP_ID";

    //优量汇
    public static String YOULIANGHUI_KAI_PING_ID = "YOUR_GDT_SPLASH_ID";
    public static String YOULIANGHUI_BANNER_ID = "YOUR_GDT_BANNER_ID";
    public static String YOULIANGHUI_CHA_PING_ID = "YOUR_GDT_INTERSTITIAL_ID";
    public static String YOULIANGHUI_JI_LI_ID = "YOUR_GDT_REWARD_ID";

    public static String YOULIANGHUI_APP_ID = "YOUR_GDT_APP_ID";

    /**
     * Each screen has a _1/_2 pair of flags, all starting as "normal"; they are public and
     * mutable, so other code may replace them at runtime.
     */
    public static String ANDRIOD_FILE_LIBRARY_1 = "normal";
    public static String ANDRIOD_FILE_LIBRARY_2 = "normal";

    public static String ANDRIOD_STARTUP_1 = "normal";
    public static String ANDRIOD_STARTUP_2 = "normal";

    public static String ANDRIOD_HOME_BANNER_1 = "normal";
    public static String ANDRIOD_HOME_BANNER_2 = "normal";

    public static String ANDRIOD_CHOICE_FILE_1 = "normal";
    public static String ANDRIOD_CHOICE_FILE_2 = "normal";

    public static String ANDRIOD_CONVERT_1 = "normal";
    public static String ANDRIOD_CONVERT_2 = "normal";

    public static String ANDRIOD_MY_1 = "normal";
    public static String ANDRIOD_MY_2 = "normal";

    public static String ANDRIOD_LOGOUT_1 = "normal";
    public static String ANDRIOD_LOGOUT_2 = "normal";

    public static String ANDRIOD_STIMULATE_1 = "normal";
    public static String ANDRIOD_STIMULATE_2 = "normal";

    /**
     * Boxed Boolean starting false; being static and non-final, it reflects the last assignment
     * from any caller.
     */
    public static Boolean initAd1Success = false;

    /**
     * True when App.isVideoOpen is false or when isMaJia() holds, so a matching channel forces
     * true even with video open.
     */
    public static boolean isNoVideo() {
        return !App.isVideoOpen || isMaJia();
    }

    /**
     * Substring match, so a channel containing "other" anywhere counts; a null channel would throw
     * NullPointerException on contains.
     */
    public static boolean isMaJia() {
        return App.getApp().getAppChannel().contains("other");
    }

    /**
     * Exact, case-sensitive comparison of title_name against four fixed titles; the resource is
     * re-read for each comparison, so one call does up to four lookups.
     */
    public static boolean isPDFMaJia(Context context) {
        return context.getResources().getString(R.string.title_name).equals("PDF转换器")
                || context.getResources().getString(R.string.title_name).equals("PDF转word PDF转换器")
                || context.getResources().getString(R.string.title_name).equals("便捷转PDF")
                || context.getResources().getString(R.string.title_name).equals("手机PDF转换");
    }

    /**
     * Same exact-match approach as isPDFMaJia, against two titles.
     */
    public static boolean isCADMaJia(Context context) {
        return context.getResources().getString(R.string.title_name).equals("CAD转换器")
                || context.getResources().getString(R.string.title_name).equals("转转大师CAD转换");
    }

    public static boolean isZZPDFMaJia(Context context) {
        return context.getResources().getString(R.string.title_name).equals("转转大师PDF");
    }

    public static boolean isImageGeShiMaJia(Context context) {
        return context.getResources().getString(R.string.title_name).equals("照片格式转换");
    }

    public static boolean isPhoneImageGeShiMaJia(Context context) {
        return context.getResources().getString(R.string.title_name).equals("转转大师图片格式转换");
    }

    /**
     * Channel checks are case-sensitive substring tests, so "vivo" does not match a channel
     * spelled "VIVO".
     */
    public static boolean isHuaWeiChannel() {
        return App.getApp().getAppChannel().contains("华为");
    }

    public static boolean isXiaoMiChannel() {
        return App.getApp().getAppChannel().contains("小米");
    }

    public static boolean isViVoChannel() {
        return App.getApp().getAppChannel().contains("vivo");
    }

    public static boolean isOppoChannel() {
        return App.getApp().getAppChannel().contains("oppo");
    }

    /**
     * True only while the current time is before the fixed cutoff stamp from MyUtils.dateToStamp;
     * any exception during parsing is swallowed and the method returns false.
     */
    public static boolean checkTestData() {
        try {
            return System.currentTimeMillis() < MyUtils.dateToStamp("2023-07-26");
        } catch (Exception e) {

        }
        return false;
    }
}
