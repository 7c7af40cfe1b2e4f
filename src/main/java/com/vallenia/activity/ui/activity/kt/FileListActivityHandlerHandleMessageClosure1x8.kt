/*
 * Binds each FileInForBean row of the file list and handles its taps, reading mode flags, limits
 * and helpers from the activity reached through the handler. In multi-select mode (isFileMerge or
 * isPiLiang), the row's checkbox or the row itself toggles item.isCheck. In batch mode a new
 * selection must first pass the App and activity limit checks, which are repeated for both entry
 * points. Each accepted change ends with modifyNumberText so the activity refreshes its counter.
 * In single mode a tap opens PDFEditActivity for the item, running InsertImageDOM first for PDF
 * files and offering the password dialog when that fails over a password.
 */
package com.vallenia.activity.ui.activity.kt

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
import java.util.concurrent.atomic.AtomicReference

/**
 * The activity's state is read through the handler at bind and click time on every use, so mode
 * flags and limits are always the current ones.
 */
class FileListActivityHandlerHandleMessageClosure1x8(
    private val handler: FileListActivityHandlerClosure, private val listRef: AtomicReference<MutableList<FileInForBean>?>,
    layoutResId: Int,
    data: MutableList<FileInForBean>
) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(layoutResId, data) {

    /**
     * Called for each visible row; both listeners are reattached on every bind so they capture the
     * current item, replacing those left on a recycled view.
     */
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {
        val textView = helper?.getView<TextView>(R.id.item_files_list3_name)
        textView!!.text = item?.name
        helper?.setText(R.id.item_files_list3_laizi, "来自：" + item?.origin)
        val chebox = helper?.getView<CheckBox>(R.id.item_files_list3_check)
        // The checkbox is shown and synced to item.isCheck only in multi-select mode; this runs
        // before the new listener is attached, so the listener from the view's previous binding
        // sees this change.
        if (handler.activity.isFileMerge || handler.activity.isPiLiang) { // 如果是多选模式
            chebox!!.visibility = View.VISIBLE
            chebox.isChecked = item?.isCheck!!
        }
        // The name view is deselected in multi-select mode and selected otherwise; an accepted
        // check later selects it again.
        if (handler.activity.isFileMerge || handler.activity.isPiLiang) { // 批量
            textView.isSelected = false
        } else {
            textView.isSelected = true
        }
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm")
        // time and size are unwrapped with !!, so every row needs non-null values for both.
        helper?.setText(R.id.item_files_list3_time, TimeUtils.millis2String(item?.time!!, format))
        val size = item?.size
        val sizeText = MyUtils.FormetFileSize(size!!)
        helper?.setText(R.id.item_files_list3_size, sizeText)
        val imageView = helper?.getView<ImageView>(R.id.item_files_list3_image)
        // Password-flagged items get the fixed pwdpdf drawable; others get the icon
        // FilesImageManager maps from the path's file type, with weizhi as placeholder in both
        // cases.
        if (item?.isIspwd!!) {
            ImageLoadUtils.loadImage(R.drawable.pwdpdf, imageView, R.drawable.weizhi)
        } else {
            ImageLoadUtils.loadImage(FilesImageManager.getInstance().getFileImage(handler.activity, MyUtils.getFileType(item?.path), 1), imageView, R.drawable.weizhi)
        }
        chebox?.setOnCheckedChangeListener { buttonView, isChecked ->
            if (buttonView.isPressed) {
                if (isChecked) { // 选中状态
                    // dataNumber is read before this item's isCheck changes.
                    val dataNumber = handler.activity.dataNumber
                    if (handler.activity.isPiLiang) { // 设置了批量模式的话，限制选择文件的个数
                        // With VipPiLiang 0 outside the ZIP压缩 title, the first pick is free, but
                        // with isVip "1" any later pick is refused, and fileNumber caps the rest.
                        // Otherwise the daily, same-name and fileNumber checks below apply. Each
                        // refusal unchecks the box and returns before isCheck changes.
                        if (App.VipPiLiang == 0 && handler.activity.title_2 != "ZIP压缩") {
                            if (dataNumber > 0 && App.isVip == "1") { // 会员 开通权限的不支持批量
                                chebox.isChecked = false
                                MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                                return@setOnCheckedChangeListener
                            }
                            if (dataNumber >= handler.activity.fileNumber) {
                                chebox.isChecked = false
                                MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                return@setOnCheckedChangeListener
                            }
                        } else {
                            // Always true here, since this branch is inside the isPiLiang check
                            // above.
                            if (handler.activity.isPiLiang) {
                                // 合拼按天
                                if (App.VipDayCiShu != 0) {
                                    // A jiduTodayCishu of -1 refuses the pick and calls
                                    // getFileCount1 again, so a later tap can succeed.
                                    if (handler.activity.jiduTodayCishu == -1) {
                                        chebox.isChecked = false
                                        handler.activity.getFileCount1()
                                        MyToastUtils.showToast("获取会员信息失败,请重试!")
                                        return@setOnCheckedChangeListener
                                    }
                                    // Example: jiduTodayCishu 3 with dataNumber 3 refuses the pick
                                    // without a toast.
                                    if (dataNumber >= handler.activity.jiduTodayCishu) {
                                        chebox.isChecked = false
                                        return@setOnCheckedChangeListener
                                    }
                                }
                                // 同名
                                if (handler.activity.cheSelectFileName(item?.name) && handler.activity.title_2 == "ZIP压缩") {
                                    chebox.isChecked = false
                                    MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                                    return@setOnCheckedChangeListener
                                }
                                // Example: with fileNumber 5, picks are allowed while dataNumber
                                // is 0 to 4; at 5 the next one is refused.
                                if (dataNumber >= handler.activity.fileNumber) {
                                    chebox.isChecked = false
                                    MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                    return@setOnCheckedChangeListener
                                }
                            }
                        }
                    }
                    // An accepted check selects the name view and sets isgundong on the item.
                    textView.isSelected = true
                    item?.isgundong = true
                }
                // Reached on any accepted check and on every uncheck, which skips the limits; the
                // counter is refreshed from dataNumber read after isCheck changes.
                item?.isCheck = isChecked
                handler.activity.modifyNumberText(handler.activity.dataNumber)
            }
        }
        // Row taps mirror the checkbox in multi-select mode and open the file otherwise.
        helper?.itemView?.setOnClickListener(object : View.OnClickListener{
            override fun onClick(v: View?) {
                if (handler.activity.isFileMerge || handler.activity.isPiLiang) { // 当前是多选模式
                    // Same limit checks as the checkbox listener, but refusals just return because
                    // the box has not been toggled yet; unchecking skips them.
                    if (!item?.isCheck!!) {
                        val dataNumber = handler.activity.dataNumber
                        if (handler.activity.isPiLiang) { // 设置了批量模式的话，限制选择文件的个数
                            if (App.VipPiLiang == 0 && handler.activity.title_2 != "ZIP压缩") {
                                if (dataNumber > 0 && App.isVip == "1") { // 会员 开通权限的不支持批量
                                    MyToastUtils.showToastCenter("您好，您开通的会员暂不支持批量转换功能。")
                                    return
                                }
                                if (dataNumber >= handler.activity.fileNumber) {
                                    MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                    return
                                }
                            } else {
                                if (handler.activity.isPiLiang) {
                                    // 合拼按天
                                    if (App.VipDayCiShu != 0) {
                                        if (handler.activity.jiduTodayCishu == -1) {
                                            handler.activity.getFileCount1()
                                            MyToastUtils.showToast("获取会员信息失败,请重试!")
                                            return
                                        }
                                        if (dataNumber >= handler.activity.jiduTodayCishu) {
                                            return
                                        }
                                    }
                                    // 同名
                                    if (handler.activity.cheSelectFileName(item?.name) && handler.activity.title_2 == "ZIP压缩") {
                                        MyToastUtils.showToast("你好，暂不支持同名文件多选~")
                                        return
                                    }
                                    if (dataNumber >= handler.activity.fileNumber) {
                                        MyToastUtils.showToast("最多可以选择" + handler.activity.fileNumber + "份文件!")
                                        return
                                    }
                                }
                            }
                        }
                        textView.isSelected = true
                        item?.isgundong = true
                    }
                    // Toggles the item and syncs the box in code; the counter is refreshed here
                    // directly rather than through the checkbox listener.
                    item?.isCheck = !item?.isCheck!!
                    chebox!!.isChecked = item?.isCheck!!
                    handler.activity.modifyNumberText(handler.activity.dataNumber)
                } else { // 当前是单文件模式 直接跳转
                    // Matching uppercases the type first, so both "pdf" and "PDF" take the PDF
                    // branch.
                    val fileType = MyUtils.getFileType(item?.path)
                    if (fileType.uppercase().contains("PDF")) {// 文件是pdf文件的
                        try {
                            // InsertImageDOM runs before navigation, so if it throws,
                            // PDFEditActivity is not started and only the catch block runs.
                            handler.activity.InsertImageDOM(item?.path, "", item)
                            val intent = Intent(handler.activity, PDFEditActivity::class.java)
                            // The whole item travels as Gson JSON under "data", alongside an empty
                            // password, the activity's title_2 and type, and the path.
                            intent.putExtra("data", Gson().toJson(item))
                            intent.putExtra("password", "")
                            intent.putExtra("title", handler.activity.title_2)
                            intent.putExtra("type", handler.activity.type)
                            intent.putExtra("path", item?.path)
                            handler.activity.startActivity(intent)
                            handler.activity.dismissDialog()
                        } catch (e: Exception) {
                            // The dialog is dismissed on every failure; only a message containing
                            // "password" opens the password dialog, and any other exception ends
                            // here with nothing shown.
                            handler.activity.dismissDialog()
                            if (e.message.toString().contains("password")) { // 如果含有
                                // 密码须要输入密码
                                handler.activity.showPwdDialog(item)
                            }
                        }
                    } else {
                        // Non-PDF files skip InsertImageDOM and open the same screen with the same
                        // extras.
                        val intent = Intent(handler.activity, PDFEditActivity::class.java)
                        intent.putExtra("data", Gson().toJson(item))
                        intent.putExtra("password", "")
                        intent.putExtra("title", handler.activity.title_2)
                        intent.putExtra("type", handler.activity.type)
                        intent.putExtra("path", item?.path)
                        handler.activity.startActivity(intent)
                        handler.activity.dismissDialog()
                    }
                }
            }

        })

    }
}

/**
 * Resolves handler.activity to the handler's owner; it is private, so only this file uses it.
 */
private val FileListActivityHandlerClosure.activity get() = owner
