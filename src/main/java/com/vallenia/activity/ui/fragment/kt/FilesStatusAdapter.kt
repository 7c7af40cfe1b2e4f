/*
 * Shows status filter options in a popup list. Tapping a row writes the matching status code into
 * the fragment, relabels its status checkbox, closes the popup and reloads the list from page one.
 */
package com.vallenia.activity.ui.fragment.kt

import android.view.View
import android.widget.CheckBox
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.FilesPaiXuBean

class FilesStatusAdapter(private val fragment: FilesFragment, private val newPaiXuList: MutableList<FilesPaiXuBean>, layoutResId: Int, data: List<FilesPaiXuBean?>?) : BaseQuickAdapter<FilesPaiXuBean?, BaseViewHolder?>(
    layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
        helper?.setText(R.id.item_files_type_list_text, item?.name)
        helper?.itemView?.setOnClickListener(object : View.OnClickListener {
            // The row position is read when the row is clicked and used as an index into
            // statusCodeList, so that list must follow this adapter's data order and length.
            override fun onClick(v: View) {
                // Apply the chosen status filter and reload the list from the first page
                fragment.isread = fragment.statusCodeList[helper!!.layoutPosition]
                (fragment.view!!.findViewById(R.id.fragment_files_status) as CheckBox).text = item?.name
                fragment.statusPop?.dismiss()
                // Page and load-more state are reset before getList runs, so the request starts
                // from the first page.
                fragment.page = 1
                fragment.isLoadMore = false
                fragment.showDialog()
                fragment.getList()
            }
        })
    }

}
