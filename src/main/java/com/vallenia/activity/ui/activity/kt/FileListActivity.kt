/*
 * Scans local folders for files of the type passed in the intent, lists them by source tab and
 * opens the chosen one in PDFEditActivity. onCreate reads the extras, then a background thread
 * fills the FilePwdBean lists and signals the handler. Tab clicks set selectMuLu and pass one of
 * the prepared FileInForBean lists to upDataList, which sorts it in place and installs a fresh
 * adapter over it. Opening goes through startEdit, with an empty password or one entered in the
 * password dialog.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.gson.Gson
import com.itextpdf.text.pdf.PdfReader
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.FileInForBean
import com.vallenia.bean.FilePwdBean
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.MyUtils

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import java.io.File
import java.util.Collections

/**
 * 选择本地文件：列出本App、微信、QQ、钉钉下载目录中所选类型的文件（全部 / 微信 / QQ），选中后进入编辑
 */
class FileListActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent = BasePresent()

    // 扫描结果，由 handler 按消息整理
    var files: MutableList<FilePwdBean> = ArrayList()
    var files2: MutableList<FilePwdBean> = ArrayList()
    var files4: MutableList<FilePwdBean> = ArrayList()
    var files5: MutableList<FilePwdBean> = ArrayList()
    var files6: MutableList<FilePwdBean> = ArrayList()
    var files7: MutableList<FilePwdBean> = ArrayList()
    var fileInForList2: MutableList<FileInForBean> = ArrayList()
    var fileInForList3: MutableList<FileInForBean> = ArrayList()
    var fileInForList5: MutableList<FileInForBean> = ArrayList()
    var fileInForList6: MutableList<FileInForBean> = ArrayList()
    var fileInForList7: MutableList<FileInForBean> = ArrayList()
    var fileInForList8: MutableList<FileInForBean> = ArrayList()
    var appFileList: MutableList<FileInForBean> = ArrayList()
    var wxFileList: MutableList<FileInForBean> = ArrayList()
    var qqFileList: MutableList<FileInForBean> = ArrayList()
    var ddFileList: MutableList<FileInForBean> = ArrayList()
    var allFileList: MutableList<FileInForBean> = ArrayList()
    var showList: MutableList<FileInForBean> = ArrayList()

    var selectMuLu = 1 // 1全部 2微信 3QQ 4钉钉
    var mAdapter: BaseQuickAdapter<FileInForBean, BaseViewHolder>? = null
    var title_2 = ""
    var type = ""
    var isFileMerge = false // 多选模式（合并、批量）
    var isPiLiang = false
    var fileNumber = 10 // 最多可选文件数
    var jiduTodayCishu = -1 // 今日剩余次数，-1 未获取

    // 已选中的文件数
    val dataNumber: Int
        get() = showList.count { it.isCheck }

    /**
     * Built with this activity; it receives the message codes sent by the scanning thread in
     * onCreate.
     */
    val handler = FileListActivityHandlerClosure(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list)
        // Missing extras become empty strings, so type is never null when getFiles compares
        // against it.
        type = intent.getStringExtra("type") ?: ""
        title_2 = intent.getStringExtra("title") ?: ""
        findViewById<RecyclerView>(R.id.activity_file_list_rv).layoutManager = LinearLayoutManager(this)
        findViewById<TextView>(R.id.activity_file_list_all_texts).setOnClickListener { selectMuLu = 1; upDataList(allFileList) }
        findViewById<TextView>(R.id.activity_file_list_weixin_text).setOnClickListener { selectMuLu = 2; upDataList(wxFileList) }
        findViewById<TextView>(R.id.activity_file_list_qq_text).setOnClickListener { selectMuLu = 3; upDataList(qqFileList) }
        showDialog()
        // The scan runs off the main thread behind showDialog: APP_DOWN_PATH is walked into files2
        // and signalled with 2, then WEIXIN_DOWN_PATH2, QQ_DOWN_PAHT2 and DINGDING_DOWN_PATH are
        // all walked into the shared files4, after which 4 and then 3 are sent.
        Thread {
            getFiles(File(App.APP_DOWN_PATH), files2)
            handler.sendEmptyMessage(2)
            getFiles(File(App.WEIXIN_DOWN_PATH2), files4)
            getFiles(File(App.QQ_DOWN_PAHT2), files4)
            getFiles(File(App.DINGDING_DOWN_PATH), files4)
            handler.sendEmptyMessage(4)
            handler.sendEmptyMessage(3)
        }.start()
    }

    // 递归找出目录下所选类型的文件
    private fun getFiles(dir: File, list: MutableList<FilePwdBean>) {
        // A null from listFiles (missing or unreadable folder) ends only this call, so the outer
        // recursion continues; subfolders are walked depth-first, and names match by a
        // case-insensitive compare of MyUtils.getFileType with type, where "pdfedit" is matched as
        // "pdf".
        for (f in dir.listFiles() ?: return) {
            if (f.isDirectory) {
                getFiles(f, list)
            } else if (MyUtils.getFileType(f.name).equals(if (type == "pdfedit") "pdf" else type, true)) {
                val bean = FilePwdBean()
                bean.file = f
                list.add(bean)
            }
        }
    }

    fun sort(list: MutableList<FileInForBean>): MutableList<FileInForBean> {
        // Collections.sort works in place and the same instance is returned, so showList becomes
        // the tab's own list rather than a copy.
        Collections.sort(list, FileListActivitySortClosure2())
        return list
    }

    /**
     * Plain size of the list, checked or not.
     */
    fun getFileNumber(list: MutableList<FileInForBean>): Int = list.size

    // 切换目录后的列表
    fun upDataList(list: MutableList<FileInForBean>) {
        // Because showList is the tab's list object, check flags set on its items stay on that
        // tab's beans; the two visibility calls are complementary, so an empty list hides the list
        // area and shows the no-file view.
        showList = sort(list)
        findViewById<View>(R.id.activity_file_list_rv_layout).visibility = if (showList.isEmpty()) View.GONE else View.VISIBLE
        findViewById<View>(R.id.activity_file_list_nofile).visibility = if (showList.isEmpty()) View.VISIBLE else View.GONE
        // A new adapter is built on each tab switch, so no state of the previous adapter carries
        // over.
        mAdapter = FileListActivityUpDataListClosure2(this, showList, R.layout.item_files_list3, showList)
        findViewById<RecyclerView>(R.id.activity_file_list_rv).adapter = mAdapter
    }

    // 是否已选中同名文件
    fun cheSelectFileName(name: String?): Boolean = showList.any { it.isCheck && it.name == name }

    fun modifyNumberText(number: Int) {
        val numberText = findViewById<TextView>(R.id.activity_file_list_number)
        // For example number 2 shows "已选择2个文件"; zero hides the label.
        numberText.text = "已选择" + number + "个文件"
        numberText.visibility = if (number > 0) View.VISIBLE else View.GONE
    }

    // 今日已用次数，得出剩余次数
    fun getFileCount1() {
        // Only a response with code 1 updates the count: with App.VipDayCiShu 5 and data 2,
        // jiduTodayCishu becomes 3; otherwise it keeps its current value, -1 if never fetched.
        ApiManage.getApi().getCount(mApp.imei, "0", "0", "1", "1")
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(FileListActivityGetFileCount1Closure)
            .doOnNext {
                if (it.code == 1) jiduTodayCishu = App.VipDayCiShu - it.data
            }
            .doOnError(FileListActivityGetFileCount1Closure3)
            .subscribe()
    }

    // 打开 pdf 检查是否需要密码，需要时抛出异常
    fun InsertImageDOM(path: String?, pwd: String, bean: FileInForBean?) {
        // The reader is opened with the UTF-8 bytes of pwd and closed at once; only whether the
        // constructor succeeds matters.
        PdfReader(path, pwd.toByteArray(Charsets.UTF_8)).close()
    }

    fun getToIntent(bean: FileInForBean) {
        // Opens the editor with an empty password, for files that open without one.
        startEdit(bean, "")
    }

    private fun startEdit(bean: FileInForBean?, password: String) {
        // The bean travels as Gson JSON under "data" and its path under "path"; PDFEditActivity
        // reads path, password, type and title.
        val intent = Intent(this, PDFEditActivity::class.java)
        intent.putExtra("data", Gson().toJson(bean))
        intent.putExtra("password", password)
        intent.putExtra("title", title_2)
        intent.putExtra("type", type)
        intent.putExtra("path", bean?.path)
        startActivity(intent)
    }

    fun showPwdDialog(bean: FileInForBean?) {
        // The path goes to showPdfPwdDialog, and the password it hands to the callback is
        // forwarded to the editor.
        showPdfPwdDialog(bean?.path) { pwd -> startEdit(bean, pwd) }
    }
}
