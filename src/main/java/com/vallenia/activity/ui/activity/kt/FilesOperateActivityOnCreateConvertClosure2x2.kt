/*
 * Flips a row's checked flag when its view is clicked, then asks the adapter to redraw that row at
 * the holder's current layout position.
 */
package com.vallenia.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.FilesListBean

class FilesOperateActivityOnCreateConvertClosure2x2(private val adapter: FilesOperateActivityOnCreateClosure2,private val data: FilesListBean.Data.mData?,private val holder: BaseViewHolder?) : View.OnClickListener {
    override fun onClick(view: View?) {
        data?.apply { isIscheck = !isIscheck }
        // The RecyclerView is found through the adapter's activity so the code can check whether a
        // layout pass is in progress.
        val recyclerView = adapter.activity.findViewById<RecyclerView>(R.id.activity_files_operate_rv)
        // notifying during a layout pass is not allowed, so defer it
        if (recyclerView.isComputingLayout) {
            recyclerView?.post {
                adapter.notifyItemChanged(holder!!.layoutPosition)
            }
        } else {
            adapter.notifyItemChanged(holder!!.layoutPosition)
        }
    }

}
