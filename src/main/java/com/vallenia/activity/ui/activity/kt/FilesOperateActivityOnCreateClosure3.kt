/*
 * Binds file list entries into rows that show name, time, size and icon, with a checkbox for
 * selection. The display name follows the same rule as the other list: the composed download name
 * if that file exists, otherwise the server name, stored in item.remark. Selection lives in
 * item.ischeck. It changes only when the user presses the checkbox or taps the row. A row tap
 * refreshes that row through the adapter.
 */
package com.vallenia.activity.ui.activity.kt

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.bean.FilesListBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyUtils
import java.io.File
import java.text.SimpleDateFormat

class FilesOperateActivityOnCreateClosure3(activity: FilesOperateActivity, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId,data) {

    private val activity = activity

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        var new_file_name = item?.new_file_name
        // Text before the last dot, or the whole name if it has no dot; a null name throws.
        val name = new_file_name!!.substringBeforeLast(".")
        val type = MyUtils.getFileType(new_file_name)
        // Name of the downloaded copy: <name>_<id>_<createtime>.<type>
        var remark = "$name" + "_" + item?.id + "_" + item?.createtime +"." + type

        var filePath = App.APP_DOWN_PATH + remark

        val exists = File(filePath).exists()

        // With no local copy, the server name is shown instead.
        if (!exists){
            remark = item?.new_file_name!!
        }

        item?.remark = remark

        helper?.setText(R.id.item_files_list2_name,remark)

        // Seconds become milliseconds; "hh" gives a 12-hour hour without AM/PM.
        val time = TimeUtils.millis2String(item?.createtime!! * 1000, SimpleDateFormat("yyyy-MM-dd hh:mm"))

        helper?.setText(R.id.item_files_list2_time,time)
        helper?.setText(R.id.item_files_list2_size,MyUtils.FormetFileSize(item?.new_file_size!!))
        helper?.getView<ImageView>(R.id.item_files_list2_image)?.setImageDrawable(
            FilesImageManager.getInstance()
                .getFileImage(activity, MyUtils.getFileType(
                    item?.new_file_name),activity.type
                ))
        val ck = helper?.getView<CheckBox>(R.id.item_files_list2_ck)
        ck?.visibility = View.VISIBLE
        // Restore the state on every bind because the view may have held another item.
        ck?.isChecked = item?.ischeck!!
        ck?.setOnCheckedChangeListener(object : CompoundButton.OnCheckedChangeListener{
            override fun onCheckedChanged(p0: CompoundButton, p1: Boolean) {
                // Only a touch counts, so the isChecked assignment during binding does not write a
                // stale value into the item.
                if(p0.isPressed){
                    item?.ischeck = p1
                }
            }
        })

        helper?.itemView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(p0: View?) {
                // Flip the selection, then redraw the row so the checkbox shows the new value.
                item?.ischeck = !item?.ischeck!!
                val adapter = this@FilesOperateActivityOnCreateClosure3
                var computingLayout = activity.findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.isComputingLayout
                // Notifying the adapter while the RecyclerView is computing layout throws, so the
                // update is posted to run afterwards. If the view is not found, the !! throws.
                if (computingLayout!!){
                    activity.findViewById<RecyclerView>(R.id.activity_files_operate_rv)?.post(object : Runnable{
                        override fun run() {
                            // The position is read when the Runnable runs, not when the tap
                            // happened.
                            adapter.notifyItemChanged(helper!!.layoutPosition)
                        }
                    })
                }else{
                    adapter.notifyItemChanged(helper!!.layoutPosition)
                }
            }
        })
    }
}
