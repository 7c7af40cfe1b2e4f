/*
 * Binds each file record in the home page list to its row view. It picks the local file name the
 * record maps to, fills in the name, time, size and unread marker, and attaches share and tap
 * handlers. convert runs on every row bind, and the filename it settles on is captured by both
 * click listeners, so sharing and opening act on the same local file. Existence checks, archive
 * opening, image dialogs and password prompts go through the HomePageFragment passed in. Type
 * lists and sizes come from FilesImageManager and MyUtils, and local files are looked up under
 * App.APP_DOWN_PATH.
 */
package com.vallenia.activity.ui.fragment.kt

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.kt.ImageYuLanActivity
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity
import com.vallenia.activity.ui.activity.kt.TbsWebviewActivity
import com.vallenia.bean.FilesListBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

//首页文件列表的适配器
class HomePageFragmentGetListClosure2x1(private val fragment: HomePageFragment, layoutResId: Int, data: List<FilesListBean.Data.mData>?)
    : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * Called for each visible row. helper and item are nullable here, but item and its
     * new_file_name, createtime and (for some types) new_file_size are force-unwrapped below, so a
     * null there throws instead of leaving the row blank.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {

        val layout: SwipeMenuLayout? = helper?.getView(R.id.item_files_list1_swipemenu)
        val name: TextView? = helper?.getView(R.id.item_files_list1_name)
        // Selecting the TextView lets a marquee-style name scroll when the layout enables it.
        name?.isSelected = true

        // For "wpsocr" records the item itself is mutated. The extension becomes .docx (for
        // example "scan.pdf" becomes "scan.docx"), and the size is read from the local file of
        // that name. A second bind leaves the name unchanged, since stripping and re-adding .docx
        // gives the same result.
        if (item?.handle_type.equals("wpsocr")) {
            var new_file_name = item?.new_file_name?.substringBeforeLast(".")
            item?.new_file_name = new_file_name + ".docx"
            var path = App.APP_DOWN_PATH + item?.new_file_name
            val file = File(path)
            item?.new_file_size = MyUtils.getFileSize(file)

        }
        var filename = item?.new_file_name!!
        // 原来的文件名（不含扩展名）
        val old_name = filename.substringBeforeLast(".")
        // 转换之后的文件名：文件名+id+时间
        filename = old_name + "_" + item?.id + "_" + item?.createtime + "." + MyUtils.getFileType(filename)
        val AndroidFile = File(App.APP_DOWN_PATH + filename)
        // If no file with the composed name exists, the plain server name is used instead. That
        // fallback is not itself checked for existence here; later checkFileExists calls decide
        // that.
        if (!AndroidFile.exists()) {
            // 不存在则使用之前的文件名
            filename = item?.new_file_name!!
        }
        name?.text = filename

        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime is in seconds and is scaled to milliseconds before formatting. For example,
        // 90 becomes 90000 ms.
        val time = TimeUtils.millis2String(item?.createtime!! * 1000, simpleDateFormat)
        helper?.setText(R.id.item_files_list1_time, time)

        // For these handle types the size shown comes from the file on disk, and is blank until it
        // has been downloaded. Every other type shows the server-given new_file_size, which for
        // "wpsocr" was already replaced above.
        if (item?.handle_type == "pdf2zip" || item?.handle_type == "imagecompress" || item?.handle_type == "videocompress"||item?.handle_type == "pdfedit") {
            // pdf2zip 的类型要先判断是否下载成功
            if (fragment.checkFileExists(filename)) {
                helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + item?.new_file_name!!)))
            } else {
                helper?.setText(R.id.item_files_list1_size, "")
            }
        } else {
            helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item?.new_file_size!!))
        }

        val readView: View? = helper?.getView(R.id.item_files_list1_read_view)
        // Only isread == 0 shows the unread marker. Any other value, or a null item, hides it.
        if (item?.isread == 0) {
            readView?.visibility = View.VISIBLE
        } else {
            readView?.visibility = View.GONE
        }


        val share: ImageView? = helper?.getView(R.id.item_files_list1_fenxiang)
        //分享按钮均隐藏
        if (!fragment.checkFileExists(filename) && item?.status == "5") {
            share?.visibility = View.GONE
        }
        else if( !fragment.checkFileExists(filename) && (  item?.handle_type == "pdf2zip" || item?.handle_type == "imagecompress" || item?.handle_type == "videocompress")){
            share?.visibility = View.GONE
        }
        else {
            share?.visibility = View.GONE
        }
        //分享按钮
        share?.setOnClickListener(View.OnClickListener {
            // A downloaded file is shared as a file stream. Otherwise only the record's
            // downloadurl is shared as plain text.
            if (fragment.checkFileExists(filename)) {
                val pathList: String
                //先判断是否为图片类型
                if(FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())){
                    //若为图片类型，下载目录中不存在时使用图片保存目录
                    val path =  App.APP_DOWN_PATH + filename
                    val file =  File(path)
                    // Images may have been saved to the image directory rather than the download
                    // directory, so the download path is preferred only when that file exists.
                    pathList = if (file.exists()) {
                        App.APP_DOWN_PATH + filename
                    }else{
                        MyUtils.getSaveImagePath() + filename
                    }
                }else{
                    //其他类型分享下载目录中的文件
                    pathList = App.APP_DOWN_PATH + filename
                }
                val share_intent = Intent()
                share_intent.action = Intent.ACTION_SEND //设置分享行为
                val packageManager: PackageManager = fragment.activity!!.packageManager
                val packName = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                val uri: Uri?
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(fragment.activity!!,
                            packName + ".fileprovider", File(pathList))
                } else {
                    uri = Uri.fromFile(File(pathList))
                }
                share_intent.putExtra(Intent.EXTRA_STREAM, uri) //设置分享内容
                // The MIME type comes from the server file name, not the composed local name.
                share_intent.type = FilesImageManager.getInstance().getType(item?.new_file_name) //设置分享内容的类型
                fragment.startActivity(Intent.createChooser(share_intent, "分享" + filename  + "到")) //设置分享列表
            } else {
                //文件不在本地，分享原文件在线的路径
                val pathList = item?.downloadurl

                val share_intent = Intent()
                share_intent.action = Intent.ACTION_SEND //设置分享行为

                share_intent.putExtra(Intent.EXTRA_TEXT, pathList)   //设置分享内容

                share_intent.type = "text/plain" //设置分享内容的类型

                //创建分享的Dialog
                fragment.startActivity(Intent.createChooser(share_intent, "分享到"))
            }
        })

        val layout_list: LinearLayout? = helper?.getView(R.id.item_files_list1_layout)
        // Tap handling checks these branches in order, and only the first match runs: archives,
        // PDFs, preview types, image-conversion zips, then everything else.
        layout_list?.setOnClickListener {
            MyLogUtils.testLog("name1111:" + App.APP_DOWN_PATH + filename)
            //1) 压缩文件判断是否已解压 并打开cad文件
            // 1. 判断是不是压缩类型 FilesImageManager.yasuo
            if (FilesImageManager.yasuo.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())&&FilesImageManager.getInstance().isNoYulan2(item?.handle_type)) {
                // 2. 判断是否存在/存在是否为目录//解压原文件
                val UnFilePath = App.APP_DOWN_PATH + filename.substring(0, filename.lastIndexOf("."))
                //解压后文件为目录
                val UnFilePath_File = File(UnFilePath)
                //压缩文件
                val ZipFilePath = App.APP_DOWN_PATH + filename
                val ZipFilePath_FIle = File(ZipFilePath)
                //判断下载到本地
                if (fragment.checkFileExists(filename)) {
                    //文件是否为目录
                    if (UnFilePath_File.exists() && UnFilePath_File.isDirectory()) {
                        //已解压，直接打开
                        fragment.gotoCad(UnFilePath)

                    } else {
                        //删除文件（防止目录存的是同名文件）
                        if (UnFilePath_File.exists()) {
                            // A plain file sitting at the directory's path is removed so
                            // extraction can create the directory there.
                            UnFilePath_File.delete()
                        }
                        //API 24 及以上用 unZipFiles，否则用 upZipFile
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            // On API 24+ extraction failures are caught and shown as a toast. On
                            // older versions upZipFile is called without a try, so its exceptions
                            // are not caught here.
                            try {
                                MyUtils.unZipFiles(ZipFilePath_FIle, UnFilePath)
                                MyToastUtils.showToast("解压成功!")
                                fragment.gotoCad(UnFilePath)

                            } catch (e: Exception) {
                                MyToastUtils.showToast("解压失败!")
                            }
                        } else {
                            MyUtils.upZipFile(File(ZipFilePath), UnFilePath)
                            MyToastUtils.showToast("解压成功!")
                            fragment.gotoCad(UnFilePath)
                        }
                    }
                } else {
                    // Even when the archive is not found locally, an earlier extracted directory
                    // can still be opened.
                    if (UnFilePath_File.exists()) {
                        fragment.gotoCad(UnFilePath)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }

            }
            //2）如果是pdf
            else if(fragment.checkFileExists(filename) && MyUtils.getFileType(item?.new_file_name).toUpperCase().contains("PDF")){
                try {
                    // InsertImageDOM runs before the viewer is started. If it throws, the viewer
                    // is not opened: a message containing "password" leads to the password dialog,
                    // and any other exception is dropped silently.
                    fragment.InsertImageDOM(App.APP_DOWN_PATH + filename, "")

                    val intent = Intent(fragment.activity, PDFViewerActivity::class.java)
                    intent.putExtra("path", App.APP_DOWN_PATH + filename)
                    intent.putExtra("password", "")
                    fragment.startActivity(intent)
                } catch (e : Exception) {
                    if (e.message.toString().contains("password")) {
                        fragment.showPwdDialog(item)
                    }
                }
            }
            //3）可预览类型用 TbsWebviewActivity 打开
            else if(fragment.checkFileExists(filename) && FilesImageManager.getInstance().isYulanType(MyUtils.getFileType(item?.new_file_name))){
                // Types accepted by FilesImageManager.isYulanType open in TbsWebviewActivity with
                // an empty password.
                val intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                intent.putExtra("path", App.APP_DOWN_PATH + filename)
                intent.putExtra("password", "")
                intent.putExtra("title", "文件库")
                fragment.startActivity(intent)

            }
            //4)如果是图片转换
            else if(fragment.checkFileExists(filename) && (MyUtils.getFileType(item?.new_file_name).toUpperCase().contains("ZIP") && (item?.handle_type == "pdf2jpg"
                            ||item?.handle_type == "pdf2img"
                            ||item?.handle_type == "pdfextractimage"
                            ||item?.handle_type == "extractimage"||item?.handle_type == "word2img"
                            ||item?.handle_type == "ppt2img"||item?.handle_type == "excel2img" ||item?.handle_type == "cad2img"))){

                // Zip results of the image-producing handle types listed above open in
                // ImageYuLanActivity instead of being extracted.
                val intent = Intent(fragment.activity, ImageYuLanActivity::class.java)
                intent.putExtra("path", App.APP_DOWN_PATH + filename)
                intent.putExtra("title", "预览图片")
                intent.putExtra("password", "")
                fragment.startActivity(intent)
            }
            //5）图片特殊处理
            else {
                if (fragment.checkFileExists(filename)) {
                    //下载的文件 处理下图片 其他文件的可预览方式
                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                        //压缩后的图片预览本地文件
                        if (item?.handle_type == "imagecompress"){
                            // Compressed images are previewed from the local file, because the
                            // result only exists locally. Other images use the record's fileurl.
                            fragment.showImageDialog(App.APP_DOWN_PATH + filename)
                        }
                        //tif图片不支持预览
                        else if (MyUtils.getFileType(item?.new_file_name).toUpperCase().contains("TIF")){
                            MyToastUtils.showToast("该文件不支持预览!")
                        }else {
                            //其他图片
                            fragment.showImageDialog(item?.fileurl)
                        }
                        //dwg、dxf 用外部应用打开
                    } else if (".dwg".contains(MyUtils.getFileType(item?.new_file_name)) || ".dxf".contains(MyUtils.getFileType(item?.new_file_name))) {
                        MyUtils.openFile(fragment.activity, File(App.APP_DOWN_PATH + filename))
                    }
                    //视频用外部播放器打开
                    else if (FilesImageManager.video.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                        val intent = Intent(Intent.ACTION_VIEW)//启动其他应用
                        val packageManager = fragment.activity!!.packageManager
                        val packName = packageManager.getPackageInfo(fragment.activity!!.packageName, 0).packageName
                        val uri: Uri?
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(fragment.activity!!,
                                    packName + ".fileprovider", File(App.APP_DOWN_PATH + filename))
                        } else {
                            uri = Uri.fromFile(File(App.APP_DOWN_PATH + filename))
                        }
                        // The read-URI grant lets the external player open the content URI built
                        // above. The task flags start it in a fresh task.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                        intent.setDataAndType(uri, "video/*")
                        fragment.startActivity(intent)
                    }
                    //其他类型不支持预览
                    else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }
                //没有下载到本地的 图片，可预览
                else {
                    //未下载时只有图片可以预览
                    if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                        // A record with status "5" is not previewed remotely even when it is an
                        // image.
                        if (item?.status != "5") {
                            fragment.showImageDialog(item?.fileurl)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }
                    //其他提示本地文件不存在
                    else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                }

            }
        }//做预览


        val defaultimage:ImageView? = helper?.getView(R.id.item_files_list1_image)

        // The row icon is chosen from the file type of the server file name.
        defaultimage?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity,MyUtils.getFileType(item?.new_file_name), 1))
    }

}
