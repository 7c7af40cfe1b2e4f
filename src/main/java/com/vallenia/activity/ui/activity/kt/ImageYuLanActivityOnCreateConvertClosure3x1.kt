/*
 * Checkbox listener for one grid item. On a user press it stores the new state on the bean, swaps
 * the item background, resets the select-all label on uncheck, and recounts checked beans in the
 * activity's imageList for the save button label.
 */
package com.vallenia.activity.ui.activity.kt

import android.support.v4.content.ContextCompat
import android.widget.CompoundButton
import android.widget.RelativeLayout

import com.vallenia.R
import com.vallenia.bean.ImageToPdfBean

import java.util.concurrent.atomic.AtomicReference

import kotlinx.android.synthetic.main.activity_image_yu_lan.*

internal class ImageYuLanActivityOnCreateConvertClosure3x1(
        private val adapter: ImageYuLanActivityOnCreateClosure3,
        private val bean: ImageToPdfBean?,
        private val layoutView: AtomicReference<RelativeLayout?>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // isPressed is true only for a touch. Checkbox changes made while binding or by select-all
        // therefore do not write back to the bean.
        if (buttonView.isPressed) {
            bean?.isIscheck = isChecked
            if (isChecked == false){
                adapter.activity.activity_image_yulan_quanxuan.text = "全选"
                layoutView.get()?.background = ContextCompat.getDrawable(adapter.activity, R.drawable.btn_eee_bk_5)
            }else{
                layoutView.get()?.background = ContextCompat.getDrawable(adapter.activity, R.drawable.btn_3c76f8_bk_5)
            }
            // The count is rebuilt from all beans, not adjusted by one, so the label stays right
            // whatever select-all did before.
            var size = 0
            adapter.activity.imageList.forEach {
                if (it.isIscheck == true){
                    size ++
                }
            }

            adapter.activity.activity_image_yulan_daochu.text = "保存到相册（${size}）"
        }
    }
}
