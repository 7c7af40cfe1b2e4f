/*
 * Binds each row of the home-page file list. Each row gets the file name, its time, its formatted
 * size and an icon for its type, plus a click handler on the row layout. A click opens the local
 * copy in PDFViewerActivity, but only when the fragment finds the file locally and the item's path
 * has a PDF type. Other cases show a toast. If preparing the PDF throws an error whose message
 * mentions a password, the hosting BaseActivity asks for one, and its callback opens the viewer
 * with that password.
 */
package com.vallenia.activity.ui.fragment.kt

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.activity.ui.activity.kt.PDFViewerActivity
import com.vallenia.base.BaseActivity
import com.vallenia.bean.FileInForBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.mcxtzhang.swipemenulib.SwipeMenuLayout
import android.content.Intent
import java.text.SimpleDateFormat

class HomePageFragmentInitClosure constructor(private val fragment: HomePageFragment,layout: Int, data: MutableList<FileInForBean>?) : BaseQuickAdapter<FileInForBean, BaseViewHolder>(layout,data) {
    override fun convert(helper: BaseViewHolder?, item: FileInForBean?) {

        var mSwipeLayout= helper?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)


        //file name
        var mName=helper?.getView<TextView>(R.id.item_files_list1_name)
        // Selection lets a marquee-ellipsized TextView scroll long names, if the layout enables
        // marquee.
        mName?.isSelected=true

        // Name and time are required here: a null in either throws while the row binds.
        var filename=item!!.name!!
        var mFileType=filename.substringBeforeLast(".")
        var type=MyUtils.getFileType(filename)
        mName?.text=filename

        //time
        var mTime=  SimpleDateFormat("yyyy-MM-dd HH:mm");
        // The time is in seconds, and multiplying by 1000 gives milliseconds (1600000000 becomes
        // 1600000000000). It is then formatted as yyyy-MM-dd HH:mm.
        var time=TimeUtils.millis2String(item!!.time!!*1000,mTime)
        helper?.setText(R.id.item_files_list1_time,time)

        //size
        var mSize=MyUtils.FormetFileSize(item!!.size)
        helper?.setText(R.id.item_files_list1_size,mSize)

        helper?.getView<LinearLayout>(R.id.item_files_list1_layout)
            ?.setOnClickListener {
                MyLogUtils.testLog("name1111:"+App.APP_DOWN_PATH+filename)

                // Only a file already present locally is opened; nothing is downloaded here.
                if (fragment.checkFileExists(filename)){//本地有文件
                    // The type comes from the item's path, not its name. It is upper-cased so that
                    // pdf in any letter case matches.
                    var  fileType=MyUtils.getFileType(item?.path)
                    var type=fileType.toUpperCase()
                    if (type.contains("PDF")){
                        try {
                            // Runs before the viewer starts. If it throws, the viewer is not
                            // started and the catch block decides what happens next.
                            fragment.InsertImageDOM(App.APP_DOWN_PATH+filename,"")
                            var intent= Intent(fragment.activity,PDFViewerActivity::class.java)
                            intent.putExtra("path",App.APP_DOWN_PATH+filename)
                            intent.putExtra("password","")
                            fragment.startActivity(intent)
                        }catch (ignored:Exception){
                            // Only failures whose message contains "password" lead to the password
                            // dialog. Other failures end without feedback.
                            if (ignored.message.toString().contains("password")){
                                (fragment.activity as BaseActivity<*>).showPdfPwdDialog(App.APP_DOWN_PATH+filename) { pwd ->
                                    fragment.startActivity(Intent(fragment.activity,PDFViewerActivity::class.java).putExtra("path",App.APP_DOWN_PATH+filename).putExtra("password",pwd))
                                }
                            }
                        }
                    }else{
                        MyToastUtils.showToast("该文件不支持预览!")
                    }
                }else{
                    MyToastUtils.showToast("本地文件不存在!")
                }




            }

        // The icon uses the type of the file name, while the click handler uses the type of the
        // path.
        helper?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(FilesImageManager.getInstance().getFileImage(fragment.activity,MyUtils.getFileType(item?.name),1))

    }

}
