/*
 * Shows the membership purchase screen: it loads package offers, lets the user pick WeChat or
 * Alipay, asks the server for signed payment parameters and hands them to the matching payment
 * SDK. onCreate wires the views and starts getPackageList. The buy button, or a later login event,
 * calls getBuyInFor, which reads packId (set in getSinglePack) and paytype (set by the radio
 * group). WeChat requests go out through the app-wide msgApi, while Alipay runs on a worker thread
 * and reports back through mHandler. On success, mHandler marks App.isVip, posts EventBus events
 * built from the static App goods fields, and closes the screen.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView

import com.alipay.sdk.app.PayTask
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.ConvertUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.PackageListBean
import com.vallenia.bean.WechatBackInForBean
import com.vallenia.event.MainEvent
import com.vallenia.event.MyEvent
import com.vallenia.event.OpenVipEvent
import com.vallenia.event.OrderRecordEvent
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.utils.PayResult
import com.vallenia.widget.MyRecyclerViewDivider
import com.google.gson.Gson
import com.tencent.mm.opensdk.modelpay.PayReq

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.math.BigDecimal
import java.util.ArrayList

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Screen state lives partly in these fields and partly in static App fields (payMoney, goodsId,
 * goodsName, goodsNumber) that mHandler later reads when it builds the success events.
 */
class OpenVipActivity : BaseActivity<BasePresent>() {
    var mAdapter: BaseQuickAdapter<PackageListBean.Data, BaseViewHolder>? = null
    var drawableRightSelect: Drawable? = null
    var drawableRightNoSelect: Drawable? = null
    var wechatDrawable: Drawable? = null
    var aliDrawable: Drawable? = null
    var vipTime = ""
    var name = ""
    var isVip = "0"
    var vipTimeText = "您尚不是会员"
    var head = ""
    var singlePrice = ""
    var packList: MutableList<PackageListBean.Data> = ArrayList()
    var packList2: MutableList<PackageListBean.Data> = ArrayList()
    /**
     * An empty value blocks purchase in both the buy button and the login event; it is filled by
     * getSinglePack with the server's package id.
     */
    var packId = ""
    /**
     * Sent to buyPack as the payment type and compared against "wechat" in getBuyInFor to choose
     * the SDK, so it must stay exactly "wechat" or "alipay" to match the radio group handler.
     */
    var paytype = "wechat"
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_open_vip)
        // Cleared each time this screen opens, so a value left by another screen does not carry
        // over here.
        App.isSuperPack = false
        val layoutparmsParams =
            findViewById<View>(R.id.layout_status_height).layoutParams
        // Sizes the spacer view to the status bar height so the layout starts below the system
        // bar.
        layoutparmsParams.height = MyUtils.getStatusBarHeight(this)
        // An empty token means the user is not logged in; the header then keeps its layout
        // defaults, and mainEvent fills it after a login.
        if (mApp.token.length > 0) {
            (findViewById<View>(R.id.activity_open_vip_id) as TextView).text = App.name
            //显示会员状态
            if (App.isVip == "1") {
                (findViewById<View>(R.id.activity_open_vip_time) as TextView).text =
                    "会员：" + App.vipTimeText
            } else {
                (findViewById<View>(R.id.activity_open_vip_time) as TextView).text =
                    "您尚不是会员"
            }
            ImageLoadUtils.loadCircleCropImage(
                App.head,
                findViewById<View>(R.id.activity_open_vip_head) as ImageView,
                R.drawable.head_icon
            )
        }

        //按钮选择图标
        drawableRightSelect = ContextCompat.getDrawable(this, R.drawable.yuan_select_pay)
        drawableRightNoSelect = ContextCompat.getDrawable(this, R.drawable.yuan_noselect_pay)
        wechatDrawable = ContextCompat.getDrawable(this, R.drawable.pay_wx_icon)
        aliDrawable = ContextCompat.getDrawable(this, R.drawable.pay_alipay_icon)

        //粗体显示价格
        (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).paint.typeface =
            Typeface.DEFAULT_BOLD
        findViewById<View>(R.id.activity_open_vip_back)
            .setOnClickListener { finish() }
        //套餐列表
        val glm: GridLayoutManager = object : GridLayoutManager(this, 2) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        val llt: LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                return false
            }
        }
        // Horizontal package list; the divider adds 8dp, converted to pixels, in white between
        // items.
        val linearLayoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL, false
        )
        (findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView).layoutManager =
            linearLayoutManager
        (findViewById<View>(R.id.activity_open_vip_rv) as RecyclerView).addItemDecoration(
            MyRecyclerViewDivider(
                this,
                1, ConvertUtils.dp2px(8f),
                ContextCompat.getColor(this, R.color.white)
            )
        )

        //支付选择
        (findViewById<View>(R.id.activity_open_vip_typegroup) as RadioGroup).setOnCheckedChangeListener { group, checkedId ->
            when (checkedId) {
                // Each branch updates paytype and swaps the trailing drawables, so only the chosen
                // method shows the selected circle.
                R.id.activity_open_vip_alipay -> {
                    paytype = "alipay"
                    MyUtils.setTextDrawable(
                        findViewById<View>(R.id.activity_open_vip_weixin) as RadioButton,
                        wechatDrawable, drawableRightNoSelect
                    )
                    MyUtils.setTextDrawable(
                        findViewById<View>(R.id.activity_open_vip_alipay) as RadioButton,
                        aliDrawable, drawableRightSelect
                    )
                }
                R.id.activity_open_vip_weixin -> {
                    paytype = "wechat"
                    MyUtils.setTextDrawable(
                        findViewById<View>(R.id.activity_open_vip_weixin) as RadioButton,
                        wechatDrawable, drawableRightSelect
                    )
                    MyUtils.setTextDrawable(
                        findViewById<View>(R.id.activity_open_vip_alipay) as RadioButton,
                        aliDrawable, drawableRightNoSelect
                    )
                }
                else -> {
                }
            }
        }
        //点击购买按钮
        findViewById<View>(R.id.activity_open_vip_ok).setOnClickListener {
            // Logged-out users get the login dialog instead of a purchase; after a successful
            // login, mainEvent repeats the same checks and starts the purchase.
            if (mApp.token.length > 0) {
                if (packId.length == 0) {
                    MyToastUtils.showToast("请先选择购买的套餐!")
                } else if (paytype.length == 0) {
                    MyToastUtils.showToast("请选择支付方式!")
                } else {
                    showDialog()
                    // Passes "1" as the num argument to buyPack, matching the goodsNumber of 1
                    // that getSinglePack stores.
                    getBuyInFor("1")
                }
            } else {
                showloginDialog()
            }
        }
        //用户条款
        findViewById<View>(R.id.activity_open_vip_tiaokuan)
            .setOnClickListener {
                val intent =
                    Intent(this@OpenVipActivity, LookTextActivity::class.java)
                intent.putExtra("title", "用户协议")
                startActivity(intent)
            }
        // The loading dialog opened here is closed in both the doOnNext and doOnError handlers of
        // getPackageList.
        showDialog()
        getPackageList()
    }

    //获取套餐列表
    fun getPackageList() {
        // The app's own package name is sent with the channel so the server can return offers for
        // this build.
        val packNameId = AppUtils.getAppPackageName()
        MyLogUtils.testLog("packNameId:$packNameId")
        MyLogUtils.testLog("appChannel:" + mApp.appChannel)
        val observable = ApiManage.getApi().getPackageList(
            mApp.token,
            mApp.appChannel,
            packNameId
        )
        // Because onErrorReturn sits upstream, network failures reach doOnNext as the closure's
        // replacement value; the later doOnError only sees exceptions thrown inside doOnNext.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OpenVipActivityGetPackageListClosure)
            .doOnNext { bean ->
                dismissDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        // Clearing before addAll keeps a repeated load from duplicating entries; a
                        // successful response with null data leaves the list empty.
                        packList.clear()
                        if (bean.data != null) {
                            packList.addAll(bean.data)
                        }
                        // The rest of the successful response is handed on to this closure
                        // together with the activity.
                        OpenVipActivityGetPackageListClosure2(this).accept(bean)
                    } else {
                        MyToastUtils.showToast(bean.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }
            .doOnError { throwable ->
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }
            .subscribe()
    }

    //获取单个套餐
    fun getSinglePack() {
        val packNameId = AppUtils.getAppPackageName()
        val observable =
            ApiManage.getApi().getSinglePackage(
                mApp.token,
                packNameId
            )
        // Uses the same error flow as getPackageList: errors become a replacement value, and each
        // path closes the dialog before showing a toast.
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OpenVipActivityGetSinglePackClosure)
            .doOnNext { bean ->
                dismissDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            singlePrice = bean.data!!.price
                            (findViewById<View>(R.id.activity_open_vip_buy_allmoney) as TextView).text =
                                singlePrice
                            // Parsed into BigDecimal because mHandler later reports App.payMoney
                            // in the MainEvent after a successful Alipay payment.
                            App.payMoney = BigDecimal(singlePrice)
                            App.goodsId = bean.data!!.id
                            App.goodsName = bean.data!!.name
                            App.goodsNumber = 1
                            // Setting packId here is what lets the buy button and login event pass
                            // their "choose a package" check.
                            packId = bean.data!!.id
                        } else {
                            MyToastUtils.showToast("没有获取到套餐信息!")
                        }
                    } else {
                        MyToastUtils.showToast(bean.msg)
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }.doOnError { throwable ->
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }

    //获取购买的支付参数
    fun getBuyInFor(num: String) {
        // Sends packId, quantity, paytype, channel, package name, phone brand and token; the
        // server answers with SDK-specific payment data in bean.data.
        val packNameId = AppUtils.getAppPackageName()
        MyLogUtils.testLog("getBuyInForpackNameId:$packNameId")
        MyLogUtils.testLog("getBuyInForappChannel:" + mApp.appChannel)
        val observable = ApiManage.getApi().buyPack(
            packId, num, paytype,
            mApp.appChannel, packNameId, MyUtils.getPhoneBrand(), mApp.token
        )
        observable.subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(OpenVipActivityGetBuyInForClosure)
            .doOnNext { bean ->
                dismissDialog()
                if (bean != null) {
                    if (bean.code == 1) {
                        if (bean.data != null) {
                            // For WeChat the payment data must parse as JSON; for any other
                            // paytype the same data is passed unchanged as an Alipay order string.
                            if (paytype == "wechat") {
                                // Checks run in order: WeChat must be installed, then it must
                                // support payment, and only then is a request built; each failure
                                // shows its own toast.
                                if (MyUtils.isWXAppInstalled()) {
                                    if (MyUtils.isWXSupport()) {
                                        // bean.data is turned into a string and parsed, so its
                                        // text form must be JSON whose keys match
                                        // WechatBackInForBean.
                                        val wechatBean =
                                            Gson().fromJson<WechatBackInForBean>(
                                                bean.data.toString(), WechatBackInForBean::class.java
                                            )
                                        val msgApi =
                                            mApp.msgApi
                                        val request = PayReq()
                                        request.appId = wechatBean.appid
                                        request.partnerId =
                                            wechatBean.partnerid
                                        request.prepayId =
                                            wechatBean.prepayid
                                        request.packageValue =
                                            wechatBean.getmPackage()
                                        request.nonceStr =
                                            wechatBean.noncestr
                                        request.timeStamp =
                                            wechatBean.timestamp
                                        request.sign = wechatBean.sign
                                        // Hands the signed request to WeChat; this method does not
                                        // observe the outcome, and it opens no further dialog.
                                        msgApi.sendReq(request)
                                    } else {
                                        MyToastUtils.showToast("当前微信版本不支持支付功能,请升级!")
                                    }
                                } else {
                                    MyToastUtils.showToast("该设备没有安装微信!")
                                }
                            } else {
                                zhifubaoPay(bean.data.toString())
                            }
                        } else {
                            MyToastUtils.showToast("获取支付信息失败!")
                        }
                    } else {
                        MyToastUtils.showToast(bean.msg)
                        //获取订单失败
                    }
                } else {
                    MyToastUtils.showToast("服务异常!")
                }
            }.doOnError { throwable ->
                dismissDialog()
                MyToastUtils.showToast("服务异常!")
            }.subscribe()
    }


    //支付
    fun zhifubaoPay(orderInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread instead of the main
        // thread.
        val payRunnable = Runnable { // 构造PayTask 对象
            val alipay = PayTask(this@OpenVipActivity)
            // 调用支付接口，获取支付结果
            val result = alipay.payV2(orderInfo, true)
            val msg = Message()
            msg.what = 1
            msg.obj = result
            // The raw result map is passed to mHandler, which processes it on the thread that owns
            // the handler.
            mHandler.sendMessage(msg)
        }
        // 异步调用
        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * Created with the no-argument constructor while the activity is built, so it uses the main
     * thread's looper and can show toasts and call finish.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            // msg.what is not checked; zhifubaoPay is the only sender, and it always puts the
            // result map in obj.
            val result = msg.obj as Map<String?, String?>
            val payResult = PayResult(result)
            val resultInfo = payResult.result // 同步返回需要验证的信息
            val resultStatus = payResult.resultStatus
            // 判断resultStatus 为9000则代表支付成功
            if (TextUtils.equals(resultStatus, "9000")) {
                MyToastUtils.showToast("支付成功")
                App.isVip = "1"
                // The event carries "updata", the stored amount, "alibaba" as the payment label,
                // and the goods id, name and count from App; these fields are only current if
                // getSinglePack ran earlier.
                EventBus.getDefault().post(  MainEvent("updata",App.payMoney.toString()
                    ,"alibaba"
                    , App.goodsId,  App.goodsName, App.goodsNumber))
                EventBus.getDefault().post(OrderRecordEvent("pay"))
                EventBus.getDefault().post(MyEvent("pay", App.goodsName))
                // finish() runs after all three events are posted, so subscribers receive them
                // before this screen closes.
                finish()
            } else {
                // 判断resultStatus 为非"9000"则代表可能支付失败
                MyToastUtils.showToast(payResult.memo)
            }
        }
    }


    //登录及退出事件回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OpenVipEvent) {
        if (mainEvent.type == "exit") {
            finish()
        } else if (mainEvent.type == "login") {
            // Same guards as the buy button, except the token is not checked again because the
            // event itself signals a completed login.
            if (packId.length == 0) {
                MyToastUtils.showToast("请先选择购买的套餐!")
            } else if (paytype.length == 0) {
                MyToastUtils.showToast("请选择支付方式!")
            } else {
                showDialog()
                getBuyInFor("1")
            }
            (findViewById<View>(R.id.activity_open_vip_id) as TextView).text = App.name
            //显示会员状态
            if (App.isVip == "1") {
                (findViewById<View>(R.id.activity_open_vip_time) as TextView).text =
                    "会员：" + App.vipTimeText
            } else {
                (findViewById<View>(R.id.activity_open_vip_time) as TextView).text =
                    "您尚不是会员"
            }
            ImageLoadUtils.loadCircleCropImage(
                App.head,
                findViewById<View>(R.id.activity_open_vip_head) as ImageView,
                R.drawable.head_icon
            )
        }
    }

    /**
     * Resets the shared amount to zero when the screen closes; the other App goods fields keep
     * their values.
     */
    override fun onDestroy() {
        super.onDestroy()
        App.payMoney = BigDecimal(0)
    }

    fun modifiy(name: String) {

    }

    /**
     * nameList, tagList and contentList each hold six entries, aligned by index, so entry i of
     * each list belongs to the same sample review.
     */
    var nameList: List<String> = mutableListOf(
      "楠楠", "樱花草", "15*******66", "Reset", "CJ-", "暮光城"
    )
    var tagList: List<String> =
        mutableListOf("在校学生", "白领", "设计工程师", "程序员", "大学老师", "房产中介")
    var contentList: List<String> =
        mutableListOf(
            "APP支持的功能都是办公常见的功能，几乎所有格式都能转！建议后面可以加入PS等功能，让这款APP更加完美！",
            "之前一直都是在电脑上进行文件格式转换，现在一想到文件格式转换就拿起手机用这款APP，推荐推荐~",
            "不仅功能齐全操作还简单，外出也能转换文件格式，帮我节约了不少工作时间。",
            "这款APP既能实现文件格式之间的转换，还能将多个文件合并成1份，真是太赞了！",
            "非常给力的一款文档格式转换APP，转换迅速，大大的提升了我的办公效率。",
            "文件格式互转可以在手机在实现了！终于不用局限在电脑上转换文件，手机转换更方便。"
        )

}
