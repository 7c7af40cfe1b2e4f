/*
 * Click handler for the PDF editor's save button; the button's current label decides what a click
 * does. If the label equals the compared literal, the click closes the annotation menu and the
 * editor panel, returns PDFView to Common mode and clears the editing-tool singletons. It then
 * shows the main layout and sets the other label. Any other label starts a save. VIP users, and
 * logged-in non-VIP users who pass the count and channel checks, get the progress dialog,
 * createRecord and a delayed saveAnnotation. All other users are shown the save dialog.
 */
package com.vallenia.activity.ui.activity.kt

import android.graphics.Color
import android.os.Handler
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.lannorel.pdf.tools.task.EditImageTaskTool
import com.lannorel.pdf.tools.task.EditTextTaskTool
import com.lannorel.pdf.tools.task.annotation.AnnotationTaskTool
import com.lannorel.pdf.utils.PDFMode
import com.lannorel.pdf.view.PDFView
import com.vallenia.App
import com.vallenia.R
import com.vallenia.manager.AdUtils
import com.vallenia.widget.menu.AnnotationMenu

internal class PDFEditActivityOnCreateClosure2(private val activity: PDFEditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        val save = activity.findViewById<TextView>(R.id.activity_pdfedit_save)
        // The branch depends only on the text shown. Changing either label literal, here or
        // anywhere else that sets this text, changes which branch runs.
        val isFinish = save.text == "完成"
        if (isFinish) {
            if (activity.findViewById<AnnotationMenu>(R.id.pdf_annotate_menu).visibility == View.VISIBLE) {
                activity.findViewById<AnnotationMenu>(R.id.pdf_annotate_menu).visibility = View.GONE
                activity.findViewById<AnnotationMenu>(R.id.pdf_annotate_menu).closeAllItem()
            }
            if (activity.findViewById<LinearLayout>(R.id.pdf_annotate_editor_layout).visibility == View.VISIBLE) {
                // The view leaves edit mode before the tool state is cleared. After that, both
                // tool buttons go back to the unselected background and the #333333 text colour.
                activity.findViewById<PDFView>(R.id.pdf).setPdfMode(PDFMode.Common)
                EditTextTaskTool.getInstance().changeAddMode(false)
                EditImageTaskTool.getInstance().cleanInfo()
                EditTextTaskTool.getInstance().clean()
                AnnotationTaskTool.getInstance().clean()
                activity.findViewById<TextView>(R.id.activity_pdfedit_text).setBackgroundResource(R.drawable.btn_f3f3f3_8_bg)
                activity.findViewById<TextView>(R.id.activity_pdfedit_image).setBackgroundResource(R.drawable.btn_f3f3f3_8_bg)
                activity.findViewById<TextView>(R.id.activity_pdfedit_text).setTextColor(Color.parseColor("#333333"))
                activity.findViewById<TextView>(R.id.activity_pdfedit_image).setTextColor(Color.parseColor("#333333"))
                activity.findViewById<LinearLayout>(R.id.pdf_annotate_editor_layout).visibility = View.GONE
            }
            // The main layout is shown again whether or not either panel above was open.
            if (activity.findViewById<View>(R.id.activity_pdfedit_zong_layout).visibility == View.GONE) {
                activity.findViewById<View>(R.id.activity_pdfedit_zong_layout).visibility = View.VISIBLE
            }
            // After this, the label no longer matches the compared literal, so the next click
            // takes the save branch.
            activity.findViewById<TextView>(R.id.activity_pdfedit_save).text = "保存"
        } else {
            if (App.isVip == "1") {
                activity.showDialog()
                activity.createRecord()
                // Handler() uses the current thread's Looper. saveAnnotation runs 1000 ms after
                // createRecord is called and does not wait for that request to finish.
                Handler().postDelayed({
                    activity.saveAnnotation()
                }, 1000)
            } else {
                // The free save needs three things: the stored youkecishu count (0 if absent) is
                // at most App.youkecishu, one of the two channel checks is true, and checkTestData
                // holds. For example, a stored 2 with a limit of 3 passes the first check.
                if(activity.spUtils.getInt("youkecishu", 0) <= App.youkecishu && (AdUtils.isHuaWeiChannel() || AdUtils.isXiaoMiChannel()) && AdUtils.checkTestData()){
                    // An empty token shows the login dialog and ends the click without saving.
                    if(activity.mApp.token.isEmpty()){
                        activity.showloginDialog()
                        return
                    }
                    activity.showDialog()
                    activity.createRecord()
                    Handler().postDelayed({
                        activity.saveAnnotation()
                    }, 1000)
                    return
                }
                // Reached by a non-VIP user when any of the three free-save conditions fails.
                activity.showSaveDialog()
            }
        }
    }
}
