/*
 * Keeps a row's file bean in step with its checkbox, setting both the check flag and the
 * scrolling-name flag.
 */
package com.vallenia.activity.ui.activity.kt

import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.TextView

import com.vallenia.bean.FileInForBean

import java.util.concurrent.atomic.AtomicReference

// 勾选文件：记录选中状态，选中的文件名滚动显示
class OtherFileActivityOnCreateConvertClosure4x1(
    private val adapter: OtherFileActivityOnCreateClosure4,
    private val checkBox: AtomicReference<CheckBox?>,
    private val item: FileInForBean?,
    private val nameView: AtomicReference<TextView?>
) : CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        // Only user presses pass; setChecked during row binding leaves isPressed false and is
        // ignored, so recycled rows don't rewrite beans.
        if (!buttonView.isPressed) return
        item?.isCheck = isChecked
        item?.isgundong = isChecked
        nameView.get()?.isSelected = isChecked
    }
}
