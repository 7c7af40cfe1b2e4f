/*
 * Binds each ImageToPdfBean into a preview grid row: the image, a checkbox mirroring the bean's
 * isIscheck flag, a blue or grey rounded background for checked or unchecked, and a two-digit
 * position label. The row layout goes into an AtomicReference, which is handed with the item to
 * ImageYuLanActivityOnCreateConvertClosure3x1, the checkbox listener.
 */
package com.vallenia.activity.ui.activity.kt

import android.support.v4.content.ContextCompat
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.RelativeLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.ImageToPdfBean
import com.vallenia.utils.ImageLoadUtils
import java.util.concurrent.atomic.AtomicReference

class ImageYuLanActivityOnCreateClosure3(val activity: ImageYuLanActivity, layoutResId: Int, data: MutableList<ImageToPdfBean>?) : BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder?, item: ImageToPdfBean?) {
        val image = helper?.getView<ImageView?>(R.id.item_image_yulan_image)
        val ck = helper?.getView<CheckBox?>(R.id.item_image_yulan_ck)
        // shared with the check listener, which updates the background on toggle
        val layout = AtomicReference<RelativeLayout?>(helper?.getView<RelativeLayout?>(R.id.item_image_yulan_layout))
        ck?.isChecked = item?.isIscheck!!
        if( item?.isIscheck!! ) layout.get()?.background = ContextCompat.getDrawable(activity,R.drawable.btn_3c76f8_bk_5)
         else layout.get()?.background = ContextCompat.getDrawable(activity,R.drawable.btn_eee_bk_5)
        ImageLoadUtils.loadRoundedCornersImage(item?.url,image,R.drawable.weizhi,5)
        // The label is one-based and zero-padded below ten: layoutPosition 0 gives "01", and 9
        // gives "10".
        val i = helper?.layoutPosition!! + 1
        helper?.setText(R.id.item_image_yulan_pos,if( i > 9 ) i.toString() else "0"+i.toString())
        // Rows are recycled, so each bind replaces the listener to point at the current item and
        // layout.
        ck?.setOnCheckedChangeListener(ImageYuLanActivityOnCreateConvertClosure3x1(this@ImageYuLanActivityOnCreateClosure3,item,layout))
    }
}
