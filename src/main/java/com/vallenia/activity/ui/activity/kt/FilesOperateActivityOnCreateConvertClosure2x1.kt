package com.vallenia.activity.ui.activity.kt

import android.widget.CompoundButton

import com.vallenia.bean.FilesListBean

/**
 * Writes the checkbox state into the bound item; a null item leaves nothing to update.
 */
class FilesOperateActivityOnCreateConvertClosure2x1(private val data:FilesListBean.Data.mData?) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(compoundButton: CompoundButton, isChecked: Boolean) {
        // only react to changes made by the user, not by view recycling
        if (compoundButton.isPressed)
            data?.apply {
                isIscheck = isChecked
            }
    }

}
