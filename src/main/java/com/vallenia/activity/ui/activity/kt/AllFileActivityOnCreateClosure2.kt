/*
 * Binds File items into rows of AllFileActivity's file list, showing each name with a folder or
 * type-matched icon. A directory click browses in place by rewriting the activity's rootPath,
 * rootFile, allFileList and fileList fields and the adapter data. A file click builds a
 * FileInForBean, serializes it with Gson, opens PDFEditActivity and finishes the browser.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.bean.FileInForBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.google.gson.Gson
import java.io.File

/**
 * i is the row layout id and list the initial items, both handed to BaseQuickAdapter.
 */
class AllFileActivityOnCreateClosure2(val activity: AllFileActivity, i: Int, list: MutableList<File>?) : BaseQuickAdapter<File, BaseViewHolder>(i, list) {
    override fun convert(p0: BaseViewHolder?, p1: File?) {
        // 名称
        p0?.setText(R.id.item_all_files_list_name, p1?.name)

        // 图片 若是文件夹特殊处理  若是文件则使用匹配的格式的图片
        val view: ImageView? = p0?.getView(R.id.item_all_files_list_image)

        // p1!! throws if the adapter holds a null item.
        val icon =
                if (p1!!.isDirectory) // drawable.wenjianjia 文件夹样式
                    ContextCompat.getDrawable(activity, R.drawable.wenjianjia)
                else
                // 匹配各种类型文件对应的样式
                    FilesImageManager.getInstance().getFileImage(activity, MyUtils.getFileType(p1.name), 1)

        // R.drawable.weizhi is passed alongside the chosen icon to the loader.
        ImageLoadUtils.loadImage(icon, view, R.drawable.weizhi)

        // 子选项监听
        p0?.itemView?.setOnClickListener {
            if (p1!!.isDirectory) {
                activity.rootPath = p1.absolutePath
                activity.rootFile = p1
                activity.findViewById<TextView>(R.id.activity_all_file_path).text = activity.rootPath
                // 无法读取的目录 listFiles() 返回 null, 按空目录处理
                activity.allFileList = activity.rootFile!!.listFiles()?.toMutableList() ?: mutableListOf()
                // fileList is what the adapter shows; getTypeList derives it from the full
                // directory listing.
                activity.fileList = activity.getTypeList(activity.allFileList)
                // An empty result leaves the old rows in the adapter and swaps the list for the
                // empty-state layout.
                if (activity.fileList.size > 0) {
                    activity.mAdapter?.setNewData(activity.fileList)
                } else {
                    activity.findViewById<RecyclerView>(R.id.activity_all_file_rv).visibility = View.GONE
                    activity.findViewById<LinearLayout>(R.id.activity_all_file_text).visibility = View.VISIBLE
                }
                // Returning here keeps a directory from falling through to the file-opening steps.
                return@setOnClickListener
            }

            // 文件: 组装文件信息后打开 PDFEditActivity
            val fileInfo = FileInForBean()
            fileInfo.path = p1?.absolutePath
            fileInfo.name = p1?.name
            fileInfo.time = p1?.lastModified()
            fileInfo.size = FileUtils.getFileLength(p1)

            fileInfo.origin = ""
            // Upper-casing the type lets "pdf", "Pdf" and "PDF" all match.
            if (MyUtils.getFileType(p1?.path).toUpperCase().contains("PDF")) {
                try {
                    // If InsertImageDOM throws, startActivity and finish are skipped; only a
                    // message containing "password" leads to the password dialog, other errors
                    // leave the screen as it is.
                    activity.InsertImageDOM(fileInfo.path, "")
                    activity.startActivity(Intent(activity, PDFEditActivity::class.java).putExtra("data", Gson().toJson(fileInfo)).putExtra("password", "").putExtra("title", activity.title_2).putExtra("type", activity.type).putExtra("path", fileInfo.path))
                    activity.finish()
                } catch (e: Exception) {
                    if (e.message.toString().contains("password")) {
                        activity.showPwdDialog(fileInfo)
                    }
                }
                return@setOnClickListener
            }

            // 判断当前类别是不是解压文件 && 该文件是否支持解压
            if (activity.title_2 == "解压文件" && FilesImageManager.getInstance().isNoUnZip(MyUtils.getFileType(fileInfo.path))) {
                MyToastUtils.showToast("该文件不支持解压!")
                return@setOnClickListener
            }


            // Same extras as the PDF branch, with an empty password.
            activity.startActivity(Intent(activity, PDFEditActivity::class.java).putExtra("data", Gson().toJson(fileInfo)).putExtra("password", "").putExtra("title", activity.title_2).putExtra("type", activity.type).putExtra("path", fileInfo.path))
            activity.finish()
        }
    }
}
