/*
 * Opens a PDF in PDFView for annotation and text or image editing, then saves the result as a new
 * file and reports it to the server. onCreate reads path, password, type and title, wires load,
 * error and annotation callbacks, and starts loading behind a dialog. Annotation changes and
 * edit-mode choices set isChange, which onBackPressed checks before leaving. saveAnnotation writes
 * on a background thread, then on the UI thread reports the outcome through upRecord, which uses
 * the fileKey that createRecord sets.
 */
package com.vallenia.activity.ui.activity.kt

import android.app.AlertDialog
import android.content.Intent
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.blankj.utilcode.util.AppUtils
import com.lannorel.pdf.core.pdf.PDFCoreTool
import com.lannorel.pdf.task.BackgroundThread
import com.lannorel.pdf.tools.task.EditTextTaskTool
import com.lannorel.pdf.utils.AnnotationMode
import com.lannorel.pdf.utils.PDFMode
import com.lannorel.pdf.view.PDFView
import com.lannorel.pdf.view.listener.OnAnnotationChangeListener
import com.vallenia.App
import com.vallenia.R
import com.vallenia.base.BaseActivity
import com.vallenia.base.BasePresent
import com.vallenia.event.HomePageEvent
import com.vallenia.retrofitService.ApiManage
import com.vallenia.utils.MyToastUtils
import com.vallenia.utils.MyUtils
import com.vallenia.widget.menu.AnnotationMenu
import com.vallenia.widget.menu.annot.AnnotationDialogTool

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

import org.greenrobot.eventbus.EventBus

import java.io.File
import java.util.UUID

/**
 * PDF 编辑：批注、编辑文字和图片，保存为新文件并记录到服务器
 */
class PDFEditActivity : BaseActivity<BasePresent>() {
    override fun createPresenter(): BasePresent = BasePresent()

    var path = ""
    var password = ""
    var type = ""
    var title_2 = ""
    var fileKey = ""
    var isChange = false // 有未保存的修改
    var saveDialog: AlertDialog? = null
    var backDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_pdfedit)
        path = intent.getStringExtra("path") ?: ""
        password = intent.getStringExtra("password") ?: ""
        type = intent.getStringExtra("type") ?: ""
        title_2 = intent.getStringExtra("title") ?: ""

        val pdfView = findViewById<PDFView>(R.id.pdf)
        val menu = findViewById<AnnotationMenu>(R.id.pdf_annotate_menu)
        // The trail mark is removed only when App.VipShuiYin equals 1.
        pdfView.setRemoveTrailMark(App.VipShuiYin == 1)
        pdfView.callbacks.setOnLoadComplete { dismissDialog() }
        // Load errors and wrong passwords both close the loading dialog and finish, so the editor
        // never stays open on an unloaded document.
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
        // Both added and deleted annotations mark the document as changed; the ids passed in are
        // not used.
        pdfView.callbacks.setOnAnnotationChangeListener(object : OnAnnotationChangeListener {
            override fun addAnnotation(annotation: Long, annotationList: Long) {
                isChange = true
            }

            override fun deleteAnnotation(annotation: Long, annotationList: Long) {
                isChange = true
            }
        })
        // 点中批注后的备注窗口和属性窗口
        pdfView.callbacks.setOnAnnotateNote { mode, content, color, annotationList, annotation ->
            AnnotationDialogTool.showNoteDialog(this, mode, content, color, annotationList, annotation)
        }
        // Pencil, marker pen and text annotations get their own property dialogs tied to this view
        // and menu; every other mode uses the markup dialog, which only receives info.color.
        pdfView.callbacks.setOnAnnotateProp { mode, info ->
            when (mode) {
                AnnotationMode.pencil -> AnnotationDialogTool.showAnnotationPencilDialog(this, pdfView, mode, menu, info, true)
                AnnotationMode.markerPen -> AnnotationDialogTool.showAnnotationMarkerPenDialog(this, pdfView, mode, menu, info, true)
                AnnotationMode.text -> AnnotationDialogTool.showAnnotationTextDialog(this, pdfView, mode, menu, info, true)
                else -> AnnotationDialogTool.showMarkUpDialog(this, mode, menu, info.color)
            }
        }
        menu.setPdfView(pdfView)
        menu.setOnModeListener(PDFEditActivityOnCreateClosure7)

        findViewById<View>(R.id.activity_pdfedit_back).setOnClickListener { onBackPressed() }
        // Saving is handled by PDFEditActivityOnCreateClosure2 with this activity.
        findViewById<TextView>(R.id.activity_pdfedit_save).setOnClickListener(PDFEditActivityOnCreateClosure2(this))
        // 批注
        findViewById<View>(R.id.activity_pdfedit_annotate).setOnClickListener {
            menu.visibility = View.VISIBLE
            startEditMode()
        }
        // 编辑文字、图片
        findViewById<View>(R.id.activity_pdfedit_edit).setOnClickListener {
            findViewById<LinearLayout>(R.id.pdf_annotate_editor_layout).visibility = View.VISIBLE
            startEditMode()
        }
        val text = findViewById<TextView>(R.id.activity_pdfedit_text)
        val image = findViewById<TextView>(R.id.activity_pdfedit_image)
        text.setOnClickListener {
            selectEditButton(text, image)
            pdfView.setPdfMode(PDFMode.EditText)
            // Text editing needs the page layout: with three pages IntArray builds [0, 1, 2] and
            // all are passed to EditTextTaskTool.deal; while the layout manager is null no pages
            // are passed.
            if (pdfView.pdfLayoutManager != null) {
                EditTextTaskTool.getInstance().deal(pdfView, IntArray(pdfView.pdfLayoutManager.pagesCount) { it })
            }
        }
        image.setOnClickListener {
            selectEditButton(image, text)
            EditTextTaskTool.getInstance().clean()
            pdfView.setPdfMode(PDFMode.EditImage)
        }

        // The dialog goes up before load; the load-complete and error callbacks dismiss it.
        showDialog()
        pdfView.load(path, password, App.license)
    }

    private fun startEditMode() {
        // Hides the main layout and relabels the save button; the save listener stays the same.
        findViewById<View>(R.id.activity_pdfedit_zong_layout).visibility = View.GONE
        findViewById<TextView>(R.id.activity_pdfedit_save).text = "完成"
    }

    private fun selectEditButton(select: TextView, other: TextView) {
        // Choosing a mode counts as a change even before any edit, so back will then ask to save.
        isChange = true
        select.setBackgroundResource(R.drawable.btn_3c76f8_bk_5)
        select.setTextColor(Color.WHITE)
        other.setBackgroundResource(R.drawable.btn_f3f3f3_8_bg)
        other.setTextColor(Color.parseColor("#333333"))
    }

    override fun onBackPressed() {
        if (isChange) {
            showBackDialog()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Sends an empty string when running under one fixed package name, otherwise the current
     * package name.
     */
    private fun vestPackageName(): String =
        if ("com.example.yinleme.zhuanzhuandashi" == AppUtils.getAppPackageName()) "" else AppUtils.getAppPackageName()

    // 服务器上新建文件记录
    fun createRecord() {
        // fileKey is a fresh 32-character hex UUID without dashes; upRecord sends this key, so
        // createRecord must run first for the update to refer to this record.
        fileKey = UUID.randomUUID().toString().replace("-", "")
        ApiManage.getApi().createFileRecord(fileKey, File(path).name, "", type, File(path).length().toString(),
            mApp.appChannel, mApp.imei, Build.MODEL, vestPackageName(), mApp.token)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(PDFEditActivityCreateRecordClosure)
            .doOnNext(PDFEditActivityCreateRecordClosure2)
            .doOnError(PDFEditActivityCreateRecordClosure3)
            .subscribe()
    }

    // 更新文件记录的状态：1 完成 5 失败
    fun upRecord(status: String) {
        // saveAnnotation passes "1" after a successful save and "5" after a failed one.
        ApiManage.getApi().upFileRecord(mApp.token, fileKey, status)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .onErrorReturn(PDFEditActivityUpRecordClosure)
            .doOnNext(PDFEditActivityUpRecordClosure2)
            .doOnError(PDFEditActivityUpRecordClosure3)
            .subscribe()
    }

    // 把批注和编辑写入新文件，保存到本App的文件夹
    fun saveAnnotation() {
        val pdfView = findViewById<PDFView>(R.id.pdf)
        val layoutManager = pdfView.pdfLayoutManager
        // Without a layout manager the document has not loaded, so saving stops with a failure
        // toast and no record update.
        if (layoutManager == null) {
            dismissDialog()
            MyToastUtils.showToast("保存失败!")
            return
        }
        // mkdirs ensures the target folder exists; the new name comes from MyUtils.getNewPath with
        // the original file name.
        File(App.APP_DOWN_PATH).mkdirs()
        val newPath = MyUtils.getNewPath(App.APP_DOWN_PATH, File(path).name)
        // The save runs on BackgroundThread; the dialog, toasts and server update go back through
        // runOnUiThread, and dismissDialog runs on every exit path.
        BackgroundThread.post {
            val success = PDFCoreTool.getInstance().saveDocument(layoutManager.pdfDocument, newPath)
            runOnUiThread {
                dismissDialog()
                upRecord(if (success) "1" else "5")
                if (success) {
                    // Clearing isChange after success lets back leave without the save prompt.
                    isChange = false
                    // For non-VIP users the stored youkecishu counter rises by one per successful
                    // save, e.g. 2 becomes 3; the HomePageEvent makes the home list reload.
                    if (App.isVip != "1") spUtils.put("youkecishu", spUtils.getInt("youkecishu", 0) + 1)
                    EventBus.getDefault().post(HomePageEvent())
                    MyToastUtils.showToast("已保存到：" + newPath)
                } else {
                    MyToastUtils.showToast("保存失败!")
                }
            }
        }
    }

    // 非会员保存：提示开通会员
    fun showSaveDialog() {
        // The dialog is built once and reused; show comes before setContentView because
        // AlertDialog installs its own content on first show, which would replace a layout set
        // earlier.
        if (saveDialog == null) {
            saveDialog = AlertDialog.Builder(this).create()
        }
        saveDialog?.show()
        val window = saveDialog!!.window!!
        window.setContentView(R.layout.dialog_hint2)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.findViewById<TextView>(R.id.dialog_hint2_text).text = "开通会员后即可保存编辑后的文件"
        window.findViewById<TextView>(R.id.dialog_hint2_cancel).text = "取消"
        window.findViewById<TextView>(R.id.dialog_hint2_ok).text = "开通会员"
        // Listeners are reassigned each time the dialog opens, replacing the previous ones.
        window.findViewById<TextView>(R.id.dialog_hint2_cancel).setOnClickListener { saveDialog?.dismiss() }
        window.findViewById<TextView>(R.id.dialog_hint2_ok).setOnClickListener {
            saveDialog?.dismiss()
            startActivity(Intent(this, OpenVipActivity::class.java))
        }
    }

    // 有未保存的修改时退出前询问
    fun showBackDialog() {
        if (backDialog == null) {
            backDialog = AlertDialog.Builder(this).create()
        }
        backDialog?.show()
        val window = backDialog!!.window!!
        window.setContentView(R.layout.dialog_hint2)
        window.setBackgroundDrawableResource(R.color.transparency)
        window.findViewById<TextView>(R.id.dialog_hint2_text).text = "文件已修改，是否保存？"
        window.findViewById<TextView>(R.id.dialog_hint2_cancel).text = "不保存"
        window.findViewById<TextView>(R.id.dialog_hint2_ok).text = "保存"
        // "不保存" closes the dialog and leaves without saving.
        window.findViewById<TextView>(R.id.dialog_hint2_cancel).setOnClickListener {
            backDialog?.dismiss()
            finish()
        }
        // "保存" closes the dialog and then runs PDFEditActivityShowBackDialogClosure3's onClick
        // with the tapped view.
        val save = PDFEditActivityShowBackDialogClosure3(this)
        window.findViewById<TextView>(R.id.dialog_hint2_ok).setOnClickListener {
            backDialog?.dismiss()
            save.onClick(it)
        }
    }
}
