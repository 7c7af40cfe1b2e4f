/*
 * Shows an about screen with a status-bar spacer, a back button that finishes, a logo from
 * BuildConfig.ABOUT, the app version, and two text links. Both links open LookTextActivity and
 * differ only in the "title" extra they pass.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.blankj.utilcode.util.AppUtils
import com.vallenia.BuildConfig
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.utils.MyUtils

class AboutActivity : BaseActivity<BasePresent>() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_about)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this) // 设置状态栏的高度
        findViewById<ImageView>(R.id.activity_about_back).setOnClickListener { finish() }
        findViewById<ImageView>(R.id.activity_about_logo).setImageDrawable(ActivityCompat.getDrawable(this, BuildConfig.ABOUT))
        // The version comes from the installed package's version name, not from a constant here.
        findViewById<TextView>(R.id.activity_about_version).text = "当前版本: ${AppUtils.getAppVersionName()}"

        // 点击进入用户协议
        findViewById<TextView>(R.id.activity_about_xieyi).setOnClickListener {
            val intent = Intent(this, LookTextActivity::class.java)
            // The title string is the only thing telling LookTextActivity which text was chosen.
            intent.putExtra("title", "用户协议")
            startActivity(intent)
        }

        // 点击进入隐私政策
        findViewById<TextView>(R.id.activity_about_zhengce).setOnClickListener {
            val intent = Intent(this, LookTextActivity::class.java)
            // Same intent as the agreement link; only the title extra differs.
            intent.putExtra("title", "隐私政策")
            startActivity(intent)
        }
    }

    /**
     * The screen makes no presenter calls, so a plain BasePresent is enough.
     */
    override fun createPresenter(): BasePresent = BasePresent()
}
