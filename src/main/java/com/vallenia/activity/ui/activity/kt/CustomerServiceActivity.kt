/*
 * Shows the customer-service contact text from string resources and copies that same string
 * through MyUtils.copy when the copy button is tapped; the back icon just finishes.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.utils.MyUtils

/**
 * 联系客服：显示客服联系方式，可复制
 */
class CustomerServiceActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_customer_service)
        // The spacer view is sized to the status bar height so the custom header starts below it.
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_customer_service_back).setOnClickListener { finish() }
        findViewById<TextView>(R.id.activity_customer_service_contact).text = getString(R.string.kefu_contact)
        findViewById<TextView>(R.id.activity_customer_service_copy).setOnClickListener {
            MyUtils.copy(getString(R.string.kefu_contact))
        }
    }
}
