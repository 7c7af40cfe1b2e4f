/*
 * Binds file list entries into selectable rows. For each entry it builds the name of a possible
 * downloaded copy in App.APP_DOWN_PATH and shows that name if the file exists, otherwise the
 * server file name. The chosen name is stored back into item.remark. Each row shows its creation
 * time and icon, with the checkbox visible, the share icon hidden and swiping disabled. Checkbox
 * changes go to FilesOperateActivityOnCreateConvertClosure2x1 and row taps go to
 * FilesOperateActivityOnCreateConvertClosure2x2, each given the item.
 */
package com.vallenia.activity.ui.activity.kt

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.bean.FilesListBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import java.io.File
import java.text.SimpleDateFormat

class FilesOperateActivityOnCreateClosure2(activity: FilesOperateActivity ,layoutResId: Int,data: MutableList<FilesListBean.Data.mData>?) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId,data) {

    /**
     * The hosting screen, used as the Context for icons and as the source of its type field.
     */
    val activity = activity


    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        var new_file_name = item?.new_file_name
        // Takes the text before the last dot, so "report.pdf" becomes "report"; a name with no dot
        // is kept whole. A null item or name throws here.
        val name = new_file_name!!.substringBeforeLast(".")
        val type = MyUtils.getFileType(new_file_name)
        // Name of the downloaded copy: <name>_<id>_<createtime>.<type>
        var remark = "$name" + "_" + item?.id + "_" + item?.createtime +"." + type

        var filePath = App.APP_DOWN_PATH + remark

        // Checks only the download folder; a copy saved under any other name is not found.
        val exists = File(filePath).exists()

        if (!exists){
            remark = item?.new_file_name!!
        }

        // Store the displayed name on the item so other code reading remark gets the same name the
        // row shows.
        item?.remark = remark

        helper?.setText(R.id.item_files_list1_name,remark)

        // createtime is in seconds and is scaled to milliseconds; "hh" is a 12-hour hour with no
        // AM/PM marker.
        val time = TimeUtils.millis2String(item?.createtime!! * 1000, SimpleDateFormat("yyyy-MM-dd hh:mm"))

        helper?.setText(R.id.item_files_list1_time, time)
        helper?.setText(R.id.item_files_list1_size,MyUtils.FormetFileSize(item?.new_file_size!!))
        // The size text is filled in but kept hidden in this layout.
        helper?.setVisible(R.id.item_files_list1_size,false)

        var menuLayout = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)
        val checkBox = helper?.getView<CheckBox>(R.id.item_files_list1_check)
        val fenxiang = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)

        helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(
            FilesImageManager.getInstance()
                .getFileImage(
                    activity,
                    MyUtils.getFileType(item?.new_file_name),activity.type))

        checkBox?.visibility = View.VISIBLE
        fenxiang?.visibility = View.GONE
        menuLayout?.setSwipeEnable(false)
        // Rows are reused, so the checked state is set again from the item on every bind.
        checkBox?.isChecked = item?.ischeck!!
        checkBox?.setOnCheckedChangeListener(FilesOperateActivityOnCreateConvertClosure2x1(item))
        helper?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener(FilesOperateActivityOnCreateConvertClosure2x2(this,item,helper))

    }


}
