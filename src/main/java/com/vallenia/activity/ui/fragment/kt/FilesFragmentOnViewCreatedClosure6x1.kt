/*
 * Binds each file-list entry to a row of a quick adapter and routes taps on that row to the
 * matching viewer. Binding works out a local name by adding the item's id and createtime before
 * the extension, and keeps it only if that file exists in App.APP_DOWN_PATH. It then fills in the
 * name, time, size, icon and unread marker. The click handler first asks the fragment to mark the
 * item read. It then either extracts and opens an archive, opens a viewer for a local file, or
 * shows the remote image. All fragment access goes through onViewCreatedClosure.filesFragment.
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

/**
 * Row adapter over the mData entries, with the row layout and list passed straight to
 * BaseQuickAdapter.
 */
class FilesFragmentOnViewCreatedClosure6x1(val onViewCreatedClosure: FilesFragmentOnViewCreatedClosure6,layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) :
        BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    // The fragment that owns the enclosing onViewCreated closure
    private val fragment: FilesFragment
        get() = onViewCreatedClosure.filesFragment

    /**
     * BaseQuickAdapter calls this for each bound row, so the click listener is replaced on every
     * bind and captures that bind's item and newName.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        val textView=helper?.getView<TextView>(R.id.item_files_list2_name)
        textView?.isSelected =true
        var newName = item?.new_file_name!!
        // For example, new_file_name "report.pdf" with id 12 and createtime 1600000000 becomes
        // "report_12_1600000000.pdf", with the extension taken from MyUtils.getFileType.
        newName = newName.substringBeforeLast(".") + "_" + item?.id + "_" + item?.createtime + "." + MyUtils.getFileType(newName)
        // If no download with the suffixed name exists, the plain server name is used for display
        // and for every later path in this row.
        if (!File(App.APP_DOWN_PATH + newName).exists()) {
            newName = item?.new_file_name!!
        }
        textView?.text = newName
        // createtime is in seconds, so it is scaled to milliseconds first; 1600000000 becomes
        // 1600000000000.
        helper?.setText(R.id.item_files_list2_time, TimeUtils.millis2String(item!!.createtime * 1000, SimpleDateFormat("yyyy-MM-dd HH:mm")))
        // For these four handle types the size comes from the local file, or is blank if it is
        // missing; every other type shows the server's new_file_size.
        if(item!!.handle_type=="pdf2zip"||item!!.handle_type=="imagecompress" || item.handle_type == "videocompress"||item.handle_type == "pdfedit"){
            if (fragment.checkFileExists(newName)) {
                helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + newName)))
            } else {
                helper?.setText(R.id.item_files_list2_size, "")
            }
        }else{
            helper?.setText(R.id.item_files_list2_size, MyUtils.FormetFileSize(item!!.new_file_size))
        }
        helper?.let {
            val imageView=helper?.getView<ImageView>(R.id.item_files_list2_image)
            // The icon depends on the type of the original new_file_name, not on the suffixed
            // local name, and on the fragment's moshi value.
            imageView?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity, MyUtils.getFileType(item.new_file_name), fragment.moshi))
        }
        val view=helper?.getView<View>(R.id.item_files_list2_read_view)
        // The dot is shown only while isread is 0.
        if(item.isread==0){
            view?.visibility=View.VISIBLE
        }else{
            view?.visibility=View.GONE
        }
        helper?.itemView?.setOnClickListener {
            // The read request uses the position at tap time, not the position at bind time.
            if (item.isread == 0) {
                fragment.readFile(item.file_key, helper?.layoutPosition)
            }

            var isOk = false
            val handle_type = item.handle_type
            // This is a case-insensitive substring test of the file type against the
            // FilesImageManager.yasuo string.
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {
                if (FilesImageManager.getInstance().isNoYulan2(handle_type)) {//解压
                    //判断文件是否存在,如果存在则直接打开，不存在则先解压
                    val path = App.APP_DOWN_PATH + newName.substring(0, newName.lastIndexOf("."))
                    val unZipFile = File(path)
                    val zipFile = File(App.APP_DOWN_PATH + newName)
                    if (fragment.checkFileExists(newName)) {
                        // An existing extracted folder is reused, so extraction runs only once per
                        // archive.
                        if (unZipFile.exists()) {
                            fragment.gotoCad(path)
                        } else {
                            // On API 24 and above, extraction failures are caught and reported.
                            // The older branch calls a different helper with no catch.
                            if (Build.VERSION.SDK_INT >= 24) {
                                try {
                                    MyUtils.unZipFiles(zipFile, path)
                                    MyToastUtils.showToast("解压成功!")
                                    fragment.gotoCad(path)
                                } catch (e: Exception) {
                                    MyToastUtils.showToast("解压失败!")
                                }

                            } else {
                                MyUtils.upZipFile(zipFile, path)
                                MyToastUtils.showToast("解压成功!")
                                fragment.gotoCad(path)
                            }

                        }
                    } else {
                        // Even without the archive, a folder left from an earlier extraction can
                        // still be opened.
                        if (unZipFile.exists()) {
                            fragment.gotoCad(path)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }

                    // The flag is set on every path through this branch, so archives handled here
                    // never reach the generic handling below.
                    isOk = true
                }
            }

            if (!isOk) {
                if (fragment.checkFileExists(newName)) {
                    //本地文件存在
                    if (FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item.new_file_name))) {//预览类型的文件
                        val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + newName)
                        intent.putExtra("password", "")
                        intent.putExtra("title", "文件库")
                        fragment.startActivity(intent)
                    } else {//非预览类型的文件
                        //ZIP类文件  图片处理的内容  判断是否需要预览
                        if (MyUtils.getFileType(item.new_file_name).toUpperCase().contains("zip".toUpperCase())) {//压缩文件
                            // Only ZIP results of these image-producing handle types open the
                            // image gallery. Other ZIPs fall through to the image and video
                            // checks.
                            when (item.handle_type) {
                            //========================ZIP   图片预览
                                "pdf2jpg", "pdf2img", "pdfextractimage", "extractimage","word2img","ppt2img","excel2img" -> {
                                    val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                                    intent.putExtra("path", App.APP_DOWN_PATH + newName)
                                    intent.putExtra("title", "预览图片")
                                    intent.putExtra("password", "")
                                    fragment.startActivity(intent)
                                    // Returning here stops the image and video checks below from
                                    // also running.
                                    return@setOnClickListener
                                }
                            }

                        }
                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//图片文件
                            // Files whose type contains "tif" are excluded from the image dialog.
                            if (MyUtils.getFileType(item.new_file_name).toUpperCase().contains("tif".toUpperCase())) {
                                MyToastUtils.showToast("该文件不支持预览!")
                            } else {
                                // Compressed images show the local result. Other image types show
                                // the remote fileurl, even though a local copy exists.
                                if (item.handle_type == "imagecompress") {//图片处理的内容
                                    fragment.showImageDialog(App.APP_DOWN_PATH + newName)
                                } else {
                                    fragment.showImageDialog(item.fileurl)
                                }

                            }

                        } else if (FilesImageManager.video.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//视频文件
                            //调用第三方
                            val intent = Intent("android.intent.action.VIEW")
                            val contentUri: Uri
                            val out = fragment.activity!!.packageManager.getPackageInfo(fragment.activity!!.packageName, 0)
                            val packageName = out.packageName
                            if (Build.VERSION.SDK_INT >= 24) {
                                contentUri = FileProvider.getUriForFile(fragment.activity!!, packageName + ".fileprovider", File(App.APP_DOWN_PATH + newName))
                            } else {
                                contentUri = Uri.fromFile(File(App.APP_DOWN_PATH + newName))
                            }
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                            // This grant lets the receiving video app read the content URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            intent.setDataAndType(contentUri, "video/*")
                            fragment.startActivity(intent)
                        } else {
                            MyToastUtils.showToast("该文件不支持预览!")
                        }
                    }
                } else {

                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.new_file_name).toUpperCase())) {//图片文件
                        // When there is no local copy, only images whose status is not "5" fall
                        // back to the remote url. Everything else reports the file as missing.
                        if (item.status != "5") {
                            fragment.showImageDialog(item.fileurl)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }

                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }

                }

            }

        }
    }


}
