/*
 * Binds each conversion option to a grid cell, setting its title text and loading its image from
 * the item's url, with a fallback drawable. Binding reads only the item passed in, and every cell
 * gets the same shared click listener.
 */
package com.vallenia.activity.ui.activity.kt

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.ImageTextBean
import com.vallenia.utils.ImageLoadUtils

import java.util.concurrent.atomic.AtomicReference

class ZhuanHuanAdapter(val list: AtomicReference<MutableList<ImageTextBean>?>, layoutId: Int, data: MutableList<ImageTextBean>?) : BaseQuickAdapter<ImageTextBean, BaseViewHolder>(layoutId, data) {
    override fun convert(helper: BaseViewHolder?, item: ImageTextBean?) {
        helper?.setText(R.id.item_zhuanhuan_tab_text, item?.title)
        val view = helper?.getView<ImageView>(R.id.item_zhuanhuan_tab_image)
        ImageLoadUtils.loadImage(item?.url,view,R.drawable.weizhi)
        helper?.itemView?.setOnClickListener(ZhuanHuanItemClickListener)
    }
}
