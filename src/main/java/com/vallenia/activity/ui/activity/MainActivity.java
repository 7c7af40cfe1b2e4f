/*
 * Hosts the app's four-tab home screen and keeps app-wide account state in sync. A RadioGroup
 * picks one of four fragments created once in initFrag, and switchFragment shows or hides them so
 * each tab keeps its state. On start it restores the saved token, loads the remote config into
 * static App fields, and fetches the user profile if a token exists. It also runs the update check
 * (compare version, download, MD5-verify, install), answers MainEvent posts after payment or
 * logout, and shows the dial-confirm, update and cancel-confirm dialogs. Each dialog object is
 * created once and reused.
 */
package com.vallenia.activity.ui.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.AppUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.vallenia.App;
import com.vallenia.R;
import com.vallenia.activity.ui.fragment.kt.FilesFragment;
import com.vallenia.activity.ui.fragment.kt.FunctionFragment;
import com.vallenia.activity.ui.fragment.kt.HomePageFragment;
import com.vallenia.activity.ui.fragment.kt.MyFragment;
import com.vallenia.base.BaseActivity;
import com.vallenia.base.BasePresent;
import com.vallenia.bean.ConfigBean;
import com.vallenia.bean.MyBean;
import com.vallenia.bean.UpDataBean;
import com.vallenia.event.MainEvent;
import com.vallenia.event.MyEvent;
import com.vallenia.manager.AdUtils;
import com.vallenia.retrofitService.ApiManage;
import com.vallenia.utils.Files;
import com.vallenia.utils.MyLogUtils;
import com.vallenia.utils.MyToastUtils;
import com.vallenia.utils.MyUtils;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页
 */

public class MainActivity extends BaseActivity<BasePresent> {

    /**
     * Bottom tab bar; the order of its four buttons maps to fragment keys 0 to 3 through the
     * listener in onCreate.
     */
    RadioGroup main_radiogroup;
    RadioButton main_shouye, main_tool, main_files, main_my;
    /**
     * Key of the fragment now shown (0 home, 1 files, 2 tool, 3 my), used to skip a switch when
     * the checked tab already matches.
     */
    int oldCheckNumber = 0;
    /**
     * Resource id of the last checked tab button; it is set to the home button in onCreate and
     * updated on every check change.
     */
    int oldId;

    /**
     * Tab fragments keyed 0 to 3. They are filled once in initFrag, so each tab reuses the same
     * fragment instance for the life of the activity.
     */
    private HashMap<Integer, Fragment> fragments;
    /**
     * Starts as a bare Fragment that is never added, so the first switchFragment call hides
     * something harmless. After that it always holds the fragment on screen.
     */
    private Fragment currentFragment = new Fragment();

    /**
     * Update dialog; it is built lazily once and re-shown with fresh content on each
     * showUpDataDialog call.
     */
    AlertDialog upDataDlg;
    /**
     * Time of the last back press in milliseconds. Starting at 0 makes the first press always fall
     * outside the 2000 ms window.
     */
    long touchTime = 0;
    View layout_status_height;

    boolean isDD = false;
    AlertDialog callPhoneDialog;
    boolean isLogin = false;
    /**
     * Pending file-chooser callback. Each path that delivers to it also sets it to null, so a
     * callback is answered at most once.
     */
    private ValueCallback<Uri[]> uploadMessageAboveL;
    /**
     * Request code that onActivityResult matches to route results back to the file-chooser
     * callback.
     */
    private int FILE_CHOOSER_RESULT_CODE = 10023;
    RelativeLayout activity_main_tab_layout;

    /**
     * Whether external-storage write permission was granted. It starts as true, is updated in
     * onRequestPermissionsResult, and decides whether checkVersion offers a download.
     */
    boolean isQuanXian = true;
    String[] permissions = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Binds the views, builds the fragments, wires tab switching, restores the session, and starts
     * the config and profile requests.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        main_radiogroup = (RadioGroup) findViewById(R.id.main_radiogroup);
        main_radiogroup.setVisibility(View.VISIBLE);
        main_files = (RadioButton) findViewById(R.id.main_files);
        main_shouye = (RadioButton) findViewById(R.id.main_shouye);
        main_my = (RadioButton) findViewById(R.id.main_my);
        main_tool = (RadioButton) findViewById(R.id.main_tool);
        activity_main_tab_layout = (RelativeLayout) findViewById(R.id.activity_main_tab_layout);
        // Home is the initial tab; initFrag below also shows fragment 0, which matches
        // oldCheckNumber's starting value of 0.
        oldId = R.id.main_shouye;
        fragments = new HashMap<>();
        // Must run before the listener is set and before the isFlies check below, because checking
        // the files button fires the listener, which reads fragments.get(1).
        initFrag();

        // Maps each button id to a fragment key. The oldCheckNumber guard avoids an extra
        // hide/show transaction when the same tab is reported again.
        main_radiogroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.main_files: {
                        oldId = R.id.main_files;
                        // Example: on the files tab (oldCheckNumber 1), a repeated check of
                        // main_files skips checkNumber, while a move from home (0) calls
                        // checkNumber(1).
                        if (oldCheckNumber != 1) {
                            checkNumber(1);
                        }
                        // Opening the files tab clears the isShowRead flag in preferences;
                        // onNewIntent does the same when it jumps to this tab.
                        spUtils.put("isShowRead", false);
                    }
                    break;
                    case R.id.main_my: {
                        oldId = R.id.main_my;
                        if (oldCheckNumber != 3) {
                            checkNumber(3);
                        }
                    }
                    break;
                    case R.id.main_shouye: {
                        oldId = R.id.main_shouye;
                        if (oldCheckNumber != 0) {
                            checkNumber(0);
                        }
                    }
                    break;
                    case R.id.main_tool: {
                        oldId = R.id.main_tool;
                        if (oldCheckNumber != 2) {
                            checkNumber(2);
                        }
                    }
                    break;
                }
            }
        });
        // Copies the saved token into the App object so the getInFor check just below and later
        // requests see it.
        if (!TextUtils.isEmpty(spUtils.getString("token"))) {
            mApp.setToken(spUtils.getString("token"));
        }
        // The config request does not depend on login and is sent on every creation, with or
        // without a token.
        getConfig();
        // The profile is fetched only for a logged-in session. Type "1" lets a 401 reply clear the
        // stored token.
        if (!TextUtils.isEmpty(mApp.getToken())) {
            getInFor("1");
        }

        // Launching with isFlies=true opens the files tab; setChecked fires the listener, which
        // does the switch.
        if (getIntent().getBooleanExtra("isFlies", false)) {
            //切fragment
            main_files.setChecked(true);
        }

        MobclickAgent.onEvent(this, "main_page");

    }

    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE) and applies it to the whole
     * tab bar container.
     */
    public void setTabVisibility(int type) {
        activity_main_tab_layout.setVisibility(type);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Position must be a key put in initFrag (0 to 3). Any other value gives null from the map,
     * and switchFragment then fails on fragment.isAdded().
     */
    public void checkNumber(int position) {
        switchFragment(fragments.get(position));
        oldCheckNumber = position;
    }

    /**
     * The first time a fragment is shown it is added to fragment_content; after that it is only
     * shown. Hiding, not replacing, keeps each tab's view state. commitAllowingStateLoss lets the
     * switch commit even after the state has been saved.
     */
    private void switchFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // A fragment is added only once; adding an already-added fragment again would be an error,
        // so later visits take the show branch.
        if (!fragment.isAdded()) {
            transaction.hide(currentFragment).add(R.id.fragment_content, fragment).commitAllowingStateLoss();
        } else {
            transaction.hide(currentFragment).show(fragment).commitAllowingStateLoss();
        }
        // Must be updated after the commit call so the next switch hides this fragment.
        currentFragment = fragment;
    }

    /**
     * Creates the four tab fragments under keys that match the positions used by the RadioGroup
     * listener, then shows home.
     */
    private void initFrag() {
        fragments.put(0,
                new HomePageFragment());
        fragments.put(1, new FilesFragment());
        fragments.put(2, new FunctionFragment());
        fragments.put(3, new MyFragment());
        // Shows home directly without touching oldCheckNumber, which already starts at 0 for home.
        switchFragment(fragments.get(0));
    }


    @Override
    protected BasePresent createPresenter() {
        return new BasePresent();

    }


    /**
     * Requires two presses within 2000 ms to leave. Example: a press at t=50000 shows the toast
     * and stores 50000; a press at 51200 gives a gap of 1200 < 2000 and finishes; a press at 53000
     * would instead restart the window.
     */
    @Override
    public void onBackPressed() {
        long currentTime = System.currentTimeMillis();
        // Toast text: press once more to exit.
        if ((currentTime - touchTime) >= 2000) {
            MyToastUtils.showToast("再按一次退出转转大师");
            touchTime = currentTime;
        } else {
            finish();
        }
    }

    /**
     * Routes chooser results to onActivityResultAboveL. For any other request code, a waiting
     * chooser callback receives null, so the web view is not left waiting.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // When no chooser callback is waiting, the result is ignored.
        if (requestCode == FILE_CHOOSER_RESULT_CODE) {
            if (null == uploadMessageAboveL) return;
            Uri result = intent == null || resultCode != RESULT_OK ? null
                    : intent.getData();
            if (uploadMessageAboveL != null) {
                onActivityResultAboveL(requestCode, resultCode, intent);
            }
        } else if (uploadMessageAboveL != null) {
            uploadMessageAboveL.onReceiveValue(null);
            uploadMessageAboveL = null;
        }
    }

    /**
     * Builds the chosen URIs and delivers them once. A cancelled or failed pick delivers null,
     * which tells the waiting chooser that nothing was chosen.
     */
    private void onActivityResultAboveL(int requestCode, int resultCode, Intent intent) {
        if (requestCode != FILE_CHOOSER_RESULT_CODE || uploadMessageAboveL == null)
            return;
        Uri[] results = null;
        if (resultCode == RESULT_OK) {
            if (intent != null) {
                String dataString = intent.getDataString();
                ClipData clipData = intent.getClipData();
                // A multi-select reply carries its items in ClipData; each item's URI fills one
                // slot. Example: 3 items give an array of length 3.
                if (clipData != null) {
                    results = new Uri[clipData.getItemCount()];
                    for (int i = 0; i < clipData.getItemCount(); i++) {
                        ClipData.Item item = clipData.getItemAt(i);
                        results[i] = item.getUri();
                    }
                }
                // A non-null data string replaces any clip list built above with a single-element
                // array, so in that case only that one URI is delivered.
                if (dataString != null)
                    results = new Uri[]{Uri.parse(dataString)};
            }
        }
        // The callback is cleared right after delivery so a later result cannot answer it a second
        // time.
        uploadMessageAboveL.onReceiveValue(results);
        uploadMessageAboveL = null;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    //拨打电话提示
    public void showCallPhoneDialog(String coleName) {
        // The phone number shown in the prompt is the argument with its "tel:" scheme removed. The
        // dial intent below still uses the full argument as a URI.
        String phone = coleName.replace("tel:", "");
        // One dialog instance is reused; each call re-sets its content view and listeners.
        if (callPhoneDialog == null) {
            callPhoneDialog = new AlertDialog.Builder(this).create();
        }
        // show() comes before getWindow().setContentView, so the custom layout is set on a dialog
        // that is already showing.
        callPhoneDialog.show();
        callPhoneDialog.setCanceledOnTouchOutside(false);
        callPhoneDialog.setCancelable(false);
        Window window = callPhoneDialog.getWindow();
        window.setContentView(R.layout.dialog_hint2);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_hint2_text, dialog_hint2_ok, dialog_hint2_cancel;
        dialog_hint2_text = (TextView) window.findViewById(R.id.dialog_hint2_text);
        dialog_hint2_ok = (TextView) window.findViewById(R.id.dialog_hint2_ok);
        dialog_hint2_cancel = (TextView) window.findViewById(R.id.dialog_hint2_cancel);

        dialog_hint2_text.setText("是否拨打" + phone);
        // The button labels are swapped against their ids: the view named ok shows the cancel text
        // and only dismisses, while the view named cancel shows the agree text and dials.
        dialog_hint2_ok.setText("取消");
        dialog_hint2_cancel.setText("同意");

        dialog_hint2_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // ACTION_DIAL only opens the dialer with the number filled in. If no activity
                    // can handle it, the catch dismisses the dialog and shows a failure toast.
                    startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse(coleName)));
                    callPhoneDialog.dismiss();
                } catch (Exception e) {
                    callPhoneDialog.dismiss();
                    MyToastUtils.showToast("拨打失败!");
                }
            }
        });
        dialog_hint2_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callPhoneDialog.dismiss();
            }
        });
    }

    private void getConfig() {
        // Loads the "app" config and copies the quotas into static App fields. The steps run in
        // order on the main thread, so later assignments win. Example: on a channel whose test
        // data check passes, the counts become 500, but the non-vest branch then replaces them
        // with server values wherever those fields are present.
        ApiManage.getApi()
                .getConfig("app")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn((e) -> new ConfigBean())
                .doOnNext(new Consumer<ConfigBean>() {
                    @Override
                    public void accept(ConfigBean bean) throws Exception {
                        // Fields are applied only for code 1 with a data block; any other reply,
                        // including the empty bean from onErrorReturn, leaves the App fields as
                        // they were.
                        if (bean != null) {
                            if (bean.getCode() == 1) {

                                if (bean.getData() != null) {
                                    if (bean.getData().getUpload_limit_vip() != null) {
                                        App.Viplimit = bean.getData().getUpload_limit_vip().getValue();
                                    }

                                    // The channel checks come before the vest-package branch, so
                                    // in a vest build the 0 counts below override these 500
                                    // values.
                                    if (AdUtils.isHuaWeiChannel()) {
                                        if (AdUtils.checkTestData()) {
                                            App.youkecishu = 500;
                                            App.usercishu = 500;
                                        }
                                    }

                                    if (AdUtils.isXiaoMiChannel()) {
                                        if (AdUtils.checkTestData()) {
                                            App.youkecishu = 500;
                                            App.usercishu = 500;
                                        }
                                    }

                                    //马甲包
                                    if (AdUtils.isMaJia()) {
                                        // In a vest build the free conversion counts are forced to
                                        // 0 whatever the server sends; on that channel
                                        // checkTestData is still called, but its result is not
                                        // used here.
                                        App.youkecishu = 0;
                                        App.usercishu = 0;
                                        if (AdUtils.isHuaWeiChannel()) {
                                            AdUtils.checkTestData();
                                        }
                                    } else {
                                        // Each count is taken from the server only when its field
                                        // is present; a missing field keeps the current App value.
                                        if (bean.getData().getFree_exchange_limit_guest() != null) {
                                            App.youkecishu = bean.getData().getFree_exchange_limit_guest().getValue();
                                        }
                                        if (bean.getData().getFree_exchange_limit() != null) {
                                            App.usercishu = bean.getData().getFree_exchange_limit().getValue();
                                        }
                                    }
                                    //马甲包
                                    if (AdUtils.isMaJia()) {
                                        // The vest build uses fixed upload limits of 100 for
                                        // guests and users; otherwise the server's guest and free
                                        // limits are used when present.
                                        App.youkelimit = 100;
                                        App.userlimit = 100;

                                    } else {
                                        if (bean.getData().getUpload_limit_guest() != null) {
                                            App.youkelimit = bean.getData().getUpload_limit_guest().getValue();
                                        }
                                        if (bean.getData().getUpload_limit_free() != null) {
                                            App.userlimit = bean.getData().getUpload_limit_free().getValue();
                                        }
                                    }

                                }

                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Request errors are already turned into an empty bean by onErrorReturn,
                        // so this 10-second retry runs when the doOnNext handler above throws. It
                        // calls getConfig again, which repeats the whole request and chain.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                getConfig();
                            }
                        }, 10000);
                    }
                })
                .subscribe();
    }

    private void getInFor(String type) {
        // Fetches the profile for the current token and copies VIP and user fields into static App
        // state. Type "1" (startup) clears the token on a 401; type "2" (refresh after payment)
        // never does.
        ApiManage.getApi()
                .getMy(mApp.getToken())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(e -> {
                    MyBean bean = new MyBean();
                    // A 401 is detected only by the error text containing "401"; any other failure
                    // gives a bean with the default code, which matches no branch below.
                    if (e.toString().contains("401")) {
                        bean.setCode(401);
                    }
                    return bean;
                })
                .doOnNext(new Consumer<MyBean>() {
                    @Override
                    public void accept(MyBean bean) throws Exception {
                        // The loading dialog is dismissed first, before any field is read, so it
                        // closes even if parsing below throws.
                        dismissDialog();
                        if (bean != null) {
                            MyLogUtils.testLog("getInFor==" + bean.getCode() + "/" + bean.getMsg());
                            // Only code 1 updates state. The user id goes through
                            // App.getApp().setUserId, while the other values go to static fields.
                            if (bean.getCode() == 1) {
                                App.isVip = bean.getData().getIsvip();
                                App.vip_type = bean.getData().getVip_type();
                                App.vip_times = bean.getData().getVip_times();
                                App.free_times = bean.getData().getFree_times();
                                App.getApp().setUserId(bean.getData().getUser_id());
                                App.name = bean.getData().getNickname();
                                App.head = bean.getData().getAvatar();
                                App.mobile = bean.getData().getMobile();

                                App.buySingPack = bean.getData().getHave_singleday_package();

                                // The VIP flag is also saved to preferences; "1" means a VIP
                                // account and selects the detail branch below.
                                spUtils.put("isVip", App.isVip);
                                // For a VIP without a package object, goodsName falls back to the
                                // per-use purchase label, while vipName keeps its earlier value.
                                if ("1".equals(App.isVip)) {

                                    if (bean.getData().getVip() != null)
                                        App.goodsName = bean.getData().getVip().getName();
                                    else App.goodsName = "按次购买";

                                    if (bean.getData().getVip() != null)
                                        App.vipName = bean.getData().getVip().getName();

                                    // The package limits come as strings and are parsed with
                                    // Integer.parseInt. A non-numeric value throws inside this
                                    // consumer, and the exception goes to doOnError.
                                    if (bean.getData().getVip() != null && bean.getData().getVip().getPackage_auth() != null) {
                                        App.Viplimit = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_maxsize());
                                        App.VipDayCiShu = Integer.parseInt(bean.getData().getVip().getPackage_auth().getFile_limit_num());
                                        App.VipShuiYin = Integer.parseInt(bean.getData().getVip().getPackage_auth().getHave_watermark());
                                        App.VipHeBing = Integer.parseInt(bean.getData().getVip().getPackage_auth().getTable_merge());
                                        App.VipPiLiang = Integer.parseInt(bean.getData().getVip().getPackage_auth().getBatch_process());
                                    }
                                    if (bean.getData().getVip() != null && "1".equals(App.vip_type)) {
                                        String t = bean.getData().getVip().getExptime();
                                        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
                                        // Exptime is in seconds; times 1000 gives milliseconds for
                                        // TimeUtils. Example: 1700000000 becomes 1700000000000 ms,
                                        // formatted as yyyy-MM-dd in the device's time zone, with
                                        // the expiry suffix added.
                                        String time = TimeUtils.millis2String(Long.valueOf(bean.getData().getVip().getExptime()) * 1000, format);
                                        time = time + "到期";
                                        App.vipTime = t;
                                        App.vipTimeText = time;

                                        if ("13".equals(bean.getData().getVip().getPackage_id()) && TextUtils.isEmpty(App.mobile)) {
                                        }
                                    } else {
                                        // For VIP type other than "1", or a missing package, the
                                        // label is HTML showing the remaining count, e.g.
                                        // vip_times "5" gives that count inside a red font tag.
                                        App.vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>";
                                    }


                                }

                                // Posted on every code-1 reply, VIP or not, so subscribers can
                                // refresh with the current goodsName.
                                EventBus.getDefault().post(new MyEvent("updata", App.goodsName));


                            } else if (bean.getCode() == 401 && "1".equals(type)) {
                                // Only the startup call (type "1") logs out on 401, clearing the
                                // token both in memory and in preferences.
                                MainActivity.this.mApp.setToken("");
                                MainActivity.this.spUtils.put("token", "");
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Reached when a handler above throws; it only closes the loading dialog.
                        dismissDialog();
                    }
                })
                .subscribe();
    }


    //检查更新
    public void checkVersion(String flag) {
        // Sends the channel and the app's package name (held in a variable named version_code) to
        // the update endpoint. The version number itself is compared locally below. Flag "2" marks
        // a user-started check that should give toast feedback; other flags stay silent unless an
        // update exists.
        String channel = mApp.getAppChannel();
        String version_code = AppUtils.getAppPackageName();
        // The dialog shown here is closed in doOnNext, or in doOnError if a handler throws.
        showDialog();
        ApiManage.getApi()
                .checkVersion(channel, version_code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn((e) -> new UpDataBean())
                .doOnNext(new Consumer<UpDataBean>() {
                    @Override
                    public void accept(UpDataBean bean) throws Exception {
                        dismissDialog();
                        if (bean != null) {
                            if (bean.getCode() == 1) {
                                if (bean.getData() != null) {
                                    // An update applies only when the server's version code is
                                    // strictly higher than the installed one; an equal code counts
                                    // as up to date.
                                    if (bean.getData().getVersion_code() > AppUtils.getAppVersionCode()) {
                                        // The cache file name includes the version code, e.g.
                                        // version 42 gives APK_DOWN_PATH + "zzds42.apk", so a file
                                        // from an older download cannot match a newer version.
                                        String apkPath = App.APK_DOWN_PATH + "zzds" + bean.getData().getVersion_code() + ".apk";
                                        File file = new File(apkPath);
                                        // An already downloaded file that passes the MD5 check
                                        // skips the download and opens the dialog in install mode.
                                        if (file.exists() && Files.VerifyFile(file, bean.getData().getMd5(), Files.VerifierType.md5)) {
                                            showUpDataDialog("install", bean, apkPath);
                                        } else {
                                            // A stale or corrupt file is removed before
                                            // downloading again.
                                            if (file.exists()) {
                                                file.delete();
                                            }
                                            // A download is offered only when a URL is present and
                                            // storage permission was granted; without permission
                                            // the user is asked to enable storage.
                                            if (!TextUtils.isEmpty(bean.getData().getDownloadurl()) && isQuanXian) {
                                                showUpDataDialog("down", bean, apkPath);
                                            } else if (!isQuanXian) {
                                                MyToastUtils.showToast("请开启存储权限!");
                                            }
                                        }
                                    } else {
                                        // A missing data block or a non-newer version gives the
                                        // up-to-date toast, but only for flag "2".
                                        if (flag.equals("2")) {
                                            MyToastUtils.showToast("当前已经是最新版本!");
                                        }
                                    }
                                } else {
                                    if (flag.equals("2")) {
                                        MyToastUtils.showToast("当前已经是最新版本!");
                                    }
                                }
                            } else {
                                if (flag.equals("2")) {
                                    MyToastUtils.showToast(bean.getMsg());
                                }
                            }
                        }
                    }
                })
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Request errors become an empty bean, which ends in doOnNext; this runs
                        // when a handler there throws, and for flag "2" shows a service error
                        // toast.
                        dismissDialog();
                        if (flag.equals("2")) {
                            MyToastUtils.showToast("服务异常!");
                        }
                    }
                })
                .subscribe();
    }


    /**
     * Handles EventBus events on the main thread. The type string selects the branch; "read" and
     * "unread" take no action.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void mainEvent(MainEvent event) {
        // After a payment ("updata") the profile is refreshed 1000 ms later with type "2", so a
        // 401 at that point does not log the user out.
        if ("updata".equals(event.getType())) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    getInFor("2");
                }
            }, 1000);

            // The payment analytics event is sent after 500 ms and records pay type, amount and a
            // tag made of name, pay type, amount and timestamp.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    HashMap map = new HashMap();
                    map.put("paytype", event.getPayType());
                    map.put("money", event.getMoney());
                    map.put("infor", App.name + "_" + event.getPayType() + "_" + event.getMoney() + "_" + System.currentTimeMillis());
                    MobclickAgent.onEvent(MainActivity.this, "pay_vip", map);
                }
            }, 500);

            // For the two channel names checked here, an extra finish-payment analytics event is
            // sent, with the current time as order id.
            if (mApp.getAppChannel().contains("头条") || mApp.getAppChannel().contains("百度信息流")) {
                Map umengParam = new HashMap();
                umengParam.put("userid", mApp.getUserId_2());
                umengParam.put("orderid", System.currentTimeMillis() + "");
                umengParam.put("item", event.getGoodsName());
                umengParam.put("amount", event.getMoney());
                MobclickAgent.onEvent(this, "__finish_payment", umengParam);
            }

            if (TextUtils.isEmpty(App.mobile) && App.isSuperPack) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                    }
                }, 400);
            }

        } else if ("read".equals(event.getType())) {


        } else if ("unread".equals(event.getType())) {

        } else if ("chehui".equals(event.getType())) {
            // The "chehui" event logs out: it clears the token, user id and flags in memory and
            // preferences, restores every VIP field to its default (upload limit 100, other limits
            // 0), and closes this screen.
            mApp.setToken("");
            mApp.setUserId("0");
            spUtils.put("token", "");
            spUtils.put("userid", "");
            spUtils.put("isVip", "");
            spUtils.put("isXieYi", false);
            App.isVip = "0";
            App.vip_type = "0";
            App.vip_times = "0";
            App.free_times = "0";
            App.name = "";
            App.head = "";
            App.vipTime = "";
            App.vipTimeText = "您尚不是会员";
            App.mobile = "";
            App.Viplimit = 100;
            App.VipDayCiShu = 0;
            App.VipShuiYin = 0;
            App.VipHeBing = 0;
            App.VipPiLiang = 0;

            // finish() comes after the reset so no later code on this screen reads stale account
            // data.
            finish();
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Reached when the activity is reused for a new intent. It switches to the files tab
        // through the listener and clears isShowRead the same way a tab tap does.
        if (intent.getBooleanExtra("isFlies", false)) {
            main_files.setChecked(true);
            spUtils.put("isShowRead", false);
        }

    }

    /**
     * Type "install" starts the dialog in install mode; any other type shows the default download
     * label. The dialog is reused, so its content view and listeners are rebuilt on each call.
     */
    public void showUpDataDialog(String type, UpDataBean bean, String path) {
        if (upDataDlg == null) {
            upDataDlg = new AlertDialog.Builder(this).create();
        }
        // As with the dial prompt, show() must come before the window's content is replaced.
        upDataDlg.show();
        upDataDlg.setCanceledOnTouchOutside(false);
        upDataDlg.setCancelable(false);
        Window window = upDataDlg.getWindow();
        window.setContentView(R.layout.dialog_updata);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_updata_ok;
        ImageView cancel;
        LinearLayout dialog_updata_progressbar_layout;
        ProgressBar dialog_updata_progressbar;
        TextView dialog_updata_progressbar_txt;
        TextView title, versionCode;
        dialog_updata_progressbar_layout = (LinearLayout) window.findViewById(R.id.dialog_updata_progressbar_layout);
        dialog_updata_progressbar = (ProgressBar) window.findViewById(R.id.dialog_updata_progressbar);
        dialog_updata_progressbar_txt = (TextView) window.findViewById(R.id.dialog_updata_progressbar_txt);
        versionCode = (TextView) window.findViewById(R.id.dialog_updata_version);
        title = (TextView) window.findViewById(R.id.dialog_updata_content);
        dialog_updata_ok = (TextView) window.findViewById(R.id.dialog_updata_ok);
        cancel = (ImageView) window.findViewById(R.id.dialog_updata_cancel);
        // The button's text is the only install-or-download state; the click handler reads it back
        // instead of reading the type argument.
        if ("install".equals(type)) {
            dialog_updata_ok.setText("开始安装");
        }
        versionCode.setText("V" + bean.getData().getVersion_name());
        title.setText(Html.fromHtml(bean.getData().getContent()));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitHint("是否确定取消更新?", upDataDlg);
            }
        });
        dialog_updata_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares against the exact label set in install mode or after a completed
                // download; any other text starts a download.
                if ("开始安装".equals(dialog_updata_ok.getText().toString())) {
                    installApk(new File(path), bean.getData().getMd5(), upDataDlg);
                } else {
                    // The button is hidden and disabled while downloading so a second tap cannot
                    // start another task.
                    dialog_updata_progressbar_layout.setVisibility(View.VISIBLE);
                    dialog_updata_ok.setVisibility(View.GONE);
                    dialog_updata_ok.setEnabled(false);
                    // The forced re-download writes fresh to path and does not resume any partial
                    // file; the listener updates the progress views on each callback.
                    FileDownloader.getImpl().create("" + bean.getData().getDownloadurl())
                            .setPath(path)
                            .setForceReDownload(true)
                            .setListener(new FileDownloadListener() {
                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                                    // The bar's maximum is the total byte count once connected;
                                    // progress then sets raw byte counts against it.
                                    dialog_updata_progressbar.setMax(totalBytes);
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    dialog_updata_progressbar.setProgress(soFarBytes);
                                    upDataJinDu(dialog_updata_progressbar_txt, soFarBytes, totalBytes);
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {
                                }

                                @Override
                                protected void retry(final BaseDownloadTask task, final Throwable ex, final int retryingTimes, final int soFarBytes) {

                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    // On completion the bar is set to 100/100 and the button goes
                                    // back to install mode, so it can retry the install if it is
                                    // stopped below.
                                    dialog_updata_progressbar.setMax(100);
                                    dialog_updata_progressbar.setProgress(100);
                                    dialog_updata_ok.setText("开始安装");
                                    dialog_updata_ok.setEnabled(true);
                                    dialog_updata_progressbar_layout.setVisibility(View.GONE);
                                    dialog_updata_ok.setVisibility(View.VISIBLE);

                                    // Installs right away; installApk checks the MD5 again and may
                                    // stop to ask for install permission.
                                    installApk(new File(path), bean.getData().getMd5(), upDataDlg);
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    // A download failure shows a toast, logs the error and closes
                                    // the update dialog.
                                    MyToastUtils.showToast("下载出错!");
                                    MyLogUtils.d("下载APK错误", e + "");
                                    upDataDlg.dismiss();
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }
                            }).start();
                }
            }
        });
    }

    /**
     * Installs only an existing file whose MD5 matches. A missing file does nothing. A mismatch
     * deletes the file and closes the dialog, so the next check downloads again.
     */
    private void installApk(File file, String md5, AlertDialog dialog) {
        if (file.exists()) {
            if (Files.VerifyFile(file, md5, Files.VerifierType.md5)) {
                // From Android O, installing outside the store needs the unknown-sources
                // permission. Without it the user is sent to settings and must tap install again
                // afterwards.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    if (!MyUtils.isHasInstallPermissionWithO()) {
                        MyToastUtils.showToast("请打开允许安装未知来源应用权限!");
                        MyUtils.startInstallPermissionSettingActivity();
                        return;
                    }
                }
                AppUtils.installApp(file);
            } else {
                // Shown when the MD5 check of the APK fails, before the dialog closes and the file
                // is deleted.
                MyToastUtils.showToast("APK文件MD5校验失败!");
                dialog.dismiss();
                file.delete();
            }
        }
    }


    /**
     * Writes the download percentage as a whole number. Example: 512 of 2048 bytes gives 0.25 ×
     * 100 = 25, shown as "25%". Float division avoids the integer result 0 that plain int division
     * would give here.
     */
    private void upDataJinDu(TextView textView, int soFarBytes, int totalBytes) {
        // Before sizes are known both counts are 0, and the text is left unchanged.
        if (soFarBytes == 0 && totalBytes == 0) {
        } else {
            float a = soFarBytes;
            float b = totalBytes;
            textView.setText((int) ((a / b) * 100) + "%");
        }
    }


    /**
     * Cancel-confirm dialog; it is built once and reused, like the other dialogs.
     */
    AlertDialog hintDialog;

    //	是否删除或者取消下载任务提示框
    private void showExitHint(String txt, AlertDialog dlg) {
        // Unlike the other dialogs, this one can be dismissed by a tap outside or the back key.
        if (hintDialog == null) {
            hintDialog = new AlertDialog.Builder(this).create();
        }
        hintDialog.show();
        hintDialog.setCanceledOnTouchOutside(true);
        hintDialog.setCancelable(true);
        Window window = hintDialog.getWindow();
        window.setContentView(R.layout.dialog_caozuo_hint);
        window.setBackgroundDrawableResource(R.color.transparency);
        window.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        TextView dialog_hint_text, dialog_hint_ok, dialog_hint_cancel;
        dialog_hint_text = (TextView) window.findViewById(R.id.dialog_caozuo_hint_text);
        dialog_hint_ok = (TextView) window.findViewById(R.id.dialog_caozuo_hint_ok);
        dialog_hint_cancel = (TextView) window.findViewById(R.id.dialog_caozuo_hint_cancel);
        dialog_hint_text.setText(txt);
        dialog_hint_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hintDialog.dismiss();
            }
        });
        dialog_hint_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming clears the downloader's task data and closes the parent dialog passed
                // in (the update dialog). Declining only closes this prompt.
                hintDialog.dismiss();
                FileDownloader.getImpl().clearAllTaskData();
                dlg.dismiss();
            }
        });
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Handles only the app's own permission request code. The live permission state is read
        // from PackageManager, not from grantResults.
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            PackageManager pkgManager = getPackageManager();
            // 读写 sd card 权限
            boolean sdCardWritePermission = pkgManager.checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            // Updates isQuanXian, which checkVersion reads to decide whether to offer a download.
            isQuanXian = sdCardWritePermission;
            if (sdCardWritePermission) {
                File file = new File(App.APP_DOWN_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }

            // The download folder is also created when phone-state permission is granted, even
            // without the write permission checked above.
            boolean phoneSatePermission = pkgManager.checkPermission(Manifest.permission.READ_PHONE_STATE, getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (phoneSatePermission) {
                File file = new File(App.APP_DOWN_PATH);
                if (!file.exists()) {
                    file.mkdirs();
                }
            }
        }
    }
}
