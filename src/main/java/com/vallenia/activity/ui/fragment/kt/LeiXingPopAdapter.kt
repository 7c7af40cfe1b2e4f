/*
 * Binds the type popup's labels, one text row per string, and wires a click listener to each row.
 */
package com.vallenia.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R

class LeiXingPopAdapter(
    val filesFragment: FilesFragment,
    layoutResId: Int, data: MutableList<String>?
) :
    BaseQuickAdapter<String, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: String?) {

        helper?.setText(R.id.item_files_type_list_text,item)
        // The listener keeps the holder so it can read the clicked row's position.
        helper?.itemView?.setOnClickListener(LeiXingPopClickListener(this,item,helper))
    }
}
