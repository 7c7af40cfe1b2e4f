/*
 * Shows each sort-option bean's name in a list row and sets a PaixuPopClickListener on the row,
 * passing it this adapter, the bound item and its holder.
 */
package com.vallenia.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.FilesPaiXuBean

class FilesPaixuAdapter(val filesFragment: FilesFragment, val newPaiXuList: MutableList<FilesPaiXuBean>, layoutResId: Int, data: List<FilesPaiXuBean?>?) : BaseQuickAdapter<FilesPaiXuBean?, BaseViewHolder?>(
    layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
        helper?.setText(R.id.item_files_type_list_text, item?.name)
        // Each bind sets a new listener, replacing the old one, so a recycled row's click always
        // carries the item it currently shows.
        helper?.itemView?.setOnClickListener(PaixuPopClickListener(this, item, helper))
    }

}
