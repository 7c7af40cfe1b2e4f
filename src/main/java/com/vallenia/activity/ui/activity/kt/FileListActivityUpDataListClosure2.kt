/*
 * Binds each FileInForBean to a list row showing its name, origin, formatted time, size and an
 * icon. When the host activity has isFileMerge or isPiLiang set, the row shows a checkbox. In that
 * case both the checkbox listener and the row click apply selection limits from the activity and
 * App before writing isCheck and calling modifyNumberText. Outside those modes a row click opens
 * PDFEditActivity with the bean as JSON. The activity's dataNumber, fileNumber, title_2 and type
 * are read when the user taps, not when the row is bound.
 */
package com.vallenia.activity.ui.activity.kt

import android.annotation.SuppressLint
import android.content.Intent
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.bean.FileInForBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.google.gson.Gson

import java.text.SimpleDateFormat

/**
 * activity supplies mode flags, counters and navigation; list is only scanned for a checked bean,
 * while data is what the adapter displays.
 */
class FileListActivityUpDataListClosure2 constructor(
    private val activity: FileListActivity,
    private val list: List<FileInForBean>,
    layouID: Int,
    data: List<FileInForBean?>?
) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(
    layouID,
    data as MutableList<FileInForBean>?
) {
    @SuppressLint("SimpleDateFormat")
    override fun convert(baseViewHolder: BaseViewHolder?, goodsBean: FileInForBean?) {
        var textView: TextView? = baseViewHolder?.getView(R.id.item_files_list3_name)
        textView!!.text = goodsBean?.name
        // The name is unselected in merge or batch mode and selected otherwise; accepting a check
        // later sets it selected again.
        if (activity.isFileMerge ||( activity.isPiLiang)) {
            textView!!.isSelected=false
        }else{
            textView!!.isSelected=true
        }
        baseViewHolder?.setText(R.id.item_files_list3_laizi, "来自："+goodsBean?.origin)
        var chebox: CheckBox? = baseViewHolder?.getView(R.id.item_files_list3_check)
        // The box is shown and synced only in the selection modes; isCheck must be non-null then,
        // or !! throws.
        if (activity.isFileMerge ||( activity.isPiLiang)){
            chebox!!.visibility = View.VISIBLE
            chebox!!.isChecked = goodsBean?.isCheck!!
        }
        // No time zone is set, so times render in the device default zone as year/month/day
        // hour:minute.
        val simpleDateFormat = SimpleDateFormat("yyyy/MM/dd HH:mm")
        baseViewHolder?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(goodsBean?.time!!,simpleDateFormat))
        val forblemsize = MyUtils.FormetFileSize(goodsBean?.size!!)
        baseViewHolder?.setText(R.id.item_files_list3_size, forblemsize)
        val viewById2 = baseViewHolder?.getView<ImageView>(R.id.item_files_list3_image)
        // Password-protected files get the fixed pwdpdf drawable; other files get an icon looked
        // up from MyUtils.getFileType of the path.
        if (goodsBean.isIspwd) {
            ImageLoadUtils.loadImage(
                R.drawable.pwdpdf,
                viewById2,
                R.drawable.weizhi
            )
        }else{
            val filetype = MyUtils.getFileType(goodsBean.path)
            val typeIcon = FilesImageManager.getInstance().getFileImage(activity, filetype, 1)
            ImageLoadUtils.loadImage(
                typeIcon,
                viewById2,
                R.drawable.weizhi
            )
        }

        chebox?.setOnCheckedChangeListener { compoundButton, b ->
            // Only react to changes made by the user, not to setChecked calls
            if (!compoundButton!!.isPressed) return@setOnCheckedChangeListener
            // Only a new check is gated; an uncheck skips the limits and goes straight to storing
            // false and refreshing the count.
            if (b) {
                val dataNumber = activity.dataNumber
                // Without batch rights and outside ZIP, only one file may be selected: if
                // dataNumber is already 1 or more, the new check is reverted and isCheck stays
                // false.
                if (App.VipPiLiang == 0 && activity.title_2 != "ZIP压缩") {
                    if (dataNumber > 0) {
                        var selectBean = FileInForBean()
                        // Keeps the last bean in list whose isCheck is true; if none is, a new
                        // empty FileInForBean remains.
                        for ((_i, it) in list.withIndex()) {
                            if (it.isCheck) selectBean = it
                        }
                        object : View.OnClickListener {
                            override fun onClick(v: View?) {
                                activity.getToIntent(selectBean)
                            }
                        }
                        chebox!!.isChecked = false
                        return@setOnCheckedChangeListener
                    }
                } else {
                    // Reached with batch rights or under the ZIP title; a duplicate name is
                    // refused only under ZIP.
                    if (activity.cheSelectFileName(goodsBean?.name) && activity.title_2 == "ZIP压缩") {
                        chebox!!.isChecked = false
                        MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                        return@setOnCheckedChangeListener
                    }
                    // Cap check: with fileNumber 5 and dataNumber 5, a sixth check is reverted and
                    // the toast names 5 as the limit.
                    if (dataNumber >= activity.fileNumber) {
                        chebox!!.isChecked = false

                        MyToastUtils.showToast("最多可以选择" + activity.fileNumber + "份文件!")
                        return@setOnCheckedChangeListener
                    }
                }
                textView!!.isSelected = true
                goodsBean?.isgundong = true
            }
            // Stored for both check and uncheck, then the activity refreshes its count text.
            goodsBean?.isCheck = b
            activity.modifyNumberText(activity.dataNumber)
        }
        baseViewHolder?.itemView?.setOnClickListener {
            if (activity.isFileMerge || activity.isPiLiang) {
                // A checked row is always unchecked on click, with no limit checks.
                if (goodsBean?.isCheck!!) {
                    goodsBean.isCheck = !goodsBean.isCheck
                    chebox!!.isChecked = goodsBean.isCheck
                    activity.modifyNumberText(activity.dataNumber)

                } else {
                    val dataNumber = activity.dataNumber
                    // These are the same gates as the checkbox, but the one-file rule applies only
                    // when App.isVip is "1"; otherwise the cap decides. Example: isVip "0",
                    // dataNumber 1 and fileNumber 3 let the row be checked. A rejection leaves the
                    // box untouched.
                    if (App.VipPiLiang == 0 && activity.title_2 != "ZIP压缩") {
                        if (dataNumber > 0 && App.isVip == "1") {
                            MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                            return@setOnClickListener
                        }
                        if (dataNumber >= activity.fileNumber) {

                            MyToastUtils.showToast("最多可以选择" + activity.fileNumber + "份文件!")
                            return@setOnClickListener
                        }
                    } else {
                        if (activity.cheSelectFileName(goodsBean?.name) && activity.title_2 == "ZIP压缩") {

                            MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                            return@setOnClickListener
                        }
                        if (dataNumber >= activity.fileNumber) {

                            MyToastUtils.showToast("最多可以选择" + activity.fileNumber + "份文件!")
                            return@setOnClickListener
                        }
                    }

                    textView!!.isSelected = true
                    goodsBean.isgundong = true
                    goodsBean?.isCheck = !goodsBean.isCheck
                    chebox!!.isChecked = goodsBean.isCheck
                    activity.modifyNumberText(activity.dataNumber)
                }
            } else {
                // A type whose uppercase form contains PDF goes through InsertImageDOM first; if
                // that throws, no activity is started.
                val fileType = MyUtils.getFileType(goodsBean?.path)
                if (fileType.uppercase().contains("PDF")) {
                    try {
                        activity.InsertImageDOM(goodsBean?.path, "", goodsBean)
                        Intent(activity,PDFEditActivity::class.java).apply {
                            putExtra("data", Gson().toJson(goodsBean))
                            putExtra("password","")
                            putExtra("type",activity.type)
                            putExtra("title",activity.title_2)
                            putExtra("path",goodsBean?.path)
                            activity.startActivity(this)
                            // Only the PDF path finishes the list activity; the other branch
                            // leaves it on the back stack.
                            activity.finish()
                        }


                    }catch (e:Exception){
                        // Encrypted PDFs fail to open; ask for the password instead
                        if (e?.message.toString().contains("password")){
                            // Other exceptions end the click with no further action.
                            activity.showPwdDialog(goodsBean)
                        }
                    }


                } else {
                    // Non-PDF files go to the same editor with the same extras; the path is sent
                    // both inside the JSON and as its own extra.
                    Intent(activity, PDFEditActivity::class.java).apply {
                        putExtra("data", Gson().toJson(goodsBean))
                        putExtra("type", activity.type)
                        putExtra("password","")
                        putExtra("title", activity.title_2)
                        putExtra("path", goodsBean?.path)
                        activity.startActivity(this)
                    }

                }

            }

        }
    }
}
