/*
 * Splash screen that holds back app startup until the policy dialog has been accepted once, a
 * choice kept in preferences. After that, InItData sets up the third-party SDKs, the shared HTTP
 * client, crash handling and a cached device identifier on the App singleton. gotoMainPanduan then
 * builds storage paths and hands off to MainActivity, finishing this screen. isCheckUrl blocks
 * that hand-off while a banner link is open in another app, and the skip button clears it.
 * Declining the policy opens a second dialog whose confirm button closes the screen without
 * initializing.
 */
package com.vallenia.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AppCompatActivity
import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView

import com.android.dingtalk.share.ddsharemodule.DDShareApiFactory
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.SPUtils
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.MainActivity
import com.vallenia.bean.BannerBean
import com.vallenia.manager.ActivityCollector
import com.vallenia.request.MyInterceptor
import com.vallenia.utils.CrashHandler
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.RecordClickSpan
import com.liulishuo.filedownloader.FileDownloader
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.DefaultRefreshInitializer
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.Tencent
import com.umeng.analytics.MobclickAgent
import com.umeng.commonsdk.UMConfigure
import com.youth.banner.listener.OnBannerListener
import com.youth.banner.loader.ImageLoader

import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.plugins.RxJavaPlugins

import java.util.concurrent.TimeUnit

import kotlinx.android.synthetic.main.activity_start_page.*

import okhttp3.OkHttpClient

class StartPageActivity : AppCompatActivity(), OnBannerListener {
    /**
     * Preferences store read and written under two keys here: "isXieYi", set when the policy is
     * accepted, and "imei", the cached device identifier.
     */
    var spUtils = SPUtils.getInstance()
    /**
     * Both dialogs are created lazily on first show and reused by later calls.
     */
    var yinsiDialog: AlertDialog? = null
    var hint2Dlg: AlertDialog? = null
    var inforList: List<BannerBean.Data> = ArrayList()
    var time: Int = 4
    /**
     * Disposed in onDestroy if it is still active.
     */
    var subscribe: Disposable? = null
    var permissions: Array<String>? = arrayOf(
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.READ_PHONE_STATE
    )
    /**
     * Set when a banner opens an external URL. While it is true, InItData returns at once, so the
     * app does not jump to MainActivity behind the viewer; the skip button resets it.
     */
    var isCheckUrl = false

    /**
     * position indexes inforList directly. A non-empty url is opened with ACTION_VIEW, and an
     * empty url continues startup instead.
     */
    override fun OnBannerClick(position: Int) {
        var url = inforList.get(position).url
        if (url.length > 0) {
            isCheckUrl = true
            var uri = Uri.parse(inforList.get(position).url)
            startActivity(Intent(Intent.ACTION_VIEW, uri))
        } else {
            InItData()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView, or the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
//        不显示状态栏
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.activity_start_page)
        // Banner images go through GlideImageLoader below, which passes the startpage drawable to
        // ImageLoadUtils along with each path.
        activity_start_page_banner.setImageLoader(GlideImageLoader());
        activity_start_page_banner.setBannerStyle(0);
        activity_start_page_banner.setIndicatorGravity(6);
        activity_start_page_banner.isAutoPlay(true);
        activity_start_page_banner.setOnBannerListener(this);
        // When consent was stored on an earlier launch, the dialog is skipped and setup runs at
        // once. Otherwise setup waits for a button in the dialog.
        if (spUtils.getBoolean("isXieYi", false)) {
            InItData()
        } else {
            showYinSiDialog()
        }
        activity_start_page_in.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Only acts when the button shows the skip label; any other label makes the click
                // a no-op.
                if (activity_start_page_in.text == "跳过") {
                    MobclickAgent.onEvent(this@StartPageActivity, "skip_page")
                    // Cleared so that an earlier banner link visit does not keep InItData blocked.
                    isCheckUrl = false
                    InItData()
                }
            }
        })
        ActivityCollector.finishAll()

    }


    /**
     * Accept, skip, banner and permission paths all call this, and only isCheckUrl guards it, so
     * it can run more than once and repeat every setup step each time.
     */
    fun InItData() {
        if (isCheckUrl) return
        // The IDs are read first because the WeChat registration and the QQ instance below both
        // use them.
        App.wxId = MyUtils.getAdId("WX_ID")
        App.qqId = MyUtils.getAdId("QQ_ID")
        var c: Context = this
        UMConfigure.init(c, UMConfigure.DEVICE_TYPE_PHONE, null)
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO)
        UMConfigure.setLogEnabled(true)
        FileDownloader.setup(c)
        App.getApp().msgApi = WXAPIFactory.createWXAPI(c, null)
        MyLogUtils.testLog("wxid==" + App.wxId)
        App.getApp().msgApi.registerApp(App.wxId)
        // A failure to create the DingTalk API is logged and swallowed, so the rest of setup still
        // runs.
        try {
            App.getApp().iddShareApi = DDShareApiFactory.createDDShareApi(this, "YOUR_DINGTALK_APP_ID", true)
        } catch (e: Exception) {
            e.printStackTrace()
            MyLogUtils.testLog("iddShareApi" + e.toString())
        }
        // The QQ instance is created only when the QQ client is installed; otherwise App's
        // mTencent is left as it was.
        if (MyUtils.isQQClientAvailable(c))
            App.getApp().setmTencent(Tencent.createInstance(
                    App.qqId,
                    applicationContext,
                    AppUtils.getAppPackageName() + ".fileprovider"
            ));

        // Builds one OkHttpClient with MyInterceptor and 20-second connect, write and read
        // timeouts, replacing any client App held before.
        App.getApp().client = OkHttpClient.Builder().addInterceptor(MyInterceptor())
                .connectTimeout(20, TimeUnit.SECONDS)
                .writeTimeout(20, TimeUnit.SECONDS)
                .readTimeout(20, TimeUnit.SECONDS)
                .build()

        CrashHandler.getInstance().init(c);

        // Each SmartRefreshLayout created after this point gets the "close egg" tag on its layout
        // view.
        SmartRefreshLayout.setDefaultRefreshInitializer(object : DefaultRefreshInitializer {
            override fun initialize(context: Context, layout: RefreshLayout) {
                layout.layout.setTag("close egg")
            }
        })
        MyUtils.getQuDao()

        // A global RxJava error handler logs errors that cannot be delivered, instead of letting
        // RxJava pass them to the thread's uncaught handler, which would end the process.
        RxJavaPlugins.setErrorHandler(object : Consumer<Throwable?> {
            override fun accept(t: Throwable?) {
                MyLogUtils.testLog("请求异常：" + t)
            }

        })
        // The device id is cached in preferences. On a first run the stored value is empty, so
        // getIMEI is tried, then getIMEI2 if that is empty, and the result is stored. An empty
        // result leaves the key empty, so both are tried again on the next launch.
        var imel = spUtils.getString("imei")
        if (imel.length == 0) {
            var imei = MyUtils.getIMEI()
            if (imei.length == 0) imei = MyUtils.getIMEI2()
            spUtils.put("imei", imei)
            App.getApp().imei = imei

        } else {
            App.getApp().imei = spUtils.getString("imei")
        }
        gotoMainPanduan()
    }

    override fun onResume() {
        super.onResume()
        if (!canJump) {
            gotoMainPanduan()
        }
    }

    var canJump = true
    /**
     * Builds path strings only, and creates no directories here. For example, with storage root R
     * and SAVE_PATH X: downloads go to R/X/down/, apks to R/X/apk/, zips to R/X/down/zip/ and the
     * image cache to R/X/imagecache/.
     */
    fun gotoMainPanduan() {
        App.savepaht = MyUtils.getAdId("SAVE_PATH")
        App.APP_DOWN_PATH =
                SDCardUtils.getSDCardPathByEnvironment() + "/" + App.savepaht + "/down/"
        App.APK_DOWN_PATH =
                SDCardUtils.getSDCardPathByEnvironment() + "/" + App.savepaht + "/apk/"
        App.APP_ZIP_PATH =
                SDCardUtils.getSDCardPathByEnvironment() + "/" + App.savepaht + "/down/zip/"
        App.APP_IMAGE_CACHE_PATH =
                SDCardUtils.getSDCardPathByEnvironment() + "/" + App.savepaht + "/imagecache/"
        // When launched by ACTION_VIEW, the data URI is turned into a file path by a helper chosen
        // by API level (Q and up, N and up, older). A null path becomes an empty string.
        if (Intent.ACTION_VIEW.equals(intent.action)) {
            var uri = intent.dataString
            var path = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                MyUtils.uriToFileApiQ(this, Uri.parse(uri))?.absolutePath
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                MyUtils.getFilePathFromURI(this, Uri.parse(uri))
            } else {
                MyUtils.getRealPathFromURI(this, Uri.parse(uri))
            }
            gotoMain(false, path ?: "", "")
        } else {
            gotoMain(false, "", "")
        }

    }

    /**
     * Adapter that lets the banner load each image through ImageLoadUtils into a plain ImageView.
     */
    private inner class GlideImageLoader : ImageLoader() {
        override fun displayImage(context: Context?, path: Any?, imageView: ImageView?) {
            ImageLoadUtils.loadImage(path, imageView!!, R.drawable.startpage)
        }

        override fun createImageView(context: Context?): ImageView {
            return ImageView(context)
        }
    }

    /**
     * Finishing right after starting MainActivity removes the splash screen, so Back from the main
     * screen does not return here.
     */
    fun gotoMain(isFromZip: Boolean, path: String, password: String) {
        startActivity(
                Intent(this@StartPageActivity, MainActivity::class.java)
        )
        finish()
    }

    /**
     * Accept path: it closes the policy dialog and stores consent so later launches skip it (see
     * onCreate), then runs setup.
     */
    fun initTbs() {
        yinsiDialog?.dismiss()
        spUtils.put("isXieYi", true)
        InItData()
    }

    /**
     * 隐私政策
     */
    private fun showYinSiDialog() {
        if (yinsiDialog == null) {
            yinsiDialog = AlertDialog.Builder(this@StartPageActivity).create()
        }
        // show() comes before setting the window content, because an AlertDialog installs its own
        // content when first shown and would replace anything set earlier.
        yinsiDialog?.show()
        // Neither outside taps nor Back dismiss the dialog, so only its two buttons close it.
        yinsiDialog?.setCanceledOnTouchOutside(false)
        yinsiDialog?.setCancelable(false)
        var window = yinsiDialog?.window
        window?.setContentView(R.layout.dialog_yinsi_zhengce)
        window?.decorView?.setPadding(0, 0, 0, 0)
        var layoutParams = window?.attributes
        layoutParams?.width = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.height = WindowManager.LayoutParams.MATCH_PARENT
        layoutParams?.horizontalMargin = 0.0f
        layoutParams?.verticalMargin = 0.0f
        window?.attributes = layoutParams
        window?.setBackgroundDrawableResource(R.color.transparency)
        // Clearing the focus flags lets the dialog take input focus. Clearing translucent status
        // allows the status bar colour set below to apply.
        window?.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS
                or WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        window?.decorView?.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // statusBarColor has effect only while this flag is set.
        window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
        window?.statusBarColor = resources.getColor(R.color.transparency)
        var selecttext = window?.findViewById(R.id.dialog_yinsi_selecttext) as TextView?
        var ok = window?.findViewById(R.id.dialog_yinsi_ok) as TextView?
        var nook = window?.findViewById(R.id.dialog_yinsi_nook) as TextView?
        window?.findViewById<View>(R.id.dialog_layout_status_height)
        // Each bracketed label is six characters long, brackets included, which matches the span
        // range 0 to 6 set below.
        var zhengce = SpannableString("《服务条款》")
        var yinsi = SpannableString("《隐私政策》")
        // Each clickable label opens LookTextActivity, telling it which text to show through the
        // "title" extra.
        var xy = object : RecordClickSpan() {
            override fun onClick(widget: View) {
                var intent =
                        Intent(this@StartPageActivity, LookTextActivity::class.java)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
        }
        var yinsi1 = object : RecordClickSpan() {
            override fun onClick(widget: View) {
                var intent =
                        Intent(this@StartPageActivity, LookTextActivity::class.java)
                intent.putExtra("title", "隐私政策")
                startActivity(intent)
            }
        }
        // Because the span is INCLUSIVE_EXCLUSIVE, text inserted at the start would become
        // clickable, but text added at the end would not.
        zhengce.setSpan(xy, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        yinsi.setSpan(yinsi1, 0, 6, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        selecttext?.append("在您使用本软件前，请您认真阅读并了解相应的隐私服务协议，以了解我们的服务内容和您的相关个人信息的处理规则。我们将严格的按照隐私服务协议为您提供服务，保护您的个人信息。（请您在使用转转大师PDF编辑器前仔细阅读并同意")
        selecttext?.append(zhengce)
        selecttext?.append("及")
        selecttext?.append(yinsi)
        selecttext?.append("）")
        selecttext?.setMovementMethod(LinkMovementMethod.getInstance()) //必须添加该行,链接点击才能起效
        ok?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                initTbs()
            }
        })
        yinsiDialog?.setOnDismissListener { }
        // Declining shows the confirm dialog with type "1", which keeps the layout's default text.
        nook?.setOnClickListener {
            showHint2Dialog("1")
        }

    }

    /**
     * A leixing of "2" swaps in the warning text and the quit label; any other value keeps the
     * layout defaults. Confirm dismisses both dialogs and finishes the screen without running
     * setup. Cancel closes only this dialog, and the policy dialog is still shown underneath.
     */
    private fun showHint2Dialog(leixing: String) {
        if (hint2Dlg == null) {
            hint2Dlg = AlertDialog.Builder(this@StartPageActivity).create()
        }
        hint2Dlg?.show()
        // Unlike the policy dialog, this one can be dismissed with an outside tap or Back, which
        // has the same effect as cancel.
        hint2Dlg?.setCanceledOnTouchOutside(true)
        hint2Dlg?.setCancelable(true)

        var window = hint2Dlg?.window
        window?.setContentView(R.layout.dialog_hint2)
        window?.setBackgroundDrawableResource(R.color.transparency)
        window?.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                or WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
        var ok = window?.findViewById(R.id.dialog_hint2_ok) as TextView?
        var cancel = window?.findViewById(R.id.dialog_hint2_cancel) as TextView?
        var text = window?.findViewById(R.id.dialog_hint2_text) as TextView?
        if (leixing == "2") {
            text?.setText("拒绝授权将不能正常使用本软件")
            ok?.setText("直接退出")
        }
        ok?.setOnClickListener {
            yinsiDialog?.dismiss()
            hint2Dlg?.dismiss()
            finish()
        }
        cancel?.setOnClickListener {
            hint2Dlg?.dismiss()
        }
    }

    /**
     * Stops the banner's auto-play and disposes any live subscription before the views are torn
     * down.
     */
    override fun onDestroy() {
        activity_start_page_banner.stopAutoPlay()
        splash_container_half_size.removeAllViews()
        if (subscribe != null) {
            if (!subscribe!!.isDisposed) {
                subscribe?.dispose()
            }
        }
        super.onDestroy()
    }

    /**
     * Back is ignored on purpose, so the splash screen can only be left through the dialogs or the
     * startup flow.
     */
    @SuppressLint("MissingSuperCall")
    override fun onBackPressed() {
    }

    /**
     * Both outcomes store consent and run InItData. Granted goes through initTbs, and denied
     * repeats the same steps inline, so startup goes ahead either way.
     */
    override fun onRequestPermissionsResult(
            requestCode: Int,
            permissions: Array<out String>,
            grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == App.MY_PERMISSION_REQUEST_CODE) {
            // Checks only READ_EXTERNAL_STORAGE, through the package manager rather than
            // grantResults.
            if (getPackageManager().checkPermission(
                            android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            getPackageName()
                    ) == PackageManager.PERMISSION_GRANTED
            ) {
                initTbs()
            } else {
                yinsiDialog?.dismiss()
                spUtils.put("isXieYi", true)
                InItData()
            }
        }
    }

}
