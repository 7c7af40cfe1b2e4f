/*
 * Fills each row of a BaseQuickAdapter list from a FileInForBean: name, origin, formatted time and
 * size, and an icon picked by the password flag or the file type. The adapter calls convert each
 * time it binds a row, so recycled holders get fresh text and new listeners on every bind.
 * Check-box changes and whole-row clicks go to separate listener objects, which get this adapter
 * and the item; the check-box listener also gets the check-box and name view holders.
 */
package com.vallenia.activity.ui.activity.kt

import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.FileInForBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyUtils

import java.text.SimpleDateFormat
import java.util.concurrent.atomic.AtomicReference

/**
 * activity is the Context passed to FilesImageManager for icon lookup. title is not read inside
 * convert itself.
 */
class OtherFileActivityOnCreateClosure4(
    internal val activity: OtherFileActivity,
    internal val title: AtomicReference<*>,
    layoutResId: Int,
    data: List<FileInForBean?>?
) :
    BaseQuickAdapter<FileInForBean, BaseViewHolder>(
        layoutResId,
        data
    ) {
    protected override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        // The name and check-box views sit in AtomicReference holders so the same holders can be
        // handed to the check-change listener below.
        val nameConvert: AtomicReference<TextView?> = AtomicReference<TextView?>()
        nameConvert.set(helper?.getView<TextView>(R.id.item_files_list3_name))
        nameConvert.get()!!.setText(item?.getName())
        MyLogUtils.testLog("p1:" + item?.getName())
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + item?.getOrigin())

        val fileAll: AtomicReference<CheckBox?> = AtomicReference<CheckBox?>()
        fileAll.set(helper?.getView<CheckBox>(R.id.item_files_list3_check))
        // The pattern prints year/month/day, then hour and minute on a 24-hour clock. A new
        // formatter is built for each bound row.
        val format: SimpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        helper?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.getTime()!!, format))
        val fileSize = MyUtils.FormetFileSize(item?.getSize()!!)
        helper?.setText(
            R.id.item_files_list3_size,
            fileSize
        )

        val imageV: ImageView? = helper?.getView<ImageView>(R.id.item_files_list3_image)
        // Password-protected items show the fixed pwdpdf drawable. Other items get an icon from
        // FilesImageManager, chosen by the type MyUtils derives from the path. Both branches pass
        // weizhi as the third argument.
        if (item?.isIspwd!!) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, imageV, R.drawable.weizhi)
        } else {
            ImageLoadUtils.loadImage(
                FilesImageManager.getInstance()
                    .getFileImage(activity, MyUtils.getFileType(item?.path), 1),
                imageV,
                R.drawable.weizhi
            )
        }
        // The listener is set again on each bind, which replaces the one left by the previous item
        // in a reused holder.
        fileAll.get()?.setOnCheckedChangeListener(
            OtherFileActivityOnCreateConvertClosure4x1(this, fileAll, item, nameConvert)
        )

        helper?.itemView?.setOnClickListener(
            OtherFileActivityOnCreateConvertClosure4x2(this, item)
        )
    }
}
