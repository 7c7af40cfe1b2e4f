/*
 * Shows profile data passed in the intent (avatar, name, membership text, phone) and lets a user
 * without a phone open BindPhoneActivity. The result returns through onActivityResult under
 * BIND_PHONE_CODE, which stores the number in phone and App.mobile, refreshes the label and posts
 * MyEvent("updataInfor") for other screens. A PersonalInForEvent delivered on the main thread
 * closes the screen.
 */
package com.vallenia.activity.ui.activity.kt

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.event.MyEvent
import com.vallenia.event.PersonalInForEvent
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 个人信息：头像、昵称、会员、手机号（未绑定时去绑定），注销账号
 */
class PersonalInforActivity : BaseActivity<BasePresent>() {
    val BIND_PHONE_CODE = 1001
    var phone = ""

    override fun createPresenter(): BasePresent = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_personal_infor)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_personal_infor_back).setOnClickListener { finish() }

        ImageLoadUtils.loadCircleCropImage(intent.getStringExtra("head"), findViewById(R.id.activity_personal_infor_head), R.drawable.head_icon)
        findViewById<TextView>(R.id.activity_personal_infor_name).text = intent.getStringExtra("name")
        // Only an isVip extra equal to "1" shows the package name and time text, parsed as HTML;
        // any other value, missing included, shows the non-member text.
        findViewById<TextView>(R.id.activity_personal_infor_vip).text = if ("1" == intent.getStringExtra("isVip")) {
            Html.fromHtml(intent.getStringExtra("packName") + " " + intent.getStringExtra("vipTimeText"))
        } else {
            "您尚不是会员"
        }
        phone = intent.getStringExtra("phone") ?: ""
        showPhone()
        findViewById<LinearLayout>(R.id.activity_personal_infor_phone_layout).setOnClickListener {
            // Taps do nothing once a phone number is known, so binding is offered only while phone
            // is empty.
            if (phone.isEmpty()) {
                startActivityForResult(Intent(this, BindPhoneActivity::class.java), BIND_PHONE_CODE)
            }
        }
        findViewById<TextView>(R.id.activity_personal_infor_logout).setOnClickListener {
            startActivity(Intent(this, LogOutActivity::class.java))
        }
    }

    fun showPhone() {
        findViewById<TextView>(R.id.activity_personal_infor_phone).text = if (phone.isEmpty()) "去绑定" else phone
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Both the request code and RESULT_OK must match; a missing phone extra stores an empty
        // string, and the label goes back to "去绑定".
        if (requestCode == BIND_PHONE_CODE && resultCode == Activity.RESULT_OK) {
            phone = data?.getStringExtra("phone") ?: ""
            App.mobile = phone
            showPhone()
            EventBus.getDefault().post(MyEvent("updataInfor", ""))
        }
    }

    //账号注销后关闭
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun personalInForEvent(event: PersonalInForEvent) {
        finish()
    }
}
