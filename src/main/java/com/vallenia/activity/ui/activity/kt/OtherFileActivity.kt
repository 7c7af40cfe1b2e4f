/*
 * Lists files passed as JSON in the "data" extra and binds each row through
 * OtherFileActivityOnCreateClosure4 with this activity and the title. The title sits in an
 * AtomicReference so row listeners read the same holder when they open PDFEditActivity.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.widget.TextView

import com.google.gson.Gson
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.FileInForBean

import java.util.concurrent.atomic.AtomicReference

/**
 * 列出传入的文件（data 为文件信息列表的 JSON），选中文件后进入编辑
 */
class OtherFileActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent = BasePresent()

    var type = ""
    var fileList: MutableList<FileInForBean> = ArrayList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_other_file)
        type = intent.getStringExtra("type") ?: ""
        val title = AtomicReference(intent.getStringExtra("title") ?: "")
        findViewById<TextView>(R.id.activity_other_file_title).text = title.get()
        // A null result from Gson falls back to an empty list, so the adapter always receives a
        // list.
        fileList = Gson().fromJson<MutableList<FileInForBean>>(intent.getStringExtra("data"), OtherFileActivityOnCreateTurnsTypeClosure().type) ?: ArrayList()
        findViewById<RecyclerView>(R.id.activity_other_file_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.activity_other_file_rv).adapter =
            OtherFileActivityOnCreateClosure4(this, title, R.layout.item_files_list3, fileList)
    }
}
