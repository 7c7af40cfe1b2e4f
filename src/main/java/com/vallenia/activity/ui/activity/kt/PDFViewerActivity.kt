/*
 * Displays a PDF read-only: the file name from the "path" extra becomes the title, the view is set
 * to Read mode, and loading runs behind a dialog that the load, error and password callbacks
 * dismiss. An error or wrong password shows a toast and finishes the activity.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Bundle
import android.view.View
import android.widget.TextView

import com.lannorel.pdf.utils.PDFMode
import com.lannorel.pdf.view.PDFView
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.utils.MyToastUtils

import java.io.File

/**
 * 只读查看 PDF
 */
class PDFViewerActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent = BasePresent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdf_viewer)
        val path = intent.getStringExtra("path") ?: ""
        findViewById<TextView>(R.id.activity_pdf_viewer_title).text = File(path).name
        findViewById<View>(R.id.activity_pdf_viewer_back).setOnClickListener { finish() }
        val pdfView = findViewById<PDFView>(R.id.activity_pdf_viewer_pdf)
        pdfView.setPdfMode(PDFMode.Read)
        // As in the editor, the trail mark is removed only when App.VipShuiYin equals 1.
        pdfView.setRemoveTrailMark(App.VipShuiYin == 1)
        pdfView.callbacks.setOnLoadComplete { dismissDialog() }
        pdfView.callbacks.setOnError {
            dismissDialog()
            MyToastUtils.showToast("文件打开失败!")
            finish()
        }
        pdfView.callbacks.setOnPasswordError {
            dismissDialog()
            MyToastUtils.showToast("密码错误!")
            finish()
        }
        showDialog()
        // A missing password extra is passed as an empty string.
        pdfView.load(path, intent.getStringExtra("password") ?: "", App.license)
    }
}
