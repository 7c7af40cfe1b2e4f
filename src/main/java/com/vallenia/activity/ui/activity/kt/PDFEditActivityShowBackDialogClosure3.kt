/*
 * Click handler in the back dialog that makes the same save decision as the editor's save button.
 * VIP users save at once: progress dialog, createRecord, then saveAnnotation 1000 ms later.
 * Non-VIP users get that same save only if the youkecishu count, channel and test-data checks pass
 * and a token exists. An empty token shows the login dialog, and any failed check shows the save
 * dialog.
 */
package com.vallenia.activity.ui.activity.kt

import android.os.Handler
import android.view.View

import com.vallenia.App
import com.vallenia.manager.AdUtils

internal class PDFEditActivityShowBackDialogClosure3(private val activity: PDFEditActivity) : View.OnClickListener {
    override fun onClick(v: View) {
        if (App.isVip == "1") {
            activity.showDialog()
            activity.createRecord()
            Handler().postDelayed({
                activity.saveAnnotation()
            }, 1000)
        } else {
            if(activity.spUtils.getInt("youkecishu", 0) <= App.youkecishu && (AdUtils.isHuaWeiChannel() || AdUtils.isXiaoMiChannel()) && AdUtils.checkTestData()){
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
            activity.showSaveDialog()
        }
    }
}
