package com.vallenia.activity.ui.fragment.kt

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.FilesPaiXuBean
import kotlin.jvm.internal.Ref

class FilesPaixuAdapter(private val fragment: FilesFragment, private val newPaiXuList: Ref.ObjectRef<*>, layoutResId: Int, data: List<FilesPaiXuBean?>?) : BaseQuickAdapter<FilesPaiXuBean?, BaseViewHolder?>(
    layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: FilesPaiXuBean?) {
        helper?.setText(R.id.item_files_type_list_text, item?.name)
        helper?.itemView?.setOnClickListener(PaixuItemClickListener(this, item, helper))
    }

}
