/*
 * Shows one of three long text resources, chosen by exact match on the "title" intent extra, with
 * a fixed product name in the text replaced by the app name from R.string.title_name. Links in the
 * displayed text are made tappable.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.utils.MyUtils

class LookTextActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_look_text)

        val layoutPrams = findViewById<View>(R.id.layout_status_height).layoutParams
        layoutPrams.height = MyUtils.getStatusBarHeight(this)

        findViewById<ImageView>(R.id.acitvity_look_text_back).setOnClickListener {
            finish()
        }
        // A missing or unmatched title leaves the content view with whatever the layout set.
        var title = intent.getStringExtra("title")
        findViewById<TextView>(R.id.acitvity_look_text_title).text = title
        var app = getString(R.string.title_name)

        // Each branch picks the resource matching the heading; replace swaps every occurrence of
        // the fixed name.
        when (title) {
            "用户协议" -> {
                findViewById<TextView>(R.id.acitvity_look_text_content).text =
                    getString(R.string.xieyi).replace("转转大师PDF转换器", app)
            }
            "隐私政策" -> {
                findViewById<TextView>(R.id.acitvity_look_text_content).text =
                    getString(R.string.zhengce).replace("转转大师PDF转换器", app)
            }
            "注销协议" -> {
                findViewById<TextView>(R.id.acitvity_look_text_content).text =
                    getString(R.string.logout).replace("转转大师PDF转换器", app)
            }
        }
        // Lets link spans in the text respond to taps; without it they render but do nothing.
        findViewById<TextView>(R.id.acitvity_look_text_content).movementMethod =
            LinkMovementMethod.getInstance()
    }

}
