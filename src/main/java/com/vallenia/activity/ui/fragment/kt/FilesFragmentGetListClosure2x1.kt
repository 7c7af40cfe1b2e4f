/*
 * Binds each file record from the list into a swipeable row, working out the local file name,
 * filling in the name, time, size and unread dot, and wiring the delete, rename, share and open
 * actions. The local name is resolved first, and every later step and click handler reuses it, so
 * size, share visibility, sharing and opening all point at the same file under App.APP_DOWN_PATH.
 * Clicks hand dialogs, read-state updates and navigation to loader.fragment, while the adapter
 * itself builds intents, unpacks archives and shows toasts. For "wpsocr" records, the item's name
 * and size are rewritten in place before any other step reads them.
 */
package com.vallenia.activity.ui.fragment.kt

import android.content.Intent
import android.net.Uri
import android.os.Build
import android.support.v4.content.FileProvider
import android.view.View
import android.widget.Button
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
import java.util.Locale

// 文件列表的适配器
public class FilesFragmentGetListClosure2x1 (
    val loader: FilesListConsumer,
    the_recyclerView_rows: Int, list_data: List<FilesListBean.Data.mData>
) : BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(
    the_recyclerView_rows,
    list_data // 初始数据列表
) {
    /**
     * Called by BaseQuickAdapter for each bound row; item and its new_file_name, createtime and
     * isread must be non-null, because later steps apply !! to them.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        // 在这里绑定数据到视图组件
        var itemMenuSwipeMenu = helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu) //整个item布局 (左右滑动)
        val itemMenuDeleteBut = helper?.getView<Button>(R.id.item_files_list1_delete) //删除按钮
        val itemMenuGaiMingBut = helper?.getView<Button>(R.id.item_files_list1_gaiming) //改名按钮
        var fileNameText = helper?.getView<TextView>(R.id.item_files_list1_name)//文件名字
        // 设置跑马灯
        fileNameText?.isSelected = true

        // "wpsocr" rows are shown as .docx, so "scan.pdf" becomes "scan.docx" and its size is read
        // from the local file of that name; a name with no dot keeps its whole text, so "scan"
        // becomes "scan.docx".
        if (item?.handle_type.equals("wpsocr")) {
            // 去掉文件的后缀名
            var file_zhui = item?.new_file_name?.substringBeforeLast(".")
            item?.new_file_name = file_zhui + ".docx"//文件名

            var fenxianFileDownPath_File: File = File(App.APP_DOWN_PATH + item?.new_file_name)
            item?.new_file_size = MyUtils.getFileSize(fenxianFileDownPath_File) //获取文件大小
        }
        // The local copy may be saved as the name part, id and createtime joined by underscores,
        // plus the type from MyUtils.getFileType; for example "report.pdf" with id 12 and
        // createtime 1600 gives "report_12_1600.<type>". If no such file exists in
        // App.APP_DOWN_PATH, the plain new_file_name is used, and every later step uses this
        // choice.
        var fileNameString =
            item?.new_file_name?.substringBeforeLast(".") + "_" + item?.id + "_" + item?.createtime + "." + MyUtils.getFileType(item?.new_file_name!!)
        //本地文件名带上id和创建时间
        if (!File(App.APP_DOWN_PATH + fileNameString).exists()) {
            //本地没有带id的文件时，使用原文件名
            fileNameString = item?.new_file_name!!
        }

        fileNameText?.setText(fileNameString!!)//文件名字
        // The pattern shows minutes, not seconds, so two records created within the same minute
        // show the same time.
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm")
        // createtime holds seconds; multiplying by 1000 turns 1600 into 1600000 ms for
        // millis2String.
        var timeString = TimeUtils.millis2String(item?.createtime!!.toLong() * 1000, simpleDateFormat)
        helper?.setText(R.id.item_files_list1_time, timeString) //时间

        // For these four handle types the server-side new_file_size is ignored, and the size shown
        // is that of the local file, or blank when there is none.
        if (item?.handle_type != "pdf2zip" && item?.handle_type != "imagecompress" &&
            item?.handle_type != "videocompress" && item?.handle_type != "pdfedit"
        ) { //处理完成后的文件大小
            // new_file_size must hold a numeric string, because it is parsed with toLong before
            // formatting.
            helper?.setText(
                R.id.item_files_list1_size,
                MyUtils.FormetFileSize(item?.new_file_size!!.toLong())
            )
        } else { //本地文件的大小
            if (loader.fragment.checkFileExists(fileNameString)) { //判断本地文件是否存在
                helper?.setText(
                    R.id.item_files_list1_size,
                    MyUtils.FormetFileSize(FileUtils.getFileLength(App.APP_DOWN_PATH + fileNameString))
                )  //文件大小
            } else {
                helper?.setText(R.id.item_files_list1_size, "")  //文件大小
            }
        }

        // 未读标记（文件名字旁边的小圆点）
        val itemRedView = helper?.getView<View>(R.id.item_files_list1_read_view)

        // 获取文件的阅读状态
        if (item?.isread!! == 0) {
            // Only an isread value of 0 shows the dot; any other value hides it.
            itemRedView?.setVisibility(View.VISIBLE) //未阅读
        } else {
            itemRedView?.setVisibility(View.GONE) //已阅读
        }

        // 整个item的点击区域
        var filename = helper?.getView<LinearLayout>(R.id.item_files_list1_layout)
        var fenxiang_image = helper?.getView<ImageView>(R.id.item_files_list1_fenxiang)

        // Closes the swipe menu, then passes the record id, the row's current layout position and
        // the resolved local file name to the fragment's delete dialog.
        itemMenuDeleteBut?.setOnClickListener {//删除
            itemMenuSwipeMenu?.quickClose()
            loader!!.fragment.showDelDialog(
                item?.id,
                helper?.layoutPosition!!,
                fileNameString
            )
        }
        // Rename works by file_key rather than id, together with the current layout position.
        itemMenuGaiMingBut?.setOnClickListener {//改名
            itemMenuSwipeMenu?.quickClose()
            loader!!.fragment.showReNameDialog(item?.file_key!!, helper?.layoutPosition!!)
        }
        // The share icon is hidden when there is no local file and status is "5", or when there is
        // no local file and the type is pdf2zip, imagecompress or videocompress (pdfedit is not in
        // this list). In every other case it is visible, and a missing local file then leads to
        // sharing the download link.
        if (!loader!!.fragment.checkFileExists(fileNameString) && item?.status == "5") {
            //如果文件不存在
            fenxiang_image?.setVisibility(View.GONE)//分享按钮
        } else if (!loader!!.fragment.checkFileExists(fileNameString) &&
            (item?.handle_type == "pdf2zip" ||
                    item?.handle_type == "imagecompress" ||
                    item?.handle_type == "videocompress")
        ) {//不支持预览
            fenxiang_image?.setVisibility(View.GONE)//分享按钮
        } else {
            fenxiang_image?.setVisibility(View.VISIBLE)//分享按钮
        }
        // Shares the local file as a stream when it exists, otherwise the download URL as text;
        // both paths report new_file_name to upTackPart after the chooser starts.
        fenxiang_image?.setOnClickListener {//分享
            var file_Que = fileNameString
            if (loader!!.fragment.checkFileExists(file_Que)) {  //判断本地文件是否存在
                //本地文件存在:
                var image: String = FilesImageManager.image
                //把字符串转换成大写:
                image = image.uppercase(Locale.getDefault())
                val fileType: String =
                    MyUtils.getFileType(item?.new_file_name).uppercase(Locale.getDefault())
                var fenxianFilePath = App.APP_DOWN_PATH + file_Que //分享的文件路径：本地的路径
                // Image types are detected by an upper-case substring test against
                // FilesImageManager.image; for them, if the file is not in the download folder,
                // the same name under MyUtils.getSaveImagePath() is used instead.
                if (image.contains(fileType)) {
                    if (!File(fenxianFilePath).exists()) {
                        fenxianFilePath = MyUtils.getSaveImagePath() + file_Que
                    }
                }
                // 由文件得到uri
                val intent = Intent(Intent.ACTION_SEND)
                // The FileProvider authority is the package name plus ".fileprovider", and it must
                // match a provider declared in the manifest, or getUriForFile throws.
                val packageName = loader!!.fragment.activity!!.packageManager.getPackageInfo(
                    loader!!.fragment.activity!!.packageName, 0
                ).packageName
                var imageUri: Uri? =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //>=7.0
                        FileProvider.getUriForFile(
                            loader!!.fragment.activity!!,
                            packageName + ".fileprovider", File(fenxianFilePath)
                        )
                    } else {
                        Uri.fromFile(File(fenxianFilePath))
                    }
                intent.putExtra(Intent.EXTRA_STREAM, imageUri)
                // The MIME type comes from FilesImageManager, based on new_file_name and not on
                // the local name.
                intent.type = FilesImageManager.getInstance().getType(item?.new_file_name)
                loader!!.fragment.startActivity(
                    Intent.createChooser(
                        intent,
                        "分享" + fileNameString + "到"
                    )
                )

                loader.fragment.upTackPart(item?.new_file_name!!)
            } else {
                //本地文件不存在：分享网络路径
                var fenxianFilePath = item?.downloadurl
                val intent = Intent()
                intent.action = Intent.ACTION_SEND
                intent.putExtra(Intent.EXTRA_TEXT, fenxianFilePath)
                intent.type = "text/plain"
                loader!!.fragment.startActivity(Intent.createChooser(intent, "分享到"))

                loader.fragment.upTackPart(item?.new_file_name!!)
            }
        }

        // The icon depends on the file type and on the fragment's moshi value.
        val imageView = helper?.getView<ImageView>(R.id.item_files_list1_image)
        if (imageView != null) {
            imageView.setImageDrawable(
                FilesImageManager.getInstance().getFileImage(
                    loader.fragment.activity,
                    MyUtils.getFileType(item?.new_file_name),
                    loader!!.fragment!!.moshi
                )
            )
        }

        // Marks the record read first, then handles special archives, then runs a chain of type
        // checks in which the first match opens the file.
        filename?.setOnClickListener {//点击所在区域item
            MyLogUtils.testLog("name1111:" + App.APP_DOWN_PATH + fileNameString)
            // readFile is only called while isread is 0, with file_key and the current layout
            // position.
            if (item?.isread!! == 0) { //阅读状态：未读
                //把阅读状态设置为：已读
                loader!!.fragment.readFile(item?.file_key, helper?.layoutPosition)
            }

            // An archive is detected when the upper-cased type is a substring of
            // FilesImageManager.yasuo.
            val suoySuffix: String = FilesImageManager.yasuo
                .uppercase(Locale.getDefault())
            val fileSuffix_up: String = MyUtils.getFileType(item?.new_file_name).uppercase(Locale.getDefault())
            //如果文件是压缩包类型
            if (suoySuffix.contains(fileSuffix_up)) {
                // Only archives whose handle_type passes isNoYulan2 are unpacked here; other
                // archives fall through to the type chain below.
                if (FilesImageManager.getInstance().isNoYulan2(item?.handle_type)) {
                    // The unpack folder is the local name without its extension, so
                    // "report_12_1600.zip" unpacks into "report_12_1600" in the download folder.
                    var cadPath = App.APP_DOWN_PATH + fileNameString.substring(
                        0, fileNameString.lastIndexOf(
                            "."
                        )
                    ) //解压后的文件夹的路径
                    var cadPathFile = File(cadPath)
                    var yaSuoFile = File(App.APP_DOWN_PATH + fileNameString)
                    if (loader!!.fragment.checkFileExists(fileNameString)) {  //判断本地文件是否存在
                        // An already unpacked folder is opened directly, without unpacking again.
                        if (cadPathFile.exists() && cadPathFile.isDirectory()) {
                            //说明本地已经有解压后的文件夹了，直接查看
                            loader!!.fragment.gotoCad(cadPath)
                        } else { //文件夹不存在，开始解压
                            // A plain file at the folder path is deleted first, so the archive can
                            // be unpacked into a folder of that name.
                            if (cadPathFile.exists()) {
                                cadPathFile.delete()
                            } //存在就先删除
                            // From API 24 on, unZipFiles runs inside a try and a failure only
                            // shows a toast; below that, upZipFile runs with no catch.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //>=7.0
                                try {
                                    MyUtils.unZipFiles(yaSuoFile, cadPath)  //压缩包解压
                                    MyToastUtils.showToast("解压成功!")
                                    loader!!.fragment.gotoCad(cadPath)
                                } catch (e: Exception) {
                                    MyToastUtils.showToast("解压失败!")
                                }
                            } else {
                                MyUtils.upZipFile(yaSuoFile, cadPath) //压缩包解压
                                MyToastUtils.showToast("解压成功!")
                                loader!!.fragment.gotoCad(cadPath)
                            }
                        }
                    } else {
                        // Even without the archive, a leftover unpacked folder is opened; this
                        // check tests only existence, not whether it is a directory.
                        if (cadPathFile.exists()) { //本地有解压后的该文件夹
                            loader!!.fragment.gotoCad(cadPath)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }
                    // Ends the click here, so the type chain below does not also run for this
                    // archive.
                    return@setOnClickListener
                }
            }

            if (loader!!.fragment.checkFileExists(fileNameString)) {  //判断本地文件是否存在
                val fileType: String = MyUtils.getFileType(item?.new_file_name).uppercase(Locale.getDefault())
                // PDF is matched as a substring of the upper-cased type.
                if (fileType.contains("PDF")) {  //如果是pdf文件 直接打开
                    try {  //开始插入
                        // InsertImageDOM runs before the viewer opens; if it throws with a message
                        // containing "password", the password dialog is shown instead, and any
                        // other exception leaves the click with no feedback.
                        loader!!.fragment.InsertImageDOM(App.APP_DOWN_PATH + fileNameString, "")
                        val intent =
                            Intent(loader!!.fragment.activity, PDFViewerActivity::class.java)
                        intent.putExtra("path", App.APP_DOWN_PATH + fileNameString)
                        intent.putExtra("password", "")
                        loader!!.fragment.startActivity(intent)
                    } catch (e: Exception) {
                        if (e.message.toString().contains("password")) {
                            loader!!.fragment.showPwdDialog(App.APP_DOWN_PATH + fileNameString)
                        }
                    }
                } else if (FilesImageManager.getInstance().isYulanType(
                        MyUtils.getFileType(
                            item?.new_file_name
                        )
                    )
                ) {
                    //预览doc,word,excel,ppt等文件
                    var intent = Intent(
                        loader!!.fragment.activity,
                        TbsWebviewActivity::class.java
                    )
                    // Office-type files open in TbsWebviewActivity with the local path, an empty
                    // password and a fixed title.
                    intent.putExtra("path", App.APP_DOWN_PATH + fileNameString)
                    intent.putExtra("password", "")
                    intent.putExtra("title", "文件库")
                    loader!!.fragment.startActivity(intent)
                } else if (MyUtils.getFileType(item?.new_file_name).uppercase(
                        Locale.getDefault()
                    ).contains("zip".uppercase(Locale.getDefault())) &&
                    (item?.handle_type == "pdf2jpg" || item?.handle_type =="pdf2img" || item?.handle_type =="pdfextractimage"
                        || item?.handle_type =="extractimage" || item?.handle_type == "word2img" || item?.handle_type == "ppt2img" ||  item?.handle_type == "excel2img"
                        || item?.handle_type == "cad2img")
                ) {  //说明是图片zip文件
                    // A zip produced by one of the listed image-output handle types is opened as
                    // an image set in ImageYuLanActivity.
                    val intent =
                        Intent(
                            loader!!.fragment.activity,
                            ImageYuLanActivity::class.java
                        )
                    intent.putExtra(
                        "path",
                        App.APP_DOWN_PATH + fileNameString
                    )
                    intent.putExtra("title", "预览图片")
                    intent.putExtra("password", "")
                    loader!!.fragment.startActivity(intent)
                } else if (FilesImageManager.image.uppercase(Locale.getDefault()).contains(
                        MyUtils.getFileType(item?.new_file_name).uppercase(Locale.getDefault())
                    )
                ) { //图片文件
                    // Compressed images show the local file, TIF files are refused, and other
                    // images show the remote fileurl even though a local copy exists.
                    if (item?.handle_type == "imagecompress") { //图片压缩
                        loader!!.fragment.showImageDialog(App.APP_DOWN_PATH + fileNameString)
                    } else if (MyUtils.getFileType(item?.new_file_name).uppercase(
                            Locale.getDefault()
                        ).contains("tif".uppercase(Locale.getDefault()))
                    ) {
                        //如果是tif文件，弹出提示：该文件不支持预览！
                        MyToastUtils.showToast("该文件不支持预览!")
                    } else {
                        loader!!.fragment.showImageDialog(item?.fileurl)
                    }
                } else if (".dwg".contains(MyUtils.getFileType(item?.new_file_name)) || ".dxf".contains(
                        MyUtils.getFileType(item?.new_file_name)
                    )
                ) {
                    // The test runs in reverse: it matches when the type is a substring of ".dwg"
                    // or ".dxf", so "dwg" or "dxf" in lower case, and is case sensitive.
                    MyUtils.openFile(
                        loader!!.fragment.activity,
                        File(App.APP_DOWN_PATH + fileNameString)
                    )
                } else if (FilesImageManager.video.uppercase(Locale.getDefault()).contains(
                        MyUtils.getFileType(item?.new_file_name).uppercase(
                            Locale.getDefault()
                        )
                    )
                ) { //调用系统自带的播放器
                    // Videos open in an external player through ACTION_VIEW, using the same
                    // FileProvider or file URI choice as sharing.
                    var intent = Intent(Intent.ACTION_VIEW)
                    val packageName = loader!!.fragment.activity!!.packageManager.getPackageInfo(
                        loader!!.fragment.activity!!.packageName, 0
                    ).packageName
                    var videoUri: Uri? =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {  //>=7.0
                            FileProvider.getUriForFile(
                                loader!!.fragment.activity!!,
                                packageName + ".fileprovider", File(App.APP_DOWN_PATH + fileNameString)
                            )
                        } else {
                            Uri.fromFile(File(App.APP_DOWN_PATH + fileNameString))
                        }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    // The read grant lets the receiving player open the content URI on API 24 and
                    // above.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                    intent.setDataAndType(videoUri, "video/*")
                    loader!!.fragment.startActivity(intent)
                } else {
                    // Reached when a local file exists but no branch above matches its type.
                    MyToastUtils.showToast("该文件不支持预览!")
                }
            } else {
                //本地文件不存在
                if (FilesImageManager.image.uppercase(Locale.getDefault()).contains(
                        MyUtils.getFileType(item?.new_file_name).uppercase(Locale.getDefault())
                    )
                ) { //图片文件
                    // Without a local copy, an image can still be shown from fileurl unless status
                    // is "5".
                    if (item?.status != "5") {
                        loader!!.fragment.showImageDialog(item?.fileurl)
                    } else {
                        MyToastUtils.showToast("本地文件不存在!")
                    }
                } else {
                    // Every non-image type needs a local copy to open.
                    MyToastUtils.showToast("本地文件不存在!")
                }
            }
        }

    }
}
