/*
 * Binds each file record to a list row and decides what happens when the row is tapped. For each
 * row it works out the local file name, then fills in the name, creation time, size, type icon and
 * unread marker. A tap marks an unread file as read through the fragment, then picks a viewer from
 * the file's extension and handle_type. Local files are looked up under App.APP_DOWN_PATH, and
 * each path must pass isInDownPath and fragment.checkFileExists before it is used. Some archives
 * are extracted into a sibling folder, which is then opened through fragment.gotoCad.
 */
package com.vallenia.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.kt.ImageYuLanActivity
import com.vallenia.activity.ui.activity.kt.TbsWebviewActivity
import com.vallenia.bean.FilesListBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils

import java.io.File
import java.text.SimpleDateFormat

class FilesListAdapter(private val fragment: FilesFragment, layoutResId: Int, data: List<FilesListBean.Data.mData>) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {

        val nameView = helper?.getView<TextView>(R.id.item_files_list2_name)
        nameView?.isSelected = true

        // Local copies are stored as name_id_createtime.ext; fall back to the server name when absent
        var fileNameLocal = item?.new_file_name!!
        val name = fileNameLocal.substringBeforeLast(".")
        val suffix = MyUtils.getFileType(fileNameLocal)
        // For example, new_file_name "report.pdf" with id 7 and createtime 100 gives
        // "report_7_100.pdf".
        fileNameLocal = name + "_" + item?.id + "_" + item!!.createtime + "." + suffix

        if (!File(App.APP_DOWN_PATH + fileNameLocal).exists()) {
            fileNameLocal = item?.new_file_name!!
        }

        nameView?.text = fileNameLocal

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds, so it is scaled to milliseconds for millis2String.
        val time = TimeUtils.millis2String(item?.createtime!! * 1000, simpleDateFormat)

        helper?.setText(R.id.item_files_list2_time, time)

        // For these processed results the size comes from the local file, and it is left blank
        // when no valid local copy exists. Every other type shows the server-reported
        // new_file_size.
        if (item?.handle_type == "pdf2zip" ||
                item?.handle_type == "imagecompress" ||
                item?.handle_type == "videocompress" ||
                item?.handle_type == "pdfedit") {

            if (isInDownPath(App.APP_DOWN_PATH + fileNameLocal) && fragment.checkFileExists(fileNameLocal)) {
                helper?.setText(R.id.item_files_list2_size,
                        MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + fileNameLocal)))
            } else {
                helper?.setText(R.id.item_files_list2_size, "")
            }

        } else {
            helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(item!!.new_file_size))
        }

        helper?.getView<ImageView>(R.id.item_files_list2_image)
                ?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity,
                        MyUtils.getFileType(item?.new_file_name), fragment.moshi))

        val readView = helper?.getView<View>(R.id.item_files_list2_read_view)

        // An isread of 0 shows the unread marker, and any other value hides it.
        if (item!!.isread == 0) {
            readView?.visibility = View.VISIBLE
        } else {
            readView?.visibility = View.GONE
        }

        helper?.itemView?.setOnClickListener {

            // Marking the file as read does not stop the tap, so the file is still opened below.
            if (item!!.isread == 0) {
                fragment.readFile(item?.file_key, helper?.layoutPosition)
            }

            // Archives that cannot be previewed directly are extracted next to the zip and opened as a folder
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())
                    && FilesImageManager.getInstance().isNoYulan2(item?.handle_type)) {

                // The extract folder is the zip path without its extension, so "a_7_100.zip"
                // becomes APP_DOWN_PATH + "a_7_100".
                val old = App.APP_DOWN_PATH + fileNameLocal.substring(0, fileNameLocal.lastIndexOf("."))
                val oldFolder = File(old)
                val oldInDownPath = isInDownPath(old)

                val fileZip = App.APP_DOWN_PATH + fileNameLocal
                val zipFile = File(fileZip)

                // When the zip is present, a folder that was already extracted is reused and the
                // archive is not unpacked again.
                if (oldInDownPath && isInDownPath(fileZip) && fragment.checkFileExists(fileNameLocal)) {

                    if (oldFolder.exists()) {
                        fragment.gotoCad(old)
                    } else {
                        // From API 24 the unZipFiles helper is used, and a failure only shows a
                        // toast. Older versions use upZipFile instead.
                        if (Build.VERSION.SDK_INT >= 24) {
                            try {
                                MyUtils.unZipFiles(zipFile, old)
                                MyToastUtils.showToast("解压成功!")
                                fragment.gotoCad(old)
                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }
                        } else {

                            MyUtils.upZipFile(File(fileZip), old)
                            MyToastUtils.showToast("解压成功!")
                            fragment.gotoCad(old)
                        }
                    }

                } else {
                    // Even without the zip, a folder left by an earlier extraction can still be
                    // opened.
                    if (oldInDownPath && oldFolder.exists()) {
                        fragment.gotoCad(old)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }

                // Archive handling always ends the tap here, so the preview chain below never runs
                // for these files.
                return@setOnClickListener
            }

            // The viewer is chosen in this order: a type the web view can preview, an image zip
            // from a conversion handle_type, a plain image, a video, and otherwise an
            // unsupported-type toast. Type checks use the extension of new_file_name, while the
            // opened path uses fileNameLocal.
            if (isInDownPath(App.APP_DOWN_PATH + fileNameLocal) && fragment.checkFileExists(fileNameLocal)) {

                if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item?.new_file_name))) {

                    val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + fileNameLocal)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    fragment.startActivity(intent)
                } else if (MyUtils.getFileType(item?.new_file_name).toUpperCase().contains("zip".toUpperCase()) &&
                        (item?.handle_type == "pdf2jpg" ||
                                item?.handle_type == "pdf2img" ||
                                item?.handle_type == "pdfextractimage" ||
                                item?.handle_type == "extractimage" ||
                                item?.handle_type == "word2img" ||
                                item?.handle_type == "ppt2img" ||
                                item?.handle_type == "excel2img")) {

                    val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + fileNameLocal)
                    intent.putExtra("title", "预览图片")
                    intent.putExtra("password", "")
                    fragment.startActivity(intent)
                } else if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                    // Testing with contains("TIF") also catches "TIFF", so both are refused before
                    // the image dialog opens.
                    if ( MyUtils.getFileType(item?.new_file_name).toUpperCase().contains("tif".toUpperCase())){
                        MyToastUtils.showToast("该文件不支持预览!")
                        return@setOnClickListener
                    }
                    // Compressed images are shown from the local result. All other images are
                    // loaded from the server fileurl.
                    if (item?.handle_type == "imagecompress") {
                        fragment.showImageDialog(App.APP_DOWN_PATH + fileNameLocal)
                    } else {
                        fragment.showImageDialog(item?.fileurl)
                    }
                } else if (FilesImageManager.video.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    val packageManager = fragment.activity!!.packageManager

                    // The package name forms the FileProvider authority "<package>.fileprovider".
                    val packNameMy = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                    val data: Uri
                    if (Build.VERSION.SDK_INT >= 24) {
                        data = FileProvider.getUriForFile(fragment.activity!!, "$packNameMy.fileprovider", File(App.APP_DOWN_PATH + fileNameLocal))
                    } else {
                        data = Uri.fromFile(File(App.APP_DOWN_PATH + fileNameLocal))
                    }
                    // NEW_TASK together with CLEAR_TASK starts the external player in a fresh
                    // task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)

                    intent.setDataAndType(data, "video/*")
                    fragment.startActivity(intent)
                } else {
                    MyToastUtils.showToast("该文件不支持预览!")
                }
            } else {
                // With no valid local copy, an image can still be shown from fileurl unless its
                // status is "5". Every other type reports that the local file is missing.
                if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {

                    if (item?.status != "5") {
                        fragment.showImageDialog(item?.fileurl)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                } else {

                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }
    }

    /**
     * Canonical paths resolve ".." and symlinks before the prefix test. For example, APP_DOWN_PATH
     * + "../x" resolves outside the base and fails. The trailing separator means the base itself,
     * or a sibling such as "down2" next to "down", is rejected. Any exception while resolving a
     * path also gives false.
     */
    private fun isInDownPath(path: String): Boolean {
        return try {
            val base = File(App.APP_DOWN_PATH).canonicalFile
            val target = File(path).canonicalFile
            target.path.startsWith(base.path + File.separator)
        } catch (e: Exception) {
            false
        }
    }
}
