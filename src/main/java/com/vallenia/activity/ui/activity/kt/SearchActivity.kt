/*
 * Searches four fixed folders for files whose names contain the typed keyword and lists them
 * newest first; tapping a row opens PDFs in PDFViewerActivity and previewable types in
 * TbsWebviewActivity. The adapter is bound once to fileList, and search refills that same list and
 * calls notifyDataSetChanged.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils

import java.io.File
import java.text.SimpleDateFormat

/**
 * 搜索：按文件名搜索本App下载目录和微信、QQ、钉钉接收目录里的文件，点击打开
 */
class SearchActivity : BaseActivity<BasePresent>() {
    var fileList: MutableList<File> = ArrayList()

    override fun createPresenter(): BasePresent = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        findViewById<ImageView>(R.id.activity_search_back).setOnClickListener { finish() }
        val recyclerView = findViewById<RecyclerView>(R.id.activity_search_rv)
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter keeps a reference to fileList, so search must change this list rather than
        // assign a new one.
        recyclerView.adapter = object : BaseQuickAdapter<File, BaseViewHolder>(R.layout.item_home_files_list1, fileList) {
            override fun convert(helper: BaseViewHolder?, item: File?) {
                val file = item!!
                helper?.setText(R.id.item_files_list1_name, file.name)
                helper?.setText(R.id.item_files_list1_time, TimeUtils.millis2String(file.lastModified(), SimpleDateFormat("yyyy-MM-dd HH:mm")))
                helper?.setText(R.id.item_files_list1_size, MyUtils.FormetFileSize(file.length()))
                helper?.getView<ImageView>(R.id.item_files_list1_image)
                    ?.setImageDrawable(FilesImageManager.getInstance().getFileImage(this@SearchActivity, MyUtils.getFileType(file.name), 1))
                helper?.itemView?.setOnClickListener { openFile(file) }
            }
        }
        findViewById<TextView>(R.id.activity_search_seek).setOnClickListener { search() }
        // Both the search button and the keyboard's search action call search; returning false
        // leaves the action to default handling as well.
        findViewById<EditText>(R.id.activity_search_edit).setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                search()
            }
            false
        }
    }

    fun search() {
        val edit = findViewById<EditText>(R.id.activity_search_edit)
        val keyWord = edit.text.toString().trim()
        MyUtils.hideKeyboard(edit)
        // A blank or whitespace-only keyword stops with a toast and leaves the previous results on
        // screen.
        if (keyWord.isEmpty()) {
            MyToastUtils.showToast("请输入文件名!")
            return
        }
        fileList.clear()
        // Only the top level of each folder is scanned; a missing folder gives null from listFiles
        // and is skipped. Matching ignores case, so "Rep" finds "report.pdf".
        for (dir in arrayOf(App.APP_DOWN_PATH, App.WEIXIN_DOWN_PATH2, App.QQ_DOWN_PAHT2, App.DINGDING_DOWN_PATH)) {
            File(dir).listFiles()?.filter { it.isFile && it.name.contains(keyWord, true) }?.let { fileList.addAll(it) }
        }
        // Newest modification time first.
        fileList.sortByDescending { it.lastModified() }
        findViewById<TextView>(R.id.activity_search_nofile).visibility = if (fileList.isEmpty()) View.VISIBLE else View.GONE
        findViewById<RecyclerView>(R.id.activity_search_rv).adapter?.notifyDataSetChanged()
    }

    //PDF用PDFViewerActivity打开，文档类用TbsWebviewActivity预览
    fun openFile(file: File) {
        val type = MyUtils.getFileType(file.name)
        // The type is uppercased before the PDF check; other files need a dot in the name and a
        // type accepted by isYulanType, otherwise a toast is shown and nothing opens.
        val intent = if (type.toUpperCase().contains("PDF")) {
            Intent(this, PDFViewerActivity::class.java)
        } else if (file.name.contains(".") && FilesImageManager.getInstance().isYulanType(type)) {
            Intent(this, TbsWebviewActivity::class.java).putExtra("title", "文件库")
        } else {
            MyToastUtils.showToast("该文件不支持预览!")
            return
        }
        // Both viewers get the path and an empty password.
        intent.putExtra("path", file.path)
        intent.putExtra("password", "")
        startActivity(intent)
    }
}
