/*
 * Applies a type choice from the popup. It shows the label, sets file_type, closes the popup, and
 * reloads from page 1 with the loading dialog.
 */
package com.vallenia.activity.ui.fragment.kt

import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R

class LeiXingPopClickListener(
    private val adapter: LeiXingPopAdapter,
    private val item: String?,
    private val viewHolder: BaseViewHolder?
) : View.OnClickListener {
    override fun onClick(view: View?) {

        adapter.filesFragment.requireView().findViewById<TextView>(R.id.fragment_files_type).text=item
        // typeCodeList is indexed by row position, so it must line up one-to-one with the
        // adapter's label list.
        adapter.filesFragment.file_type=adapter.filesFragment.typeCodeList.get(viewHolder!!.layoutPosition)
        if (adapter.filesFragment.leixingPop!=null) adapter.filesFragment.leixingPop!!.dismiss()
        adapter.filesFragment.page=1
        adapter.filesFragment.isLoadMore=false
        adapter.filesFragment.showDialog()
        adapter.filesFragment.getList()
    }
}
