/*
 * Exports the images the user has checked on the preview screen. If the export label does not show
 * the zero-count text, a background thread walks activity.imageList. Each checked image is copied
 * into the save directory, announced to the media scanner, and its source deleted. Each unchecked
 * source is deleted. When the loop ends, the thread posts message 3 to activity.handler. If the
 * label does show zero, the dialog is closed and a toast says nothing was selected.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.FileUtils
import com.vallenia.R
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import java.io.File

class ImageYuLanActivityOnCreateClosure4(private val activity: ImageYuLanActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val s = activity.path.lastIndexOf("/")
        val e = activity.path.lastIndexOf(".")
        // The base name keeps its leading slash. For the path "/a/b/doc.pdf", s is 4, e is 8 and
        // s1 is "/doc", so the first target is the save path plus "/doc_0.jpg".
        var s1 = activity.path.substring(s,e)
        activity.showDialog()
        val daoChu = activity.findViewById(R.id.activity_image_yulan_daochu) as TextView
        if(daoChu.text != "保存到相册（0）") {
            Thread(Runnable {
                for ((i, bean) in activity.imageList.withIndex()){
                    val file = File(bean.url)
                    if(bean.isIscheck) {
                        //先复制到公共目录下面
                        var file2 = MyUtils.getSaveImagePath() + s1 + "_" + i.toString() + ".jpg"
                        var file1 : File = File(file2)
                        if(file1.exists()) {
                            // This runs when an earlier export already used the name:
                            // MyUtils.getNewPath is asked for another file name in the same
                            // directory.
                            file2 = MyUtils.getNewPath(MyUtils.getSaveImagePath(), s1 + "_" + i.toString() + ".jpg")
                            file1 = File(file2)
                        }
                        if(FileUtils.copyFile(bean.url,file2)) {
                            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(File(file1.path)))
                            activity.sendBroadcast(intent)
                            // The source is deleted only if the copy reported success.
                            file.delete()
                        }
                    } else {
                        file.delete()
                    }
                }
                val msg = Message()
                msg.what = 3
                activity.handler.sendMessage(msg)
            }).start()
        } else {
            activity.dismissDialog()
            MyToastUtils.showToast("没有选择文件!")
        }
    }
}
