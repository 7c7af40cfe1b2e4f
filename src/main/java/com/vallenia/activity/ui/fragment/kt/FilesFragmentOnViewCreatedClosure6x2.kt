/*
 * Binds one row of a file list to a local download folder, App.APP_DOWN_PATH, and to callbacks on
 * the owning FilesFragment. For each item it works out which local file name applies and shows
 * that name, the creation time, a size, an unread dot and a type icon. It also wires the delete,
 * rename and share buttons and the row click. Every listener captures the item and the chosen
 * newFileName. Whether that file exists, checked through fragment.checkFileExists, decides what
 * sharing and opening do: send the file or the download URL, unpack an archive, preview, show an
 * image or play a video.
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
import com.vallenia.activity.ui.activity.kt.TbsWebviewActivity
import com.vallenia.bean.FilesListBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

/**
 * The fragment is kept for its dialogs and navigation; layoutResId and data go straight to
 * BaseQuickAdapter.
 */
class FilesFragmentOnViewCreatedClosure6x2(val fragment: FilesFragment, layoutResId: Int, data: MutableList<FilesListBean.Data.mData>?) :
    BaseQuickAdapter<FilesListBean.Data.mData, BaseViewHolder>(layoutResId, data) {

    /**
     * Called for each bound row; a null item fails at the first non-null assertion below.
     */
    override fun convert(helper: BaseViewHolder?, item: FilesListBean.Data.mData?) {
        var swipemenu: SwipeMenuLayout? = helper?.getView(R.id.item_files_list1_swipemenu)
        var delete: Button? = helper?.getView(R.id.item_files_list1_delete)
        var gaiming: Button? = helper?.getView(R.id.item_files_list1_gaiming)
        var name: TextView? = helper?.getView(R.id.item_files_list1_name)
        name?.isSelected = true
        // new_file_name must be non-null, otherwise the non-null assertion throws.
        var filename1 = item?.new_file_name!!
        var filename2 = filename1.substringBeforeLast(".")
        var filetype = MyUtils.getFileType(filename1)
        // If getFileType gives "pdf" for "report.pdf" with id 12 and createtime 1600000000, this
        // builds "report_12_1600000000.pdf"; a name without a dot keeps its whole name as
        // filename2.
        var newFileName = "${filename2}_${item?.id}_${item!!.createtime}.${filetype}"
        // When no file with the built name is in the download folder, the server name is used;
        // this name may not exist locally either.
        if (!File("${App.APP_DOWN_PATH}${newFileName}").exists()) {
            newFileName = item?.new_file_name!!
        }
        name?.text = newFileName

        // A formatter is built on each bind and uses the device's default time zone.
        var simpleDateFormat1 = SimpleDateFormat("yyyy-MM-dd HH:mm")


        // createtime holds seconds, so 1600000000 becomes 1600000000000 milliseconds.
        var time = TimeUtils.millis2String(item?.createtime!! * 1000, simpleDateFormat1)
        helper?.setText(R.id.item_files_list1_time, time)
        // For these four handle types the size is read from the local file; every other type shows
        // the server's new_file_size.
        if (item?.handle_type == "pdf2zip" || item?.handle_type == "imagecompress" || item?.handle_type == "videocompress" || item?.handle_type == "pdfedit") {
            if (fragment.checkFileExists(newFileName)) {
                helper?.setText(
                    R.id.item_files_list1_size,
                    MyUtils.FormetFileSize(FileUtils.getFileLength("${App.APP_DOWN_PATH}${newFileName}"))
                )
            } else {
                // An empty size marks one of those types whose local file is missing.
                helper?.setText(R.id.item_files_list1_size, "")
            }
        } else {
            helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(item!!.new_file_size))
        }
        var readview: View? = helper?.getView(R.id.item_files_list1_read_view)
        // Only isread == 0 shows the dot; any other value hides it.
        if (item!!.isread == 0) {
            readview?.setVisibility(View.VISIBLE)
        } else {
            readview?.setVisibility(View.GONE)
        }

        delete?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                swipemenu?.quickClose()
                // layoutPosition is read when the click happens, not at bind time, so it follows
                // rows that have moved since.
                fragment.showDelDialog(item?.id, helper?.layoutPosition!!, newFileName)
            }
        })
        gaiming?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                swipemenu?.quickClose()
                // file_key must be non-null when clicked, otherwise the assertion throws.
                fragment.showReNameDialog(item?.file_key!!, helper?.layoutPosition!!)
            }
        })


        var fencxiang: ImageView? = helper?.getView(R.id.item_files_list1_fenxiang)
        // The share icon is hidden when the local file is missing and status is "5", or when it is
        // missing for the three types named below; pdfedit is not among those three, unlike in the
        // size check.
        if (!fragment.checkFileExists(newFileName) && item?.status == "5") {
            fencxiang?.setVisibility(View.GONE)
        } else {
            if (!fragment.checkFileExists(newFileName) && (item?.handle_type == "pdf2zip" || item?.handle_type == "imagecompress" || item?.handle_type == "videocompress")) {
                fencxiang?.setVisibility(View.GONE)
            } else {
                fencxiang?.setVisibility(View.VISIBLE)
            }
        }
        // With a local file this shares the file as a stream; without one it shares the item's
        // downloadurl as text.
        fencxiang?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (fragment.checkFileExists(newFileName)) {
                    // For image extensions the download folder is tried first, then
                    // MyUtils.getSaveImagePath(); the type comes from new_file_name, not
                    // newFileName.
                    var path =
                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item?.new_file_name).toUpperCase())) {
                            var path1 = "${App.APP_DOWN_PATH}${newFileName}"
                            var file1 = File(path1)
                            if (file1.exists()) {
                                path1
                            } else {
                                "${MyUtils.getSaveImagePath()}${newFileName}"
                            }
                        } else {
                            "${App.APP_DOWN_PATH}${newFileName}"
                        }
                    var uri: Uri
                    var share = Intent(Intent.ACTION_SEND)
                    // Asks PackageManager for the package name, which is used to build the
                    // "<package>.fileprovider" authority; a provider with that authority must be
                    // declared for getUriForFile to succeed.
                    val packageName =
                        fragment.activity!!.packageManager.getPackageInfo(
                            fragment.activity!!.packageName,
                            0
                        ).packageName
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri =
                                //判断版本是否在7.0以上
                            FileProvider.getUriForFile(
                                    fragment.activity!!,
                                    "${packageName}.fileprovider", File(path)
                            )
                    } else {
                        uri = Uri.fromFile(File(path))
                    }
                    share.putExtra(Intent.EXTRA_STREAM, uri)
                    // The MIME type is derived from the server name, not the local name.
                    share.setType(FilesImageManager.getInstance().getType(item?.new_file_name))
                    fragment.startActivity(Intent.createChooser(share, "分享" + newFileName + "到"))
                    // upTackPart gets the server name once the chooser has been started, in both
                    // branches.
                    fragment.upTackPart(item?.new_file_name!!)
                } else {
                    var share = Intent(Intent.ACTION_SEND)
                    var url = item?.downloadurl
                    share.putExtra(Intent.EXTRA_TEXT, url)
                    share.setType("text/plain")
                    fragment.startActivity(Intent.createChooser(share, "分享到"))
                    fragment.upTackPart(item?.new_file_name!!)
                }
            }

        })


        var layout: LinearLayout? = helper?.getView(R.id.item_files_list1_layout)
        layout?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // readFile is called only for unread items and gets the position at click time.
                if (item!!.isread == 0) {
                    fragment.readFile(item?.file_key, helper?.layoutPosition)
                }
                // Archive branch: the extension is in the yasuo list and isNoYulan2 accepts the
                // handle type; the return below keeps these items out of the preview chain.
                if (FilesImageManager.yasuo.toUpperCase()
                        .contains(MyUtils.getFileType(item?.new_file_name)
                            .toUpperCase()) && FilesImageManager.getInstance()
                        .isNoYulan2(item?.handle_type)
                ) {
                    // For "plans_7_1600000000.zip" this gives APP_DOWN_PATH +
                    // "plans_7_1600000000".
                    var dirName = "${App.APP_DOWN_PATH}${newFileName.substring(0, newFileName.lastIndexOf("."))}"
                    var file1 = File(dirName)
                    var file2 = File("${App.APP_DOWN_PATH}${newFileName}")
                    if (fragment.checkFileExists(newFileName)) {
                        // A folder already unpacked is opened again without unpacking a second
                        // time.
                        if (file1.exists()) {
                            fragment.gotoCad(dirName)
                        } else {
                            // On API 24+ a failed unZipFiles shows a failure toast and does not
                            // navigate; the older path has no catch, so its toast and gotoCad run
                            // only if upZipFile returns normally.
                            if (Build.VERSION.SDK_INT >= 24) {
                                try {
                                    MyUtils.unZipFiles(file2, dirName)
                                    MyToastUtils.showToast("解压成功!")
                                    fragment.gotoCad(dirName)
                                } catch (e: java.lang.Exception) {
                                    MyToastUtils.showToast("解压失败!")
                                }
                            } else {
                                MyUtils.upZipFile(
                                    File("${App.APP_DOWN_PATH}${newFileName}"),
                                    dirName
                                )
                                MyToastUtils.showToast("解压成功!")
                                fragment.gotoCad(dirName)
                            }

                        }
                    } else {
                        // An unpacked folder can still be opened after its archive has been
                        // removed.
                        if (file1.exists()) {
                            fragment.gotoCad(dirName)
                        } else {
                            MyToastUtils.showToast("本地文件不存在!")
                        }
                    }

                    return
                }
                // The order of checks matters: any extension that isYulanType accepts never
                // reaches the image or video branches below.
                if (fragment.checkFileExists(newFileName)) {
                    if (FilesImageManager.getInstance().isYulanType(
                            MyUtils.getFileType(
                                item?.new_file_name
                            )
                        )
                    ) {
                        var intent = Intent(fragment.activity, TbsWebviewActivity::class.java)
                        intent.putExtra("path", "${App.APP_DOWN_PATH}${newFileName}")
                        intent.putExtra("password", "")
                        intent.putExtra("title", "文件库")
                        fragment.startActivity(intent)
                    } else if (MyUtils.getFileType(item?.new_file_name).toUpperCase().contains(
                            "zip".toUpperCase()
                        ) && (item?.handle_type == "pdf2jpg" || item?.handle_type == "pdf2img" || item?.handle_type == "pdfextractimage" || item?.handle_type == "extractimage" || item?.handle_type == "word2img" || item?.handle_type == "ppt2img" || item?.handle_type == "excel2img")
                    ) {
                        // Zip files produced by these image-export handle types are passed whole
                        // to ImageYuLanActivity.
                        var intent1 = Intent(fragment.activity, ImageYuLanActivity::class.java)
                        intent1.putExtra("path", "${App.APP_DOWN_PATH}${newFileName}")
                        intent1.putExtra("title", "预览图片")
                        intent1.putExtra("password", "")
                        fragment.startActivity(intent1)
                    } else if (FilesImageManager.image.toUpperCase().contains(
                            MyUtils.getFileType(
                                item?.new_file_name
                            ).toUpperCase()
                        )
                    ) {
                        // This is a substring check, so any extension containing "TIF", such as
                        // "TIFF", is refused.
                        if (MyUtils.getFileType(item?.new_file_name).toUpperCase().contains(
                                "tif".toUpperCase()
                            )
                        ) {
                            MyToastUtils.showToast("该文件不支持预览!")
                        } else {
                            if (item?.handle_type == "imagecompress") {
                                // Only imagecompress shows the local file; other image types show
                                // the server fileurl even when a local copy exists.
                                fragment.showImageDialog(App.APP_DOWN_PATH + newFileName)
                            } else {
                                fragment.showImageDialog(item?.fileurl)
                            }
                        }
                    } else if (FilesImageManager.video.toUpperCase().contains(
                            MyUtils.getFileType(
                                item?.new_file_name
                            ).toUpperCase()
                        )
                    ) {
                        val intent = Intent(Intent.ACTION_VIEW)
                        var packageName =
                            fragment.activity!!.packageManager.getPackageInfo(
                                fragment.activity!!.packageName,
                                0
                            ).packageName
                        var uri: Uri
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri =
                                    //判断版本是否在7.0以上
                                FileProvider.getUriForFile(
                                        fragment.activity!!,
                                        packageName + ".fileprovider", File(App.APP_DOWN_PATH + newFileName)
                                )
                        } else {
                            uri = Uri.fromFile(File(App.APP_DOWN_PATH + newFileName))
                        }
                        // NEW_TASK|CLEAR_TASK start the player in a fresh task, and the read grant
                        // lets it open the content URI.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.setDataAndType(uri, "video/*");
                        fragment.startActivity(intent)
                    } else {
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                } else {
                    // Without a local file, only images can still be shown, from fileurl, and only
                    // when status is not "5".
                    if (FilesImageManager.image.toUpperCase().contains(
                            MyUtils.getFileType(
                                item?.new_file_name
                            ).toUpperCase()
                        )
                    ) {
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

        })

        var image: ImageView? = helper?.getView<ImageView>(R.id.item_files_list1_image)

        // The icon depends on the extension and on the fragment's moshi value.
        image?.setImageDrawable(
            FilesImageManager.getInstance().getFileImage(
                fragment.activity,
                MyUtils.getFileType(item?.new_file_name),
                fragment.moshi
            )
        )

    }
}
