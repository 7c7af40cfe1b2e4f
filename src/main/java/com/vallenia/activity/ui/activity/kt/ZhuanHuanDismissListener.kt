/*
 * When the dialog closes, empties the shared option list and detaches the grid's adapter; it
 * throws if the reference holds null.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.DialogInterface
import android.support.v7.widget.RecyclerView

import com.vallenia.bean.ImageTextBean

import java.util.concurrent.atomic.AtomicReference

class ZhuanHuanDismissListener(private val list: AtomicReference<MutableList<ImageTextBean>?>, private val view: RecyclerView) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        list.get()!!.clear()
        view.adapter = null
    }

}
