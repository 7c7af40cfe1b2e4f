package com.vallenia.activity.ui.activity.kt

import android.app.AlertDialog
import android.os.Bundle
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.SDCardUtils
import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.ImageLoadUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.MyRecyclerViewDivider
import com.mcxtzhang.swipemenulib.SwipeMenuLayout

import java.io.File
import java.text.SimpleDateFormat

/**
 * 列出所传目录下的文件（不含文件夹）
 */
class CadListActivity : BaseActivity<BasePresent>() {
    /**
     * Created on the first image tap and reused afterwards, so every later tap re-shows the same
     * dialog instance.
     */
    var imageDialog: AlertDialog? = null
    var path: String = ""
    /**
     * Raw directory listing including subdirectories; only read to build newFileList.
     */
    var AllFileList: MutableList<File> = ArrayList<File>()
    /**
     * Backing list for the adapter, filled once in onCreate before the adapter is set, so the rows
     * do not change after that.
     */
    var newFileList: MutableList<File> = ArrayList<File>()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_cad_list)
        //状态栏高度
        findViewById<View>(R.id.layout_status_height).getLayoutParams().height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_cad_list_back).setOnClickListener(object : View.OnClickListener {
        override fun onClick(p0: View?) {
        finish()
        }
        })
        path = intent.getStringExtra("path")

       var  file = File(path)
        // If the path is missing or names a file rather than a directory, only the toast is shown
        // and newFileList stays empty, so the list has no rows while the header still shows the
        // path.
        if (file.exists()&&file.isDirectory) {
            AllFileList = file.listFiles().toMutableList()
            // For example, a directory holding a.dwg, b.png and a subfolder docs leaves
            // newFileList with a.dwg and b.png.
            for (filechild in AllFileList) {
                //文件夹不需要
                if (!filechild.isDirectory) {
                    newFileList.add(filechild)
                }
            }
        } else {
            MyToastUtils.showToast("文件不存在!")
        }

        val layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_cad_list_rv).setLayoutManager(layoutManager)
        //下划线
        findViewById<RecyclerView>(R.id.activity_cad_list_rv).addItemDecoration(MyRecyclerViewDivider(this,0, ConvertUtils.dp2px(1f), ContextCompat.getColor(applicationContext!!, R.color.theme_bg)))
        // convert runs on every bind, so the click listeners set inside it are replaced whenever a
        // recycled row is bound to another file.
        findViewById<RecyclerView>(R.id.activity_cad_list_rv).setAdapter(object : BaseQuickAdapter<File,BaseViewHolder>(R.layout.item_files_list1, newFileList) {
            override fun convert(holder: BaseViewHolder?, item: File?) {

                holder?.setText(R.id.item_files_list1_name, item?.getName())
                val instance1 = SimpleDateFormat("yyyy-MM-dd HH:mm")

                holder!!.setText(R.id.item_files_list1_time,  TimeUtils.millis2String(item!!.lastModified(), instance1))
                // Swiping is turned off, so the swipe menu in the row layout never opens on this
                // screen.
                holder?.getView<SwipeMenuLayout>(R.id.item_files_list1_swipemenu)!!.setSwipeEnable(false)
                holder?.setText(R.id.item_files_list1_size,  MyUtils.FormetFileSize(item.length()))

                holder?.getView<ImageView>(R.id.item_files_list1_image)?.setImageDrawable(FilesImageManager.getInstance()
                        .getFileImage(this@CadListActivity,MyUtils.getFileType(item.getName()),1))

                //分享
                holder?.getView<ImageView>(R.id.item_files_list1_fenxiang)!!.setVisibility(View.GONE)

                holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnClickListener(object :
                    View.OnClickListener {
                    override fun onClick(p0: View?) {
                        // Case-insensitive substring test: the file's type must occur somewhere
                        // inside FilesImageManager.image, e.g. type "png" matches if that string
                        // contains "PNG" in any case.
                        if (FilesImageManager.image.toUpperCase().contains(MyUtils.getFileType(item.getName()).toUpperCase())) {
                            showImageDialog(item.getAbsolutePath())
                        } else {
                            // Same substring test against "HTML", so any type containing those
                            // letters counts as a web page and is not opened.
                            if (MyUtils.getFileType(item.getAbsolutePath()).toUpperCase().contains("html".toUpperCase())) {
                                //网页文件
                                MyToastUtils.showToast("请长按复制到浏览器打开!")
                            } else {
                                // Any other type is handed to MyUtils.openFile with a new File for
                                // the same absolute path.
                                MyUtils.openFile(this@CadListActivity,File( item.getAbsolutePath()))
                            }
                        }
                    }

                })
                holder?.getView<LinearLayout>(R.id.item_files_list1_layout)?.setOnLongClickListener(object :
                    View.OnLongClickListener {
                    // Returns true for every file, so the long press is consumed even when nothing
                    // is copied for non-html files.
                    override fun onLongClick(p0: View?): Boolean {
                        //复制
                        if (MyUtils.getFileType(item.getAbsolutePath()).toUpperCase()
                                .contains("html".toUpperCase())
                        ) {
                            //网页文件
                            MyUtils.copy("file://" + item.getAbsolutePath())

                        }
                        return true
                    }

                })
            }

        })
        // The SD card root from SDCardUtils is replaced with a display label in the shown path;
        // the match is case-sensitive since ignoreCase is false.
        findViewById<TextView>(R.id.activity_cad_list_hint).setText("文件夹路径:" + path.replace(SDCardUtils.getSDCardPathByEnvironment(), "手机存储",false))
    }

    // 展示点击的图片
    fun showImageDialog(path: String?) {
        // Built only once; later calls skip creation and rebuild the content on the existing
        // dialog.
        if (imageDialog == null) {
            imageDialog = AlertDialog.Builder(this).create()
        }
        // The window content is set after show() because an AlertDialog installs its own layout
        // when first shown, which would overwrite a layout set earlier.
        imageDialog?.show()
        imageDialog?.setCanceledOnTouchOutside(true)
        imageDialog?.setCancelable(true)
        // After show() the window is expected to exist; if it is null the elvis branch throws
        // NullPointerException instead of continuing.
        val window: Window = imageDialog?.window ?: throw NullPointerException()
        window.setContentView(R.layout.dialog_big_image)
        window.setBackgroundDrawableResource(R.color.transparency)
        // 清除 FLAG_NOT_FOCUSABLE 和 FLAG_ALT_FOCUSABLE_IM
        window.clearFlags(131080)
        val image =
            window.findViewById<ImageView>(R.id.dialog_big_image_image)
        val left =
            window.findViewById<View>(R.id.view_left)
        val right =
            window.findViewById<View>(R.id.view_right)
        // The two side views, like the image below, all dismiss the dialog, so a tap anywhere on
        // the layout closes the preview.
        left.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                imageDialog?.dismiss()
            }
        })
        right.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                imageDialog?.dismiss()
            }
        })
        ImageLoadUtils.loadImage(path, image, R.drawable.weizhi)
        image.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                imageDialog?.dismiss()
            }
        })

    }

    /**
     * BaseActivity requires a presenter; this screen returns a plain BasePresent.
     */
    override fun createPresenter(): BasePresent {
        return BasePresent()
    }
}
