/*
 * Builds the "my" tab of MainActivity: a profile header, a membership card styled by tier, an
 * update hint, and buttons that open other screens. getInfor fetches the profile with the saved
 * token and copies it into this fragment's fields and into static fields on App. checkVipName then
 * picks colours, drawables and button text by looking for keywords in the tier name. The same
 * fields are sent as Intent extras when the header or order-record button is tapped. EventBus
 * events and onHiddenChanged decide when the header is refetched, rebuilt from App, or reset to
 * the logged-out look; registration in onViewCreated is undone in onDestroyView.
 */
package com.vallenia.activity.ui.fragment.kt

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.ActivityCompat
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.TimeUtils
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.MainActivity
import com.vallenia.activity.ui.activity.kt.AboutActivity
import com.vallenia.activity.ui.activity.kt.CustomerServiceActivity
import com.vallenia.activity.ui.activity.kt.OpenVipActivity
import com.vallenia.activity.ui.activity.kt.OrderRecordActivity
import com.vallenia.activity.ui.activity.kt.PersonalInforActivity
import com.vallenia.base.BaseFragment
import com.vallenia.event.MyEvent
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.umeng.analytics.MobclickAgent

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat
import java.util.HashMap

import kotlinx.android.synthetic.main.fragment_my.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * All view lookups use view!!, so every method here that touches views assumes the fragment's view
 * exists when it runs, including the network callbacks that land later on the main thread.
 */
class MyFragment : BaseFragment() {

    /**
     * Set in onViewCreated with a hard cast, so this fragment works only inside MainActivity; it
     * is used to show the login dialog and to run the manual update check.
     */
    var mainActivity: MainActivity? = null

    var startTime: Long = 0

    /**
     * These fields hold the profile that the header currently shows. getInfor, updataView and the
     * logged-out resets overwrite them, and the click handlers send them on as extras. isVip is
     * the server's string flag, where "1" means member.
     */
    var name = ""
    var isVip = "0"
    var vipTime = ""
    /**
     * This can hold HTML, such as the font tag written for members who pay per use, so every place
     * that shows it goes through Html.fromHtml.
     */
    var vipTimeText = "您尚不是会员"
    var head = ""
    var phone = ""
    /**
     * Only checkVipName writes this, so it holds the last tier name used for styling, which may be
     * a fallback such as "按次购买" or "立即登录".
     */
    var packName = ""

    var isAdShow = false

    var mHasShowDownloadActive = false

    /**
     * Only the update-check subscription is kept so it can be disposed; the subscriptions made by
     * getInfor and getFileCount are not stored.
     */
    private var checkVersionDisposable: Disposable? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the FragmentManager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_my, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mainActivity = activity as MainActivity

        // Sets the spacer's height to the status bar height so the header content starts below the
        // status bar.
        view.findViewById<View>(R.id.layout_status_height1).layoutParams.height = MyUtils.getStatusBarHeight(mainActivity)

        // Paired with the unregister in onDestroyView, so there is one registration for each view
        // lifecycle; mainEvent only receives events between these two calls.
        EventBus.getDefault().register(this)

        // The header layout and the avatar (below) share the same handler: with no token it opens
        // MainActivity's login dialog, otherwise it opens the personal info screen with the
        // current snapshot.
        fragment_my_head_layout.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)

                if (name.isEmpty()) {
                    name = ""
                }

                // The keys are plain strings, so renaming one also means changing the code that
                // reads these extras in PersonalInforActivity.
                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", phone)
                intent.putExtra("packName", packName)

                startActivity(intent)
            }
        }

        // Logs a page-view analytics event when the view is created; onHiddenChanged logs the same
        // event each time the tab is shown again.
        val map = HashMap<String, String>()
        map["page"] = "我的"
        MobclickAgent.onEvent(activity, "page_my",map)

        fragment_my_head.setOnClickListener {
            if (mApp.token.isEmpty()) {
                mainActivity?.showloginDialog()
            } else {
                val intent = Intent(activity, PersonalInforActivity::class.java)

                if (name.isEmpty()) {
                    name = ""
                }

                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("phone", phone)
                intent.putExtra("packName", packName)

                startActivity(intent)
            }
        }
        //我的VIP
        fragment_my_vip.setOnClickListener {
            // Logs a separate analytics event before opening the purchase screen; this button does
            // not check the login token.
            val map = HashMap<String, String>()
            map["page"] = "我的进购买会员页"
            MobclickAgent.onEvent(activity, "page_my_vip", map)

            val intent = Intent(activity, OpenVipActivity::class.java)
            startActivity(intent)
        }
        //联系客服
        fragment_my_kefu.setOnClickListener {
            val intent = Intent(activity, CustomerServiceActivity::class.java)
            startActivity(intent)
        }
        //订单记录
        fragment_my_dingdan.setOnClickListener {
            // Order records need a token. This passes the same snapshot as the header handler,
            // except that phone is not sent.
            if (mApp.token.isNotEmpty()) {
                val intent = Intent(activity, OrderRecordActivity::class.java)

                intent.putExtra("name", name)
                intent.putExtra("isVip", isVip)
                intent.putExtra("vipTime", vipTime)
                intent.putExtra("vipTimeText", vipTimeText)
                intent.putExtra("head", head)
                intent.putExtra("packName", packName)

                startActivity(intent)
            } else {
                mainActivity?.showloginDialog()
            }
        }

        MyLogUtils.testLog("token:${mApp.token}")

        //检查更新
        fragment_updata.setOnClickListener {
            // Defers to MainActivity's own version check with the argument shown; the fragment's
            // checkVersion below only switches the hint labels.
            mainActivity?.checkVersion("2")
        }
        //关于我们
        fragment_my_guanyu.setOnClickListener {
            val intent = Intent(activity, AboutActivity::class.java)
            startActivity(intent)
        }

        // The profile is fetched only when a token is saved; logged-out users see the layout
        // defaults until onHiddenChanged or an event resets the header.
        if (mApp.token.isNotEmpty()) {
            getInfor()
        }

        // Runs whether or not the user is logged in, so the update hint is set on the first
        // display.
        checkVersion()

        // The stored value is read before the listener is attached, so restoring the switch does
        // not write the preference again; a preference that was never saved reads as true.
        fragment_my_switch.isChecked = spUtils.getBoolean("isUpDataHint", true)

        // Each toggle saves the new state under the same "isUpDataHint" key that is read above.
        fragment_my_switch.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                spUtils.put("isUpDataHint", true)
            } else {
                spUtils.put("isUpDataHint", false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onPause() {
        super.onPause()
    }

    /**
     * Asks the server for the newest version of this channel and package, then shows one of two
     * hint labels. Calling it again first disposes the earlier request, so repeated calls from
     * onViewCreated and onHiddenChanged leave only one request in flight. Example: server
     * version_code 12 with 11 installed shows fragment_updata_hint2 and hides
     * fragment_updata_hint; 11 against 11 does the reverse.
     */
    fun checkVersion() {
        val appChannel = mApp.appChannel
        val appPackageName = AppUtils.getAppPackageName()

        checkVersionDisposable?.dispose()
        // Results pass through onErrorReturn before doOnNext. A null item, a code other than 1, or
        // null data leaves both labels as they were.
        checkVersionDisposable = ApiManage.getApi().checkVersion(appChannel, appPackageName)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(MyFragmentCheckVersionClosure)
            .doOnNext {
                if (it != null && it.code == 1) {
                    if (it.data != null) {
                        // The check is a strict greater-than, so an equal version counts as up to
                        // date.
                        if (it.data.version_code > AppUtils.getAppVersionCode()) {
                            view!!.findViewById<TextView>(R.id.fragment_updata_hint).visibility = View.GONE
                            view!!.findViewById<TextView>(R.id.fragment_updata_hint2).visibility = View.VISIBLE
                        } else {
                            view!!.findViewById<TextView>(R.id.fragment_updata_hint).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.fragment_updata_hint2).visibility = View.GONE
                        }
                    }
                }
            }
            .doOnError(MyFragmentCheckVersionClosure3)
            .subscribe()
    }

    /**
     * Fetches the profile on the IO scheduler and handles it on the main thread. It fills the
     * fragment fields and the App statics, saves isVip to preferences, writes the membership text,
     * and finishes with checkVipName. Because it ends with dismissDialog, callers that show a
     * loading dialog first (onHiddenChanged, the pay event) rely on it to close that dialog.
     */
    fun getInfor() {
        ApiManage.getApi().getMy(mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(MyFragmentGetInforClosure)
            .doOnNext {
                // Runs before any checks, so the dialog closes for every outcome of doOnNext;
                // doOnError closes it on failures.
                dismissDialog()
                if (it != null) {
                    if (it.code == 1) {
                        if (it.data != null) {
                            App.getApp().userId = it.data.user_id

                            name = it.data.nickname
                            isVip = it.data.isvip
                            view!!.findViewById<TextView>(R.id.fragment_my_name).text = name
                            head = it.data.avatar
                            phone = it.data.mobile

                            ImageLoadUtils.loadCircleCropImage(it.data.avatar, view!!.findViewById(R.id.fragment_my_head), R.drawable.head_icon)

                            // These statics are what updataView and checkVipName read later, so
                            // they must be set before checkVipName runs below.
                            App.isVip = it.data.isvip
                            App.vip_type = it.data.vip_type
                            App.vip_times = it.data.vip_times
                            App.free_times = it.data.free_times//免费次数
                            App.buySingPack = it.data.have_singleday_package//是否购买今日单日包

                            App.name = name
                            App.head = head
                            App.mobile = phone

                            // Saves the membership flag under "isVip" so it can be read from
                            // preferences outside this fragment.
                            spUtils.put("isVip", App.isVip)

                            // Only the exact string "1" counts as a member; any other value,
                            // including null, takes the non-member branch.
                            if (it.data.isvip == "1") {//是会员
                                App.vipName = it.data.vip?.name
                                // Members never see the ad container.
                                view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE

                                if (it.data.vip != null) {
                                    if (it.data.vip.package_auth != null) {
                                        // Each limit comes as a string. Integer.parseInt throws on
                                        // null or non-numeric text; the exception is raised inside
                                        // doOnNext and reaches the downstream doOnError, which
                                        // shows the failure toast after the fields above have
                                        // already been updated.
                                        App.Viplimit = Integer.parseInt(it.data.vip.package_auth.file_maxsize)//单次最大支持转换文件大小（单位：M）
                                        App.VipDayCiShu = Integer.parseInt(it.data.vip.package_auth.file_limit_num)//当日转换文件数量
                                        App.VipShuiYin = Integer.parseInt(it.data.vip.package_auth.have_watermark)//是否拥有去除水印功能
                                        App.VipHeBing = Integer.parseInt(it.data.vip.package_auth.table_merge)//是否拥有表格合并功能
                                        App.VipPiLiang = Integer.parseInt(it.data.vip.package_auth.batch_process)//批量文件
                                        if (App.VipDayCiShu != 0) {
                                        }
                                    }
                                }

                                // Timed plans (vip_type "1" with a vip object) show an expiry
                                // date; all other members see a remaining count. exptime is in
                                // seconds and is multiplied by 1000 to get milliseconds, then
                                // formatted as yyyy-MM-dd.
                                if (it.data.vip != null && App.vip_type == "1") {
                                    val format = SimpleDateFormat("yyyy-MM-dd")
                                    val f = TimeUtils.millis2String((it.data.vip.exptime.toLong() * 1000), format)

                                    vipTime = it.data.vip.exptime
                                    // The format "<date>到期" matters: checkVipName finds this
                                    // suffix, strips it and parses the date that is left to test
                                    // how close expiry is.
                                    vipTimeText = "$f" + "到期"

                                    App.vipTime = vipTime
                                    App.vipTimeText = vipTimeText
                                    view!!.findViewById<TextView>(R.id.fragment_my_time).text = Html.fromHtml(vipTimeText)
                                } else {
                                    // This text contains a font tag and no "到期", so checkVipName
                                    // skips its expiry tests for members who pay per use.
                                    vipTimeText = "会员：<font color=\"#FB4F4B\">剩余" + App.vip_times + "次</font>"

                                    App.vipTimeText = vipTimeText
                                    view!!.findViewById<TextView>(R.id.fragment_my_time).text = Html.fromHtml(vipTimeText)
                                }

                                // With no vip object the fallback name "按次购买" has none of
                                // checkVipName's keywords, so it gets the default, non-member
                                // styling.
                                if (it.data.vip != null) {
                                    checkVipName(it.data.vip.name)
                                } else {
                                    checkVipName("按次购买")
                                }
                            } else {//不是会员
                                // The empty name matches no keyword, so checkVipName applies the
                                // default styling and sets packName to "".
                                view!!.findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"
                                checkVipName("")
                            }
                        } else {
                            MyToastUtils.showToast("获取我的信息失败!")
                        }
                    } else if (it.code == 401) {
                        MyToastUtils.showToast("请重新登录!")
                    } else {
                        MyToastUtils.showToast(it.msg)
                    }
                } else {
                    MyToastUtils.showToast("获取我的信息失败!")
                }
            }
            .doOnError {
                dismissDialog()
                MyToastUtils.showToast("获取我的信息失败!")
            }
            .subscribe()
    }

    /**
     * Styles the header by finding substrings in the tier name, and the order of the tests
     * matters. "半年" is part of the first group, so it is matched before the later "年" test. A name
     * that holds both "年" and "超级" is styled as annual because "年" is tested first. The expiry
     * tests read App.vipTimeText rather than this fragment's field, so getInfor or updataView must
     * set it first.
     */
    fun checkVipName(name: String) {
        packName = name
        MyLogUtils.testLog("packName:$packName")
        // The week, month, quarter and half-year tiers share this branch and a one-day renewal
        // window.
        if (name.contains("周") || name.contains("月") || name.contains("季") || name.contains("半年")) {//季月周会员
            fragment_my_vip_tag_layoput.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#FFFFFF"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#FCFEFF"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#E8EFF5"))

            // Only timed plans have the "到期" suffix. Removing it leaves a yyyy-MM-dd string, which
            // parses to midnight of that day in the device's time zone.
            if (App.vipTimeText.contains("到期")) {
                val format = SimpleDateFormat("yyyy-MM-dd")
                val time = TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), format)
                // 86,400,000 ms is one day. Example: expiry 12 hours away gives 43,200,000, which
                // is below the limit, so the button says renew and the end hint shows. A date
                // already past gives a negative difference and takes the same branch.
                if (time - System.currentTimeMillis() < 86400000) {
                    view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
                    view!!.findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "续费会员权益"
                } else {
                    view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即升级"
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "升级会员权益"
                }
            }

            // Week and month use the same drawables and colours; only the tag text is different.
            if (name.contains("周")) {//周会员
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).setBackgroundResource(R.drawable.vip_yue_bg)
                view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_yue_vip_iocn)
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "周卡会员"
                view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#393F56"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#354C84"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_yue_bg)
                view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_yue_vip_bg)
            } else if (name.contains("月")) {//月会员
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).setBackgroundResource(R.drawable.vip_yue_bg)
                view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_yue_vip_iocn)
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "月度会员"
                view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#393F56"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#354C84"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_yue_bg)
                view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_yue_vip_bg)
            } else if (name.contains("季")) {//季度会员
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).setBackgroundResource(R.drawable.vip_jidu_bg)
                view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_jidu_vip_iocn)
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "季度会员"
                view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#107132"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#107132"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_jidu_bg)
                view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_jidu_vip_bg)
            } else if (name.contains("半年")) {//半年会员
                view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).setBackgroundResource(R.drawable.vip_jidu_bg)
                view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_jidu_vip_iocn)
                view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "半年会员"
                view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#107132"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#107132"))
                view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_jidu_bg)
                view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_jidu_vip_bg)
            }
        } else if (name.contains("年")) {//年会员
            fragment_my_vip_tag_layoput.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#874705"))
            view!!.findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#874705"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#874705"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#874705"))
            if (App.vipTimeText.contains("到期")) {
                //比较日期哪个先，然后修改文字
                val format = SimpleDateFormat("yyyy-MM-dd")
                val time = TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), format)
                if (time - System.currentTimeMillis() < 604800000) {
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "续费会员权益"
                    view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
                    view!!.findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "升级会员权益"
                    view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即升级"
                }
            }
            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "年度会员"
            view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).background = ActivityCompat.getDrawable(activity!!, R.drawable.vip_nian_bg)
            view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_nian_vip_iocn)
            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#874705"))
            view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_cj_bg)
            view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_year_vip_bg)
        } else if (name.contains("超级")) {//超级会员
            fragment_my_vip_tag_layoput.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_vip).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即续费"
            view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#FFFAEF"))
            view!!.findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#FFFAEF"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#FFFAEF"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#FFFAEF"))

            if (App.vipTimeText.contains("到期")) {
                val format = SimpleDateFormat("yyyy-MM-dd")
                val time = TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), format)
                if (time - System.currentTimeMillis() < 604800000) {
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "续费会员权益"
                    view!!.findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "超级会员权益"
                }
            }

            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "超级会员"
            view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).background = ActivityCompat.getDrawable(activity!!, R.drawable.vip_nian_bg)
            view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_chaoji_vip_iocn)
            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#C53D29"))
            view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_cj_bg)
            view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_sup_vip_bg)
        } else if (name.contains("永久")) {//永久会员
            fragment_my_vip_tag_layoput.visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_vip).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#CFA379"))
            view!!.findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#FFFAEF"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#FFFAEF"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#FFFAEF"))

            if (App.vipTimeText.contains("到期")) {
                val format = SimpleDateFormat("yyyy-MM-dd")
                val time = TimeUtils.string2Millis(App.vipTimeText.replace("到期", ""), format)
                if (time - System.currentTimeMillis() < 604800000) {
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "续费会员权益"
                    view!!.findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.VISIBLE
                } else {
                    view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "超级会员权益"
                }
            }

            view!!.findViewById<TextView>(R.id.fragment_my_vip_tag_text).text = "永久会员"
            view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).background = ActivityCompat.getDrawable(activity!!, R.drawable.vip_yongjiu_bg)
            view!!.findViewById<ImageView>(R.id.fragment_my_vip_tag).setImageResource(R.drawable.my_yongjiu_vip_iocn)
            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#000000"))
            view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_cj_bg)
            view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_yongjiu_vip_bg)
        } else if (name.contains("登录")) {
            view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即开通"
            view!!.findViewById<TextView>(R.id.fragment_my_vip).visibility = View.VISIBLE
            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#54311A"))
            view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#382E25"))
            view!!.findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#9094A6"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#5A351C"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#AF6207"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "开通会员权益"
            view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.GONE

            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#328DFE"))
            view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_pt_bg)
            view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_user_bg_icon)
        } else {
            view!!.findViewById<TextView>(R.id.fragment_my_vip).text = "立即开通"
            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#54311A"))
            view!!.findViewById<TextView>(R.id.fragment_my_name).setTextColor(Color.parseColor("#09356D"))
            view!!.findViewById<TextView>(R.id.fragment_my_time).setTextColor(Color.parseColor("#09356D"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text1).setTextColor(Color.parseColor("#09356D"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).setTextColor(Color.parseColor("#09356D"))
            view!!.findViewById<TextView>(R.id.my_open_vip_text2).text = "开通会员权益"
            view!!.findViewById<LinearLayout>(R.id.fragment_my_vip_tag_layoput).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.fragment_my_end_hint).visibility = View.GONE

            view!!.findViewById<TextView>(R.id.fragment_my_vip).setTextColor(Color.parseColor("#328DFE"))
            view!!.findViewById<TextView>(R.id.fragment_my_vip).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_open_vip_pt_bg)
            view!!.findViewById<LinearLayout>(R.id.fragment_my_head_layout).background = ActivityCompat.getDrawable(activity!!, R.drawable.my_user_bg_icon)
        }
    }


    /**
     * Called when MainActivity shows or hides this fragment. Each time it is shown, the header is
     * refetched (with a token) or reset to logged out, the page view is logged again, and the
     * update hint is checked again.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)

        // 在最前端显示
        if (!hidden) {
            if (mApp.token.isNotEmpty()) {
                // The dialog shown here is closed in getInfor's doOnNext or doOnError.
                showDialog()
                getInfor()
            } else {
                view!!.findViewById<TextView>(R.id.fragment_my_time).text = "登录后畅享更多功能"
                view!!.findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
                ImageLoadUtils.loadCircleCropImage(R.drawable.head_icon, view!!.findViewById(R.id.fragment_my_head), R.drawable.head_icon)
                // "立即登录" matches none of the tier keywords, so it reaches the login branch. This
                // reset also sets packName to it, while phone keeps its old value.
                checkVipName("立即登录")
                name = ""
                isVip = "0"
                vipTime = ""
                vipTimeText = "您尚不是会员"
                head = ""
            }

            val map = HashMap<String, String>()
            map["page"] = "我的"
            MobclickAgent.onEvent(activity, "page_my",map)

            checkVersion()
        }
    }

    /**
     * ThreadMode.MAIN makes the view changes below run on the main thread whatever thread posted
     * the event. Any type other than the four named ones is handled as a logout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(event: MyEvent) {
        // "login" and "updata" rebuild the header from the App statics without a network call.
        if (event.type == "login" || event.type == "updata") {
            updataView()
        } else if (event.type == "updataInfor") {
            getInfor()
        } else if (event.type == "pay") {
            // The header is styled at once from the name carried by the event, and the time text
            // is cleared. After 500 ms, getInfor runs and replaces it with the server's data. The
            // Handler is created on the main thread, so the delayed call runs there as well.
            isVip = "1"
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            view!!.findViewById<LinearLayout>(R.id.my_open_vip_layout).visibility = View.VISIBLE
            checkVipName(event.name)
            view!!.findViewById<TextView>(R.id.fragment_my_time).text = ""
            showDialog()
            Handler().postDelayed({
                getInfor()
            }, 500)
        } else {
            // Unlike the logout reset in onHiddenChanged, this one also hides the remaining-count
            // label.
            view!!.findViewById<TextView>(R.id.fragment_my_time).text = "登录后畅享更多功能"
            view!!.findViewById<TextView>(R.id.fragment_my_name).text = "立即登录"
            view!!.findViewById<TextView>(R.id.fragment_my_cishu).visibility = View.GONE
            ImageLoadUtils.loadCircleCropImage(R.drawable.head_icon, view!!.findViewById(R.id.fragment_my_head), R.drawable.head_icon)
            checkVipName("立即登录")
            name = ""
            isVip = "0"
            vipTime = ""
            vipTimeText = "您尚不是会员"
            head = ""
        }
    }

    /**
     * Rebuilds the header only from the App statics, which getInfor or other code must have set.
     * The tier styling comes from App.goodsName, and the daily remaining count is fetched only
     * when the member's daily limit is not zero.
     */
    fun updataView() {
        name = App.name
        isVip = App.isVip

        view!!.findViewById<TextView>(R.id.fragment_my_name).text = name

        head = App.head
        phone = App.mobile

        ImageLoadUtils.loadCircleCropImage(head, view!!.findViewById(R.id.fragment_my_head), R.drawable.head_icon)
        view!!.findViewById<TextView>(R.id.fragment_my_time).visibility = View.VISIBLE
        if (App.isVip == "1") {
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).removeAllViews()
            view!!.findViewById<LinearLayout>(R.id.fragment_my_ad).visibility = View.GONE
            vipTime = App.vipTime
            vipTimeText = App.vipTimeText
            // App.vipTimeText may hold a font tag, so it is rendered as HTML, the same as in
            // getInfor.
            view!!.findViewById<TextView>(R.id.fragment_my_time).text = Html.fromHtml(App.vipTimeText)
            checkVipName(App.goodsName)

            if (App.VipDayCiShu != 0) {
                getFileCount()
            }
        } else {
            view!!.findViewById<TextView>(R.id.fragment_my_time).text = "您尚不是会员"
            view!!.findViewById<TextView>(R.id.fragment_my_cishu).visibility = View.GONE

            checkVipName("")
        }
    }

    /**
     * Disposes the update check and unregisters from EventBus, reversing onViewCreated, so no
     * callback or event reaches a view that no longer exists.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        checkVersionDisposable?.dispose()
        EventBus.getDefault().unregister(this)
    }

    /**
     * Asks the server how many conversions have been used, with the device IMEI and fixed string
     * arguments, then shows the daily limit minus that number. Example: a limit of 10 with 3 used
     * shows 7.
     */
    fun getFileCount() {
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn(MyFragmentGetFileCountClosure)
                .doOnNext {
                    // Closes any loading dialog still open, such as the one shown by a "pay"
                    // event; it is called again in doOnError for failed requests.
                    dismissDialog()
                    if (it != null) {
                        if (it.code == 1) {
                            MyLogUtils.d("upRecord", "已用次数：" + it.data)
                            // VipDayCiShu comes from the last getInfor, so it must have run before
                            // this for the limit to be correct.
                            val yue = App.VipDayCiShu - it.data

                            view!!.findViewById<TextView>(R.id.fragment_my_cishu).visibility = View.VISIBLE
                            view!!.findViewById<TextView>(R.id.fragment_my_cishu).text = Html.fromHtml("今日剩余转换次数：<font color=\"#333333\">" + yue + "次</font>")


                        } else {
                            MyToastUtils.showToast(it.msg)
                        }
                    } else {
                        MyToastUtils.showToast("服务异常!")
                    }
                }
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }
}
