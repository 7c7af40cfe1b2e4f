/*
 * Shows the images inside a zip archive as a selectable three-column grid. onCreate reads the
 * archive path from the intent, deletes any earlier extraction folder and unzips on a background
 * thread. That thread fills imageList through the handler, then sends message 1, which attaches
 * mAdapter and reveals the grid. Each ImageToPdfBean's isIscheck flag holds the selection; the
 * select-all button, the per-item checkbox listener and the preview button all read or write it.
 * onDestroy deletes the extracted folder again.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v7.widget.GridLayoutManager
import android.view.View

import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.ZipUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.adapter.ImageYuLanAdapter
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.BitMapImageBean
import com.vallenia.bean.ImageToPdfBean
import com.vallenia.utils.MyLogUtils
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.RecycleGridDivider
import com.google.gson.Gson

import java.io.File

import kotlinx.android.synthetic.main.activity_image_yu_lan.*

class ImageYuLanActivity : BaseActivity<BasePresent>(), ImageYuLanAdapter.OnItemClickListener {

    var rootfile: File? = null // 图片存储位置

    // Entries of the extraction folder, replaced by the background thread once unzipping finishes.
    var files: MutableList<File> = ArrayList()

    var files2: MutableList<Bitmap> = ArrayList()

    override fun createPresenter(): BasePresent? {
        return BasePresent()
    }

    var imageList: MutableList<ImageToPdfBean> = ArrayList()

    var imageList2: MutableList<BitMapImageBean> = ArrayList()

    var mAdapter: BaseQuickAdapter<ImageToPdfBean, BaseViewHolder>? = null

    var mAdapter2: BaseQuickAdapter<BitMapImageBean, BaseViewHolder>? = null

    var mAdapter3: ImageYuLanAdapter? = null

    var path = ""

    // The JVM getter is renamed so this String property does not clash with Activity.getTitle().
    @get:JvmName("getTitle_2")
    var title = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_image_yu_lan)
        path = intent.getStringExtra("path")

        layout_status_height.layoutParams.height = MyUtils.getStatusBarHeight(this)
        // Example: path "/sdcard/d/pics.zip" gives substring "/pics", so the folder is
        // APP_DOWN_PATH + "/pics". The path must contain a '.' after its last '/'; otherwise
        // substring throws.
        val rootdir: String = App.APP_DOWN_PATH + path.substring(
                path.lastIndexOf("/"),
                path.lastIndexOf(".")
        ) // 分割图片zip包的名字获得图片存储文件夹的路径

        rootfile = File(rootdir) // 图片存储位置
        val unzipRunnable = Runnable {
            val file = File(path)
            // From Android N the MyUtils unzip is used, and a failure sends message 2 and stops
            // the thread before any listing. Older versions use ZipUtils with no catch.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    MyUtils.unZipFiles(
                            file,
                            rootdir
                    )
                } catch (e: Exception) {
                    MyLogUtils.testLog("解压失败")
                    handler.sendEmptyMessage(2)
                    return@Runnable
                }
            } else {
                ZipUtils.unzipFile(
                        path,
                        rootdir
                ) // 解压图片zip包
            }
            // Every entry of the folder becomes a bean, and each one starts checked, so the
            // initial save count equals the file count.
            files = rootfile!!.listFiles().toMutableList()
            val beans: MutableList<ImageToPdfBean> = ArrayList()
            for (f in files) {
                val bean = ImageToPdfBean()
                bean.url = f.absolutePath
                bean.isIscheck = true
                beans.add(bean)
            }
            // imageList is only touched on the main thread. This post is queued before message 1,
            // so the list is already filled when message 1 binds the adapter.
            handler.post { imageList.addAll(beans) }

            val message = Message()
            message.what = 1
            handler.sendMessage(message)
        }
        // Clearing the old extraction first keeps files from an earlier run out of the listing. It
        // must happen before the thread starts.
        if (rootfile!!.exists()) {
            deleteDirectory(rootfile!!)
        }
        Thread(unzipRunnable).start()
        // 直接读取压缩包内图片，此任务未被启动
        Runnable {
            try {
                files2 = MyUtils.readGuidePic(path)

                files2.forEach {
                    val bean = BitMapImageBean()
                    bean.bytes = ConvertUtils.bitmap2Bytes(it, Bitmap.CompressFormat.JPEG)
                    bean.setCheck(true)
                    imageList2.add(bean)
                }

                val message = Message()
                message.what = 1
                handler.sendMessage(message)
            } catch (e: Exception) {
                val message = Message()
                message.what = 2
                handler.sendMessage(message)
            }
        }

        activity_image_yulan_back.setOnClickListener {
            this@ImageYuLanActivity.finish()
        }

        val lm = GridLayoutManager(
                this,
                3
        )

        activity_image_yulan_rv.layoutManager = lm

        activity_image_yulan_rv.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(8F)))

        activity_image_yulan_quanxuan.setOnClickListener {
            // The toggle state is read from the button text. "全选" means select all, and any other
            // text clears every check and resets the counter to 0.
            if (activity_image_yulan_quanxuan.text == "全选") {
                activity_image_yulan_daochu.text = "保存到相册（${imageList.size}）"
                activity_image_yulan_quanxuan.text = "取消全选"

                imageList.forEach {
                    it.isIscheck = true
                }

                mAdapter?.setNewData(imageList)
            } else {
                activity_image_yulan_daochu.text = "保存到相册（0）"
                activity_image_yulan_quanxuan.text = "全选"

                imageList.forEach {
                    it.isIscheck = false
                }

                mAdapter?.setNewData(imageList)
            }
        }

        // Created here but attached to the RecyclerView only when message 1 arrives. Until then,
        // select-all only updates the beans and the label.
        mAdapter = ImageYuLanActivityOnCreateClosure3(
                this,
                R.layout.item_image_yulan,
                imageList
        )

        activity_image_yulan_daochu.setOnClickListener(
                ImageYuLanActivityOnCreateClosure4(
                        this
                )
        )

        activity_image_yulan_yulan.setOnClickListener {

            // Only checked beans are sent, serialized as JSON under "data". If none are checked, a
            // toast is shown instead.
            val mimageList: MutableList<ImageToPdfBean> = ArrayList()

            imageList.forEach {
                if (it.isIscheck) {
                    mimageList.add(it)
                }
            }

            if (mimageList.size > 0) {
                startActivity(
                        Intent(
                                this@ImageYuLanActivity,
                                ImageDetailsActivity::class.java
                        ).apply {
                            putExtra(
                                    "data",
                                    Gson().toJson(mimageList)
                            )
                        }
                )
            } else {
                MyToastUtils.showToast("请先选择要预览的图片!")
            }


        }
    }

    // Built during activity construction, so it uses the main looper. Message 1 means the unzip
    // succeeded, 2 means it failed, and 3 means the export finished and closes the screen.
    val handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            when (msg?.what) {
                1 -> {
                    activity_image_yulan_rv.adapter = mAdapter
                    mAdapter?.setNewData(imageList)
                    activity_image_yulan_daochu.text = "保存到相册（${imageList.size}）"
                    MyToastUtils.showToast("解压成功!")

                    this@ImageYuLanActivity.activity_image_yulan_hint.visibility = View.GONE
                    this@ImageYuLanActivity.activity_image_yulan_rv.visibility = View.VISIBLE

                }
                2 -> {
                    dismissDialog()
                    MyToastUtils.showToast("解压失败!")
                }
                3 -> {
                    dismissDialog()
                    MyToastUtils.showToast("导出完成!")
                    finish()
                }
            }
        }
    }

    override fun onItemClick(position: Int) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // rootfile is set in onCreate before any thread starts, so the !! relies on onCreate
        // having run.
        deleteDirectory(rootfile!!)
        imageList.clear()
        mAdapter?.setNewData(ArrayList())
        mAdapter?.notifyDataSetChanged()
    }

    // Only the direct children are deleted before the folder itself. A non-empty subfolder fails
    // to delete, and then so does the parent.
    fun deleteDirectory(tempFile: File) {
        if (!tempFile.exists()) return
        if (tempFile.isDirectory) {
            val files = tempFile.listFiles()
            for (f in files) {
                f.delete()
            }
            tempFile.delete()
        } else {
            tempFile.delete()
        }
    }

}
