/*
 * Dialog dismiss listener whose callback does nothing when the dialog closes.
 */
package com.vallenia.activity.ui.activity.kt

import android.content.DialogInterface

object StartPageActivityShowYinSiDialogClosure2 : DialogInterface.OnDismissListener{
    override fun onDismiss(di: DialogInterface?) {
    }

}
