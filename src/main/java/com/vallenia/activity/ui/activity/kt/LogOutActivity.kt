/*
 * Shows the account-deletion confirmation screen. A spacer is sized to the status bar and the two
 * titles are set in bold. A tappable agreement label opens LookTextActivity. The confirm button
 * goes to LogOutSuccessActivity only when both condition checkboxes are ticked, and shows a toast
 * otherwise.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Paint
import android.os.Bundle
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils

class LogOutActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_out)
        //注销帐号
        val layoutParams = findViewById<View>(R.id.layout_status_height).layoutParams
        // The spacer's height is set to the status bar height, so the content starts below the
        // status bar.
        layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_logout_back).setOnClickListener {
            finish()
        }
        //设置粗体
        val tv2 = findViewById<TextView>(R.id.activity_logout_title2)
        // Assigning flags replaces every existing paint flag, anti-aliasing included, so
        // anti-aliasing is turned back on on the next line.
        tv2.paint.flags = Paint.FAKE_BOLD_TEXT_FLAG
        tv2.paint.isAntiAlias = true
        val tv1 = findViewById<TextView>(R.id.activity_logout_title1)
        tv1.paint.flags = Paint.FAKE_BOLD_TEXT_FLAG
        tv1.paint.isAntiAlias = true

        findViewById<TextView>(R.id.activity_logout_xieyi).apply {
            setOnClickListener {
                val intent = Intent(this@LogOutActivity,LookTextActivity::class.java)
                // The "title" extra tells LookTextActivity which text to show.
                intent.putExtra("title","注销协议")
                startActivity(intent)
            }
            // The label is built from the app name string resource, so it follows that resource
            // rather than a fixed product name.
            text = "《"+this@LogOutActivity.resources.getString(R.string.title_name)+"账号注销协议》"
        }

        findViewById<TextView>(R.id.activity_logout_ok).setOnClickListener {
            // Both checkboxes are read only at click time, so neither one alone lets the user
            // continue.
            if(findViewById<CheckBox>(R.id.activity_logout_ck1).isChecked && findViewById<CheckBox>(R.id.activity_logout_ck2).isChecked)
            {
                val intent = Intent(this@LogOutActivity,LogOutSuccessActivity::class.java)
                startActivity(intent)
                // Finishing here removes this screen from the back stack, so going back from the
                // success screen does not return to it.
                finish()
            } else {
                MyToastUtils.showToast("请先确认上述条件是否满足")
            }
        }
    }
}
