/*
 * Click listener shared by every conversion grid cell; clicking does nothing.
 */
package com.vallenia.activity.ui.activity.kt

import android.view.View

object ZhuanHuanItemClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
    }

}
