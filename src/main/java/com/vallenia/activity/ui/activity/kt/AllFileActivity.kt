/*
 * Browses folders on shared storage, listing subfolders and the files that match the type passed
 * in the intent. showDir is the single way to change folder: it updates rootFile, rootPath, the
 * path label and the adapter data, then switches between the list and the empty view. Back
 * navigation climbs to the parent folder until the starting path is reached. showPwdDialog sends a
 * FileInForBean on to PDFEditActivity and closes this screen.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.SDCardUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.FileInForBean
import com.vallenia.utils.MyUtils

import java.io.File

/**
 * 浏览手机存储的文件夹，列出文件夹和所选类型的文件，选中文件后进入编辑
 */
class AllFileActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent = BasePresent()

    /**
     * This is the current folder. onBackPressed compares it with the storage root to know when to
     * stop climbing.
     */
    var rootPath = SDCardUtils.getSDCardPathByEnvironment()
    var rootFile: File? = null
    var allFileList: MutableList<File> = ArrayList()
    var fileList: MutableList<File> = ArrayList()
    var mAdapter: BaseQuickAdapter<File, BaseViewHolder>? = null
    var title_2 = ""
    var type = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_all_file)
        type = intent.getStringExtra("type") ?: ""
        title_2 = intent.getStringExtra("title") ?: ""
        findViewById<RecyclerView>(R.id.activity_all_file_rv).layoutManager = LinearLayoutManager(this)
        // The adapter is attached before showDir runs, so the first setNewData has a target;
        // fileList here is only the initial empty list.
        mAdapter = AllFileActivityOnCreateClosure2(this, R.layout.item_all_files_list, fileList)
        findViewById<RecyclerView>(R.id.activity_all_file_rv).adapter = mAdapter
        showDir(File(rootPath))
    }

    private fun showDir(dir: File) {
        rootFile = dir
        rootPath = dir.absolutePath
        findViewById<TextView>(R.id.activity_all_file_path).text = rootPath
        // listFiles returns null for an unreadable folder, and that case shows as empty.
        allFileList = dir.listFiles()?.toMutableList() ?: mutableListOf()
        fileList = getTypeList(allFileList)
        mAdapter?.setNewData(fileList)
        findViewById<RecyclerView>(R.id.activity_all_file_rv).visibility = if (fileList.size > 0) View.VISIBLE else View.GONE
        findViewById<LinearLayout>(R.id.activity_all_file_text).visibility = if (fileList.size > 0) View.GONE else View.VISIBLE
    }

    // 文件夹和所选类型的文件，文件夹在前
    fun getTypeList(list: MutableList<File>): MutableList<File> {
        // The "pdfedit" type matches .pdf files, and the suffix comparison ignores case. Hidden
        // entries are dropped, while folders are always kept.
        val suffix = if (type == "pdfedit") "pdf" else type
        // Folders sort first because false orders before true, then names sort case-insensitively.
        // With type pdfedit, [b.PDF, A/, a.txt, .x] becomes [A/, b.PDF].
        return list.filter { !it.isHidden && (it.isDirectory || MyUtils.getFileType(it.name).equals(suffix, true)) }
            .sortedWith(compareBy<File>({ !it.isDirectory }, { it.name.lowercase() })).toMutableList()
    }

    // 返回上一级文件夹，已在根目录时退出
    override fun onBackPressed() {
        val parent = rootFile?.parentFile
        // At the starting path, or when there is no parent, back leaves the screen normally.
        if (rootPath != SDCardUtils.getSDCardPathByEnvironment() && parent != null) {
            showDir(parent)
        } else {
            super.onBackPressed()
        }
    }

    // 打开 pdf 检查是否需要密码，需要时抛出异常
    fun InsertImageDOM(path: String?, pwd: String) {
        // The reader is closed at once; to the caller, only whether the constructor throws
        // matters.
        PdfReader(path, pwd.toByteArray(Charsets.UTF_8)).close()
    }

    fun showPwdDialog(bean: FileInForBean) {
        showPdfPwdDialog(bean.path) { pwd ->
            startActivity(Intent(this, PDFEditActivity::class.java).putExtra("data", Gson().toJson(bean)).putExtra("password", pwd)
                .putExtra("title", title_2).putExtra("type", type).putExtra("path", bean.path))
            // finish removes this screen, so back from the editor does not return here.
            finish()
        }
    }
}
