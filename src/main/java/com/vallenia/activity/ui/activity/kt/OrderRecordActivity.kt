/*
 * Shows the user's membership card (name, avatar, VIP expiry and tier badge) and loads their order
 * records. onCreate reads the caller's extras, then uses App.isVip to choose between the member
 * and non-member layouts. For members, checkVipName styles the card from keywords in App.vipName.
 * Last, onCreate shows the loading dialog and calls getList, which fetches orders on an IO thread
 * and hands the result to OrderRecordActivityGetListClosure2 on the main thread. Both purchase
 * buttons open OpenVipActivity and close this screen, and an OrderRecordEvent of type "pay" closes
 * it too.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.TimeUtils
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.OrderListBean
import com.vallenia.event.OrderRecordEvent
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.widget.MyRecyclerViewDivider

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.text.SimpleDateFormat

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class OrderRecordActivity : BaseActivity<BasePresent>() {

    var vipTime = ""
    var name = ""
    var vipTimeText = "您尚不是会员"
    /**
     * Kotlin makes the JVM getter for this property getUserId_2 instead of getUserId, so Java code
     * must call it by that name.
     */
    @get:JvmName("getUserId_2")
    var userId = ""
    var head = ""

    /**
     * Holds OrderListBean.Data.mData items and starts empty.
     */
    var orderList: MutableList<OrderListBean.Data.mData> = ArrayList()

    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_record)
        // Collapses the status-bar spacer view in this layout to zero height.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = 0

        findViewById<ImageView>(R.id.activity_order_record_back).setOnClickListener { finish() }

        // The caller must supply the extras name, vipTime and head; the openvip and xufei buttons
        // pass name and head on to OpenVipActivity.
        name = intent.getStringExtra("name")
        vipTime = intent.getStringExtra("vipTime")
        head = intent.getStringExtra("head")

        findViewById<TextView>(R.id.activity_order_record_id).text = name
        // Only the exact string "1" counts as a member; any other value, including empty, shows
        // the non-member layout.
        if (App.isVip == "1"){
            findViewById<TextView>(R.id.activity_order_record_member_layout1).visibility = View.GONE
            findViewById<LinearLayout>(R.id.activity_order_record_member_layout2).visibility = View.VISIBLE
            findViewById<TextView>(R.id.activity_order_record_openvip).text = "续费会员"
            findViewById<TextView>(R.id.activity_order_record_xufei).text = "立即续费"
            val date = SimpleDateFormat("yyyy-MM-dd")
            // vipTime must be a numeric string of seconds, since toLong throws on anything else;
            // multiplying by 1000 gives the milliseconds that TimeUtils.millis2String expects, so
            // "86400" becomes 86400000.
            val d1 = vipTime.toLong()*1000
            findViewById<TextView>(R.id.activity_order_record_member_time).text = "有效期至"+TimeUtils.millis2String(d1,date)
            checkVipName(App.vipName)
            MyLogUtils.testLog("App.vipName："+App.vipName)
        }else{
            findViewById<TextView>(R.id.activity_order_record_member_layout1).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.activity_order_record_member_layout2).visibility = View.GONE
            findViewById<TextView>(R.id.activity_order_record_openvip).text = "开通会员"
            findViewById<TextView>(R.id.activity_order_record_xufei).text = "开通会员"
        }

        // head_icon is the placeholder drawable passed to the loader for this circle-cropped
        // avatar.
        ImageLoadUtils.loadCircleCropImage(head, findViewById(R.id.activity_order_record_head),R.drawable.head_icon)

        findViewById<ImageView>(R.id.activity_order_record_back).setOnClickListener {
            finish()
        }
        // 布局管理器
        val mLayoutManager : LinearLayoutManager = object : LinearLayoutManager(this) {
            override fun canScrollVertically(): Boolean {
                //禁止滚动
                return false
            }
        }
        findViewById<RecyclerView>(R.id.activity_order_record_rv).layoutManager = mLayoutManager
        //分割线
        findViewById<RecyclerView>(R.id.activity_order_record_rv)?.addItemDecoration(MyRecyclerViewDivider(this,
                0, ConvertUtils.dp2px(1f),ContextCompat.getColor(applicationContext,R.color.theme_bg)))

        // Both this button and the renew button start OpenVipActivity with the same extras and
        // then finish, so pressing back there does not return to this screen.
        findViewById<TextView>(R.id.activity_order_record_openvip).setOnClickListener {

            startActivity(Intent(this,OpenVipActivity::class.java).putExtra("name",name)
                    .putExtra("head",head).putExtra("userid",userId))
            finish()

        }
        findViewById<TextView>(R.id.activity_order_record_xufei).setOnClickListener {

            startActivity(Intent(this,OpenVipActivity::class.java).putExtra("name",name)
                    .putExtra("head",head).putExtra("userid",userId))
            finish()

        }
        // The dialog is shown before the request starts; the error path below dismisses it.
        showDialog()
        getList()
    }

    /**
     * The branches are checked in order and the first match wins. A name containing both "月" and
     * "年" gets the monthly styling, and one containing both "超级" and "永久" takes the "超级" branch. A
     * name that matches no keyword leaves the card as the layout defines it.
     */
    fun checkVipName(name:String){
        MyLogUtils.testLog("checkVipNamepackName:$name")
        // Weekly and monthly names share the same icon, card background and button style; they
        // differ only in the tag text.
        if (name.contains("周") ||name.contains("月") ){
            findViewById<ImageView>(R.id.activity_order_record_member_icon).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.my_yue_vip_iocn))
            if (name.contains("周")){
                findViewById<TextView>(R.id.activity_order_record_member_tag).text = "周卡会员"
            }else{
                findViewById<TextView>(R.id.activity_order_record_member_tag).text = "月度会员"
            }
            findViewById<TextView>(R.id.activity_order_record_member_tag).setTextColor(Color.parseColor("#646464"))
            findViewById<LinearLayout>(R.id.activity_order_record_member_bg).background = ActivityCompat.getDrawable(this, R.drawable.vip_yue_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).background = ActivityCompat.getDrawable(this, R.drawable.order_yue_member_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).setTextColor(Color.parseColor("#FFFFFF"))
        }else if(name.contains("季")){
            findViewById<ImageView>(R.id.activity_order_record_member_icon).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.my_jidu_vip_iocn))
            findViewById<TextView>(R.id.activity_order_record_member_tag).text = "季度会员"
            findViewById<TextView>(R.id.activity_order_record_member_tag).setTextColor(Color.parseColor("#646464"))
            findViewById<LinearLayout>(R.id.activity_order_record_member_bg).background = ActivityCompat.getDrawable(this, R.drawable.vip_jidu_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).background = ActivityCompat.getDrawable(this, R.drawable.order_yue_member_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).setTextColor(Color.parseColor("#FFFFFF"))
        }else if(name.contains("年")){
            findViewById<ImageView>(R.id.activity_order_record_member_icon).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.my_nian_vip_iocn))
            findViewById<TextView>(R.id.activity_order_record_member_tag).text = "年度会员"
            findViewById<TextView>(R.id.activity_order_record_member_tag).setTextColor(Color.parseColor("#646464"))
            findViewById<LinearLayout>(R.id.activity_order_record_member_bg).background = ActivityCompat.getDrawable(this, R.drawable.vip_nian_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).background = ActivityCompat.getDrawable(this, R.drawable.order_yue_member_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).setTextColor(Color.parseColor("#FFFFFF"))
        }else if(name.contains("超级")){
            findViewById<ImageView>(R.id.activity_order_record_member_icon).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.my_chaoji_vip_iocn))
            findViewById<TextView>(R.id.activity_order_record_member_tag).text = "超级会员"
            findViewById<TextView>(R.id.activity_order_record_member_tag).setTextColor(Color.parseColor("#646464"))
            findViewById<LinearLayout>(R.id.activity_order_record_member_bg).background = ActivityCompat.getDrawable(this, R.drawable.vip_nian_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).background = ActivityCompat.getDrawable(this, R.drawable.order_yue_member_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).setTextColor(Color.parseColor("#FFFFFF"))
        }else if(name.contains("永久")){
            findViewById<ImageView>(R.id.activity_order_record_member_icon).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.my_yongjiu_vip_iocn))
            findViewById<TextView>(R.id.activity_order_record_member_tag).text = "超级会员"
            findViewById<TextView>(R.id.activity_order_record_member_tag).setTextColor(Color.parseColor("#646464"))
            findViewById<LinearLayout>(R.id.activity_order_record_member_bg).background = ActivityCompat.getDrawable(this, R.drawable.vip_nian_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).background = ActivityCompat.getDrawable(this, R.drawable.order_cj_member_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).setTextColor(Color.parseColor("#FFFFFF"))
        }else if(name.contains("普通")){
            findViewById<ImageView>(R.id.activity_order_record_member_icon).setImageDrawable(ActivityCompat.getDrawable(this, R.drawable.my_yue_vip_iocn))
            findViewById<TextView>(R.id.activity_order_record_member_tag).text = "普通会员"
            findViewById<TextView>(R.id.activity_order_record_member_tag).setTextColor(Color.parseColor("#646464"))
            findViewById<LinearLayout>(R.id.activity_order_record_member_bg).background = ActivityCompat.getDrawable(this, R.drawable.order_pt_member_bg1)
            findViewById<TextView>(R.id.activity_order_record_xufei).background = ActivityCompat.getDrawable(this, R.drawable.order_pt_member_bg)
            findViewById<TextView>(R.id.activity_order_record_xufei).setTextColor(Color.parseColor("#FFFFFF"))
        }
    }
    /**
     * Requests orders with the arguments "1" and "50"; the network call runs on the IO scheduler
     * and the callbacks run on the main thread.
     */
    fun getList() {
        ApiManage.getApi().getOrderList("1","50")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .onErrorReturn { OrderListBean() }
                .doOnNext(OrderRecordActivityGetListClosure2<Any>(this))
                .doOnError {
                    dismissDialog()
                    MyToastUtils.showToast("服务异常!")
                }
                .subscribe()
    }


    /**
     * EventBus delivers OrderRecordEvent on the main thread, so calling finish here is allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun mainEvent(mainEvent: OrderRecordEvent) {
        // Only the type "pay" closes the screen; events of any other type are ignored.
        if (mainEvent.type =="pay") {
            finish()
        }
    }
}
