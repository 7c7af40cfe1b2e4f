/*
 * Displays a document whose path, password and title arrive as intent extras, rendering PDFs in a
 * PDF viewer unlocked with the given password. A share button sends the file through a system
 * chooser. A conversion button, shown for non-HTML files, opens a bottom-anchored dialog listing
 * conversion options in a four-column grid. The dialog's adapter and dismiss listener share one
 * AtomicReference to the option list; dismissing clears that list and detaches the adapter, and
 * each opening fetches a new list and builds a new adapter. A new intent delivered to a running
 * instance starts a fresh instance with the new extras and finishes this one.
 */
package com.vallenia.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.support.v4.content.FileProvider
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.ConvertUtils
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.bean.ImageTextBean
import com.vallenia.manager.FilesImageManager
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.RecycleGridDivider
import com.github.barteksc.pdfviewer.PDFView
import com.umeng.analytics.MobclickAgent

import java.io.File
import java.util.concurrent.atomic.AtomicReference

class TbsWebviewActivity : BaseActivity<BasePresent>() {
    override fun createPresenter() = BasePresent()
    var shareDialog: AlertDialog? = null
    var path = ""
    var fileName = ""
    var password = ""
    var title = ""
    /**
     * Created on the first showZhuanHuanDialog call and reused by later calls.
     */
    var zhuanhuanDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_tbs_webview)
        findViewById<View>(R.id.layout_status_height).layoutParams.height = MyUtils.getStatusBarHeight(this)
        path = intent.getStringExtra("path")
        password = intent.getStringExtra("password")
        title = intent.getStringExtra("title")
        // The last path segment, e.g. "/sdcard/docs/report.pdf" gives "report.pdf"; it drives the
        // MIME type and the conversion options.
        fileName = File(path).name
        findViewById<ImageView>(R.id.activity_tbs_webview_back).setOnClickListener { finish() }
        // Upper-cased so "pdf" and "PDF" both match; any type containing "PDF" swaps the container
        // for the PDF viewer.
        val type = MyUtils.getFileType(path).toUpperCase()
        if (type.contains("PDF")) {
            findViewById<LinearLayout>(R.id.activity_tbs_webview_addview).visibility = View.GONE
            findViewById<PDFView>(R.id.activity_tbs_webview_pdfView).visibility = View.VISIBLE
            // Opens at page 0 with 5 units between pages, passing the password for encrypted
            // files.
            findViewById<PDFView>(R.id.activity_tbs_webview_pdfView).fromFile(File(path))
                    .defaultPage(0)
                    .spacing(5)
                    .password(password)
                    .enableAntialiasing(true)
                    .load()
        }
        findViewById<TextView>(R.id.activity_tbs_webview_fenxiang).setOnClickListener {
            MobclickAgent.onEvent(this, "yulan_click_share")
            val packageName = packageManager.getPackageInfo(packageName, 0).packageName
            val share = Intent(Intent.ACTION_SEND)
            var uri: Uri
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(this, "$packageName.fileprovider", File(path))
            } else {
                uri = Uri.fromFile(File(path))
            }
            share.putExtra(Intent.EXTRA_STREAM, uri)
            // The MIME type is derived from the file name.
            share.type = FilesImageManager.getInstance().getType(fileName)
            startActivity(Intent.createChooser(share, "分享" + fileName + "到"))
        }
        // Case-insensitive substring test, so "page.HTML" also keeps the button from being made
        // visible.
        if (!fileName.toUpperCase().contains(".html".toUpperCase())) {
            findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).visibility = View.VISIBLE
        }
        findViewById<TextView>(R.id.activity_tbs_webview_zhuanhuan).setOnClickListener {
            showZhuanHuanDialog()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
    }

    private fun displayFile(filePath: String, fileType: String) {
    }

    fun showZhuanHuanDialog() {
        if (zhuanhuanDialog == null) {
            zhuanhuanDialog = AlertDialog.Builder(this).create()
        }
        zhuanhuanDialog?.let {
            // Shown before the content is replaced, so the AlertDialog's own layout, installed on
            // first show, does not overwrite the custom one.
            it.show()
            it.setCanceledOnTouchOutside(true)
            val window = it.window
            window.setContentView(R.layout.dialog_zhuanhuan_tab)
            //设置弹出位置
            window.setGravity(Gravity.BOTTOM)
            //设置间距为0
            window.decorView.setPadding(0, 0, 0, 0)
            val attributes = window.attributes
            attributes.width = WindowManager.LayoutParams.MATCH_PARENT
            attributes.horizontalMargin = 0f
            window.attributes = attributes
            //设置背景为透明
            window.setBackgroundDrawableResource(R.color.transparency)
            // Clearing these flags lets the dialog window take focus and show the input method.
            window.clearFlags(
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            or
                            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE)
            // setContentView inflates a fresh layout each call, so this RecyclerView and its one
            // divider are new every time.
            val zhuangtaiRV = window.findViewById<RecyclerView>(R.id.dialog_zhuanhuan_tab_rv)
            val manager = GridLayoutManager(this, 4)
            zhuangtaiRV.layoutManager = manager
            zhuangtaiRV.addItemDecoration(RecycleGridDivider(ConvertUtils.dp2px(5f)))
            // The list sits in an AtomicReference shared with the adapter and the dismiss
            // listener; the !! below throws if none was returned.
            val list = AtomicReference<MutableList<ImageTextBean>?>(FilesImageManager.getInstance().getImageTextList(title, fileName))
            // With no options, a toast is shown and the dialog is dismissed at once, which runs
            // any dismiss listener set by an earlier call.
            if (list.get()!!.size <= 0) {
                MyToastUtils.showToast("没有更多转换方式!")
                it.dismiss()
                return
            }
            zhuangtaiRV.adapter = ZhuanHuanAdapter(list, R.layout.item_zhuanhuan_tab, list.get())
            it.setOnDismissListener(ZhuanHuanDismissListener(list, zhuangtaiRV))
        }
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Each extra must be present or !! throws; the activity is rebuilt through onCreate rather
        // than updated in place.
        path = intent?.getStringExtra("path")!!
        password = intent?.getStringExtra("password")!!
        title = intent?.getStringExtra("title")!!
        val it = Intent(this, TbsWebviewActivity::class.java)
        it.putExtra("path", path)
        it.putExtra("password", password)
        it.putExtra("title", title)
        startActivity(it)
        finish()
    }

}
